// Stand-in for IntelliJ IDEA's SimpleDiffRequest: a title and two titled sides.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;

public class SimpleDiffRequest extends UserDataHolderBase {
    private final String title;
    private final List<DiffContent> contents;
    private final List<String> contentTitles;

    public SimpleDiffRequest(String title, DiffContent content1, DiffContent content2, String title1, String title2) {
        this.title = title;
        this.contents = List.of(content1, content2);
        // List.of throws on a null side title, unlike IntelliJ, which accepts null titles.
        this.contentTitles = List.of(title1, title2);
    }

    public String getTitle() {
        return title;
    }

    public List<DiffContent> getContents() {
        return contents;
    }

    public List<String> getContentTitles() {
        return contentTitles;
    }
}
