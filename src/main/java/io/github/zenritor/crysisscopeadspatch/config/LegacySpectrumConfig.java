/*
 * Keeps two client settings in static volatile fields: the held-item thermal opacity and a switch
 * for the optimized TACZ capture. Both are read once, during class initialization, from a
 * properties file at config/crysisscopefix-client.properties under the working directory. Readers
 * get the fields without locking. Each synchronized setter first updates its own field and then
 * rewrites the whole file with the current values of both fields. A missing, unreadable or
 * malformed value falls back to its default, and opacity is always kept in 0.0 to 1.0.
 */
package io.github.zenritor.crysisscopeadspatch.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.slf4j.Logger;

public final class LegacySpectrumConfig {
    public static final double DEFAULT_HELD_ITEM_OPACITY = 1.0D;

    /** Captures only supported TACZ first-person weapon sections; scope passes stay legacy. */
    public static final boolean DEFAULT_OPTIMIZED_TACZ_CAPTURE = true;

    private static final org.slf4j.Logger LOGGER = LogUtils.getLogger();
    /**
     * If the user.dir system property is absent, the path is resolved against ".", so the file
     * lands in config/ under the current directory.
     */
    private static final Path CONFIG_PATH = Path.of(System.getProperty("user.dir", "."),
        "config", "crysisscopefix-client.properties");
    /**
     * Static initializers run in textual order, so this line must stay after CONFIG_PATH and
     * before the two fields below. If it moved earlier, loadProperties would see a null path; if
     * it moved after the fields, they would be built from a null Properties.
     */
    private static final Properties LOADED = loadProperties();
    private static volatile double heldItemOpacity = loadHeldItemOpacity(LOADED);
    private static volatile boolean optimizedTaczCapture = loadBoolean(LOADED, "optimized_tacz_capture",
        DEFAULT_OPTIMIZED_TACZ_CAPTURE);

    private LegacySpectrumConfig() {
    }

    public static double heldItemOpacity() {
        return heldItemOpacity;
    }

    /**
     * Synchronized so that two saves cannot interleave their file writes. The value is clamped
     * before it is stored: 1.7 becomes 1.0, -0.2 becomes 0.0, and NaN becomes the default of 1.0.
     */
    public static synchronized void setHeldItemOpacity(double value) {
        heldItemOpacity = clamp(value, DEFAULT_HELD_ITEM_OPACITY);
        save();
    }

    public static boolean optimizedTaczCapture() {
        return optimizedTaczCapture;
    }

    public static synchronized void setOptimizedTaczCapture(boolean enabled) {
        optimizedTaczCapture = enabled;
        save();
    }

    /**
     * Writes the full template every time, filling in both current values. TRUNCATE_EXISTING drops
     * any longer old contents. A failed write is only logged, and the in-memory value still takes
     * effect until the next restart.
     */
    private static void save() {
        String contents = "# Legacy first-person NanoVision spectrum settings.\n"
            + "# 0.0 = physical item only, 1.0 = fully opaque thermal overlay.\n"
            + "held_item_opacity=%s\n"
            + "# Uses a smaller capture vertex only for supported TACZ entity geometry.\n"
            + "# Unsupported/scope paths automatically keep the legacy capture.\n"
            + "optimized_tacz_capture=%s\n";
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, contents.formatted(Double.toString(heldItemOpacity),
                    Boolean.toString(optimizedTaczCapture)),
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE);
            LOGGER.info(
                "[CrysisScopeFix] client config saved: held-item opacity={}, optimized TACZ capture={}, path={}",
                heldItemOpacity, optimizedTaczCapture, CONFIG_PATH.toAbsolutePath());
        } catch (IOException error) {
            LOGGER.error("[CrysisScopeFix] failed to save client config {}",
                CONFIG_PATH.toAbsolutePath(), error);
        }
    }

    /**
     * A missing file or a read error leaves the Properties empty. Every key then falls back to its
     * default, so class initialization never fails on the file.
     */
    private static Properties loadProperties() {
        Properties properties = new Properties();
        if (Files.isRegularFile(CONFIG_PATH)) {
            try (InputStream input = Files.newInputStream(CONFIG_PATH)) {
                properties.load(input);
            } catch (IOException error) {
                LOGGER.warn("[CrysisScopeFix] failed to read {}; using defaults",
                    CONFIG_PATH.toAbsolutePath(), error);
            }
        }
        return properties;
    }

    private static double loadHeldItemOpacity(Properties properties) {
        return loadDouble(properties, "held_item_opacity", DEFAULT_HELD_ITEM_OPACITY);
    }

    private static double loadDouble(Properties properties, String key, double defaultValue) {
        // An absent key yields the default's own string, which is parsed and clamped like any
        // other value. Unparseable text such as "abc" throws NumberFormatException and returns the
        // default.
        String raw = properties.getProperty(key, Double.toString(defaultValue));
        try {
            return clamp(Double.parseDouble(raw.trim()), defaultValue);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    private static boolean loadBoolean(Properties properties, String key, boolean defaultValue) {
        String raw = properties.getProperty(key);
        // Only an absent key uses the default. Boolean.parseBoolean returns true only for "true",
        // ignoring case, so a present value like "yes" or "1" gives false.
        return raw == null ? defaultValue : Boolean.parseBoolean(raw.trim());
    }

    /**
     * NaN and the infinities are replaced by the default. Any finite value is pinned to the range
     * 0 to 1; for example, 2.5 gives 1.0.
     */
    private static double clamp(double value, double defaultValue) {
        if (!Double.isFinite(value)) {
            return defaultValue;
        }
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
