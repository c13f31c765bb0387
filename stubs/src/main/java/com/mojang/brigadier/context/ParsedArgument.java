// Stand-in for Brigadier's ParsedArgument: a parsed value with its place in the input.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(StringRange getRange, T getResult) {
}
