// Stand-in for IntelliJ IDEA's HighlightInfo: a highlighted range's severity and start.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;

public class HighlightInfo {
    private final HighlightSeverity severity;
    private final int startOffset;

    public HighlightInfo(HighlightSeverity severity, int startOffset) {
        this.severity = severity;
        this.startOffset = startOffset;
    }

    public HighlightSeverity getSeverity() {
        return severity;
    }

    public int getStartOffset() {
        return startOffset;
    }
}
