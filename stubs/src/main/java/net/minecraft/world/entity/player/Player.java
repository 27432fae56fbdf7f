// Stand-in for Minecraft's Player: a profile, two hands and a spectator flag.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private boolean spectator;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level, profile.id());
        this.profile = profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.name());
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    /**
     * A plain flag set directly, whereas Minecraft works out spectating from the player's game
     * mode.
     */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
