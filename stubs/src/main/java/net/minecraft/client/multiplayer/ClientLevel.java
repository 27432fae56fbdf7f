// Stand-in for Minecraft's ClientLevel: a chunk is loaded when it holds blocks, its surface is the highest one.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return blocks.keySet().stream().anyMatch(pos -> ChunkPos.containing(pos).equals(new ChunkPos(chunkX, chunkZ)));
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return blocks.keySet().stream().filter(pos -> pos.x() == x && pos.z() == z)
                .mapToInt(pos -> pos.y() + 1).max().orElse(getMinY());
    }

    public int getMinY() {
        return -64;
    }
}
