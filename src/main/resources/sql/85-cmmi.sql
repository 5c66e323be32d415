-- CMMI report batch (CMMIReportMgr/CMMIReport/CMMIReportDAO) and its bug section, read through
-- CMMIIFMain from the adapter that BugManager names (VP: CMMIVPBug on etl_bug_cmmi).
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS assessunit NUMBER;
-- the cover is written by position; its last value is the report date that getPreRptID orders by
ALTER TABLE cmmi_rpt_cover RENAME COLUMN createdate TO rptdate;
ALTER TABLE etl_bug_cmmi ADD COLUMN IF NOT EXISTS projectid NUMBER, ADD COLUMN IF NOT EXISTS crtdate DATE,
  ADD COLUMN IF NOT EXISTS severity VARCHAR2(50), ADD COLUMN IF NOT EXISTS module VARCHAR2(50),
  ADD COLUMN IF NOT EXISTS problemtype VARCHAR2(50), ADD COLUMN IF NOT EXISTS testtype VARCHAR2(50),
  ADD COLUMN IF NOT EXISTS systesttype VARCHAR2(50), ADD COLUMN IF NOT EXISTS findtype VARCHAR2(50),
  ADD COLUMN IF NOT EXISTS status VARCHAR2(50);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_findinfo (rptid NUMBER, id NUMBER, name VARCHAR2(255));
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_moduleinfo (rptid NUMBER, id NUMBER, name VARCHAR2(255));
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_seriousinfo (rptid NUMBER, id NUMBER, name VARCHAR2(255));
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_stayinfo (rptid NUMBER, id NUMBER, name VARCHAR2(255));
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_typeinfo (rptid NUMBER, otherid NUMBER, id NUMBER, name VARCHAR2(255));
-- columns in the order of the positional inserts (setBugInfo, setBugQuestionInfo)
ALTER TABLE cmmi_rpt_bug MODIFY closeanalysis CLOB AFTER openanalysis;
ALTER TABLE cmmi_rpt_question MODIFY levelanalysis CLOB AFTER typeanalysis;
