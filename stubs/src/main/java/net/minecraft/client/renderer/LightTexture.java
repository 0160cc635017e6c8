// Stand-in for Minecraft's LightTexture: only the type, which a mixin handler names as a parameter of renderLevel.
package net.minecraft.client.renderer;

public class LightTexture {
}
