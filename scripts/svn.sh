#!/bin/bash
# Installs (if missing) and starts Subversion for the file cabinet's version control (linkalm.scm.CMImpl runs the svn
# command line): the repository /var/tmp/pm-svn/pm, served by svnserve on 127.0.0.1:3690 as svn://127.0.0.1/pm, and its
# working copy /var/tmp/pm-svn-wc/pm. The SCM configuration page names them: repository host 127.0.0.1, port 3690;
# folder path /var/tmp/pm-svn-wc/pm, SCM path pm (the working copy's path ends with it, CMImpl.getFileVersion).
set -e
ROOT=/var/tmp/pm-svn
WC=/var/tmp/pm-svn-wc
up() { (exec 3<>/dev/tcp/127.0.0.1/3690) 2>/dev/null; }
if ! command -v svnserve >/dev/null 2>&1; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends subversion >/dev/null
fi
if [ ! -d $ROOT/pm ]; then
	mkdir -p $ROOT && svnadmin create $ROOT/pm && rm -rf $WC/pm
	# the program commits without a user name, so this machine's repository takes anonymous commits
	sed -i 's/^# anon-access = read/anon-access = write/' $ROOT/pm/conf/svnserve.conf
fi
up || svnserve -d -r $ROOT --listen-host 127.0.0.1 --listen-port 3690 --pid-file $ROOT/svnserve.pid
for i in $(seq 30); do up && break; sleep 1; done
[ -d $WC/pm/.svn ] || { mkdir -p $WC && svn checkout -q svn://127.0.0.1/pm $WC/pm; }
