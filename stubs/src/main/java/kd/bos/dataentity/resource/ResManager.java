package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/** Stand-in for the form platform's resource text lookup: the given text is the text shown. */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        // texts take their arguments either as {0} or as %s
        return text.contains("%s") ? String.format(text, args) : MessageFormat.format(text, args);
    }

    /** The text with its "%s" filled from the arguments (left as it is without arguments). */
    public static String loadResFormat(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
