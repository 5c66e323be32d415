-- 我的工作（工时、工作日志、首页、消息、邮件、新工作）、事件、定时计划、监视、维护、项目指标的表。
-- 在 00-core.sql 之后加载（sql_mode=ORACLE）。

CREATE TABLE IF NOT EXISTS wk_timesheet (
  forecastfinish DATE,
  aforecastfinish DATE,
  bforecastfinish DATE,
  taskphase NUMBER,
  remark2 VARCHAR2(2000),
  acompletepercent NUMBER DEFAULT 0,
  aforecastremainwork NUMBER DEFAULT 0,
  approvaldate DATE,
  approvalstate NUMBER,
  approvaluserid NUMBER,
  bcompletepercent NUMBER,
  bforecastremainwork NUMBER,
  completepercent NUMBER,
  delflag NUMBER,
  forecastremainwork NUMBER,
  projectid NUMBER,
  remark VARCHAR2(2000),
  submitdate DATE,
  submitstate NUMBER,
  taskid NUMBER,
  tasktype NUMBER,
  timeenddate DATE,
  timesheetid NUMBER,
  timestartdate DATE,
  userid NUMBER,
  username VARCHAR2(255),
  worktime_userdefine01 VARCHAR2(255),
  worktime_userdefine02 VARCHAR2(255),
  worktime_userdefine03 VARCHAR2(255),
  worktime_userdefine04 VARCHAR2(255),
  worktime_userdefine05 VARCHAR2(255),
  worktime_userdefine06 VARCHAR2(255),
  worktime_userdefine07 VARCHAR2(255),
  worktime_userdefine08 VARCHAR2(255),
  worktime_userdefine09 VARCHAR2(255),
  worktime_userdefine10 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS wk_timesheetdetail (
  approvaldate DATE,
  approvalstate NUMBER,
  approvaluserid NUMBER,
  delflag NUMBER,
  manhour NUMBER,
  manovertime NUMBER,
  remark VARCHAR2(2000),
  submitdate DATE,
  submitstate NUMBER,
  timesheetdate DATE,
  timesheetdetailid NUMBER,
  timesheetid NUMBER
);
CREATE TABLE IF NOT EXISTS wk_timesheetshow (
  userid NUMBER,
  projectid NUMBER,
  taskid NUMBER,
  startdate DATE,
  enddate DATE,
  flag NUMBER,
  type NUMBER
);
CREATE TABLE IF NOT EXISTS wk_timesheetapproval (
  dptmgrapproval NUMBER,
  dptmgrapprovaldate DATE,
  dptmgrapprovalperson NUMBER,
  pjmgrapproval NUMBER,
  pjmgrapprovaldate DATE,
  pjmgrapprovalperson NUMBER,
  timesheetdetailid NUMBER,
  timesheetid NUMBER
);
CREATE TABLE IF NOT EXISTS worklog (
  notecontents VARCHAR2(4000),
  notedate DATE,
  projectid NUMBER,
  userid NUMBER,
  worklogid NUMBER
);
CREATE TABLE IF NOT EXISTS worklogmsg (
  createdate DATE,
  notecontents VARCHAR2(4000),
  notedate DATE,
  projectid NUMBER,
  userid NUMBER,
  worklogmsgid NUMBER
);
CREATE TABLE IF NOT EXISTS worklogmsgreply (
  replycontents VARCHAR2(2000),
  replydate DATE,
  replyuserid NUMBER,
  worklogmsgid NUMBER,
  worklogreplymsgid NUMBER
);
CREATE TABLE IF NOT EXISTS comm_notebook (
  enddate DATE,
  projectid NUMBER,
  remark VARCHAR2(2000),
  startdate DATE,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_monitoritem (
  monitoritemid NUMBER,
  monitoritemname VARCHAR2(255),
  description VARCHAR2(2000),
  remark VARCHAR2(2000),
  monitortype NUMBER
);
-- 项目挣值(定时汇总任务写入, 首页/项目监视读取)
CREATE TABLE IF NOT EXISTS rpt_projectev (
  rptid NUMBER,
  projectid NUMBER,
  fiscalyear NUMBER,
  fiscalnumber NUMBER,
  tbc NUMBER,
  pc NUMBER,
  ev NUMBER,
  pv NUMBER,
  ac NUMBER,
  cv NUMBER,
  cvpercent NUMBER,
  sv NUMBER,
  svpercent NUMBER,
  cpi NUMBER,
  spi NUMBER,
  etc NUMBER,
  eac NUMBER,
  costvar NUMBER,
  evtype NUMBER
);
CREATE TABLE IF NOT EXISTS wk_mainpage (
  sequencekey NUMBER,
  userid NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  tagid NUMBER
);
CREATE TABLE IF NOT EXISTS wk_pagedetail (
  description CLOB,
  infoitem CLOB,
  isdefault NUMBER,
  layout CLOB,
  layoutitem CLOB,
  monitorinfo CLOB,
  report CLOB,
  summaryinfo CLOB,
  tagid NUMBER,
  tagname VARCHAR2(255),
  timesheetinfo CLOB,
  userdefineinfo CLOB,
  workflowinfo CLOB
);
CREATE TABLE IF NOT EXISTS wk_pagemonitor (
  monitoritemid NUMBER,
  sequencekey NUMBER,
  tagid NUMBER
);
CREATE TABLE IF NOT EXISTS wk_pageurl (
  sequencekey NUMBER,
  tagid NUMBER,
  urlinfo VARCHAR2(2000),
  urlname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS wk_monitorscope (
  objectid NUMBER,
  tagid NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS wk_pagemodule (
  id NUMBER,
  name VARCHAR2(255),
  url VARCHAR2(255),
  serial NUMBER,
  isactive NUMBER
);
CREATE TABLE IF NOT EXISTS wk_usermodules (
  isactive NUMBER,
  moduleid NUMBER,
  serial NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS wk_pagemoduleaccess (
  accessleval NUMBER,
  componentid NUMBER,
  logictype NUMBER,
  pagemoduleid NUMBER,
  roleleval NUMBER,
  roletype NUMBER
);
CREATE TABLE IF NOT EXISTS wk_report (
  reportgroup VARCHAR2(255),
  reportid NUMBER,
  tagid NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_report (
  description VARCHAR2(2000),
  reportgroup VARCHAR2(255),
  reportid NUMBER,
  reportname VARCHAR2(255),
  reporttype NUMBER,
  url VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS rpt_usersquickrpt (
  rptid NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS userpanel (
  userid NUMBER,
  objecttype NUMBER,
  filter VARCHAR2(255),
  sort VARCHAR2(255),
  timing VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS msg_ctrl (
  msgtype NUMBER,
  mycrt VARCHAR2(255),
  myassign VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS opr_ctrl (
  oprtype NUMBER,
  mycrt VARCHAR2(255),
  myaccess VARCHAR2(255),
  myowner VARCHAR2(255),
  myassign VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS etl_msg_view (
  msgtype NUMBER,
  msgid NUMBER,
  title VARCHAR2(255),
  content VARCHAR2(2000),
  crtuserid NUMBER,
  crtdate DATE
);
CREATE TABLE IF NOT EXISTS etl_msg_assign_view (
  msgid NUMBER,
  assignuserid NUMBER
);
CREATE TABLE IF NOT EXISTS etl_opr_view (
  oprtype NUMBER,
  oprtypename VARCHAR2(255),
  oprid NUMBER,
  code VARCHAR2(255),
  name VARCHAR2(255),
  classified VARCHAR2(255),
  status NUMBER,
  projectid NUMBER,
  projectname VARCHAR2(255),
  principalid NUMBER,
  principal VARCHAR2(255),
  description VARCHAR2(2000),
  remark VARCHAR2(2000),
  crtuserid NUMBER,
  crtuser VARCHAR2(255),
  crtdate DATE,
  modifypersonid NUMBER,
  modifyperson VARCHAR2(255),
  modifydate DATE,
  reqstartdate DATE,
  reqenddate DATE,
  planstartdate DATE,
  planenddate DATE,
  actualstartdate DATE,
  actualenddate DATE,
  planwork NUMBER,
  actualwork NUMBER,
  actualcost NUMBER,
  severity VARCHAR2(255),
  priority VARCHAR2(255),
  completepercent NUMBER,
  filterstartdate DATE,
  filterenddate DATE
);
CREATE TABLE IF NOT EXISTS etl_opr_assign_view (
  oprid NUMBER,
  oprtype NUMBER,
  assignuserid NUMBER
);
CREATE TABLE IF NOT EXISTS msg_interact (
  autotext VARCHAR2(4000),
  delflag NUMBER,
  fileid NUMBER,
  msgcontent VARCHAR2(4000),
  msgid NUMBER,
  msgtype NUMBER,
  parentmsgid NUMBER,
  senddate DATE,
  sender VARCHAR2(255),
  sendoutsideflag NUMBER,
  senduserflag NUMBER,
  title VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS msg_relateobj (
  msgid NUMBER,
  objectid NUMBER,
  objecttype NUMBER
);
CREATE TABLE IF NOT EXISTS msg_typelist (
  msgtype NUMBER,
  msgfrom VARCHAR2(255),
  msgtag VARCHAR2(255),
  texttemplate VARCHAR2(2000)
);
-- 问题(91)、风险(92)工作项: 工时表按项目列出本人经办的工作项
CREATE TABLE IF NOT EXISTS workitem_91 (
  id NUMBER,
  entityid NUMBER,
  name VARCHAR2(500),
  projectid NUMBER,
  objstat NUMBER,
  assignto NUMBER,
  delflag NUMBER DEFAULT 0,
  planstartdate DATE,
  planfinishdate DATE,
  reqstartdate DATE,
  reqfinishdate DATE,
  influence NUMBER
);
CREATE TABLE IF NOT EXISTS workitem_92 (
  id NUMBER,
  entityid NUMBER,
  name VARCHAR2(500),
  projectid NUMBER,
  objstat NUMBER,
  assignto NUMBER,
  delflag NUMBER DEFAULT 0,
  planstartdate DATE,
  planfinishdate DATE,
  reqstartdate DATE,
  reqfinishdate DATE,
  influence NUMBER
);
CREATE TABLE IF NOT EXISTS comm_mailbox (
  copy VARCHAR2(4000),
  editdate DATE,
  isread NUMBER,
  mailid NUMBER,
  message CLOB,
  opt NUMBER,
  receiver VARCHAR2(4000),
  sender VARCHAR2(255),
  status NUMBER,
  title VARCHAR2(255),
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS entity_newwork_project (
  objectid NUMBER,
  objectinstanceid NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS entity_newwork_doc (
  objectid NUMBER,
  objectinstanceid NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS entity_newwork_wbs (
  objectid NUMBER,
  objectinstanceid NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS entity_newwork_wands (
  objectid NUMBER,
  objectinstanceid NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS event_type (
  entityid NUMBER,
  eventname VARCHAR2(255),
  description VARCHAR2(2000),
  synchronous NUMBER
);
CREATE TABLE IF NOT EXISTS event_listener (
  id NUMBER,
  name VARCHAR2(255),
  description VARCHAR2(2000),
  entityid NUMBER,
  scope NUMBER,
  instanceid NUMBER,
  type NUMBER,
  eventname VARCHAR2(255),
  classname VARCHAR2(255),
  synchronous NUMBER,
  sequencekey NUMBER,
  inuse NUMBER,
  modifydate DATE,
  modifyperson NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_schedule_plan (
  id NUMBER,
  name VARCHAR2(255),
  description VARCHAR2(2000),
  state VARCHAR2(50),
  systype NUMBER,
  editable NUMBER,
  modifydate DATE,
  modifyuser NUMBER,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_schedule_task (
  id NUMBER,
  name VARCHAR2(255),
  description VARCHAR2(2000),
  classname VARCHAR2(255),
  state VARCHAR2(50),
  systype NUMBER,
  editable NUMBER,
  modifydate DATE,
  modifyuser NUMBER,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_schedule_plan_task (
  planid NUMBER,
  taskid NUMBER,
  sequence NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_schedule_trigger (
  id NUMBER,
  triggertype NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_schedule_trigger_once (
  id NUMBER,
  starttime DATE,
  endtime DATE,
  isrepeat NUMBER,
  `interval` NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_schedule_trigger_week (
  id NUMBER,
  starttime DATE,
  endtime DATE,
  daysofweek VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cfg_schedule_trigger_month (
  id NUMBER,
  starttime DATE,
  endtime DATE,
  months VARCHAR2(255),
  daytype NUMBER,
  daysofmonth VARCHAR2(255),
  dayofweek NUMBER,
  weekindexofmonth VARCHAR2(50)
);
CREATE TABLE IF NOT EXISTS cfg_schedule_trigger_cron (
  id NUMBER,
  starttime DATE,
  endtime DATE,
  cronexpression VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS obj_schedule_plan (
  id NUMBER,
  state VARCHAR2(50),
  createtime DATE,
  endtime DATE
);
CREATE TABLE IF NOT EXISTS obj_schedule_plan_event (
  id NUMBER,
  planid NUMBER,
  eventtype VARCHAR2(50),
  starttime DATE,
  endtime DATE,
  operator NUMBER,
  result VARCHAR2(50),
  remark VARCHAR2(2000)
);
CREATE TABLE IF NOT EXISTS obj_schedule_task (
  id NUMBER,
  taskcfgid NUMBER,
  executionid NUMBER,
  starttime DATE,
  endtime DATE,
  result VARCHAR2(50),
  remark VARCHAR2(2000)
);
CREATE TABLE IF NOT EXISTS monitor_setting (
  userid NUMBER,
  departmentids VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS pj_maintenance (
  confirmdesc VARCHAR2(2000),
  deliverydate DATE,
  deliverydemand CLOB,
  departmentfrom VARCHAR2(255),
  maintenancecode VARCHAR2(255),
  maintenanceid NUMBER,
  maintenancename VARCHAR2(255),
  maintenancetype NUMBER,
  planenddate DATE,
  planstartdate DATE,
  planworkload NUMBER,
  projectid NUMBER,
  regdate DATE,
  regperson NUMBER,
  regsubmitdate DATE,
  remark CLOB,
  responsedepartmentid NUMBER,
  responsor VARCHAR2(255),
  status NUMBER,
  systemtype NUMBER,
  validatedesc VARCHAR2(2000)
);
CREATE TABLE IF NOT EXISTS pj_maintimesheet (
  actualenddate DATE,
  actualstartdate DATE,
  actualworkload NUMBER,
  description VARCHAR2(2000),
  maintenanceid NUMBER,
  maintimesheetid NUMBER,
  remark VARCHAR2(2000),
  resourceid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_maintenanceassignment (
  maintenanceid NUMBER,
  resourceid NUMBER,
  resourcename VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS pj_maintenancecustomer (
  contactemail VARCHAR2(255),
  contactname VARCHAR2(255),
  contactphone VARCHAR2(255),
  custaddress VARCHAR2(255),
  customername VARCHAR2(255),
  maintenanceid NUMBER
);
CREATE TABLE IF NOT EXISTS voc_teamleader (
  iobjectid NUMBER,
  iroleid NUMBER,
  itype NUMBER,
  iuserid NUMBER
);
CREATE TABLE IF NOT EXISTS indicator_rpt (
  objecttype NUMBER,
  objectid NUMBER,
  variance1 NUMBER,
  indicator1 NUMBER,
  description1 VARCHAR2(1000),
  varistr1 VARCHAR2(200),
  indiname1 VARCHAR2(200),
  variance2 NUMBER,
  indicator2 NUMBER,
  description2 VARCHAR2(1000),
  varistr2 VARCHAR2(200),
  indiname2 VARCHAR2(200),
  variance3 NUMBER,
  indicator3 NUMBER,
  description3 VARCHAR2(1000),
  varistr3 VARCHAR2(200),
  indiname3 VARCHAR2(200),
  variance4 NUMBER,
  indicator4 NUMBER,
  description4 VARCHAR2(1000),
  varistr4 VARCHAR2(200),
  indiname4 VARCHAR2(200),
  variance5 NUMBER,
  indicator5 NUMBER,
  description5 VARCHAR2(1000),
  varistr5 VARCHAR2(200),
  indiname5 VARCHAR2(200),
  variance6 NUMBER,
  indicator6 NUMBER,
  description6 VARCHAR2(1000),
  varistr6 VARCHAR2(200),
  indiname6 VARCHAR2(200),
  variance7 NUMBER,
  indicator7 NUMBER,
  description7 VARCHAR2(1000),
  varistr7 VARCHAR2(200),
  indiname7 VARCHAR2(200),
  variance8 NUMBER,
  indicator8 NUMBER,
  description8 VARCHAR2(1000),
  varistr8 VARCHAR2(200),
  indiname8 VARCHAR2(200),
  variance9 NUMBER,
  indicator9 NUMBER,
  description9 VARCHAR2(1000),
  varistr9 VARCHAR2(200),
  indiname9 VARCHAR2(200),
  variance10 NUMBER,
  indicator10 NUMBER,
  description10 VARCHAR2(1000),
  varistr10 VARCHAR2(200),
  indiname10 VARCHAR2(200)
);
CREATE TABLE IF NOT EXISTS indicator_rpt_his (
  objecttype NUMBER,
  objectid NUMBER,
  variance1 NUMBER,
  indicator1 NUMBER,
  description1 VARCHAR2(1000),
  varistr1 VARCHAR2(200),
  indiname1 VARCHAR2(200),
  variance2 NUMBER,
  indicator2 NUMBER,
  description2 VARCHAR2(1000),
  varistr2 VARCHAR2(200),
  indiname2 VARCHAR2(200),
  variance3 NUMBER,
  indicator3 NUMBER,
  description3 VARCHAR2(1000),
  varistr3 VARCHAR2(200),
  indiname3 VARCHAR2(200),
  variance4 NUMBER,
  indicator4 NUMBER,
  description4 VARCHAR2(1000),
  varistr4 VARCHAR2(200),
  indiname4 VARCHAR2(200),
  variance5 NUMBER,
  indicator5 NUMBER,
  description5 VARCHAR2(1000),
  varistr5 VARCHAR2(200),
  indiname5 VARCHAR2(200),
  variance6 NUMBER,
  indicator6 NUMBER,
  description6 VARCHAR2(1000),
  varistr6 VARCHAR2(200),
  indiname6 VARCHAR2(200),
  variance7 NUMBER,
  indicator7 NUMBER,
  description7 VARCHAR2(1000),
  varistr7 VARCHAR2(200),
  indiname7 VARCHAR2(200),
  variance8 NUMBER,
  indicator8 NUMBER,
  description8 VARCHAR2(1000),
  varistr8 VARCHAR2(200),
  indiname8 VARCHAR2(200),
  variance9 NUMBER,
  indicator9 NUMBER,
  description9 VARCHAR2(1000),
  varistr9 VARCHAR2(200),
  indiname9 VARCHAR2(200),
  variance10 NUMBER,
  indicator10 NUMBER,
  description10 VARCHAR2(1000),
  varistr10 VARCHAR2(200),
  indiname10 VARCHAR2(200),
  hisver NUMBER
);
CREATE TABLE IF NOT EXISTS sys_indicator_cfg (
  indicator1 NUMBER,
  indicator2 NUMBER,
  indicator3 NUMBER,
  indicator4 NUMBER,
  util VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS obj_indicator_cfg (
  category NUMBER,
  flag NUMBER,
  indextype NUMBER,
  indicatortype NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  objecttype NUMBER,
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS obj_indicator_crt (
  crtdate NUMBER,
  delflag NUMBER,
  flag NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  sorttype NUMBER,
  statid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_indicator_algoinfo (
  algorithm VARCHAR2(2000),
  indicatortype NUMBER
);
CREATE TABLE IF NOT EXISTS obj_indicator_incalgoinfo (
  algorithm VARCHAR2(2000),
  indicatortype NUMBER
);
CREATE TABLE IF NOT EXISTS obj_index_info (
  category NUMBER,
  indextype NUMBER,
  indexname VARCHAR2(512),
  objecttype NUMBER,
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS obj_index_cfg (
  objecttype NUMBER,
  category NUMBER,
  sorttype NUMBER,
  indextype NUMBER,
  source VARCHAR2(255),
  flag NUMBER,
  modifydate DATE,
  modifyperson NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_cost (
  actual NUMBER,
  base NUMBER,
  first NUMBER,
  forcast NUMBER,
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  plan NUMBER,
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_work (
  actual NUMBER,
  base NUMBER,
  delflag NUMBER,
  first NUMBER,
  flag NUMBER,
  forcast NUMBER,
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  plan NUMBER,
  projectid NUMBER,
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_income (
  actual NUMBER,
  base NUMBER,
  first NUMBER,
  forcast NUMBER,
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  plan NUMBER,
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_ev (
  objecttype NUMBER,
  objectid NUMBER,
  sorttype NUMBER,
  indextype NUMBER,
  ac NUMBER,
  acwp NUMBER,
  bac NUMBER,
  pv NUMBER,
  ev NUMBER,
  bcwp NUMBER,
  cv NUMBER,
  sv NUMBER,
  cpi NUMBER,
  spi NUMBER,
  eac NUMBER,
  etc NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_schd (
  objecttype NUMBER,
  objectid NUMBER,
  sorttype NUMBER,
  indextype NUMBER,
  sfirst DATE,
  sbase DATE,
  splan DATE,
  sactual DATE,
  sforcast DATE,
  efirst DATE,
  ebase DATE,
  eplan DATE,
  eactual DATE,
  eforcast DATE,
  dfirst NUMBER,
  dbase NUMBER,
  dplan NUMBER,
  dactual NUMBER,
  dforcast NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_cp (
  actual NUMBER,
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_point (
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  sorttype NUMBER,
  workp NUMBER,
  projectp NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_revenue (
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  sorttype NUMBER,
  first NUMBER,
  base NUMBER,
  plan NUMBER,
  actual NUMBER,
  uncome NUMBER,
  extendnocome NUMBER
);
CREATE TABLE IF NOT EXISTS index_rpt_contract (
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  sorttype NUMBER,
  payed NUMBER,
  delaypay NUMBER,
  notpayed NUMBER,
  npd NUMBER,
  fnpd NUMBER
);
CREATE TABLE IF NOT EXISTS index_base_income (
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  sorttype NUMBER,
  first NUMBER,
  base NUMBER,
  plan NUMBER,
  actual NUMBER
);
CREATE TABLE IF NOT EXISTS index_base_work (
  actual NUMBER,
  base NUMBER,
  first NUMBER,
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  plan NUMBER,
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS index_base_ev (
  objecttype NUMBER,
  objectid NUMBER,
  sorttype NUMBER,
  indextype NUMBER,
  firstac NUMBER,
  firstacwp NUMBER,
  firstbac NUMBER,
  firstpv NUMBER,
  firstev NUMBER,
  firstbcwp NUMBER,
  firstcv NUMBER,
  firstsv NUMBER,
  firstcpi NUMBER,
  firstspi NUMBER,
  firsteac NUMBER,
  firstetc NUMBER,
  baseac NUMBER,
  baseacwp NUMBER,
  basebac NUMBER,
  basepv NUMBER,
  baseev NUMBER,
  basebcwp NUMBER,
  basecv NUMBER,
  basesv NUMBER,
  basecpi NUMBER,
  basespi NUMBER,
  baseeac NUMBER,
  baseetc NUMBER,
  planac NUMBER,
  planacwp NUMBER,
  planbac NUMBER,
  planpv NUMBER,
  planev NUMBER,
  planbcwp NUMBER,
  plancv NUMBER,
  plansv NUMBER,
  plancpi NUMBER,
  planspi NUMBER,
  planeac NUMBER,
  planetc NUMBER
);
CREATE TABLE IF NOT EXISTS index_base_cp (
  actual NUMBER,
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS index_base_schd (
  indextype NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  sorttype NUMBER,
  sfirst DATE,
  sbase DATE,
  splan DATE,
  sactual DATE,
  efirst DATE,
  ebase DATE,
  eplan DATE,
  eactual DATE,
  dfirst NUMBER,
  dbase NUMBER,
  dplan NUMBER,
  dactual NUMBER
);

-- 编号生成器（别的模块可能已插入同名的行）
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'timesheetid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='timesheetid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'taskid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='taskid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'tk_assignmentid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='tk_assignmentid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'pj_assignmentid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_assignmentid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'workitemid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='workitemid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'fileinfoid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='fileinfoid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'mailid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='mailid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'msgID', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='msgID');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'tagid', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='tagid');
-- 首页 1 是所有用户共用的默认首页（getAllMainpage 附在每个人的列表后），新首页从 2 起编号
INSERT INTO wk_pagedetail(tagid, tagname, isdefault) SELECT 1, '我的首页', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM wk_pagedetail WHERE tagid=1);
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'rptid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='rptid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'workloguid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='workloguid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'worklogmsguid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='worklogmsguid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'worklogmsgreplyuid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='worklogmsgreplyuid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'maintenanceid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='maintenanceid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'maintimesheetid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='maintimesheetid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'event_listener', 115 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='event_listener');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'cfg_schedule_plan', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='cfg_schedule_plan');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'cfg_schedule_task', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='cfg_schedule_task');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'obj_schedule_plan_event', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='obj_schedule_plan_event');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'obj_schedule_task', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='obj_schedule_task');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'kpiid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='kpiid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'benefitid', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='benefitid');
INSERT INTO uidgenerator(uidname, uidvalue) SELECT 'navLinkId', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='navLinkId');
-- 互动消息模板: 8 提交工时(任务报工), 9 手工留言
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 8, '0', '报工', '#{p}提交了工时#{p1}小时' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=8);
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 9, '0', '留言', '#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=9);
-- 任务跟踪的进展消息(TaskTrackService.addProgressmsg): 2 工作状态, 3 任务状态, 5 计划完成日期, 6 实际完成日期, 7 完成百分比
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 2, '0', '', '#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=2);
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 3, '0', '', '#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=3);
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 5, '0', '', '#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=5);
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 6, '0', '', '#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=6);
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 7, '0', '', '#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=7);
