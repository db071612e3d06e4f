package db2j.ad;

import java.util.Properties;
import java.util.Vector;

import db2j.s.Table;
import db2j.s.TableDescriptor;

/**
 * A domain connection: reads the catalog of one database into model objects.
 */
public interface DomainConnection {
    public Vector getSchemas();

    public Vector[] getColumnHolders();

    public Vector getColumns(TableDescriptor columnHolder);

    public Vector getIndexes(Table table);

    public Vector getKeys(Table table);

    public Vector getChecks(Table table);

    public Properties getTableProperties(Table table);

    public String getIdentifierQuoteString(boolean openingQuote);
}
