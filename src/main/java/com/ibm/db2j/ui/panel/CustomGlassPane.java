package com.ibm.db2j.ui.panel;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

/**
	Glass pane of the main frame. It is hidden by default. While it is shown it covers the
	window with a wait cursor and swallows every mouse event, so nothing beneath it can be
	clicked.
 */
public class CustomGlassPane extends JComponent {

	public CustomGlassPane() {
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A component with mouse listeners receives the mouse events itself, so they never
		// reach the components beneath it.
		addMouseListener(new MouseAdapter() {});
		addMouseMotionListener(new MouseMotionAdapter() {});
		setVisible(false);
	}
}
