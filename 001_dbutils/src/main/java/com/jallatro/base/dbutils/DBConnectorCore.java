package com.jallatro.base.dbutils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DBConnectorCore {
    public final static double VERSION = 1.000d;

    private static DBConnectorCore instance;
    private final static Logger LOGGER = Logger
	    .getLogger(DBConnectorCore.class);
    private final static String JDBC_DRIVER = "com.mysql.jdbc.Driver";
    private final static String DB_DRIVER = "jdbc:mysql";
    private Connection con;
    private final static String HOST_NAME = "dbHost";
    private final static String PORT_NUMBER = "dbPort";
    private final static String DATABASE_USER_ID = "userID";
    private final static String DATABASE_PASSWORD = "password";
    private final static String DATABASE_SCHEMA = "schema";
    private final static String PROPERTIES_FILE = "database_core.properties";
    private Properties properties = null;

    /**
     * Constructor
     */
    private DBConnectorCore() {
    }

    /**
     * get an instance of this DBConnector
     *
     * @return an instance of this DBConnector
     */
    public synchronized static DBConnectorCore getInstance() {
	// Synchronized so concurrent first calls share one instance; connect() is synchronized too.
	if (instance == null) {
	    instance = new DBConnectorCore();
	}
	return instance;
    }

    /**
     * connects to the database configured in the properties file
     *
     * @return the results of this connection
     */
    public synchronized Connection connect() throws Exception {

	if (con == null || con.isClosed()) {
	    properties = loadProperties();

	    // loadProperties never returns null; a missing or unreadable file yields an empty set,
	    // which is rejected here.
	    if (properties.size() != 0) {
		final String url = DB_DRIVER + "://" + properties.getProperty(HOST_NAME) + ":"
			+ properties.getProperty(PORT_NUMBER) + "/"
			+ properties.getProperty(DATABASE_SCHEMA)
			+ "?dontTrackOpenResources=true&jdbcCompliantTruncation=false";
		// Loading the driver class registers it with DriverManager before the connection is
		// requested.
		Class.forName(JDBC_DRIVER).newInstance();
		instance.con = DriverManager.getConnection(url, properties.getProperty(DATABASE_USER_ID),
			properties.getProperty(DATABASE_PASSWORD));

		LOGGER.debug("Established a connection to the DB.");
	    } else {
		throw new Exception("Initializing the database failed");
	    }
	}

        // The ping runs even right after a fresh connect. Any failure, including the cast failing
        // on a non-MySQL connection, closes it and reconnects with the properties already loaded,
        // without re-reading the file.
        try {
                /* Check if the connection is a live connection */
                ((com.mysql.jdbc.Connection) con).ping();
        } catch (Exception e) {
                LOGGER.warn("Bad DB connection detected.  Reconnecting...");
                disconnect();
                final String url = DB_DRIVER + "://" + properties.getProperty(HOST_NAME) + ":"
                        + properties.getProperty(PORT_NUMBER) + "/"
                        + properties.getProperty(DATABASE_SCHEMA)
                        + "?dontTrackOpenResources=true&jdbcCompliantTruncation=false";
                Class.forName(JDBC_DRIVER).newInstance();
                instance.con = DriverManager.getConnection(url, properties.getProperty(DATABASE_USER_ID),
                        properties.getProperty(DATABASE_PASSWORD));

                LOGGER.debug("Established a connection to the DB.");
        }

	return instance.con;

    }

    /**
     * disconnects from the database
     *
     * @return true if the disconnect was a success, false otherwise
     */
    public boolean disconnect() {
	boolean outcome = false;

	try {
	    if (con != null && !con.isClosed()) {
		con.close();
	    }
	    // Also true when there was no open connection to close.
	    outcome = true;
	    LOGGER.debug("Connection to DB has been closed.");
	} catch (final SQLException e) {
	    LOGGER.warn("Could not close connection to the DB (" + e.getMessage() + ").", e);
	}

	return outcome;
    }

    /**
     * checks to see if the database connection is connected
     *
     * @return true if connected, false otherwise
     */
    public boolean isConnected() {
	// An exception from isClosed() is treated as not connected.
	boolean isConnected = true;
	try {
	    if (con == null || con.isClosed()) {
		isConnected = false;
	    }
	} catch (final Exception e) {
	    isConnected = false;
	}

	return isConnected;
    }

    /**
     * Method to load the file
     *
     * @return Property Object
     */
    private Properties loadProperties() {

	properties = new Properties();

	LOGGER.info("Initialising the database properties from the file " + PROPERTIES_FILE);

	// Looked up through the system class loader at the classpath root.
	try (final InputStream stream = ClassLoader.getSystemResourceAsStream(PROPERTIES_FILE)) {
	    if (stream == null) {
		LOGGER.fatal("Database Property file not found ,failed loading");
		return properties;
	    }
	    properties.load(stream);

	    if (properties.size() != 0) {
		LOGGER.info("Host Name : " + properties.getProperty(HOST_NAME));
		LOGGER.info("Port Number : " + properties.getProperty(PORT_NUMBER));
		LOGGER.info("User ID : " + properties.getProperty(DATABASE_USER_ID));
		// The password is never written to the log.
		LOGGER.info("Password : ********");

	    }
	} catch (final IOException e) {
	    LOGGER.fatal("Database Property file not found ,failed loading", e);

	}

	return properties;

    }

}
