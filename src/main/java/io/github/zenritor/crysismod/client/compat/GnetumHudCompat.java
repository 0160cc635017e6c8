/*
 * Finds Gnetum's HUD caching API by reflection on first use and then, on each call, asks Gnetum
 * not to cache the HUD element being drawn, passing a fixed reason string. ensureInitialized runs
 * once and stores the resolved method, the field and the availability flag in static fields.
 * disableCachingForCurrentHudElement uses them and calls Gnetum only while its rendering flag
 * reads Boolean.TRUE. Any reflective failure turns the hook off for the rest of the session. At
 * most one warning and one info line are logged.
 */
package io.github.zenritor.crysismod.client.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Keeps CrysisMod's per-frame HUD animations compatible with Gnetum's HUD caching.
 */
public final class GnetumHudCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String GNETUM_MODID = "gnetum";
    private static final String GNETUM_CLASS = "me.decce.gnetum.Gnetum";
    private static final String DISABLE_REASON = "crysismod dynamic HUD requires per-frame rendering";

    /**
     * initialized is set before the lookup, so a failed lookup is never retried; available becomes
     * true only after both the method and the field resolve.
     */
    private static boolean initialized;
    private static boolean available;
    private static boolean warnedUnavailable;
    private static boolean loggedActive;

    private static Method disableCachingForCurrentElement;
    private static Field renderingField;

    private GnetumHudCompat() {
    }

    public static void disableCachingForCurrentHudElement() {
        ensureInitialized();
        if (!available || disableCachingForCurrentElement == null) {
            return;
        }

        try {
            if (renderingField != null) {
                Object rendering = renderingField.get(null);
                // A null or false rendering value means Gnetum is not in its HUD pass, so no call
                // is made.
                if (!Boolean.TRUE.equals(rendering)) {
                    return;
                }
            }

            disableCachingForCurrentElement.invoke(null, DISABLE_REASON);
            if (!loggedActive) {
                loggedActive = true;
                LOGGER.info("[{}] Gnetum detected: disabling Gnetum HUD caching for Crysis Mod HUD elements.",
                        "crysismod");
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!warnedUnavailable) {
                warnedUnavailable = true;
                LOGGER.warn("[{}] Gnetum HUD compatibility hook failed; Crysis Mod HUD may be cached by Gnetum.",
                        "crysismod", exception);
            }
            // Clearing available stops every later call, and isGnetumLoaded then returns false
            // even though the mod is still loaded.
            available = false;
        }
    }

    /**
     * True only when Gnetum is loaded, its method and field both resolved, and no later call has
     * failed.
     */
    public static boolean isGnetumLoaded() {
        ensureInitialized();
        return available;
    }

    private static void ensureInitialized() {
        if (initialized) {
            return;
        }
        initialized = true;

        if (!ModList.get().isLoaded(GNETUM_MODID)) {
            return;
        }

        try {
            Class<?> gnetum = Class.forName(GNETUM_CLASS);
            disableCachingForCurrentElement = gnetum.getMethod("disableCachingForCurrentElement", String.class);
            // If this lookup fails after the method resolved, available stays false, so
            // disableCachingForCurrentHudElement returns before using the method.
            renderingField = gnetum.getField("rendering");
            available = true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            if (!warnedUnavailable) {
                warnedUnavailable = true;
                LOGGER.warn("[{}] Gnetum is loaded, but its HUD caching API is unavailable.",
                        "crysismod", exception);
            }
        }
    }
}
