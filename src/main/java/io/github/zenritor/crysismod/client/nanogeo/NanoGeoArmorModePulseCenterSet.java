/*
 * Immutable center data from an extraction or a JSON load, coordinates in texture pixels; EMPTY is
 * the 512x512, no-center default.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import java.util.List;

public record NanoGeoArmorModePulseCenterSet(
        String texture,
        String markerTexture,
        int textureWidth,
        int textureHeight,
        List<Center> centers
) {
    public static final NanoGeoArmorModePulseCenterSet EMPTY = new NanoGeoArmorModePulseCenterSet("", "", 512, 512, List.of());

    public int centerCount() {
        return this.centers.size();
    }

    public record Center(float x, float y, int pixelCount) {
    }
}
