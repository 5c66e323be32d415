-- 项目记录: 其他部分所建表上补的列, 以及修改留痕(AuditManager)所读的表与对象类型
CREATE TABLE IF NOT EXISTS obj_tablelist (
  objecttypeid NUMBER,
  modulename VARCHAR2(100),
  tablename VARCHAR2(100),
  objectidname VARCHAR2(100)
);
CREATE TABLE IF NOT EXISTS hisaudit_field (
  objecttypeid NUMBER,
  fieldid VARCHAR2(100),
  fieldname VARCHAR2(200),
  valuetablename VARCHAR2(100),
  valueidname VARCHAR2(100),
  valuename VARCHAR2(100),
  condidname VARCHAR2(100),
  condname VARCHAR2(100)
);
CREATE TABLE IF NOT EXISTS hisaudit (
  objecttypeid NUMBER,
  objectid NUMBER,
  fieldname VARCHAR2(200),
  modifydate DATE,
  modifyperson VARCHAR2(200),
  operation NUMBER,
  oldvalue VARCHAR2(4000),
  newvalue VARCHAR2(4000)
);
-- 需求变更1, 质量2, 问题3, 维护4, 风险5, 缺陷90; 风险状态按字典 PJ_RISK_STATUS 记为状态名
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(1,'CHANGE','pj_change','changeid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(2,'QUALITY','pj_quality','qualityid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(3,'QUETION','pj_problem','problemid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(4,'MAINTAIN','pj_maintain','maintainid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(5,'RISK','pj_riskinfo','riskid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(90,'BUG','dmd_bug','bugid');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(5,'TITLE','标题');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname,valuetablename,valueidname,valuename,condidname,condname) VALUES(5,'RISKSTATEID','状态','cfg_dictionarypara','paravalue','paraname','paratypename','PJ_RISK_STATUS');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(3,'PROBLEMNAME','标题');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(1,'CHANGENAME','标题');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(4,'NAME','标题');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(90,'NAME','标题');

-- 风险、问题、质量所读的数据字典
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20001,'新建','','PJ_PROBLEM_STATUS','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20002,'处理中','','PJ_PROBLEM_STATUS','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20003,'已解决','','PJ_PROBLEM_STATUS','3',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20004,'已关闭','已关闭状态','PJ_PROBLEM_STATUS','4',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20005,'技术问题','','PJ_PROBLEM_TYPE','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20006,'管理问题','','PJ_PROBLEM_TYPE','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20007,'一般','','PJ_PROBLEM_SERIOUSRANK','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20008,'严重','','PJ_PROBLEM_SERIOUSRANK','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20009,'致命','','PJ_PROBLEM_SERIOUSRANK','3',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20010,'识别','','PJ_RISK_STATUS','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20011,'跟踪','','PJ_RISK_STATUS','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20012,'已关闭','已关闭状态','PJ_RISK_STATUS','6',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20013,'低','','PJ_RISK_PROBILITY','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20014,'中','','PJ_RISK_PROBILITY','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20015,'高','','PJ_RISK_PROBILITY','3',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20016,'轻微','','PJ_RISK_AFTEREFFECT','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20017,'较大','','PJ_RISK_AFTEREFFECT','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20018,'严重','','PJ_RISK_AFTEREFFECT','3',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20019,'短期','','PJ_RISK_TIMEFRAMEWORK','0',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20020,'中期','','PJ_RISK_TIMEFRAMEWORK','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20021,'长期','','PJ_RISK_TIMEFRAMEWORK','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20022,'计划','','PJ_QUALITY_STATUS','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20023,'执行','','PJ_QUALITY_STATUS','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20024,'关闭','已关闭状态','PJ_QUALITY_STATUS','3',0);

-- 资源计划列表按系统参数前看的年数列出财年
UPDATE cfg_system SET budgetlookaheadyears=1 WHERE budgetlookaheadyears IS NULL;
-- 资源计划的分类(导入时按名称对照)
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20025,'人力资源','','RESOURCE_PLAN_TYPE','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20026,'设备资源','','RESOURCE_PLAN_TYPE','2',0);
-- 合同记录的人员类别(ContractRecordXML 所写的 0:无 1:客户服务中心 2:外包服务部 3:咨询公司)
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20027,'无','','CUSTOMER_PM_TYPE','0',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20028,'客户服务中心','','CUSTOMER_PM_TYPE','1',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20029,'外包服务部','','CUSTOMER_PM_TYPE','2',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20030,'咨询公司','','CUSTOMER_PM_TYPE','3',0);
-- 变更批量转为任务的转化类型(ChangeService getTransforms 按 secondClass 加载)
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(20031,'变更转任务','','secondClass','com.galnevia.process.wbs.change.ChangeTransformService',0);
-- 项目初始风险评估的系统配置行(未激活; 评估项在系统配置中维护并激活)
INSERT INTO cfg_initrisk(riskinitid,initname,status,sumvalue,minrisk,maxrisk,minmoney,minprofit) SELECT 1,'项目初始风险评估',0,0,40,70,0,0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_initrisk);
-- 项目进展留言的文字模板(说…、更新了…)
INSERT INTO msg_typelist(msgtype,msgfrom,msgtag,texttemplate) SELECT 1,'project','progress','：“#{p}”' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=1);
INSERT INTO msg_typelist(msgtype,msgfrom,msgtag,texttemplate) SELECT 11,'project','indicator','将#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=11);
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS wbsid NUMBER;
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS systemfilename VARCHAR2(500);
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS filepath VARCHAR2(500);
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS categoryid NUMBER;
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS type NUMBER;
-- 利润分析读合同科目的币种(ProfitAnalysisDAO)
ALTER TABLE cfg_contractaccount ADD COLUMN IF NOT EXISTS moneytype NUMBER;
-- 缺陷(90)、问题(91)、风险(92)工作项: 项目的风险、问题工作项列表(projectRiskListDataAction, projectProblemListDataAction)与工作项表单保存
-- (mywork/workItem/saveWorkItemInfoAction)读写的表 workitem_<实体>(_field, _rec, _access, _stat); 91、92 的主表由 30-mywork.sql 建, 这里补列表所读的其余列
CREATE TABLE IF NOT EXISTS workitem_90 (id NUMBER, entityid NUMBER, code VARCHAR2(100), name VARCHAR2(500), description VARCHAR2(4000), objtype NUMBER, objstat NUMBER,
  owner NUMBER, assignto NUMBER, creator NUMBER, createdate DATE, modifyperson NUMBER, modifydate DATE, delflag NUMBER DEFAULT 0, projectid NUMBER, phaseid NUMBER,
  departmentid NUMBER, influence NUMBER);
