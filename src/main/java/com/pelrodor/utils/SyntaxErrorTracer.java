/*
 * Restarts the IDE's code analysis daemon for one file, runs a callback once error analysis of
 * that file is done, and reads the resulting error highlights ordered by position.
 * analyzeSyntaxError subscribes on a fresh message bus connection before calling restart, so the
 * finish event of that restart is caught; the connection is dropped after the callback runs.
 */
package com.pelrodor.utils;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.messages.MessageBusConnection;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class SyntaxErrorTracer {
  /**
   * daemonFinished fires for every daemon pass in the project, so passes that end before this
   * file's error analysis is complete are ignored. A null analyzer or file runs the callback at
   * once.
   */
  public static void analyzeSyntaxError(Project project, PsiFile file, Runnable onComplete) {
    DaemonCodeAnalyzerEx daemonCodeAnalyzer = DaemonCodeAnalyzerEx.getInstanceEx(project);
    if (daemonCodeAnalyzer == null || file == null) {
      onComplete.run();
      return;
    }

    MessageBusConnection connection = project.getMessageBus().connect();
    try {
      connection.subscribe(DaemonCodeAnalyzer.DAEMON_EVENT_TOPIC,
          new DaemonCodeAnalyzer.DaemonListener() {
            @Override
            public void daemonFinished() {
              if (!daemonCodeAnalyzer.isErrorAnalyzingFinished(file)) {
                return;
              }
              runAndClean(onComplete, connection);
            }
          });
    } catch (Exception e) {
      connection.disconnect();
      onComplete.run();
    }

    daemonCodeAnalyzer.restart(file);
  }

  public static List<HighlightInfo> getSortedErrorHighlightInfos(Document document, Project project) {
    if (project == null) {
      throw new IllegalStateException("Unable to get project");
    }

    PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (psiFile == null) {
      throw new IllegalStateException("Unable to get PsiFile");
    }

    // Querying at ERROR minimum severity and then keeping only exact ERROR matches drops anything
    // more severe; results come back ascending by start offset.
    List<HighlightInfo> highlightInfos = DaemonCodeAnalyzerImpl.getHighlights(document, HighlightSeverity.ERROR, project);
    return highlightInfos.stream()
        .filter(info -> HighlightSeverity.ERROR.equals(info.getSeverity()))
        .sorted(Comparator.comparingInt(HighlightInfo::getStartOffset))
        .collect(Collectors.toList());
  }

  private static void runAndClean(Runnable onComplete, MessageBusConnection connection) {
    onComplete.run();
    connection.disconnect();
  }
}
