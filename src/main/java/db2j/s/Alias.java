package db2j.s;

/**
 * An alias: a Java method made callable from SQL, as a function or a procedure.
 */
public class Alias extends BaseDescriptor
{
	/** The alias type of the catalog: 'F' function, 'P' procedure. */
	protected	String	aliasType;

	/** The class of the Java method. */
	protected	String	javaClassName;

	/** The method name followed by the signature, as the catalog gives it. */
	protected	String	aliasInfo;

	/**
	 * An alias read from the catalog (rows of "MethodAliases": domainid, name, schemaName,
	 * schemaid, javaClassName, aliasType, aliasInfo).
	 */
	public Alias(db2j.ad.a row, Database db)
	{
		setParent(db);
		setId((String) row.getObject("domainid"));
		name = (String) row.getObject("name");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));
		aliasType = (String) row.getObject("aliasType");
		javaClassName = (String) row.getObject("javaClassName");
		aliasInfo = (String) row.getObject("aliasInfo");
	}

	public boolean isProcedure()
	{
		return "P".equals(aliasType);
	}

	/**
	 * @return the CREATE FUNCTION or CREATE PROCEDURE statement of the method; "" when its class
	 *			or signature is not known.
	 */
	public String getCreateString()
	{
		if (getName() == null || javaClassName == null || aliasInfo == null)
			return "";

		int		paren = aliasInfo.indexOf('(');

		return (isProcedure() ? "CREATE PROCEDURE " : "CREATE FUNCTION ") + getDelimitedNameWithSchema() +
			aliasInfo.substring(paren) + " EXTERNAL NAME '" + javaClassName + "." + aliasInfo.substring(0, paren) + "'";
	}

	public String getDropString()
	{
		if (getName() == null)
			return "";

		return (isProcedure() ? "DROP PROCEDURE " : "DROP FUNCTION ") + getDelimitedNameWithSchema();
	}
}
