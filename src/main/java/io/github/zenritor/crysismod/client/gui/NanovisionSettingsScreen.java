/*
 * Builds a two-column editor where the left panel shows a live preview and the right panel holds
 * one tab of controls that read and write NanovisionConfig values through getter and setter pairs.
 * rebuildEditorWidgets lays out both columns and the tab row, then buildCurrentPage appends rows
 * top to bottom through helpers that advance nextRowY, remember each widget's unscrolled y and
 * register a reset action. The final nextRowY fixes maxScroll, and updatePageWidgetPositions
 * shifts every row by scroll and hides rows outside the settings area. The mouse wheel either
 * scrolls that area or changes previewZoom, depending on where the pointer is. Tab changes and
 * Reset page rebuild everything, so new widgets pick up the current config values.
 */
package io.github.zenritor.crysismod.client.gui;

import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.ThermalMarkerQuality;
import io.github.zenritor.crysismod.client.nanovision.ThermalVisualPreset;
import io.github.zenritor.crysismod.client.nanovision.preview.NanovisionSettingsPreviewRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A two-column settings workspace: a live preview on the left, and paged, scrollable controls on the right. */
public final class NanovisionSettingsScreen extends Screen {
    /**
     * Outer margin left of the preview column; it is subtracted twice when the available width is
     * computed.
     */
    private static final int MARGIN = 12;
    private static final int GAP = 10;
    /**
     * Height of every control row, tab and bottom button; each row advances nextRowY by ROW_HEIGHT
     * + ROW_GAP, which is 24.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 4;

    /**
     * Screen shown again by m_7379_ when this one closes.
     */
    private final Screen parent;
    /**
     * Only the scrollable rows of the current page; tabs and the bottom buttons are not listed, so
     * they never move with scroll.
     */
    private final List<PlacedWidget> pageWidgets = new ArrayList<>();
    /**
     * Headings are not widgets; m_88315_ draws them at their stored y minus scroll.
     */
    private final List<SectionLabel> sectionLabels = new ArrayList<>();
    /**
     * One entry per row that records a default; the preview zoom slider adds none, so Reset page
     * leaves the zoom alone.
     */
    private final List<Runnable> pageResets = new ArrayList<>();
    /**
     * Kept across rebuilds so a rebuild stays on the same tab; the first build shows SPECTRUM.
     */
    private Page page = Page.SPECTRUM;

    /**
     * Screen-local zoom passed to the preview renderer and never written to NanovisionConfig; both
     * the slider and the wheel keep it within 0.55 to 1.65.
     */
    private float previewZoom = 1.0F;

    /**
     * Layout values recomputed on every rebuild; nextRowY is the y cursor that each row helper
     * reads and then advances.
     */
    private int leftX, leftY, leftWidth, panelHeight;
    private int rightX, rightWidth, settingsTop, settingsBottom, scroll, maxScroll;
    private int nextRowY;

    public NanovisionSettingsScreen(final Screen parent) {
        super(Component.m_237113_("Nanovision Settings"));
        this.parent = parent;
    }

    /**
     * Every layout pass is a full rebuild, so no widget placement survives from an earlier build.
     */
    @Override
    protected void m_7856_() {
        this.rebuildEditorWidgets();
    }

