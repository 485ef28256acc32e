// Stand-in for IntelliJ IDEA's DiffContent: one side of a diff.
package com.intellij.diff.contents;

public interface DiffContent {
}
