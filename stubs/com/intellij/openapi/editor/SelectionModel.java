// Stand-in for IntelliJ IDEA's SelectionModel: one selected range of an editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretEvent;

public class SelectionModel {
    private final Editor editor;
    private int selectionStart;
    private int selectionEnd;

    SelectionModel(Editor editor) {
        this.editor = editor;
    }

    public synchronized boolean hasSelection() {
        return selectionStart != selectionEnd;
    }

    public synchronized String getSelectedText() {
        return hasSelection() ? editor.getDocument().getText().substring(selectionStart, selectionEnd) : null;
    }

    public synchronized int getSelectionStart() {
        return selectionStart;
    }

    public synchronized int getSelectionEnd() {
        return selectionEnd;
    }

    /**
     * host: the user selects a range; the caret moves to its end and the caret listeners are told.
     */
    public void setSelection(int start, int end) {
        synchronized (this) {
            selectionStart = start;
            selectionEnd = end;
        }
        EditorFactory.getInstance().getEventMulticaster().caretPositionChanged(new CaretEvent(editor));
    }
}
