package com.pelrodor.utils;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffDialogHints;
import com.intellij.diff.DiffManagerEx;
import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.diff.util.DiffUserDataKeys;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.diff.util.Side;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Container;
import java.awt.FlowLayout;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import lombok.Data;
import org.jetbrains.annotations.NotNull;

/**
 * DiffUtils provides functionality to display diff views between original and proposed file contents.
 */
public class DiffUtils {

    private static final Logger LOG = Logger.getInstance(DiffUtils.class);

    /**
     * Represents the action taken by the user in the diff view.
     */
    public enum DiffAction {
        APPLIED,   // Changes were applied
        REJECTED,  // Changes were rejected
        ERROR      // An error occurred
    }

    /**
     * Represents the result of a diff operation.
     */
    @Data
    public static class DiffResult {
        /**
         * APPLIED, REJECTED or ERROR, set once by whichever path completes the future first.
         */
        private final DiffAction action;
        /**
         * For APPLIED this is the LF-normalized text, for REJECTED it is null, and for ERROR it is
         * a message.
         */
        private final String content;

        /**
         * Constructs a DiffResult.
         *
         * @param action  The action taken by the user.
         * @param content The resulting content, or an error message.
         */
        public DiffResult(DiffAction action, String content) {
            this.action = action;
            this.content = content;
        }
    }

    /**
     * Initiates a diff view between the original and proposed file contents.
     *
     * @param project             The current project.
     * @param oldFilePath         The path to the original file.
     * @param newFileContents     The proposed new content of the file.
     * @param tabName             The name to display for the diff tab.
     * @param parentDisposable    The parent disposable for managing resources.
     * @return A CompletableFuture that completes with the DiffResult.
     */
    public static CompletableFuture<DiffResult> openDiff(
            Project project,
            String oldFilePath,
            String newFileContents,
            String tabName,
            Disposable parentDisposable) {
        return openDiff(project, oldFilePath, "", newFileContents, tabName, parentDisposable);
    }

