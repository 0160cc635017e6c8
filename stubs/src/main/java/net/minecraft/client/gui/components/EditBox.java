// Stand-in for Minecraft's EditBox: a text field holding its value (cut to the maximum length) and a hint.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
        }
    }

    /**
     * Unlike Minecraft, no filter can reject the text and no responder is told of the change.
     */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() {
        return value;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            guiGraphics.drawString(null, value.isEmpty() && hint != null ? hint.getString() : value, m_252754_(), m_252907_(), 0xFFFFFF);
        }
    }
}
