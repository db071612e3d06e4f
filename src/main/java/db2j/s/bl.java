package db2j.s;

/**
 * An item of a publication: one published object (a view, alias, jar file, stored statement or
 * trigger; tables and views are al). It hangs under its publication and shows the object's name.
 */
public class bl extends b
{
	protected	am	publication;
	protected	b	item;

	public bl(am publication, b item)
	{
		this.publication = publication;
		this.item = item;
		e = item.getName();
		setParent(publication);
	}

	public am getPublication()
	{
		return publication;
	}
}
