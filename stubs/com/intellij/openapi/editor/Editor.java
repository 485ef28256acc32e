// Stand-in for IntelliJ IDEA's Editor: a file's document in a tab, with its selection.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * A concrete class here, whereas IntelliJ's Editor is an interface obtained through EditorFactory.
 */
public class Editor {
    private final Project project;
    private final Document document;
    private final VirtualFile virtualFile;
    private final SelectionModel selectionModel = new SelectionModel(this);

    public Editor(Project project, Document document, VirtualFile virtualFile) {
        this.project = project;
        this.document = document;
        this.virtualFile = virtualFile;
    }

    public Project getProject() {
        return project;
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
