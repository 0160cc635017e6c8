// Stand-in for Minecraft's LevelRenderer: only the type, which a profiler mixin names as its target.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
