package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;
import com.objectspace.jgl.adapters.VectorArray;

import db2j.ad.JdbcDomainConnection;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * One open database. Its objects are read lazily through its domain connection; in the tree it
 * shows the groups Tables and Views (or, while showing schemas, one node per schema with its
 * tables, then Views) and Stored Statements.
 */
public class Database extends Descriptor
{
	/** Where the connection comes from (driver and base URL). */
	public	db2j.cp.g	connSource;

	/** The JDBC URL used to connect. */
	public	String	connectionURL;

	/** Set once the database has been shut down. */
	public	boolean	isShutdown = false;

	private	db2j.ad.DomainConnection	domainConnection;

	private	Vector	tables;
	private	Vector	views;
	private	Vector	schemas;
	private	Vector	storedStatements;
	private	Vector	aliases;
	private	Vector	jarFiles;
	private	Vector	triggers;
	private	Vector	publications = new Vector(1, 1);
	private	VectorArray	columnTypes;

	private	boolean	showSystemTables = false;
	private	boolean	showingSchemas = false;
	private	boolean	showSystemStoredStatements = false;

	private	Descriptor	tablesGroup;
	private	Descriptor	viewsGroup;
	private	Descriptor	storedStatementsGroup;

	public Database(String name, db2j.cp.g connSource, String connectionURL)
	{
		this.name = name;
		this.connSource = connSource;
		this.connectionURL = connectionURL;

		tablesGroup = new Descriptor()
		{
			public Vector getChildren()
			{
				return getTables();
			}
		};
		tablesGroup.setName(AppUI.getTextMessage("CV_Tables"));
		tablesGroup.setParent(this);

		viewsGroup = new Descriptor()
		{
			public Vector getChildren()
			{
				return getViews();
			}
		};
		viewsGroup.setName(AppUI.getTextMessage("CV_Views"));
		viewsGroup.setParent(this);

		storedStatementsGroup = new Descriptor()
		{
			public Vector getChildren()
			{
				return getStoredStatements();
			}
		};
		storedStatementsGroup.setName(AppUI.getTextMessage("CV_StoredStatements"));
		storedStatementsGroup.setParent(this);
	}

	public db2j.ad.DomainConnection getDomainConnection()
	{
		return domainConnection;
	}

	public void setDomainConnection(db2j.ad.DomainConnection connection)
	{
		domainConnection = connection;
	}

	private JdbcDomainConnection getJdbcConnection()
	{
		return (JdbcDomainConnection) domainConnection;
	}

	/**
	 * Closes the domain connection.
	 */
	public void close()
	{
		getJdbcConnection().close();
	}

	public String getURL()
	{
		return connectionURL;
	}

	/**
	 * @return true when the database is a publication target (its domain connection is a
	 *			TargetDomainConnection).
	 */
	public boolean isTargetDatabase()
	{
		return domainConnection instanceof db2j.ad.TargetDomainConnection;
	}

	//	Tree

	public Descriptor getTablesGroup()
	{
		return tablesGroup;
	}

	public Descriptor getViewsGroup()
	{
		return viewsGroup;
	}

	/**
	 * The groups are put together on first use: Tables (or the schemas), Views and Stored
	 * Statements.
	 */
	public Vector getChildren()
	{
		if (childGroups == null)
		{
			Vector	groups = new Vector(3, 1);

			if (showingSchemas)
			{
				Enumeration	schemaEnum = getSchemas().elements();

				while (schemaEnum.hasMoreElements())
					groups.addElement(schemaEnum.nextElement());
			}
			else
				groups.addElement(tablesGroup);

			groups.addElement(viewsGroup);
			groups.addElement(storedStatementsGroup);

			childGroups = groups;
		}

		return childGroups;
	}

	public boolean getShowSystemTables()
	{
		return showSystemTables;
	}

	/**
	 * System tables are read with the other tables, so the tables are read again.
	 */
	public void setShowSystemTables(boolean show)
	{
		showSystemTables = show;
		tables = null;
		views = null;
		childGroups = null;
		fireStructureChanged();
	}

	public boolean isShowingSchemas()
	{
		return showingSchemas;
	}

	public void setShowingSchemas(boolean show)
	{
		showingSchemas = show;
		childGroups = null;
		fireStructureChanged();
	}

	public void setShowSystemStoredStatements(boolean show)
	{
		showSystemStoredStatements = show;
		storedStatements = null;
		fireStructureChanged();
	}

