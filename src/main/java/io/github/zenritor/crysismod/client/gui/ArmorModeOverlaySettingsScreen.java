/*
 * Lays out a two-panel settings screen in rebuild. It first recomputes every panel size from the
 * screen fields, then adds one control per row through toggle and slider, each bound to a
 * NanoGeoClientConfig getter and setter pair. Each control also registers a Runnable in resets
 * that writes its default. The Reset button runs all of them and then calls rebuild again, so the
 * controls are recreated from what is stored. The render override reuses the layout fields to fill
 * both panels and draws whatever preview texture NanoGeoArmorModeDynamicTextureCompatRenderer
 * returns for the current time, while the nested Slider maps its 0..1 position onto a min..max
 * range.
 */
package io.github.zenritor.crysismod.client.gui;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorModeDynamicTextureCompatRenderer;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Armour-mode overlay settings: a live preview of the overlay texture on the left, the overlay
 * values of {@link NanoGeoClientConfig} on the right. Each change is written to the config at once.
 */
public final class ArmorModeOverlaySettingsScreen extends Screen {
    /**
     * MARGIN is kept on both outer sides and GAP between the two panels, which is why the usable
     * width in rebuild subtracts MARGIN twice and GAP once.
     */
    private static final int MARGIN = 12;
    private static final int GAP = 10;
    /**
     * Every row, toggle or slider, advances nextRowY by ROW_HEIGHT + ROW_GAP = 24, and the Reset
     * and Done buttons use the same height.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 4;

    private final Screen parent;
    /**
     * One Runnable per control, added in the same order as the controls; each one writes a single
     * default through that control's setter.
     */
    private final List<Runnable> resets = new ArrayList<>();
    /**
     * Computed by rebuild and read again by the render override, so the panel fills match the
     * widget positions; nextRowY is the running cursor for the next control row.
     */
    private int leftX, leftWidth, rightX, rightWidth, top, panelHeight, nextRowY;
    /** The preview texture of the last drawn frame; null when the compat renderer could not build one. */
    private ResourceLocation previewTexture;

