// Stand-in for ComputerCraft's method discovery: the public @LuaFunction methods of a class, each
// under its Lua names.
package dan200.computercraft.core.computer;

import dan200.computercraft.api.lua.LuaFunction;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class LuaMethods {
    /**
     * One @LuaFunction method and the names Lua calls it by.
     */
    record LuaMethod(List<String> names, Method method, boolean mainThread) {
    }

    private static final ClassValue<List<LuaMethod>> METHODS = new ClassValue<>() {
        @Override
        protected List<LuaMethod> computeValue(Class<?> type) {
            List<LuaMethod> found = new ArrayList<>();
            for (Method method : type.getMethods()) {
                LuaFunction annotation = method.getAnnotation(LuaFunction.class);
                if (annotation == null || Modifier.isStatic(method.getModifiers())) continue;
                List<String> names = annotation.value().length > 0 ? List.of(annotation.value()) : List.of(method.getName());
                try {
                    method.setAccessible(true);
                } catch (RuntimeException ignored) {
                    // Public methods of public classes are callable without it.
                }
                found.add(new LuaMethod(names, method, annotation.mainThread()));
            }
            found.sort(Comparator.comparing(m -> m.names().get(0)));
            return List.copyOf(found);
        }
    };

    private LuaMethods() {
    }

    static List<LuaMethod> of(Class<?> type) {
        return METHODS.get(type);
    }

    /**
     * The method Lua calls by this name, or null.
     */
    static LuaMethod find(Class<?> type, String name) {
        for (LuaMethod method : of(type)) {
            if (method.names().contains(name)) return method;
        }
        return null;
    }
}