	/**
	 * Forgets everything read from the database, so it is read again, and tells the tree.
	 */
	public void refresh()
	{
		tables = null;
		views = null;
		schemas = null;
		storedStatements = null;
		aliases = null;
		jarFiles = null;
		triggers = null;
		columnTypes = null;
		childGroups = null;
		fireStructureChanged();
	}

	//	Tables and views

	/**
	 * Reads the tables and the views in one go.
	 */
	private void loadColumnHolders()
	{
		Vector[]	holders = domainConnection.getColumnHolders();

		tables = holders[0];
		views = holders[1];

		setParents(tables, tablesGroup);
		setParents(views, viewsGroup);
	}

	/**
	 * Gives every node of nodes without a parent the given parent.
	 */
	private static void setParents(Vector nodes, Descriptor parent)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			Descriptor	node = (Descriptor) nodes.elementAt(i);

			if (node.getParent() == null)
				node.setParent(parent);
		}
	}

	public Vector getTables()
	{
		if (tables == null)
			loadColumnHolders();

		return tables;
	}

	public Vector getViews()
	{
		if (views == null)
			loadColumnHolders();

		return views;
	}

	/**
	 * @return the tables in ascending order of their ids (the order of the catalog rows read by
	 *			the bulk loads).
	 */
	public Descriptor[] getTablesSortedById()
	{
		Vector	all = getTables();
		Descriptor[]		sorted = new Descriptor[all.size()];

		all.copyInto(sorted);
		Arrays.sort(sorted, new Comparator()
		{
			public int compare(Object first, Object second)
			{
				return ((Descriptor) first).getId().compareTo(((Descriptor) second).getId());
			}
		});

		return sorted;
	}

	/**
	 * @return the first table with this name, or null.
	 */
	public Table getTable(String name)
	{
		return (Table) findByName(getTables(), name);
	}

	/**
	 * @return the table with this name in the schema; any schema when schemaName is null.
	 */
	public Table getTable(String name, String schemaName)
	{
		Enumeration	tableEnum = getTables().elements();

		while (tableEnum.hasMoreElements())
		{
			Table	table = (Table) tableEnum.nextElement();

			if (table.getName().equals(name) &&
				(schemaName == null || schemaName.equals(table.getSchemaName())))
				return table;
		}

		return null;
	}

	public Table getTableForId(String id)
	{
		return (Table) findById(getTables(), id);
	}

	public View getViewForId(String id)
	{
		return (View) findById(getViews(), id);
	}

	/**
	 * Adds a new table and shows it in the tree.
	 */
	public void addTable(Table table)
	{
		getTables().addElement(table);

		DefaultTreeModel	model = getTreeModel();
		Descriptor					group = table.getTreeGroup();
		int					index = group.getIndex(table);

		if (model != null && index != -1)
			model.nodesWereInserted(group, new int[] { index });
	}

	/**
	 * Takes a table out of the database's tables and out of the tree.
	 */
	public void removeTable(Table table)
	{
		Descriptor		group = table.getTreeGroup();
		int		index = group.getIndex(table);

		getTables().removeElement(table);

		DefaultTreeModel	model = getTreeModel();

		if (model != null && index != -1)
			model.nodesWereRemoved(group, new int[] { index }, new Object[] { table });
	}

	/**
	 * Reads the columns of a table or view through the domain connection.
	 */
	public Vector getColumns(TableDescriptor columnHolder)
	{
		boolean	wasSaved = columnHolder.isSaved();

		Vector	columns = domainConnection.getColumns(columnHolder);

		// Building a column records its fields, which marks a saved holder changed. Reading the
		// catalog changes nothing, so a saved holder is saved again.
		if (wasSaved && !columnHolder.isSaved())
			columnHolder.setStatus(SAVED);

		return columns;
	}

	/**
	 * @return the names of the column types the database offers.
	 */
	public VectorArray getColumnTypes()
	{
		if (columnTypes == null)
		{
			VectorArray	types = new VectorArray();

			// The engine's own type names; any other JDBC source reports its types itself.
			if (getJdbcConnection() instanceof db2j.ad.EngineDomainConnection)
			{
				for (int n = 0; n < db2j.ad.EngineDomainConnection.cloudscapeTypes.length; n++)
					types.add(db2j.ad.EngineDomainConnection.cloudscapeTypes[n]);
			}
			else
			{
				Enumeration	typeEnum = getJdbcConnection().getColumnTypes().elements();

				while (typeEnum.hasMoreElements())
					types.add(typeEnum.nextElement());
			}

			columnTypes = types;
		}

		return columnTypes;
	}

	/**
	 * @return Table.LOCK_LEVEL_ROW or Table.LOCK_LEVEL_TABLE as the catalog gives for the table,
	 *			Table.LOCK_LEVEL_DEFAULT for anything else.
	 */
	public byte getTableLockLevel(Table table) throws Exception
	{
		char	granularity = getJdbcConnection().getTableLockGranularityForId(table.getId());

		if (granularity == 'R')
			return Table.LOCK_LEVEL_ROW;
		if (granularity == 'T')
			return Table.LOCK_LEVEL_TABLE;

		return Table.LOCK_LEVEL_DEFAULT;
	}

	/**
	 * @param kind	1 index, 2 key, 3 check.
	 * @return base followed by the lowest number that no index, key or check (as kind says) of
	 *			the database's tables has as its name.
	 */
	public String getUniqueSubItemName(String base, int kind)
	{
		Vector	names = new Vector();
		Enumeration	tableEnum = getTables().elements();

		while (tableEnum.hasMoreElements())
		{
			Table	table = (Table) tableEnum.nextElement();
			Vector	items;

			if (kind == 1)
				items = table.getIndexes();
			else if (kind == 2)
				items = table.getKeys();
			else
				items = table.getChecks();

			for (int i = 0; i < items.size(); i++)
				names.addElement(((Descriptor) items.elementAt(i)).getName());
		}

		int		number = 1;

		while (names.contains(base + number))
			number++;

		return base + number;
	}

	//	Schemas

	public Vector getSchemas()
	{
		if (schemas == null)
		{
			schemas = domainConnection.getSchemas();
			setParents(schemas, this);
		}

		return schemas;
	}

	/**
	 * Sets the schemas; null makes the next getSchemas read them again.
	 */
	public void setSchemas(Vector schemas)
	{
		this.schemas = schemas;
	}

	public Schema getSchemaForName(String name)
	{
		return (Schema) findByName(getSchemas(), name);
	}

	/**
	 * @return the id of the schema with this name, or null.
	 */
	public String getSchemaIdForName(String name)
	{
		Schema	schema = getSchemaForName(name);

		if (schema == null)
			return null;

		return schema.getId();
	}

	//	Other objects

	/**
	 * @return the stored statements shown: all of them while system statements are shown, else
	 *			those that are not system statements.
	 */
	public Vector getStoredStatements()
	{
		if (storedStatements == null)
		{
			if (showSystemStoredStatements)
				storedStatements = getJdbcConnection().getStoredStatementsAll();
			else
				storedStatements = getJdbcConnection().getStoredStatementsNonSystem();

			setParents(storedStatements, storedStatementsGroup);
		}

		return storedStatements;
	}

	public StoredStatement getStoredStatementForId(String id)
	{
		return (StoredStatement) findById(getStoredStatements(), id);
	}

	public Alias getAliasForId(String id)
	{
		if (aliases == null)
		{
			aliases = getJdbcConnection().getAliases();
			setParents(aliases, this);
		}

		return (Alias) findById(aliases, id);
	}

	private Vector getJarFiles()
	{
		if (jarFiles == null)
		{
			jarFiles = getJdbcConnection().getJarFiles();
			setParents(jarFiles, this);
		}

		return jarFiles;
	}

	public JarFile getJarFile(String name)
	{
		return (JarFile) findByName(getJarFiles(), name);
	}

	public JarFile getJarFileForId(String id)
	{
		return (JarFile) findById(getJarFiles(), id);
	}

	public Trigger getTriggerForId(String id)
	{
		if (triggers == null)
		{
			triggers = getJdbcConnection().getTriggers();
			setParents(triggers, this);
		}

		return (Trigger) findById(triggers, id);
	}

	public void addPublication(Publication publication)
	{
		publications.addElement(publication);

		if (publication.getParent() == null)
			publication.setParent(this);
	}

	private static Descriptor findById(Vector nodes, String id)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			Descriptor	node = (Descriptor) nodes.elementAt(i);

			if (id != null && id.equals(node.getId()))
				return node;
		}

		return null;
	}

	private static Descriptor findByName(Vector nodes, String name)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			Descriptor	node = (Descriptor) nodes.elementAt(i);

			if (name != null && name.equals(node.getName()))
				return node;
		}

		return null;
	}
}
