// Stand-in for Minecraft's ChunkPos.
package net.minecraft.world.level;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public static long pack(int x, int z) {
        return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
    }

    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(Math.floorDiv(pos.x(), 16), Math.floorDiv(pos.z(), 16));
    }

    public static Stream<ChunkPos> rangeClosed(ChunkPos center, int radius) {
        return IntStream.rangeClosed(-radius, radius).boxed()
                .flatMap(dx -> IntStream.rangeClosed(-radius, radius).mapToObj(dz -> new ChunkPos(center.x + dx, center.z + dz)));
    }
}
