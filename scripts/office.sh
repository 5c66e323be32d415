#!/bin/bash
# Installs (if missing) and starts LibreOffice headless on 127.0.0.1:8100, where the document preview
# (jodconverter, WEB-INF/docpreview_cfg.xml: officehome, officehost, officeport) converts files to PDF.
set -e
up() { (exec 3<>/dev/tcp/127.0.0.1/8100) 2>/dev/null; }
if ! command -v soffice >/dev/null 2>&1; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends libreoffice-writer-nogui >/dev/null
fi
up && exit 0
soffice --headless --accept="socket,host=127.0.0.1,port=8100;urp;" --norestore --nologo \
	-env:UserInstallation=file:///var/tmp/pm-office >/dev/null 2>&1 &
for i in $(seq 60); do up && break; sleep 1; done
