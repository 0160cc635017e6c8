/*
 * Maps a viewport rectangle through the minimap's HUD motion and an optional perspective warp, and
 * returns the axis-aligned box that encloses the result. The HUD motion is an offset plus a roll
 * about the screen centre. The perspective warp is a tilt, width scale, shear and offset about the
 * viewport centre. transformedBounds pushes each of the four corners through transformPoint and
 * keeps the per-axis minimum and maximum, so a rotated or sheared quad yields the box that
 * contains it. The short overload applies inertia with perspective turned off, and neither method
 * keeps any state.
 */
package io.github.zenritor.crysismod.client.minimap;

import net.minecraft.util.Mth;

public final class NanoMinimapHudTransform {
    private NanoMinimapHudTransform() {
    }

    public static float[] transformedBounds(
            NanoMinimapViewport viewport,
            int screenCenterX,
            int screenCenterY,
            float offsetX,
            float offsetY,
            float rollDeg,
            boolean applyInertia,
            float perspectiveStrength,
            float perspectiveTopScale,
            float perspectiveBottomScale,
            float perspectiveXSkew,
            float perspectiveYSkew,
            float perspectiveTiltDeg,
            float perspectiveOffsetX,
            float perspectiveOffsetY
    ) {
        float[] c1 = transformPoint(viewport.x(), viewport.y(), viewport, screenCenterX, screenCenterY,
                offsetX, offsetY, rollDeg, applyInertia, perspectiveStrength, perspectiveTopScale, perspectiveBottomScale,
                perspectiveXSkew, perspectiveYSkew, perspectiveTiltDeg, perspectiveOffsetX, perspectiveOffsetY);
        float[] c2 = transformPoint(viewport.maxX(), viewport.y(), viewport, screenCenterX, screenCenterY,
                offsetX, offsetY, rollDeg, applyInertia, perspectiveStrength, perspectiveTopScale, perspectiveBottomScale,
                perspectiveXSkew, perspectiveYSkew, perspectiveTiltDeg, perspectiveOffsetX, perspectiveOffsetY);
        float[] c3 = transformPoint(viewport.x(), viewport.maxY(), viewport, screenCenterX, screenCenterY,
                offsetX, offsetY, rollDeg, applyInertia, perspectiveStrength, perspectiveTopScale, perspectiveBottomScale,
                perspectiveXSkew, perspectiveYSkew, perspectiveTiltDeg, perspectiveOffsetX, perspectiveOffsetY);
        float[] c4 = transformPoint(viewport.maxX(), viewport.maxY(), viewport, screenCenterX, screenCenterY,
                offsetX, offsetY, rollDeg, applyInertia, perspectiveStrength, perspectiveTopScale, perspectiveBottomScale,
                perspectiveXSkew, perspectiveYSkew, perspectiveTiltDeg, perspectiveOffsetX, perspectiveOffsetY);

        // Any corner can be the extreme on either axis after rotation or shear, so all four are
        // compared; the array order is minX, minY, maxX, maxY.
        float minX = Math.min(Math.min(c1[0], c2[0]), Math.min(c3[0], c4[0]));
        float minY = Math.min(Math.min(c1[1], c2[1]), Math.min(c3[1], c4[1]));
        float maxX = Math.max(Math.max(c1[0], c2[0]), Math.max(c3[0], c4[0]));
        float maxY = Math.max(Math.max(c1[1], c2[1]), Math.max(c3[1], c4[1]));
        return new float[]{minX, minY, maxX, maxY};
    }

