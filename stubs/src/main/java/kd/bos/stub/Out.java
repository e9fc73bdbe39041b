package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;

/** Part of the form platform's stand-in: what the user would see, line by line, until the runner prints it. */
public final class Out {
    private static final List<String> LINES = new ArrayList<>();

    private Out() {
    }

    public static void add(String line) {
        LINES.add(prefix + line);
    }

    private static String prefix = "";

    /** Sets the text put before each line (the form a shown child form's lines come from); returns the old one. */
    public static String setPrefix(String text) {
        String old = prefix;
        prefix = text;
        return old;
    }

    /** The lines so far, cleared. */
    public static List<String> take() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
