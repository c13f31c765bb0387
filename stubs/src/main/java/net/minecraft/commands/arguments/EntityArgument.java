// Stand-in for Minecraft's EntityArgument: a target selector (@s, @a, @p or a player name), kept as typed and
// resolved against the command's source when the command runs.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    /** A parsed selector: '@' and its kind, or a player name. */
    public record Selector(String text) {
        List<ServerPlayer> find(CommandSourceStack source) {
            List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
            return switch (text) {
                case "@a" -> List.copyOf(players);
                case "@s" -> source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
                case "@p" -> players.stream().min(Comparator.comparingDouble(p -> p.position().distanceTo(source.getPosition()))).stream().toList();
                default -> players.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(text)).toList();
            };
        }
    }

    public static EntityArgument entities() { return new EntityArgument(); }
    /**
     * Same as entities() here; Minecraft's players() rejects selectors that could match
     * non-players.
     */
    public static EntityArgument players() { return new EntityArgument(); }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, Selector.class).find(context.getSource());
        if (players.isEmpty()) throw NO_PLAYERS.create();
        return players;
    }

    /**
     * Only players are found here, as the selector never matches other entities.
     */
    public static Collection<? extends Entity> getOptionalEntities(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Selector.class).find(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Only @s, @a and @p parse here; Minecraft also takes @e and @r, plus bracketed
            // filters.
            if ("sap".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw CommandSyntaxException.error(reader, "Unknown selector type '@" + kind + "'");
            }
            return new Selector("@" + kind);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw CommandSyntaxException.error(reader, "Invalid name or UUID");
        return new Selector(name);
    }
}
