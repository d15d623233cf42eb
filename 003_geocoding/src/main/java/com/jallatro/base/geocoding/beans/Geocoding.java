/*
 * A mutable data holder that pairs a starting link and an ending link, each with a numeric id and
 * a direction string, with slat, slong, elat and elong values plus county and country strings;
 * every field is public and also has a getter and setter that read or write it unchanged.
 */
package com.jallatro.base.geocoding.beans;

public class Geocoding {
	
	/**
	 * Numeric fields start at zero and strings at null, and no setter validates or converts its
	 * input.
	 */
	public long link_id = 0;
	public long end_link_id = 0;
	public String link_dir = null;
	public String end_link_dir = null;
	public double slat = 0.0;
	public double slong = 0.0;
	public double elat = 0.0;
	public double elong = 0.0;
	public String county = null;
	public String country = null;
	
	/**
	 * Unlike the other accessors, this pair is named getLinkID and setLinkID, yet it still reads
	 * and writes link_id.
	 */
	public long getLinkID() {
		return link_id;
	}
	
	public void setLinkID(long id) {
		this.link_id = id;
	}
	
	public long getEnd_link_id() {
		return end_link_id;
	}

	public void setEnd_link_id(long end_link_id) {
		this.end_link_id = end_link_id;
	}
	
	public String getLink_dir() {
		return link_dir;
	}
	
	public void setLink_dir(String link_dir) {
		this.link_dir = link_dir;
	}
	
	public String getEnd_link_dir() {
		return end_link_dir;
	}

	public void setEnd_link_dir(String end_link_dir) {
		this.end_link_dir = end_link_dir;
	}
	
	public double getSlat() {
		return slat;
	}

	public void setSlat(double slat) {
		this.slat = slat;
	}

	public double getSlong() {
		return slong;
	}

	public void setSlong(double slong) {
		this.slong = slong;
	}

	public double getElat() {
		return elat;
	}

	public void setElat(double elat) {
		this.elat = elat;
	}

	public double getElong() {
		return elong;
	}

	public void setElong(double elong) {
		this.elong = elong;
	}

	public String getCounty() {
		return county;
	}
	
	public void setCounty(String county) {
		this.county = county;
	}
	
	public String getCountry() {
		return country;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
}
