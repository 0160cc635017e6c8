// Stand-in for Forge's FMLEnvironment: this process runs the client (with its integrated server).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Writable here; Forge's dist is final, taken from the loader.
     */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;

    private FMLEnvironment() {
    }
}
