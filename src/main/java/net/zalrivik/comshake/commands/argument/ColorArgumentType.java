/*
 * Brigadier argument type that reads a color as either a quoted string or a bracketed list such as
 * [255, 0, 0], and passes the captured text to ColorUtil.parseColor to build an RGB value. parse
 * consumes the input from the reader. listSuggestions offers the fixed examples that match what
 * has been typed. getColor fetches the parsed value from a command context by argument name once
 * the command runs.
 */
package net.zalrivik.comshake.commands.argument;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.zalrivik.comshake.util.ColorUtil;

public class ColorArgumentType implements ArgumentType<ColorUtil.RGB> {

    /**
     * One error is shared by three cases: empty input, input that starts with neither a bracket
     * nor a quote, and a bracket that is never closed.
     */
    private static final SimpleCommandExceptionType EXPECTED_BRACKET = 
        new SimpleCommandExceptionType(Component.literal("Color must start with '[' and end with ']' (e.g. [255, 255, 255])"));

    /**
     * The same eight strings feed tab completion in listSuggestions and the list returned by
     * getExamples.
     */
    private static final Collection<String> EXAMPLES = Arrays.asList(
        "[255, 255, 255]",
        "[255, 0, 0]",
        "[0, 255, 0]",
        "[0, 0, 255]",
        "[255, 255, 0]",
        "[255, 0, 255]",
        "[0, 255, 255]",
        "[0, 0, 0]"
    );

    public static ColorArgumentType color() {
        return new ColorArgumentType();
    }

    public static ColorUtil.RGB getColor(CommandContext<?> context, String name) {
        return context.getArgument(name, ColorUtil.RGB.class);
    }

    @Override
    public ColorUtil.RGB parse(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        // The start is recorded after whitespace is skipped, so the substring taken later begins
        // exactly at '['.
        int start = reader.getCursor();
        
        if (!reader.canRead()) {
            throw EXPECTED_BRACKET.createWithContext(reader);
        }

        // If it is quoted as a string, read the quoted string
        if (reader.peek() == '"' || reader.peek() == '\'') {
            // The quoted path skips the bracket check, so whatever text is inside the quotes goes
            // straight to parseColor.
            String value = reader.readQuotedString();
            return ColorUtil.parseColor(value);
        }

        // Otherwise, allow reading a native JSON-like array [x, y, z]
        if (reader.peek() != '[') {
            throw EXPECTED_BRACKET.createWithContext(reader);
        }

        // Read until matching ']'
        while (reader.canRead() && reader.peek() != ']') {
            reader.skip();
        }

        // Reaching the end without a ']', as with "[255, 0", throws with the cursor at the end of
        // the input.
        if (!reader.canRead() || reader.peek() != ']') {
            throw EXPECTED_BRACKET.createWithContext(reader);
        }

        reader.skip(); // skip ']'
        // The captured text keeps both brackets, e.g. "[0, 0, 255]".
        String value = reader.getString().substring(start, reader.getCursor());
        return ColorUtil.parseColor(value);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Matching is a case-insensitive prefix test. For example, "[255, 0" suggests "[255, 0,
        // 0]" and "[255, 0, 255]", and empty input suggests all eight examples.
        String remaining = builder.getRemaining().toLowerCase();
        for (String example : EXAMPLES) {
            if (example.toLowerCase().startsWith(remaining)) {
                builder.suggest(example);
            }
        }
        return builder.buildFuture();
    }

    @Override
    public Collection<String> getExamples() {
        return EXAMPLES;
    }
}
