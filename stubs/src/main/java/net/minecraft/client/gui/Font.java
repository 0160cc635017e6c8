// Stand-in for Minecraft's Font: a fixed-width font (6 px a character, 9 px a line), enough to lay text out.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int f_92710_ = 9;
    public final int f_205743_ = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(String text) {
        return m_92895_(text);
    }

    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }
}
