/*
 * Checks SyntaxErrorTracer on a Broken.java that fails to parse: analyzeSyntaxError must call its
 * callback exactly once per call, even when the PSI file is null, and getSortedErrorHighlightInfos
 * must return only error-severity highlights, ordered by start offset. Highlights are placed by
 * hand through DaemonCodeAnalyzerImpl.addHighlight, so the ordering check does not depend on a
 * real analysis.
 */
package com.pelrodor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyntaxErrorTracerTest {
    @TempDir
    Path folder;
    private Project project;
    private Document document;

    @BeforeEach
    void open() throws Exception {
        project = new Project("syntax", folder.toString());
        Path file = Files.writeString(folder.resolve("Broken.java"), "class Broken { int x = ; }\n");
        document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByPath(file.toString()));
    }

    @AfterEach
    void close() {
        Disposer.dispose(project);
    }

    @Test
    void onCompleteRunsOnceWhenTheFileIsAnalysed() {
        PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
        AtomicInteger runs = new AtomicInteger();
        // The count is read right after the call, so the callback has run by the time
        // analyzeSyntaxError returns.
        SyntaxErrorTracer.analyzeSyntaxError(project, psiFile, runs::incrementAndGet);
        assertEquals(1, runs.get());

        // Restarting the analyzer on the same file does not call an earlier callback a second
        // time.
        DaemonCodeAnalyzerEx.getInstanceEx(project).restart(psiFile);
        assertEquals(1, runs.get());

        // A null PSI file still triggers the callback, so callers waiting on it are never left
        // hanging.
        SyntaxErrorTracer.analyzeSyntaxError(project, null, runs::incrementAndGet);
        assertEquals(2, runs.get());
    }

    @Test
    void onlyErrorHighlightsComeBackSortedByOffset() {
        // The highlights are added out of order, at offsets 23, 1, 2 and 6; only the two with
        // ERROR severity should come back, ordered as 6 then 23.
        DaemonCodeAnalyzerImpl.addHighlight(document, new HighlightInfo(HighlightSeverity.ERROR, 23));
        DaemonCodeAnalyzerImpl.addHighlight(document, new HighlightInfo(HighlightSeverity.WARNING, 1));
        // A custom severity under another name is left out, even though it is neither a warning
        // nor an error.
        DaemonCodeAnalyzerImpl.addHighlight(document, new HighlightInfo(new HighlightSeverity("FATAL", 500), 2));
        DaemonCodeAnalyzerImpl.addHighlight(document, new HighlightInfo(HighlightSeverity.ERROR, 6));

        List<HighlightInfo> errors = SyntaxErrorTracer.getSortedErrorHighlightInfos(document, project);
        assertEquals(List.of(6, 23), errors.stream().map(HighlightInfo::getStartOffset).collect(Collectors.toList()));

        // A null project, or a document not backed by a file, makes the method throw
        // IllegalStateException instead of returning an empty list.
        assertThrows(IllegalStateException.class, () -> SyntaxErrorTracer.getSortedErrorHighlightInfos(document, null));
        assertThrows(IllegalStateException.class, () -> SyntaxErrorTracer.getSortedErrorHighlightInfos(new Document("x"), project));
    }
}
