package db2j.s;

import com.ibm.db2j.tools.i18n.AppUI;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * Descriptor for an SQL table, holding the descriptors of its columns.
 *
 */
public class TableDescriptor extends BaseDescriptor
{

	/**
	 * @serial Vector<ColumnDescriptor> The columns
	 */
	public Vector columns = new Vector (5,2);

	/**
	 * Column index returned when a column is not found.
	 */
	public static final int INVALID_COLUMN_INDEX = -1;

	public void initialize() {
		super.initialize();
		// The vector is reset to an empty one, so the next getColumns on a saved table with a
		// parent reloads from the database.
		this.columns = new Vector (5,2);
	}

	public Vector getAutoTextChildren() {
		return getColumns();
	}
		
	/**
	 * Does this table have any columns?
	 *
	 * @return boolean true if this table has columns, false if no columns have been loaded
	 */

	public boolean
	hasColumns() {
		// A null or empty vector counts as no columns, and unlike getColumns this never loads.
		return ((columns == null) || (columns.size() == 0)) ? false : true;
	}

	/**
	 * Returns the table columns, loading them from the database if needed
	 * @return Vector<ColumnDescriptor> columns
	 */
	public Vector
	getColumns() {
		// Columns load only for a saved table, and only when the vector is null or is empty with a
		// parent set. An unsaved table keeps whatever vector it has, even an empty one.
		if (((columns == null ) || (
				(columns.size() == 0) && (parent != null))) && (isSaved())) {
			// This replaces the vector, so callers still holding the old vector will not see the
			// loaded columns.
			columns = getDatabase().getColumns(this);
			// flag bit COLUMNS marks the columns as loaded
			loadFlags |= Table.COLUMNS;
		}
		return columns;
	}

	/**
	 * Set the value of <i>columns</i> to <i>newColumns</i>.
	 * @param newColumns The new value of columns.
	 */
	public void
	setColumns (Vector newColumns) {
		columns = newColumns;
	}

	/**
	 * Get a column's index by name.
	 * @param columnName The name of the column in question.
	 * @return int The index of a column in this table, -1 if not found
	 */
	public int
	getColumnIndexByName( String columnName) {
		// The result is the stored column number, not the index in the vector.
		ColumnDescriptor column = getColumn(columnName);
		int result = INVALID_COLUMN_INDEX;
		if (column != null) 
			result = column.getColumnNumber();
		return result;
	}

	public Vector getChildren() {
		return getColumns();
	}

