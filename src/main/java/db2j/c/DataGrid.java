package db2j.c;

import com.borland.jbcl.control.GridControl;

import javax.swing.UIManager;

/**
	The result grid of the data panel. It differs from the plain grid only in that it can take
	its colors from the current look and feel, so the grid matches the other tables of the
	window.
 */
public class DataGrid extends GridControl {

	/**
	 * Sets the colors of the grid's table, and of the area behind it, to the look and feel's
	 * table colors.
	 */
	public void fixColorErrors() {
		table.setBackground(UIManager.getColor("Table.background"));
		table.setForeground(UIManager.getColor("Table.foreground"));
		table.setSelectionBackground(UIManager.getColor("Table.selectionBackground"));
		table.setSelectionForeground(UIManager.getColor("Table.selectionForeground"));
		table.setGridColor(UIManager.getColor("Table.gridColor"));
		scrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
	}
}
