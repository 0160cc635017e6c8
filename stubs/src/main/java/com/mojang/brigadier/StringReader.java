// Stand-in for brigadier's StringReader: a cursor over the command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /**
     * This reader stops only at a space. Brigadier's also stops at any character other than
     * letters, digits and _ - . +.
     */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            skip();
        }
        return string.substring(start, cursor);
    }

    /**
     * Only double quotes open a quoted string, and a backslash stays as text. Brigadier also
     * accepts single quotes and treats a backslash as an escape.
     */
    public String readString() throws CommandSyntaxException {
        if (canRead() && peek() == '"') {
            skip();
            int start = cursor;
            while (canRead() && peek() != '"') {
                skip();
            }
            if (!canRead()) {
                throw CommandSyntaxException.create("Unclosed quoted string", this);
            }
            String value = string.substring(start, cursor);
            skip();
            return value;
        }
        return readUnquotedString();
    }

    /**
     * The token runs to the next space, while brigadier reads only digits, '.' and '-'.
     */
    private String readNumberToken(String kind) throws CommandSyntaxException {
        int start = cursor;
        String token = readUnquotedString();
        if (token.isEmpty()) {
            cursor = start;
            throw CommandSyntaxException.create("Expected " + kind, this);
        }
        return token;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken("integer");
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.create("Invalid integer '" + token + "'", this);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken("double");
        try {
            return Double.parseDouble(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.create("Invalid double '" + token + "'", this);
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken("float");
        try {
            return Float.parseFloat(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.create("Invalid float '" + token + "'", this);
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String token = readUnquotedString();
        if (token.equals("true")) {
            return true;
        }
        if (token.equals("false")) {
            return false;
        }
        cursor = start;
        throw CommandSyntaxException.create("Invalid bool, expected true or false but found '" + token + "'", this);
    }
}
