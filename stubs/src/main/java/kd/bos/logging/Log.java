package kd.bos.logging;

/** Stand-in for the form platform's logger: lines go to standard error. */
public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable e);
}
