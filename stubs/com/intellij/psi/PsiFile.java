// Stand-in for IntelliJ IDEA's PsiFile: there is no parser here, so it only stands for a file's document.
package com.intellij.psi;

public class PsiFile {
}
