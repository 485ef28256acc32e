// Stand-in for IntelliJ IDEA's WindowWrapper: a window the IDE opened, disposed when it closes; no window is drawn here.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

public interface WindowWrapper extends Disposable {
    void close();
}
