// Stand-in for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(string.charAt(cursor))) cursor++;
    }

    /** The next word, up to a space or the end. */
    public String readUnquotedString() {
        // Unlike Brigadier, this stops only at whitespace, not at other characters barred from
        // unquoted strings.
        int start = cursor;
        while (canRead() && !Character.isWhitespace(string.charAt(cursor))) cursor++;
        return string.substring(start, cursor);
    }
}
