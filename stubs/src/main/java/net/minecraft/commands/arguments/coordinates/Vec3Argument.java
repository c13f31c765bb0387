// Stand-in for Minecraft's Vec3Argument: a position of three numbers, each of which may be "~"-relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;

public class Vec3Argument implements ArgumentType<Coordinates> {
    public static Vec3Argument vec3() { return new Vec3Argument(); }

    public static Coordinates getCoordinates(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw CommandSyntaxException.error(reader, "Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            // No caret (^) local coordinates here, and integers are not centred by 0.5 as
            // Minecraft's vec3() does.
            rel[i] = reader.canRead() && reader.peek() == '~';
            if (rel[i]) reader.skip();
            if (!rel[i] || reader.canRead() && reader.peek() != ' ') v[i] = reader.readDouble();
        }
        return new Coordinates(v[0], rel[0], v[1], rel[1], v[2], rel[2]);
    }
}
