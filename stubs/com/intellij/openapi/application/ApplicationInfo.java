// Stand-in for IntelliJ IDEA's ApplicationInfo: names this stand-in as the IDE.
package com.intellij.openapi.application;

public final class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public String getFullVersion() {
        return "IDE stand-in 1.0";
    }
}
