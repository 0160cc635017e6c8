// Stand-in for Minecraft's Camera: the render camera's yaw and pitch (following the entity it is set to).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
    private float yRot;
    private float xRot;

    /** Places the camera at an entity's view, as the renderer does each frame. */
    public void follow(Entity entity) {
        yRot = entity.m_146908_();
        xRot = entity.m_146909_();
    }

    public float m_90590_() {
        return yRot;
    }

    public float m_90589_() {
        return xRot;
    }
}
