/*
 * Keeps a client copy of the latest footprint payload for each dimension, keyed by dimension
 * string and then by packed chunk coordinates. update replaces a dimension's data as a whole and
 * mirrors it to the Atlas bridge, and clear empties both. The map is a plain static HashMap with
 * no locking, so it relies on being used from one thread.
 */
package fr.zalvilio.demeure.client;

import fr.zalvilio.demeure.network.DemeureFootprintPayload;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public final class DemeureClientCache {
    private static final Map<String, DimensionData> BY_DIMENSION = new HashMap<>();

    private DemeureClientCache() {
    }

    public static void update(DemeureFootprintPayload payload) {
        Map<Long, DemeureFootprintPayload.ChunkEntry> chunks = new HashMap<>();
        for (DemeureFootprintPayload.ChunkEntry chunk : payload.chunks()) {
            // Chunks are keyed by ChunkPos.pack, so a repeated coordinate keeps the last entry.
            chunks.put(ChunkPos.pack(chunk.chunkX(), chunk.chunkZ()), chunk);
        }
        // The new map replaces the old one, so chunks left out of the latest payload drop out of
        // the cache.
        BY_DIMENSION.put(payload.dimension(), new DimensionData(payload.currentDay(), chunks));
        DemeureAtlasBridge.update(payload);
    }

    public static DemeureFootprintPayload.ChunkEntry get(String dimension, ChunkPos chunk) {
        DimensionData data = BY_DIMENSION.get(dimension);
        if (data == null) {
            return null;
        }
        return data.chunks().get(ChunkPos.pack(chunk.x(), chunk.z()));
    }

    /**
     * Orders every cached chunk by squared distance to the center, then by higher totalScore, e.g.
     * around (0,0) the chunks (1,0) and (0,-1) both score 1 and the stronger one comes first. The
     * whole set is sorted on each call before the limit is applied.
     */
    public static List<DemeureFootprintPayload.ChunkEntry> nearest(String dimension, ChunkPos center, int limit) {
        DimensionData data = BY_DIMENSION.get(dimension);
        if (data == null || data.chunks().isEmpty()) {
            return List.of();
        }
        return data.chunks().values().stream()
                .sorted(Comparator
                        .comparingInt((DemeureFootprintPayload.ChunkEntry entry) -> distanceSquared(entry, center))
                        .thenComparing(Comparator.comparingDouble(DemeureFootprintPayload.ChunkEntry::totalScore).reversed()))
                .limit(limit)
                .toList();
    }

    public static long currentDay(String dimension) {
        DimensionData data = BY_DIMENSION.get(dimension);
        // A dimension with no data reports day 0.
        return data == null ? 0L : data.currentDay();
    }

    public static void clear() {
        BY_DIMENSION.clear();
        DemeureAtlasBridge.clear();
    }

    /**
     * Squared distance keeps the ordering of true distance without a square root.
     */
    private static int distanceSquared(DemeureFootprintPayload.ChunkEntry entry, ChunkPos center) {
        int dx = entry.chunkX() - center.x();
        int dz = entry.chunkZ() - center.z();
        return dx * dx + dz * dz;
    }

    private record DimensionData(long currentDay, Map<Long, DemeureFootprintPayload.ChunkEntry> chunks) {
    }
}
