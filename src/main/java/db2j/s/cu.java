package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.util.Vector;

/**
 * The checks group node of a table: its children are the table's check constraints.
 */
public class cu extends b
{
	private	Table	table;

	public cu(Table table)
	{
		this.table = table;
		e = AppUI.getTextMessage("CV_Checks");
		setParent(table);
	}

	public Vector getChildren()
	{
		return table.getChecks();
	}

	public void addChild(b child)
	{
		child.setParent(this);
		table.addCheck((dg) child);
	}

	public void removeChild(b child)
	{
		table.removeCheck((dg) child);
	}
}
