// Stand-in for Minecraft's Level: a flat world (solid ground below y = 0) holding its entities, its game time
// and the sounds played in it.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class Level {
    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> playedSounds = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return gameTime % 24000L;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public abstract MinecraftServer m_7654_();

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        entity.setLevel(this);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> entities() {
        return List.copyOf(entities);
    }

    public Entity m_6815_(int id) {
        for (Entity entity : entities) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<? extends Player> m_6907_() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = m_6443_(Entity.class, box, filter);
        found.remove(except);
        return found;
    }

    /** Whether a block at these coordinates is solid: the flat ground fills everything below y = 0. */
    public boolean isSolid(int x, int y, int z) {
        return y < 0;
    }

    /** Whether the straight line between two points crosses no solid block. */
    public boolean isClear(Vec3 from, Vec3 to) {
        int steps = (int) Math.ceil(from.m_82554_(to) * 4) + 1;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            if (isSolid((int) Math.floor(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t),
                    (int) Math.floor(from.f_82480_ + (to.f_82480_ - from.f_82480_) * t),
                    (int) Math.floor(from.f_82481_ + (to.f_82481_ - from.f_82481_) * t))) {
                return false;
            }
        }
        return true;
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound + " @" + source.name().toLowerCase(java.util.Locale.ROOT));
    }

    /** The sounds played since the last call. */
    public List<String> drainSounds() {
        List<String> copy = new ArrayList<>(playedSounds);
        playedSounds.clear();
        return copy;
    }

    /** Advances the game time and ticks every entity. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            entity.m_8119_();
        }
    }
}
