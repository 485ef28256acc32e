// Stand-in for IntelliJ IDEA's LocalFileSystem: finds files on disk by absolute path.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

public class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    public VirtualFile findFileByPath(String path) {
        if (path.isEmpty()) {
            return null;
        }
        Path file = Path.of(path);
        return file.isAbsolute() && Files.exists(file) ? new LocalVirtualFile(file.normalize()) : null;
    }
}
