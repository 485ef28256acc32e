// Stand-in for IntelliJ IDEA's FileTypeManager: one file type an extension, named after it in capitals.
package com.intellij.openapi.fileTypes;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileTypeManager {
    private static final FileTypeManager INSTANCE = new FileTypeManager();
    private final Map<String, FileType> fileTypes = new ConcurrentHashMap<>();

    public static FileTypeManager getInstance() {
        return INSTANCE;
    }

    public FileType getFileTypeByFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return FileTypes.UNKNOWN;
        }
        // Every extension gets a type here, while IntelliJ gives UNKNOWN for unregistered ones.
        return fileTypes.computeIfAbsent(fileName.substring(dot + 1).toUpperCase(Locale.ROOT), name -> () -> name);
    }
}
