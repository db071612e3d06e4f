package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.util.Vector;

/**
 * The indexes group node of a table: its children are the table's indexes.
 */
public class IndexesGroup extends Descriptor
{
	private	Table	table;

	public IndexesGroup(Table table)
	{
		this.table = table;
		name = AppUI.getTextMessage("CV_Indexes");
		setParent(table);
	}

	public Vector getChildren()
	{
		return table.getIndexes();
	}

	public void addChild(Descriptor child)
	{
		child.setParent(this);
		table.addIndex((Index) child);
	}

	public void removeChild(Descriptor child)
	{
		table.removeIndex((Index) child);
	}
}
