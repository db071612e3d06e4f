package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.util.Vector;

/**
 * The keys group node of a table: its children are the table's keys.
 */
public class KeysGroup extends Descriptor
{
	private	Table	table;

	public KeysGroup(Table table)
	{
		this.table = table;
		name = AppUI.getTextMessage("CV_Keys");
		setParent(table);
	}

	public Vector getChildren()
	{
		return table.getKeys();
	}

	public void addChild(Descriptor child)
	{
		child.setParent(this);
		table.addKey((Key) child);
	}

	public void removeChild(Descriptor child)
	{
		table.removeKey((Key) child);
	}
}
