// Stand-in for IntelliJ IDEA's VfsUtilCore: whether one file lies under another, by path.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VfsUtilCore {
    private VfsUtilCore() {
    }

    public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
        Path dir = Path.of(ancestor.getPath());
        Path path = Path.of(file.getPath());
        return path.startsWith(dir) && !(strict && path.equals(dir));
    }
}
