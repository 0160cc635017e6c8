// Stand-in for Minecraft's ShaderInstance: a named shader program with its vertex format; no GPU program is compiled
// here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;

    ShaderInstance(String name, VertexFormat vertexFormat) {
        this.name = name;
        this.vertexFormat = vertexFormat;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void close() {
    }
}