    public static float[] transformedBounds(
            NanoMinimapViewport viewport,
            int screenCenterX,
            int screenCenterY,
            float offsetX,
            float offsetY,
            float rollDeg) {
        // A strength of 0 makes transformPoint return right after the inertia stage, so the scale,
        // skew, tilt and offset arguments that follow have no effect.
        return transformedBounds(viewport, screenCenterX, screenCenterY, offsetX, offsetY, rollDeg, true,
                0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    private static float[] transformPoint(
            float x,
            float y,
            NanoMinimapViewport viewport,
            int screenCenterX,
            int screenCenterY,
            float offsetX,
            float offsetY,
            float rollDeg,
            boolean applyInertia,
            float perspectiveStrength,
            float perspectiveTopScale,
            float perspectiveBottomScale,
            float perspectiveXSkew,
            float perspectiveYSkew,
            float perspectiveTiltDeg,
            float perspectiveOffsetX,
            float perspectiveOffsetY
    ) {
        float outX = x;
        float outY = y;
        // Inertia rotates about the screen centre, not the viewport centre, and then adds the
        // offset; with applyInertia false the point reaches the perspective stage unchanged.
        if (applyInertia) {
            float localX = outX - screenCenterX;
            float localY = outY - screenCenterY;

            // Near-zero angles skip the trigonometry. For example, a roll of 90 gives sin 1 and
            // cos 0 and turns local (10, 0) into (0, 10), which is clockwise on screen because y
            // grows downward.
            if (Math.abs(rollDeg) > 0.0001F) {
                float sin = Mth.m_14031_(rollDeg * ((float) Math.PI / 180.0F));
                float cos = Mth.m_14089_(rollDeg * ((float) Math.PI / 180.0F));
                float rotatedX = localX * cos - localY * sin;
                float rotatedY = localX * sin + localY * cos;
                localX = rotatedX;
                localY = rotatedY;
            }

            outX = screenCenterX + offsetX + localX;
            outY = screenCenterY + offsetY + localY;
        }

        float strength = Mth.m_14036_(perspectiveStrength, 0.0F, 1.0F);
        // A strength at or below 0.0001 skips the perspective stage and returns the inertia result
        // as is.
        if (strength <= 0.0001F) {
            return new float[]{outX, outY};
        }

        // The perspective pivot is the centre of the untransformed viewport, so an inertia offset
        // moves the point relative to this fixed pivot.
        float centerX = (viewport.x() + viewport.maxX()) * 0.5F;
        float centerY = (viewport.y() + viewport.maxY()) * 0.5F;
        float avgScaleX = (perspectiveTopScale + perspectiveBottomScale) * 0.5F;
        float scaleX = Mth.m_14179_(strength, 1.0F, avgScaleX);
        // The gap between bottom and top scale becomes a horizontal shear instead of a width
        // change. For example, top 0.8 and bottom 1.2 average to a width scale of 1.0 and add (1.2
        // - 0.8) * 0.75 = 0.3 to skewX before strength is applied.
        float topBottomSkew = (perspectiveBottomScale - perspectiveTopScale) * 0.75F;
        float skewX = (perspectiveXSkew + topBottomSkew) * strength;
        float skewY = perspectiveYSkew * strength;
        // Skew and tilt grow linearly with strength and reach their configured values only at
        // strength 1.
        float tilt = perspectiveTiltDeg * strength;

        float localX = outX - centerX;
        float localY = outY - centerY;

        if (Math.abs(tilt) > 0.0001F) {
            float sin = Mth.m_14031_(tilt * ((float) Math.PI / 180.0F));
            float cos = Mth.m_14089_(tilt * ((float) Math.PI / 180.0F));
            float rotatedX = localX * cos - localY * sin;
            float rotatedY = localX * sin + localY * cos;
            localX = rotatedX;
            localY = rotatedY;
        }

        // X gains localY * skewX and y gains localX * skewY, while y itself is never scaled. For
        // example, with skewX 0.3 a point 20 pixels below the pivot moves 6 pixels right.
        float transformedX = localX * scaleX + localY * skewX;
        float transformedY = localX * skewY + localY;
        // The perspective offset is added after mapping back from the pivot, so it translates the
        // point without being scaled, tilted or sheared.
        return new float[]{
                transformedX + centerX + perspectiveOffsetX,
                transformedY + centerY + perspectiveOffsetY
        };
    }
}
