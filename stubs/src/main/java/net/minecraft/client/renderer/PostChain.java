// Stand-in for Minecraft's PostChain: parsed from its post JSON (shaders/post/<name>.json) with its named temp targets
// and the passes the JSON or the code adds; processing runs each pass in order, drawing nothing.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostChain implements AutoCloseable {
    private static final List<PostChain> CREATED = new ArrayList<>();
    private final ResourceManager resourceManager;
    private final RenderTarget screenTarget;
    private final String name;
    private final Map<String, RenderTarget> customRenderTargets = new LinkedHashMap<>();
    private final List<PostPass> passes = new ArrayList<>();
    private int screenWidth;
    private int screenHeight;

    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget,
                     ResourceLocation location) throws IOException {
        this.resourceManager = resourceManager;
        this.screenTarget = screenTarget;
        this.name = location.toString();
        this.screenWidth = screenTarget.f_83915_;
        this.screenHeight = screenTarget.f_83916_;
        // Recorded before parsing, so a chain whose JSON fails still appears in created();
        // Minecraft keeps no such list.
        CREATED.add(this);
        try (Reader reader = new InputStreamReader(resourceManager.m_215595_(location), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.has("targets")) {
                for (JsonElement element : root.getAsJsonArray("targets")) {
                    if (element.isJsonPrimitive()) {
                        addTempTarget(element.getAsString(), screenWidth, screenHeight);
                    } else {
                        JsonObject target = element.getAsJsonObject();
                        addTempTarget(target.get("name").getAsString(),
                                target.has("width") ? target.get("width").getAsInt() : screenWidth,
                                target.has("height") ? target.get("height").getAsInt() : screenHeight);
                    }
                }
            }
            if (root.has("passes")) {
                for (JsonElement element : root.getAsJsonArray("passes")) {
                    JsonObject pass = element.getAsJsonObject();
                    // Only name, intarget and outtarget are read; Minecraft also applies each
                    // pass's auxtargets and uniforms.
                    m_110042_(pass.get("name").getAsString(), target(pass.get("intarget").getAsString()),
                            target(pass.get("outtarget").getAsString()));
                }
            }
        } catch (RuntimeException exception) {
            throw new IOException("Invalid post chain " + location + ": " + exception.getMessage(), exception);
        }
    }

    private RenderTarget target(String targetName) throws IOException {
        if ("minecraft:main".equals(targetName)) {
            return screenTarget;
        }
        RenderTarget target = customRenderTargets.get(targetName);
        if (target == null) {
            throw new IOException("Output target '" + targetName + "' does not exist");
        }
        return target;
    }

    /** Every chain constructed so far, oldest first (read by the launcher and tests). */
    public static List<PostChain> created() {
        return List.copyOf(CREATED);
    }

    public final String m_110022_() {
        return name;
    }

    private void addTempTarget(String targetName, int width, int height) {
        customRenderTargets.put(targetName, new TextureTarget(width, height, true, false));
    }

    public RenderTarget m_110036_(String targetName) {
        return customRenderTargets.get(targetName);
    }

    public PostPass m_110042_(String programName, RenderTarget input, RenderTarget output) throws IOException {
        PostPass pass = new PostPass(resourceManager, programName, input, output);
        passes.add(pass);
        return pass;
    }

    public List<PostPass> passes() {
        return passes;
    }

    public void m_110025_(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Every temp target is resized, including ones the JSON sized explicitly; Minecraft
        // resizes only the screen-sized ones and also updates each pass's projection.
        for (RenderTarget target : customRenderTargets.values()) {
            target.m_83941_(width, height, false);
        }
    }

    public void m_110023_(float partialTick) {
        for (PostPass pass : passes) {
            // Each pass gets the raw partialTick, whereas Minecraft passes a running time built
            // from accumulated partial ticks.
            pass.m_110065_(partialTick);
        }
    }

    @Override
    public void close() {
        for (RenderTarget target : customRenderTargets.values()) {
            target.m_83930_();
        }
        for (PostPass pass : passes) {
            pass.close();
        }
        passes.clear();
    }
}
