// Stand-in for Minecraft's MobEffects.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Holds ten of Minecraft's effects, each created directly and put in no registry, unlike the
 * game's.
 */
public final class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect("speed", Attributes.f_22279_, 0.2D);
    public static final MobEffect f_19597_ = new MobEffect("slowness", Attributes.f_22279_, -0.15D);
    public static final MobEffect f_19603_ = new MobEffect("jump_boost", null, 0);
    public static final MobEffect f_19606_ = new MobEffect("resistance", null, 0);
    public static final MobEffect f_19609_ = new MobEffect("invisibility", null, 0);
    public static final MobEffect f_19610_ = new MobEffect("blindness", null, 0);
    public static final MobEffect f_19611_ = new MobEffect("night_vision", null, 0);
    public static final MobEffect f_19617_ = new MobEffect("absorption", null, 0);
    public static final MobEffect f_19619_ = new MobEffect("glowing", null, 0);
    public static final MobEffect f_216964_ = new MobEffect("darkness", null, 0);

    private MobEffects() {
    }
}
