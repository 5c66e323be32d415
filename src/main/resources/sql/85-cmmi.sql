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
-- the positional insert writes six values; its sixth is replaced by the WBS planned work (setWBSPlanWorkInfo)
ALTER TABLE cmmi_rpt_forcastwarp CHANGE forcastwork2 planwork NUMBER;
-- per week (weekno) and month (monthno): work and earned value, schedule, achievement, resource
-- work (the *work tables per activity); columns in the order of the positional inserts
CREATE TABLE IF NOT EXISTS cmmi_rpt_work_week (rptid NUMBER, weekno NUMBER, basedate DATE, curbasedate DATE,
  planwork NUMBER, curplanwork NUMBER, actualwork NUMBER, ev NUMBER, curev NUMBER, bcws NUMBER, curbcws NUMBER,
  acwp NUMBER, bcwp NUMBER, curbcwp NUMBER, analysis CLOB);
CREATE TABLE IF NOT EXISTS cmmi_rpt_schd_date_week (rptid NUMBER, weekno NUMBER, basedate DATE, curbasedate DATE,
  planstartdate DATE, planenddate DATE, curplanstartdate DATE, curplanenddate DATE, actualenddate DATE,
  forecastenddate DATE, schdwarp NUMBER, curschdwarp NUMBER, sumschdwarp NUMBER, sumcurschdwarp NUMBER,
  measure CLOB, analysis CLOB);
CREATE TABLE IF NOT EXISTS cmmi_rpt_schd_date_week_task (rptid NUMBER, weekno NUMBER, basedate DATE, curbasedate DATE,
  taskname VARCHAR2(255), complete NUMBER, plancomplete NUMBER, curplancomplete NUMBER, planstartdate DATE,
  planenddate DATE, curplanstartdate DATE, curplanenddate DATE, actualstartdate DATE, actualenddate DATE,
  forecastenddate DATE, schdwarp NUMBER, curschdwarp NUMBER);
CREATE TABLE IF NOT EXISTS cmmi_rpt_archive_week (rptid NUMBER, weekno NUMBER, basedate DATE, curbasedate DATE,
  plantasknum NUMBER, curplantasknum NUMBER, actualendnum NUMBER, sumplantasknum NUMBER, sumcurplantasknum NUMBER,
  sumactualendnum NUMBER, measure CLOB, analysis CLOB);
CREATE TABLE IF NOT EXISTS cmmi_rpt_res_week (rptid NUMBER, weekno NUMBER, basedate DATE, curbasedate DATE,
  planwork NUMBER, curplanwork NUMBER, actualwork NUMBER, analysis CLOB);
CREATE TABLE IF NOT EXISTS cmmi_rpt_res_weekwork (rptid NUMBER, weekno NUMBER, actid NUMBER, planwork NUMBER,
  curplanwork NUMBER, actualwork NUMBER);
CREATE TABLE IF NOT EXISTS cmmi_rpt_work_month LIKE cmmi_rpt_work_week;
ALTER TABLE cmmi_rpt_work_month CHANGE weekno monthno NUMBER;
CREATE TABLE IF NOT EXISTS cmmi_rpt_schd_date_month LIKE cmmi_rpt_schd_date_week;
ALTER TABLE cmmi_rpt_schd_date_month CHANGE weekno monthno NUMBER;
CREATE TABLE IF NOT EXISTS cmmi_rpt_schd_date_month_task LIKE cmmi_rpt_schd_date_week_task;
ALTER TABLE cmmi_rpt_schd_date_month_task CHANGE weekno monthno NUMBER;
CREATE TABLE IF NOT EXISTS cmmi_rpt_archive_month LIKE cmmi_rpt_archive_week;
ALTER TABLE cmmi_rpt_archive_month CHANGE weekno monthno NUMBER;
CREATE TABLE IF NOT EXISTS cmmi_rpt_res_month LIKE cmmi_rpt_res_week;
ALTER TABLE cmmi_rpt_res_month CHANGE weekno monthno NUMBER;
CREATE TABLE IF NOT EXISTS cmmi_rpt_res_monthwork LIKE cmmi_rpt_res_weekwork;
ALTER TABLE cmmi_rpt_res_monthwork CHANGE weekno monthno NUMBER;
-- cleared per report id by clr(); nothing here writes them
CREATE TABLE IF NOT EXISTS cmmi_rpt_cfg_warpinfo (rptid NUMBER);
CREATE TABLE IF NOT EXISTS cmmi_rpt_eval (rptid NUMBER);
CREATE TABLE IF NOT EXISTS cmmi_rpt_eval_severity (rptid NUMBER);
CREATE TABLE IF NOT EXISTS cmmi_rpt_test (rptid NUMBER);
CREATE TABLE IF NOT EXISTS cmmi_rpt_test_severity (rptid NUMBER);
