// Stand-in for Minecraft's EntityType: the registry id and size of a kind of entity, and its factory.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = register("player", MobCategory.MISC, 0.6F, 1.8F, null);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = register("zombie", MobCategory.MONSTER, 0.6F, 1.95F, net.minecraft.world.entity.monster.Zombie::new);
    public static final EntityType<net.minecraft.world.entity.monster.Skeleton> f_20524_ = register("skeleton", MobCategory.MONSTER, 0.6F, 1.99F, net.minecraft.world.entity.monster.Skeleton::new);
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> f_20558_ = register("creeper", MobCategory.MONSTER, 0.6F, 1.7F, net.minecraft.world.entity.monster.Creeper::new);
    public static final EntityType<net.minecraft.world.entity.animal.Cow> f_20557_ = register("cow", MobCategory.CREATURE, 0.9F, 1.4F, net.minecraft.world.entity.animal.Cow::new);
    public static final EntityType<net.minecraft.world.entity.animal.Pig> f_20510_ = register("pig", MobCategory.CREATURE, 0.9F, 0.9F, net.minecraft.world.entity.animal.Pig::new);
    public static final EntityType<net.minecraft.world.entity.animal.Sheep> f_20520_ = register("sheep", MobCategory.CREATURE, 0.9F, 1.3F, net.minecraft.world.entity.animal.Sheep::new);
    public static final EntityType<net.minecraft.world.entity.npc.Villager> f_20492_ = register("villager", MobCategory.MISC, 0.6F, 1.95F, net.minecraft.world.entity.npc.Villager::new);

    public static final EntityType<net.minecraft.world.entity.monster.Blaze> f_20551_ = register("blaze", MobCategory.MONSTER, 0.6F, 1.8F, net.minecraft.world.entity.monster.Blaze::new);
    public static final EntityType<net.minecraft.world.entity.monster.Slime> f_20526_ = register("slime", MobCategory.MONSTER, 2.04F, 2.04F, net.minecraft.world.entity.monster.Slime::new);
    public static final EntityType<net.minecraft.world.entity.monster.MagmaCube> f_20468_ = register("magma_cube", MobCategory.MONSTER, 2.04F, 2.04F, net.minecraft.world.entity.monster.MagmaCube::new);
    public static final EntityType<net.minecraft.world.entity.animal.IronGolem> f_20460_ = register("iron_golem", MobCategory.MISC, 1.4F, 2.7F, net.minecraft.world.entity.animal.IronGolem::new);

    private final ResourceLocation id;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(ResourceLocation id, MobCategory category, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.category = category;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String name, MobCategory category, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(new ResourceLocation("minecraft", name), category, width, height, factory);
        BY_ID.put(type.id, type);
        ((net.minecraftforge.registries.ForgeRegistry<EntityType<?>>) net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES).register(type.id, type);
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

    public MobCategory m_20674_() {
        return category;
    }

    /** Whether the type is in the tag, read from data/<namespace>/tags/entity_types/<path>.json ("values" of ids). */
    public boolean m_204039_(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        // Reads the JSON on every call and matches only plain id strings in values: #tag
        // references are not followed, an object-form entry ends the scan with false, and a
        // missing or unreadable file gives false, where Minecraft checks tags already bound to the
        // type.
        ResourceLocation file = new ResourceLocation(tag.location().m_135827_(), "tags/entity_types/" + tag.location().m_135815_() + ".json");
        java.util.Optional<net.minecraft.server.packs.resources.Resource> resource = net.minecraft.server.packs.resources.ResourceManager.data().m_213713_(file);
        if (resource.isEmpty()) {
            return false;
        }
        try (java.io.Reader reader = new java.io.InputStreamReader(resource.get().m_215507_(), java.nio.charset.StandardCharsets.UTF_8)) {
            for (com.google.gson.JsonElement value : com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                if (id.toString().equals(value.getAsString())) {
                    return true;
                }
            }
        } catch (java.io.IOException | RuntimeException exception) {
            return false;
        }
        return false;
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
