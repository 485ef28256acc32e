// Stand-in for IntelliJ IDEA's FileTypes: the type of a file whose type is not known.
package com.intellij.openapi.fileTypes;

public final class FileTypes {
    public static final FileType UNKNOWN = () -> "UNKNOWN";

    private FileTypes() {
    }
}
