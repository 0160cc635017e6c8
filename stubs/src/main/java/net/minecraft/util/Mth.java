// Stand-in for Minecraft's Mth math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;

    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return m_14045_(value, min, max);
    }

    public static float clamp(float value, float min, float max) {
        return m_14036_(value, min, max);
    }

    public static double clamp(double value, double min, double max) {
        return m_14008_(value, min, max);
    }

    public static float lerp(float delta, float start, float end) {
        return m_14179_(delta, start, end);
    }

    public static int floor(float value) {
        return m_14143_(value);
    }

    public static int ceil(float value) {
        return m_14167_(value);
    }

    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static long m_14053_(long value, long min, long max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float m_14031_(float value) {
        // Exact sine here; Minecraft's version reads a 65536-entry lookup table, so results can
        // differ slightly.
        return (float) Math.sin(value);
    }

    public static float m_14089_(float value) {
        // Exact cosine here; Minecraft's version uses the same lookup table as its sine, so
        // results can differ slightly.
        return (float) Math.cos(value);
    }

    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }

    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public static double m_14175_(double degrees) {
        double wrapped = degrees % 360.0D;
        if (wrapped >= 180.0D) {
            wrapped -= 360.0D;
        }
        if (wrapped < -180.0D) {
            wrapped += 360.0D;
        }
        return wrapped;
    }

    public static float m_14154_(float value) {
        return Math.abs(value);
    }

    public static float m_14187_(float value) {
        return value - (float) Math.floor(value);
    }

    public static double m_14185_(double value) {
        return value - Math.floor(value);
    }

    public static float m_14189_(float delta, float start, float end) {
        return m_14179_(delta, start, end);
    }

    public static float m_14207_(float value) {
        return value * value;
    }

    public static double m_144952_(double value) {
        return value * value;
    }

    public static float m_184631_(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return m_14179_((value - fromMin) / (fromMax - fromMin), toMin, toMax);
    }

    public static double m_144851_(double value, double fromMin, double fromMax, double toMin, double toMax) {
        return m_14139_((value - fromMin) / (fromMax - fromMin), toMin, toMax);
    }

    public static float m_144920_(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return m_14179_(m_14036_((value - fromMin) / (fromMax - fromMin), 0.0F, 1.0F), toMin, toMax);
    }

    public static float m_14148_(float current, float target, float maxStep) {
        float delta = m_14177_(target - current);
        return current + m_14036_(delta, -maxStep, maxStep);
    }

    public static int m_14167_(double value) {
        return (int) Math.ceil(value);
    }

    public static float m_14136_(double y, double x) {
        // Exact Math.atan2 here; Minecraft's version is a table-based approximation, so angles can
        // differ slightly.
        return (float) Math.atan2(y, x);
    }

    public static int m_14169_(float r, float g, float b) {
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }
}
