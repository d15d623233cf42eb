/*
 * Runs findTargetLink against the fixture's crossing roads and checks the comma-separated result.
 * The result holds the link id, its direction, a latitude and longitude, a pass number, then the
 * county code and country. The fixture is loaded once into the geocoding connection before every
 * test, and both connections are closed after all of them. All tests therefore share one geocoder
 * and one data set.
 */
package com.jallatro.base.geocoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MYSQLGeocoderTest {

	private static MySqlGeocodingInitiater connections;
	private static MYSQLGeocoder geocoder;

	@BeforeClass
	public static void loadFixture() throws Exception {
		// Only the connections of this initiater are used here; initiateGeocoding is never called
		// in this class.
		connections = new MySqlGeocodingInitiater("Chicago", "none");
		GeocodingFixture.load(connections.geocodingConnection);
		geocoder = new MYSQLGeocoder(connections.geocodingConnection);
	}

	@AfterClass
	public static void close() {
		connections.disconnectGeocodingDB(connections.geocodingConnection);
		connections.disconnectTCDB(connections.tcConnection);
	}

	/**
	 * Fills in an empty string for the argument between target and targetType, plus the fixture
	 * region, so each test names only streets, bound and target type.
	 */
	private static String find(String base, String pref, String type, String bound, String target, String targetType)
			throws Exception {
		return geocoder.findTargetLink(base, pref, type, bound, target, "", targetType, GeocodingFixture.REGION);
	}

	@Test
	public void boundPicksTheLinkHeadingThatWay() throws Exception {
		// BIRCH crosses at latitude 41.818, inside link 103 (41.81 to 41.82), which is reported
		// with its north end and pass 1.
		assertEquals("103,F,41.82,-87.6,1,CK,US", find("MAIN", "N", "ST", "NB", "BIRCH", "AVE"));
	}

	@Test
	public void sameOrMissingTargetNameFindsNothing() throws Exception {
		assertEquals("", find("MAIN", "N", "ST", "NB", "MAIN", "ST"));
		// A null target name yields an empty result rather than an exception.
		assertEquals("", find("MAIN", "N", "ST", "NB", null, "AVE"));
	}

	@Test
	public void neighbouringGridCellsAreSearchedWhenNoCellIsShared() throws Exception {
		// 101 and 103 meet at the cross street; northbound keeps the one arriving from the south
		assertEquals("101,F,41.81,-87.6,1,CK,US", find("MAIN", "N", "ST", "NB", "OAK", "ST"));
	}

	@Test
	public void diagonalBoundKeepsTheNearestOfTwoNearlyEqualLinks() throws Exception {
		// 102 and 104 both end at the cross street; a bound like NEB gets no heading tie-break
		String result = find("MAIN", "N", "ST", "NEB", "OAK", "ST");
		// Either link may win, so only the id is matched loosely while the point and pass 3 are
		// fixed.
		assertTrue(result, result.matches("10[24],T,41.81,-87.599,3,CK,US"));
	}

	@Test
	public void undirectedLinkIsReportedByTheWayItRuns() throws Exception {
		assertEquals("501,F,41.83,-87.6,1,CK,US", find("LAKE", "", "ST", "EB", "PINE", "AVE"));
		assertEquals("501,T,41.83,-87.6,1,CK,US", find("LAKE", "", "ST", "WB", "PINE", "AVE"));
	}

	@Test
	public void headingToleranceWidensPassByPass() throws Exception {
		// RIVER runs 70 degrees east of north. It is 20 degrees off EB and matches in pass 1, 70
		// degrees off NB and matches in pass 2, and 110 degrees off SB and matches only in pass 3.
		assertEquals("1", find("RIVER", "", "DR", "EB", "CEDAR", "AVE").split(",")[4]);
		assertEquals("2", find("RIVER", "", "DR", "NB", "CEDAR", "AVE").split(",")[4]);
		assertEquals("3", find("RIVER", "", "DR", "SB", "CEDAR", "AVE").split(",")[4]);
	}

	@Test
	public void withNoBoundTheNameMatchBeatsANearerLinkOfAnotherPrefix() throws Exception {
		String result = find("STATE", "N", "ST", null, "ADAMS", "AVE");
		// Link 902 (S STATE) spans 41.874 to 41.876 and contains ADAMS at 41.875, while 901 ends
		// at 41.87, yet 901 must win because its prefix matches.
		assertTrue(result, result.startsWith("901,F,"));
	}
}
