/*
 * Builds a Cloth Config settings screen whose categories cover visor, zoom, targeting, nanovision,
 * HUD, TACZ HUD, minimap, armor mode, NanoGeo and debug options. Each entry takes its starting
 * value from a static config getter when the screen is built and writes edits back through the
 * matching setter. Every entry is made by one of the add helpers, and each helper also records the
 * entry as a LiveBinding in a static list. create clears that list and remembers the screen it
 * returns. applyLiveBindingsIfOpen then passes each changed entry value to its setter, but only
 * when it is handed that same screen, so setters can run while the screen is open and again
 * through Cloth's save consumer.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import io.github.zenritor.crysismod.client.minimap.config.MinimapHeightShadingMode;
import io.github.zenritor.crysismod.client.minimap.config.MinimapTerrainQuality;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.ThermalMarkerQuality;
import io.github.zenritor.crysismod.client.nanovision.ThermalVisualPreset;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitHudOverlay;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitPerspectiveDebugOverlay;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitArmorIdentityConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorToggleMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Never instantiated. Its only state is the two static fields below, and each call of create
 * replaces both together, so at most the most recently built screen has live bindings that can be
 * synced.
 */
public final class NanoVisorConfigScreen {
    /**
     * Prefix of every translation key built by tr. For example, "title" becomes
     * screen.crysismod.nanovisor.title and "tooltip.hud_scale" becomes
     * screen.crysismod.nanovisor.tooltip.hud_scale. Changing this prefix changes every key the
     * screen asks for at once, including the category, option, tooltip and enum label keys.
     */
    private static final String I18N_ROOT = "screen.crysismod.nanovisor";

    /**
     * Holds one binding per entry made by the add helpers, in build order. create clears it before
     * the new entries register, so bindings from an earlier screen, whose entries belong to a
     * screen no longer built, are dropped. applyLiveBindingsIfOpen walks the list in this same
     * order.
     */
    private static final List<LiveBinding<?>> LIVE_BINDINGS = new ArrayList<>();

    /**
     * The screen returned by the latest create call, or null until create first runs.
     * isNanoVisorConfigScreen compares against it by reference, so an older instance from an
     * earlier create call stops matching as soon as a newer one is built.
     */
    private static Screen lastBuiltConfigScreen;

    /**
     * Private so the class is used only through its static methods.
     */
    private NanoVisorConfigScreen() {
    }

    /**
     * Returns a new screen on each call, with parent as the screen Cloth goes back to. Every
     * entry's starting value is read from the config getters during this call. A screen therefore
     * shows the values current when it was built, and a value changed elsewhere afterwards appears
     * only in a screen built later.
     */
    public static Screen create(Screen parent) {
        // This must come before any build method runs. The add helpers append to LIVE_BINDINGS, so
        // clearing later would throw away this screen's bindings, and not clearing at all would
        // leave bindings whose entries sit in a screen that is no longer the latest.
        LIVE_BINDINGS.clear();

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(tr("title"));
        // Runs before any category exists. It only changes a builder option, and create carries on
        // the same way whether or not the builder offers a transparent background.
        enableTransparentBackgroundIfSupported(builder);

        // A single entry builder is shared by every category. Each build method receives it
        // together with the category it fills.
        ConfigEntryBuilder entries = builder.entryBuilder();

        // Categories are requested in this order, and each is filled right after it is requested.
        // getOrCreateCategory returns the existing category when the same title is asked for
        // again, so two calls using the same key would put their entries into one category.
        buildGeneral(entries, builder.getOrCreateCategory(tr("category.general")));
        buildZoom(entries, builder.getOrCreateCategory(tr("category.zoom")));
        buildTargeting(entries, builder.getOrCreateCategory(tr("category.targeting")));
        buildNanovision(entries, builder.getOrCreateCategory(tr("category.nanovision")));
        buildHud(entries, builder.getOrCreateCategory(tr("category.hud")));
        buildTaczHud(entries, builder.getOrCreateCategory(tr("category.hud_tacz")));
        buildMinimap(entries, builder.getOrCreateCategory(tr("category.minimap")));
        buildArmorMode(entries, builder.getOrCreateCategory(tr("category.armor_mode")));
        // The NanoGeo category's length depends on a config value read during this call. Its
        // advanced entries appear only if that option was already on when create ran.
        buildNanoGeo(entries, builder.getOrCreateCategory(tr("category.nanogeo")));
        buildDebug(entries, builder.getOrCreateCategory(tr("category.debug")));

        // build turns the filled categories into the screen. The bindings registered above read
        // their values from entries inside this screen.
        Screen screen = builder.build();
        // Stored before returning, so isNanoVisorConfigScreen already recognises the screen when
        // the caller first shows it.
        lastBuiltConfigScreen = screen;
        return screen;
    }

    /**
     * Returns true only for the exact instance last returned by create. A null screen, any other
     * screen, or an earlier instance from create all give false. The check is reference identity
     * only; no type test is made.
     */
    public static boolean isNanoVisorConfigScreen(Screen screen) {
        return screen != null && screen == lastBuiltConfigScreen;
    }

    /**
     * Passes edits from the open screen to the config setters without waiting for save. For any
     * screen other than the last one built, it returns at once and makes no setter calls, so it
     * can be called with whatever screen is current.
     */
    public static void applyLiveBindingsIfOpen(Screen screen) {
        if (!isNanoVisorConfigScreen(screen)) {
            return;
        }

        // Each binding compares its entry's current value with the last value it passed on, and
        // calls its consumer only when they differ. Repeated calls with no edits therefore make no
        // setter calls. Example: a toggle moved from false to true sets true on the next call; on
        // the call after that, true equals true and nothing happens.
        for (LiveBinding<?> binding : LIVE_BINDINGS) {
            binding.sync();
        }
    }

