// Stand-in for IntelliJ IDEA's DiffManagerEx: shows a diff as an editor tab of the project; no window is drawn.
package com.intellij.diff;

import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

public class DiffManagerEx {
    private static final DiffManagerEx INSTANCE = new DiffManagerEx();

    public static DiffManagerEx getInstance() {
        return INSTANCE;
    }

    public void showDiffBuiltin(Project project, DiffRequestChain chain, DiffDialogHints hints) {
        FileEditorManager.getInstance(project).openFile(new ChainDiffVirtualFile(chain), true);
    }
}
