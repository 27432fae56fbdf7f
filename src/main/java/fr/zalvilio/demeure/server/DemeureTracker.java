/*
 * Turns gestures and creature presence into amounts credited to a subject in a chunk, stored
 * through the server-wide DemeureSavedData along with the current day number. Animal amounts
 * shrink when the animal is leashed or sitting, and an owned animal also passes a share of its
 * amount to its owner as a player subject.
 */
package fr.zalvilio.demeure.server;

import fr.zalvilio.demeure.world.DemeureSavedData;
import fr.zalvilio.demeure.world.DemeureSubject;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;

public final class DemeureTracker {
    /**
     * currentDay floor-divides the default clock time by this, so time 47,999 falls on day 1 and
     * 48,000 on day 2.
     */
    private static final long DAY_TICKS = 24_000L;
    /**
     * For example, feeding weight 0.3 on a free-moving owned animal also gives the owner 0.105.
     */
    private static final double ANIMAL_OWNER_TRANSFER = 0.35D;

    private DemeureTracker() {
    }

    /**
     * Uses the player's own current chunk, as the DEATH record does.
     */
    public static void recordPlayerGesture(ServerPlayer player, DemeureGesture gesture) {
        recordPlayerGesture(player, gesture, player.chunkPosition());
    }

    public static void recordPlayerGesture(ServerPlayer player, DemeureGesture gesture, ChunkPos chunk) {
        // Spectators are rejected here even when the caller has already filtered them.
        if (player.isSpectator()) {
            return;
        }
        record(player.level(), chunk, DemeureSubject.player(player), gesture.weight());
    }

    public static void recordAnimalPresence(ServerLevel level, Animal animal, double amount) {
        // Leashed animals get 0.45 and sitting tamed ones another 0.5; a leashed, sitting adult
        // then gets 0.025 × 0.225 = 0.005625 per scan, and a result of zero or less is dropped.
        double adjustedAmount = amount * animalFreedomMultiplier(animal);
        if (adjustedAmount <= 0.0D) {
            return;
        }

        ChunkPos chunk = animal.chunkPosition();
        UUID ownerUuid = ownerUuid(animal);
        if (ownerUuid == null) {
            // An unowned animal becomes a free-animal subject, unless it has a custom name, in
            // which case it is tracked as an animal with an empty owner label.
            DemeureSubject subject = animal.getCustomName() == null
                    ? DemeureSubject.freeAnimal(animal)
                    : DemeureSubject.animal(animal, "");
            record(level, chunk, subject, adjustedAmount);
            return;
        }

        // The lookup only finds online players; for an offline owner the label falls back to fixed
        // text, while the UUID still identifies the player subject.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUuid);
        String ownerLabel = owner == null ? "son humain" : owner.getName().getString();
        record(level, chunk, DemeureSubject.animal(animal, ownerLabel), adjustedAmount);
        record(level, chunk, DemeureSubject.player(ownerUuid, ownerLabel), adjustedAmount * ANIMAL_OWNER_TRANSFER);
    }

    /**
     * A birth is recorded as presence of weight 1.0, so it is also scaled by the freedom
     * multiplier and shared with an owner.
     */
    public static void recordAnimalBirth(ServerLevel level, Animal animal) {
        recordAnimalPresence(level, animal, DemeureGesture.ANIMAL_BIRTH.weight());
    }

    public static void recordVillagerPresence(ServerLevel level, Villager villager, double amount) {
        record(level, villager.chunkPosition(), DemeureSubject.villager(villager), amount);
    }

    public static void recordMonsterPresence(ServerLevel level, Monster monster, double amount) {
        record(level, monster.chunkPosition(), DemeureSubject.monster(monster), amount);
    }

    /**
     * Every record path ends here, stamped with the current day.
     */
    public static void record(ServerLevel level, ChunkPos chunk, DemeureSubject subject, double amount) {
        DemeureSavedData.get(level.getServer()).add(level, chunk, subject, amount, currentDay(level));
    }

    public static long currentDay(ServerLevel level) {
        return Math.floorDiv(level.getDefaultClockTime(), DAY_TICKS);
    }

    /**
     * Only ownable animals can have an owner; one with no owner reference yields null and is
     * treated as unowned.
     */
    private static UUID ownerUuid(Animal animal) {
        if (animal instanceof OwnableEntity ownable) {
            EntityReference<LivingEntity> ownerReference = ownable.getOwnerReference();
            return ownerReference == null ? null : ownerReference.getUUID();
        }
        return null;
    }

    private static double animalFreedomMultiplier(Animal animal) {
        double multiplier = animal.getLeashData() == null ? 1.0D : 0.45D;
        if (animal instanceof TamableAnimal tamable && tamable.isOrderedToSit()) {
            multiplier *= 0.5D;
        }
        return multiplier;
    }
}
