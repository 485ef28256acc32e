// Stand-in for IntelliJ IDEA's ReadAction: there is no read lock here, so the action just runs.
package com.intellij.openapi.application;

public final class ReadAction {
    private ReadAction() {
    }

    public static void run(Runnable action) {
        action.run();
    }
}
