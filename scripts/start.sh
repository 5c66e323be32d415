#!/bin/bash
# Starts the program: MariaDB (schema loaded fresh), LibreOffice for the preview, Subversion (scripts/svn.sh), then Jetty at http://localhost:8080/project
set -e
cd "$(dirname "$0")/.."
scripts/db.sh start
scripts/office.sh
scripts/svn.sh
mvn -B -ntp compile jetty:run "$@"
