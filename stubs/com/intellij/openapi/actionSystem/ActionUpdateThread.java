// Stand-in for IntelliJ IDEA's ActionUpdateThread: where an action's update runs.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { EDT, BGT }
