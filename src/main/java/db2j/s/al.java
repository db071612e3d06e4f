package db2j.s;

/**
 * A published table or view: a publication item whose object holds columns.
 */
public class al extends bl
{
	public al(am publication, TableDescriptor columnHolder)
	{
		super(publication, columnHolder);
	}

	/**
	 * @return the published table or view.
	 */
	public TableDescriptor getColumnHolder()
	{
		return (TableDescriptor) item;
	}
}
