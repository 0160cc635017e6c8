// Stand-in for Minecraft's EffectInstance: reads a post program's JSON (shaders/program/<name>.json) and keeps its
// uniforms by name, each holding the values last set on it; no GPU program is compiled here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class EffectInstance implements AutoCloseable {
    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public EffectInstance(ResourceManager resourceManager, String name) throws IOException {
        this.name = name;
        ResourceLocation id = new ResourceLocation(name);
        ResourceLocation json = new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json");
        try (Reader reader = new InputStreamReader(resourceManager.m_215595_(json), StandardCharsets.UTF_8)) {
            ShaderInstance.readUniforms(reader, uniforms);
        } catch (RuntimeException exception) {
            throw new IOException("Invalid post program " + json + ": " + exception.getMessage(), exception);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public Uniform m_108952_(String uniformName) {
        return uniforms.get(uniformName);
    }

    /**
     * Frees nothing here; Minecraft releases the shader program and its uniforms.
     */
    @Override
    public void close() {
    }
}
