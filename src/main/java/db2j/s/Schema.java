package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A schema. In the tree it holds its Tables group, whose children are the database's tables of
 * this schema.
 */
public class Schema extends Descriptor
{
	private	Descriptor	tablesGroup;

	/**
	 * Reads the current row of DatabaseMetaData.getSchemas().
	 */
	public Schema(ResultSet rs)
	{
		name = (String) getObject(rs, "TABLE_SCHEM", 1);
		makeGroups();
	}

	/**
	 * Reads a row of "Schemas": column 1 the schema id, column 2 its name.
	 */
	public Schema(db2j.ad.a row, Database db)
	{
		id = (String) row.getObject(1);
		name = (String) row.getObject(2);
		setParent(db);
		makeGroups();
	}

	public Schema(String name, Database db)
	{
		this.name = name;
		setParent(db);
		makeGroups();
	}

	private void makeGroups()
	{
		tablesGroup = new Descriptor()
		{
			public Vector getChildren()
			{
				return getTables();
			}
		};
		tablesGroup.setName(AppUI.getTextMessage("CV_Tables"));
		tablesGroup.setParent(this);

		childGroups = new Vector(1, 1);
		childGroups.addElement(tablesGroup);
	}

	/**
	 * @return the group node holding this schema's tables.
	 */
	public Descriptor getTablesGroup()
	{
		return tablesGroup;
	}

	/**
	 * @return the tables of the database whose schema name is this schema's name.
	 */
	private Vector getTables()
	{
		Vector	result = new Vector();
		Database		database = getDatabase();

		if (database == null)
			return result;

		Enumeration	tableEnum = database.getTables().elements();

		while (tableEnum.hasMoreElements())
		{
			Table	table = (Table) tableEnum.nextElement();

			if (name != null && name.equals(table.getSchemaName()))
				result.addElement(table);
		}

		return result;
	}

	public String getCreateString()
	{
		return "CREATE SCHEMA " + getDelimitedName();
	}

	public String getDropString()
	{
		return "DROP SCHEMA " + getDelimitedName() + " RESTRICT";
	}

	public void addChildrenSaveStrings(Vector statements)
	{
		//	Nothing: the tables of a schema are saved on their own.
	}
}
