package db2j.ad;

import java.sql.Connection;

/**
 * The catalog statements of a publication target's domain connection (p). p reads some keys
 * under other labels than e: "viewdefinition" of ViewDefByTableId, which t already gives its
 * column, and the publication keys, for which the database has no catalog, so no SQL exists
 * for them here either; p then finds no statement text and reads no rows. Every other key is
 * t's.
 */
public class s extends t
{
	public s(Connection con) throws Exception
	{
		super(con);
	}
}
