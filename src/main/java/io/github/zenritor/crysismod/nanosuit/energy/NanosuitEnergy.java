/*
 * Holds one player's nanosuit state and keeps two rules: energy stays within 0 to 100, and the
 * mode is NONE whenever energy is zero. setEnergy, setMode and deserializeNBT uphold these rules,
 * while copyFrom assigns raw values. State is saved and loaded as a compound tag under four keys.
 */
package io.github.zenritor.crysismod.nanosuit.energy;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class NanosuitEnergy implements INanosuitEnergy, INBTSerializable<CompoundTag> {

    public static final float MAX_ENERGY = 100.0F;

    private float energy = MAX_ENERGY;

    private NanosuitMode mode = NanosuitMode.NONE;
    private boolean sprintBoostReady = true;
    private int regenDelayTicks = 0;

    @Override
    public float getEnergy() {
        return energy;
    }

    @Override
    public void setEnergy(float energy) {
        // The value is clamped first and then checked: setEnergy(-5) stores 0 and drops the mode
        // to NONE, while setEnergy(150) stores 100 and leaves the mode alone.
        this.energy = Math.max(0.0F, Math.min(MAX_ENERGY, energy));
        if (this.energy <= 0.0F) {
            this.mode = NanosuitMode.NONE;
        }
    }

    @Override
    public NanosuitMode getMode() {
        return mode;
    }

    @Override
    public void setMode(NanosuitMode mode) {
        // Null becomes NONE, and no mode other than NONE can be set while energy is zero.
        this.mode = mode == null ? NanosuitMode.NONE : mode;
        if (this.energy <= 0.0F && this.mode != NanosuitMode.NONE) {
            this.mode = NanosuitMode.NONE;
        }
    }

    @Override
    public boolean isSprintBoostReady() {
        return sprintBoostReady;
    }

    @Override
    public void setSprintBoostReady(boolean ready) {
        this.sprintBoostReady = ready;
    }

    @Override
    public int getRegenDelayTicks() {
        return regenDelayTicks;
    }

    @Override
    public void setRegenDelayTicks(int ticks) {
        this.regenDelayTicks = Math.max(0, ticks);
    }

    @Override
    public void copyFrom(INanosuitEnergy other) {
        // There is no clamping or mode check here, so the copied state is only as valid as the
        // source.
        this.energy = other.getEnergy();
        this.mode = other.getMode();
        this.sprintBoostReady = other.isSprintBoostReady();
        this.regenDelayTicks = other.getRegenDelayTicks();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("Energy", this.energy);
        tag.m_128359_("Mode", this.mode.name());
        tag.m_128379_("SprintBoostReady", this.sprintBoostReady);
        tag.m_128405_("RegenDelayTicks", this.regenDelayTicks);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Loaded energy is clamped exactly as setEnergy does.
        this.energy = Math.max(0.0F, Math.min(MAX_ENERGY, nbt.m_128457_("Energy")));
        try {
            // A stored name that matches no NanosuitMode constant falls back to NONE.
            this.mode = NanosuitMode.valueOf(nbt.m_128461_("Mode"));
        } catch (IllegalArgumentException ignored) {
            this.mode = NanosuitMode.NONE;
        }
        if (this.energy <= 0.0F) {
            this.mode = NanosuitMode.NONE;
        }
        // If the first check on the SprintBoostReady key is false, the flag becomes true without
        // reading the value. RegenDelayTicks follows the same pattern with a default of 0 and is
        // never negative.
        this.sprintBoostReady = !nbt.m_128441_("SprintBoostReady") || nbt.m_128471_("SprintBoostReady");
        this.regenDelayTicks = nbt.m_128441_("RegenDelayTicks") ? Math.max(0, nbt.m_128451_("RegenDelayTicks")) : 0;
    }
}
