/*
 * Registers a config screen factory for the scope-fix mod at the end of that mod's constructor.
 * ModLoadingContext.get() is read while that mod is being constructed, so the factory is
 * registered under it. Forge later builds the screen through LegacySpectrumConfigScreen::create.
 */
package io.github.zenritor.crysisscopeadspatch.mixin;

import io.github.zenritor.crysisscopeadspatch.config.LegacySpectrumConfigScreen;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Register the adapted config screen when the scope-fix mod is constructed.
 */
@Pseudo
@Mixin(targets = "io.github.zenritor.crysisscopefix.CrysisScopeFixMod", remap = false)
public abstract class ScopeFixConfigScreenMixin {
    /**
     * Injecting at RETURN runs only after the constructor body has finished.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void crysisscopefix$registerConfigScreen(CallbackInfo callback) {
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(LegacySpectrumConfigScreen::create)
        );
    }
}
