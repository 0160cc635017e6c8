/*
 * Turns the camera into a snapshot of its eye position, forward, right and up axes, and the
 * tangents of a widened view cone, then tests boxes against it as a loose frustum check. capture
 * widens the configured field of view by a margin, clamps it, and scales it by the clamped screen
 * aspect ratio. If the inputs are missing or any value is not finite, it returns a fail-open view
 * instead. isVisible pads each box, encloses it in a sphere, and culls it only when the sphere
 * lies wholly behind the camera or outside the cone.
 */
package io.github.zenritor.crysismod.client.nanovision.thermal;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class ThermalCameraVisibility {
    /**
     * Added to the configured vertical field of view so that objects near the screen edge are not
     * culled early.
     */
    private static final double FOV_MARGIN_DEGREES = 18.0D;
    private static final double MIN_VERTICAL_FOV_DEGREES = 30.0D;
    private static final double MAX_VERTICAL_FOV_DEGREES = 165.0D;
    /**
     * Grows every box on all sides before the sphere test, which keeps the check loose.
     */
    private static final double BOUNDS_PADDING_BLOCKS = 0.75D;
    /**
     * A sphere whose far side does not reach this depth in front of the eye counts as behind the
     * camera.
     */
    private static final double MIN_FORWARD_DISTANCE = 0.05D;

    private ThermalCameraVisibility() {
    }

    static View capture(Minecraft minecraft, Camera camera) {
        if (minecraft == null || camera == null) {
            return View.failOpen();
        }

        Vec3 eye = camera.m_90583_();
        double yawRadians = Math.toRadians(camera.m_90590_());
        double pitchRadians = Math.toRadians(camera.m_90589_());
        double cosPitch = Math.cos(pitchRadians);

        // Unit forward vector from yaw and pitch: yaw 0 and pitch 0 give (0, 0, 1), and yaw 90
        // with pitch 0 gives (-1, 0, 0).
        double forwardX = -Math.sin(yawRadians) * cosPitch;
        double forwardY = -Math.sin(pitchRadians);
        double forwardZ = Math.cos(yawRadians) * cosPitch;
        // Horizontal axis that ignores pitch and is perpendicular to forward; its sign does not
        // matter because isVisible only uses absolute offsets.
        double rightX = Math.cos(yawRadians);
        double rightY = 0.0D;
        double rightZ = Math.sin(yawRadians);
        // Cross product of forward and right, so it is a unit vector perpendicular to both; at yaw
        // 0 and pitch 0 it comes out as (0, 1, 0).
        double upX = forwardY * rightZ - forwardZ * rightY;
        double upY = forwardZ * rightX - forwardX * rightZ;
        double upZ = forwardX * rightY - forwardY * rightX;

        double configuredFov = minecraft.f_91066_.m_231837_().m_231551_().doubleValue();
        // For example, a configured 70 degrees becomes 88, with a half-angle tangent of about
        // 0.966; the clamp keeps the tangent finite and positive.
        double verticalFov = Mth.m_14008_(configuredFov + FOV_MARGIN_DEGREES, MIN_VERTICAL_FOV_DEGREES, MAX_VERTICAL_FOV_DEGREES);
        double tanHalfVertical = Math.tan(Math.toRadians(verticalFov) * 0.5D);
        // Uses the main render target's size when there is one and falls back to the window size
        // otherwise.
        int width = minecraft.m_91385_() != null ? minecraft.m_91385_().f_83915_ : minecraft.m_91268_().m_85441_();
        int height = minecraft.m_91385_() != null ? minecraft.m_91385_().f_83916_ : minecraft.m_91268_().m_85442_();
        // Each side is at least 1, which avoids dividing by zero for a zero-height target.
        double aspectRatio = (double) Math.max(width, 1) / (double) Math.max(height, 1);
        // In perspective the horizontal tangent is the vertical tangent times the aspect ratio; at
        // 1920 by 1080 this gives 0.966 times 1.778, about 1.72.
        double tanHalfHorizontal = tanHalfVertical * Mth.m_14008_(aspectRatio, 0.25D, 4.0D);

        boolean valid = eye != null
                && finite(eye.f_82479_, eye.f_82480_, eye.f_82481_)
                && finite(forwardX, forwardY, forwardZ)
                && finite(rightX, rightY, rightZ)
                && finite(upX, upY, upZ)
                && Double.isFinite(tanHalfVertical)
                && Double.isFinite(tanHalfHorizontal)
                && tanHalfVertical > 0.0D
                && tanHalfHorizontal > 0.0D;
        return valid
                ? new View(eye.f_82479_, eye.f_82480_, eye.f_82481_, forwardX, forwardY, forwardZ, rightX, rightY, rightZ,
                upX, upY, upZ, tanHalfHorizontal, tanHalfVertical, true)
                : View.failOpen();
    }

    private static boolean finite(double first, double second, double third) {
        return Double.isFinite(first) && Double.isFinite(second) && Double.isFinite(third);
    }

    record View(
            double cameraX,
            double cameraY,
            double cameraZ,
            double forwardX,
            double forwardY,
            double forwardZ,
            double rightX,
            double rightY,
            double rightZ,
            double upX,
            double upY,
            double upZ,
            double tanHalfHorizontal,
            double tanHalfVertical,
            boolean valid) {
        /**
         * Because valid is false, isVisible returns true for every box; the axes and tangents are
         * filler values only.
         */
        private static View failOpen() {
            return new View(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 0.0D, 0.0D, 0.0D, 1.0D, 0.0D,
                    1.0D, 1.0D, false);
        }

        boolean isVisible(AABB bounds) {
            // A view that could not be built, or an unusable box, never hides anything.
            if (!valid || bounds == null || bounds.m_82392_()) {
                return true;
            }

            AABB padded = bounds.m_82400_(BOUNDS_PADDING_BLOCKS);
            double centerX = (padded.f_82288_ + padded.f_82291_) * 0.5D;
            double centerY = (padded.f_82289_ + padded.f_82292_) * 0.5D;
            double centerZ = (padded.f_82290_ + padded.f_82293_) * 0.5D;
            double halfX = (padded.f_82291_ - padded.f_82288_) * 0.5D;
            double halfY = (padded.f_82292_ - padded.f_82289_) * 0.5D;
            double halfZ = (padded.f_82293_ - padded.f_82290_) * 0.5D;
            // Half the diagonal of the padded box: a 1-block cube padded to 2.5 per side gives
            // 1.25 per axis and a radius of about 2.17.
            double radius = Math.sqrt(halfX * halfX + halfY * halfY + halfZ * halfZ);

            double deltaX = centerX - cameraX;
            double deltaY = centerY - cameraY;
            double deltaZ = centerZ - cameraZ;
            double forwardDistance = dot(deltaX, deltaY, deltaZ, forwardX, forwardY, forwardZ);
            // Rejects only when even the nearest point of the sphere is no more than 0.05 in front
            // of the eye.
            if (forwardDistance + radius <= MIN_FORWARD_DISTANCE) {
                return false;
            }

            // Absolute values are used because the cone is symmetric left to right and top to
            // bottom.
            double horizontalDistance = Math.abs(dot(deltaX, deltaY, deltaZ, rightX, rightY, rightZ));
            double verticalDistance = Math.abs(dot(deltaX, deltaY, deltaZ, upX, upY, upZ));
            // Clamping to zero means a sphere that straddles the eye plane passes as long as it is
            // within its own radius of the forward axis.
            double positiveDepth = Math.max(forwardDistance, 0.0D);
            return horizontalDistance <= positiveDepth * tanHalfHorizontal + radius
                    && verticalDistance <= positiveDepth * tanHalfVertical + radius;
        }

        private static double dot(double pointX, double pointY, double pointZ, double axisX, double axisY, double axisZ) {
            return pointX * axisX + pointY * axisY + pointZ * axisZ;
        }
    }
}
