// Stand-in for Minecraft's OptionInstance: one option value (for example mouse sensitivity).
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initialValue) {
        this.key = key;
        this.value = initialValue;
    }

    public T m_231551_() {
        return value;
    }

    public void m_231514_(T value) {
        // No validation or change callback, unlike Minecraft.
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
