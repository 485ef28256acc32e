// Stand-in for IntelliJ IDEA's @RequiresEdt: marks a method that runs on the event thread.
package com.intellij.util.concurrency.annotations;

public @interface RequiresEdt {
}
