// Stand-in for Minecraft's ItemInHandRenderer: the first-person hands renderer that mixins target.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
