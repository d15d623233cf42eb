/*
 * Geocodes traffic incidents for one city and reader id. The constructor loads the properties,
 * compiles the street regexes and opens both connections. initiateGeocoding reads the matching
 * incidents from the TC database and splits the main and cross streets into prefix, name and type.
 * It asks MYSQLGeocoder for a start link and an end link, then writes coordinates, links and a
 * checked code back through updateRecord. Both connections are closed when the run ends, so each
 * instance serves a single run.
 */
package com.jallatro.base.geocoding;

import com.jallatro.base.geocoding.beans.Geocoding;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MySqlGeocodingInitiater extends MySqlGeocodingEngine {

	private String city;
	private String readerId;
	private final Logger LOGGER = Logger.getLogger(MySqlGeocodingInitiater.class);

	private Pattern typePattern;
	private Pattern directionPrefixPattern1;
	private Pattern directionPrefixPattern2;
	private Pattern boundPattern;

	/**
	 * Opened once in the constructor and closed at the end of initiateGeocoding.
	 */
	public Connection tcConnection  = null;
	public Connection geocodingConnection = null;

	public MySqlGeocodingInitiater(String city, String readerId) {
		this.city = city;
		this.readerId = readerId;
		// Must come before the connect calls, which read the loaded properties.
		loadProperties();
		compilePatterns();
		geocodingConnection = connectToGeocodingDB();
		tcConnection = connectToTCDB();
	}

	/**
	 * Geocodes the open incidents of the city and reader id given as the two arguments.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: MySqlGeocodingInitiater <city> <readerId>");
			System.exit(1);
		}
		new MySqlGeocodingInitiater(args[0], args[1]).initiateGeocoding();
	}

	@Override
	public void initiateGeocoding() {

		PreparedStatement ps = null;
		PreparedStatement countryPs = null;
		ResultSet rs = null;
		ArrayList<String> mainSt = null;
		ArrayList<String> crossFrom = null;
		ArrayList<String> crossTo = null;
		
		// Caches each state's country so the country query runs once per state within a run.
		HashMap<String, String> stateCountryMap = new HashMap<String, String>();

		int num_incidents = 0;

		try {
			MYSQLGeocoder mainStgeoCoder = new MYSQLGeocoder(geocodingConnection);

			Geocoding geoCoding = new Geocoding();

			// Prepare statement main incidents
			ps = tcConnection.prepareStatement(
					"select id, main_st, main_dir,cross_from, cross_to,slat, slong, elat, elong, state from incident_db.incidents where city=? and reader_id =? and checked=0 and status !='D'");
			countryPs = tcConnection.prepareStatement("select country from startdb.country_state_county where state=? limit 1");
			ps.setString(1, city);
			ps.setString(2, readerId);
			rs = ps.executeQuery();

			// Geo-code the main street and the cross street (if it exists)
			while (rs.next()) {

				try {
					// -1 means no lookup result. getCheckedValue turns a result flag into 99 (flag
					// "1") or 7 (any other flag). The final code is 7 only when neither side is 99
					// and at least one side was found. For example, start flag "0" and no end
					// gives 7. Start flag "1" gives 99. Nothing found gives 99.
					int linkCheck = -1;
					int endCheck = -1;
					int mainStCrossFromCheck = 99;
					String country = stateCountryMap.get(rs.getString("state"));
					// If the query returns no row, country stays null and the lookup key becomes
					// "null_" followed by the city.
					if(country == null)
					{
						countryPs.setString(1,rs.getString("state"));
						ResultSet countryRs = countryPs.executeQuery();
						while(countryRs.next())
						{
							country = countryRs.getString("country");
							stateCountryMap.put(rs.getString("state"), country);
						}
					}
					
					
					// geoCoding is reused across rows. Resetting it here makes a failed lookup
					// keep the incident's own coordinates, link id 0 and no county or country.
					geoCoding.setLinkID(0);
					geoCoding.setEnd_link_id(0);
					geoCoding.setLink_dir(null);
					geoCoding.setEnd_link_dir(null);
					geoCoding.setCounty(null);
					geoCoding.setCountry(null);
					geoCoding.setSlat(rs.getDouble("slat"));
					geoCoding.setSlong(rs.getDouble("slong"));
					geoCoding.setElat(rs.getDouble("elat"));
					geoCoding.setElong(rs.getDouble("elong"));

					// A null main_st or cross_from throws here, and the row's catch logs it and
					// skips the row.
					mainSt = parseStreet(rs.getString("main_st"));
					crossFrom = parseStreet(rs.getString("cross_from"));

					String geocodeResult;

					// Geo-code the main street and the first cross street
					if (!rs.getString("main_st").equals(rs.getString("cross_from"))) {
						geocodeResult = mainStgeoCoder.findTargetLink(mainSt.get(1), mainSt.get(0), mainSt.get(2),
								rs.getString("main_dir"), crossFrom.get(1), crossFrom.get(0), crossFrom.get(2), country + "_" + city);

						if (geocodeResult != null && !geocodeResult.equals("")) {

							LOGGER.debug(geocodeResult);

							// Fields in order: link id, direction ("null" or empty means none),
							// latitude, longitude, check flag, county, country.
							String[] resultArray = geocodeResult.split(",");

							geoCoding.setLinkID(Long.parseLong(resultArray[0]));
							if (!resultArray[1].equals("null") && !resultArray[1].equals(""))
								geoCoding.setLink_dir(resultArray[1]);
							geoCoding.setSlat(Double.parseDouble(resultArray[2]));
							geoCoding.setSlong(Double.parseDouble(resultArray[3]));
							linkCheck = getCheckedValue(resultArray[4]);
							geoCoding.setCounty(resultArray[5]);
							geoCoding.setCountry(resultArray[6]);

						}
					}

					// Geo-code the cross street and the second cross street, if
					// possible
					if ((rs.getString("cross_to") != null
							&& !rs.getString("main_st").equals(rs.getString("cross_from")))) {
						crossTo = parseStreet(rs.getString("cross_to"));
						geocodeResult = mainStgeoCoder.findTargetLink(mainSt.get(1), mainSt.get(0), mainSt.get(2),
								rs.getString("main_dir"), crossTo.get(1), crossTo.get(0), crossTo.get(2), country + "_" + city);

						if (geocodeResult != null && !geocodeResult.equals("")) {
							LOGGER.debug(geocodeResult);

							String[] resultArray = geocodeResult.split(",");

							geoCoding.setEnd_link_id(Long.parseLong(resultArray[0]));
							if (!resultArray[1].equals("null") && !resultArray[1].equals(""))
								geoCoding.setEnd_link_dir(resultArray[1]);
							geoCoding.setElat(Double.parseDouble(resultArray[2]));
							geoCoding.setElong(Double.parseDouble(resultArray[3]));
							endCheck = getCheckedValue(resultArray[4]);
							// When both lookups succeed, the end result's county and country
							// replace the start result's.
							geoCoding.setCounty(resultArray[5]);
							geoCoding.setCountry(resultArray[6]);
						}
					}

					// Update the DB with the geocoding results
					if (linkCheck != 99 && endCheck != 99 && (linkCheck != -1 || endCheck != -1))
						mainStCrossFromCheck = 7;
					else
						mainStCrossFromCheck = 99;
					LOGGER.debug("Final Checked :: "+mainStCrossFromCheck);
					if (updateRecord(geoCoding.getLinkID(), geoCoding.getLink_dir(), geoCoding.getEnd_link_id(),
							geoCoding.getEnd_link_dir(), geoCoding.getSlat(), geoCoding.getSlong(), geoCoding.getElat(),
							geoCoding.getElong(), rs.getInt("id"), mainStCrossFromCheck, geoCoding.getCounty(), geoCoding.getCountry())) {

						num_incidents++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure on one incident is logged and the loop continues with the next
					// row.
					LOGGER.error(e.getMessage() + " occurred while geocoding/updating event with id="+rs.getInt("id"), e);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.warn(e.getMessage());
		}

		finally {
			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (countryPs != null) {
					countryPs.close();
					countryPs = null;
				}

			} catch (Exception e) {
				LOGGER.warn(e.getMessage() + "occured while closing statements.");
			}
			// Runs even after a failure, so the connections are always released. A second
			// initiateGeocoding call on the same instance would work on closed connections.
			disconnectTCDB(tcConnection);
			disconnectGeocodingDB(geocodingConnection);

			if (num_incidents > 0) {
				LOGGER.info("Successfully geocoded " + num_incidents + " records for city: " + city + " and ReaderId:"
						+ readerId);
			}

		}

	}

	/**
	 * Maps the result's check flag: "1" becomes 99 and any other value becomes 7.
	 */
	private int getCheckedValue(String check) throws Exception {
		if (check.equals("1"))
			return 99;
		else
			return 7;

	}

	/**
	 * Returns [direction prefix, name, type], and the callers pass index 1, 0, 2 in that order.
	 * For example, " n main st " becomes "N MAIN ST". " ST" matches the type, leaving "N MAIN".
	 * The short prefix "N " then leaves "MAIN", giving [N, MAIN, ST]. "NB I 95" has no type or
	 * prefix, and the bound strips "NB", giving [, I 95, ].
	 */
	private ArrayList<String> parseStreet(String street) throws Exception {

		Matcher matcher = null;
		String directionPrefixString = "";
		String boundString = "";
		String typeString = "";
		String streetName = street.toUpperCase().trim();

		ArrayList<String> parsedStreetInfo = new ArrayList<String>();

		// Strip exit and mile marker prefixes, keeping the number
		streetName = streetName.replaceFirst("^(?i)EXIT\\s+(\\d+)", "$1");
		// Each replacement is anchored at the start, so "EXIT 12" becomes "12", while a number
		// later in the name stays.
		streetName = streetName.replaceFirst("^(?i)MP\\s+(\\d+)", "$1");
		streetName = streetName.replaceFirst("^(?i)MM\\s+(\\d+)", "$1");
		streetName = streetName.replaceFirst("^(?i)MILE\\sMARKER\\s+(\\d+)", "$1");
		streetName = streetName.replaceFirst("^(?i)MILE\\sPOST\\s+(\\d+)", "$1");

		// check for street type, remove it if it found
		matcher = typePattern.matcher(streetName);
		// The type pattern needs whitespace before the word, so a type at the very start of the
		// string is not stripped.
		if (matcher.find()) {
			typeString = matcher.group(1);
			// remove the matched type itself, not an earlier occurrence inside the name
			streetName = (streetName.substring(0, matcher.start(1)) + streetName.substring(matcher.end(1))).trim();
		}

		// Separate out direction prefix
		matcher = directionPrefixPattern1.matcher(streetName);
		// Full direction words are tried first, so "NORTH MAIN" loses "NORTH" rather than matching
		// the single letter. The short form needs a following space, so "NB" is left for the bound
		// step.
		if (matcher.find() || (matcher = directionPrefixPattern2.matcher(streetName)).find()) {
			directionPrefixString = matcher.group(1);
			// The prefix is used as a regex, which matches itself because every listed prefix is
			// plain letters.
			streetName = streetName.replaceFirst(directionPrefixString, "").trim();
		}

		// Separate out bound
		matcher = boundPattern.matcher(streetName);
		if (matcher.find()) {
			boundString = matcher.group(1);

			// The bound is stripped but not returned, so it does not reach the geocoder.
			streetName = streetName.replaceFirst(boundString, "").trim();
		}
		parsedStreetInfo.add(directionPrefixString);
		parsedStreetInfo.add(streetName);
		parsedStreetInfo.add(typeString);

		return parsedStreetInfo;
	}

	private void compilePatterns() {

		// Compile patterns
		typePattern = Pattern
				.compile("\\s(AVE|ST|DR|RD|LN|CT|PL|BLVD|BLV|CIR|TRL|WAY|PKY|TER|HWY|EXPY|RAMP|PARK|FWY|PIKE|BRG|TPKE)\\b");
		// Both prefix patterns and the bound pattern are anchored at the start and need a
		// following space.
		directionPrefixPattern1 = Pattern
				.compile("^(EAST|WEST|NORTH|SOUTH|NORTHEAST|NORTHWEST|SOUTHEAST|SOUTHWEST)\\s");
		directionPrefixPattern2 = Pattern.compile("^(E|W|N|S|NE|NW|SE|SW)\\s");
		boundPattern = Pattern.compile("^(NB|SB|EB|WB|NWB|NEB|SWB|SEB)\\s");

	}

	// Updates the incident record with the geocoding results
	private boolean updateRecord(long link_id, String link_dir, long end_link_id, String end_link_dir, double slat,
			double slong, double elat, double elong, int id, int mainStCrossfromCheckValue,String county,String country) {

		PreparedStatement updateDataStmt = null;
		int updatedRows = 0;
		String query = null;

		try {

			// Numbers are concatenated into the SQL. The four strings are bound in order:
			// link_dir, end_link_dir, county, country. spoint and epoint are built as POINT(lat
			// long) text from the same coordinates.
			query = "UPDATE incident_db.incidents  set link_id = " + link_id + ", link_dir = ?"
					+ ", end_link_id =  " + end_link_id + ", end_link_dir = ?" + ", slat = " + slat
					+ ", slong = " + slong + ", elat = " + elat + ", elong = " + elong + " , checked = 99" + ", spoint = "
					+ "POINTFROMTEXT('POINT(" + slat + " " + slong + ")')" + ", epoint = " + "POINTFROMTEXT('POINT("
					+ elat + " " + elong + ")')" + ", checked = " + mainStCrossfromCheckValue + ", county=?, country=? where id = " + id;

			updateDataStmt = tcConnection.prepareStatement(query);
			updateDataStmt.setString(1, link_dir);
			updateDataStmt.setString(2, end_link_dir);
			updateDataStmt.setString(3, county);
			updateDataStmt.setString(4, country);
			updatedRows = updateDataStmt.executeUpdate();

		} catch (SQLException e) {
			LOGGER.fatal("Updating record failed", e);
		} finally {
			try {
				if (updateDataStmt != null) {
					updateDataStmt.close();
					updateDataStmt = null;
				}
			} catch (Exception e) {
				LOGGER.fatal("Closing updateDataStmt failed", e);
			}

		}
		// Counts as geocoded only when a row was updated and at least one link id is non-zero. A
		// row written with only its original coordinates returns false.
		if (updatedRows > 0 && (link_id != 0 || end_link_id != 0)) {

			return true;
		} else
			return false;
	}

}
