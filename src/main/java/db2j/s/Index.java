package db2j.s;

import java.util.Vector;

/**
 * An index of a table. It hangs in the indexes group of its table and knows its columns by
 * their column numbers.
 */
public class Index extends BaseDescriptor
{
	public	static	final	String	UNIQUE = "Unique";
	public	static	final	String	NON_UNIQUE = "Non-unique";

	/** The type a new index gets. */
	public	static	final	String	DEFAULT_TYPE = NON_UNIQUE;

	protected	String	type = DEFAULT_TYPE;
	protected	boolean	unique;

	/** True for an index the database keeps for a constraint; it is not created or dropped itself. */
	protected	boolean	isConstraint;

	protected	int[]	columnNumbers = new int[0];
	protected	Vector	columnObjects;

	public Index()
	{
	}

	/**
	 * An index read from the catalog (rows of "Indexes" / "IndexesByTableId"); it adds itself to
	 * the indexes of table.
	 */
	public Index(db2j.ad.a row, Table table)
	{
		setParent(table.getIndexesGroup());
		setId((String) row.getObject("domainid"));
		name = (String) row.getObject("indexName");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));

		String descriptor = (String) row.getObject("descriptor");
		setUnique(descriptor.startsWith("UNIQUE"));
		setType(unique ? UNIQUE : NON_UNIQUE);
		setColumnNumbers(Key.parseColumnNumbers(descriptor));
		table.addIndex(this);
	}

	/**
	 * A new index of table; the caller adds it to the table.
	 */
	public Index(String name, Table table)
	{
		this.name = name;
		setParent(table.getIndexesGroup());
		setSchemaName(table.getSchemaName());
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public boolean isDefaultType()
	{
		return DEFAULT_TYPE.equals(type);
	}

	public void setUnique(boolean unique)
	{
		this.unique = unique;
	}

	public void setIsConstraint(boolean isConstraint)
	{
		this.isConstraint = isConstraint;
	}

	public void setColumnNumbers(int[] numbers)
	{
		columnNumbers = numbers;
		columnObjects = null;
	}

	/**
	 * @return the index's columns (ColumnDescriptor) of its table, in index order.
	 */
	public Vector getColumnObjects()
	{
		if (columnObjects == null)
			columnObjects = getTable().getColumnObjects(columnNumbers);

		return columnObjects;
	}

	/**
	 * @return "CREATE [UNIQUE] INDEX name ON t (columns)", or "" for a constraint's index and
	 *			while the index has no name or no columns.
	 */
	public String getCreateString()
	{
		Vector columns = getColumnObjects();

		if (isConstraint || getName() == null || columns.size() == 0)
			return "";

		return "CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + getDelimitedNameWithSchema() +
				"\n   ON " + getTable().getDelimitedNameWithSchema() + " (" + Key.getColumnList(columns) + ")";
	}

	public String getDropString()
	{
		if (isConstraint || getName() == null)
			return "";

		return "DROP INDEX " + getDelimitedNameWithSchema();
	}
}
