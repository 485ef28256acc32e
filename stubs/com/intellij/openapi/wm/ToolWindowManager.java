// Stand-in for IntelliJ IDEA's ToolWindowManager: a project's tool windows by id.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ToolWindowManager {
    private final Map<String, ToolWindow> toolWindows = new ConcurrentHashMap<>();

    public static ToolWindowManager getInstance(Project project) {
        return project.getService(ToolWindowManager.class);
    }

    public ToolWindow getToolWindow(String id) {
        return toolWindows.get(id);
    }

    /**
     * host: the tool window of that id, made on first use.
     */
    public ToolWindow registerToolWindow(String id) {
        return toolWindows.computeIfAbsent(id, key -> new ToolWindow());
    }
}
