// Stand-in for Minecraft's CommandBuildContext: the registries command arguments may look values up in.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
