package db2j.ad;

import com.ibm.db2j.tools.i18n.AppUI;
import com.ibm.db2j.util.JDBCDisplayUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The named catalog statements of one connection: name -> SQL text -> prepared statement (made
 * on first use and kept). A name that was never registered is taken as SQL text itself.
 *
 * A statement may also be stored in the database, in schema SYSVISUAL under its name
 * (createStoredPreparedStatement); getStoredPreparedStatement then runs that stored copy. A
 * database that cannot store statements refuses the CREATE STATEMENT; the name then counts as
 * checked and its text is run directly.
 *
 * The catalog statements are written for the system tables of schema SYS. Ids are CHAR(36)
 * strings; the rows of "Columns", "Keys", "ForeignKeys", "Indexes" and "Checks" come sorted by
 * table id (column 1). The layouts read by the model constructors are:
 *	TablesAndViews, Tables, Views: 1 table id, 2 name, 3 schema name, 4 table type ('T' table,
 *		'S' system table, 'V' view), 5 lock granularity ('R' row, 'T' table).
 *	Columns, ColumnsByTableId: 1 table id, 2 column name, 3 column number, 4 type name, 5 length,
 *		6 precision, 7 scale, 8 nullable, 9 default, 10 default id, 11 next auto-increment value
 *		(the identity's next value, null for other columns), 12 auto-increment start,
 *		13 auto-increment increment (see db2j.s.ColumnDescriptor).
 *	Keys, KeysByTableId: tableid, domainid, keyName, schemaName, schemaid, keyType ('P' primary,
 *		'U' unique), descriptor (the index description, e.g. "UNIQUE BTREE (1, 2)").
 *	ForeignKeys, ForeignKeysByTableId: tableid, domainid, constraintName (column 3), schemaName,
 *		schemaid, descriptor, referencedKeyName, referencedKeySchemaName, referencedTableId.
 *	Indexes, IndexesByTableId: tableid, domainid, indexName, schemaName, schemaid, descriptor.
 *	Checks, ChecksByTableId: tableid, domainid, checkName, schemaName, schemaid, checkDefinition.
 *	MethodAliases: domainid, name, schemaName, schemaid, javaClassName, aliasType ('F' function,
 *		'P' procedure), aliasInfo (the method name and signature, e.g. "abs("X" INTEGER) RETURNS ...").
 *	StoredStatementsAll, StoredStatementsNonSystem: domainid, name, schemaName, schemaid, text.
 *	JarFiles: domainid, name, schemaName, schemaid, generationId.
 *	Triggers, TriggerByTriggerName: domainid, name, schemaName, schemaid, state ('E' enabled,
 *		'D' disabled).
 */
public class CatalogStatements
{
	/** Registered SQL text by statement name. */
	protected Hashtable texts = new Hashtable();

	/** Prepared statements by statement name. */
	protected Hashtable prepared = new Hashtable();

	/** The names checked for a stored copy: Boolean.TRUE when the stored copy exists. */
	protected Hashtable checked = new Hashtable();

	/** Prepared statements that run the stored copies, by statement name. */
	protected Hashtable storedPrepared = new Hashtable();

	protected Connection con;

	/** True when the connection goes through the network client. */
	protected boolean network;

	private Thread preparer;

	public CatalogStatements(Connection con) throws Exception
	{
		this.con = con;
		// The network client's URLs name a host ("jdbc:derby://host:port/db").
		network = con.getMetaData().getURL().startsWith("jdbc:derby://");
		addCatalogStatements();
	}

	/**
	 * Registers the SQL text of every catalog statement name.
	 */
	protected void addCatalogStatements()
	{
		String tables = "SELECT T.TABLEID, T.TABLENAME, S.SCHEMANAME, T.TABLETYPE, T.LOCKGRANULARITY " +
			"FROM SYS.SYSTABLES T, SYS.SYSSCHEMAS S WHERE T.SCHEMAID = S.SCHEMAID ";
		String order = " ORDER BY S.SCHEMANAME, T.TABLENAME";

		texts.put("Schemas", "SELECT SCHEMAID AS \"domainid\", SCHEMANAME AS \"name\" FROM SYS.SYSSCHEMAS ORDER BY SCHEMANAME");
		texts.put("SchemaByName", "SELECT SCHEMAID AS \"domainid\" FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = ?");

		texts.put("TablesAndViews", tables + "AND T.TABLETYPE IN ('T', 'S', 'V')" + order);
		texts.put("Tables", tables + "AND T.TABLETYPE = 'S'" + order);
		texts.put("Views", tables + "AND T.TABLETYPE = 'V'" + order);
		texts.put("ViewDefByTableId", "SELECT VIEWDEFINITION AS \"viewdefinition\" FROM SYS.SYSVIEWS WHERE TABLEID = ?");
		texts.put("LockGranularityByTableId", "SELECT LOCKGRANULARITY AS \"lockgranularity\" FROM SYS.SYSTABLES WHERE TABLEID = ?");
		texts.put("TableByTableNameAndSchemaName", "SELECT T.TABLEID AS \"domainid\", T.SCHEMAID AS \"schemaid\" " +
			"FROM SYS.SYSTABLES T, SYS.SYSSCHEMAS S WHERE T.SCHEMAID = S.SCHEMAID AND T.TABLETYPE = 'T' " +
			"AND T.TABLENAME = ? AND S.SCHEMANAME = ?");
		texts.put("ViewByViewNameAndSchemaName", "SELECT T.TABLEID AS \"domainid\", T.SCHEMAID AS \"schemaid\" " +
			"FROM SYS.SYSTABLES T, SYS.SYSSCHEMAS S WHERE T.SCHEMAID = S.SCHEMAID AND T.TABLETYPE = 'V' " +
			"AND T.TABLENAME = ? AND S.SCHEMANAME = ?");

		texts.put("Columns", columnsSql("", " ORDER BY TABLEID, COLUMNNUMBER"));
		texts.put("ColumnsByTableId", columnsSql(" WHERE C.REFERENCEID = ?", " ORDER BY COLUMNNUMBER"));

		String keys = "SELECT C.TABLEID AS \"tableid\", C.CONSTRAINTID AS \"domainid\", C.CONSTRAINTNAME AS \"keyName\", " +
			"S.SCHEMANAME AS \"schemaName\", C.SCHEMAID AS \"schemaid\", C.TYPE AS \"keyType\", " +
			"CAST(G.DESCRIPTOR AS VARCHAR(1000)) AS \"descriptor\" " +
			"FROM SYS.SYSCONSTRAINTS C, SYS.SYSSCHEMAS S, SYS.SYSKEYS K, SYS.SYSCONGLOMERATES G " +
			"WHERE C.SCHEMAID = S.SCHEMAID AND K.CONSTRAINTID = C.CONSTRAINTID AND G.CONGLOMERATEID = K.CONGLOMERATEID";
		texts.put("Keys", keys + " ORDER BY C.TABLEID, C.TYPE, C.CONSTRAINTNAME");
		texts.put("KeysByTableId", keys + " AND C.TABLEID = ? ORDER BY C.TYPE, C.CONSTRAINTNAME");

		String foreignKeys = "SELECT C.TABLEID AS \"tableid\", C.CONSTRAINTID AS \"domainid\", C.CONSTRAINTNAME AS \"constraintName\", " +
			"S.SCHEMANAME AS \"schemaName\", C.SCHEMAID AS \"schemaid\", CAST(G.DESCRIPTOR AS VARCHAR(1000)) AS \"descriptor\", " +
			"R.CONSTRAINTNAME AS \"referencedKeyName\", RS.SCHEMANAME AS \"referencedKeySchemaName\", " +
			"R.TABLEID AS \"referencedTableId\" " +
			"FROM SYS.SYSCONSTRAINTS C, SYS.SYSSCHEMAS S, SYS.SYSFOREIGNKEYS F, SYS.SYSCONGLOMERATES G, " +
			"SYS.SYSCONSTRAINTS R, SYS.SYSSCHEMAS RS " +
			"WHERE C.SCHEMAID = S.SCHEMAID AND F.CONSTRAINTID = C.CONSTRAINTID AND G.CONGLOMERATEID = F.CONGLOMERATEID " +
			"AND R.CONSTRAINTID = F.KEYCONSTRAINTID AND RS.SCHEMAID = R.SCHEMAID";
		texts.put("ForeignKeys", foreignKeys + " ORDER BY C.TABLEID, C.CONSTRAINTNAME");
		texts.put("ForeignKeysByTableId", foreignKeys + " AND C.TABLEID = ? ORDER BY C.CONSTRAINTNAME");

		String indexes = "SELECT G.TABLEID AS \"tableid\", G.CONGLOMERATEID AS \"domainid\", G.CONGLOMERATENAME AS \"indexName\", " +
			"S.SCHEMANAME AS \"schemaName\", G.SCHEMAID AS \"schemaid\", CAST(G.DESCRIPTOR AS VARCHAR(1000)) AS \"descriptor\" " +
			"FROM SYS.SYSCONGLOMERATES G, SYS.SYSSCHEMAS S " +
			"WHERE G.SCHEMAID = S.SCHEMAID AND G.ISINDEX = TRUE AND G.ISCONSTRAINT = FALSE";
		texts.put("Indexes", indexes + " ORDER BY G.TABLEID, G.CONGLOMERATENAME");
		texts.put("IndexesByTableId", indexes + " AND G.TABLEID = ? ORDER BY G.CONGLOMERATENAME");

		String checks = "SELECT C.TABLEID AS \"tableid\", C.CONSTRAINTID AS \"domainid\", C.CONSTRAINTNAME AS \"checkName\", " +
			"S.SCHEMANAME AS \"schemaName\", C.SCHEMAID AS \"schemaid\", K.CHECKDEFINITION AS \"checkDefinition\" " +
			"FROM SYS.SYSCONSTRAINTS C, SYS.SYSSCHEMAS S, SYS.SYSCHECKS K " +
			"WHERE C.SCHEMAID = S.SCHEMAID AND K.CONSTRAINTID = C.CONSTRAINTID";
		texts.put("Checks", checks + " ORDER BY C.TABLEID, C.CONSTRAINTNAME");
		texts.put("ChecksByTableId", checks + " AND C.TABLEID = ? ORDER BY C.CONSTRAINTNAME");

		// Functions and procedures outside the system schemas.
		texts.put("MethodAliases", "SELECT A.ALIASID AS \"domainid\", A.ALIAS AS \"name\", S.SCHEMANAME AS \"schemaName\", " +
			"A.SCHEMAID AS \"schemaid\", A.JAVACLASSNAME AS \"javaClassName\", A.ALIASTYPE AS \"aliasType\", " +
			"CAST(A.ALIASINFO AS VARCHAR(32672)) AS \"aliasInfo\" " +
			"FROM SYS.SYSALIASES A, SYS.SYSSCHEMAS S WHERE A.SCHEMAID = S.SCHEMAID AND A.ALIASTYPE IN ('F', 'P') " +
			"AND S.SCHEMANAME NOT LIKE 'SYS%' AND S.SCHEMANAME <> 'SQLJ' ORDER BY S.SCHEMANAME, A.ALIAS");
		texts.put("AliasBySchemaNameAndAliasName", "SELECT A.ALIASID AS \"domainid\", A.SCHEMAID AS \"schemaid\" " +
			"FROM SYS.SYSALIASES A, SYS.SYSSCHEMAS S WHERE A.SCHEMAID = S.SCHEMAID AND A.ALIAS = ? AND S.SCHEMANAME = ?");

		String statements = "SELECT T.STMTID AS \"domainid\", T.STMTNAME AS \"name\", S.SCHEMANAME AS \"schemaName\", " +
			"T.SCHEMAID AS \"schemaid\", T.TEXT AS \"text\" FROM SYS.SYSSTATEMENTS T, SYS.SYSSCHEMAS S WHERE T.SCHEMAID = S.SCHEMAID";
		texts.put("StoredStatementsAll", statements + " ORDER BY S.SCHEMANAME, T.STMTNAME");
		// The system schemas, and SYSVISUAL with this program's own statements, start with SYS;
		// the statements of trigger actions (type 'T') belong to their triggers.
		texts.put("StoredStatementsNonSystem", statements + " AND S.SCHEMANAME NOT LIKE 'SYS%' AND T.TYPE <> 'T' " +
			"ORDER BY S.SCHEMANAME, T.STMTNAME");
		texts.put("StatementByStatementNameAndSchemaName", "SELECT T.STMTID AS \"domainid\", T.SCHEMAID AS \"schemaid\" " +
			"FROM SYS.SYSSTATEMENTS T, SYS.SYSSCHEMAS S WHERE T.SCHEMAID = S.SCHEMAID AND T.STMTNAME = ? AND S.SCHEMANAME = ?");
		texts.put("StatementTextByName", "SELECT T.TEXT FROM SYS.SYSSTATEMENTS T, SYS.SYSSCHEMAS S " +
			"WHERE T.SCHEMAID = S.SCHEMAID AND S.SCHEMANAME = 'SYSVISUAL' AND T.STMTNAME = ?");

		texts.put("JarFiles", "SELECT F.FILEID AS \"domainid\", F.FILENAME AS \"name\", S.SCHEMANAME AS \"schemaName\", " +
			"F.SCHEMAID AS \"schemaid\", F.GENERATIONID AS \"generationId\" " +
			"FROM SYS.SYSFILES F, SYS.SYSSCHEMAS S WHERE F.SCHEMAID = S.SCHEMAID ORDER BY S.SCHEMANAME, F.FILENAME");
		texts.put("JarFilesBySchemaNameAndFileName", "SELECT F.FILEID AS \"domainid\", F.SCHEMAID AS \"schemaid\" " +
			"FROM SYS.SYSFILES F, SYS.SYSSCHEMAS S WHERE F.SCHEMAID = S.SCHEMAID AND F.FILENAME = ? AND S.SCHEMANAME = ?");

		String triggers = "SELECT G.TRIGGERID AS \"domainid\", G.TRIGGERNAME AS \"name\", S.SCHEMANAME AS \"schemaName\", " +
			"G.SCHEMAID AS \"schemaid\", G.STATE AS \"state\" " +
			"FROM SYS.SYSTRIGGERS G, SYS.SYSSCHEMAS S WHERE G.SCHEMAID = S.SCHEMAID";
		texts.put("Triggers", triggers + " ORDER BY S.SCHEMANAME, G.TRIGGERNAME");
		texts.put("TriggerByTriggerName", triggers + " AND G.TRIGGERNAME = ?");

		texts.put("DatabaseProp", "SELECT SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY(?) AS \"value\" FROM SYSIBM.SYSDUMMY1");
	}

	/**
	 * The column rows (layout in the class comment). The type text of the catalog, such as
	 * "DECIMAL(9,2) NOT NULL" or "CHAR (2) FOR BIT DATA", is split into the type name, its
	 * numbers and the nullability; the type names are given the names of the types list
	 * (INTEGER as INT, BIGINT as LONGINT, DOUBLE as DOUBLE PRECISION, NUMERIC as DECIMAL, the
	 * FOR BIT DATA types as BIT, BIT VARYING and LONG BIT VARYING, their widths in bits). An
	 * identity column shows its start and increment, not a default; the catalog does not keep
	 * its next value current, so SYSCS_PEEK_AT_IDENTITY gives it. Nullability is a BOOLEAN, or an
	 * INTEGER 1/0 through the network client.
	 */
	protected String columnsSql(String where, String orderBy)
	{
		String nullable = network ? "CASE WHEN NNPOS = 0 THEN 1 ELSE 0 END"
									: "CASE WHEN NNPOS = 0 THEN TRUE ELSE FALSE END";

		return "SELECT TABLEID AS \"tableid\", COLUMNNAME AS \"columnName\", COLUMNNUMBER AS \"columnNumber\", " +
			"CASE WHEN LOCATE('FOR BIT DATA', T) > 0 THEN " +
				"(CASE BASE WHEN 'CHAR' THEN 'BIT' WHEN 'VARCHAR' THEN 'BIT VARYING' ELSE 'LONG BIT VARYING' END) " +
				"WHEN BASE = 'INTEGER' THEN 'INT' WHEN BASE = 'BIGINT' THEN 'LONGINT' " +
				"WHEN BASE = 'DOUBLE' THEN 'DOUBLE PRECISION' WHEN BASE = 'NUMERIC' THEN 'DECIMAL' " +
				"ELSE BASE END AS \"columnType\", " +
			"CASE WHEN ARG1 = '' OR BASE IN ('DECIMAL', 'NUMERIC') THEN 0 WHEN LOCATE('FOR BIT DATA', T) > 0 THEN CAST(ARG1 AS INTEGER) * 8 " +
				"ELSE CAST(ARG1 AS INTEGER) END AS \"columnWidth\", " +
			"CASE WHEN ARG1 <> '' AND BASE IN ('DECIMAL', 'NUMERIC') THEN CAST(ARG1 AS INTEGER) ELSE 0 END AS \"columnPrecision\", " +
			"CASE WHEN ARG2 = '' THEN 0 ELSE CAST(ARG2 AS INTEGER) END AS \"columnScale\", " +
			nullable + " AS \"columnNullable\", " +
			"CASE WHEN AUTOINCREMENTINC IS NULL THEN DEF END AS \"columnDefault\", " +
			"COLUMNDEFAULTID AS \"columnDefaultId\", NEXTVAL AS \"autoIncrementValue\", " +
			"AUTOINCREMENTSTART AS \"autoIncrementStart\", AUTOINCREMENTINC AS \"autoIncrementInc\" " +
			"FROM (SELECT X3.*, " +
				"TRIM(CASE WHEN COMMA > 0 THEN SUBSTR(ARGS, 1, COMMA - 1) ELSE ARGS END) AS ARG1, " +
				"TRIM(CASE WHEN COMMA > 0 THEN SUBSTR(ARGS, COMMA + 1) ELSE '' END) AS ARG2 " +
			"FROM (SELECT X2.*, LOCATE(',', ARGS) AS COMMA " +
			"FROM (SELECT X1.*, " +
				"TRIM(CASE WHEN LP > 0 THEN SUBSTR(T, 1, LP - 1) WHEN NNPOS > 0 THEN SUBSTR(T, 1, NNPOS - 1) ELSE T END) AS BASE, " +
				"CASE WHEN LP > 0 THEN SUBSTR(T, LP + 1, LOCATE(')', T) - LP - 1) ELSE '' END AS ARGS " +
			"FROM (SELECT X0.*, LOCATE(' NOT NULL', T) AS NNPOS, LOCATE('(', T) AS LP " +
			"FROM (SELECT C.REFERENCEID AS TABLEID, C.COLUMNNAME, C.COLUMNNUMBER, " +
				"CAST(C.COLUMNDATATYPE AS VARCHAR(200)) AS T, CAST(C.COLUMNDEFAULT AS VARCHAR(32672)) AS DEF, " +
				"C.COLUMNDEFAULTID, C.AUTOINCREMENTSTART, C.AUTOINCREMENTINC, CASE WHEN C.AUTOINCREMENTINC IS NOT NULL " +
				"THEN SYSCS_UTIL.SYSCS_PEEK_AT_IDENTITY(S.SCHEMANAME, B.TABLENAME) END AS NEXTVAL " +
			"FROM SYS.SYSCOLUMNS C JOIN SYS.SYSTABLES B ON B.TABLEID = C.REFERENCEID " +
				"JOIN SYS.SYSSCHEMAS S ON S.SCHEMAID = B.SCHEMAID" + where + ") X0) X1) X2) X3) X4" + orderBy;
	}

	/**
	 * Registers sql under name; the name then counts as checked, with no stored copy.
	 */
	public synchronized void addStatement(String name, String sql) throws Exception
	{
		texts.put(name, sql);
		prepared.remove(name);
		checked.put(name, Boolean.FALSE);
	}

	/**
	 * @return the SQL text of name; an unregistered name is its own text.
	 */
	public synchronized String getStatementText(String name) throws Exception
	{
		String text = (String) texts.get(name);

		return text != null ? text : name;
	}

	/**
	 * @return true once name was registered with addStatement or checked for a stored copy.
	 */
	public synchronized boolean hasStoredStatement(String name)
	{
		return checked.containsKey(name);
	}

	/**
	 * @return the prepared statement of name's text, prepared on the first call.
	 */
	public synchronized PreparedStatement getPreparedStatement(String name) throws Exception
	{
		PreparedStatement ps = (PreparedStatement) prepared.get(name);

		if (ps == null)
		{
			ps = con.prepareStatement(getStatementText(name));
			prepared.put(name, ps);
		}
		return ps;
	}

	/**
	 * Stores name's text in the database as statement SYSVISUAL.name. When the database refuses,
	 * the name is checked without a stored copy, so its text will be run directly.
	 */
	public synchronized void createStoredPreparedStatement(String name) throws Exception
	{
		Statement st = con.createStatement();

		try
		{
			st.execute("CREATE STATEMENT SYSVISUAL." + name + " AS " + getStatementText(name));
			checked.put(name, Boolean.TRUE);
		}
		catch (SQLException e)
		{
			checked.put(name, Boolean.FALSE);
		}
		finally
		{
			st.close();
		}
	}

	/**
	 * @return a statement running the stored copy of name when one was created, else the
	 *			prepared statement of its text; null (after showing the error) when neither can
	 *			be prepared.
	 */
	public synchronized PreparedStatement getStoredPreparedStatement(String name)
	{
		try
		{
			if (!Boolean.TRUE.equals(checked.get(name)))
				return getPreparedStatement(name);

			PreparedStatement ps = (PreparedStatement) storedPrepared.get(name);
			if (ps == null)
			{
				ps = con.prepareStatement("EXECUTE STATEMENT SYSVISUAL." + name);
				storedPrepared.put(name, ps);
			}
			return ps;
		}
		catch (Exception e)
		{
			JDBCDisplayUtil.ShowException(AppUI.out, e);
			return null;
		}
	}

	/**
	 * Prepares the statements of all registered names in a background thread. A statement that
	 * fails here is left for its first use, which shows the error.
	 */
	public void startPrepares()
	{
		final Vector names = new Vector();

		synchronized (this)
		{
			for (Enumeration e = texts.keys(); e.hasMoreElements(); )
				names.addElement(e.nextElement());
		}

		preparer = new Thread(new Runnable() {
			public void run()
			{
				for (int i = 0; i < names.size(); i++)
				{
					try
					{
						getPreparedStatement((String) names.elementAt(i));
					}
					catch (Exception e)
					{
					}
				}
			}
		});
		preparer.start();
	}

	/**
	 * Waits until the background prepares started by startPrepares are done.
	 */
	public void waitForPreparesToFinish()
	{
		if (preparer == null)
			return;

		try
		{
			preparer.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
