// Stand-in for Minecraft's Animal: its food, its age and its leash.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Animal extends LivingEntity {
    private final Item food;
    private boolean baby;
    private LeashData leashData;

    public Animal(EntityType<?> type, Level level, Item food) {
        super(type, level, UUID.randomUUID());
        this.food = food;
    }

    public boolean isFood(ItemStack stack) {
        // Each animal here has one food item given to its constructor, whereas in Minecraft each
        // animal type decides isFood itself.
        return stack.is(food);
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public LeashData getLeashData() {
        return leashData;
    }

    public void setLeashedTo(Entity holder) {
        leashData = holder == null ? null : new LeashData(holder);
    }

    public record LeashData(Entity holder) {
    }
}
