// Stand-in for Minecraft's ArgumentTypeInfos: the argument type classes the game knows how to send to clients.
package net.minecraft.commands.synchronization;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.arguments.ArgumentType;

public class ArgumentTypeInfos {
    public static final Map<Class<?>, SingletonArgumentInfo<?>> BY_CLASS = new HashMap<>();

    public static <A extends ArgumentType<?>> SingletonArgumentInfo<A> registerByClass(Class<A> type, SingletonArgumentInfo<A> info) {
        BY_CLASS.put(type, info);
        return info;
    }
}
