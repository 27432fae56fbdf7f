// Stand-in for Minecraft's ClientLevel: every chunk loaded, surface from its blocks.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return blocks.keySet().stream().filter(pos -> pos.x() == x && pos.z() == z)
                .mapToInt(pos -> pos.y() + 1).max().orElse(getMinY());
    }

    public int getMinY() {
        return -64;
    }
}