    /**
     * The general category has four entries. The toggle-mode label comes from the enum constant's
     * name, and the background opacity is a free number field with no bounds set here.
     */
    private static void buildGeneral(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.visor_enabled", "tooltip.visor_enabled",
                NanoVisorClientConfig.visorEnabled(), true, NanoVisorClientConfig::setVisorEnabled);
        // Each label comes from tr("toggle_mode." + the lower-cased constant name). Locale.ROOT
        // keeps the lower-casing the same on every system, so a locale with different casing
        // rules, such as Turkish with its dotted and dotless I, cannot change the key that is
        // looked up.
        addEnum(entries, category, "option.visor_toggle_mode", "tooltip.visor_toggle_mode",
                NanoVisorToggleMode.class, NanoVisorClientConfig.visorToggleMode(), NanoVisorClientConfig.DEFAULT_VISOR_TOGGLE_MODE,
                mode -> tr("toggle_mode." + mode.name().toLowerCase(Locale.ROOT)), NanoVisorClientConfig::setVisorToggleMode);
        addBoolean(entries, category, "option.visor_overlay_enabled", "tooltip.visor_overlay_enabled",
                NanoVisorClientConfig.visorOverlayEnabled(), true, NanoVisorClientConfig::setVisorOverlayEnabled);
        // A double field rather than a slider, so whatever number is typed reaches
        // setConfigScreenBackgroundOpacity as entered; no range is applied in this class.
        addDouble(entries, category, "option.config_screen_background_opacity", "tooltip.config_screen_background_opacity",
                NanoVisorClientConfig.configScreenBackgroundOpacity(), NanoVisorClientConfig.DEFAULT_CONFIG_SCREEN_BACKGROUND_OPACITY, NanoVisorClientConfig::setConfigScreenBackgroundOpacity);
    }

    /**
     * In the zoom category, the min and max FOV multipliers and the smoothness are separate double
     * fields with no link between them here. Only the look-sensitivity multiplier uses a bounded
     * slider.
     */
    private static void buildZoom(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.zoom_enabled", "tooltip.zoom_enabled",
                NanoVisorClientConfig.zoomEnabled(), true, NanoVisorClientConfig::setZoomEnabled);
        addDouble(entries, category, "option.zoom_min_fov_multiplier", "tooltip.zoom_min_fov_multiplier",
                NanoVisorClientConfig.zoomMinFovMultiplier(), NanoVisorClientConfig.DEFAULT_ZOOM_MIN_FOV_MULTIPLIER, NanoVisorClientConfig::setZoomMinFovMultiplier);
        addDouble(entries, category, "option.zoom_max_fov_multiplier", "tooltip.zoom_max_fov_multiplier",
                NanoVisorClientConfig.zoomMaxFovMultiplier(), NanoVisorClientConfig.DEFAULT_ZOOM_MAX_FOV_MULTIPLIER, NanoVisorClientConfig::setZoomMaxFovMultiplier);
        addDouble(entries, category, "option.zoom_smoothness", "tooltip.zoom_smoothness",
                NanoVisorClientConfig.zoomSmoothness(), NanoVisorClientConfig.DEFAULT_ZOOM_SMOOTHNESS, NanoVisorClientConfig::setZoomSmoothness);
        // A slider from 0.05 to 1.00, held as 5 to 100 hundredths. A stored 0.5 starts at 50 and
        // shows as 0.50; moving it to 25 passes 0.25 to setZoomLookSensitivityMultiplier. A value
        // of 0 cannot be chosen, because the lowest position is 5.
        addDoubleSlider(entries, category, "option.zoom_look_sensitivity_multiplier", "tooltip.zoom_look_sensitivity_multiplier",
                NanoVisorClientConfig.zoomLookSensitivityMultiplier(), NanoVisorClientConfig.DEFAULT_ZOOM_LOOK_SENSITIVITY_MULTIPLIER, 0.05D, 1.0D, NanoVisorClientConfig::setZoomLookSensitivityMultiplier);
        // Reset restores false here, while the other zoom toggle resets to true. Each addBoolean
        // call passes its own reset value as a literal.
        addBoolean(entries, category, "option.zoom_hold_to_use", "tooltip.zoom_hold_to_use",
                NanoVisorClientConfig.zoomHoldToUse(), false, NanoVisorClientConfig::setZoomHoldToUse);
    }

    /**
     * The targeting category holds the mark options first, then the bow ballistic-assist and
     * fire-control settings. Tick counts, target limits, ranges and cone angles are plain int or
     * double fields with no bounds here; only the opacity and strength values use sliders.
     */
    private static void buildTargeting(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.mark_target_enabled", "tooltip.mark_target_enabled",
                NanoVisorClientConfig.markTargetEnabled(), true, NanoVisorClientConfig::setMarkTargetEnabled);
        addDouble(entries, category, "option.mark_range", "tooltip.mark_range",
                NanoVisorClientConfig.markRange(), NanoVisorClientConfig.DEFAULT_MARK_RANGE, NanoVisorClientConfig::setMarkRange);
        // An int field, so any whole number the field accepts, including zero or a negative, is
        // passed to setMarkGlowDurationTicks. No limits are applied in this class.
        addInt(entries, category, "option.mark_glow_duration_ticks", "tooltip.mark_glow_duration_ticks",
                NanoVisorClientConfig.markGlowDurationTicks(), NanoVisorClientConfig.DEFAULT_MARK_GLOW_DURATION_TICKS, NanoVisorClientConfig::setMarkGlowDurationTicks);
        addBoolean(entries, category, "option.mark_only_living_entities", "tooltip.mark_only_living_entities",
                NanoVisorClientConfig.markOnlyLivingEntities(), true, NanoVisorClientConfig::setMarkOnlyLivingEntities);
        addBoolean(entries, category, "option.mark_require_line_of_sight", "tooltip.mark_require_line_of_sight",
                NanoVisorClientConfig.markRequireLineOfSight(), true, NanoVisorClientConfig::setMarkRequireLineOfSight);
        addInt(entries, category, "option.max_marked_targets", "tooltip.max_marked_targets",
                NanoVisorClientConfig.maxMarkedTargets(), NanoVisorClientConfig.DEFAULT_MAX_MARKED_TARGETS, NanoVisorClientConfig::setMaxMarkedTargets);
        addBoolean(entries, category, "option.bow_ballistic_assist_enabled", "tooltip.bow_ballistic_assist_enabled",
                NanoVisorClientConfig.bowBallisticAssistEnabled(), true, NanoVisorClientConfig::setBowBallisticAssistEnabled);
        addBoolean(entries, category, "option.bow_ballistic_assist_hud_indicator", "tooltip.bow_ballistic_assist_hud_indicator",
                NanoVisorClientConfig.bowBallisticAssistHudIndicator(), true, NanoVisorClientConfig::setBowBallisticAssistHudIndicator);
        // The solve interval and the maximum flight ticks are separate int fields. This screen
        // does not relate one to the other.
        addInt(entries, category, "option.bow_ballistic_assist_solve_interval_ticks", "tooltip.bow_ballistic_assist_solve_interval_ticks",
                NanoVisorClientConfig.bowBallisticAssistSolveIntervalTicks(), NanoVisorClientConfig.DEFAULT_BOW_BALLISTIC_ASSIST_SOLVE_INTERVAL_TICKS, NanoVisorClientConfig::setBowBallisticAssistSolveIntervalTicks);
        addInt(entries, category, "option.bow_ballistic_assist_max_flight_ticks", "tooltip.bow_ballistic_assist_max_flight_ticks",
                NanoVisorClientConfig.bowBallisticAssistMaxFlightTicks(), NanoVisorClientConfig.DEFAULT_BOW_BALLISTIC_ASSIST_MAX_FLIGHT_TICKS, NanoVisorClientConfig::setBowBallisticAssistMaxFlightTicks);
        addDouble(entries, category, "option.bow_ballistic_assist_aim_cone_degrees", "tooltip.bow_ballistic_assist_aim_cone_degrees",
                NanoVisorClientConfig.bowBallisticAssistAimConeDegrees(), NanoVisorClientConfig.DEFAULT_BOW_BALLISTIC_ASSIST_AIM_CONE_DEGREES, NanoVisorClientConfig::setBowBallisticAssistAimConeDegrees);
        // The opacity slider runs from 5 to 100 hundredths, so 0.05 is the lowest value it can
        // save. A stored value below that is passed with these bounds through Mth.m_14045_ before
        // it becomes the slider's start.
        addDoubleSlider(entries, category, "option.bow_ballistic_assist_line_opacity", "tooltip.bow_ballistic_assist_line_opacity",
                NanoVisorClientConfig.bowBallisticAssistLineOpacity(), NanoVisorClientConfig.DEFAULT_BOW_BALLISTIC_ASSIST_LINE_OPACITY, 0.05D, 1.0D, NanoVisorClientConfig::setBowBallisticAssistLineOpacity);
        addBoolean(entries, category, "option.bow_fire_control_camera_assist_enabled", "tooltip.bow_fire_control_camera_assist_enabled",
                NanoVisorClientConfig.bowFireControlCameraAssistEnabled(), true, NanoVisorClientConfig::setBowFireControlCameraAssistEnabled);
        // The strength slider runs from 0 to 100 hundredths. Its default constant is scaled the
        // same way, so a default of 0.5 would sit at 50 and show as 0.50.
        addDoubleSlider(entries, category, "option.bow_fire_control_camera_assist_strength", "tooltip.bow_fire_control_camera_assist_strength",
                NanoVisorClientConfig.bowFireControlCameraAssistStrength(), NanoVisorClientConfig.DEFAULT_BOW_FIRE_CONTROL_CAMERA_ASSIST_STRENGTH, 0.0D, 1.0D, NanoVisorClientConfig::setBowFireControlCameraAssistStrength);
        // The activation cone and the maximum turn rate are double fields in degrees with no range
        // set, unlike the strength slider just above.
        addDouble(entries, category, "option.bow_fire_control_activation_cone_degrees", "tooltip.bow_fire_control_activation_cone_degrees",
                NanoVisorClientConfig.bowFireControlActivationConeDegrees(), NanoVisorClientConfig.DEFAULT_BOW_FIRE_CONTROL_ACTIVATION_CONE_DEGREES, NanoVisorClientConfig::setBowFireControlActivationConeDegrees);
        addDouble(entries, category, "option.bow_fire_control_max_turn_rate_degrees", "tooltip.bow_fire_control_max_turn_rate_degrees",
                NanoVisorClientConfig.bowFireControlMaxTurnRateDegrees(), NanoVisorClientConfig.DEFAULT_BOW_FIRE_CONTROL_MAX_TURN_RATE_DEGREES, NanoVisorClientConfig::setBowFireControlMaxTurnRateDegrees);
        addBoolean(entries, category, "option.bow_fire_control_lead_prediction", "tooltip.bow_fire_control_lead_prediction",
                NanoVisorClientConfig.bowFireControlLeadPrediction(), true, NanoVisorClientConfig::setBowFireControlLeadPrediction);
        addDouble(entries, category, "option.bow_fire_control_marker_radius", "tooltip.bow_fire_control_marker_radius",
                NanoVisorClientConfig.bowFireControlMarkerRadius(), NanoVisorClientConfig.DEFAULT_BOW_FIRE_CONTROL_MARKER_RADIUS, NanoVisorClientConfig::setBowFireControlMarkerRadius);
    }

    /**
     * The nanovision category holds enable toggles, thermal marker, hot-block and held-item
     * settings, shader tuning sliders, and finally debug toggles. Option keys and the config
     * members they drive do not always share a name; for example,
     * option.nanovision_entity_thermal_fill_enabled drives setThermalMarkerEnabled. Trace a
     * setting by its setter, not by its key.
     */
    private static void buildNanovision(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.nanovision_enabled", "tooltip.nanovision_enabled",
                NanovisionConfig.nanovisionEnabled(), true, NanovisionConfig::setNanovisionEnabled);
        addBoolean(entries, category, "option.nanovision_requires_helmet", "tooltip.nanovision_requires_helmet",
                NanovisionConfig.nanovisionRequiresHelmet(), true, NanovisionConfig::setNanovisionRequiresHelmet);
        addBoolean(entries, category, "option.nanovision_requires_full_set", "tooltip.nanovision_requires_full_set",
                NanovisionConfig.nanovisionRequiresFullSet(), false, NanovisionConfig::setNanovisionRequiresFullSet);
        addBoolean(entries, category, "option.nanovision_use_night_vision", "tooltip.nanovision_use_night_vision",
                NanovisionConfig.nanovisionUseNightVision(), true, NanovisionConfig::setNanovisionUseNightVision);
        addBoolean(entries, category, "option.nanovision_post_shader_enabled", "tooltip.nanovision_post_shader_enabled",
                NanovisionConfig.postShaderEnabled(), true, NanovisionConfig::setPostShaderEnabled);
        addBoolean(entries, category, "option.nanovision_motion_blur_enabled", "tooltip.nanovision_motion_blur_enabled",
                NanovisionConfig.nanovisionMotionBlurEnabled(), true, NanovisionConfig::setNanovisionMotionBlurEnabled);
        // Slider bounds 0.0 to 1.0 become 0 to 100. A saved 0.4 starts at 40 and shows as 0.40.
        addDoubleSlider(entries, category, "option.nanovision_motion_blur_strength", "tooltip.nanovision_motion_blur_strength",
                NanovisionConfig.nanovisionMotionBlurStrength(), NanovisionConfig.DEFAULT_NANOVISION_MOTION_BLUR_STRENGTH, 0.0D, 1.0D, NanovisionConfig::setNanovisionMotionBlurStrength);
        addBoolean(entries, category, "option.nanovision_activation_wave_enabled", "tooltip.nanovision_activation_wave_enabled",
                NanovisionConfig.nanovisionActivationWaveEnabled(), false, NanovisionConfig::setNanovisionActivationWaveEnabled);
        // The range 0.00 to 0.35 becomes 0 to 35 hundredths, so the slider has only 36 positions,
        // each 0.01 apart. The default is scaled into the same range before it is set.
        addDoubleSlider(entries, category, "option.nanovision_activation_world_flash_strength", "tooltip.nanovision_activation_world_flash_strength",
                NanovisionConfig.nanovisionActivationWorldFlashStrength(), NanovisionConfig.DEFAULT_NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH, 0.0D, 0.35D, NanovisionConfig::setNanovisionActivationWorldFlashStrength);
        // An integer slider from -1000 to 1000 with no hundredths scaling. Its text getter prints
        // the raw integer, so -12 reads as -12.
        addIntSlider(entries, category, "option.nanovision_enabled_text_offset_x", "tooltip.nanovision_enabled_text_offset_x",
                NanovisionConfig.nanovisionEnabledTextOffsetX(), NanovisionConfig.DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_X, -1000, 1000, NanovisionConfig::setNanovisionEnabledTextOffsetX);
        addIntSlider(entries, category, "option.nanovision_enabled_text_offset_y", "tooltip.nanovision_enabled_text_offset_y",
                NanovisionConfig.nanovisionEnabledTextOffsetY(), NanovisionConfig.DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_Y, -1000, 1000, NanovisionConfig::setNanovisionEnabledTextOffsetY);
        addBoolean(entries, category, "option.nanovision_entity_thermal_fill_enabled", "tooltip.nanovision_entity_thermal_fill_enabled",
                NanovisionConfig.thermalMarkerEnabled(), true, NanovisionConfig::setThermalMarkerEnabled);
        addBoolean(entries, category, "option.thermal_marker_compatibility_entity_pass", "tooltip.thermal_marker_compatibility_entity_pass",
                NanovisionConfig.thermalMarkerCompatibilityEntityPass(), true, NanovisionConfig::setThermalMarkerCompatibilityEntityPass);
        // The maximum marker distance is a free double field, while the hot-block distance below
        // is a bounded int slider. The two are edited independently.
        addDouble(entries, category, "option.nanovision_max_distance", "tooltip.nanovision_max_distance",
                NanovisionConfig.thermalMarkerMaxDistance(), NanovisionConfig.DEFAULT_THERMAL_MARKER_MAX_DISTANCE, NanovisionConfig::setThermalMarkerMaxDistance);
        addBoolean(entries, category, "option.thermal_hot_blocks_enabled", "tooltip.thermal_hot_blocks_enabled",
                NanovisionConfig.thermalHotBlocksEnabled(), false, NanovisionConfig::setThermalHotBlocksEnabled);
        // Here the bounds 8 and 48 are ints used directly, with no hundredths scaling as in
        // addDoubleSlider. The stored value and the default both go through Mth.m_14045_ with
        // these bounds before the slider is built.
        addIntSlider(entries, category, "option.thermal_hot_block_max_distance", "tooltip.thermal_hot_block_max_distance",
                NanovisionConfig.thermalHotBlockMaxDistance(), NanovisionConfig.DEFAULT_THERMAL_HOT_BLOCK_MAX_DISTANCE, 8, 48, NanovisionConfig::setThermalHotBlockMaxDistance);
        addDoubleSlider(entries, category, "option.thermal_hot_block_opacity", "tooltip.thermal_hot_block_opacity",
                NanovisionConfig.thermalHotBlockOpacity(), NanovisionConfig.DEFAULT_THERMAL_HOT_BLOCK_OPACITY, 0.0D, 1.0D, NanovisionConfig::setThermalHotBlockOpacity);
        addBoolean(entries, category, "option.thermal_held_items_enabled", "tooltip.thermal_held_items_enabled",
                NanovisionConfig.thermalHeldItemsEnabled(), true, NanovisionConfig::setThermalHeldItemsEnabled);
        addDoubleSlider(entries, category, "option.thermal_held_item_contact_heat", "tooltip.thermal_held_item_contact_heat",
                NanovisionConfig.thermalHeldItemContactHeat(), NanovisionConfig.DEFAULT_THERMAL_HELD_ITEM_CONTACT_HEAT, 0.0D, 1.0D, NanovisionConfig::setThermalHeldItemContactHeat);
        // Quality labels come from tr("thermal_marker_quality." + lower-cased name). Adding a
        // constant to ThermalMarkerQuality therefore needs a matching translation key to show a
        // proper label.
        addEnum(entries, category, "option.thermal_marker_quality", "tooltip.thermal_marker_quality",
                ThermalMarkerQuality.class, NanovisionConfig.thermalMarkerQuality(), NanovisionConfig.DEFAULT_THERMAL_MARKER_QUALITY,
                quality -> tr("thermal_marker_quality." + quality.name().toLowerCase(Locale.ROOT)), NanovisionConfig::setThermalMarkerQuality);
        // The preset selector reads and writes a whole ThermalVisualPreset. The individual sliders
        // below are separate entries, and nothing in this class changes them when the preset
        // changes.
        addEnum(entries, category, "option.thermal_visual_preset", "tooltip.thermal_visual_preset",
                ThermalVisualPreset.class, NanovisionConfig.thermalVisualPreset(), NanovisionConfig.DEFAULT_THERMAL_VISUAL_PRESET,
                preset -> tr("thermal_visual_preset." + preset.name().toLowerCase(Locale.ROOT)), NanovisionConfig::setThermalVisualPreset);
        addBoolean(entries, category, "option.nanovision_highlight_players", "tooltip.nanovision_highlight_players",
                NanovisionConfig.thermalMarkerRenderPlayers(), true, NanovisionConfig::setThermalMarkerRenderPlayers);
        addBoolean(entries, category, "option.nanovision_highlight_warm_animals", "tooltip.nanovision_highlight_warm_animals",
                NanovisionConfig.thermalMarkerRenderAnimals(), true, NanovisionConfig::setThermalMarkerRenderAnimals);
        addBoolean(entries, category, "option.nanovision_highlight_hot_mobs", "tooltip.nanovision_highlight_hot_mobs",
                NanovisionConfig.thermalMarkerRenderMonsters(), true, NanovisionConfig::setThermalMarkerRenderMonsters);
        addBoolean(entries, category, "option.nanovision_highlight_invisible_entities", "tooltip.nanovision_highlight_invisible_entities",
                NanovisionConfig.thermalMarkerRenderInvisible(), false, NanovisionConfig::setThermalMarkerRenderInvisible);
        addBoolean(entries, category, "option.thermal_marker_skip_first_person_player", "tooltip.thermal_marker_skip_first_person_player",
                NanovisionConfig.thermalMarkerSkipFirstPersonPlayer(), true, NanovisionConfig::setThermalMarkerSkipFirstPersonPlayer);
        // A ratio slider from 0.05 to 1.00, held as 5 to 100. A stored ratio of 0.3 starts at 30.
        addDoubleSlider(entries, category, "option.thermal_spectral_inner_radius_ratio", "tooltip.thermal_spectral_inner_radius_ratio",
                NanovisionConfig.thermalMarkerInnerRadiusRatio(), NanovisionConfig.DEFAULT_THERMAL_MARKER_INNER_RADIUS_RATIO, 0.05D, 1.0D, NanovisionConfig::setThermalMarkerInnerRadiusRatio);
        // The depth strength slider runs 0.0 to 2.0, held as 0 to 200. The depth radius slider
        // below runs 0.5 to 3.0, held as 50 to 300.
        addDoubleSlider(entries, category, "option.thermal_geometry_depth_strength", "tooltip.thermal_geometry_depth_strength",
                NanovisionConfig.thermalGeometryDepthStrength(), NanovisionConfig.DEFAULT_THERMAL_GEOMETRY_DEPTH_STRENGTH, 0.0D, 2.0D, NanovisionConfig::setThermalGeometryDepthStrength);
        addDoubleSlider(entries, category, "option.thermal_geometry_depth_radius", "tooltip.thermal_geometry_depth_radius",
                NanovisionConfig.thermalGeometryDepthRadius(), NanovisionConfig.DEFAULT_THERMAL_GEOMETRY_DEPTH_RADIUS, 0.5D, 3.0D, NanovisionConfig::setThermalGeometryDepthRadius);
        addDoubleSlider(entries, category, "option.thermal_geometry_depth_contrast", "tooltip.thermal_geometry_depth_contrast",
                NanovisionConfig.thermalGeometryDepthContrast(), NanovisionConfig.DEFAULT_THERMAL_GEOMETRY_DEPTH_CONTRAST, 0.25D, 3.0D, NanovisionConfig::setThermalGeometryDepthContrast);
        addDoubleSlider(entries, category, "option.thermal_improved_silhouette_width", "tooltip.thermal_improved_silhouette_width",
                NanovisionConfig.thermalImprovedSilhouetteWidth(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_SILHOUETTE_WIDTH, 0.4D, 2.0D, NanovisionConfig::setThermalImprovedSilhouetteWidth);
        addDoubleSlider(entries, category, "option.thermal_improved_rim_curve", "tooltip.thermal_improved_rim_curve",
                NanovisionConfig.thermalImprovedRimCurve(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RIM_CURVE, 0.3D, 1.5D, NanovisionConfig::setThermalImprovedRimCurve);
        // The range 0.55 to 0.98 becomes 55 to 98. The slider cannot go below 0.55 or above 0.98,
        // and a default outside that range is brought into it with Mth.m_14045_ like the value.
        addDoubleSlider(entries, category, "option.thermal_improved_core_heat", "tooltip.thermal_improved_core_heat",
                NanovisionConfig.thermalImprovedCoreHeat(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_CORE_HEAT, 0.55D, 0.98D, NanovisionConfig::setThermalImprovedCoreHeat);
        // Facing strength stops at 0.55 (55), and the next two sliders use other upper bounds.
        // Each range is set separately per call, not shared.
        addDoubleSlider(entries, category, "option.thermal_improved_facing_strength", "tooltip.thermal_improved_facing_strength",
                NanovisionConfig.thermalImprovedFacingStrength(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_FACING_STRENGTH, 0.0D, 0.55D, NanovisionConfig::setThermalImprovedFacingStrength);
        addDoubleSlider(entries, category, "option.thermal_improved_smooth_normal_strength", "tooltip.thermal_improved_smooth_normal_strength",
                NanovisionConfig.thermalImprovedSmoothNormalStrength(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH, 0.0D, 1.0D, NanovisionConfig::setThermalImprovedSmoothNormalStrength);
        addDoubleSlider(entries, category, "option.thermal_improved_relief_scale", "tooltip.thermal_improved_relief_scale",
                NanovisionConfig.thermalImprovedReliefScale(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RELIEF_SCALE, 0.5D, 3.0D, NanovisionConfig::setThermalImprovedReliefScale);
        addDoubleSlider(entries, category, "option.thermal_improved_relief_threshold", "tooltip.thermal_improved_relief_threshold",
                NanovisionConfig.thermalImprovedReliefThreshold(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RELIEF_THRESHOLD, 0.5D, 3.0D, NanovisionConfig::setThermalImprovedReliefThreshold);
        // Protrusion cooling runs 0 to 0.5 (0 to 50), and recess cooling below runs 0 to 0.4 (0 to
        // 40). These bounds are unrelated to each other in this class.
        addDoubleSlider(entries, category, "option.thermal_improved_protrusion_cooling", "tooltip.thermal_improved_protrusion_cooling",
                NanovisionConfig.thermalImprovedProtrusionCooling(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_PROTRUSION_COOLING, 0.0D, 0.5D, NanovisionConfig::setThermalImprovedProtrusionCooling);
        addDoubleSlider(entries, category, "option.thermal_improved_recess_cooling", "tooltip.thermal_improved_recess_cooling",
                NanovisionConfig.thermalImprovedRecessCooling(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RECESS_COOLING, 0.0D, 0.4D, NanovisionConfig::setThermalImprovedRecessCooling);
        addDoubleSlider(entries, category, "option.thermal_improved_relief_smoothing", "tooltip.thermal_improved_relief_smoothing",
                NanovisionConfig.thermalImprovedReliefSmoothing(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RELIEF_SMOOTHING, 0.0D, 1.0D, NanovisionConfig::setThermalImprovedReliefSmoothing);
        addDoubleSlider(entries, category, "option.thermal_improved_v2_hot_peak_area", "tooltip.thermal_improved_v2_hot_peak_area",
                NanovisionConfig.thermalImprovedV2HotPeakArea(), NanovisionConfig.DEFAULT_THERMAL_IMPROVED_V2_HOT_PEAK_AREA, 0.0D, 1.0D, NanovisionConfig::setThermalImprovedV2HotPeakArea);
        // The range 0.00 to 0.20 allows only 21 steps. A ratio finer than hundredths, such as
        // 0.125, scales to 12.5, and Math.round turns that into 13, which is saved back as 0.13
        // when passed on.
        addDoubleSlider(entries, category, "option.thermal_spectral_outer_glow_ratio", "tooltip.thermal_spectral_outer_glow_ratio",
                NanovisionConfig.thermalMarkerOuterGlowRatio(), NanovisionConfig.DEFAULT_THERMAL_MARKER_OUTER_GLOW_RATIO, 0.0D, 0.2D, NanovisionConfig::setThermalMarkerOuterGlowRatio);
        addDoubleSlider(entries, category, "option.thermal_spectral_inner_strength", "tooltip.thermal_spectral_inner_strength",
                NanovisionConfig.thermalMarkerInnerStrength(), NanovisionConfig.DEFAULT_THERMAL_MARKER_INNER_STRENGTH, 0.0D, 1.0D, NanovisionConfig::setThermalMarkerInnerStrength);
        addDoubleSlider(entries, category, "option.thermal_marker_model_opacity", "tooltip.thermal_marker_model_opacity",
                NanovisionConfig.thermalMarkerModelOpacity(), NanovisionConfig.DEFAULT_THERMAL_MARKER_MODEL_OPACITY, 0.0D, 1.0D, NanovisionConfig::setThermalMarkerModelOpacity);
        addDoubleSlider(entries, category, "option.thermal_spectral_outer_glow_strength", "tooltip.thermal_spectral_outer_glow_strength",
                NanovisionConfig.thermalMarkerOuterGlowStrength(), NanovisionConfig.DEFAULT_THERMAL_MARKER_OUTER_GLOW_STRENGTH, 0.0D, 1.0D, NanovisionConfig::setThermalMarkerOuterGlowStrength);
        // Held items have their own outer-glow ratio and strength sliders with the same 0 to 0.2
        // and 0 to 1 ranges as the entity marker sliders, but they write to separate setters.
        addDoubleSlider(entries, category, "option.thermal_held_item_outer_glow_ratio", "tooltip.thermal_held_item_outer_glow_ratio",
                NanovisionConfig.thermalHeldItemOuterGlowRatio(), NanovisionConfig.DEFAULT_THERMAL_HELD_ITEM_OUTER_GLOW_RATIO, 0.0D, 0.2D, NanovisionConfig::setThermalHeldItemOuterGlowRatio);
        addDoubleSlider(entries, category, "option.thermal_held_item_outer_glow_strength", "tooltip.thermal_held_item_outer_glow_strength",
                NanovisionConfig.thermalHeldItemOuterGlowStrength(), NanovisionConfig.DEFAULT_THERMAL_HELD_ITEM_OUTER_GLOW_STRENGTH, 0.0D, 1.0D, NanovisionConfig::setThermalHeldItemOuterGlowStrength);
        // A heat power of 0.25 to 4.00 maps to 25 to 400. The text getter shows 1.00 for the
        // slider value 100.
        addDoubleSlider(entries, category, "option.thermal_spectral_heat_power", "tooltip.thermal_spectral_heat_power",
                NanovisionConfig.thermalMarkerHeatPower(), NanovisionConfig.DEFAULT_THERMAL_MARKER_HEAT_POWER, 0.25D, 4.0D, NanovisionConfig::setThermalMarkerHeatPower);
        addDoubleSlider(entries, category, "option.thermal_spectral_banding_strength", "tooltip.thermal_spectral_banding_strength",
                NanovisionConfig.thermalMarkerBandingStrength(), NanovisionConfig.DEFAULT_THERMAL_MARKER_BANDING_STRENGTH, 0.0D, 1.0D, NanovisionConfig::setThermalMarkerBandingStrength);
        // The four warm band widths each run 0.25 to 4.00 (25 to 400). Each is passed to its own
        // setter with no check on how the widths relate.
        addDoubleSlider(entries, category, "option.thermal_warm_green_width", "tooltip.thermal_warm_green_width",
                NanovisionConfig.thermalWarmGreenWidth(), NanovisionConfig.DEFAULT_THERMAL_WARM_GREEN_WIDTH, 0.25D, 4.0D, NanovisionConfig::setThermalWarmGreenWidth);
        addDoubleSlider(entries, category, "option.thermal_warm_red_width", "tooltip.thermal_warm_red_width",
                NanovisionConfig.thermalWarmRedWidth(), NanovisionConfig.DEFAULT_THERMAL_WARM_RED_WIDTH, 0.25D, 4.0D, NanovisionConfig::setThermalWarmRedWidth);
        addDoubleSlider(entries, category, "option.thermal_warm_pink_width", "tooltip.thermal_warm_pink_width",
                NanovisionConfig.thermalWarmPinkWidth(), NanovisionConfig.DEFAULT_THERMAL_WARM_PINK_WIDTH, 0.25D, 4.0D, NanovisionConfig::setThermalWarmPinkWidth);
        addDoubleSlider(entries, category, "option.thermal_warm_white_width", "tooltip.thermal_warm_white_width",
                NanovisionConfig.thermalWarmWhiteWidth(), NanovisionConfig.DEFAULT_THERMAL_WARM_WHITE_WIDTH, 0.25D, 4.0D, NanovisionConfig::setThermalWarmWhiteWidth);
        // The scanline strength tops out at 0.25, held as 25. The spacing and sharpness sliders
        // below start above zero, at 1.0 and 0.5.
        addDoubleSlider(entries, category, "option.thermal_scanline_strength", "tooltip.thermal_scanline_strength",
                NanovisionConfig.thermalScanlineStrength(), NanovisionConfig.DEFAULT_THERMAL_SCANLINE_STRENGTH, 0.0D, 0.25D, NanovisionConfig::setThermalScanlineStrength);
        addDoubleSlider(entries, category, "option.thermal_scanline_spacing_px", "tooltip.thermal_scanline_spacing_px",
                NanovisionConfig.thermalScanlineSpacingPx(), NanovisionConfig.DEFAULT_THERMAL_SCANLINE_SPACING_PX, 1.0D, 8.0D, NanovisionConfig::setThermalScanlineSpacingPx);
        addDoubleSlider(entries, category, "option.thermal_scanline_sharpness", "tooltip.thermal_scanline_sharpness",
                NanovisionConfig.thermalScanlineSharpness(), NanovisionConfig.DEFAULT_THERMAL_SCANLINE_SHARPNESS, 0.5D, 8.0D, NanovisionConfig::setThermalScanlineSharpness);
        addDoubleSlider(entries, category, "option.thermal_scanline_irregularity_px", "tooltip.thermal_scanline_irregularity_px",
                NanovisionConfig.thermalScanlineIrregularityPx(), NanovisionConfig.DEFAULT_THERMAL_SCANLINE_IRREGULARITY_PX, 0.0D, 1.5D, NanovisionConfig::setThermalScanlineIrregularityPx);
        // A palette shift of 0 to 0.18 becomes 0 to 18, so only 19 values can be chosen.
        addDoubleSlider(entries, category, "option.thermal_scanline_palette_shift", "tooltip.thermal_scanline_palette_shift",
                NanovisionConfig.thermalScanlinePaletteShift(), NanovisionConfig.DEFAULT_THERMAL_SCANLINE_PALETTE_SHIFT, 0.0D, 0.18D, NanovisionConfig::setThermalScanlinePaletteShift);
        addDoubleSlider(entries, category, "option.thermal_scanline_breakup", "tooltip.thermal_scanline_breakup",
                NanovisionConfig.thermalScanlineBreakup(), NanovisionConfig.DEFAULT_THERMAL_SCANLINE_BREAKUP, 0.0D, 1.0D, NanovisionConfig::setThermalScanlineBreakup);
        addDoubleSlider(entries, category, "option.thermal_scanline_white_hot_suppression", "tooltip.thermal_scanline_white_hot_suppression",
                NanovisionConfig.thermalScanlineWhiteHotSuppression(), NanovisionConfig.DEFAULT_THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION, 0.0D, 1.0D, NanovisionConfig::setThermalScanlineWhiteHotSuppression);
        // An integer slider from 8 to 96 pixels, shown as the raw integer with no scaling.
        addIntSlider(entries, category, "option.thermal_spectral_max_search_radius_px", "tooltip.thermal_spectral_max_search_radius_px",
                NanovisionConfig.thermalMarkerMaxSearchRadiusPx(), NanovisionConfig.DEFAULT_THERMAL_MARKER_MAX_SEARCH_RADIUS_PX, 8, 96, NanovisionConfig::setThermalMarkerMaxSearchRadiusPx);
        // These debug toggles all reset to false. Each writes straight to its own setter with no
        // wrapping.
        addBoolean(entries, category, "option.thermal_spectral_debug_mask", "tooltip.thermal_spectral_debug_mask",
                NanovisionConfig.thermalMarkerDebugShowDetectedMask(), false, NanovisionConfig::setThermalMarkerDebugShowDetectedMask);
        addBoolean(entries, category, "option.thermal_spectral_debug_distance", "tooltip.thermal_spectral_debug_distance",
                NanovisionConfig.thermalMarkerDebugShowDistance(), false, NanovisionConfig::setThermalMarkerDebugShowDistance);
        addBoolean(entries, category, "option.thermal_spectral_debug_final", "tooltip.thermal_spectral_debug_final",
                NanovisionConfig.thermalMarkerDebugShowRawMarker(), false, NanovisionConfig::setThermalMarkerDebugShowRawMarker);
        addBoolean(entries, category, "option.thermal_geometry_relief_debug_only", "tooltip.thermal_geometry_relief_debug_only",
                NanovisionConfig.thermalGeometryReliefDebugOnly(), false, NanovisionConfig::setThermalGeometryReliefDebugOnly);
        // This toggle and the later "option.nanovision_debug" entry read and write the same config
        // value. Each passes on only a value that changed, so the unchanged one does not undo the other.
        addBoolean(entries, category, "option.thermal_debug_enabled", "tooltip.thermal_debug_enabled",
                NanovisionConfig.nanovisionDebug(), false, onlyOnChange(NanovisionConfig.nanovisionDebug(), NanovisionConfig::setNanovisionDebug));
        // These debug entries drive setters whose names differ from their option keys; this one
        // drives setThermalMarkerDebugDisablePalette. Search by setter when tracing a setting.
        addBoolean(entries, category, "option.thermal_debug_force_entity_color", "tooltip.thermal_debug_force_entity_color",
                NanovisionConfig.thermalMarkerDebugDisablePalette(), false, NanovisionConfig::setThermalMarkerDebugDisablePalette);
        addBoolean(entries, category, "option.thermal_debug_disable_world_grayscale", "tooltip.thermal_debug_disable_world_grayscale",
                NanovisionConfig.thermalMarkerDebugDisableGlow(), false, NanovisionConfig::setThermalMarkerDebugDisableGlow);
        addBoolean(entries, category, "option.thermal_debug_log_entity_pass", "tooltip.thermal_debug_log_entity_pass",
                NanovisionConfig.thermalMarkerDebugLog(), false, NanovisionConfig::setThermalMarkerDebugLog);
        addBoolean(entries, category, "option.nanovision_debug_post_passthrough", "tooltip.nanovision_debug_post_passthrough",
                NanovisionConfig.nanovisionDebugPostPassthrough(), false, NanovisionConfig::setNanovisionDebugPostPassthrough);
        addBoolean(entries, category, "option.nanovision_debug_opaque_gray_only", "tooltip.nanovision_debug_opaque_gray_only",
                NanovisionConfig.nanovisionDebugOpaqueGrayOnly(), false, NanovisionConfig::setNanovisionDebugOpaqueGrayOnly);
        // Each onlyOnChange call gets its own cell, seeded from nanovisionDebug() at build time.
        // Example: both start false, and the earlier toggle is turned on. Its cell goes from false
        // to true and it sets true. This entry still holds false, which equals its own cell, so
        // neither a live sync nor save writes false back.
        addBoolean(entries, category, "option.nanovision_debug", "tooltip.nanovision_debug",
                NanovisionConfig.nanovisionDebug(), false, onlyOnChange(NanovisionConfig.nanovisionDebug(), NanovisionConfig::setNanovisionDebug));
    }

    /**
     * The HUD category mixes NanoVisorClientConfig, NanosuitClientConfig,
     * NanosuitPerspectiveDebugOverlay and NanosuitHudOverlay settings. Several entries use literal
     * defaults and lambdas that convert the value to float before calling a setter.
     */
    private static void buildHud(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.show_distance_to_target", "tooltip.show_distance_to_target",
                NanoVisorClientConfig.showDistanceToTarget(), true, NanoVisorClientConfig::setShowDistanceToTarget);
        addBoolean(entries, category, "option.show_distance_to_block", "tooltip.show_distance_to_block",
                NanoVisorClientConfig.showDistanceToBlock(), true, NanoVisorClientConfig::setShowDistanceToBlock);
        addDouble(entries, category, "option.max_distance_to_target", "tooltip.max_distance_to_target",
                NanoVisorClientConfig.maxDistanceToTarget(), NanoVisorClientConfig.DEFAULT_MAX_DISTANCE_TO_TARGET, NanoVisorClientConfig::setMaxDistanceToTarget);
        addDouble(entries, category, "option.max_distance_to_block", "tooltip.max_distance_to_block",
                NanoVisorClientConfig.maxDistanceToBlock(), NanoVisorClientConfig.DEFAULT_MAX_DISTANCE_TO_BLOCK, NanoVisorClientConfig::setMaxDistanceToBlock);
        addBoolean(entries, category, "option.show_target_name", "tooltip.show_target_name",
                NanoVisorClientConfig.showTargetName(), true, NanoVisorClientConfig::setShowTargetName);
        addBoolean(entries, category, "option.show_energy_percent", "tooltip.show_energy_percent",
                NanoVisorClientConfig.showEnergyPercent(), false, NanoVisorClientConfig::setShowEnergyPercent);
        addDouble(entries, category, "option.hud_opacity", "tooltip.hud_opacity",
                NanoVisorClientConfig.hudOpacity(), NanoVisorClientConfig.DEFAULT_HUD_OPACITY, NanoVisorClientConfig::setHudOpacity);
        addDouble(entries, category, "option.hud_scale", "tooltip.hud_scale",
                NanoVisorClientConfig.hudScale(), NanoVisorClientConfig.DEFAULT_HUD_SCALE, NanoVisorClientConfig::setHudScale);
        // The energy-percent colour is read from and written to NanosuitPerspectiveDebugOverlay as
        // text. Whatever is typed in the field is passed to setEnergyPercentColorHex, and no
        // format check is made here.
        addString(entries, category, "option.energy_percent_color_hex", "tooltip.energy_percent_color_hex",
                NanosuitPerspectiveDebugOverlay.getEnergyPercentColorHex(), NanosuitPerspectiveDebugOverlay.defaultEnergyPercentColorHex(), NanosuitPerspectiveDebugOverlay::setEnergyPercentColorHex);
        // The alpha arrives already divided by 100, so slider 40 gives 0.4. It is narrowed once to
        // float, then written first to the overlay and then to NanosuitClientConfig with the same
        // value.
        addDoubleSlider(entries, category, "option.energy_percent_alpha", "tooltip.energy_percent_alpha",
                NanosuitClientConfig.perspectiveDebugEnergyPercentAlpha(), NanosuitClientConfig.defaultPerspectiveDebugEnergyPercentAlpha(), 0.0D, 1.0D, value -> {
                    float alpha = value.floatValue();
                    NanosuitPerspectiveDebugOverlay.setEnergyPercentAlpha(alpha);
                    NanosuitClientConfig.setPerspectiveDebugEnergyPercentAlpha(alpha);
                });
        // Reset goes to the literal 1.0, which is 100 on the 25 to 200 slider. Edits are narrowed
        // to float and passed to NanosuitHudOverlay.setArmorModeOverlayScale.
        addDoubleSlider(entries, category, "option.armor_mode_overlay_scale", "tooltip.armor_mode_overlay_scale",
                NanosuitClientConfig.armorModeOverlayScale(), 1.0D, 0.25D, 2.0D,
                value -> NanosuitHudOverlay.setArmorModeOverlayScale(value.floatValue()));
        // The intro entries take their reset defaults from literals here rather than from a config
        // method, so Reset restores these literal values whatever the config class uses as its own
        // default.
        addBoolean(entries, category, "option.armor_overlay_intro_enabled", "tooltip.armor_overlay_intro_enabled",
                NanosuitClientConfig.armorOverlayIntroEnabled(), true, NanosuitClientConfig::setArmorOverlayIntroEnabled);
        // An int field with no bounds set here. Its reset value is the literal 18.
        addInt(entries, category, "option.armor_overlay_intro_duration_ticks", "tooltip.armor_overlay_intro_duration_ticks",
                NanosuitClientConfig.armorOverlayIntroDurationTicks(), 18, NanosuitClientConfig::setArmorOverlayIntroDurationTicks);
        // If the getter returns a float such as 0.35f, the value widens to about 0.3499999940 and
        // times 100 gives about 34.99999940. Math.round then yields 35, where a plain int cast
        // would give 34 and show 0.34.
        addDoubleSlider(entries, category, "option.armor_overlay_intro_elastic_strength", "tooltip.armor_overlay_intro_elastic_strength",
                NanosuitClientConfig.armorOverlayIntroElasticStrength(), 0.35D, 0.0D, 1.0D,
                value -> NanosuitClientConfig.setArmorOverlayIntroElasticStrength(value.floatValue()));
        addInt(entries, category, "option.armor_overlay_intro_segment_count", "tooltip.armor_overlay_intro_segment_count",
                NanosuitClientConfig.armorOverlayIntroSegmentCount(), 48, NanosuitClientConfig::setArmorOverlayIntroSegmentCount);
        // The overshoot slider runs 0.00 to 0.30, held as 0 to 30. Its reset value of 0.08 scales
        // to 8.
        addDoubleSlider(entries, category, "option.armor_overlay_intro_overshoot", "tooltip.armor_overlay_intro_overshoot",
                NanosuitClientConfig.armorOverlayIntroOvershoot(), 0.08D, 0.0D, 0.30D,
                value -> NanosuitClientConfig.setArmorOverlayIntroOvershoot(value.floatValue()));
        // An int field whose reset value is the literal 260. No range is applied in this class.
        addInt(entries, category, "option.armor_overlay_intro_start_outside_distance", "tooltip.armor_overlay_intro_start_outside_distance",
                NanosuitClientConfig.armorOverlayIntroStartOutsideDistance(), 260, NanosuitClientConfig::setArmorOverlayIntroStartOutsideDistance);
        addDoubleSlider(entries, category, "option.armor_overlay_intro_center_delay_bias", "tooltip.armor_overlay_intro_center_delay_bias",
                NanosuitClientConfig.armorOverlayIntroCenterDelayBias(), 0.35D, 0.0D, 1.0D,
                value -> NanosuitClientConfig.setArmorOverlayIntroCenterDelayBias(value.floatValue()));
        addBoolean(entries, category, "option.armor_overlay_intro_alpha_fade", "tooltip.armor_overlay_intro_alpha_fade",
                NanosuitClientConfig.armorOverlayIntroAlphaFade(), true, NanosuitClientConfig::setArmorOverlayIntroAlphaFade);
        addBoolean(entries, category, "option.armor_overlay_intro_glow_pulse", "tooltip.armor_overlay_intro_glow_pulse",
                NanosuitClientConfig.armorOverlayIntroGlowPulse(), true, NanosuitClientConfig::setArmorOverlayIntroGlowPulse);
        addBoolean(entries, category, "option.armor_overlay_motion_blur_enabled", "tooltip.armor_overlay_motion_blur_enabled",
                NanosuitClientConfig.armorOverlayMotionBlurEnabled(), true, NanosuitClientConfig::setArmorOverlayMotionBlurEnabled);
        // Strength runs 0 to 1 (0 to 100) and is narrowed to float before the setter. The sample
        // count below is a separate int field with no bounds.
        addDoubleSlider(entries, category, "option.armor_overlay_motion_blur_strength", "tooltip.armor_overlay_motion_blur_strength",
                NanosuitClientConfig.armorOverlayMotionBlurStrength(), 0.35D, 0.0D, 1.0D,
                value -> NanosuitClientConfig.setArmorOverlayMotionBlurStrength(value.floatValue()));
        addInt(entries, category, "option.armor_overlay_motion_blur_samples", "tooltip.armor_overlay_motion_blur_samples",
                NanosuitClientConfig.armorOverlayMotionBlurSamples(), 3, NanosuitClientConfig::setArmorOverlayMotionBlurSamples);
        addBoolean(entries, category, "option.armor_overlay_intro_debug", "tooltip.armor_overlay_intro_debug",
                NanosuitClientConfig.armorOverlayIntroDebug(), false, NanosuitClientConfig::setArmorOverlayIntroDebug);
        // The HUD offsets are int fields with no bounds, so negative offsets are passed through as
        // typed.
        addInt(entries, category, "option.hud_offset_x", "tooltip.hud_offset_x",
                NanoVisorClientConfig.hudOffsetX(), NanoVisorClientConfig.DEFAULT_HUD_OFFSET_X, NanoVisorClientConfig::setHudOffsetX);
        addInt(entries, category, "option.hud_offset_y", "tooltip.hud_offset_y",
                NanoVisorClientConfig.hudOffsetY(), NanoVisorClientConfig.DEFAULT_HUD_OFFSET_Y, NanoVisorClientConfig::setHudOffsetY);
        // After each arrow coordinate is stored, NanoVisorHudOverlay.resetArrowInterpolation runs.
        // That happens on every live sync of this entry and whenever the save consumer is called.
        addDouble(entries, category, "option.visor_zoom_arrow_start_x", "tooltip.visor_zoom_arrow_start_x",
                NanoVisorClientConfig.visorZoomArrowStartX(), NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_START_X, value -> {
                    NanoVisorClientConfig.setVisorZoomArrowStartX(value);
                    NanoVisorHudOverlay.resetArrowInterpolation();
                });
        // This follows the same store-then-reset order as the start X entry. Calling the reset
        // before the setter would reset against the old coordinate.
        addDouble(entries, category, "option.visor_zoom_arrow_start_y", "tooltip.visor_zoom_arrow_start_y",
                NanoVisorClientConfig.visorZoomArrowStartY(), NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_START_Y, value -> {
                    NanoVisorClientConfig.setVisorZoomArrowStartY(value);
                    NanoVisorHudOverlay.resetArrowInterpolation();
                });
        addDouble(entries, category, "option.visor_zoom_arrow_end_x", "tooltip.visor_zoom_arrow_end_x",
                NanoVisorClientConfig.visorZoomArrowEndX(), NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_END_X, value -> {
                    NanoVisorClientConfig.setVisorZoomArrowEndX(value);
                    NanoVisorHudOverlay.resetArrowInterpolation();
                });
        addDouble(entries, category, "option.visor_zoom_arrow_end_y", "tooltip.visor_zoom_arrow_end_y",
                NanoVisorClientConfig.visorZoomArrowEndY(), NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_END_Y, value -> {
                    NanoVisorClientConfig.setVisorZoomArrowEndY(value);
                    NanoVisorHudOverlay.resetArrowInterpolation();
                });
        addBoolean(entries, category, "option.hud_vignette_enabled", "tooltip.hud_vignette_enabled",
                NanoVisorClientConfig.hudVignetteEnabled(), true, NanoVisorClientConfig::setHudVignetteEnabled);
        // The vignette intensity, strength and size are three free double fields, each with its
        // own default constant and no range set here.
        addDouble(entries, category, "option.hud_vignette_intensity", "tooltip.hud_vignette_intensity",
                NanoVisorClientConfig.hudVignetteIntensity(), NanoVisorClientConfig.DEFAULT_HUD_VIGNETTE_INTENSITY, NanoVisorClientConfig::setHudVignetteIntensity);
        addDouble(entries, category, "option.hud_vignette_strength", "tooltip.hud_vignette_strength",
                NanoVisorClientConfig.hudVignetteStrength(), NanoVisorClientConfig.DEFAULT_HUD_VIGNETTE_STRENGTH, NanoVisorClientConfig::setHudVignetteStrength);
        addDouble(entries, category, "option.hud_vignette_size_to_center", "tooltip.hud_vignette_size_to_center",
                NanoVisorClientConfig.hudVignetteSizeToCenter(), NanoVisorClientConfig.DEFAULT_HUD_VIGNETTE_SIZE_TO_CENTER, NanoVisorClientConfig::setHudVignetteSizeToCenter);
    }

    /**
     * The TACZ HUD entries take their reset values from default methods on NanosuitClientConfig
     * instead of constants or literals.
     */
    private static void buildTaczHud(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.tacz_hud_override_enabled", "tooltip.tacz_hud_override_enabled",
                NanosuitClientConfig.taczHudOverrideEnabled(), NanosuitClientConfig.defaultTaczHudOverrideEnabled(), NanosuitClientConfig::setTaczHudOverrideEnabled);
        addBoolean(entries, category, "option.tacz_hide_original_hud", "tooltip.tacz_hide_original_hud",
                NanosuitClientConfig.taczHideOriginalHud(), NanosuitClientConfig.defaultTaczHideOriginalHud(), NanosuitClientConfig::setTaczHideOriginalHud);
        // The compositor switch and the route toggles below are stored independently. Turning the
        // compositor off here does not change the route values.
        addBoolean(entries, category, "option.hud_master_compositor_enabled", "tooltip.hud_master_compositor_enabled",
                NanosuitClientConfig.hudMasterCompositorEnabled(),
                NanosuitClientConfig.defaultHudMasterCompositorEnabled(),
                NanosuitClientConfig::setHudMasterCompositorEnabled);
        addBoolean(entries, category, "option.hud_master_compositor_route_nanosuit_hud", "tooltip.hud_master_compositor_route_nanosuit_hud",
                NanosuitClientConfig.hudMasterCompositorRouteNanosuitHud(),
                NanosuitClientConfig.defaultHudMasterCompositorRouteNanosuitHud(),
                NanosuitClientConfig::setHudMasterCompositorRouteNanosuitHud);
        addBoolean(entries, category, "option.hud_master_compositor_route_tacz_hud", "tooltip.hud_master_compositor_route_tacz_hud",
                NanosuitClientConfig.hudMasterCompositorRouteTaczHud(),
                NanosuitClientConfig.defaultHudMasterCompositorRouteTaczHud(),
                NanosuitClientConfig::setHudMasterCompositorRouteTaczHud);
        addBoolean(entries, category, "option.hud_master_compositor_route_nanovisor_hud", "tooltip.hud_master_compositor_route_nanovisor_hud",
                NanosuitClientConfig.hudMasterCompositorRouteNanoVisorHud(),
                NanosuitClientConfig.defaultHudMasterCompositorRouteNanoVisorHud(),
                NanosuitClientConfig::setHudMasterCompositorRouteNanoVisorHud);
        addBoolean(entries, category, "option.hud_master_compositor_route_minimap_hud", "tooltip.hud_master_compositor_route_minimap_hud",
                NanosuitClientConfig.hudMasterCompositorRouteMinimapHud(),
                NanosuitClientConfig.defaultHudMasterCompositorRouteMinimapHud(),
                NanosuitClientConfig::setHudMasterCompositorRouteMinimapHud);
        // The group offsets are int sliders from -200 to 200 with no scaling. The icon, ammo and
        // mode offsets further down use -100 to 100.
        addIntSlider(entries, category, "option.tacz_hud_group_offset_x", "tooltip.tacz_hud_group_offset_x",
                NanosuitClientConfig.taczHudGroupOffsetX(), NanosuitClientConfig.defaultTaczHudGroupOffsetX(), -200, 200, NanosuitClientConfig::setTaczHudGroupOffsetX);
        addIntSlider(entries, category, "option.tacz_hud_group_offset_y", "tooltip.tacz_hud_group_offset_y",
                NanosuitClientConfig.taczHudGroupOffsetY(), NanosuitClientConfig.defaultTaczHudGroupOffsetY(), -200, 200, NanosuitClientConfig::setTaczHudGroupOffsetY);
        // A scale of 0.10 to 4.00 becomes 10 to 400 hundredths. A saved 1.0 starts at 100, and
        // moving it to 150 sends 1.5f to setTaczHudGroupScaleX.
        addDoubleSlider(entries, category, "option.tacz_hud_group_scale_x", "tooltip.tacz_hud_group_scale_x",
                NanosuitClientConfig.taczHudGroupScaleX(), NanosuitClientConfig.defaultTaczHudGroupScaleX(), 0.10D, 4.00D,
                value -> NanosuitClientConfig.setTaczHudGroupScaleX(value.floatValue()));
        addDoubleSlider(entries, category, "option.tacz_hud_group_scale_y", "tooltip.tacz_hud_group_scale_y",
                NanosuitClientConfig.taczHudGroupScaleY(), NanosuitClientConfig.defaultTaczHudGroupScaleY(), 0.10D, 4.00D,
                value -> NanosuitClientConfig.setTaczHudGroupScaleY(value.floatValue()));
        // Rotation from -90 to 90 becomes -9000 to 9000. The text getter shows -90.00 at the
        // bottom, and any angle finer than 0.01 degrees is rounded when scaled.
        addDoubleSlider(entries, category, "option.tacz_hud_group_rotation", "tooltip.tacz_hud_group_rotation",
                NanosuitClientConfig.taczHudGroupRotation(), NanosuitClientConfig.defaultTaczHudGroupRotation(), -90.0D, 90.0D,
                value -> NanosuitClientConfig.setTaczHudGroupRotation(value.floatValue()));
        // Skew from -1.20 to 1.20 maps to -120 to 120. Math.round is applied to the scaled
        // product, so a small floating error in 1.20 × 100 still lands on 120.
        addDoubleSlider(entries, category, "option.tacz_hud_group_vertical_skew_down", "tooltip.tacz_hud_group_vertical_skew_down",
                NanosuitClientConfig.taczHudGroupVerticalSkewDown(), NanosuitClientConfig.defaultTaczHudGroupVerticalSkewDown(), -1.20D, 1.20D,
                value -> NanosuitClientConfig.setTaczHudGroupVerticalSkewDown(value.floatValue()));
        addIntSlider(entries, category, "option.tacz_hud_icon_offset_x", "tooltip.tacz_hud_icon_offset_x",
                NanosuitClientConfig.taczHudIconOffsetX(), NanosuitClientConfig.defaultTaczHudIconOffsetX(), -100, 100, NanosuitClientConfig::setTaczHudIconOffsetX);
        addIntSlider(entries, category, "option.tacz_hud_icon_offset_y", "tooltip.tacz_hud_icon_offset_y",
                NanosuitClientConfig.taczHudIconOffsetY(), NanosuitClientConfig.defaultTaczHudIconOffsetY(), -100, 100, NanosuitClientConfig::setTaczHudIconOffsetY);
        // The icon, ammo and mode scale sliders each run 0.20 to 5.00, held as 20 to 500, and are
        // narrowed to float before their setters.
        addDoubleSlider(entries, category, "option.tacz_hud_icon_scale", "tooltip.tacz_hud_icon_scale",
                NanosuitClientConfig.taczHudIconScale(), NanosuitClientConfig.defaultTaczHudIconScale(), 0.20D, 5.00D,
                value -> NanosuitClientConfig.setTaczHudIconScale(value.floatValue()));
        addIntSlider(entries, category, "option.tacz_hud_ammo_gun_offset_x", "tooltip.tacz_hud_ammo_gun_offset_x",
                NanosuitClientConfig.taczHudAmmoGunOffsetX(), NanosuitClientConfig.defaultTaczHudAmmoGunOffsetX(), -100, 100, NanosuitClientConfig::setTaczHudAmmoGunOffsetX);
        addIntSlider(entries, category, "option.tacz_hud_ammo_gun_offset_y", "tooltip.tacz_hud_ammo_gun_offset_y",
                NanosuitClientConfig.taczHudAmmoGunOffsetY(), NanosuitClientConfig.defaultTaczHudAmmoGunOffsetY(), -100, 100, NanosuitClientConfig::setTaczHudAmmoGunOffsetY);
        addDoubleSlider(entries, category, "option.tacz_hud_ammo_gun_scale", "tooltip.tacz_hud_ammo_gun_scale",
                NanosuitClientConfig.taczHudAmmoGunScale(), NanosuitClientConfig.defaultTaczHudAmmoGunScale(), 0.20D, 5.00D,
                value -> NanosuitClientConfig.setTaczHudAmmoGunScale(value.floatValue()));
        addIntSlider(entries, category, "option.tacz_hud_ammo_inv_offset_x", "tooltip.tacz_hud_ammo_inv_offset_x",
                NanosuitClientConfig.taczHudAmmoInvOffsetX(), NanosuitClientConfig.defaultTaczHudAmmoInvOffsetX(), -100, 100, NanosuitClientConfig::setTaczHudAmmoInvOffsetX);
        addIntSlider(entries, category, "option.tacz_hud_ammo_inv_offset_y", "tooltip.tacz_hud_ammo_inv_offset_y",
                NanosuitClientConfig.taczHudAmmoInvOffsetY(), NanosuitClientConfig.defaultTaczHudAmmoInvOffsetY(), -100, 100, NanosuitClientConfig::setTaczHudAmmoInvOffsetY);
        addDoubleSlider(entries, category, "option.tacz_hud_ammo_inv_scale", "tooltip.tacz_hud_ammo_inv_scale",
                NanosuitClientConfig.taczHudAmmoInvScale(), NanosuitClientConfig.defaultTaczHudAmmoInvScale(), 0.20D, 5.00D,
                value -> NanosuitClientConfig.setTaczHudAmmoInvScale(value.floatValue()));
        addIntSlider(entries, category, "option.tacz_hud_mode_offset_x", "tooltip.tacz_hud_mode_offset_x",
                NanosuitClientConfig.taczHudModeOffsetX(), NanosuitClientConfig.defaultTaczHudModeOffsetX(), -100, 100, NanosuitClientConfig::setTaczHudModeOffsetX);
        addIntSlider(entries, category, "option.tacz_hud_mode_offset_y", "tooltip.tacz_hud_mode_offset_y",
                NanosuitClientConfig.taczHudModeOffsetY(), NanosuitClientConfig.defaultTaczHudModeOffsetY(), -100, 100, NanosuitClientConfig::setTaczHudModeOffsetY);
        addDoubleSlider(entries, category, "option.tacz_hud_mode_scale", "tooltip.tacz_hud_mode_scale",
                NanosuitClientConfig.taczHudModeScale(), NanosuitClientConfig.defaultTaczHudModeScale(), 0.20D, 5.00D,
                value -> NanosuitClientConfig.setTaczHudModeScale(value.floatValue()));
        // Each colour is an int edited by an alpha colour field. The same int form is read from
        // and passed to the NanosuitClientConfig colour setters.
        addColorAlpha(entries, category, "option.tacz_hud_icon_color", "tooltip.tacz_hud_icon_color",
                NanosuitClientConfig.taczHudIconColor(), NanosuitClientConfig.defaultTaczHudIconColor(), NanosuitClientConfig::setTaczHudIconColor);
        addColorAlpha(entries, category, "option.tacz_hud_divider_color", "tooltip.tacz_hud_divider_color",
                NanosuitClientConfig.taczHudDividerColor(), NanosuitClientConfig.defaultTaczHudDividerColor(), NanosuitClientConfig::setTaczHudDividerColor);
        addColorAlpha(entries, category, "option.tacz_hud_ammo_gun_color", "tooltip.tacz_hud_ammo_gun_color",
                NanosuitClientConfig.taczHudAmmoGunColor(), NanosuitClientConfig.defaultTaczHudAmmoGunColor(), NanosuitClientConfig::setTaczHudAmmoGunColor);
        addColorAlpha(entries, category, "option.tacz_hud_ammo_inv_color", "tooltip.tacz_hud_ammo_inv_color",
                NanosuitClientConfig.taczHudAmmoInvColor(), NanosuitClientConfig.defaultTaczHudAmmoInvColor(), NanosuitClientConfig::setTaczHudAmmoInvColor);
    }

    /**
     * The debug category mixes four config classes. The last toggle reads NanoGeoClientConfig and
     * resets to its default method, while the others reset to the literal false.
     */
    private static void buildDebug(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.debug_visor_info", "tooltip.debug_visor_info",
                NanoVisorClientConfig.debugVisorInfo(), false, NanoVisorClientConfig::setDebugVisorInfo);
        addBoolean(entries, category, "option.debug_targeting_info", "tooltip.debug_targeting_info",
                NanoVisorClientConfig.debugTargetingInfo(), false, NanoVisorClientConfig::setDebugTargetingInfo);
        addBoolean(entries, category, "option.debug_hud_anchors", "tooltip.debug_hud_anchors",
                NanoVisorClientConfig.debugHudAnchors(), false, NanoVisorClientConfig::setDebugHudAnchors);
        addBoolean(entries, category, "option.debug_energy_drain_info", "tooltip.debug_energy_drain_info",
                NanosuitClientConfig.debugEnergyDrainInfo(), false, NanosuitClientConfig::setDebugEnergyDrainInfo);
        addBoolean(entries, category, "option.debug_armor_mode_overlay", "tooltip.debug_armor_mode_overlay",
                NanoGeoClientConfig.debugArmorModeOverlay(), NanoGeoClientConfig.defaultDebugArmorModeOverlay(), NanoGeoClientConfig::setDebugArmorModeOverlay);
    }

    /**
     * The armor mode category holds the overlay, patch and pulse settings from
     * NanoGeoClientConfig. Alpha values use int sliders from 0 to 255, and most other values use
     * hundredths sliders converted to float.
     */
    private static void buildArmorMode(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.armor_mode_overlay_enabled", "tooltip.armor_mode_overlay_enabled",
                NanoGeoClientConfig.armorModeOverlayEnabled(), NanoGeoClientConfig.defaultArmorModeOverlayEnabled(), NanoGeoClientConfig::setArmorModeOverlayEnabled);
        // An integer slider from 0 to 255 with no scaling. The text shows the raw integer, such as
        // 128.
        addIntSlider(entries, category, "option.armor_mode_overlay_alpha", "tooltip.armor_mode_overlay_alpha",
                NanoGeoClientConfig.armorModeOverlayAlpha(), NanoGeoClientConfig.defaultArmorModeOverlayAlpha(), 0, 255, NanoGeoClientConfig::setArmorModeOverlayAlpha);
        // Brightness from 0 to 4 maps to 0 to 400. The three tint channels below each run 0 to 2,
        // held as 0 to 200.
        addDoubleSlider(entries, category, "option.armor_mode_overlay_brightness", "tooltip.armor_mode_overlay_brightness",
                NanoGeoClientConfig.armorModeOverlayBrightness(), NanoGeoClientConfig.defaultArmorModeOverlayBrightness(), 0.0D, 4.0D,
                value -> NanoGeoClientConfig.setArmorModeOverlayBrightness(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_overlay_filter_r", "tooltip.armor_mode_overlay_filter_r",
                NanoGeoClientConfig.armorModeOverlayTintR(), NanoGeoClientConfig.defaultArmorModeOverlayTintR(), 0.0D, 2.0D,
                value -> NanoGeoClientConfig.setArmorModeOverlayTintR(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_overlay_filter_g", "tooltip.armor_mode_overlay_filter_g",
                NanoGeoClientConfig.armorModeOverlayTintG(), NanoGeoClientConfig.defaultArmorModeOverlayTintG(), 0.0D, 2.0D,
                value -> NanoGeoClientConfig.setArmorModeOverlayTintG(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_overlay_filter_b", "tooltip.armor_mode_overlay_filter_b",
                NanoGeoClientConfig.armorModeOverlayTintB(), NanoGeoClientConfig.defaultArmorModeOverlayTintB(), 0.0D, 2.0D,
                value -> NanoGeoClientConfig.setArmorModeOverlayTintB(value.floatValue()));
        // A switch expression over an enum must cover every constant, and there is no default
        // branch. Adding a constant to ArmorModePatchFlowVariant therefore stops this from
        // compiling until a case for it is added here.
        addEnum(entries, category, "option.armor_mode_patch_flow_variant", "tooltip.armor_mode_patch_flow_variant",
                NanoGeoClientConfig.ArmorModePatchFlowVariant.class, NanoGeoClientConfig.armorModePatchFlowVariant(), NanoGeoClientConfig.defaultArmorModePatchFlowVariant(),
                variant -> switch (variant) {
                    case FIXED_ARCHETYPE_LOOP -> tr("armor_mode_patch_flow_variant.fixed_archetype_loop");
                    case SOFT_CLOUD_ARCHETYPES -> tr("armor_mode_patch_flow_variant.soft_cloud_archetypes");
                    case DYNAMIC_RESEED -> tr("armor_mode_patch_flow_variant.dynamic_reseed");
                }, NanoGeoClientConfig::setArmorModePatchFlowVariant);
        addIntSlider(entries, category, "option.armor_mode_patch_texture_alpha", "tooltip.armor_mode_patch_texture_alpha",
                NanoGeoClientConfig.armorModePatchTextureAlpha(), NanoGeoClientConfig.defaultArmorModePatchTextureAlpha(), 0, 255, NanoGeoClientConfig::setArmorModePatchTextureAlpha);
        addIntSlider(entries, category, "option.armor_mode_patch_spot_alpha", "tooltip.armor_mode_patch_spot_alpha",
                NanoGeoClientConfig.armorModePatchSpotAlpha(), NanoGeoClientConfig.defaultArmorModePatchSpotAlpha(), 0, 255, NanoGeoClientConfig::setArmorModePatchSpotAlpha);
        // The minimum and maximum patch sizes are two sliders with the same 1 to 16 range (100 to
        // 1600). This screen allows the minimum to be set above the maximum.
        addDoubleSlider(entries, category, "option.armor_mode_patch_min_size_px", "tooltip.armor_mode_patch_min_size_px",
                NanoGeoClientConfig.armorModePatchMinSizePx(), NanoGeoClientConfig.defaultArmorModePatchMinSizePx(), 1.0D, 16.0D,
                value -> NanoGeoClientConfig.setArmorModePatchMinSizePx(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_patch_max_size_px", "tooltip.armor_mode_patch_max_size_px",
                NanoGeoClientConfig.armorModePatchMaxSizePx(), NanoGeoClientConfig.defaultArmorModePatchMaxSizePx(), 1.0D, 16.0D,
                value -> NanoGeoClientConfig.setArmorModePatchMaxSizePx(value.floatValue()));
        // A frequency of 0.1 to 6.0 becomes 10 to 600. The edge softness below runs 0.25 to 3.0
        // (25 to 300).
        addDoubleSlider(entries, category, "option.armor_mode_patch_frequency", "tooltip.armor_mode_patch_frequency",
                NanoGeoClientConfig.armorModePatchFrequency(), NanoGeoClientConfig.defaultArmorModePatchFrequency(), 0.1D, 6.0D,
                value -> NanoGeoClientConfig.setArmorModePatchFrequency(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_patch_cloud_edge_softness", "tooltip.armor_mode_patch_cloud_edge_softness",
                NanoGeoClientConfig.armorModePatchCloudEdgeSoftness(), NanoGeoClientConfig.defaultArmorModePatchCloudEdgeSoftness(), 0.25D, 3.0D,
                value -> NanoGeoClientConfig.setArmorModePatchCloudEdgeSoftness(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_patch_density", "tooltip.armor_mode_patch_density",
                NanoGeoClientConfig.armorModePatchDensity(), NanoGeoClientConfig.defaultArmorModePatchDensity(), 0.0D, 1.0D,
                value -> NanoGeoClientConfig.setArmorModePatchDensity(value.floatValue()));
        addBoolean(entries, category, "option.armor_mode_pulse_enabled", "tooltip.armor_mode_pulse_enabled",
                NanoGeoClientConfig.armorModePulseEnabled(), NanoGeoClientConfig.defaultArmorModePulseEnabled(), NanoGeoClientConfig::setArmorModePulseEnabled);
        // The maximum number of pulse centres is an int field without bounds, unlike the
        // neighbouring alpha sliders.
        addInt(entries, category, "option.armor_mode_pulse_max_centers", "tooltip.armor_mode_pulse_max_centers",
                NanoGeoClientConfig.armorModePulseMaxCenters(), NanoGeoClientConfig.defaultArmorModePulseMaxCenters(), NanoGeoClientConfig::setArmorModePulseMaxCenters);
        addIntSlider(entries, category, "option.armor_mode_pulse_center_marker_alpha", "tooltip.armor_mode_pulse_center_marker_alpha",
                NanoGeoClientConfig.armorModePulseCenterMarkerAlpha(), NanoGeoClientConfig.defaultArmorModePulseCenterMarkerAlpha(), 0, 255, NanoGeoClientConfig::setArmorModePulseCenterMarkerAlpha);
        // The pulse interval (0.25 to 10, held as 25 to 1000) and the duration (0.25 to 5, held as
        // 25 to 500) are independent. Nothing here keeps the duration below the interval.
        addDoubleSlider(entries, category, "option.armor_mode_pulse_interval_seconds", "tooltip.armor_mode_pulse_interval_seconds",
                NanoGeoClientConfig.armorModePulseIntervalSeconds(), NanoGeoClientConfig.defaultArmorModePulseIntervalSeconds(), 0.25D, 10.0D,
                value -> NanoGeoClientConfig.setArmorModePulseIntervalSeconds(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_duration_seconds", "tooltip.armor_mode_pulse_duration_seconds",
                NanoGeoClientConfig.armorModePulseDurationSeconds(), NanoGeoClientConfig.defaultArmorModePulseDurationSeconds(), 0.25D, 5.0D,
                value -> NanoGeoClientConfig.setArmorModePulseDurationSeconds(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_start_radius_px", "tooltip.armor_mode_pulse_start_radius_px",
                NanoGeoClientConfig.armorModePulseStartRadiusPx(), NanoGeoClientConfig.defaultArmorModePulseStartRadiusPx(), 0.0D, 128.0D,
                value -> NanoGeoClientConfig.setArmorModePulseStartRadiusPx(value.floatValue()));
        // An end radius of 4 to 512 becomes 400 to 51200, giving a slider with over fifty thousand
        // positions. The start radius above runs 0 to 128 (0 to 12800).
        addDoubleSlider(entries, category, "option.armor_mode_pulse_end_radius_px", "tooltip.armor_mode_pulse_end_radius_px",
                NanoGeoClientConfig.armorModePulseEndRadiusPx(), NanoGeoClientConfig.defaultArmorModePulseEndRadiusPx(), 4.0D, 512.0D,
                value -> NanoGeoClientConfig.setArmorModePulseEndRadiusPx(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_core_width_px", "tooltip.armor_mode_pulse_core_width_px",
                NanoGeoClientConfig.armorModePulseCoreWidthPx(), NanoGeoClientConfig.defaultArmorModePulseCoreWidthPx(), 0.25D, 4.0D,
                value -> NanoGeoClientConfig.setArmorModePulseCoreWidthPx(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_glow_radius_px", "tooltip.armor_mode_pulse_glow_radius_px",
                NanoGeoClientConfig.armorModePulseGlowRadiusPx(), NanoGeoClientConfig.defaultArmorModePulseGlowRadiusPx(), 0.0D, 8.0D,
                value -> NanoGeoClientConfig.setArmorModePulseGlowRadiusPx(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_core_softness_px", "tooltip.armor_mode_pulse_core_softness_px",
                NanoGeoClientConfig.armorModePulseCoreSoftnessPx(), NanoGeoClientConfig.defaultArmorModePulseCoreSoftnessPx(), 0.0D, 4.0D,
                value -> NanoGeoClientConfig.setArmorModePulseCoreSoftnessPx(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_glow_softness_px", "tooltip.armor_mode_pulse_glow_softness_px",
                NanoGeoClientConfig.armorModePulseGlowSoftnessPx(), NanoGeoClientConfig.defaultArmorModePulseGlowSoftnessPx(), 0.0D, 8.0D,
                value -> NanoGeoClientConfig.setArmorModePulseGlowSoftnessPx(value.floatValue()));
        addIntSlider(entries, category, "option.armor_mode_pulse_core_alpha", "tooltip.armor_mode_pulse_core_alpha",
                NanoGeoClientConfig.armorModePulseCoreAlpha(), NanoGeoClientConfig.defaultArmorModePulseCoreAlpha(), 0, 255, NanoGeoClientConfig::setArmorModePulseCoreAlpha);
        addIntSlider(entries, category, "option.armor_mode_pulse_glow_alpha", "tooltip.armor_mode_pulse_glow_alpha",
                NanoGeoClientConfig.armorModePulseGlowAlpha(), NanoGeoClientConfig.defaultArmorModePulseGlowAlpha(), 0, 255, NanoGeoClientConfig::setArmorModePulseGlowAlpha);
        // The core and glow colours are free text fields passed as typed. Unlike the TACZ colours,
        // they are not colour pickers.
        addString(entries, category, "option.armor_mode_pulse_core_color", "tooltip.armor_mode_pulse_core_color",
                NanoGeoClientConfig.armorModePulseCoreColor(), NanoGeoClientConfig.defaultArmorModePulseCoreColor(), NanoGeoClientConfig::setArmorModePulseCoreColor);
        addString(entries, category, "option.armor_mode_pulse_glow_color", "tooltip.armor_mode_pulse_glow_color",
                NanoGeoClientConfig.armorModePulseGlowColor(), NanoGeoClientConfig.defaultArmorModePulseGlowColor(), NanoGeoClientConfig::setArmorModePulseGlowColor);
        addDoubleSlider(entries, category, "option.armor_mode_pulse_brightness", "tooltip.armor_mode_pulse_brightness",
                NanoGeoClientConfig.armorModePulseBrightness(), NanoGeoClientConfig.defaultArmorModePulseBrightness(), 0.0D, 4.0D,
                value -> NanoGeoClientConfig.setArmorModePulseBrightness(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_fade_power", "tooltip.armor_mode_pulse_fade_power",
                NanoGeoClientConfig.armorModePulseFadePower(), NanoGeoClientConfig.defaultArmorModePulseFadePower(), 0.25D, 6.0D,
                value -> NanoGeoClientConfig.setArmorModePulseFadePower(value.floatValue()));
        // Distortion runs 0 to 16 pixels (0 to 1600). Its frequency runs 0 to 32 (0 to 3200), and
        // the energy variation runs 0 to 1.
        addDoubleSlider(entries, category, "option.armor_mode_pulse_ring_distortion_px", "tooltip.armor_mode_pulse_ring_distortion_px",
                NanoGeoClientConfig.armorModePulseRingDistortionPx(), NanoGeoClientConfig.defaultArmorModePulseRingDistortionPx(), 0.0D, 16.0D,
                value -> NanoGeoClientConfig.setArmorModePulseRingDistortionPx(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_ring_distortion_frequency", "tooltip.armor_mode_pulse_ring_distortion_frequency",
                NanoGeoClientConfig.armorModePulseRingDistortionFrequency(), NanoGeoClientConfig.defaultArmorModePulseRingDistortionFrequency(), 0.0D, 32.0D,
                value -> NanoGeoClientConfig.setArmorModePulseRingDistortionFrequency(value.floatValue()));
        addDoubleSlider(entries, category, "option.armor_mode_pulse_ring_energy_variation", "tooltip.armor_mode_pulse_ring_energy_variation",
                NanoGeoClientConfig.armorModePulseRingEnergyVariation(), NanoGeoClientConfig.defaultArmorModePulseRingEnergyVariation(), 0.0D, 1.0D,
                value -> NanoGeoClientConfig.setArmorModePulseRingEnergyVariation(value.floatValue()));
        // The first-person and third-person overlay switches are stored separately, so both can be
        // on or both off.
        addBoolean(entries, category, "option.armor_mode_overlay_render_in_first_person", "tooltip.armor_mode_overlay_render_in_first_person",
                NanoGeoClientConfig.armorModeOverlayRenderInFirstPerson(), NanoGeoClientConfig.defaultArmorModeOverlayRenderInFirstPerson(), NanoGeoClientConfig::setArmorModeOverlayRenderInFirstPerson);
        addBoolean(entries, category, "option.armor_mode_overlay_render_in_third_person", "tooltip.armor_mode_overlay_render_in_third_person",
                NanoGeoClientConfig.armorModeOverlayRenderInThirdPerson(), NanoGeoClientConfig.defaultArmorModeOverlayRenderInThirdPerson(), NanoGeoClientConfig::setArmorModeOverlayRenderInThirdPerson);
    }

    /**
     * The NanoGeo category builds its common debug and profiling entries first, then stops unless
     * the advanced-options value read at build time is true.
     */
    private static void buildNanoGeo(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.nanogeo_debug_render_enabled", "tooltip.nanogeo_debug_render_enabled",
                NanoGeoClientConfig.nanoGeoDebugRenderEnabled(), NanoGeoClientConfig.defaultNanoGeoDebugRenderEnabled(), NanoGeoClientConfig::setNanoGeoDebugRenderEnabled);
        addBoolean(entries, category, "option.nanogeo_log_model_load", "tooltip.nanogeo_log_model_load",
                NanoGeoClientConfig.nanoGeoLogModelLoad(), NanoGeoClientConfig.defaultNanoGeoLogModelLoad(), NanoGeoClientConfig::setNanoGeoLogModelLoad);
        // The experimental armor items, first-person arms and armor identity toggles write to
        // three different config classes. Each setter is called only for its own entry.
        addBoolean(entries, category, "option.nanogeo_experimental_armor_items_enabled", "tooltip.nanogeo_experimental_armor_items_enabled",
                NanoGeoClientConfig.nanoGeoExperimentalArmorItemsEnabled(),
                NanoGeoClientConfig.defaultNanoGeoExperimentalArmorItemsEnabled(), NanoGeoClientConfig::setNanoGeoExperimentalArmorItemsEnabled);
        addBoolean(entries, category, "option.nanosuit_first_person_arms_enabled", "tooltip.nanosuit_first_person_arms_enabled",
                NanosuitClientConfig.nanosuitFirstPersonArmsEnabled(),
                NanosuitClientConfig.defaultNanosuitFirstPersonArmsEnabled(), NanosuitClientConfig::setNanosuitFirstPersonArmsEnabled);
        addBoolean(entries, category, "option.nanosuit_first_person_arms_use_nanogeo", "tooltip.nanosuit_first_person_arms_use_nanogeo",
                NanosuitClientConfig.nanosuitFirstPersonArmsUseNanoGeo(),
                NanosuitClientConfig.defaultNanosuitFirstPersonArmsUseNanoGeo(), NanosuitClientConfig::setNanosuitFirstPersonArmsUseNanoGeo);
        addBoolean(entries, category, "option.nanogeo_fpv_arms_enabled", "tooltip.nanogeo_fpv_arms_enabled",
                NanoGeoClientConfig.nanoGeoFpvArmsEnabled(),
                NanoGeoClientConfig.defaultNanoGeoFpvArmsEnabled(), NanoGeoClientConfig::setNanoGeoFpvArmsEnabled);
        addBoolean(entries, category, "option.nanogeo_fpv_arms_render_both_hands", "tooltip.nanogeo_fpv_arms_render_both_hands",
                NanoGeoClientConfig.nanoGeoFpvArmsRenderBothHands(),
                NanoGeoClientConfig.defaultNanoGeoFpvArmsRenderBothHands(), NanoGeoClientConfig::setNanoGeoFpvArmsRenderBothHands);
        addBoolean(entries, category, "option.nanogeo_fpv_arms_debug", "tooltip.nanogeo_fpv_arms_debug",
                NanoGeoClientConfig.nanoGeoFpvArmsDebug(),
                NanoGeoClientConfig.defaultNanoGeoFpvArmsDebug(), NanoGeoClientConfig::setNanoGeoFpvArmsDebug);
        addBoolean(entries, category, "option.nanosuit_use_nanogeo_armor_as_primary", "tooltip.nanosuit_use_nanogeo_armor_as_primary",
                NanosuitArmorIdentityConfig.nanosuitUseNanoGeoArmorAsPrimary(),
                NanosuitArmorIdentityConfig.defaultNanosuitUseNanoGeoArmorAsPrimary(), NanosuitArmorIdentityConfig::setNanosuitUseNanoGeoArmorAsPrimary);
        addBoolean(entries, category, "option.nanosuit_require_same_armor_variant_for_full_set", "tooltip.nanosuit_require_same_armor_variant_for_full_set",
                NanosuitArmorIdentityConfig.nanosuitRequireSameArmorVariantForFullSet(),
                NanosuitArmorIdentityConfig.defaultNanosuitRequireSameArmorVariantForFullSet(), NanosuitArmorIdentityConfig::setNanosuitRequireSameArmorVariantForFullSet);
        addBoolean(entries, category, "option.debug_nanosuit_armor_identity", "tooltip.debug_nanosuit_armor_identity",
                NanosuitArmorIdentityConfig.debugNanosuitArmorIdentity(),
                NanosuitArmorIdentityConfig.defaultDebugNanosuitArmorIdentity(), NanosuitArmorIdentityConfig::setDebugNanosuitArmorIdentity);
        addBoolean(entries, category, "option.nanogeo_debug_fpv_visible_bones", "tooltip.nanogeo_debug_fpv_visible_bones",
                NanoGeoClientConfig.nanoGeoDebugFpvVisibleBones(),
                NanoGeoClientConfig.defaultNanoGeoDebugFpvVisibleBones(), NanoGeoClientConfig::setNanoGeoDebugFpvVisibleBones);
        addBoolean(entries, category, "option.nanogeo_debug_uv", "tooltip.nanogeo_debug_uv",
                NanoGeoClientConfig.nanoGeoDebugUv(), NanoGeoClientConfig.defaultNanoGeoDebugUv(), NanoGeoClientConfig::setNanoGeoDebugUv);
        addBoolean(entries, category, "option.nanogeo_debug_uv_face_colors", "tooltip.nanogeo_debug_uv_face_colors",
                NanoGeoClientConfig.nanoGeoDebugUvFaceColors(), NanoGeoClientConfig.defaultNanoGeoDebugUvFaceColors(), NanoGeoClientConfig::setNanoGeoDebugUvFaceColors);
        addBoolean(entries, category, "option.nanogeo_debug_vertex_colors", "tooltip.nanogeo_debug_vertex_colors",
                NanoGeoClientConfig.nanoGeoDebugVertexColors(), NanoGeoClientConfig.defaultNanoGeoDebugVertexColors(), NanoGeoClientConfig::setNanoGeoDebugVertexColors);
        addBoolean(entries, category, "option.nanogeo_debug_tint_left_right", "tooltip.nanogeo_debug_tint_left_right",
                NanoGeoClientConfig.nanoGeoDebugTintLeftRight(), NanoGeoClientConfig.defaultNanoGeoDebugTintLeftRight(), NanoGeoClientConfig::setNanoGeoDebugTintLeftRight);
        // Labels come from tr("nanogeo_render_type." + lower-cased constant name), so each
        // NanoGeoDebugRenderType constant needs a matching translation key.
        addEnum(entries, category, "option.nanogeo_debug_render_type", "tooltip.nanogeo_debug_render_type",
                NanoGeoClientConfig.NanoGeoDebugRenderType.class, NanoGeoClientConfig.nanoGeoDebugRenderType(), NanoGeoClientConfig.defaultNanoGeoDebugRenderType(),
                mode -> tr("nanogeo_render_type." + mode.name().toLowerCase(Locale.ROOT)), NanoGeoClientConfig::setNanoGeoDebugRenderType);
        addBoolean(entries, category, "option.nanogeo_debug_armor_chest_only_full_model", "tooltip.nanogeo_debug_armor_chest_only_full_model",
                NanoGeoClientConfig.nanoGeoDebugArmorChestOnlyFullModel(), NanoGeoClientConfig.defaultNanoGeoDebugArmorChestOnlyFullModel(), NanoGeoClientConfig::setNanoGeoDebugArmorChestOnlyFullModel);
        addBoolean(entries, category, "option.nanogeo_debug_use_gradient_armor_texture", "tooltip.nanogeo_debug_use_gradient_armor_texture",
                NanoGeoClientConfig.nanoGeoDebugUseGradientArmorTexture(), NanoGeoClientConfig.defaultNanoGeoDebugUseGradientArmorTexture(), NanoGeoClientConfig::setNanoGeoDebugUseGradientArmorTexture);
        // Changing this toggle does not add or remove entries in the open screen. The advanced
        // entries below depend on the value at build time, so they appear or vanish only when
        // create runs again.
        addBoolean(entries, category, "option.nanogeo_show_advanced_debug_options", "tooltip.nanogeo_show_advanced_debug_options",
                NanoGeoClientConfig.nanoGeoShowAdvancedDebugOptions(), NanoGeoClientConfig.defaultNanoGeoShowAdvancedDebugOptions(), NanoGeoClientConfig::setNanoGeoShowAdvancedDebugOptions);
        addBoolean(entries, category, "option.nanogeo_perf_profiling_enabled", "tooltip.nanogeo_perf_profiling_enabled",
                NanoGeoClientConfig.nanoGeoPerfProfilingEnabled(), NanoGeoClientConfig.defaultNanoGeoPerfProfilingEnabled(), NanoGeoClientConfig::setNanoGeoPerfProfilingEnabled);
        // Both the log interval here and the perf log interval further down are int fields with no
        // bounds set.
        addInt(entries, category, "option.nanogeo_perf_log_every_seconds", "tooltip.nanogeo_perf_log_every_seconds",
                NanoGeoClientConfig.nanoGeoPerfLogEverySeconds(), NanoGeoClientConfig.defaultNanoGeoPerfLogEverySeconds(), NanoGeoClientConfig::setNanoGeoPerfLogEverySeconds);
        addBoolean(entries, category, "option.nanogeo_perf_compare_mode", "tooltip.nanogeo_perf_compare_mode",
                NanoGeoClientConfig.nanoGeoPerfCompareMode(), NanoGeoClientConfig.defaultNanoGeoPerfCompareMode(), NanoGeoClientConfig::setNanoGeoPerfCompareMode);
        addBoolean(entries, category, "option.nanogeo_perf_track_allocations", "tooltip.nanogeo_perf_track_allocations",
                NanoGeoClientConfig.nanoGeoPerfTrackAllocations(), NanoGeoClientConfig.defaultNanoGeoPerfTrackAllocations(), NanoGeoClientConfig::setNanoGeoPerfTrackAllocations);
        addBoolean(entries, category, "option.nanogeo_perf_show_overlay", "tooltip.nanogeo_perf_show_overlay",
                NanoGeoClientConfig.nanoGeoPerfShowOverlay(), NanoGeoClientConfig.defaultNanoGeoPerfShowOverlay(), NanoGeoClientConfig::setNanoGeoPerfShowOverlay);
        // When the condition stops the method here, the advanced entries are never built, so they
        // also get no LiveBinding; their config values stay as they are until a screen is built
        // with the option on.
        if (!NanoGeoClientConfig.nanoGeoShowAdvancedDebugOptions()) {
            return;
        }
        addBoolean(entries, category, "option.nanogeo_debug_uv_log_cubes", "tooltip.nanogeo_debug_uv_log_cubes",
                NanoGeoClientConfig.nanoGeoDebugUvLogCubes(), NanoGeoClientConfig.defaultNanoGeoDebugUvLogCubes(), NanoGeoClientConfig::setNanoGeoDebugUvLogCubes);
        addBoolean(entries, category, "option.nanogeo_debug_uv_render_checker", "tooltip.nanogeo_debug_uv_render_checker",
                NanoGeoClientConfig.nanoGeoDebugUvRenderChecker(), NanoGeoClientConfig.defaultNanoGeoDebugUvRenderChecker(), NanoGeoClientConfig::setNanoGeoDebugUvRenderChecker);
        addBoolean(entries, category, "option.nanogeo_debug_log_resources", "tooltip.nanogeo_debug_log_resources",
                NanoGeoClientConfig.nanoGeoDebugLogResources(), NanoGeoClientConfig.defaultNanoGeoDebugLogResources(), NanoGeoClientConfig::setNanoGeoDebugLogResources);
        addBoolean(entries, category, "option.nanogeo_debug_log_visible_bones", "tooltip.nanogeo_debug_log_visible_bones",
                NanoGeoClientConfig.nanoGeoDebugLogVisibleBones(), NanoGeoClientConfig.defaultNanoGeoDebugLogVisibleBones(), NanoGeoClientConfig::setNanoGeoDebugLogVisibleBones);
        addBoolean(entries, category, "option.nanogeo_debug_log_bone_transforms", "tooltip.nanogeo_debug_log_bone_transforms",
                NanoGeoClientConfig.nanoGeoDebugLogBoneTransforms(), NanoGeoClientConfig.defaultNanoGeoDebugLogBoneTransforms(), NanoGeoClientConfig::setNanoGeoDebugLogBoneTransforms);
        addBoolean(entries, category, "option.nanogeo_debug_perf_enabled", "tooltip.nanogeo_debug_perf_enabled",
                NanoGeoClientConfig.nanoGeoDebugPerfEnabled(), NanoGeoClientConfig.defaultNanoGeoDebugPerfEnabled(), NanoGeoClientConfig::setNanoGeoDebugPerfEnabled);
        addInt(entries, category, "option.nanogeo_debug_perf_log_interval", "tooltip.nanogeo_debug_perf_log_interval",
                NanoGeoClientConfig.nanoGeoDebugPerfLogInterval(), NanoGeoClientConfig.defaultNanoGeoDebugPerfLogInterval(), NanoGeoClientConfig::setNanoGeoDebugPerfLogInterval);
        addBoolean(entries, category, "option.nanogeo_debug_perf_log_static", "tooltip.nanogeo_debug_perf_log_static",
                NanoGeoClientConfig.nanoGeoDebugPerfLogStatic(), NanoGeoClientConfig.defaultNanoGeoDebugPerfLogStatic(), NanoGeoClientConfig::setNanoGeoDebugPerfLogStatic);
        addBoolean(entries, category, "option.nanogeo_debug_render_axes", "tooltip.nanogeo_debug_render_axes",
                NanoGeoClientConfig.nanoGeoDebugRenderAxes(), NanoGeoClientConfig.defaultNanoGeoDebugRenderAxes(), NanoGeoClientConfig::setNanoGeoDebugRenderAxes);
        addBoolean(entries, category, "option.nanogeo_debug_show_bone_pivots", "tooltip.nanogeo_debug_show_bone_pivots",
                NanoGeoClientConfig.nanoGeoDebugShowBonePivots(), NanoGeoClientConfig.defaultNanoGeoDebugShowBonePivots(), NanoGeoClientConfig::setNanoGeoDebugShowBonePivots);
        addBoolean(entries, category, "option.nanogeo_debug_show_bone_axes", "tooltip.nanogeo_debug_show_bone_axes",
                NanoGeoClientConfig.nanoGeoDebugShowBoneAxes(), NanoGeoClientConfig.defaultNanoGeoDebugShowBoneAxes(), NanoGeoClientConfig::setNanoGeoDebugShowBoneAxes);
        // The bone-name filters are free text fields whose typed strings go straight to their
        // setters. No list of valid bone names is checked here.
        addString(entries, category, "option.nanogeo_debug_bone_name", "tooltip.nanogeo_debug_bone_name",
                NanoGeoClientConfig.nanoGeoDebugBoneName(), NanoGeoClientConfig.defaultNanoGeoDebugBoneName(), NanoGeoClientConfig::setNanoGeoDebugBoneName);
        addString(entries, category, "option.nanogeo_debug_render_only_bone", "tooltip.nanogeo_debug_render_only_bone",
                NanoGeoClientConfig.nanoGeoDebugRenderOnlyBone(), NanoGeoClientConfig.defaultNanoGeoDebugRenderOnlyBone(), NanoGeoClientConfig::setNanoGeoDebugRenderOnlyBone);
        addBoolean(entries, category, "option.nanogeo_debug_hide_children", "tooltip.nanogeo_debug_hide_children",
                NanoGeoClientConfig.nanoGeoDebugHideChildren(), NanoGeoClientConfig.defaultNanoGeoDebugHideChildren(), NanoGeoClientConfig::setNanoGeoDebugHideChildren);
        addBoolean(entries, category, "option.nanogeo_debug_freeze_player_pose", "tooltip.nanogeo_debug_freeze_player_pose",
                NanoGeoClientConfig.nanoGeoDebugFreezePlayerPose(), NanoGeoClientConfig.defaultNanoGeoDebugFreezePlayerPose(), NanoGeoClientConfig::setNanoGeoDebugFreezePlayerPose);
        // The forced rotations are double fields narrowed to float before the setter. A value with
        // more digits than a float keeps is stored in rounded form.
        addDouble(entries, category, "option.nanogeo_debug_force_bone_rotation_x", "tooltip.nanogeo_debug_force_bone_rotation_x",
                NanoGeoClientConfig.nanoGeoDebugForceBoneRotationX(), NanoGeoClientConfig.defaultNanoGeoDebugForceBoneRotationX(), value -> NanoGeoClientConfig.setNanoGeoDebugForceBoneRotationX(value.floatValue()));
        addDouble(entries, category, "option.nanogeo_debug_force_bone_rotation_y", "tooltip.nanogeo_debug_force_bone_rotation_y",
                NanoGeoClientConfig.nanoGeoDebugForceBoneRotationY(), NanoGeoClientConfig.defaultNanoGeoDebugForceBoneRotationY(), value -> NanoGeoClientConfig.setNanoGeoDebugForceBoneRotationY(value.floatValue()));
        addDouble(entries, category, "option.nanogeo_debug_force_bone_rotation_z", "tooltip.nanogeo_debug_force_bone_rotation_z",
                NanoGeoClientConfig.nanoGeoDebugForceBoneRotationZ(), NanoGeoClientConfig.defaultNanoGeoDebugForceBoneRotationZ(), value -> NanoGeoClientConfig.setNanoGeoDebugForceBoneRotationZ(value.floatValue()));
        // The cube index is an int field with no bounds, so any whole number, negative values
        // included, reaches the setter.
        addInt(entries, category, "option.nanogeo_debug_render_only_cube_index", "tooltip.nanogeo_debug_render_only_cube_index",
                NanoGeoClientConfig.nanoGeoDebugRenderOnlyCubeIndex(), NanoGeoClientConfig.defaultNanoGeoDebugRenderOnlyCubeIndex(), NanoGeoClientConfig::setNanoGeoDebugRenderOnlyCubeIndex);
        addString(entries, category, "option.nanogeo_debug_render_only_face", "tooltip.nanogeo_debug_render_only_face",
                NanoGeoClientConfig.nanoGeoDebugRenderOnlyFace(), NanoGeoClientConfig.defaultNanoGeoDebugRenderOnlyFace(), NanoGeoClientConfig::setNanoGeoDebugRenderOnlyFace);
        addString(entries, category, "option.nanogeo_debug_log_uv_for_bone", "tooltip.nanogeo_debug_log_uv_for_bone",
                NanoGeoClientConfig.nanoGeoDebugLogUvForBone(), NanoGeoClientConfig.defaultNanoGeoDebugLogUvForBone(), NanoGeoClientConfig::setNanoGeoDebugLogUvForBone);
    }

    /**
     * The minimap category holds size and placement, terrain rendering, tile cache and queue
     * limits, entity markers, perspective, and a long list of debug toggles. Most counts and sizes
     * are int fields without bounds.
     */
    private static void buildMinimap(ConfigEntryBuilder entries, ConfigCategory category) {
        addBoolean(entries, category, "option.minimap_enabled", "tooltip.minimap_enabled",
                NanoMinimapClientConfig.minimapEnabled(), NanoMinimapClientConfig.defaultMinimapEnabled(), NanoMinimapClientConfig::setMinimapEnabled);
        addInt(entries, category, "option.minimap_range_blocks", "tooltip.minimap_range_blocks",
                NanoMinimapClientConfig.minimapRangeBlocks(), NanoMinimapClientConfig.defaultMinimapRangeBlocks(), NanoMinimapClientConfig::setMinimapRangeBlocks);
        addInt(entries, category, "option.minimap_width", "tooltip.minimap_width",
                NanoMinimapClientConfig.minimapWidth(), NanoMinimapClientConfig.defaultMinimapWidth(), NanoMinimapClientConfig::setMinimapWidth);
        addInt(entries, category, "option.minimap_height", "tooltip.minimap_height",
                NanoMinimapClientConfig.minimapHeight(), NanoMinimapClientConfig.defaultMinimapHeight(), NanoMinimapClientConfig::setMinimapHeight);
        addInt(entries, category, "option.minimap_offset_x", "tooltip.minimap_offset_x",
                NanoMinimapClientConfig.minimapOffsetX(), NanoMinimapClientConfig.defaultMinimapOffsetX(), NanoMinimapClientConfig::setMinimapOffsetX);
        addInt(entries, category, "option.minimap_offset_y", "tooltip.minimap_offset_y",
                NanoMinimapClientConfig.minimapOffsetY(), NanoMinimapClientConfig.defaultMinimapOffsetY(), NanoMinimapClientConfig::setMinimapOffsetY);
        addDouble(entries, category, "option.minimap_opacity", "tooltip.minimap_opacity",
                NanoMinimapClientConfig.minimapOpacity(), NanoMinimapClientConfig.defaultMinimapOpacity(), NanoMinimapClientConfig::setMinimapOpacity);
        addDouble(entries, category, "option.minimap_scale", "tooltip.minimap_scale",
                NanoMinimapClientConfig.minimapScale(), NanoMinimapClientConfig.defaultMinimapScale(), NanoMinimapClientConfig::setMinimapScale);
        addBoolean(entries, category, "option.minimap_use_hud_inertia", "tooltip.minimap_use_hud_inertia",
                NanoMinimapClientConfig.minimapUseHudInertia(), NanoMinimapClientConfig.defaultMinimapUseHudInertia(), NanoMinimapClientConfig::setMinimapUseHudInertia);
        addBoolean(entries, category, "option.rotate_with_player", "tooltip.rotate_with_player",
                NanoMinimapClientConfig.rotateWithPlayer(), NanoMinimapClientConfig.defaultRotateWithPlayer(), NanoMinimapClientConfig::setRotateWithPlayer);
        addBoolean(entries, category, "option.minimap_terrain_enabled", "tooltip.minimap_terrain_enabled",
                NanoMinimapClientConfig.terrainEnabled(), NanoMinimapClientConfig.defaultTerrainEnabled(), NanoMinimapClientConfig::setTerrainEnabled);
        // Labels come from tr("terrain_quality." + lower-cased constant name). The height-shading
        // selector below uses the "height_shading_mode." prefix the same way.
        addEnum(entries, category, "option.minimap_terrain_quality", "tooltip.minimap_terrain_quality",
                MinimapTerrainQuality.class, NanoMinimapClientConfig.minimapTerrainQuality(), NanoMinimapClientConfig.defaultMinimapTerrainQuality(),
                quality -> tr("terrain_quality." + quality.name().toLowerCase(Locale.ROOT)), NanoMinimapClientConfig::setMinimapTerrainQuality);
        addBoolean(entries, category, "option.minimap_height_shading_enabled", "tooltip.minimap_height_shading_enabled",
                NanoMinimapClientConfig.minimapHeightShadingEnabled(), NanoMinimapClientConfig.defaultMinimapHeightShadingEnabled(), NanoMinimapClientConfig::setMinimapHeightShadingEnabled);
        addEnum(entries, category, "option.minimap_height_shading_mode", "tooltip.minimap_height_shading_mode",
                MinimapHeightShadingMode.class, NanoMinimapClientConfig.minimapHeightShadingMode(), NanoMinimapClientConfig.defaultMinimapHeightShadingMode(),
                mode -> tr("height_shading_mode." + mode.name().toLowerCase(Locale.ROOT)), NanoMinimapClientConfig::setMinimapHeightShadingMode);
        addDouble(entries, category, "option.minimap_height_shading_strength", "tooltip.minimap_height_shading_strength",
                NanoMinimapClientConfig.minimapHeightShadingStrength(), NanoMinimapClientConfig.defaultMinimapHeightShadingStrength(), NanoMinimapClientConfig::setMinimapHeightShadingStrength);
        addDouble(entries, category, "option.minimap_terrain_brightness", "tooltip.minimap_terrain_brightness",
                NanoMinimapClientConfig.minimapTerrainBrightness(), NanoMinimapClientConfig.defaultMinimapTerrainBrightness(), NanoMinimapClientConfig::setMinimapTerrainBrightness);
        addDouble(entries, category, "option.minimap_terrain_contrast", "tooltip.minimap_terrain_contrast",
                NanoMinimapClientConfig.minimapTerrainContrast(), NanoMinimapClientConfig.defaultMinimapTerrainContrast(), NanoMinimapClientConfig::setMinimapTerrainContrast);
        addDouble(entries, category, "option.minimap_terrain_saturation", "tooltip.minimap_terrain_saturation",
                NanoMinimapClientConfig.minimapTerrainSaturation(), NanoMinimapClientConfig.defaultMinimapTerrainSaturation(), NanoMinimapClientConfig::setMinimapTerrainSaturation);
        addBoolean(entries, category, "option.minimap_water_tint_enabled", "tooltip.minimap_water_tint_enabled",
                NanoMinimapClientConfig.minimapWaterTintEnabled(), NanoMinimapClientConfig.defaultMinimapWaterTintEnabled(), NanoMinimapClientConfig::setMinimapWaterTintEnabled);
        addBoolean(entries, category, "option.minimap_biome_tint_enabled", "tooltip.minimap_biome_tint_enabled",
                NanoMinimapClientConfig.minimapBiomeTintEnabled(), NanoMinimapClientConfig.defaultMinimapBiomeTintEnabled(), NanoMinimapClientConfig::setMinimapBiomeTintEnabled);
        addBoolean(entries, category, "option.minimap_use_region_cache", "tooltip.minimap_use_region_cache",
                NanoMinimapClientConfig.minimapUseRegionCache(), NanoMinimapClientConfig.defaultMinimapUseRegionCache(), NanoMinimapClientConfig::setMinimapUseRegionCache);
        // The tile size, cache count and per-tick limits are separate int fields. This screen does
        // not check how they relate, for example whether the queue limit is larger than the
        // updates per tick.
        addInt(entries, category, "option.minimap_tile_size", "tooltip.minimap_tile_size",
                NanoMinimapClientConfig.minimapTileSize(), NanoMinimapClientConfig.defaultMinimapTileSize(), NanoMinimapClientConfig::setMinimapTileSize);
        addInt(entries, category, "option.minimap_max_cached_regions", "tooltip.minimap_max_cached_regions",
                NanoMinimapClientConfig.minimapMaxCachedRegions(), NanoMinimapClientConfig.defaultMinimapMaxCachedRegions(), NanoMinimapClientConfig::setMinimapMaxCachedRegions);
        addInt(entries, category, "option.minimap_tile_updates_per_tick", "tooltip.minimap_tile_updates_per_tick",
                NanoMinimapClientConfig.minimapTileUpdatesPerTick(), NanoMinimapClientConfig.defaultMinimapTileUpdatesPerTick(), NanoMinimapClientConfig::setMinimapTileUpdatesPerTick);
        addInt(entries, category, "option.minimap_max_queued_tile_updates", "tooltip.minimap_max_queued_tile_updates",
                NanoMinimapClientConfig.minimapMaxQueuedTileUpdates(), NanoMinimapClientConfig.defaultMinimapMaxQueuedTileUpdates(), NanoMinimapClientConfig::setMinimapMaxQueuedTileUpdates);
        addInt(entries, category, "option.minimap_missing_tile_retry_cooldown_ticks", "tooltip.minimap_missing_tile_retry_cooldown_ticks",
                NanoMinimapClientConfig.minimapMissingTileRetryCooldownTicks(), NanoMinimapClientConfig.defaultMinimapMissingTileRetryCooldownTicks(), NanoMinimapClientConfig::setMinimapMissingTileRetryCooldownTicks);
        addBoolean(entries, category, "option.minimap_prioritize_center_tiles", "tooltip.minimap_prioritize_center_tiles",
                NanoMinimapClientConfig.minimapPrioritizeCenterTiles(), NanoMinimapClientConfig.defaultMinimapPrioritizeCenterTiles(), NanoMinimapClientConfig::setMinimapPrioritizeCenterTiles);
        addInt(entries, category, "option.minimap_max_samples_per_tick", "tooltip.minimap_max_samples_per_tick",
                NanoMinimapClientConfig.minimapMaxSamplesPerTick(), NanoMinimapClientConfig.defaultMinimapMaxSamplesPerTick(), NanoMinimapClientConfig::setMinimapMaxSamplesPerTick);
        addInt(entries, category, "option.minimap_terrain_internal_resolution", "tooltip.minimap_terrain_internal_resolution",
                NanoMinimapClientConfig.terrainInternalResolution(), NanoMinimapClientConfig.defaultTerrainInternalResolution(), NanoMinimapClientConfig::setTerrainInternalResolution);
        addInt(entries, category, "option.minimap_terrain_update_interval_ticks", "tooltip.minimap_terrain_update_interval_ticks",
                NanoMinimapClientConfig.terrainUpdateIntervalTicks(), NanoMinimapClientConfig.defaultTerrainUpdateIntervalTicks(), NanoMinimapClientConfig::setTerrainUpdateIntervalTicks);
        addInt(entries, category, "option.minimap_rotation_overscan_padding", "tooltip.minimap_rotation_overscan_padding",
                NanoMinimapClientConfig.minimapRotationOverscanPadding(), NanoMinimapClientConfig.defaultMinimapRotationOverscanPadding(), NanoMinimapClientConfig::setMinimapRotationOverscanPadding);
        addInt(entries, category, "option.minimap_terrain_rows_per_tick", "tooltip.minimap_terrain_rows_per_tick",
                NanoMinimapClientConfig.terrainRowsPerTick(), NanoMinimapClientConfig.defaultTerrainRowsPerTick(), NanoMinimapClientConfig::setTerrainRowsPerTick);
        addBoolean(entries, category, "option.minimap_terrain_loaded_chunks_only", "tooltip.minimap_terrain_loaded_chunks_only",
                NanoMinimapClientConfig.terrainUseLoadedChunksOnly(), NanoMinimapClientConfig.defaultTerrainUseLoadedChunksOnly(), NanoMinimapClientConfig::setTerrainUseLoadedChunksOnly);
        addBoolean(entries, category, "option.minimap_show_player_marker", "tooltip.minimap_show_player_marker",
                NanoMinimapClientConfig.minimapShowPlayerMarker(), NanoMinimapClientConfig.defaultMinimapShowPlayerMarker(), NanoMinimapClientConfig::setMinimapShowPlayerMarker);
        addBoolean(entries, category, "option.minimap_show_target_marker", "tooltip.minimap_show_target_marker",
                NanoMinimapClientConfig.minimapShowTargetMarker(), NanoMinimapClientConfig.defaultMinimapShowTargetMarker(), NanoMinimapClientConfig::setMinimapShowTargetMarker);
        addBoolean(entries, category, "option.minimap_show_marked_entities", "tooltip.minimap_show_marked_entities",
                NanoMinimapClientConfig.minimapShowMarkedEntities(), NanoMinimapClientConfig.defaultMinimapShowMarkedEntities(), NanoMinimapClientConfig::setMinimapShowMarkedEntities);
        addBoolean(entries, category, "option.minimap_show_nearby_entities", "tooltip.minimap_show_nearby_entities",
                NanoMinimapClientConfig.minimapShowNearbyEntities(), NanoMinimapClientConfig.defaultMinimapShowNearbyEntities(), NanoMinimapClientConfig::setMinimapShowNearbyEntities);
        addInt(entries, category, "option.minimap_nearby_entity_range", "tooltip.minimap_nearby_entity_range",
                NanoMinimapClientConfig.minimapNearbyEntityRange(), NanoMinimapClientConfig.defaultMinimapNearbyEntityRange(), NanoMinimapClientConfig::setMinimapNearbyEntityRange);
        addInt(entries, category, "option.minimap_nearby_entity_update_interval_ticks", "tooltip.minimap_nearby_entity_update_interval_ticks",
                NanoMinimapClientConfig.minimapNearbyEntityUpdateIntervalTicks(), NanoMinimapClientConfig.defaultMinimapNearbyEntityUpdateIntervalTicks(), NanoMinimapClientConfig::setMinimapNearbyEntityUpdateIntervalTicks);
        addInt(entries, category, "option.minimap_max_nearby_entity_markers", "tooltip.minimap_max_nearby_entity_markers",
                NanoMinimapClientConfig.minimapMaxNearbyEntityMarkers(), NanoMinimapClientConfig.defaultMinimapMaxNearbyEntityMarkers(), NanoMinimapClientConfig::setMinimapMaxNearbyEntityMarkers);
        // The vertical limit and the fade start are independent int fields. The fade strength and
        // underground fade below are sliders from 0 to 1.
        addInt(entries, category, "option.minimap_entity_vertical_limit", "tooltip.minimap_entity_vertical_limit",
                NanoMinimapClientConfig.minimapEntityVerticalLimit(), NanoMinimapClientConfig.defaultMinimapEntityVerticalLimit(), NanoMinimapClientConfig::setMinimapEntityVerticalLimit);
        addInt(entries, category, "option.minimap_entity_vertical_fade_start", "tooltip.minimap_entity_vertical_fade_start",
                NanoMinimapClientConfig.minimapEntityVerticalFadeStart(), NanoMinimapClientConfig.defaultMinimapEntityVerticalFadeStart(), NanoMinimapClientConfig::setMinimapEntityVerticalFadeStart);
        addDoubleSlider(entries, category, "option.minimap_entity_vertical_fade_strength", "tooltip.minimap_entity_vertical_fade_strength",
                NanoMinimapClientConfig.minimapEntityVerticalFadeStrength(), NanoMinimapClientConfig.defaultMinimapEntityVerticalFadeStrength(), 0.0D, 1.0D, NanoMinimapClientConfig::setMinimapEntityVerticalFadeStrength);
        addDoubleSlider(entries, category, "option.minimap_entity_underground_fade", "tooltip.minimap_entity_underground_fade",
                NanoMinimapClientConfig.minimapEntityUndergroundFade(), NanoMinimapClientConfig.defaultMinimapEntityUndergroundFade(), 0.0D, 1.0D, NanoMinimapClientConfig::setMinimapEntityUndergroundFade);
        addBoolean(entries, category, "option.minimap_target_ignore_vertical_limit", "tooltip.minimap_target_ignore_vertical_limit",
                NanoMinimapClientConfig.minimapTargetIgnoreVerticalLimit(), NanoMinimapClientConfig.defaultMinimapTargetIgnoreVerticalLimit(), NanoMinimapClientConfig::setMinimapTargetIgnoreVerticalLimit);
        addBoolean(entries, category, "option.minimap_marked_ignore_vertical_limit", "tooltip.minimap_marked_ignore_vertical_limit",
                NanoMinimapClientConfig.minimapMarkedIgnoreVerticalLimit(), NanoMinimapClientConfig.defaultMinimapMarkedIgnoreVerticalLimit(), NanoMinimapClientConfig::setMinimapMarkedIgnoreVerticalLimit);
        addBoolean(entries, category, "option.minimap_surface_aware_nearby", "tooltip.minimap_surface_aware_nearby",
                NanoMinimapClientConfig.minimapSurfaceAwareNearby(), NanoMinimapClientConfig.defaultMinimapSurfaceAwareNearby(), NanoMinimapClientConfig::setMinimapSurfaceAwareNearby);
        addBoolean(entries, category, "option.minimap_clamp_markers_to_bounds", "tooltip.minimap_clamp_markers_to_bounds",
                NanoMinimapClientConfig.minimapClampMarkersToBounds(), NanoMinimapClientConfig.defaultMinimapClampMarkersToBounds(), NanoMinimapClientConfig::setMinimapClampMarkersToBounds);
        addDouble(entries, category, "option.minimap_marker_scale", "tooltip.minimap_marker_scale",
                NanoMinimapClientConfig.minimapMarkerScale(), NanoMinimapClientConfig.defaultMinimapMarkerScale(), NanoMinimapClientConfig::setMinimapMarkerScale);
        addDouble(entries, category, "option.minimap_marker_opacity", "tooltip.minimap_marker_opacity",
                NanoMinimapClientConfig.minimapMarkerOpacity(), NanoMinimapClientConfig.defaultMinimapMarkerOpacity(), NanoMinimapClientConfig::setMinimapMarkerOpacity);
        addDoubleSlider(entries, category, "option.minimap_marked_highlight_opacity", "tooltip.minimap_marked_highlight_opacity",
                NanoMinimapClientConfig.minimapMarkedHighlightOpacity(), NanoMinimapClientConfig.defaultMinimapMarkedHighlightOpacity(), 0.0D, 1.0D, NanoMinimapClientConfig::setMinimapMarkedHighlightOpacity);
        addBoolean(entries, category, "option.minimap_use_entity_icons", "tooltip.minimap_use_entity_icons",
                NanoMinimapClientConfig.minimapUseEntityIcons(), NanoMinimapClientConfig.defaultMinimapUseEntityIcons(), NanoMinimapClientConfig::setMinimapUseEntityIcons);
        addInt(entries, category, "option.minimap_entity_icon_size", "tooltip.minimap_entity_icon_size",
                NanoMinimapClientConfig.minimapEntityIconSize(), NanoMinimapClientConfig.defaultMinimapEntityIconSize(), NanoMinimapClientConfig::setMinimapEntityIconSize);
        addDouble(entries, category, "option.minimap_entity_icon_opacity", "tooltip.minimap_entity_icon_opacity",
                NanoMinimapClientConfig.minimapEntityIconOpacity(), NanoMinimapClientConfig.defaultMinimapEntityIconOpacity(), NanoMinimapClientConfig::setMinimapEntityIconOpacity);
        addBoolean(entries, category, "option.minimap_fallback_entity_markers", "tooltip.minimap_fallback_entity_markers",
                NanoMinimapClientConfig.minimapFallbackEntityMarkers(), NanoMinimapClientConfig.defaultMinimapFallbackEntityMarkers(), NanoMinimapClientConfig::setMinimapFallbackEntityMarkers);
        addBoolean(entries, category, "option.minimap_frame_enabled", "tooltip.minimap_frame_enabled",
                NanoMinimapClientConfig.minimapFrameEnabled(), NanoMinimapClientConfig.defaultMinimapFrameEnabled(), NanoMinimapClientConfig::setMinimapFrameEnabled);
        addDouble(entries, category, "option.minimap_frame_opacity", "tooltip.minimap_frame_opacity",
                NanoMinimapClientConfig.minimapFrameOpacity(), NanoMinimapClientConfig.defaultMinimapFrameOpacity(), NanoMinimapClientConfig::setMinimapFrameOpacity);
        addBoolean(entries, category, "option.minimap_perspective_enabled", "tooltip.minimap_perspective_enabled",
                NanoMinimapClientConfig.minimapPerspectiveEnabled(), NanoMinimapClientConfig.defaultMinimapPerspectiveEnabled(), NanoMinimapClientConfig::setMinimapPerspectiveEnabled);
        // The perspective and edge-arc sliders run -1.00 to 1.00, held as -100 to 100. A stored
        // -0.25 starts at -25 and shows as -0.25.
        addDoubleSlider(entries, category, "option.minimap_perspective_right_side", "tooltip.minimap_perspective_right_side",
                NanoMinimapClientConfig.minimapPerspectiveRightSide(), NanoMinimapClientConfig.defaultMinimapPerspectiveRightSide(), -1.0D, 1.0D, NanoMinimapClientConfig::setMinimapPerspectiveRightSide);
        addDoubleSlider(entries, category, "option.minimap_perspective_axis_x", "tooltip.minimap_perspective_axis_x",
                NanoMinimapClientConfig.minimapPerspectiveAxisX(), NanoMinimapClientConfig.defaultMinimapPerspectiveAxisX(), -1.0D, 1.0D, NanoMinimapClientConfig::setMinimapPerspectiveAxisX);
        addDoubleSlider(entries, category, "option.minimap_perspective_axis_y", "tooltip.minimap_perspective_axis_y",
                NanoMinimapClientConfig.minimapPerspectiveAxisY(), NanoMinimapClientConfig.defaultMinimapPerspectiveAxisY(), -1.0D, 1.0D, NanoMinimapClientConfig::setMinimapPerspectiveAxisY);
        addDoubleSlider(entries, category, "option.minimap_edge_arc_top_bottom", "tooltip.minimap_edge_arc_top_bottom",
                NanoMinimapClientConfig.minimapEdgeArcTopBottom(), NanoMinimapClientConfig.defaultMinimapEdgeArcTopBottom(), -1.0D, 1.0D, NanoMinimapClientConfig::setMinimapEdgeArcTopBottom);
        addBoolean(entries, category, "option.minimap_perspective_debug_bounds", "tooltip.minimap_perspective_debug_bounds",
                NanoMinimapClientConfig.minimapPerspectiveDebugBounds(), NanoMinimapClientConfig.defaultMinimapPerspectiveDebugBounds(), NanoMinimapClientConfig::setMinimapPerspectiveDebugBounds);
        // The debug toggles all take their reset values from the matching default methods of
        // NanoMinimapClientConfig.
        addBoolean(entries, category, "option.debug_minimap_bounds", "tooltip.debug_minimap_bounds",
                NanoMinimapClientConfig.debugMinimapBounds(), NanoMinimapClientConfig.defaultDebugMinimapBounds(), NanoMinimapClientConfig::setDebugMinimapBounds);
        addBoolean(entries, category, "option.debug_minimap_performance", "tooltip.debug_minimap_performance",
                NanoMinimapClientConfig.debugMinimapPerformance(), NanoMinimapClientConfig.defaultDebugMinimapPerformance(), NanoMinimapClientConfig::setDebugMinimapPerformance);
        addBoolean(entries, category, "option.debug_minimap_cache", "tooltip.debug_minimap_cache",
                NanoMinimapClientConfig.debugMinimapCache(), NanoMinimapClientConfig.defaultDebugMinimapCache(), NanoMinimapClientConfig::setDebugMinimapCache);
        addBoolean(entries, category, "option.debug_minimap_markers", "tooltip.debug_minimap_markers",
                NanoMinimapClientConfig.debugMinimapMarkers(), NanoMinimapClientConfig.defaultDebugMinimapMarkers(), NanoMinimapClientConfig::setDebugMinimapMarkers);
        addBoolean(entries, category, "option.debug_minimap_colors", "tooltip.debug_minimap_colors",
                NanoMinimapClientConfig.debugMinimapColors(), NanoMinimapClientConfig.defaultDebugMinimapColors(), NanoMinimapClientConfig::setDebugMinimapColors);
        addBoolean(entries, category, "option.debug_force_terrain_refresh", "tooltip.debug_force_terrain_refresh",
                NanoMinimapClientConfig.debugForceTerrainRefresh(), NanoMinimapClientConfig.defaultDebugForceTerrainRefresh(), NanoMinimapClientConfig::setDebugForceTerrainRefresh);
        addBoolean(entries, category, "option.debug_force_solid_terrain", "tooltip.debug_force_solid_terrain",
                NanoMinimapClientConfig.debugForceSolidTerrain(), NanoMinimapClientConfig.defaultDebugForceSolidTerrain(), NanoMinimapClientConfig::setDebugForceSolidTerrain);
        addBoolean(entries, category, "option.debug_force_checkerboard_terrain", "tooltip.debug_force_checkerboard_terrain",
                NanoMinimapClientConfig.debugForceCheckerboardTerrain(), NanoMinimapClientConfig.defaultDebugForceCheckerboardTerrain(), NanoMinimapClientConfig::setDebugForceCheckerboardTerrain);
        addBoolean(entries, category, "option.debug_disable_region_cache", "tooltip.debug_disable_region_cache",
                NanoMinimapClientConfig.debugDisableRegionCache(), NanoMinimapClientConfig.defaultDebugDisableRegionCache(), NanoMinimapClientConfig::setDebugDisableRegionCache);
        addBoolean(entries, category, "option.debug_disable_tile_queue", "tooltip.debug_disable_tile_queue",
                NanoMinimapClientConfig.debugDisableTileQueue(), NanoMinimapClientConfig.defaultDebugDisableTileQueue(), NanoMinimapClientConfig::setDebugDisableTileQueue);
        addBoolean(entries, category, "option.debug_show_only_front_texture", "tooltip.debug_show_only_front_texture",
                NanoMinimapClientConfig.debugShowOnlyFrontTexture(), NanoMinimapClientConfig.defaultDebugShowOnlyFrontTexture(), NanoMinimapClientConfig::setDebugShowOnlyFrontTexture);
        addBoolean(entries, category, "option.debug_show_terrain_only", "tooltip.debug_show_terrain_only",
                NanoMinimapClientConfig.debugShowTerrainOnly(), NanoMinimapClientConfig.defaultDebugShowTerrainOnly(), NanoMinimapClientConfig::setDebugShowTerrainOnly);
        addBoolean(entries, category, "option.debug_disable_minimap_mask", "tooltip.debug_disable_minimap_mask",
                NanoMinimapClientConfig.debugDisableMinimapMask(), NanoMinimapClientConfig.defaultDebugDisableMinimapMask(), NanoMinimapClientConfig::setDebugDisableMinimapMask);
        addBoolean(entries, category, "option.debug_draw_minimap_mask_bounds", "tooltip.debug_draw_minimap_mask_bounds",
                NanoMinimapClientConfig.debugDrawMinimapMaskBounds(), NanoMinimapClientConfig.defaultDebugDrawMinimapMaskBounds(), NanoMinimapClientConfig::setDebugDrawMinimapMaskBounds);
        addBoolean(entries, category, "option.debug_force_queue_visible_tiles", "tooltip.debug_force_queue_visible_tiles",
                NanoMinimapClientConfig.debugForceQueueVisibleTiles(), NanoMinimapClientConfig.defaultDebugForceQueueVisibleTiles(), NanoMinimapClientConfig::setDebugForceQueueVisibleTiles);
        addBoolean(entries, category, "option.debug_force_resample_visible_tiles", "tooltip.debug_force_resample_visible_tiles",
                NanoMinimapClientConfig.debugForceResampleVisibleTiles(), NanoMinimapClientConfig.defaultDebugForceResampleVisibleTiles(), NanoMinimapClientConfig::setDebugForceResampleVisibleTiles);
        addBoolean(entries, category, "option.debug_minimap_render_trace", "tooltip.debug_minimap_render_trace",
                NanoMinimapClientConfig.debugMinimapRenderTrace(), NanoMinimapClientConfig.defaultDebugMinimapRenderTrace(), NanoMinimapClientConfig::setDebugMinimapRenderTrace);
        addBoolean(entries, category, "option.debug_freeze_hud_inertia", "tooltip.debug_freeze_hud_inertia",
                NanoMinimapClientConfig.debugFreezeHudInertia(), NanoMinimapClientConfig.defaultDebugFreezeHudInertia(), NanoMinimapClientConfig::setDebugFreezeHudInertia);
        addBoolean(entries, category, "option.debug_freeze_map_world_movement", "tooltip.debug_freeze_map_world_movement",
                NanoMinimapClientConfig.debugFreezeMapWorldMovement(), NanoMinimapClientConfig.defaultDebugFreezeMapWorldMovement(), NanoMinimapClientConfig::setDebugFreezeMapWorldMovement);
        addBoolean(entries, category, "option.debug_freeze_terrain_source_offset", "tooltip.debug_freeze_terrain_source_offset",
                NanoMinimapClientConfig.debugFreezeTerrainSourceOffset(), NanoMinimapClientConfig.defaultDebugFreezeTerrainSourceOffset(), NanoMinimapClientConfig::setDebugFreezeTerrainSourceOffset);
        addBoolean(entries, category, "option.debug_disable_pose_stack_in_minimap", "tooltip.debug_disable_pose_stack_in_minimap",
                NanoMinimapClientConfig.debugDisablePoseStackInMinimap(), NanoMinimapClientConfig.defaultDebugDisablePoseStackInMinimap(), NanoMinimapClientConfig::setDebugDisablePoseStackInMinimap);
        addBoolean(entries, category, "option.debug_force_manual_viewport_coordinates", "tooltip.debug_force_manual_viewport_coordinates",
                NanoMinimapClientConfig.debugForceManualViewportCoordinates(), NanoMinimapClientConfig.defaultDebugForceManualViewportCoordinates(), NanoMinimapClientConfig::setDebugForceManualViewportCoordinates);
        addBoolean(entries, category, "option.debug_draw_terrain_bounds", "tooltip.debug_draw_terrain_bounds",
                NanoMinimapClientConfig.debugDrawTerrainBounds(), NanoMinimapClientConfig.defaultDebugDrawTerrainBounds(), NanoMinimapClientConfig::setDebugDrawTerrainBounds);
        addBoolean(entries, category, "option.debug_draw_frame_bounds", "tooltip.debug_draw_frame_bounds",
                NanoMinimapClientConfig.debugDrawFrameBounds(), NanoMinimapClientConfig.defaultDebugDrawFrameBounds(), NanoMinimapClientConfig::setDebugDrawFrameBounds);
        addBoolean(entries, category, "option.debug_draw_marker_bounds", "tooltip.debug_draw_marker_bounds",
                NanoMinimapClientConfig.debugDrawMarkerBounds(), NanoMinimapClientConfig.defaultDebugDrawMarkerBounds(), NanoMinimapClientConfig::setDebugDrawMarkerBounds);
        addBoolean(entries, category, "option.debug_draw_scissor_bounds", "tooltip.debug_draw_scissor_bounds",
                NanoMinimapClientConfig.debugDrawScissorBounds(), NanoMinimapClientConfig.defaultDebugDrawScissorBounds(), NanoMinimapClientConfig::setDebugDrawScissorBounds);
        addBoolean(entries, category, "option.debug_log_minimap_trace_once_per_second", "tooltip.debug_log_minimap_trace_once_per_second",
                NanoMinimapClientConfig.debugLogMinimapTraceOncePerSecond(), NanoMinimapClientConfig.defaultDebugLogMinimapTraceOncePerSecond(), NanoMinimapClientConfig::setDebugLogMinimapTraceOncePerSecond);
    }

    /**
     * Each add helper follows the same chain: start the entry with the current value, set the
     * reset default, tooltip and save consumer, build it, add it to the category, then register
     * it. The same saveConsumer goes to both Cloth and the live binding, so a setter can run once
     * on a live change and again on save with the same value.
     */
    private static void addBoolean(ConfigEntryBuilder entries, ConfigCategory category, String optionKey, String tooltipKey,
                                   boolean value, boolean defaultValue, Consumer<Boolean> saveConsumer) {
        var entry = entries.startBooleanToggle(tr(optionKey), value)
                .setDefaultValue(defaultValue)
                .setTooltip(tr(tooltipKey))
                .setSaveConsumer(saveConsumer)
                .build();
        category.addEntry(entry);
        // Registering after build lets the binding read the entry's starting value as its last
        // value. Only later edits then count as changes.
        registerLiveBinding(entry, saveConsumer);
    }

    /**
     * A string entry passes the typed text unchanged to both the save consumer and its live
     * binding.
     */
    private static void addString(ConfigEntryBuilder entries, ConfigCategory category, String optionKey, String tooltipKey,
                                  String value, String defaultValue, Consumer<String> saveConsumer) {
        var entry = entries.startStrField(tr(optionKey), value)
                .setDefaultValue(defaultValue)
                .setTooltip(tr(tooltipKey))
                .setSaveConsumer(saveConsumer)
                .build();
        category.addEntry(entry);
        registerLiveBinding(entry, saveConsumer);
    }

    /**
     * An int field with no minimum or maximum set. Limits are left to whatever the setter does
     * with the value.
     */
    private static void addInt(ConfigEntryBuilder entries, ConfigCategory category, String optionKey, String tooltipKey,
                               int value, int defaultValue, Consumer<Integer> saveConsumer) {
        var entry = entries.startIntField(tr(optionKey), value)
                .setDefaultValue(defaultValue)
                .setTooltip(tr(tooltipKey))
                .setSaveConsumer(saveConsumer)
                .build();
        category.addEntry(entry);
        registerLiveBinding(entry, saveConsumer);
    }

    /**
     * Unlike addDoubleSlider, the bounds and values are whole numbers used directly, and the text
     * getter prints the integer as is.
     */
    private static void addIntSlider(ConfigEntryBuilder entries, ConfigCategory category, String optionKey, String tooltipKey,
                                     int value, int defaultValue, int minValue, int maxValue, Consumer<Integer> saveConsumer) {
        // The stored value and the default both go through Mth.m_14045_ with the slider bounds
        // before the slider is started from the result.
        int clampedValue = Mth.m_14045_(value, minValue, maxValue);
        int clampedDefault = Mth.m_14045_(defaultValue, minValue, maxValue);
        // The custom text getter prints plain digits, such as 255 or -200, for the current
        // position.
        var entry = entries.startIntSlider(tr(optionKey), clampedValue, minValue, maxValue)
                .setDefaultValue(clampedDefault)
                .setTooltip(tr(tooltipKey))
                .setTextGetter(v -> Component.m_237113_(Integer.toString(v)))
                .setSaveConsumer(saveConsumer)
                .build();
        category.addEntry(entry);
        registerLiveBinding(entry, saveConsumer);
    }

    /**
     * With alpha mode on, the colour field edits the alpha channel together with the colour, and
     * the int form is what the save consumer and binding receive.
     */
    private static void addColorAlpha(ConfigEntryBuilder entries, ConfigCategory category, String optionKey, String tooltipKey,
                                      int value, int defaultValue, Consumer<Integer> saveConsumer) {
        var entry = entries.startAlphaColorField(tr(optionKey), value)
                .setAlphaMode(true)
                .setDefaultValue(defaultValue)
                .setTooltip(tr(tooltipKey))
                .setSaveConsumer(saveConsumer)
                .build();
        category.addEntry(entry);
        registerLiveBinding(entry, saveConsumer);
    }

    /**
     * A plain double field with no bounds. The typed value reaches the consumer without any
     * scaling.
     */
    private static void addDouble(ConfigEntryBuilder entries, ConfigCategory category, String optionKey, String tooltipKey,
                                  double value, double defaultValue, Consumer<Double> saveConsumer) {
        var entry = entries.startDoubleField(tr(optionKey), value)
                .setDefaultValue(defaultValue)
                .setTooltip(tr(tooltipKey))
                .setSaveConsumer(saveConsumer)
                .build();
        category.addEntry(entry);
        registerLiveBinding(entry, saveConsumer);
    }

    // Backed by an integer slider holding the value in hundredths.
    private static void addDoubleSlider(ConfigEntryBuilder entries, ConfigCategory category, String optionKey, String tooltipKey,
                                        double value, double defaultValue, double minValue, double maxValue, Consumer<Double> saveConsumer) {
        // Both bounds are multiplied by 100 and rounded. For example, 0.25 and 4.0 become 25 and
        // 400, and -90.0 and 90.0 become -9000 and 9000. Rounding rather than truncating keeps
        // products such as 34.9999999 at 35.
        int minScaled = (int) Math.round(minValue * 100.0D);
        int maxScaled = (int) Math.round(maxValue * 100.0D);
        // The stored value is scaled, rounded and then passed with the scaled bounds through
        // Mth.m_14045_. A stored 0.123 becomes 12, so it shows as 0.12.
        int valueScaled = Mth.m_14045_((int) Math.round(value * 100.0D), minScaled, maxScaled);
        // The default gets the same treatment, so pressing Reset moves the slider to the scaled
        // default. For example, 0.35 becomes 35.
        int defaultScaled = Mth.m_14045_((int) Math.round(defaultValue * 100.0D), minScaled, maxScaled);
        // The slider works in whole hundredths. Its text getter formats v / 100 with two decimals
        // under Locale.ROOT, so 35 shows as 0.35 and -9000 as -90.00, with a dot on every system.
        var entry = entries.startIntSlider(tr(optionKey), valueScaled, minScaled, maxScaled)
                .setDefaultValue(defaultScaled)
                .setTooltip(tr(tooltipKey))
                .setTextGetter(v -> Component.m_237113_(String.format(Locale.ROOT, "%.2f", v / 100.0D)))
                .setSaveConsumer(v -> saveConsumer.accept(v / 100.0D))
                .build();
        // The entry itself holds an Integer, so its binding is registered with a new lambda that
        // divides by 100 before calling the caller's consumer, the same conversion the save
        // consumer uses.
        category.addEntry(entry);
        // Because this lambda is separate from the one given to setSaveConsumer, a wrapped
        // consumer such as one from onlyOnChange still sees the same converted double from both
        // paths.
        registerLiveBinding(entry, v -> saveConsumer.accept(v / 100.0D));
    }

    /**
     * A generic helper for every enum selector. The caller supplies the enum class, the current
     * and default constants, a label function and the setter.
     */
    private static <E extends Enum<E>> void addEnum(ConfigEntryBuilder entries, ConfigCategory category, String optionKey, String tooltipKey,
                                                    Class<E> enumClass, E value, E defaultValue,
                                                    Function<E, Component> enumNameProvider, Consumer<E> saveConsumer) {
        // The selector's name provider receives the value as a general enum, so enumClass.cast
        // narrows it to E before the caller's label function runs. A constant of another enum type
        // would throw ClassCastException here.
        var entry = entries.startEnumSelector(tr(optionKey), enumClass, value)
                .setDefaultValue(defaultValue)
                .setEnumNameProvider(mode -> enumNameProvider.apply(enumClass.cast(mode)))
                .setTooltip(tr(tooltipKey))
                .setSaveConsumer(saveConsumer)
                .build();
        category.addEntry(entry);
        registerLiveBinding(entry, saveConsumer);
    }

    /**
     * Ties an entry's getValue to its consumer. T is the type the entry holds, which is Integer
     * for both slider kinds even when the config value is a double.
     */
    private static <T> void registerLiveBinding(AbstractConfigListEntry<T> entry, Consumer<T> saveConsumer) {
        // entry::getValue is read at binding creation to seed the last value, and on every later
        // sync to detect a change.
        LIVE_BINDINGS.add(new LiveBinding<>(entry::getValue, saveConsumer));
    }

    // Passes a value on only when it differs from the last value this consumer was given.
    private static <T> Consumer<T> onlyOnChange(T initialValue, Consumer<T> consumer) {
        // A one-slot array gives the lambda a value it can update, since a captured local must be
        // effectively final. Each call of onlyOnChange makes its own slot.
        Object[] last = {initialValue};
        return value -> {
            // Objects.equals treats two nulls as equal and handles a null on either side without
            // throwing. Example: with a last value of false, false is dropped and true is passed
            // on.
            if (!Objects.equals(value, last[0])) {
                // The slot is updated only after accept returns. If the consumer throws, the old
                // value stays, and the same value is passed on again at the next attempt.
                consumer.accept(value);
                last[0] = value;
            }
        };
    }

    /**
     * Turns a key suffix into a translated text component, such as "category.hud" into
     * screen.crysismod.nanovisor.category.hud. Every label, tooltip and enum name on the screen
     * goes through here.
     */
    private static Component tr(String suffix) {
        // The full key is built by simple concatenation, so a suffix that starts with a dot would
        // produce a doubled dot in the key.
        return Component.m_237115_(I18N_ROOT + "." + suffix);
    }

    // Looked up reflectively; if neither method exists the builder is left unchanged.
    private static void enableTransparentBackgroundIfSupported(ConfigBuilder builder) {
        try {
            // getMethod finds only public methods, inherited ones included, on the builder's
            // runtime class. The boolean setter is tried first and invoked with true.
            builder.getClass().getMethod("setTransparentBackground", boolean.class).invoke(builder, true);
            // Returning here stops the second lookup from running once the first call has
            // succeeded.
            return;
        } catch (ReflectiveOperationException ignored) {
        }
        // This is reached when the first lookup or call failed. ReflectiveOperationException
        // covers both a missing method and an exception thrown inside the called method, which
        // arrives wrapped in InvocationTargetException, so neither escapes from create.
        try {
            builder.getClass().getMethod("transparentBackground").invoke(builder);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    // Applies an entry's edited value as soon as it changes, without waiting for save.
    private static final class LiveBinding<T> {
        /**
         * Reads the entry's current edited value. For sliders this is the integer position, not
         * the converted double.
         */
        private final Supplier<T> valueSupplier;
        /**
         * Receives a value only when it differs from lastValue, at the point where sync runs.
         */
        private final Consumer<T> saveConsumer;
        /**
         * The value most recently passed on, or the entry's starting value before any change. It
         * is updated only after the consumer returns.
         */
        private T lastValue;

        private LiveBinding(Supplier<T> valueSupplier, Consumer<T> saveConsumer) {
            this.valueSupplier = valueSupplier;
            this.saveConsumer = saveConsumer;
            // Seeding from the supplier means the first sync after creation sees no change unless
            // the user has edited the entry.
            this.lastValue = valueSupplier.get();
        }

        /**
         * Reads the entry once, compares, and on a difference calls the consumer, then records the
         * value. With no edit it returns without calling anything.
         */
        private void sync() {
            T currentValue = valueSupplier.get();
            // Objects.equals compares boxed values by content, so an Integer slider position of 40
            // equals another 40 even when the two are different objects.
            if (Objects.equals(currentValue, lastValue)) {
                return;
            }
            // If the consumer throws, lastValue is left unchanged, so the next sync tries the same
            // value again.
            saveConsumer.accept(currentValue);
            // Recording the value after a successful call makes each distinct edit reach the
            // consumer once. Moving a slider 40 to 41 to 41 gives one call, with 41.
            lastValue = currentValue;
        }
    }
}
