// Stand-in for Minecraft's GuiGraphics: records the text, rectangles, textures and items drawn, so a frame can be
// printed and checked; nothing reaches a GPU.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    /** One thing drawn: kind is "text", "fill", "blit" or "item"; text holds the string, texture or item. */
    public record Drawn(String kind, String text, int x, int y, int width, int height, int color) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> "text \"" + text + "\" at " + x + "," + y;
                case "fill" -> "fill " + x + "," + y + " " + width + "x" + height + " #" + Integer.toHexString(color);
                default -> kind + " " + text + " at " + x + "," + y + " " + width + "x" + height;
            };
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind().equals("text")).map(Drawn::text).toList();
    }

    public void clear() {
        drawn.clear();
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public PoseStack pose() {
        return m_280168_();
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        m_280509_(x1, y1, x2, y2, color);
    }

    /**
     * The shadow flag is ignored: only the text, position, fixed-width size and colour are
     * recorded.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn("text", text, x, y, font.m_92895_(text), font.f_92710_, color));
        return x + font.m_92895_(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text, x, y, color, shadow);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /**
     * The u, v and texture size that choose the part of the texture drawn are ignored; only the
     * texture and screen rectangle are recorded.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        drawn.add(new Drawn("blit", String.valueOf(texture), x, y, width, height, 0xFFFFFFFF));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        m_280163_(texture, x, y, u, v, width, height, texWidth, texHeight);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item", String.valueOf(stack), x, y, 16, 16, 0xFFFFFFFF));
    }

    /**
     * Empty in this stub; Minecraft's setColor tints everything drawn after it.
     */
    public void m_280246_(float red, float green, float blue, float alpha) {
    }

    public void setColor(float red, float green, float blue, float alpha) {
        m_280246_(red, green, blue, alpha);
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    public void m_280618_() {
    }
}
