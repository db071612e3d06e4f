package db2j.s;

/**
 * A publication as read by a publication target's domain connection (db2j.ad.p).
 */
public class ci extends am
{
	public ci(db2j.ad.a row)
	{
		super(row);
	}
}
