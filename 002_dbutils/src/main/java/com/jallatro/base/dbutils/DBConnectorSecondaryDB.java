/*
 * Opens and hands out one shared MySQL JDBC connection to a secondary database, configured from a
 * properties file found on the classpath. Callers get the single object through getInstance and
 * then call connect. connect loads the properties, builds the JDBC URL and opens the connection
 * when there is none or it is closed, then pings it and reopens it if the ping fails. The
 * connection and the loaded properties live in that one instance, and only connect and getInstance
 * are synchronized.
 */
package com.jallatro.base.dbutils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DBConnectorSecondaryDB {
    public static final double VERSION = 1.0;
    private static DBConnectorSecondaryDB instance;
    private static final Logger LOGGER = Logger.getLogger(DBConnectorSecondaryDB.class);
    private static final String JDBC_DRIVER = "com.mysql.jdbc.Driver";
    private static final String DB_DRIVER = "jdbc:mysql"; 
    private Connection con;
    
    private static final String HOST_NAME = "dbHost";
    private static final String PORT_NUMBER = "dbPort";
    private static final String DATABASE_USER_ID = "userID";
    private static final String DATABASE_PASSWORD = "password";
    private static final String DATABASE_SCHEMA = "schema";
    private static final String PROPERTIES_FILE = "database_secondarydb.properties";
    
    
    private Properties properties = null;
    
    private DBConnectorSecondaryDB() {
    }
    
    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still
     * produce only one object.
     */
    public static synchronized DBConnectorSecondaryDB getInstance()
    {
    	if (instance == null)
	    	instance = new DBConnectorSecondaryDB();
	    return instance;
	}
    
    public synchronized Connection connect () throws Exception {
    	if (con==null||con.isClosed()) {
	    	this.properties = loadProperties();
	    	// Zero entries means the file was missing, unreadable or empty, because loadProperties
	    	// swallows the IOException and returns an empty set.
	    	if (this.properties.size() == 0) {
	    		throw new Exception("Initializing the database failed");
	    	} else {
	    		String connName = DB_DRIVER + "://"
							+ properties.getProperty(HOST_NAME) + 
							":" + properties.getProperty(PORT_NUMBER) + "/"
							+ properties.getProperty(DATABASE_SCHEMA) + "?dontTrackOpenResources=true&jdbcCompliantTruncation=false";
				
				
				// Loading the driver class lets it register itself with DriverManager before
				// getConnection is called.
				Class.forName(JDBC_DRIVER).newInstance();
				instance.con = DriverManager.getConnection(connName, properties.getProperty(DATABASE_USER_ID), 
																	properties.getProperty(DATABASE_PASSWORD));
				LOGGER.debug("Established a connection to the DB.");
	    	}
    	}
    	// A handle that is open locally can still be dead on the server, and the ping finds that.
    	// Any failure here, including the cast when the connection isn't the MySQL driver's class,
    	// closes it and reconnects with the properties already loaded.
    	try
    	{
    		((com.mysql.jdbc.Connection)con).ping();
    	} catch (Exception e)
    	{
    		LOGGER.warn("Bad DB connection detected.  Reconnecting...");
    		disconnect();
    		// Reuses the properties from the last load rather than reading the file again.
    		String connName = DB_DRIVER + "://"
					+ properties.getProperty(HOST_NAME) + 
					":" + properties.getProperty(PORT_NUMBER) + "/"
					+ properties.getProperty(DATABASE_SCHEMA) + "?dontTrackOpenResources=true&jdbcCompliantTruncation=false";
		
		
    		Class.forName(JDBC_DRIVER).newInstance();
    		instance.con = DriverManager.getConnection(connName, properties.getProperty(DATABASE_USER_ID), 
    														properties.getProperty(DATABASE_PASSWORD));
    		LOGGER.debug("Established a connection to the DB.");    			
    	}
    	return instance.con;
    }
    
    public boolean disconnect() {
        try {
            // The field is not cleared after closing, so the next connect sees isClosed and
            // reopens.
            if (con!=null&&!con.isClosed()) con.close();
            LOGGER.debug("Connection to DB has been closed.");
        } catch (SQLException e) {
            LOGGER.warn("Could not close connection to the DB ("+e.getMessage()+").", e);
            return false;
        }
        return true;
    }
    
    public boolean isConnected()
    {
    	try
    	{
    		// This checks only the local handle state, unlike connect, which also pings the
    		// server.
    		if (con==null||con.isClosed()) return false;
    	}catch (Exception e)
    	{
    		return false;
    	}
    	return true;
    }
    
    private Properties loadProperties() {
    				
		// Assigning the field here means a failed load also replaces the previously loaded
		// properties with an empty set.
		properties = new Properties();
		LOGGER.info("Initialising the database properties from the file " + PROPERTIES_FILE);

		// The name is resolved against the system class loader's classpath.
		try (InputStream stream = ClassLoader.getSystemResourceAsStream(PROPERTIES_FILE)) {
			
			if (stream == null)
				throw new IOException(PROPERTIES_FILE + " not found");
			properties.load(stream);

			if (properties.size() != 0) {
				LOGGER.info("Host Name : " + properties.getProperty(HOST_NAME));
				LOGGER.info("Port Number : " + properties.getProperty(PORT_NUMBER));
				LOGGER.info("User ID : " + properties.getProperty(DATABASE_USER_ID));
				LOGGER.info("Password : ******");
			}
		} catch (IOException e) {
			LOGGER.fatal("Database Property file not found ,failed loading",e);
		}
		return properties;
	}
    
	
}
