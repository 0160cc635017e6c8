package io.github.zenritor.crysisscopefix;

import net.minecraftforge.fml.common.Mod;

/**
 * Compatibility layer that composites Crysis thermal vertices over the TACZ scope
 * while keeping the ocular aperture clear.
 */
@Mod(CrysisScopeFixMod.MOD_ID)
public final class CrysisScopeFixMod {
    /**
     * Must match the mod id Forge loads this mod under and the id the mixin config expects.
     */
    public static final String MOD_ID = "crysisscopefix";
}
