// Stand-in for Minecraft's TamableAnimal: an owner and a sit order.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal implements OwnableEntity {
    private EntityReference<LivingEntity> owner;
    private boolean orderedToSit;

    public TamableAnimal(EntityType<?> type, Level level, Item food) {
        super(type, level, food);
    }

    public void tame(Player player) {
        // Only the owner is recorded, whereas Minecraft's taming also marks the animal as tame.
        owner = new EntityReference<>(player.getUUID());
    }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }
}
