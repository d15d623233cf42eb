/*
 * Finds the link of a main road where it meets a target road, given both roads' base names and an
 * optional travel bound, and returns that link's id, travel direction and near-end coordinates.
 * findTargetLink joins a per-road-type geocoding table with itself on grid cell, widening to
 * adjacent cells when no pair shares a cell. It then rewinds the same result set and rescans it in
 * passes that run from strict to loose, stopping at the first match. Each pass filters rows by
 * name prefix and type and by how closely the link's heading matches the bound, ranks what is left
 * by squared distance to the target link, and lets getResults choose between the best two. The
 * winner's county abbreviation and country are then appended from a second lookup.
 */
package com.jallatro.base.geocoding;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class MYSQLGeocoder {
    private static final Logger LOGGER = Logger.getLogger(MYSQLGeocoder.class); 

	/**
	 * Degrees-to-radians factor, used to take the cosine of a latitude.
	 */
	private final double PI180	=	0.017453;
	private final double PI180R	=	57.2958;
	private final double PI		=	3.14159;
	/**
	 * Compared only with squared distances from calDistanceBetweenTwoLinks, so its unit is square
	 * miles; it gates only the fallback branch of the chooseLink methods.
	 */
	private final double MDA		=	0.03;
	/**
	 * Largest gap, in square miles, between the best and second-best squared distances at which
	 * getResults lets the bound choose between them.
	 */
	private final double MDDA	=	0.02;

	/**
	 * Supplied by the caller and not closed here; every query in findTargetLink runs on it.
	 */
	private Connection connection=null;
	/**
	 * findTargetLink appends the lower-cased road type to this prefix, so roadType selects which
	 * table is searched.
	 */
	private String GeocodingTableName="11r1_geocoding_";
	
	public MYSQLGeocoder(Connection connection)
	{
		this.connection=connection;
	}
	
	//input: fname_base - main road fname base
	//       fname_pref - main road fname pref
	//       fname_type - main road fname type
	//       tfname_base - target road fname base
	//       ttfname_pref - target road fname pref
	//       tfname_type - target road fname type
	public String findTargetLink(String fnameBase, String fnamePref, String fnameType, 
			String direction, String targetFnameBase, String targetFnamePref, 
			String targetFnameType, String roadType) throws Exception
	{
		// roadType must be non-null; lower-casing makes the table name the same whatever case the
		// caller used.
		roadType=roadType.toLowerCase();
		// The empty string means "no match" at every stage, and each later step tests it with
		// length()==0.
		String result = "";
		
		// A missing name, or a road compared with itself, cannot give an intersection, so return
		// empty without querying.
		if (fnameBase == null || targetFnameBase == null || 
				fnameBase.equals(targetFnameBase)) {
			return result;
		}

		//QUERY
		String query = 
			"SELECT m.link_id,m.dir_of_tra,m.dir_onsign,astext(m.link_geom),m.fname_pref,m.fname_type," +
				"astext(c.link_geom),c.link_id,c.fname_pref,c.fname_type from " + GeocodingTableName + roadType + " m, "+ GeocodingTableName + roadType +" c "+
				" where m.fname_base=? and c.fname_base =? and m.xgrid = c.xgrid and m.ygrid = c.ygrid";

		// Each row pairs one main-road link (columns 1-6) with one target-road link (columns 7-10)
		// in the same grid cell, with geometries returned as WKT text. Only the two names are
		// bound parameters; the table name is concatenated.
		PreparedStatement pstmt = connection.prepareStatement(query);
		ResultSet rs = null;
		
		pstmt.setString(1, fnameBase);
		pstmt.setString(2, targetFnameBase);
		rs = pstmt.executeQuery();
		
		// Fallback with the same columns, matching target links in the main link's cell or any of
		// the eight cells around it.
		String tempquery = 
			"SELECT m.link_id,m.dir_of_tra,m.dir_onsign,astext(m.link_geom),m.fname_pref,m.fname_type," +
				"astext(c.link_geom),c.link_id,c.fname_pref,c.fname_type from " + GeocodingTableName + roadType + " m, "+ GeocodingTableName + roadType+" c "+
				" where m.fname_base=? and c.fname_base =? and abs(m.xgrid-c.xgrid)<=1 and abs(m.ygrid-c.ygrid)<=1";

		// next() uses up the first row to test for emptiness, so the else branch rewinds with
		// beforeFirst. Every later pass also rewinds, which needs a scrollable result set.
		if (!rs.next()) {
			// main road and target road are not in the same grid, search neighbouring grids
			rs.close();
			pstmt.close();
			pstmt = connection.prepareStatement(tempquery);
			pstmt.setString(1, fnameBase);
			pstmt.setString(2, targetFnameBase);
			rs = pstmt.executeQuery();
		}
		else
			rs.beforeFirst();
		
		if (direction != null) {
			// Removing B turns a bound such as "NB" into "N"; any value other than N, S, W or E
			// skips the directional passes.
			direction = direction.replaceAll("B", "");
			if (direction.equals("N") || direction.equals("S") || 
					direction.equals("W") || direction.equals("E")) {
				// Four directional passes that stop at the first non-empty result: the 60-degree
				// check with names matched (option 1), then without names (option 2), then the
				// 89-degree check with and then without names.
				result = chooseLink(rs,direction, fnamePref, fnameType, targetFnamePref, targetFnameType,1);
				
				if (result.length()==0) {
					rs.beforeFirst();
					result = chooseLink(rs,direction,fnamePref,fnameType,targetFnamePref,targetFnameType,2);
				}
				
				if (result.length()==0) {
					rs.beforeFirst();
					result = chooseLink2(rs,direction, fnamePref, fnameType, targetFnamePref, targetFnameType,1);
				}
				
				if (result.length()==0) {
					rs.beforeFirst();
					result = chooseLink2(rs,direction,fnamePref,fnameType,targetFnamePref,targetFnameType,2);
				}
			}
		}

		// Direction-blind fallback. It runs when no bound was given, when the bound is not N, S, W
		// or E, or when all directional passes came back empty.
		if (direction == null || result.length()==0) {
			rs.beforeFirst();
			result = chooseLink3(rs,direction, fnamePref, fnameType, targetFnamePref, targetFnameType,1);
		}
		
		// Drops the name check as well; it is reached only after the name-matched direction-blind
		// pass found nothing.
		if (result.length()==0) {
			rs.beforeFirst();
			result = chooseLink3(rs,direction,fnamePref,fnameType,targetFnamePref,targetFnameType,2);
		}
		
		// Close errors are swallowed so they cannot replace the result already computed.
		try {
			rs.close();
			rs = null;
		} catch (Exception e) {
		}
		
		try {
			pstmt.close();
			pstmt = null;
		} catch (Exception e) {
		}
		
		
		// The first comma field is the link id. The lookup joins it through the link's state and
		// county, so "1234,F,40.01,-80.01,1" becomes "1234,F,40.01,-80.01,1,<county>,<country>".
		if (!result.equals("")) {
		    String query2 = "SELECT cc.county_abbry, cc.country  FROM "+ GeocodingTableName+roadType+" geo, country_state_county cc " +
		    		"WHERE geo.link_id=? AND  geo.state=cc.state AND geo.county=cc.county_name";

		    PreparedStatement pstmt2 = connection.prepareStatement(query2);
		    pstmt2.setLong(1, Long.parseLong(result.split(",")[0]));
		    ResultSet rs2 = pstmt2.executeQuery();
		    
		    // With no county row the fields are not appended, so callers must accept either five
		    // or seven fields.
		    if (rs2.next())
		    	result+=","+rs2.getString("county_abbry")+","+rs2.getString("country");
		    
		    try {
				rs2.close();
				rs2 = null;
			} catch (Exception e) {
			}
			
			try {
				pstmt2.close();
				pstmt2 = null;
			} catch (Exception e) {
			}
		}
		
		return result;
	}
	
	
	/**
	 * Scans all rows from the cursor's current position, so the caller must rewind first. It keeps
	 * the nearest and second-nearest main links whose heading passes checkLinkBound and returns
	 * getResults' pick tagged ",1", or empty if nothing qualifies. Under option 1 a row is also
	 * dropped when a non-empty requested prefix or type differs from the row's value or the row's
	 * value is null; option 2 ignores names.
	 */
	private String chooseLink(ResultSet rs,String direction, String fnamePref, 
			String fnameType, String targetFnamePref, String targetFnameType,int option) throws Exception
	{
		// A link id of 0 marks an empty slot. Distances start at 1000, the same cap
		// calDistanceBetweenTwoLinks uses, so a pair with no vertices closer than that never fills
		// a slot.
		long	linkId=0;
		String	linkDir=null;
		double	distance;
		double[] coord;
		
		long	linkId2=0;
		String	linkDir2=null;
		double	distance2;
		double[] coord2;

		long	linkId3=0;
		String	linkDir3=null;
		double	distance3;
		double[] coord3;

		long	linkId4=0;
		String	linkDir4=null;
		double	distance4;
		double[] coord4;

		distance = 1000.0;
		distance2 = 1000.0;
		distance3 = 1000.0;
		distance4 = 1000.0;

		coord = new double[4];
		coord2 = new double[4];
		coord3 = new double[4];
		coord4 = new double[4];
		
		
		String link_dir_of_dra, link_dir_sign, link_geom, main_fname_pref, 
		main_fname_type, target_link_geom,
		target_link_fname_pref, target_link_fname_type;
		double[] geo, target_geo, result;
		long main_link_id, target_link_id;
		boolean directionOK;
		
		
		while (rs.next()) {
			directionOK = false;
			main_link_id = rs.getLong(1);
			link_dir_of_dra = rs.getString(2);
			link_dir_sign = rs.getString(3);
			link_geom = rs.getString(4);
			main_fname_pref = rs.getString(5);
			main_fname_type = rs.getString(6);
			target_link_geom = rs.getString(7);
			target_link_id = rs.getLong(8);
			target_link_fname_pref = rs.getString(9);
			target_link_fname_type = rs.getString(10);
			// Rows that pair a link with itself are skipped. An empty requested prefix or type
			// means no constraint, and the four strings must be non-null because length() is
			// called on them.
			if ( (main_link_id!=target_link_id)&&((option!=1)|| !( (fnamePref.length()>0 && (main_fname_pref==null || fnamePref.compareTo(main_fname_pref)!=0))
					|| (fnameType.length()>0 && (main_fname_type==null || fnameType.compareTo(main_fname_type)!=0))
					|| (targetFnamePref.length()>0 && (target_link_fname_pref==null || targetFnamePref.compareTo(target_link_fname_pref)!=0))
					|| (targetFnameType.length()>0 && (target_link_fname_type==null || targetFnameType.compareTo(target_link_fname_type)!=0))
			) ) )			
			{
					geo = getArrayFromLinestring(link_geom);
					target_geo = getArrayFromLinestring(target_link_geom);
					
					// A link whose direction of travel is neither T nor F is tried as F first,
					// then as T, and the first orientation that passes becomes the reported
					// direction. A T or F link is tested only in its own direction.
					if (!link_dir_of_dra.equals("T") && !link_dir_of_dra.equals("F")) {
						if (checkLinkBound(geo, "F", direction, link_dir_sign)) {
							link_dir_of_dra = "F";
							directionOK = true;
						}
						else if (checkLinkBound(geo, "T", direction, link_dir_sign)) {
							link_dir_of_dra = "T";
							directionOK = true;
						}
					}
					else {
						directionOK = checkLinkBound(geo, link_dir_of_dra, direction, link_dir_sign);
					}
					
					if (directionOK == true) {
						
						result = calDistanceBetweenTwoLinks(geo, target_geo);

						// Keeps a running top two: a new best moves the old best into second
						// place, and otherwise a row can replace only the second. Distances 0.5,
						// 0.1 and 0.3 arriving in that order end with best 0.1 and second 0.3. A
						// main link joined to several target links is scored once per row, so it
						// can fill both slots.
						if (result[0] < distance) {
							distance2 = distance;
							linkId2 = linkId;
							linkDir2 = linkDir;
							coord2[0] = coord[0];
							coord2[1] = coord[1];
							coord2[2] = coord[2];
							coord2[3] = coord[3];
							distance = result[0];
							linkId = rs.getLong(1);
							linkDir = link_dir_of_dra;
							coord[0] = result[1];
							coord[1] = result[2];
							coord[2] = result[3];
							coord[3] = result[4];
						}
						else if (result[0] < distance2) {
							distance2 = result[0];
							linkId2 = main_link_id;
							linkDir2 = link_dir_of_dra;
							coord2[0] = result[1];
							coord2[1] = result[2];
							coord2[2] = result[3];
							coord2[3] = result[4];
						}
					}
			}
		}
		
		
		
		String output="";
		
		if (linkId != 0)
			output = getResults(direction, linkId, linkId2, linkDir, linkDir2, 
					distance, distance2, coord, coord2);	
		else if (linkId3 != 0 && distance3 < MDA)
			output = getResults(direction, linkId3, linkId4, linkDir3, linkDir4, 
					distance3, distance4, coord3, coord4);
		
		// The pass number tells the caller which pass produced the match.
		if (output.length()>0)
			output+=",1";
		
		return output;
	}

	/**
	 * Same scan as chooseLink, but the heading test is checkLinkBound2, which allows up to 89
	 * degrees off the bound, and the result is tagged ",2".
	 */
	private String chooseLink2(ResultSet rs,String direction, String fnamePref, 
			String fnameType, String targetFnamePref, String targetFnameType,int option) throws Exception
	{
		long	linkId=0;
		String	linkDir=null;
		double	distance;
		double[] coord;

		long	linkId2=0;
		String	linkDir2=null;
		double	distance2;
		double[] coord2;

		long	linkId3=0;
		String	linkDir3=null;
		double	distance3;
		double[] coord3;

		long	linkId4=0;
		String	linkDir4=null;
		double	distance4;
		double[] coord4;

		distance = 1000.0;
		distance2 = 1000.0;
		distance3 = 1000.0;
		distance4 = 1000.0;

		coord = new double[4];
		coord2 = new double[4];
		coord3 = new double[4];
		coord4 = new double[4];
		
		
		String link_dir_of_dra, link_dir_sign, link_geom, main_fname_pref, 
		main_fname_type, target_link_geom,
		target_link_fname_pref, target_link_fname_type;
		double[] geo, target_geo, result;
		long main_link_id, target_link_id;
		boolean directionOK;
		
		
		while (rs.next()) {
			
			
			
			directionOK = false;
			main_link_id = rs.getLong(1);
			link_dir_of_dra = rs.getString(2);
			link_dir_sign = rs.getString(3);
			link_geom = rs.getString(4);
			main_fname_pref = rs.getString(5);
			main_fname_type = rs.getString(6);
			target_link_geom = rs.getString(7);
			target_link_id = rs.getLong(8);
			target_link_fname_pref = rs.getString(9);
			target_link_fname_type = rs.getString(10);
			if ( (main_link_id!=target_link_id)&&( (option!=1)||!((fnamePref.length()>0 && (main_fname_pref==null || fnamePref.compareTo(main_fname_pref)!=0))
					|| (fnameType.length()>0 && (main_fname_type==null || fnameType.compareTo(main_fname_type)!=0))
					|| (targetFnamePref.length()>0 && (target_link_fname_pref==null || targetFnamePref.compareTo(target_link_fname_pref)!=0))
					|| (targetFnameType.length()>0 && (target_link_fname_type==null || targetFnameType.compareTo(target_link_fname_type)!=0)))) )			
			{
				geo = getArrayFromLinestring(link_geom);
				target_geo = getArrayFromLinestring(target_link_geom);
				
				if (!link_dir_of_dra.equals("T") && !link_dir_of_dra.equals("F")) {
					if (checkLinkBound2(geo, "F", direction, link_dir_sign)) {
						link_dir_of_dra = "F";
						directionOK = true;
					}
					else if (checkLinkBound2(geo, "T", direction, link_dir_sign)) {
						link_dir_of_dra = "T";
						directionOK = true;
					}
				}
				else {
					directionOK = checkLinkBound2(geo, link_dir_of_dra, direction, link_dir_sign);
				}
				
				if (directionOK == true) {
					
					result = calDistanceBetweenTwoLinks(geo, target_geo);

					if (result[0] < distance) {
						distance2 = distance;
						linkId2 = linkId;
						linkDir2 = linkDir;
						coord2[0] = coord[0];
						coord2[1] = coord[1];
						coord2[2] = coord[2];
						coord2[3] = coord[3];
						distance = result[0];
						linkId = rs.getLong(1);
						linkDir = link_dir_of_dra;
						coord[0] = result[1];
						coord[1] = result[2];
						coord[2] = result[3];
						coord[3] = result[4];
					}
					else if (result[0] < distance2) {
						distance2 = result[0];
						linkId2 = main_link_id;
						linkDir2 = link_dir_of_dra;
						coord2[0] = result[1];
						coord2[1] = result[2];
						coord2[2] = result[3];
						coord2[3] = result[4];
					}
				}
			}
		}
		
		
		String output="";
		
		if (linkId != 0)
			output = getResults(direction, linkId, linkId2, linkDir, linkDir2, 
					distance, distance2, coord, coord2);	
		else if (linkId3 != 0 && distance3 < MDA)
			output = getResults(direction, linkId3, linkId4, linkDir3, linkDir4, 
					distance3, distance4, coord3, coord4);
		
		if (output.length()>0)
			output+=",2";
		
		return output;
	}

	/**
	 * Same scan using checkLinkBound3, which accepts every link, so only names (under option 1)
	 * and distance decide. The result is tagged ",3". Because F is tried first and always passes,
	 * a link whose direction is neither T nor F is always reported as F.
	 */
	private String chooseLink3(ResultSet rs,String direction, String fnamePref, 
			String fnameType, String targetFnamePref, String targetFnameType,int option) throws Exception
	{
		long	linkId=0;
		String	linkDir=null;
		double	distance;
		double[] coord;

		long	linkId2=0;
		String	linkDir2=null;
		double	distance2;
		double[] coord2;

		long	linkId3=0;
		String	linkDir3=null;
		double	distance3;
		double[] coord3;

		long	linkId4=0;
		String	linkDir4=null;
		double	distance4;
		double[] coord4;

		distance = 1000.0;
		distance2 = 1000.0;
		distance3 = 1000.0;
		distance4 = 1000.0;

		coord = new double[4];
		coord2 = new double[4];
		coord3 = new double[4];
		coord4 = new double[4];
		
		
		String link_dir_of_dra, link_dir_sign, link_geom, main_fname_pref, 
		main_fname_type, target_link_geom,
		target_link_fname_pref, target_link_fname_type;
		double[] geo, target_geo, result;
		long main_link_id, target_link_id;
		boolean directionOK;
		
		
		while (rs.next()) {
			
			
			
			directionOK = false;
			main_link_id = rs.getLong(1);
			link_dir_of_dra = rs.getString(2);
			link_dir_sign = rs.getString(3);
			link_geom = rs.getString(4);
			main_fname_pref = rs.getString(5);
			main_fname_type = rs.getString(6);
			target_link_geom = rs.getString(7);
			target_link_id = rs.getLong(8);
			target_link_fname_pref = rs.getString(9);
			target_link_fname_type = rs.getString(10);
			if ( (main_link_id!=target_link_id)&&( (option!=1) || 
					!((fnamePref.length()>0 && (main_fname_pref==null || fnamePref.compareTo(main_fname_pref)!=0))
					|| (fnameType.length()>0 && (main_fname_type==null || fnameType.compareTo(main_fname_type)!=0))
					|| (targetFnamePref.length()>0 && (target_link_fname_pref==null || targetFnamePref.compareTo(target_link_fname_pref)!=0))
					|| (targetFnameType.length()>0 && (target_link_fname_type==null || targetFnameType.compareTo(target_link_fname_type)!=0)))) ) {			
				geo = getArrayFromLinestring(link_geom);
				target_geo = getArrayFromLinestring(target_link_geom);
				
				if (!link_dir_of_dra.equals("T") && !link_dir_of_dra.equals("F")) {
					if (checkLinkBound3(geo, "F", direction, link_dir_sign)) {
						link_dir_of_dra = "F";
						directionOK = true;
					}
					else if (checkLinkBound3(geo, "T", direction, link_dir_sign)) {
						link_dir_of_dra = "T";
						directionOK = true;
					}
				}
				else {
					directionOK = checkLinkBound3(geo, link_dir_of_dra, direction, link_dir_sign);
				}
				
				if (directionOK == true) {
					
					result = calDistanceBetweenTwoLinks(geo, target_geo);

					if (result[0] < distance) {
						distance2 = distance;
						linkId2 = linkId;
						linkDir2 = linkDir;
						coord2[0] = coord[0];
						coord2[1] = coord[1];
						coord2[2] = coord[2];
						coord2[3] = coord[3];
						distance = result[0];
						linkId = rs.getLong(1);
						linkDir = link_dir_of_dra;
						coord[0] = result[1];
						coord[1] = result[2];
						coord[2] = result[3];
						coord[3] = result[4];
					}
					else if (result[0] < distance2) {
						distance2 = result[0];
						linkId2 = main_link_id;
						linkDir2 = link_dir_of_dra;
						coord2[0] = result[1];
						coord2[1] = result[2];
						coord2[2] = result[3];
						coord2[3] = result[4];
					}
				}
			}
		}
		
		
		String output="";
		
		if (linkId != 0)
			output = getResults(direction, linkId, linkId2, linkDir, linkDir2, 
					distance, distance2, coord, coord2);	
		else if (linkId3 != 0 && distance3 < MDA)
			output = getResults(direction, linkId3, linkId4, linkDir3, linkDir4, 
					distance3, distance4, coord3, coord4);
		
		if (output.length()>0)
			output+=",3";
		
		return output;
	}
	
	
	/**
	 * Formats the chosen link as "linkId,direction,lat,lon" from the near-end coordinates coord[0]
	 * and coord[1]; coord[2] and coord[3] hold the far end's latitude and longitude for the bound
	 * test. With only one candidate, distance2 stays 1000, so the gap is larger than MDDA and the
	 * nearest link is returned.
	 */
	private String getResults(String direction, long linkId, long linkId2, 
			String linkDir, String linkDir2, double distance, double distance2, 
			double[] coord, double[] coord2)
	{
		String result = "";

		// A clear winner, or no direction to break a tie, reports the nearest candidate.
		// Otherwise, when the two best are within MDDA of each other, the bound decides by the
		// opposite-end coordinate. E and N keep the candidate with the smaller longitude or
		// latitude, W and S the larger, and ties and any other bound keep the nearest.
		if (Math.abs(distance2-distance) > MDDA || direction == null || direction.equals("")) {
			result = 
				linkId + "," + linkDir + "," + coord[0] + "," + coord[1];
		}
		else {
			// Example: with bound E, best 0.05 with far longitude -80.00 and second 0.06 with far
			// longitude -80.02, the gap 0.01 is within MDDA. Since -80.02 < -80.00, the second
			// link is returned.
			if (direction.equals("E")) {
				if (coord2[3] >= coord[3])
					result = linkId + "," + linkDir + "," + coord[0] + "," + coord[1];
				else
					result = linkId2 + "," + linkDir2 + "," + coord2[0] + "," + coord2[1];
			}
			else if (direction.equals("W")) {
				if (coord2[3] < coord[3])
					result = linkId + "," + linkDir + "," + coord[0] + "," + coord[1];
				else
					result = linkId2 + "," + linkDir2 + "," + coord2[0] + "," + coord2[1];
			}
			else if (direction.equals("N")) {
				if (coord2[2] >= coord[2]) 
					result = linkId + "," + linkDir + "," + coord[0] + "," + coord[1];
				else
					result = linkId2 + "," + linkDir2 + "," + coord2[0] + "," + coord2[1];
			}
			else if (direction.equals("S")) {
				if (coord2[2] < coord[2])
					result = linkId + "," + linkDir + "," + coord[0] + "," + coord[1];
				else
					result = linkId2 + "," + linkDir2 + "," + coord2[0] + "," + coord2[1];
			}
			else
				result = linkId + "," + linkDir + "," + coord[0] + "," + coord[1];
		}
		
		return result;		
	}
	
	
	/**
	 * Produces a flat array [x0,y0,x1,y1,...], with even indexes used as longitude and odd ones as
	 * latitude by the distance and heading code. Each space becomes a comma, so the text must have
	 * no space after commas or parseDouble fails on an empty field.
	 */
	private double[] getArrayFromLinestring(String linestring)
	{
		// Get rid of the LINESTRING and the paranthesis using regex.
		// A linestring looks like: LINESTRING(3.5345 99.3453,8.34542 2.456)
		// These three replacements make it look like: 3.5345,99.3453,8.34542,2.456
		linestring = linestring.replaceAll("LINESTRING\\(", "");
		linestring = linestring.replaceAll("\\)", "");
		linestring = linestring.replaceAll(" ", ",");

		String split[] = linestring.split(",");
		double coordArray[] = new double[split.length];
		
		for (int i = 0; i < split.length; i++)
		{
			coordArray[i] = Double.parseDouble(split[i]);
		}
		
		return coordArray;
	}

	/**
	 * Calculates distance between two linestrings
	 * 
	 * @param geo double[]
	 * @param targetGeo double[]
	 * @return double[]
	 */
	private double[] calDistanceBetweenTwoLinks(double[] geo, double[] targetGeo)
	{
		// Compares every vertex of geo with every vertex of targetGeo, keeping the smallest
		// squared distance and the geo vertex that produced it. Returns [squared distance, near
		// lat, near lon, far lat, far lon].
		int count1=geo.length/2;
		int count2=targetGeo.length/2;
		int index=0;
		// There is no square root, so mindis is in square miles and the 1000 start caps matches at
		// about 31.6 miles. When nothing is closer, mindis stays 1000 and index stays 0.
		double mindis=1000.0;
		double dis=mindis;
		double x=0;
		double y=0;

		for (int i=0; i<count1; i++)
			for (int j=0; j<count2; j++) {
				// Degree differences become miles at 69 per degree; longitude is shrunk by the
				// cosine of geo's first latitude for every pair.
				y= (geo[2*i+1] - targetGeo[2*j+1])*69;
				x= (geo[2*i] - targetGeo[2*j])*69* Math.cos(geo[1]*PI180);

				dis=x*x + y*y;
				if (dis < mindis) {
					mindis = dis;
					index = i;
				}
			}

		double[] result = new double[5];
		result[0] = mindis;

		// A nearest first vertex makes the last vertex the far end, a nearest last vertex makes
		// the first the far end, and an interior vertex is both. Example: geo
		// [-80.0,40.0,-80.01,40.01] against target [-80.01,40.011] gives about 0.855 for vertex 0
		// and 0.0048 for vertex 1, so the result is [0.0048, 40.01, -80.01, 40.0, -80.0].
		if (index == 0) {
			result[1] = geo[1];
			result[2] = geo[0];
			result[3] = geo[2*count1-1];
			result[4] = geo[2*count1-2];
		}
		else if (index == count1-1) {
			result[1] = geo[2*index+1];
			result[2] = geo[2*index];
			result[3] = geo[1];
			result[4] = geo[0];
		}
		else {
			result[1] = geo[2*index+1];
			result[2] = geo[2*index];
			result[3] = result[1];
			result[4] = result[2];
		}
		
		return result;
	}

	/**
	 * Checks that link "dir" is facing to "bound" within 60 degrees
	 * 
	 * @param geom double[]
	 * @param dir String
	 * @param bound String
	 * @return boolean true if facing, otherwise false
	 */
	private boolean checkLinkBound(double[] geom, String dir, String bound,String linkDirOnSign)
	throws Exception
	{
		if (bound.equals(""))
			return false;
		// bound matching the link's direction on sign is accepted directly
		if (bound.equals(linkDirOnSign))
			return true;
		
		// A bound other than N, S, E or W, or a direction other than T or F, makes
		// calDiffLinkDirToBound throw.
		double linkDirToBound = calDiffLinkDirToBound(geom, dir, bound);
		
		// The test is strict: a heading of 300 against N differs by exactly 60 and fails here, but
		// passes checkLinkBound2.
		if (linkDirToBound < 60.0)
			return true;

		return false;
	}


	/**
	 * Checks that link "dir" is facing to "bound" within 89 degrees
	 * 
	 * @param geom double[]
	 * @param dir String
	 * @param bound String
	 * @return boolean true if facing, otherwise false
	 */
	private boolean checkLinkBound2(double[] geom, String dir, String bound,String linkDirOnSign)
	throws Exception
	{
		if (bound.equals(""))
			return false;
		// bound matching the link's direction on sign is accepted directly
		if (bound.equals(linkDirOnSign))
			return true;
		
		double linkDirToBound = calDiffLinkDirToBound(geom, dir, bound);
		
		if (linkDirToBound < 89.0)
			return true;
			
		return false;
	}

	/**
	 * Accepts every link regardless of its direction
	 * 
	 * @param geom double[]
	 * @param dir String
	 * @param bound String
	 * @return boolean always true
	 */
	private boolean checkLinkBound3(double[] geom, String dir, String bound,String linkDirOnSign)
	throws Exception
	{
		return true;
	}
	
	
	/**
	 * Returns the smallest angle, from 0 to 180 degrees, between the link's compass heading from
	 * start vertex to end vertex and the bound's heading.
	 */
	private double calDiffLinkDirToBound(double[] geom, String dirOfTra, String bound)
	throws Exception
	{
		double  lon_from=0,		lat_from=0,
				lon_to=0,		lat_to=0, 
				angle_f=1000.0,	angle_h;
		
		int length  = geom.length;
		
		// T travels from the last vertex to the first and F from first to last; intermediate
		// vertices do not affect the heading.
		if (dirOfTra.equals("T")) {
			lat_from = geom[length-1];
			lon_from = geom[length-2];
			lat_to   = geom[1];
			lon_to   = geom[0];
		}
		else if (dirOfTra.equals("F")) {
			lat_to   = geom[length-1];
			lon_to   = geom[length-2];
			lat_from = geom[1];
			lon_from = geom[0];
		}
		else
			throw new Exception("Invalid DIR_OF_TRA value: " + dirOfTra);
		
		// atan2 measures counter-clockwise from east; negating it and adding π/2 gives a clockwise
		// bearing from north. Due east gives atan2(0,+)=0, so 90 degrees. Due west gives π, so
		// -π/2, which the next step lifts to 3π/2, that is 270.
		angle_f=-Math.atan2(69.0*(lat_to-lat_from), 69.0*(lon_to-lon_from)*Math.cos(lat_from*PI180))
			+PI/2.0;
		if(angle_f<0.0){
			angle_f=2*PI+angle_f;
		}
		
		//convert from radians to degrees
		angle_f=angle_f*PI180R;
	
		
		if (bound.equals("N"))
			angle_h = 0;
		else if (bound.equals("S"))
			angle_h = 180;
		else if (bound.equals("E"))
			angle_h = 90;
		else if (bound.equals("W"))
			angle_h = 270;
		else
			throw new Exception("Invalid highway bound value: " + bound);

		//calculate differences between link direction and highway bound
		double diff = Math.abs(angle_f-angle_h);
		// Folding takes the shorter way round: a heading of 350 against N differs by 350, which
		// becomes 10.
		if (diff<180.0)
			return diff;
		else
			return 360.0-diff;
	}

	
	
	
}
