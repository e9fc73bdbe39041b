package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;

/** Part of the form platform's stand-in: what the user would see, line by line, until the runner prints it. */
public final class Out {
    private static final List<String> LINES = new ArrayList<>();

    private Out() {
    }

    public static void add(String line) {
        LINES.add(line);
    }

    /** The lines so far, cleared. */
    public static List<String> take() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
