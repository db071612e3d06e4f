// Stand-in for a third-party GUI library's status bar: a label showing one line of text.
package com.borland.jbcl.control;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class StatusBar extends JLabel {
    public StatusBar() {
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(1, 4, 1, 4)));
    }

    /**
     * Keeps the height of one line of text when the text is empty.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        int line = getFontMetrics(getFont()).getHeight() + getInsets().top + getInsets().bottom;
        if (size.height < line) {
            size.height = line;
        }
        return size;
    }
}
