// Stand-in for IntelliJ IDEA's DiffDialogHints: how a diff window would open; no window is drawn here.
package com.intellij.diff;

import com.intellij.openapi.ui.WindowWrapper;

import java.awt.Component;
import java.util.function.Consumer;

public class DiffDialogHints {
    public static final DiffDialogHints DEFAULT = new DiffDialogHints(null, null, null);

    private final Consumer<WindowWrapper> windowConsumer;

    public DiffDialogHints(Object mode, Component parent, Consumer<WindowWrapper> windowConsumer) {
        this.windowConsumer = windowConsumer;
    }
}
