/*
 * Registers the operator-only (permission level 2) chat commands syncup, syncplayers, faststop and
 * fastplay. The first two send the calling player a payload that opens a GUI, filled with the
 * server's track list or the synced players' statuses. The faststop and fastplay commands are
 * built as Brigadier trees of nested literals and arguments. Each executable leaf captures boolean
 * flags saying which optional arguments its path contains, so the shared executor reads only
 * arguments that exist. Both executors send one payload instance to every targeted player and
 * return the number of targets, or 0 on failure.
 */
package net.zalrivik.syncup.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.syncup.network.ServerSyncManager;
import net.zalrivik.syncup.network.payload.OpenSyncPlayersGuiPayload;
import net.zalrivik.syncup.network.payload.OpenSyncUpGuiPayload;
import net.zalrivik.syncup.network.payload.PlayAudioPayload;
import net.zalrivik.syncup.network.payload.StopAudioPayload;
import net.zalrivik.syncup.storage.SyncUpPaths;
import net.zalrivik.syncup.storage.TrackFileManager;
import net.zalrivik.syncup.storage.TrackInfo;

public class SyncUpCommands {

    /**
     * Rebuilt on each tab-completion request from the server's current track list, so newly added
     * tracks show up without re-registering the command.
     */
    private static final SuggestionProvider<CommandSourceStack> TRACK_SUGGESTIONS = (ctx, builder) -> {
        List<TrackInfo> tracks = TrackFileManager.getServerTracks(ctx.getSource().getServer());
        for (TrackInfo track : tracks) {
            builder.suggest(track.name());
        }
        return builder.buildFuture();
    };

