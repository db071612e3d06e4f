/*
 * Stand-in for the embedded SQL engine's network client driver, which cannot be had. It
 * accepts URLs of the form jdbc:db2j:net://host:port/"db;attrs", drops the double quotes
 * and hands every call on to Apache Derby's network client as jdbc:derby://host:port/db;attrs.
 */
package com.ibm.db2j.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2jNetDriver implements Driver {

	static final String PREFIX = "jdbc:db2j:net:";
	static final String DERBY_PREFIX = "jdbc:derby:";

	static {
		try {
			DriverManager.registerDriver(new DB2jNetDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * jdbc:db2j:net://host:port/"db;attrs" becomes jdbc:derby://host:port/db;attrs
	 */
	static String toDerbyURL(String url) {
		return DERBY_PREFIX + url.substring(PREFIX.length()).replace("\"", "");
	}

	static Driver client;

	static Driver clientDriver() throws SQLException {
		if (client == null)
			client = DriverManager.getDriver(DERBY_PREFIX + "//");
		return client;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		return clientDriver().connect(toDerbyURL(url), info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return clientDriver().getPropertyInfo(toDerbyURL(url), info);
	}

	public int getMajorVersion() {
		try {
			return clientDriver().getMajorVersion();
		} catch (SQLException e) {
			// When Derby's network client driver cannot be found, this stub reports version 0,
			// unlike the engine's own client driver, which reports its own version without
			// depending on another driver.
			return 0;
		}
	}

	public int getMinorVersion() {
		try {
			return clientDriver().getMinorVersion();
		} catch (SQLException e) {
			return 0;
		}
	}

	public boolean jdbcCompliant() {
		try {
			return clientDriver().jdbcCompliant();
		} catch (SQLException e) {
			return false;
		}
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		try {
			return clientDriver().getParentLogger();
		} catch (SQLFeatureNotSupportedException e) {
			throw e;
		} catch (SQLException e) {
			throw new SQLFeatureNotSupportedException(e);
		}
	}
}
