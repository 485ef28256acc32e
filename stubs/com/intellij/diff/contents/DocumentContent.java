// Stand-in for IntelliJ IDEA's DocumentContent: a side of a diff shown from a Document.
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;

public interface DocumentContent extends DiffContent {
    Document getDocument();
}
