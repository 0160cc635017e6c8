// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2);
        f_82289_ = Math.min(y1, y2);
        f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2);
        f_82292_ = Math.max(y1, y2);
        f_82293_ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    public AABB m_82400_(double amount) {
        return new AABB(f_82288_ - amount, f_82289_ - amount, f_82290_ - amount, f_82291_ + amount, f_82292_ + amount, f_82293_ + amount);
    }

    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public AABB m_82369_(Vec3 motion) {
        return new AABB(Math.min(f_82288_, f_82288_ + motion.f_82479_), Math.min(f_82289_, f_82289_ + motion.f_82480_), Math.min(f_82290_, f_82290_ + motion.f_82481_),
                Math.max(f_82291_, f_82291_ + motion.f_82479_), Math.max(f_82292_, f_82292_ + motion.f_82480_), Math.max(f_82293_, f_82293_ + motion.f_82481_));
    }

    public boolean m_82392_() {
        return Double.isNaN(f_82288_) || Double.isNaN(f_82289_) || Double.isNaN(f_82290_)
                || Double.isNaN(f_82291_) || Double.isNaN(f_82292_) || Double.isNaN(f_82293_);
    }

    public boolean m_82381_(AABB other) {
        return f_82288_ < other.f_82291_ && f_82291_ > other.f_82288_ && f_82289_ < other.f_82292_ && f_82292_ > other.f_82289_ && f_82290_ < other.f_82293_ && f_82293_ > other.f_82290_;
    }

    public boolean m_82390_(Vec3 point) {
        return point.f_82479_ >= f_82288_ && point.f_82479_ < f_82291_ && point.f_82480_ >= f_82289_ && point.f_82480_ < f_82292_ && point.f_82481_ >= f_82290_ && point.f_82481_ < f_82293_;
    }

    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
    }

    /** Where the segment from start to end first enters the box, if it does. */
    public java.util.Optional<Vec3> m_82371_(Vec3 start, Vec3 end) {
        double tMin = 0.0D;
        double tMax = 1.0D;
        double[] s = {start.f_82479_, start.f_82480_, start.f_82481_};
        double[] d = {end.f_82479_ - start.f_82479_, end.f_82480_ - start.f_82480_, end.f_82481_ - start.f_82481_};
        double[] min = {f_82288_, f_82289_, f_82290_};
        double[] max = {f_82291_, f_82292_, f_82293_};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(d[axis]) < 1.0E-9) {
                if (s[axis] < min[axis] || s[axis] > max[axis]) {
                    return java.util.Optional.empty();
                }
            } else {
                double t1 = (min[axis] - s[axis]) / d[axis];
                double t2 = (max[axis] - s[axis]) / d[axis];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) {
                    return java.util.Optional.empty();
                }
            }
        }
        // A segment that starts inside the box gives its start point here, because tMin stays 0;
        // Minecraft's version finds only crossings into a face, so it gives empty then.
        return java.util.Optional.of(new Vec3(s[0] + d[0] * tMin, s[1] + d[1] * tMin, s[2] + d[2] * tMin));
    }
}
