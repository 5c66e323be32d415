-- 项目记录模块(风险、问题、缺陷、需求变更、维护、发布、质量、审计、沟通、留言、事故、知识转移、合同、
-- 资源计划、控制面板、挣值/财务报表、利润、产品成本、评估、初始风险、计分卡、PMO、矩阵、周报)的表、视图与编号
-- pj_processwarp_view 是外部系统提供的过程偏差数据，这里以同名表代替
-- 末尾的视图用到 pj_baseinfo、obj_fileinfo、workprocess_rec，须在这些表建好之后执行

CREATE TABLE IF NOT EXISTS pj_change (
  projectid NUMBER,
  changeid NUMBER,
  importchange NUMBER,
  changename VARCHAR2(500),
  changereason NUMBER,
  changestatus NUMBER,
  identifydate DATE,
  identifyperson NUMBER,
  changetype NUMBER,
  changepriority NUMBER,
  description CLOB,
  changephase NUMBER,
  completedate DATE,
  assessperson VARCHAR2(500),
  changeresponse CLOB,
  approvaldate DATE,
  functioncode VARCHAR2(500),
  planworkload NUMBER,
  planworktime NUMBER,
  actualworkload NUMBER,
  actualworktime NUMBER,
  improvement CLOB,
  modifyperson NUMBER,
  delflag NUMBER,
  modifydate DATE,
  changenumber VARCHAR2(500) COLLATE utf8mb4_bin,
  planstartdate DATE,
  planenddate DATE,
  actualstartdate DATE,
  actualenddate DATE,
  actualcost NUMBER,
  principalid NUMBER,
  severity NUMBER,
  evaluation CLOB,
  remark CLOB,
  recordpersonid NUMBER,
  recorddate DATE,
  owner NUMBER,
  departid NUMBER,
  reqstartdate DATE,
  reqenddate DATE,
  grp NUMBER,
  funcpnum NUMBER,
  initialreq NUMBER,
  transformtype NUMBER,
  transformid NUMBER,
  transperson NUMBER,
  transdate DATE
);
CREATE TABLE IF NOT EXISTS pj_processwarp_view (
  email VARCHAR2(500),
  projectcode VARCHAR2(500),
  projectname VARCHAR2(500),
  quarter NUMBER,
  username VARCHAR2(500),
  wrapmod NUMBER,
  xmjl VARCHAR2(500),
  year NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_assessitem (
  assessver NUMBER,
  levelid NUMBER,
  levelitemid NUMBER,
  levelremark CLOB,
  subsystemid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_assessmodule (
  assessver NUMBER,
  customermature VARCHAR2(500),
  engineerlevel VARCHAR2(500),
  methodid NUMBER,
  otheraccording CLOB,
  sequencekey VARCHAR2(500),
  subsystemid NUMBER,
  systemname VARCHAR2(500),
  type NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_assessphaseitem (
  assesstemplateid NUMBER,
  assessver NUMBER,
  levelitemid NUMBER,
  methodid NUMBER,
  phaseid NUMBER,
  value NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_contractaccount (
  accountname VARCHAR2(500),
  cfgaccountid NUMBER,
  description CLOB,
  sequencekey VARCHAR2(500),
  type NUMBER,
  wbs VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS cfg_ctlpanelitem (
  ctlitemid NUMBER,
  itemname VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS cfg_method (
  delflag NUMBER,
  description CLOB,
  groupid NUMBER,
  methodtemplateid NUMBER,
  templatename VARCHAR2(500) COLLATE utf8mb4_bin,
  type NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_qtystatus (
  description CLOB,
  qtystatusid NUMBER,
  qtystatusname VARCHAR2(500),
  qtystatusvalue NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_resourcemod (
  assessver NUMBER,
  engmodid NUMBER,
  levelitemid NUMBER,
  resourceid NUMBER,
  resourcename VARCHAR2(500),
  value NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_riskitem (
  itemname VARCHAR2(500),
  parentriskitemid NUMBER,
  riskitemid NUMBER,
  sequencekey VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS cfg_riskitemlist (
  listid NUMBER,
  listscore NUMBER,
  listvalue VARCHAR2(500),
  riskitemid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_scoreitem (
  pjtype VARCHAR2(500),
  parentscoreitemid NUMBER,
  scoreitemid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_scoreitemlist (
  listid NUMBER,
  listscore NUMBER,
  listvalue VARCHAR2(500),
  scoreitemid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_supitem (
  description VARCHAR2(500),
  parentsupitemid NUMBER,
  delflag NUMBER,
  impitem VARCHAR2(500),
  itemname VARCHAR2(500),
  projectid NUMBER,
  sequencekey VARCHAR2(500),
  supitemid NUMBER
);
CREATE TABLE IF NOT EXISTS comm_msgboard (
  msgfrom VARCHAR2(500),
  msgid NUMBER,
  msgtype NUMBER,
  projectid NUMBER,
  publiccontent CLOB,
  publishdate DATE,
  publishpersonid NUMBER,
  relatedid NUMBER,
  relatemsgid NUMBER,
  sumreply VARCHAR2(500),
  title VARCHAR2(500),
  trigertype NUMBER,
  username VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS comm_msgsubscribe (
  msgid NUMBER,
  readflag NUMBER,
  subscribeperson NUMBER
);
CREATE TABLE IF NOT EXISTS dmd_bug (
  actualcost NUMBER,
  actualenddate DATE,
  actualstartdate DATE,
  actualworktime NUMBER,
  assignuserid NUMBER,
  bugcode VARCHAR2(500) COLLATE utf8mb4_bin,
  bugid NUMBER,
  bugtype NUMBER,
  completepercent NUMBER,
  crtdate DATE,
  crtuserid NUMBER,
  delflag NUMBER,
  departid NUMBER,
  description CLOB,
  modifydate DATE,
  modifyperson NUMBER,
  module VARCHAR2(500),
  name VARCHAR2(500),
  owner NUMBER,
  planenddate DATE,
  planstartdate DATE,
  planworktime NUMBER,
  priority NUMBER,
  product VARCHAR2(500),
  projectid NUMBER,
  remark CLOB,
  reqenddate DATE,
  reqstartdate DATE,
  reqworktime NUMBER,
  severity NUMBER,
  status NUMBER,
  transdate DATE,
  transformid NUMBER,
  transformtype NUMBER,
  transperson NUMBER,
  version VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS dmdwp_instance (
  fixflag NUMBER,
  objectid NUMBER,
  objecttype NUMBER,
  principalid NUMBER,
  statid NUMBER,
  statname VARCHAR2(500),
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS grp_req (
  grpid NUMBER,
  grpname VARCHAR2(500) COLLATE utf8mb4_bin,
  projectid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_accident (
  accidenteffect CLOB,
  accidentid NUMBER,
  accidentpheno CLOB,
  dealresult CLOB,
  projectid NUMBER,
  projectname VARCHAR2(500),
  reason CLOB,
  reportdate DATE,
  reportpersonid NUMBER,
  solution CLOB,
  status NUMBER,
  titerank NUMBER,
  title VARCHAR2(500),
  userid NUMBER,
  username VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_contract (
  allorhappen VARCHAR2(500),
  contractid NUMBER,
  contractrecordid NUMBER,
  contracttype NUMBER,
  costcenter VARCHAR2(500),
  customer2 VARCHAR2(500),
  customer3 VARCHAR2(500),
  customerpm1 VARCHAR2(500),
  customertype1 VARCHAR2(500),
  customertype2 VARCHAR2(500),
  customertype3 VARCHAR2(500),
  departmentid NUMBER DEFAULT 0,
  feestartdate DATE,
  fiscal VARCHAR2(500),
  handinprofit NUMBER,
  income1 VARCHAR2(500),
  income2 VARCHAR2(500),
  income3 VARCHAR2(500),
  mainpm VARCHAR2(500),
  maintainyears VARCHAR2(500) DEFAULT '0',
  modifydate DATE,
  modifyperson NUMBER,
  othersolutiontype VARCHAR2(500),
  profit1 VARCHAR2(500),
  profit2 VARCHAR2(500) DEFAULT '0',
  profit3 VARCHAR2(500) DEFAULT '0',
  projectid NUMBER,
  selfsolution CLOB DEFAULT '0',
  servicedept VARCHAR2(500) DEFAULT '0',
  signup VARCHAR2(500) DEFAULT '0',
  solutiontype NUMBER DEFAULT 0,
  subpm VARCHAR2(500),
  taxrate NUMBER,
  version VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_contract_his (
  allorhappen VARCHAR2(500),
  contractid NUMBER,
  contractrecordid NUMBER,
  contracttype NUMBER,
  contractver NUMBER,
  costcenter VARCHAR2(500),
  customer2 VARCHAR2(500),
  customer3 VARCHAR2(500),
  customerpm1 VARCHAR2(500),
  customertype1 VARCHAR2(500),
  customertype2 VARCHAR2(500),
  customertype3 VARCHAR2(500),
  departmentid NUMBER,
  feestartdate DATE,
  fiscal VARCHAR2(500),
  handinprofit NUMBER,
  income1 VARCHAR2(500),
  income2 VARCHAR2(500),
  income3 VARCHAR2(500),
  mainpm VARCHAR2(500),
  maintainyears VARCHAR2(500),
  modifydate DATE,
  modifyperson NUMBER,
  othersolutiontype VARCHAR2(500),
  profit1 VARCHAR2(500),
  profit2 VARCHAR2(500),
  profit3 VARCHAR2(500),
  projectid NUMBER,
  projectver NUMBER,
  selfsolution CLOB,
  servicedept VARCHAR2(500),
  signup VARCHAR2(500),
  solutiontype NUMBER,
  subpm VARCHAR2(500),
  taxrate NUMBER,
  version VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_contractaccount (
  accountid NUMBER,
  accountname VARCHAR2(500),
  contractid NUMBER,
  feesum NUMBER,
  rate NUMBER
);
CREATE TABLE IF NOT EXISTS pj_contractaccount_his (
  accountid NUMBER,
  accountname VARCHAR2(500),
  contractid NUMBER,
  contractver NUMBER,
  feesum NUMBER,
  projectver NUMBER,
  rate NUMBER
);
CREATE TABLE IF NOT EXISTS pj_contractinterest (
  actualincomedate DATE,
  actualincomemoney NUMBER,
  contractid NUMBER,
  interestid NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  planincomedate DATE,
  planincomemoney NUMBER
);
CREATE TABLE IF NOT EXISTS pj_ctlpanel (
  ctlperiodid NUMBER,
  reportname VARCHAR2(500),
  reportdate DATE,
  modifydate DATE,
  modifyperson NUMBER,
  reportversion NUMBER,
  ctlpanelid NUMBER,
  begindate DATE,
  enddate DATE
);
CREATE TABLE IF NOT EXISTS pj_ctlpanelitem (
  ctlitemid NUMBER,
  ctlperiodid NUMBER,
  fiscalyear NUMBER,
  fiscalnumber NUMBER,
  itemvalue NUMBER
);
CREATE TABLE IF NOT EXISTS pj_ctlpanelrequire (
  ctlpanelid NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  totalinitrequire CLOB,
  requirebudget NUMBER,
  projectid NUMBER,
  projectrequire CLOB
);
CREATE TABLE IF NOT EXISTS pj_demandqueue (
  bug NUMBER,
  "change" NUMBER,
  maintain NUMBER,
  question NUMBER,
  projectid NUMBER,
  pubstat NUMBER
);
CREATE TABLE IF NOT EXISTS pj_estimate (
  projectid NUMBER,
  workhour NUMBER
);
CREATE TABLE IF NOT EXISTS pj_estimatefile (
  checkoutflag NUMBER,
  fileinfoid NUMBER,
  filesize VARCHAR2(500),
  filetypeid NUMBER,
  fileversion NUMBER,
  originalfilename VARCHAR2(500),
  parentpath VARCHAR2(500),
  projectid NUMBER,
  remark CLOB,
  stage NUMBER,
  status NUMBER,
  uploadtime DATE,
  uploaduser NUMBER,
  url VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_initrisk (
  actualfee NUMBER DEFAULT 0,
  highrisk VARCHAR2(500),
  initriskid NUMBER,
  lowrisk VARCHAR2(500),
  modifydate DATE,
  modifyperson NUMBER,
  planprofit NUMBER DEFAULT 0,
  projectid NUMBER,
  riskvalue NUMBER,
  startorder NUMBER
);
CREATE TABLE IF NOT EXISTS pj_initrisk_his (
  actualfee NUMBER,
  highrisk VARCHAR2(500),
  initriskid NUMBER,
  lowrisk VARCHAR2(500),
  modifydate DATE,
  modifyperson NUMBER,
  planprofit NUMBER,
  projectid NUMBER,
  projectver NUMBER,
  riskvalue NUMBER,
  startorder NUMBER
);
CREATE TABLE IF NOT EXISTS pj_initriskdetail (
  description CLOB,
  initdetailid NUMBER,
  initriskid NUMBER,
  listid NUMBER,
  listvalue NUMBER,
  risktiemid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_initriskdetail_his (
  description CLOB,
  initdetailid NUMBER,
  initriskid NUMBER,
  listid NUMBER,
  listvalue NUMBER,
  projectver NUMBER,
  risktiemid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_kpi (
  customermod NUMBER,
  employeemod NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  kpiid NUMBER,
  processwrap VARCHAR2(500),
  projectid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_maintain (
  projectid NUMBER,
  maintainid NUMBER,
  maintaincode VARCHAR2(500) COLLATE utf8mb4_bin,
  name VARCHAR2(500),
  description CLOB,
  maintaintype NUMBER,
  status NUMBER,
  assignuserid NUMBER,
  severity NUMBER,
  priority NUMBER,
  crtuserid NUMBER,
  crtdate DATE,
  reqstartdate DATE,
  reqenddate DATE,
  reqworktime NUMBER,
  assessdesc CLOB,
  planstartdate DATE,
  planenddate DATE,
  planworktime NUMBER,
  resolvescheme CLOB,
  actualstartdate DATE,
  actualenddate DATE,
  actualworktime NUMBER,
  completepercent NUMBER,
  actualcost NUMBER,
  implementrec CLOB,
  implementeval CLOB,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  owner NUMBER,
  departid NUMBER,
  transformtype NUMBER,
  transformid NUMBER,
  transperson NUMBER,
  transdate DATE
);
CREATE TABLE IF NOT EXISTS pj_meetcommplan (
  absent VARCHAR2(500),
  attendant VARCHAR2(500),
  attendantperson VARCHAR2(500),
  busiobjectid NUMBER,
  checkoutflag NUMBER,
  detailobjectid NUMBER,
  fileinfoid NUMBER,
  filesize VARCHAR2(500),
  filetypeid NUMBER,
  fileversion NUMBER,
  infoobjectid NUMBER,
  meetcommid NUMBER,
  meetcontent CLOB,
  meetdate VARCHAR2(500),
  meethost VARCHAR2(500),
  meetname VARCHAR2(500),
  meetorg VARCHAR2(500),
  originalfilename VARCHAR2(500),
  parentpath VARCHAR2(500),
  projectid NUMBER,
  relatecommid NUMBER,
  relateobjecttype NUMBER,
  remark CLOB,
  stage NUMBER,
  status NUMBER,
  type NUMBER,
  uploadtime DATE,
  uploaduser NUMBER,
  url VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_pmassignment (
  delflag NUMBER,
  enddate DATE,
  fiscalname VARCHAR2(500),
  pmassignmentid NUMBER,
  pmname VARCHAR2(500),
  projectid NUMBER,
  projectname VARCHAR2(500),
  startdate DATE,
  userid NUMBER,
  username VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_pmassignmenttemp (
  pmemail VARCHAR2(500),
  projectid NUMBER,
  quarter NUMBER,
  year NUMBER
);
CREATE TABLE IF NOT EXISTS pj_problem (
  affirmpersonid NUMBER,
  arrivestatid NUMBER,
  bugid NUMBER,
  bugtype NUMBER,
  delflag NUMBER DEFAULT 0,
  departid NUMBER,
  description CLOB,
  effectanalyse CLOB,
  finish VARCHAR2(500),
  flowflag NUMBER,
  identifydate DATE,
  identifyperson NUMBER,
  instanceid NUMBER,
  maintainid NUMBER,
  maintaintype NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  objectid NUMBER,
  opdate DATE,
  opname VARCHAR2(500),
  opresult CLOB,
  opuser VARCHAR2(500),
  owner NUMBER DEFAULT 0,
  principaldate DATE,
  principalid NUMBER,
  priority NUMBER,
  problemcode VARCHAR2(500) COLLATE utf8mb4_bin,
  problemid NUMBER,
  problemname VARCHAR2(500),
  probletype NUMBER,
  projectid NUMBER,
  remark CLOB,
  reqenddate DATE,
  reqstartdate DATE,
  seriousrank NUMBER,
  statid NUMBER,
  status NUMBER,
  suggestsolution CLOB,
  userid NUMBER,
  variid NUMBER,
  variname VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_problemprocess (
  problemid NUMBER,
  problemprocessid NUMBER,
  processdate DATE,
  processpersonid NUMBER,
  remark CLOB,
  userid NUMBER,
  username VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_productcost (
  money NUMBER,
  price NUMBER,
  productcostid NUMBER,
  productname VARCHAR2(500),
  projectid NUMBER,
  quantity VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_productcost_his (
  money NUMBER,
  price NUMBER,
  productcostid NUMBER,
  productname VARCHAR2(500),
  projectid NUMBER,
  projectver NUMBER,
  quantity VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_qtybugmatrix (
  bugmatrix VARCHAR2(500),
  codeclose VARCHAR2(500),
  codeopen VARCHAR2(500),
  designclose VARCHAR2(500),
  designopen VARCHAR2(500),
  name VARCHAR2(500),
  qtyreportid NUMBER,
  srsclose VARCHAR2(500),
  srsopen VARCHAR2(500),
  testclose VARCHAR2(500),
  testopen VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_qtybugstat (
  bugstatid NUMBER,
  close VARCHAR2(500),
  debug VARCHAR2(500),
  error VARCHAR2(500),
  fatal VARCHAR2(500),
  info VARCHAR2(500),
  phaseid NUMBER,
  qtyreportid NUMBER,
  statdate DATE
);
CREATE TABLE IF NOT EXISTS pj_qtychange (
  addpage VARCHAR2(500),
  auditpage VARCHAR2(500),
  delpage VARCHAR2(500),
  enddate DATE,
  qtychangeid NUMBER,
  qtyreportid NUMBER,
  startdate DATE,
  sumpage VARCHAR2(500),
  updatepage VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_qtyimprove (
  description CLOB,
  effect CLOB,
  enddate DATE,
  principalid NUMBER,
  qtyimproveid NUMBER,
  qtyreportid NUMBER,
  result CLOB,
  startdate DATE
);
CREATE TABLE IF NOT EXISTS pj_qtyitemstatus (
  location VARCHAR2(500),
  qtyitem VARCHAR2(500),
  qtyreportid NUMBER,
  qtystatusid NUMBER,
  qtytype NUMBER,
  qytstatusid NUMBER,
  version VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_qtymedia (
  auditperson VARCHAR2(500),
  backupdate DATE,
  backupmedia VARCHAR2(500),
  location VARCHAR2(500),
  preserveperson VARCHAR2(500),
  qtymediaid NUMBER,
  qtyreportid NUMBER,
  remark CLOB,
  volume VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_qtyrisk (
  description CLOB,
  principalid NUMBER,
  qtyreportid NUMBER,
  qtyriskid NUMBER,
  rank NUMBER,
  result CLOB,
  status NUMBER,
  strategy CLOB
);
CREATE TABLE IF NOT EXISTS pj_quality (
  auditdate DATE,
  closedate DATE,
  closeperson NUMBER,
  delflag NUMBER,
  identifydate DATE,
  identifyperson NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  principalid NUMBER,
  projectid NUMBER,
  qualityid NUMBER,
  qualitystate VARCHAR2(500),
  qualitytype NUMBER,
  ranktype NUMBER,
  remark CLOB,
  step CLOB,
  userid NUMBER,
  username VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_qualityreport (
  assess VARCHAR2(500),
  buganalyse CLOB,
  configstatus CLOB,
  description CLOB,
  modifydate DATE,
  modifyperson NUMBER,
  projectid NUMBER,
  qtyreportid NUMBER,
  qualityengineerid NUMBER,
  qualitypersonid NUMBER,
  remark CLOB,
  reportdate DATE,
  reportname VARCHAR2(500),
  testanalyse CLOB,
  title VARCHAR2(500),
  userid NUMBER,
  username VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_reportcommplan (
  absent VARCHAR2(500),
  busiobjectid NUMBER,
  checkoutflag NUMBER,
  detailobjectid NUMBER,
  filecontent CLOB,
  fileinfoid NUMBER,
  filename VARCHAR2(500),
  filesize VARCHAR2(500),
  filetypeid NUMBER,
  fileversion NUMBER,
  infoobjectid NUMBER,
  meetcommid NUMBER,
  originalfilename VARCHAR2(500),
  parentpath VARCHAR2(500),
  projectid NUMBER,
  receivecorp VARCHAR2(500),
  receiveperson VARCHAR2(500),
  relateobjecttype NUMBER,
  relatereportcommid NUMBER,
  remark CLOB,
  reportcommid NUMBER,
  responseperson VARCHAR2(500),
  stage NUMBER,
  status NUMBER,
  supplycorp VARCHAR2(500),
  supplydate VARCHAR2(500),
  type NUMBER,
  uploadtime DATE,
  uploaduser NUMBER,
  url VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_resaddress_inspur (
  addressid NUMBER,
  addressname VARCHAR2(500),
  budgetid NUMBER,
  dayfee NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  workload NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resaddress_inspur_his (
  addressid NUMBER,
  addressname VARCHAR2(500),
  budgetid NUMBER,
  dayfee NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  projectver NUMBER,
  workload NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resourcebudget (
  actualcost NUMBER,
  delflag NUMBER,
  departmentid NUMBER,
  draftflag NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  plancost NUMBER,
  projectid NUMBER,
  resourcebudgetid NUMBER,
  resourcetypeid NUMBER,
  taskid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resourcebudget_dc (
  budgetid NUMBER,
  departmentid NUMBER,
  resourcetypeid NUMBER,
  planenddate DATE,
  planstartdate DATE,
  projectid NUMBER,
  projectver NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resourcebudget_dc_his (
  budgetid NUMBER,
  departmentid NUMBER,
  resourcetypeid NUMBER,
  planenddate DATE,
  planstartdate DATE,
  projectid NUMBER,
  projectver NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resourcebudget_inspur (
  budgetid NUMBER,
  departmentid NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  phaseid NUMBER,
  projectid NUMBER,
  resourcename VARCHAR2(500),
  resourcetypeid NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resourcebudget_inspur_his (
  budgetid NUMBER,
  departmentid NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  phaseid NUMBER,
  projectid NUMBER,
  projectver NUMBER,
  resourcename VARCHAR2(500),
  resourcetypeid NUMBER,
  typeid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resourcebudgetfiscal_dc (
  budgetid NUMBER,
  cost NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  projectver NUMBER,
  workload NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resourcebudgetfiscal_dc_his (
  budgetid NUMBER,
  cost NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  projectver NUMBER,
  workload NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resourcerefence (
  departmentid NUMBER,
  flag NUMBER,
  isused VARCHAR2(500),
  modifydate DATE,
  modifyperson NUMBER,
  projectid NUMBER,
  resourcerefid NUMBER,
  resourcetypeid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_ressubsidy_inspur (
  budgetid NUMBER,
  dayfee NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  subsidyid NUMBER,
  typeid NUMBER,
  workload NUMBER
);
CREATE TABLE IF NOT EXISTS pj_ressubsidy_inspur_his (
  budgetid NUMBER,
  dayfee NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  projectver NUMBER,
  subsidyid NUMBER,
  typeid NUMBER,
  workload NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resworkload_inspur (
  budgetid NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  workload NUMBER,
  workloadid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_resworkload_inspur_his (
  budgetid NUMBER,
  fiscalnumber NUMBER,
  fiscalyear NUMBER,
  projectver NUMBER,
  workload NUMBER,
  workloadid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_riskassess (
  modifydate DATE,
  modifyperson NUMBER,
  personname VARCHAR2(500),
  remark CLOB,
  riskassessid NUMBER,
  riskid NUMBER,
  title VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_riskcharac (
  characid NUMBER,
  characvalue NUMBER,
  characvalueid VARCHAR2(500),
  datetimevalue DATE,
  intvalue NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  modulename VARCHAR2(500),
  remark CLOB,
  riskid NUMBER,
  sequencekey VARCHAR2(500),
  stringvalue VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS pj_riskinfo (
  closedate DATE,
  closepersonid NUMBER,
  aftereffectid NUMBER,
  dealstep CLOB,
  dealstrategy CLOB,
  delflag NUMBER,
  description CLOB,
  effect NUMBER,
  identifydate DATE,
  identifyperson NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  principalid NUMBER,
  projectid NUMBER,
  riskid NUMBER,
  riskprobabilityid NUMBER,
  riskstateid NUMBER,
  risktype NUMBER,
  subscribeflag NUMBER,
  timeframework VARCHAR2(500),
  title VARCHAR2(500),
  type NUMBER
);
CREATE TABLE IF NOT EXISTS pj_scorecard (
  delflag NUMBER,
  description CLOB,
  groupid NUMBER,
  inputtype NUMBER,
  itemname VARCHAR2(500),
  modifydate DATE,
  modifyperson NUMBER,
  parentscoreitemid NUMBER,
  projectid NUMBER,
  remark CLOB,
  score NUMBER DEFAULT 0,
  scoreitemid NUMBER,
  scorenumber NUMBER,
  sequencekey VARCHAR2(500),
  totalscore NUMBER,
  workpercent NUMBER
);
CREATE TABLE IF NOT EXISTS pj_scoreitemlist (
  listid NUMBER,
  listscore NUMBER,
  listvalue VARCHAR2(500),
  scoreitemid NUMBER,
  scorenumber NUMBER
);
CREATE TABLE IF NOT EXISTS pj_supreport (
  bugrate NUMBER,
  modifydate DATE,
  projectid NUMBER,
  reportname VARCHAR2(500),
  supervise VARCHAR2(500),
  supervisor VARCHAR2(500),
  supreportid NUMBER,
  userid NUMBER,
  username VARCHAR2(500),
  wrapmod NUMBER
);
CREATE TABLE IF NOT EXISTS pj_supreportitem (
  auditrecord VARCHAR2(500),
  bugdescription CLOB,
  description CLOB,
  executerecord VARCHAR2(500),
  projectid NUMBER,
  supitemid NUMBER,
  supreportid NUMBER
);
CREATE TABLE IF NOT EXISTS pj_timephase (
  completepercent NUMBER,
  delflag NUMBER,
  parentphaseid NUMBER,
  phaseid NUMBER,
  phasename VARCHAR2(500),
  phaseorstep CLOB,
  projectid NUMBER,
  sequencekey VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_transfer (
  delflag NUMBER,
  description CLOB,
  modifydate DATE,
  modifyperson NUMBER,
  projectid NUMBER,
  receivecorp VARCHAR2(500),
  transfercontent CLOB,
  transferdate VARCHAR2(500),
  transferid NUMBER,
  transfername VARCHAR2(500),
  transferway VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_transfer_his (
  delflag NUMBER,
  description CLOB,
  modifydate DATE,
  modifyperson NUMBER,
  projectid NUMBER,
  projectver NUMBER,
  receivecorp VARCHAR2(500),
  transfercontent CLOB,
  transferdate VARCHAR2(500),
  transferid NUMBER,
  transfername VARCHAR2(500),
  transferway VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS pj_virtual_res (
  planenddate DATE,
  planstartdate DATE,
  assignmentpercent NUMBER,
  vrpercent NUMBER,
  employeecode VARCHAR2(200),
  delflag NUMBER,
  departmentid NUMBER,
  name VARCHAR2(500),
  projectid NUMBER,
  restype NUMBER,
  teamname VARCHAR2(500),
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS publish_baseinfo (
  classid NUMBER,
  crtdate DATE,
  crtuserid NUMBER,
  delflag NUMBER,
  departmentid NUMBER,
  description CLOB,
  modifydate DATE,
  modifyperson NUMBER,
  objectid NUMBER,
  ptype NUMBER,
  publishcode VARCHAR2(500) COLLATE utf8mb4_bin,
  publishid NUMBER,
  publishname VARCHAR2(500),
  stat NUMBER,
  statid NUMBER,
  userid NUMBER,
  username VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS tk_baseinfo_his_ev (
  completepercent NUMBER,
  delflag NUMBER,
  modifydate DATE,
  planworkload NUMBER,
  projectid NUMBER,
  sequencekey VARCHAR2(500),
  taskid NUMBER,
  taskver NUMBER,
  timesheetflag NUMBER
);
CREATE TABLE IF NOT EXISTS etl_dpt_depart (
  delflag NUMBER,
  departmentid NUMBER,
  departmentname VARCHAR2(500),
  dptlevel NUMBER,
  sequencekey VARCHAR2(500)
);

INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'ASSESSTEMPLATEID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='ASSESSTEMPLATEID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'ENGMODID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='ENGMODID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'LEVELITEMID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='LEVELITEMID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'SUBSYSTEMID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='SUBSYSTEMID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'accidentID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='accidentID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'addressid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='addressid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'budgetID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='budgetID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'cfg_qtystatusid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='cfg_qtystatusid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'contractRecordID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='contractRecordID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'grpid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='grpid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'initdetailid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='initdetailid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'initriskid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='initriskid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'interestID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='interestID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'kpiid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='kpiid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'maintainid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='maintainid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'meetcommid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='meetcommid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'msgID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='msgID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_bugmatrix',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_bugmatrix');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_bugstatid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_bugstatid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_qtychangeid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_qtychangeid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_qtyimproveid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_qtyimproveid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_qtymediaid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_qtymediaid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_qtyreportid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_qtyreportid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_qtyriskid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_qtyriskid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_qytstatusid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_qytstatusid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_supreportid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_supreportid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_timephaseid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_timephaseid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pmassignmentid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pmassignmentid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'problemID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='problemID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'problemProcessID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='problemProcessID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'productcostid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='productcostid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'publishid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='publishid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'qualityid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='qualityid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'riskassessid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='riskassessid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'riskid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='riskid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'scorenumber',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='scorenumber');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'subsidyid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='subsidyid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'transferID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='transferID');

-- 范围/完成矩阵(MatrixManageDAO)按任务表的列读写 tk_taskscopeinfo(_his)
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS assessver NUMBER;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS completepercent NUMBER;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS description CLOB;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS milestoneortask NUMBER;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS mspwbsid NUMBER;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS scopecomplex VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS scopepriority VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS scopestatus NUMBER;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS scopetype NUMBER;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS sequencekey VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS subsystemid1 VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS subsystemid2 VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS tasktypeid NUMBER;
ALTER TABLE tk_taskscopeinfo ADD COLUMN IF NOT EXISTS unitnumber NUMBER;
-- 矩阵保存的任务行不写 delflag/completepercent/actualworkload，读取时按 delflag=0 过滤并按数解析：与 tk_baseinfo 一样从0开始
ALTER TABLE tk_taskscopeinfo ALTER COLUMN delflag SET DEFAULT 0, ALTER COLUMN completepercent SET DEFAULT 0, ALTER COLUMN actualworkload SET DEFAULT 0;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS assessver NUMBER;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS completepercent NUMBER;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS description CLOB;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS milestoneortask NUMBER;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS mspwbsid NUMBER;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS scopecomplex VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS scopepriority VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS scopestatus NUMBER;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS scopetype NUMBER;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS sequencekey VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS subsystemid1 VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS subsystemid2 VARCHAR2(200);
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS tasktypeid NUMBER;
ALTER TABLE tk_taskscopeinfo_his ADD COLUMN IF NOT EXISTS unitnumber NUMBER;
-- 项目审计报告的审计项(树: parentsupitemid=0 为一级; 排序码每级四位, 一级从1000起; 说明为项的编号, 新增审计项按此续编)
INSERT INTO cfg_supitem(supitemid,itemname,parentsupitemid,sequencekey,impitem,description,delflag) VALUES(1,'计划管理',0,'1000','1','1',0);
INSERT INTO cfg_supitem(supitemid,itemname,parentsupitemid,sequencekey,impitem,description,delflag) VALUES(2,'计划评审',1,'10000001','1','1.1',0);
INSERT INTO cfg_supitem(supitemid,itemname,parentsupitemid,sequencekey,impitem,description,delflag) VALUES(3,'配置管理',0,'1001','0','2',0);
INSERT INTO uidgenerator(uidname,uidvalue) VALUES('supitemid',3);
-- 控制面板的观测指标，编号与 CMMI 报告（CMMIReport.getControlPanel）写入的相同（4、14、15 无画面读取）
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(1,'BCWS(计划完成预算)');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(2,'BCWP(实际完成预算)');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(3,'ACWP(实际成本)');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(5,'期初点数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(6,'期间变化点数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(7,'本期需求变更率');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(8,'累计需求变更率');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(9,'本期计划完成数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(10,'本期按时完成数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(11,'本期延迟完成数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(12,'本期需要完成数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(13,'延迟到下期的任务数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(16,'配置变更-本期需求变更率');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(17,'期初员工人数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(18,'期间离职人数');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(19,'人员流失率');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(20,'本期正常工时总计');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(21,'期间加班工时总计');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(22,'本期加班率');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(23,'需求-待解决');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(24,'需求-关闭');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(25,'设计-待解决');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(26,'设计-关闭');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(27,'编码-待解决');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(28,'编码-关闭');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(29,'测试-待解决');
INSERT INTO cfg_ctlpanelitem(ctlitemid,itemname) VALUES(30,'测试-关闭');
