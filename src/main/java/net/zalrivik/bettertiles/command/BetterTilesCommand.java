/*
 * Registers an operator-only (permission level 2) /bettertiles command tree for the current level.
 * Its commands read, force and clear wireless signal channel values held by WirelessSignalManager,
 * list the channels of each bandwidth plus the display channels from ScreenManager, and print
 * clickable teleport rows for every recorded location on a channel. register builds the tree once,
 * then grafts an extra bettertiles condition under the execute if/unless nodes, so it must run
 * after execute is in the dispatcher. Channel names pass through formatSuggestion when they are
 * suggested or placed in click commands, and through cleanChannelName or Brigadier's quoted-string
 * reader when they are parsed back. Category strings map to bandwidths 1, 4 or 16 through the
 * parse helpers, and display is handled separately before any of them is called.
 */
package net.zalrivik.bettertiles.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.zalrivik.bettertiles.signal.StructureChannelLocation;
import net.zalrivik.bettertiles.signal.WirelessSignalManager;
import net.zalrivik.bettertiles.structure.screen.ScreenManager;

import team.creative.littletiles.common.structure.signal.SignalState;

/**
 * Holds no state; every member is static, and register wires the private callbacks into the
 * dispatcher.
 */
public class BetterTilesCommand {

    /**
     * Each entry becomes a top-level literal in register and is fed to parseBandwidthDirect, so a
     * new entry needs a matching case there or it maps to bandwidth 1. The same array supplies the
     * type suggestions for checkif and for the execute condition.
     */
    public static final String[] BANDWIDTH_SUGGESTIONS = {
            "1channel", "4channel", "16channel"
    };

    /**
     * The bandwidth names plus display. Display has no bandwidth, so executeList,
     * suggestTpListNames and executeTpListInternal each test for it before calling
     * parseCategoryBandwidth, which would reject it. executeListAll prints one button per entry.
     */
    public static final String[] CATEGORY_SUGGESTIONS = {
            "1channel", "4channel", "16channel", "display"
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        // Every branch below, including the per-bandwidth ones, hangs off this root, so the level
        // 2 check gates all of them; the execute subtree built in buildExecuteConditionSubtree
        // sets no requirement of its own.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("bettertiles")
                .requires(source -> source.hasPermission(2));

        // 1. checkif <type> <channel> <value>
        root.then(Commands.literal("checkif")
                .then(Commands.argument("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(BANDWIDTH_SUGGESTIONS, builder))
                        .then(Commands.argument("channel", StringArgumentType.string())
                                .suggests(BetterTilesCommand::suggestChannelsForTypeArg)
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .executes(BetterTilesCommand::executeCheckIf)))));

        // 2. list [category] → список каналов с кнопкой ТП-списка
        root.then(Commands.literal("list")
                .then(Commands.argument("category", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(CATEGORY_SUGGESTIONS, builder))
                        .executes(BetterTilesCommand::executeList))
                .executes(BetterTilesCommand::executeListAll));

        // 3. tp list <category> <name> → список координат + кнопка-телепорт
        root.then(Commands.literal("tp")
                .then(Commands.literal("list")
                        .then(Commands.argument("category", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(CATEGORY_SUGGESTIONS, builder))
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .suggests(BetterTilesCommand::suggestTpListNames)
                                        .executes(BetterTilesCommand::executeTpList)))));

        // 4. Ветки 1channel, 4channel, 16channel
        for (String bwStr : BANDWIDTH_SUGGESTIONS) {
            // Computed once per literal and captured by the lambdas below, so the bandwidth is
            // fixed by the literal rather than parsed at run time; for example, the 4channel
            // literal binds bw = 4 for its suggestions, set and reset.
            int bw = parseBandwidthDirect(bwStr);

            LiteralArgumentBuilder<CommandSourceStack> bwNode = Commands.literal(bwStr);
            // The channel uses StringArgumentType.string(), so names with spaces or other
            // characters outside the unquoted set must be typed in quotes, which is why
            // suggestions go through formatSuggestion; set takes the value as a single word and
            // reset takes nothing.
            bwNode.then(Commands.argument("channel", StringArgumentType.string())
                    .suggests((ctx, builder) -> suggestChannelsForBw(ctx, builder, bw))
                    .then(Commands.literal("set")
                            .then(Commands.argument("value", StringArgumentType.word())
                                    .executes(ctx -> executeSetWithBw(ctx, bwStr, bw))))
                    .then(Commands.literal("reset")
                            .executes(ctx -> executeResetWithBw(ctx, bwStr, bw))));

            root.then(bwNode);
        }

