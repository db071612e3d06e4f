package db2j.s;

/**
 * Base of the model objects that live in a schema (tables, views, columns, keys, indexes, ...).
 */
public class BaseDescriptor extends Descriptor
{
	/** DROP rules, indexed by dropRule. */
	public	static	final	String[]	dropRules = {"RESTRICT", "CASCADE"};

	/** Index into dropRules used by the drop statement. */
	public	int	dropRule = 0;

	/** The schema name. */
	protected	String	schemaName;

	/** The schema id. */
	protected	String	schemaId;

	public String getSchemaName()
	{
		return schemaName;
	}

	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}

	public String getSchemaId()
	{
		return schemaId;
	}

	public void setSchemaId(String id)
	{
		schemaId = id;
	}

	/**
	 * @return the schema node of the database with this object's schema name, or null.
	 */
	public Schema getSchema()
	{
		Database	database = getDatabase();

		if (database == null)
			return null;

		return database.getSchemaForName(schemaName);
	}

	/**
	 * @return the table this object belongs to (the first Table up the parent chain), or null.
	 */
	public Table getTable()
	{
		Descriptor	node = parent;

		while (node != null && !(node instanceof Table))
			node = node.parent;

		return (Table) node;
	}

	/**
	 * @return the quoted schema name and the quoted name, as schema.name; only the quoted name
	 *			when there is no schema name.
	 */
	public String getDelimitedNameWithSchema()
	{
		return withSchema(getDelimitedName());
	}

	/**
	 * @return like getDelimitedNameWithSchema, with the name as it was before it was changed.
	 */
	public String getOldDelimitedNameWithSchema()
	{
		return withSchema(quoteIdentifier((String) getOldValue(Descriptor.fNAME)));
	}

	private String withSchema(String delimitedName)
	{
		if (schemaName == null || schemaName.length() == 0)
			return delimitedName;

		return quoteIdentifier(schemaName) + "." + delimitedName;
	}
}
