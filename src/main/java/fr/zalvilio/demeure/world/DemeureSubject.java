/*
 * Identifies who or what is leaving a footprint, built from game entities by the factory methods.
 * type decides how the territory rules treat the subject, and together with id it picks the stored
 * influence to add to. Players and owned animals are keyed individually by UUID. Free animals,
 * villagers and monsters are keyed by entity type, so every member of a species adds to one shared
 * influence.
 */
package fr.zalvilio.demeure.world;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;

public record DemeureSubject(
        String type,
        String id,
        String label,
        String visualType,
        String visualId
) {
    /**
     * The influence and view code also checks the player, free_animals, monsters and nature values
     * as literal strings, so the two must stay in step.
     */
    public static final String TYPE_PLAYER = "player";
    public static final String TYPE_ANIMAL = "animal";
    public static final String TYPE_FREE_ANIMALS = "free_animals";
    public static final String TYPE_VILLAGERS = "villagers";
    public static final String TYPE_MONSTERS = "monsters";
    public static final String TYPE_NATURE = "nature";

    public static final String VISUAL_PLAYER = "player";
    public static final String VISUAL_ENTITY = "entity";
    public static final String VISUAL_GROUP = "group";

    /**
     * Nulls become empty strings, so matching never meets null.
     */
    public DemeureSubject {
        type = type == null ? "" : type;
        id = id == null ? "" : id;
        label = label == null ? "" : label;
        visualType = visualType == null ? "" : visualType;
        visualId = visualId == null ? "" : visualId;
    }

    public static DemeureSubject player(ServerPlayer player) {
        return player(player.getUUID(), player.getName().getString());
    }

    public static DemeureSubject player(UUID uuid, String label) {
        // A blank name falls back to Joueur plus the first 8 characters of the UUID string.
        String safeLabel = label == null || label.isBlank() ? "Joueur " + uuid.toString().substring(0, 8) : label;
        return new DemeureSubject(TYPE_PLAYER, uuid.toString(), safeLabel, VISUAL_PLAYER, uuid.toString());
    }

    /**
     * Owned animals are tracked individually by UUID, while the visual id is the entity type. A
     * non-blank owner name is appended to the label after de.
     */
    public static DemeureSubject animal(Animal animal, String ownerLabel) {
        String animalLabel = entityLabel(animal);
        if (ownerLabel != null && !ownerLabel.isBlank()) {
            animalLabel = animalLabel + " de " + ownerLabel;
        }
        return new DemeureSubject(TYPE_ANIMAL, animal.getUUID().toString(), animalLabel, VISUAL_ENTITY, entityId(animal));
    }

    /**
     * All free animals of one species share one id, the entity type, and their label gets the
     * suffix libres.
     */
    public static DemeureSubject freeAnimal(Animal animal) {
        String entityId = entityId(animal);
        return new DemeureSubject(TYPE_FREE_ANIMALS, entityId, entityLabel(animal) + " libres", VISUAL_ENTITY, entityId);
    }

    public static DemeureSubject villager(Villager villager) {
        String entityId = entityId(villager);
        return new DemeureSubject(TYPE_VILLAGERS, entityId, entityLabel(villager), VISUAL_ENTITY, entityId);
    }

    public static DemeureSubject monster(Monster monster) {
        String entityId = entityId(monster);
        return new DemeureSubject(TYPE_MONSTERS, entityId, entityLabel(monster), VISUAL_ENTITY, entityId);
    }

    /**
     * Type, id and visual id are all nature, which gives a single fixed nature influence per
     * chunk.
     */
    public static DemeureSubject nature() {
        return new DemeureSubject(TYPE_NATURE, TYPE_NATURE, "Nature", VISUAL_GROUP, TYPE_NATURE);
    }

    public boolean isNaturalCollective() {
        return TYPE_NATURE.equals(type) || TYPE_FREE_ANIMALS.equals(type);
    }

    public boolean isHumanPlayer() {
        return TYPE_PLAYER.equals(type);
    }

    /**
     * A custom name takes priority over the entity type's display name.
     */
    private static String entityLabel(Entity entity) {
        Component customName = entity.getCustomName();
        if (customName != null) {
            return customName.getString();
        }
        return entity.getType().getDescription().getString();
    }

    /**
     * Empty string when the type has no registry key.
     */
    private static String entityId(Entity entity) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id == null ? "" : id.toString();
    }
}
