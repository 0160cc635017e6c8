// Stand-in for brigadier's CommandSyntaxException: a parse or execution error with where it happened.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException create(String message, StringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Brigadier shows only the last ten characters before the cursor, after "..."; this stub
        // shows the whole input up to the cursor.
        return input == null || cursor < 0 ? message : message + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }

    public String getRawMessage() {
        return super.getMessage();
    }
}
