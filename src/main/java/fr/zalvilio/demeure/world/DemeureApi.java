/*
 * Static entry points that find the stored footprint for a chunk and turn it into a view. The
 * current day comes from the tracker for that level.
 */
package fr.zalvilio.demeure.world;

import fr.zalvilio.demeure.server.DemeureTracker;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class DemeureApi {
    private DemeureApi() {
    }

    public static Optional<DemeureChunkView> view(ServerLevel level, ChunkPos chunk) {
        return DemeureSavedData.get(level.getServer()).view(level, chunk, DemeureTracker.currentDay(level));
    }

    /**
     * Same lookup, but the saved data comes from the given server rather than from the level's own
     * server.
     */
    public static Optional<DemeureChunkView> view(MinecraftServer server, ServerLevel level, ChunkPos chunk) {
        return DemeureSavedData.get(server).view(level, chunk, DemeureTracker.currentDay(level));
    }
}
