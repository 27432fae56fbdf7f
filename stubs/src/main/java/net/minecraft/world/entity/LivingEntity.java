// Stand-in for Minecraft's LivingEntity: sleeping and dying fire Fabric's events.
package net.minecraft.world.entity;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private boolean dead;

    public LivingEntity(EntityType<?> type, Level level, UUID uuid) {
        super(type, level, uuid);
    }

    public boolean isAlive() {
        // Alive until die is called, since no health is kept, unlike Minecraft.
        return !dead;
    }

    public void startSleeping(BlockPos pos) {
        EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(this, pos);
    }

    public void die(DamageSource source) {
        dead = true;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }
}
