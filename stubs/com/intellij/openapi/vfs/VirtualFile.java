// Stand-in for IntelliJ IDEA's VirtualFile: a file of the IDE, on disk or in memory.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;

public abstract class VirtualFile {
    public abstract String getPath();

    public abstract String getName();

    public FileType getFileType() {
        return FileTypeManager.getInstance().getFileTypeByFileName(getName());
    }

    public boolean exists() {
        return true;
    }

    public boolean isWritable() {
        return true;
    }

    public VirtualFile getCanonicalFile() {
        return this;
    }
}
