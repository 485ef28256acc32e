// Stand-in for IntelliJ IDEA's DocumentEvent: the document that changed.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public class DocumentEvent {
    private final Document document;

    public DocumentEvent(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
