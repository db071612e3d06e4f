package db2j.s;

/**
 * A published table or view: a publication item whose object holds columns.
 */
public class PublishedColumnHolder extends PublicationItem
{
	public PublishedColumnHolder(Publication publication, TableDescriptor columnHolder)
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
