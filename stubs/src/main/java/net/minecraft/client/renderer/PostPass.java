// Stand-in for Minecraft's PostPass: one pass of a post chain; the auxiliary textures added to it bind nothing here.
package net.minecraft.client.renderer;

import java.util.function.IntSupplier;

public class PostPass {
    public void m_110069_(String name, IntSupplier texture, int width, int height) {
    }
}
