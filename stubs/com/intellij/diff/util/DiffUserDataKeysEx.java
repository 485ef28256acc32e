// Stand-in for IntelliJ IDEA's DiffUserDataKeysEx.
package com.intellij.diff.util;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Key;

import java.util.List;

import javax.swing.JComponent;

public interface DiffUserDataKeysEx extends DiffUserDataKeys {
    Key<List<AnAction>> CONTEXT_ACTIONS = Key.create("CONTEXT_ACTIONS");
    Key<JComponent> BOTTOM_PANEL = Key.create("BOTTOM_PANEL");
}
