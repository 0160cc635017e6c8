// Stand-in for Minecraft's MutableComponent: text plus siblings and a style; translatable text shows its key
// (and arguments), since no language file is loaded here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130946_(String more) {
        return m_7220_(Component.m_237113_(more));
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(Component sibling) {
        return m_7220_(sibling);
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... format) {
        formats.addAll(Arrays.asList(format));
        return this;
    }

    public List<ChatFormatting> formats() {
        return formats;
    }

    public String translationKey() {
        return key;
    }

    @Override
    public String m_6111_() {
        // Translatable text shows its key, and any arguments joined in brackets, e.g. key "a.b"
        // with args 1 and "x" gives "a.b[1, x]"; Minecraft looks the key up in the loaded language
        // and fills the arguments into the translated string.
        String own = text != null ? text
                : args.length == 0 ? key
                : key + Arrays.stream(args).map(a -> a instanceof Component c ? c.m_6111_() : String.valueOf(a))
                        .collect(Collectors.joining(", ", "[", "]"));
        StringBuilder out = new StringBuilder(own);
        for (Component sibling : siblings) {
            out.append(sibling.m_6111_());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return m_6111_();
    }
}
