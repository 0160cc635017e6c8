// Stand-in for Minecraft's ClipContext: a ray from one point to another for a block pick.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The entity argument is ignored here; Minecraft uses it for collision context.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 m_45702_() {
        return from;
    }

    public Vec3 m_45693_() {
        return to;
    }

    public Fluid fluid() {
        return fluid;
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
