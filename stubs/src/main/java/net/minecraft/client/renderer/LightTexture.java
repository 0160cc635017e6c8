// Stand-in for Minecraft's LightTexture: only the type, which the level renderer takes.
package net.minecraft.client.renderer;

public class LightTexture {
}
