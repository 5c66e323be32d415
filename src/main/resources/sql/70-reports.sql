-- 报表、CMMI、树图、项目动态、示例项目信息、周报、资源负载、UCM链接的表
CREATE TABLE IF NOT EXISTS bug_ucminfo (
  bugid NUMBER,
  recordtype VARCHAR2(255),
  ucmcode VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cdm_reportcol (
  displayname VARCHAR2(255),
  rptid NUMBER,
  valuename VARCHAR2(255),
  zuanqu VARCHAR2(255),
  sequence NUMBER,
  iwidth NUMBER,
  sformat NUMBER,
  smethod NUMBER,
  iobjid NUMBER,
  merger NUMBER
);
CREATE TABLE IF NOT EXISTS cdm_reportper (
  rptid NUMBER,
  sequence NUMBER,
  itype NUMBER,
  displayname VARCHAR2(255),
  valuename VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cdm_reporttool (
  rptid NUMBER,
  rptname VARCHAR2(255),
  rptfilename VARCHAR2(255),
  rpttype NUMBER,
  datasql CLOB,
  configsql CLOB,
  prompt VARCHAR2(4000),
  xaxis VARCHAR2(255),
  yaxis VARCHAR2(255),
  excelwidth NUMBER,
  excelheight NUMBER
);
CREATE TABLE IF NOT EXISTS cdm_rpt_change (
  iid NUMBER,
  projectid NUMBER,
  changeid NUMBER,
  changecode VARCHAR2(255),
  changename VARCHAR2(255),
  objtype VARCHAR2(255),
  owner VARCHAR2(255),
  createdate DATE,
  description CLOB,
  confirmdate DATE
);
CREATE TABLE IF NOT EXISTS cdm_rpt_curphase (
  iid NUMBER,
  projectid NUMBER,
  phaseid NUMBER,
  schdindicator VARCHAR2(255),
  schdindicatorval VARCHAR2(255),
  phasename VARCHAR2(255),
  phasetype VARCHAR2(255),
  dplanbegin DATE,
  dplanend DATE,
  daclbegin DATE,
  daclend DATE,
  state VARCHAR2(255),
  remark2 CLOB
);
CREATE TABLE IF NOT EXISTS cdm_rpt_curproblem (
  iid NUMBER,
  projectid NUMBER,
  problemid NUMBER,
  sdesc CLOB,
  ddate DATE,
  stype VARCHAR2(255),
  measures CLOB,
  sperson VARCHAR2(255),
  state VARCHAR2(255),
  yzcd VARCHAR2(255),
  reqfinishdate DATE,
  remark CLOB
);
CREATE TABLE IF NOT EXISTS cdm_rpt_currisk (
  iid NUMBER,
  projectid NUMBER,
  riskid NUMBER,
  sdesc CLOB,
  sphase VARCHAR2(255),
  stype VARCHAR2(255),
  measures CLOB,
  sperson VARCHAR2(255),
  state VARCHAR2(255),
  yzcd VARCHAR2(255),
  reqfinishdate DATE,
  remark CLOB
);
CREATE TABLE IF NOT EXISTS cdm_rpt_curtask (
  iid NUMBER,
  projectid NUMBER,
  taskid NUMBER,
  slamp VARCHAR2(255),
  dplanbegin DATE,
  dplanend DATE,
  fpercent NUMBER,
  dactbegin DATE,
  dactend DATE,
  sperson VARCHAR2(255),
  msg CLOB
);
CREATE TABLE IF NOT EXISTS cdm_rpt_hours (
  iid NUMBER,
  projectid NUMBER,
  resourceid NUMBER,
  activeid NUMBER,
  fplan VARCHAR2(255),
  factl VARCHAR2(255),
  ftime VARCHAR2(255),
  fovertime NUMBER,
  fdeviation VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cdm_rpt_nexttask (
  iid NUMBER,
  projectid NUMBER,
  taskid NUMBER,
  slamp VARCHAR2(255),
  dplanbegin DATE,
  dplanend DATE,
  fpercent NUMBER,
  dactbegin DATE,
  dactend DATE,
  sperson VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cdm_rpt_project (
  iid NUMBER,
  projectid NUMBER,
  projectcode VARCHAR2(255),
  projectname VARCHAR2(255),
  departmentid NUMBER,
  departmentname VARCHAR2(255),
  dptsequencekey NUMBER,
  sstage VARCHAR2(255),
  sstate VARCHAR2(255),
  slamp1 VARCHAR2(255),
  slamp2 VARCHAR2(255),
  slamp3 VARCHAR2(255),
  slamp4 VARCHAR2(255),
  dplanbegin DATE,
  dplanend DATE,
  ddate DATE,
  dfstbegin DATE,
  dfstend DATE,
  pmname VARCHAR2(255),
  fplanpercent NUMBER,
  factpercent NUMBER,
  weekdesc CLOB,
  projecttype VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cdm_rpt_weeks (
  iid NUMBER,
  stype VARCHAR2(255),
  ddate DATE,
  dbegin DATE,
  dend DATE
);
CREATE TABLE IF NOT EXISTS cfg_fileflag (
  fileid NUMBER,
  lockflag NUMBER
);
CREATE TABLE IF NOT EXISTS change_ucminfo (
  objectid NUMBER,
  recordtype VARCHAR2(255),
  ucmcode VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_assessreport (
  actualbug VARCHAR2(255),
  actualfinish VARCHAR2(255),
  actualproblem VARCHAR2(255),
  assessaddress VARCHAR2(255),
  assesspropose CLOB,
  assessreportid NUMBER,
  assessresult CLOB,
  assesstype VARCHAR2(255),
  checkperson VARCHAR2(255),
  duration NUMBER,
  meetingrecorder VARCHAR2(255),
  modifydate DATE,
  modifyperson VARCHAR2(255),
  otherperson VARCHAR2(255),
  planbug VARCHAR2(255),
  planworkload NUMBER,
  prepareworkload NUMBER,
  productauthor VARCHAR2(255),
  productname VARCHAR2(255),
  productscale NUMBER,
  producttype VARCHAR2(255),
  projectid NUMBER,
  remark CLOB,
  scaleunit VARCHAR2(255),
  startdate DATE,
  teamfindbug VARCHAR2(255),
  teamleader VARCHAR2(255),
  teamworkload NUMBER,
  totalworkload NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_assessreportbug (
  actualworkload NUMBER,
  assessreportid NUMBER,
  assesstype VARCHAR2(255),
  bugcategory NUMBER,
  bugid NUMBER,
  buglocation VARCHAR2(255),
  bugpropose VARCHAR2(4000),
  bugserious NUMBER,
  bugtype NUMBER,
  checklist VARCHAR2(255),
  checkperson VARCHAR2(255),
  expire VARCHAR2(255),
  findperson VARCHAR2(255),
  modifyperson VARCHAR2(255),
  planbug VARCHAR2(255),
  planworkload NUMBER,
  productname VARCHAR2(255),
  productscale NUMBER,
  producttype VARCHAR2(255),
  projectid NUMBER,
  remark CLOB,
  state VARCHAR2(255),
  totalworkload NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_assesstype (
  actualtotalworkload NUMBER,
  assesstype VARCHAR2(255),
  assessworktype VARCHAR2(255),
  counttype NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(255),
  phasename VARCHAR2(255) COLLATE utf8mb4_bin,
  projectid NUMBER,
  totalworkload NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_assessunit (
  assessactual VARCHAR2(255),
  assessphase VARCHAR2(255),
  assessplan VARCHAR2(255),
  assessplanworkload NUMBER,
  assessremark CLOB,
  assessunit VARCHAR2(255),
  assessworktype VARCHAR2(255),
  delflag NUMBER DEFAULT 0,
  modifydate DATE,
  modifyperson NUMBER,
  parenttaskid NUMBER,
  phasename VARCHAR2(255),
  projectid NUMBER,
  scopecomplex VARCHAR2(255),
  scopepriority VARCHAR2(255),
  scopetype VARCHAR2(255),
  sequencekey VARCHAR2(255),
  taskid NUMBER,
  taskname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_assessunit_his (
  assessactual VARCHAR2(255),
  assessphase VARCHAR2(255),
  assessplan VARCHAR2(255),
  assessplanworkload NUMBER,
  assessremark CLOB,
  assessunit VARCHAR2(255),
  assessworktype VARCHAR2(255),
  delflag NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  parenttaskid NUMBER,
  phasename VARCHAR2(255),
  projectid NUMBER,
  scopecomplex VARCHAR2(255),
  scopepriority VARCHAR2(255),
  scopetype VARCHAR2(255),
  sequencekey VARCHAR2(255),
  taskid NUMBER,
  taskname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_cfgitem (
  description CLOB,
  itemname VARCHAR2(255),
  modifydate DATE,
  modifyperson VARCHAR2(255),
  projectid NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_pjbaseinfo (
  alarmlower NUMBER,
  alarmupper NUMBER,
  cfgitemnum NUMBER,
  completealarmlower NUMBER,
  completealarmupper NUMBER,
  completelowerlimit NUMBER,
  completeupperlimit NUMBER,
  delayweek VARCHAR2(255),
  gsk VARCHAR2(255),
  loadalarmlower NUMBER,
  loadalarmupper NUMBER,
  loadlowerlimit NUMBER,
  loadupperlimit NUMBER,
  lowerlimit NUMBER,
  projectid NUMBER,
  reqnum NUMBER,
  teamscale NUMBER,
  upperlimit NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_productivity (
  assessplanworkload NUMBER,
  assesstype VARCHAR2(255),
  assessworkid NUMBER,
  assessworkname VARCHAR2(255),
  assessworktype VARCHAR2(255),
  avgvalue NUMBER,
  codevalue NUMBER,
  description CLOB,
  moduleunit VARCHAR2(255),
  productivityunit VARCHAR2(255),
  projectid NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_reportmember (
  assessreportid NUMBER,
  findproblem VARCHAR2(255),
  projectid NUMBER,
  rolename VARCHAR2(255),
  taskassignment VARCHAR2(255),
  username VARCHAR2(255),
  workload NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_actinfo (
  rptid NUMBER,
  actid NUMBER,
  actname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug (
  rptid NUMBER,
  phaseid NUMBER,
  openbug VARCHAR2(255),
  closebug VARCHAR2(255),
  closeanalysis CLOB,
  fpanalysis CLOB,
  ftanalysis CLOB,
  openanalysis CLOB
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_find (
  rptid NUMBER,
  phaseid NUMBER,
  findid NUMBER,
  bug NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_module (
  rptid NUMBER,
  moduleid NUMBER,
  scale NUMBER,
  bug NUMBER,
  analysis CLOB
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_module_type (
  rptid NUMBER,
  moduleid NUMBER,
  c3 VARCHAR2(255),
  c4 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_severity (
  rptid NUMBER,
  findid NUMBER,
  phaseid NUMBER,
  bug NUMBER,
  analysis CLOB
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_severity_type (
  rptid NUMBER,
  findid NUMBER,
  phaseid NUMBER,
  c4 VARCHAR2(255),
  c5 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_stay (
  rptid NUMBER,
  phaseid NUMBER,
  bugnum1 NUMBER,
  bugnum2 NUMBER,
  bugnum3 NUMBER,
  bugnum4 NUMBER,
  c7 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_type (
  rptid NUMBER,
  findid NUMBER,
  phaseid NUMBER,
  bug NUMBER,
  analysis CLOB
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_bug_type_type (
  rptid NUMBER,
  findid NUMBER,
  phaseid NUMBER,
  c4 VARCHAR2(255),
  c5 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_cfgitemchg_fiscal (
  rptid NUMBER,
  monthid NUMBER,
  enditem NUMBER,
  additem NUMBER,
  delitem NUMBER,
  uptitem NUMBER,
  analysis CLOB
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_cfgitemchg_phase (
  rptid NUMBER,
  phaseid NUMBER,
  lib VARCHAR2(255),
  additem NUMBER,
  delitem NUMBER,
  uptitem NUMBER,
  chgtimes NUMBER,
  analysis CLOB,
  sumadd NUMBER,
  sumdel NUMBER,
  sumupt NUMBER,
  sumall NUMBER,
  sumchgtimes NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_cfgitemchg_topten (
  rptid NUMBER,
  id NUMBER,
  itemname VARCHAR2(255),
  itemchgnum NUMBER,
  itemname2 VARCHAR2(255),
  itemchgnum2 VARCHAR2(255),
  itemname3 VARCHAR2(255),
  itemchgnum3 VARCHAR2(255),
  itemname4 VARCHAR2(255),
  itemchgnum4 VARCHAR2(255),
  itemname5 VARCHAR2(255),
  itemchgnum5 VARCHAR2(255),
  itemname6 VARCHAR2(255),
  itemchgnum6 VARCHAR2(255),
  itemname7 VARCHAR2(255),
  itemchgnum7 VARCHAR2(255),
  itemname8 VARCHAR2(255),
  itemchgnum8 VARCHAR2(255),
  itemname9 VARCHAR2(255),
  itemchgnum9 VARCHAR2(255),
  itemname10 VARCHAR2(255),
  itemchgnum10 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_cost_month (
  rptid NUMBER,
  monthid NUMBER,
  bcws NUMBER,
  bcwp NUMBER,
  acwp NUMBER,
  eac NUMBER,
  spi NUMBER,
  cpi NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_cover (
  rptid NUMBER,
  projectid NUMBER,
  projectcode VARCHAR2(255),
  projectname VARCHAR2(255),
  rpttype VARCHAR2(255),
  curindex NUMBER,
  teamscale NUMBER,
  reqnum NUMBER,
  cfgitemnum NUMBER,
  totalwork NUMBER,
  totalduration NUMBER,
  totaltask NUMBER,
  gsk VARCHAR2(255),
  delayweek VARCHAR2(255),
  createdate DATE
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_forcastwarp (
  rptid NUMBER,
  forcastscale NUMBER,
  actualscale NUMBER,
  forcastwork NUMBER,
  actualwork NUMBER,
  forcastwork2 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_forcastwarp_phase (
  rptid NUMBER,
  phaseid NUMBER,
  forcastwork NUMBER,
  actualwork NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_monthinfo (
  rptid NUMBER,
  monthid NUMBER,
  startdate DATE,
  enddate DATE
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_neweval (
  rptid NUMBER,
  objectname VARCHAR2(255),
  turn NUMBER,
  scale NUMBER,
  workload NUMBER,
  planworkload NUMBER,
  bug NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_objectinfo (
  rptid NUMBER,
  objectid NUMBER,
  objectname VARCHAR2(255),
  turn NUMBER,
  scale NUMBER,
  objtype VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_people (
  rptid NUMBER,
  fiscalid NUMBER,
  c3 VARCHAR2(255),
  c4 VARCHAR2(255),
  worktime NUMBER,
  overtime NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_phaseinfo (
  rptid NUMBER,
  phaseid NUMBER,
  phasename VARCHAR2(255),
  startdate DATE,
  enddate DATE
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_productivity (
  rptid NUMBER,
  actualscale NUMBER,
  actualwork NUMBER,
  productactualwork NUMBER,
  c5 VARCHAR2(255),
  c6 VARCHAR2(255),
  c7 VARCHAR2(255),
  c8 VARCHAR2(255),
  c9 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_question (
  rptid NUMBER,
  phaseid NUMBER,
  product VARCHAR2(255),
  process VARCHAR2(255),
  levelanalysis CLOB,
  typeanalysis CLOB,
  c7 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_question_severity (
  rptid NUMBER,
  phaseid NUMBER,
  c3 VARCHAR2(255),
  c4 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_reqchg_fiscal (
  rptid NUMBER,
  monthid NUMBER,
  initreq VARCHAR2(255),
  addreq VARCHAR2(255),
  delreq VARCHAR2(255),
  uptreq VARCHAR2(255),
  analysis CLOB,
  c8 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_reqchg_fiscal_work (
  rptid NUMBER,
  monthid NUMBER,
  reqname VARCHAR2(255),
  reqwork NUMBER,
  c5 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_reqchg_phase (
  rptid NUMBER,
  phaseid NUMBER,
  initreq VARCHAR2(255),
  addreq VARCHAR2(255),
  delreq VARCHAR2(255),
  uptreq VARCHAR2(255),
  analysis CLOB
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_reqchg_phase_work (
  rptid NUMBER,
  phaseid NUMBER,
  reqname VARCHAR2(255),
  reqwork NUMBER,
  c5 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_reqchg_topten (
  rptid NUMBER,
  monthid NUMBER,
  name VARCHAR2(255),
  num NUMBER,
  name2 VARCHAR2(255),
  num2 NUMBER,
  name3 VARCHAR2(255),
  num3 NUMBER,
  name4 VARCHAR2(255),
  num4 NUMBER,
  name5 VARCHAR2(255),
  num5 NUMBER,
  name6 VARCHAR2(255),
  num6 NUMBER,
  name7 VARCHAR2(255),
  num7 NUMBER,
  name8 VARCHAR2(255),
  num8 NUMBER,
  name9 VARCHAR2(255),
  num9 NUMBER,
  name10 VARCHAR2(255),
  num10 NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_scale_code (
  rptid NUMBER,
  forcastscale NUMBER,
  actualscale NUMBER,
  c4 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_scale_doc (
  rptid NUMBER,
  docid NUMBER,
  docname VARCHAR2(255),
  forcastscale NUMBER,
  actualscale NUMBER
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_scale_phasedoc (
  rptid NUMBER,
  phaseid NUMBER,
  forcastscale NUMBER,
  actualscale NUMBER,
  docid NUMBER,
  c6 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_weekinfo (
  rptid NUMBER,
  weekid NUMBER,
  startdate DATE,
  enddate DATE
);
CREATE TABLE IF NOT EXISTS cmmi_rpt_work_phase (
  rptid NUMBER,
  taskphase VARCHAR2(255),
  c3 VARCHAR2(255),
  overtime NUMBER,
  c5 VARCHAR2(255),
  overtime2 NUMBER,
  c7 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cmmi_tasktype (
  assessvalue NUMBER,
  description CLOB,
  phasename VARCHAR2(255) COLLATE utf8mb4_bin,
  projectid NUMBER,
  tasktypeid NUMBER
);
CREATE TABLE IF NOT EXISTS etl_bug_cmmi (
  stayday VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS etl_res_team (
  delflag NUMBER,
  departmentid NUMBER,
  teamid NUMBER,
  teamname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS pj_dynamic (
  files VARCHAR2(1000),
  idelflag NUMBER,
  iid NUMBER,
  isusecontents CLOB,
  isusedate DATE,
  isuser VARCHAR2(255),
  isusestatus VARCHAR2(255),
  title VARCHAR2(255),
  type VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS pj_reportmanhour (
  projectcode VARCHAR2(255),
  projectname VARCHAR2(255),
  reportyear NUMBER,
  reportmonth VARCHAR2(255),
  reporttime VARCHAR2(100),
  manhour NUMBER
);
CREATE TABLE IF NOT EXISTS pj_weeksumarize (
  enddate DATE,
  indicatorvalue NUMBER,
  projectid NUMBER,
  remark CLOB,
  startdate DATE
);
CREATE TABLE IF NOT EXISTS projectinfotmp (
  enddate VARCHAR2(100),
  projectcode VARCHAR2(255),
  projectid NUMBER,
  projectname VARCHAR2(255),
  startdate VARCHAR2(100)
);
CREATE TABLE IF NOT EXISTS res_day2_load (
  assignwork NUMBER,
  calendarwork NUMBER,
  finishdate DATE,
  lr NUMBER,
  pf NUMBER,
  pjtswork NUMBER,
  st NUMBER,
  startdate DATE,
  timesheetwork NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS res_day_load (
  assignwork NUMBER,
  calendarwork NUMBER,
  finishdate DATE,
  lr NUMBER,
  pf NUMBER,
  pjtswork NUMBER,
  st NUMBER,
  startdate DATE,
  timesheetwork NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS res_load (
  assignwork NUMBER,
  calendarwork NUMBER,
  finishdate DATE,
  lr NUMBER,
  pf NUMBER,
  pjtswork NUMBER,
  st NUMBER,
  startdate DATE,
  timesheetwork NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS res_mon_his_load (
  assignwork NUMBER,
  calendarwork NUMBER,
  finishdate DATE,
  pjtswork NUMBER,
  startdate DATE,
  timesheetwork NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS res_mon_load (
  assignwork NUMBER,
  calendarwork NUMBER,
  finishdate DATE,
  pjtswork NUMBER,
  startdate DATE,
  timesheetwork NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS res_week_his_load (
  assignwork NUMBER,
  calendarwork NUMBER,
  finishdate DATE,
  pjtswork NUMBER,
  startdate DATE,
  timesheetwork NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS rpt_pj_week_pjinfo_lenovo (
  monday VARCHAR2(255),
  projectid NUMBER,
  sunday VARCHAR2(255),
  thetime DATE
);
CREATE TABLE IF NOT EXISTS rpt_schdinfo (
  fromdate DATE,
  lastdate DATE,
  rptid NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_change (
  rptid NUMBER,
  projectid NUMBER,
  name VARCHAR2(255),
  chgtype VARCHAR2(255),
  important VARCHAR2(255),
  putdate DATE,
  description CLOB,
  status VARCHAR2(255),
  forecastwork NUMBER,
  forecastday VARCHAR2(255),
  actualwork NUMBER,
  actualday VARCHAR2(255),
  measure CLOB
);
CREATE TABLE IF NOT EXISTS std_rpt_cost (
  rptid NUMBER,
  projectid NUMBER,
  financetype VARCHAR2(255),
  totalbudget NUMBER,
  monthbudget NUMBER,
  sumbudget NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_cover (
  rptid NUMBER,
  projecttype VARCHAR2(255),
  rpttype VARCHAR2(255),
  rptcode VARCHAR2(255),
  startdate DATE,
  enddate DATE,
  createdate DATE,
  taskother CLOB
);
CREATE TABLE IF NOT EXISTS std_rpt_cover_fy (
  coverid NUMBER,
  enddate DATE,
  fiscalname VARCHAR2(255),
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  startdate DATE
);
CREATE TABLE IF NOT EXISTS std_rpt_cover_fy_pjinfo (
  actualcomplete VARCHAR2(255),
  actualresourcepercent NUMBER,
  basecost NUMBER,
  coverid NUMBER,
  planresourcepercent NUMBER,
  pm VARCHAR2(255),
  projectcode VARCHAR2(255),
  projectid NUMBER,
  projectname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS std_rpt_delivery (
  rptid NUMBER,
  projectid NUMBER,
  id NUMBER,
  name VARCHAR2(255),
  thismonth VARCHAR2(255),
  plandate DATE,
  actualdate DATE,
  warp VARCHAR2(255),
  statname VARCHAR2(255),
  statcolor VARCHAR2(255),
  analysis CLOB,
  meature CLOB,
  remark CLOB
);
CREATE TABLE IF NOT EXISTS std_rpt_deptinfo (
  rptid NUMBER,
  deptid NUMBER,
  deptname VARCHAR2(255),
  deptcode VARCHAR2(255),
  manager VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS std_rpt_deptres (
  rptid NUMBER,
  projectid NUMBER,
  pjtaskwork NUMBER,
  stdwork NUMBER,
  timework NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_ev (
  rptid NUMBER,
  projectid NUMBER,
  planschd VARCHAR2(255),
  actualschd VARCHAR2(255),
  sv NUMBER,
  svp NUMBER,
  spi NUMBER,
  cv NUMBER,
  cvp NUMBER,
  cpi NUMBER,
  analysis VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS std_rpt_ev_graph (
  rptid NUMBER,
  projectid NUMBER,
  graphdate DATE,
  pv NUMBER,
  ac NUMBER,
  ev NUMBER,
  pc NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_forcastwarp_phase (
  rptid NUMBER,
  phaseid NUMBER,
  planwork NUMBER,
  actualwork NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_milestone (
  rptid NUMBER,
  projectid NUMBER,
  id NUMBER,
  name VARCHAR2(255),
  thismonth VARCHAR2(255),
  plandate DATE,
  actualdate DATE,
  warp VARCHAR2(255),
  statname VARCHAR2(255),
  statcolor VARCHAR2(255),
  analysis CLOB,
  meature CLOB,
  remark CLOB
);
CREATE TABLE IF NOT EXISTS std_rpt_pj_timesheet (
  manhour NUMBER,
  manovertime NUMBER,
  projectid NUMBER,
  rptid NUMBER,
  username VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS std_rpt_pjcharac (
  rptid NUMBER,
  projectid NUMBER,
  charac7 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS std_rpt_pjinfo (
  rptid NUMBER,
  projectid NUMBER,
  projectname VARCHAR2(255),
  projectcode VARCHAR2(255),
  pm VARCHAR2(255),
  department VARCHAR2(255),
  happenedallworkload NUMBER,
  happenedworkload NUMBER,
  weekallworkload NUMBER,
  weekworkload NUMBER,
  baseworkload NUMBER,
  projecttype VARCHAR2(255),
  projectstatus VARCHAR2(255),
  weeknote VARCHAR2(4000),
  nextweeknote VARCHAR2(4000),
  milestonenote VARCHAR2(4000),
  taskpercent VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS std_rpt_pjres (
  rptid NUMBER,
  projectid NUMBER,
  pjtaskwork NUMBER,
  stdwork NUMBER,
  timework NUMBER,
  ev NUMBER,
  monthev VARCHAR2(255),
  actualwork NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_pjrole (
  rptid NUMBER,
  projectid NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_question (
  analysis CLOB,
  description CLOB,
  identifydate DATE,
  label VARCHAR2(255),
  principalid NUMBER,
  projectid NUMBER,
  propose CLOB,
  rptid NUMBER,
  serious VARCHAR2(255),
  status VARCHAR2(255),
  strstatus VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS std_rpt_res (
  rptid NUMBER,
  projectid NUMBER,
  activity VARCHAR2(255),
  innerwork NUMBER,
  outerwork NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_risk (
  rptid NUMBER,
  projectid NUMBER,
  label VARCHAR2(255),
  risktype VARCHAR2(255),
  description CLOB,
  possibility VARCHAR2(255),
  result CLOB,
  infection VARCHAR2(255),
  strategy CLOB,
  meature CLOB,
  huge VARCHAR2(255),
  identifydate DATE,
  principalid NUMBER,
  closedate DATE,
  riskstateid NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS std_rpt_scale_doc (
  rptid NUMBER,
  docid NUMBER,
  readme VARCHAR2(255),
  planwork NUMBER,
  actualwork NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_scale_phasedoc (
  rptid NUMBER,
  phaseid NUMBER,
  planvalue NUMBER,
  actualvalue NUMBER,
  changevalue NUMBER,
  c6 VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS std_rpt_schd (
  rptid NUMBER,
  projectid NUMBER,
  schdtype VARCHAR2(255),
  planstartdate DATE,
  planenddate DATE
);
CREATE TABLE IF NOT EXISTS std_rpt_task (
  rptid NUMBER,
  projectid NUMBER,
  taskid NUMBER,
  wbscode VARCHAR2(255),
  taskname VARCHAR2(255),
  planstartdate DATE,
  planenddate DATE,
  basework NUMBER,
  planwork NUMBER,
  occurwork NUMBER,
  actualwork NUMBER,
  sequencekey VARCHAR2(255),
  pd VARCHAR2(255),
  pder VARCHAR2(255),
  reason CLOB,
  measure CLOB,
  sumpw NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_nexttask (
  rptid NUMBER,
  projectid NUMBER,
  taskid NUMBER,
  wbscode VARCHAR2(255),
  taskname VARCHAR2(255),
  planstartdate DATE,
  planenddate DATE,
  basework NUMBER,
  planwork NUMBER,
  occurwork NUMBER,
  actualwork NUMBER,
  sequencekey VARCHAR2(255),
  pd VARCHAR2(255),
  pder VARCHAR2(255),
  sumnpw NUMBER
);
CREATE TABLE IF NOT EXISTS std_rpt_taskother (
  rptid NUMBER,
  taskother CLOB
);
CREATE TABLE IF NOT EXISTS std_rpt_work_week (
  rptid NUMBER,
  thisweekev VARCHAR2(255),
  weekno VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS std_rpt_workitem (
  rptid NUMBER,
  projectid NUMBER,
  worktype VARCHAR2(255),
  worktypename VARCHAR2(255),
  name VARCHAR2(255),
  code VARCHAR2(255),
  statename VARCHAR2(255),
  ownername VARCHAR2(255),
  assigntoname VARCHAR2(255),
  description CLOB
);
CREATE TABLE IF NOT EXISTS tk_cp_day_his (
  completepercent NUMBER,
  recdate DATE,
  taskid NUMBER
);
CREATE TABLE IF NOT EXISTS tk_cp_his (
  completepercent NUMBER,
  recdate DATE,
  taskid NUMBER
);
CREATE TABLE IF NOT EXISTS tk_ucminfo (
  taskid NUMBER,
  ucmactualend VARCHAR2(255),
  ucmactualstart VARCHAR2(255),
  ucmcode VARCHAR2(255),
  ucmcontact VARCHAR2(255),
  ucmcp VARCHAR2(255),
  ucmstat VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS tk_ucminfo_charac (
  taskid NUMBER,
  ucmfield VARCHAR2(255),
  ucmvalue NUMBER
);
CREATE TABLE IF NOT EXISTS tk_ucmmsg (
  id NUMBER,
  msgdate DATE,
  oprtype VARCHAR2(255),
  ucmactualend VARCHAR2(255),
  ucmactualstart VARCHAR2(255),
  ucmcode VARCHAR2(255),
  ucmcontact VARCHAR2(255),
  ucmcp VARCHAR2(255),
  ucmstat VARCHAR2(255),
  vpid NUMBER
);
CREATE TABLE IF NOT EXISTS tk_ucmmsg_charac (
  id NUMBER,
  ucmfield VARCHAR2(255),
  ucmvalue NUMBER
);
CREATE TABLE IF NOT EXISTS tmp_unshowmsg (
  userid NUMBER,
  entityid NUMBER,
  type VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS treeview_baseinfo (
  id NUMBER,
  name VARCHAR2(255),
  mainentityid NUMBER,
  showlevel NUMBER,
  description VARCHAR2(4000),
  viewtype VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS treeview_entityfield (
  id NUMBER,
  fieldid NUMBER,
  entityid NUMBER,
  fieldname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS treeview_entitylevel (
  id NUMBER,
  treeid NUMBER,
  entityid NUMBER,
  parentid NUMBER,
  sequencekey NUMBER,
  oneselflevel NUMBER,
  relationid NUMBER,
  fluctuaterelationid NUMBER
);
CREATE TABLE IF NOT EXISTS treeview_findview (
  entityid NUMBER,
  name VARCHAR2(255),
  showtype VARCHAR2(255),
  relationid NUMBER
);
CREATE TABLE IF NOT EXISTS treeview_showfield (
  id NUMBER,
  treeid NUMBER,
  name VARCHAR2(255),
  width NUMBER,
  sequencekey NUMBER,
  fieldtype VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS treeview_vocation (
  vocationid NUMBER,
  treeid NUMBER,
  url VARCHAR2(1000)
);
CREATE TABLE IF NOT EXISTS ucm_changefile (
  changefile VARCHAR2(255),
  taskid NUMBER,
  versions VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS ucm_field (
  recordtype VARCHAR2(255),
  ucmfield VARCHAR2(255),
  ucmfieldname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS ucm_fieldlink (
  fieldtype VARCHAR2(255),
  inputtype VARCHAR2(255),
  objectid NUMBER,
  recordtype VARCHAR2(255),
  ucmfield VARCHAR2(255),
  vpfield VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS ucm_percent (
  objectid NUMBER,
  objecttype VARCHAR2(255),
  percentlink NUMBER,
  recordtype VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS ucm_percentstat (
  objectid NUMBER,
  objecttype VARCHAR2(255),
  percent NUMBER,
  recordtype VARCHAR2(255),
  statname VARCHAR2(255),
  vpstat VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS ucm_plandate (
  planduration NUMBER,
  planenddate DATE,
  planstartdate DATE,
  taskid NUMBER
);
CREATE TABLE IF NOT EXISTS ucm_recordinfo (
  dbname VARCHAR2(255),
  id NUMBER,
  recordtype VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS ucm_recordlink (
  dbname VARCHAR2(255),
  id NUMBER,
  objecttype VARCHAR2(255),
  recordtype VARCHAR2(255)
);
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'assessreportid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='assessreportid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'bugid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='bugid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'changeid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='changeid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'ctlPanelID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='ctlPanelID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'ctlPeriodID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='ctlPeriodID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'COVERID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='COVERID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'navLinkId',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='navLinkId');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_dynamic',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_dynamic');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'rptid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='rptid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'ucmID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='ucmID');
