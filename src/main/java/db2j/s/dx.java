package db2j.s;

/**
 * A database property set for the target databases of a publication.
 */
public class dx extends k
{
	public dx(String name, String value, am publication)
	{
		super(name, value);
		this.publication = publication;
	}
}
