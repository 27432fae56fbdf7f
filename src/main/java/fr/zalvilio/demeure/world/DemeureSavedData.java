/*
 * World-wide store of every chunk footprint, persisted as a plain list through the footprint
 * codec. Writers go through add, which finds or creates the footprint for the level's dimension
 * and chunk and marks the data dirty so it gets saved. Readers use view for one chunk or
 * viewsAround for a square of chunks. Each lookup scans the list linearly and matches on dimension
 * id plus chunk coordinates.
 */
package fr.zalvilio.demeure.world;

import com.mojang.serialization.Codec;

import fr.zalvilio.demeure.DemeureMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DemeureSavedData extends SavedData {
    /**
     * Serializes as a bare list. Loading wraps the decoded list in a new instance, and saving
     * hands back the live list.
     */
    private static final Codec<DemeureSavedData> CODEC = DemeureChunkFootprint.CODEC.listOf()
            .xmap(DemeureSavedData::new, DemeureSavedData::chunksForCodec);

    /**
     * Registered under the mod's footprints id; an empty instance is created when none is stored
     * yet.
     */
    private static final SavedDataType<DemeureSavedData> TYPE = new SavedDataType<>(
            DemeureMod.id("footprints"),
            DemeureSavedData::new,
            CODEC,
            null
    );

    private final List<DemeureChunkFootprint> chunks;

    public DemeureSavedData() {
        this(List.of());
    }

    public DemeureSavedData(List<DemeureChunkFootprint> chunks) {
        this.chunks = new ArrayList<>(chunks == null ? List.of() : chunks);
    }

    public static DemeureSavedData get(MinecraftServer server) {
        ServerLevel level = server.getLevel(Level.OVERWORLD);
        // Without an overworld, a detached empty instance is returned, so anything added to it is
        // not kept in storage.
        if (level == null) {
            return new DemeureSavedData();
        }
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void add(ServerLevel level, ChunkPos chunk, DemeureSubject subject, double amount, long day) {
        // Zero or negative amounts are ignored, so they never create a footprint.
        if (amount <= 0.0) {
            return;
        }

        getOrCreate(level, chunk, day).add(subject, amount, day);
        // setDirty is what gets the change written on the next save.
        setDirty();
    }

    /**
     * Empty when no footprint exists for this chunk in this dimension.
     */
    public Optional<DemeureChunkView> view(ServerLevel level, ChunkPos chunk, long currentDay) {
        String dimension = dimensionId(level);
        return chunks.stream()
                .filter(footprint -> footprint.matches(dimension, chunk.x(), chunk.z()))
                .findFirst()
                .map(footprint -> footprint.view(currentDay));
    }

    /**
     * Covers the square of chunks within radius of center, so radius 2 checks 25 chunks. Chunks
     * without a footprint are skipped, and results are ordered by total score, highest first.
     */
    public List<DemeureChunkView> viewsAround(ServerLevel level, ChunkPos center, int radius, long currentDay) {
        String dimension = dimensionId(level);
        return ChunkPos.rangeClosed(center, radius)
                .flatMap(chunk -> chunks.stream()
                        .filter(footprint -> footprint.matches(dimension, chunk.x(), chunk.z()))
                        .findFirst()
                        .stream())
                .map(footprint -> footprint.view(currentDay))
                .sorted(Comparator.comparingDouble(DemeureChunkView::totalScore).reversed())
                .toList();
    }

    /**
     * A new footprint starts with the nature seed dated on the given day.
     */
    private DemeureChunkFootprint getOrCreate(ServerLevel level, ChunkPos chunk, long day) {
        String dimension = dimensionId(level);
        for (DemeureChunkFootprint footprint : chunks) {
            if (footprint.matches(dimension, chunk.x(), chunk.z())) {
                return footprint;
            }
        }

        DemeureChunkFootprint footprint = DemeureChunkFootprint.empty(dimension, chunk.x(), chunk.z(), day);
        chunks.add(footprint);
        return footprint;
    }

    private List<DemeureChunkFootprint> chunksForCodec() {
        return chunks;
    }

    /**
     * Footprints key dimensions by their identifier string, such as minecraft:overworld.
     */
    private static String dimensionId(ServerLevel level) {
        return level.dimension().identifier().toString();
    }
}
