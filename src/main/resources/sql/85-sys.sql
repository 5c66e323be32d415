-- System administration: columns of other parts' tables as the system screens write them.
ALTER TABLE cfg_charac MODIFY COLUMN datatype VARCHAR2(20);
ALTER TABLE cfg_charac MODIFY COLUMN inputtype VARCHAR2(20);
-- the dictionaries of 60-system.sql are shown on every platform
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 101, 0, 5 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=101 AND tabletype=5);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 102, 0, 5 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=102 AND tabletype=5);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 103, 0, 5 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=103 AND tabletype=5);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 104, 0, 5 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=104 AND tabletype=5);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 105, 0, 5 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=105 AND tabletype=5);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 106, 0, 5 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=106 AND tabletype=5);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT id, 0, 5 FROM cfg_dictionaryconfig c WHERE id IN (107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 135, 136, 137, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 168, 2502, 1461, 1462, 1463, 1464, 1465, 1466, 1467, 1468, 1469, 1470, 1471) AND NOT EXISTS (SELECT 1 FROM cfg_platform p WHERE p.id=c.id AND p.tabletype=5);
-- operation options: the billing and plan options the option screen reads and updates
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 1, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=1);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 2, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=2);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 3, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=3);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 4, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=4);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 5, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=5);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 6, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=6);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 7, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=7);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 8, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=8);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 9, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=9);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 10, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=10);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 11, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=11);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 12, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=12);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 13, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=13);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 21, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=21);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 22, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=22);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 23, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=23);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 24, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=24);
-- the option screen reads each of these columns as a number and stops at an empty one: 0, as the other screens read them empty
UPDATE cfg_system SET laborcostmode=nvl(laborcostmode,0), nonlaborcostmode=nvl(nonlaborcostmode,0), resourceratemode=nvl(resourceratemode,0), admintrackmode=nvl(admintrackmode,0), convertflag=nvl(convertflag,0), finmilstone=nvl(finmilstone,0),
  xtjh=nvl(xtjh,0), jhxx=nvl(jhxx,0), gcjhsg=nvl(gcjhsg,0), jhys=nvl(jhys,0), xmzysq=nvl(xmzysq,0), projectfolderaccess=nvl(projectfolderaccess,0);
