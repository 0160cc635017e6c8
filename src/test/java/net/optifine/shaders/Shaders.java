package net.optifine.shaders;

/**
 * Test double for OptiFine's shader state, which NanoGeoShaderpackCompatibility reads by
 * reflection; a test turns the flag on to stand for a loaded shader pack.
 */
public final class Shaders {
    /**
     * Static, so a value set by one test stays for later tests.
     */
    public static boolean shaderPackLoaded;

    private Shaders() {
    }
}
