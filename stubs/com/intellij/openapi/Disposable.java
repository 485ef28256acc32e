// Stand-in for IntelliJ IDEA's Disposable.
package com.intellij.openapi;

@FunctionalInterface
public interface Disposable {
    void dispose();
}
