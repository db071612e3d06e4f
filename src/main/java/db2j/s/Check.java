package db2j.s;

/**
 * A check constraint of a table. It hangs in the checks group of its table.
 */
public class Check extends BaseDescriptor
{
	/** The condition, in parentheses as the catalog keeps it, e.g. "(QTY > 0)". */
	protected	String	definition;

	/**
	 * A check read from the catalog (rows of "Checks" / "ChecksByTableId"); it adds itself to
	 * the checks of table.
	 */
	public Check(db2j.ad.a row, Table table)
	{
		setParent(table.getChecksGroup());
		setId((String) row.getObject("domainid"));
		name = (String) row.getObject("checkName");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));
		definition = (String) row.getObject("checkDefinition");
		table.addCheck(this);
	}

	/**
	 * A new check of table; the caller adds it to the table.
	 */
	public Check(String name, Table table)
	{
		this.name = name;
		setParent(table.getChecksGroup());
		setSchemaName(table.getSchemaName());
	}

	public void setDefinition(String definition)
	{
		this.definition = definition;
	}

	/**
	 * @return "ALTER TABLE t ADD CONSTRAINT name CHECK (condition)", or "" while the check has
	 *			no name or no condition.
	 */
	public String getCreateString()
	{
		if (getName() == null || definition == null || definition.trim().length() == 0)
			return "";

		return "ALTER TABLE " + getTable().getDelimitedNameWithSchema() +
				"\n   ADD CONSTRAINT " + getDelimitedName() + " CHECK " + definition;
	}

	public String getDropString()
	{
		if (getName() == null)
			return "";

		return "ALTER TABLE " + getTable().getDelimitedNameWithSchema() +
				"\n   DROP CONSTRAINT " + getDelimitedName();
	}
}
