// Stand-in for IntelliJ IDEA's VirtualFileUtil: the disk path of a local file.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VirtualFileUtil {
    private VirtualFileUtil() {
    }

    public static Path toNioPathOrNull(VirtualFile file) {
        return file instanceof LocalVirtualFile ? ((LocalVirtualFile) file).path : null;
    }
}
