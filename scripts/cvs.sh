#!/bin/bash
# Installs CVS (if missing) and makes the local repository /var/tmp/pm-cvs, whose modules (one per product, named
# after the project) scripts/cvslog.sh hands to the CMMI report's configuration figures (cvsScript).
set -e
if ! command -v cvs >/dev/null 2>&1; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cvs >/dev/null
fi
[ -d /var/tmp/pm-cvs/CVSROOT ] || cvs -d /var/tmp/pm-cvs init
