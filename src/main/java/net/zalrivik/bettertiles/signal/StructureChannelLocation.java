/*
 * Names a structure's block position and dimension on a wireless channel, plus a role label.
 */
package net.zalrivik.bettertiles.signal;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record StructureChannelLocation(BlockPos pos, ResourceLocation dimension, String role) {}
