// Stand-in for IntelliJ IDEA's ChainDiffVirtualFile: the file behind a diff tab, holding its chain.
package com.intellij.diff.editor;

import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.openapi.vfs.VirtualFile;

public class ChainDiffVirtualFile extends VirtualFile {
    private final DiffRequestChain chain;

    public ChainDiffVirtualFile(DiffRequestChain chain) {
        this.chain = chain;
    }

    public DiffRequestChain getChain() {
        return chain;
    }

    @Override
    public String getPath() {
        return "Diff";
    }

    @Override
    public String getName() {
        return "Diff";
    }
}
