// Stand-in for Minecraft's DefaultPlayerSkin: Steve for everyone.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    /**
     * UUID ignored; Minecraft picks the default skin from it.
     */
    public static PlayerSkin get(UUID uuid) {
        return new PlayerSkin(new PlayerSkin.Texture(Identifier.fromNamespaceAndPath("minecraft", "entity/player/wide/steve")));
    }
}
