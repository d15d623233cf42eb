/*
 * Checks the core connector singleton against a live database. Repeated connect calls return the
 * same open connection. Disconnect closes that connection and clears the connected flag, and a
 * later connect opens a different one.
 */
package com.jallatro.base.dbutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

public class DBConnectorCoreTest {

    @Test
    public void connectReusesTheConnectionUntilDisconnect() throws Exception {
	DBConnectorCore connector = DBConnectorCore.getInstance();
	Connection con = connector.connect();
	assertTrue(con.isValid(5));
	assertTrue(connector.isConnected());
	assertSame(con, connector.connect());

	assertTrue(connector.disconnect());
	assertTrue(con.isClosed());
	assertFalse(connector.isConnected());

	Connection again = connector.connect();
	assertNotSame(con, again);
	assertTrue(again.isValid(5));
	// Disconnecting at the end leaves the shared singleton closed for whatever runs next.
	connector.disconnect();
    }
}
