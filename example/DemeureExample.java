// The start of Demeure on the stand-in host: it does what Minecraft with Fabric Loader does, and prints what comes out.
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.zalvilio.atlas.client.AtlasExternalOverlays;

import java.nio.file.Files;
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
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;

public final class DemeureExample {
    private static final Minecraft CLIENT = Minecraft.getInstance();

    public static void main(String[] args) throws Exception {
        // Entrypoints must run before any server exists: the MinecraftServer constructor fires the
        // command registration event at once, so a callback registered afterwards would leave that
        // server's dispatcher empty.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        // A new temporary folder each run, so nothing saved earlier is seen; the restart at the
        // end reuses it.
        Path world = Files.createTempDirectory("demeure-world");
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Alex");
        System.out.println("== Server on " + world + ", " + profile.name() + " joins as a game master");
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer player = join(server, profile);
        ServerLevel level = player.level();
        CLIENT.level = new ClientLevel(Level.OVERWORLD);
        CLIENT.player = new LocalPlayer(CLIENT.level, profile);

        Item wheat = new Item();
        // The cow gets the same wheat item that is later put in the player's hand before
        // interactOn, so the feeding gesture uses that exact item; the wolf gets an unrelated
        // Item.
        Animal cow = spawn(level, new Animal(EntityType.COW, level, wheat), 4, 3);
        TamableAnimal wolf = spawn(level, new TamableAnimal(EntityType.WOLF, level, new Item()), -3, 5);
        wolf.tame(player);
        spawn(level, new Villager(level), 6, -2);
        spawn(level, new Monster(EntityType.ZOMBIE, level), -8, -8);
        System.out.println("   around: a free cow, " + profile.name() + "'s wolf, a villager and a zombie");

        System.out.println("== Three minutes: walks into chunk 1, 0, walks back, then rests");
        // 3 × 1200 ticks is three minutes at 20 ticks a second; both players move before each
        // server tick.
        for (int tick = 1; tick <= 3 * 1200; tick++) {
            // x climbs one block every 40 ticks up to 29 (tick 1199 gives 1199 / 40 = 29), falls
            // back to 0 by tick 2399, then stays 0. With 16 blocks to a chunk, x from 16 to 29
            // lies in chunk 1, which holds from tick 640 to tick 1759.
            int x = tick < 1200 ? tick / 40 : tick < 2400 ? 29 - (tick - 1200) / 40 : 0;
            moveTo(player, new BlockPos(x, 64, 5));
            server.tick();
        }

        System.out.println("== Gestures: mature crop and stone broken, bed placed, flint and steel, cow fed, sleep, death");
        BlockPos crop = new BlockPos(2, 64, 2);
        level.setBlock(crop, new CropBlock().getStateForAge(7));
        player.breakBlock(crop);
        BlockPos stone = new BlockPos(3, 64, 2);
        level.setBlock(stone, new Block().defaultBlockState());
        player.breakBlock(stone);
        BlockPos bed = new BlockPos(1, 64, 1);
        useOn(player, new BlockItem(new BedBlock()), bed);
        useOn(player, Items.FLINT_AND_STEEL, new BlockPos(5, 64, 5));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(wheat));
        player.interactOn(cow, InteractionHand.MAIN_HAND);
        player.startSleeping(bed);
        player.die(new DamageSource());

        // The four fixed commands run first, then any given as program arguments, each as the
        // player; List.of is copied into an ArrayList because a List.of list cannot take addAll.
        List<String> commands = new ArrayList<>(List.of("demeure", "demeure top", "demeure poids", "demeure geste dormir"));
        commands.addAll(List.of(args));
        for (String command : commands) {
            run(server, player, command);
        }
        // A null player makes run build a console source, so the bare command is also tried
        // without a player.
        run(server, null, "demeure");
        for (int tick = 0; tick < 40; tick++) {
            server.tick();
        }

        System.out.println("== Client: ',' pressed, one client tick");
        // With no screen open the press only adds a click to key mappings bound to comma; the
        // client tick fires the end-of-tick event, where a handler can consume that click.
        CLIENT.pressKey(InputConstants.KEY_COMMA);
        CLIENT.tick();
        System.out.println("   screen: " + screenName());
        CLIENT.render().forEach(line -> System.out.println("   | " + line));
        // If the tick opened a screen, this second press reaches that screen's keyPressed instead
        // of the key mappings.
        CLIENT.pressKey(InputConstants.KEY_COMMA);
        System.out.println("   ',' again, screen: " + screenName());
        printAtlasLayer();

        System.out.println("== Saved, server restarted on the same world folder");
        // saveAll writes the overworld's data storage, rooted in the world folder's data
        // directory, which the new server on the same folder is given again.
        server.saveAll();
        MinecraftServer restarted = new MinecraftServer(world);
        ServerPlayer back = join(restarted, profile);
        back.setPos(player.blockPosition());
        run(restarted, back, "demeure");
        // disconnect fires the disconnect event, then clears the screen, level and player, so this
        // last printAtlasLayer shows what survives it.
        CLIENT.disconnect();
        System.out.println("== Client disconnected");
        printAtlasLayer();
    }

    private static ServerPlayer join(MinecraftServer server, GameProfile profile) {
        ServerPlayer player = new ServerPlayer(server.getLevel(Level.OVERWORLD), profile);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static <T extends Entity> T spawn(ServerLevel level, T entity, int x, int z) {
        entity.setPos(new BlockPos(x, 64, z));
        level.addFreshEntity(entity);
        return entity;
    }

    private static void moveTo(ServerPlayer player, BlockPos pos) {
        player.setPos(pos);
        CLIENT.player.setPos(pos);
    }

    private static void useOn(ServerPlayer player, Item item, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.useItemOn(InteractionHand.MAIN_HAND, pos);
    }

    private static void run(MinecraftServer server, ServerPlayer player, String command) {
        System.out.println((player == null ? "== Console: /" : "== " + player.getName().getString() + ": /") + command);
        CommandSourceStack source = new CommandSourceStack(player, new PermissionSet(Permissions.COMMANDS_GAMEMASTER),
                message -> System.out.println("   " + message.getString()));
        // A syntax error, such as an unknown or incomplete command, is printed rather than thrown,
        // so the remaining commands still run.
        try {
            server.executeCommand(source, command);
        } catch (CommandSyntaxException exception) {
            System.out.println("   error: " + exception.getMessage());
        }
    }

    private static String screenName() {
        return CLIENT.screen == null ? "none" : CLIENT.screen.getClass().getSimpleName();
    }

    private static void printAtlasLayer() {
        AtlasExternalOverlays.Heatmap layer = AtlasExternalOverlays.layer("demeure");
        if (layer == null) {
            System.out.println("   Atlas: no Demeure layer");
            return;
        }
        System.out.println("   Atlas layer '" + layer.label() + "' in " + layer.dimension() + ", day " + layer.day());
        // The arrays are parallel: one index reads a chunk's x, z, y, score, owner and color
        // together, with chunkXs setting the count.
        for (int index = 0; index < layer.chunkXs().length; index++) {
            System.out.printf("   chunk %d, %d at y %d: score %.2f, %s (%s %s) color %08X%n", layer.chunkXs()[index], layer.chunkZs()[index],
                    layer.ys()[index], layer.scores()[index], layer.ownerLabels()[index], layer.ownerTypes()[index],
                    layer.ownerIds()[index], layer.colors()[index]);
        }
    }
}