ALTER TABLE workitem_90 ADD COLUMN IF NOT EXISTS assigndate DATE, ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closer NUMBER,
  ADD COLUMN IF NOT EXISTS closedate DATE, ADD COLUMN IF NOT EXISTS pri NUMBER, ADD COLUMN IF NOT EXISTS reqstartdate DATE, ADD COLUMN IF NOT EXISTS reqfinishdate DATE,
  ADD COLUMN IF NOT EXISTS reqworktime NUMBER, ADD COLUMN IF NOT EXISTS planstartdate DATE, ADD COLUMN IF NOT EXISTS planfinishdate DATE, ADD COLUMN IF NOT EXISTS planworktime NUMBER,
  ADD COLUMN IF NOT EXISTS completepercent NUMBER, ADD COLUMN IF NOT EXISTS actualstartdate DATE, ADD COLUMN IF NOT EXISTS actualfinishdate DATE, ADD COLUMN IF NOT EXISTS actualworktime NUMBER;
ALTER TABLE workitem_91 ADD COLUMN IF NOT EXISTS assigndate DATE, ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS closer NUMBER, ADD COLUMN IF NOT EXISTS pri NUMBER,
  ADD COLUMN IF NOT EXISTS reqworktime NUMBER, ADD COLUMN IF NOT EXISTS planworktime NUMBER, ADD COLUMN IF NOT EXISTS completepercent NUMBER,
  ADD COLUMN IF NOT EXISTS actualstartdate DATE, ADD COLUMN IF NOT EXISTS actualfinishdate DATE, ADD COLUMN IF NOT EXISTS actualworktime NUMBER;