    /**
     * Initiates a diff view between the original and proposed file contents.
     *
     * @param project             The current project.
     * @param oldFilePath         The path to the original file, absolute or relative to the project directory.
     * @param originalText        The original content shown when the path names no file.
     * @param newFileContents     The proposed new content of the file.
     * @param tabName             The name to display for the diff tab.
     * @param parentDisposable    The parent disposable for managing resources.
     * @return A CompletableFuture that completes with the DiffResult.
     */
    public static CompletableFuture<DiffResult> openDiff(
            Project project,
            String oldFilePath,
            String originalText,
            String newFileContents,
            String tabName,
            Disposable parentDisposable) {

        CompletableFuture<DiffResult> resultFuture = new CompletableFuture<>();
        VirtualFile projectDirVirtualFile = ProjectUtil.guessProjectDir(project);
        // A project directory that is not on the local file system yields null, which ends the
        // call with ERROR below.
        Path projectDir = (projectDirVirtualFile != null) ? VirtualFileUtil.toNioPathOrNull(projectDirVirtualFile) : null;

        // Returns before anything runs on the EDT, so no diff is shown and no listener is
        // registered.
        if (!project.isOpen() || projectDir == null) {
            resultFuture.complete(new DiffResult(DiffAction.ERROR, "Project is closed or directory not found"));
            return resultFuture;
        }

        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        FileTypeManager fileTypeManager = FileTypeManager.getInstance();
        DiffContentFactory contentFactory = DiffContentFactory.getInstance();

        // The setup runs on the EDT and blocks the caller until it finishes. Any exception thrown
        // during setup becomes an ERROR result instead of escaping, so the returned future may
        // already be complete when it is handed back.
        ApplicationManager.getApplication().invokeAndWait(() -> {
            try {
                VirtualFile originalFile = openVirtualFileFromPath(
                        convertToOSFilePath(oldFilePath, project),
                        projectDir
                );

                String originalFileName = getFileNameFromPath(oldFilePath);
                FileType originalFileType = getFileType(originalFile, originalFileName, fileTypeManager);
                // The proposed file reuses the original's separator. The value stays null when the
                // file does not exist yet.
                String originalLineSeparator = (originalFile != null) ? LoadTextUtil.detectLineSeparator(originalFile, true) : null;

                DocumentContent originalDiffContent = createOriginalDiffContent(
                        originalFile,
                        originalText,
                        project,
                        contentFactory,
                        fileDocumentManager,
                        originalFileType
                );

                // Reusing the original name and type gives the proposed side the same highlighting
                // as the original.
                LightVirtualFile proposedEditableFile = new LightVirtualFile(originalFileName, originalFileType, newFileContents);
                proposedEditableFile.setDetectedLineSeparator(originalLineSeparator);

                DiffContent proposedEditableDiffContent = createProposedEditableDiffContent(
                        proposedEditableFile,
                        project,
                        contentFactory
                );

                // The left title shows whether the path names an existing file or one to be
                // created.
                String originalTitlePrefix = (originalFile != null) ? "原始: " : "新建: ";
                SimpleDiffRequest diffRequest = new SimpleDiffRequest(
                        tabName,
                        originalDiffContent,
                        proposedEditableDiffContent,
                        originalTitlePrefix + oldFilePath,
                        "建议更改"
                );

                SimpleDiffRequestChain diffRequestChain = new SimpleDiffRequestChain(diffRequest);
                // Index 0 is the left (original) side and index 1 is the right (proposed) side.
                // Only the proposed side stays editable, and applyDiff reads its edits back.
                diffRequest.putUserData(DiffUserDataKeys.FORCE_READ_ONLY_CONTENTS, new boolean[]{true, false});
                diffRequest.putUserData(DiffUserDataKeys.PREFERRED_FOCUS_SIDE, Side.RIGHT);

                // One-shot guard shared by the toolbar actions, the buttons, the tab-close and
                // frame-close listeners and the disposer. Whichever of apply or reject runs first
                // sets it and completes the future, and every later call does nothing. It is a
                // plain field, so it relies on those callers running on the EDT.
                BooleanWrapper actionApplied = new BooleanWrapper();

                AnAction rejectAction = createRejectAction(actionApplied, resultFuture, originalFile, diffRequestChain);
                AnAction applyAction = createApplyAction(actionApplied, originalFile, proposedEditableDiffContent, proposedEditableFile, resultFuture, diffRequestChain);

                // The request is new, so this is normally an empty copy. Copying leaves any stored
                // list untouched.
                List<AnAction> actions = getDiffActions(diffRequest);
                actions.add(rejectAction);
                actions.add(applyAction);
                diffRequest.putUserData(DiffUserDataKeysEx.CONTEXT_ACTIONS, actions);

                JButton rejectButton = createRejectButton(actionApplied, resultFuture, diffRequestChain);
                JButton applyButton = createApplyButton(actionApplied, originalFile, proposedEditableDiffContent, proposedEditableFile, resultFuture, diffRequestChain);

                JPanel bottomPanel = createBottomPanel(rejectButton, applyButton);
                // The bottom panel is set on the chain, while the context actions are set on the
                // request.
                diffRequestChain.putUserData(DiffUserDataKeysEx.BOTTOM_PANEL, bottomPanel);

                // Frame mode gets its default button, splitter layout and close handling from the
                // window-opened callback. In editor-tab mode, fileOpened and fileClosed do the same.
                DiffDialogHints hints = createDiffDialogHints(applyButton, bottomPanel, actionApplied, resultFuture, diffRequestChain);

                // Setup file editor listeners
                setupFileEditorListeners(
                        project,
                        diffRequestChain,
                        actionApplied,
                        resultFuture,
                        applyButton,
                        bottomPanel,
                        parentDisposable
                );

                // Shown only after the listeners are subscribed, so the fileOpened event for this
                // chain is not missed.
                DiffManagerEx.getInstance().showDiffBuiltin(project, diffRequestChain, hints);
            } catch (Exception e) {
                LOG.error("Error opening diff", e);
                resultFuture.complete(new DiffResult(DiffAction.ERROR, "Error opening diff: " + e.getMessage()));
            }
        });

        return resultFuture;
    }

