// Stand-in for Minecraft's LivingEntity: health, absorption, effects, attributes and equipment as real state;
// hurt posts Forge's LivingHurtEvent and applies what is left of the damage.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private boolean fallFlying;
    private boolean onClimbable;
    private boolean jumping;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    /** Mapped-name copies of f_20900_ and f_20902_ (strafe and forward input), which some callers read. */
    public float xxa;
    public float zza;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public int f_20916_;
    public int f_20917_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Every living type gets these same three attributes and base values, where Minecraft
        // builds each type's set from its own attribute supplier.
        attributes.put(Attributes.f_22276_, new AttributeInstance(Attributes.f_22276_, 20.0D));
        attributes.put(Attributes.f_22279_, new AttributeInstance(Attributes.f_22279_, 0.1D));
        attributes.put(Attributes.f_22284_, new AttributeInstance(Attributes.f_22284_, 0.0D));
        health = m_21233_();
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float value) {
        health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    public float m_21233_() {
        return (float) attributes.get(Attributes.f_22276_).m_22135_();
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    public float m_6103_() {
        return absorption;
    }

    public void m_7911_(float value) {
        absorption = Math.max(0.0F, value);
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? 0.0D : instance.m_22135_();
    }

    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    public Map<MobEffect, MobEffectInstance> m_21221_() {
        return activeEffects;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /**
     * Replaces any existing instance outright and always returns true, where Minecraft merges the
     * new instance into the old one and can refuse the effect.
     */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance previous = activeEffects.put(instance.m_19544_(), instance);
        if (previous == null) {
            instance.m_19544_().m_6385_(this, instance.m_19564_());
            m_142540_(instance, null);
        } else {
            if (previous.m_19564_() != instance.m_19564_()) {
                previous.m_19544_().m_6386_(this, previous.m_19564_());
                instance.m_19544_().m_6385_(this, instance.m_19564_());
            }
            m_142540_(instance, null);
        }
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            effect.m_6386_(this, removed.m_19564_());
            m_7285_(removed);
        }
        return removed != null;
    }

    /** onEffectAdded: an effect was added, new or in place of one of its kind. */
    protected void m_142540_(MobEffectInstance instance, Entity source) {
    }

    /** onEffectRemoved. */
    protected void m_7285_(MobEffectInstance instance) {
    }

    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffect effect : java.util.List.copyOf(activeEffects.keySet())) {
            m_21195_(effect);
        }
        return any;
    }

    /** Counts effect durations down, as a living entity's tick does. */
    protected void tickEffects() {
        for (MobEffect effect : java.util.List.copyOf(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (!instance.m_19552_()) {
                m_21195_(effect);
            }
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Motion here ignores the strafe and forward inputs and the speed attribute, which drive
        // movement in Minecraft.
        travel();
        tickEffects();
        if (f_20916_ > 0) {
            f_20916_--;
        }
    }

    /**
     * Moves by the current motion over the flat ground: gravity while airborne, landing at y = 0,
     * and fall damage past three blocks on the server side.
     */
    private void travel() {
        net.minecraft.world.phys.Vec3 motion = m_20184_();
        if (m_20096_() && motion.f_82480_ <= 0.0D) {
            if (motion.f_82479_ != 0.0D || motion.f_82481_ != 0.0D) {
                m_6034_(m_20185_() + motion.f_82479_, m_20186_(), m_20189_() + motion.f_82481_);
                f_19787_ += (float) motion.m_165924_();
                m_20334_(motion.f_82479_ * 0.6D, 0.0D, motion.f_82481_ * 0.6D);
            }
            return;
        }
        m_6853_(false);
        double y = m_20186_() + motion.f_82480_;
        if (motion.f_82480_ < 0.0D) {
            f_19789_ -= (float) motion.f_82480_;
        }
        if (y <= 0.0D) {
            m_6034_(m_20185_() + motion.f_82479_, 0.0D, m_20189_() + motion.f_82481_);
            m_20334_(motion.f_82479_, 0.0D, motion.f_82481_);
            m_6853_(true);
            float fallen = f_19789_;
            f_19789_ = 0.0F;
            if (fallen > 3.0F && m_9236_() != null && !m_9236_().m_5776_()) {
                // Damage is the fall minus 3, unrounded: a 4.5-block fall deals 1.5, where
                // Minecraft rounds up to 2 and lets jump boost lessen it.
                m_6469_(new DamageSource(net.minecraft.world.damagesource.DamageTypes.f_268671_), fallen - 3.0F);
            }
        } else {
            m_6034_(m_20185_() + motion.f_82479_, y, m_20189_() + motion.f_82481_);
            m_20334_(motion.f_82479_ * 0.91D, (motion.f_82480_ - 0.08D) * 0.98D, motion.f_82481_ * 0.91D);
        }
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public Iterable<ItemStack> m_6168_() {
        return java.util.List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    public boolean m_21255_() {
        return fallFlying;
    }

    public void setFallFlying(boolean value) {
        fallFlying = value;
    }

    public boolean m_6147_() {
        return onClimbable;
    }

    public void setOnClimbable(boolean value) {
        onClimbable = value;
    }

    public void m_6862_(boolean value) {
        jumping = value;
    }

    public boolean isJumping() {
        return jumping;
    }

    /** Jumps from the ground with the vanilla jump velocity. */
    public void m_6135_() {
        net.minecraft.world.phys.Vec3 motion = m_20184_();
        // Fixed 0.42, where Minecraft adds jump boost, the block's jump factor and a forward push
        // when sprinting.
        m_20334_(motion.f_82479_, 0.42D, motion.f_82481_);
        m_6853_(false);
        f_19812_ = true;
    }

    /**
     * Hurts this entity: LivingHurtEvent may change or cancel the amount; absorption takes damage before health.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_() != null && m_9236_().m_5776_()) {
            return false;
        }
        if (m_21224_()) {
            return false;
        }
        // No armor, resistance or invulnerability window is applied, so a hit while f_20916_ is
        // still counting down lands in full.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        float damage = event.getAmount();
        if (damage <= 0.0F) {
            return false;
        }
        float absorbed = Math.min(absorption, damage);
        absorption -= absorbed;
        m_21153_(health - (damage - absorbed));
        f_20916_ = 10;
        return true;
    }
}
