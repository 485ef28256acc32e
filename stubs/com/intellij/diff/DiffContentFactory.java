// Stand-in for IntelliJ IDEA's DiffContentFactory: diff sides over new Documents or a file's own Document.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class DiffContentFactory {
    private static final DiffContentFactory INSTANCE = new DiffContentFactory();

    public static DiffContentFactory getInstance() {
        return INSTANCE;
    }

    public DocumentContent create(Project project, String text, FileType fileType) {
        Document document = new Document(text);
        return () -> document;
    }

    public DocumentContent createDocument(Project project, VirtualFile file) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        return document != null ? () -> document : null;
    }

    /**
     * A file with no document gives a side with nothing to show.
     */
    public DiffContent create(Project project, VirtualFile file) {
        DocumentContent content = createDocument(project, file);
        return content != null ? content : new DiffContent() {
        };
    }
}
