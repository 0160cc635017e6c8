/*
 * Declares the per-player nanosuit state: energy, the active mode, a sprint-boost flag and a
 * regeneration delay counter.
 */
package io.github.zenritor.crysismod.nanosuit.energy;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;

public interface INanosuitEnergy {

    float getEnergy();

    void setEnergy(float energy);

    /**
     * Both default helpers route through setEnergy, so an implementation's clamping also covers
     * additions and consumption.
     */
    default void addEnergy(float amount) {
        setEnergy(getEnergy() + amount);
    }

    default void consumeEnergy(float amount) {
        setEnergy(getEnergy() - amount);
    }

    NanosuitMode getMode();

    void setMode(NanosuitMode mode);

    boolean isSprintBoostReady();

    void setSprintBoostReady(boolean ready);

    int getRegenDelayTicks();

    void setRegenDelayTicks(int ticks);

    void copyFrom(INanosuitEnergy other);
}
