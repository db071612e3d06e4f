package db2j.c;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the AWT error dialog when the user closes its window.
 */
public class ErrorDialogCloser extends WindowAdapter {

	public void windowClosing(WindowEvent e) {
		e.getWindow().dispose();
	}
}
