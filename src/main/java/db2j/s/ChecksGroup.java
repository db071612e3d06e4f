package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.util.Vector;

/**
 * The checks group node of a table: its children are the table's check constraints.
 */
public class ChecksGroup extends Descriptor
{
	private	Table	table;

	public ChecksGroup(Table table)
	{
		this.table = table;
		name = AppUI.getTextMessage("CV_Checks");
		setParent(table);
	}

	public Vector getChildren()
	{
		return table.getChecks();
	}

	public void addChild(Descriptor child)
	{
		child.setParent(this);
		table.addCheck((Check) child);
	}

	public void removeChild(Descriptor child)
	{
		table.removeCheck((Check) child);
	}
}
