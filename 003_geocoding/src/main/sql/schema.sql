-- Tables and columns that the geocoding SQL reads and writes.
CREATE DATABASE IF NOT EXISTS startdb;
CREATE DATABASE IF NOT EXISTS incident_db;

CREATE TABLE IF NOT EXISTS startdb.country_state_county (
	state VARCHAR(50),
	county_name VARCHAR(100),
	county_abbry VARCHAR(20),
	country VARCHAR(50)
);

-- One region's link table; every region (11r1_geocoding_<country>_<city>) has this shape.
CREATE TABLE IF NOT EXISTS startdb.`11r1_geocoding_us_chicago` (
	link_id BIGINT PRIMARY KEY,
	dir_of_tra CHAR(1),
	dir_onsign VARCHAR(10),
	link_geom LINESTRING,
	fname_pref VARCHAR(10),
	fname_base VARCHAR(100),
	fname_type VARCHAR(10),
	xgrid INT,
	ygrid INT,
	state VARCHAR(50),
	county VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS incident_db.incidents (
	id INT PRIMARY KEY,
	city VARCHAR(100),
	reader_id VARCHAR(50),
	checked INT DEFAULT 0,
	status VARCHAR(10),
	main_st VARCHAR(100),
	main_dir VARCHAR(10),
	cross_from VARCHAR(100),
	cross_to VARCHAR(100),
	slat DOUBLE,
	slong DOUBLE,
	elat DOUBLE,
	elong DOUBLE,
	state VARCHAR(50),
	link_id BIGINT,
	link_dir VARCHAR(10),
	end_link_id BIGINT,
	end_link_dir VARCHAR(10),
	spoint POINT,
	epoint POINT,
	county VARCHAR(100),
	country VARCHAR(50)
);
