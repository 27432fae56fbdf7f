/*
 * Registers the /demeure chat command tree and turns saved chunk data into text feedback for the
 * player who runs it. Each read handler resolves the calling player, gets the current day from
 * DemeureTracker and chunk views from DemeureSavedData, then writes lines with sendSuccess. The
 * geste branch writes instead, through DemeureTracker.recordPlayerGesture. Most handlers call
 * getPlayerOrException, so from a non-player source they fail with a CommandSyntaxException. Each
 * handler returns 1, which Brigadier reports as the command's result.
 */
package fr.zalvilio.demeure.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.zalvilio.demeure.server.DemeureGesture;
import fr.zalvilio.demeure.server.DemeureTracker;
import fr.zalvilio.demeure.world.DemeureChunkView;
import fr.zalvilio.demeure.world.DemeureInfluenceView;
import fr.zalvilio.demeure.world.DemeureSavedData;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.ChunkPos;

public final class DemeureCommands {
    /**
     * Radius used by 'top' when no rayon argument is given; MAX_TOP_RADIUS is also the upper bound
     * Brigadier enforces on that argument.
     */
    private static final int DEFAULT_TOP_RADIUS = 4;
    private static final int MAX_TOP_RADIUS = 16;
    /**
     * Caps both the number of chunks listed by 'top' and the number of influences listed per chunk
     * by 'ici'.
     */
    private static final int MAX_INFLUENCES_SHOWN = 8;

    private DemeureCommands() {
    }

    public static void register() {
        // Hooks into Fabric's command registration event so the tree is added to each dispatcher
        // the event provides; the registry access and environment arguments are ignored.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only sources with game-master permission can see or run the geste branch; the read-only
        // subcommands have no such check.
        LiteralArgumentBuilder<CommandSourceStack> gestureNode = Commands.literal("geste")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
        // One literal per gesture constant, so a new constant in DemeureGesture gets its
        // subcommand with no change here; each lambda captures its own gesture.
        for (DemeureGesture gesture : DemeureGesture.values()) {
            gestureNode.then(Commands.literal(gesture.commandName())
                    .executes(context -> applyGesture(context.getSource(), gesture)));
        }

        // Bare /demeure and /demeure ici both run showHere; a rayon outside 0 to 16 is rejected by
        // Brigadier before showTop runs.
        dispatcher.register(Commands.literal("demeure")
                .executes(context -> showHere(context.getSource()))
                .then(Commands.literal("ici")
                        .executes(context -> showHere(context.getSource())))
                .then(Commands.literal("top")
                        .executes(context -> showTop(context.getSource(), DEFAULT_TOP_RADIUS))
                        .then(Commands.argument("rayon", IntegerArgumentType.integer(0, MAX_TOP_RADIUS))
                                .executes(context -> showTop(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "rayon"))))
                )
                .then(Commands.literal("poids")
                        .executes(context -> showWeights(context.getSource())))
                .then(gestureNode)
        );
    }

    /**
     * Reports the player's current chunk. An empty Optional and a view with no content both
     * produce the 'neutre' message, so no header is ever printed without data behind it.
     */
    private static int showHere(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.level();
        ChunkPos chunkPos = player.chunkPosition();
        long currentDay = DemeureTracker.currentDay(level);
        DemeureSavedData data = DemeureSavedData.get(level.getServer());
        DemeureChunkView view = data.view(level, chunkPos, currentDay).orElse(null);

        if (view == null || view.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                    "Demeure: chunk " + chunkPos.x() + ", " + chunkPos.z() + " neutre."
            ), false);
            return 1;
        }

        sendChunkView(source, view);
        return 1;
    }

    private static int showTop(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.level();
        long currentDay = DemeureTracker.currentDay(level);
        // Empty views are dropped before the limit, so they never use up one of the eight slots;
        // the rest keep the order viewsAround returns.
        List<DemeureChunkView> views = DemeureSavedData.get(level.getServer())
                .viewsAround(level, player.chunkPosition(), radius, currentDay)
                .stream()
                .filter(chunkView -> !chunkView.isEmpty())
                .limit(MAX_INFLUENCES_SHOWN)
                .toList();

        if (views.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                    "Demeure: aucune empreinte dans un rayon de " + radius + " chunks."
            ), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal(
                "Demeure: chunks les plus habites dans un rayon de " + radius + "."
        ), false);
        for (DemeureChunkView view : views) {
            // The leader is simply the first entry of the view's influence list, with its
            // percentage: a percentage of 42.37 prints as 'label 42.4%'. A chunk with no
            // influences prints 'personne'.
            String leader = view.influences().isEmpty() ? "personne"
                    : view.influences().getFirst().label() + " " + percent(view.influences().getFirst().percentage());
            String line = "Chunk " + view.chunkX() + ", " + view.chunkZ()
                    + " - " + view.state().label()
                    + " - " + leader;
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * Lists every gesture with its weight to two decimals, so a weight of 1.5 becomes '+1.50'. It
     * needs no player, so it also works from the console.
     */
    private static int showWeights(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Demeure: poids des gestes."), false);
        for (DemeureGesture gesture : DemeureGesture.values()) {
            String line = gesture.commandName() + " +" + formatScore(gesture.weight())
                    + " - " + gesture.description();
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    private static int applyGesture(CommandSourceStack source, DemeureGesture gesture) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The gesture is recorded before the chunk position is read for the message; the true flag
        // makes sendSuccess also broadcast this feedback to admins.
        DemeureTracker.recordPlayerGesture(player, gesture);
        ChunkPos chunkPos = player.chunkPosition();
        source.sendSuccess(() -> Component.literal(
                "Demeure: geste '" + gesture.commandName() + "' ajoute au chunk "
                        + chunkPos.x() + ", " + chunkPos.z() + "."
        ), true);
        return 1;
    }

    private static void sendChunkView(CommandSourceStack source, DemeureChunkView view) {
        // The header shows position, state label and attachment tier; at most eight influences
        // follow, in the view's own order.
        String header = "Demeure: chunk " + view.chunkX() + ", " + view.chunkZ()
                + " - " + view.state().label()
                + " - " + view.attachmentTier() + ".";
        source.sendSuccess(() -> Component.literal(header), false);
        view.influences().stream()
                .limit(MAX_INFLUENCES_SHOWN)
                .forEach(influence -> sendInfluence(source, influence));
    }

    private static void sendInfluence(CommandSourceStack source, DemeureInfluenceView influence) {
        String line = influence.label() + " " + percent(influence.percentage())
                + " (" + influence.activeDays() + " jours)";
        source.sendSuccess(() -> Component.literal(line), false);
    }

    private static String percent(double value) {
        // Locale.ROOT keeps a dot as decimal separator whatever the server locale. The value is
        // already a percentage, so 42.37 gives '42.4%' with no scaling.
        return String.format(Locale.ROOT, "%.1f%%", value);
    }

    private static String formatScore(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
