// Stand-in for IntelliJ IDEA's FileType.
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getName();
}
