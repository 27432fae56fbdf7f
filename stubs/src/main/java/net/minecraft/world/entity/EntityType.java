// Stand-in for Minecraft's EntityType: the few types this stand-in knows, with their English names.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>("Player");
    public static final EntityType<Animal> COW = new EntityType<>("Cow");
    public static final EntityType<TamableAnimal> WOLF = new EntityType<>("Wolf");
    public static final EntityType<Villager> VILLAGER = new EntityType<>("Villager");
    public static final EntityType<Monster> ZOMBIE = new EntityType<>("Zombie");

    private final Component description;

    private EntityType(String name) {
        // A literal English name, where Minecraft's entity types describe themselves with a
        // translatable component.
        this.description = Component.literal(name);
    }

    public Component getDescription() {
        return description;
    }
}
