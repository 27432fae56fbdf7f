/*
 * Listens to server events and turns player actions and nearby living creatures into weighted
 * records that DemeureTracker credits to chunks. After register has wired the handlers, each
 * server tick updates a per-player trace. The trace notices chunk crossings and movement, and
 * emits ACTIVE_MINUTE once per 1200-tick window, but only if the player did something during it.
 * Every 1200 ticks a scan around each non-spectator player records animal, villager and monster
 * presence, counting each creature once per scan. Block, feeding, sleep and death handlers record
 * their gestures directly and refresh the player's activity time in the shared trace map.
 */
package fr.zalvilio.demeure.server;

import fr.zalvilio.demeure.network.DemeureFootprintSync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class DemeureEvents {
    /**
     * One minute at 20 ticks per second; this is the length of the window that tickPlayer uses for
     * ACTIVE_MINUTE.
     */
    private static final int ACTIVE_MINUTE_TICKS = 20 * 60;
    /**
     * Interval between presence scans, also 1200 ticks; tickServer runs the scan when the tick
     * count is a multiple of this.
     */
    private static final int LIVING_SCAN_TICKS = 20 * 60;
    /**
     * Base presence amounts per scan; babies get 1.5 times the animal amount, 0.0375, before
     * recordAnimalPresence applies its own multiplier.
     */
    private static final double ANIMAL_PRESENCE_PER_SCAN = 0.025D;
    private static final double VILLAGER_PRESENCE_PER_SCAN = 0.035D;
    private static final double MONSTER_PRESENCE_PER_SCAN = 0.040D;
    /**
     * Blocks added on every side of the player's one-block box, so the scan covers a cube 129
     * blocks wide.
     */
    private static final double LIVING_SCAN_RADIUS = 64.0D;
    /**
     * Per-player trace state; tickServer drops entries for players who are no longer online, and
     * markPlayerActivity can create an entry before tickPlayer does.
     */
    private static final Map<UUID, PlayerTrace> PLAYER_TRACES = new HashMap<>();
    /**
     * UUIDs of baby animals already credited with a birth, so a baby counts once however many
     * scans see it; an entry leaves when the animal dies or is seen grown, and the set lives only
     * in memory.
     */
    private static final Set<UUID> SEEN_BABIES = new HashSet<>();

    private DemeureEvents() {
    }

    /**
     * Call once at startup; each extra call registers every handler again and multiplies every
     * recorded gesture.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(DemeureEvents::tickServer);
        PlayerBlockBreakEvents.AFTER.register(DemeureEvents::afterBlockBreak);
        UseBlockCallback.EVENT.register(DemeureEvents::onUseBlock);
        UseEntityCallback.EVENT.register(DemeureEvents::onUseEntity);
        EntitySleepEvents.START_SLEEPING.register(DemeureEvents::onStartSleeping);
        ServerLivingEntityEvents.AFTER_DEATH.register(DemeureEvents::afterDeath);
    }

    /**
     * Ticks every online player, prunes traces of players who left, runs the presence scan on scan
     * ticks, then passes the tick to the footprint sync.
     */
    private static void tickServer(MinecraftServer server) {
        int tick = server.getTickCount();
        Set<UUID> onlinePlayers = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            onlinePlayers.add(player.getUUID());
            tickPlayer(player, tick);
        }
        // A player who reconnects therefore starts a fresh trace and gets a new TRAVERSE_CHUNK
        // record for the chunk they are in.
        PLAYER_TRACES.keySet().removeIf(uuid -> !onlinePlayers.contains(uuid));

        // Fires on tick 0 and then on ticks 1200, 2400 and so on.
        if (tick % LIVING_SCAN_TICKS == 0) {
            scanLivingInfluences(server);
        }
        DemeureFootprintSync.tick(server, tick);
    }

    private static void tickPlayer(ServerPlayer player, int tick) {
        // Spectators neither create nor advance a trace here, but a trace they already had stays
        // until they go offline.
        if (player.isSpectator()) {
            return;
        }

        BlockPos pos = player.blockPosition();
        ChunkPos chunk = player.chunkPosition();
        PlayerTrace trace = PLAYER_TRACES.get(player.getUUID());
        // The first sighting counts as entering the current chunk, and it starts both the minute
        // window and the activity time at this tick.
        if (trace == null) {
            trace = new PlayerTrace(tick, pos, chunk);
            PLAYER_TRACES.put(player.getUUID(), trace);
            DemeureTracker.recordPlayerGesture(player, DemeureGesture.TRAVERSE_CHUNK, chunk);
        }

        // On the first tick this is false, because the trace was just built with this chunk;
        // later, a crossing records TRAVERSE_CHUNK and counts as activity.
        if (!chunk.equals(trace.chunk)) {
            DemeureTracker.recordPlayerGesture(player, DemeureGesture.TRAVERSE_CHUNK, chunk);
            trace.chunk = chunk;
            trace.lastActivityTick = tick;
        }

        // Any change of block position counts as activity, even without leaving the chunk.
        if (!pos.equals(trace.lastPos)) {
            trace.lastPos = pos.immutable();
            trace.lastActivityTick = tick;
        }

        // For example, if the window starts at 1000 and the player moves at 1500, ACTIVE_MINUTE is
        // recorded at tick 2200 and the window restarts there. With no activity after tick 1000,
        // nothing is recorded, but the window still restarts; activity at exactly the window's
        // start tick does not count.
        if (tick - trace.lastMinuteTick >= ACTIVE_MINUTE_TICKS) {
            if (trace.lastActivityTick > trace.lastMinuteTick) {
                DemeureTracker.recordPlayerGesture(player, DemeureGesture.ACTIVE_MINUTE, chunk);
            }
            trace.lastMinuteTick = tick;
        }
    }

    /**
     * A fully grown crop counts as CULTIVATE_HARVEST and any other block as BLOCK_CHANGE, credited
     * to the broken block's chunk rather than the player's.
     */
    private static void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer) || player.isSpectator()) {
            return;
        }

        markPlayerActivity(serverPlayer);
        DemeureGesture gesture = isMatureCrop(state) ? DemeureGesture.CULTIVATE_HARVEST : DemeureGesture.BLOCK_CHANGE;
        DemeureTracker.recordPlayerGesture(serverPlayer, gesture, ChunkPos.containing(pos));
    }

    /**
     * Records the gesture chosen by gestureForBlockUse in the clicked block's chunk; every path
     * returns PASS, so normal use handling still runs. A click with no matching gesture does not
     * count as activity.
     */
    private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer) || player.isSpectator()) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        DemeureGesture gesture = gestureForBlockUse(stack, state);
        if (gesture == null) {
            return InteractionResult.PASS;
        }

        markPlayerActivity(serverPlayer);
        DemeureTracker.recordPlayerGesture(serverPlayer, gesture, ChunkPos.containing(pos));
        return InteractionResult.PASS;
    }

    /**
     * Only a click on an Animal while holding an item it takes as food counts. The gesture is
     * recorded on the click itself, and PASS lets the normal interaction go ahead.
     */
    private static InteractionResult onUseEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || player.isSpectator()) {
            return InteractionResult.PASS;
        }

        if (!(entity instanceof Animal animal)) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (!animal.isFood(stack)) {
            return InteractionResult.PASS;
        }

        markPlayerActivity(serverPlayer);
        // The player is credited in the animal's chunk, and the animal also gets FEED_ANIMAL's
        // weight (0.3) as presence, which recordAnimalPresence scales and may share with an owner.
        DemeureTracker.recordPlayerGesture(serverPlayer, DemeureGesture.FEED_ANIMAL, animal.chunkPosition());
        DemeureTracker.recordAnimalPresence(serverLevel, animal, DemeureGesture.FEED_ANIMAL.weight());
        return InteractionResult.PASS;
    }

    /**
     * The bed position, not the player's position, chooses the chunk.
     */
    private static void onStartSleeping(LivingEntity entity, BlockPos sleepingPos) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        markPlayerActivity(player);
        DemeureTracker.recordPlayerGesture(player, DemeureGesture.SLEEP, ChunkPos.containing(sleepingPos));
    }

    /**
     * Runs for every living entity's death, so dead babies leave SEEN_BABIES; for a player, DEATH
     * goes to the chunk the player is in at that moment, without marking activity.
     */
    private static void afterDeath(LivingEntity entity, DamageSource damageSource) {
        SEEN_BABIES.remove(entity.getUUID());
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        DemeureTracker.recordPlayerGesture(player, DemeureGesture.DEATH);
    }

    /**
     * Three per-scan UUID sets make a creature within range of several players count once per
     * scan, through the first player whose range reaches it. The creature's own chunk, not the
     * player's, receives the record.
     */
    private static void scanLivingInfluences(MinecraftServer server) {
        Set<UUID> scannedAnimals = new HashSet<>();
        Set<UUID> scannedVillagers = new HashSet<>();
        Set<UUID> scannedMonsters = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) {
                continue;
            }

            ServerLevel level = player.level();
            AABB bounds = new AABB(player.blockPosition()).inflate(LIVING_SCAN_RADIUS);
            for (Animal animal : level.getEntitiesOfClass(Animal.class, bounds, LivingEntity::isAlive)) {
                if (!scannedAnimals.add(animal.getUUID())) {
                    continue;
                }

                DemeureTracker.recordAnimalPresence(
                        level,
                        animal,
                        animal.isBaby() ? ANIMAL_PRESENCE_PER_SCAN * 1.5D : ANIMAL_PRESENCE_PER_SCAN
                );
                // A baby seen for the first time also records a birth, and a grown animal is
                // removed from the set so its UUID does not linger. After a restart the set is
                // empty, so babies already present are credited again.
                if (animal.isBaby() && SEEN_BABIES.add(animal.getUUID())) {
                    DemeureTracker.recordAnimalBirth(level, animal);
                } else if (!animal.isBaby()) {
                    SEEN_BABIES.remove(animal.getUUID());
                }
            }
            for (Villager villager : level.getEntitiesOfClass(Villager.class, bounds, LivingEntity::isAlive)) {
                if (scannedVillagers.add(villager.getUUID())) {
                    DemeureTracker.recordVillagerPresence(level, villager, VILLAGER_PRESENCE_PER_SCAN);
                }
            }
            for (Monster monster : level.getEntitiesOfClass(Monster.class, bounds, LivingEntity::isAlive)) {
                if (scannedMonsters.add(monster.getUUID())) {
                    DemeureTracker.recordMonsterPresence(level, monster, MONSTER_PRESENCE_PER_SCAN);
                }
            }
        }
    }

    /**
     * Refreshes the activity tick and position so the current minute window will count. If this
     * creates the trace, tickPlayer will not record the first TRAVERSE_CHUNK, and since the chunk
     * is not touched here, the next chunk change is still detected.
     */
    private static void markPlayerActivity(ServerPlayer player) {
        int tick = player.level().getServer().getTickCount();
        PlayerTrace trace = PLAYER_TRACES.computeIfAbsent(player.getUUID(), uuid -> new PlayerTrace(tick, player.blockPosition(), player.chunkPosition()));
        trace.lastActivityTick = tick;
        trace.lastPos = player.blockPosition().immutable();
    }

    /**
     * Checks run in order: igniting item, then a furnace-type or campfire target, then any held
     * block item. So holding a block while clicking a furnace counts as cooking, and a held bed or
     * beehive counts as NEST_OR_BED. Other items give null, which onUseBlock treats as no gesture.
     */
    private static DemeureGesture gestureForBlockUse(ItemStack stack, BlockState clickedState) {
        if (stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE)) {
            return DemeureGesture.FIRE_OR_COOKING;
        }

        Block clickedBlock = clickedState.getBlock();
        if (clickedBlock instanceof AbstractFurnaceBlock || clickedBlock instanceof CampfireBlock) {
            return DemeureGesture.FIRE_OR_COOKING;
        }

        if (stack.getItem() instanceof BlockItem blockItem) {
            Block placedBlock = blockItem.getBlock();
            if (placedBlock instanceof BedBlock
                    || placedBlock instanceof BeehiveBlock) {
                return DemeureGesture.NEST_OR_BED;
            }
            return DemeureGesture.BLOCK_CHANGE;
        }

        return null;
    }

    /**
     * True only for a CropBlock at its maximum age; other harvested plants fall back to
     * BLOCK_CHANGE.
     */
    private static boolean isMatureCrop(BlockState state) {
        return state.getBlock() instanceof CropBlock cropBlock && cropBlock.isMaxAge(state);
    }

    /**
     * Holds the start tick of the current minute window, the last tick of movement or a handled
     * action, the last block position, and the last chunk credited with TRAVERSE_CHUNK.
     */
    private static final class PlayerTrace {
        private int lastMinuteTick;
        private int lastActivityTick;
        private BlockPos lastPos;
        private ChunkPos chunk;

        private PlayerTrace(int tick, BlockPos lastPos, ChunkPos chunk) {
            this.lastMinuteTick = tick;
            this.lastActivityTick = tick;
            this.lastPos = lastPos.immutable();
            this.chunk = chunk;
        }
    }
}
