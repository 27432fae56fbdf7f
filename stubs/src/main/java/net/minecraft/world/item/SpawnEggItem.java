// Stand-in for Minecraft's SpawnEggItem: every known type but the player has an egg.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        return type == EntityType.PLAYER ? Optional.empty() : Optional.of(SpawnEggItem::new);
    }
}
