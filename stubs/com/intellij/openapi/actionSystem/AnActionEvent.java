// Stand-in for IntelliJ IDEA's AnActionEvent: the event an action is performed with; it carries nothing here.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
}