	/**
	 * Does this table have any columns with a type class?
	 *
	 * @return boolean true if any column has a type class, false if not
	 */
	public boolean
	hasTypeClass() {
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			if (((ColumnDescriptor) e.nextElement()).hasTypeClass())
				return true;
		}
		return false;
	}

	public boolean hasBitVarying() {
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			if (((ColumnDescriptor) e.nextElement()).hasBitOrBitVarying())
				return true;
		}
		return false;
	}

	/**
	 * Does this table have any columns with DbDate data?
	 *
	 * @return boolean true if this table has columns with date data, false if not
	 */
	public boolean
	hasDate() {
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			if (((ColumnDescriptor) e.nextElement()).hasDate())
				return true;
		}
		return false;
	}

	/**
	 * Does this table have any columns with DbTime data?
	 *
	 * @return boolean true if this table has columns with time data, false if not
	 */
	public boolean
	hasTime() {
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			if (((ColumnDescriptor) e.nextElement()).hasTime())
				return true;
		}
		return false;
	}
	/**
	 * Does this table have any columns with DbTimestamp data?
	 *
	 * @return boolean true if this table has columns with timestamp data, false if not
	 */
	public boolean
	hasTimestamp() {
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			if (((ColumnDescriptor) e.nextElement()).hasTimestamp())
				return true;
		}
		return false;
	}
	/**
	 * Does this table have any columns with precision?
	 *
	 * @return boolean true if this table has columns with precision, false if not
	 */
	public boolean
	hasPrecision() {
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			if (((ColumnDescriptor) e.nextElement()).hasPrecision())
				return true;
		}
		return false;
	}

	/**
	 * Get all the columns with a type class
	 *
	 * @return Vector<ColumnDescriptor> all the columns with a type class
	 */
	public Vector
	getTypeClassNumbers() {
		Vector results = new Vector();
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			ColumnDescriptor cd = (ColumnDescriptor) e.nextElement();
			if (cd.hasTypeClass())
				results.addElement(cd);
		}
		return results;
	}

	/**
	 * Get all the non-null dbDates on this object
	 *
	 * @return Vector<ColumnDescriptor> all the non-null DbDates
	 */
	public Vector
	getDateNumbers() {
		Vector results = new Vector();
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			ColumnDescriptor cd = (ColumnDescriptor) e.nextElement();
			if (cd.hasDate())
				results.addElement(cd);
		}
		return results;
	}

	/**
	 * Get all the non-null DbTimes on this object
	 *
	 * @return Vector<ColumnDescriptor> all the non-null DbTimes
	 */
	public Vector
	getTimeNumbers() {
		Vector results = new Vector();
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			ColumnDescriptor cd = (ColumnDescriptor) e.nextElement();
			if (cd.hasTime())
				results.addElement(cd);
		}
		return results;
	}

	/**
	 * Get all the non-null DbTimestamps on this table
	 *
	 * @return Vector<ColumnDescriptor> all  non-null DbTimestamps
	 */
	public Vector
	getTimestampNumbers() {
		Vector results = new Vector();
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			ColumnDescriptor cd = (ColumnDescriptor) e.nextElement();
			if (cd.hasTimestamp())
				results.addElement(cd);
		}
		return results;
	}

	/**
	 * Get all the non-null precisions on this table
	 *
	 * @return Vector<ColumnDescriptor> all non-null precisions
	 */
	public Vector
	getPrecisionNumbers() {
		Vector results = new Vector();
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			ColumnDescriptor cd = (ColumnDescriptor) e.nextElement();
			if (cd.hasPrecision())
				results.addElement(cd);
		}
		return results;
	}

	public Vector getBitVaryingNumbers() {
		Vector results = new Vector();
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
			ColumnDescriptor cd = (ColumnDescriptor) e.nextElement();
			if (cd.hasBitOrBitVarying())
				results.addElement(cd);
		}
		return results;
	}

	/**
	 *
	 * Get a column from this table, based on the index specified
	 *
	 * @param  columnNumber the column number
	 *
	 * @return ColumnDescriptor the column at the columnNumber, null if not found
	 */
	public ColumnDescriptor
	getColumn(int columnNumber) {
		// This matches the stored column number, not the vector position. The first match wins.
		// The flag is needed because result holds the last element when nothing matched.
		ColumnDescriptor result = null;
		boolean found = false;
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements(); ) {
			result = (ColumnDescriptor)e.nextElement();
			if (result.getColumnNumber() == columnNumber) 
			{
				found = true;
				break;
			}
		}
		if (!found)
			result =null;
		return result;
	}

	/**
	 *
	 * Get a column from this table, based on the column name specified
	 *
	 * @param  columnName the column name
	 *
	 * @return ColumnDescriptor the column with the specified name, null if not found
	 */
	public ColumnDescriptor
	getColumn(String columnName) {
		ColumnDescriptor result = null;
		boolean found = false;
		for (Enumeration e = getColumns().elements() ; e.hasMoreElements(); ) {
			result = (ColumnDescriptor)e.nextElement();
			// The match is exact and case-sensitive. A null columnName finds nothing and returns
			// null.
			if (result.getName().equals(columnName))
			{
				found = true;
				break;
			}
		}
		if (!found)
			result = null;
		return result;
	}

	/**
	 *
	 * @param columnNums the column numbers contains the integers to find in this table
	 * @return Vector<ColumnDescriptor> the column objects found. Any columns not found are left out
	 *
	 */
	public Vector 
	getColumnObjects(int[] columnNums)
	{
		Vector allColumns = getColumns();
		Vector result = new Vector();
		// Results follow the order of columnNums. A number listed twice yields the column twice,
		// and unknown numbers are skipped.
		for (int i = 0; i < columnNums.length; i++)
		for (int j = 0; j < allColumns.size(); j++)
		if (((ColumnDescriptor)allColumns.elementAt(j)).getColumnNumber() ==columnNums[i] )
		{
			result.addElement(allColumns.elementAt(j));
			break;
		}
		return result;
	}


    /**
     * Check if this table descriptor contains ColumnDescriptors that have been newly added.
     */
    public boolean
    hasNewColumns() {
        // This reads the field directly, so it never triggers a load and a null vector counts as
        // none.
        if (columns == null)
            return false;
        for (Enumeration e = columns.elements(); e.hasMoreElements();){
	    	if (((ColumnDescriptor)e.nextElement()).isAdded()){
	    		return true;
	    	}
	    }
	    return false;
    }

    /**
     * This method determines where a new column must be inserted into a vector
     * of columns.  We insert after the last saved column found at or after
     * the given position.
     *
     * @param position the position to start searching from
     *
     */
    public int findProperAddPosition (int position) {
        // Any position at or past the end means append. Worked example: saved flags [T,T,F,T,F]
        // with position 1 gives 4, just after the last saved column. With no saved column from
        // position onward, position itself is returned. The position must not be negative.
        if (position >= columns.size())  {
            return columns.size();
        }
        int lastNonUnsaved = -1;
        ColumnDescriptor col = null;
        for (int i = position; i < columns.size(); i++) {
            col = (ColumnDescriptor)columns.elementAt(i);
            if (col.isSaved()) lastNonUnsaved = i;
        }
        if (lastNonUnsaved >= 0) {
            return lastNonUnsaved +1;
        }
        return position;
    }

	/**
	 * Add a column to this table at the given position, unless it is already present.
	 *
	 * @param column the column to add.
	 * @param pos the position to insert the column at.
	 */

	public void
	addColumn(ColumnDescriptor column, int pos) {
		if (columns == null) {
			columns = new Vector();
		}
		// A column that is already present (by equals) is silently ignored. In that case pos is
		// unused and the column holder is not reset.
		for (int i = 0; i < columns.size(); i++) {
			if ( (( ColumnDescriptor) columns.elementAt(i)).equals(column))
				return;
		}
		column.setColumnHolder(this);
		// pos must lie between 0 and size. Any other value makes insertElementAt throw.
		if (pos == columns.size()) {
			columns.addElement(column);
		} else {
			columns.insertElementAt(column,pos);
		}
	}

	/**
	 * Add a column to the end of this table.
	 *
	 * @param column the column to add.
	 */
	public void
		addColumn(ColumnDescriptor column) {
		// The null guard is needed here because size() is read before delegating.
		if (columns == null) {
			columns = new Vector();
		}
		addColumn(column,columns.size());
	}

    /**
     * Drop a column, this actually marks the columnDescriptor as deleted
     *
     * @param column descriptor for which column to drop
     */
    public void dropColumn(ColumnDescriptor column) {
		// The column only gets marked here; it stays in the vector until removeDeletedChildren
		// runs.
		column.setStatusDeleted();
		setStatusChanged();
    }

    public boolean hasDroppedColumns() {
    		for (Enumeration e = getColumns().elements() ; e.hasMoreElements() ;) {
    			if (((ColumnDescriptor) e.nextElement()).isDeleted())
    				return true;
    		}
    		return false;
    }

    /**
     * Add a child to this descriptor, only a column descriptor is supported
     * at this time.
     *
     * @param child the descriptor of the child to add to this table
     */
    public void addChild(Descriptor child) {
      if (child instanceof ColumnDescriptor) 
        addColumn((ColumnDescriptor)child);
    }

    	/**
	 * Replace the columns of this table descriptor with a copy of the ones passed in
	 *
	 * @param newColumns the columns to add
	 */

	public void
	addColumns( Vector newColumns) {
		// Vector.clone is shallow, so the descriptors are shared with the caller and their column
		// holder is left unchanged. Later changes to newColumns itself are not seen.
		columns = (Vector)newColumns.clone();
	}

	/**
	 *
	 * Get a new column for this table, ensuring that it has 
	 * a unique name.
	 *
	 * @return ColumnDescriptor a column with a unique name in this table
	 */
	public ColumnDescriptor
	getNewColumn() {
		int i = 0;
		boolean seek = false;
		String result = "";
		Vector cols = getColumns();
		// Names are tried as prefix+1, prefix+2, and so on, using a case-sensitive match. With
		// prefix1 and prefix2 taken, the result is prefix3. The loop ends because the column list
		// is finite.
		while (!seek) {
			i++;
			result = newColumnPrefix() + i;
			seek = true;
			for (int j = 0; j < cols.size(); j++)  {
			if ( ((ColumnDescriptor)cols.elementAt(j)).getName().equals(result))
				seek = false;
			}
		}
		// The new column is marked ADDED but is not put into this table. The caller must add it.
		ColumnDescriptor col = new ColumnDescriptor(result, this);
		col.setStatus(Descriptor.ADDED);
		return col;
	}

	protected String newColumnPrefix() {
	  if (db2j.cp.Handler.getDDLCaseInsensitivity() && getDatabase().isFeatureSupported(2048))
	    return AppUI.getTextMessage("CV_NewColu2");
	  else
	    return AppUI.getTextMessage("CV_NewColu3");
	}

	/**
	 * Remove a column from this table
	 *
	 * @param column the column to remove
	 */
	public void
	removeColumn(ColumnDescriptor column) {
		columns.removeElement(column);
	}

  public void removeDeletedChildren () {
    for (int i = 0; i < columns.size(); i++) {
      if (((ColumnDescriptor)columns.elementAt(i)).isDeleted()) {
        // i is stepped back so the element shifted into slot i is also checked.
        columns.removeElementAt(i);
        i--;
      }
    }
  }


	/**
	 * Get the create string for this table
	 *
	 * @return String the create string
	 */
	public String
	getCreateString() {
		return getCreateString(0);
	}


	/**
	 *
	 * Get the create string for this table
	 *
	 * @param indent passed on to the create string of each column
	 *
	 * @return String The create string
	 */
	public String
	getCreateString(int indent) {
		StringBuffer result = new StringBuffer();
    ColumnDescriptor	cd = null;

		Enumeration e = getColumns().elements();
		// A table with no columns yields an empty string with no parentheses. An unchanged table
		// wraps its columns in parentheses separated by commas. A changed table emits bare lines
		// separated only by newlines.
		if (e.hasMoreElements()) {
			if (!isChanged())
				result.append("   (\n");
			while (e.hasMoreElements()) {
				cd = (ColumnDescriptor) e.nextElement();

				// a changed table only lists its changed or added columns
				if (isChanged() && (!isChanged() || (!cd.isChanged() && !cd.isAdded())))
					continue;
				result.append("      ").append(cd.getCreateString(indent));
				if (e.hasMoreElements()) {
					if (!isChanged())
						result.append(',');
					result.append( '\n');
				}
			}
			if (!isChanged())
				result.append("\n   )");
		}

		return result.toString();
	}

  public Vector getChangedColumns() {
    Vector changes = new Vector();
    Descriptor column = null;
    // This reads the field without loading, so columns must be non-null here.
    for (int i = 0; i < columns.size(); i++) {
      column = (ColumnDescriptor)columns.elementAt(i);
      if ((column.isChanged()) || (column.isAdded())) {
        changes.addElement(column);
      }
    }
    return changes;
  }


	/**
	 * Sets all status on the columns to saved; a dropped column stays deleted, so that
	 * removeDeletedChildren takes it out after the save.
	 */
	protected void setAllStatusSaved() {
		if (columns != null) {
			for (int i = 0 ; i < columns.size() ; i++)
				if (!((ColumnDescriptor) columns.elementAt(i)).isDeleted())
					((ColumnDescriptor) columns.elementAt(i)).setStatusSaved();
			
		}
	}

  public boolean hasRoomForNewColumn() {
    // There is room for a new column only while no column is changed or added.
    return (getChangedColumns().size() == 0);
  }

  public boolean hasChangedColumns() {
    return !hasRoomForNewColumn();
  }

  protected void removeUnsavedColumns () {
    ColumnDescriptor column =null;

    columns = getColumns();
    for (int i = 0; i < columns.size(); i ++) {
      column = ((ColumnDescriptor)columns.elementAt(i));
      if (!column.isSaved()) {
        removeColumn(column);
        // Stepping back keeps the element that moved into slot i from being skipped.
        i--;
      }
    }
  }


  public void updateColumnNumbers() {
      ColumnDescriptor column = null;

      columns = getColumns();
      for (int i = 0; i < columns.size(); i++) {
        column = ((ColumnDescriptor)columns.elementAt(i));
        // Numbers are 1-based by vector order; the third element gets 3. After a reorder this must
        // run before getColumn(int) will match positions.
        column.setColumnNumber(i + 1);
      }
  }

  public void clearChangeCache() {
    columns = getColumns();
    for (int i = 0; i < columns.size(); i++) {
      ((ColumnDescriptor)columns.elementAt(i)).clearChangeCache();
    }
    // Each column's cache is cleared before the table's own change map.
    getChangeMap().clear();
  }

  public void restorePrevState() {
    super.restorePrevState();
    // This uses the field without loading, so columns must be non-null.
    for (int i = 0; i < columns.size(); i++) {
      ((ColumnDescriptor)columns.elementAt(i)).restorePrevState();
    }
  }
}
