/*
 * Registers four client key bindings and turns their input into visor actions once per client
 * tick. Each end-of-tick pass first lets NanoVisorState resolve the toggle key. While a player
 * exists, it then sends the visor state to the server: at once when the state changed, and
 * otherwise as a repeat every VISOR_STATE_HEARTBEAT_INTERVAL_TICKS ticks. Zoom input goes next to
 * NanoVisorZoomHandler. Only with a player present are queued mark and settings presses turned
 * into target requests and a settings screen.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovisor.network.SetNanoVisorActivePacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoVisorKeyMappings {
    private static final String CATEGORY = "key.categories.crysismod";
    /**
     * Period of the repeated state packet; at 20 ticks the server hears the current visor state
     * about once a second even when nothing changes.
     */
    private static final int VISOR_STATE_HEARTBEAT_INTERVAL_TICKS = 20;

    public static final KeyMapping TOGGLE_NANO_VISOR = new KeyMapping(
            "key.crysismod.toggle_nano_visor",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            CATEGORY
    );
    public static final KeyMapping MARK_NANO_VISOR_TARGET = new KeyMapping(
            "key.crysismod.mark_nano_visor_target",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            CATEGORY
    );
    public static final KeyMapping OPEN_NANO_VISOR_SETTINGS = new KeyMapping(
            "key.crysismod.open_nano_visor_settings",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            CATEGORY
    );
    public static final KeyMapping USE_NANO_VISOR_ZOOM = new KeyMapping(
            "key.crysismod.use_nano_visor_zoom",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            CATEGORY
    );

    /**
     * Countdown to the next repeated state packet; it starts full, so the first repeat comes a
     * whole interval after load, and every send resets it.
     */
    private static int visorStateHeartbeatTicks = VISOR_STATE_HEARTBEAT_INTERVAL_TICKS;

    private NanoVisorKeyMappings() {
    }

    /**
     * Must be given the key-mapping registration event before the four mappings can receive input;
     * the same instances are then polled in onClientTick.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_NANO_VISOR);
        event.register(MARK_NANO_VISOR_TARGET);
        event.register(OPEN_NANO_VISOR_SETTINGS);
        event.register(USE_NANO_VISOR_ZOOM);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in two phases; acting only at END keeps every step to one run per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Called even with no player, so queued toggle presses are drained and the visor is forced
        // off while outside a world.
        boolean visorChanged = NanoVisorState.updateFromInput(minecraft, TOGGLE_NANO_VISOR);
        if (minecraft.f_91074_ != null) {
            if (visorChanged) {
                NanosuitNetwork.sendToServer(new SetNanoVisorActivePacket(NanoVisorState.isVisorActive()));
                visorStateHeartbeatTicks = VISOR_STATE_HEARTBEAT_INTERVAL_TICKS;
            } else {
                // Counts down only while a player exists; with no player the counter keeps its
                // value until one appears.
                visorStateHeartbeatTicks--;
                if (visorStateHeartbeatTicks <= 0) {
                    NanosuitNetwork.sendToServer(new SetNanoVisorActivePacket(NanoVisorState.isVisorActive()));
                    visorStateHeartbeatTicks = VISOR_STATE_HEARTBEAT_INTERVAL_TICKS;
                }
            }
        }
        // Runs before the player check, so zoom state is still updated and zoom presses drained
        // when there is no player.
        NanoVisorZoomHandler.updateZoomInput(USE_NANO_VISOR_ZOOM);
        if (minecraft.f_91074_ == null) {
            return;
        }

        // A loop rather than an if, so every press queued since the last tick is handled; for
        // example, two quick presses send two mark requests.
        while (MARK_NANO_VISOR_TARGET.m_90859_()) {
            NanoVisorTargetingHandler.requestMarkCurrentTarget(minecraft);
        }
        while (OPEN_NANO_VISOR_SETTINGS.m_90859_()) {
            minecraft.m_91152_(NanoVisorConfigScreen.create(minecraft.f_91080_));
        }
    }

    /**
     * Live held state of the key, unlike the queued presses consumed in onClientTick.
     */
    public static boolean isVisorToggleKeyDown() {
        return TOGGLE_NANO_VISOR.m_90857_();
    }

    public static boolean isZoomKeyDown() {
        return USE_NANO_VISOR_ZOOM.m_90857_();
    }
}
