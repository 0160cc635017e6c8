// Stand-in for Minecraft's ShaderInstance: reads the core shader's program JSON (shaders/core/<name>.json) and keeps
// its uniforms by name; no GPU program is compiled here.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat vertexFormat) throws IOException {
        this.name = shaderLocation.toString();
        this.vertexFormat = vertexFormat;
        ResourceLocation json = new ResourceLocation(shaderLocation.m_135827_(), "shaders/core/" + shaderLocation.m_135815_() + ".json");
        Resource resource = provider.m_215593_(json);
        try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            readUniforms(reader, uniforms);
        } catch (RuntimeException exception) {
            // The game wraps such failures in its own IOException subtype, which also names the
            // file.
            throw new IOException("Invalid shader program " + json + ": " + exception.getMessage(), exception);
        }
    }

    /** Reads the uniforms a program JSON (core or post) declares into the map, by name. */
    static void readUniforms(Reader reader, Map<String, Uniform> uniforms) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        if (root.has("uniforms")) {
            for (JsonElement element : root.getAsJsonArray("uniforms")) {
                JsonObject uniform = element.getAsJsonObject();
                String uniformName = uniform.get("name").getAsString();
                // A missing count gives 1 here; the game requires it.
                int count = uniform.has("count") ? uniform.get("count").getAsInt() : 1;
                boolean integer = uniform.get("type").getAsString().startsWith("int");
                uniforms.put(uniformName, new Uniform(uniformName, count, integer));
            }
        }
    }

    ShaderInstance(String name, VertexFormat vertexFormat) {
        this.name = name;
        this.vertexFormat = vertexFormat;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Binds a sampler (a texture id, a render target or a texture) by name; nothing is bound without a GPU. */
    public void m_173350_(String samplerName, Object texture) {
    }

    /** Uploads the uniforms and binds the samplers; nothing is uploaded without a GPU. */
    public void m_173362_() {
    }

    public Uniform m_173348_(String uniformName) {
        return uniforms.get(uniformName);
    }

    /** setSampler: binds a texture (id or target) to a sampler name for the next draw. */
    @Override
    public void close() {
        uniforms.clear();
    }
}
