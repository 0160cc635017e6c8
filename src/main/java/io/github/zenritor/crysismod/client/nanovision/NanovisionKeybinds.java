/*
 * Defines the two nanovision key mappings (B to toggle, H to change mode) and drives the
 * client-side nanovision cycle once per client tick. At the end of each tick it handles queued key
 * presses, runs the controller and night-vision updates, and then tells the server the active
 * state. A packet is sent as soon as that state changes, and otherwise every 20 ticks as a
 * heartbeat.
 */
package io.github.zenritor.crysismod.client.nanovision;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovision.network.SetNanovisionActivePacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanovisionKeybinds {
    private static final String CATEGORY = "key.categories.crysismod";
    private static final int SERVER_STATE_HEARTBEAT_TICKS = 20;
    /**
     * Counts down from 20; it is reset whenever a packet is sent or no player exists.
     */
    private static int serverStateHeartbeat = SERVER_STATE_HEARTBEAT_TICKS;

    public static final KeyMapping TOGGLE_NANOVISION = new KeyMapping(
            "key.crysismod.toggle_nanovision",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            CATEGORY);

    public static final KeyMapping CYCLE_NANOVISION_MODE = new KeyMapping(
            "key.crysismod.cycle_nanovision_mode",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            CATEGORY);

    private NanovisionKeybinds() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_NANOVISION);
        event.register(CYCLE_NANOVISION_MODE);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Read before any key handling, so a change made by a key press or by the forced-off check
        // in tick() is both detected.
        boolean wasActive = NanovisionController.isActive();

        // The while loops take every click queued since the last tick. Two toggles in one tick
        // cancel out, so no state-change packet is sent, although the sounds still play.
        while (TOGGLE_NANOVISION.m_90859_()) {
            NanovisionController.toggle(minecraft);
        }

        while (CYCLE_NANOVISION_MODE.m_90859_()) {
            NanovisionController.cycleMode(minecraft);
        }

        NanovisionController.tick(minecraft);
        NanovisionState.tickClientEffects(minecraft);

        boolean active = NanovisionController.isActive();
        if (minecraft.f_91074_ != null) {
            // Example: a steady state sends a packet on the 20th tick after the last send; a
            // change sends at once and restarts the count.
            if (active != wasActive) {
                NanosuitNetwork.sendToServer(new SetNanovisionActivePacket(active));
                serverStateHeartbeat = SERVER_STATE_HEARTBEAT_TICKS;
            } else if (--serverStateHeartbeat <= 0) {
                NanosuitNetwork.sendToServer(new SetNanovisionActivePacket(active));
                serverStateHeartbeat = SERVER_STATE_HEARTBEAT_TICKS;
            }
        } else {
            serverStateHeartbeat = SERVER_STATE_HEARTBEAT_TICKS;
        }
    }
}
