package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.util.Vector;

/**
 * The indexes group node of a table: its children are the table's indexes.
 */
public class db extends b
{
	private	Table	table;

	public db(Table table)
	{
		this.table = table;
		e = AppUI.getTextMessage("CV_Indexes");
		setParent(table);
	}

	public Vector getChildren()
	{
		return table.getIndexes();
	}

	public void addChild(b child)
	{
		child.setParent(this);
		table.addIndex((dj) child);
	}

	public void removeChild(b child)
	{
		table.removeIndex((dj) child);
	}
}
