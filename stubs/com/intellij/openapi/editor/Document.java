// Stand-in for IntelliJ IDEA's Document: text that tells the document listeners when it changes.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentEvent;

public class Document {
    private volatile String text;

    public Document(CharSequence text) {
        this.text = text.toString();
    }

    public String getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text.toString();
        EditorFactory.getInstance().getEventMulticaster().documentChanged(new DocumentEvent(this));
    }

    /**
     * The 0-based line that holds offset.
     */
    public int getLineNumber(int offset) {
        return (int) text.substring(0, offset).chars().filter(c -> c == '\n').count();
    }
}