    /**
     * Extracts the file name from a given path.
     *
     * @param path The file path.
     * @return The file name.
     */
    private static String getFileNameFromPath(String path) {
        // Splits only on '/'. "src/Main.java" gives "Main.java", a bare name is returned as is,
        // and "dir/" gives "".
        int lastSlashIndex = path.lastIndexOf('/');
        return (lastSlashIndex >= 0) ? path.substring(lastSlashIndex + 1) : path;
    }

    /**
     * Determines the FileType based on the original file or its extension.
     *
     * @param file      The original VirtualFile.
     * @param fileName  The file name.
     * @param fileTypeManager The FileTypeManager instance.
     * @return The determined FileType.
     */
    private static FileType getFileType(VirtualFile file, String fileName, FileTypeManager fileTypeManager) {
        if (file != null && file.getFileType() != null) {
            return file.getFileType();
        }

        FileType fileType = fileTypeManager.getFileTypeByFileName(fileName);
        // UNKNOWN is mapped to null, so the content is created without a specific type.
        return fileType == FileTypes.UNKNOWN ? null : fileType;
    }

    /**
     * Creates the DocumentContent for the original file.
     *
     * @param originalFile       The original VirtualFile.
     * @param originalText       The original content, used when there is no original file.
     * @param project            The current project.
     * @param contentFactory     The DiffContentFactory instance.
     * @param fileDocumentManager The FileDocumentManager instance.
     * @param originalFileType   The FileType of the original file.
     * @return The created DocumentContent.
     */
    private static DocumentContent createOriginalDiffContent(
            VirtualFile originalFile,
            String originalText,
            Project project,
            DiffContentFactory contentFactory,
            FileDocumentManager fileDocumentManager,
            FileType originalFileType) {

        if (originalFile == null) {
            // A missing file compares against the original text given, empty unless a caller passes
            // one, so with none the whole proposal shows as added.
            return contentFactory.create(project, originalText, originalFileType);
        }

        // When no document content can be built from the file, its document text is used instead,
        // or "" if it has no document.
        DocumentContent documentContent = contentFactory.createDocument(project, originalFile);
        if (documentContent != null) {
            return documentContent;
        }

        Document document = fileDocumentManager.getDocument(originalFile);
        String fileContents = (document != null) ? document.getText() : "";
        return contentFactory.create(project, fileContents, originalFileType);
    }

    /**
     * Creates the DiffContent for the proposed editable file.
     *
     * @param proposedEditableFile  The LightVirtualFile containing proposed changes.
     * @param project               The current project.
     * @param contentFactory        The DiffContentFactory instance.
     * @return The created DiffContent.
     */
    private static DiffContent createProposedEditableDiffContent(
            LightVirtualFile proposedEditableFile,
            Project project,
            DiffContentFactory contentFactory) {

        DocumentContent content = contentFactory.createDocument(project, proposedEditableFile);
        return (content != null) ? content : contentFactory.create(project, proposedEditableFile);
    }

