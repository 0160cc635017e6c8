// Stand-in for Minecraft's GameRenderer: its main camera and the built-in GUI shaders the code selects.
package net.minecraft.client.renderer;

public class GameRenderer {
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();

    public net.minecraft.client.Camera m_109153_() {
        return mainCamera;
    }

    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    public static ShaderInstance getPositionTexShader() {
        return m_172817_();
    }
}