    /**
     * Offers "all" ahead of the track names; the chosen string is passed unchanged into
     * StopAudioPayload like any track name.
     */
    private static final SuggestionProvider<CommandSourceStack> STOP_TRACK_SUGGESTIONS = (ctx, builder) -> {
        builder.suggest("all");
        List<TrackInfo> tracks = TrackFileManager.getServerTracks(ctx.getSource().getServer());
        for (TrackInfo track : tracks) {
            builder.suggest(track.name());
        }
        return builder.buildFuture();
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("syncup")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                // Throws when the source is not a player, for example the console, and Brigadier
                // reports that as a command error.
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                var tracks = TrackFileManager.getServerTracks(ctx.getSource().getServer());
                String serverId = ServerSyncManager.getServerId(ctx.getSource().getServer());
                PacketDistributor.sendToPlayer(player, new OpenSyncUpGuiPayload(serverId, tracks));
                return 1;
            })
        );

        dispatcher.register(Commands.literal("syncplayers")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // The player is recorded as a viewer before the status snapshot is sent to them.
                ServerSyncManager.addAdminViewing(player.getUUID());
                PacketDistributor.sendToPlayer(player, new OpenSyncPlayersGuiPayload(ServerSyncManager.getStatuses()));
                return 1;
            })
        );

        registerFastStop(dispatcher);
        registerFastPlay(dispatcher);
    }

    /**
     * Builds faststop <targets> <track> <duration> (none | easing <strength>); only the two final
     * branches execute, so every argument before them is required.
     */
    private static void registerFastStop(CommandDispatcher<CommandSourceStack> dispatcher) {
        var root = Commands.literal("faststop").requires(source -> source.hasPermission(2));

        var selector = Commands.argument("targets", EntityArgument.players());
        var track = Commands.argument("track", StringArgumentType.string()).suggests(STOP_TRACK_SUGGESTIONS);
        var duration = Commands.argument("duration", FloatArgumentType.floatArg(0.0f));

        // The none branch uses the same default strength of 0.5 that executeFastPlay uses when no
        // easing is given.
        var noneNode = Commands.literal("none").executes(ctx ->
            executeFastStop(ctx, false, 0.5f));

        var easingNode = Commands.literal("easing")
            .then(Commands.argument("strength", FloatArgumentType.floatArg(0.0f, 1.0f))
                .executes(ctx -> executeFastStop(ctx, true, FloatArgumentType.getFloat(ctx, "strength"))));

        duration.then(noneNode).then(easingNode);
        track.then(duration);
        selector.then(track);
        root.then(selector);
        dispatcher.register(root);
    }

    /**
     * EntityArgument.getPlayers throws when the selector matches no player, so that case ends in
     * the catch block with a failure message and a result of 0.
     */
    private static int executeFastStop(CommandContext<CommandSourceStack> ctx, boolean hasEasing, float easingStrength) {
        try {
            Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "targets");
            String track = StringArgumentType.getString(ctx, "track");
            float duration = FloatArgumentType.getFloat(ctx, "duration");

            StopAudioPayload payload = new StopAudioPayload(track, duration, hasEasing, easingStrength);
            for (ServerPlayer player : players) {
                PacketDistributor.sendToPlayer(player, payload);
            }

            ctx.getSource().sendSuccess(() -> Component.literal("§a[FastPlay] Stopped audio: " + track), true);
            // The command result is the number of players the packet went to, for example 3 for a
            // selector that matched three players.
            return players.size();
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("§cError: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Builds fastplay <targets> <track> <volume> <pitch> <start_s> (none | easing <start_dur>
     * <start_strength>) (<end_s> | end) (none | easing <end_dur> <end_strength>) (stereo
     * [<dummy_distance> <dummy_max_vol>] | <pos> <distance> <max_vol_zone>). Reading an argument
     * that is absent from the parsed path throws, which is why every leaf carries flags for its
     * own path.
     */
    private static void registerFastPlay(CommandDispatcher<CommandSourceStack> dispatcher) {
        var root = Commands.literal("fastplay").requires(source -> source.hasPermission(2));

        var selector = Commands.argument("targets", EntityArgument.players());
        var track = Commands.argument("track", StringArgumentType.string()).suggests(TRACK_SUGGESTIONS);
        var volume = Commands.argument("volume", FloatArgumentType.floatArg(0.0f));
        var pitch = Commands.argument("pitch", FloatArgumentType.floatArg(0.0f));
        var startS = Commands.argument("start_s", FloatArgumentType.floatArg(0.0f));

        var startNone = Commands.literal("none");
        // attachEndBranches adds children to startNone in place, so its return value can be
        // ignored here.
        attachEndBranches(startNone, false);

        var startEasing = Commands.literal("easing")
            .then(Commands.argument("start_dur", FloatArgumentType.floatArg(0.0f))
                .then(attachEndBranches(Commands.argument("start_strength", FloatArgumentType.floatArg(0.0f, 1.0f)), true)));

        startS.then(startNone).then(startEasing);
        pitch.then(startS);
        volume.then(pitch);
        track.then(volume);
        selector.then(track);
        root.then(selector);
        dispatcher.register(root);
    }

    /**
     * The self-typed generic lets this accept either a literal or an argument builder and return
     * it for chaining. Fresh end nodes are created on every call, so each start branch owns a
     * separate subtree.
     */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T attachEndBranches(T builder, boolean hasStartEasing) {
        var endNumber = Commands.argument("end_s", FloatArgumentType.floatArg(0.0f));
        attachEndEasingBranches(endNumber, hasStartEasing, false);

        var endLiteral = Commands.literal("end");
        attachEndEasingBranches(endLiteral, hasStartEasing, true);

        builder.then(endNumber);
        builder.then(endLiteral);
        return builder;
    }

    /**
     * Passes isEndLiteral through unchanged and adds the end-easing choice, which doubles the
     * branches again.
     */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> void attachEndEasingBranches(T builder, boolean hasStartEasing, boolean isEndLiteral) {
        var endNone = Commands.literal("none");
        attachSpatialBranches(endNone, hasStartEasing, isEndLiteral, false);

        var endEasing = Commands.literal("easing")
            .then(Commands.argument("end_dur", FloatArgumentType.floatArg(0.0f))
                .then(attachSpatialBranches(Commands.argument("end_strength", FloatArgumentType.floatArg(0.0f, 1.0f)), hasStartEasing, isEndLiteral, true)));

        builder.then(endNone);
        builder.then(endEasing);
    }

    /**
     * Two start choices times two end choices times two end-easing choices give eight paths into
     * this method. Each path gets three executable endings: bare stereo, stereo with two numbers,
     * and a position with its distances.
     */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T attachSpatialBranches(T builder, boolean hasStartEasing, boolean isEndLiteral, boolean hasEndEasing) {
        var stereo = Commands.literal("stereo")
            .executes(ctx -> executeFastPlay(ctx, hasStartEasing, isEndLiteral, hasEndEasing, true))
            // distance arguments are accepted here but ignored in stereo mode
            .then(Commands.argument("dummy_distance", FloatArgumentType.floatArg(0.0f))
                .then(Commands.argument("dummy_max_vol", FloatArgumentType.floatArg(0.0f))
                    .executes(ctx -> executeFastPlay(ctx, hasStartEasing, isEndLiteral, hasEndEasing, true))));

        var pos = Commands.argument("pos", Vec3Argument.vec3())
            .then(Commands.argument("distance", FloatArgumentType.floatArg(0.0f))
                .then(Commands.argument("max_vol_zone", FloatArgumentType.floatArg(0.0f))
                    .executes(ctx -> executeFastPlay(ctx, hasStartEasing, isEndLiteral, hasEndEasing, false))));

        builder.then(stereo);
        builder.then(pos);
        return builder;
    }

    /**
     * Checks run in this order: the track file exists on the server, the distances are valid in
     * positional mode, and every target has the track. Nothing is sent until all of them pass, and
     * each failure returns 0.
     */
    private static int executeFastPlay(CommandContext<CommandSourceStack> ctx,
                                        boolean hasStartEasing, boolean isEndLiteral, boolean hasEndEasing,
                                        boolean isStereo) {
        try {
            Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "targets");
            String trackName = StringArgumentType.getString(ctx, "track");

            Path serverDir = SyncUpPaths.getServerStorageDir(ctx.getSource().getServer());
            // The track name is resolved inside the server storage directory before checking that
            // the file exists.
            Path trackFile = serverDir.resolve(trackName).normalize();
            if (!Files.exists(trackFile)) {
                ctx.getSource().sendFailure(Component.literal("§c[FastPlay] Error: Track '" + trackName + "' does not exist on server! Use /syncup to upload it."));
                return 0;
            }

            float volume = FloatArgumentType.getFloat(ctx, "volume");
            float pitch = FloatArgumentType.getFloat(ctx, "pitch");
            float startTime = FloatArgumentType.getFloat(ctx, "start_s");

            // Without a start easing branch the duration is 0 and the strength defaults to 0.5.
            float startEasingTime = hasStartEasing ? FloatArgumentType.getFloat(ctx, "start_dur") : 0f;
            float startEasingStrength = hasStartEasing ? FloatArgumentType.getFloat(ctx, "start_strength") : 0.5f;

            // end_s exists only on the numeric branch; with the end literal, endTime is sent as 0
            // together with isEndLiteral set to true.
            float endTime = isEndLiteral ? 0.0f : FloatArgumentType.getFloat(ctx, "end_s");

            float endEasingTime = hasEndEasing ? FloatArgumentType.getFloat(ctx, "end_dur") : 0f;
            float endEasingStrength = hasEndEasing ? FloatArgumentType.getFloat(ctx, "end_strength") : 0.5f;

            // In stereo mode the coordinates and both distances stay 0 in the payload.
            double x = 0, y = 0, z = 0;
            float distance = 0, maxVol = 0;

            if (!isStereo) {
                Coordinates coords = Vec3Argument.getCoordinates(ctx, "pos");
                // Resolves relative and local coordinates against the command source, so ~ ~1 ~
                // from a source at (10, 64, 5) gives (10, 65, 5).
                Vec3 vec = coords.getPosition(ctx.getSource());
                x = vec.x;
                y = vec.y;
                z = vec.z;
                distance = FloatArgumentType.getFloat(ctx, "distance");
                maxVol = FloatArgumentType.getFloat(ctx, "max_vol_zone");

                // For example, distance 16 with max_vol_zone 20 is rejected, while equal values
                // such as 16 and 16 are accepted.
                if (maxVol > distance) {
                    ctx.getSource().sendFailure(Component.literal("§cMaxVolumeZone (" + maxVol + ") cannot be greater than distance (" + distance + ")!"));
                    return 0;
                }
            }

            // Every target is checked before any packet is sent, so playback starts for all
            // selected players or for none, and the failure message names everyone missing the
            // track.
            List<String> missingPlayers = new ArrayList<>();
            for (ServerPlayer player : players) {
                if (!ServerSyncManager.hasPlayerTrack(player, trackName)) {
                    missingPlayers.add(player.getGameProfile().getName());
                }
            }

            if (!missingPlayers.isEmpty()) {
                ctx.getSource().sendFailure(Component.literal("§c[FastPlay] Cannot play '" + trackName + "': Missing on " + missingPlayers.size() + " player(s): " + String.join(", ", missingPlayers) + " (run /syncup or /syncplayers)"));
                return 0;
            }

            // One payload is built and the same instance is sent to each player.
            PlayAudioPayload payload = new PlayAudioPayload(
                trackName, volume, pitch,
                startTime, hasStartEasing, startEasingTime, startEasingStrength,
                isEndLiteral, endTime, hasEndEasing, endEasingTime, endEasingStrength,
                isStereo, x, y, z, distance, maxVol
            );

            for (ServerPlayer player : players) {
                PacketDistributor.sendToPlayer(player, payload);
            }

            // Passing true also shows the feedback to other operators and writes it to the server
            // log.
            ctx.getSource().sendSuccess(() -> Component.literal("§a[FastPlay] Playing: " + trackName + " for " + players.size() + " player(s)"), true);
            return players.size();
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("§cError: " + e.getMessage()));
            return 0;
        }
    }
}
