// Stand-in for Minecraft's ServerPlayer: a player's gestures on the server fire Fabric's events.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void breakBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        level().removeBlock(pos);
        // Only the after-break event fires here, with no block entity, whereas in the game Fabric
        // first fires a cancellable before-break event.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level(), this, pos, state, null);
    }

    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        return UseBlockCallback.EVENT.invoker().interact(this, level(), hand, new BlockHitResult(pos));
    }

    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, new EntityHitResult(entity));
    }
}
