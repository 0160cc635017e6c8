/*
 * Keeps client-local marks keyed by target UUID, each holding an entity id, an expiry tick and
 * glow bookkeeping, and makes marked entities glow on this client only. Sync packets create,
 * extend, drop or wipe marks through handlePacket. tick, run once per client tick, applies glow to
 * live marks and releases and then removes expired ones, while applyForRender refreshes glow
 * without releasing or removing anything. Glow uses the entity shared flag, through a reflected
 * method when one is found, plus a short f_19619_ effect refreshed while the mark lives.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import io.github.zenritor.crysismod.nanovisor.network.SyncNanoVisorMarkedTargetsPacket;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Client-local NanoVisor marks.
 */
public final class NanoVisorClientMarkedTargets {
    /**
     * Length in ticks of each local f_19619_ instance, and also the grace window after expiry in
     * which a mark still counts for rendering.
     */
    private static final int LOCAL_GLOW_REFRESH_TICKS = 8;
    private static final Map<UUID, LocalMark> ACTIVE_MARKS = new HashMap<>();
    /**
     * Resolved once when the class loads; when no matching method is found it is null, and
     * setClientGlowSharedFlag falls back to m_146915_.
     */
    private static final Method ENTITY_SET_SHARED_FLAG = resolveSetSharedFlagMethod();

    private NanoVisorClientMarkedTargets() {
    }

    public static void handlePacket(SyncNanoVisorMarkedTargetsPacket packet) {
        switch (packet.action()) {
            case UPSERT -> upsert(packet.targetUuid(), packet.targetEntityId(), packet.durationTicks());
            case REMOVE -> remove(packet.targetUuid());
            case CLEAR_ALL -> clear();
        }
    }

    /**
     * Without a level or a player every mark is cleared; clear can release glow only while a level
     * exists.
     */
    public static void tick(Minecraft minecraft) {
        if (minecraft == null) {
            clear();
            return;
        }

        ClientLevel level = minecraft.f_91073_;
        Player player = minecraft.f_91074_;
        if (level == null || player == null) {
            clear();
            return;
        }
        long now = level.m_46467_();

        tickInternal(level, now, true);
    }

    /**
     * Render-time refresh only: expired marks are neither released nor removed here, so removal
     * waits for tick.
     */
    public static void applyForRender(ClientLevel level) {
        if (level == null || ACTIVE_MARKS.isEmpty()) {
            return;
        }

        long now = level.m_46467_();

        tickInternal(level, now, false);
    }

    /**
     * Uses the exact expiry with no grace window, so a mark inside its visibleUntilTick window
     * still renders but is not reported as active here.
     */
    public static boolean isMarkedActive(Entity entity) {
        if (entity == null) {
            return false;
        }

        LocalMark mark = ACTIVE_MARKS.get(entity.m_20148_());
        if (mark == null) {
            return false;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft != null ? minecraft.f_91073_ : null;
        if (level == null) {
            return false;
        }
        return mark.expiresAtTick() > level.m_46467_();
    }

    /**
     * Glow is released before the map is emptied, because release needs each mark's entity id and
     * flags.
     */
    public static void clear() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft != null ? minecraft.f_91073_ : null;
        if (level != null) {
            for (LocalMark mark : ACTIVE_MARKS.values()) {
                releaseLocalGlowNow(level, mark);
            }
        }
        ACTIVE_MARKS.clear();
    }

    /**
     * Also yields expired marks that are still inside the grace window or whose entity keeps
     * f_19619_; missing or dead entities are skipped.
     */
    public static void forEachActiveMarkedEntity(ClientLevel level, Consumer<Entity> consumer) {
        if (level == null || consumer == null || ACTIVE_MARKS.isEmpty()) {
            return;
        }

        long now = level.m_46467_();

        for (LocalMark mark : ACTIVE_MARKS.values()) {
            if (!shouldRenderMarkedFrame(level, mark, now)) {
                continue;
            }

            Entity entity = level.m_6815_(mark.entityId());
            if (entity != null && entity.m_6084_()) {
                consumer.accept(entity);
            }
        }
    }

