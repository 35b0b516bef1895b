package com.fensalix.bfolders.app;

/**
 * A note's text is its title line, then a line break, then the body.
 */
public class NoteTextUtils {

    /**
     * @return index of the line break that ends the title line, or -1 for a single-line text
     */
    public static int findNoteSeparator(String text) {
        return text.indexOf('\n');
    }

    /**
     * The title shown for a note: its first line.
     */
    public static String toDisplayText(String text) {
        int ix = findNoteSeparator(text);
        return ix > -1 ? text.substring(0, ix) : text;
    }
}
