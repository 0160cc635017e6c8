/*
 * Runs the short on-screen effect that plays when nanovision switches on, and shares its timing
 * with other code. begin() records a start time and reset() puts back the Long.MIN_VALUE sentinel.
 * The Forge render handler reads that time after the hotbar layer is drawn. For up to 2000 ms it
 * draws an expanding blue ring, when the config enables it, and a fading "enabled" message; once
 * that window has passed it clears the start time itself. thermalFlashIntensity() reads the same
 * start time to give a separate rise-and-fall curve from 100 to 800 ms.
 */
package io.github.zenritor.crysismod.client.nanovision;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanovisionActivationOverlay {
    /**
     * The message stays fully opaque until 2000 - 300 = 1700 ms, then fades linearly to zero at
     * 2000 ms.
     */
    private static final long TEXT_DURATION_MS = 2_000L;
    private static final long TEXT_FADE_MS = 300L;
    private static final long PULSE_DURATION_MS = 950L;
    /**
     * The flash curve rises from 100 to 400 ms and falls from 400 to 800 ms, so it ends well
     * before the text does.
     */
    private static final long FLASH_START_MS = 100L;
    private static final long FLASH_PEAK_MS = 400L;
    private static final long FLASH_END_MS = 800L;
    /**
     * 160 segments make each ring slice 2.25 degrees wide.
     */
    private static final int PULSE_SEGMENTS = 160;
    /**
     * Half of the ring's thickness: the band reaches this far inside and outside the centre
     * radius, 68 units in total.
     */
    private static final float PULSE_HALF_WIDTH = 34.0F;
    private static final int PULSE_BASE_ALPHA = 120;
    private static final float PULSE_RED = 24.0F / 255.0F;
    private static final float PULSE_GREEN = 137.0F / 255.0F;
    private static final float PULSE_BLUE = 1.0F;

    /**
     * Long.MIN_VALUE means no activation is running; every reader checks for it before doing any
     * time arithmetic.
     */
    private static long activationStartMs = Long.MIN_VALUE;

    private NanovisionActivationOverlay() {
    }

    public static void begin() {
        activationStartMs = Util.m_137550_();
    }

    public static void reset() {
        activationStartMs = Long.MIN_VALUE;
    }

    public static float thermalFlashIntensity() {
        if (activationStartMs == Long.MIN_VALUE) {
            return 0.0F;
        }

        // Clamping at zero means a clock reading earlier than the start counts as 0 ms, not as a
        // negative time.
        long elapsedMs = Math.max(0L, Util.m_137550_() - activationStartMs);
        if (elapsedMs < FLASH_START_MS || elapsedMs >= FLASH_END_MS) {
            return 0.0F;
        }
        if (elapsedMs <= FLASH_PEAK_MS) {
            // Example: at 250 ms the input is (250 - 100) / 300 = 0.5, and smoothstep(0.5) gives
            // 0.5.
            return smoothstep(0.0F, 1.0F, (elapsedMs - FLASH_START_MS) / (float) (FLASH_PEAK_MS - FLASH_START_MS));
        }
        // Example: at 600 ms the input is (600 - 400) / 400 = 0.5, so the intensity is 1 - 0.5 =
        // 0.5.
        return 1.0F - smoothstep(0.0F, 1.0F, (elapsedMs - FLASH_PEAK_MS) / (float) (FLASH_END_MS - FLASH_PEAK_MS));
    }

    /**
     * Runs at lowest priority and only for the hotbar overlay's Post event, so the effect is drawn
     * once per frame on top of the hotbar.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!(event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id()))) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Draws nothing when there is no local player, when the second option flag is set, or when
        // no activation is running.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || activationStartMs == Long.MIN_VALUE) {
            return;
        }

        long elapsedMs = Math.max(0L, Util.m_137550_() - activationStartMs);
        // The handler clears the start time itself after 2000 ms, so later frames return early and
        // the flash query keeps returning 0 without anyone calling reset().
        if (elapsedMs >= TEXT_DURATION_MS) {
            reset();
            return;
        }

        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        if (NanovisionConfig.nanovisionActivationWaveEnabled() && elapsedMs < PULSE_DURATION_MS) {
            renderPulse(event.getGuiGraphics(), width, height, elapsedMs / (float) PULSE_DURATION_MS);
        }
        renderEnabledText(event.getGuiGraphics(), minecraft, width, height, elapsedMs);
    }

    private static void renderEnabledText(GuiGraphics guiGraphics, Minecraft minecraft, int screenWidth,
                                          int screenHeight, long elapsedMs) {
        // Example: at 1850 ms, alpha = 1 - 150 / 300 = 0.5. That rounds to 128, giving the colour
        // 0x80FFFFFF.
        float alpha = elapsedMs <= TEXT_DURATION_MS - TEXT_FADE_MS ? 1.0F
                : 1.0F - (elapsedMs - (TEXT_DURATION_MS - TEXT_FADE_MS)) / (float) TEXT_FADE_MS;
        int textAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        int argb = (textAlpha << 24) | 0xFFFFFF;
        Component text = Component.m_237115_("message.crysismod.nanovision_enabled");
        // Centres the text horizontally using half its measured width; vertically it starts at the
        // screen midline, and both axes add the configured offsets.
        int x = screenWidth / 2 - minecraft.f_91062_.m_92852_(text) / 2 + NanovisionConfig.nanovisionEnabledTextOffsetX();
        int y = screenHeight / 2 + NanovisionConfig.nanovisionEnabledTextOffsetY();
        guiGraphics.m_280614_(minecraft.f_91062_, text, x, y, argb, false);
    }

    private static void renderPulse(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float progress) {
        // Ease-out curve: progress 0.5 gives 0.75, so the ring covers most of its distance early
        // and slows near the edges.
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
        // The distance to a corner plus the half width: at full progress the inner edge of the
        // band lies exactly on the corners, so the ring fully leaves the screen. Example: for a
        // 480x270 area this is about 275.4 + 34 = 309.4.
        float maxRadius = (float) Math.hypot(screenWidth * 0.5F, screenHeight * 0.5F) + PULSE_HALF_WIDTH;
        float centerRadius = maxRadius * eased;
        // The ring fades in over the first 10% of its life (95 ms) and fades out by smoothstep
        // from 62% to 100%.
        float fadeIn = Mth.m_14036_(progress / 0.10F, 0.0F, 1.0F);
        float fadeOut = 1.0F - smoothstep(0.62F, 1.0F, progress);
        float centerAlpha = PULSE_BASE_ALPHA / 255.0F * fadeIn * fadeOut;
        // At progress 0 fadeIn is 0, so nothing is drawn on the first frame.
        if (centerAlpha <= 0.001F) {
            return;
        }

        // Blending, depth testing and culling are changed here and put back after the upload at
        // the end, so later HUD drawing is not affected.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);

        float centerX = screenWidth * 0.5F;
        float centerY = screenHeight * 0.5F;
        // Each slice gets two bands, one inside and one outside the centre radius. The wave
        // offsets at both of its angles make the ring's edges ripple.
        for (int segment = 0; segment < PULSE_SEGMENTS; segment++) {
            float angle0 = (float) (Math.PI * 2.0 * segment / PULSE_SEGMENTS);
            float angle1 = (float) (Math.PI * 2.0 * (segment + 1) / PULSE_SEGMENTS);
            float wave0 = waveOffset(angle0, progress);
            float wave1 = waveOffset(angle1, progress);

            // The inner band goes from transparent at its inner edge to centerAlpha at the centre
            // radius, and the next band mirrors it outward. This gives a soft ring with its
            // brightest part in the middle.
            addPulseStrip(buffer, matrix, centerX, centerY, angle0, angle1,
                    Math.max(0.0F, centerRadius - PULSE_HALF_WIDTH + wave0),
                    Math.max(0.0F, centerRadius - PULSE_HALF_WIDTH + wave1),
                    Math.max(0.0F, centerRadius + wave0),
                    Math.max(0.0F, centerRadius + wave1), 0.0F, centerAlpha);
            addPulseStrip(buffer, matrix, centerX, centerY, angle0, angle1,
                    Math.max(0.0F, centerRadius + wave0),
                    Math.max(0.0F, centerRadius + wave1),
                    Math.max(0.0F, centerRadius + PULSE_HALF_WIDTH + wave0),
                    Math.max(0.0F, centerRadius + PULSE_HALF_WIDTH + wave1),
                    centerAlpha, 0.0F);
        }

        // All 160 x 2 bands x 2 triangles (640 triangles, 1920 vertices) are sent in a single
        // upload.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static float waveOffset(float angle, float progress) {
        // Two sine waves with amplitudes 7 and 3 keep the offset within ±10 units; the progress
        // terms make the ripple pattern move as the ring grows.
        return (float) (Math.sin(angle * 7.0F + progress * 9.0F) * 7.0
                + Math.sin(angle * 13.0F - progress * 6.0F) * 3.0);
    }

    private static void addPulseStrip(BufferBuilder buffer, Matrix4f matrix, float centerX, float centerY,
                                      float angle0, float angle1, float innerRadius0, float innerRadius1,
                                      float outerRadius0, float outerRadius1, float innerAlpha, float outerAlpha) {
        float ix0 = centerX + (float) Math.cos(angle0) * innerRadius0;
        float iy0 = centerY + (float) Math.sin(angle0) * innerRadius0;
        float ix1 = centerX + (float) Math.cos(angle1) * innerRadius1;
        float iy1 = centerY + (float) Math.sin(angle1) * innerRadius1;
        float ox0 = centerX + (float) Math.cos(angle0) * outerRadius0;
        float oy0 = centerY + (float) Math.sin(angle0) * outerRadius0;
        float ox1 = centerX + (float) Math.cos(angle1) * outerRadius1;
        float oy1 = centerY + (float) Math.sin(angle1) * outerRadius1;

        // Each band quad is split into the triangles (inner0, outer0, outer1) and (inner0, outer1,
        // inner1). Culling is off, so their winding order does not matter.
        vertex(buffer, matrix, ix0, iy0, innerAlpha);
        vertex(buffer, matrix, ox0, oy0, outerAlpha);
        vertex(buffer, matrix, ox1, oy1, outerAlpha);

        vertex(buffer, matrix, ix0, iy0, innerAlpha);
        vertex(buffer, matrix, ox1, oy1, outerAlpha);
        vertex(buffer, matrix, ix1, iy1, innerAlpha);
    }

    private static void vertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float alpha) {
        // Every vertex gets the same blue colour; only alpha varies, which is what fades the band
        // edges.
        buffer.m_252986_(matrix, x, y, 0.0F)
                .m_85950_(PULSE_RED, PULSE_GREEN, PULSE_BLUE, alpha)
                .m_5752_();
    }

    private static float smoothstep(float edge0, float edge1, float value) {
        // Standard clamped Hermite smoothstep: inputs below edge0 give 0, inputs above edge1 give
        // 1, and 0.5 maps to 0.5.
        float t = Mth.m_14036_((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
