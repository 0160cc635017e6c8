// Stand-in for Minecraft's CompoundTag: named values, read with defaults when missing or of another type.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here; the game's tag uses a HashMap, so its order differs.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private Object value(String key) {
        return tags.get(key) instanceof ValueTag v ? v.value() : null;
    }

    public Tag m_128365_(String key, Tag tag) {
        // A null tag is stored here; the game rejects it with an IllegalArgumentException.
        return tags.put(key, tag);
    }

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key) {
        return m_128441_(key);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public void m_128350_(String key, float value) {
        tags.put(key, new ValueTag(value));
    }

    public float m_128457_(String key) {
        return value(key) instanceof Number n ? n.floatValue() : 0.0F;
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new ValueTag(value));
    }

    public double m_128459_(String key) {
        return value(key) instanceof Number n ? n.doubleValue() : 0.0D;
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag(value));
    }

    public int m_128451_(String key) {
        return value(key) instanceof Number n ? n.intValue() : 0;
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag(value));
    }

    public long m_128454_(String key) {
        return value(key) instanceof Number n ? n.longValue() : 0L;
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new ValueTag(value));
    }

    public String m_128461_(String key) {
        return value(key) instanceof String s ? s : "";
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ValueTag((byte) (value ? 1 : 0)));
    }

    public boolean m_128471_(String key) {
        return value(key) instanceof Number n && n.byteValue() != 0;
    }

    public void m_128362_(String key, UUID value) {
        tags.put(key, new ValueTag(value));
    }

    public UUID m_128342_(String key) {
        // A missing key gives null here, where the game's getUUID throws instead.
        return value(key) instanceof UUID u ? u : null;
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public CompoundTag copy() {
        return m_6426_();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
