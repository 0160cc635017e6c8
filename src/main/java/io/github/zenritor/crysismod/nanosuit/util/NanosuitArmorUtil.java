/*
 * Decides whether item stacks and equipped players count as NanoGeo nanosuit armor. Every piece
 * check, whatever its helmet, experimental, production or variant name, ends in one of four
 * predicates that test a stack against a registered NanoGeo item. Player checks go through
 * evaluate, which reads the four armor slots into an Evaluation record. hasFullSet then hands that
 * record to maybeLogIdentity, which, while the identity debug setting is on, logs a player's armor
 * signature only when it differs from the one last stored for that player's UUID.
 */
package io.github.zenritor.crysismod.nanosuit.util;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.nanosuit.config.NanosuitArmorIdentityConfig;
import io.github.zenritor.crysismod.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Minimal NanoGeo nanosuit armor detection helpers.
 */
public final class NanosuitArmorUtil {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds the last logged signature per player UUID, so repeated identical checks stay silent;
     * an entry is dropped only when a check runs with debugging off.
     */
    private static final Map<UUID, String> DEBUG_SIGNATURE_BY_PLAYER = new ConcurrentHashMap<>();

    private NanosuitArmorUtil() {
    }

    /**
     * Each call reads all four slots afresh and may write a debug line; nothing is cached between
     * calls.
     */
    public static boolean hasFullSet(Player player) {
        Evaluation evaluation = evaluate(player);
        maybeLogIdentity(player, evaluation);
        return evaluation.hasFullSet;
    }

    /**
     * The flag is ignored, so both overloads always give the same answer.
     */
    public static boolean hasFullSet(Player player, boolean ignoredAllowLegacy) {
        return hasFullSet(player);
    }

    public static boolean hasFullExperimentalSet(Player player) {
        return hasFullSet(player);
    }

    public static boolean hasFullProductionSet(Player player) {
        return hasFullSet(player);
    }

    public static boolean isNanosuitArmorPiece(ItemStack stack) {
        return isNanoGeoArmorPiece(stack);
    }

    /**
     * Matches a piece to its own slot only: a NanoGeo helmet checked for CHEST gives false, and a
     * null slot or a non-armor slot such as MAINHAND also gives false.
     */
    public static boolean isNanosuitArmorPiece(ItemStack stack, EquipmentSlot slot) {
        if (slot == null) {
            return false;
        }
        return switch (slot) {
            case HEAD -> isNanosuitHelmet(stack);
            case CHEST -> isNanosuitChestplate(stack);
            case LEGS -> isNanosuitLeggings(stack);
            case FEET -> isNanosuitBoots(stack);
            default -> false;
        };
    }

    public static boolean isNanosuitHelmet(ItemStack stack) {
        return isNanoGeoHelmet(stack);
    }

    public static boolean isNanosuitChestplate(ItemStack stack) {
        return isNanoGeoChestplate(stack);
    }

    public static boolean isNanosuitLeggings(ItemStack stack) {
        return isNanoGeoLeggings(stack);
    }

    public static boolean isNanosuitBoots(ItemStack stack) {
        return isNanoGeoBoots(stack);
    }

    /**
     * Null rather than an enum value means the stack is not a NanoGeo piece, so callers must
     * handle null.
     */
    public static NanosuitArmorVariant getVariant(ItemStack stack) {
        return isNanoGeoArmorPiece(stack) ? NanosuitArmorVariant.NANOGEO : null;
    }

    public static NanosuitArmorVariant getEquippedVariant(Player player) {
        return hasFullSet(player) ? NanosuitArmorVariant.NANOGEO : null;
    }

    public static boolean isFullSetSameVariant(Player player) {
        return hasFullSet(player);
    }

    public static boolean isNanoGeoArmorPiece(ItemStack stack) {
        return isNanoGeoHelmet(stack)
                || isNanoGeoChestplate(stack)
                || isNanoGeoLeggings(stack)
                || isNanoGeoBoots(stack);
    }

