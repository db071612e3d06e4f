package db2j.s;

/**
 * A published column of a published table or view (al).
 */
public class az extends b
{
	protected	v	column;

	public az(al columnHolder)
	{
		setParent(columnHolder);
	}

	/**
	 * Sets the column of the table or view that this published column stands for.
	 */
	public void setColumn(v column)
	{
		this.column = column;
		e = column.getName();
	}
}
