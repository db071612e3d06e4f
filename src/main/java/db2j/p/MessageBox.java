/*
 * Shows a message over a frame through JOptionPane, with its default title and icon or as
 * information under a given title.
 */
package db2j.p;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Message boxes.
 */
public class MessageBox {

	public static void showMessage(Frame frame, String message) {
		JOptionPane.showMessageDialog(frame, message);
	}

	public static void showMessage(Frame frame, String message, String title) {
		JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
