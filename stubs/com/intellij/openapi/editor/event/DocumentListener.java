// Stand-in for IntelliJ IDEA's DocumentListener.
package com.intellij.openapi.editor.event;

public interface DocumentListener {
    default void documentChanged(DocumentEvent event) {
    }
}
