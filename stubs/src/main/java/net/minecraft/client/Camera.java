// Stand-in for Minecraft's Camera: the first-person render camera, looking the way the client player looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
    private static Entity viewer() {
        return Minecraft.m_91087_().f_91074_;
    }

    /** The eye position of the viewing player (the origin when there is none). */
    public net.minecraft.world.phys.Vec3 m_90583_() {
        // Ignores third person, unlike Minecraft's camera.
        Entity viewer = viewer();
        return viewer == null ? new net.minecraft.world.phys.Vec3(0.0D, 0.0D, 0.0D) : viewer.m_146892_();
    }

    public float m_90590_() {
        Entity viewer = viewer();
        return viewer == null ? 0.0F : viewer.m_146908_();
    }

    public float m_90589_() {
        Entity viewer = viewer();
        return viewer == null ? 0.0F : viewer.m_146909_();
    }
}
