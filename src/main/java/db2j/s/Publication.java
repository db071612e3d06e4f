package db2j.s;

import java.util.Vector;

/**
 * A publication: the tables, views, aliases, jar files, stored statements and triggers a
 * database publishes, each held as a publication item (PublicationItem; tables PublishedTable,
 * views PublishedColumnHolder). Its parameters are columns, so a publication is a column holder
 * whose columns are the parameters.
 */
public class Publication extends TableDescriptor
{
	protected	Vector	tables = new Vector(1, 1);
	protected	Vector	views = new Vector(1, 1);
	protected	Vector	aliases = new Vector(1, 1);
	protected	Vector	jarFiles = new Vector(1, 1);
	protected	Vector	storedStatements = new Vector(1, 1);
	protected	Vector	triggers = new Vector(1, 1);

	/**
	 * A publication read from the catalog (rows of "Publications", read by label:
	 * publicationid, name, schemaName, schemaid).
	 */
	public Publication(db2j.ad.a row)
	{
		setId((String) row.getObject("publicationid"));
		name = (String) row.getObject("name");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));
	}

	public PublishedTable addTable(Table table)
	{
		PublishedTable item = new PublishedTable(this, table);
		tables.addElement(item);
		return item;
	}

	/**
	 * Sets the row condition of the published table.
	 */
	public void addTableWhere(Table table, String where)
	{
		for (int n = 0; n < tables.size(); n++)
		{
			PublishedTable item = (PublishedTable) tables.elementAt(n);
			if (item.getColumnHolder() == table)
				item.setWhere(where);
		}
	}

	public Vector getTables()
	{
		return tables;
	}

	public Descriptor addView(View view)
	{
		PublishedColumnHolder item = new PublishedColumnHolder(this, view);
		views.addElement(item);
		return item;
	}

	public Vector getViews()
	{
		return views;
	}

	public void setViews(Vector views)
	{
		this.views = views;
	}

	public Descriptor addAlias(Alias alias)
	{
		PublicationItem item = new PublicationItem(this, alias);
		aliases.addElement(item);
		return item;
	}

	public Vector getAliases()
	{
		return aliases;
	}

	public Descriptor addJarFile(JarFile jarFile)
	{
		PublicationItem item = new PublicationItem(this, jarFile);
		jarFiles.addElement(item);
		return item;
	}

	public Vector getJarFiles()
	{
		return jarFiles;
	}

	public void setJarFiles(Vector jarFiles)
	{
		this.jarFiles = jarFiles;
	}

	public Descriptor addStoredStatement(StoredStatement statement)
	{
		PublicationItem item = new PublicationItem(this, statement);
		storedStatements.addElement(item);
		return item;
	}

	public Vector getStoredStatements()
	{
		return storedStatements;
	}

	public void setStoredStatements(Vector statements)
	{
		storedStatements = statements;
	}

	public Descriptor addTrigger(Trigger trigger)
	{
		PublicationItem item = new PublicationItem(this, trigger);
		triggers.addElement(item);
		return item;
	}

	public Vector getTriggers()
	{
		return triggers;
	}

	public void setTriggers(Vector triggers)
	{
		this.triggers = triggers;
	}

	public void addParameter(ColumnDescriptor parameter)
	{
		columns.addElement(parameter);
	}

	/**
	 * @return the parameters (ColumnDescriptor), which are this publication's columns.
	 */
	public Vector getParameters()
	{
		return columns;
	}
}
