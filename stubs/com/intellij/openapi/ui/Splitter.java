// Stand-in for IntelliJ IDEA's Splitter: a panel that keeps its layout settings; nothing is drawn.
package com.intellij.openapi.ui;

import javax.swing.JPanel;

public class Splitter extends JPanel {
    private boolean resizeEnabled = true;
    private boolean honorPreferredSize;
    private boolean honorMinimumSize;
    private float proportion = 0.5f;

    public void setResizeEnabled(boolean resizeEnabled) {
        this.resizeEnabled = resizeEnabled;
    }

    public void setHonorComponentsPreferredSize(boolean honorPreferredSize) {
        this.honorPreferredSize = honorPreferredSize;
    }

    public void setHonorComponentsMinimumSize(boolean honorMinimumSize) {
        this.honorMinimumSize = honorMinimumSize;
    }

    /**
     * Takes any value, while IntelliJ throws IllegalArgumentException outside 0 to 1.
     */
    public void setProportion(float proportion) {
        this.proportion = proportion;
    }
}
