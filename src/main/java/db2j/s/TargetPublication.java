package db2j.s;

/**
 * A publication as read by a publication target's domain connection (db2j.ad.TargetDomainConnection).
 */
public class TargetPublication extends Publication
{
	public TargetPublication(db2j.ad.a row)
	{
		super(row);
	}
}
