// Stand-in for Sodium's RenderSectionManager: schedules the rebuild of render sections (Sodium is absent here).
package net.caffeinemc.mods.sodium.client.render.chunk;

public class RenderSectionManager {
}
