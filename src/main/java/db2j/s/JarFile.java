package db2j.s;

/**
 * A jar file stored in the database.
 */
public class JarFile extends BaseDescriptor
{
	/** Generation of the stored jar; each replace makes a new one. */
	protected	String	generationId;

	/** The local file to install or replace the jar from. */
	protected	String	filePath;

	/**
	 * A jar file read from the catalog (rows of "JarFiles": domainid, name, schemaName, schemaid,
	 * generationId).
	 */
	public JarFile(db2j.ad.a row, Database db)
	{
		setParent(db);
		setId((String) row.getObject("domainid"));
		name = (String) row.getObject("name");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));

		Object generation = row.getObject("generationId");
		if (generation != null)
			generationId = generation.toString();
		setStatus(SAVED);
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String path)
	{
		filePath = path;
	}

	/**
	 * @return the name the database saved the jar under: the jar name followed by ".jar.G" and
	 *			its generation, e.g. "app.jar.G3".
	 */
	public String getSavedPath()
	{
		return getName() + ".jar.G" + generationId;
	}
}
