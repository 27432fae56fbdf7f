/*
 * Sets up one test session: a server on the given world folder, its overworld, and a first player
 * joined at block 8, 8 in chunk 0, 0. The shared client is reset to a new overworld level with a
 * local player at that same spot. Tests then place players and entities with join and spawn,
 * advance time with tick, run commands and capture their output with run, and read footprints
 * through score.
 */
package fr.zalvilio.demeure;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.zalvilio.demeure.world.DemeureApi;
import fr.zalvilio.demeure.world.DemeureInfluenceView;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

// Test helper: loads Demeure once through fabric.mod.json, as Fabric Loader does, and plays one world on the stand-in host.
public final class Host {
    /**
     * One client serves every Host in a class loader; each constructor resets its level and player
     * instead of making a new client.
     */
    public static final Minecraft CLIENT = Minecraft.getInstance();
    public static final Item WHEAT = new Item();

    static {
        // Static, so the entrypoints run once per class loader; a test that loads Host through its
        // own loader initialises the mod again there.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    public Host(Path world) {
        this(world, new GameProfile(UUID.randomUUID(), "Alex"));
    }

    public Host(Path world, GameProfile profile) {
        server = new MinecraftServer(world);
        level = server.getLevel(Level.OVERWORLD);
        player = join(profile.name(), 8, 8, profile.id());
        // Disconnect first, so client state left by an earlier test, such as cached footprints or
        // the Atlas layer, is cleared before the new level is set.
        CLIENT.disconnect();
        CLIENT.level = new ClientLevel(Level.OVERWORLD);
        CLIENT.player = new LocalPlayer(CLIENT.level, profile);
        CLIENT.player.setPos(player.blockPosition());
    }

    public ServerPlayer join(String name, int x, int z) {
        return join(name, x, z, UUID.randomUUID());
    }

    private ServerPlayer join(String name, int x, int z, UUID uuid) {
        ServerPlayer joined = spawn(new ServerPlayer(level, new GameProfile(uuid, name)), x, z);
        server.getPlayerList().placeNewPlayer(joined);
        return joined;
    }

    public <T extends Entity> T spawn(T entity, int x, int z) {
        entity.setPos(new BlockPos(x, 64, z));
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * One server tick per step; at 20 ticks a second, 1200 ticks make one in-game minute.
     */
    public void tick(int count) {
        for (int index = 0; index < count; index++) {
            server.tick();
        }
    }

    public List<String> run(String command) throws CommandSyntaxException {
        return run(player, 2, command);
    }

    /**
     * Each message sent to the source is collected as plain text, in order; a null source is
     * passed on as it is.
     */
    public List<String> run(ServerPlayer source, int permission, String command) throws CommandSyntaxException {
        List<String> lines = new ArrayList<>();
        server.executeCommand(new CommandSourceStack(source, new PermissionSet(permission), line -> lines.add(line.getString())), command);
        return lines;
    }

    /**
     * Adds up rawScore over every influence with exactly this label, so equal labels sum; a chunk
     * with no footprint yields an empty stream and 0.0.
     */
    public double score(int chunkX, int chunkZ, String label) {
        return DemeureApi.view(level, new ChunkPos(chunkX, chunkZ)).stream().flatMap(view -> view.influences().stream())
                .filter(influence -> influence.label().equals(label)).mapToDouble(DemeureInfluenceView::rawScore).sum();
    }
}
