/*
 * Reads connection settings for two MySQL databases, a geocoding database and a TC database, from
 * a class-path properties resource and opens and closes JDBC connections to each. loadProperties
 * fills the shared properties field, and both connect methods read that field, so it must be
 * called first. Each connect method builds a URL, opens a connection, then pings it and reopens it
 * once if the ping fails. Each disconnect method closes a connection it is handed. Subclasses
 * supply the geocoding run through initiateGeocoding.
 */
package com.jallatro.base.geocoding;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class MySqlGeocodingEngine {
	
	/**
	 * Starts null and is replaced by loadProperties. A connect call made before any load throws
	 * NullPointerException at size(); the connect method's catch logs it and returns null.
	 */
	private Properties properties = null;
	/**
	 * Looked up by the system class loader, so it must sit at the root of the class path.
	 */
	private static final String PROPERTIES_FILE = "geocoding.properties";
	private static final String JDBC_DRIVER = "com.mysql.jdbc.Driver";
	private static final String DB_DRIVER = "jdbc:mysql";
	private final static Logger LOGGER = Logger.getLogger(MySqlGeocodingEngine.class);
	
	/**
	 * Keys read from the properties resource, five for each database: host, port, user, password
	 * and schema.
	 */
	private final String GEOCODING_DB_HOST_NAME = "geocodingDbHostName";
	private final String GEOCODING_DB_PORT_NUMBER = "geocodingDbPortNum";
	private final String GEOCODING_DB_USER_ID = "geocodingDbUserId";
	private final String GEOCODING_DB_PASSWORD = "geocodingDbPwd";
	private final String GEOCODING_DB = "geocodingDb";
	private final String TC_DB_HOST_NAME = "tcDbHostName";
	private final String TC_DB_PORT_NUMBER = "tcDbPortNum";
	private final String TC_DB_USER_ID = "tcDbUserId";
	private final String TC_DB_PASSWORD = "tcDbPwd";
	private final String TC_DB = "tcDb";
	
	
	// Load geocoding properties
	public Properties loadProperties() {
		properties = new Properties();
		LOGGER.info("Initialising the database properties from the file " + PROPERTIES_FILE);
		// getSystemResourceAsStream returns null for a missing resource; turning that into an
		// IOException routes it to the same log-and-continue path as a read failure.
		try (InputStream stream = ClassLoader.getSystemResourceAsStream(PROPERTIES_FILE)) {
			if (stream == null)
				throw new IOException(PROPERTIES_FILE + " not found");
			properties.load(stream);
			// Passwords are logged only as a fixed mask.
			if (properties.size() != 0) {
				LOGGER.debug("Geocoding Host Name : " + properties.getProperty(GEOCODING_DB_HOST_NAME));
				LOGGER.debug("Geocoding DB Port Number : " + properties.getProperty(GEOCODING_DB_PORT_NUMBER));
				LOGGER.debug("Geocoding DB User ID : " + properties.getProperty(GEOCODING_DB_USER_ID));
				LOGGER.debug("Geocoding DB Password : ****");
				LOGGER.debug("Geocoding DB : " + properties.getProperty(GEOCODING_DB));
				LOGGER.debug("Traffic data Host Name : " + properties.getProperty(TC_DB_HOST_NAME));
				LOGGER.debug("Traffic DB Port Number : " + properties.getProperty(TC_DB_PORT_NUMBER));
				LOGGER.debug("Traffic DB User ID : " + properties.getProperty(TC_DB_USER_ID));
				LOGGER.debug("Traffic DB Password : ****");
				LOGGER.debug("Traffic DB : " + properties.getProperty(TC_DB));
					
			}

		} catch (IOException e) {
			// The error is not rethrown, so a missing or unreadable file leaves an empty
			// Properties. The connect methods then throw their own exception and return null.
			LOGGER.fatal("Database Property file not found ,failed loading", e);
		}
		return properties;
	}

	// Method for establishing database connection
	public Connection connectToGeocodingDB() {
		// conn is a local that starts null, so the first branch opens a new connection on every
		// call. Nothing is reused between calls.
		Connection conn = null;
		try {
			if (conn == null || conn.isClosed()) {
				if (properties.size() == 0) {
					throw new Exception("Initializing the Geocoding database failed");
				}
				String connectionUrl = DB_DRIVER + "://" + properties.getProperty(GEOCODING_DB_HOST_NAME) + ":"
						+ properties.getProperty(GEOCODING_DB_PORT_NUMBER) + "/"
						+ properties.getProperty(GEOCODING_DB) + "?dontTrackOpenResources=true&jdbcCompliantTruncation=false" ;
				// Loading the driver class registers it with DriverManager before getConnection
				// looks up the jdbc:mysql URL.
				Class.forName(JDBC_DRIVER).newInstance();
				conn = DriverManager.getConnection(connectionUrl, properties.getProperty(GEOCODING_DB_USER_ID),
						properties.getProperty(GEOCODING_DB_PASSWORD));

				LOGGER.debug("Established a connection to the Geocoding DB.");

			}

			// The cast needs a Connector/J connection for ping(). If the cast or ping fails,
			// including on a null conn, the connection is closed and opened once more. A failure
			// on that second attempt goes to the outer catch.
			try {
				((com.mysql.jdbc.Connection) conn).ping();

			} catch (Exception e) {
				LOGGER.warn("Bad Geocoding DB connection detected.  Reconnecting...");
				disconnectGeocodingDB(conn);
				String connectionUrl = DB_DRIVER + "://" + properties.getProperty(GEOCODING_DB_HOST_NAME) + ":"
						+ properties.getProperty(GEOCODING_DB_PORT_NUMBER) + "/"
						+ properties.getProperty(GEOCODING_DB)+ "?dontTrackOpenResources=true&jdbcCompliantTruncation=false" ;
				Class.forName(JDBC_DRIVER).newInstance();
				conn = DriverManager.getConnection(connectionUrl, properties.getProperty(GEOCODING_DB_USER_ID),
						properties.getProperty(GEOCODING_DB_PASSWORD));

				LOGGER.debug("Established a connection to the Geocoding DB.");
			}

		} catch (Exception e) {
			// Failures are logged, not thrown. The caller gets whatever conn held when the
			// exception occurred, which is null if the first open failed.
			LOGGER.fatal("Could not connect to the Geocoding DB :: " + e.getMessage(), e);
		}

		return conn;
	}
	
	//Returns boolean value regarding disconnection of database connection
	public boolean disconnectGeocodingDB(Connection conn) {
		// Stays false only if isClosed or close throws. A null or already closed connection counts
		// as success.
		boolean rc = false;

		try {
			if ((conn != null) && (!conn.isClosed())) {
				conn.close();
			}
			rc = true;
			LOGGER.debug("Connection to Geocoding DB has been closed.");
		} catch (SQLException e) {
			LOGGER.warn("Could not close connection to the Geocoding DB (" + e.getMessage() + ").", e);
		}

		return rc;
	}

	// TC database connection
	public Connection connectToTCDB(){
		// Same steps as connectToGeocodingDB, but with the TC keys and disconnectTCDB in the
		// retry.
		Connection conn = null;
		try {
			if (conn == null || conn.isClosed()) {
				if (properties.size() == 0) {
					throw new Exception("Initializing the TC database failed");
				}
				String connectionUrl = DB_DRIVER + "://" + properties.getProperty(TC_DB_HOST_NAME) + ":"
						+ properties.getProperty(TC_DB_PORT_NUMBER) + "/"
						+ properties.getProperty(TC_DB) + "?dontTrackOpenResources=true&jdbcCompliantTruncation=false" ;
				Class.forName(JDBC_DRIVER).newInstance();
				conn = DriverManager.getConnection(connectionUrl, properties.getProperty(TC_DB_USER_ID),
						properties.getProperty(TC_DB_PASSWORD));
				LOGGER.debug("Established a connection to the TC DB.");
			}

			// A failed ping or cast closes the connection and opens it once more. A second failure
			// reaches the outer catch.
			try {
				((com.mysql.jdbc.Connection) conn).ping();

			} catch (Exception e) {
				LOGGER.warn("Bad TC DB connection detected.  Reconnecting...");
				disconnectTCDB(conn);
				String connectionUrl = DB_DRIVER + "://" + properties.getProperty(TC_DB_HOST_NAME) + ":"
						+ properties.getProperty(TC_DB_PORT_NUMBER) + "/"
						+ properties.getProperty(TC_DB)+ "?dontTrackOpenResources=true&jdbcCompliantTruncation=false";
				Class.forName(JDBC_DRIVER).newInstance();
				conn = DriverManager.getConnection(connectionUrl, properties.getProperty(TC_DB_USER_ID),
						properties.getProperty(TC_DB_PASSWORD));

				LOGGER.debug("Established a connection to the TC DB.");
			}

		} catch (Exception e) {
			LOGGER.fatal("Could not connect to the TC DB :: " + e.getMessage(), e);
		}

		return conn;
	}
	
	public boolean disconnectTCDB(Connection conn) {
		// true when conn is null, already closed, or closes without error; false only on
		// SQLException.
		boolean rc = false;

		try {
			if ((conn != null) && (!conn.isClosed())) {
				conn.close();
			}
			rc = true;
			LOGGER.debug("Connection to TC DB has been closed.");
		} catch (SQLException e) {
			LOGGER.warn("Could not close connection to the TC DB (" + e.getMessage() + ").", e);
		}

		return rc;
		
		
	}
	
	
	/**
	 * Runs one geocoding pass with the connections the subclass has opened.
	 */
	abstract public void initiateGeocoding();



}
