-- 工作流: 旧引擎(OSWorkflow, 状态记录在 obj_workflow/obj_wfstep)与新引擎(Activiti, ACT_* 表由引擎自建)的业务表
-- "repeat" 是 MariaDB 保留字, 只能带引号建列; nodeid 为不可见列(代码只在查询中引用, 插入时不给值)
CREATE TABLE IF NOT EXISTS cfg_procconverttemp (
  cfg_proc VARCHAR2(512),
  objectname VARCHAR2(512),
  objtablename VARCHAR2(512),
  relatedobject VARCHAR2(512),
  tempconvertid NUMBER,
  typename VARCHAR2(512),
  description VARCHAR2(4000),
  objecttype NUMBER,
  opttype VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_stat_user (
  entityid NUMBER,
  inituserflag NUMBER,
  inituserid VARCHAR2(512),
  initusertype NUMBER,
  lastuserflag NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  startsetflag NUMBER,
  statid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wf_cond (
  departmentid NUMBER,
  flowid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objstat VARCHAR2(4000),
  objtype VARCHAR2(4000),
  "repeat" NUMBER,
  testflag NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wf_info (
  delflag NUMBER,
  departmentid NUMBER,
  description VARCHAR2(4000),
  entityid NUMBER,
  flowcode VARCHAR2(512) COLLATE utf8mb4_bin,
  flowid NUMBER,
  flowname VARCHAR2(512),
  flowver VARCHAR2(64),
  itemid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objtype NUMBER,
  status NUMBER,
  userid VARCHAR2(512),
  username VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wf_mes (
  delflag NUMBER,
  flowcode VARCHAR2(512) COLLATE utf8mb4_bin,
  mescontent VARCHAR2(4000),
  mestype NUMBER,
  sendtype NUMBER,
  type NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfline_info (
  flowid NUMBER,
  linecond VARCHAR2(4000),
  lineid NUMBER,
  linename VARCHAR2(512),
  modifydate DATE,
  modifyperson VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wfs_action (
  condcode VARCHAR2(512),
  flowid NUMBER,
  funccode VARCHAR2(512),
  funcpara VARCHAR2(4000),
  sequencekey NUMBER,
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfs_cond (
  condcode VARCHAR2(512),
  condname VARCHAR2(512),
  oprmode VARCHAR2(512),
  sequencekey NUMBER,
  steptype NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfs_entityorflow (
  entityid NUMBER,
  name VARCHAR2(512),
  disname VARCHAR2(512),
  type NUMBER,
  description VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS cfg_wfs_field_event (
  entityid NUMBER,
  formid NUMBER,
  fieldname VARCHAR2(512),
  eventtype VARCHAR2(512),
  openstat NUMBER,
  evevtinfo VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS cfg_wfs_form (
  flowid NUMBER,
  formflag NUMBER,
  formid NUMBER,
  formurl VARCHAR2(4000),
  modifydate DATE,
  modifyperson VARCHAR2(512),
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfs_form_field (
  entityid NUMBER,
  flowid NUMBER,
  formid NUMBER,
  nodename VARCHAR2(512) COLLATE utf8mb4_bin,
  fieldname VARCHAR2(512),
  labname VARCHAR2(512),
  sequencekey NUMBER,
  inputtype VARCHAR2(512),
  dspcol VARCHAR2(512),
  systype NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  nodeid NUMBER INVISIBLE
);
CREATE TABLE IF NOT EXISTS cfg_wfs_form_node (
  entityid NUMBER,
  formid NUMBER,
  nodename VARCHAR2(512) COLLATE utf8mb4_bin,
  sequencekey NUMBER,
  viewable NUMBER,
  wrapable NUMBER,
  defaultwrap NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  nodeid NUMBER INVISIBLE
);
CREATE TABLE IF NOT EXISTS cfg_wfs_formevent (
  forminfoid NUMBER,
  name VARCHAR2(512),
  eventid NUMBER,
  openstat NUMBER,
  eventinfo VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS cfg_wfs_forminfo (
  forminfoid NUMBER,
  formname VARCHAR2(512),
  formtype NUMBER,
  formdesc VARCHAR2(512),
  modifydate DATE,
  modifyperson VARCHAR2(512),
  flowid NUMBER,
  showopinion NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfs_formtool (
  toolid NUMBER,
  flowid NUMBER,
  formid NUMBER,
  configdisname VARCHAR2(512),
  configicon VARCHAR2(512),
  configdesc VARCHAR2(512),
  sequencekey NUMBER,
  systype NUMBER,
  savetag NUMBER,
  configname VARCHAR2(512) COLLATE utf8mb4_bin
);
CREATE TABLE IF NOT EXISTS cfg_wfs_func (
  classname VARCHAR2(512),
  entityid NUMBER,
  funccode VARCHAR2(512),
  funcname VARCHAR2(512),
  functype VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wfs_info (
  delflag NUMBER,
  description VARCHAR2(4000),
  flowid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  stepcode VARCHAR2(512),
  stepid NUMBER,
  stepname VARCHAR2(512),
  steptype NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfs_limit (
  flowid NUMBER,
  infoflag NUMBER,
  infomode VARCHAR2(4000),
  limitflag NUMBER,
  limitnum NUMBER,
  limittype NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfs_model (
  modelid NUMBER,
  flowid NUMBER,
  name VARCHAR2(512),
  title VARCHAR2(512) COLLATE utf8mb4_bin,
  type NUMBER,
  datatype VARCHAR2(512),
  len NUMBER,
  defaultval VARCHAR2(512),
  description VARCHAR2(4000),
  modifydate DATE,
  modifyperson VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wfs_model_fieldevent (
  flowid NUMBER,
  name VARCHAR2(512),
  eventtype VARCHAR2(512),
  handlerbody VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS cfg_wfs_richtext (
  flowid NUMBER,
  fldname VARCHAR2(512),
  defaultvalue CLOB
);
CREATE TABLE IF NOT EXISTS cfg_wfs_selectlist (
  flowid NUMBER,
  name VARCHAR2(512),
  intval NUMBER,
  dspval VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wfs_user (
  description VARCHAR2(4000),
  flowid NUMBER,
  inituserflag NUMBER,
  inituserid VARCHAR2(4000),
  initusertype NUMBER,
  lastuserflag NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  mustinput NUMBER,
  startuserflag NUMBER,
  stepid NUMBER,
  usermode NUMBER,
  usermodepara VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS cfg_wfstep (
  flowid NUMBER,
  stepid NUMBER,
  stepcode VARCHAR2(512) COLLATE utf8mb4_bin,
  stepname VARCHAR2(512) COLLATE utf8mb4_bin,
  steptype NUMBER,
  description VARCHAR2(4000),
  modifydate DATE,
  modifyperson VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_access (
  accessid NUMBER,
  accesstype NUMBER,
  domainid NUMBER,
  flag NUMBER,
  flowid NUMBER,
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_cond (
  classname VARCHAR2(512),
  condcode VARCHAR2(512) COLLATE utf8mb4_bin,
  condname VARCHAR2(512),
  condtype VARCHAR2(512),
  description VARCHAR2(4000),
  objecttype NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_form (
  flowid NUMBER,
  formtype NUMBER,
  formurl VARCHAR2(4000),
  inputformurl VARCHAR2(4000),
  modifydate DATE,
  modifyperson VARCHAR2(512),
  readclass VARCHAR2(512),
  readformurl VARCHAR2(4000),
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_func (
  classname VARCHAR2(512),
  description VARCHAR2(4000),
  funccode VARCHAR2(512) COLLATE utf8mb4_bin,
  funcname VARCHAR2(512),
  functype VARCHAR2(512),
  objecttype NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_xml (
  flowid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_next (
  flowid NUMBER,
  stepid NUMBER,
  nexttype NUMBER,
  seqencekey NUMBER,
  condcode VARCHAR2(512),
  nextstep VARCHAR2(512),
  modifydate DATE,
  modifyperson VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_post (
  flowid NUMBER,
  stepid NUMBER,
  condcode VARCHAR2(512) COLLATE utf8mb4_bin,
  seqencekey NUMBER,
  funccode VARCHAR2(512) COLLATE utf8mb4_bin,
  funcpara VARCHAR2(4000),
  modifydate DATE,
  modifyperson VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_pre (
  flowid NUMBER,
  stepid NUMBER,
  jointype NUMBER,
  joincfg NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_wfstep_user (
  flowid NUMBER,
  stepid NUMBER,
  initusertype NUMBER,
  inituserid VARCHAR2(512),
  inituserflag NUMBER,
  lastuserflag NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  startuserflag NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_workflow (
  objecttype NUMBER,
  flowid NUMBER,
  flowcode VARCHAR2(512) COLLATE utf8mb4_bin,
  flowname VARCHAR2(512) COLLATE utf8mb4_bin,
  description VARCHAR2(4000),
  departmentid NUMBER,
  status NUMBER,
  allowstyle NUMBER,
  formoption VARCHAR2(512),
  formurl VARCHAR2(4000),
  "repeat" NUMBER,
  delflag NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS cfg_workflow_cond (
  condtype VARCHAR2(512),
  flowid NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS def_buginfo (
  bugid NUMBER,
  bugtype VARCHAR2(512),
  linkfile VARCHAR2(4000),
  locationpath VARCHAR2(4000),
  modifydate DATE,
  modifyperson VARCHAR2(512),
  remark VARCHAR2(4000),
  reviewperid NUMBER,
  severity VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS def_reviewper (
  enddate DATE,
  flowid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objectid NUMBER,
  objecttype NUMBER,
  remark VARCHAR2(4000),
  result VARCHAR2(512),
  reviewperid NUMBER,
  status NUMBER,
  stepid NUMBER,
  userid VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS def_wfstep_annotateinfo (
  annotateinfoid NUMBER,
  annotfalg NUMBER,
  flowid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  remark VARCHAR2(4000),
  savetag NUMBER,
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS def_wfstep_remark (
  flowid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  remark VARCHAR2(4000),
  remarkid NUMBER,
  savetag NUMBER,
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS def_wfstep_review (
  annotateresult VARCHAR2(4000),
  annotateuserid VARCHAR2(512),
  annotfalg NUMBER,
  flowid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objectid NUMBER,
  objecttype NUMBER,
  remark VARCHAR2(4000),
  reviewname VARCHAR2(512),
  savetag NUMBER,
  startdate DATE,
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS fileinfo_rel_workflow (
  fileid NUMBER,
  wfid NUMBER,
  wfstepid NUMBER,
  fieldname VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS fileinfo_workflow (
  fileid NUMBER,
  filename VARCHAR2(512),
  filechangedname VARCHAR2(512),
  filetype VARCHAR2(512),
  filesize VARCHAR2(512),
  filepath VARCHAR2(4000),
  uploaduser VARCHAR2(512),
  uploaddate DATE,
  issuccess NUMBER
);
CREATE TABLE IF NOT EXISTS fileinfo_workflow_remark (
  fileid NUMBER,
  remark VARCHAR2(4000),
  modifyuser VARCHAR2(512),
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS flowstep_custom (
  c_id NUMBER,
  colcount NUMBER,
  flowid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS form_domain (
  domainid NUMBER,
  objectid NUMBER,
  sequencekey NUMBER
);
CREATE TABLE IF NOT EXISTS map_flow (
  flowcode VARCHAR2(512),
  flowid NUMBER,
  maptype NUMBER
);
CREATE TABLE IF NOT EXISTS map_flowstep (
  flowid NUMBER,
  stepcode VARCHAR2(512),
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_annotate_fileinfo (
  annotateid NUMBER,
  fileinfoid NUMBER,
  filesize VARCHAR2(512),
  filetypeid NUMBER,
  fileversion NUMBER,
  originalfilename VARCHAR2(512),
  parentpath VARCHAR2(512),
  remark VARCHAR2(4000),
  uploadtime DATE,
  uploaduser VARCHAR2(512),
  url VARCHAR2(4000),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_annotateinfo (
  annotateid NUMBER,
  enddate DATE,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objectid NUMBER,
  objecttype NUMBER,
  remark VARCHAR2(4000),
  result VARCHAR2(512),
  status NUMBER,
  userid VARCHAR2(512),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_buginfo (
  annotateid NUMBER,
  bugid NUMBER,
  bugtype VARCHAR2(512),
  linkfile VARCHAR2(4000),
  locationpath VARCHAR2(4000),
  modifydate DATE,
  modifyperson VARCHAR2(512),
  remark VARCHAR2(4000),
  severity VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS obj_wf_grant (
  createdate DATE,
  createuserid VARCHAR2(512),
  enddate DATE,
  granteduserid VARCHAR2(512),
  grantuserid VARCHAR2(512),
  id NUMBER,
  startdate DATE,
  stopflag NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wf_grant_flowobj (
  flowid NUMBER,
  grantid NUMBER,
  granttype NUMBER,
  id NUMBER,
  stepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wf_info (
  delflag NUMBER,
  entityid NUMBER,
  finishdate DATE,
  flowid NUMBER,
  flowname VARCHAR2(512),
  initperson VARCHAR2(512),
  itemid NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  startdate DATE,
  status NUMBER,
  wfid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wf_log (
  delflag NUMBER,
  entityid NUMBER,
  flowid NUMBER,
  id NUMBER,
  itemid NUMBER,
  note VARCHAR2(4000),
  opertime DATE,
  opertype VARCHAR2(512),
  operuser VARCHAR2(512),
  opiniton VARCHAR2(512),
  stepid NUMBER,
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfgroup (
  delflag NUMBER,
  groupid NUMBER,
  groupname VARCHAR2(512) COLLATE utf8mb4_bin,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  remark VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS obj_wfgroupuser (
  groupid NUMBER,
  info VARCHAR2(512),
  sequencekey NUMBER,
  userid VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS obj_wfs_collar (
  backdate DATE,
  finishdate DATE,
  getdate DATE,
  userid VARCHAR2(512),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfs_info (
  wfid NUMBER,
  wfstepid NUMBER,
  flowid NUMBER,
  stepid NUMBER,
  stepname VARCHAR2(512),
  steptype NUMBER,
  status NUMBER,
  userid VARCHAR2(512),
  startdate DATE,
  finishdate DATE,
  oper VARCHAR2(512),
  prewfstepid NUMBER,
  refwfstepid NUMBER,
  realuserid VARCHAR2(512),
  realmode VARCHAR2(512),
  modifydate DATE,
  modifyperson VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS obj_wfs_opinion (
  note VARCHAR2(4000),
  opinion VARCHAR2(4000),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfs_user (
  modifydate DATE,
  modifyperson VARCHAR2(512),
  setuserid VARCHAR2(512),
  stepid NUMBER,
  userid VARCHAR2(512),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfs_user_tmp (
  modifydate DATE,
  modifyperson VARCHAR2(512),
  setuserid VARCHAR2(512),
  stepid NUMBER,
  userid VARCHAR2(512),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfstep (
  finishdate DATE,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objectid NUMBER,
  objecttype NUMBER,
  oper VARCHAR2(512),
  refwfstepid NUMBER,
  startdate DATE,
  status NUMBER,
  stepid NUMBER,
  stepname VARCHAR2(512),
  steptype NUMBER,
  userid VARCHAR2(512),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfstep_annotateinfo (
  annotatename VARCHAR2(512),
  annotateresult VARCHAR2(4000),
  annotfalg NUMBER,
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objectid NUMBER,
  objecttype NUMBER,
  remark VARCHAR2(4000),
  startdate DATE,
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfstep_exp (
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objectid NUMBER,
  objecttype NUMBER,
  stepid NUMBER,
  userid VARCHAR2(512),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfstep_fileinfo (
  fileinfoid NUMBER,
  filesize VARCHAR2(512),
  filetypeid NUMBER,
  fileversion NUMBER(10),
  objectid NUMBER,
  objecttype NUMBER,
  originalfilename VARCHAR2(512),
  parentpath VARCHAR2(512),
  remark VARCHAR2(4000),
  uploadtime DATE,
  uploaduser VARCHAR2(512),
  url VARCHAR2(4000),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_wfstep_remark (
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objectid NUMBER,
  objecttype NUMBER,
  operresult VARCHAR2(512),
  remark VARCHAR2(4000),
  wfid NUMBER,
  wfstepid NUMBER
);
CREATE TABLE IF NOT EXISTS obj_workflow (
  delflag NUMBER,
  finishdate DATE,
  flowid NUMBER,
  flowname VARCHAR2(512),
  formoption VARCHAR2(512),
  formurl VARCHAR2(4000),
  initperson VARCHAR2(512),
  modifydate DATE,
  modifyperson VARCHAR2(512),
  objectid NUMBER,
  objecttype NUMBER,
  startdate DATE,
  status NUMBER,
  wfid NUMBER
);
CREATE TABLE IF NOT EXISTS processdefinition_cache (
  img BLOB,
  modelbytes BLOB,
  pid VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS wf_msg (
  content VARCHAR2(4000),
  dealperson VARCHAR2(512),
  flowenddate DATE,
  flowid NUMBER,
  flowname VARCHAR2(512),
  flowstartdate DATE,
  limittime NUMBER,
  limittype NUMBER,
  mestype NUMBER,
  msgid NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  objflowid NUMBER,
  objstepid NUMBER,
  publishdate DATE,
  stepid NUMBER,
  stepname VARCHAR2(512),
  stepstartdate DATE,
  title VARCHAR2(512),
  usermode NUMBER
);
CREATE TABLE IF NOT EXISTS wf_msg_user (
  msgid NUMBER,
  readflag NUMBER,
  subscribeid NUMBER
);

-- 经典流程的内置路由条件（WorkFlowFactory 认得的 SYS_ 代码，名称取自 Opinion 与 FlowStepDownService）：步骤后置功能按条件关联
INSERT INTO cfg_wfstep_cond(objecttype,condtype,condcode,condname) SELECT -1,'0',c,n FROM (SELECT 'SYS_NULL' c,'无' n FROM dual UNION ALL SELECT 'SYS_SEL','系统选择下一步骤' FROM dual
  UNION ALL SELECT 'SYS_AGREE','批准' FROM dual UNION ALL SELECT 'SYS_REFUSE','拒绝' FROM dual UNION ALL SELECT 'SYS_PASS','通过' FROM dual
  UNION ALL SELECT 'SYS_PASSLESS','不通过' FROM dual UNION ALL SELECT 'SYS_PASSCOND','有条件通过' FROM dual) t
  WHERE NOT EXISTS (SELECT 1 FROM cfg_wfstep_cond WHERE condcode='SYS_NULL');
-- BPM 步骤意见（Opinion 的代码与名称；步骤类型 8 处理、4 审批、6 评审，如 Opinion.isRight）：OperManager 以此写步骤的操作名，步骤动作列表以此显示条件名
INSERT INTO cfg_wfs_cond(condcode,condname,steptype,oprmode,sequencekey) SELECT c,n,t,0,k FROM (SELECT 'SYS_NULL' c,'无' n,8 t,1 k FROM dual
  UNION ALL SELECT 'SYS_PROCESS','已处理',8,2 FROM dual UNION ALL SELECT 'SYS_NULL','无',4,1 FROM dual UNION ALL SELECT 'SYS_AGREE','批准',4,2 FROM dual
  UNION ALL SELECT 'SYS_REFUSE','拒绝',4,3 FROM dual UNION ALL SELECT 'SYS_NULL','无',6,1 FROM dual UNION ALL SELECT 'SYS_PASS','通过',6,2 FROM dual
  UNION ALL SELECT 'SYS_PASSLESS','不通过',6,3 FROM dual UNION ALL SELECT 'SYS_PASSCOND','有条件通过',6,4 FROM dual) t
  WHERE NOT EXISTS (SELECT 1 FROM cfg_wfs_cond WHERE condcode='SYS_NULL');
-- 步骤后置功能的内置函数（WorkFlowFactory 认得的 SYS_BASE、SYS_STAT，名称取自 StepPostService 的"生成基准"与步骤动作的"状态设置"）：功能列表以此列出，已配的功能以此显示名称
INSERT INTO cfg_wfstep_func(objecttype,functype,funccode,funcname) SELECT -1,'0',c,n FROM (SELECT 'SYS_BASE' c,'生成基准' n FROM dual UNION ALL SELECT 'SYS_STAT','状态设置' FROM dual) t
  WHERE NOT EXISTS (SELECT 1 FROM cfg_wfstep_func WHERE funccode='SYS_BASE');
-- BPM 步骤动作的同两项内置函数（entityid -1 为各实体共用，如 WStepAction.getFuncMapSQL）：步骤动作的功能列表以此列出，动作列表以此显示功能名
INSERT INTO cfg_wfs_func(entityid,functype,funccode,funcname) SELECT -1,'0',c,n FROM (SELECT 'SYS_BASE' c,'生成基准' n FROM dual UNION ALL SELECT 'SYS_STAT','状态设置' FROM dual) t
  WHERE NOT EXISTS (SELECT 1 FROM cfg_wfs_func WHERE funccode='SYS_BASE');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'flowid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='flowid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'stepcode',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='stepcode');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'annotateid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='annotateid');
-- 表单按钮 toolid 1-6 是预置按钮（保存、提交、更改处理人、授权、退回、打印，FromToolsConfigDao 以 toolid in (1,2,3,4,5,6) 认它们）：自定义按钮从 7 编起
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'cfg_wfs_formTool',6 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='cfg_wfs_formTool');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'cfg_wfs_model',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='cfg_wfs_model');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'wfs_formInfo',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='wfs_formInfo');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'wfs_defAnnotate',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='wfs_defAnnotate');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'wfs_defremark',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='wfs_defremark');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'wfMsgID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='wfMsgID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'obj_wf_log',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='obj_wf_log');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'obj_wf_grantid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='obj_wf_grantid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'obj_wf_grant_flowobjid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='obj_wf_grant_flowobjid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'wf_usergroup',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='wf_usergroup');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'cfg_form_node',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='cfg_form_node');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'cfg_form_nodefield',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='cfg_form_nodefield');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'cfg_form_fieldevent',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='cfg_form_fieldevent');
