/*
 * Defines fixed thermal profiles for mobs, each pairing a base heat and a cold insulation value,
 * both between 0 and 1, with a ThermalEmissionClass. Across classes, hotter profiles carry higher
 * base heat and lower cold insulation, with UNKNOWN_MEDIUM in the middle. defaultFor maps each
 * emission class to its generic profile.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

public enum ThermalMobProfile {
	GENERIC_COLD(0.34F, 0.74F, ThermalEmissionClass.COLD),
	GENERIC_COOL(0.40F, 0.64F, ThermalEmissionClass.COOL),
	WARM_BLOODED(0.80F, 0.10F, ThermalEmissionClass.WARM),
	CLOTHED_WARM(0.86F, 0.12F, ThermalEmissionClass.WARM),
	/**
	 * Has the same values as GENERIC_COOL but stays a separate constant, so code can still tell
	 * the two profiles apart.
	 */
	UNDEAD_COOL(0.40F, 0.64F, ThermalEmissionClass.COOL),
	SKELETAL_COLD(0.28F, 0.82F, ThermalEmissionClass.COLD),
	SLIME_GEL(0.44F, 0.68F, ThermalEmissionClass.COOL),
	ARTHROPOD_COOL(0.42F, 0.58F, ThermalEmissionClass.COOL),
	GENERIC_HOT(0.88F, 0.08F, ThermalEmissionClass.HOT),
	MAGMATIC_HOT(0.96F, 0.04F, ThermalEmissionClass.HOT),
	BLAZING_HOT(0.98F, 0.02F, ThermalEmissionClass.HOT_EMITTER),
	UNKNOWN_MEDIUM(0.58F, 0.36F, ThermalEmissionClass.UNKNOWN);

	private final float baseHeat;
	private final float coldInsulation;
	private final ThermalEmissionClass emissionClass;

	ThermalMobProfile(float baseHeat, float coldInsulation, ThermalEmissionClass emissionClass) {
		this.baseHeat = baseHeat;
		this.coldInsulation = coldInsulation;
		this.emissionClass = emissionClass;
	}

	public float baseHeat() {
		return baseHeat;
	}

	public float coldInsulation() {
		return coldInsulation;
	}

	public ThermalEmissionClass emissionClass() {
		return emissionClass;
	}

	/**
	 * The switch expression has no default, so adding a constant to ThermalEmissionClass stops
	 * this compiling until a case is added; a null argument throws NullPointerException.
	 */
	public static ThermalMobProfile defaultFor(ThermalEmissionClass emissionClass) {
		return switch (emissionClass) {
			case COLD -> GENERIC_COLD;
			case COOL -> GENERIC_COOL;
			case WARM -> WARM_BLOODED;
			case HOT -> GENERIC_HOT;
			case HOT_EMITTER -> BLAZING_HOT;
			case UNKNOWN -> UNKNOWN_MEDIUM;
		};
	}
}
