// Stand-in for Minecraft's server: one overworld on a world folder, ticks, commands and saving.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.overworld = new ServerLevel(this, Level.OVERWORLD, worldFolder.resolve("data"));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    /**
     * Only the overworld exists here, so every other dimension gives null.
     */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * Only the end-of-tick event fires and no entity is ticked, unlike Minecraft's server tick.
     */
    public void tick() {
        tickCount++;
        overworld.setDefaultClockTime(overworld.getDefaultClockTime() + 1);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public int executeCommand(CommandSourceStack source, String command) throws CommandSyntaxException {
        return dispatcher.execute(command, source);
    }

    public void saveAll() {
        overworld.getDataStorage().saveAll();
    }
}
