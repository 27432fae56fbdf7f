/*
 * Defines the packet carrying chunk footprint data for one dimension and day, with nested records
 * for each chunk and for each influence within a chunk. Compact constructors replace null strings
 * with empty ones, clamp negative numbers and cut lists to fixed caps, so every instance keeps
 * those bounds whether built locally or decoded. STREAM_CODEC sends encoding to write and decoding
 * to read. Each read must consume fields in exactly the order its write emits them, since the
 * buffer holds no field names.
 */
package fr.zalvilio.demeure.network;

import fr.zalvilio.demeure.DemeureMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DemeureFootprintPayload(
        String dimension,
        long currentDay,
        List<ChunkEntry> chunks
) implements CustomPacketPayload {
    /**
     * This TYPE is what the sync code registers together with STREAM_CODEC, and it identifies the
     * payload on the wire.
     */
    public static final Type<DemeureFootprintPayload> TYPE =
            new Type<>(DemeureMod.id("footprints"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DemeureFootprintPayload> STREAM_CODEC =
            StreamCodec.ofMember(DemeureFootprintPayload::write, DemeureFootprintPayload::read);

    /**
     * Chunk cap applied both in the constructor and to the count decoded from the buffer.
     */
    private static final int MAX_CHUNKS = 192;

    public DemeureFootprintPayload {
        dimension = dimension == null ? "" : dimension;
        currentDay = Math.max(0L, currentDay);
        // Keeps the first 192 entries in list order and stores them through List.copyOf, so the
        // stored list is unmodifiable.
        chunks = chunks == null ? List.of() : List.copyOf(chunks.stream().limit(MAX_CHUNKS).toList());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static DemeureFootprintPayload read(RegistryFriendlyByteBuf buffer) {
        String dimension = ByteBufCodecs.STRING_UTF8.decode(buffer);
        long currentDay = buffer.readVarLong();
        // A declared count above 192 is reduced to 192, so a large count in the buffer cannot push
        // allocation or the loop past the cap.
        int chunkCount = Math.min(buffer.readVarInt(), MAX_CHUNKS);
        List<ChunkEntry> chunks = new ArrayList<>(chunkCount);
        for (int index = 0; index < chunkCount; index++) {
            chunks.add(ChunkEntry.read(buffer));
        }
        return new DemeureFootprintPayload(dimension, currentDay, chunks);
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        ByteBufCodecs.STRING_UTF8.encode(buffer, dimension);
        buffer.writeVarLong(currentDay);
        // The count written is the list size, which the constructor already keeps at or below
        // MAX_CHUNKS.
        buffer.writeVarInt(chunks.size());
        for (ChunkEntry chunk : chunks) {
            chunk.write(buffer);
        }
    }

    public record ChunkEntry(
            int chunkX,
            int chunkZ,
            String state,
            String tier,
            double totalScore,
            List<InfluenceEntry> influences
    ) {
        /**
         * Per-chunk influence cap, applied in the constructor and on decode the same way as
         * MAX_CHUNKS.
         */
        private static final int MAX_INFLUENCES = 16;

        public ChunkEntry {
            state = state == null ? "" : state;
            tier = tier == null ? "" : tier;
            // A negative total becomes 0.0; values of zero or more pass unchanged.
            totalScore = Math.max(0.0, totalScore);
            influences = influences == null ? List.of() : List.copyOf(influences.stream().limit(MAX_INFLUENCES).toList());
        }

        private static ChunkEntry read(RegistryFriendlyByteBuf buffer) {
            int chunkX = buffer.readVarInt();
            int chunkZ = buffer.readVarInt();
            String state = ByteBufCodecs.STRING_UTF8.decode(buffer);
            String tier = ByteBufCodecs.STRING_UTF8.decode(buffer);
            double totalScore = buffer.readDouble();
            int influenceCount = Math.min(buffer.readVarInt(), MAX_INFLUENCES);
            List<InfluenceEntry> influences = new ArrayList<>(influenceCount);
            for (int index = 0; index < influenceCount; index++) {
                influences.add(InfluenceEntry.read(buffer));
            }
            return new ChunkEntry(chunkX, chunkZ, state, tier, totalScore, influences);
        }

        /**
         * The field order here is what read relies on: x, z, state, tier, score, influence count,
         * then each influence.
         */
        private void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeVarInt(chunkX);
            buffer.writeVarInt(chunkZ);
            ByteBufCodecs.STRING_UTF8.encode(buffer, state);
            ByteBufCodecs.STRING_UTF8.encode(buffer, tier);
            buffer.writeDouble(totalScore);
            buffer.writeVarInt(influences.size());
            for (InfluenceEntry influence : influences) {
                influence.write(buffer);
            }
        }
    }

    public record InfluenceEntry(
            String type,
            String id,
            String label,
            String visualType,
            String visualId,
            double rawScore,
            double effectiveScore,
            double percentage,
            int activeDays,
            long lastDay
    ) {
        public InfluenceEntry {
            type = type == null ? "" : type;
            id = id == null ? "" : id;
            label = label == null ? "" : label;
            visualType = visualType == null ? "" : visualType;
            visualId = visualId == null ? "" : visualId;
            rawScore = Math.max(0.0, rawScore);
            effectiveScore = Math.max(0.0, effectiveScore);
            // Percentage is clamped to 0 to 100: 120.0 becomes 100.0 and -5.0 becomes 0.0. lastDay
            // is passed through with no clamp.
            percentage = Math.max(0.0, Math.min(100.0, percentage));
            activeDays = Math.max(0, activeDays);
        }

        private static InfluenceEntry read(RegistryFriendlyByteBuf buffer) {
            // Java evaluates arguments left to right, so this single expression reads fields in
            // the same order write emits them; the constructor then applies the same clamps as for
            // local instances.
            return new InfluenceEntry(
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readVarInt(),
                    buffer.readVarLong()
            );
        }

        private void write(RegistryFriendlyByteBuf buffer) {
            ByteBufCodecs.STRING_UTF8.encode(buffer, type);
            ByteBufCodecs.STRING_UTF8.encode(buffer, id);
            ByteBufCodecs.STRING_UTF8.encode(buffer, label);
            ByteBufCodecs.STRING_UTF8.encode(buffer, visualType);
            ByteBufCodecs.STRING_UTF8.encode(buffer, visualId);
            buffer.writeDouble(rawScore);
            buffer.writeDouble(effectiveScore);
            buffer.writeDouble(percentage);
            buffer.writeVarInt(activeDays);
            buffer.writeVarLong(lastDay);
        }
    }
}
