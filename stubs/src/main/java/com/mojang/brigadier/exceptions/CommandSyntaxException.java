// Stand-in for Brigadier's CommandSyntaxException: a parse or command error with the place in the input.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    /**
     * The type argument is dropped and there is no getType, unlike Brigadier, which stores the
     * exception type.
     */
    public CommandSyntaxException(Object type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(Object type, Message message, String input, int cursor) {
        // Stack traces are always off in this stub; Brigadier turns them on or off by a static
        // flag that is on by default.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException error(StringReader reader, String text) {
        return new CommandSyntaxException(null, new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    public Message getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** The game's form: the message, then the input up to the error point. */
    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        int start = Math.max(0, cursor - 10);
        return text + " at position " + cursor + ": " + (start > 0 ? "..." : "") + input.substring(start, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
