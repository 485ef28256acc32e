// Stand-in for IntelliJ IDEA's AnAction: an action with an icon; no toolbar is drawn, so the icon is not kept.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
    protected AnAction(Icon icon) {
    }

    public abstract void actionPerformed(AnActionEvent e);

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
