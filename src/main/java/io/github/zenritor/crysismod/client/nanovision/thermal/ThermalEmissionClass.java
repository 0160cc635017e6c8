/*
 * Each heat class has a packed id, encoded as a fraction of 7 or a 0–255 byte, and a glow response
 * factor.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

public enum ThermalEmissionClass {
    COLD(0, 0.30F),
    COOL(1, 0.42F),
    UNKNOWN(2, 0.62F),
    WARM(3, 1.00F),
    HOT(4, 0.30F),
    HOT_EMITTER(5, 0.22F);

    private final int packedId;
    private final float glowResponse;

    ThermalEmissionClass(int packedId, float glowResponse) {
        this.packedId = packedId;
        this.glowResponse = glowResponse;
    }

    /**
     * Ids 0 to 5 map to 0 through about 0.714; for example WARM gives 3/7, about 0.429.
     */
    public float encoded() {
        return packedId / 7.0F;
    }

    /**
     * For example, WARM gives 3/7 times 255, which is 109.29 and rounds to 109, and HOT_EMITTER
     * gives 182.
     */
    public int encodedByte() {
        return Math.round(encoded() * 255.0F);
    }

    public float glowResponse() {
        return glowResponse;
    }
}