ALTER TABLE workitem_92 ADD COLUMN IF NOT EXISTS assigndate DATE, ADD COLUMN IF NOT EXISTS pri NUMBER,
  ADD COLUMN IF NOT EXISTS reqworktime NUMBER, ADD COLUMN IF NOT EXISTS planworktime NUMBER, ADD COLUMN IF NOT EXISTS completepercent NUMBER,
  ADD COLUMN IF NOT EXISTS actualstartdate DATE, ADD COLUMN IF NOT EXISTS actualfinishdate DATE, ADD COLUMN IF NOT EXISTS actualworktime NUMBER;
CREATE TABLE IF NOT EXISTS workitem_90_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS workitem_91_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS workitem_92_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS workitem_90_rec (itemid NUMBER, remark VARCHAR2(4000), opdate DATE, opuser NUMBER, opname VARCHAR2(512), opresult VARCHAR2(512));
CREATE TABLE IF NOT EXISTS workitem_91_rec (itemid NUMBER, remark VARCHAR2(4000), opdate DATE, opuser NUMBER, opname VARCHAR2(512), opresult VARCHAR2(512));
CREATE TABLE IF NOT EXISTS workitem_92_rec (itemid NUMBER, remark VARCHAR2(4000), opdate DATE, opuser NUMBER, opname VARCHAR2(512), opresult VARCHAR2(512));
CREATE TABLE IF NOT EXISTS workitem_90_access (id NUMBER, userid NUMBER, roleid NUMBER, accesstype NUMBER, modifyperson NUMBER, modifydate DATE);
CREATE TABLE IF NOT EXISTS workitem_91_access (id NUMBER, userid NUMBER, roleid NUMBER, accesstype NUMBER, modifyperson NUMBER, modifydate DATE);
CREATE TABLE IF NOT EXISTS workitem_92_access (id NUMBER, userid NUMBER, roleid NUMBER, accesstype NUMBER, modifyperson NUMBER, modifydate DATE);
CREATE TABLE IF NOT EXISTS workitem_90_stat (itemid NUMBER, objstat NUMBER, startdate DATE, finishdate DATE);
CREATE TABLE IF NOT EXISTS workitem_91_stat (itemid NUMBER, objstat NUMBER, startdate DATE, finishdate DATE);
CREATE TABLE IF NOT EXISTS workitem_92_stat (itemid NUMBER, objstat NUMBER, startdate DATE, finishdate DATE);
-- 其实体配置(发布版本, *_his, hisver -1): 编号、名称、状态、处理人四个字段与列表视图
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) VALUES (90, 4, 'bug', '', '缺陷', 1, '90', 0, '', '', -1, 0);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) VALUES (91, 4, 'problem', '', '问题', 1, '91', 0, '', '', -1, 0);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) VALUES (92, 4, 'risk', '', '风险', 1, '92', 0, '', '', -1, 0);
INSERT INTO entity_stat_his(hisver, entityid, openstat) SELECT -1, entityid, 1 FROM entity_info_his WHERE entityid IN (90, 91, 92);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT entityid, 0, 2 FROM entity_info_his WHERE entityid IN (90, 91, 92);
INSERT INTO entity_table(entityid, maintable, fldtable, rectable, accesstable, mainid, fldid, mainname)
SELECT entityid, 'workitem_' || entityid, 'workitem_' || entityid || '_field', 'workitem_' || entityid || '_rec', 'workitem_' || entityid || '_access', 'id', 'itemid', 'name' FROM entity_info_his WHERE entityid IN (90, 91, 92);
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) SELECT -1, e.entityid, f.name, f.displayname, '', 1, sysdate
FROM entity_info_his e, (SELECT 'code' name, '编号' displayname FROM dual UNION ALL SELECT 'name', '名称' FROM dual UNION ALL SELECT 'objstat', '状态' FROM dual UNION ALL SELECT 'assignto', '处理人' FROM dual) f
WHERE e.entityid IN (90, 91, 92);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate) SELECT -1, entityid, name, 0, 1, '0', sysdate FROM field_info_his WHERE entityid IN (90, 91, 92);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) SELECT -1, entityid, name, 1 FROM field_info_his WHERE entityid IN (90, 91, 92);
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT entityid, 'listview', '', '列表视图', 1, -1 FROM entity_info_his WHERE entityid IN (90, 91, 92);
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey)
SELECT -1, entityid, 'listview', name, displayname, '100', decode(name, 'code', '1', 'name', '2', 'objstat', '3', '4') FROM field_info_his WHERE entityid IN (90, 91, 92);
