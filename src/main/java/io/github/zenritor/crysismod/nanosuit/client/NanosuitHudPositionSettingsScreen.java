/*
 * Settings screen that moves the RightHud with two integer sliders over -2000..2000. Each value a
 * slider reports through m_5697_ goes straight to NanosuitHudOverlay's offset setters, so there is
 * no separate apply or cancel step. Reset sets both sliders to the defaults through the same
 * callback path, and Done or closing returns to the parent screen.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class NanosuitHudPositionSettingsScreen extends Screen
{
    /**
     * Slider range and the values Reset restores; -28 normalizes to 0.493 and -8 to 0.498.
     */
    private static final int MIN_VALUE = -2000;
    private static final int MAX_VALUE = 2000;
    private static final int DEFAULT_X = -28;
    private static final int DEFAULT_Y = -8;

    private final Screen parent;
    private IntRangeSlider xSlider;
    private IntRangeSlider ySlider;

    public NanosuitHudPositionSettingsScreen(Screen parent)
    {
        super(Component.m_237113_("Nanosuit RightHud Position"));
        this.parent = parent;
    }

    /**
     * Lays out a 280-wide panel centered horizontally, with its top placed as if it were 120 tall.
     * Sliders sit at top + 14 and top + 40, and the two 126-wide buttons at top + 76 leave an
     * 8-pixel gap so together they span the sliders' 260 width.
     */
    @Override
    protected void m_7856_()
    {
        int panelWidth = 280;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - 120) / 2;

        this.xSlider = this.m_142416_(new IntRangeSlider(
                left + 10,
                top + 14,
                260,
                20,
                "RightHud X",
                NanosuitHudOverlay.getHudOffsetX(),
                NanosuitHudOverlay::setHudOffsetX));

        this.ySlider = this.m_142416_(new IntRangeSlider(
                left + 10,
                top + 40,
                260,
                20,
                "RightHud Y",
                NanosuitHudOverlay.getHudOffsetY(),
                NanosuitHudOverlay::setHudOffsetY));

        // setActualValue also fires the callback, so Reset moves the HUD right away, not just the
        // slider.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset"), button ->
        {
            this.xSlider.setActualValue(DEFAULT_X);
            this.ySlider.setActualValue(DEFAULT_Y);
        }).m_252987_(left + 10, top + 76, 126, 20).m_253136_());

        // Done uses the same m_7379_ override as closing, returning to parent.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> this.m_7379_())
                .m_252987_(left + 144, top + 76, 126, 20).m_253136_());
    }

    /**
     * Draws the background first, then the widgets, then the title centered 70 above mid-height,
     * which is about 10 pixels above the panel top computed in m_7856_.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 70, 0xFFFFFF);
    }

    @Override
    public void m_7379_()
    {
        // If f_96541_ is null nothing happens and this screen stays in place.
        if (this.f_96541_ != null)
        {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    /**
     * Slider whose stored f_93577_ is normalized to 0..1, while labels and callbacks use the
     * integer range.
     */
    private static final class IntRangeSlider extends AbstractSliderButton
    {
        private final String label;
        private final IntConsumer onValueChanged;

        private IntRangeSlider(int x, int y, int width, int height, String label, int initialValue, IntConsumer onValueChanged)
        {
            super(x, y, width, height, Component.m_237119_(), normalize(initialValue));
            this.label = label;
            this.onValueChanged = onValueChanged;
            // Called here so the label shows the initial value instead of the message passed to
            // super.
            this.m_5695_();
        }

        @Override
        protected void m_5695_()
        {
            this.m_93666_(Component.m_237113_(this.label + ": " + denormalize(this.f_93577_)));
        }

        @Override
        protected void m_5697_()
        {
            this.onValueChanged.accept(denormalize(this.f_93577_));
        }

        /**
         * Writes the normalized value directly, then fires the callback and refreshes the label.
         */
        private void setActualValue(int actual)
        {
            this.f_93577_ = normalize(actual);
            this.m_5697_();
            this.m_5695_();
        }

        /**
         * Maps -2000..2000 onto 0..1 after the bounds passed to Mth.m_14045_; -28 gives 1972 /
         * 4000 = 0.493.
         */
        private static double normalize(int actual)
        {
            float clamped = Mth.m_14045_(actual, MIN_VALUE, MAX_VALUE);
            return (clamped - MIN_VALUE) / (double) (MAX_VALUE - MIN_VALUE);
        }

        /**
         * Inverse of normalize with rounding, so 0.493 returns -2000 + 1972 = -28.
         */
        private static int denormalize(double normalized)
        {
            double clamped = Mth.m_14036_((float) normalized, 0.0F, 1.0F);
            return Math.round((float) (MIN_VALUE + clamped * (MAX_VALUE - MIN_VALUE)));
        }
    }
}
