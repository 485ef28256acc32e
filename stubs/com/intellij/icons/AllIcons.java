// Stand-in for IntelliJ IDEA's AllIcons: blank placeholder icons.
package com.intellij.icons;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class AllIcons {
    private AllIcons() {
    }

    public static final class Actions {
        public static final Icon Cancel = blank();
        public static final Icon Checked = blank();

        private Actions() {
        }
    }

    /**
     * Every icon is a blank transparent 16x16 image, not IntelliJ's artwork.
     */
    private static Icon blank() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
