package db2j.s;

import java.util.Vector;

/**
 * A key of a table: a primary key or a unique key; foreign keys are ForeignKey. It hangs in the keys
 * group of its table and knows its columns by their column numbers.
 */
public class Key extends BaseDescriptor
{
	public	static	final	String	PRIMARY_KEY = "Primary Key";
	public	static	final	String	FOREIGN_KEY = "Foreign Key";
	public	static	final	String	UNIQUE_KEY = "Unique";

	protected	String	type = PRIMARY_KEY;

	/** The numbers of the key's columns, in key order. */
	protected	int[]	columnNumbers = new int[0];

	/** The column objects of columnNumbers, found on first use. */
	protected	Vector	columnObjects;

	public Key()
	{
	}

	/**
	 * A key read from the catalog (rows of "Keys" / "KeysByTableId"); it adds itself to the
	 * keys of table.
	 */
	public Key(db2j.ad.a row, Table table)
	{
		setParent(table.getKeysGroup());
		setFromRow(row);
		type = "P".equals(row.getObject("keyType")) ? PRIMARY_KEY : UNIQUE_KEY;
		table.addKey(this);
	}

	/**
	 * A new key of table; the caller adds it to the table.
	 */
	public Key(String name, Table table)
	{
		this.name = name;
		setParent(table.getKeysGroup());
		setSchemaName(table.getSchemaName());
	}

	/**
	 * Reads the columns the key rows share: domainid, keyName or constraintName (column 3),
	 * schemaName, schemaid and the index descriptor giving the column numbers.
	 */
	protected void setFromRow(db2j.ad.a row)
	{
		setId((String) row.getObject("domainid"));
		name = (String) row.getObject(3);
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));
		setColumnNumbers(parseColumnNumbers((String) row.getObject("descriptor")));
	}

	/**
	 * @return the column numbers listed in an index descriptor of the catalog, such as
	 *			"UNIQUE BTREE (4 DESC, 6)" (giving 4 and 6).
	 */
	static int[] parseColumnNumbers(String descriptor)
	{
		if (descriptor == null || descriptor.indexOf('(') == -1)
			return new int[0];

		String	list = descriptor.substring(descriptor.indexOf('(') + 1, descriptor.lastIndexOf(')'));
		Vector	numbers = new Vector();
		int		start = 0;

		while (start <= list.length())
		{
			int end = list.indexOf(',', start);
			if (end == -1)
				end = list.length();

			String item = list.substring(start, end).trim();
			int blank = item.indexOf(' ');
			if (blank != -1)
				item = item.substring(0, blank);
			if (item.length() > 0)
				numbers.addElement(Integer.valueOf(item));

			start = end + 1;
		}

		int[] result = new int[numbers.size()];
		for (int n = 0; n < result.length; n++)
			result[n] = ((Integer) numbers.elementAt(n)).intValue();
		return result;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public boolean isPrimaryKey()
	{
		return PRIMARY_KEY.equals(type);
	}

	public void setColumnNumbers(int[] numbers)
	{
		columnNumbers = numbers;
		columnObjects = null;
	}

	/**
	 * @return the key's columns (ColumnDescriptor) of its table, in key order.
	 */
	public Vector getColumnObjects()
	{
		if (columnObjects == null)
			columnObjects = getTable().getColumnObjects(columnNumbers);

		return columnObjects;
	}

	public boolean isColumnUsed(ColumnDescriptor column)
	{
		for (int n = 0; n < columnNumbers.length; n++)
			if (columnNumbers[n] == column.getColumnNumber())
				return true;

		return false;
	}

	/**
	 * @return the quoted names of columns, separated by commas.
	 */
	static String getColumnList(Vector columns)
	{
		StringBuffer result = new StringBuffer();

		for (int n = 0; n < columns.size(); n++)
		{
			if (n > 0)
				result.append(", ");
			result.append(((ColumnDescriptor) columns.elementAt(n)).getDelimitedName());
		}
		return result.toString();
	}

	/**
	 * @return "ALTER TABLE t ADD CONSTRAINT name PRIMARY KEY (columns)" (or UNIQUE), or "" while
	 *			the key has no name or no columns.
	 */
	public String getCreateString()
	{
		Vector columns = getColumnObjects();

		if (getName() == null || columns.size() == 0)
			return "";

		return "ALTER TABLE " + getTable().getDelimitedNameWithSchema() +
				"\n   ADD CONSTRAINT " + getDelimitedName() +
				(isPrimaryKey() ? " PRIMARY KEY (" : " UNIQUE (") + getColumnList(columns) + ")";
	}

	public String getDropString()
	{
		if (getName() == null)
			return "";

		return "ALTER TABLE " + getTable().getDelimitedNameWithSchema() +
				"\n   DROP CONSTRAINT " + getDelimitedName();
	}
}
