#!/bin/bash
# Starts the program: MariaDB (schema loaded fresh), LibreOffice for the preview, Subversion (scripts/svn.sh), CVS for the CMMI report, then Jetty at http://localhost:8080/project
set -e
cd "$(dirname "$0")/.."
scripts/db.sh start
scripts/office.sh
scripts/svn.sh
scripts/cvs.sh
export PATH="$PWD/scripts/bin:$PATH"  # the svn the program runs (scripts/bin/svn)
mvn -B -ntp compile jetty:run "$@"
