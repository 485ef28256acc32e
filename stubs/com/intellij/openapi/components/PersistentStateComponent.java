// Stand-in for IntelliJ IDEA's PersistentStateComponent; nothing is persisted here.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
