/*
 * Runs initiateGeocoding end to end. It seeds incidents 11 to 16 for Chicago, geocodes them, then
 * reads each row back as thirteen comma-joined columns. The expected rows show that only incidents
 * with status A and the reader given to the constructor change. A matched incident gets its start
 * and end links, coordinates, points, county code, country and a checked code. An incident whose
 * cross street cannot be looked up still gets its points and checked 99.
 */
package com.jallatro.base.geocoding;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class MySqlGeocodingInitiaterTest {

	private static final String COLUMNS = "link_id, link_dir, end_link_id, end_link_dir, slat, slong, elat, elong, "
			+ "astext(spoint), astext(epoint), checked, county, country";

	@Test
	public void geocodesTheOpenIncidentsOfTheCityAndReader() throws Exception {
		MySqlGeocodingInitiater fixture = new MySqlGeocodingInitiater("Chicago", "RT");
		GeocodingFixture.load(fixture.geocodingConnection);
		Connection tc = fixture.tcConnection;
		// Clearing ids 10 to 16 first lets reruns start from the same rows.
		GeocodingFixture.rows(tc, "DELETE FROM incidents WHERE id BETWEEN ? AND ?", new Object[] {10, 16});
		GeocodingFixture.rows(tc, "INSERT INTO incidents (id, reader_id, status, main_st, main_dir, cross_from, cross_to, "
				+ "city, checked, state, slat, slong, elat, elong) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {11, "RT", "A", "N MAIN ST", "NB", "BIRCH AVE", "EXIT 12", "Chicago", 0, "IL", 41.5, -87.5, 41.1, -87.1},
				new Object[] {12, "RT", "A", "SB MAIN ST", "SB", "BIRCH AVE", null, "Chicago", 0, "IL", 41.5, -87.5, 41.1, -87.1},
				new Object[] {13, "RT", "A", "N MAIN ST", null, "BIRCH AVE", null, "Chicago", 0, "IL", 41.5, -87.5, 41.1, -87.1},
				new Object[] {14, "RX", "A", "N MAIN ST", "NB", "BIRCH AVE", "EXIT 12", "Chicago", 0, "IL", 41.5, -87.5, 41.1, -87.1},
				new Object[] {15, "RT", "D", "N MAIN ST", "NB", "BIRCH AVE", "EXIT 12", "Chicago", 0, "IL", 41.5, -87.5, 41.1, -87.1},
				new Object[] {16, "RT", "A", "N MAIN ST", "NB", "N MAIN ST", "BIRCH AVE", "Chicago", 0, "IL", 41.5, -87.5, 41.1, -87.1});

		fixture.initiateGeocoding();

		// Results are read through a new initiater's connection rather than the one that wrote
		// them.
		MySqlGeocodingInitiater check = new MySqlGeocodingInitiater("Chicago", "RT");
		// cross_from BIRCH gives start link 103. cross_to EXIT 12 gives end link 101, which the
		// fixture's road 12 crosses at 41.802, so the end point becomes 101's south end, 41.8.
		assertEquals("103,F,101,F,41.82,-87.6,41.8,-87.6,POINT(41.82 -87.6),POINT(41.8 -87.6),99,CK,US",
				incident(check.tcConnection, 11));
		// With no cross_to there is no end link (0, null), and the end keeps its seeded 41.1,
		// -87.1.
		assertEquals("104,T,0,null,41.82,-87.599,41.1,-87.1,POINT(41.82 -87.599),POINT(41.1 -87.1),99,CK,US",
				incident(check.tcConnection, 12));
		// no bound: only the any-heading pass, which checks 7
		assertEquals("104,T,0,null,41.82,-87.599,41.1,-87.1,POINT(41.82 -87.599),POINT(41.1 -87.1),7,CK,US",
				incident(check.tcConnection, 13));
		// An untouched row has no links or points, its seeded coordinates and checked still 0.
		String untouched = "null,null,null,null,41.5,-87.5,41.1,-87.1,null,null,0,null,null";
		// The reader RX differs from the RT given to the constructor.
		assertEquals(untouched, incident(check.tcConnection, 14));
		// Status D is not processed.
		assertEquals(untouched, incident(check.tcConnection, 15));
		// cross_from equal to main_st, after geocoded incidents: no lookup, the incident keeps its
		// coordinates and gets no county or country
		assertEquals("0,null,0,null,41.5,-87.5,41.1,-87.1,POINT(41.5 -87.5),POINT(41.1 -87.1),99,null,null",
				incident(check.tcConnection, 16));
		check.disconnectTCDB(check.tcConnection);
		check.disconnectGeocodingDB(check.geocodingConnection);
	}

	private static String incident(Connection tc, int id) throws Exception {
		PreparedStatement ps = tc.prepareStatement("SELECT " + COLUMNS + " FROM incidents WHERE id=?");
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		rs.next();
		String row = rs.getString(1);
		// getString returns null for an SQL NULL, which concatenates as the text null, matching
		// the expected strings.
		for (int i = 2; i <= 13; i++)
			row += "," + rs.getString(i);
		ps.close();
		return row;
	}
}
