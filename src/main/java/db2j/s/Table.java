package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Table extends TableDescriptor
{

	/**
	 * This is resolved once at class initialization, so the text follows the locale in effect at
	 * that time.
	 */
	public	static	final	String	STR_TABLE = AppUI.getTextMessage(
											"CV_Table");

	public	static	final	byte	LOCK_LEVEL_DEFAULT = 2;
	public	static	final	byte	LOCK_LEVEL_TABLE = 0;
	public	static	final	byte	LOCK_LEVEL_ROW = 1;
	public	static	final	byte	UNKNOWN_LOCK_LEVEL = -1;
	public	static	final 	String TABLE_LOCKING = AppUI.getTextMessage(
											"CV_TableLocking");
	public	static	final 	String ROW_LOCKING = AppUI.getTextMessage(
											"CV_RowLocking");
	public	static	final	String SYSTEM_DEFAULT = AppUI.getTextMessage(
											"CV_SystemDefault");

	/**
	 * This is indexed by LOCK_LEVEL_TABLE (0) and LOCK_LEVEL_ROW (1), so keep its order in step
	 * with those constants.
	 */
	public	static	final	String[] lockLevelTypes = {
											TABLE_LOCKING,
											ROW_LOCKING
										};

	/**
	 * These are bit flags, each a distinct power of two, so they can be OR-ed together in the load
	 * mask loadFlags.
	 */
	public	static	final	int	KEYS = 1;
	public	static	final	int	INDEXES = 2;
	public	static	final	int	CHECKS = 4;
	public	static	final	int	COLUMNS = 8;

	public	static	final	int	fLOCK_LEVEL = Descriptor.newFieldCode();

	protected	Vector	indexes;
	protected	Vector	keys;
	protected	Vector	checks;

	protected	IndexesGroup indexesGroup;
	protected	KeysGroup keysGroup;
	protected	ChecksGroup checksGroup;

	Properties	tableProperties = null;

	private	byte	lockLevel;

	public Table(db2j.ad.a row, Database parent)
	{
		setParent(parent.getTablesGroup());

		setId((String)row.getObject(1));
		setName((String)row.getObject(2));
		setSchemaName((String)row.getObject(3));

		Object	temp = row.getObject(5);
		// A null fifth column throws NullPointerException and an empty one throws
		// StringIndexOutOfBoundsException. Any first character other than 'R' or 'T' leaves
		// lockLevel at the field default 0. That equals LOCK_LEVEL_TABLE, not UNKNOWN_LOCK_LEVEL,
		// so getLockLevel will not query the database for it.
		char c = temp.toString().charAt(0);
		if (c == 'R')
			lockLevel = LOCK_LEVEL_ROW;
		else if (c == 'T')
			lockLevel = LOCK_LEVEL_TABLE;

		setStatus(SAVED);
	}

	public void initNode()
	{
		super.initNode();

		supportedFeatures |= 1;

		indexesGroup = new IndexesGroup(this);
		keysGroup = new KeysGroup(this);
		checksGroup = new ChecksGroup(this);

		// The vector is sized for exactly the three groups added below.
		childGroups = new Vector(3, 1);
		childGroups.addElement(indexesGroup);
		childGroups.addElement(keysGroup);
		childGroups.addElement(checksGroup);
	}

	public void detachFromGUI()
	{
		super.detachFromGUI();

		// Only lists already loaded are detached. Null lists are skipped without loading them.
		if (indexes != null)
			detachAllFromGUI(indexes.elements());

		if (keys != null)
			detachAllFromGUI(keys.elements());

		if (checks != null)
			detachAllFromGUI(checks.elements());
	}

	public static String getLockLevelGUIText(byte level)
	{
		if (level == LOCK_LEVEL_DEFAULT)
			return SYSTEM_DEFAULT;
		// LOCK_LEVEL_TABLE and LOCK_LEVEL_ROW double as indexes into lockLevelTypes.
		// UNKNOWN_LOCK_LEVEL (-1) or any value above 2 throws ArrayIndexOutOfBoundsException.
		return lockLevelTypes[level];
	}

	public static String[] getLockLevelTypes()
	{
		return lockLevelTypes;
	}

	public boolean isLoaded(int loadFlag)
	{
		// This is true only when every bit of loadFlag is set in loadFlags. For example,
		// KEYS | INDEXES (3) counts as loaded only after both loads.
		return loadFlag == (loadFlags & loadFlag);
	}

	public void setLoadFlag(int loadFlag)
	{
		super.setLoadFlag(loadFlag);

		// Only single flags are matched here. A combined flag such as KEYS | CHECKS creates no
		// vector.
		switch(loadFlag)
		{
			case	KEYS: 		if (keys == null)
									keys = new Vector(1, 1);
								break;
			case	INDEXES: 	if (indexes == null)
									indexes = new Vector(1, 1);
								break;
			case	CHECKS:		if (checks == null)
									checks = new Vector(1, 1);
								break;
			case	COLUMNS:	if (columns == null)
									columns = new Vector(1, 1);
								break;
			default:
		}
	}

	public void initialize()
	{
		// Tables where isAdded() is true keep their in-memory indexes, keys and checks. For the
		// others, the lists are cleared so the next getter reloads them.
		if (isAdded()) return;
		super.initialize();

		indexes = null;
		checks = null;
		keys = null;
	}

	public boolean hasPrimaryKey()
	{
		Enumeration	keysEnum = getKeys().elements();
		while(keysEnum.hasMoreElements())
			if (((Key)keysEnum.nextElement()).isPrimaryKey())
				return true;

		return false;
	}

	/**
	 * This reads only the keys already held and returns null when they are not loaded.
	 * hasPrimaryKey, by contrast, loads them through getKeys.
	 */
	public Key getPrimaryKey()
	{
		Key	key;

		if (keys != null)
		{
			Enumeration	keysEnum = keys.elements();

			while(keysEnum.hasMoreElements())
			{
				key = (Key)keysEnum.nextElement();

				if (key.isPrimaryKey())
					return key;
			}
		}
		return null;
	}

	public Index createNewIndex(Schema schema)
	{
		String name = getDatabase().getUniqueSubItemName(getIndexNewName(),
																1);
		Index index = new Index(name, this);

		// With a null schema, the new index keeps whatever schema its constructor gave it.
		if (schema != null)
		{
			index.setSchemaName(schema.getName());
			index.setSchemaId(schema.getId());
		}

		addIndex(index);
		return index;
	}

	public Key createNewKey(Schema schema)
	{
		String	name = getDatabase().getUniqueSubItemName(getKeyNewName(),																2);

		Key key = new Key(name, this);

		if (schema != null)
		{
			key.setSchemaName(schema.getName());
			key.setSchemaId(schema.getId());
		}

		addKey(key);
		return key;
	}

	public Check createNewCheck(Schema schema)
	{
		String	name = getDatabase().getUniqueSubItemName(getCheckNewName(),
																3);

		Check	check = new Check(name, this);
		if (schema != null)
		{
			check.setSchemaName(schema.getName());
			check.setSchemaId(schema.getId());
		}
		addCheck(check);
		return	check;
	}

	public String getIndexNewName()
	{
		if (db2j.cp.Handler.getDDLCaseInsensitivity())
			return AppUI.getTextMessage("CV_NewInde");
		return AppUI.getTextMessage("CV_NewInde_131");
	}

	public String getKeyNewName()
	{
		if (db2j.cp.Handler.getDDLCaseInsensitivity())
			return AppUI.getTextMessage("CV_NewKey_132");
		return AppUI.getTextMessage("CV_NewKey_133");
	}

	public String getCheckNewName()
	{
		if (db2j.cp.Handler.getDDLCaseInsensitivity())
			return AppUI.getTextMessage("CV_NewChec_134");
		return AppUI.getTextMessage("CV_NewChec_135");
	}

	public IndexesGroup getIndexesGroup()
	{
		return indexesGroup;
	}

	public KeysGroup getKeysGroup()
	{
		return keysGroup;
	}

	public ChecksGroup getChecksGroup()
	{
		return checksGroup;
	}

	public void setIndexes(Vector indexes)
	{
		this.indexes = indexes;
	}

	public void addIndex(Index index)
	{
		if (indexes == null)
			indexes = new Vector(2, 1);

		indexes.addElement(index);

		fireNewDomain(index);
	}

	public void removeIndex(Index index)
	{
		// The position comes from the item's parent group and is looked up before anything is
		// removed. A value of -1 means the item is not in that group, and then neither the list
		// nor the listeners are touched.
		int[] pos = { index.getParent().getIndex(index) };

		if (pos[0] == -1) return;

		if (indexes != null)
			indexes.removeElement(index);

		fireDomainsRemoved(pos, new Descriptor[] {index} );
	}

	public void removeKey(Key key)
	{
		int[] pos = { key.getParent().getIndex(key) };

		if (pos[0] == -1) return;

		if (keys != null)
			keys.removeElement(key);

		fireDomainsRemoved(pos, new Descriptor[] {key} );
	}

	public void removeCheck(Check check)
	{
		int[] pos = { check.getParent().getIndex(check) };

		if (pos[0] == -1) return;

		if (checks != null)
			checks.removeElement(check);

		fireDomainsRemoved(pos, new Descriptor[] {check} );
	}

	public void addKey(Key key)
	{
		if (keys == null)
			keys = new Vector(2, 1);

		keys.addElement(key);

		fireNewDomain(key);
	}

	public void addCheck(Check check)
	{
		if (checks == null)
			checks = new Vector(2, 1);

		checks.addElement(check);

		fireNewDomain(check);
	}

	public Vector getIndexes()
	{
		// When isAdded() is false, the list is loaded on first use. When it is true, nothing is
		// loaded, and a null field yields a fresh empty vector on each call. That vector is not
		// stored, so elements added to it are not kept.
		if (!isAdded())
		{
			if (indexes == null)
				loadIndexes();

			return indexes;
		}

		if (indexes != null)
			return indexes;

		return new Vector(1, 1);
	}

	public Vector getDefaultTypeIndexes()
	{
		Vector defaultIndexes = new Vector();

		Enumeration indexesEnum = getIndexes().elements();

		Index index;

		while (indexesEnum.hasMoreElements())
		{
			index = (Index)indexesEnum.nextElement();

			if (index.isDefaultType())
				defaultIndexes.addElement(index);
		}

		return defaultIndexes;
	}

	public Vector getNonDefaultIndexes()
	{
		Vector nonDefaultIndexes = new Vector();

		Enumeration indexesEnum = getIndexes().elements();

		Index index;

		while (indexesEnum.hasMoreElements())
		{
			index = (Index)indexesEnum.nextElement();

			if (! index.isDefaultType())
				nonDefaultIndexes.addElement(index);
		}

		return nonDefaultIndexes;
	}

	public Index getIndexForName(String name)
	{
		if ((getIndexes() == null) || (getIndexes().size() == 0))
			return null;

		Index index = null;

		int numberIndexes = getIndexes().size();

		for (int indexNumber = 0;
				indexNumber < numberIndexes;
				indexNumber++)
		{
			index = (Index)getIndexes().elementAt(indexNumber);

			// The match is exact and case-sensitive, and the first match wins.
			if (index.getName().equals(name))
				return index;
		}

		return null;
	}

	public Key getKeyForName(String name)
	{
		if ((getKeys() == null) || (getKeys().size() == 0))
			return null;

		Key key = null;

		int numberKeys = getKeys().size();

		for (int keyNumber = 0;
				keyNumber < numberKeys;
				keyNumber++)
		{
			key = (Key)getKeys().elementAt(keyNumber);

			if (key.getName().equals(name))
				return key;
		}

		return null;
	}

	public Check getCheckForName(String name)
	{
		if ((getChecks() == null) || (getChecks().size() == 0))
			return null;

		Check check = null;

		int numberChecks = getChecks().size();

		for (int checkNumber = 0;
				checkNumber < numberChecks;
				checkNumber++)
		{
			check = (Check)getChecks().elementAt(checkNumber);

			if (check.getName().equals(name))
				return check;
		}

		return null;
	}

	public Vector getKeys()
	{
		// Same loading rule as getIndexes.
		if (!isAdded())
		{
			if (keys == null) 
				loadKeys();

			return keys;
		}

		if (keys != null)
			return keys;

		return new Vector(1, 1);
	}

	public Vector getChecks()
	{
		// Same loading rule as getIndexes.
		if (!isAdded())
		{
			if (checks == null) 
				loadChecks();

			return checks;
		}

		if (checks != null)
			return checks;

		return new Vector(1, 1);
	}

	public void setChecks(Vector checks)
	{
		this.checks = checks;
	}

	public void setKeys(Vector keys)
	{
		this.keys = keys;
	}

	public Vector getAutoTextChildren()
	{
		return getColumns();
	}

	public String getCreateString()
	{
		return getCreateString(0);
	}

	/**
	 * Provides the CREATE (or ALTER) statements for this table
	 * with some provision for number of recursive calls.
	 *
	 * @param	depth		Recursive depth within the create
	 *							statement; properties are only
	 *							added below a depth of 10.
	 *
	 * @returns					Create string this is correct for
	 *							the current state of this table.
	 */
	public String getCreateString(int depth)
	{
		//	If the table doesn't have a name yet or if it has no columns
		//	then we cannot produce a create string.
		//
		if (getName() == null ||
			getColumns() == null ||
			getColumns().size() == 0)
			return	"";

		//	See if this table has had its name changed. If it has then we need
		//	to generate an alter statement to do that.
		//
		boolean			alterTable = isFieldChanged(Descriptor.fNAME);

		//	A changed table with no changed or dropped columns and no
		//	rename has nothing to generate.
		//
		if (isChanged() && getChangedColumns().size() == 0 &&
			!hasDroppedColumns() && alterTable == false)
			return	"";

		StringBuffer result = new StringBuffer();

		//	If we need to, generate the alter statement for a rename. If the
		//	table doesn't have any columns changed or deleted, then we
		//	really have a table rename. In this case, we can just return.
		//
		if (alterTable)
		{
			result.append("ALTER TABLE " + getOldValue(Descriptor.fNAME) +
							"\n    RENAME TO " +
							getName());

			if (getChangedColumns().size() == 0 &&
				!hasDroppedColumns())
				return result.toString();

			result.append(";\n\n");
		}

		//	If any columns have been dropped, no CREATE or ALTER statement
		//	is generated here. Otherwise an existing table gets an ALTER
		//	statement and a new one a CREATE statement.
		//
		if (!hasDroppedColumns())
		{
			result.append((isChanged() ? "ALTER" : "CREATE"));
			result.append(" TABLE ");
			result.append(getDelimitedNameWithSchema());
			result.append('\n');
			result.append(super.getCreateString(depth));

		}

		//	An unchanged table also gets its table properties, as long as
		//	the recursion is not too deep.
		//
		if (!isChanged() && depth < 10)
		{
			result.append("\n   ");
			result.append(getTablePropertiesAsString());
		}

		return result.toString();
	}

	public String getTablePropertiesAsString()
	{
		StringBuffer	result = new StringBuffer();

		try
		{
			// Enumeration order of Properties is not fixed, so the listed order can vary. For
			// {a=1, b=2} the text is "PROPERTIES \n      a=1, \n      b=2". Any exception is
			// printed and whatever was built so far is returned. With no properties the result is
			// "".
			Enumeration	propertiesEnumeration = getTableProperties().propertyNames();

			if (propertiesEnumeration.hasMoreElements())
			{
				String	key = (String)propertiesEnumeration.nextElement();

				result.append("PROPERTIES ");
				result.append('\n');
				result.append("      ");
				result.append(key);
				result.append("=");
				result.append(tableProperties.getProperty(key));
			}

			while (propertiesEnumeration.hasMoreElements())
			{
				String	key = (String)propertiesEnumeration.nextElement();

				result.append(", ");
				result.append('\n');
				result.append("      ");
				result.append(key);
				result.append("=");
				result.append(tableProperties.getProperty(key));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result.toString();
	}

	public Properties getTableProperties()
	{
		// The result is cached after the first lookup. A null result is not cached, so the lookup
		// repeats on the next call. The setters below change only this cached object.
		if (tableProperties == null)
			tableProperties = getDatabase().getDomainConnection().
										getTableProperties(this);

		return tableProperties;
	}

	public void setTableProperties(Properties props)
	{
		tableProperties = props;
	}

	public String getMinimumRecordSize()
	{
		String	value =
			getTableProperties().getProperty("db2j.storage.minimumRecordSize");

		// The fallback is returned but not stored in the properties.
		if (value == null)
			return "1";

		return value;
	}

	public void setMinimumRecordSize(String value)
	{
		// Properties is a Hashtable, so a null value throws NullPointerException.
		getTableProperties().put("db2j.storage.minimumRecordSize",
									value);
	}

	public String getPageSize()
	{
		String	value =
			getTableProperties().getProperty("db2j.storage.pageSize");

		if (value == null)
			return "4096";

		return value;
	}

	public void setPageSize(String value)
	{
		getTableProperties().put("db2j.storage.pageSize",
									value);
	}

	public String getPageReserveSize()
	{
		String	value =
			getTableProperties().getProperty("db2j.storage.pageReservedSpace");

		if (value == null)
			return "20";

		return value;
	}

	public void setPageReserveSize(String value)
	{
		getTableProperties().put("db2j.storage.pageReservedSpace",
									value);
	}

	public String getInitialPages()
	{
		String	value =
			getTableProperties().getProperty("db2j.storage.initialPages");

		if (value == null)
			return "1";

		return value;
	}

	public void setInitialPages(String value)
	{
		getTableProperties().put("db2j.storage.initialPages",
									value);
	}

	public String getDropString()
	{
		if (getName() == null || getName().trim().length() == 0)
			return "";

		return "DROP TABLE " +
				getDelimitedNameWithSchema() +
				" " + BaseDescriptor.dropRules[dropRule];
	}

	public String getStatements()
	{
		// An unchanged table lists its create, drop and other-item statements. A changed one lists
		// the statements from addOwnSaveStrings, skipping blank ones and ending each with ";\n\n".
		if (!isChanged())
		return getCreateString() + "\n\n" + getDropString() + "\n\n" +
			   getOtherItemsStrings();

		Vector finalStatements = new Vector();

		addOwnSaveStrings(finalStatements);

		StringBuffer finalString = new StringBuffer();

		if (!finalStatements.isEmpty())
		{
			String statement;

			for (int i = 0; i < finalStatements.size(); i++)
			{
				statement = ((String)finalStatements.elementAt(i)).trim();

				if (statement.length() > 0)
				{
					finalString.append(statement);
					finalString.append(";\n\n");
				}
			}
		}

		return finalString.toString();
	}

	public String getOtherItemsCreateStrings()
	{
		StringBuffer result = new StringBuffer();
		int size = getIndexes().size();

		for (int i = 0; i < size; i++)
		{
			result.append(((Index)getIndexes().elementAt(i)).getCreateString());
			result.append("\n\n");
		}

		size = getKeys().size();

		for (int i = 0; i < size; i++)
		{
			result.append(((Key)getKeys().elementAt(i)).getCreateString());
			result.append("\n\n");
		}

		size = getChecks().size();

		for (int i = 0; i < size; i++)
		{
			result.append(((Check)getChecks().elementAt(i)).getCreateString());
			result.append("\n\n");
		}

		// This reads the field directly instead of calling getLockLevel. UNKNOWN_LOCK_LEVEL and
		// LOCK_LEVEL_DEFAULT therefore both produce no SET LOCKING statement.
		if (lockLevel != LOCK_LEVEL_DEFAULT)
		{
			if (lockLevel == LOCK_LEVEL_TABLE)
			{
				result.append("ALTER TABLE ");
				result.append(getDelimitedNameWithSchema());
				result.append("\n   SET LOCKING = TABLE");
				result.append("\n\n");
			}
			else if (lockLevel == LOCK_LEVEL_ROW)
			{
				result.append("ALTER TABLE ");
				result.append(getDelimitedNameWithSchema());
				result.append("\n   SET LOCKING = ROW");
				result.append("\n\n");
			}
		}

		return result.toString();
	}

	public String getOtherItemsDropStrings()
	{
		StringBuffer result = new StringBuffer();
		int size = getIndexes().size();

		for (int i = 0; i < size; i++)
		{
			result.append(((Index)getIndexes().elementAt(i)).getDropString());
			result.append("\n\n");
		}

		size = getKeys().size();

		for (int i = 0; i < size; i++)
		{
			result.append(((Key)getKeys().elementAt(i)).getDropString());
			result.append("\n\n");
		}

		size = getChecks().size();

		for (int i = 0; i < size; i++)
		{
			result.append(((Check)getChecks().elementAt(i)).getDropString());
			result.append("\n\n");
		}

		return result.toString();
	}

	public String getOtherItemsStrings()
	{
		// A table where isAdded() is true and the lock level is default gives no other-item text
		// at all.
		if (isAdded() && lockLevel == LOCK_LEVEL_DEFAULT)
			return "";

		StringBuffer result = new StringBuffer();

		result.append(getOtherItemsCreateStrings());
		result.append(getOtherItemsDropStrings());

		// The separator line is added only when some statement text was produced.
		if (result.length() > 0)
		{
			//	Prefix the other item statements with a separator line.
			StringBuffer separated = new StringBuffer("\\***\\\n\n");
			separated.append(result.toString());
			return separated.toString();
		}

		return result.toString();
	}

	private void loadIndexes()
	{
		// The field is non-null before the connection call, so a getIndexes call made during the
		// load returns this vector instead of starting a second load. The INDEXES bit is set only
		// after the call returns. If the call throws, the field stays an empty vector, the bit
		// stays clear, and no reload follows.
		indexes = new Vector();

		getDatabase().getDomainConnection().getIndexes(this);

		loadFlags |= INDEXES;
	}

	private void loadKeys()
	{
		keys = new Vector();

		getDatabase().getDomainConnection().getKeys(this);

		loadFlags |= KEYS;
	}

	private void loadChecks()
	{
		checks = new Vector();

		getDatabase().getDomainConnection().getChecks(this);

		loadFlags |= CHECKS;
	}

	public Descriptor getTreeGroup()
	{
		if (getDatabase().isShowingSchemas())
			return getSchema().getTablesGroup();
		return getDatabase().getTablesGroup();
	}

	protected TableDomainGUI createDomainGUI()
	{
		return TableDomainGUI.initTableDomainGUI(this);
	}

	public void removeFromParent()
	{
		getDatabase().removeTable(this);
	}

	public void addToParent()
	{
		getDatabase().addTable(this);
	}

	public String toString()
	{
		return getName();
	}

	public	boolean	contains(Index index)
	{
		Vector	allIndexes = getIndexes();

		if (allIndexes != null)
			return allIndexes.contains(index);

		return false;
	}

	/**
	 * This checks only the keys already held and never loads them, unlike contains(Index), which goes
	 * through getIndexes.
	 */
	public	boolean	contains(Key key)
	{
		if (keys != null)
			return keys.contains(key);

		return false;
	}

	public boolean	isForeignKeyColumn(ColumnDescriptor column)
	{
		Enumeration	keysEnum = getKeys().elements();
		Key		key;

		//	Look through all of the keys on this table. If one of those is
		//	a foreign key, then see if it uses the column.
		//
		while(keysEnum.hasMoreElements())
		{
			key = (Key)keysEnum.nextElement();

			// This test matches the key's type text, while getForeignKeys tests the key's class
			// instead.
			if (key.getType().equals("Foreign Key") &&
				key.isColumnUsed(column))	
				return true;
		}

		return false;
	}

	public boolean	isPrimaryKeyColumn(ColumnDescriptor column)
	{
		Enumeration	keysEnum = getKeys().elements();
		Key		key;

		//	Look through all of the keys on this table. If one of those is
		//	a primary key, then see if it uses the column.
		//
		while(keysEnum.hasMoreElements())
		{
			key = (Key)keysEnum.nextElement();

			if (key.getType().equals("Primary Key") &&
				key.isColumnUsed(column))	
				return true;
		}

		return false;
	}

	public Vector	getForeignKeys()
	{
		Vector		result;
		Vector		keys = getKeys();
		Enumeration	keysEnum = keys.elements();
		Key		temp;

		// The capacity is the total key count, which is an upper bound on the foreign keys.
		result = new Vector(keys.size(), 1);

		while(keysEnum.hasMoreElements())
		{
			temp = (Key)keysEnum.nextElement();

			if (temp instanceof ForeignKey)
			result.addElement(temp);
		}

		return	result;
	}

	public void setPublishState(boolean state, Publication publicationGroup, PublicationItem publicationItem)
	{
		// Publish state changes are ignored for tables without a primary key. hasPrimaryKey may
		// load the keys.
		if (isPublishable())
			super.setPublishState(state,publicationGroup,publicationItem);
	}

	public boolean isPublishable()
	{
		return hasPrimaryKey();
	}

	public void revertChangedStatus()
	{
		//	If no columns have been dropped, ask each column to roll back
		//	its changed state. Otherwise discard all of the columns.
		//
		if (!hasDroppedColumns())
		{
			// When columns have been dropped, the columns are discarded instead of reverted, which
			// leaves the list empty.
			ColumnDescriptor	aColumn;
			int	columnCount = columns.size();

			for (int i = 0; i < columnCount; i++)
			{
				aColumn = (ColumnDescriptor)columns.elementAt(i);
				aColumn.revertChangedStatus();
			}
			removeUnsavedColumns();
		}
		else
			columns.removeAllElements();

		//	Then let our superclass do what it needs to.
		//
		super.revertChangedStatus();
	}

	public void addChildrenSaveStrings(Vector result)
	{
		//	Do nothing. There are no children that indicate
		//	that the state has been saved.
	}

	public void setStatus(int status)
	{
		super.setStatus(status);
		// setAllStatusSaved runs after every change to status SAVED, including from the result-set
		// constructor.
		if (getStatus() == SAVED)
			setAllStatusSaved();
	}

	protected void addSuperStatements(Vector statements)
	{
		super.addOwnSaveStrings(statements);
	}

	/**
	 * Append the set of SQL commands to be executed in order
	 * to bring the state of the database into line with this
	 * table.
	 *
	 * For a changed table this is the rename statement, the
	 * statements of every unsaved column and the lock level
	 * change; otherwise the superclass statements are used.
	 *
	 * @param	statements	Vector receiving the set of SQL statements
	 *		required to bring the database up to date with
	 *		this table.
	 */
	protected void addOwnSaveStrings(Vector statements)
	{
		if (!isChanged())
		{
			addSuperStatements(statements);
			return;
		}

		boolean			renamed = isFieldChanged(Descriptor.fNAME);

		StringBuffer sb = new StringBuffer();

		if(renamed)
		{
			sb.append("ALTER TABLE ");
			sb.append(getOldDelimitedNameWithSchema());
			sb.append("\n    RENAME TO ");
			sb.append(getDelimitedNameWithSchema());
		}

		// This is added even when empty, so the rename slot always comes first. The loop below
		// strips it when it is blank and the lock level is unchanged.
		statements.addElement(sb.toString());

		Vector			allChangedColumns = null;
		Vector			columnsNeedingRecreation = null;

		//	Every column that is not saved adds its own statements.
		//
		int	colSize = getColumns().size();

		for (int i = 0; i < colSize; i++)
		{
			ColumnDescriptor	temp = (ColumnDescriptor)getColumns().elementAt(i);

			if (!(temp.isSaved()))
			temp.handleCreateString(statements);
		}

		// When present, the lock statement is always the last one added.
		if (isFieldChanged(fLOCK_LEVEL))
		{
			sb = new StringBuffer("ALTER TABLE ");
			sb.append(getDelimitedNameWithSchema());
			sb.append('\n');
			if (lockLevel == LOCK_LEVEL_TABLE)
				sb.append("   SET LOCKING = TABLE");
			else if (lockLevel == LOCK_LEVEL_ROW)
				sb.append("   SET LOCKING = ROW");

			// The system default has no clause, so it adds no statement.
			if (lockLevel != LOCK_LEVEL_DEFAULT)
				statements.addElement(sb.toString());
			// Returning here skips the blank-statement cleanup below, so an empty rename entry can
			// stay first in the vector. getStatements skips blank entries when it joins them.
			return;
		}

		//	Now get rid of any blank statements at the front.
		//
		while(statements.size() > 0 &&
		statements.elementAt(0).toString().trim().length() == 0)
			statements.removeElementAt(0);

		//	If there are no statements left, then generate the super
		//	class statements.
		//
		if (statements.isEmpty())
			addSuperStatements(statements);
	}

	/**
	 * @return	The locking level of this table.
	 */
	public byte getLockLevel()
	{
		// UNKNOWN_LOCK_LEVEL is resolved at most once. The result is cached in the field,
		// including the default used after a failed lookup, so a failed lookup is not retried.
		if (lockLevel == UNKNOWN_LOCK_LEVEL)
		{
			if (isSaved())
			{
				try
				{
					lockLevel = getDatabase().getTableLockLevel(this);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					lockLevel = LOCK_LEVEL_DEFAULT;
				}
			}
			else
				lockLevel = LOCK_LEVEL_DEFAULT;
		}

		return lockLevel;
	}

	/**
	 * Change the lock level for this table.
	 *
	 * @param level		byte defined by one of the LOCK_LEVEL... constants.
	 */
	public void setLockLevel(byte level)
	{
		recordOldValue(fLOCK_LEVEL, new Byte(level));
		lockLevel = level;
	}

	public void setFieldByFieldCode(int fieldCode, Object value)
	{
		// The recordChanges flag is cleared while the field is set and restored afterward, including
		// after an unknown field code.
		boolean	oldNotify = recordChanges;
		recordChanges = false;

		if (fieldCode == fLOCK_LEVEL)
			setLockLevel(((Byte)value).byteValue());
		else if (fieldCode == Descriptor.fNAME)
			setName((String)value);
		else
		{
			try
			{
				// The exception is thrown and caught only to print a stack trace to System.out,
				// and an unknown code changes nothing.
				throw new Exception("Unknown field code " +
					"in setFieldByFieldCode in Table.java");
			}
			catch (Exception e)
			{
				e.printStackTrace(System.out);
			}
		}

		recordChanges = oldNotify;
	}

	public Object getFieldByFieldCode(int fieldCode)
	{
		Object	result = null;

		// getLockLevel may query the database. Unknown codes return null.
		if (fieldCode == fLOCK_LEVEL)
			result = new Byte(getLockLevel());
		else if (fieldCode == Descriptor.fNAME)
			result = getName();
		else
		{
			try
			{
				throw new Exception("Unknown field code " +
					"in getFieldByFieldCode in Table.java");
			}
			catch (Exception e)
			{
				e.printStackTrace(System.out);
			}
		}

		return result;
	}

	public String getTypeName()
	{
		return AppUI.getTextMessage("CV_Table");		
	}

	public boolean hasCascadedColumns()
	{
		Enumeration	columnsEnum = getColumns().elements();
		ColumnDescriptor			aColumn;

		while(columnsEnum.hasMoreElements())
		{
			aColumn = (ColumnDescriptor)columnsEnum.nextElement();
			if (aColumn.isDeleted())
			{
				// Only deleted columns are counted, and only those with dropRule 1.
				if (aColumn.dropRule == ColumnDescriptor.DROP_RULE_CASCADE)
					return true;
			}
		}

		return false;
	}

	public Table()
	{
		// Only a null value is replaced here. Table(String) sets "0" unconditionally.
		if (id == null)
			id = "0";

		// The default name text depends on DDL case insensitivity and on whether feature 2048 is
		// supported.
		if (db2j.cp.Handler.getDDLCaseInsensitivity() &&
			isFeatureSupported(2048))
			super.name = AppUI.getTextMessage("CV_NewTabl_127");
		else
			super.name = AppUI.getTextMessage("CV_NewTabl_129");
		schemaName = "APP";

		// The lock level starts unknown so that getLockLevel resolves it on first use.
		lockLevel = UNKNOWN_LOCK_LEVEL;
	}

	public Table(String name)
	{
		id = "0";

		super.name = name;
		schemaName = "APP";
		lockLevel = UNKNOWN_LOCK_LEVEL;
	}

}
