-- 合同、预算、费用、成本，资源团队，设备的表
-- 由 scripts/db.sh 在 sql_mode=ORACLE 下按文件名顺序加载。
CREATE TABLE IF NOT EXISTS fin_cbs_baseinfo (
  contractid NUMBER,
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(255),
  name VARCHAR2(255),
  contractcode VARCHAR2(255) COLLATE utf8mb4_bin,
  contractname VARCHAR2(255),
  contractsortid NUMBER,
  contracttypeid NUMBER,
  parentcontractid NUMBER,
  sequencekey VARCHAR2(255),
  levela NUMBER,
  projectid NUMBER,
  taskid NUMBER,
  departmentid NUMBER,
  a_part VARCHAR2(255),
  b_part VARCHAR2(255),
  area VARCHAR2(255),
  calling VARCHAR2(255),
  enduser VARCHAR2(255),
  subscribedate DATE,
  subscribename VARCHAR2(255),
  currencyrate NUMBER,
  origialcapital NUMBER,
  sumfee NUMBER,
  totalcurrent NUMBER,
  finstatus NUMBER,
  objstat NUMBER,
  objtype NUMBER,
  owner NUMBER,
  assignto VARCHAR2(255),
  assigndate DATE,
  description VARCHAR2(4000),
  remark VARCHAR2(4000),
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS contract_field (
  itemid NUMBER
);
CREATE TABLE IF NOT EXISTS fin_cbs_baseinfo_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser VARCHAR2(255),
  opname VARCHAR2(255),
  opresult VARCHAR2(255)
);
-- 合同计划/实际收付款的月度汇总(合同指标定时任务 AnalyseContractInfo 每次重建; paytype 1 计划, 2 实际)
CREATE TABLE IF NOT EXISTS rpt_cbs_rec (
  contractid NUMBER,
  paytype NUMBER,
  years VARCHAR2(4),
  months VARCHAR2(2),
  quarters VARCHAR2(1),
  money NUMBER,
  recdate DATE,
  hisver NUMBER
);
CREATE TABLE IF NOT EXISTS fin_cbs_track (
  eventid NUMBER,
  contractid NUMBER,
  eventname VARCHAR2(255) COLLATE utf8mb4_bin,
  description VARCHAR2(4000),
  plandate DATE,
  planfee NUMBER,
  planpercent NUMBER,
  forecastdate DATE,
  forecastfee NUMBER,
  forecastpercent NUMBER,
  actualdate DATE,
  actualfee NUMBER,
  actualpercent NUMBER,
  warpfee NUMBER,
  sumwarpfee NUMBER,
  sumwarppercent NUMBER,
  relproject VARCHAR2(255),
  relmilestone NUMBER,
  reldelay NUMBER,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS fin_cbs_track_actual (
  uuid VARCHAR2(255) DEFAULT sys_guid(),
  eventid NUMBER,
  actualdate DATE,
  actualfee NUMBER,
  actualpercent NUMBER,
  description VARCHAR2(4000),
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS fin_cbs_track_his (
  contractid NUMBER,
  contractver NUMBER,
  eventid NUMBER,
  eventname VARCHAR2(255),
  description VARCHAR2(4000),
  plandate DATE,
  planfee NUMBER,
  planpercent NUMBER,
  forecastdate DATE,
  forecastfee NUMBER,
  forecastpercent NUMBER,
  actualdate DATE,
  actualfee NUMBER,
  actualpercent NUMBER,
  warpfee NUMBER,
  sumwarpfee NUMBER,
  sumwarppercent NUMBER,
  relproject VARCHAR2(255),
  relmilestone NUMBER,
  reldelay NUMBER,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS fin_cbs_wbs_relation (
  contractid NUMBER,
  projectid NUMBER
);
CREATE TABLE IF NOT EXISTS fin_contractaccess (
  contractid NUMBER,
  roleid NUMBER,
  userid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS fin_contractcharac (
  contractid NUMBER,
  characid NUMBER,
  characvalueid VARCHAR2(255),
  stringvalue VARCHAR2(4000),
  intvalue NUMBER,
  datetimevalue DATE,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS budgetdetails (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(255),
  name VARCHAR2(255),
  projectid NUMBER,
  phaseid NUMBER,
  stageid NUMBER,
  costtype VARCHAR2(255),
  costsubject VARCHAR2(255),
  resourcestype VARCHAR2(255),
  money NUMBER,
  price NUMBER,
  count NUMBER,
  occurdate DATE,
  pri NUMBER,
  opener VARCHAR2(255),
  opendate DATE,
  closer VARCHAR2(255),
  closedate DATE,
  reqstartdate DATE,
  reqfinishdate DATE,
  reqworktime NUMBER,
  planstartdate DATE,
  planfinishdate DATE,
  planworktime NUMBER,
  actualstartdate DATE,
  actualfinishdate DATE,
  actualworktime NUMBER,
  completepercent NUMBER,
  departmentid NUMBER,
  objstat NUMBER,
  objtype NUMBER,
  owner NUMBER,
  assignto VARCHAR2(255),
  assigndate DATE,
  description VARCHAR2(4000),
  remark VARCHAR2(4000),
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS budgetdetails_field (
  itemid NUMBER
);
CREATE TABLE IF NOT EXISTS budgetdetails_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser VARCHAR2(255),
  opname VARCHAR2(255),
  opresult VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS budgetdetails_access (
  id NUMBER,
  roleid NUMBER,
  userid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS feedetails (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(255),
  name VARCHAR2(255),
  projectid NUMBER,
  phaseid NUMBER,
  stageid NUMBER,
  costtype VARCHAR2(255),
  costsubject VARCHAR2(255),
  resourcestype VARCHAR2(255),
  money NUMBER,
  price NUMBER,
  count NUMBER,
  occurdate DATE,
  pri NUMBER,
  opener VARCHAR2(255),
  opendate DATE,
  closer VARCHAR2(255),
  closedate DATE,
  reqstartdate DATE,
  reqfinishdate DATE,
  reqworktime NUMBER,
  planstartdate DATE,
  planfinishdate DATE,
  planworktime NUMBER,
  actualstartdate DATE,
  actualfinishdate DATE,
  actualworktime NUMBER,
  completepercent NUMBER,
  departmentid NUMBER,
  objstat NUMBER,
  objtype NUMBER,
  owner NUMBER,
  assignto VARCHAR2(255),
  assigndate DATE,
  description VARCHAR2(4000),
  remark VARCHAR2(4000),
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS feedetails_field (
  itemid NUMBER
);
CREATE TABLE IF NOT EXISTS feedetails_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser VARCHAR2(255),
  opname VARCHAR2(255),
  opresult VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS feedetails_access (
  id NUMBER,
  roleid NUMBER,
  userid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS cfg_costtype (
  costid NUMBER,
  name VARCHAR2(255),
  feerate NUMBER,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_financeaccountpara (
  paraid VARCHAR2(255),
  financetypeid NUMBER,
  parentfinancetypeid NUMBER,
  name VARCHAR2(255),
  sequencekey VARCHAR2(255),
  fid VARCHAR2(255),
  pid VARCHAR2(255),
  costname VARCHAR2(255),
  costfeerate NUMBER,
  feerate NUMBER,
  fixfee NUMBER,
  labor NUMBER,
  payback NUMBER,
  fiscal NUMBER,
  ismodify NUMBER,
  remark VARCHAR2(4000),
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS pj_financebudget (
  projectid NUMBER,
  taskid NUMBER,
  paraid VARCHAR2(255),
  financetypeid NUMBER,
  benefitid NUMBER,
  fiscalyear NUMBER,
  fiscalnumber NUMBER,
  planbudget NUMBER,
  actualbudget NUMBER,
  actualbudgetunit NUMBER,
  actualfeerate NUMBER,
  feerate NUMBER,
  budgetunit VARCHAR2(255),
  draftflag NUMBER,
  sequencekey VARCHAR2(255),
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS pj_financebudget_his (
  projectid NUMBER,
  projectver NUMBER,
  taskid NUMBER,
  paraid VARCHAR2(255),
  financetypeid NUMBER,
  fiscalyear NUMBER,
  fiscalnumber NUMBER,
  planbudget NUMBER,
  actualbudget NUMBER
);
CREATE TABLE IF NOT EXISTS pj_budget (
  projectid NUMBER,
  benefitid NUMBER,
  stageid NUMBER,
  financetypeid NUMBER,
  costtype VARCHAR2(255),
  costsubject VARCHAR2(255),
  resourcestype VARCHAR2(255),
  count NUMBER,
  planbudget NUMBER,
  occurdate DATE,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS pj_budget_his (
  projectid NUMBER,
  projectver NUMBER,
  stageid NUMBER,
  costtype VARCHAR2(255),
  costsubject VARCHAR2(255),
  resourcestype VARCHAR2(255),
  count NUMBER,
  planbudget NUMBER,
  occurdate DATE
);
CREATE TABLE IF NOT EXISTS pj_financerefence (
  financerefid NUMBER,
  projectid NUMBER,
  financetypeid NUMBER,
  paraid NUMBER,
  isused NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS res_rate (
  resourcetypeid NUMBER,
  startyear NUMBER,
  startnumber NUMBER,
  endyear NUMBER,
  endnumber NUMBER,
  hourrate NUMBER,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS res_team (
  teamid NUMBER,
  teamname VARCHAR2(255),
  departmentid NUMBER,
  description VARCHAR2(4000),
  isinside NUMBER,
  crtuserid NUMBER,
  crtdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS res_teamaccess (
  teamid NUMBER,
  roleid NUMBER,
  userid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS res_teamcharac (
  teamid NUMBER,
  characid NUMBER,
  characvalueid NUMBER,
  stringvalue VARCHAR2(4000),
  intvalue NUMBER,
  datetimevalue DATE,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS res_teammember (
  teammemberid NUMBER,
  teamid NUMBER,
  userid NUMBER,
  userstart DATE,
  userend DATE,
  todayokuse NUMBER,
  currentweekokuse NUMBER,
  nextweekokuse NUMBER,
  nextmonthokuse NUMBER,
  next3monthokuse NUMBER,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS res_teamqueue (
  projectid NUMBER,
  userid NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS pj_requirement (
  requirementid NUMBER,
  projectid NUMBER,
  resourcetypeid NUMBER,
  headcount NUMBER,
  assignmentpercent NUMBER,
  planstartdate DATE,
  planenddate DATE,
  forecaststartdate DATE,
  forecastenddate DATE,
  matchstatus NUMBER,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS pj_requirecharac (
  requirementid NUMBER,
  characid NUMBER,
  characvalueid VARCHAR2(255),
  stringvalue VARCHAR2(4000),
  intvalue NUMBER,
  datetimevalue DATE,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS pj_assignment (
  assignmentid NUMBER,
  requirementid NUMBER,
  projectid NUMBER,
  teamid NUMBER,
  userid NUMBER,
  assignmentpercent NUMBER,
  planstartdate DATE,
  planenddate DATE,
  forecaststartdate DATE,
  forecastenddate DATE,
  actualstartdate DATE,
  actualenddate DATE,
  approvalstatus NUMBER,
  submitstatus NUMBER DEFAULT 1,
  ismatch NUMBER,
  modifystartdate DATE,
  modifyenddate DATE,
  modifypercent NUMBER DEFAULT 0,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS eq_typeinfo (
  eqtypeid NUMBER,
  eqtypename VARCHAR2(255) COLLATE utf8mb4_bin,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS eq_modelinfo (
  eqmodelid NUMBER,
  eqmodelname VARCHAR2(255),
  eqtypeid NUMBER,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS eq_equipmentgroupinfo (
  equipmentgroupid NUMBER,
  equipmentgroupname VARCHAR2(255) COLLATE utf8mb4_bin,
  departmentid NUMBER,
  description VARCHAR2(4000),
  crtuserid NUMBER,
  crtdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS eq_equipmentaccess (
  equipmentgroupid NUMBER,
  roleid NUMBER,
  userid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS eq_equipmentinfo (
  equipmentid NUMBER,
  equipmentname VARCHAR2(255),
  equipmentcode VARCHAR2(255),
  equipmentgroupid NUMBER,
  equipmenttype NUMBER,
  equipmentmodel NUMBER,
  departmentid NUMBER,
  description VARCHAR2(4000),
  initvalue NUMBER,
  surplusvalue NUMBER,
  startdate DATE,
  managerflag NUMBER,
  "repeat" NUMBER,
  crtuserid NUMBER,
  crtdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS eq_rate (
  rateid NUMBER,
  equipmentid NUMBER,
  startyear NUMBER,
  startnumber NUMBER,
  endyear NUMBER,
  endnumber NUMBER,
  hourrate NUMBER,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS eq_pjinfo (
  eqreqid NUMBER,
  equipmentid NUMBER,
  projectid NUMBER,
  startdate DATE,
  finishdate DATE,
  mindate DATE,
  maxdate DATE,
  stat NUMBER,
  crtuserid NUMBER,
  crtdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS eq_pjremark (
  equipmentid NUMBER,
  projectid NUMBER,
  userid NUMBER,
  markdate DATE,
  remark VARCHAR2(4000)
);
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'benefitid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='benefitid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'contractid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='contractid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'eqmodelid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='eqmodelid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'eqreqid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='eqreqid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'eqtypeid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='eqtypeid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'equipmentgroupid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='equipmentgroupid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'equipmentid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='equipmentid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'eventid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='eventid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_assignmentid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_assignmentid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'pj_requirementid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='pj_requirementid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'rateid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='rateid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'teamid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='teamid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'teammemberid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='teammemberid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'workitemid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='workitemid');
-- 缺省科目体系(paraid 0)的两个成本科目: 实际成本录入按科目读写, 只列出类别 labor 为 1 人工/2 材料/4 其他(差旅)/8 设备 的科目
INSERT INTO cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,feerate,fixfee,labor,payback,fiscal,ismodify,remark,delflag)
SELECT '0',1,0,'人工成本','0001',0,0,1,0,0,1,'',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_financeaccountpara WHERE financetypeid=1);
INSERT INTO cfg_financeaccountpara(paraid,financetypeid,parentfinancetypeid,name,sequencekey,feerate,fixfee,labor,payback,fiscal,ismodify,remark,delflag)
SELECT '0',2,0,'差旅费','0002',0,0,4,0,0,1,'',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_financeaccountpara WHERE financetypeid=2);
-- 合同模块的功能组件，授予系统管理员角色（合同列表按用户的合同组件权限取数）；
-- 组件类型 7（财务角色类型）、挂在组 701 下：合同角色、合同流程的权限域按 componenttype=7 与 701 取；
-- 合同基本信息可挂附件(ifattach 1)：文件柜为合同选信息对象时列出 ifattach=1 的合同组件
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 701, '合同', '', 7, 0, 0, 0, '701', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=701);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, ifattach, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 70101, '合同基本信息', '', 7, 701, 1, 0, 0, '70101', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=70101);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 70102, '合同权限', '', 7, 701, 0, 0, '70102', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=70102);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 70103, '合同收款', '', 7, 701, 0, 0, '70103', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=70103);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate)
SELECT 1, componentid, 2, 1, sysdate FROM org_functioncomponent c WHERE componentid IN (70101,70102,70103)
AND NOT EXISTS (SELECT 1 FROM org_roleaccess a WHERE a.roleid=1 AND a.componentid=c.componentid);
-- 设备模块的功能组件，授予系统管理员角色（设备池列表、类型、费率按组件权限显示）
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 80141, '设备资源管理', '', 0, 0, 0, 0, '0801', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=80141);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 140101, '设备池新建', '', 0, 80141, 0, 0, '08010001', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=140101);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 140102, '设备池删除', '', 0, 80141, 0, 0, '08010002', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=140102);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 140103, '设备池查看', '', 0, 80141, 0, 0, '08010003', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=140103);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 140301, '设备费率', '', 0, 80141, 0, 0, '08010004', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=140301);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT 140401, '设备类型', '', 0, 80141, 0, 0, '08010005', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=140401);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate)
SELECT 1, componentid, 2, 1, sysdate FROM org_functioncomponent c WHERE componentid IN (80141,140101,140102,140103,140301,140401)
AND NOT EXISTS (SELECT 1 FROM org_roleaccess a WHERE a.roleid=1 AND a.componentid=c.componentid);
-- Data import tools (contract import) and the contract screens: the currencies of CFG_MONEY_TYPE; the 币种 column matches their names
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 998101, '人民币', '', 'CFG_MONEY_TYPE', '1', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paraid=998101);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 998102, '美元', '', 'CFG_MONEY_TYPE', '2', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paraid=998102);
