package kd.wtc.wtbd.fromplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.stub.Runner;

/** Runs a job's run script through the runner, as the README's run command does. */
public final class RunScripts {
    private RunScripts() {
    }

    /** Runs the script (single quotes stand for double quotes) and returns what it printed. */
    public static String run(String script) {
        // Lets tests write JSON with single quotes inside Java strings; every single quote is
        // replaced, including any inside values.
        return Runner.run(script.replace('\'', '"'));
    }

    /** Asserts that the printed text holds each line, in this order. */
    public static void assertLines(String printed, String... lines) {
        int from = 0;
        for (String line : lines) {
            int at = printed.indexOf(line, from);
            assertTrue(at >= 0, "missing '" + line + "' after position " + from + " in:\n" + printed);
            // The next search starts after this match, so the lines must appear in the given order
            // and may not overlap.
            from = at + line.length();
        }
    }
}
