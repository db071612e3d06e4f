/*
 * Stand-in for the embedded SQL engine's JDBC driver, which cannot be had. It accepts the
 * engine's "jdbc:db2j:" URLs, rewrites the prefix to "jdbc:derby:" and hands every call on
 * to Apache Derby's embedded driver.
 */
package com.ibm.db2j.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2jDriver implements Driver {

	static final String PREFIX = "jdbc:db2j:";
	static final String NET_PREFIX = "jdbc:db2j:net:";
	static final String DERBY_PREFIX = "jdbc:derby:";

	static {
		try {
			DriverManager.registerDriver(new DB2jDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Copies each db2j.* system property to the same derby.* name when that is unset,
	 * so that settings such as db2j.system.home reach the engine when it starts.
	 */
	static void copyProperties() {
		Properties props = System.getProperties();
		Enumeration names = props.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name.startsWith("db2j.")) {
				String derbyName = "derby." + name.substring(5);
				if (System.getProperty(derbyName) == null)
					System.setProperty(derbyName, props.getProperty(name));
			}
		}
	}

	/**
	 * The Derby URL for a db2j URL. A system shutdown keeps Derby's driver registered,
	 * so that the engine can be booted again afterwards.
	 */
	static String toDerbyURL(String url) {
		String derbyURL = DERBY_PREFIX + url.substring(PREFIX.length());
		if (derbyURL.startsWith(DERBY_PREFIX + ";") &&
			derbyURL.toLowerCase(Locale.ENGLISH).indexOf(";shutdown=true") != -1)
			derbyURL = derbyURL + ";deregister=false";
		return derbyURL;
	}

	/**
	 * Derby's embedded driver, looked up once: after a system shutdown it no longer
	 * accepts URLs through DriverManager, but it still connects and boots the engine again.
	 */
	static Driver derby;

	static Driver derbyDriver() throws SQLException {
		copyProperties();
		if (derby == null)
			derby = DriverManager.getDriver(DERBY_PREFIX);
		return derby;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX) && !url.startsWith(NET_PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		return derbyDriver().connect(toDerbyURL(url), info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return derbyDriver().getPropertyInfo(toDerbyURL(url), info);
	}

	public int getMajorVersion() {
		try {
			return derbyDriver().getMajorVersion();
		} catch (SQLException e) {
			return 0;
		}
	}

	public int getMinorVersion() {
		try {
			return derbyDriver().getMinorVersion();
		} catch (SQLException e) {
			return 0;
		}
	}

	public boolean jdbcCompliant() {
		try {
			return derbyDriver().jdbcCompliant();
		} catch (SQLException e) {
			return false;
		}
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		try {
			return derbyDriver().getParentLogger();
		} catch (SQLFeatureNotSupportedException e) {
			throw e;
		} catch (SQLException e) {
			throw new SQLFeatureNotSupportedException(e);
		}
	}
}
