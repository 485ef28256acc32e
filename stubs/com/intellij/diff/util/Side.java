// Stand-in for IntelliJ IDEA's Side: the left or right side of a diff.
package com.intellij.diff.util;

public enum Side { LEFT, RIGHT }
