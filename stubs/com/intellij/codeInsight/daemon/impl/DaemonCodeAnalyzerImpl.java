// Stand-in for IntelliJ IDEA's DaemonCodeAnalyzerImpl: the highlights put on each document; there is no analysis here.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class DaemonCodeAnalyzerImpl {
    private static final Map<Document, List<HighlightInfo>> HIGHLIGHTS = new IdentityHashMap<>();

    private DaemonCodeAnalyzerImpl() {
    }

    /**
     * The document's highlights of at least minSeverity, in the order they were added.
     */
    public static synchronized List<HighlightInfo> getHighlights(Document document, HighlightSeverity minSeverity, Project project) {
        return HIGHLIGHTS.getOrDefault(document, List.of()).stream()
                .filter(info -> info.getSeverity().compareTo(minSeverity) >= 0)
                .collect(Collectors.toList());
    }

    /**
     * host: an analysis pass found this highlight in the document.
     */
    public static synchronized void addHighlight(Document document, HighlightInfo info) {
        HIGHLIGHTS.computeIfAbsent(document, d -> new ArrayList<>()).add(info);
    }
}
