#!/usr/bin/env bash
# Readies MariaDB on this machine: installs Debian's mariadb-server when missing, starts it when it
# does not answer, creates the user of the settings and loads the schema. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	service mariadb start
fi
mariadb < 003_geocoding/src/main/sql/schema.sql
mariadb <<'SQL'
CREATE USER IF NOT EXISTS 'geocoder'@'localhost' IDENTIFIED BY 'geocoder';
GRANT ALL ON startdb.* TO 'geocoder'@'localhost';
GRANT ALL ON incident_db.* TO 'geocoder'@'localhost';
SQL
