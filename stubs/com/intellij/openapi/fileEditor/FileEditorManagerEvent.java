// Stand-in for IntelliJ IDEA's FileEditorManagerEvent: the tab selected now, if any.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManagerEvent {
    private final VirtualFile newFile;

    public FileEditorManagerEvent(VirtualFile newFile) {
        this.newFile = newFile;
    }

    public VirtualFile getNewFile() {
        return newFile;
    }
}
