// Stand-in for Minecraft's AbstractWidget: a rectangle with a message that can be clicked and drawn.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int f_93618_;
    protected int f_93619_;
    private Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public int m_5711_() {
        return f_93618_;
    }

    public int m_93694_() {
        return f_93619_;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** Called when the widget is clicked at this point. */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /**
     * No click sound plays here; Minecraft plays one before onClick.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !m_5953_(mouseX, mouseY)) {
            return false;
        }
        m_5716_(mouseX, mouseY);
        return true;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /**
     * Draws a plain grey box, darker when inactive, with the centred message; Minecraft's widgets
     * draw themselves through renderWidget.
     */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        guiGraphics.m_280509_(x, y, x + f_93618_, y + f_93619_, f_93623_ ? 0xFF404040 : 0xFF202020);
        guiGraphics.m_280653_(Minecraft.m_91087_().f_91062_, message, x + f_93618_ / 2, y + (f_93619_ - 8) / 2, 0xFFFFFF);
    }
}
