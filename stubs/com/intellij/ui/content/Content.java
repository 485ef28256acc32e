// Stand-in for IntelliJ IDEA's Content: one named tab of a tool window and what it shows.
package com.intellij.ui.content;

public class Content {
    private final String tabName;
    private final Object component;

    public Content(String tabName, Object component) {
        this.tabName = tabName;
        this.component = component;
    }

    public String getTabName() {
        return tabName;
    }

    public Object getComponent() {
        return component;
    }
}