        dispatcher.register(root);

        // -----------------------------------------------------------
        // Хукаем bettertiles <type> <channel> <value> прямо в execute if/unless через fork
        // -----------------------------------------------------------
        CommandNode<CommandSourceStack> executeNode = dispatcher.getRoot().getChild("execute");
        // getChild returns null when execute has not been registered yet; calling register before
        // it exists leaves the execute condition unavailable without any error.
        if (executeNode != null) {
            CommandNode<CommandSourceStack> ifNode = executeNode.getChild("if");
            CommandNode<CommandSourceStack> unlessNode = executeNode.getChild("unless");

            // Both branches get a freshly built subtree from the same builder; only the isIf flag
            // differs, and it decides whether a true or a false check keeps the source.
            if (ifNode != null) {
                ifNode.addChild(buildExecuteConditionSubtree(executeNode, true));
            }
            if (unlessNode != null) {
                unlessNode.addChild(buildExecuteConditionSubtree(executeNode, false));
            }
        }
    }

    /**
     * Builds the chain bettertiles <type> <channel> <value> for use after execute if/unless. The
     * value argument forks back to the execute node, so the player can continue with any further
     * execute subcommand such as run. The fork modifier returns the source to keep, or an empty
     * list to stop that branch: with isIf true a match keeps the source, and with isIf false a
     * mismatch keeps it. For example, execute unless bettertiles 1channel door 1 run ... goes on
     * only when channel door is not 1.
     */
    private static CommandNode<CommandSourceStack> buildExecuteConditionSubtree(CommandNode<CommandSourceStack> executeNode, boolean isIf) {
        LiteralArgumentBuilder<CommandSourceStack> bettertilesLiteral = Commands.literal("bettertiles");
        RequiredArgumentBuilder<CommandSourceStack, String> typeArg =
                Commands.argument("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(BANDWIDTH_SUGGESTIONS, builder));

        RequiredArgumentBuilder<CommandSourceStack, String> channelArg =
                Commands.argument("channel", StringArgumentType.string())
                        .suggests(BetterTilesCommand::suggestChannelsForTypeArg);

        RequiredArgumentBuilder<CommandSourceStack, String> valueArg =
                Commands.argument("value", StringArgumentType.word())
                        .fork(executeNode, context -> {
                            // checkCondition turns every error into false, so a bad type or value
                            // makes an if test fail and lets an unless test pass.
                            boolean match = checkCondition(context);
                            return match == isIf
                                    ? Collections.singleton(context.getSource())
                                    : Collections.emptyList();
                        });

        // build() turns the nested builders into a detached node, which register attaches with
        // addChild.
        return bettertilesLiteral.then(typeArg.then(channelArg.then(valueArg))).build();
    }

    // -----------------------------------------------------------
    // Утилиты очистки и форматирования
    // -----------------------------------------------------------

    public static String cleanChannelName(String raw) {
        // Trims the input, then removes one matching pair of outer double or single quotes and
        // trims again inside; escapes are not undone. For example, a padded "My Door" in double
        // quotes gives My Door, and 'lamp' in single quotes gives lamp. A single quote character
        // of length one is returned as is, and null becomes an empty string.
        if (raw == null) return "";
        String s = raw.trim();
        if (s.length() >= 2) {
            if ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'"))) {
                return s.substring(1, s.length() - 1).trim();
            }
        }
        return s;
    }

    /**
     * Produces the text a player would type for the channel argument. Names made only of unquoted
     * characters pass through; anything else is wrapped in double quotes, with backslashes and
     * quotes escaped first. For example, door 2 becomes "door 2", and a"b becomes "a\"b". Null or
     * empty yields a pair of empty quotes. The result is also placed in click commands, where
     * executeTpListInternal reverses it.
     */
    public static String formatSuggestion(String name) {
        if (name == null || name.isEmpty()) return "\"\"";
        if (needsQuotes(name)) {
            // Backslashes are escaped before quotes; in the other order, the backslash added in
            // front of a quote would itself be doubled.
            return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return name;
    }

    /**
     * Returns true at the first character outside 0-9, a-z, A-Z, underscore, hyphen, dot and plus,
     * the set Brigadier's StringReader accepts without quotes; null and empty also count as
     * needing quotes. Non-ASCII letters therefore always lead to quoting.
     */
    public static boolean needsQuotes(String s) {
        if (s == null || s.isEmpty()) return true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Если не буквы/цифры/подчеркивание/дефис/точка/плюс — тогда нужны кавычки
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '-' || c == '.' || c == '+')) {
                return true;
            }
        }
        return false;
    }

    // -----------------------------------------------------------
    // Подсказки имён каналов
    // -----------------------------------------------------------

    private static CompletableFuture<Suggestions> suggestChannelsForTypeArg(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Reads the type argument the player has already typed. getString throws when it is
        // missing and parseBandwidth throws on an unknown type, and either case ends in an empty
        // suggestion list rather than an error in the client.
        try {
            String typeStr = StringArgumentType.getString(ctx, "type");
            int bw = parseBandwidth(typeStr);
            return suggestChannelsForBw(ctx, builder, bw);
        } catch (Exception e) {
            return builder.buildFuture();
        }
    }

    private static CompletableFuture<Suggestions> suggestChannelsForBw(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder, int bw) {
        try {
            // Offers every channel name the level's manager knows for this bandwidth, quoted where
            // needed; a null manager or any failure leaves the suggestions added so far.
            WirelessSignalManager mgr = WirelessSignalManager.get(ctx.getSource().getLevel());
            if (mgr != null) {
                for (String ch : mgr.getChannelNames(bw)) {
                    builder.suggest(formatSuggestion(ch));
                }
            }
        } catch (Exception e) { }
        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestTpListNames(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        try {
            // The category is lowercased, so DISPLAY also selects screen channels; an unknown
            // category makes parseCategoryBandwidth throw, and the catch turns that into an empty
            // list.
            String cat = StringArgumentType.getString(ctx, "category").toLowerCase();
            if (cat.equals("display")) {
                for (String ch : ScreenManager.getAllChannelNames()) {
                    builder.suggest(formatSuggestion(ch));
                }
                return builder.buildFuture();
            }
            int bw = parseCategoryBandwidth(cat);
            WirelessSignalManager mgr = WirelessSignalManager.get(ctx.getSource().getLevel());
            if (mgr != null) {
                for (String ch : mgr.getChannelNames(bw)) {
                    builder.suggest(formatSuggestion(ch));
                }
            }
        } catch (Exception e) { }
        return builder.buildFuture();
    }

    /**
     * Never throws: anything other than the listed spellings maps to 1. Used only while the tree
     * is built, where its input comes from BANDWIDTH_SUGGESTIONS.
     */
    private static int parseBandwidthDirect(String type) {
        return switch (type.toLowerCase()) {
            case "1channel", "1" -> 1;
            case "4channel", "4" -> 4;
            case "16channel", "16" -> 16;
            default -> 1;
        };
    }

    /**
     * Accepts the long and the bare numeric spellings regardless of case; for example, 16CHANNEL
     * and 16 both give 16. Anything else becomes a CommandSyntaxException carrying the red error
     * text.
     */
    private static int parseBandwidth(String type) throws CommandSyntaxException {
        return switch (type.toLowerCase()) {
            case "1channel", "1" -> 1;
            case "4channel", "4" -> 4;
            case "16channel", "16" -> 16;
            default -> throw new SimpleCommandExceptionType(Component.literal(
                    "§cНедопустимый тип канала '" + type + "'. Допустимо: 1channel, 4channel, 16channel")).create();
        };
    }

    /**
     * Same mapping as parseBandwidth; only the error text differs, listing display, which reaches
     * the default case and so must be handled by callers before they call here.
     */
    private static int parseCategoryBandwidth(String type) throws CommandSyntaxException {
        return switch (type.toLowerCase()) {
            case "1channel", "1" -> 1;
            case "4channel", "4" -> 4;
            case "16channel", "16" -> 16;
            default -> throw new SimpleCommandExceptionType(Component.literal(
                    "§cНедопустимый тип канала '" + type + "'. Допустимо: 1channel, 4channel, 16channel, display")).create();
        };
    }

    // -----------------------------------------------------------
    // Условия check
    // -----------------------------------------------------------

    private static boolean checkCondition(CommandContext<CommandSourceStack> context) {
        // Repeats the checkif lookup without chat output, for the execute fork: it parses type and
        // value, fetches the combined state of the cleaned channel and compares the two on the
        // given bandwidth. Catching Throwable means a parse failure or any runtime error reads as
        // false.
        try {
            String typeStr = StringArgumentType.getString(context, "type");
            String channel = cleanChannelName(StringArgumentType.getString(context, "channel"));
            String valueStr = StringArgumentType.getString(context, "value");

            int bandwidth = parseBandwidth(typeStr);
            // parseBinary throws IllegalArgumentException on malformed input; here that falls to
            // the catch below.
            SignalState targetState = WirelessSignalManager.parseBinary(bandwidth, valueStr);

            ServerLevel level = context.getSource().getLevel();
            WirelessSignalManager manager = WirelessSignalManager.get(level);
            if (manager == null) return false;

            SignalState currentState = manager.getCombinedState(bandwidth, channel);
            return currentState.equals(bandwidth, targetState);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Chat version of the check. It returns 1 when the channel's combined state equals the
     * requested value and 0 otherwise, so execute store can capture the outcome. An unknown type
     * or malformed value aborts with a command error, while a missing manager only produces a
     * failure message.
     */
    private static int executeCheckIf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String typeStr = StringArgumentType.getString(context, "type");
        String channel = cleanChannelName(StringArgumentType.getString(context, "channel"));
        String valueStr = StringArgumentType.getString(context, "value");

        int bandwidth = parseBandwidth(typeStr);
        SignalState targetState;
        try {
            targetState = WirelessSignalManager.parseBinary(bandwidth, valueStr);
        } catch (IllegalArgumentException e) {
            // Rewrapping as a CommandSyntaxException makes Brigadier show the parse message to the
            // sender as a normal command error.
            throw new SimpleCommandExceptionType(Component.literal("§c" + e.getMessage())).create();
        }

        ServerLevel level = context.getSource().getLevel();
        WirelessSignalManager manager = WirelessSignalManager.get(level);
        if (manager == null) {
            context.getSource().sendFailure(Component.literal("§cНе удалось получить доступ к WirelessSignalManager"));
            return 0;
        }

        SignalState currentState = manager.getCombinedState(bandwidth, channel);
        boolean matches = currentState.equals(bandwidth, targetState);

        // Both states are rendered through toBinaryString, so the reply shows the current and the
        // expected value in the same form the player typed.
        String currentBinary = WirelessSignalManager.toBinaryString(bandwidth, currentState);
        String targetBinary = WirelessSignalManager.toBinaryString(bandwidth, targetState);

        if (matches) {
            // Passing false keeps the confirmation to the sender; set and reset pass true, which
            // also broadcasts to other operators.
            context.getSource().sendSuccess(
                    () -> Component.literal("§aКанал '§e" + channel + "§a' (" + typeStr + ") соответствует значению §e" + targetBinary),
                    false
            );
            return 1;
        } else {
            context.getSource().sendFailure(
                    Component.literal("§cКанал '" + channel + "' (" + typeStr + ") равен " + currentBinary + ", ожидалось " + targetBinary)
            );
            return 0;
        }
    }

    /**
     * The bandwidth and type text come from the literal this branch was built under, not from an
     * argument. The value is parsed before the manager is looked up, so a malformed value fails
     * without touching any state; on success, setOverride pins the channel and the change is
     * announced with broadcasting enabled.
     */
    private static int executeSetWithBw(CommandContext<CommandSourceStack> context, String typeStr, int bandwidth)
            throws CommandSyntaxException {
        String channel = cleanChannelName(StringArgumentType.getString(context, "channel"));
        String valueStr = StringArgumentType.getString(context, "value");

        SignalState state;
        try {
            state = WirelessSignalManager.parseBinary(bandwidth, valueStr);
        } catch (IllegalArgumentException e) {
            throw new SimpleCommandExceptionType(Component.literal("§c" + e.getMessage())).create();
        }

        ServerLevel level = context.getSource().getLevel();
        WirelessSignalManager manager = WirelessSignalManager.get(level);
        if (manager == null) {
            context.getSource().sendFailure(Component.literal("§cНе удалось получить доступ к WirelessSignalManager"));
            return 0;
        }

        manager.setOverride(bandwidth, channel, state);
        String bin = WirelessSignalManager.toBinaryString(bandwidth, state);
        context.getSource().sendSuccess(
                () -> Component.literal("§aКанал '§e" + channel + "§a' (" + typeStr + ") зафиксирован в значении: §e" + bin),
                true
        );
        return 1;
    }

    /**
     * Clears the override on this bandwidth and channel. The command reports success without
     * checking whether an override existed.
     */
    private static int executeResetWithBw(CommandContext<CommandSourceStack> context, String typeStr, int bandwidth)
            throws CommandSyntaxException {
        String channel = cleanChannelName(StringArgumentType.getString(context, "channel"));

        ServerLevel level = context.getSource().getLevel();
        WirelessSignalManager manager = WirelessSignalManager.get(level);
        if (manager == null) {
            context.getSource().sendFailure(Component.literal("§cНе удалось получить доступ к WirelessSignalManager"));
            return 0;
        }

        manager.resetOverride(bandwidth, channel);
        context.getSource().sendSuccess(
                () -> Component.literal("§aФиксация канала '§e" + channel + "§a' (" + typeStr + ") сброшена на естественное состояние передатчиков"),
                true
        );
        return 1;
    }

    // -----------------------------------------------------------
    // Списки с интерактивными кнопками ТП
    // -----------------------------------------------------------

    private static int executeListAll(CommandContext<CommandSourceStack> context) {
        // Takes no argument: prints a header, then one line per CATEGORY_SUGGESTIONS entry whose
        // button runs /bettertiles list with that category, and returns 1.
        context.getSource().sendSuccess(
                () -> Component.literal("§6=== [ BetterTiles Список Каналов ] ==="),
                false
        );
        context.getSource().sendSuccess(
                () -> Component.literal("§7Выберите категорию для просмотра:"),
                false
        );

        for (String cat : CATEGORY_SUGGESTIONS) {
            MutableComponent catBtn = Component.literal("§e• §f/bettertiles list " + cat + " ")
                    .append(Component.literal("§b[Открыть]")
                            .withStyle(style -> style
                                    .withColor(ChatFormatting.AQUA)
                                    .withUnderlined(true)
                                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bettertiles list " + cat))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                            Component.literal("§eПоказать все каналы категории §b" + cat)))));
            // The line is built before the supplier, which hands back that same instance.
            context.getSource().sendSuccess(() -> catBtn, false);
        }
        return 1;
    }

    private static int executeList(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Lowercasing here means the display test, the bandwidth parse and the click commands
        // built below all see the same text.
        String category = StringArgumentType.getString(context, "category").toLowerCase();

        if (category.equals("display")) {
            Set<String> screenChannels = ScreenManager.getAllChannelNames();
            context.getSource().sendSuccess(
                    () -> Component.literal("§6=== [ BetterTiles Каналы: Экраны (display) ] ==="),
                    false
            );
            if (screenChannels.isEmpty()) {
                context.getSource().sendSuccess(
                        () -> Component.literal("§7(Нет зарегистрированных экранов)"),
                        false
                );
                // Returning 0 when nothing is registered, and the channel count otherwise, gives
                // execute store the number of channels shown.
                return 0;
            }
            for (String ch : screenChannels) {
                // The count shown is the size of the same location list that tp list display
                // prints for this channel.
                int count = ScreenManager.getScreenLocations(ch).size();
                MutableComponent line = Component.literal("§e• §f" + ch + " §8- §7экранов: §a" + count + " ");

                // The button runs tp list display with the name passed through formatSuggestion,
                // so a name with spaces arrives as one quoted greedy string for
                // executeTpListInternal to unquote.
                MutableComponent tpBtn = Component.literal("§b[Список ТП]")
                        .withStyle(style -> style
                                .withColor(ChatFormatting.AQUA)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bettertiles tp list display " + formatSuggestion(ch)))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                        Component.literal("§eПоказать координаты и телепорты для канала §f" + ch))));
                line.append(tpBtn);
                context.getSource().sendSuccess(() -> line, false);
            }
            return screenChannels.size();
        }

        // A category other than the three bandwidth names throws here, before any header is
        // printed.
        int bw = parseCategoryBandwidth(category);
        WirelessSignalManager mgr = WirelessSignalManager.get(context.getSource().getLevel());
        if (mgr == null) {
            context.getSource().sendFailure(Component.literal("§cНе удалось получить доступ к WirelessSignalManager"));
            return 0;
        }

        Set<String> channelNames = mgr.getChannelNames(bw);
        context.getSource().sendSuccess(
                () -> Component.literal("§6=== [ BetterTiles Каналы: " + bw + "-бит (" + category + ") ] ==="),
                false
        );

        if (channelNames.isEmpty()) {
            context.getSource().sendSuccess(
                    () -> Component.literal("§7(Нет каналов в этой категории)"),
                    false
            );
            return 0;
        }

        for (String ch : channelNames) {
            WirelessSignalManager.ChannelData cd = mgr.getChannelData(bw, ch);
            // With no channel data, the state shows as bw zeros (for example, 0000 for bandwidth
            // 4) and both counts are 0.
            String bin = (cd != null) ? WirelessSignalManager.toBinaryString(bw, cd.combinedState) : "0".repeat(bw);
            int outs = (cd != null) ? cd.outputLocations.size() : 0;
            int recs = (cd != null) ? cd.receiverLocations.size() : 0;
            // The fixed marker appears only while the channel data holds a forcedOverride.
            String over = (cd != null && cd.forcedOverride != null) ? " §c[Зафиксирован]" : "";

            // The parts total is transmitters plus receivers; for example, 2 outputs and 3
            // receivers print 5, with the split in brackets.
            MutableComponent line = Component.literal("§e• §f" + ch + " §7[§a" + bin + "§7]" + over + " §8- §7деталей: §a" + (outs + recs) + " §7(передатчики: §f" + outs + "§7, приёмники: §f" + recs + "§7) ");

            MutableComponent tpBtn = Component.literal("§b[Список ТП]")
                    .withStyle(style -> style
                            .withColor(ChatFormatting.AQUA)
                            .withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bettertiles tp list " + category + " " + formatSuggestion(ch)))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.literal("§eПоказать координаты и телепорты для канала §f" + ch))));
            line.append(tpBtn);
            context.getSource().sendSuccess(() -> line, false);
        }

        return channelNames.size();
    }

    /**
     * Reads the raw greedy name and passes it on; the greedy argument takes the whole rest of the
     * line, including spaces and any quotes.
     */
    private static int executeTpList(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String category = StringArgumentType.getString(context, "category");
        String name = StringArgumentType.getString(context, "name");
        return executeTpListInternal(context, category, name);
    }

    private static int executeTpListInternal(CommandContext<CommandSourceStack> context, String category, String rawName)
            throws CommandSyntaxException {
        String catLower = category.toLowerCase();
        // The name comes from a greedy string, which keeps the quotes and escapes that
        // formatSuggestion put into the click command, so they are undone here.
        String name = cleanChannelName(rawName);
        // A quoted form is parsed again with Brigadier's StringReader so that escapes added by
        // formatSuggestion are undone: "a\"b" gives a"b, whereas cleanChannelName alone keeps the
        // backslash.
        String trimmed = rawName == null ? "" : rawName.trim();
        if (trimmed.startsWith("\"")) {
            StringReader reader = new StringReader(trimmed);
            try {
                String unquoted = reader.readQuotedString();
                // The reparsed name replaces the cleanChannelName result only when the quoted
                // string uses up all the input; text after the closing quote, or a malformed quote
                // that throws, keeps that earlier result.
                if (!reader.canRead()) name = unquoted.trim();
            } catch (CommandSyntaxException e) { }
        }

        List<StructureChannelLocation> locations;
        if (catLower.equals("display")) {
            locations = ScreenManager.getScreenLocations(name);
        } else {
            // The category as typed is passed so the error text echoes the player's input; the
            // lowercase copy is used only for the display test.
            int bw = parseCategoryBandwidth(category);
            WirelessSignalManager mgr = WirelessSignalManager.get(context.getSource().getLevel());
            if (mgr != null) {
                locations = mgr.getLocations(bw, name);
            } else {
                // Without a manager the list is empty, so the command ends in the not-found
                // message below rather than a separate error.
                locations = Collections.emptyList();
            }
        }

        if (locations.isEmpty()) {
            String finalName = name;
            context.getSource().sendFailure(Component.literal("§cНа канале '" + finalName + "' (" + category + ") не найдено ни одной детали."));
            return 0;
        }

        // name may be reassigned above, so the supplier lambda needs an effectively final copy.
        String displayName = name;
        context.getSource().sendSuccess(() -> Component.literal(
                "§6=== Найдено деталей на канале '§e" + displayName + "§6' (§b" + category + "§6): §a" + locations.size() + "§6 ==="
        ), false);

        for (int i = 0; i < locations.size(); i++) {
            StructureChannelLocation loc = locations.get(i);
            BlockPos pos = loc.pos();
            ResourceLocation dim = loc.dimension();
            String role = loc.role();

            // Rows are numbered from 1 in list order.
            int num = i + 1;
            MutableComponent row = Component.literal(
                    "§6" + num + ". §7[§b" + (dim != null ? dim.toString() : "world") + "§7] §fX:" + pos.getX() + " Y:" + pos.getY() + " Z:" + pos.getZ() + " §7(" + role + ") "
            );

            // A null dimension is labelled world in the row and teleports to the overworld.
            String dimStr = dim != null ? dim.toString() : "minecraft:overworld";
            // Locale.ROOT keeps the decimal separator a dot whatever the server's default locale,
            // as the command parser expects. The offsets put the player at the block centre, one
            // block up: a part at 10, 64, -3 gives tp @s 10.5 65.0 -2.5.
            String tpCmd = String.format(Locale.ROOT, "/execute in %s run tp @s %.1f %.1f %.1f",
                    dimStr, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);

            // The hover shows the exact command the click runs; the click runs it as the clicking
            // player, so @s is that player.
            MutableComponent tpBtn = Component.literal("§a[Телепорт]")
                    .withStyle(style -> style
                            .withColor(ChatFormatting.GREEN)
                            .withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, tpCmd))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.literal("§eНажмите, чтобы телепортироваться к детали\n§7" + tpCmd))));

            row.append(tpBtn);
            context.getSource().sendSuccess(() -> row, false);
        }

        // Returns the number of locations listed; the empty case above returns 0.
        return locations.size();
    }
}
