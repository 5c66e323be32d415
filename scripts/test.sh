#!/bin/bash
# Builds the project and runs its tests: starts MariaDB with a fresh schema, LibreOffice (scripts/office.sh), Subversion (scripts/svn.sh) and CVS (scripts/cvs.sh), then `mvn verify`
# (Jetty serves the webapp at http://localhost:8080/project while the HTTP tests run).
set -e
cd "$(dirname "$0")/.."
command -v mvn >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq maven >/dev/null; }
scripts/db.sh start
scripts/office.sh
scripts/svn.sh
scripts/cvs.sh
export PATH="$PWD/scripts/bin:$PATH"  # the svn the program runs (scripts/bin/svn)
mvn -B -ntp verify "$@"
