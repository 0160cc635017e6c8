/*
 * Declares the mod's sound events under the "crysismod" namespace through a Forge deferred
 * register: cloak, armor mode, nanovision and power jump cues. Each name serves as both the
 * registry path and the sound id.
 */
package io.github.zenritor.crysismod.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "crysismod");

    /**
     * Static fields initialize in textual order, so SOUND_EVENTS must stay above these fields or
     * register would run against null; the field order also sets the order in which entries are
     * queued.
     */
    public static final RegistryObject<SoundEvent> CLOAK_ENGAGED = register("cloak_engaged");
    public static final RegistryObject<SoundEvent> MAXIMUM_ARMOR = register("maximum_armor");
    public static final RegistryObject<SoundEvent> ARMOR_MODE_ACTIVATION = register("armor_mode_activation");
    public static final RegistryObject<SoundEvent> ARMOR_MODE_DISABLE = register("armor_mode_disable");
    public static final RegistryObject<SoundEvent> NANOVISION_ACTIVATION = register("nanovision_activation");
    public static final RegistryObject<SoundEvent> NANOVISION_DEACTIVATION = register("nanovision_deactivation");
    public static final RegistryObject<SoundEvent> NANOVISION_ENABLED = register("nanovision_enabled");
    public static final RegistryObject<SoundEvent> POWER_JUMP = register("power_jump");

    private ModSounds() {
    }

    /**
     * For example, "power_jump" becomes the id crysismod:power_jump. The SoundEvent is built from
     * that id only when the register runs the supplier.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation("crysismod", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
