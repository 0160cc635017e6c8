// Stand-in for Minecraft's AbstractSliderButton: a widget holding a value in 0..1, set by clicks and drags along it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    /** Sets the value (clamped to 0..1); when it changes the subclass applies it and updates its label. */
    public void m_93611_(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0D, Math.min(1.0D, value));
        if (old != f_93577_) {
            m_5697_();
        }
        m_5695_();
    }

    public double value() {
        return f_93577_;
    }

    private void setValueFromMouse(double mouseX) {
        m_93611_((mouseX - (m_252754_() + 4)) / (double) (f_93618_ - 8));
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) {
            return false;
        }
        setValueFromMouse(mouseX);
        return true;
    }
}
