/*
 * Hides and restores parts of a player's model around each player render, keyed by the player's
 * UUID. The Pre handler either cancels the render outright or records eight part-visibility flags
 * from m_7200_ into static maps, then sets all eight false when the head slot holds a nanosuit
 * helmet. The Post handler writes the recorded flags back and removes the entries, so a player's
 * Pre must run before its Post for the earlier state to be given back. Players without the helmet
 * still have their flags recorded and restored unchanged.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides the player's head, body and arm model parts while a nanosuit helmet is worn,
 * and skips rendering entirely for invisible, non-spectator players wearing a full nanosuit.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerHeadRenderHandler {
    /**
     * One map per model part, holding that part's flag as it was before Pre changed it; an entry
     * lives only from a player's Pre to the matching Post.
     */
    private static final Map<UUID, Boolean> PREV_HEAD_VISIBLE = new HashMap<>();
    private static final Map<UUID, Boolean> PREV_HAT_VISIBLE = new HashMap<>();
    private static final Map<UUID, Boolean> PREV_BODY_VISIBLE = new HashMap<>();
    private static final Map<UUID, Boolean> PREV_JACKET_VISIBLE = new HashMap<>();
    private static final Map<UUID, Boolean> PREV_LEFT_ARM_VISIBLE = new HashMap<>();
    private static final Map<UUID, Boolean> PREV_RIGHT_ARM_VISIBLE = new HashMap<>();
    private static final Map<UUID, Boolean> PREV_LEFT_SLEEVE_VISIBLE = new HashMap<>();
    private static final Map<UUID, Boolean> PREV_RIGHT_SLEEVE_VISIBLE = new HashMap<>();

    private PlayerHeadRenderHandler() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Returns before anything is recorded, so a cancelled player has no map entries.
        if (shouldVanishCompletely(event)) {
            event.setCanceled(true);
            return;
        }

        // Flags are saved before the helmet check, so Post can restore them whichever branch Pre
        // took.
        UUID playerId = event.getEntity().m_20148_();
        PREV_HEAD_VISIBLE.put(playerId, event.getRenderer().m_7200_().f_102808_.f_104207_);
        PREV_HAT_VISIBLE.put(playerId, event.getRenderer().m_7200_().f_102809_.f_104207_);
        PREV_BODY_VISIBLE.put(playerId, event.getRenderer().m_7200_().f_102810_.f_104207_);
        PREV_JACKET_VISIBLE.put(playerId, event.getRenderer().m_7200_().f_103378_.f_104207_);
        PREV_LEFT_ARM_VISIBLE.put(playerId, event.getRenderer().m_7200_().f_102812_.f_104207_);
        PREV_RIGHT_ARM_VISIBLE.put(playerId, event.getRenderer().m_7200_().f_102811_.f_104207_);
        PREV_LEFT_SLEEVE_VISIBLE.put(playerId, event.getRenderer().m_7200_().f_103374_.f_104207_);
        PREV_RIGHT_SLEEVE_VISIBLE.put(playerId, event.getRenderer().m_7200_().f_103375_.f_104207_);

        ItemStack helmet = event.getEntity().m_6844_(EquipmentSlot.HEAD);
        if (!NanosuitArmorUtil.isNanosuitHelmet(helmet)) {
            return;
        }

        event.getRenderer().m_7200_().f_102808_.f_104207_ = false;
        event.getRenderer().m_7200_().f_102809_.f_104207_ = false;
        event.getRenderer().m_7200_().f_102810_.f_104207_ = false; // body
        event.getRenderer().m_7200_().f_103378_.f_104207_ = false; // body layer
        event.getRenderer().m_7200_().f_102812_.f_104207_ = false; // left arm
        event.getRenderer().m_7200_().f_102811_.f_104207_ = false; // right arm
        event.getRenderer().m_7200_().f_103374_.f_104207_ = false; // left sleeve
        event.getRenderer().m_7200_().f_103375_.f_104207_ = false; // right sleeve
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        UUID playerId = event.getEntity().m_20148_();
        // getOrDefault yields true when a player has no recorded entry, as after a cancelled Pre,
        // so every part ends visible in that case.
        event.getRenderer().m_7200_().f_102808_.f_104207_ = PREV_HEAD_VISIBLE.getOrDefault(playerId, true);
        event.getRenderer().m_7200_().f_102809_.f_104207_ = PREV_HAT_VISIBLE.getOrDefault(playerId, true);
        event.getRenderer().m_7200_().f_102810_.f_104207_ = PREV_BODY_VISIBLE.getOrDefault(playerId, true);
        event.getRenderer().m_7200_().f_103378_.f_104207_ = PREV_JACKET_VISIBLE.getOrDefault(playerId, true);
        event.getRenderer().m_7200_().f_102812_.f_104207_ = PREV_LEFT_ARM_VISIBLE.getOrDefault(playerId, true);
        event.getRenderer().m_7200_().f_102811_.f_104207_ = PREV_RIGHT_ARM_VISIBLE.getOrDefault(playerId, true);
        event.getRenderer().m_7200_().f_103374_.f_104207_ = PREV_LEFT_SLEEVE_VISIBLE.getOrDefault(playerId, true);
        event.getRenderer().m_7200_().f_103375_.f_104207_ = PREV_RIGHT_SLEEVE_VISIBLE.getOrDefault(playerId, true);
        // Removing the entries stops the maps from growing with each player seen and stops a later
        // Post from reusing old flags.
        PREV_HEAD_VISIBLE.remove(playerId);
        PREV_HAT_VISIBLE.remove(playerId);
        PREV_BODY_VISIBLE.remove(playerId);
        PREV_JACKET_VISIBLE.remove(playerId);
        PREV_LEFT_ARM_VISIBLE.remove(playerId);
        PREV_RIGHT_ARM_VISIBLE.remove(playerId);
        PREV_LEFT_SLEEVE_VISIBLE.remove(playerId);
        PREV_RIGHT_SLEEVE_VISIBLE.remove(playerId);
    }

    /**
     * Checked first in Pre, so a player who meets it never has parts recorded or hidden; all three
     * conditions must hold, and the helmet alone is not enough because hasFullSet is required.
     */
    private static boolean shouldVanishCompletely(RenderPlayerEvent.Pre event) {
        return NanosuitArmorUtil.hasFullSet(event.getEntity())
                && event.getEntity().m_21023_(MobEffects.f_19609_)
                && !event.getEntity().m_5833_();
    }
}
