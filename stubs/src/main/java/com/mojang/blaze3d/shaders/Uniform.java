// Stand-in for Mojang's shader Uniform: a named uniform that keeps the values last set on it; nothing is sent to a GPU.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final String name;
    private final float[] floats;
    private final int[] ints;

    public Uniform(String name, int count, boolean integer) {
        this.name = name;
        this.floats = integer ? new float[0] : new float[Math.max(1, count)];
        this.ints = integer ? new int[Math.max(1, count)] : new int[0];
    }

    @Override
    public String toString() {
        return name;
    }

    public void m_5985_(float value) {
        if (floats.length > 0) {
            floats[0] = value;
        }
    }

    public void m_142617_(int value) {
        if (ints.length > 0) {
            ints[0] = value;
        }
    }

    public void m_5941_(float[] values) {
        System.arraycopy(values, 0, floats, 0, Math.min(values.length, floats.length));
    }

    public void m_7971_(float x, float y) {
        m_5941_(new float[] {x, y});
    }

    public void m_5805_(float x, float y, float z, float w) {
        m_5941_(new float[] {x, y, z, w});
    }

    public float[] floatValues() {
        return floats.clone();
    }

    public int[] intValues() {
        return ints.clone();
    }
}
