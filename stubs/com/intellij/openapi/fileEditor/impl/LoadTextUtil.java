// Stand-in for IntelliJ IDEA's LoadTextUtil: the first line separator in a file on disk.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LoadTextUtil {
    private LoadTextUtil() {
    }

    /**
     * Unlike IntelliJ, this ignores checkFile and any separator already recorded, and reads only
     * local files, from disk, as UTF-8.
     */
    public static String detectLineSeparator(VirtualFile file, boolean checkFile) {
        Path path = VirtualFileUtil.toNioPathOrNull(file);
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                return "\n";
            }
            if (text.charAt(i) == '\r') {
                return text.startsWith("\n", i + 1) ? "\r\n" : "\r";
            }
        }
        return null;
    }
}
