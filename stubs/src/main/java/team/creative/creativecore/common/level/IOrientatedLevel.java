// Stand-in for CreativeCore's IOrientatedLevel: a level placed in the world at a moving origin.
package team.creative.creativecore.common.level;

import team.creative.creativecore.common.util.math.origin.IOrigin;

public interface IOrientatedLevel {
    IOrigin getOrigin();
}
