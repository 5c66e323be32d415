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
-- the other function rights the code checks by number (AccessChecker and the checkers over it, the DAOs' SQL, the file cabinet's
-- form and folder ids, the message board's module rights), each under the header its id's prefix names (id/100, as 703 for 70301),
-- sequence key the id, type the role type of its first digits (componentid/10000: 2 personal, 3 portfolio, 4 project, 5 department,
-- 6 resource team, 7 contract, 8 decision, 9 subproject, 10 operation, 12 request), the role screen's tree of that type;
-- the headers make the tree reach them, 308, 415 and 1015 also the status rows of 85-wbsproj.sql. Named from the code's comments,
-- constants and folder names; the demand and work item headers 1201-1219 and 42401-42490 are the rows the work item publish
-- renames after its entity (WorkitemConfiguration). The report groups sit under 80513, whose children StdReportDAO lists;
-- the equipment rights beside their rows of 45-finance.sql under 80141.
-- Not here: components the program makes itself (work items, simple objects, industry components, reports: EntityComponent,
-- SystemUtils, ComponentCreator, ids by entity), and the document rights 410001-410010, which are form domains of entity 41.
CREATE TEMPORARY TABLE fc_rights (id NUMBER, name VARCHAR2(255), ctype NUMBER, parent NUMBER, seq VARCHAR2(255));
INSERT INTO fc_rights(id, name, ctype, parent, seq) VALUES
(703,'预算项',7,0,'703'), (70301,'预算项新建',7,703,'70301'), (70302,'预算项操作',7,703,'70302'), (70303,'预算项状态变更',7,703,'70303'), (70304,'预算项流程',7,703,'70304'),
(70305,'预算项访问权限',7,703,'70305'), (70306,'预算项关联',7,703,'70306'), (704,'费用项',7,0,'704'), (70401,'费用项新建',7,704,'70401'), (70402,'费用项修改',7,704,'70402'),
(70403,'费用项状态变更',7,704,'70403'), (70404,'费用项流程',7,704,'70404'), (70405,'费用项访问权限',7,704,'70405'), (70406,'费用项关联',7,704,'70406'),
(70407,'费用项操作',7,704,'70407'), (80450,'预算项部门审核',8,804,'80450'), (80451,'预算项部门浏览',8,804,'80451'), (80460,'费用项部门审核',8,804,'80460'),
(80461,'费用项部门浏览',8,804,'80461'), (10108,'方法模板',1,0,'0006'), (120202,'删除缺陷',12,1202,'120202');
INSERT INTO fc_rights(id, name, ctype, parent, seq) VALUES
(102,'组织',1,0,'102'), (10202,'资源主页',1,102,'10202'), (10204,'部门主页',1,102,'10204'), (10208,'项目树修改',1,102,'10208'), (201,'个人',2,0,'201'),
(20102,'个人功能(20102)',2,201,'20102'), (20103,'个人功能(20103)',2,201,'20103'), (20104,'个人功能(20104)',2,201,'20104'), (202,'个人',2,0,'202'),
(20201,'个人功能(20201)',2,202,'20201'), (204,'项目',2,0,'204'), (20402,'日常运作',2,204,'20402'), (205,'流程',2,0,'205'), (20501,'流程审批者',2,205,'20501'),
(206,'工时',2,0,'206'), (20601,'Excel工时表',2,206,'20601'), (301,'基本信息',3,0,'301'), (30101,'项目组合主页',3,301,'30101'), (302,'预算',3,0,'302'),
(30201,'成本',3,302,'30201'), (30202,'收益',3,302,'30202'), (30203,'人头',3,302,'30203'), (30214,'文档表单19',3,302,'30214'), (304,'文档',3,0,'304'),
(30424,'过程审计',3,304,'30424'), (305,'风险问题',3,0,'305'), (30501,'风险',3,305,'30501'), (30502,'问题',3,305,'30502'), (30512,'质量不符合项',3,305,'30512'),
(307,'流程',3,0,'307'), (30701,'流程',3,307,'30701'), (308,'状态',3,0,'308'), (309,'文档表单',3,0,'309'), (30901,'文档表单23',3,309,'30901'),
(310,'平衡记分',3,0,'310'), (31001,'平衡记分',3,310,'31001'), (312,'范围',3,0,'312'), (31202,'范围矩阵',3,312,'31202'), (31203,'文档表单6',3,312,'31203'),
(31204,'变更',3,312,'31204'), (313,'估算',3,0,'313'), (31301,'资源费用估算',3,313,'31301'), (31302,'风险评估',3,313,'31302'), (314,'计划',3,0,'314'),
(31402,'高层计划',3,314,'31402'), (401,'基本信息',4,0,'401'), (40101,'项目主页',4,401,'40101'), (40103,'背景及定义',4,401,'40103'), (40104,'进展跟踪',4,401,'40104'),
(402,'计划',4,0,'402'), (40200,'资源负载统计',4,402,'40200'), (40202,'高层计划',4,402,'40202'), (40203,'任务分解',4,402,'40203'), (40206,'干系人期待',4,402,'40206'),
(40207,'项目假设',4,402,'40207'), (40208,'范围矩阵',4,402,'40208'), (40209,'资源费用估算',4,402,'40209'), (40213,'风险评估',4,402,'40213'),
(40214,'文档表单23',4,402,'40214'), (40215,'收益分析',4,402,'40215'), (40218,'组织结构',4,402,'40218'), (40220,'文档表单19',4,402,'40220'), (403,'预算',4,0,'403'),
(40301,'成本',4,403,'40301'), (40302,'收益',4,403,'40302'), (40303,'人头',4,403,'40303'), (404,'跟踪',4,0,'404'), (40401,'资源',4,404,'40401'),
(40410,'触点',4,404,'40410'), (40411,'成本预算',4,404,'40411'), (40415,'实际成本',4,404,'40415'), (40416,'文档表单6',4,404,'40416'), (40417,'风险提醒',4,404,'40417'),
(40418,'订阅风险',4,404,'40418'), (40419,'问题',4,404,'40419'), (40420,'事故',4,404,'40420'), (40424,'过程审计',4,404,'40424'), (405,'风险与报告',4,0,'405'),
(40501,'风险',4,405,'40501'), (40511,'报告上传',4,405,'40511'), (40512,'报告删除',4,405,'40512'), (406,'质量',4,0,'406'), (40601,'质量不符合项',4,406,'40601'),
(407,'变更',4,0,'407'), (40701,'变更',4,407,'40701'), (408,'平衡记分',4,0,'408'), (40801,'平衡记分',4,408,'40801'), (409,'资源',4,0,'409'),
(40903,'项目列表',4,409,'40903'), (40906,'资源管理',4,409,'40906'), (413,'流程',4,0,'413'), (41301,'流程',4,413,'41301'), (415,'状态',4,0,'415'),
(418,'文档状态',4,0,'418'), (424,'工作项',4,0,'424'), (42401,'风险',4,424,'42401'), (42402,'问题',4,424,'42402'), (42403,'需求',4,424,'42403'),
(42404,'变更',4,424,'42404'), (42405,'缺陷',4,424,'42405'), (42406,'维护',4,424,'42406'), (42481,'工作项1',4,424,'42481'), (42482,'工作项2',4,424,'42482'),
(42483,'工作项3',4,424,'42483'), (42484,'工作项4',4,424,'42484'), (42485,'工作项5',4,424,'42485'), (42486,'工作项6',4,424,'42486'), (42487,'工作项7',4,424,'42487'),
(42488,'工作项8',4,424,'42488'), (42489,'工作项9',4,424,'42489'), (42490,'工作项10',4,424,'42490'), (425,'需求',4,0,'425'), (42502,'项目缺陷',4,425,'42502'),
(42503,'工作量评估',4,425,'42503'), (42531,'项目维护',4,425,'42531'), (428,'文件夹',4,0,'428'), (42801,'项目文件夹',4,428,'42801'), (441,'设备',4,0,'441'),
(44111,'设备',4,441,'44111'), (501,'工时',5,0,'501'), (50105,'部门工时审核',5,501,'50105'), (604,'工时',6,0,'604'), (60401,'工时审核',6,604,'60401'),
(70104,'合同流程',7,701,'70104'), (70105,'合同访问权限',7,701,'70105'), (801,'部门汇总',8,0,'801'), (80101,'部门项目',8,801,'80101'), (80105,'部门日常运作',8,801,'80105'),
(80106,'部门请求',8,801,'80106'), (802,'部门汇总',8,0,'802'), (80202,'部门工时审核',8,802,'80202'), (803,'部门汇总',8,0,'803'), (80301,'部门资源组',8,803,'80301'),
(804,'部门汇总',8,0,'804'), (80401,'部门合同',8,804,'80401'), (805,'报表',8,0,'805'), (80513,'报表组',8,805,'80513'), (80511,'报表组1',8,80513,'80511'),
(80516,'报表组2',8,80513,'80516'), (80517,'报表组3',8,80513,'80517'), (80518,'报表组4',8,80513,'80518'), (80532,'报表组5',8,80513,'80532'),
(80523,'报表组6',8,80513,'80523'), (80541,'报表组7',8,80513,'80541'), (80542,'报表组8',8,80513,'80542'), (80543,'报表组9',8,80513,'80543'),
(80544,'报表组10',8,80513,'80544'), (902,'计划',9,0,'902'), (90201,'任务计划',9,902,'90201'), (904,'跟踪',9,0,'904'), (90417,'风险提醒',9,904,'90417'),
(90418,'订阅风险',9,904,'90418'), (90419,'问题',9,904,'90419'), (905,'风险',9,0,'905'), (90501,'风险',9,905,'90501'), (908,'平衡记分',9,0,'908'),
(90801,'平衡记分',9,908,'90801'), (909,'工时',9,0,'909'), (90901,'工时',9,909,'90901'), (918,'文档状态',9,0,'918'), (1002,'计划',10,0,'1002'),
(100201,'任务计划',10,1002,'100201'), (100209,'资源费用估算',10,1002,'100209'), (1003,'预算',10,0,'1003'), (100301,'成本',10,1003,'100301'),
(100302,'收益',10,1003,'100302'), (100303,'人头',10,1003,'100303'), (1004,'跟踪',10,0,'1004'), (100401,'资源',10,1004,'100401'),
(100411,'成本预算',10,1004,'100411'), (100415,'实际成本',10,1004,'100415'), (100417,'风险提醒',10,1004,'100417'), (100418,'订阅风险',10,1004,'100418'),
(100419,'问题',10,1004,'100419'), (1005,'风险',10,0,'1005'), (100501,'风险',10,1005,'100501'), (1008,'平衡记分',10,0,'1008'), (100801,'平衡记分',10,1008,'100801'),
(1009,'工时',10,0,'1009'), (100901,'工时',10,1009,'100901'), (1013,'流程',10,0,'1013'), (101301,'流程',10,1013,'101301'), (1015,'状态',10,0,'1015'),
(1018,'文档状态',10,0,'1018'), (1021,'维护',10,0,'1021'), (102111,'维护',10,1021,'102111'), (1041,'设备',10,0,'1041'), (104111,'设备',10,1041,'104111'),
(1201,'变更',12,0,'1201'), (120101,'新建变更',12,1201,'120101'), (120102,'删除变更',12,1201,'120102'), (120103,'显示变更',12,1201,'120103'),
(120104,'变更关联',12,1201,'120104'), (120105,'变更流程',12,1201,'120105'), (120106,'变更历史纪录',12,1201,'120106'), (1202,'缺陷',12,0,'1202'),
(120201,'新建缺陷',12,1202,'120201'), (120203,'显示缺陷',12,1202,'120203'), (120204,'缺陷关联',12,1202,'120204'), (120205,'缺陷流程',12,1202,'120205'),
(120206,'缺陷历史纪录',12,1202,'120206'), (1203,'维护',12,0,'1203'), (120301,'新建维护',12,1203,'120301'), (120302,'删除维护',12,1203,'120302'),
(120303,'显示维护',12,1203,'120303'), (120304,'维护关联',12,1203,'120304'), (120305,'维护流程',12,1203,'120305'), (120306,'维护历史纪录',12,1203,'120306'),
(1205,'问题',12,0,'1205'), (120501,'新建问题',12,1205,'120501'), (120502,'删除问题',12,1205,'120502'), (120503,'显示问题',12,1205,'120503'),
(120504,'问题关联',12,1205,'120504'), (120505,'问题流程',12,1205,'120505'), (120506,'问题历史纪录',12,1205,'120506'), (1204,'发布',12,0,'1204'),
(120401,'新建发布',12,1204,'120401'), (120402,'删除发布',12,1204,'120402'), (120403,'查看发布',12,1204,'120403'), (120404,'发布关联',12,1204,'120404'),
(120405,'发布流程',12,1204,'120405'), (1206,'任务单',12,0,'1206'), (120601,'新建任务单',12,1206,'120601'), (120602,'删除任务单',12,1206,'120602'),
(120603,'查看任务单',12,1206,'120603'), (120604,'显示任务单',12,1206,'120604'), (1208,'风险',12,0,'1208'), (120801,'新建风险',12,1208,'120801'),
(120802,'删除风险',12,1208,'120802'), (120803,'显示风险',12,1208,'120803'), (1209,'需求',12,0,'1209'), (120901,'新建需求',12,1209,'120901'),
(120902,'删除需求',12,1209,'120902'), (120903,'显示需求',12,1209,'120903'), (1210,'工作项1',12,0,'1210'), (121001,'新建工作项1',12,1210,'121001'),
(121002,'删除工作项1',12,1210,'121002'), (121003,'显示工作项1',12,1210,'121003'), (1211,'工作项2',12,0,'1211'), (121101,'新建工作项2',12,1211,'121101'),
(121102,'删除工作项2',12,1211,'121102'), (121103,'显示工作项2',12,1211,'121103'), (1212,'工作项3',12,0,'1212'), (121201,'新建工作项3',12,1212,'121201'),
(121202,'删除工作项3',12,1212,'121202'), (121203,'显示工作项3',12,1212,'121203'), (1213,'工作项4',12,0,'1213'), (121301,'新建工作项4',12,1213,'121301'),
(121302,'删除工作项4',12,1213,'121302'), (121303,'显示工作项4',12,1213,'121303'), (1214,'工作项5',12,0,'1214'), (121401,'新建工作项5',12,1214,'121401'),
(121402,'删除工作项5',12,1214,'121402'), (121403,'显示工作项5',12,1214,'121403'), (1215,'工作项6',12,0,'1215'), (121501,'新建工作项6',12,1215,'121501'),
(121502,'删除工作项6',12,1215,'121502'), (121503,'显示工作项6',12,1215,'121503'), (1216,'工作项7',12,0,'1216'), (121601,'新建工作项7',12,1216,'121601'),
(121602,'删除工作项7',12,1216,'121602'), (121603,'显示工作项7',12,1216,'121603'), (1217,'工作项8',12,0,'1217'), (121701,'新建工作项8',12,1217,'121701'),
(121702,'删除工作项8',12,1217,'121702'), (121703,'显示工作项8',12,1217,'121703'), (1218,'工作项9',12,0,'1218'), (121801,'新建工作项9',12,1218,'121801'),
(121802,'删除工作项9',12,1218,'121802'), (121803,'显示工作项9',12,1218,'121803'), (1219,'工作项10',12,0,'1219'), (121901,'新建工作项10',12,1219,'121901'),
(121902,'删除工作项10',12,1219,'121902'), (121903,'显示工作项10',12,1219,'121903'), (140104,'设备列表',0,80141,'08010006'), (140105,'设备池访问权限',0,80141,'08010007'),
(140201,'设备信息',0,80141,'08010008'), (140202,'设备资源费率',0,80141,'08010009'), (140203,'设备使用',0,80141,'08010010');

-- the file status rights, ten a project type, which the file status screen renames after the statuses in paravalue order
-- (ParaManagerDAO.updateFunctionComponent; the others 未定义N) and the file cabinet checks by a file's status (FileManageDAO)
INSERT INTO fc_rights(id, name, ctype, parent, seq)
WITH RECURSIVE n(i) AS (SELECT 1 FROM dual UNION ALL SELECT i + 1 FROM n WHERE i < 10)
SELECT b.base + n.i, nvl(s.paraname, '未定义' || n.i), b.ctype, b.parent, CAST(b.base + n.i AS CHAR)
FROM n JOIN (SELECT 30411 base, 3 ctype, 304 parent FROM dual UNION ALL SELECT 41810, 4, 418 FROM dual
  UNION ALL SELECT 91810, 9, 918 FROM dual UNION ALL SELECT 101810, 10, 1018 FROM dual) b ON 1 = 1
LEFT JOIN (SELECT paraname, ROW_NUMBER() OVER (ORDER BY paravalue) rn FROM cfg_dictionarypara WHERE paratypename = 'CFG_FILE_STATUS' AND delflag = 0) s
  ON s.rn = n.i;
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
SELECT id, name, '', ctype, parent, 0, 0, seq, 1, sysdate FROM fc_rights;
-- the administrator's role has every component (00-core.sql gives it those of 00-core.sql): these too
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) SELECT 1, id, 2, 1, sysdate FROM fc_rights;
DROP TEMPORARY TABLE fc_rights;
