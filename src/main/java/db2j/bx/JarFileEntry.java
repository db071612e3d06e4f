package db2j.bx;

import java.util.zip.ZipEntry;

/**
 * An entry of a jar file stored in a database.
 */
public class JarFileEntry extends ZipEntry {
    public JarFileEntry(ZipEntry entry) {
        super(entry);
    }
}
