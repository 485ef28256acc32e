// Stand-in for IntelliJ IDEA's PsiDocumentManager: one PsiFile for each document of a file.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;

import java.util.IdentityHashMap;
import java.util.Map;

public class PsiDocumentManager {
    private final Map<Document, PsiFile> psiFiles = new IdentityHashMap<>();

    public static PsiDocumentManager getInstance(Project project) {
        return project.getService(PsiDocumentManager.class);
    }

    public synchronized PsiFile getPsiFile(Document document) {
        if (FileDocumentManager.getInstance().getFile(document) == null) {
            return null;
        }
        // The PsiFile made here holds nothing of the document, while IntelliJ parses its text.
        return psiFiles.computeIfAbsent(document, d -> new PsiFile());
    }
}
