package db2j.ad;

import java.sql.Connection;

/**
 * The catalog statements of a publication target's domain connection (TargetDomainConnection).
 * It reads some keys under other labels than EngineDomainConnection: "viewdefinition" of
 * ViewDefByTableId, which CatalogStatements already gives its column, and the publication keys,
 * for which the database has no catalog, so no SQL exists for them here either; it then finds no
 * statement text and reads no rows. Every other key is CatalogStatements'.
 */
public class TargetCatalogStatements extends CatalogStatements
{
	public TargetCatalogStatements(Connection con) throws Exception
	{
		super(con);
	}
}
