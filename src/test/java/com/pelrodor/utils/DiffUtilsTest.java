/*
 * Drives DiffUtils.openDiff against a project on a temporary folder whose a.txt starts as "old\n",
 * then inspects the diff tab it opens: the selected ChainDiffVirtualFile, its
 * SimpleDiffRequestChain and the request's two document sides. Each test settles the returned
 * future by clicking a bottom-panel button, running a context action, closing the tab or disposing
 * the owner, and then checks the DiffResult and the file on disk. Results are awaited for at most
 * five seconds. Empty invokeAndWait calls let queued event-thread work finish before a test
 * asserts which tabs are open.
 */
package com.pelrodor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.pelrodor.utils.DiffUtils.DiffAction;
import com.pelrodor.utils.DiffUtils.DiffResult;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiffUtilsTest {
    @TempDir
    Path folder;
    private Project project;
    private Path file;
    /**
     * An owner that the tests never dispose, so diffs opened with it end only through their own
     * tab.
     */
    private final Disposable parent = () -> { };

    @BeforeEach
    void open() throws Exception {
        project = new Project("diff", folder.toString());
        file = Files.writeString(folder.resolve("a.txt"), "old\n");
    }

    @AfterEach
    void close() {
        Disposer.dispose(project);
    }

    private CompletableFuture<DiffResult> openDiff(Path path, String text) {
        return DiffUtils.openDiff(project, path.toString(), text, "Review", parent);
    }

    private ChainDiffVirtualFile tab() {
        // The newest diff tab is taken to be the first selected file, so each call must follow the
        // openDiff it inspects.
        return (ChainDiffVirtualFile) FileEditorManager.getInstance(project).getSelectedFiles()[0];
    }

    private SimpleDiffRequestChain chain() {
        return (SimpleDiffRequestChain) tab().getChain();
    }

    private Document side(int index) {
        // Index 0 is the left side, holding the file's current text; index 1 is the right side,
        // holding the proposed text, which the user may edit.
        return ((DocumentContent) chain().getRequest().getContents().get(index)).getDocument();
    }

    private static DiffResult result(CompletableFuture<DiffResult> future) throws Exception {
        return future.get(5, TimeUnit.SECONDS);
    }

    /**
     * The buttons live in the panel stored under BOTTOM_PANEL on the chain, and the click runs on
     * the event thread, as a real one would.
     */
    private static void click(SimpleDiffRequestChain chain, String text) throws Exception {
        JButton button = find(chain.getUserData(DiffUserDataKeysEx.BOTTOM_PANEL), text);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /**
     * Searches depth first through nested containers and returns the first button whose text
     * matches, or null if none does.
     */
    private static JButton find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && text.equals(((JButton) component).getText())) {
                return (JButton) component;
            }
            JButton inner = component instanceof Container ? find((Container) component, text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    void applyButtonWritesTheRightSideWithLfEndings() throws Exception {
        // The proposed text mixes CRLF with a lone CR; the assertions below show both become LF,
        // both in the result and in the saved file.
        CompletableFuture<DiffResult> future = openDiff(file, "new\r\nline\r");
        assertEquals("old\n", side(0).getText());
        assertEquals("Review", chain().getRequest().getTitle());

        click(chain(), "应用");
        assertEquals(new DiffResult(DiffAction.APPLIED, "new\nline\n"), result(future));
        assertEquals("new\nline\n", Files.readString(file));
        // Closing the tab is queued on the event thread, so this empty task waits for it before
        // the tab count is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, FileEditorManager.getInstance(project).getSelectedFiles().length);
    }

    @Test
    void applyActionTakesTheEditedRightSide() throws Exception {
        CompletableFuture<DiffResult> future = openDiff(file, "proposed\n");
        side(1).setText("edited\n");
        List<AnAction> actions = chain().getRequest().getUserData(DiffUserDataKeysEx.CONTEXT_ACTIONS);
        // The action at index 1 of CONTEXT_ACTIONS applies the diff, and it reads the right side
        // as edited, not the text first proposed.
        SwingUtilities.invokeAndWait(() -> actions.get(1).actionPerformed(new AnActionEvent()));
        assertEquals(new DiffResult(DiffAction.APPLIED, "edited\n"), result(future));
        assertEquals("edited\n", Files.readString(file));
    }

    @Test
    void rejectLeavesTheFileAloneAndOnlyTheFirstActionCounts() throws Exception {
        CompletableFuture<DiffResult> future = openDiff(file, "new\n");
        SimpleDiffRequestChain chain = chain();
        click(chain, "拒绝");
        assertEquals(new DiffResult(DiffAction.REJECTED, null), result(future));

        // The future is already complete, so this second click neither changes the result nor
        // writes the file.
        click(chain, "应用");
        assertEquals("old\n", Files.readString(file));
    }

    @Test
    void closingTheTabOrDisposingTheParentRejects() throws Exception {
        CompletableFuture<DiffResult> closed = openDiff(file, "new\n");
        FileEditorManager.getInstance(project).closeFile(tab());
        // Closing the tab does not complete the future at once; the rejection arrives later,
        // within the five-second wait.
        assertFalse(closed.isDone());
        assertEquals(DiffAction.REJECTED, result(closed).getAction());

        Disposable owner = () -> { };
        CompletableFuture<DiffResult> disposed = DiffUtils.openDiff(project, file.toString(), "new\n", "Review", owner);
        Disposer.dispose(owner);
        // getNow shows that disposing the owner completes the future synchronously, before this
        // line runs.
        assertEquals(DiffAction.REJECTED, disposed.getNow(null).getAction());
        assertEquals("old\n", Files.readString(file));
    }

    @Test
    void aProjectRelativePathNamesTheFileInTheProject() throws Exception {
        // A relative path is resolved against the project folder, so "a.txt" names the same file
        // as the absolute path.
        CompletableFuture<DiffResult> future = DiffUtils.openDiff(project, "a.txt", "new\n", "Review", parent);
        assertEquals("old\n", side(0).getText());
        click(chain(), "应用");
        assertEquals(DiffAction.APPLIED, result(future).getAction());
        assertEquals("new\n", Files.readString(file));
    }

    @Test
    void applyingClosesOnlyItsOwnDiffTab() throws Exception {
        // A second project on the same folder; applying in the first project must leave this
        // project's tab open.
        Project other = new Project("other", folder.toString());
        DiffUtils.openDiff(other, file.toString(), "other\n", "Other", parent);
        CompletableFuture<DiffResult> future = openDiff(file, "new\n");
        click(chain(), "应用");
        result(future);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, FileEditorManager.getInstance(other).getSelectedFiles().length);
        Disposer.dispose(other);
    }

    @Test
    void aTabClosedAndOpenedAgainIsNotRejected() throws Exception {
        CompletableFuture<DiffResult> future = openDiff(file, "new\n");
        ChainDiffVirtualFile tab = tab();
        FileEditorManager.getInstance(project).closeFile(tab);
        FileEditorManager.getInstance(project).openFile(tab, true);
        // The pause and the event-thread flush give any delayed rejection from the earlier close
        // time to land, so the assertion checks that the reopened tab kept the diff alive.
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(future.isDone());
    }

    @Test
    void aPathWithNoFileShowsAnEmptyLeftSideAndAppliesWithoutWriting() throws Exception {
        Path missing = folder.resolve("New.java");
        CompletableFuture<DiffResult> future = openDiff(missing, "class New {}\n");
        SimpleDiffRequest request = chain().getRequest();
        assertEquals("", side(0).getText());
        // With no file on disk, the left side is empty and its title is the prefix shown here
        // joined to the path.
        assertEquals("新建: " + missing, request.getContentTitles().get(0));

        click(chain(), "应用");
        assertEquals(new DiffResult(DiffAction.APPLIED, "class New {}\n"), result(future));
        // Applying a diff for a missing path returns the text but creates no file.
        assertFalse(Files.exists(missing));
    }

    @Test
    void aClosedProjectIsAnError() throws Exception {
        Disposer.dispose(project);
        DiffResult result = result(openDiff(file, "new\n"));
        // Once the project is disposed, openDiff completes with ERROR and this message, and opens
        // no editor.
        assertEquals(new DiffResult(DiffAction.ERROR, "Project is closed or directory not found"), result);
        assertNull(FileEditorManager.getInstance(project).getSelectedTextEditor());
    }
}
