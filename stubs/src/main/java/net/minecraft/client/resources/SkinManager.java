// Stand-in for Minecraft's SkinManager: no skin server here, so no skin is ever downloaded.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        return () -> null;
    }
}
