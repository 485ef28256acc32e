// Stand-in for IntelliJ IDEA's ProjectUtil: a project's folder is its base path.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
    private ProjectUtil() {
    }

    public static VirtualFile guessProjectDir(Project project) {
        String basePath = project.getBasePath();
        return basePath != null ? LocalFileSystem.getInstance().findFileByPath(basePath) : null;
    }
}
