/*
 * Pushes each eligible player, at intervals, a snapshot of the non-empty chunk footprints around
 * them, packed into a DemeureFootprintPayload. tick limits the work to every fortieth tick. sendTo
 * gathers views from DemeureSavedData for the player's current level and day. chunkEntry and
 * influenceEntry copy each view field by field into the wire records. registerPayloadType must run
 * before any send, so the payload codec is known.
 */
package fr.zalvilio.demeure.network;

import fr.zalvilio.demeure.server.DemeureTracker;
import fr.zalvilio.demeure.world.DemeureChunkView;
import fr.zalvilio.demeure.world.DemeureInfluenceView;
import fr.zalvilio.demeure.world.DemeureSavedData;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DemeureFootprintSync {
    /**
     * When counting starts at 0, sends happen at ticks 0, 40, 80 and so on.
     */
    private static final int SYNC_INTERVAL_TICKS = 40;
    private static final int SYNC_RADIUS_CHUNKS = 6;
    /**
     * Kept below the payload's own 192-chunk cap, so the constructor's truncation never cuts these
     * lists; MAX_INFLUENCES_PER_CHUNK matches the payload's cap of 16.
     */
    private static final int MAX_CHUNKS_PER_PLAYER = 144;
    private static final int MAX_INFLUENCES_PER_CHUNK = 16;

    private DemeureFootprintSync() {
    }

    public static void registerPayloadType() {
        PayloadTypeRegistry.clientboundPlay().register(DemeureFootprintPayload.TYPE,
                DemeureFootprintPayload.STREAM_CODEC);
    }

    public static void tick(MinecraftServer server, int tick) {
        if (tick % SYNC_INTERVAL_TICKS != 0) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendTo(player);
        }
    }

    private static void sendTo(ServerPlayer player) {
        // Spectators and clients that cannot receive this payload type are skipped, and nothing is
        // sent to them.
        if (player.isSpectator() || !canSend(player)) {
            return;
        }

        ServerLevel level = player.level();
        long currentDay = DemeureTracker.currentDay(level);
        // Empty views are filtered before the limit, so up to 144 chunks with content are sent, in
        // the order viewsAround returns them.
        List<DemeureFootprintPayload.ChunkEntry> chunks = DemeureSavedData.get(level.getServer())
                .viewsAround(level, player.chunkPosition(), SYNC_RADIUS_CHUNKS, currentDay)
                .stream()
                .filter(view -> !view.isEmpty())
                .limit(MAX_CHUNKS_PER_PLAYER)
                .map(DemeureFootprintSync::chunkEntry)
                .toList();

        ServerPlayNetworking.send(player, new DemeureFootprintPayload(
                level.dimension().identifier().toString(),
                currentDay,
                chunks
        ));
    }

    private static DemeureFootprintPayload.ChunkEntry chunkEntry(DemeureChunkView view) {
        return new DemeureFootprintPayload.ChunkEntry(
                view.chunkX(),
                view.chunkZ(),
                view.state().label(),
                view.attachmentTier(),
                view.totalScore(),
                view.influences().stream()
                        .limit(MAX_INFLUENCES_PER_CHUNK)
                        .map(DemeureFootprintSync::influenceEntry)
                        .toList()
        );
    }

    private static DemeureFootprintPayload.InfluenceEntry influenceEntry(DemeureInfluenceView view) {
        return new DemeureFootprintPayload.InfluenceEntry(
                view.type(),
                view.id(),
                view.label(),
                view.visualType(),
                view.visualId(),
                view.rawScore(),
                view.effectiveScore(),
                view.percentage(),
                view.activeDays(),
                view.lastDay()
        );
    }

    private static boolean canSend(ServerPlayer player) {
        try {
            // An IllegalArgumentException from the check counts as 'cannot send', so one player
            // does not abort the loop over all players in tick.
            return ServerPlayNetworking.canSend(player, DemeureFootprintPayload.TYPE);
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }
}
