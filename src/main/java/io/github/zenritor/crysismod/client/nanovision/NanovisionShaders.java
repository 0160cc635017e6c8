/*
 * Gathers nanovision's render resources in one place. It holds resource locations for five
 * post-processing chain JSON files under the crysismod namespace, and one method that passes the
 * shader registration event to each thermal and preview shader class in turn.
 */
package io.github.zenritor.crysismod.client.nanovision;

import io.github.zenritor.crysismod.client.nanovision.preview.NanovisionSettingsPreviewShaders;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmOcclusionDepth;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmShaderpackShaders;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmShaders;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemShaders;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerShaders;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

public final class NanovisionShaders {
    public static final ResourceLocation CLASSIC_POST_CHAIN = new ResourceLocation("crysismod", "shaders/post/nanovision_post.json");
    public static final ResourceLocation CLASSIC_IMPROVED_POST_CHAIN = new ResourceLocation("crysismod", "shaders/post/nanovision_classic_improved.json");
    public static final ResourceLocation CLASSIC_IMPROVED_V2_POST_CHAIN = new ResourceLocation("crysismod", "shaders/post/nanovision_classic_improved_v2.json");
    public static final ResourceLocation CLASSIC_IMPROVED_V3_POST_CHAIN = new ResourceLocation("crysismod", "shaders/post/nanovision_classic_improved_v3.json");
    public static final ResourceLocation CINEMATIC_POST_CHAIN = new ResourceLocation("crysismod", "shaders/post/nanovision_cinematic.json");

    private NanovisionShaders() {
    }

    /**
     * Registers nothing itself: each helper class adds its own programs to the event. A new shader
     * class needs its own call added here, or this method will never register its programs.
     */
    public static void registerShaders(RegisterShadersEvent event) {
        ThermalMarkerShaders.register(event);
        ThermalFirstPersonArmShaders.register(event);
        ThermalFirstPersonArmShaderpackShaders.register(event);
        ThermalFirstPersonArmOcclusionDepth.register(event);
        ThermalFirstPersonItemShaders.register(event);
        NanovisionSettingsPreviewShaders.register(event);
    }
}