    /**
     * Retrieves existing context actions from the diff request, if any.
     *
     * @param diffRequest The SimpleDiffRequest instance.
     * @return A list of AnActions.
     */
    private static List<AnAction> getDiffActions(SimpleDiffRequest diffRequest) {
        List<AnAction> existingActions = diffRequest.getUserData(DiffUserDataKeysEx.CONTEXT_ACTIONS);
        if (existingActions != null) {
            return new ArrayList<>(existingActions);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Creates the "Reject" AnAction.
     *
     * @param actionApplied  A wrapper to track if an action has been applied.
     * @param resultFuture   The CompletableFuture to complete based on the action.
     * @param originalFile   The original VirtualFile.
     * @param diffRequestChain The chain of this diff.
     * @return The created AnAction.
     */
    private static AnAction createRejectAction(
            BooleanWrapper actionApplied,
            CompletableFuture<DiffResult> resultFuture,
            VirtualFile originalFile,
            DiffRequestChain diffRequestChain) {

        return new AnAction(AllIcons.Actions.Cancel) {
            @Override
            @RequiresEdt
            public void actionPerformed(@NotNull AnActionEvent e) {
                rejectDiff(actionApplied, resultFuture, diffRequestChain);
            }

            @Override
            public ActionUpdateThread getActionUpdateThread() {
                // Update checks run on the EDT, matching the EDT-only handlers.
                return ActionUpdateThread.EDT;
            }
        };
    }

    /**
     * Creates the "Apply" AnAction.
     *
     * @param actionApplied            A wrapper to track if an action has been applied.
     * @param originalFile             The original VirtualFile.
     * @param proposedEditableDiffContent The DiffContent containing proposed changes.
     * @param proposedEditableFile     The LightVirtualFile containing proposed changes.
     * @param resultFuture             The CompletableFuture to complete based on the action.
     * @param diffRequestChain         The chain of this diff.
     * @return The created AnAction.
     */
    private static AnAction createApplyAction(
            BooleanWrapper actionApplied,
            VirtualFile originalFile,
            DiffContent proposedEditableDiffContent,
            LightVirtualFile proposedEditableFile,
            CompletableFuture<DiffResult> resultFuture,
            DiffRequestChain diffRequestChain) {

        return new AnAction(AllIcons.Actions.Checked) {
            @Override
            @RequiresEdt
            public void actionPerformed(@NotNull AnActionEvent e) {
                applyDiff(actionApplied, originalFile, proposedEditableDiffContent, proposedEditableFile, resultFuture, diffRequestChain);
            }

            @Override
            public ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.EDT;
            }
        };
    }

    /**
     * Creates the "Reject" JButton.
     *
     * @param actionApplied A wrapper to track if an action has been applied.
     * @param resultFuture  The CompletableFuture to complete based on the action.
     * @param diffRequestChain The chain of this diff.
     * @return The created JButton.
     */
    private static JButton createRejectButton(
            BooleanWrapper actionApplied,
            CompletableFuture<DiffResult> resultFuture,
            DiffRequestChain diffRequestChain) {

        JButton rejectButton = new JButton("拒绝");
        rejectButton.setIcon(AllIcons.Actions.Cancel);
        // Caps the button at its preferred size so a layout that honors maximum size cannot
        // stretch it.
        rejectButton.setMaximumSize(rejectButton.getPreferredSize());
        rejectButton.addActionListener(e -> rejectDiff(actionApplied, resultFuture, diffRequestChain));
        return rejectButton;
    }

    /**
     * Creates the "Apply" JButton.
     *
     * @param actionApplied            A wrapper to track if an action has been applied.
     * @param originalFile             The original VirtualFile.
     * @param proposedEditableDiffContent The DiffContent containing proposed changes.
     * @param proposedEditableFile     The LightVirtualFile containing proposed changes.
     * @param resultFuture             The CompletableFuture to complete based on the action.
     * @param diffRequestChain         The chain of this diff.
     * @return The created JButton.
     */
    private static JButton createApplyButton(
            BooleanWrapper actionApplied,
            VirtualFile originalFile,
            DiffContent proposedEditableDiffContent,
            LightVirtualFile proposedEditableFile,
            CompletableFuture<DiffResult> resultFuture,
            DiffRequestChain diffRequestChain) {

        JButton applyButton = new JButton("应用");
        applyButton.setIcon(AllIcons.Actions.Checked);
        applyButton.setMaximumSize(applyButton.getPreferredSize());
        applyButton.addActionListener(e -> applyDiff(actionApplied, originalFile, proposedEditableDiffContent, proposedEditableFile, resultFuture, diffRequestChain));
        return applyButton;
    }

    /**
     * Creates the bottom panel containing the action buttons.
     *
     * @param rejectButton The "Reject" JButton.
     * @param applyButton  The "Apply" JButton.
     * @return The constructed JPanel.
     */
    private static JPanel createBottomPanel(JButton rejectButton, JButton applyButton) {
        // Zero gaps keep the two buttons side by side without spacing.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        buttonPanel.add(rejectButton);
        buttonPanel.add(applyButton);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
        // Leaves 10 px below the buttons.
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        bottomPanel.add(buttonPanel);

        return bottomPanel;
    }

    /**
     * Creates the DiffDialogHints based on registry settings.
     *
     * @param applyButton  The "Apply" JButton.
     * @param bottomPanel  The bottom JPanel containing buttons.
     * @param actionApplied A wrapper to track if an action has been applied.
     * @param resultFuture  The CompletableFuture to complete based on the action.
     * @param diffRequestChain The chain of this diff.
     * @return The configured DiffDialogHints.
     */
    private static DiffDialogHints createDiffDialogHints(
            JButton applyButton,
            JPanel bottomPanel,
            BooleanWrapper actionApplied,
            CompletableFuture<DiffResult> resultFuture,
            DiffRequestChain diffRequestChain) {
        if (Registry.is("show.diff.as.frame")) {
            return new DiffDialogHints(null, null, (window) -> {
                updateBottomPanelOnOpened(applyButton, bottomPanel);
                // Closing the window without a choice rejects the diff, and a choice closes it.
                Disposer.register(window, () -> rejectDiff(actionApplied, resultFuture, diffRequestChain));
                resultFuture.whenComplete((result, error) -> ApplicationManager.getApplication().invokeLater(window::close));
            });
        }
        return DiffDialogHints.DEFAULT;
    }

    /**
     * Sets up listeners to handle file opening and closing events.
     *
     * @param project             The current project.
     * @param diffRequestChain    The diff request chain.
     * @param actionApplied       A wrapper to track if an action has been applied.
     * @param resultFuture        The CompletableFuture to complete based on the action.
     * @param applyButton         The "Apply" JButton.
     * @param bottomPanel         The bottom JPanel.
     * @param parentDisposable    The parent disposable for managing resources.
     */
    private static void setupFileEditorListeners(
            Project project,
            SimpleDiffRequestChain diffRequestChain,
            BooleanWrapper actionApplied,
            CompletableFuture<DiffResult> resultFuture,
            JButton applyButton,
            JPanel bottomPanel,
            Disposable parentDisposable) {

        ObjectWrapper<Future<?>> rejectDiffOnCloseJob = new ObjectWrapper<>();

        // Connect to the message bus
        MessageBusConnection connection = project.getMessageBus().connect(parentDisposable);

        // Subscribe to file editor open and close events
        connection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
            @Override
            public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
                DiffRequestChain openedDiffRequestChain =
                        (file instanceof ChainDiffVirtualFile) ? ((ChainDiffVirtualFile) file).getChain() : null;

                // Matching on the chain instance limits handling to this diff's tab. Files that
                // are not chain diff files give null, which never matches.
                if (diffRequestChain.equals(openedDiffRequestChain)) {
                    // Reopened, as when the tab moves to another split or window: the pending
                    // rejection from its close is cancelled.
                    Future<?> job = rejectDiffOnCloseJob.getValue();
                    if (job != null) {
                        job.cancel(true);
                    }
                    updateBottomPanelOnOpened(applyButton, bottomPanel);
                }
            }

            @Override
            public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
                DiffRequestChain openedDiffRequestChain =
                        (file instanceof ChainDiffVirtualFile) ? ((ChainDiffVirtualFile) file).getChain() : null;

                if (diffRequestChain.equals(openedDiffRequestChain)) {
                    // Reject the diff after a short delay, unless the tab is opened again meanwhile
                    rejectDiffOnCloseJob.setValue(ApplicationManager.getApplication().executeOnPooledThread(() -> {
                        try {
                            Thread.sleep(600); // Wait for 600ms
                            ApplicationManager.getApplication().invokeAndWait(() -> {
                                try {
                                    // Dropping the subscription means later open or close events
                                    // for this chain are ignored after the first close.
                                    connection.disconnect(); // Disconnect the subscription
                                    rejectDiff(actionApplied, resultFuture, diffRequestChain); // Reject the diff
                                } catch (Exception ex) {
                                    LOG.warn("Error handling file close", ex);
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }));
                }
            }
        });

        // Reject the diff when the parent disposable is disposed without an action taken
        Disposer.register(parentDisposable, () -> {
            // Disposing the parent without an apply or reject completes the future as REJECTED, so
            // callers are not left waiting.
            if (!actionApplied.getValue()) {
                rejectDiff(actionApplied, resultFuture, diffRequestChain);
            }
        });
    }

    /**
     * Updates the bottom panel when a diff is opened.
     *
     * @param applyButton The "Apply" JButton.
     * @param bottomPanel The bottom JPanel.
     */
    private static void updateBottomPanelOnOpened(JButton applyButton, JPanel bottomPanel) {
        try {
            // The root pane is null until the panel is in a window. The resulting exception is
            // caught below and only logged.
            applyButton.getRootPane().setDefaultButton(applyButton);
            applyButton.requestFocus();

            // Adjust the parent container
            Container parent = bottomPanel.getParent();
            if (parent instanceof Splitter) {
                Splitter splitter = (Splitter) parent;
                splitter.setResizeEnabled(false);
                splitter.setHonorComponentsPreferredSize(true);
                splitter.setHonorComponentsMinimumSize(true);
                // Puts the divider near the bottom so the diff takes almost all the height.
                // Honoring preferred and minimum sizes keeps the button row visible. Resizing is
                // disabled so the row cannot be dragged away.
                splitter.setProportion(0.99f);
                splitter.invalidate();
                splitter.repaint();
            }
        } catch (Exception e) {
            LOG.warn("Failed to update bottom panel", e);
        }
    }

    /**
     * Rejects the diff action.
     *
     * @param actionApplied A wrapper to track if an action has been applied.
     * @param resultFuture  The CompletableFuture to complete based on the action.
     * @param diffRequestChain The chain of this diff.
     */
    private static void rejectDiff(BooleanWrapper actionApplied, CompletableFuture<DiffResult> resultFuture, DiffRequestChain diffRequestChain) {
        if (!actionApplied.getValue()) {
            actionApplied.setValue(true);
            // Closing the tab fires fileClosed, but the guard is already set, so that path will
            // not report a second result.
            closeCurrentDiffWindow(diffRequestChain);

            // A rejection carries no content.
            resultFuture.complete(new DiffResult(DiffAction.REJECTED, null));
        }
    }

    /**
     * Applies the diff changes to the original file.
     *
     * @param actionApplied            A wrapper to track if an action has been applied.
     * @param originalFile             The original VirtualFile.
     * @param proposedEditableDiffContent The DiffContent containing proposed changes.
     * @param proposedEditableFile     The LightVirtualFile containing proposed changes.
     * @param resultFuture             The CompletableFuture to complete based on the action.
     * @param diffRequestChain         The chain of this diff.
     */
    private static void applyDiff(
            BooleanWrapper actionApplied,
            VirtualFile originalFile,
            DiffContent proposedEditableDiffContent,
            LightVirtualFile proposedEditableFile,
            CompletableFuture<DiffResult> resultFuture,
            DiffRequestChain diffRequestChain) {

        if (!actionApplied.getValue()) {
            actionApplied.setValue(true);

            String updatedText = extractUpdatedText(proposedEditableDiffContent, proposedEditableFile);
            // IntelliJ documents hold only '\n' separators, so the text is normalized before it is
            // set into the document. The result also carries this LF-only form.
            String normalizedText = normalizeFromOSLineEndings(updatedText);

            // A missing or read-only file is not written, but the result is still APPLIED and
            // carries the text, so the caller receives the content of a new file.
            if (originalFile != null && originalFile.isWritable()) {
                writeContentToFile(originalFile, normalizedText);
            }

            closeCurrentDiffWindow(diffRequestChain);

            resultFuture.complete(new DiffResult(DiffAction.APPLIED, normalizedText));
        }
    }

    /**
     * Extracts the updated text from the proposed editable diff content.
     *
     * @param proposedEditableDiffContent The DiffContent containing proposed changes.
     * @param proposedEditableFile        The LightVirtualFile containing proposed changes.
     * @return The updated text.
     */
    private static String extractUpdatedText(
            DiffContent proposedEditableDiffContent,
            LightVirtualFile proposedEditableFile) {

        // A DocumentContent exposes the live right-hand document, including the user's edits. The
        // fallback reads the LightVirtualFile, which holds only the proposed text as created.
        if (proposedEditableDiffContent instanceof DocumentContent) {
            Document document = ((DocumentContent) proposedEditableDiffContent).getDocument();
            return document.getText();
        } else {
            return proposedEditableFile.getContent().toString();
        }
    }

    /**
     * Writes the given content to the specified file.
     *
     * @param file    The VirtualFile to write to.
     * @param content The content to write.
     */
    private static void writeContentToFile(VirtualFile file, String content) {
        // Changing a document requires a write action. Saving afterwards pushes the new text to
        // disk immediately.
        ApplicationManager.getApplication().runWriteAction(() -> {
            try {
                Document document = FileDocumentManager.getInstance().getDocument(file);
                // With no document for the file, nothing is written, yet applyDiff still reports
                // APPLIED.
                if (document != null) {
                    document.setText(content);
                    FileDocumentManager.getInstance().saveDocument(document);
                }
            } catch (Exception e) {
                LOG.error("Failed to write content to file: " + file.getPath(), e);
            }
        });
    }

    /**
     * Closes this diff's editor tab where it is selected, in whichever open project shows it.
     *
     * @param diffRequestChain The chain of this diff.
     */
    private static void closeCurrentDiffWindow(DiffRequestChain diffRequestChain) {
        // Closing is deferred with invokeLater, so the future completes before the tab actually
        // closes. Other diff tabs stay open; a diff shown as a frame is closed by its own window
        // callback.
        ApplicationManager.getApplication().invokeLater(() -> {
            Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
            for (Project project : openProjects) {
                FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                VirtualFile[] files = fileEditorManager.getSelectedFiles();
                for (VirtualFile file : files) {
                    if (file instanceof ChainDiffVirtualFile && ((ChainDiffVirtualFile) file).getChain() == diffRequestChain) {
                        fileEditorManager.closeFile(file);
                    }
                }
            }
        });
    }

    /**
     * Converts CRLF and CR line endings to LF.
     *
     * @param text The text with line endings.
     * @return The normalized text.
     */
    private static String normalizeFromOSLineEndings(String text) {
        // CRLF must be replaced before lone CR, or "\r\n" would become "\n\n". Example:
        // "a\r\nb\rc" becomes "a\nb\nc".
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Converts a file path to an OS-specific path.
     *
     * @param path    The original file path.
     * @param project The current project.
     * @return The path, currently unchanged.
     */
    private static String convertToOSFilePath(String path, Project project) {
        return path;
    }

    /**
     * Finds a VirtualFile at the specified path.
     *
     * @param filePath     The file path, absolute or relative to the project directory.
     * @param projectDir   The project directory.
     * @return The VirtualFile, or null if not found.
     */
    private static VirtualFile openVirtualFileFromPath(String filePath, Path projectDir) {
        // An empty path names no file. A path the local file system cannot resolve yields null,
        // and everything downstream treats that as a file to be created.
        return filePath.isEmpty() ? null
                : LocalFileSystem.getInstance().findFileByPath(projectDir.resolve(filePath).toString());
    }

    /**
     * Helper class to keep track of boolean values across lambdas.
     */
    private static class BooleanWrapper {
        /**
         * Starts false and becomes true after either apply or reject.
         */
        private boolean value = false;

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }

    /**
     * Helper class to keep track of object values across lambdas.
     *
     * @param <T> The type of the object.
     */
    private static class ObjectWrapper<T> {
        private T value;

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
