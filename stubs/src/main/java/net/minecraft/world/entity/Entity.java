// Stand-in for Minecraft's Entity: a plain object with a type, a level and a block position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid;
    /**
     * Only a block position is kept, starting at (0, 64, 0), where Minecraft's entities have
     * fractional coordinates.
     */
    private BlockPos pos = new BlockPos(0, 64, 0);
    private Component customName;

    public Entity(EntityType<?> type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public Component getName() {
        return customName == null ? type.getDescription() : customName;
    }

    public BlockPos blockPosition() {
        return pos;
    }

    public void setPos(BlockPos pos) {
        this.pos = pos;
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(pos);
    }

    public int getBlockY() {
        return pos.y();
    }

    public Level level() {
        return level;
    }

    public boolean isSpectator() {
        return false;
    }
}
