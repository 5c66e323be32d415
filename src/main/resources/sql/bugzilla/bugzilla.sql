-- The tables and columns of a Bugzilla database that the CMMI adapter (BugManager=BugZilla:
-- CMMIIfBugzilla/CMMIBugzillaDAO, settings BugZillaDB*) reads; scripts/db.sh loads this file into
-- the database <db>_bugzilla. The cf_vp_* tables are the custom fields the adapter names.
CREATE TABLE products (id INT, name VARCHAR(64));
CREATE TABLE components (id INT, name VARCHAR(64), product_id INT);
CREATE TABLE bugs (bug_id INT, product_id INT, component_id INT, bug_severity VARCHAR(64), bug_status VARCHAR(64),
  cf_vp_question VARCHAR(64), cf_vp_bugtype VARCHAR(64), cf_vp_sysbug VARCHAR(64), cf_vp_find VARCHAR(64),
  creation_ts DATETIME, delta_ts DATETIME);
CREATE TABLE bug_severity (id INT, value VARCHAR(64), sortkey INT, isactive SMALLINT);
CREATE TABLE bug_status (id INT, value VARCHAR(64), sortkey INT, isactive SMALLINT);
CREATE TABLE cf_vp_question (id INT, value VARCHAR(64), sortkey INT, isactive SMALLINT);
CREATE TABLE cf_vp_bugtype (id INT, value VARCHAR(64), sortkey INT, isactive SMALLINT);
CREATE TABLE cf_vp_sysbug (id INT, value VARCHAR(64), sortkey INT, isactive SMALLINT);
CREATE TABLE cf_vp_find (id INT, value VARCHAR(64), sortkey INT, isactive SMALLINT);
