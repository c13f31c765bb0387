// Stand-in for LittleTiles' StructureDirectional: marks a structure field that turns with the structure.
package team.creative.littletiles.common.structure.directional;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StructureDirectional {
}
