/*
 * Declares three boolean switches for how nanosuit armor pieces are identified and builds them
 * into one Forge config spec, with a getter, a default getter and a setter for each. Getters read
 * the spec on every call, with no cache, so a setter's change shows up on the next read. Any read
 * that throws IllegalStateException yields the compiled-in default, and setters write then save,
 * dropping any runtime failure.
 */
package io.github.zenritor.crysismod.nanosuit.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class NanosuitArmorIdentityConfig {
    /**
     * Static initializers run top to bottom, so every define must sit after this builder and
     * before SPEC is built; a value defined after build() would not belong to SPEC.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Each default feeds both the spec definition and the fallback in the matching getter, so
     * changing one constant changes both.
     */
    private static final boolean DEFAULT_NANOSUIT_USE_NANOGEO_ARMOR_AS_PRIMARY = true;
    private static final boolean DEFAULT_NANOSUIT_REQUIRE_SAME_ARMOR_VARIANT_FOR_FULL_SET = true;
    private static final boolean DEFAULT_DEBUG_NANOSUIT_ARMOR_IDENTITY = false;

    private static final ForgeConfigSpec.BooleanValue NANOSUIT_USE_NANOGEO_ARMOR_AS_PRIMARY = BUILDER
            .comment("Treat NanoGeo nanosuit armor as primary gameplay variant.")
            .define("nanosuitUseNanoGeoArmorAsPrimary", DEFAULT_NANOSUIT_USE_NANOGEO_ARMOR_AS_PRIMARY);

    private static final ForgeConfigSpec.BooleanValue NANOSUIT_REQUIRE_SAME_ARMOR_VARIANT_FOR_FULL_SET = BUILDER
            .comment("Require all four equipped nanosuit pieces to belong to the same armor variant.")
            .define("nanosuitRequireSameArmorVariantForFullSet", DEFAULT_NANOSUIT_REQUIRE_SAME_ARMOR_VARIANT_FOR_FULL_SET);

    private static final ForgeConfigSpec.BooleanValue DEBUG_NANOSUIT_ARMOR_IDENTITY = BUILDER
            .comment("Log nanosuit armor identity resolution when equipped pieces or full-set state changes.")
            .define("debugNanosuitArmorIdentity", DEFAULT_DEBUG_NANOSUIT_ARMOR_IDENTITY);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private NanosuitArmorIdentityConfig() {
    }

    public static boolean nanosuitUseNanoGeoArmorAsPrimary() {
        return safeGetBoolean(NANOSUIT_USE_NANOGEO_ARMOR_AS_PRIMARY, DEFAULT_NANOSUIT_USE_NANOGEO_ARMOR_AS_PRIMARY);
    }

    /**
     * Returns the constant itself, whatever the loaded file holds.
     */
    public static boolean defaultNanosuitUseNanoGeoArmorAsPrimary() {
        return DEFAULT_NANOSUIT_USE_NANOGEO_ARMOR_AS_PRIMARY;
    }

    public static boolean nanosuitRequireSameArmorVariantForFullSet() {
        return safeGetBoolean(NANOSUIT_REQUIRE_SAME_ARMOR_VARIANT_FOR_FULL_SET, DEFAULT_NANOSUIT_REQUIRE_SAME_ARMOR_VARIANT_FOR_FULL_SET);
    }

    public static boolean defaultNanosuitRequireSameArmorVariantForFullSet() {
        return DEFAULT_NANOSUIT_REQUIRE_SAME_ARMOR_VARIANT_FOR_FULL_SET;
    }

    public static boolean debugNanosuitArmorIdentity() {
        return safeGetBoolean(DEBUG_NANOSUIT_ARMOR_IDENTITY, DEFAULT_DEBUG_NANOSUIT_ARMOR_IDENTITY);
    }

    public static boolean defaultDebugNanosuitArmorIdentity() {
        return DEFAULT_DEBUG_NANOSUIT_ARMOR_IDENTITY;
    }

    public static void setNanosuitUseNanoGeoArmorAsPrimary(boolean value) {
        safeSetBoolean(NANOSUIT_USE_NANOGEO_ARMOR_AS_PRIMARY, value);
    }

    public static void setNanosuitRequireSameArmorVariantForFullSet(boolean value) {
        safeSetBoolean(NANOSUIT_REQUIRE_SAME_ARMOR_VARIANT_FOR_FULL_SET, value);
    }

    public static void setDebugNanosuitArmorIdentity(boolean value) {
        safeSetBoolean(DEBUG_NANOSUIT_ARMOR_IDENTITY, value);
    }

    /**
     * ForgeConfigSpec values throw IllegalStateException when read before their config is loaded;
     * that case returns the fallback instead of failing the caller, while any other exception
     * still propagates.
     */
    private static boolean safeGetBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * If set succeeds but save throws, the new value stays in memory for later reads without
     * reaching the file; if set throws, nothing changes. The caller is told of neither case.
     */
    private static void safeSetBoolean(ForgeConfigSpec.BooleanValue value, boolean target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }
}
