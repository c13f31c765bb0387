// Stand-in for NeoForge's BlockSnapshot: a block recorded to be put back later.
package net.neoforged.neoforge.common.util;

public class BlockSnapshot {
}
