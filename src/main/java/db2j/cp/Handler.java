package db2j.cp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * The settings of SysVisual. User, password, extra URL attributes, the network server's
 * host and port, the start names and the DDL case come from System properties
 * (SysVisual.user, SysVisual.password, SysVisual.attributes, SysVisual.host,
 * SysVisual.port, SysVisual.startNames, SysVisual.ddlCaseInsensitive). The recently
 * opened databases and the saved publisher values are kept in SysVisual.properties in
 * the engine's system directory (db2j.system.home, else user.dir); the log file is
 * written there too.
 */
public class Handler {

	static final String PRODUCT_NAME = "SysVisual";
	static final String STATE_FILE = "SysVisual.properties";
	static final String LOG_FILE = "SysVisual.log";
	static final int MAX_RECENT = 10;

	static boolean showLocalizedDataRepresentation = false;

	public static String getSysVisualProductName() {
		return PRODUCT_NAME;
	}

	/**
	 * When true, the names of new objects are upper-cased.
	 */
	public static boolean getDDLCaseInsensitivity() {
		return Boolean.getBoolean("SysVisual.ddlCaseInsensitive");
	}

	public static String getUserName() {
		return System.getProperty("SysVisual.user");
	}

	public static String getPassword() {
		return System.getProperty("SysVisual.password");
	}

	/**
	 * Extra URL attributes, written as "a=1;b=2".
	 */
	public static String getAttributes() {
		return System.getProperty("SysVisual.attributes");
	}

	/**
	 * The network URL prefix with host and port, e.g. jdbc:db2j:net://localhost:1527/
	 */
	public static String getFullURLPrefix() {
		return g.URL_PREFIX_CL_NET + "//" + System.getProperty("SysVisual.host", "localhost") + ":" +
			System.getProperty("SysVisual.port", g.CL_NET_PORT) + "/";
	}

	/**
	 * The start entries, separated by '^'; a publisher entry is name|url|driver.
	 */
	public static String getStartNames() {
		return System.getProperty("SysVisual.startNames", "");
	}

	public static boolean getShowLocalizedDataRepresentation() {
		return showLocalizedDataRepresentation;
	}

	public static void setShowLocalizedDataRepresentation(boolean show) {
		showLocalizedDataRepresentation = show;
	}

	static String getDirectory() {
		return System.getProperty("db2j.system.home", System.getProperty("user.dir"));
	}

	public static String logFileName() {
		return new File(getDirectory(), LOG_FILE).getPath();
	}

	static Properties loadState() throws IOException {
		Properties state = new Properties();
		File file = new File(getDirectory(), STATE_FILE);
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				state.load(in);
			} finally {
				in.close();
			}
		}
		return state;
	}

	static void saveState(Properties state) throws IOException {
		OutputStream out = new FileOutputStream(new File(getDirectory(), STATE_FILE));
		try {
			state.store(out, PRODUCT_NAME);
		} finally {
			out.close();
		}
	}

	/**
	 * Returns the recently opened databases, the latest first.
	 */
	public static Vector restoreState() throws Exception {
		return getRecentList(loadState());
	}

	static Vector getRecentList(Properties state) {
		Vector recent = new Vector();
		String name;
		for (int i = 0; (name = state.getProperty("recent." + i)) != null; i++)
			recent.addElement(name);
		return recent;
	}

	/**
	 * Puts an opened database at the front of the recent list and saves the list.
	 */
	public static void addRecentDatabase(String name) {
		try {
			Properties state = loadState();
			Vector recent = getRecentList(state);
			for (int i = 0; i < recent.size(); i++)
				state.remove("recent." + i);
			recent.removeElement(name);
			recent.insertElementAt(name, 0);
			for (int i = 0; i < recent.size() && i < MAX_RECENT; i++)
				state.put("recent." + i, recent.elementAt(i));
			saveState(state);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves one value; a null value removes it.
	 */
	static void saveValue(String key, String value) {
		try {
			Properties state = loadState();
			if (value == null)
				state.remove(key);
			else
				state.put(key, value);
			saveState(state);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String getValue(String key) {
		try {
			return loadState().getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void savePublisherDB(String name) {
		saveValue("publisherDB", name);
	}

	public static void saveSourceUrl(String url) {
		saveValue("sourceUrl", url);
	}

	public static void saveSourceDriver(String driver) {
		saveValue("sourceDriver", driver);
	}

	public static String getPublisherDB() {
		return getValue("publisherDB");
	}

	public static String getSourceUrl() {
		return getValue("sourceUrl");
	}

	public static String getSourceDriver() {
		return getValue("sourceDriver");
	}
}
