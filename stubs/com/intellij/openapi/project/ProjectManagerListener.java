// Stand-in for IntelliJ IDEA's ProjectManagerListener.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
    default void projectClosed(Project project) {
    }
}
