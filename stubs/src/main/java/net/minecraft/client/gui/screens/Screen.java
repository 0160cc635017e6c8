// Stand-in for Minecraft's Screen: a titled screen that builds its widgets in init, hands them clicks, drags,
// scrolls and keys, draws them, and closes back to no screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen {
    private static boolean shiftDown;
    private static boolean controlDown;

    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** The state of the modifier keys that the static queries report (the launcher's hold/release lines). */
    public static void setModifierKeys(boolean shift, boolean control) {
        shiftDown = shift;
        controlDown = control;
    }

    public static boolean m_96638_() {
        return shiftDown;
    }

    public static boolean m_96637_() {
        return controlDown;
    }

    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_169413_() {
        widgets.clear();
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /**
     * No widget takes focus, and the clicked widget becomes the drag target for any button;
     * Minecraft drags only with the left.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                dragging = widget;
                return true;
            }
        }
        return false;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging != null && dragging.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Release goes to the pressed widget, not, as in Minecraft, to the one under the mouse.
     */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        AbstractWidget released = dragging;
        dragging = null;
        return released != null && released.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_5953_(mouseX, mouseY) && widget.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only Escape is handled; Minecraft also moves focus with Tab and arrows.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    public boolean m_6913_() {
        return true;
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    public void m_7861_() {
    }
}
