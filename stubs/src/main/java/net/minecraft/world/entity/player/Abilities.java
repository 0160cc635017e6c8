// Stand-in for Minecraft's player Abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    public boolean f_35938_ = true;
    /** The walking speed, which the FOV modifier compares the movement speed with. */
    public float m_35947_() {
        // Fixed here, whereas Minecraft returns a field that starts at 0.1 and can be set.
        return 0.1F;
    }
}
