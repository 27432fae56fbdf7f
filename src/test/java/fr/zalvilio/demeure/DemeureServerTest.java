/*
 * Drives Demeure's server hooks in the Host world and reads the results back with Host.score, the
 * summed raw score per chunk and label. The hooks covered are presence ticks, block and item use,
 * feeding, sleep and death, and the periodic scan of living things near players. Events sit at z 8
 * with x chosen so that x >> 4 puts each in its own chunk (24 in 1, 40 in 2, 56 in 3 and so on).
 * Other tests cover entrypoint loading, saving with the world and the public DemeureApi.
 */
package fr.zalvilio.demeure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import fr.zalvilio.demeure.network.DemeureFootprintPayload;
import fr.zalvilio.demeure.server.DemeureGesture;
import fr.zalvilio.demeure.world.DemeureApi;
import fr.zalvilio.demeure.world.DemeureChunkView;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CropBlock;

import org.junit.jupiter.api.Test;

class DemeureServerTest extends OneWorld {
    /**
     * Wolves are built with this item as their food; it is a separate Item from Host.WHEAT, which
     * the cows take instead.
     */
    private static final Item BONE = new Item();
    @Test
    void modLoadsThroughItsEntrypoints() throws Exception {
        assertTrue(ServerPlayNetworking.canSend(host.player, DemeureFootprintPayload.TYPE));
        assertEquals(List.of("Demeure: chunk 0, 0 neutre."), host.run("demeure"));
        host.tick(1);
        // A single tick already gives Alex 0.01 presence in chunk 0, 0.
        assertEquals(0.01, host.score(0, 0, "Alex"), 1e-9);
        KeyMapping key = Host.CLIENT.keyMappings.getFirst();
        String lang = new String(getClass().getResourceAsStream("/assets/demeure/lang/en_us.json").readAllBytes());
        assertTrue(lang.contains("\"" + key.getName() + "\""), key.getName());
        // The key mapping's name and category must both have entries in the English language file.
        assertTrue(lang.contains("\"key.category.demeure." + key.getCategory().id().path() + "\""));
    }

    @Test
    void presenceTraversesChunksAndCountsOnlyActiveMinutes() {
        // A spectator at chunk 5, 5 leaves no footprint there, as asserted below.
        host.join("Spectre", 88, 88).setSpectator(true);
        host.tick(1);
        host.player.setPos(new BlockPos(24, 64, 8));
        host.tick(1);
        // x 24 and x 25 both lie in chunk 1, 0, so the player moves without changing chunk.
        host.player.setPos(new BlockPos(25, 64, 8));
        host.tick(1199 + 1200);
        assertEquals(0.01, host.score(0, 0, "Alex"), 1e-9);
        assertEquals(0.11, host.score(1, 0, "Alex"), 1e-9);
        assertTrue(DemeureApi.view(host.level, new ChunkPos(5, 5)).isEmpty());
    }

    @Test
    void blockGesturesLandInTheBlocksChunk() {
        BlockPos crop = new BlockPos(40, 64, 8);
        host.level.setBlock(crop, new CropBlock().getStateForAge(7));
        host.player.breakBlock(crop);
        host.level.setBlock(crop, new CropBlock().getStateForAge(3));
        host.player.breakBlock(crop);
        useOn(new ItemStack(Items.FLINT_AND_STEEL), 56);
        useOn(new ItemStack(Items.FIRE_CHARGE), 56);
        host.level.setBlock(new BlockPos(72, 64, 8), new AbstractFurnaceBlock().defaultBlockState());
        useOn(ItemStack.EMPTY, 72);
        host.level.setBlock(new BlockPos(72, 64, 8), new CampfireBlock().defaultBlockState());
        useOn(ItemStack.EMPTY, 72);
        useOn(new ItemStack(new BlockItem(new BedBlock())), 88);
        useOn(new ItemStack(new BlockItem(new BeehiveBlock())), 88);
        useOn(new ItemStack(new BlockItem(new Block())), 104);
        useOn(new ItemStack(Host.WHEAT), 120);
        assertEquals(0.35, host.score(2, 0, "Alex"), 1e-9);
        // Fire weighs 0.2, as the gesture command shows, so chunk 3, 0 and chunk 4, 0 each hold
        // two fire or cooking gestures: 0.4.
        assertEquals(0.4, host.score(3, 0, "Alex"), 1e-9);
        assertEquals(0.4, host.score(4, 0, "Alex"), 1e-9);
        assertEquals(1.0, host.score(5, 0, "Alex"), 1e-9);
        assertEquals(0.05, host.score(6, 0, "Alex"), 1e-9);
        // Using wheat at x 120 (chunk 7, 0) counts as no gesture at all.
        assertTrue(DemeureApi.view(host.level, new ChunkPos(7, 0)).isEmpty());
    }

    @Test
    void feedingRewardsThePlayerTheAnimalAndItsOwner() {
        Animal cow = host.spawn(new Animal(EntityType.COW, host.level, Host.WHEAT), 40, 8);
        TamableAnimal wolf = host.spawn(new TamableAnimal(EntityType.WOLF, host.level, BONE), 56, 8);
        wolf.tame(host.player);
        feed(cow, Host.WHEAT);
        feed(wolf, BONE);
        feed(wolf, Host.WHEAT);
        // Feeding the cow credits Alex and the free cow group 0.3 each. Feeding the tamed wolf its
        // bone credits the wolf 0.3 and Alex 0.3 plus the owner's 0.35 share; feeding it wheat
        // adds nothing.
        assertEquals(0.3, host.score(2, 0, "Alex"), 1e-9);
        assertEquals(0.3, host.score(2, 0, "Cow libres"), 1e-9);
        assertEquals(0.3 + 0.3 * 0.35, host.score(3, 0, "Alex"), 1e-9);
        assertEquals(0.3, host.score(3, 0, "Wolf de Alex"), 1e-9);
    }

