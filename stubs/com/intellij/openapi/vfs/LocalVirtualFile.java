// Stand-in for IntelliJ IDEA's local VirtualFile: answers from the file on disk; equal when the path is.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class LocalVirtualFile extends VirtualFile {
    final Path path;

    LocalVirtualFile(Path path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path.toString();
    }

    @Override
    public String getName() {
        return path.getFileName() != null ? path.getFileName().toString() : "";
    }

    @Override
    public boolean exists() {
        return Files.exists(path);
    }

    @Override
    public boolean isWritable() {
        return Files.isWritable(path);
    }

    @Override
    public VirtualFile getCanonicalFile() {
        try {
            return new LocalVirtualFile(path.toRealPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Two instances with the same path are equal here, while IntelliJ keeps one instance per file
     * and compares by identity.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof LocalVirtualFile && path.equals(((LocalVirtualFile) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
