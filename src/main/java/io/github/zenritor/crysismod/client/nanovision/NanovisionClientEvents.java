package io.github.zenritor.crysismod.client.nanovision;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;
import io.github.zenritor.crysismod.client.nanovision.preview.NanovisionSettingsPreviewRenderer;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmComposite;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmDeferredBuffer;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmOcclusionDepth;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonArmRenderTarget;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemArmSnapshots;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemCapture;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonItemGlowCapture;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalFirstPersonScopeGlowMask;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerBufferSource;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerCompatibilityRenderer;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderLayer;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerRenderTarget;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalMarkerTextureAtlas;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalShaderOffGeometryHalo;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalShaderOffItemOutlineCapture;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalSheepWoolMarkerLayer;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalSlimeOuterMarkerLayer;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalVillagerClothingMarkerLayer;
import io.github.zenritor.crysismod.client.nanovision.thermal.block.ThermalHotBlockRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SheepModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Joins the thermal pipeline to the game: shader registration, the marker atlas reload, the
 * marker layers on the entity renderers (mod bus), and per frame the marker pass around the
 * world's entities, the arm occlusion depth and the post processor after the level, the deferred
 * first-person flushes before the HUD, and the resets on logout (Forge bus, as an instance that
 * owns the post processor). The controller itself is ticked by {@link NanovisionKeybinds}.
 */
public final class NanovisionClientEvents {
    /**
     * Not synchronized; init is expected to be called once from mod setup.
     */
    private static boolean initialized;

    /**
     * This instance is the one registered on the Forge bus, so the post processor lives as long as
     * the handlers. It stays the same object after a logout closes it.
     */
    private final NanovisionPostProcessor postProcessor = new NanovisionPostProcessor();

    private NanovisionClientEvents() {
    }

    /**
     * A second call is ignored, so the listeners and handlers are never registered twice.
     */
    public static void init(IEventBus modEventBus) {
        if (initialized) {
            return;
        }
        // Static method references suit the mod bus; the event type each listener takes comes from
        // its parameter.
        modEventBus.addListener(NanovisionClientEvents::onRegisterShaders);
        modEventBus.addListener(NanovisionClientEvents::onRegisterClientReloadListeners);
        modEventBus.addListener(NanovisionClientEvents::onAddLayers);
        // Registering an instance subscribes only its non-static @SubscribeEvent methods, which is
        // why the Forge handlers below are instance methods.
        MinecraftForge.EVENT_BUS.register(new NanovisionClientEvents());
        initialized = true;
    }

    private static void onRegisterShaders(RegisterShadersEvent event) {
        NanovisionShaders.registerShaders(event);
        // The shader groups outside NanovisionShaders' list register their own programs.
        ThermalFirstPersonItemGlowCapture.registerShaders(event);
        ThermalFirstPersonScopeGlowMask.registerShaders(event);
        ThermalShaderOffGeometryHalo.registerShaders(event);
        ThermalShaderOffItemOutlineCapture.registerShaders(event);
    }

