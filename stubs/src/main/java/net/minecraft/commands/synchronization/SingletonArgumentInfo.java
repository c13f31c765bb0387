// Stand-in for Minecraft's SingletonArgumentInfo: how an argument type without settings is sent to clients.
package net.minecraft.commands.synchronization;

import java.util.function.Supplier;

import com.mojang.brigadier.arguments.ArgumentType;

public class SingletonArgumentInfo<A extends ArgumentType<?>> {
    public static <A extends ArgumentType<?>> SingletonArgumentInfo<A> contextFree(Supplier<A> constructor) {
        return new SingletonArgumentInfo<>();
    }
}
