// Stand-in for IntelliJ IDEA's DiffDialogHints: how a diff window would open; no window is drawn here.
package com.intellij.diff;

import java.awt.Component;
import java.awt.Window;
import java.util.function.Consumer;

public class DiffDialogHints {
    public static final DiffDialogHints DEFAULT = new DiffDialogHints(null, null, null);

    private final Consumer<Window> windowConsumer;

    public DiffDialogHints(Object mode, Component parent, Consumer<Window> windowConsumer) {
        this.windowConsumer = windowConsumer;
    }
}
