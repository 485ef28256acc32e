// Stand-in for IntelliJ IDEA's ContentManager: a tool window's tabs, one of them selected.
package com.intellij.ui.content;

import java.util.ArrayList;
import java.util.List;

public class ContentManager {
    private final List<Content> contents = new ArrayList<>();
    private Content selectedContent;

    public synchronized Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    public synchronized void addContent(Content content) {
        contents.add(content);
    }

    public synchronized void setSelectedContent(Content content) {
        selectedContent = content;
    }

    public synchronized Content getSelectedContent() {
        return selectedContent;
    }
}
