package db2j.s;

/**
 * A published table, with the condition that restricts the published rows ("" for all rows).
 */
public class PublishedTable extends PublishedColumnHolder
{
	protected	String	where = "";

	public PublishedTable(Publication publication, Table table)
	{
		super(publication, table);
	}

	public void setWhere(String where)
	{
		this.where = where;
	}
}
