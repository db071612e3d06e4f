/*
 * Builds the About dialog: the product name from Handler sits centered with a 20-pixel empty
 * border, above a panel holding the OK button. The dialog is disposed on close, fixed at 300 by
 * 200, and modal only when the caller asks.
 */
package db2j.p;

import db2j.cp.Handler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The About dialog: the product name and an OK button that closes the dialog.
 */
public class AboutDialog extends JDialog implements ActionListener {

	JButton okButton = new JButton("OK");

	public AboutDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		JLabel productLabel = new JLabel(Handler.getSysVisualProductName(), SwingConstants.CENTER);
		productLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		okButton.addActionListener(this);
		getContentPane().add(productLabel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter pressed anywhere in the dialog clicks OK, so it closes through actionPerformed.
		getRootPane().setDefaultButton(okButton);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(300, 200);
	}

	public void actionPerformed(ActionEvent e) {
		// Only the OK button registers this listener, so every action event closes the dialog.
		dispose();
	}
}
