package db2j.s;

import java.util.Vector;

/**
 * A publication: the tables, views, aliases, jar files, stored statements and triggers a
 * database publishes, each held as a publication item (bl; tables cs, views al). Its parameters
 * are columns, so a publication is a column holder whose columns are the parameters.
 */
public class am extends TableDescriptor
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
	public am(db2j.ad.a row)
	{
		setId((String) row.getObject("publicationid"));
		e = (String) row.getObject("name");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));
	}

	public cs addTable(Table table)
	{
		cs item = new cs(this, table);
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
			cs item = (cs) tables.elementAt(n);
			if (item.getColumnHolder() == table)
				item.setWhere(where);
		}
	}

	public Vector getTables()
	{
		return tables;
	}

	public b addView(ck view)
	{
		al item = new al(this, view);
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

	public b addAlias(bh alias)
	{
		bl item = new bl(this, alias);
		aliases.addElement(item);
		return item;
	}

	public Vector getAliases()
	{
		return aliases;
	}

	public b addJarFile(q jarFile)
	{
		bl item = new bl(this, jarFile);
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

	public b addStoredStatement(ai statement)
	{
		bl item = new bl(this, statement);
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

	public b addTrigger(dn trigger)
	{
		bl item = new bl(this, trigger);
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

	public void addParameter(v parameter)
	{
		columns.addElement(parameter);
	}

	/**
	 * @return the parameters (db2j.s.v), which are this publication's columns.
	 */
	public Vector getParameters()
	{
		return columns;
	}
}