    /**
     * Shared by m_7856_, the tab buttons and Reset page; each call recreates all widgets from the
     * current config and current page.
     */
    private void rebuildEditorWidgets() {
        this.m_169413_();
        // The three page lists are emptied together so placements, headings and resets from the
        // previous page cannot leak into this one.
        this.pageWidgets.clear();
        this.sectionLabels.clear();
        this.pageResets.clear();

        // Width shared by both columns after two margins and the gap between them; for example
        // f_96543_ = 800 gives 800 - 24 - 10 = 766.
        final int available = this.f_96543_ - MARGIN * 2 - GAP;
        // Below 650 both column minimums shrink so narrow layouts still fit.
        final int minLeft = this.f_96543_ < 650 ? 180 : 250;
        final int minRight = this.f_96543_ < 650 ? 230 : 300;
        // The left column aims for 44% of the available width, with an upper bound that leaves
        // minRight for the controls and a lower bound that is never above that upper bound. With
        // 766: target 337, bounds 250 and 466, so leftWidth is 337 and rightWidth is 429. With
        // f_96543_ = 400: available 366, upper max(120, 136) = 136, lower min(180, 136) = 136, so
        // the target of 161 becomes 136.
        this.leftWidth = Mth.m_14045_(Math.round(available * 0.44F), Math.min(minLeft, Math.max(120, available - minRight)), Math.max(120, available - minRight));
        this.rightWidth = available - this.leftWidth;
        this.leftX = MARGIN;
        this.rightX = this.leftX + this.leftWidth + GAP;
        this.leftY = 48;
        // Panels fill the height below the 48 px top band less 36 px, but never drop under 180;
        // for example f_96544_ = 480 gives 396.
        this.panelHeight = Math.max(180, this.f_96544_ - this.leftY - 36);

        final int tabGap = 3;
        // Tabs split the right column evenly after three 3 px gaps, with a floor of 52; with
        // rightWidth 429 each is (429 - 9) / 4 = 105.
        final int tabWidth = Math.max(52, (this.rightWidth - tabGap * (Page.values().length - 1)) / Page.values().length);
        int tabX = this.rightX;
        for (final Page candidate : Page.values()) {
            // DEBUG takes whatever width is left so the tab row ends at the panel's right edge;
            // with width 105 it starts at rightX + 324 and is 105 wide.
            final int width = candidate == Page.DEBUG ? this.rightX + this.rightWidth - tabX : tabWidth;
            // Brackets around the label mark the active tab.
            this.m_142416_(Button.m_253074_(Component.m_237113_((candidate == this.page ? "[" : "") + candidate.label + (candidate == this.page ? "]" : "")), button -> {
                // Pressing the active tab does nothing; switching tabs also sets scroll to 0
                // before the rebuild so the new page starts at its top.
                if (this.page != candidate) {
                    this.page = candidate;
                    this.scroll = 0;
                    this.rebuildEditorWidgets();
                }
            }).m_252987_(tabX, this.leftY, width, ROW_HEIGHT).m_253136_());
            tabX += tabWidth + tabGap;
        }

        // The settings area starts 27 px into the panel, below the 20 px tab row, and ends 30 px
        // above the bottom, where the Reset page and Done buttons sit.
        this.settingsTop = this.leftY + 27;
        this.settingsBottom = this.leftY + this.panelHeight - 30;
        this.nextRowY = this.settingsTop;
        this.buildCurrentPage();
        // Scroll range is content height minus visible height, the latter at least 1. Example:
        // settingsTop 75 and settingsBottom 414 give 339 visible, so 600 px of rows gives
        // maxScroll 261, and content that fits gives 0.
        this.maxScroll = Math.max(0, this.nextRowY - this.settingsTop - Math.max(1, this.settingsBottom - this.settingsTop));
        // A scroll value kept from the previous build, for example after a resize or reset, is
        // brought back into 0..maxScroll before positions are applied.
        this.scroll = Mth.m_14045_(this.scroll, 0, this.maxScroll);
        this.updatePageWidgetPositions();

        // Every recorded reset runs on a snapshot of pageResets, and the rebuild that follows
        // clears the list and recreates the sliders and buttons from the reset values.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset page"), button -> {
            for (final Runnable reset : List.copyOf(this.pageResets)) {
                reset.run();
            }
            this.rebuildEditorWidgets();
        }).m_252987_(this.rightX, this.leftY + this.panelHeight - 23, Math.min(110, this.rightWidth / 2), ROW_HEIGHT).m_253136_());
        // Done goes through m_7379_, which closes the preview renderer before returning to parent.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> this.m_7379_())
                .m_252987_(this.rightX + this.rightWidth - 90, this.leftY + this.panelHeight - 23, 90, ROW_HEIGHT).m_253136_());
    }

    /**
     * Call order here is on-screen order, because each helper places its row at nextRowY and then
     * advances it. The width leaves GAP free at the right for the scrollbar drawn by
     * drawScrollbar.
     */
    private void buildCurrentPage() {
        final int width = this.rightWidth - GAP;
        switch (this.page) {
            case GENERAL -> { this.section("Availability and world filter");
                this.toggle(width, "Nanovision enabled", NanovisionConfig::nanovisionEnabled, NanovisionConfig::setNanovisionEnabled, true);
                this.toggle(width, "Requires helmet", NanovisionConfig::nanovisionRequiresHelmet, NanovisionConfig::setNanovisionRequiresHelmet, true);
                this.toggle(width, "Requires full set", NanovisionConfig::nanovisionRequiresFullSet, NanovisionConfig::setNanovisionRequiresFullSet, false);
                this.toggle(width, "Use night vision", NanovisionConfig::nanovisionUseNightVision, NanovisionConfig::setNanovisionUseNightVision, true);
                this.toggle(width, "Post shader enabled", NanovisionConfig::postShaderEnabled, NanovisionConfig::setPostShaderEnabled, true);
                this.enumButton(width, "Visual preset", ThermalVisualPreset.values(), NanovisionConfig::thermalVisualPreset, NanovisionConfig::setThermalVisualPreset, NanovisionConfig.DEFAULT_THERMAL_VISUAL_PRESET);
                this.section("Motion and activation UI");
                this.toggle(width, "Motion blur", NanovisionConfig::nanovisionMotionBlurEnabled, NanovisionConfig::setNanovisionMotionBlurEnabled, true);
                this.decimal(width, "Motion blur strength", NanovisionConfig::nanovisionMotionBlurStrength, NanovisionConfig::setNanovisionMotionBlurStrength, 0.0D, 1.0D, NanovisionConfig.DEFAULT_NANOVISION_MOTION_BLUR_STRENGTH, 2);
                this.toggle(width, "Activation HUD wave", NanovisionConfig::nanovisionActivationWaveEnabled, NanovisionConfig::setNanovisionActivationWaveEnabled, false);
                this.decimal(width, "Activation world flash", NanovisionConfig::nanovisionActivationWorldFlashStrength, NanovisionConfig::setNanovisionActivationWorldFlashStrength, 0.0D, 0.35D, NanovisionConfig.DEFAULT_NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH, 2);
                this.integer(width, "Enabled text offset X", NanovisionConfig::nanovisionEnabledTextOffsetX, NanovisionConfig::setNanovisionEnabledTextOffsetX, -1000, 1000, NanovisionConfig.DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_X);
                this.integer(width, "Enabled text offset Y", NanovisionConfig::nanovisionEnabledTextOffsetY, NanovisionConfig::setNanovisionEnabledTextOffsetY, -1000, 1000, NanovisionConfig.DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_Y);
                // recordReset is false so Reset page keeps the zoom; the lambdas write the same
                // previewZoom field that the wheel changes, with the same 0.55 to 1.65 range.
                this.decimal(width, "Preview zoom", () -> this.previewZoom, value -> this.previewZoom = (float) value, 0.55D, 1.65D, 1.0D, 2, false);
            }
            case SPECTRUM -> { this.section("Warm player / villager spectrum");
                this.toggle(width, "Thermal marker enabled", NanovisionConfig::thermalMarkerEnabled, NanovisionConfig::setThermalMarkerEnabled, true);
                this.decimal(width, "Green layer width", NanovisionConfig::thermalWarmGreenWidth, NanovisionConfig::setThermalWarmGreenWidth, 0.25D, 4.0D, NanovisionConfig.DEFAULT_THERMAL_WARM_GREEN_WIDTH, 2);
                this.decimal(width, "Red layer width", NanovisionConfig::thermalWarmRedWidth, NanovisionConfig::setThermalWarmRedWidth, 0.25D, 4.0D, NanovisionConfig.DEFAULT_THERMAL_WARM_RED_WIDTH, 2);
                this.decimal(width, "Pink layer width", NanovisionConfig::thermalWarmPinkWidth, NanovisionConfig::setThermalWarmPinkWidth, 0.25D, 4.0D, NanovisionConfig.DEFAULT_THERMAL_WARM_PINK_WIDTH, 2);
                this.decimal(width, "White-hot layer width", NanovisionConfig::thermalWarmWhiteWidth, NanovisionConfig::setThermalWarmWhiteWidth, 0.25D, 4.0D, NanovisionConfig.DEFAULT_THERMAL_WARM_WHITE_WIDTH, 2);
                this.decimal(width, "White-hot center curve", NanovisionConfig::thermalMarkerHeatPower, NanovisionConfig::setThermalMarkerHeatPower, 0.25D, 4.0D, NanovisionConfig.DEFAULT_THERMAL_MARKER_HEAT_POWER, 2);
                this.decimal(width, "Banding strength", NanovisionConfig::thermalMarkerBandingStrength, NanovisionConfig::setThermalMarkerBandingStrength, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_MARKER_BANDING_STRENGTH, 2);
                this.section("Spatial layers and composition");
                this.decimal(width, "Inner radius ratio", NanovisionConfig::thermalMarkerInnerRadiusRatio, NanovisionConfig::setThermalMarkerInnerRadiusRatio, 0.05D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_MARKER_INNER_RADIUS_RATIO, 2);
                this.section("Classic legacy relief");
                this.decimal(width, "Geometry depth strength", NanovisionConfig::thermalGeometryDepthStrength, NanovisionConfig::setThermalGeometryDepthStrength, 0.0D, 2.0D, NanovisionConfig.DEFAULT_THERMAL_GEOMETRY_DEPTH_STRENGTH, 2);
                this.decimal(width, "Geometry depth radius", NanovisionConfig::thermalGeometryDepthRadius, NanovisionConfig::setThermalGeometryDepthRadius, 0.5D, 3.0D, NanovisionConfig.DEFAULT_THERMAL_GEOMETRY_DEPTH_RADIUS, 2);
                this.decimal(width, "Geometry depth contrast", NanovisionConfig::thermalGeometryDepthContrast, NanovisionConfig::setThermalGeometryDepthContrast, 0.25D, 3.0D, NanovisionConfig.DEFAULT_THERMAL_GEOMETRY_DEPTH_CONTRAST, 2);
                this.section("Classic Improved - Crysis surface model");
                this.decimal(width, "Improved silhouette width", NanovisionConfig::thermalImprovedSilhouetteWidth, NanovisionConfig::setThermalImprovedSilhouetteWidth, 0.4D, 2.0D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_SILHOUETTE_WIDTH, 2);
                this.decimal(width, "Improved rim curve", NanovisionConfig::thermalImprovedRimCurve, NanovisionConfig::setThermalImprovedRimCurve, 0.3D, 1.5D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RIM_CURVE, 2);
                this.decimal(width, "Improved hot core", NanovisionConfig::thermalImprovedCoreHeat, NanovisionConfig::setThermalImprovedCoreHeat, 0.55D, 0.98D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_CORE_HEAT, 2);
                this.decimal(width, "Improved facing strength", NanovisionConfig::thermalImprovedFacingStrength, NanovisionConfig::setThermalImprovedFacingStrength, 0.0D, 0.55D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_FACING_STRENGTH, 2);
                this.decimal(width, "Improved smooth normals", NanovisionConfig::thermalImprovedSmoothNormalStrength, NanovisionConfig::setThermalImprovedSmoothNormalStrength, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH, 2);
                this.decimal(width, "Improved relief scale", NanovisionConfig::thermalImprovedReliefScale, NanovisionConfig::setThermalImprovedReliefScale, 0.5D, 3.0D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RELIEF_SCALE, 2);
                this.decimal(width, "Improved relief threshold", NanovisionConfig::thermalImprovedReliefThreshold, NanovisionConfig::setThermalImprovedReliefThreshold, 0.5D, 3.0D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RELIEF_THRESHOLD, 2);
                this.decimal(width, "Improved protrusion cooling", NanovisionConfig::thermalImprovedProtrusionCooling, NanovisionConfig::setThermalImprovedProtrusionCooling, 0.0D, 0.5D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_PROTRUSION_COOLING, 2);
                this.decimal(width, "Improved recess heating", NanovisionConfig::thermalImprovedRecessCooling, NanovisionConfig::setThermalImprovedRecessCooling, 0.0D, 0.4D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RECESS_COOLING, 2);
                this.decimal(width, "Improved relief smoothing", NanovisionConfig::thermalImprovedReliefSmoothing, NanovisionConfig::setThermalImprovedReliefSmoothing, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_RELIEF_SMOOTHING, 2);
                this.section("Classic Improved V2 - hot peak");
                this.decimal(width, "V2 hot-peak area", NanovisionConfig::thermalImprovedV2HotPeakArea, NanovisionConfig::setThermalImprovedV2HotPeakArea, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_IMPROVED_V2_HOT_PEAK_AREA, 2);
                this.section("Composition");
                // Three decimals suit the narrow 0 to 0.20 range.
                this.decimal(width, "Outer glow ratio", NanovisionConfig::thermalMarkerOuterGlowRatio, NanovisionConfig::setThermalMarkerOuterGlowRatio, 0.0D, 0.20D, NanovisionConfig.DEFAULT_THERMAL_MARKER_OUTER_GLOW_RATIO, 3);
                this.decimal(width, "Inner strength", NanovisionConfig::thermalMarkerInnerStrength, NanovisionConfig::setThermalMarkerInnerStrength, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_MARKER_INNER_STRENGTH, 2);
                this.decimal(width, "Model opacity", NanovisionConfig::thermalMarkerModelOpacity, NanovisionConfig::setThermalMarkerModelOpacity, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_MARKER_MODEL_OPACITY, 2);
                this.decimal(width, "Outer glow strength", NanovisionConfig::thermalMarkerOuterGlowStrength, NanovisionConfig::setThermalMarkerOuterGlowStrength, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_MARKER_OUTER_GLOW_STRENGTH, 2);
                this.integer(width, "Maximum search radius", NanovisionConfig::thermalMarkerMaxSearchRadiusPx, NanovisionConfig::setThermalMarkerMaxSearchRadiusPx, 8, 96, NanovisionConfig.DEFAULT_THERMAL_MARKER_MAX_SEARCH_RADIUS_PX);
                this.enumButton(width, "Thermal quality", ThermalMarkerQuality.values(), NanovisionConfig::thermalMarkerQuality, NanovisionConfig::setThermalMarkerQuality, NanovisionConfig.DEFAULT_THERMAL_MARKER_QUALITY);
                this.section("Sensor scanlines");
                this.decimal(width, "Scanline strength", NanovisionConfig::thermalScanlineStrength, NanovisionConfig::setThermalScanlineStrength, 0.0D, 0.25D, NanovisionConfig.DEFAULT_THERMAL_SCANLINE_STRENGTH, 3);
                this.decimal(width, "Scanline spacing", NanovisionConfig::thermalScanlineSpacingPx, NanovisionConfig::setThermalScanlineSpacingPx, 1.0D, 8.0D, NanovisionConfig.DEFAULT_THERMAL_SCANLINE_SPACING_PX, 2);
                this.decimal(width, "Scanline sharpness", NanovisionConfig::thermalScanlineSharpness, NanovisionConfig::setThermalScanlineSharpness, 0.5D, 8.0D, NanovisionConfig.DEFAULT_THERMAL_SCANLINE_SHARPNESS, 2);
                this.decimal(width, "Scanline irregularity", NanovisionConfig::thermalScanlineIrregularityPx, NanovisionConfig::setThermalScanlineIrregularityPx, 0.0D, 1.5D, NanovisionConfig.DEFAULT_THERMAL_SCANLINE_IRREGULARITY_PX, 2);
                this.decimal(width, "Scanline palette shift", NanovisionConfig::thermalScanlinePaletteShift, NanovisionConfig::setThermalScanlinePaletteShift, 0.0D, 0.18D, NanovisionConfig.DEFAULT_THERMAL_SCANLINE_PALETTE_SHIFT, 3);
                this.decimal(width, "Scanline breakup", NanovisionConfig::thermalScanlineBreakup, NanovisionConfig::setThermalScanlineBreakup, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_SCANLINE_BREAKUP, 2);
                this.decimal(width, "White-hot line suppression", NanovisionConfig::thermalScanlineWhiteHotSuppression, NanovisionConfig::setThermalScanlineWhiteHotSuppression, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION, 2);
            }
            case TARGETS -> { this.section("Entity selection");
                // Shown with one decimal across the wide 1 to 256 range.
                this.decimal(width, "Maximum distance", NanovisionConfig::thermalMarkerMaxDistance, NanovisionConfig::setThermalMarkerMaxDistance, 1.0D, 256.0D, NanovisionConfig.DEFAULT_THERMAL_MARKER_MAX_DISTANCE, 1);
                this.toggle(width, "Render players", NanovisionConfig::thermalMarkerRenderPlayers, NanovisionConfig::setThermalMarkerRenderPlayers, true);
                this.toggle(width, "Render animals", NanovisionConfig::thermalMarkerRenderAnimals, NanovisionConfig::setThermalMarkerRenderAnimals, true);
                this.toggle(width, "Render monsters", NanovisionConfig::thermalMarkerRenderMonsters, NanovisionConfig::setThermalMarkerRenderMonsters, true);
                this.toggle(width, "Render invisible entities", NanovisionConfig::thermalMarkerRenderInvisible, NanovisionConfig::setThermalMarkerRenderInvisible, false);
                this.toggle(width, "Skip first-person player", NanovisionConfig::thermalMarkerSkipFirstPersonPlayer, NanovisionConfig::setThermalMarkerSkipFirstPersonPlayer, true);
                this.section("Thermal class overrides");
                // Adds a single row with a free-text box and an Apply button instead of a slider.
                this.classOverrides(width);
                this.section("Mod compatibility pass");
                this.toggle(width, "Compatibility entity pass", NanovisionConfig::thermalMarkerCompatibilityEntityPass, NanovisionConfig::setThermalMarkerCompatibilityEntityPass, true);
                this.section("Hot blocks");
                this.toggle(width, "Hot blocks enabled", NanovisionConfig::thermalHotBlocksEnabled, NanovisionConfig::setThermalHotBlocksEnabled, false);
                this.integer(width, "Hot block max distance", NanovisionConfig::thermalHotBlockMaxDistance, NanovisionConfig::setThermalHotBlockMaxDistance, 8, 48, NanovisionConfig.DEFAULT_THERMAL_HOT_BLOCK_MAX_DISTANCE);
                this.decimal(width, "Hot block opacity", NanovisionConfig::thermalHotBlockOpacity, NanovisionConfig::setThermalHotBlockOpacity, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_HOT_BLOCK_OPACITY, 2);
                this.section("Held items");
                this.toggle(width, "Cold held-item spectrum (1st/3rd person)", NanovisionConfig::thermalHeldItemsEnabled, NanovisionConfig::setThermalHeldItemsEnabled, true);
                this.decimal(width, "Hand contact heat", NanovisionConfig::thermalHeldItemContactHeat, NanovisionConfig::setThermalHeldItemContactHeat, 0.0D, 1.0D, NanovisionConfig.DEFAULT_THERMAL_HELD_ITEM_CONTACT_HEAT, 2);
            }
            case DEBUG -> { this.section("Thermal diagnostics");
                this.toggle(width, "Improved relief only", NanovisionConfig::thermalGeometryReliefDebugOnly, NanovisionConfig::setThermalGeometryReliefDebugOnly, false);
                this.toggle(width, "Nanovision debug", NanovisionConfig::nanovisionDebug, NanovisionConfig::setNanovisionDebug, false);
                this.toggle(width, "Raw marker", NanovisionConfig::thermalMarkerDebugShowRawMarker, NanovisionConfig::setThermalMarkerDebugShowRawMarker, false);
                this.toggle(width, "Detected mask", NanovisionConfig::thermalMarkerDebugShowDetectedMask, NanovisionConfig::setThermalMarkerDebugShowDetectedMask, false);
                this.toggle(width, "Heat / distance field", NanovisionConfig::thermalMarkerDebugShowDistance, NanovisionConfig::setThermalMarkerDebugShowDistance, false);
                this.toggle(width, "Disable palette", NanovisionConfig::thermalMarkerDebugDisablePalette, NanovisionConfig::setThermalMarkerDebugDisablePalette, false);
                this.toggle(width, "Disable glow", NanovisionConfig::thermalMarkerDebugDisableGlow, NanovisionConfig::setThermalMarkerDebugDisableGlow, false);
                this.toggle(width, "Log marker pass", NanovisionConfig::thermalMarkerDebugLog, NanovisionConfig::setThermalMarkerDebugLog, false);
                this.toggle(width, "Post passthrough", NanovisionConfig::nanovisionDebugPostPassthrough, NanovisionConfig::setNanovisionDebugPostPassthrough, false);
                this.toggle(width, "Opaque grayscale only", NanovisionConfig::nanovisionDebugOpaqueGrayOnly, NanovisionConfig::setNanovisionDebugOpaqueGrayOnly, false);
            }
        }
    }

    /**
     * A heading after any earlier row gets ROW_GAP of extra space above it, while the first
     * heading sits exactly at settingsTop. It then reserves 15 px, so a first heading at 75 puts
     * the next row at 90.
     */
    private void section(final String label) {
        if (this.nextRowY > this.settingsTop) {
            this.nextRowY += ROW_GAP;
        }
        this.sectionLabels.add(new SectionLabel(label, this.nextRowY));
        this.nextRowY += 15;
    }

    /**
     * The press flips whatever the getter reports at that moment and then relabels from the getter
     * again, so the text shows the value the setter actually stored. The reset action stores
     * defaultValue, not the value at build time.
     */
    private void toggle(final int width, final String label, final BooleanSupplier getter, final Consumer<Boolean> setter, final boolean defaultValue) {
        final Button button = Button.m_253074_(toggleText(label, getter.getAsBoolean()), pressed -> {
            setter.accept(!getter.getAsBoolean());
            pressed.m_93666_(toggleText(label, getter.getAsBoolean()));
        }).m_252987_(this.rightX, this.nextRowY, width, ROW_HEIGHT).m_253136_();
        this.addPageWidget(button, this.nextRowY);
        this.pageResets.add(() -> setter.accept(defaultValue));
        this.nextRowY += ROW_HEIGHT + ROW_GAP;
    }

    private void decimal(final int width, final String label, final DoubleSupplier getter, final DoubleConsumer setter,
            final double min, final double max, final double defaultValue, final int decimals) {
        this.decimal(width, label, getter, setter, min, max, defaultValue, decimals, true);
    }

    /**
     * The slider starts from the getter's value at build time and reports moves through setter.
     * When recordReset is false the row gets no entry in pageResets.
     */
    private void decimal(final int width, final String label, final DoubleSupplier getter, final DoubleConsumer setter,
            final double min, final double max, final double defaultValue, final int decimals, final boolean recordReset) {
        final AbstractWidget slider = new DoubleSlider(this.rightX, this.nextRowY, width, label, getter.getAsDouble(), min, max, decimals, setter);
        this.addPageWidget(slider, this.nextRowY);
        if (recordReset) {
            this.pageResets.add(() -> setter.accept(defaultValue));
        }
        this.nextRowY += ROW_HEIGHT + ROW_GAP;
    }

    /**
     * Same row layout as decimal, with whole numbers only; the reset always stores defaultValue.
     */
    private void integer(final int width, final String label, final IntSupplier getter, final IntConsumer setter, final int min, final int max, final int defaultValue) {
        final AbstractWidget slider = new IntSlider(this.rightX, this.nextRowY, width, label, getter.getAsInt(), min, max, setter);
        this.addPageWidget(slider, this.nextRowY);
        this.pageResets.add(() -> setter.accept(defaultValue));
        this.nextRowY += ROW_HEIGHT + ROW_GAP;
    }

    /**
     * Each press moves to the next constant by ordinal and wraps around; with three constants,
     * ordinal 2 goes to 0. The label is rebuilt from the getter after the setter runs.
     */
    private <T extends Enum<T>> void enumButton(final int width, final String label, final T[] values, final Supplier<T> getter, final Consumer<T> setter, final T defaultValue) {
        final Button button = Button.m_253074_(enumText(label, getter.get()), pressed -> {
            final T next = values[(getter.get().ordinal() + 1) % values.length];
            setter.accept(next);
            pressed.m_93666_(enumText(label, getter.get()));
        }).m_252987_(this.rightX, this.nextRowY, width, ROW_HEIGHT).m_253136_();
        this.addPageWidget(button, this.nextRowY);
        this.pageResets.add(() -> setter.accept(defaultValue));
        this.nextRowY += ROW_HEIGHT + ROW_GAP;
    }

    /**
     * baseY is the unscrolled row position, which updatePageWidgetPositions uses to place the
     * widget as baseY minus scroll.
     */
    private void addPageWidget(final AbstractWidget widget, final int baseY) {
        this.m_142416_(widget);
        this.pageWidgets.add(new PlacedWidget(widget, baseY));
    }

    /**
     * The edit box and the Apply button share one row: the box gets width - 54 - 4 px and the
     * button takes the last 54 px.
     */
    private void classOverrides(final int width) {
        final int applyWidth = 54;
        final EditBox input = new EditBox(this.f_96547_, this.rightX, this.nextRowY, width - applyWidth - 4, ROW_HEIGHT,
                Component.m_237113_("registry_id=CLASS; namespace:*=CLASS"));
        input.m_94199_(2048);
        // Starts with the stored overrides joined by "; ", the same separator Apply splits on.
        input.m_94144_(String.join("; ", NanovisionConfig.thermalEntityClassOverrides()));
        input.m_257771_(Component.m_237113_("minecraft:zombie=COOL; modid:*=UNKNOWN"));
        final Button apply = Button.m_253074_(Component.m_237113_("Apply"), pressed -> {
            /* Semicolons separate entries. */
            final List<String> values = List.of(input.m_94155_().split(";"));
            NanovisionConfig.setThermalEntityClassOverrides(values);
            // The box is refilled from what the config returns after the set, so it shows the
            // stored form rather than the typed text.
            input.m_94144_(String.join("; ", NanovisionConfig.thermalEntityClassOverrides()));
        }).m_252987_(this.rightX + width - applyWidth, this.nextRowY, applyWidth, ROW_HEIGHT).m_253136_();
        this.addPageWidget(input, this.nextRowY);
        // Both widgets get the same baseY so they scroll and hide together.
        this.addPageWidget(apply, this.nextRowY);
        // Reset page empties the override list instead of restoring a fixed default.
        this.pageResets.add(() -> NanovisionConfig.setThermalEntityClassOverrides(List.of()));
        this.nextRowY += ROW_HEIGHT + ROW_GAP;
    }

    /**
     * A row stays shown while any part of it overlaps the settings area, so edge rows can be
     * partly cut. Example: settingsTop 75 and scroll 30 put a row with base 90 at 60, which still
     * shows because 60 + 20 > 75.
     */
    private void updatePageWidgetPositions() {
        for (final PlacedWidget placement : this.pageWidgets) {
            final int y = placement.baseY - this.scroll;
            placement.widget.m_253211_(y);
            final boolean visible = y + placement.widget.m_93694_() > this.settingsTop && y < this.settingsBottom;
            placement.widget.f_93624_ = visible;
            placement.widget.f_93623_ = visible;
        }
    }

    /**
     * Drawing order matters: panels and the dark preview backdrop come first, the preview is drawn
     * over them, then super.m_88315_, then titles, headings and the scrollbar on top.
     */
    @Override
    public void m_88315_(final GuiGraphics gui, final int mouseX, final int mouseY, final float partialTick) {
        this.m_280273_(gui);
        fillPanel(gui, this.leftX, this.leftY, this.leftWidth, this.panelHeight);
        fillPanel(gui, this.rightX, this.leftY, this.rightWidth, this.panelHeight);
        final int previewX = this.leftX + 8;
        final int previewY = this.leftY + 22;
        final int previewWidth = this.leftWidth - 16;
        // The preview leaves 22 px above for its heading and 22 px below for the caption drawn at
        // panelHeight - 17.
        final int previewHeight = this.panelHeight - 44;
        gui.m_280509_(previewX, previewY, previewX + previewWidth, previewY + previewHeight, 0xFF080B0F);
        // The returned flag decides whether the "Preview shader unavailable" notice is drawn over
        // the preview area.
        final boolean previewOk = NanovisionSettingsPreviewRenderer.render(gui, this.f_96543_, this.f_96544_,
                previewX, previewY, previewWidth, previewHeight, mouseX, mouseY, this.previewZoom);
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        gui.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 14, 0xFFFFFF);
        gui.m_280056_(this.f_96547_, "Live warm-class preview", this.leftX + 8, this.leftY + 7, 0xCFE7FF, false);
        gui.m_280137_(this.f_96547_, "Player / Villager class cube", this.leftX + this.leftWidth / 2,
                this.leftY + this.panelHeight - 17, 0x93A9BC);
        if (!previewOk) {
            gui.m_280137_(this.f_96547_, "Preview shader unavailable", this.leftX + this.leftWidth / 2, this.leftY + this.panelHeight / 2, 0xFF8080);
        }
        for (final SectionLabel label : this.sectionLabels) {
            final int y = label.baseY - this.scroll;
            // Headings are drawn only while their y is in the settings area, with 2 px of slack at
            // the top so a heading scrolled just past settingsTop still shows.
            if (y >= this.settingsTop - 2 && y < this.settingsBottom) {
                gui.m_280056_(this.f_96547_, label.text, this.rightX + 3, y + 2, 0x7FCBFF, false);
            }
        }
        this.drawScrollbar(gui);
    }

    /**
     * The thumb is sized in proportion to the visible share of the content, with a minimum of 18
     * px. Example: track 339 and maxScroll 261 give 339 * 339 / 600 = 191, travel 148, and scroll
     * 130 places it round(130 / 261 * 148) = 74 px down.
     */
    private void drawScrollbar(final GuiGraphics gui) {
        // Nothing is drawn when the content fits; this also keeps the division by maxScroll below
        // from seeing zero.
        if (this.maxScroll <= 0) {
            return;
        }
        final int x0 = this.rightX + this.rightWidth - 5;
        final int trackHeight = this.settingsBottom - this.settingsTop;
        final int thumbHeight = Math.max(18, trackHeight * trackHeight / (trackHeight + this.maxScroll));
        final int travel = Math.max(1, trackHeight - thumbHeight);
        final int offset = Math.round((float) this.scroll / this.maxScroll * travel);
        gui.m_280509_(x0, this.settingsTop, x0 + 3, this.settingsBottom, 0x60304050);
        gui.m_280509_(x0, this.settingsTop + offset, x0 + 3, this.settingsTop + offset + thumbHeight, 0xC070B9E8);
    }

    @Override
    public boolean m_6050_(final double mouseX, final double mouseY, final double delta) {
        // Only the settings area scrolls, and only when it can. One wheel unit moves 22 px, with
        // positive delta lowering scroll; widgets are moved straight away rather than at the next
        // rebuild.
        if (mouseX >= this.rightX && mouseX <= this.rightX + this.rightWidth && mouseY >= this.settingsTop && mouseY <= this.settingsBottom && this.maxScroll > 0) {
            this.scroll = Mth.m_14045_(this.scroll - (int) Math.round(delta * 22.0D), 0, this.maxScroll);
            this.updatePageWidgetPositions();
            return true;
        }
        /* The live preview zooms with the mouse wheel without scrolling the settings page. */
        if (mouseX >= this.leftX && mouseX <= this.leftX + this.leftWidth) {
            // Each wheel unit changes zoom by 0.08, so one step up from 1.0 gives 1.08. The check
            // uses only the x range, so any height within the left column counts.
            this.previewZoom = Mth.m_14036_(this.previewZoom + (float) delta * 0.08F, 0.55F, 1.65F);
            return true;
        }
        // Wheel events elsewhere go to the base screen handling.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // The preview renderer is closed before switching back to parent; the switch happens only
        // when f_96541_ is non-null.
        NanovisionSettingsPreviewRenderer.close();
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    @Override
    public void m_7861_() {
        // Closes the preview renderer here as well, so this exit path also releases it.
        NanovisionSettingsPreviewRenderer.close();
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * A translucent body with 1 px accent lines along the top and bottom edges.
     */
    private static void fillPanel(final GuiGraphics gui, final int x, final int y, final int width, final int height) {
        gui.m_280509_(x, y, x + width, y + height, 0xD0121720);
        gui.m_280509_(x, y, x + width, y + 1, 0xA0609AC5);
        gui.m_280509_(x, y + height - 1, x + width, y + height, 0xA0609AC5);
    }

    private static Component toggleText(final String label, final boolean value) {
        return Component.m_237113_(label + ": " + (value ? "ON" : "OFF"));
    }

    private static Component enumText(final String label, final Enum<?> value) {
        // Locale.ROOT keeps the lowercase label the same whatever the default locale is.
        return Component.m_237113_(label + ": " + value.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Constant order is tab order, left to right. DEBUG is singled out by identity for the
     * leftover width, so it should stay last for the tab row to end at the panel edge.
     */
    private enum Page {
        GENERAL("General"), SPECTRUM("Spectrum"), TARGETS("Targets"), DEBUG("Debug");
        private final String label;

        Page(final String label) { this.label = label; }
    }
    /**
     * baseY is the row's y with scroll 0.
     */
    private record PlacedWidget(AbstractWidget widget, int baseY) { }

    private record SectionLabel(String text, int baseY) { }

    /**
     * Keeps its position as a 0..1 fraction and maps it linearly onto min..max for both the label
     * and the value sent to the consumer.
     */
    private static final class DoubleSlider extends AbstractSliderButton {
        private final String label;
        private final double min;
        private final double max;
        private final int decimals;
        private final DoubleConsumer consumer;

        private DoubleSlider(final int x, final int y, final int width, final String label, final double current,
                final double min, final double max, final int decimals, final DoubleConsumer consumer) {
            // The starting fraction is bounded to 0..1, so an out-of-range config value shows at
            // one end; for example 0.5 in 0.25..4.0 starts at 0.25 / 3.75 = 0.067.
            super(x, y, width, ROW_HEIGHT, Component.m_237119_(), Mth.m_14008_((current - min) / (max - min), 0.0D, 1.0D));
            this.label = label;
            this.min = min;
            this.max = max;
            this.decimals = decimals;
            this.consumer = consumer;
            // super gets an empty message, so the label is set here once from the starting value.
            this.m_5695_();
        }

        /**
         * Maps the fraction back to the value range; 0.5 in 0.25..4.0 gives 2.125.
         */
        private double current() { return this.min + this.f_93577_ * (this.max - this.min); }

        @Override
        protected void m_5695_() {
            // decimals chooses the format, so 2 gives "%.2f"; Locale.ROOT keeps a dot as the
            // decimal point.
            this.m_93666_(Component.m_237113_(this.label + ": " + String.format(Locale.ROOT, "%." + this.decimals + "f", this.current())));
        }

        @Override
        protected void m_5697_() { this.consumer.accept(this.current()); }
    }

    /**
     * Same fraction model as DoubleSlider, but the value is rounded to a whole number.
     */
    private static final class IntSlider extends AbstractSliderButton {
        private final String label;
        private final int min;
        private final int max;
        private final IntConsumer consumer;

        private IntSlider(final int x, final int y, final int width, final String label, final int current,
                          final int min, final int max, final IntConsumer consumer) {
            // The cast to double avoids integer division; 40 in 8..96 starts at 32 / 88 = 0.364.
            super(x, y, width, ROW_HEIGHT, Component.m_237119_(), Mth.m_14008_(((double) (current - min)) / (max - min), 0.0D, 1.0D));
            this.label = label;
            this.min = min;
            this.max = max;
            this.consumer = consumer;
            this.m_5695_();
        }

        private int current() {
            // Rounds the mapped value and keeps it within min..max; the fraction 0.5 in 8..96
            // gives 52.
            return Mth.m_14045_((int) Math.round(this.min + this.f_93577_ * (this.max - this.min)), this.min, this.max);
        }

        @Override
        protected void m_5695_() { this.m_93666_(Component.m_237113_(this.label + ": " + this.current())); }

        @Override
        protected void m_5697_() { this.consumer.accept(this.current()); }
    }
}
