package db2j.bx;

import java.util.zip.ZipEntry;

/**
 * An entry of a jar file stored in a database.
 */
public class c extends ZipEntry {
    public c(ZipEntry entry) {
        super(entry);
    }
}
