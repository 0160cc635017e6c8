// Stand-in for Minecraft's GameRenderer: its main camera, the stock shaders it hands out, each a plain
// ShaderInstance, the field of view that each tick moves toward the player's FOV modifier, and a frame: the level
// and the first-person hands, the depth clear before the GUI, then the HUD and the open screen (between Forge's
// ScreenEvent.Render.Pre and Post) on a GuiGraphics that the launcher reads.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    private static final ShaderInstance RENDERTYPE_ENTITY_TRANSLUCENT =
            new ShaderInstance("minecraft:rendertype_entity_translucent", DefaultVertexFormat.f_85812_);
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("minecraft:position_color", DefaultVertexFormat.f_85815_);
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("minecraft:position_tex", DefaultVertexFormat.f_85817_);

    private static final ShaderInstance RENDERTYPE_ENTITY_CUTOUT_NO_CULL =
            new ShaderInstance("minecraft:rendertype_entity_cutout_no_cull", DefaultVertexFormat.f_85812_);

    /** The HUD layers mods registered above all (Forge's overlay manager): each drawn after the vanilla ones. */
    public static final java.util.Map<NamedGuiOverlay, java.util.function.Consumer<GuiGraphics>> MOD_OVERLAYS = new java.util.LinkedHashMap<>();

    private final Camera mainCamera = new Camera();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    private final LightTexture lightTexture = new LightTexture();
    private GuiGraphics lastGui;
    private float fov = 1.0F;
    private float oldFov = 1.0F;

    /** tick: the field of view moves halfway toward the player's FOV modifier; the hands renderer takes the stacks held now. */
    public void m_109148_() {
        AbstractClientPlayer player = Minecraft.m_91087_().f_91074_;
        float modifier = player != null ? player.m_108565_() : 1.0F;
        oldFov = fov;
        fov = Mth.m_14036_(fov + (modifier - fov) * 0.5F, 0.1F, 1.5F);
        itemInHandRenderer.m_109311_();
    }

    /**
     * One frame: the level (when renderLevel is set and a world is there), the depth clear before the GUI, then the
     * HUD (RenderGuiEvent.Pre, each vanilla overlay's Pre and, unless cancelled, Post; then each mod overlay's Pre and,
     * unless cancelled, the overlay and its Post) and the open screen.
     */
    public void render(float partialTick, long nanoTime, boolean renderLevel) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (renderLevel && minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            renderLevel(partialTick, nanoTime, new PoseStack());
        }
        RenderSystem.clear(256, Minecraft.f_91002_);
        Window window = minecraft.m_91268_();
        GuiGraphics graphics = new GuiGraphics(window.m_85445_(), window.m_85446_());
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics, partialTick));
        // Vanilla overlays draw nothing between Pre and Post here; Minecraft draws each one.
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay.type()))) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay.type()));
            }
        }
        MOD_OVERLAYS.forEach((overlay, draw) -> {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay))) {
                draw.accept(graphics);
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay));
            }
        });
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            // The cursor is passed as 0,0 here; Minecraft passes the scaled mouse position.
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, 0, 0, partialTick))) {
                screen.m_88315_(graphics, 0, 0, partialTick);
            }
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, partialTick));
        }
        lastGui = graphics;
    }

    /** What the last frame drew on the GUI. */
    public GuiGraphics lastGui() {
        return lastGui;
    }

    /** The level renderer with the main camera's projection at the field of view of this frame, then the first-person hands. */
    private void renderLevel(float partialTick, long finishNanoTime, PoseStack poseStack) {
        Minecraft minecraft = Minecraft.m_91087_();
        levelRenderer.renderLevel(poseStack, partialTick, finishNanoTime, true, mainCamera, this, lightTexture,
                m_253088_(minecraft.f_91066_.m_231837_().m_231551_() * Mth.m_14179_(partialTick, oldFov, fov)));
        if (minecraft.f_91066_.m_92176_().m_90612_()) {
            // Full brightness here; Minecraft uses the light at the player.
            itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), minecraft.m_91269_().m_110104_(),
                    minecraft.f_91074_, 15728880);
        }
    }

    public static ShaderInstance m_172667_() {
        return RENDERTYPE_ENTITY_CUTOUT_NO_CULL;
    }

    /** The perspective projection for a field of view in degrees, at the main target's aspect and the default far plane. */
    public org.joml.Matrix4f m_253088_(double fov) {
        com.mojang.blaze3d.pipeline.RenderTarget target = net.minecraft.client.Minecraft.m_91087_().m_91385_();
        // Far plane fixed at 256 here; Minecraft derives it from the render distance.
        return new org.joml.Matrix4f().perspective((float) Math.toRadians(fov),
                (float) target.f_83915_ / (float) target.f_83916_, 0.05F, 256.0F);
    }

    public static ShaderInstance m_172679_() {
        return RENDERTYPE_ENTITY_TRANSLUCENT;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    public static ShaderInstance getPositionTexShader() {
        return m_172817_();
    }

    public Camera m_109153_() {
        return mainCamera;
    }
}
