// Stand-in for ComputerCraft's LuaFunction: marks a public method as callable from Lua.
package dan200.computercraft.api.lua;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    /**
     * The names Lua sees; empty means the method's own name.
     */
    String[] value() default {};

    /**
     * Whether the call runs on the game's main thread, the computer waiting for its result.
     */
    boolean mainThread() default false;
}
