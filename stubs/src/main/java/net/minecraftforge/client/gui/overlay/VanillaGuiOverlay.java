// Stand-in for Forge's VanillaGuiOverlay: the vanilla HUD layers, in the order they are drawn.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * This stub lists fewer layers than Forge, which also has mount health, jump bar, debug text,
 * title text, scoreboard and others.
 */
public enum VanillaGuiOverlay {
    VIGNETTE("vignette"),
    SPYGLASS("spyglass"),
    HELMET("helmet"),
    FROSTBITE("frostbite"),
    PORTAL("portal"),
    HOTBAR("hotbar"),
    CROSSHAIR("crosshair"),
    BOSS_EVENT_PROGRESS("boss_event_progress"),
    PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"),
    FOOD_LEVEL("food_level"),
    AIR_LEVEL("air_level"),
    EXPERIENCE_BAR("experience_bar"),
    ITEM_NAME("item_name"),
    CHAT_PANEL("chat_panel"),
    PLAYER_LIST("player_list");

    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String id) {
        this.overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", id));
    }

    public ResourceLocation id() {
        return overlay.id();
    }

    public NamedGuiOverlay type() {
        return overlay;
    }
}
