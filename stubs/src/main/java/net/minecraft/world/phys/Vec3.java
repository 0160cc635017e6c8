// Stand-in for Minecraft's Vec3: an immutable 3D vector.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public static final Vec3 ZERO = f_82478_;

    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public double m_7096_() {
        return f_82479_;
    }

    public double m_7098_() {
        return f_82480_;
    }

    public double m_7094_() {
        return f_82481_;
    }

    public Vec3 m_82549_(Vec3 other) {
        return new Vec3(f_82479_ + other.f_82479_, f_82480_ + other.f_82480_, f_82481_ + other.f_82481_);
    }

    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    public Vec3 m_82546_(Vec3 other) {
        return new Vec3(f_82479_ - other.f_82479_, f_82480_ - other.f_82480_, f_82481_ - other.f_82481_);
    }

    public Vec3 m_82492_(double x, double y, double z) {
        return m_82520_(-x, -y, -z);
    }

    public Vec3 m_82490_(double factor) {
        return new Vec3(f_82479_ * factor, f_82480_ * factor, f_82481_ * factor);
    }

    public Vec3 m_82542_(double x, double y, double z) {
        return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z);
    }

    public double m_82526_(Vec3 other) {
        return f_82479_ * other.f_82479_ + f_82480_ * other.f_82480_ + f_82481_ * other.f_82481_;
    }

    public Vec3 m_82537_(Vec3 o) {
        return new Vec3(f_82480_ * o.f_82481_ - f_82481_ * o.f_82480_, f_82481_ * o.f_82479_ - f_82479_ * o.f_82481_, f_82479_ * o.f_82480_ - f_82480_ * o.f_82479_);
    }

    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    public double m_82556_() {
        return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_;
    }

    public Vec3 m_82541_() {
        double length = m_82553_();
        return length < 1.0E-4D ? f_82478_ : new Vec3(f_82479_ / length, f_82480_ / length, f_82481_ / length);
    }

    public double m_82554_(Vec3 other) {
        return Math.sqrt(m_82557_(other));
    }

    public double m_82557_(Vec3 other) {
        double dx = other.f_82479_ - f_82479_;
        double dy = other.f_82480_ - f_82480_;
        double dz = other.f_82481_ - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_82531_(double x, double y, double z) {
        return m_82557_(new Vec3(x, y, z));
    }

    public double m_165924_() {
        return Math.sqrt(m_165925_());
    }

    public double horizontalDistanceSqr() {
        return m_165925_();
    }

    public double m_165925_() {
        return f_82479_ * f_82479_ + f_82481_ * f_82481_;
    }

    public Vec3 m_82548_() {
        return m_82490_(-1.0D);
    }

    public static Vec3 m_82512_(net.minecraft.core.Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }

    @Override
    public boolean equals(Object o) {
        // This compares with ==, so NaN parts never match and 0.0 equals -0.0; Minecraft's Vec3
        // compares with Double.compare, which does the reverse in both cases.
        return o instanceof Vec3 v && v.f_82479_ == f_82479_ && v.f_82480_ == f_82480_ && v.f_82481_ == f_82481_;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(f_82479_, f_82480_, f_82481_);
    }
}
