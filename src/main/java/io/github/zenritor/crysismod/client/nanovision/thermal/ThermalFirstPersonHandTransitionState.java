/*
 * Records, while a hand render is in progress, whether each hand holds an item; beginHandRender
 * sets both flags, the keep methods read them, and endHandRender clears them back to false.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import net.minecraft.world.item.ItemStack;

public final class ThermalFirstPersonHandTransitionState {
    private static boolean animatedMainHandHasItem;
    private static boolean animatedOffHandHasItem;

    private ThermalFirstPersonHandTransitionState() {
    }

    public static void beginHandRender(ItemStack mainHandItem, ItemStack offHandItem) {
        // A null stack and an empty stack both count as no item.
        animatedMainHandHasItem = mainHandItem != null && !mainHandItem.m_41619_();
        animatedOffHandHasItem = offHandItem != null && !offHandItem.m_41619_();
    }

    public static boolean keepMainHandCaptureForOutgoingItem() {
        return animatedMainHandHasItem;
    }

    public static boolean keepOffHandCaptureForOutgoingItem() {
        return animatedOffHandHasItem;
    }

    public static void endHandRender() {
        animatedMainHandHasItem = false;
        animatedOffHandHasItem = false;
    }
}