    public ArmorModeOverlaySettingsScreen(final Screen parent) {
        super(Component.m_237113_("Armor Mode Overlay Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // All layout and widgets come from rebuild, so this override and the Reset button share
        // one code path.
        this.rebuild();
    }

    /** Rebuilds every widget, so after a reset the controls show the stored values. */
    private void rebuild() {
        this.m_169413_();
        // Cleared so a second rebuild does not run the previous layout's reset entries alongside
        // the new ones.
        this.resets.clear();
        // With f_96543_ = 400: available = 400 - 24 - 10 = 366, leftWidth = max(120, round(146.4))
        // = 146, rightWidth = 220, rightX = 12 + 146 + 10 = 168.
        final int available = this.f_96543_ - MARGIN * 2 - GAP;
        // The 120 floor keeps the preview panel from shrinking on narrow screens; whatever it
        // takes comes out of the right panel.
        this.leftWidth = Math.max(120, Math.round(available * 0.40F));
        this.rightWidth = available - this.leftWidth;
        this.leftX = MARGIN;
        this.rightX = this.leftX + this.leftWidth + GAP;
        this.top = 36;
        // With f_96544_ = 240 this is 240 - 36 - 12 = 192; the panel never drops below 180 however
        // short the screen is.
        this.panelHeight = Math.max(180, this.f_96544_ - this.top - 12);
        this.nextRowY = this.top + 6;
        // Controls are GAP narrower than the right panel: with rightWidth 220 each row is 210
        // wide.
        final int width = this.rightWidth - GAP;

        this.toggle(width, "Overlay enabled", NanoGeoClientConfig::armorModeOverlayEnabled,
                NanoGeoClientConfig::setArmorModeOverlayEnabled, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_ENABLED);
        // The slider works in doubles; the setter rounds to int, and 0 decimals makes the label
        // show the same rounded figure.
        this.slider(width, "Alpha", NanoGeoClientConfig::armorModeOverlayAlpha,
                value -> NanoGeoClientConfig.setArmorModeOverlayAlpha((int) Math.round(value)),
                0.0D, 255.0D, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_ALPHA, 0);
        this.slider(width, "Brightness", NanoGeoClientConfig::armorModeOverlayBrightness,
                value -> NanoGeoClientConfig.setArmorModeOverlayBrightness((float) value),
                0.0D, 4.0D, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_BRIGHTNESS, 2);
        this.slider(width, "Tint red", NanoGeoClientConfig::armorModeOverlayTintR,
                value -> NanoGeoClientConfig.setArmorModeOverlayTintR((float) value),
                0.0D, 2.0D, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_TINT_R, 2);
        this.slider(width, "Tint green", NanoGeoClientConfig::armorModeOverlayTintG,
                value -> NanoGeoClientConfig.setArmorModeOverlayTintG((float) value),
                0.0D, 2.0D, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_TINT_G, 2);
        this.slider(width, "Tint blue", NanoGeoClientConfig::armorModeOverlayTintB,
                value -> NanoGeoClientConfig.setArmorModeOverlayTintB((float) value),
                0.0D, 2.0D, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_TINT_B, 2);
        this.toggle(width, "First person", NanoGeoClientConfig::armorModeOverlayRenderInFirstPerson,
                NanoGeoClientConfig::setArmorModeOverlayRenderInFirstPerson,
                NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON);
        this.toggle(width, "Third person", NanoGeoClientConfig::armorModeOverlayRenderInThirdPerson,
                NanoGeoClientConfig::setArmorModeOverlayRenderInThirdPerson,
                NanoGeoClientConfig.DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON);
        this.slider(width, "Patch density", NanoGeoClientConfig::armorModePatchDensity,
                value -> NanoGeoClientConfig.setArmorModePatchDensity((float) value),
                0.0D, 1.0D, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_PATCH_DENSITY, 2);
        this.toggle(width, "Pulses", NanoGeoClientConfig::armorModePulseEnabled,
                NanoGeoClientConfig::setArmorModePulseEnabled, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_PULSE_ENABLED);
        this.slider(width, "Pulse interval (s)", NanoGeoClientConfig::armorModePulseIntervalSeconds,
                value -> NanoGeoClientConfig.setArmorModePulseIntervalSeconds((float) value),
                0.25D, 10.0D, NanoGeoClientConfig.DEFAULT_ARMOR_MODE_PULSE_INTERVAL_SECONDS, 2);

        // The button row sits 23 above the panel bottom: with top 36 and panelHeight 192 that is y
        // = 205.
        final int bottom = this.top + this.panelHeight - 23;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset"), button -> {
            // Iterates over a copy, so nothing that alters resets while the defaults are written
            // can disturb the loop.
            for (final Runnable reset : List.copyOf(this.resets)) {
                // Each entry calls one config setter; the NanoGeoClientConfig setters also save
                // the file, so one press of Reset saves eleven times, once per control.
                reset.run();
            }
            // Sliders take their start position from the getter only when constructed, so without
            // this rebuild they would keep showing the pre-reset values.
            this.rebuild();
        }).m_252987_(this.rightX, bottom, Math.min(110, this.rightWidth / 2), ROW_HEIGHT).m_253136_());
        // Done is right-aligned at a fixed 90 wide, while Reset is at most 110 wide or half the
        // panel, whichever is smaller.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> this.m_7379_())
                .m_252987_(this.rightX + this.rightWidth - 90, bottom, 90, ROW_HEIGHT).m_253136_());
    }

    private void toggle(final int width, final String label, final BooleanSupplier getter,
                        final Consumer<Boolean> setter, final boolean defaultValue) {
        this.m_142416_(Button.m_253074_(toggleText(label, getter.getAsBoolean()), pressed -> {
            // The new value is the negation of the stored one, read fresh from the getter, not a
            // flag held by the button.
            setter.accept(!getter.getAsBoolean());
            // The label is rebuilt from the getter again, so if the setter had no effect the
            // button keeps showing the unchanged value.
            pressed.m_93666_(toggleText(label, getter.getAsBoolean()));
        }).m_252987_(this.rightX, this.nextRowY, width, ROW_HEIGHT).m_253136_());
        // The default is captured when the row is built; the reset writes it through the same
        // setter the button uses.
        this.resets.add(() -> setter.accept(defaultValue));
        this.nextRowY += ROW_HEIGHT + ROW_GAP;
    }

    private void slider(final int width, final String label, final DoubleSupplier getter, final DoubleConsumer setter,
                        final double min, final double max, final double defaultValue, final int decimals) {
        // The slider starts at the stored value read right now, which is why a rebuild is needed
        // to show later external changes.
        this.m_142416_(new Slider(this.rightX, this.nextRowY, width, label, getter.getAsDouble(), min, max, decimals, setter));
        this.resets.add(() -> setter.accept(defaultValue));
        this.nextRowY += ROW_HEIGHT + ROW_GAP;
    }

    @Override
    public void m_88315_(final GuiGraphics gui, final int mouseX, final int mouseY, final float partialTick) {
        this.m_280273_(gui);
        gui.m_280509_(this.leftX, this.top, this.leftX + this.leftWidth, this.top + this.panelHeight, 0xD0121720);
        gui.m_280509_(this.rightX, this.top, this.rightX + this.rightWidth, this.top + this.panelHeight, 0xD0121720);
        // With leftWidth 146 and panelHeight 192 the preview is min(130, 148) = 130 square,
        // centred at previewX = 12 + (146 - 130) / 2 = 20.
        final int size = Math.max(16, Math.min(this.leftWidth - 16, this.panelHeight - 44));
        final int previewX = this.leftX + (this.leftWidth - size) / 2;
        final int previewY = this.top + 22;
        gui.m_280509_(previewX, previewY, previewX + size, previewY + size, 0xFF080B0F);
        // The preview animates on wall-clock time, in ticks, through the compat renderer's own
        // preview texture with the configured tint and alpha.
        final float shimmerTicks = (Util.m_137550_() % 100_000L) / 50.0F;
        // Runs on every frame, so the field always holds the texture returned for the latest
        // frame, or null.
        this.previewTexture = NanoGeoArmorModeDynamicTextureCompatRenderer.prepareAndGetPreviewBaseCompositeTexture(shimmerTicks);
        if (this.previewTexture != null) {
            gui.m_280163_(this.previewTexture, previewX, previewY, 0.0F, 0.0F, size, size, size, size);
        }
        // The panel fills and the preview are drawn before super, so the widgets paint over them.
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        gui.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 14, 0xFFFFFF);
        gui.m_280056_(this.f_96547_, "Live overlay preview", this.leftX + 8, this.top + 7, 0xCFE7FF, false);
        if (this.previewTexture == null) {
            gui.m_280137_(this.f_96547_, "Preview unavailable", this.leftX + this.leftWidth / 2, previewY + size / 2, 0xFF8080);
        }
    }

    /** The texture the preview drew in the last frame. */
    public ResourceLocation previewTexture() {
        // Null until the first frame is drawn, and null again after any frame where no texture
        // came back.
        return this.previewTexture;
    }

    @Override
    public void m_7379_() {
        // The parent is passed on as given, including a null one.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private static Component toggleText(final String label, final boolean value) {
        return Component.m_237113_(label + ": " + (value ? "ON" : "OFF"));
    }

    /** A slider showing its value with a fixed number of decimals; every change goes to the config. */
    private static final class Slider extends AbstractSliderButton {
        private final String label;
        private final double min;
        private final double max;
        private final int decimals;
        private final DoubleConsumer consumer;

        private Slider(final int x, final int y, final int width, final String label, final double current,
                       final double min, final double max, final int decimals, final DoubleConsumer consumer) {
            // The stored value is turned into a 0..1 fraction and clamped: Alpha 255 on 0..255
            // gives 1.0, and a stored value below min still gives 0.
            super(x, y, width, ROW_HEIGHT, Component.m_237119_(), Mth.m_14008_((current - min) / (max - min), 0.0D, 1.0D));
            this.label = label;
            this.min = min;
            this.max = max;
            this.decimals = decimals;
            this.consumer = consumer;
            this.m_5695_();
        }

        private double current() {
            // Maps f_93577_ linearly back onto min..max: 0.5 on the Alpha slider gives 0 + 0.5 *
            // 255 = 127.5.
            return this.min + this.f_93577_ * (this.max - this.min);
        }

        @Override
        protected void m_5695_() {
            // Locale.ROOT keeps a dot as the decimal mark; with 0 decimals 127.5 is shown as 128,
            // and with 2 decimals 1.0 is shown as 1.00.
            this.m_93666_(Component.m_237113_(this.label + ": "
                    + String.format(Locale.ROOT, "%." + this.decimals + "f", this.current())));
        }

        @Override
        protected void m_5697_() {
            // The consumer receives the unrounded double; any rounding or narrowing happens in the
            // lambda built by rebuild.
            this.consumer.accept(this.current());
        }
    }
}
