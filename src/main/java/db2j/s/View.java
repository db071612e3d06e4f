package db2j.s;

import java.util.Vector;

/**
 * A view: a column holder defined by its CREATE VIEW statement.
 */
public class View extends TableDescriptor
{
	/** The whole CREATE VIEW statement. */
	protected	String	definition;

	public View()
	{
	}

	/**
	 * A view read from the catalog (rows of "TablesAndViews" or "Views": 1 id, 2 name, 3 schema
	 * name). It hangs in the views group of db.
	 */
	public View(db2j.ad.a row, Database db)
	{
		setParent(db.getViewsGroup());
		setId((String) row.getObject(1));
		name = (String) row.getObject(2);
		setSchemaName((String) row.getObject(3));
	}

	public void setDefinition(String definition)
	{
		this.definition = definition;
	}

	/**
	 * @return the CREATE VIEW statement; for a saved view it is read from the database on first
	 *			use.
	 */
	public String getDefinition()
	{
		if (definition == null && isSaved())
			((db2j.ad.JdbcDomainConnection) getDatabase().getDomainConnection()).getViewDefinition(this);

		return definition;
	}

	public String getCreateString()
	{
		String def = getDefinition();

		return def == null ? "" : def;
	}

	public String getDropString()
	{
		if (getName() == null)
			return "";

		return "DROP VIEW " + getDelimitedNameWithSchema();
	}

	public void addChildrenSaveStrings(Vector result)
	{
		//	Nothing: the columns of a view come with its definition.
	}
}
