// Stand-in for Brigadier's RedirectModifier: turns one source into the sources a redirect or fork continues with.
package com.mojang.brigadier;

import java.util.Collection;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface RedirectModifier<S> {
    Collection<S> apply(CommandContext<S> context) throws CommandSyntaxException;
}
