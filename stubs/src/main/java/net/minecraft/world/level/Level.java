// Stand-in for Minecraft's Level: a flat world (grass at y = -1, dirt, then stone below) with the blocks placed in
// it, holding its entities, its game time and the sounds played in it; heights, block picks and map colours are
// computed from those blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.Predicate;

/**
 * Heights here ignore the heightmap type. Block picks sample at least eight points per block along
 * the ray and treat every non-air block as a full cube, so a ray grazing a corner can miss it,
 * unlike Minecraft's exact shape tracing. With any fluid mode other than NONE, every non-air block
 * stops the pick, so the source-only and water modes act alike. m_46468_ derives day time from
 * game time modulo 24000, whereas Minecraft keeps day time separately. Sounds are only recorded as
 * text, not sent to anyone.
 */
public abstract class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final ChunkSource chunkSource = new ChunkSource();
    private ResourceKey<Level> dimension = f_46428_;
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

    public long getGameTime() {
        return m_46467_();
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

    /** Whether a block at these coordinates is solid (not air): the flat ground fills everything below y = 0. */
    public boolean isSolid(int x, int y, int z) {
        return !m_8055_(new BlockPos(x, y, z)).m_60795_();
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public void setDimension(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public int m_141937_() {
        return MIN_Y;
    }

    public int m_151558_() {
        return MAX_Y;
    }

    public ChunkSource m_7726_() {
        return chunkSource;
    }

    /** Places a block (air removes one), as a block update would. */
    public void setBlock(BlockPos pos, BlockState state) {
        placed.put(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), state);
    }

    private static BlockState groundAt(int y) {
        if (y >= 0 || y < MIN_Y) {
            return Blocks.AIR.m_49966_();
        }
        if (y == -1) {
            return Blocks.GRASS_BLOCK.m_49966_();
        }
        return y >= -4 ? Blocks.DIRT.m_49966_() : Blocks.STONE.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = placed.get(pos);
        return state != null ? state : groundAt(pos.m_123342_());
    }

    /** The first free y above the column's top block (every kind of heightmap answers the same here). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = 0;
        for (Map.Entry<BlockPos, BlockState> entry : placed.entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.m_123341_() == x && pos.m_123343_() == z && pos.m_123342_() + 1 > top && !entry.getValue().m_60795_()) {
                top = pos.m_123342_() + 1;
            }
        }
        while (top > MIN_Y && m_8055_(new BlockPos(x, top - 1, z)).m_60795_()) {
            top--;
        }
        return top;
    }

    /** A block pick: steps along the ray and stops at the first block that is not air. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        int steps = (int) Math.ceil(from.m_82554_(to) * 8) + 1;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = new Vec3(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            BlockPos pos = new BlockPos((int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82480_), (int) Math.floor(at.f_82481_));
            BlockState state = m_8055_(pos);
            if (!state.m_60795_() && (context.fluid() != ClipContext.Fluid.NONE || state.m_60819_().m_76178_())) {
                return new BlockHitResult(at, pos, false);
            }
        }
        return BlockHitResult.m_82426_(to, new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)));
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
