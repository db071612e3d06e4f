/*
 * Builds a read-only details panel for a table. initTableDomainGUI turns each column of the table
 * into a five-cell row under five header labels. The private constructor then places those rows in
 * a JTable above a text area holding the table's statements, in a vertical split. Building goes
 * only through the static method, which gathers the data before the panel exists.
 */
package db2j.s;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * The details view of a table: its columns above the text of its statements.
 */
public class TableDomainGUI extends JPanel
{
	private TableDomainGUI(Vector rows, Vector headers, String statements)
	{
		super(new BorderLayout());

		// The anonymous model overrides isCellEditable to return false, so no cell of the grid can
		// be edited.
		JTable	columnsTable = new JTable(new DefaultTableModel(rows, headers)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		});

		JTextArea	statementsText = new JTextArea(statements);
		statementsText.setEditable(false);

		JSplitPane	split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
										new JScrollPane(columnsTable),
										new JScrollPane(statementsText));
		// A resize weight of 0.5 shares extra or lost height equally between the column grid and
		// the statement text.
		split.setResizeWeight(0.5);

		add(split, BorderLayout.CENTER);
	}

	/**
	 * @return the details view of table: one line per column (name, type, length, nullable,
	 *			default) and the table's statements.
	 */
	public static TableDomainGUI initTableDomainGUI(Table table)
	{
		// The header order here must match the order in which the cells of each row are added
		// below, or values land under the wrong heading.
		Vector	headers = new Vector(5);
		headers.addElement(ColumnDescriptor.STR_NAME);
		headers.addElement(ColumnDescriptor.STR_TYPE);
		headers.addElement(ColumnDescriptor.STR_LENGTH);
		headers.addElement(ColumnDescriptor.STR_NULLABLE);
		headers.addElement(ColumnDescriptor.STR_DEAFULT);

		Vector	columns = table.getColumns();
		Vector	rows = new Vector(columns.size());

		for (int i = 0; i < columns.size(); i++)
		{
			ColumnDescriptor		column = (ColumnDescriptor) columns.elementAt(i);
			Vector	row = new Vector(5);

			row.addElement(column.getName());
			row.addElement(column.getType());
			row.addElement(column.getWidthString());
			row.addElement(column.getNullableString());
			row.addElement(column.getDefaultValue());
			rows.addElement(row);
		}

		// getStatements supplies the text for the lower pane as one string.
		return new TableDomainGUI(rows, headers, table.getStatements());
	}
}
