package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.util.Vector;

/**
 * The keys group node of a table: its children are the table's keys.
 */
public class be extends b
{
	private	Table	table;

	public be(Table table)
	{
		this.table = table;
		e = AppUI.getTextMessage("CV_Keys");
		setParent(table);
	}

	public Vector getChildren()
	{
		return table.getKeys();
	}

	public void addChild(b child)
	{
		child.setParent(this);
		table.addKey((ar) child);
	}

	public void removeChild(b child)
	{
		table.removeKey((ar) child);
	}
}
