// Stand-in for FML's FMLEnvironment: the running side, set by the loader at start.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
