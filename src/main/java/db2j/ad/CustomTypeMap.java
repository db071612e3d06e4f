package db2j.ad;

/**
 * Maps a type name reported by a JDBC driver to the type name to use in the target database.
 */
public interface CustomTypeMap {
    /**
     * The mapped type name, or null when the driver type is not mapped.
     */
    public String getMappedType(String driverTypeName);
}
