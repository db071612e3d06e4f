package db2j.s;

/**
 * A stored statement: an SQL statement kept in the database under a name.
 */
public class StoredStatement extends BaseDescriptor
{
	/** The SQL text of the statement. */
	protected	String	text;

	/**
	 * A stored statement read from the catalog (rows of "StoredStatementsAll" /
	 * "StoredStatementsNonSystem": domainid, name, schemaName, schemaid, text).
	 */
	public StoredStatement(db2j.ad.a row, Database db)
	{
		setParent(db);
		setId((String) row.getObject("domainid"));
		name = (String) row.getObject("name");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));
		text = (String) row.getObject("text");
		setStatus(SAVED);
	}

	public String getCreateString()
	{
		if (getName() == null || text == null)
			return "";

		return "CREATE STATEMENT " + getDelimitedNameWithSchema() + "\n   AS " + text;
	}

	public String getDropString()
	{
		if (getName() == null)
			return "";

		return "DROP STATEMENT " + getDelimitedNameWithSchema();
	}
}
