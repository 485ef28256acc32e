// Stand-in for IntelliJ IDEA's LightVirtualFile: a file that lives in memory only.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public class LightVirtualFile extends VirtualFile {
    private final String name;
    private final FileType fileType;
    private final CharSequence content;
    private String detectedLineSeparator;

    public LightVirtualFile(String name, FileType fileType, CharSequence content) {
        this.name = name;
        this.fileType = fileType;
        this.content = content;
    }

    @Override
    public String getPath() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public FileType getFileType() {
        return fileType != null ? fileType : super.getFileType();
    }

    public CharSequence getContent() {
        return content;
    }

    /**
     * Nothing in this stub reads the stored separator, while IntelliJ returns it from
     * getDetectedLineSeparator.
     */
    public void setDetectedLineSeparator(String detectedLineSeparator) {
        this.detectedLineSeparator = detectedLineSeparator;
    }
}
