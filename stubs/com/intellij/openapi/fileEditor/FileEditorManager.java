// Stand-in for IntelliJ IDEA's FileEditorManager: a project's editor tabs, one of them selected; no window is drawn.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class FileEditorManager {
    private final Project project;
    /**
     * Tabs in the order they were opened; a file with no document has no text editor.
     */
    private final Map<VirtualFile, Editor> tabs = new LinkedHashMap<>();
    private VirtualFile selectedFile;

    public FileEditorManager(Project project) {
        this.project = project;
    }

    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    public synchronized VirtualFile[] getSelectedFiles() {
        return selectedFile != null ? new VirtualFile[]{selectedFile} : new VirtualFile[0];
    }

    public synchronized Editor getSelectedTextEditor() {
        return selectedFile != null ? tabs.get(selectedFile) : null;
    }

    public synchronized boolean isFileOpen(VirtualFile file) {
        return tabs.containsKey(file);
    }

    /**
     * host: opens the file in a tab unless it is open already, then selects that tab.
     */
    public void openFile(VirtualFile file, boolean focusEditor) {
        boolean opened;
        VirtualFile oldFile;
        synchronized (this) {
            opened = !tabs.containsKey(file);
            if (opened) {
                Document document = FileDocumentManager.getInstance().getDocument(file);
                tabs.put(file, document != null ? new Editor(project, document, file) : null);
            }
            oldFile = selectedFile;
            selectedFile = file;
        }
        if (opened) {
            publisher().fileOpened(this, file);
        }
        if (!file.equals(oldFile)) {
            publisher().selectionChanged(new FileEditorManagerEvent(file));
        }
    }

    /**
     * Closing the selected tab selects the last one left, or none.
     */
    public void closeFile(VirtualFile file) {
        VirtualFile oldFile;
        VirtualFile newFile;
        synchronized (this) {
            if (!tabs.containsKey(file)) {
                return;
            }
            tabs.remove(file);
            oldFile = selectedFile;
            if (file.equals(selectedFile)) {
                selectedFile = tabs.keySet().stream().reduce((first, second) -> second).orElse(null);
            }
            newFile = selectedFile;
        }
        publisher().fileClosed(this, file);
        if (!Objects.equals(oldFile, newFile)) {
            publisher().selectionChanged(new FileEditorManagerEvent(newFile));
        }
    }

    private FileEditorManagerListener publisher() {
        return project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
    }
}
