// Stand-in for Minecraft's Entity: position, motion, rotation, flags and the level it is in, as real state.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround = true;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean swimming;
    private boolean inWater;
    private boolean invisible;
    private boolean glowingTag;
    private boolean removed;
    private Entity vehicle;

    public int f_19797_;
    public boolean f_19812_;
    public float f_19789_;
    public float f_19787_;
    public float f_19867_;
    public double f_19854_;
    /** Mapped-name copies of f_19787_, f_19867_, f_19854_ and f_19856_, which some callers read; kept equal by syncMappedFields. */
    public float walkDist;
    public float walkDistO;
    public double xo;
    public double zo;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;

    protected Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        gatherCapabilities();
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int newId) {
        id = newId;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    /**
     * Shows the bare registry path, such as zombie, where Minecraft gives a translatable type
     * name.
     */
    public Component m_7755_() {
        return Component.m_237113_(type.id().m_135815_());
    }

    public Component m_5446_() {
        return m_7755_();
    }

    /**
     * Minecraft's Entity gives its UUID string here; this gives the type name, so two zombies
     * share one name.
     */
    public String m_6302_() {
        return m_7755_().getString();
    }

    public String getScoreboardName() {
        return m_6302_();
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public Vec3 m_20182_() {
        return position;
    }

    /** How far beyond its bounds a ray pick still hits this entity. */
    public float m_6143_() {
        return 0.0F;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void m_146884_(Vec3 pos) {
        position = pos;
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        syncMappedFields();
        yRot = yaw;
        xRot = pitch;
    }

    public double m_20188_() {
        return position.f_82480_ + m_20192_();
    }

    public float m_20192_() {
        return type.m_20679_() * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    public Vec3 m_20299_(float partialTick) {
        return new Vec3(m_20165_(partialTick, f_19854_, m_20185_()), m_20165_(partialTick, f_19855_, m_20186_()) + m_20192_(), m_20165_(partialTick, f_19856_, m_20189_()));
    }

    private static double m_20165_(float partialTick, double previous, double current) {
        return previous + (current - previous) * partialTick;
    }

    public double m_20165_(float partialTick) {
        return m_20165_(partialTick, f_19854_, m_20185_());
    }

    public double m_20227_(double fraction) {
        return position.f_82480_ + type.m_20679_() * fraction;
    }

    public float m_20205_() {
        return type.m_20678_();
    }

    public float m_20206_() {
        return type.m_20679_();
    }

    public AABB m_20191_() {
        double half = type.m_20678_() / 2.0D;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half, m_20185_() + half, m_20186_() + type.m_20679_(), m_20189_() + half);
    }

    /** The view direction from yaw and pitch. */
    public Vec3 m_20154_() {
        return m_20171_(xRot, yRot);
    }

    /**
     * Ignores partialTick, where Minecraft interpolates between the previous and current rotation.
     */
    public Vec3 m_20252_(float partialTick) {
        return m_20154_();
    }

    protected final Vec3 m_20171_(float pitch, float yaw) {
        float pitchRad = pitch * ((float) Math.PI / 180F);
        float yawRad = -yaw * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yawRad);
        float sinYaw = (float) Math.sin(yawRad);
        float cosPitch = (float) Math.cos(pitchRad);
        float sinPitch = (float) Math.sin(pitchRad);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float value) {
        yRot = value;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float value) {
        xRot = value;
    }

    public float m_6080_() {
        return yRot;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean value) {
        onGround = value;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean value) {
        sprinting = value;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean value) {
        shiftKeyDown = value;
    }

    /**
     * Reads the shift-key flag, where Minecraft checks for the crouching pose.
     */
    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public boolean m_6069_() {
        return swimming;
    }

    public void m_20282_(boolean value) {
        swimming = value;
    }

    public boolean m_20069_() {
        return inWater;
    }

    public void setInWater(boolean value) {
        inWater = value;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean value) {
        invisible = value;
    }

    /** Whether the glowing flag is set on the entity itself. */
    public boolean m_142038_() {
        return glowingTag;
    }

    public void m_146915_(boolean value) {
        glowingTag = value;
    }

    private byte sharedFlags;

    /** Sets one of the flags synced to clients; index 6 is the glow outline. */
    protected void m_20115_(int flag, boolean set) {
        // Kept in a plain field with no data tracker, so nothing is synced to clients in this
        // stub.
        sharedFlags = (byte) (set ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag));
    }

    protected boolean m_20291_(int flag) {
        return (sharedFlags & 1 << flag) != 0;
    }

    /** Whether the entity is drawn with the glow outline. */
    public boolean m_142065_() {
        // Minecraft reads only the flag on the client and only the glowing tag on the server; this
        // ORs both on either side.
        return glowingTag || m_20291_(6);
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public void m_142687_(RemovalReason reason) {
        m_146870_();
    }

    public boolean m_5833_() {
        return false;
    }

    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20275_(double x, double y, double z) {
        return position.m_82531_(x, y, z);
    }

    /** Line of sight: no solid block between the eyes of the two entities. */
    public boolean m_142582_(Entity other) {
        // A missing level counts as a clear view, and unlike Minecraft there is no 128-block range
        // limit.
        return level == null || level.isClear(m_146892_(), other.m_146892_());
    }

    /**
     * Only counts the tick and stores the last position, rotation and walk distance; none of
     * Minecraft's base tick work happens.
     */
    public void m_8119_() {
        f_19797_++;
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19860_ = xRot;
        f_19859_ = yRot;
        f_19867_ = f_19787_;
        syncMappedFields();
    }

    /** Copies the SRG-named movement fields into their mapped-name twins. */
    public void syncMappedFields() {
        walkDist = f_19787_;
        walkDistO = f_19867_;
        xo = f_19854_;
        zo = f_19856_;
    }

    public double getX() {
        return m_20185_();
    }

    public double getZ() {
        return m_20189_();
    }

    public Vec3 getDeltaMovement() {
        return m_20184_();
    }

    public boolean isSprinting() {
        return m_20142_();
    }

    /**
     * Minecraft's Entity is never pickable; this one is pickable while not removed.
     */
    public boolean m_6087_() {
        return m_6084_();
    }

    public void m_6074_() {
        m_146870_();
    }

    /**
     * Writes only the Forge capabilities, none of the position, motion, rotation or UUID that
     * Minecraft saves; m_20258_ likewise reads only these.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("ForgeCaps", serializeCaps());
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        deserializeCaps(tag.m_128469_("ForgeCaps"));
    }

    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