    @Test
    void sleepCountsAtTheBedAndDeathWhereThePlayerIs() {
        Villager villager = host.spawn(new Villager(host.level), 8, 8);
        host.player.startSleeping(new BlockPos(40, 64, 8));
        host.player.die(new DamageSource());
        villager.startSleeping(new BlockPos(56, 64, 8));
        villager.die(new DamageSource());
        // Sleep counts 2.0 in the bed's chunk 2, 0 and death 1.0 where Alex stood in chunk 0, 0;
        // the villager's sleep leaves chunk 3, 0 empty.
        assertEquals(2.0, host.score(2, 0, "Alex"), 1e-9);
        assertEquals(1.0, host.score(0, 0, "Alex"), 1e-9);
        assertTrue(DemeureApi.view(host.level, new ChunkPos(3, 0)).isEmpty());
    }

    @Test
    void livingScanGroupsFreeAnimalsAndCountsVillagersAndMonstersNearPlayers() {
        host.join("Bea", 10, 10);
        host.spawn(new Animal(EntityType.COW, host.level, Host.WHEAT), 8, 8);
        host.spawn(new Animal(EntityType.COW, host.level, Host.WHEAT), 9, 8);
        host.spawn(new Animal(EntityType.COW, host.level, Host.WHEAT), 24, 8).setCustomName(Component.literal("Marguerite"));
        host.spawn(new Villager(host.level), 40, 8);
        host.spawn(new Monster(EntityType.ZOMBIE, host.level), 56, 8);
        host.spawn(new Animal(EntityType.COW, host.level, Host.WHEAT), 72, 8).die(new DamageSource());
        host.spawn(new Animal(EntityType.COW, host.level, Host.WHEAT), 200, 8);
        // 1200 ticks, one in-game minute, give one scan of living entities.
        host.tick(1200);
        // The two unnamed cows in chunk 0, 0 share the 'Cow libres' label, 2 × 0.025, while the
        // named cow gets its own label.
        assertEquals(0.05, host.score(0, 0, "Cow libres"), 1e-9);
        assertEquals(0.025, host.score(1, 0, "Marguerite"), 1e-9);
        assertEquals(0.035, host.score(2, 0, "Villager"), 1e-9);
        assertEquals(0.04, host.score(3, 0, "Zombie"), 1e-9);
        // The dead cow (chunk 4) and the cow at x 200 (chunk 12), away from both players, score
        // nothing.
        assertTrue(DemeureApi.view(host.level, new ChunkPos(4, 0)).isEmpty());
        assertTrue(DemeureApi.view(host.level, new ChunkPos(12, 0)).isEmpty());
    }

    @Test
    void livingScanMultipliersAndOwnerShare() {
        host.spawn(new Animal(EntityType.COW, host.level, Host.WHEAT), 24, 8).setLeashedTo(host.player);
        TamableAnimal wolf = host.spawn(new TamableAnimal(EntityType.WOLF, host.level, BONE), 40, 8);
        wolf.tame(host.player);
        wolf.setOrderedToSit(true);
        host.spawn(new Animal(EntityType.COW, host.level, Host.WHEAT), 56, 8).setBaby(true);
        host.tick(2400);
        // Two scans at 0.025 each are scaled by 0.45 for the leashed cow, 0.5 for the sitting wolf
        // (with 0.35 of it going to Alex as owner), and 1.5 for the baby cow.
        assertEquals(2 * 0.025 * 0.45, host.score(1, 0, "Cow libres"), 1e-9);
        assertEquals(2 * 0.025 * 0.5, host.score(2, 0, "Wolf de Alex"), 1e-9);
        assertEquals(2 * 0.025 * 0.5 * 0.35, host.score(2, 0, "Alex"), 1e-9);
        assertEquals(2 * 0.025 * 1.5 + 1.0, host.score(3, 0, "Cow libres"), 1e-9);
    }

    @Test
    void footprintsAreSavedWithTheWorldAndReadBack() throws Exception {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Alex");
        Host first = new Host(world, profile);
        first.run("demeure geste dormir");
        first.run("demeure geste feu");
        List<String> before = first.run("demeure");
        first.server.saveAll();
        // A second Host on the same folder and profile, hence the same UUID, reads the saved
        // footprints back into the same report.
        assertEquals(before, new Host(world, profile).run("demeure"));
        // Header, Alex and Nature: three lines.
        assertEquals(3, before.size());
    }

    @Test
    void publicApiViewsAChunk() throws Exception {
        host.run("demeure geste feu");
        ChunkPos chunk = new ChunkPos(0, 0);
        DemeureChunkView view = DemeureApi.view(host.level, chunk).orElseThrow();
        assertEquals(view, DemeureApi.view(host.server, host.level, chunk).orElseThrow());
        // Nature's 0.35 seed plus 0.2 for feu.
        assertEquals(0.55, view.totalScore(), 1e-9);
        assertTrue(DemeureApi.view(host.level, new ChunkPos(1, 0)).isEmpty());
        assertEquals(Optional.of(DemeureGesture.FIRE_OR_COOKING), DemeureGesture.byCommandName("feu"));
        assertEquals(Optional.empty(), DemeureGesture.byCommandName("fire"));
    }

    /**
     * Puts the stack in the main hand and uses it on block x, 64, 8, so x >> 4 picks the chunk.
     */
    private void useOn(ItemStack stack, int x) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.player.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(x, 64, 8));
    }

    private void feed(Animal animal, Item food) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(food));
        host.player.interactOn(animal, InteractionHand.MAIN_HAND);
    }
}
