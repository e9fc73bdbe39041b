package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/** Stand-in for the form platform's resource text lookup: the given text is the text shown. */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("{0}") ? MessageFormat.format(text, args) : String.format(text, args);
    }
}
