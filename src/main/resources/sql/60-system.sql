-- 系统管理: 项目特性/状态、字典与选项、日历、财务设置、资源类型与费率、工作流定义与审批、审批链、自定义工作项(实体/字段/表单/视图/关系)、
-- 方法模板与新计划、资源负荷、任务申请、模板、检查项、指示器、报表与仪表盘、消息与公告、导航与快捷方式、UCM、行业组件、许可证、日志、工具
-- cfg_indicator.maxvalue 是 MariaDB 保留字, 只能带引号建列
CREATE TABLE IF NOT EXISTS workprocess (
  bugid NUMBER,
  bugtype NUMBER,
  changeid NUMBER,
  classid NUMBER,
  classname VARCHAR2(512),
  defaultstatid NUMBER,
  delflag NUMBER,
  description VARCHAR2(4000),
  maintainid NUMBER,
  maintaintype NUMBER,
  objectid NUMBER,
  problemid NUMBER,
  projectid NUMBER
);
CREATE TABLE IF NOT EXISTS workprocess_stat (
  classname VARCHAR2(512),
  delflag NUMBER,
  description VARCHAR2(4000),
  flag NUMBER,
  objectid NUMBER,
  sequencekey VARCHAR2(512),
  statid NUMBER,
  statname VARCHAR2(512) COLLATE utf8mb4_bin
);
CREATE TABLE IF NOT EXISTS workprocess_vari (
  arrivestatid NUMBER,
  delflag NUMBER,
  description VARCHAR2(4000),
  objectid NUMBER,
  startstatid NUMBER,
  variaction VARCHAR2(512),
  variid NUMBER,
  variname VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS workprocess_type_vari (
  classid NUMBER,
  objectid NUMBER,
  variid NUMBER
);
CREATE TABLE IF NOT EXISTS workprocess_access (
  objectid NUMBER,
  accesstype NUMBER,
  accessid NUMBER,
  domainid NUMBER,
  flag NUMBER
);
CREATE TABLE IF NOT EXISTS workprocess_rec (
  finish VARCHAR2(512),
  flowflag NUMBER,
  instanceid NUMBER,
  objectid NUMBER,
  opdate DATE,
  opname VARCHAR2(512),
  opresult VARCHAR2(512),
  opuser VARCHAR2(512),
  remark VARCHAR2(4000),
  statid NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS workflow_form (
  classname VARCHAR2(512),
  description VARCHAR2(4000),
  formid NUMBER,
  formname VARCHAR2(512),
  formurl VARCHAR2(512),
  jsname VARCHAR2(512),
  statusname VARCHAR2(512),
  type NUMBER,
  wftype NUMBER
);
CREATE TABLE IF NOT EXISTS object_process (
  currentstep VARCHAR2(512),
  finishdate DATE,
  objectid NUMBER,
  processid NUMBER,
  processstatus NUMBER,
  processtemplateid NUMBER,
  remark VARCHAR2(4000),
  stepnum NUMBER,
  typeid NUMBER,
  userid NUMBER,
  workflowdate DATE
);
CREATE TABLE IF NOT EXISTS object_approvalinfo (
  actiondate DATE,
  approvalid NUMBER,
  approvaluserid NUMBER,
  delflag NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  objectid NUMBER,
  processid NUMBER,
  remark VARCHAR2(4000),
  sequencenumber NUMBER,
  status NUMBER,
  stepname VARCHAR2(512),
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS object_processaudit (
  opt VARCHAR2(512),
  optdate DATE,
  optperson NUMBER,
  processid NUMBER,
  remark VARCHAR2(4000),
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS object_option (
  classid NUMBER,
  objectid NUMBER,
  option1 VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_process (
  approval NUMBER,
  approvaltype NUMBER,
  delflag NUMBER,
  departmentid NUMBER,
  description VARCHAR2(4000),
  fixperson NUMBER,
  fixworkflow VARCHAR2(512),
  modifydate DATE,
  modifyperson NUMBER,
  processname VARCHAR2(512),
  processtemplateid NUMBER,
  type NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_approval (
  approvaltemplateid NUMBER,
  delflag NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  objectid NUMBER,
  phaseid NUMBER,
  processtemplateid NUMBER,
  projectid NUMBER,
  remark VARCHAR2(4000),
  sequencenumber NUMBER,
  stepname VARCHAR2(512),
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_processtype (
  changereason VARCHAR2(512),
  description VARCHAR2(4000),
  execcondition VARCHAR2(512),
  executenumber VARCHAR2(512),
  lockobject VARCHAR2(512),
  maintaintype NUMBER,
  metatype NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  name VARCHAR2(512),
  preconditiona VARCHAR2(512),
  preconditionb VARCHAR2(512),
  preconditionc VARCHAR2(512),
  prephase VARCHAR2(512),
  processid NUMBER,
  processtemplateid NUMBER,
  ptype NUMBER,
  relatedobject VARCHAR2(512),
  type NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_procconvert (
  convertid NUMBER,
  description VARCHAR2(4000),
  objectname VARCHAR2(512),
  objecttype NUMBER,
  objtable VARCHAR2(512),
  objtablename VARCHAR2(512),
  relatedobject VARCHAR2(512),
  sequencekey VARCHAR2(512),
  tempconvertid NUMBER,
  type NUMBER,
  typename VARCHAR2(512)
);
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS delflag NUMBER;
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS description VARCHAR2(4000);
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS groupid NUMBER;
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS inputtype NUMBER;
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS itemname VARCHAR2(512);
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS modifypdate DATE;
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS pjtype NUMBER;
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS sequencekey VARCHAR2(512);
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS totalscore NUMBER;
ALTER TABLE cfg_scoreitem ADD COLUMN IF NOT EXISTS workpercent NUMBER;
CREATE TABLE IF NOT EXISTS cfg_msgschedule (
  content VARCHAR2(4000),
  isuse NUMBER,
  mailflag NUMBER,
  msgscheduleid NUMBER,
  notifyday NUMBER,
  notifyrole VARCHAR2(512),
  notifyrole1 VARCHAR2(512),
  notifyrole2 VARCHAR2(512),
  notifyrole3 VARCHAR2(512),
  notifyrole4 VARCHAR2(512),
  paratypename VARCHAR2(512),
  relateobject VARCHAR2(512),
  time1 VARCHAR2(512),
  time2 VARCHAR2(512),
  time3 VARCHAR2(512),
  time4 VARCHAR2(512),
  timetriger VARCHAR2(512),
  title VARCHAR2(512),
  warpscope NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_msgnotifyrole (
  notifyid NUMBER,
  notifyrole VARCHAR2(512),
  roleid NUMBER,
  title VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_msgconfig (
  limitdate DATE,
  notifyday NUMBER,
  relateobject VARCHAR2(512),
  roletype NUMBER,
  title VARCHAR2(512),
  warpscope NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_msgvariable (
  description VARCHAR2(4000),
  title VARCHAR2(512),
  variablename VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS rpt_reginfo (
  code VARCHAR2(512) COLLATE utf8mb4_bin,
  dataobject VARCHAR2(512),
  description VARCHAR2(4000),
  groupid NUMBER,
  id VARCHAR2(512) COLLATE utf8mb4_bin,
  iscustomrpt NUMBER,
  isgroup NUMBER,
  isquickrpt NUMBER,
  modifyperson NUMBER,
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  rptid NUMBER,
  sequencekey VARCHAR2(512),
  statusid NUMBER,
  styletypeid NUMBER,
  typeid NUMBER,
  url VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS rpt_rptaccess (
  componentid NUMBER,
  roleid NUMBER,
  rptid NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS rpt_rptaccess_pre (
  componentid NUMBER,
  rptid NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS rpt_usefield (
  displayname VARCHAR2(512),
  entityid NUMBER,
  fldname VARCHAR2(512),
  rptid NUMBER,
  sequence NUMBER,
  sort VARCHAR2(10),
  type NUMBER,
  width NUMBER
);
CREATE TABLE IF NOT EXISTS rpt_output (
  contents VARCHAR2(4000),
  rptid NUMBER,
  type NUMBER
);
CREATE TABLE IF NOT EXISTS rpt_filterfield (
  entityid NUMBER,
  fldname VARCHAR2(512),
  isparam NUMBER,
  rptid NUMBER,
  sequence NUMBER,
  showjson VARCHAR2(4000),
  value NUMBER
);
CREATE TABLE IF NOT EXISTS rpt_colorrule (
  color VARCHAR2(512),
  rptid NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS rpt_predefined (
  componentid NUMBER,
  description VARCHAR2(4000),
  name VARCHAR2(512),
  rptid NUMBER,
  styletypeid NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_dashboard (
  dashboardid NUMBER,
  rptid NUMBER,
  position NUMBER,
  sequence NUMBER,
  type NUMBER,
  rpttype NUMBER,
  userid NUMBER,
  modifydate DATE,
  modifyperson NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_usersetting (
  userid NUMBER,
  type NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_pjguide (
  description VARCHAR2(4000),
  pjguideid NUMBER,
  sequence NUMBER,
  shortcutid NUMBER,
  shortcuttype NUMBER,
  stat VARCHAR2(512),
  type NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_guide (
  description VARCHAR2(4000),
  guideid NUMBER,
  guidename VARCHAR2(512),
  objecttype NUMBER,
  objtype NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_guidestep (
  description VARCHAR2(4000),
  guideid NUMBER,
  guidestepid NUMBER,
  sequence NUMBER,
  shortcutid NUMBER,
  stepname VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_shortcut (
  description VARCHAR2(4000),
  newtype NUMBER,
  objecttype NUMBER,
  objtype NUMBER,
  shortcutid NUMBER,
  shortcutname VARCHAR2(512),
  shortcuttype NUMBER,
  url VARCHAR2(512),
  urlid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_url (
  componentid NUMBER,
  description VARCHAR2(4000),
  flag NUMBER,
  name VARCHAR2(512),
  newtype NUMBER,
  objtype NUMBER,
  url VARCHAR2(512),
  urlid NUMBER,
  urltype NUMBER
);
ALTER TABLE cfg_riskitem ADD COLUMN IF NOT EXISTS expectvalue NUMBER;
ALTER TABLE cfg_riskitem ADD COLUMN IF NOT EXISTS valuescope NUMBER;
CREATE TABLE IF NOT EXISTS cfg_initrisk (
  initname VARCHAR2(512),
  maxrisk VARCHAR2(512),
  minmoney VARCHAR2(512),
  minprofit VARCHAR2(512),
  minrisk VARCHAR2(512),
  modifydate DATE,
  modifyperson NUMBER,
  riskinitid NUMBER,
  status NUMBER,
  sumvalue NUMBER
);
ALTER TABLE cfg_supitem ADD COLUMN IF NOT EXISTS description VARCHAR2(4000);
ALTER TABLE cfg_supitem ADD COLUMN IF NOT EXISTS parentsupitemid NUMBER;
CREATE TABLE IF NOT EXISTS cfg_indicator (
  defaultdelayvalue NUMBER,
  defaultmaxvalue NUMBER,
  defaultminvalue NUMBER,
  delayvalue NUMBER,
  delflag NUMBER,
  description VARCHAR2(4000),
  id NUMBER,
  indicatortype NUMBER,
  maxdelayvalue NUMBER,
  maxrestrict NUMBER,
  "maxvalue" NUMBER,
  minrestrict NUMBER,
  minvalue NUMBER,
  name VARCHAR2(512),
  sort NUMBER,
  type NUMBER
);
ALTER TABLE obj_indicator_cfg ADD COLUMN IF NOT EXISTS upper NUMBER;
ALTER TABLE obj_indicator_cfg ADD COLUMN IF NOT EXISTS lower NUMBER;
CREATE TABLE IF NOT EXISTS obj_index_sort (
  objecttype NUMBER,
  sortname VARCHAR2(512),
  sorttype NUMBER
);
CREATE TABLE IF NOT EXISTS obj_indicator_sort (
  objecttype NUMBER,
  sortname VARCHAR2(512),
  sorttype NUMBER
);
-- 项目(1)的指示灯类别: 编号同 SortType.LIGHT_*, 名称同 XMLData.getFlagName (sys_indicator_cfg 的 indicator1..8 存这些编号)
INSERT INTO obj_indicator_sort(objecttype,sortname,sorttype) VALUES (1,'进度',1),(1,'成本',2),(1,'收益',4),(1,'风险',8),(1,'工时',16),(1,'质量',32),(1,'回款',64),(1,'满意度',128);
ALTER TABLE sys_indicator_cfg ADD COLUMN IF NOT EXISTS indicator5 NUMBER;
ALTER TABLE sys_indicator_cfg ADD COLUMN IF NOT EXISTS indicator6 NUMBER;
ALTER TABLE sys_indicator_cfg ADD COLUMN IF NOT EXISTS indicator7 NUMBER;
ALTER TABLE sys_indicator_cfg ADD COLUMN IF NOT EXISTS indicator8 NUMBER;
CREATE TABLE IF NOT EXISTS ts_baseinfo (
  code VARCHAR2(512),
  createdate DATE,
  createperson NUMBER,
  delflag NUMBER,
  departmentid NUMBER,
  id NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  name VARCHAR2(512),
  owner VARCHAR2(512),
  planfinishdate DATE,
  planstartdate DATE,
  projectid NUMBER,
  remark VARCHAR2(4000),
  tscode VARCHAR2(512),
  tsid NUMBER,
  tsname VARCHAR2(512),
  tsstat NUMBER,
  tstype NUMBER
);
CREATE TABLE IF NOT EXISTS ts_tstype (
  flag NUMBER,
  remark VARCHAR2(4000),
  staction VARCHAR2(512),
  tsaction VARCHAR2(512),
  tscode VARCHAR2(512) COLLATE utf8mb4_bin,
  tsname VARCHAR2(512),
  tstypeid NUMBER
);
CREATE TABLE IF NOT EXISTS ts_file (
  checkoutflag NUMBER,
  fileinfoid NUMBER,
  filesize VARCHAR2(512),
  filetypeid NUMBER,
  fileversion VARCHAR2(512),
  originalfilename VARCHAR2(512),
  parentpath VARCHAR2(512),
  remark VARCHAR2(4000),
  stage VARCHAR2(512),
  status NUMBER,
  tsid NUMBER,
  uploadtime VARCHAR2(512),
  uploaduser VARCHAR2(512),
  url VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS obj_tasks (
  projectid NUMBER,
  objectid NUMBER,
  objecttype VARCHAR2(512),
  tsid NUMBER
);
CREATE TABLE IF NOT EXISTS phase_showfield (
  id NUMBER,
  name VARCHAR2(512),
  width NUMBER,
  sequencekey NUMBER,
  fieldtype NUMBER,
  viewtype VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS phase_entityfield (
  id NUMBER,
  fieldid NUMBER,
  entityid NUMBER,
  fieldname VARCHAR2(512),
  viewtype VARCHAR2(512)
);
ALTER TABLE cfg_method ADD COLUMN IF NOT EXISTS approvalfixflag NUMBER;
ALTER TABLE cfg_method ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE cfg_method ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE cfg_method ADD COLUMN IF NOT EXISTS planworkload NUMBER;
ALTER TABLE cfg_method ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
CREATE TABLE IF NOT EXISTS entity_view (
  description VARCHAR2(4000),
  displayname VARCHAR2(512),
  entityid NUMBER,
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  systype NUMBER
);
CREATE TABLE IF NOT EXISTS entity_view_field (
  displayname VARCHAR2(512),
  entityid NUMBER,
  fldname VARCHAR2(512),
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  sequencekey VARCHAR2(512),
  width NUMBER
);
CREATE TABLE IF NOT EXISTS entity_view_sortfield (
  entityid NUMBER,
  sortfield VARCHAR2(512),
  sortrule VARCHAR2(512),
  viewname VARCHAR2(512) COLLATE utf8mb4_bin
);
CREATE TABLE IF NOT EXISTS entity_rel_entityrelation (
  allowrelatedmentity VARCHAR2(512),
  allowrelatedrentity VARCHAR2(512),
  delflag NUMBER,
  id NUMBER,
  issameentity VARCHAR2(512),
  mentitydatareguclass VARCHAR2(512),
  mentitydataregutype NUMBER,
  mentityid NUMBER,
  mentityname VARCHAR2(512),
  minstanceid NUMBER,
  mnavdisplay VARCHAR2(512),
  mnavdisplayname VARCHAR2(512),
  published VARCHAR2(512),
  relationid NUMBER,
  relationname VARCHAR2(512) COLLATE utf8mb4_bin,
  relationtype NUMBER,
  relationtypename VARCHAR2(512),
  rentitydatareguclass VARCHAR2(512),
  rentitydataregutype NUMBER,
  rentityid NUMBER,
  rentityname VARCHAR2(512),
  rnavdisplay VARCHAR2(512),
  rnavdisplayname VARCHAR2(512),
  rpropname VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS entity_rel_instancerelation (
  irelationid NUMBER,
  issameentity VARCHAR2(512),
  minstanceid NUMBER,
  relationid NUMBER,
  rinstanceid NUMBER
);
CREATE TABLE IF NOT EXISTS entity_rel_regulationmapping (
  desentityfielddatatype NUMBER,
  desentityfieldname VARCHAR2(512),
  ismainentity VARCHAR2(512),
  relationid NUMBER,
  srcentityfielddatatype NUMBER,
  srcentityfieldname VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS entity_publish (
  entityid NUMBER,
  pubstat NUMBER
);
CREATE TABLE IF NOT EXISTS entity_excelview_field (
  displayname VARCHAR2(512),
  entityid NUMBER,
  fldname VARCHAR2(512),
  issinglefld NUMBER,
  mustinit VARCHAR2(512) DEFAULT '0',
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  sequencekey NUMBER,
  width NUMBER
);
CREATE TABLE IF NOT EXISTS entity_stat (
  entityid NUMBER,
  openstat NUMBER
);
CREATE TABLE IF NOT EXISTS entity_stat_form (
  entityid NUMBER,
  formname VARCHAR2(512),
  objectid NUMBER,
  statname VARCHAR2(512) COLLATE utf8mb4_bin
);
CREATE TABLE IF NOT EXISTS field_info (
  entityid NUMBER,
  name VARCHAR2(512),
  description VARCHAR2(4000),
  displayname VARCHAR2(512) COLLATE utf8mb4_bin,
  systype NUMBER,
  createdate DATE,
  relationid NUMBER,
  fluctuaterelationid NUMBER
);
CREATE TABLE IF NOT EXISTS field_type (
  entityid NUMBER,
  name VARCHAR2(512),
  datatype NUMBER,
  dsprownum NUMBER,
  defintval VARCHAR2(512),
  modifydate DATE,
  mapable VARCHAR2(512),
  flowid NUMBER
);
CREATE TABLE IF NOT EXISTS field_sel (
  entityid NUMBER,
  name VARCHAR2(512),
  searchable VARCHAR2(512),
  viewable VARCHAR2(512),
  formable VARCHAR2(512),
  colable VARCHAR2(512),
  readonly VARCHAR2(512) DEFAULT '0',
  mustinit VARCHAR2(512),
  sortable VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS field_list (
  entityid NUMBER,
  name VARCHAR2(512),
  intval VARCHAR2(512),
  dspval VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS field_dsp (
  entityid NUMBER,
  name VARCHAR2(512),
  reqlevel NUMBER
);
CREATE TABLE IF NOT EXISTS field_defaultval (
  entityid NUMBER,
  fldname VARCHAR2(512),
  defaultvalue CLOB
);
CREATE TABLE IF NOT EXISTS form_info (
  entityid NUMBER,
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  description VARCHAR2(4000),
  displayname VARCHAR2(512),
  systype NUMBER
);
CREATE TABLE IF NOT EXISTS form_section (
  entityid NUMBER,
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  secname VARCHAR2(512) COLLATE utf8mb4_bin,
  description VARCHAR2(4000),
  sequencekey NUMBER,
  displayname VARCHAR2(512),
  systype NUMBER,
  viewable VARCHAR2(512),
  wrapable VARCHAR2(512),
  defaultwrap VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS form_field (
  entityid NUMBER,
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  secname VARCHAR2(512) COLLATE utf8mb4_bin,
  fldname VARCHAR2(512),
  sequencekey NUMBER,
  displayname VARCHAR2(512),
  dspcol NUMBER,
  inputtype NUMBER
);
CREATE TABLE IF NOT EXISTS form_field_event (
  entityid NUMBER,
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  secname VARCHAR2(512) COLLATE utf8mb4_bin,
  fldname VARCHAR2(512),
  eventid NUMBER,
  openstat NUMBER,
  eventinfo VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS form_event (
  entityid NUMBER,
  name VARCHAR2(512) COLLATE utf8mb4_bin,
  eventid NUMBER,
  openstat NUMBER,
  eventinfo VARCHAR2(4000)
);
ALTER TABLE form_domain ADD COLUMN IF NOT EXISTS baseflag NUMBER;
ALTER TABLE form_domain ADD COLUMN IF NOT EXISTS ctlflag NUMBER;
ALTER TABLE form_domain ADD COLUMN IF NOT EXISTS domainname VARCHAR2(512);
CREATE TABLE IF NOT EXISTS wbs_template (
  departmentid NUMBER,
  description VARCHAR2(4000),
  pjtype VARCHAR2(512),
  rttype VARCHAR2(512),
  stat NUMBER,
  templateid NUMBER,
  templatename VARCHAR2(512) COLLATE utf8mb4_bin
);
CREATE TABLE IF NOT EXISTS wbs_template_info (
  delflag NUMBER,
  description VARCHAR2(4000),
  milestoneortask VARCHAR2(512),
  mspwbsid NUMBER,
  option1 VARCHAR2(512),
  option2 VARCHAR2(512),
  option3 VARCHAR2(512) DEFAULT 0,
  parenttaskid NUMBER,
  parentwbsid NUMBER,
  planduration VARCHAR2(512),
  planenddate DATE,
  planstartdate DATE,
  planworkload NUMBER,
  prewbs VARCHAR2(512),
  projectid NUMBER,
  projectstatusid NUMBER,
  sequencekey VARCHAR2(512),
  taskid NUMBER,
  templateid NUMBER,
  type NUMBER,
  wbscode VARCHAR2(512),
  wbsid NUMBER,
  wbsname VARCHAR2(512),
  wbstype NUMBER
);
CREATE TABLE IF NOT EXISTS wbs_template_relation (
  templateid NUMBER,
  projectid NUMBER,
  pretaskid NUMBER,
  preprojectid NUMBER,
  posttaskid NUMBER,
  postprojectid NUMBER,
  taskrelation VARCHAR2(512),
  bufferdays VARCHAR2(512),
  basestartdate DATE,
  parenttaskid NUMBER
);
ALTER TABLE foldertemplate ADD COLUMN IF NOT EXISTS iscanuse NUMBER DEFAULT 0;
ALTER TABLE foldertemplate ADD COLUMN IF NOT EXISTS tdescription VARCHAR2(4000);
CREATE TABLE IF NOT EXISTS ucm_vpfield (
  charaid NUMBER,
  fieldid NUMBER,
  fieldname VARCHAR2(512),
  fieldvalue VARCHAR2(4000),
  name VARCHAR2(512),
  objecttype NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_calendar (
  calendarid NUMBER,
  calendarname VARCHAR2(512),
  delflag NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  projectid NUMBER,
  remark VARCHAR2(4000),
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_calendaritem (
  calendarid NUMBER,
  calendarname VARCHAR2(512),
  calendartype NUMBER,
  dayworktype NUMBER,
  delflag NUMBER,
  enddate DATE,
  itemid NUMBER,
  itemname VARCHAR2(512),
  modifydate DATE,
  modifyperson NUMBER,
  projectid NUMBER,
  remark VARCHAR2(4000),
  startdate DATE,
  tracktype NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_dictionaryconfig (
  modulename VARCHAR2(512),
  displayname VARCHAR2(512),
  dsptitle VARCHAR2(512),
  id NUMBER,
  isread NUMBER,
  paratypename VARCHAR2(512),
  repeatable VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_projecttypestatus (
  closestatusid NUMBER,
  description VARCHAR2(4000),
  initstatusid NUMBER,
  paraid NUMBER,
  paraname VARCHAR2(512),
  paratypename VARCHAR2(512),
  paravalue NUMBER,
  projectstatusid NUMBER,
  projecttype NUMBER,
  statusname VARCHAR2(512),
  type NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_optiontable (
  linkid NUMBER,
  optionid NUMBER,
  paraid NUMBER,
  paraname VARCHAR2(512),
  url VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_modetable (
  modevalue NUMBER,
  optionid NUMBER,
  paraid NUMBER,
  paraname VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_financecategorypara (
  categoryid NUMBER,
  categorytype NUMBER,
  delflag NUMBER,
  description VARCHAR2(4000),
  modifydate DATE,
  modifyperson NUMBER,
  name VARCHAR2(512)
);
ALTER TABLE cfg_financeaccountpara ADD COLUMN IF NOT EXISTS accountcode VARCHAR2(512);
ALTER TABLE cfg_financeaccountpara ADD COLUMN IF NOT EXISTS feeunit VARCHAR2(512);
ALTER TABLE cfg_financeaccountpara ADD COLUMN IF NOT EXISTS ifdefault NUMBER;
ALTER TABLE cfg_financeaccountpara ADD COLUMN IF NOT EXISTS isedit NUMBER DEFAULT 0;
ALTER TABLE cfg_financeaccountpara ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE cfg_financeaccountpara ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
CREATE TABLE IF NOT EXISTS msg_notice (
  content VARCHAR2(4000),
  id NUMBER,
  modifydate DATE,
  modifyuserid NUMBER,
  pubdate DATE,
  pubusername VARCHAR2(512),
  readflag NUMBER,
  state NUMBER,
  topic VARCHAR2(512),
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS msg_notice_user (
  noticeid NUMBER,
  readflag NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS sys_pro_license (
  id NUMBER,
  name VARCHAR2(512),
  type VARCHAR2(512),
  license_type VARCHAR2(512),
  vision VARCHAR2(512),
  using_begin VARCHAR2(512),
  using_end VARCHAR2(512),
  discription VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS vocation_info_rec (
  configpage VARCHAR2(512),
  id NUMBER,
  installstat NUMBER
);
CREATE TABLE IF NOT EXISTS vocation_links (
  componentid NUMBER,
  entityid NUMBER,
  ismanagecom NUMBER,
  menuid NUMBER,
  vocationid NUMBER
);
CREATE TABLE IF NOT EXISTS vocation_rpt (
  entityid NUMBER,
  etype NUMBER,
  grpname VARCHAR2(512),
  id NUMBER
);
CREATE TABLE IF NOT EXISTS vocation_log (
  createtime DATE,
  id NUMBER,
  message VARCHAR2(4000),
  uuid NUMBER
);
CREATE TABLE IF NOT EXISTS vocation_file (
  filename VARCHAR2(512),
  id NUMBER
);
CREATE TABLE IF NOT EXISTS vocation_version (
  code VARCHAR2(512),
  id NUMBER,
  version VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS vocation_temp_upt_step (
  id NUMBER,
  laststep VARCHAR2(512),
  version VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS vocation_dependentobjects (
  entityid NUMBER,
  vocationid NUMBER
);
-- 行业组件安装时的快照表(EntityComponentManager 以 insert ... select e.* 复制)：列与 vocation_rpt、vocation_entity、
-- vocation_links_custom 相同且顺序相同；*_his_ver 另带 version(vocation_entity_his_ver 中 version 在 cfg_entity_icon 之前)
CREATE TABLE IF NOT EXISTS vocation_rpt_his (
  entityid NUMBER,
  etype NUMBER,
  grpname VARCHAR2(512),
  id NUMBER
);
CREATE TABLE IF NOT EXISTS vocation_rpt_his_ver (
  entityid NUMBER,
  etype NUMBER,
  grpname VARCHAR2(512),
  id NUMBER,
  version VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS vocation_links_custom_his (
  id NUMBER,
  iid NUMBER,
  name VARCHAR2(255),
  url VARCHAR2(4000),
  navigationlinkid NUMBER,
  position_icon VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS vocation_entity_his_ver (
  id NUMBER,
  entityid NUMBER,
  listpage VARCHAR2(255),
  editpage VARCHAR2(255),
  relatepage VARCHAR2(255),
  position_icon VARCHAR2(255),
  open_icon VARCHAR2(255),
  config_menu VARCHAR2(255),
  open_menu VARCHAR2(255),
  version VARCHAR2(512),
  cfg_entity_icon VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS vocation_entity_his (
  id NUMBER,
  entityid NUMBER,
  listpage VARCHAR2(255),
  editpage VARCHAR2(255),
  relatepage VARCHAR2(255),
  config_menu VARCHAR2(255),
  open_menu VARCHAR2(255),
  open_icon VARCHAR2(255),
  position_icon VARCHAR2(255),
  cfg_entity_icon VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS newplanworkitemconfig (
  modelstat VARCHAR2(512),
  workitemstr VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS newplanworkitemconfigseq (
  entityid NUMBER,
  sequencekey VARCHAR2(512),
  usable NUMBER
);
CREATE TABLE IF NOT EXISTS newplanworkitemconfigseq_copy (
  entityid NUMBER,
  sequencekey VARCHAR2(512),
  usable NUMBER
);
ALTER TABLE cfg_charac ADD COLUMN IF NOT EXISTS allowexperience VARCHAR2(512);
ALTER TABLE cfg_charac ADD COLUMN IF NOT EXISTS description VARCHAR2(4000);
ALTER TABLE cfg_charac ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE cfg_charac ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE cfg_charac ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
ALTER TABLE cfg_characgroup ADD COLUMN IF NOT EXISTS description VARCHAR2(4000);
ALTER TABLE cfg_characgroup ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE cfg_characgroup ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE cfg_characvalue ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE cfg_characvalue ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE cfg_projectstatus ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE cfg_projectstatus ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE cfg_statusfunction ADD COLUMN IF NOT EXISTS modifydate VARCHAR2(30);
ALTER TABLE cfg_statusfunction ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE cfg_system ADD COLUMN IF NOT EXISTS etmsource NUMBER;
ALTER TABLE cfg_system ADD COLUMN IF NOT EXISTS resourceratemode NUMBER;
ALTER TABLE cfg_fiscalyearpara ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE cfg_fiscalyearpara ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE res_rate ADD COLUMN IF NOT EXISTS departmentid NUMBER;
ALTER TABLE res_rate ADD COLUMN IF NOT EXISTS projectid NUMBER;
ALTER TABLE res_rate ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE res_rate ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE res_rate ADD COLUMN IF NOT EXISTS rateid NUMBER;
ALTER TABLE res_rate ADD COLUMN IF NOT EXISTS userid NUMBER;
CREATE TABLE IF NOT EXISTS filter_info (
  filterid NUMBER,
  entityid NUMBER,
  filtername VARCHAR2(512),
  description VARCHAR2(4000),
  sequence NUMBER,
  systype NUMBER
);
CREATE TABLE IF NOT EXISTS filter_detail (
  filterid NUMBER,
  entityid NUMBER,
  fieldname VARCHAR2(512),
  fieldtype NUMBER,
  fieldvalue VARCHAR2(4000),
  jsonvalue VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS pj_alert (
  alertid NUMBER,
  contractid NUMBER,
  createdate DATE,
  createuserid NUMBER,
  delflag NUMBER,
  levelid NUMBER,
  modulename VARCHAR2(512),
  objid NUMBER,
  objtype NUMBER,
  projectid NUMBER,
  relatedid NUMBER,
  relateperson VARCHAR2(4000),
  remark VARCHAR2(4000),
  resid NUMBER,
  status NUMBER,
  title VARCHAR2(512),
  trigertype NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_msgvariable (
  alertid NUMBER,
  variablename VARCHAR2(512),
  variablevalue VARCHAR2(1024)
);
CREATE TABLE IF NOT EXISTS report_entity_field (
  displayname VARCHAR2(512),
  dspvalsql VARCHAR2(512),
  entityid NUMBER,
  fldgroup VARCHAR2(512),
  fldid NUMBER,
  fldname VARCHAR2(512),
  fldsearch VARCHAR2(512),
  fldsort NUMBER,
  fldtable VARCHAR2(512),
  fldtype NUMBER,
  imagename VARCHAR2(512),
  isimage NUMBER,
  isparam NUMBER,
  mainid NUMBER,
  mainname VARCHAR2(512),
  maintable VARCHAR2(512),
  rpropname VARCHAR2(512),
  rptid NUMBER,
  showjson VARCHAR2(512),
  systype NUMBER,
  valsql VARCHAR2(512),
  value NUMBER
);
CREATE TABLE IF NOT EXISTS report_entity_field_list (
  entityid NUMBER,
  fldname VARCHAR2(512),
  fldtype NUMBER,
  listsql VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS entity_relation (
  demonstratename VARCHAR2(512),
  display VARCHAR2(512),
  displayname VARCHAR2(512),
  entityid NUMBER,
  mainentity VARCHAR2(512),
  mainentitystr VARCHAR2(512),
  mentityid NUMBER,
  name VARCHAR2(512),
  propertyname VARCHAR2(512),
  published VARCHAR2(512),
  relatedentity VARCHAR2(512),
  relatedentitystr VARCHAR2(512),
  relationid NUMBER,
  relationname VARCHAR2(512),
  relationtype NUMBER,
  relationtypestr VARCHAR2(512),
  remark VARCHAR2(4000),
  rentityid NUMBER,
  requirementlevel NUMBER,
  rpropname VARCHAR2(512),
  type NUMBER
);
CREATE TABLE IF NOT EXISTS entity_userlastview (
  entityid NUMBER,
  lastview VARCHAR2(512),
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS timesheet_like (
  linkid NUMBER,
  timesheettype NUMBER,
  url VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS temp_menu_workitem (
  componentid NUMBER,
  cpid NUMBER,
  entityid NUMBER,
  menuid NUMBER,
  preid NUMBER,
  text VARCHAR2(512),
  url VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS obj_indicator_info (
  datatype NUMBER,
  description VARCHAR2(4000),
  director VARCHAR2(512),
  indicatorname VARCHAR2(512),
  indicatortype NUMBER,
  limittype NUMBER,
  valname VARCHAR2(512),
  valtype NUMBER
);
-- 指标计算公式 0：项目没有配置公式时概要、指标页与项目列表按它取值类型（ProjectSumaryDAO.getindextype 的缺省）
INSERT INTO obj_indicator_info(indicatortype, indicatorname, valtype) SELECT 0, '默认', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM obj_indicator_info WHERE indicatortype=0);
CREATE TABLE IF NOT EXISTS workitem_stat_user (
  objectid NUMBER,
  statid NUMBER,
  userid NUMBER,
  workitemid NUMBER
);
ALTER TABLE pj_riskinfo ADD COLUMN IF NOT EXISTS riskorproblem NUMBER;
CREATE TABLE IF NOT EXISTS phaseworkitem_151 (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(512),
  name VARCHAR2(512),
  description VARCHAR2(4000),
  objtype NUMBER,
  objstat NUMBER,
  owner NUMBER,
  assignto NUMBER,
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  projectid NUMBER,
  phaseid NUMBER,
  parentworkitemid NUMBER,
  sequencekey VARCHAR2(512),
  completepercent NUMBER,
  reqstartdate DATE,
  reqfinishdate DATE,
  planstartdate DATE,
  planfinishdate DATE,
  actualstartdate DATE,
  actualfinishdate DATE,
  planworkday NUMBER,
  planworktime NUMBER,
  forecastworkday NUMBER,
  reqworktime NUMBER,
  actualworkday NUMBER,
  actualworktime NUMBER
);
CREATE TABLE IF NOT EXISTS phaseworkitem_151_access (
  id NUMBER,
  userid NUMBER,
  roleid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS phaseworkitem_151_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser NUMBER,
  opname VARCHAR2(512),
  opresult VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS phaseworkitem_152 (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(512),
  name VARCHAR2(512),
  description VARCHAR2(4000),
  objtype NUMBER,
  objstat NUMBER,
  owner NUMBER,
  assignto NUMBER,
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  projectid NUMBER,
  phaseid NUMBER,
  parentworkitemid NUMBER,
  sequencekey VARCHAR2(512),
  completepercent NUMBER,
  reqstartdate DATE,
  reqfinishdate DATE,
  planstartdate DATE,
  planfinishdate DATE,
  actualstartdate DATE,
  actualfinishdate DATE,
  planworkday NUMBER,
  planworktime NUMBER,
  forecastworkday NUMBER,
  reqworktime NUMBER,
  actualworkday NUMBER,
  actualworktime NUMBER
);
CREATE TABLE IF NOT EXISTS phaseworkitem_152_access (
  id NUMBER,
  userid NUMBER,
  roleid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS phaseworkitem_152_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser NUMBER,
  opname VARCHAR2(512),
  opresult VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS phaseworkitem_153 (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(512),
  name VARCHAR2(512),
  description VARCHAR2(4000),
  objtype NUMBER,
  objstat NUMBER,
  owner NUMBER,
  assignto NUMBER,
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  projectid NUMBER,
  phaseid NUMBER,
  parentworkitemid NUMBER,
  sequencekey VARCHAR2(512),
  completepercent NUMBER,
  reqstartdate DATE,
  reqfinishdate DATE,
  planstartdate DATE,
  planfinishdate DATE,
  actualstartdate DATE,
  actualfinishdate DATE,
  planworkday NUMBER,
  planworktime NUMBER,
  forecastworkday NUMBER,
  reqworktime NUMBER,
  actualworkday NUMBER,
  actualworktime NUMBER
);
CREATE TABLE IF NOT EXISTS phaseworkitem_153_access (
  id NUMBER,
  userid NUMBER,
  roleid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS phaseworkitem_153_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser NUMBER,
  opname VARCHAR2(512),
  opresult VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS phaseworkitem_154 (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(512),
  name VARCHAR2(512),
  description VARCHAR2(4000),
  objtype NUMBER,
  objstat NUMBER,
  owner NUMBER,
  assignto NUMBER,
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  projectid NUMBER,
  phaseid NUMBER,
  parentworkitemid NUMBER,
  sequencekey VARCHAR2(512),
  completepercent NUMBER,
  reqstartdate DATE,
  reqfinishdate DATE,
  planstartdate DATE,
  planfinishdate DATE,
  actualstartdate DATE,
  actualfinishdate DATE,
  planworkday NUMBER,
  planworktime NUMBER,
  forecastworkday NUMBER,
  reqworktime NUMBER,
  actualworkday NUMBER,
  actualworktime NUMBER
);
CREATE TABLE IF NOT EXISTS phaseworkitem_154_access (
  id NUMBER,
  userid NUMBER,
  roleid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS phaseworkitem_154_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser NUMBER,
  opname VARCHAR2(512),
  opresult VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS phaseworkitem_155 (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(512),
  name VARCHAR2(512),
  description VARCHAR2(4000),
  objtype NUMBER,
  objstat NUMBER,
  owner NUMBER,
  assignto NUMBER,
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  projectid NUMBER,
  phaseid NUMBER,
  parentworkitemid NUMBER,
  sequencekey VARCHAR2(512),
  completepercent NUMBER,
  reqstartdate DATE,
  reqfinishdate DATE,
  planstartdate DATE,
  planfinishdate DATE,
  actualstartdate DATE,
  actualfinishdate DATE,
  planworkday NUMBER,
  planworktime NUMBER,
  forecastworkday NUMBER,
  reqworktime NUMBER,
  actualworkday NUMBER,
  actualworktime NUMBER
);
CREATE TABLE IF NOT EXISTS phaseworkitem_155_access (
  id NUMBER,
  userid NUMBER,
  roleid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS phaseworkitem_155_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser NUMBER,
  opname VARCHAR2(512),
  opresult VARCHAR2(512)
);
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'alertID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='alertID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'approvaltemplateid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='approvaltemplateid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'assessworkid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='assessworkid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'calendarId',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='calendarId');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'calendaritemId',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='calendaritemId');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'CharacGroupID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='CharacGroupID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'CharacValueID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='CharacValueID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'CharaID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='CharaID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'convertid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='convertid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'dashboardID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='dashboardID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'entityrelationid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='entityrelationid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'fieldid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='fieldid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'filter_info',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='filter_info');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'financetypeid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='financetypeid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'folderTemplateid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='folderTemplateid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'guideid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='guideid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'guidestepid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='guidestepid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'instancerelationid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='instancerelationid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'listid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='listid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'msgScheduleID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='msgScheduleID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'MSG_NOTICE',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='MSG_NOTICE');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'navEntityId',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='navEntityId');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'navMyworkId',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='navMyworkId');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'notifyID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='notifyID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'paraid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='paraid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'phaseid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='phaseid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pjguideid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pjguideid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pjprocessid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pjprocessid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'processtemplateid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='processtemplateid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'projectid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='projectid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'projectStatusID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='projectStatusID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'resourcetypeid',1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='resourcetypeid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'riskitemid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='riskitemid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'scoreitemlistid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='scoreitemlistid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'shortcutid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='shortcutid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'statid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='statid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'statusfunctionid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='statusfunctionid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'supitemid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='supitemid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'taskid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='taskid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'taskrelationid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='taskrelationid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'templateid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='templateid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'tsid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='tsid');
-- 任务单类型的 tstypeid 也是工作流对象类型号，用户建的从 500 起（VPObjectUtil.getObjectList 取 tstypeid >= 500，WorkFlowService getType 认 objectid > 499）
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'tstypeid',499 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='tstypeid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'type',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='type');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'vocationLinksCustomID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='vocationLinksCustomID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'vocation_log',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='vocation_log');
-- Dictionary screens: showable column, and the dictionaries the parameter manager lists
ALTER TABLE cfg_dictionaryconfig ADD COLUMN IF NOT EXISTS showable NUMBER DEFAULT 1;
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','项目优先级','优先级',101,0,'PJ_PROPERTY_PRIORITY','0',1);
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','项目级别','级别',102,0,'PJ_LEVEL','0',1);
-- the work-estimation tree's 完成级别 and 优先级 columns (AssessWorkService) list these two
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','完成级别','完成级别',103,0,'TK_BASEINFO_TYPE','0',1);
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','工作产品优先级','优先级',104,0,'TK_BASEINFO_PRIORITY','0',1);
-- the review report's defect analysis (AssessReportDAO.getanalysetbugList) counts by these two
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','程序BUG种类','程序BUG种类',105,0,'CMMI_ASSESSREPORT_BUGTYPE','0',1);
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','BUG状态','BUG状态',106,0,'CMMI_ASSESSREPORT_STATE','0',1);
-- dictionaries the code reads and names, and no other screen fills: the user screens' 人员等级 and 自动管理设置 lists (UserManageDAO, UserServiceImpl),
-- the timesheet's 活动类型 column (TimeSheetDataDAO reads option 920 through id 150), the document 文件状态 (ParaManagerService rebuilds from id 168),
-- the task's 工作状态 that task tracking offers and reports and the task flags name (TaskTrackDao, MyTaskTreeDao.getFlags),
-- the document 文档类型 that the file lists name a file's category by (GetDocumentListAction, DocMgrAction, FolderPjTreeXML),
-- the message settings' 预警提前时间 choices (GetMsgConfigAction timeList), the CMMI report's bug severities (CMMIVPBug's first condition)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('组织管理————用户管理','人员等级',NULL,107,0,'ORG_USER_RANK','0',1),
('组织管理————用户管理','自动管理设置',NULL,108,0,'ORG_USER_IS_SELFMANAGE','0',1),('项目管理————属性','活动类型',NULL,150,0,'TK_TASKTYPE','0',1),('文档管理————属性','文件状态',NULL,168,0,'CFG_FILE_STATUS','0',1),
('项目管理————属性','工作状态',NULL,120,0,'WBS_WORKSTAT','0',1),('文档管理————属性','文档类型',NULL,121,0,'CFG_FILE_FileTypeID','0',1),
('系统管理————消息配置','预警提前时间',NULL,122,0,'MSG_TIME_DAYS','0',1),('项目管理————属性','BUG严重程度',NULL,123,0,'BUG_SEVERITY','0',1);
-- the risk Excel export writes its 风险类别, 应对策略 and 发布状态 columns from these three, and the import maps those names back (RiskService.makeExcel, ReadExcelFile)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('风险管理————属性','风险类别',NULL,109,0,'PJ_RISK_RISKTYPE','0',1),
('风险管理————属性','应对策略',NULL,110,0,'PJ_RISK_PLAN_TYPE','0',1),('风险管理————属性','发布状态',NULL,119,0,'PJ_RISK_SUBSCRIBEFLAG','0',1);
-- read and named where they are shown, and filled by no other screen: the accident's 事故级别 (AccidentVO, AccidentDAO), the message board's 信息发布类型 (MsgBoardVO),
-- the satisfaction list's customer types (ProjectInformationDAO), the quality report's 缺陷状况 (QMReportService), the scope matrix's State and Complex (MatrixManageService),
-- the project news type (ToUpdatePjdynamicAction, as it names it), the audit statistics' 上限/下限 (PJAuditReportDAO)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('事故管理————属性','事故级别',NULL,111,0,'PJ_ACCIDENT_TYPE','0',1),
('信息管理————属性','信息发布类型',NULL,112,0,'PJ_MSG_TYPE','0',1),('项目管理————属性','客户类型',NULL,113,0,'PJ_CUSTOMER_SATISFY','0',1),
('质量经理报告————属性','缺陷状况',NULL,114,0,'PJ_QTYBUGSTAT_NAME','0',1),('项目管理————属性','工作产品状态',NULL,115,0,'TK_BASEINFO_STATUS','0',1),
('项目管理————属性','工作产品复杂度',NULL,116,0,'TK_BASEINFO_COMPLEX','0',1),('系统管理————项目动态维护','项目动态类型',NULL,117,0,'pj_dynamictype','0',1),
('项目审计报告————属性','审计报告统计上下限',NULL,118,0,'PJ_AUDITREPORT_PROPORTION','0',1);
-- seeded in 85-rec.sql and read as option lists by name and value: the problem's 问题分类 and 问题严重等级 (the problem form offers the types,
-- the Excel import takes both by name, the export and the problem messages name them; ProblemVO, ReadExcelFile, ProblemService, ProblemDAO),
-- and the contract record's 人员类别 of its customer managers (ContractRecordVO.getCustomerPMTypeList, which the record page offers and ContractRecordXML names them by)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('问题管理————属性','问题分类',NULL,141,0,'PJ_PROBLEM_TYPE','0',1),
('问题管理————属性','问题严重等级',NULL,142,0,'PJ_PROBLEM_SERIOUSRANK','0',1),('项目管理————属性','人员类别',NULL,143,0,'CUSTOMER_PM_TYPE','0',1);
-- seeded in 85-rec.sql: the resource plan's 分类 (ResourcePlanVO.getTypeList, which the plan offers; ReadResXlsFile takes the sheet's 分类 by name)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','资源计划分类',NULL,144,0,'RESOURCE_PLAN_TYPE','0',1);
-- the Gantt's task name column width is the first value of config 2502 (GanttLoadAction getTaskNameWidth, getProjectInfos; 0 without one)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','甘特图任务名称列宽',NULL,2502,0,'WBS_GANTT_NAMEWIDTH','0',1);
-- the desktop plan's task types: the plan tree offers them (VPWBSFunc tasktypelist) and names each task's one, the plan's save finds the chosen one by name (MSPDAO, -1 without)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','任务类别',NULL,125,0,'TASKTYPE','0',1);
-- the MS Project columns a characteristic is mapped to: the characteristic screen offers them (CharacManageService initCharac, mppField), the plan exchange reads the chosen one (MSPDAO.getCustomField)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('系统管理————特性','MPP列名',NULL,137,0,'MPP_FIELD','0',1);
-- whether a record's number is typed (autocode, read by name: MaintenanService, BugService, ProblemService, ChangeService and their Ts services);
-- false, the code's own default, keeps the generated number, another value (true) keeps the number typed on the form;
-- repeatable 1 (as 135 and 1461): the rows share a value, which the screen's value check (unCheckValueDuplicate) would refuse
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','编号是否可输',NULL,124,0,'autocode','1',1);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(12401,'维护编号是否可输',NULL,'autocode','false',0),
(12402,'缺陷编号是否可输',NULL,'autocode','false',0),(12403,'问题编号是否可输',NULL,'autocode','false',0),(12404,'新需求/变更编号是否可输',NULL,'autocode','false',0);
-- whether overtime counts as work: the readers ask for rows 801111 (加班时间是否有效: task actual work, reports, approval lists, cost)
-- and 801112 (是否考虑加班: resource counts) by id, which the dictionary screen can edit but never make (it draws new ids from paraid);
-- false, the code's own default, counts normal hours only, true adds the overtime
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('工时管理————属性','加班工时',NULL,135,0,'TIMESHEET','1',1);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(801111,'加班时间是否有效',NULL,'TIMESHEET','false',0),
(801112,'是否考虑加班',NULL,'TIMESHEET','false',0);
-- the CMMI report's delay (CMMIReportDAO.getCharacBySystem reads the row 延迟计算周数 by name): 1 takes the report's current week back one, 0 keeps it
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('项目管理————属性','CMMI报表延迟',NULL,136,0,'PJ_CMMI_DELAY','0',1);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(13601,'延迟计算周数',NULL,'PJ_CMMI_DELAY','0',0);
-- single-value settings seeded in 85-doc.sql, 85-wbstask.sql, 85-sys.sql and 85-mywork.sql, read as configuration: the upload limit (KB) and buffer (MB),
-- the Gantt's refresh interval (VPWBSFunc), the password policy (user screen, user import) and the timesheet's date range (rows 801101/801103, read by id)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('文档管理————属性','附件大小上限',NULL,145,0,'CFG_FILESIZE','0',1),
('文档管理————属性','上传缓存区大小',NULL,146,0,'CFG_FILETEMPSIZE','0',1),('项目管理————属性','甘特图自动刷新间隔',NULL,147,0,'WBS_AUTOUPDATE','0',1),
('组织管理————用户管理','密码策略',NULL,148,0,'PJ_PASSWORd_POLICY','0',1),('工时管理————属性','报工日期范围',NULL,149,0,'TIMESHEET_DATE','0',1);
-- the timesheet's user-defined columns: the option screen offers WORKTIME_USERDEFINE rows 146101-146110 by name (OperationOptionDAO.searchforid),
-- and the column of row 1461nn takes its choices from config 1462..1471 (TimeSheetDataDAO typeMap), the config whose name is the row's name (MyworkDAO);
-- config 1461 holds the rows themselves: a row valued TRUE with a description is a column in use, so named (MyworkDAO.getWorktimeUserdefines)
INSERT INTO cfg_dictionaryconfig(modulename,displayname,dsptitle,id,isread,paratypename,repeatable,showable) VALUES('工时管理————属性','工时自定义列',NULL,1461,0,'WORKTIME_USERDEFINE','1',1),
('工时管理————属性','工时自定义列01',NULL,1462,0,'WORKTIME_USERDEFINE01','0',1),
('工时管理————属性','工时自定义列02',NULL,1463,0,'WORKTIME_USERDEFINE02','0',1),
('工时管理————属性','工时自定义列03',NULL,1464,0,'WORKTIME_USERDEFINE03','0',1),
('工时管理————属性','工时自定义列04',NULL,1465,0,'WORKTIME_USERDEFINE04','0',1),
('工时管理————属性','工时自定义列05',NULL,1466,0,'WORKTIME_USERDEFINE05','0',1),
('工时管理————属性','工时自定义列06',NULL,1467,0,'WORKTIME_USERDEFINE06','0',1),
('工时管理————属性','工时自定义列07',NULL,1468,0,'WORKTIME_USERDEFINE07','0',1),
('工时管理————属性','工时自定义列08',NULL,1469,0,'WORKTIME_USERDEFINE08','0',1),
('工时管理————属性','工时自定义列09',NULL,1470,0,'WORKTIME_USERDEFINE09','0',1),
('工时管理————属性','工时自定义列10',NULL,1471,0,'WORKTIME_USERDEFINE10','0',1);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(146101,'工时自定义列01',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146102,'工时自定义列02',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146103,'工时自定义列03',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146104,'工时自定义列04',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146105,'工时自定义列05',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146106,'工时自定义列06',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146107,'工时自定义列07',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146108,'工时自定义列08',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146109,'工时自定义列09',NULL,'WORKTIME_USERDEFINE','FALSE',0),
(146110,'工时自定义列10',NULL,'WORKTIME_USERDEFINE','FALSE',0);
INSERT INTO cfg_modetable(modevalue) VALUES (1);
INSERT INTO cfg_calendar(calendarid,calendarname,delflag) VALUES (1,'系统日历',0);
UPDATE uidgenerator SET uidvalue=1 WHERE uidname='calendarId' AND uidvalue<1;
-- finance categories: the fixed rows the category screen renames (ids are the screen's row numbers)
INSERT INTO cfg_financecategorypara(categoryid,categorytype,delflag,name,description) VALUES (1,3,0,'','');
INSERT INTO cfg_financecategorypara(categoryid,categorytype,delflag,name,description) VALUES (2,3,0,'','');
INSERT INTO cfg_financecategorypara(categoryid,categorytype,delflag,name,description) VALUES (3,3,0,'','');
INSERT INTO cfg_financecategorypara(categoryid,categorytype,delflag,name,description) VALUES (4,3,0,'','');
INSERT INTO cfg_financecategorypara(categoryid,categorytype,delflag,name,description) VALUES (5,3,0,'','');
-- Published snapshots of the work-item configuration: the version number, then the columns of the table
CREATE TABLE IF NOT EXISTS entity_info_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM entity_info t WHERE 1=2;
CREATE TABLE IF NOT EXISTS entity_stat_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM entity_stat t WHERE 1=2;
CREATE TABLE IF NOT EXISTS field_info_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM field_info t WHERE 1=2;
CREATE TABLE IF NOT EXISTS field_sel_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM field_sel t WHERE 1=2;
CREATE TABLE IF NOT EXISTS field_dsp_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM field_dsp t WHERE 1=2;
CREATE TABLE IF NOT EXISTS field_type_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM field_type t WHERE 1=2;
CREATE TABLE IF NOT EXISTS field_list_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM field_list t WHERE 1=2;
CREATE TABLE IF NOT EXISTS form_info_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM form_info t WHERE 1=2;
CREATE TABLE IF NOT EXISTS form_event_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM form_event t WHERE 1=2;
CREATE TABLE IF NOT EXISTS form_section_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM form_section t WHERE 1=2;
CREATE TABLE IF NOT EXISTS form_field_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM form_field t WHERE 1=2;
CREATE TABLE IF NOT EXISTS form_field_event_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM form_field_event t WHERE 1=2;
CREATE TABLE IF NOT EXISTS filter_info_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM filter_info t WHERE 1=2;
CREATE TABLE IF NOT EXISTS filter_detail_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM filter_detail t WHERE 1=2;
CREATE TABLE IF NOT EXISTS entity_view_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM entity_view t WHERE 1=2;
CREATE TABLE IF NOT EXISTS entity_view_field_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM entity_view_field t WHERE 1=2;
CREATE TABLE IF NOT EXISTS entity_stat_form_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM entity_stat_form t WHERE 1=2;
CREATE TABLE IF NOT EXISTS entity_excelview_field_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM entity_excelview_field t WHERE 1=2;
CREATE TABLE IF NOT EXISTS field_defaultval_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM field_defaultval t WHERE 1=2;
CREATE TABLE IF NOT EXISTS entity_view_sortfield_his AS SELECT CAST(0 AS DECIMAL(20,0)) hisver, t.* FROM entity_view_sortfield t WHERE 1=2;
-- The first user work-item type (slot 1001), shown on every platform, to be configured and published
INSERT INTO entity_info(entityid,etype,name,description,displayname,systype,sequencekey,autocode,codeprefix,openstate,delflag) VALUES(1001,4,'workitem1001','','工作项1',0,'1001',1,'WI',1,0);
INSERT INTO entity_stat(entityid,openstat) VALUES(1001,1);
ALTER TABLE entity_rel_entityrelation ADD COLUMN IF NOT EXISTS rpropdisplayname VARCHAR2(512);
ALTER TABLE entity_rel_entityrelation ADD COLUMN IF NOT EXISTS rpropdisplaytype VARCHAR2(512);
ALTER TABLE entity_rel_entityrelation ADD COLUMN IF NOT EXISTS rproprequirelevel NUMBER;
ALTER TABLE entity_rel_entityrelation ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'methodtemplateid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='methodtemplateid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'rpt_reginfo',500 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='rpt_reginfo');
-- New plan: the one configuration row, and the five phase work-item types (151-155) it arranges
INSERT INTO newplanworkitemconfig(modelstat,workitemstr) VALUES('','');
INSERT INTO entity_info(entityid,etype,name,description,displayname,systype,sequencekey,autocode,codeprefix,openstate,delflag) VALUES(151,4,'phaseworkitem151','','阶段工作项1',1,'151',1,'PW',1,0);
INSERT INTO entity_info(entityid,etype,name,description,displayname,systype,sequencekey,autocode,codeprefix,openstate,delflag) VALUES(152,4,'phaseworkitem152','','阶段工作项2',1,'152',1,'PW',1,0);
INSERT INTO entity_info(entityid,etype,name,description,displayname,systype,sequencekey,autocode,codeprefix,openstate,delflag) VALUES(153,4,'phaseworkitem153','','阶段工作项3',1,'153',1,'PW',1,0);
INSERT INTO entity_info(entityid,etype,name,description,displayname,systype,sequencekey,autocode,codeprefix,openstate,delflag) VALUES(154,4,'phaseworkitem154','','阶段工作项4',1,'154',1,'PW',1,0);
INSERT INTO entity_info(entityid,etype,name,description,displayname,systype,sequencekey,autocode,codeprefix,openstate,delflag) VALUES(155,4,'phaseworkitem155','','阶段工作项5',1,'155',1,'PW',1,0);
-- their switch rows (entity_stat), as the code writes one with each type it adds (closed until enabled): the type screen saves the switch there
INSERT INTO entity_stat(entityid,openstat) SELECT entityid,0 FROM entity_info WHERE entityid BETWEEN 151 AND 155;
-- shown on every platform, as type 1001: the type screen, the tree views and the today panel list them through cfg_platform
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT entityid, 0, 2 FROM entity_info WHERE entityid BETWEEN 151 AND 155;
-- their tables (entity_table), where the code looks up a type's main, record and access table (remarks, assignees, access checks)
INSERT INTO entity_table(entityid, maintable, rectable, accesstable) SELECT entityid, 'phaseworkitem_' || entityid, 'phaseworkitem_' || entityid || '_rec', 'phaseworkitem_' || entityid || '_access' FROM entity_info WHERE entityid BETWEEN 151 AND 155;
ALTER TABLE rpt_reginfo ADD COLUMN IF NOT EXISTS datatypeid NUMBER;
ALTER TABLE rpt_reginfo ADD COLUMN IF NOT EXISTS defshowinqk NUMBER;
ALTER TABLE rpt_reginfo ADD COLUMN IF NOT EXISTS modifydate DATE;
-- Data import tools (TdInfoDAO): defect averages, tester and developer defect records
CREATE TABLE IF NOT EXISTS pj_averageorder_inspur (principalname VARCHAR2(100), severity NUMBER, average NUMBER, sums NUMBER, projectid NUMBER, modifydate DATE, yearmonth VARCHAR2(20));
CREATE TABLE IF NOT EXISTS pj_testerbugorder_inspur (testername VARCHAR2(100), "key" NUMBER, severity NUMBER, average NUMBER, feeblish NUMBER, sums NUMBER, remark VARCHAR2(500), modifydate DATE, yearmonth VARCHAR2(20));
CREATE TABLE IF NOT EXISTS pj_developerbugorder_inspur (developername VARCHAR2(100), "key" NUMBER, severity NUMBER, average NUMBER, feeblish NUMBER, sums NUMBER, remark VARCHAR2(500), modifydate DATE, projectid NUMBER, yearmonth VARCHAR2(20));
-- Data import tools (ImportUserResourcerateExcelBean): the imported rate leaves delflag out, the rate screens read delflag=0
ALTER TABLE res_rate ALTER COLUMN delflag SET DEFAULT 0;
-- RptConfigDAO and RptFilterDAO insert into these without a column list: the columns in the order of their VALUES
ALTER TABLE rpt_output MODIFY contents VARCHAR2(4000) AFTER type;
ALTER TABLE rpt_colorrule MODIFY color VARCHAR2(512) AFTER typeid;
ALTER TABLE rpt_filterfield MODIFY rptid NUMBER FIRST, MODIFY fldname VARCHAR2(512) AFTER rptid, MODIFY value VARCHAR2(512) AFTER fldname,
  MODIFY showjson VARCHAR2(4000) AFTER value, MODIFY isparam NUMBER AFTER showjson, MODIFY sequence NUMBER AFTER isparam;
