package db2j.cp;

/**
 * The connection source of a window: the driver class and the base URL the databases
 * it opens are reached through. The names of the known drivers and URL prefixes are
 * kept here as well.
 */
public class g {

	public static String DRIVER_CL = "com.ibm.db2j.jdbc.DB2jDriver";
	public static String URL_PREFIX_CL = "jdbc:db2j:";
	public static String DRIVER_CL_NET = "com.ibm.db2j.jdbc.DB2jNetDriver";
	public static String URL_PREFIX_CL_NET = "jdbc:db2j:net:";
	public static String CL_NET_PORT = "1527";
	public static String DRIVER_CL_WEBLOGIC = "com.ibm.db2j.jdbc.DB2jWebLogicDriver";
	public static String DRIVER_WEBLOGIC_T3 = "weblogic.jdbc.t3.Driver";

	String baseURL;
	String driver;

	/**
	 * The embedded source.
	 */
	public g() {
		this(URL_PREFIX_CL, DRIVER_CL);
	}

	/**
	 * The embedded source of the standalone application. When bootAll is true and the
	 * user has not set it, db2j.system.bootAll is turned on, so that the engine boots
	 * every database in its system directory and lists them all as databases to open.
	 */
	public g(boolean bootAll) {
		this();
		if (bootAll && System.getProperty("db2j.system.bootAll") == null)
			System.setProperty("db2j.system.bootAll", "true");
	}

	/**
	 * A source reached through another driver, e.g. the network client with the base
	 * URL "jdbc:db2j:net://host:port/".
	 */
	public g(String baseURL, String driver) {
		this.baseURL = baseURL;
		this.driver = driver;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public String getDriver() {
		return driver;
	}
}
