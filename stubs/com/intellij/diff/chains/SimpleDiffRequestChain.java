// Stand-in for IntelliJ IDEA's SimpleDiffRequestChain: a chain of one request.
package com.intellij.diff.chains;

import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.util.UserDataHolderBase;

public class SimpleDiffRequestChain extends UserDataHolderBase implements DiffRequestChain {
    private final SimpleDiffRequest request;

    public SimpleDiffRequestChain(SimpleDiffRequest request) {
        this.request = request;
    }

    public SimpleDiffRequest getRequest() {
        return request;
    }
}
