package com.ibm.db2j.ui.panel;

import com.borland.jbcl.control.StatusBar;
import com.ibm.db2j.tools.i18n.AppUI;

import db2j.ad.JdbcDomainConnection;
import db2j.ad.k;
import db2j.c.DataGrid;
import db2j.cp.f;
import db2j.s.Database;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
	The data panel below the details of the main window. SQL typed into its text area runs
	against the database selected in the tree when Execute is pressed; the rows show in the grid
	and the outcome in the status bar.
 */
public class DataPanel extends JPanel implements ActionListener, FocusListener {

	JTextArea sqlText = new JTextArea(4, 40);
	JButton executeButton = new JButton(AppUI.getTextMessage("CV_Execute"));
	DataGrid grid = new DataGrid();
	StatusBar statusBar = new StatusBar();

/**
 * The database the SQL runs against: the one of the node selected in the tree, or null.
 */
	Database database;

	public DataPanel() {
		super(new BorderLayout());
		JPanel sqlPanel = new JPanel(new BorderLayout());
		sqlPanel.add(new JScrollPane(sqlText), BorderLayout.CENTER);
		sqlPanel.add(executeButton, BorderLayout.EAST);
		add(sqlPanel, BorderLayout.NORTH);
		add(grid, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		executeButton.addActionListener(this);
		sqlText.addFocusListener(this);
	}

/**
 * Sets the database the SQL runs against. The main panel calls it whenever the tree selection
 * changes.
 */
	public void setDatabase(Database db) {
		database = db;
	}

/**
 * Returns the frame that holds this panel, or null while it is in none.
 */
	public Frame getFrame() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof Frame)
			return (Frame)w;
		return null;
	}

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == executeButton)
			execute();
	}

/**
 * Runs the text of the SQL area through the selected database's domain connection. Execute
 * stays disabled until the connection reports, through dataFetchThreadStopped, that the rows
 * are all fetched or the update is done. An error is shown in the status bar and in a message
 * box, and the panel is ready again.
 */
	public void execute() {
		String sql = sqlText.getText().trim();
		if (sql.length() == 0)
			return;
		if (database == null) {
			statusBar.setText(AppUI.getTextMessage("CV_SeleDataFirst"));
			return;
		}
		executeButton.setEnabled(false);
		try {
			JdbcDomainConnection conn = (JdbcDomainConnection)database.getDomainConnection();
			conn.fillPanelFromQuery(this, grid, statusBar, sql, sql, null);
		} catch (Exception ex) {
			statusBar.setText(ex.getMessage());
			JOptionPane.showMessageDialog(this, ex.getMessage(), AppUI.getTextMessage("CV_Err"), JOptionPane.ERROR_MESSAGE);
			executeButton.setEnabled(true);
		}
	}

/**
 * Called on the Swing thread when a query or update has finished: makes the panel ready for the
 * next statement. The status bar already shows the status the connection set as the statement
 * ended; queryStatus is computed later, after any statement that stopped the fetch to run.
 */
	public void dataFetchThreadStopped(int status, String sqlBatch, k rows, String queryStatus) {
		executeButton.setEnabled(true);
	}

	public void focusGained(FocusEvent ev) {
		Frame frame = getFrame();
		if (frame instanceof f)
			((f)frame).enableEditMenu(sqlText);
	}

	public void focusLost(FocusEvent ev) {
		// A temporary loss (for example to an open menu) keeps the Edit menu working on the text.
		if (ev.isTemporary())
			return;
		Frame frame = getFrame();
		if (frame instanceof f)
			((f)frame).disableEditMenu();
	}
}
