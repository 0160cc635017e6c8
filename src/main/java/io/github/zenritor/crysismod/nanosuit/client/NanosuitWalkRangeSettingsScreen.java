/*
 * Shows two sliders that set NanosuitHudOverlay's maximum walk offsets on X and Y, each covering 0
 * to 80, plus Reset and Done buttons. Each slider move calls the overlay setter at once. Reset
 * pushes DEFAULT_X and DEFAULT_Y down the same path, and Done only returns to the parent screen
 * without saving anything itself.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class NanosuitWalkRangeSettingsScreen extends Screen {
    private static final float MIN_VALUE = 0.0F;
    private static final float MAX_VALUE = 80.0F;

    /**
     * Values written by Reset; both lie inside 0..80 and show as 55.38 and 64.25.
     */
    private static final float DEFAULT_X = 55.377357F;
    private static final float DEFAULT_Y = 64.245285F;

    private final Screen parent;
    private RangeSlider xSlider;
    private RangeSlider ySlider;

    public NanosuitWalkRangeSettingsScreen(Screen parent) {
        super(Component.m_237113_("Nanosuit Walk Range"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int panelWidth = 240;
        // Centres a 240-wide, 110 span; sliders are 220 wide at left + 10, leaving 10 on each
        // side, with rows 26 apart at top + 14 and top + 40.
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - 110) / 2;

        this.xSlider = this.m_142416_(new RangeSlider(
                left + 10,
                top + 14,
                220,
                20,
                Component.m_237113_("Walk Range X"),
                NanosuitHudOverlay.getMaxWalkOffsetX(),
                NanosuitHudOverlay::setMaxWalkOffsetX
        ));

        this.ySlider = this.m_142416_(new RangeSlider(
                left + 10,
                top + 40,
                220,
                20,
                Component.m_237113_("Walk Range Y"),
                NanosuitHudOverlay.getMaxWalkOffsetY(),
                NanosuitHudOverlay::setMaxWalkOffsetY
        ));

        // Reset goes through setActualValue, so the overlay setters run and the labels update, not
        // only the slider positions.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("Reset"),
                button -> {
                    this.xSlider.setActualValue(DEFAULT_X);
                    this.ySlider.setActualValue(DEFAULT_Y);
                }
        ).m_252987_(left + 10, top + 72, 106, 20).m_253136_());

        // At left + 124 with width 106, the button ends at left + 230, matching Reset's margin of
        // 10.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("Done"),
                button -> this.m_7379_()
        ).m_252987_(left + 124, top + 72, 106, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 66, 0xFFFFFF);
    }

    @Override
    public void m_7379_() {
        // This method neither checks f_96541_ for null nor saves anything; it only hands back the
        // parent.
        this.f_96541_.m_91152_(this.parent);
    }

    /**
     * Slider fixed to this screen's MIN_VALUE..MAX_VALUE range, with its position kept as a 0..1
     * fraction in f_93577_.
     */
    private static final class RangeSlider extends AbstractSliderButton {
        private final Component baseLabel;
        private final Consumer<Float> onValueChanged;

        private RangeSlider(int x, int y, int width, int height, Component baseLabel, float initialValue, Consumer<Float> onValueChanged) {
            super(x, y, width, height, Component.m_237119_(), normalize(initialValue));
            this.baseLabel = baseLabel;
            this.onValueChanged = onValueChanged;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            float value = denormalize(this.f_93577_);
            this.m_93666_(Component.m_237113_(this.baseLabel.getString() + ": " + String.format(Locale.ROOT, "%.2f", value)));
        }

        @Override
        protected void m_5697_() {
            this.onValueChanged.accept(denormalize(this.f_93577_));
        }

        private void setActualValue(float actual) {
            this.f_93577_ = normalize(actual);
            this.m_5697_();
            this.m_5695_();
        }

        /**
         * 40 gives 40 / 80 = 0.5, and denormalize(0.5) gives back 40; both directions pass the
         * fraction through Mth.m_14036_ with 0 and 1.
         */
        private static double normalize(float actual) {
            return Mth.m_14036_((actual - MIN_VALUE) / (MAX_VALUE - MIN_VALUE), 0.0F, 1.0F);
        }

        private static float denormalize(double normalized) {
            return Mth.m_14036_((float) normalized, 0.0F, 1.0F) * (MAX_VALUE - MIN_VALUE) + MIN_VALUE;
        }
    }
}
