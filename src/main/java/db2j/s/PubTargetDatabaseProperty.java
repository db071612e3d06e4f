package db2j.s;

/**
 * A database property set for the target databases of a publication.
 */
public class PubTargetDatabaseProperty extends DatabaseProperty
{
	public PubTargetDatabaseProperty(String name, String value, Publication publication)
	{
		super(name, value);
		this.publication = publication;
	}
}
