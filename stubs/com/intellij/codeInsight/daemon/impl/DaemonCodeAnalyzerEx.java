// Stand-in for IntelliJ IDEA's DaemonCodeAnalyzerEx: no analysis engine, so a restarted file is done at once.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class DaemonCodeAnalyzerEx extends DaemonCodeAnalyzer {
    private final Project project;
    private final Set<PsiFile> finished = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public DaemonCodeAnalyzerEx(Project project) {
        this.project = project;
    }

    public static DaemonCodeAnalyzerEx getInstanceEx(Project project) {
        return project.getService(DaemonCodeAnalyzerEx.class);
    }

    /**
     * Marks the file's analysis finished, then tells the project that a pass has ended.
     */
    public void restart(PsiFile file) {
        finished.add(file);
        project.getMessageBus().syncPublisher(DAEMON_EVENT_TOPIC).daemonFinished();
    }

    public boolean isErrorAnalyzingFinished(PsiFile file) {
        return finished.contains(file);
    }
}
