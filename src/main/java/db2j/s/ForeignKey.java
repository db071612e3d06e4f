package db2j.s;

import java.util.Vector;

/**
 * A foreign key: a key of its table that references a primary or unique key of a table.
 */
public class ForeignKey extends Key
{
	protected	Key		referencedKey;
	protected	String	referencedKeyName;
	protected	String	referencedKeySchemaName;

	/** Id of the referenced key's table, when read from the catalog. */
	protected	String	referencedTableId;

	public ForeignKey()
	{
		type = FOREIGN_KEY;
	}

	/**
	 * A foreign key read from the catalog (rows of "ForeignKeys" / "ForeignKeysByTableId", one
	 * per constraint); it adds itself to the keys of table.
	 */
	public ForeignKey(db2j.ad.a row, Table table)
	{
		type = FOREIGN_KEY;
		setParent(table.getKeysGroup());
		setFromRow(row);
		referencedKeyName = (String) row.getObject("referencedKeyName");
		referencedKeySchemaName = (String) row.getObject("referencedKeySchemaName");
		referencedTableId = (String) row.getObject("referencedTableId");
		table.addKey(this);
	}

	/**
	 * @return the referenced key; read from the catalog, it is looked up on first use in the
	 *			keys of the referenced table. Null when it can't be found.
	 */
	public Key getReferencedKey()
	{
		if (referencedKey == null && referencedTableId != null)
		{
			Table table = getDatabase().getTableForId(referencedTableId);

			if (table != null)
				referencedKey = table.getKeyForName(referencedKeyName);
		}
		return referencedKey;
	}

	public void setReferencedKey(Key key)
	{
		referencedKey = key;
	}

	public String getReferencedKeyName()
	{
		return referencedKeyName;
	}

	public void setReferencedKeyName(String name)
	{
		referencedKeyName = name;
	}

	public String getReferencedKeySchemaName()
	{
		return referencedKeySchemaName;
	}

	public void setReferencedKeySchemaName(String name)
	{
		referencedKeySchemaName = name;
	}

	/**
	 * @return "ALTER TABLE t ADD CONSTRAINT name FOREIGN KEY (columns) REFERENCES t2 (columns2)",
	 *			or "" while the key has no name, no columns or no referenced key.
	 */
	public String getCreateString()
	{
		Vector	columns = getColumnObjects();
		Key		key = getReferencedKey();

		if (getName() == null || columns.size() == 0 || key == null)
			return "";

		return "ALTER TABLE " + getTable().getDelimitedNameWithSchema() +
				"\n   ADD CONSTRAINT " + getDelimitedName() +
				" FOREIGN KEY (" + getColumnList(columns) + ")" +
				"\n   REFERENCES " + key.getTable().getDelimitedNameWithSchema() +
				" (" + getColumnList(key.getColumnObjects()) + ")";
	}
}