    private static void tickInternal(ClientLevel level, long now, boolean releaseExpired) {
        Iterator<Map.Entry<UUID, LocalMark>> it = ACTIVE_MARKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, LocalMark> entry = it.next();
            LocalMark mark = entry.getValue();

            // Example: a mark with expiresAtTick 1040 is expired once now reaches 1040, yet
            // shouldRenderMarkedFrame keeps it until now reaches 1048, or longer while an entity
            // that was not glowing before still has f_19619_.
            if (mark.expiresAtTick() <= now) {
                LocalMark effective = mark;
                // Release is retried every tick until it succeeds, because releaseLocalGlow
                // refuses while f_19619_ remains; success is recorded by replacing the entry's
                // value.
                if (!effective.releaseApplied() && releaseExpired) {
                    boolean released = releaseLocalGlow(level, effective);
                    if (released) {
                        effective = new LocalMark(
                                effective.entityId(),
                                effective.expiresAtTick(),
                                effective.hadGlowingBefore(),
                                effective.glowApplied(),
                                true
                        );
                        entry.setValue(effective);
                    }
                }

                // Removal waits until the mark no longer renders, so the frame outlasts expiry by
                // the grace window.
                if (releaseExpired && !shouldRenderMarkedFrame(level, effective, now)) {
                    it.remove();
                }
                continue;
            }

            // Only unexpired marks whose entity is loaded and passes m_6084_ get glow; a mark
            // whose entity is missing stays in the map until it expires.
            Entity entity = level.m_6815_(mark.entityId());
            if (entity != null && entity.m_6084_()) {
                applyLocalGlow(entity, mark);
            }
        }
    }

    /**
     * A new mark starts with no glow bookkeeping; an existing one keeps its bookkeeping, can only
     * be extended, never shortened, and has its release state reset so release is redone after the
     * new expiry.
     */
    private static void upsert(UUID uuid, int entityId, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft != null ? minecraft.f_91073_ : null;
        long now = level != null ? level.m_46467_() : 0L;
        // Durations below 1 count as 1: at now 1000, duration 0 gives 1001 and duration 40 gives
        // 1040; with no level, now is 0.
        long expiresAt = now + Math.max(1, durationTicks);

        LocalMark previous = ACTIVE_MARKS.get(uuid);
        if (previous == null) {
            ACTIVE_MARKS.put(uuid, new LocalMark(entityId, expiresAt, false, false, false));
            return;
        }

        ACTIVE_MARKS.put(uuid, new LocalMark(
                entityId,
                Math.max(previous.expiresAtTick(), expiresAt),
                previous.hadGlowingBefore(),
                previous.glowApplied(),
                false
        ));
    }

    private static void remove(UUID uuid) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft != null ? minecraft.f_91073_ : null;
        LocalMark mark = ACTIVE_MARKS.remove(uuid);
        if (level != null && mark != null) {
            releaseLocalGlowNow(level, mark);
        }
    }

    /**
     * Calls m_21195_ with f_19619_ only when this mark applied glow to a living entity that was
     * not glowing before, so the release that follows is not refused by a lingering effect.
     */
    private static boolean releaseLocalGlowNow(ClientLevel level, LocalMark mark) {
        Entity entity = level.m_6815_(mark.entityId());
        if (!mark.hadGlowingBefore() && mark.glowApplied() && entity instanceof LivingEntity living) {
            living.m_21195_(MobEffects.f_19619_);
        }
        return releaseLocalGlow(level, mark);
    }

    private static void applyLocalGlow(Entity entity, LocalMark mark) {
        LocalMark effective = mark;
        if (!effective.glowApplied()) {
            // Captured on the first application only, so it records the entity's state from before
            // this mark touched it.
            boolean hadGlowingBefore = entity.m_142038_();
            effective = new LocalMark(mark.entityId(), mark.expiresAtTick(), hadGlowingBefore, true, mark.releaseApplied());
            ACTIVE_MARKS.put(entity.m_20148_(), effective);
        }

        // The glowing flag is set on the client copy only; a short local glowing effect keeps it refreshed.
        setClientGlowSharedFlag(entity, true);

        if (entity instanceof LivingEntity living) {
            MobEffectInstance current = living.m_21124_(MobEffects.f_19619_);
            // Re-adds an 8-tick f_19619_ instance, amplifier 0 with all three flags off, once none
            // exists or m_19557_ reports 3 or less, so it does not lapse between refreshes.
            if (current == null || current.m_19557_() <= 3) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, LOCAL_GLOW_REFRESH_TICKS, 0, false, false, false));
            }
        }
    }

    /**
     * True means nothing is left to undo: the entity is gone or was glowing already. False while
     * f_19619_ remains, leaving the flag set for a later retry.
     */
    private static boolean releaseLocalGlow(ClientLevel level, LocalMark mark) {
        Entity entity = level.m_6815_(mark.entityId());
        if (entity == null) {
            return true;
        }

        if (mark.hadGlowingBefore()) {
            return true;
        }

        if (entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_19619_)) {
            return false;
        }

        setClientGlowSharedFlag(entity, false);
        return true;
    }

    /**
     * True inside the expiry or the grace window; after that only for an entity that was not
     * glowing before and still has f_19619_.
     */
    private static boolean shouldRenderMarkedFrame(ClientLevel level, LocalMark mark, long now) {
        if (mark.expiresAtTick() > now || mark.visibleUntilTick() > now) {
            return true;
        }
        if (mark.hadGlowingBefore()) {
            return false;
        }

        Entity entity = level.m_6815_(mark.entityId());
        return entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_19619_);
    }

    /**
     * Takes the first declared Entity method with an (int, boolean) parameter list and a void
     * return, and makes it accessible; null when none matches.
     */
    private static Method resolveSetSharedFlagMethod() {
        for (Method method : Entity.class.getDeclaredMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 2
                    && parameterTypes[0] == int.class
                    && parameterTypes[1] == boolean.class
                    && method.getReturnType() == void.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    private static void setClientGlowSharedFlag(Entity entity, boolean enabled) {
        if (entity == null) {
            return;
        }

        // If the reflected call throws, m_146915_ is used instead, just as when no method was
        // resolved.
        if (ENTITY_SET_SHARED_FLAG != null) {
            try {
                // Shared flag index 6 is the glowing flag.
                ENTITY_SET_SHARED_FLAG.invoke(entity, 6, enabled);
                return;
            } catch (ReflectiveOperationException ignored) {
                // Fallback below.
            }
        }

        entity.m_146915_(enabled);
    }

    private record LocalMark(
            int entityId,
            long expiresAtTick,
            boolean hadGlowingBefore,
            boolean glowApplied,
            boolean releaseApplied
    ) {
        /**
         * Expiry plus LOCAL_GLOW_REFRESH_TICKS, e.g. 1040 becomes 1048.
         */
        long visibleUntilTick() {
            return expiresAtTick + LOCAL_GLOW_REFRESH_TICKS;
        }
    }
}
