/*
 * Builds a panel of nine sliders plus Reset and Done buttons that edit the static values held by
 * NanosuitPerspectiveDebugOverlay. Each slider starts from an overlay getter and sends every
 * change straight back through the matching setter, so the overlay sees edits while the sliders
 * move. Values are written to config only when m_7379_ calls persistAllToConfig. Reset asks the
 * overlay for its defaults and then reads every value back into the sliders. Both slider classes
 * keep a 0..1 fraction in f_93577_ and convert to and from their own min..max range on each read
 * and write.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class NanosuitPerspectiveDebugSettingsScreen extends Screen {
    /**
     * Bounds handed to each slider, which maps its 0..1 position linearly onto min..max; the
     * offset sliders, for example, span 1000 units, so one tenth of the track moves the value by
     * 100.
     */
    private static final int MIN_OFFSET = -500;
    private static final int MAX_OFFSET = 500;
    private static final float MIN_SCALE = 0.2F;
    private static final float MAX_SCALE = 4.0F;
    private static final float MIN_ROTATION = -80.0F;
    private static final float MAX_ROTATION = 80.0F;
    private static final float MIN_TILT = -3.0F;
    private static final float MAX_TILT = 3.0F;
    private static final float MIN_VERTICAL_SKEW_DOWN = -1.2F;
    private static final float MAX_VERTICAL_SKEW_DOWN = 1.2F;
    private static final float MIN_TEXT_SIZE = 0.5F;
    private static final float MAX_TEXT_SIZE = 6.0F;
    private static final float MIN_SPACING = 0.0F;
    private static final float MAX_SPACING = 6.0F;

    /**
     * Screen passed to f_96541_.m_91152_ when m_7379_ runs.
     */
    private final Screen parent;
    /**
     * Slider references are kept only so syncSlidersFromOverlay can move them after Reset; they
     * stay null until m_7856_ has run.
     */
    private IntSlider xSlider;
    private IntSlider ySlider;
    private FloatSlider scaleXSlider;
    private FloatSlider scaleYSlider;
    private FloatSlider rotationSlider;
    private FloatSlider tiltSlider;
    private FloatSlider verticalSkewSlider;
    private FloatSlider textSizeSlider;
    private FloatSlider spacingSlider;

    public NanosuitPerspectiveDebugSettingsScreen(Screen parent) {
        super(Component.m_237113_("Perspective Debug HUD"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Runs before any getter below is read, so the sliders start from values taken after the
        // config is loaded.
        NanosuitPerspectiveDebugOverlay.ensureConfigLoaded();
        int panelWidth = 360;
        // Centres a 360-wide span in f_96543_ and a 266 span in f_96544_; with f_96543_ = 854 the
        // left edge is (854 - 360) / 2 = 247, and the sliders sit 10 in from each side with width
        // 340.
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - 266) / 2;
        int sliderWidth = panelWidth - 20;

        int sliderX = left + 10;
        int row = top + 14;
        // Rows advance 22 per slider (20 high plus a gap of 2); after the ninth slider, row is top
        // + 14 + 8 * 22 = top + 190, which the two buttons offset from.
        int step = 22;

        // m_142416_ hands back the slider it was given, and that object is kept in the field; the
        // method reference means each move calls setOffsetX with the rounded integer.
        this.xSlider = this.m_142416_(new IntSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Pos X (RightHud)",
                NanosuitPerspectiveDebugOverlay.getOffsetX(),
                MIN_OFFSET,
                MAX_OFFSET,
                NanosuitPerspectiveDebugOverlay::setOffsetX
        ));
        row += step;
        this.ySlider = this.m_142416_(new IntSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Pos Y (RightHud)",
                NanosuitPerspectiveDebugOverlay.getOffsetY(),
                MIN_OFFSET,
                MAX_OFFSET,
                NanosuitPerspectiveDebugOverlay::setOffsetY
        ));
        row += step;
        this.scaleXSlider = this.m_142416_(new FloatSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Scale X",
                NanosuitPerspectiveDebugOverlay.getScaleX(),
                MIN_SCALE,
                MAX_SCALE,
                NanosuitPerspectiveDebugOverlay::setScaleX
        ));
        row += step;
        this.scaleYSlider = this.m_142416_(new FloatSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Scale Y",
                NanosuitPerspectiveDebugOverlay.getScaleY(),
                MIN_SCALE,
                MAX_SCALE,
                NanosuitPerspectiveDebugOverlay::setScaleY
        ));
        row += step;
        this.rotationSlider = this.m_142416_(new FloatSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Rotation",
                NanosuitPerspectiveDebugOverlay.getRotationDeg(),
                MIN_ROTATION,
                MAX_ROTATION,
                NanosuitPerspectiveDebugOverlay::setRotationDeg
        ));
        row += step;
        this.tiltSlider = this.m_142416_(new FloatSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Tilt",
                NanosuitPerspectiveDebugOverlay.getTilt(),
                MIN_TILT,
                MAX_TILT,
                NanosuitPerspectiveDebugOverlay::setTilt
        ));
        row += step;
        this.verticalSkewSlider = this.m_142416_(new FloatSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Vertical Skew Down",
                NanosuitPerspectiveDebugOverlay.getVerticalSkewDown(),
                MIN_VERTICAL_SKEW_DOWN,
                MAX_VERTICAL_SKEW_DOWN,
                NanosuitPerspectiveDebugOverlay::setVerticalSkewDown
        ));
        row += step;
        this.textSizeSlider = this.m_142416_(new FloatSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Text Size",
                NanosuitPerspectiveDebugOverlay.getTextSize(),
                MIN_TEXT_SIZE,
                MAX_TEXT_SIZE,
                NanosuitPerspectiveDebugOverlay::setTextSize
        ));
        row += step;
        this.spacingSlider = this.m_142416_(new FloatSlider(
                sliderX,
                row,
                sliderWidth,
                20,
                "Layer Spacing",
                NanosuitPerspectiveDebugOverlay.getLayerSpacing(),
                MIN_SPACING,
                MAX_SPACING,
                NanosuitPerspectiveDebugOverlay::setLayerSpacing
        ));

        // Reset restores overlay defaults and then reads them into the sliders; syncing goes
        // through setActualValue, which also sends each value back through its setter after the
        // normalize and denormalize round trip, so integer values come back rounded.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("Reset"),
                button -> {
                    NanosuitPerspectiveDebugOverlay.resetDefaults();
                    this.syncSlidersFromOverlay();
                }
        ).m_252987_(left + 10, row + 28, 166, 20).m_253136_());

        // At left + 360 - 176 = left + 184 with width 166, the button ends 10 before the panel's
        // right edge, matching Reset's margin of 10; both sit 28 below the last slider row.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("Done"),
                button -> this.m_7379_()
        ).m_252987_(left + panelWidth - 176, row + 28, 166, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs before super so that what super draws lands over it; the two text lines
        // are drawn last, at 128 and 116 above half of f_96544_.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 128, 0xFFFFFF);
        guiGraphics.m_280137_(this.f_96547_, "Live preview follows RightHud inertia group", this.f_96543_ / 2, this.f_96544_ / 2 - 116, 0x8DD7DD);
    }

    @Override
    public void m_7379_() {
        // Saving and returning to the parent both happen only when f_96541_ is non-null, so in the
        // null case this method neither persists nor leaves.
        if (this.f_96541_ != null) {
            NanosuitPerspectiveDebugOverlay.persistAllToConfig();
            this.f_96541_.m_91152_(this.parent);
        }
    }

    /**
     * Depends on m_7856_ having run, because it dereferences every slider field.
     */
    private void syncSlidersFromOverlay() {
        this.xSlider.setActualValue(NanosuitPerspectiveDebugOverlay.getOffsetX());
        this.ySlider.setActualValue(NanosuitPerspectiveDebugOverlay.getOffsetY());
        this.scaleXSlider.setActualValue(NanosuitPerspectiveDebugOverlay.getScaleX());
        this.scaleYSlider.setActualValue(NanosuitPerspectiveDebugOverlay.getScaleY());
        this.rotationSlider.setActualValue(NanosuitPerspectiveDebugOverlay.getRotationDeg());
        this.tiltSlider.setActualValue(NanosuitPerspectiveDebugOverlay.getTilt());
        this.verticalSkewSlider.setActualValue(NanosuitPerspectiveDebugOverlay.getVerticalSkewDown());
        this.textSizeSlider.setActualValue(NanosuitPerspectiveDebugOverlay.getTextSize());
        this.spacingSlider.setActualValue(NanosuitPerspectiveDebugOverlay.getLayerSpacing());
    }

    /**
     * Slider over an integer range: f_93577_ holds the position as a fraction from 0 to 1, and min
     * and max give the range it maps onto.
     */
    private static final class IntSlider extends AbstractSliderButton {
        private final String label;
        private final int min;
        private final int max;
        private final IntConsumer onChanged;

        private IntSlider(int x, int y, int width, int height, String label, int initialValue,
                          int min, int max, IntConsumer onChanged) {
            // super gets the normalized start position; m_5695_ is called at the end because the
            // label needs label, min and max, which are set only after super returns.
            super(x, y, width, height, Component.m_237119_(), normalize(initialValue, min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChanged = onChanged;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            int value = denormalize(this.f_93577_, this.min, this.max);
            this.m_93666_(Component.m_237113_(this.label + ": " + value));
        }

        @Override
        protected void m_5697_() {
            // Sends the current position, turned back into an int, to onChanged.
            this.onChanged.accept(denormalize(this.f_93577_, this.min, this.max));
        }

        /**
         * Moves the slider from code: sets the fraction, fires onChanged as a drag would, then
         * rebuilds the label text.
         */
        private void setActualValue(int actual) {
            this.f_93577_ = normalize(actual, this.min, this.max);
            this.m_5697_();
            this.m_5695_();
        }

        /**
         * With bounds -500..500, an in-range 100 gives (100 + 500) / 1000 = 0.6; the double cast
         * stops integer division from turning the fraction into 0.
         */
        private static double normalize(int actual, int min, int max) {
            int clamped = Mth.m_14045_(actual, min, max);
            return (clamped - min) / (double) (max - min);
        }

        /**
         * Inverse of normalize: 0.6 gives -500 + 0.6 * 1000 = 100, and Math.round snaps positions
         * between integers to the nearest one, so 100.4 becomes 100.
         */
        private static int denormalize(double normalized, int min, int max) {
            double clamped = Mth.m_14036_((float) normalized, 0.0F, 1.0F);
            return Math.round((float) (min + clamped * (max - min)));
        }
    }

    /**
     * Same scheme as IntSlider but over a float range, with the label showing two decimals.
     */
    private static final class FloatSlider extends AbstractSliderButton {
        private final String label;
        private final float min;
        private final float max;
        private final Consumer<Float> onChanged;

        private FloatSlider(int x, int y, int width, int height, String label, float initialValue,
                            float min, float max, Consumer<Float> onChanged) {
            super(x, y, width, height, Component.m_237119_(), normalize(initialValue, min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChanged = onChanged;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            float value = denormalize(this.f_93577_, this.min, this.max);
            // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
            this.m_93666_(Component.m_237113_(this.label + ": " + String.format(Locale.ROOT, "%.2f", value)));
        }

        @Override
        protected void m_5697_() {
            this.onChanged.accept(denormalize(this.f_93577_, this.min, this.max));
        }

        private void setActualValue(float actual) {
            this.f_93577_ = normalize(actual, this.min, this.max);
            this.m_5697_();
            this.m_5695_();
        }

        /**
         * For the scale bounds 0.2..4.0, a value of 1.0 maps to 0.8 / 3.8 ≈ 0.2105; min and max
         * must differ or this divides by zero, which every bound pair above satisfies.
         */
        private static double normalize(float actual, float min, float max) {
            float clamped = Mth.m_14036_(actual, min, max);
            return (clamped - min) / (max - min);
        }

        /**
         * Inverse: 0.2105 * 3.8 + 0.2 ≈ 1.0, shown in the label as 1.00.
         */
        private static float denormalize(double normalized, float min, float max) {
            return Mth.m_14036_((float) normalized, 0.0F, 1.0F) * (max - min) + min;
        }
    }
}
