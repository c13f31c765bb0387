// Stand-in for Brigadier's CommandContextBuilder: collects what parsing found before a CommandContext is built.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

public class CommandContextBuilder<S> {
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final CommandNode<S> rootNode;
    private final S source;
    private CommandNode<S> lastNode;
    private Command<S> command;
    private CommandContextBuilder<S> child;
    private RedirectModifier<S> modifier;
    private boolean forks;
    private int start;
    private int end;

    public CommandContextBuilder(S source, CommandNode<S> rootNode, int start) {
        this.source = source;
        this.rootNode = rootNode;
        this.start = start;
        this.end = start;
    }

    public S getSource() { return source; }
    public CommandNode<S> getLastNode() { return lastNode; }
    public CommandContextBuilder<S> getChild() { return child; }
    public StringRange getRange() { return new StringRange(start, end); }

    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    /**
     * This stub records only the latest node and its redirect settings, with no list of parsed
     * nodes as Brigadier's withNode keeps; the range still grows to cover both the old and the new
     * range.
     */
    public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
        lastNode = node;
        modifier = node.getRedirectModifier();
        forks = node.isFork();
        start = Math.min(start, range.getStart());
        end = Math.max(end, range.getEnd());
        return this;
    }

    public CommandContextBuilder<S> withChild(CommandContextBuilder<S> child) {
        this.child = child;
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode, start);
        copy.arguments.putAll(arguments);
        copy.lastNode = lastNode;
        copy.command = command;
        copy.child = child;
        copy.modifier = modifier;
        copy.forks = forks;
        copy.end = end;
        return copy;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, arguments, command, rootNode, lastNode,
            child == null ? null : child.build(input), modifier, forks);
    }
}