    /**
     * The experimental and production piece checks all reduce to the NanoGeo predicates, so they
     * agree on every stack.
     */
    public static boolean isExperimentalHelmet(ItemStack stack) {
        return isNanoGeoHelmet(stack);
    }

    public static boolean isExperimentalChestplate(ItemStack stack) {
        return isNanoGeoChestplate(stack);
    }

    public static boolean isExperimentalLeggings(ItemStack stack) {
        return isNanoGeoLeggings(stack);
    }

    public static boolean isExperimentalBoots(ItemStack stack) {
        return isNanoGeoBoots(stack);
    }

    public static boolean isProductionHelmet(ItemStack stack) {
        return isNanoGeoHelmet(stack);
    }

    public static boolean isProductionChestplate(ItemStack stack) {
        return isNanoGeoChestplate(stack);
    }

    public static boolean isProductionLeggings(ItemStack stack) {
        return isNanoGeoLeggings(stack);
    }

    public static boolean isProductionBoots(ItemStack stack) {
        return isNanoGeoBoots(stack);
    }

    /**
     * Passes the registered helmet item, fetched through get() on each call, to m_150930_ on the
     * stack; the other three predicates do the same with their own items.
     */
    public static boolean isNanoGeoHelmet(ItemStack stack) {
        return stack.m_150930_(ModItems.NANOGEO_NANOSUIT_HELMET.get());
    }

    public static boolean isNanoGeoChestplate(ItemStack stack) {
        return stack.m_150930_(ModItems.NANOGEO_NANOSUIT_CHESTPLATE.get());
    }

    public static boolean isNanoGeoLeggings(ItemStack stack) {
        return stack.m_150930_(ModItems.NANOGEO_NANOSUIT_LEGGINGS.get());
    }

    public static boolean isNanoGeoBoots(ItemStack stack) {
        return stack.m_150930_(ModItems.NANOGEO_NANOSUIT_BOOTS.get());
    }

    /**
     * Reads every slot without stopping at the first miss, so the signature shows exactly which
     * pieces are present. Example: helmet, chestplate and leggings without boots give head, chest
     * and legs true, feet false and hasFullSet false.
     */
    private static Evaluation evaluate(Player player) {
        boolean head = isNanoGeoHelmet(player.m_6844_(EquipmentSlot.HEAD));
        boolean chest = isNanoGeoChestplate(player.m_6844_(EquipmentSlot.CHEST));
        boolean legs = isNanoGeoLeggings(player.m_6844_(EquipmentSlot.LEGS));
        boolean feet = isNanoGeoBoots(player.m_6844_(EquipmentSlot.FEET));
        boolean fullSet = head && chest && legs && feet;
        return new Evaluation(head, chest, legs, feet, fullSet);
    }

    /**
     * Dropping the stored signature while debugging is off means that turning it back on logs the
     * player's current state once.
     */
    private static void maybeLogIdentity(Player player, Evaluation evaluation) {
        if (!NanosuitArmorIdentityConfig.debugNanosuitArmorIdentity()) {
            DEBUG_SIGNATURE_BY_PLAYER.remove(player.m_20148_());
            return;
        }

        String signature = evaluation.signature();
        UUID playerId = player.m_20148_();
        String previous = DEBUG_SIGNATURE_BY_PLAYER.put(playerId, signature);
        // previous is null on a player's first check, so that check always logs; later only a
        // change logs, e.g. taking boots off turns boots=true fullSet=true into boots=false
        // fullSet=false and writes one line.
        if (!signature.equals(previous)) {
            LOGGER.info("[CrysisMod][NanosuitIdentity] player={} {}", player.m_6302_(), signature);
        }
    }

    private record Evaluation(boolean head, boolean chest, boolean legs, boolean feet, boolean hasFullSet) {
        /**
         * Built only from the field values, so equal armor states give equal strings, which the
         * change test relies on; the boots label reports the feet field.
         */
        private String signature() {
            return "variant=NANOGEO"
                    + " head=" + head
                    + " chest=" + chest
                    + " legs=" + legs
                    + " boots=" + feet
                    + " fullSet=" + hasFullSet;
        }
    }
}
