// Stand-in for Minecraft's ProjectileUtil: the entity pick along a ray, computed from entity boxes.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.Optional;
import java.util.function.Predicate;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity (other than the shooter) in the box whose bounds the ray from start to end crosses. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 foundAt = null;
        // Unlike Minecraft, an entity sharing the shooter's root vehicle gets no special treatment
        // here.
        for (Entity entity : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB bounds = entity.m_20191_().m_82400_(entity.m_6143_());
            Optional<Vec3> hit = bounds.m_82371_(start, end);
            if (bounds.m_82390_(start)) {
                if (best >= 0.0D) {
                    found = entity;
                    foundAt = hit.orElse(start);
                    best = 0.0D;
                }
            } else if (hit.isPresent()) {
                double distance = start.m_82557_(hit.get());
                if (distance < best || best == 0.0D && found == null) {
                    found = entity;
                    foundAt = hit.get();
                    best = distance;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }
}
