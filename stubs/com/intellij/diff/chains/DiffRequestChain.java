// Stand-in for IntelliJ IDEA's DiffRequestChain: the requests one diff view steps through.
package com.intellij.diff.chains;

public interface DiffRequestChain {
}
