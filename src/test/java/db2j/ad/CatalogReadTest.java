package db2j.ad;

import static org.junit.Assert.*;

import db2j.TestDb;
import db2j.s.Table;
import db2j.s.ar;
import db2j.s.dj;
import db2j.s.v;

import java.util.Vector;

import org.junit.Test;

public class CatalogReadTest {
    @Test
    public void tableIsReadWithColumnsKeysAndIndexes() throws Exception {
        TestDb.create("i2_read",
            "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL, PRICE DECIMAL(9,2) DEFAULT 0)",
            "CREATE INDEX T_NAME ON T (NAME)");
        e conn = TestDb.open("i2_read");
        Table t = conn.selectedDatabase.getTable("T");
        assertNotNull(t);
        Vector cols = t.getColumns();
        assertEquals(3, cols.size());
        v price = (v) cols.elementAt(2);
        assertEquals("PRICE", price.getName());
        assertEquals("DECIMAL", price.getType());
        assertEquals(9, price.getPrecision());
        assertEquals(2, price.getScale());
        assertFalse(((v) cols.elementAt(1)).getNullable());
        assertTrue(t.hasPrimaryKey());
        ar pk = t.getPrimaryKey();
        assertNotNull(pk);
        assertTrue(pk.isPrimaryKey());
        assertTrue(t.isPrimaryKeyColumn((v) cols.elementAt(0)));
        dj index = t.getIndexForName("T_NAME");
        assertNotNull(index);
        assertTrue(t.getStatements().indexOf("CREATE INDEX") >= 0);
        conn.close();
    }
}
