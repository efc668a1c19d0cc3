// Stand-in for Brigadier's StringRange: start (inclusive) and end (exclusive) of a piece of the command line.
package com.mojang.brigadier.context;

/**
 * No equals or hashCode here, unlike Brigadier's StringRange.
 */
public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int pos) { return new StringRange(pos, pos); }
    public static StringRange between(int start, int end) { return new StringRange(start, end); }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public boolean isEmpty() { return start == end; }
    public String get(String string) { return string.substring(start, end); }

    @Override public String toString() { return "StringRange{start=" + start + ", end=" + end + "}"; }
}
