// Stand-in for LittleTiles' config: the options the mods read, at their defaults.
package team.creative.littletiles.common.config;

public class LittleTilesConfig {
    public final Rendering rendering = new Rendering();

    public static class Rendering {
        public boolean highlightStructureBox = true;
    }
}
