/*
 * Exercises TerminalUtil against the Terminal tool window of projects on a temporary folder.
 * openInTerminal should run the configured shell command in a new tab titled "iFlow Cli" and
 * refuse a second such tab. getAllProcessIds should list a tab's shell followed by its
 * descendants. focusInTerminal should select the tab that owns a given pid, falling back to the
 * last CLI tab. Every project and shell process a test creates is recorded, so that close can end
 * the processes and dispose the projects even when an assertion fails.
 */
package com.pelrodor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.ui.TerminalWidget;
import com.intellij.ui.content.Content;
import com.jediterm.terminal.ProcessTtyConnector;
import com.pelrodor.settings.PluginSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.plugins.terminal.TerminalToolWindowManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TerminalUtilTest {
    @TempDir
    Path folder;
    private final List<Project> projects = new ArrayList<>();
    private final List<Process> shells = new ArrayList<>();

    private Project project(String basePath) {
        Project project = new Project("terminal", basePath);
        projects.add(project);
        return project;
    }

    private TerminalWidget shell(Project project, String tabName) {
        // Opens a shell tab in the temporary folder with the given title, as a user would, and
        // records its process for cleanup.
        TerminalWidget widget = TerminalToolWindowManager.getInstance(project).createShellWidget(folder.toString(), tabName, false, false);
        shells.add(process(widget));
        return widget;
    }

    private static Process process(TerminalWidget widget) {
        return ((ProcessTtyConnector) widget.getTtyConnector()).getProcess();
    }

    private static ToolWindow terminal(Project project) {
        return ToolWindowManager.getInstance(project).getToolWindow("Terminal");
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about five seconds in all, and returns the
     * condition's final value so that a timeout shows up as a failed assertion.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @AfterEach
    void close() {
        // Descendants are destroyed before the shell itself, since commands started inside the
        // shell would otherwise outlive the test.
        shells.forEach(shell -> {
            shell.descendants().forEach(ProcessHandle::destroy);
            shell.destroy();
        });
        projects.forEach(Disposer::dispose);
    }

    @Test
    void openInTerminalRunsTheShellCommandInANewTab() throws Exception {
        // A project with no base path gets no widget, and the Terminal tool window is never
        // created for it.
        Project noFolder = project(null);
        assertNull(TerminalUtil.openInTerminal(noFolder));
        assertNull(terminal(noFolder));

        Thread.sleep(6100);
        Project project = project(folder.toString());
        // The command creates a file named started in the working folder, so the file appearing
        // proves that the tab ran the configured command there.
        PluginSettings.getInstance().getState().setShellCommand("touch started");
        TerminalWidget widget = TerminalUtil.openInTerminal(project);
        assertNotNull(widget);
        shells.add(process(widget));
        Content tab = terminal(project).getContentManager().getContents()[0];
        assertEquals("iFlow Cli", tab.getTabName());
        assertSame(widget, TerminalToolWindowManager.findWidgetByContent(tab));
        assertTrue(terminal(project).isActive());
        assertTrue(waitFor(() -> Files.exists(folder.resolve("started"))));

        // While the CLI tab is open, a second call returns null and adds no tab.
        assertNull(TerminalUtil.openInTerminal(project));
        assertEquals(1, terminal(project).getContentManager().getContents().length);
    }

    @Test
    void processIdsAreTheShellThenItsDescendants() throws Exception {
        // A null widget yields an empty list rather than an exception.
        assertTrue(TerminalUtil.getAllProcessIds(null).isEmpty());

        TerminalWidget widget = shell(project(folder.toString()), "iFlow Cli");
        Process shell = process(widget);
        widget.sendCommandToExecute("sleep 30");
        // Once sleep has started, there are two ids: the shell's, then its child's.
        assertTrue(waitFor(() -> TerminalUtil.getAllProcessIds(widget).size() == 2));
        List<Long> pids = TerminalUtil.getAllProcessIds(widget);
        assertEquals(shell.pid(), pids.get(0));
        assertEquals(shell.descendants().findFirst().orElseThrow().pid(), pids.get(1));

        shell.descendants().forEach(ProcessHandle::destroy);
        shell.destroy();
        shell.waitFor();
        // After the shell exits, the list is empty even though the widget still exists.
        assertTrue(TerminalUtil.getAllProcessIds(widget).isEmpty());
    }

    @Test
    void focusSelectsTheTabOfAPidElseTheLastCliTab() {
        Project project = project(folder.toString());
        // With no terminal tabs, focusing does nothing and does not create the tool window.
        TerminalUtil.focusInTerminal(Set.of(1L), project);
        assertNull(terminal(project));

        shell(project, "iFlow Cli");
        TerminalWidget local = shell(project, "Local");
        TerminalWidget last = shell(project, "iFlow Cli (2)");
        ToolWindow toolWindow = terminal(project);
        // Pid -1 matches no tab, so focus falls back to the last CLI-named tab, "iFlow Cli (2)",
        // rather than the first one or the Local tab.
        TerminalUtil.focusInTerminal(Set.of(-1L), project);
        assertSame(last, TerminalToolWindowManager.findWidgetByContent(toolWindow.getContentManager().getSelectedContent()));
        assertTrue(toolWindow.isActive());

        // Passing the Local tab's own pids selects that tab even though its name is not a CLI
        // name.
        TerminalUtil.focusInTerminal(new HashSet<>(TerminalUtil.getAllProcessIds(local)), project);
        assertSame(local, TerminalToolWindowManager.findWidgetByContent(toolWindow.getContentManager().getSelectedContent()));

        Project other = project(folder.toString());
        shell(other, "Local");
        // With only a Local tab and no matching pid, nothing is selected and the tool window stays
        // inactive.
        TerminalUtil.focusInTerminal(Set.of(-1L), other);
        assertNull(terminal(other).getContentManager().getSelectedContent());
        assertFalse(terminal(other).isActive());
    }
}
