package db2j.s;

/**
 * An item of a publication: one published object (a view, alias, jar file, stored statement or
 * trigger; tables and views are PublishedColumnHolder). It hangs under its publication and shows
 * the object's name.
 */
public class PublicationItem extends Descriptor
{
	protected	Publication	publication;
	protected	Descriptor	item;

	public PublicationItem(Publication publication, Descriptor item)
	{
		this.publication = publication;
		this.item = item;
		name = item.getName();
		setParent(publication);
	}

	public Publication getPublication()
	{
		return publication;
	}
}
