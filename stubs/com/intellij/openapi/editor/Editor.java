// Stand-in for IntelliJ IDEA's Editor: a file's document in a tab, with its selection.
package com.intellij.openapi.editor;

import com.intellij.openapi.vfs.VirtualFile;

public class Editor {
    private final Document document;
    private final VirtualFile virtualFile;
    private final SelectionModel selectionModel = new SelectionModel(this);

    public Editor(Document document, VirtualFile virtualFile) {
        this.document = document;
        this.virtualFile = virtualFile;
    }

    public Document getDocument() {
        return document;
    }

    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }
}
