package db2j.s;

/**
 * A published table, with the condition that restricts the published rows ("" for all rows).
 */
public class cs extends al
{
	protected	String	where = "";

	public cs(am publication, Table table)
	{
		super(publication, table);
	}

	public void setWhere(String where)
	{
		this.where = where;
	}
}
