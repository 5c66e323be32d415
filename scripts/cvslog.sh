#!/bin/sh
# cvsScript (CMMIIfCVS): the log of the module named after the product ($1) in /var/tmp/pm-cvs (scripts/cvs.sh), as
# ReadCVS reads it: each file under "Working file:" as `cvs log` names it, dates as yyyy/mm/dd (CVS 1.12 prints
# yyyy-mm-dd); in the program's charset (GBK, .mvn/jvm.config) both ways, the repository's names being UTF-8.
cvs -d /var/tmp/pm-cvs rlog "$(printf %s "$1" | iconv -f GBK -t UTF-8)" | sed -e 's|^RCS file: /var/tmp/pm-cvs/[^/]*/\(.*\),v$|Working file: \1|' \
	-e 's|^\(Working file: .*\)Attic/|\1|' -e 's|^date: \([0-9]*\)-\([0-9]*\)-|date: \1/\2/|' | iconv -f UTF-8 -t GBK
