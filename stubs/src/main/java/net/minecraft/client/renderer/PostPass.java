// Stand-in for Minecraft's PostPass: one pass of a post chain, keeping the auxiliary textures added to it by name.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;

public class PostPass {
    private final Map<String, IntSupplier> auxAssets = new LinkedHashMap<>();

    public void m_110069_(String name, IntSupplier texture, int width, int height) {
        auxAssets.put(name, texture);
    }

    public Map<String, IntSupplier> auxAssets() {
        return auxAssets;
    }
}