    private static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(ThermalMarkerTextureAtlas.INSTANCE);
    }

    /**
     * Every living-entity renderer and player skin gets the marker layer; sheep wool, the slime's
     * outer gel and villager clothing get their own insulated-layer markers on top.
     */
    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Every entity type is tried; livingRenderer gives null for those whose renderer is not a
        // living-entity renderer, and those are skipped.
        for (EntityType<?> type : event.getEntityTypes()) {
            LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> renderer = livingRenderer(event, type);
            if (renderer != null) {
                renderer.m_115326_(new ThermalMarkerRenderLayer<>(renderer, renderer));
            }
        }
        // Player skins are looked up by skin name, not by entity type, so the loop above never
        // reaches them.
        for (String skinName : event.getSkins()) {
            PlayerRenderer playerRenderer = event.getSkin(skinName);
            if (playerRenderer != null) {
                playerRenderer.m_115326_(new ThermalMarkerRenderLayer<>(playerRenderer, playerRenderer));
            }
        }
        // The result is null-checked because the event may hold no renderer for the type.
        LivingEntityRenderer<Sheep, SheepModel<Sheep>> sheep = event.getRenderer(EntityType.f_20520_);
        if (sheep != null) {
            sheep.m_115326_(new ThermalSheepWoolMarkerLayer(sheep, event.getEntityModels()));
        }
        LivingEntityRenderer<Slime, SlimeModel<Slime>> slime = event.getRenderer(EntityType.f_20526_);
        if (slime != null) {
            slime.m_115326_(new ThermalSlimeOuterMarkerLayer(slime, event.getEntityModels()));
        }
        LivingEntityRenderer<Villager, VillagerModel<Villager>> villager = event.getRenderer(EntityType.f_20492_);
        if (villager != null) {
            villager.m_115326_(new ThermalVillagerClothingMarkerLayer(villager));
        }
    }

    /**
     * Erasure makes the EntityType cast unchecked. Only the erased cast to LivingEntityRenderer is
     * checked at run time. The cast through Object is needed because the two generic types are not
     * directly convertible.
     */
    @SuppressWarnings("unchecked")
    private static LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> livingRenderer(
            EntityRenderersEvent.AddLayers event, EntityType<?> type) {
        try {
            // A null renderer passes the cast unchanged and is rejected by the caller's null
            // check.
            return (LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>) (Object)
                    event.getRenderer((EntityType<? extends LivingEntity>) type);
        } catch (ClassCastException ignored) {
            // Non-living entity types have renderers that are not living-entity renderers.
            return null;
        }
    }

    /**
     * AFTER_SKY starts the frame and prepares the marker target and the sources that must be
     * known before entities draw; AFTER_ENTITIES replays the compatibility entities and hot
     * blocks and flushes the marker batches; AFTER_LEVEL captures the arm occlusion depth while
     * the main target still holds the scene depth, then runs the post processor.
     */
    @SubscribeEvent
    public void onRenderLevelStage(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        RenderLevelStageEvent.Stage stage = event.getStage();
        // Per-frame state is reset before the targets and sources are prepared, so nothing carries
        // over from the last frame.
        if (stage == RenderLevelStageEvent.Stage.AFTER_SKY) {
            beginFrame();
            ThermalMarkerRenderTarget.prepareFrame(minecraft);
            ThermalMarkerCompatibilityRenderer.prepareFrame(minecraft);
            ThermalHotBlockRenderer.prepareFrame(minecraft);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            PoseStack poseStack = event.getPoseStack();
            ThermalMarkerCompatibilityRenderer.render(minecraft, poseStack, event.getPartialTick());
            ThermalHotBlockRenderer.render(minecraft, poseStack, event.getPartialTick());
            // The flush comes after both renders so their marker batches go out in the same frame.
            ThermalMarkerBufferSource.flush();
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // This must stay before the post processor.
            ThermalFirstPersonArmOcclusionDepth.captureAfterLevel(minecraft);
            postProcessor.renderAfterLevel(minecraft, event.getPartialTick());
        }
    }

    /**
     * Per-frame starts. The item glow capture is started by the item capture's own beginFrame,
     * so it is not called here.
     */
    private static void beginFrame() {
        ThermalFirstPersonItemCapture.beginFrame();
        ThermalFirstPersonItemArmSnapshots.beginFrame();
        ThermalFirstPersonArmDeferredBuffer.beginFrame();
        ThermalFirstPersonArmComposite.beginFrame();
        ThermalFirstPersonArmOcclusionDepth.beginFrame();
        ThermalFirstPersonScopeGlowMask.beginFrame();
        ThermalShaderOffGeometryHalo.beginFrame();
        ThermalShaderOffItemOutlineCapture.beginFrame();
    }

    /**
     * Before the HUD: the shader-off item outline captured during the hand pass is drawn, timed as
     * the deferred first-person work, then the first-person profiler frame opened by the hand pass
     * is closed. The late arm composite and the held-item replay are not flushed here: the game
     * renderer's thermal boundary replays them before the GUI is set up.
     */
    @SubscribeEvent
    public void onRenderGuiPre(RenderGuiEvent.Pre event) {
        // The try/finally closes the CPU and GPU sections and the first-person frame even if the
        // flush throws, so every begin is matched by its end each frame.
        long cpuStarted = NanovisionPerformanceProfiler.beginCpu();
        int gpuQuery = NanovisionPerformanceProfiler.beginGpu(
                NanovisionPerformanceProfiler.Section.FIRST_PERSON_ITEM_DEFERRED_GPU);
        try {
            ThermalShaderOffItemOutlineCapture.flush();
        } finally {
            NanovisionPerformanceProfiler.endGpu(
                    NanovisionPerformanceProfiler.Section.FIRST_PERSON_ITEM_DEFERRED_GPU, gpuQuery);
            NanovisionPerformanceProfiler.endCpu(
                    NanovisionPerformanceProfiler.Section.FIRST_PERSON_ITEM_DEFERRED, cpuStarted);
            NanovisionPerformanceProfiler.endFirstPersonFrame();
        }
    }

    /**
     * Logout turns nanovision off without a packet (the connection is gone), removes the night
     * vision it applied, drops anything deferred and frees every target and cache.
     */
    @SubscribeEvent
    public void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // The reset comes first, so no tick or frame work uses the state being cleared below.
        NanovisionController.reset();
        NanovisionState.clearClientEffects(event.getPlayer());
        ThermalFirstPersonItemCapture.discardDeferred();
        ThermalFirstPersonArmDeferredBuffer.discardDeferred();
        // This resets the composite's per-frame state the same way the start of a frame does.
        ThermalFirstPersonArmComposite.beginFrame();
        ThermalMarkerCompatibilityRenderer.clear();
        ThermalHotBlockRenderer.clear();
        ThermalMarkerBufferSource.reset();
        // The targets and caches are closed only after the deferred work that refers to them has
        // been dropped above.
        postProcessor.close();
        ThermalMarkerRenderTarget.close();
        ThermalFirstPersonArmRenderTarget.close();
        ThermalFirstPersonArmOcclusionDepth.close();
        ThermalFirstPersonItemArmSnapshots.close();
        ThermalFirstPersonItemGlowCapture.close();
        ThermalFirstPersonScopeGlowMask.close();
        ThermalShaderOffItemOutlineCapture.close();
        NanovisionSettingsPreviewRenderer.close();
    }
}
