/*
 * Declares four client key mappings and turns their presses into server requests or a local debug
 * toggle. The registration event must be handed to register so that the mappings are registered.
 * onClientTick runs at the end of each client tick: it sends the two mode-toggle packets, then,
 * with a local player present, updates EnhancedJumpClientState and handles the sprint-boost,
 * settings-screen and debug keys. onKeyInput handles shift-modified first presses that match the
 * options' key field, checks that the player has jump energy, marks the client jump state, and
 * only then sends the jump request.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.handler.NanosuitPlayerHandler;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanosuit.network.RequestEnhancedJumpPacket;
import io.github.zenritor.crysismod.nanosuit.network.RequestSprintBoostPacket;
import io.github.zenritor.crysismod.nanosuit.network.ToggleNanosuitModePacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanosuitKeyMappings {
    /**
     * Translation key of the category that all four mappings below share.
     */
    private static final String CATEGORY = "key.categories.crysismod";

    public static final KeyMapping TOGGLE_ARMOR = new KeyMapping(
            "key.crysismod.toggle_armor",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            CATEGORY
    );

    public static final KeyMapping TOGGLE_CLOAK = new KeyMapping(
            "key.crysismod.toggle_cloak",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    );

    public static final KeyMapping OPEN_PERSPECTIVE_DEBUG_SETTINGS = new KeyMapping(
            "key.crysismod.open_perspective_debug_settings",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY
    );

    public static final KeyMapping TOGGLE_ENHANCED_JUMP_DEBUG = new KeyMapping(
            "key.crysismod.toggle_enhanced_jump_debug",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F8,
            CATEGORY
    );

    /**
     * Flipped only by the F8 mapping in onClientTick and read through isEnhancedJumpDebugEnabled;
     * it starts false and is never stored.
     */
    private static boolean enhancedJumpDebugEnabled;

    private NanosuitKeyMappings() {
    }

    /**
     * Registers every mapping declared above; a mapping missing from this list is never passed to
     * the event.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_ARMOR);
        event.register(TOGGLE_CLOAK);
        event.register(OPEN_PERSPECTIVE_DEBUG_SETTINGS);
        event.register(TOGGLE_ENHANCED_JUMP_DEBUG);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Both tick phases reach this handler, so acting only at END handles the keys once per
        // tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The loop repeats while the call returns true, and each true result sends one packet.
        // These toggles run before the player check, so they are sent even when the client has no
        // local player.
        while (TOGGLE_ARMOR.m_90859_()) {
            NanosuitNetwork.sendToServer(new ToggleNanosuitModePacket(NanosuitMode.ARMOR));
        }
        while (TOGGLE_CLOAK.m_90859_()) {
            NanosuitNetwork.sendToServer(new ToggleNanosuitModePacket(NanosuitMode.CLOAK));
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Everything below needs the local player, so without one the jump-state capture and the
        // remaining keys are skipped for this tick.
        if (minecraft.f_91074_ == null) {
            return;
        }
        // Runs every tick before any key handling, so the jump state holds this tick's horizontal
        // velocity before a request can start.
        EnhancedJumpClientState.captureUnshiftedHorizontalVelocity();
        EnhancedJumpClientState.logTestTick();
        // Sends one sprint-boost request for each true result of the options field's call.
        while (minecraft.f_91066_.f_92091_.m_90859_()) {
            NanosuitNetwork.sendToServer(new RequestSprintBoostPacket());
        }
        while (OPEN_PERSPECTIVE_DEBUG_SETTINGS.m_90859_()) {
            // The check stops a second copy of the screen from opening over itself. The current
            // screen is passed to the constructor.
            if (!(minecraft.f_91080_ instanceof NanosuitPerspectiveDebugSettingsScreen)) {
                minecraft.m_91152_(new NanosuitPerspectiveDebugSettingsScreen(minecraft.f_91080_));
            }
        }
        while (TOGGLE_ENHANCED_JUMP_DEBUG.m_90859_()) {
            // Each true result flips the flag, so two results in one tick leave it unchanged.
            enhancedJumpDebugEnabled = !enhancedJumpDebugEnabled;
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Only the first press counts, with Shift held; repeat and release actions are ignored.
        if (event.getAction() != GLFW.GLFW_PRESS || (event.getModifiers() & GLFW.GLFW_MOD_SHIFT) == 0) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Ignores the key when there is no player or when any screen is open.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        // The key must match the options field's mapping by key code or scan code.
        if (!minecraft.f_91066_.f_92089_.m_90832_(event.getKey(), event.getScanCode())) {
            return;
        }
        // True if the player's ability flag is set, or if the stored energy is at least
        // enhancedJumpEnergyCost(). A player without the capability counts as having no energy.
        boolean hasJumpEnergy = minecraft.f_91074_.m_150110_().f_35937_
                || minecraft.f_91074_.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
                .map((INanosuitEnergy energy) -> energy.getEnergy()
                        >= NanosuitPlayerHandler.enhancedJumpEnergyCost())
                .orElse(false);
        if (!hasJumpEnergy) {
            return;
        }
        // The client state is marked before the packet is sent, so it is already set when the
        // server's response arrives.
        EnhancedJumpClientState.beginRequest();
        NanosuitNetwork.sendToServer(new RequestEnhancedJumpPacket());
    }

    public static boolean isEnhancedJumpDebugEnabled() {
        return enhancedJumpDebugEnabled;
    }
}
