package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;
import com.objectspace.jgl.adapters.VectorArray;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class ColumnDescriptor extends BaseDescriptor
{
	private static final String COPYRIGHT_NOTICE = "(c) Copyright Example Corp. 2001. All Rights Reserved.";
	
	public static final int fTYPE = Descriptor.newFieldCode();
	public static final int fNULLABLE = Descriptor.newFieldCode();
	public static final int fLENGTH = Descriptor.newFieldCode();
	public static final int fPRECISION = Descriptor.newFieldCode();
	public static final int fSCALE = Descriptor.newFieldCode();
	public static final int fDEFAULT = Descriptor.newFieldCode();
	public static final int fAUTOINC = Descriptor.newFieldCode();
	public static final int fAUTOINC_INITVAL = Descriptor.newFieldCode();
	public static final int fAUTOINC_INCVAL = Descriptor.newFieldCode();
	public static final int fCLASS = Descriptor.newFieldCode();
	public static final int fVALUE = Descriptor.newFieldCode();
	public static final int fAUTOINC_NEXTVAL = Descriptor.newFieldCode();
	
	public static final int DROP_RULE_CASCADE = 1;
	public static final int DROP_RULE_RESTRICT = 0;

	public static final String dropRules[] = {"RESTRICT", "CASCADE"};
	
	public static final String STR_COLNUM = AppUI.getTextMessage("CV_ColumnNumber");
	public static final String STR_NAME = AppUI.getTextMessage("CV_Name_823");
	public static final String STR_TYPE = AppUI.getTextMessage("CV_Type_825");
	public static final String STR_NULLABLE = AppUI.getTextMessage("CV_Null");
	public static final String STR_LENGTH = AppUI.getTextMessage("CV_Leng");
	public static final String STR_PRECISION = AppUI.getTextMessage("CV_Prec");
	public static final String STR_SCALE = AppUI.getTextMessage("CV_Scal");
	public static final String STR_DEAFULT = AppUI.getTextMessage("CV_Defa");
	public static final String STR_AUTO_INC = AppUI.getTextMessage("CV_AutoInc");
	public static final String STR_AUTO_INC_INIT = AppUI.getTextMessage("CV_AutoIncInit");
	public static final String STR_AUTO_INC_VAL = AppUI.getTextMessage("CV_AutoIncIncVal");
	public static final String STR_CLASS = AppUI.getTextMessage("CV_Clas_831");

	/* The type field holds the column type.  It also does double-duty as the
	 * class identifier.  If the java type is chosen then this field will hold
	 * the JAVATYPE string and the typeClass field will hold the
	 * fully-qualified class name.
	 */
	public String type = "";
	
	public String typeClass = "";
	
	public boolean autoInc = false;
	
	public String autoIncInitialVal = "";
	
	public String autoIncIncrementVal = "";
	
	public String autoIncNextVal = "";

	public int length;

	public int precision;

	public int scale;

	public boolean nullable = true;
	
	public boolean isPrimaryKey = false;

	// for parameters when getting a value
	public String value;
	
	// the column number as loaded from the database
	public int columnNumber;

	String defaultValue = "";
	
	public boolean isParameter = false;

	public short sqlDataType = -1;
	
	public int dropRule = DROP_RULE_RESTRICT;

	public void setDropRule(int index)
	{
		this.dropRule = index;
	}

	public VectorArray columnTypes;

	/* Column types are obtained from the database.  Always call
	 * getColumnTypes before making a reference the columnTypes 
	 * defined here.
	 */ 
	public boolean needsColumnTypes()
	{
		return (columnTypes == null || columnTypes.size () == 0);
	}
	public VectorArray getColumnTypes() 
	{	
		// Only a missing or empty list is fetched again. JAVATYPE is appended to whatever list is
		// obtained, so it can always be chosen.
		if (needsColumnTypes())
		{
			if ((parent == null))
			{
				columnTypes = new VectorArray ();
			}
			else	
			{
				columnTypes = getDatabase().getColumnTypes();
			}
			// the java type is always selectable
			if (!columnTypes.contains("JAVATYPE"))
			{
				columnTypes.add("JAVATYPE");
			}
		}
		return (columnTypes);
	}

	/**
	 * Determine if column has a numeric SQL type or not.
	 *
	 * @return true if sqlDataType indicates a numeric type; false if not or
	 *		if sqlDataType not set
	 */
	public boolean isNumeric()
	{
		// sqlDataType starts at -1, which matches no case, so an unset type is not numeric.
		switch (sqlDataType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return (true);
		default:
			return (false);
		}
	}

	public void setColumnHolder(TableDescriptor columnHolder)
	{
		setParent(columnHolder);
	}
	
    /**
     * Returns the Default Value.  If AutoInc is on and there is a default
     * value, the default value is converted to AUTOINCREMENT so it will
     * match the selections in the list.
     */
	public String getDefaultValue()
	{
		// The stored default is returned unchanged unless auto-increment is on, or the type
		// supports it, and the default starts with AUTOINC.
		if ((!getAutoInc() 
				&& !hasAutoInc() 
			) 
				|| (defaultValue == null) 
				|| !defaultValue.startsWith("AUTOINC"))
		{
			return defaultValue;
		}
		else
		{
			return "AUTOINCREMENT";
		}
	}

	public Vector getDefaultValues()
	{
		Vector values = new Vector(2);
		values.addElement(AppUI.getTextMessage("CV_None"));
		values.addElement("NULL");
		return values;
	}

	public void setDefaultValue(String defaultValue)
	{
		recordOldValue (fDEFAULT, defaultValue);

		this.defaultValue = defaultValue;
	}
	/**
	 * Returns nullable.
	 * @return boolean
	 */
	public boolean getNullable()
	{
		return nullable;
	}

	/**
	 * Sets nullable.
	 * @param nullable The nullable to set
	 */
	public void setNullable(boolean nullable)
	{
		recordOldValue(fNULLABLE, db2j.bx.h.getBoolean (nullable));
		this.nullable = nullable;
	}

	public String getNullableString()
	{
		if (nullable)
		{
			return db2j.bx.h.STR_YES;
		}
		else
		{
			return db2j.bx.h.STR_NO;
		}
	}

	public Vector getNullableStrings()
	{
		Vector values = new Vector(2);
		values.addElement(db2j.bx.h.STR_YES);
		values.addElement(db2j.bx.h.STR_NO);
		return values;
	}

	public void setNullableString(String nullable)
	{
		if (nullable.equals(db2j.bx.h.STR_YES))
		{
			setNullable(true);
		}
		else
		{
			setNullable(false);
		}
	}

	public boolean getAutoInc()
	{
		return autoInc;
	}

	public void setAutoInc(boolean autoInc)
	{
		recordOldValue(fAUTOINC, db2j.bx.h.getBoolean (autoInc));

		this.autoInc = autoInc;
	}

	public String getAutoIncInitialVal()
	{
		return autoIncInitialVal;
	}

	public void setAutoIncInitialVal(String autoIncInitialVal)
	{
		recordOldValue(fAUTOINC_INITVAL, autoIncInitialVal);
	
		this.autoIncInitialVal = autoIncInitialVal;
	}

	public String getAutoIncIncrementVal()
	{
		return autoIncIncrementVal;
	}

	public void setAutoIncIncrementVal(String autoIncIncrementVal)
	{
		recordOldValue(fAUTOINC_INCVAL, autoIncIncrementVal);
		
		this.autoIncIncrementVal = autoIncIncrementVal;
	}

	public String getAutoIncNextVal()
	{
		return autoIncNextVal;
	}

	public void setAutoIncNextVal(String autoIncNextVal)
	{
		recordOldValue(fAUTOINC_NEXTVAL,autoIncNextVal);
		
		this.autoIncNextVal = autoIncNextVal;
	}

	/*
	 * Returns the 1-based position of this column in its table, or -1.
	 */
	public int getColNum()
	{
		// Columns are matched by identity, so two columns with the same name are told apart.
		Vector columns = getTable().getColumns();

		for ( int i = 0; i < columns.size(); i++ )
		{
			if ( columns.elementAt(i) == this )
				return i + 1;
		}
		return -1;
	}
	
	public boolean isPrimaryKey()
	{
		if (parent != null && parent instanceof Table)
		{
			return getTable().isPrimaryKeyColumn(this);
		}
		return false;
	}

	public boolean isForeignKey()
	{
		if (parent != null && parent instanceof Table)
		{
			return getTable().isForeignKeyColumn(this);
		}
		return false;
	}

	public String isPrimaryKeyString()
	{
		if (isPrimaryKey)
		{
			return db2j.bx.h.STR_YES;
		}
		return "";
	}

	public void isPrimaryKeyString(String value)
	{
		if (value.equals(db2j.bx.h.STR_YES))
		{
			isPrimaryKey = true;
		}
		else
		{
			isPrimaryKey = false;
		}
	}

	/**
	 * Returns true if this is a column type that can support an
	 * Auto increment
	 */
	public boolean hasAutoInc()
	{
		// Type names are compared exactly and case-sensitively.
		return (type.equals("TINYINT")
				|| type.equals("SMALLINT") 
				|| type.equals("INT") 
				|| type.equals("LONG") 
				|| type.equals("LONGINT")
				|| type.equals("BIGINT"));
	}

	public boolean hasPrecision()
	{
		return (type.equals("FLOAT") 
				|| type.equals("DECIMAL") 
				|| type.equals("NUMERIC"));
	}

	public boolean hasScale()
	{
		return (type.equals("DECIMAL") 
				|| type.equals("NUMERIC"));
	}

	public boolean hasLength()
	{
		return (type.equals("BIT") || type.equals("BIT VARYING") 
				|| type.equals("BLOB")
				|| type.equals("CHAR") || type.equals("CLOB") 
				|| type.equals("NATIONAL CHAR")
				|| type.equals("NATIONAL CHAR VARYING")
				|| type.equals("VARCHAR"));
	}
	
	public boolean hasQuotedDefault()
	{
		return (type.equals("CHAR") 
				|| type.equals("DATE") 
				|| type.equals("LONG VARCHAR") 
				|| type.equals("TIME") 
				|| type.equals("TIMESTAMP") 
				|| type.equals("VARCHAR"));
	}

	public boolean hasTime()
	{
		return (type.equals("TIME"));
	}

	public boolean hasTimestamp()
	{
		return (type.equals("TIMESTAMP"));
	}
	
	public boolean hasTypeClass()
	{
		return (type.equals("JAVATYPE"));
	}

	public boolean hasBitOrBitVarying()
	{
		return (type.equals("BIT VARYING") || type.equals("BIT"));
	}

		public boolean hasDate()
	{
		return (type.equals("DATE"));
	}
	
	public String getTypeClass()
	{
		return typeClass;
	}

	/** Sets the typeClass.
	* @param typeClass The typeClass to set
	*/
	public void setTypeClass(String typeClass)
	{
		recordOldValue(fCLASS, typeClass);
		this.typeClass = typeClass;
	}

	public int getColumnNumber()
	{
		return columnNumber;
	}

	/** Sets the columnNumber.
	*/
	public void setColumnNumber(int columnNumber)
	{
		this.columnNumber = columnNumber;
	}

	/**
	 * A size of 0 means no options. DECIMAL(10,2) gives "(10,2)" and DECIMAL with precision 10 and
	 * scale 0 gives "(10)". For JAVATYPE the bare class name is returned, and it becomes the whole
	 * type text because getTypeForSave returns "".
	 */
	public String getTypeOptions()
	{
		// for types that have lengths, set the length
		if (
			( type.equals("CHAR") 
			|| type.equals("BIT") || type.equals("BIT VARYING") 
                || type.equals("BLOB")
			|| type.equals("CLOB") || type.equals("NATIONAL CHAR") 
                || type.equals("NATIONAL CHAR VARYING") 
			|| type.equals("VARCHAR")
			)
			&& length != 0)
			return "(" + length + ")";
		else if (type.equals("FLOAT") && precision != 0)
			return "(" + precision + ")";
		else if (type.equals("DECIMAL") || type.equals("NUMERIC"))
		{
			if (precision != 0 && scale == 0)
				return "(" + precision + ")";
			else if (scale != 0)
				return "(" + precision + "," + scale + ")";
		}
		else if (type.equals("DECIMAL") || type.equals("NUMERIC"))
		{
			if (scale != 0)
				return "(" + scale + ")";
		}
		else if (type.equals("JAVATYPE"))
		{
			return typeClass;
		}
		return "";
	}

	public String getNullableOptions()
	{
		String str = "";
		// An unchanged column writes only NOT NULL. A changed one writes NULL or NOT NULL only
		// when nullability itself changed, and nothing otherwise.
		if (!isChanged())
		{
			if (!nullable) str = " NOT NULL ";
		}
		else
		{
			if (isFieldChanged(fNULLABLE))
			{
				if (nullable) str = " NULL ";
				else str = " NOT NULL ";
			}
		}
		return str;
	}

	public String getSaveOptions()
	{
		StringBuffer buf = new StringBuffer();

		// add the type options
		buf.append(getTypeOptions());
		
		return buf.toString();
	}

	public static ColumnDescriptor EXAMPLECOLUMN(int count)
	{
		ColumnDescriptor column = new ColumnDescriptor();
		column.setName("Column " + count);
		return column;
	}

	public TableDescriptor getColumnHolder()
	{
		return (TableDescriptor) parent;
	}
	
	// for parameters
	public String getValue()
	{
		return value;
	}
	
	public void setValue(String value)
	{
		recordOldValue(fVALUE, value);
		this.value = value;
	}

	public String getType()
	{
		return type;
	}

	/* Set the type.  All the length, precision, scale and java class info 
	   are irrelevant and should be clobbered */
	public void setType(String newType)
	{
		// Class and sizes are cleared before the new type is applied. This lets applyType set a
		// class or starting length afterwards. setLength ignores 0, so the length clear alone has
		// no effect.
		setTypeClass("");
		setLength(0);
		setPrecision(0);
		setScale(0);
		applyType(newType);
	}
								 

	private void applyType(String newType) 
	{
        /* Without a parent the valid types are not available, so the type
			is stored as given. */
		if (newType == null || newType.length() == 0 || parent == null)
		{	this.type = newType;	
		    return;
		}			

		if (newType.equals("JAVATYPE"))
		{
			recordOldValue(fTYPE, newType);

			this.type = newType;
			// Choosing JAVATYPE directly starts the class at java.io.Serializable.
			this.setTypeClass("java.io.Serializable");
			return;
		}

		boolean validType = false;
		Enumeration enumeration = getColumnTypes().elements();

		while (enumeration.hasMoreElements())
		{
			String columnType = (String) enumeration.nextElement();
			if (columnType.equals(newType))
			{
				validType = true;
				break;
			}
		}

		// an unknown type is taken as a java class name
		if (!validType)
		{
			recordOldValue(fTYPE, "JAVATYPE");
			this.type = "JAVATYPE";
			this.setTypeClass(newType);
			return;
		}

		recordOldValue(fTYPE, newType);

		this.type = newType;

		// A newly chosen type that takes a length starts at length 1.
		if (hasLength())
		{
			this.setLength(1);
		}
		return;
	}

    public boolean isValidType(String typeString)
	{
		// This uses the cached list if there is one, and fetches without appending JAVATYPE if
		// not. An empty fetched list makes every type invalid.
		if (columnTypes == null) {
			columnTypes = getDatabase().getColumnTypes();

			if (columnTypes == null || columnTypes.size() == 0)
				return false;
		}

		Enumeration enumeration = columnTypes.elements();
		while (enumeration.hasMoreElements())
		{
			if (enumeration.nextElement().equals(typeString))
				return true;
		}
		return false;
	}

	/**
	 * Falls back from length to precision, then to 10 for DATE and 8 for TIME. Any other type with
	 * neither gives "".
	 */
	public String getWidthString()
	{
		String width = getLengthString();
		if (width.equals("")) width = getPrecisionString();
		if (width.equals("") && type.equals("DATE")) width = "10";
		if (width.equals("") && type.equals("TIME")) width = "8";
		return width;
	}
	
	public String getLengthString()
	{
		return getStringWhenZero(length);
	}
	
	public int getLength()
	{
		return length;
	}

	/**
	 * Sets the length.  Ignored if the column type doesn't support length
	 * or the length isn't positive.
	 * @param length The length to set
	 */
	public void setLength(int length)
	{
		// A zero or negative length, or a type without length, is ignored silently and nothing is
		// recorded.
		if (hasLength() && length > 0)
		{
			recordOldValue(fLENGTH, db2j.bx.h.getCachedInt (length));
			this.length = length;
		}
	}

	/**
	 * Used to update length through a string.
	 * @param length The length to set
	 */
	public void setLength(String length)
	{
		// An empty string becomes 0, which the int overload ignores. A non-numeric string throws
		// NumberFormatException.
		if (length.equals("")) length = "0";

		setLength(Integer.parseInt(length));
	}

	/**
	 * Zero and negative values show as "", so unset sizes appear blank.
	 */
	public String getStringWhenZero(int value)
	{
		if (value < 1)
		{
			return "";
		}
		else
		{
			return String.valueOf(value);
		}
	}
	
	public String getPrecisionString()
	{
		return getStringWhenZero(precision);
	}
	
	public int getPrecision()
	{
		return precision;
	}

	/**
	 * Sets the precision.
	 * @param precision The precision to set
	 */
	public void setPrecision(int precision)
	{
		recordOldValue(fPRECISION, db2j.bx.h.getCachedInt (precision));

		this.precision = precision;
	}

	/**
	 * Used to update precision through a string.
	 * @param precision The precision to set
	 */
	public void setPrecision(String precision)
	{
		// An empty string sets precision to 0. Unlike length, this value is always stored.
		if (precision.equals("")) precision = "0";

		setPrecision(Integer.parseInt(precision));
	}
	
	public String getScaleString()
	{
		return getStringWhenZero(scale);
	}
	
	public int getScale()
	{
		return scale;
	}

	/**
	 * Sets the scale.
	 * @param scale The scale to set
	 */
	public void setScale(int scale)
	{
		recordOldValue(fSCALE,db2j.bx.h.getCachedInt (scale));

		this.scale = scale;
	}

	/**
	 * Used to update scale through a string.
	 * @param scale The scale to set
	 */
	public void setScale(String scale)
	{
		// An empty string sets scale to 0. A non-numeric string throws NumberFormatException.
		if (scale.equals("")) scale = "0";

		setScale(Integer.parseInt(scale));
	}
	
	public String getSaveString() 
	{
		return getSaveString(0);
	}
	
	public String getSaveString(int version)
	{
		String saveType;
		String saveString;
	    saveType = getTypeForSave();
		saveString = getDelimitedName(getDatabase().getDomainConnection()) + " ";
		
		// from version 10 on, types are converted to their replacements
		if ( version >= 10 )
		{
			// From version 10 on, each rewritten type carries a trailing SQL comment and a newline
			// naming the original type.
			if ( saveType.equalsIgnoreCase("TINYINT") )
			{
				saveType = "SMALLINT  --- Changed From TINYINT\n";
				saveString += saveType;
			}
			else if ( saveType.equalsIgnoreCase("BOOLEAN")) 
			{
				saveType = "SMALLINT --- Changed From BOOLEAN\n";
				saveString += saveType;
			}
			else if ( saveType.equalsIgnoreCase("VARCHAR")) 
			{
				// A VARCHAR longer than 32672 is written as a CLOB of the same length. Shorter
				// ones keep their type and options.
				if ( this.length > 32672 )
				{
					saveType = "CLOB("+length+")"+ " --- Changed " + 
								"From VARCHAR("+ length + ")\n";
					saveString += saveType; 
				}
				else 
					saveString += (saveType + getSaveOptions());
			}
			else if ( saveType.equalsIgnoreCase("LONG VARCHAR"))
			{
				saveType = "CLOB(2G) --- Changed From Long VARCHAR\n";
				saveString += saveType;
			}
			else if ( saveType.equalsIgnoreCase("BIT") )
			{
				// Lengths above 2032 are left as BIT with their options. Only shorter ones are
				// rewritten as CHAR FOR BIT DATA.
				if ( this.length > 2032 )
				{
					saveString += (saveType + getSaveOptions());
				}
				else
				{
					// Bit length is rounded up to whole bytes. For example, BIT(12) gives 12 / 8 =
					// 1 remainder 4, so CHAR(2); BIT(16) gives CHAR(2) exactly.
					int result;
					result = this.length % 8;
					
					int quotient;
					quotient = this.length / 8;
					if ( result > 0 )
						quotient ++;
					
					saveType = "CHAR(" + quotient + ") for BIT DATA";
					saveType += " --- Changed " + "From BIT("+ this.length + ")\n";
					saveString += saveType;
				}
			}
			else if ( saveType.equalsIgnoreCase("BIT VARYING") )
			{
				// Above this length the bits go to a BLOB, otherwise to VARCHAR FOR BIT DATA. Both
				// use the same round-up to bytes, so 20 bits become 3.
				if ( this.length > 261376  )
				{
					int result;
					result = this.length % 8;
					
					int quotient;
					quotient = this.length / 8;
					if ( result > 0 )
						quotient ++;
					
					saveType = "BLOB(" + quotient + ")"; 
					saveType += " --- Changed " + "From BIT VARYING("+ this.length + ")\n";
					saveString += (saveType); 
				}
				else
				{
					int result;
					result = this.length % 8;
					
					int quotient;
					quotient = this.length / 8;
					if ( result > 0 )
						quotient ++;
					
					saveType = "VARCHAR(" + quotient + ") for BIT DATA"; 
					saveType += " --- Changed " + "From BIT VARYING("+ this.length + ")\n";
					saveString += (saveType); 
				}
			}
			else if ( saveType.equalsIgnoreCase("LONG BIT VARYING"))
			{
				saveType = "BLOB(2G) --- Changed From Long BIT VARYING\n";
				saveString += saveType;
			}
			else saveString += (saveType + getSaveOptions());
		}
		else
		{
			saveString += (saveType + getSaveOptions());
		}		
		
		return saveString;
	}

	public void setName(String name) 
	{
		// Names are upper-cased only before the column is saved, and only under DDL case
		// insensitivity. Locale.ENGLISH keeps the mapping independent of the default locale.
		if (!isSaved() && db2j.cp.Handler.getDDLCaseInsensitivity()) 
		{
			recordOldValue(Descriptor.fNAME, name);
			super.setName(name.toUpperCase(Locale.ENGLISH));
		} 
		else 
		{
			recordOldValue(Descriptor.fNAME, name);
			super.setName(name);
		}
	}

	
	/**
	 * JAVATYPE saves as an empty type string, so the class name from getTypeOptions stands alone.
	 */
	public String getTypeForSave()
	{
		// the class name of a java type comes from getTypeOptions
		if (type.equals("JAVATYPE"))
			return "";
		else
			return getType();
	}
	
	public boolean isParameter()
	{
		return isParameter;
	}
	
	public void isParameter(boolean isParam)
	{
		isParameter = isParam;
		if (isParameter)
		{
			// Parameters start with the "None" default, which getDefaultValues lists first.
			defaultValue = AppUI.getTextMessage("CV_None");
		}
	}
	
	public String getAutoTextAction()
	{
		if (isParameter) return "?" + getName(); 
		else return getName();
	}

	/** Adds the ALTER TABLE statements needed to apply this column's
	* changes to the given vector. */

	public void handleCreateString(Vector commands)
	{
		// When a create string exists, it is the only command, and the per-field commands below
		// are skipped.
		String created = getCreateString();

		if (created.length() > 0)
		{
			commands.addElement("ALTER TABLE " 
									+ this.getColumnHolder().getDelimitedNameWithSchema()
									+ "\n    " 
									+ created);
			return;
		}

		// for the current database
		db2j.ad.DomainConnection databaseConnection
			= this.getDatabase().getDomainConnection();

		// drop the column if status is deleted
		if (isDeleted())
		{
			StringBuffer command = new StringBuffer();
			
			// prep the alter table
			command.append("ALTER TABLE "); 
			command.append(
				this.getColumnHolder().getDelimitedNameWithSchema());
			command.append("\n");
			command.append("    DROP COLUMN ");
			command.append(this.getDelimitedName(databaseConnection));
			command.append(" ");
			// dropRule indexes dropRules, where 0 is RESTRICT and 1 is CASCADE. Any other value
			// throws ArrayIndexOutOfBoundsException.
			command.append(dropRules[dropRule]);
			commands.addElement(command.toString());
		}

		else // it's Saved already
		{
			// if the name field has changed, then rename it
			if (this.isFieldChanged(Descriptor.fNAME))
			{
				StringBuffer command = new StringBuffer();
			
				// prep the alter table
				command.append("ALTER TABLE "); 
				command.append(
					this.getColumnHolder().getDelimitedNameWithSchema());
				command.append("\n");
				command.append("    RENAME ");
				command.append(this.getDelimitedOldName(databaseConnection));
				command.append(" TO ");
				command.append(this.getDelimitedName(databaseConnection));
				commands.addElement(command.toString());
			}

			// if the nullable field has changed
			if (this.isFieldChanged(fNULLABLE))
			{
				StringBuffer command = new StringBuffer();
			
				// prep the alter table
				command.append("ALTER TABLE "); 
				command.append(
					this.getColumnHolder().getDelimitedNameWithSchema());
				command.append("\n");
				command.append("    MODIFY ");
				command.append(this.getDelimitedName(databaseConnection));
				command.append(" ");
				command.append(this.getNullableOptions());
				commands.addElement(command.toString());
			}

			// if the autoinc or def value have changed
			if (this.isFieldChanged(fDEFAULT)
				|| this.isFieldChanged(fAUTOINC)
				|| this.isFieldChanged(fAUTOINC_INITVAL)
				|| this.isFieldChanged(fAUTOINC_INCVAL))
			{
				StringBuffer command = new StringBuffer();
			
				// prep the alter table
				command.append("ALTER TABLE "); 
				command.append(
					this.getColumnHolder().getDelimitedNameWithSchema());
				command.append("\n");
				command.append("    MODIFY ");
				command.append(this.getDelimitedName(databaseConnection));
				command.append(" ");
				command.append(this.getDefaultValueOptions());
				commands.addElement(command.toString());
			}

			// if the length has changed
			if (this.isFieldChanged(ColumnDescriptor.fLENGTH))
			{
				StringBuffer command = new StringBuffer();
			
				// prep the alter table
				command.append("ALTER TABLE "); 
				command.append(
					this.getColumnHolder().getDelimitedNameWithSchema());
				command.append("\n");
				command.append("    MODIFY ");
				// A length change re-emits the full column definition, using version 0 of the save
				// string.
				command.append(this.getSaveString());
				command.append(this.getNullableOptions());
			
				commands.addElement(command.toString());
			}
		}
	}

	/**
	 * Get this object's create statement.
	 *
	 * @return	an empty string if there is nothing to create
	 */
	public String getCreateString() 
	{
		return getCreateString(0);
	}

	public String getCreateString(int version) 
	{
		StringBuffer leftOvers = new StringBuffer();

		// States are tested in the order changed, added, deleted, saved. A changed or deleted
		// non-parameter column yields "", which lets handleCreateString emit per-field commands.
		if (this.isChanged())
		{
			if (isParameter())
			{
				leftOvers.append("ADD PARAMETER ");
				leftOvers.append(getSaveString(version));
				// DEFAULT NULL is added only when the default reads NULL in any case.
				if (this.getDefaultValue().toUpperCase(Locale.ENGLISH).equals("NULL"))
				{
					leftOvers.append(" DEFAULT NULL");
				}
			
				leftOvers.append(this.getNullableOptions());
			}
		}

		
		else if (this.isAdded())
		{
			// if column holder isn't saved then just add it to create string
			if (!this.getColumnHolder().isSaved() 
					&& !this.getColumnHolder().isChanged())
			{
				if (isParameter())
				{
					leftOvers.append(getSaveString(version));
					if (this.getDefaultValue().toUpperCase(Locale.ENGLISH).equals("NULL"))
					{
						leftOvers.append(" DEFAULT NULL");
					}
					leftOvers.append(this.getNullableOptions());
				}
				else
				{
					leftOvers.append(getSaveString(version));
					leftOvers.append(this.getDefaultValueOptions(version));
					leftOvers.append(this.getNullableOptions());
				}
			}
			else if (isParameter())
			{
				leftOvers.append("ADD PARAMETER ");
				leftOvers.append(getSaveString(version));
				if (this.getDefaultValue().toUpperCase(Locale.ENGLISH).equals("NULL"))
				{
					leftOvers.append(" DEFAULT NULL");
				}
			
				leftOvers.append(this.getNullableOptions());
			}
			else
			{
				leftOvers.append("ADD COLUMN ");
				leftOvers.append(getSaveString(version));
				leftOvers.append(this.getDefaultValueOptions(version));
				leftOvers.append(this.getNullableOptions());
			}
		}
		else if (this.isDeleted())
		{
			if (isParameter())
			{
				leftOvers.append("DROP PARAMETER ");
				leftOvers.append(getSaveString(version));
				leftOvers.append(this.getNullableOptions());
			}
		}
		else if (this.isSaved())
		{
			if (isParameter())
			{
				leftOvers.append(getSaveString(version));
				if (this.getDefaultValue().toUpperCase(Locale.ENGLISH).equals("NULL"))
				{
					leftOvers.append(" DEFAULT NULL");
				}
			
				leftOvers.append(this.getNullableOptions());
			}
			else
			{
				leftOvers.append(getSaveString(version));
				leftOvers.append(this.getDefaultValueOptions(version));
				leftOvers.append(this.getNullableOptions());
			}
		}
		return leftOvers.toString();
	}
		
	public String getDefaultValueOptions()
	{	
		return getDefaultValueOptions(0);
	}
		
	public String getDefaultValueOptions(int version)
	{
		String defaultValue = "";
		StringBuffer buf = new StringBuffer();
		if (this.autoInc)
		{
			// From version 10 on, the identity starts at the next value rather than the initial
			// one. For example, a next value of 42 gives START WITH 42. INCREMENT BY is added only
			// when an increment is set.
			if ( version >= 10 ) 
			{
				buf.append(" GENERATED BY DEFAULT AS IDENTITY ");
				buf.append(" --- Changed ");
				buf.append("to GENERATED BY DEFAULT to allow data import\n");
				String autoIncValue = this.getAutoIncNextVal();
				buf.append("( START WITH " + autoIncValue);
				buf.append(" --- Changed ");
				buf.append("start value to autoincrmentvalue to start at corr" +
							"ect value after data insert\n");
				if (!autoIncIncrementVal.equals("")) 
				{
					buf.append(", INCREMENT BY ");
					buf.append(autoIncIncrementVal);
				} 
				buf.append(")");
			}
			else
			{
				// Before version 10, INITIAL and INCREMENT are each added only when non-empty.
				buf.append(" DEFAULT AUTOINCREMENT ");
				if (!autoIncInitialVal.equals("")) 
				{
					buf.append(" INITIAL ");
					buf.append(autoIncInitialVal);
				}
				if (!autoIncIncrementVal.equals("")) 
				{
					buf.append(" INCREMENT ");
					buf.append(autoIncIncrementVal);
				}
			}
		}
		else
		{
			// With autoInc off, a default starting with AUTOINC on an auto-increment-capable type
			// still comes back as AUTOINCREMENT. It is then written as DEFAULT AUTOINCREMENT.
			defaultValue = getDefaultValue().trim();
			if (!defaultValue.equals(""))
			{
				buf.append(" DEFAULT ");
				buf.append(defaultValue);
			}
			else if (this.isFieldChanged(fAUTOINC))
			{
				buf.append(" DEFAULT NULL");
			}
		}
		return buf.toString();
	}

	public String getDelimitedOldName(db2j.ad.DomainConnection connection)
	{
		// The name field is briefly swapped to the recorded old name so getDelimitedName quotes
		// the old name. It is then restored, so callers see no change.
		String newName = this.name;
		this.name = (String) this.getOldValue(Descriptor.fNAME);
		String oldName = this.getDelimitedName(connection);
		this.name = newName;
	
		return oldName;
	}

	/**
	 * This overloads equals for ColumnDescriptor rather than overriding Object.equals. Equal
	 * non-null names count as equal. If either name is null, only the same instance is equal.
	 */
	public boolean equals(ColumnDescriptor that)
	{
		if (this == that)
			return true;
			
		String thisName = this.getName();
		String thatName = that.getName();
		if (thisName != null && thatName != null)
		{
			if (thisName.equals(thatName))
			{
				return true;
			}
		}
		return false;
	}
	
	public void recordOldValue(int fieldCode, Object value)
	{
		// While recordChanges is false, nothing is recorded. setFieldByFieldCode relies on this to
		// apply values without marking the column changed.
		if (!recordChanges)
			return;

		Object orig = this.getFieldByFieldCode(fieldCode);

		// Setting a field to its current value records nothing and changes no status. A null
		// current value always counts as a change.
		if (orig != null && orig.equals(value))
			return;

		/* only a saved column is marked as changed */
		if (this.isSaved()) 
		{
			/* set this component as changed */
			this.setStatusChanged();
		}

		// if the column holder is saved, then mark it as changed now
		if (this.getColumnHolder().isSaved())
		{
			this.getColumnHolder().setStatusChanged();
		}
	
		/* Add the original value of the field being changed to the change map.
		 * If this field has been changed before and the new value equals the
		 * recorded original, the entry is removed again; once the map is
		 * empty the changed status is reverted.
		 */
		if (!getChangeMap().containsKey(db2j.bx.h.getCachedInt (fieldCode)))
		{
			// A Hashtable holds no null, so a field without a value is not recorded.
			if (orig != null)
				getChangeMap().put(db2j.bx.h.getCachedInt (fieldCode), orig);
		}
		else
		{
			if (getChangeMap ().get (db2j.bx.h.getCachedInt (fieldCode)).equals (value))
			{
				getChangeMap ().remove (db2j.bx.h.getCachedInt (fieldCode));
				if (getChangeMap ().isEmpty ())
				{
					revertChangedStatus ();
				}
			}
		}	
	}

	public void setFieldByFieldCode(int fieldCode, Object value)
	{
		// Change recording is switched off while a stored value is applied, so replaying a field
		// does not add to the change map. The flag is restored afterwards.
		boolean oldRecordChanges = recordChanges;
		recordChanges = false;

		if (fieldCode == Descriptor.fNAME)
		{
			setName(value.toString());
		}
		else if (fieldCode == fTYPE)
		{
			setType(value.toString());
		}
		else if (fieldCode == fNULLABLE)
		{
			setNullable(((Boolean) value).booleanValue());
		}
		else if (fieldCode == fLENGTH)
		{
			setLength(((Integer) value).intValue());
		}
		else if (fieldCode == fPRECISION)
		{
			setPrecision(((Integer) value).intValue());
		}
		else if (fieldCode == fSCALE)
		{
			setScale(((Integer) value).intValue());
		}
		else if (fieldCode == fDEFAULT)
		{
			setDefaultValue(value.toString());
		}
		else if (fieldCode == fAUTOINC)
		{
			setAutoInc(((Boolean) value).booleanValue());
		}
		else if (fieldCode == fAUTOINC_INITVAL)
		{
			setAutoIncInitialVal(value.toString());
		}
		else if (fieldCode == fAUTOINC_INCVAL)
		{
			setAutoIncIncrementVal(value.toString());
		}
		else if (fieldCode == fAUTOINC_NEXTVAL)
		{
			setAutoIncNextVal(value.toString());
		}
		else if (fieldCode == fCLASS)
		{
			setTypeClass(value.toString());
		}
		else if (fieldCode == fVALUE)
		{
			setValue(value.toString());
		}
		else
		{
			super.setFieldByFieldCode(fieldCode, value);
		}
	
		recordChanges = oldRecordChanges;
	}

	public Object getFieldByFieldCode(int fieldCode)
	{
		Object orig = null;
		if (fieldCode == Descriptor.fNAME)
		{
			orig = getName();
		}
		else if (fieldCode == fTYPE)
		{
			orig = getType();
		}
		else if (fieldCode == fNULLABLE)
		{
			orig = db2j.bx.h.getBoolean (getNullable());
		}
		else if (fieldCode == fLENGTH)
		{
			orig = db2j.bx.h.getCachedInt (getLength());
		}
		else if (fieldCode == fPRECISION)
		{
			orig = db2j.bx.h.getCachedInt (getPrecision());
		}
		else if (fieldCode == fSCALE)
		{
			orig = db2j.bx.h.getCachedInt (getScale());
		}
		else if (fieldCode == fDEFAULT)
		{
			orig = defaultValue;
		}
		else if (fieldCode == fAUTOINC)
		{
			orig = db2j.bx.h.getBoolean (getAutoInc());
		}
		else if (fieldCode == fAUTOINC_INITVAL)
		{
			orig = getAutoIncInitialVal();
		}
		else if (fieldCode == fAUTOINC_INCVAL)
		{
			orig = getAutoIncIncrementVal();
		}
		else if (fieldCode == fAUTOINC_NEXTVAL)
		{
			orig = getAutoIncNextVal();
		}
		else if (fieldCode == fCLASS)
		{
			orig = getTypeClass();
		}
		else if (fieldCode == fVALUE)
		{
			orig = getValue();
		}
		else
		{
			orig = super.getFieldByFieldCode(fieldCode);
		}
		return orig;
	}
	
	/** 
	 * Creates a column without a column holder.
	*/
	private ColumnDescriptor() 		
	{
		// Only the lowest feature bit is kept.
		supportedFeatures &= 1;
	}

	/**
	 * Creates a new CHAR column with a default name in the given column
	 * holder.
	 */
	public ColumnDescriptor(TableDescriptor columnHolder)
	{
		supportedFeatures &= 1;

		setParent(columnHolder);
		if (id == null)
			id = "0";

		// if case insensitive, create all upper case column name
		if (db2j.cp.Handler.getDDLCaseInsensitivity()) {
 
			// The default name is chosen in upper or mixed case to match DDL case sensitivity.
			name = AppUI.getTextMessage("CV_NewColu");
		}
		// otherwise mixed case
		else {
			name = AppUI.getTextMessage("CV_NewColu1");
		}

		// set default type
		setType("CHAR");
	}

	/**
	 * Creates a new CHAR column with the given name in the given column
	 * holder.
	 */
	public ColumnDescriptor(String name, TableDescriptor columnHolder)
	{
		this(columnHolder);
		// The name is assigned directly, so it is neither recorded nor upper-cased.
		this.name = name;
	}

	private ColumnDescriptor(db2j.ad.a row)
	{
		supportedFeatures &= 1;

		// Parameter rows have no column fields, so number and name fall back to their parameter
		// fields.
		Object temp = row.getObject("columnNumber");
		if (temp == null)
			temp = row.getObject("parameterNumber");
		setColumnNumber(((Integer) temp).intValue());
	
		temp = row.getObject("columnDefault");
		if (temp != null)
		{
			setDefaultValue(temp.toString());
		}
		temp = row.getObject("columnName");
		if (temp == null)
			temp = row.getObject("parameterName");
		name = (String) temp;

		// The type must be set before the length, since setLength ignores lengths for types that
		// take none.
		setType((String) row.getObject("columnType"));
		setLength(((Integer) row.getObject("columnWidth")).intValue());
		setPrecision(((Integer) row.getObject("columnPrecision")).intValue());
		setScale(((Integer) row.getObject("columnScale")).intValue());

		// network client URLs report nullability as an integer
		if (getDatabase().getURL()
				.startsWith(db2j.cp.g.URL_PREFIX_CL_NET))
		{
			if (((Integer) row.getObject("columnNullable")).intValue() == 1)
				setNullable(true);
			else
				setNullable(false);
		}
		else
		{
		setNullable(((Boolean) row.getObject("columnNullable")).booleanValue());
		}
	
		// Only an increment or a start value turns auto-increment on. A next value alone does not.
		temp = row.getObject("autoIncrementInc");
		if (temp != null)
		{
			setAutoIncIncrementVal(temp.toString());
			setAutoInc(true);
		}
		temp = row.getObject("autoIncrementStart");
		if (temp != null)
		{
			setAutoIncInitialVal(temp.toString());
			setAutoInc(true);
		}
		temp = row.getObject("autoIncrementValue");
		if (temp != null)
		{
			setAutoIncNextVal(temp.toString());
		}
	}

	public ColumnDescriptor(db2j.ad.a row, TableDescriptor columnHolder)
	{
		supportedFeatures &= 1;

		setColumnHolder(columnHolder);

		// Positional fields: 2 is name, 3 number, 4 type, 5 to 7 length, precision and scale, 8
		// nullable, 9 default, 11 next, 12 start, 13 increment.
		setColumnNumber(((Integer) row.getObject(3)).intValue());
	
		Object temp = row.getObject(9);
		if (temp != null)
		{
			// The default is trimmed here, unlike in the name-based constructor.
			setDefaultValue(temp.toString().trim());
		}
		
		name = (String) row.getObject(2); 
		setType((String) row.getObject(4));
		setLength(((Integer) row.getObject(5)).intValue());
		setPrecision(((Integer) row.getObject(6)).intValue());
		setScale(((Integer) row.getObject(7)).intValue());
		
		// the URL may be missing; network client URLs report nullability
		// as an integer
		if ((getDatabase().getURL() != null)
			&& (getDatabase().getURL()
				.startsWith(db2j.cp.g.URL_PREFIX_CL_NET)))
		{
			if (((Integer) row.getObject(8)).intValue() == 1)
				setNullable(true);
			else
				setNullable(false);
		}
		else
		{
		setNullable(((Boolean) row.getObject(8)).booleanValue());  
		}
	
		temp = row.getObject(11);
		if (temp != null)
		{
			setAutoIncNextVal(temp.toString());
		}
		temp = row.getObject(13);
		if (temp != null)
		{
			setAutoIncIncrementVal(temp.toString());
			setAutoInc(true);
		}
		temp = row.getObject(12);
		if (temp != null)
		{
			setAutoIncInitialVal(temp.toString());
			setAutoInc(true);
		}
	}
}
