// Stand-in for IntelliJ IDEA's Logger: writes one line a call to stderr, with the level and the class name.
package com.intellij.openapi.diagnostic;

public final class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getInstance(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void debug(String message) {
        log("DEBUG", message, null);
    }

    public void info(String message) {
        log("INFO", message, null);
    }

    public void warn(String message) {
        log("WARN", message, null);
    }

    public void warn(String message, Throwable t) {
        log("WARN", message, t);
    }

    public void error(String message, Throwable t) {
        log("ERROR", message, t);
    }

    private void log(String level, String message, Throwable t) {
        System.err.println(level + " [" + name + "] " + message + (t != null ? ": " + t : ""));
    }
}
