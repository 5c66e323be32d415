#!/bin/bash
# Installs (if missing) and starts the project's MariaDB in Oracle mode on 127.0.0.1:3306,
# then (re)creates the database "pm" (or $PM_DB) from src/main/resources/sql/*.sql in name order,
# and "pm_bugzilla", "pm_qc", "pm_td" (<db>_bugzilla, <db>_qc, <db>_td) from
# src/main/resources/sql/bugzilla/bugzilla.sql, sql/qc/qc.sql and sql/td/td.sql.
#   scripts/db.sh start   - install, start, load the schema
#   scripts/db.sh load    - reload the schema only
#   scripts/db.sh stop
set -e
cd "$(dirname "$0")/.."
DATA=${PM_DB_DIR:-/var/tmp/pm-mariadb}
SOCK=$DATA/mysqld.sock
SQL="mariadb --protocol=socket -S $SOCK -uroot"
DB=${PM_DB:-pm}

start() {
	if ! command -v mariadbd >/dev/null 2>&1; then
		apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
		# the package's own server, where it started, would hold port 3306
		service mariadb stop >/dev/null 2>&1 || true
	fi
	if [ -S "$SOCK" ] && $SQL -e 'select 1' >/dev/null 2>&1; then return; fi
	if [ ! -d "$DATA/mysql" ]; then
		mkdir -p "$DATA"
		mariadb-install-db --user=root --datadir="$DATA" --auth-root-authentication-method=normal >/dev/null
	fi
	mariadbd --user=root --datadir="$DATA" --socket="$SOCK" --port=3306 --bind-address=127.0.0.1 \
		--sql-mode=ORACLE,NO_BACKSLASH_ESCAPES,EMPTY_STRING_IS_NULL --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
		--lower-case-table-names=1 --log-bin-trust-function-creators=1 --max-connections=500 \
		--pid-file="$DATA/mysqld.pid" --log-error="$DATA/error.log" >/dev/null 2>&1 &
	for i in $(seq 60); do $SQL -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
	$SQL -e "CREATE USER IF NOT EXISTS 'pm'@'127.0.0.1' IDENTIFIED BY 'pm'; CREATE USER IF NOT EXISTS 'pm'@'localhost' IDENTIFIED BY 'pm';
		GRANT ALL ON *.* TO 'pm'@'127.0.0.1' WITH GRANT OPTION; GRANT ALL ON *.* TO 'pm'@'localhost' WITH GRANT OPTION;"
}

load() {
	$SQL -e "DROP DATABASE IF EXISTS $DB; CREATE DATABASE $DB"
	for f in src/main/resources/sql/*.sql; do
		$SQL $DB < "$f" || { echo "schema file $f failed" >&2; exit 1; }
	done
	# the outside bug trackers' tables that the CMMI adapters read (settings BugZillaDBUrl, QCDBUrl, TDDBUrl)
	for t in bugzilla qc td; do
		$SQL -e "DROP DATABASE IF EXISTS ${DB}_$t; CREATE DATABASE ${DB}_$t"
		$SQL ${DB}_$t < src/main/resources/sql/$t/$t.sql
	done
	# Quality Center's database is an Oracle one: its SQL gets the Oracle functions of the main schema
	sed -n '1,/^DELIMITER ;/p' src/main/resources/sql/00-core.sql | $SQL ${DB}_qc
}

case "${1:-start}" in
	start) start; load ;;
	load) load ;;
	stop) [ -f "$DATA/mysqld.pid" ] && kill "$(cat "$DATA/mysqld.pid")" || true ;;
esac
