// Stand-in for IntelliJ IDEA's EditorEventMulticaster: caret and document listeners of every editor.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorEventMulticaster {
    private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<>();
    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();

    /**
     * The listener is removed when parent is disposed.
     */
    public void addCaretListener(CaretListener listener, Disposable parent) {
        caretListeners.add(listener);
        Disposer.register(parent, () -> caretListeners.remove(listener));
    }

    public void addDocumentListener(DocumentListener listener, Disposable parent) {
        documentListeners.add(listener);
        Disposer.register(parent, () -> documentListeners.remove(listener));
    }

    /**
     * host: tells every caret listener.
     */
    public void caretPositionChanged(CaretEvent event) {
        caretListeners.forEach(listener -> listener.caretPositionChanged(event));
    }

    /**
     * host: tells every document listener.
     */
    public void documentChanged(DocumentEvent event) {
        documentListeners.forEach(listener -> listener.documentChanged(event));
    }
}
