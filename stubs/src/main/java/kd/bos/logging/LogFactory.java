/*
 * Builds a logger that fills each {} with the next argument, appends a Throwable or leftover
 * argument, and applies no level filtering.
 */
package kd.bos.logging;

/** Stand-in for the form platform's logger factory: a logger that writes to standard error. */
public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return new Log() {
            @Override
            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            @Override
            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            @Override
            public void error(Throwable e) {
                write("ERROR", String.valueOf(e));
            }

            private void write(String level, String msg, Object... args) {
                StringBuilder text = new StringBuilder(msg);
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0 && !(arg instanceof Throwable)) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    } else {
                        text.append(' ').append(arg);
                    }
                }
                System.err.println(level + " " + owner.getSimpleName() + ": " + text);
            }
        };
    }
}
