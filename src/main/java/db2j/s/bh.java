package db2j.s;

/**
 * An alias: a Java method made callable from SQL, as a function or a procedure.
 */
public class bh extends i
{
	/** The alias type of the catalog: 'F' function, 'P' procedure. */
	protected	String	aliasType;

	/**
	 * An alias read from the catalog (rows of "MethodAliases": domainid, name, schemaName,
	 * schemaid, javaClassName, aliasType, aliasInfo).
	 */
	public bh(db2j.ad.a row, d db)
	{
		setParent(db);
		setId((String) row.getObject("domainid"));
		e = (String) row.getObject("name");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));
		aliasType = (String) row.getObject("aliasType");
	}

	public boolean isProcedure()
	{
		return "P".equals(aliasType);
	}

	public String getDropString()
	{
		if (getName() == null)
			return "";

		return (isProcedure() ? "DROP PROCEDURE " : "DROP FUNCTION ") + getDelimitedNameWithSchema();
	}
}
