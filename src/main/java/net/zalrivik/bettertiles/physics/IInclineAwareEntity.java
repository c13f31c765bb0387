package net.zalrivik.bettertiles.physics;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Caches an incline surface normal on an entity together with the tick at which it was recorded.
 */
public interface IInclineAwareEntity {

    // ─── Last known incline normal ───
    Vec3 bettertiles$getInclineNormal();

    /**
     * Stores the normal together with the tick it belongs to; the two getters read them back
     * separately.
     */
    void bettertiles$setInclineNormal(Vec3 normal, int tickCount);

    // ─── Tick at which the cached normal was recorded ───
    int bettertiles$getInclineTick();

    // ─── Entity currently executing its move() call ───
    ThreadLocal<Entity> CURRENT_MOVING_ENTITY = new ThreadLocal<>();
}
