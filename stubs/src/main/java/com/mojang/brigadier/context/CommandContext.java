// Stand-in for Brigadier's CommandContext: the source and parsed arguments a command runs with.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final CommandNode<S> rootNode;
    private final CommandNode<S> lastNode;
    private final CommandContext<S> child;
    private final RedirectModifier<S> modifier;
    private final boolean forks;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
                          CommandNode<S> rootNode, CommandNode<S> lastNode, CommandContext<S> child,
                          RedirectModifier<S> modifier, boolean forks) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.rootNode = rootNode;
        this.lastNode = lastNode;
        this.child = child;
        this.modifier = modifier;
        this.forks = forks;
    }

    /**
     * This stub always builds a new context, even for the same source, whereas Brigadier returns
     * the context itself when the source is unchanged.
     */
    public CommandContext<S> copyFor(S newSource) {
        return new CommandContext<>(newSource, input, arguments, command, rootNode, lastNode, child, modifier, forks);
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    public CommandContext<S> getChild() { return child; }
    public CommandNode<S> getLastNode() { return lastNode; }
    public RedirectModifier<S> getRedirectModifier() { return modifier; }
    public boolean isForked() { return forks; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = argument.getResult();
        if (clazz.isInstance(result) || PRIMITIVES.getOrDefault(clazz, clazz).isInstance(result)) return (V) result;
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
    }

    /**
     * Only five primitive classes map to their wrappers here, so asking for byte, short or char
     * fails with IllegalArgumentException, unlike Brigadier, whose table also covers those three.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVES = new HashMap<>(Map.of(
        int.class, Integer.class, float.class, Float.class, double.class, Double.class,
        boolean.class, Boolean.class, long.class, Long.class));
}
