// Stand-in for IntelliJ IDEA's ToolWindow: its tabs, and whether it is the active one; nothing is drawn.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

public class ToolWindow {
    private final ContentManager contentManager = new ContentManager();
    private volatile boolean active;

    public ContentManager getContentManager() {
        return contentManager;
    }

    public void activate(Runnable runnable) {
        active = true;
        if (runnable != null) {
            runnable.run();
        }
    }

    public boolean isActive() {
        return active;
    }
}
