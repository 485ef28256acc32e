/*
 * Opens the iFlow CLI in a new IDE terminal tab and later brings into focus the tab that runs
 * given processes. openInTerminal creates a shell tab named "iFlow Cli" in the project base
 * directory, sends the shell command from plugin settings and shows the tool window. It is
 * throttled by one static timestamp shared by every project in the JVM. focusInTerminal asks
 * findTerminal for a widget, then selects that tab. findTerminal gathers each tab's process ids
 * through getAllProcessIds, getProcess and collectProcessIds, and falls back to the last tab named
 * with the "iFlow Cli" prefix.
 */
package com.pelrodor.utils;

import com.pelrodor.settings.PluginSettings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.terminal.ui.TerminalWidget;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.ProxyTtyConnector;
import org.jetbrains.plugins.terminal.TerminalToolWindowManager;

public final class TerminalUtil {
    private static final Logger log = Logger.getInstance(TerminalUtil.class);
    /**
     * A call within 6000 ms of the last accepted open returns null: after an open at t=10000, a
     * call at t=15000 (elapsed 5000) is ignored and one at t=16001 goes through. The starting
     * value 0 lets the first call pass.
     */
    private static final long IGNORE_DUPLICATE_OPEN_CLI_ELAPSED_TIME_MS = 6000;
    private static long lastOpenedCliTimestampMs = 0;

    private TerminalUtil() {
    }

    /**
     * A JediTerm widget exposes its ProcessTtyConnector directly; any other widget has its tty
     * connector unwrapped by getProcess. A null widget, no process, a dead process or any
     * exception (logged) yields an empty list.
     */
    public static List<Long> getAllProcessIds(TerminalWidget widget) {
        List<Long> processIds = new ArrayList<>();
        if (widget == null) {
            return processIds;
        }

        try {
            JBTerminalWidget terminalWidget = JBTerminalWidget.asJediTermWidget(widget);
            if (terminalWidget != null) {
                ProcessTtyConnector connector = terminalWidget.getProcessTtyConnector();
                Process process = connector != null ? connector.getProcess() : null;
                if (process != null) {
                    collectProcessIds(process, processIds);
                }
            } else {
                Process process = getProcess(widget);
                if (process != null) {
                    collectProcessIds(process, processIds);
                }
            }
        } catch (Exception e) {
            log.warn("Error getting process IDs from widget", e);
        }

        return processIds;
    }

    /**
     * Adds the root pid first and then every descendant, not only direct children, as seen at call
     * time: a shell 100 running the CLI 200 that spawned 300 gives [100, 200, 300].
     */
    private static void collectProcessIds(Process process, List<Long> processIds) {
        if (process == null || !process.isAlive()) {
            return;
        }

        try {
            ProcessHandle handle = process.toHandle();
            processIds.add(handle.pid());
            handle.descendants().forEach(childHandle -> {
                processIds.add(childHandle.pid());
            });
        } catch (Exception e) {
            log.warn("Error collecting process IDs", e);
        }
    }

    /**
     * Returns the first tab, in tab order, whose process tree shares any pid with the targets;
     * when none does, the last tab whose name starts with "iFlow Cli" is used, and null when there
     * is neither.
     */
    private static TerminalWidget findTerminal(ToolWindow toolWindow, Set<Long> processIds) {
        Content[] contents = toolWindow.getContentManager().getContents();
        List<TerminalWidget> matchingTerminals = new ArrayList<>();

        for (Content content : contents) {
            TerminalWidget widget = TerminalToolWindowManager.findWidgetByContent(content);
            if (widget != null) {
                try {
                    List<Long> widgetProcessIds = getAllProcessIds(widget);
                    if (hasMatchingProcessId(widgetProcessIds, processIds)) {
                        matchingTerminals.add(widget);
                    }
                } catch (Exception e) {
                    log.warn("Error checking terminal widget", e);
                }
            }
        }

        if (!matchingTerminals.isEmpty()) {
            return matchingTerminals.get(0);
        }

        List<Content> iflowContents = new ArrayList<>();
        for (Content content : contents) {
            if (content.getTabName().startsWith("iFlow Cli")) {
                iflowContents.add(content);
            }
        }

        if (!iflowContents.isEmpty()) {
            Content lastContent = iflowContents.get(iflowContents.size() - 1);
            return TerminalToolWindowManager.findWidgetByContent(lastContent);
        }

        return null;
    }

    private static boolean hasMatchingProcessId(List<Long> widgetProcessIds, Set<Long> targetProcessIds) {
        if (widgetProcessIds.isEmpty() || targetProcessIds.isEmpty()) {
            return false;
        }

        return widgetProcessIds.stream().anyMatch(targetProcessIds::contains);
    }

    /**
     * ProxyTtyConnector wraps the real connector, so it is unwrapped once; only a
     * ProcessTtyConnector gives access to a Process, and other connector types yield null.
     */
    @Nullable
    private static Process getProcess(TerminalWidget widget) {
        TtyConnector ttyConnector = widget.getTtyConnector();
        Process process = null;
        if (ttyConnector instanceof ProxyTtyConnector connector) {
            TtyConnector baseTtyConnector = connector.getConnector();
            if (baseTtyConnector instanceof ProcessTtyConnector) {
                process = ((ProcessTtyConnector) baseTtyConnector).getProcess();
            }
        } else if (ttyConnector instanceof ProcessTtyConnector) {
            process = ((ProcessTtyConnector) ttyConnector).getProcess();
        }
        return process;
    }

    public static TerminalWidget openInTerminal(Project project) {
        long elapsedTime = System.currentTimeMillis() - lastOpenedCliTimestampMs;
        if (elapsedTime <= IGNORE_DUPLICATE_OPEN_CLI_ELAPSED_TIME_MS) {
            return null;
        }
        // The timestamp is taken before the base path check, so a project without a base path
        // still starts the 6 second window.
        lastOpenedCliTimestampMs = System.currentTimeMillis();
        String projectBasePath = project.getBasePath();
        if (projectBasePath == null) {
            return null;
        }
        TerminalToolWindowManager terminalManager = TerminalToolWindowManager.getInstance(project);
        TerminalWidget terminalWidget = terminalManager.createShellWidget(
                projectBasePath,
                "iFlow Cli",
                true,
                true
        );
        String shellCommand = PluginSettings.getInstance().getState().getShellCommand();
        terminalWidget.sendCommandToExecute(shellCommand);
        terminalManager.getToolWindow().activate(null);
        return terminalWidget;
    }

    /**
     * Does nothing when there is no tool window with id "Terminal" or no matching tab.
     */
    public static void focusInTerminal(Set<Long> processIds, Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        if (toolWindow == null) {
            return;
        }
        TerminalWidget terminal = findTerminal(toolWindow, processIds);
        if (terminal == null) {
            return;
        }
        ContentManager contentManager = toolWindow.getContentManager();
        // findTerminal returns a widget rather than a tab, so the tab is found again by comparing
        // each tab's widget to it.
        for (Content content : contentManager.getContents()) {
            if (Objects.equals(TerminalToolWindowManager.findWidgetByContent(content), terminal)) {
                contentManager.setSelectedContent(content);
                break;
            }
        }
        toolWindow.activate(null);
    }
}
