// Stand-in for Minecraft's EntityType: the registry id and size of a kind of entity, and its factory.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = register("player", 0.6F, 1.8F, null);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = register("zombie", 0.6F, 1.95F, net.minecraft.world.entity.monster.Zombie::new);
    public static final EntityType<net.minecraft.world.entity.monster.Skeleton> f_20524_ = register("skeleton", 0.6F, 1.99F, net.minecraft.world.entity.monster.Skeleton::new);
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> f_20558_ = register("creeper", 0.6F, 1.7F, net.minecraft.world.entity.monster.Creeper::new);
    public static final EntityType<net.minecraft.world.entity.animal.Cow> f_20557_ = register("cow", 0.9F, 1.4F, net.minecraft.world.entity.animal.Cow::new);
    public static final EntityType<net.minecraft.world.entity.animal.Pig> f_20510_ = register("pig", 0.9F, 0.9F, net.minecraft.world.entity.animal.Pig::new);
    public static final EntityType<net.minecraft.world.entity.animal.Sheep> f_20520_ = register("sheep", 0.9F, 1.3F, net.minecraft.world.entity.animal.Sheep::new);
    public static final EntityType<net.minecraft.world.entity.npc.Villager> f_20492_ = register("villager", 0.6F, 1.95F, net.minecraft.world.entity.npc.Villager::new);

    private final ResourceLocation id;
    private final float width;
    private final float height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(ResourceLocation id, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String name, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(new ResourceLocation("minecraft", name), width, height, factory);
        BY_ID.put(type.id, type);
        return type;
    }

    public static EntityType<?> byId(ResourceLocation id) {
        return BY_ID.get(id);
    }

    public ResourceLocation id() {
        return id;
    }

    public String m_147048_() {
        return id().m_135815_();
    }

    public float m_20678_() {
        return width;
    }

    public float m_20679_() {
        return height;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
