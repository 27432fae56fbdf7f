// Stand-in for Minecraft's BuiltInRegistries: the entity types this stand-in knows.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    /**
     * Only five types; Minecraft's registry holds every entity type in the game.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Map.of(
            Identifier.fromNamespaceAndPath("minecraft", "player"), EntityType.PLAYER,
            Identifier.fromNamespaceAndPath("minecraft", "cow"), EntityType.COW,
            Identifier.fromNamespaceAndPath("minecraft", "wolf"), EntityType.WOLF,
            Identifier.fromNamespaceAndPath("minecraft", "villager"), EntityType.VILLAGER,
            Identifier.fromNamespaceAndPath("minecraft", "zombie"), EntityType.ZOMBIE));
}
