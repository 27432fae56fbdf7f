// Stand-in for Minecraft's Villager.
package net.minecraft.world.entity.npc.villager;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    public Villager(Level level) {
        super(EntityType.VILLAGER, level, UUID.randomUUID());
    }
}
