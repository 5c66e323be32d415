-- Tasks and WBS: defaults and seed rows on tables that other schema files create.

-- Task rows written without these columns (Gantt, template and MS Project saves) are read back
-- as numbers and filtered on delflag=0 and timesheetflag=0: they start at 0, as in the source schema.
ALTER TABLE tk_baseinfo ALTER COLUMN delflag SET DEFAULT 0, ALTER COLUMN timesheetflag SET DEFAULT 0,
	ALTER COLUMN completepercent SET DEFAULT 0, ALTER COLUMN keytask SET DEFAULT 0,
	ALTER COLUMN planduration SET DEFAULT 0, ALTER COLUMN planworkload SET DEFAULT 0,
	ALTER COLUMN actualduration SET DEFAULT 0, ALTER COLUMN actualworkload SET DEFAULT 0,
	ALTER COLUMN forecastduration SET DEFAULT 0, ALTER COLUMN forecastworkload SET DEFAULT 0;
-- The plan tree (VPWBSFunc.initTaskTreeGanter) parses the baseline ("compared") work and duration of
-- every task as numbers too; nothing but the MS Project import writes them.
ALTER TABLE tk_baseinfo ALTER COLUMN comparedduration SET DEFAULT 0, ALTER COLUMN comparedworkload SET DEFAULT 0;
-- So are the first, previous and latest baselines' work and duration, the task status (0 未开始), the MS Project
-- task type, constraint and estimated flag: the MS Project import writes them, the WBS template's copy
-- (WbstemplateService copy) and other task inserts leave them out, and the task tree (ResqTaskDAO.getTaskLists)
-- parses them for every summary task.
ALTER TABLE tk_baseinfo ALTER COLUMN firstworkload SET DEFAULT 0, ALTER COLUMN previousworkload SET DEFAULT 0,
	ALTER COLUMN baseworkload SET DEFAULT 0, ALTER COLUMN firstduration SET DEFAULT 0,
	ALTER COLUMN previousduration SET DEFAULT 0, ALTER COLUMN baseduration SET DEFAULT 0,
	ALTER COLUMN taskstatus SET DEFAULT 0, ALTER COLUMN msptasktype SET DEFAULT 0,
	ALTER COLUMN constrainttype SET DEFAULT 0, ALTER COLUMN estimated SET DEFAULT 0;
ALTER TABLE task_template_info ALTER COLUMN delflag SET DEFAULT 0, ALTER COLUMN timesheetflag SET DEFAULT 0,
	ALTER COLUMN completepercent SET DEFAULT 0, ALTER COLUMN keytask SET DEFAULT 0,
	ALTER COLUMN planduration SET DEFAULT 0, ALTER COLUMN planworkload SET DEFAULT 0,
	ALTER COLUMN actualduration SET DEFAULT 0, ALTER COLUMN actualworkload SET DEFAULT 0,
	ALTER COLUMN forecastduration SET DEFAULT 0, ALTER COLUMN forecastworkload SET DEFAULT 0;

-- Plan settings read by the Gantt and the scheduler (getProjectInfos parses jhsg as a number):
-- baseline follows the plan (jhsg), no actual-date or timesheet driven plans (jhsjld, jhsjly).
UPDATE cfg_system SET jhsg = nvl(jhsg, 1), jhsjld = nvl(jhsjld, 0), jhsjly = nvl(jhsjly, 0);

-- Task assignment page: project resources include virtual ones with their code (TaskManageService getTaskAssignment).
ALTER TABLE pj_virtual_res ADD COLUMN IF NOT EXISTS employeecode VARCHAR2(200);

-- Files on task work items (WorkItemDAO.addWorkItemFile / getWorkItemFile).
ALTER TABLE tk_fileinfo ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
ALTER TABLE tk_fileinfo ADD COLUMN IF NOT EXISTS uploadtime DATE;
ALTER TABLE tk_fileinfo ADD COLUMN IF NOT EXISTS uploaduser NUMBER;
ALTER TABLE tk_fileinfo ADD COLUMN IF NOT EXISTS parentpath VARCHAR2(1000);
ALTER TABLE tk_fileinfo ADD COLUMN IF NOT EXISTS filesize NUMBER;
-- Message sent when a file is attached to a work item (InteractAddMsg type 10, #{p} = file name).
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate)
	SELECT 10, '0', '附件', '上传了附件：#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype = 10);

-- Ids of the requests a task's person in charge sends back (ResqTaskDAO.insertResTask).
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'taskreqid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname = 'taskreqid');

-- Gantt (VPWBSFunc.initTaskTreeGanter, setShowCol): the columns each user shows (userid -1 holds the
-- default), and the auto-update interval of the chart (dictionary type WBS_AUTOUPDATE).
CREATE TABLE IF NOT EXISTS usr_custom (
  userid NUMBER,
  showcol VARCHAR2(4000)
);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag)
	SELECT 801201, '甘特图自动刷新间隔', '', 'WBS_AUTOUPDATE', '0', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename = 'WBS_AUTOUPDATE');

-- Task statuses (object 31): the code sets tk_baseinfo.taskstatus to 0, 1 and 2 (MS Project import by percent
-- complete, TaskManageDAO sets 2 on completion) and TaskTrackService names them; the task lists and the task
-- tree's status filter read the names here.
INSERT INTO workprocess_stat(objectid, statid, statname, flag, sequencekey, delflag)
	SELECT 31, 0, '未开始', 0, '0001', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid = 31 AND statid = 0);
INSERT INTO workprocess_stat(objectid, statid, statname, flag, sequencekey, delflag)
	SELECT 31, 1, '进行中', 0, '0002', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid = 31 AND statid = 1);
INSERT INTO workprocess_stat(objectid, statid, statname, flag, sequencekey, delflag)
	SELECT 31, 2, '已完成', 2, '0003', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid = 31 AND statid = 2);

-- The task work item (entity 31) of the work-item configuration: the Gantt load and save, the task pane and the
-- tracking view ask for it (TaskManager reads its "editview", none configured: the default columns only).
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag)
	VALUES (31, 2, 'task', '', '任务', 1, '31', 0, '', '', -1, 0);
INSERT INTO entity_stat_his(entityid, openstat) VALUES (31, 1);
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (31, 0, 2);
INSERT INTO entity_table(entityid, maintable, fldtable, mainid, mainname) VALUES (31, 'tk_baseinfo', 'wbs_field', 'taskid', 'taskname');
-- Its list view (listview), the default view of the task tracking view (TaskPlanService), with the task name and plan dates.
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) VALUES (-1, 31, 'taskname', '任务名称', '', 1, sysdate);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate) VALUES (-1, 31, 'taskname', 0, 1, '0', sysdate);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) VALUES (-1, 31, 'taskname', 1);
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) VALUES (-1, 31, 'planstartdate', '计划开始', '', 1, sysdate);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate) VALUES (-1, 31, 'planstartdate', 8, 1, '0', sysdate);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) VALUES (-1, 31, 'planstartdate', 1);
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) VALUES (-1, 31, 'planenddate', '计划完成', '', 1, sysdate);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate) VALUES (-1, 31, 'planenddate', 8, 1, '0', sysdate);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) VALUES (-1, 31, 'planenddate', 1);
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) VALUES (31, 'listview', '', '列表视图', 1, -1);
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 31, 'listview', 'taskname', '任务名称', '100', '1');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 31, 'listview', 'planstartdate', '计划开始', '100', '2');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 31, 'listview', 'planenddate', '计划完成', '100', '3');
