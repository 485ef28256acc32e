// Stand-in for IntelliJ IDEA's CaretEvent: the editor whose caret moved.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

public class CaretEvent {
    private final Editor editor;

    public CaretEvent(Editor editor) {
        this.editor = editor;
    }

    public Editor getEditor() {
        return editor;
    }
}
