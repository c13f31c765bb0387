// Stand-in for Brigadier's StringRange: where a node's text stands in the input.
package com.mojang.brigadier.context;

public record StringRange(int getStart, int getEnd) {
}
