// Stand-in for the Terminal plug-in's TerminalToolWindowManager: starts shells in tabs of the project's Terminal tool window.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.terminal.ui.TerminalWidget;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class TerminalToolWindowManager {
    private static final String TOOL_WINDOW_ID = "Terminal";
    private final Project project;

    public TerminalToolWindowManager(Project project) {
        this.project = project;
    }

    public static TerminalToolWindowManager getInstance(Project project) {
        return project.getService(TerminalToolWindowManager.class);
    }

    /**
     * Starts /bin/sh in workingDirectory; its output is not shown, since no window is drawn.
     */
    public TerminalWidget createShellWidget(String workingDirectory, String tabName, boolean requestFocus,
                                            boolean deferSessionStartUntilUiShown) {
        Process process;
        try {
            // The shell starts at once even when deferSessionStartUntilUiShown asks IntelliJ to
            // wait until the tab is shown.
            process = new ProcessBuilder("/bin/sh").directory(new File(workingDirectory))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JBTerminalWidget widget = new JBTerminalWidget(process);
        Content content = new Content(tabName, widget);
        ContentManager contentManager = getToolWindow().getContentManager();
        contentManager.addContent(content);
        if (requestFocus) {
            contentManager.setSelectedContent(content);
        }
        return widget;
    }

    public ToolWindow getToolWindow() {
        return ToolWindowManager.getInstance(project).registerToolWindow(TOOL_WINDOW_ID);
    }

    public static TerminalWidget findWidgetByContent(Content content) {
        return content.getComponent() instanceof TerminalWidget ? (TerminalWidget) content.getComponent() : null;
    }
}