-- the common settings and finance parameter screens read these as numbers and stop at an empty one: 0, as the save writes etmsource and the cost readers read an empty rate
UPDATE cfg_system SET currentunits=nvl(currentunits,0), etmsource=nvl(etmsource,0), resfeerate=nvl(resfeerate,0);
-- finance calendar: the fiscal period number format it generates from, and its dictionary names
UPDATE cfg_system SET fiscaldateformat='FY09-01' WHERE fiscaldateformat IS NULL OR fiscaldateformat='';
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(998001,'FY年-期间','','CFG_FISCAL_NUMBER_MODE','FY09-01',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(998002,'年.期间','','CFG_FISCAL_NUMBER_MODE','2009.01',0);
UPDATE cfg_system SET budgetlookaheadyears=1 WHERE budgetlookaheadyears IS NULL;
-- indicator calculation mode of portfolios, projects, subprojects and operations: 1 (indicators on), the mode the save and the indicator writer take by default
UPDATE cfg_system SET pfindicatormode=nvl(pfindicatormode,1), pjindicatormode=nvl(pjindicatormode,1), subpjindicatormode=nvl(subpjindicatormode,1), optindicatormode=nvl(optindicatormode,1);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 1001, 0, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=1001 AND tabletype=2);
ALTER TABLE cfg_riskitemlist MODIFY COLUMN listvalue VARCHAR2(512);
ALTER TABLE cfg_supitem MODIFY COLUMN delflag NUMBER DEFAULT 0;
-- indicator thresholds: the one row of system indicator settings the indicator screen reads and updates
INSERT INTO sys_indicator_cfg(indicator1,indicator2,indicator3,indicator4,indicator5,indicator6,indicator7,indicator8) SELECT 0,0,0,0,0,0,0,0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM sys_indicator_cfg);
-- message rules: the workflow message kind (66) that the workflow engines send through SystemMsgManager
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(998066,'流程','流程:流程到达时通知处理人','SYSTEM_MSG_TITLE','66',0);
-- message rules: the other message kinds, keyed and named as SystemMsgManager's constants name them; a description's
-- group before ':' is what the rule list groups by, and it hides the 成本 and 合同 groups without their modules
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES
(997010,'成本预算超过20%','成本:成本预算超过20%','SYSTEM_MSG_TITLE','10',0), (997011,'成本预算超过15%','成本:成本预算超过15%','SYSTEM_MSG_TITLE','11',0), (997012,'问题关联变更','问题关联变更','SYSTEM_MSG_TITLE','12',0),
(997013,'问题产生进度影响','问题产生进度影响','SYSTEM_MSG_TITLE','13',0), (997014,'问题产生成本影响','问题产生成本影响','SYSTEM_MSG_TITLE','14',0), (997015,'问题产生资源需求','问题产生资源需求','SYSTEM_MSG_TITLE','15',0),
(997016,'事故等级1','事故等级1','SYSTEM_MSG_TITLE','16',0), (997017,'事故等级2','事故等级2','SYSTEM_MSG_TITLE','17',0), (997018,'事故等级3','事故等级3','SYSTEM_MSG_TITLE','18',0),
(997019,'事故等级4','事故等级4','SYSTEM_MSG_TITLE','19',0), (997020,'事故等级5','事故等级5','SYSTEM_MSG_TITLE','20',0), (997021,'周报告提醒','周报告提醒','SYSTEM_MSG_TITLE','21',0),
(997022,'月报告提醒','月报告提醒','SYSTEM_MSG_TITLE','22',0), (997023,'里程碑报告','里程碑报告','SYSTEM_MSG_TITLE','23',0), (997024,'范围变更','范围变更','SYSTEM_MSG_TITLE','24',0),
(997059,'范围变更','范围变更','SYSTEM_MSG_TITLE','59',0), (997060,'范围矩阵','范围矩阵','SYSTEM_MSG_TITLE','60',0), (997027,'范围偏差度提醒','范围偏差度提醒','SYSTEM_MSG_TITLE','27',0),
(997028,'范围偏差度警告','范围偏差度警告','SYSTEM_MSG_TITLE','28',0), (997061,'进度计划阶段变更申请','进度计划阶段变更申请','SYSTEM_MSG_TITLE','61',0), (997030,'高层计划阶段开始提醒','高层计划阶段开始提醒','SYSTEM_MSG_TITLE','30',0),
(997031,'高层计划阶段结束提醒','高层计划阶段结束提醒','SYSTEM_MSG_TITLE','31',0), (997032,'高层计划进度偏差度提醒','高层计划进度偏差度提醒','SYSTEM_MSG_TITLE','32',0), (997033,'高层计划进度偏差度警告','高层计划进度偏差度警告','SYSTEM_MSG_TITLE','33',0),
(997034,'阶段里程碑完成提醒','阶段里程碑完成提醒','SYSTEM_MSG_TITLE','34',0), (997035,'阶段里程碑标志延期','阶段里程碑标志延期','SYSTEM_MSG_TITLE','35',0), (997036,'任务计划任务开始提醒','任务计划任务开始提醒','SYSTEM_MSG_TITLE','36',0),
(997037,'任务计划任务结束提醒','任务计划任务结束提醒','SYSTEM_MSG_TITLE','37',0), (997038,'任务计划变更申请','任务计划变更申请','SYSTEM_MSG_TITLE','38',0), (997039,'任务计划进度偏差度提醒','任务计划进度偏差度提醒','SYSTEM_MSG_TITLE','39',0),
(997040,'任务计划进度偏差度警告','任务计划进度偏差度警告','SYSTEM_MSG_TITLE','40',0), (997041,'成本预算偏差度提醒','成本:成本预算偏差度提醒','SYSTEM_MSG_TITLE','41',0), (997042,'成本预算偏差度警告','成本:成本预算偏差度警告','SYSTEM_MSG_TITLE','42',0),
(997043,'效益预算偏差度提醒','效益预算偏差度提醒','SYSTEM_MSG_TITLE','43',0), (997044,'效益预算偏差度警告','效益预算偏差度警告','SYSTEM_MSG_TITLE','44',0), (997045,'新的风险添加','新的风险添加','SYSTEM_MSG_TITLE','45',0),
(997046,'风险状态变更','风险状态变更','SYSTEM_MSG_TITLE','46',0), (997057,'问题状态变更','问题状态变更','SYSTEM_MSG_TITLE','57',0), (997058,'事故状态变更','事故状态变更','SYSTEM_MSG_TITLE','58',0),
(997047,'收付款变更预警','合同:收付款变更预警','SYSTEM_MSG_TITLE','47',0), (997048,'收付款提醒','合同:收付款提醒','SYSTEM_MSG_TITLE','48',0), (997049,'质保金提醒','合同:质保金提醒','SYSTEM_MSG_TITLE','49',0),
(997050,'报告生成提醒','报告生成提醒','SYSTEM_MSG_TITLE','50',0), (997051,'报告生成提醒','报告生成提醒','SYSTEM_MSG_TITLE','51',0), (997052,'资源自我管理提醒','资源自我管理提醒','SYSTEM_MSG_TITLE','52',0),
(997053,'资源分配提醒','资源分配提醒','SYSTEM_MSG_TITLE','53',0), (997054,'资源分配提醒','资源分配提醒','SYSTEM_MSG_TITLE','54',0), (997055,'权限角色变更提醒','权限角色变更提醒','SYSTEM_MSG_TITLE','55',0),
(997056,'分配客户权限提醒','分配客户权限提醒','SYSTEM_MSG_TITLE','56',0), (997063,'任务里程碑完成提醒','任务里程碑完成提醒','SYSTEM_MSG_TITLE','63',0), (997064,'任务里程碑延期提醒','任务里程碑延期提醒','SYSTEM_MSG_TITLE','64',0),
(997071,'设备审批通过','设备审批通过','SYSTEM_MSG_TITLE','71',0), (997072,'设备审批删除','设备审批删除','SYSTEM_MSG_TITLE','72',0), (997073,'设备释放提醒','设备释放提醒','SYSTEM_MSG_TITLE','73',0);
-- message rules: the kinds the code sends under bare numbers, named as their callers describe them (阶段 101 and 136, 报工 102, 权限变动 157, 缺陷 202, 维护 203)
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES (997101,'阶段里程碑逾期提醒','阶段里程碑逾期提醒','SYSTEM_MSG_TITLE','101',0),
(997136,'阶段里程碑实际日期通知','阶段里程碑实际日期通知','SYSTEM_MSG_TITLE','136',0), (997102,'报工拒绝提醒','报工拒绝提醒','SYSTEM_MSG_TITLE','102',0), (997157,'分配命名权限提醒','分配命名权限提醒','SYSTEM_MSG_TITLE','157',0),
(997202,'缺陷分配提醒','缺陷分配提醒','SYSTEM_MSG_TITLE','202',0), (997203,'维护分配提醒','维护分配提醒','SYSTEM_MSG_TITLE','203',0);
ALTER TABLE ucm_recordlink ADD COLUMN IF NOT EXISTS name VARCHAR2(255);
ALTER TABLE ucm_recordlink ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
ALTER TABLE ucm_fieldlink ADD COLUMN IF NOT EXISTS fieldid NUMBER;
ALTER TABLE ucm_fieldlink MODIFY COLUMN objectid VARCHAR2(255);
-- password policy read by the user import and the user card (false: no letter-and-digit rule)
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(998010,'密码策略','','PJ_PASSWORd_POLICY','false',0);
-- ClearQuest record types: the name and remark columns that the record-type screen writes and lists
ALTER TABLE ucm_recordinfo ADD COLUMN IF NOT EXISTS name VARCHAR2(255);
ALTER TABLE ucm_recordinfo ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
-- folder templates: a container's documents are counted and copied where delflag=0
ALTER TABLE doc_baseinfo ADD COLUMN IF NOT EXISTS delflag NUMBER DEFAULT 0;
-- the phase work-item types' key and name columns (entity_table), by which a work item's name is read (EntityUtils.getNameByID)
UPDATE entity_table SET mainid = 'id', mainname = 'name' WHERE entityid BETWEEN 151 AND 155;
-- industry components: each installed component's management function hangs under function component 101 (VocationDAO.getManageCompid),
-- a top-level node of the administrator's functions whose sequencekey its children extend (SystemUtils.addComponent)
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (101, '行业组件管理', '', 1, 0, 0, 0, '0005', 1, sysdate);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) SELECT 1, componentid, 2, 1, sysdate FROM org_functioncomponent WHERE componentid=101;
-- the simple objects' template tables simpobj_2000*: a component's simple object (etype 8) gets its tables copied from them by suffix
-- (EntityInfo.getTableSQL, where 1=2); main table: the system columns the simple-object list and edit read and write
CREATE TABLE IF NOT EXISTS simpobj_2000 (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(512),
  name VARCHAR2(512),
  description VARCHAR2(4000),
  remark VARCHAR2(4000),
  owner NUMBER,
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  departmentid NUMBER,
  projectid NUMBER,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS simpobj_2000_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS simpobj_2000_rec AS (SELECT * FROM workitem_1000_rec WHERE 1=2);
CREATE TABLE IF NOT EXISTS simpobj_2000_fileinfo AS (SELECT * FROM workitem_1000_fileinfo WHERE 1=2);
CREATE TABLE IF NOT EXISTS simpobj_2000_access AS (SELECT * FROM workitem_1000_access WHERE 1=2);
-- warning-light thresholds (cfg_indicator): the rows the code reads by id. type is the object (IndicatorDataDAO.type2type: 0 project,
-- 3 portfolio, 5 subproject, 6 operation; 1 phase, as the lookups of 结束日期偏差阈值法 read it; 2 task), indicatortype the light
-- (0 schedule, 1 cost, 2 benefit, 3 risk, ProjectSumaryDAO). A project light reads the one row of its type and light with delflag 0
-- (the others are the screen's alternatives); phases and tasks read 11/12 and 17/18 (taskScheduleEndDate), the milestone reports 13.
-- Bounds green up to 0, yellow up to 5: the values MGTableData takes without a row; the screen changes them.
INSERT INTO cfg_indicator(id, name, type, indicatortype, minrestrict, maxrestrict, minvalue, "maxvalue", defaultminvalue, defaultmaxvalue, delayvalue, defaultdelayvalue, maxdelayvalue, delflag, sort)
SELECT i.id, i.name, i.type, i.itype, 0, 100, 0, 5, 0, 5, 0, 0, 0, i.delflag, 0 FROM (
  SELECT 1 id, '工期偏差阈值法' name, 0 type, 0 itype, 0 delflag FROM dual UNION ALL SELECT 2, '结束日期偏差阈值法', 0, 0, 1 FROM dual
  UNION ALL SELECT 3, '丢失里程碑占比阈值法', 0, 0, 1 FROM dual UNION ALL SELECT 4, '基本挣值SVP', 0, 0, 1 FROM dual
  UNION ALL SELECT 5, '增补挣值SVP', 0, 0, 1 FROM dual UNION ALL SELECT 14, '控制类挣值SVP', 0, 0, 1 FROM dual
  UNION ALL SELECT 6, '成本预算偏差度', 0, 1, 0 FROM dual UNION ALL SELECT 7, '基本挣值CVP', 0, 1, 1 FROM dual
  UNION ALL SELECT 8, '增补挣值CVP', 0, 1, 1 FROM dual UNION ALL SELECT 15, '控制类挣值CVP', 0, 1, 1 FROM dual
  UNION ALL SELECT 9, '效益预算偏差度', 0, 2, 0 FROM dual UNION ALL SELECT 16, '效益变化百分比', 0, 2, 1 FROM dual
  UNION ALL SELECT 11, '结束日期偏差阈值法', 1, 0, 0 FROM dual UNION ALL SELECT 17, '里程碑偏差天数阈值法', 1, 0, 0 FROM dual
  UNION ALL SELECT 12, '结束日期偏差阈值法', 2, 0, 0 FROM dual UNION ALL SELECT 18, '里程碑偏差天数阈值法', 2, 0, 0 FROM dual
  UNION ALL SELECT 13, '里程碑开始偏差天数', 2, 0, 0 FROM dual
  UNION ALL SELECT 21, '丢失里程碑占比阈值法', 3, 0, 0 FROM dual UNION ALL SELECT 22, '成本预算偏差度', 3, 1, 0 FROM dual
  UNION ALL SELECT 23, '效益预算偏差度', 3, 2, 0 FROM dual UNION ALL SELECT 31, '结束日期偏差阈值法', 5, 0, 0 FROM dual
  UNION ALL SELECT 41, '成本预算偏差度', 6, 1, 0 FROM dual UNION ALL SELECT 42, '效益预算偏差度', 6, 2, 0 FROM dual) i;
-- function rights the code checks by number: budget items (703, entity 45) and fee items (704, entity 46) under their headers, whose
-- sequence keys the team lists and role lists read as '703%' and '704%' (as 701 for contracts): create (FinanceAccessChecker), list
-- operations and state change of a saved item (BudgetManagerDAO/FeeManagerDAO, getWorkItemChangeStat), workflow, visitor access,
-- relation view (RelationComponentCollection); the decision roles' (type 8) department rights over them (8045x, 8046x);
-- the method template library (10108, FileManageDAO, WbstemplateService) and the deleting of defects (120202, DemandAccessCtl)
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT c.id, c.name, '', c.ctype, c.parent, 0, 0, c.seq, 1, sysdate FROM (
  SELECT 703 id, '预算项' name, 7 ctype, 0 parent, '703' seq FROM dual UNION ALL SELECT 70301, '预算项新建', 7, 703, '70301' FROM dual
  UNION ALL SELECT 70302, '预算项操作', 7, 703, '70302' FROM dual UNION ALL SELECT 70303, '预算项状态变更', 7, 703, '70303' FROM dual
  UNION ALL SELECT 70304, '预算项流程', 7, 703, '70304' FROM dual UNION ALL SELECT 70305, '预算项访问权限', 7, 703, '70305' FROM dual
  UNION ALL SELECT 70306, '预算项关联', 7, 703, '70306' FROM dual
  UNION ALL SELECT 704, '费用项', 7, 0, '704' FROM dual UNION ALL SELECT 70401, '费用项新建', 7, 704, '70401' FROM dual
  UNION ALL SELECT 70402, '费用项修改', 7, 704, '70402' FROM dual UNION ALL SELECT 70403, '费用项状态变更', 7, 704, '70403' FROM dual
  UNION ALL SELECT 70404, '费用项流程', 7, 704, '70404' FROM dual UNION ALL SELECT 70405, '费用项访问权限', 7, 704, '70405' FROM dual
  UNION ALL SELECT 70406, '费用项关联', 7, 704, '70406' FROM dual UNION ALL SELECT 70407, '费用项操作', 7, 704, '70407' FROM dual
  UNION ALL SELECT 80450, '预算项部门审核', 8, 0, '80450' FROM dual UNION ALL SELECT 80451, '预算项部门浏览', 8, 0, '80451' FROM dual
  UNION ALL SELECT 80460, '费用项部门审核', 8, 0, '80460' FROM dual UNION ALL SELECT 80461, '费用项部门浏览', 8, 0, '80461' FROM dual
  UNION ALL SELECT 10108, '方法模板', 1, 0, '0006' FROM dual UNION ALL SELECT 120202, '删除缺陷', 12, 0, '120202' FROM dual) c;
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) SELECT 1, componentid, 2, 1, sysdate FROM org_functioncomponent
WHERE componentid IN (703, 704, 10108, 120202) OR componentid BETWEEN 70301 AND 70306 OR componentid BETWEEN 70401 AND 70407 OR componentid IN (80450, 80451, 80460, 80461);
