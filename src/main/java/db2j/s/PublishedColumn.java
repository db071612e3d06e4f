package db2j.s;

/**
 * A published column of a published table or view (PublishedColumnHolder).
 */
public class PublishedColumn extends Descriptor
{
	protected	ColumnDescriptor	column;

	public PublishedColumn(PublishedColumnHolder columnHolder)
	{
		setParent(columnHolder);
	}

	/**
	 * Sets the column of the table or view that this published column stands for.
	 */
	public void setColumn(ColumnDescriptor column)
	{
		this.column = column;
		name = column.getName();
	}
}
