// Stand-in for Brigadier's ParseResults: the parsed context, where reading stopped, and the errors met.
package com.mojang.brigadier;

import java.util.Map;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public record ParseResults<S>(CommandContextBuilder<S> getContext, StringReader getReader,
                              Map<CommandNode<S>, CommandSyntaxException> getExceptions) {
}
