package com.jallatro.base.geocoding;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Test data: a few crossing roads in the schema's region table (US_Chicago) and their county.
 * MAIN runs north as two carriageways: F links 101, 103 at -87.6 and T links 102, 104 at -87.599.
 */
final class GeocodingFixture {

	static final String REGION = "US_Chicago";

	// link_id, dir_of_tra, link_geom, fname_pref, fname_base, fname_type, xgrid, ygrid, state, county
	private static final Object[][] LINKS = {
		{101, "F", "LINESTRING(-87.6 41.80,-87.6 41.81)", "N", "MAIN", "ST", 10, 20, "IL", "COOK"},
		{103, "F", "LINESTRING(-87.6 41.81,-87.6 41.82)", "N", "MAIN", "ST", 10, 20, "IL", "COOK"},
		{102, "T", "LINESTRING(-87.599 41.80,-87.599 41.81)", "N", "MAIN", "ST", 10, 20, "IL", "COOK"},
		{104, "T", "LINESTRING(-87.599 41.81,-87.599 41.82)", "N", "MAIN", "ST", 10, 20, "IL", "COOK"},
		{201, "B", "LINESTRING(-87.61 41.818,-87.59 41.818)", null, "BIRCH", "AVE", 10, 20, "IL", "COOK"},
		{301, "B", "LINESTRING(-87.599 41.802,-87.595 41.802)", null, "12", null, 10, 20, "IL", "COOK"},
		{401, "B", "LINESTRING(-87.598 41.806,-87.59 41.806)", null, "OAK", "ST", 11, 20, "IL", "COOK"},
		{501, "B", "LINESTRING(-87.62 41.83,-87.60 41.83)", null, "LAKE", "ST", 10, 20, "IL", "COOK"},
		{601, "B", "LINESTRING(-87.605 41.825,-87.605 41.835)", null, "PINE", "AVE", 10, 20, "IL", "COOK"},
		// RIVER heads 70 degrees east of north
		{701, "F", "LINESTRING(-87.63 41.84,-87.619 41.843)", null, "RIVER", "DR", 10, 20, "IL", "COOK"},
		{801, "B", "LINESTRING(-87.62 41.85,-87.618 41.85)", null, "CEDAR", "AVE", 10, 20, "IL", "COOK"},
		{901, "B", "LINESTRING(-87.627 41.86,-87.627 41.87)", "N", "STATE", "ST", 10, 20, "IL", "COOK"},
		{902, "B", "LINESTRING(-87.627 41.874,-87.627 41.876)", "S", "STATE", "ST", 10, 20, "IL", "COOK"},
		{903, "B", "LINESTRING(-87.637 41.875,-87.632 41.875)", null, "ADAMS", "AVE", 10, 20, "IL", "COOK"},
	};

	static void load(Connection geocoding) throws SQLException {
		// REPLACE swaps out a link of the same id left by an earlier run
		rows(geocoding, "REPLACE INTO 11r1_geocoding_us_chicago "
				+ "(link_id, dir_of_tra, link_geom, fname_pref, fname_base, fname_type, xgrid, ygrid, state, county) "
				+ "VALUES (?,?,LINESTRINGFROMTEXT(?),?,?,?,?,?,?,?)", LINKS);
		rows(geocoding, "DELETE FROM country_state_county WHERE state=? AND county_name=?", new Object[] {"IL", "COOK"});
		rows(geocoding, "INSERT INTO country_state_county VALUES (?,?,?,?)", new Object[] {"IL", "COOK", "CK", "US"});
	}

	/** Runs one parameterised statement for each row of values. */
	static void rows(Connection connection, String sql, Object[]... rows) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (Object[] row : rows) {
			for (int i = 0; i < row.length; i++)
				ps.setObject(i + 1, row[i]);
			ps.executeUpdate();
		}
		ps.close();
	}
}
