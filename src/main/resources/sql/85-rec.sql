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
-- 需求变更1, 质量2, 问题3, 维护4, 风险5, 缺陷90
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(1,'CHANGE','pj_change','changeid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(2,'QUALITY','pj_quality','qualityid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(3,'QUETION','pj_problem','problemid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(4,'MAINTAIN','pj_maintain','maintainid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(5,'RISK','pj_riskinfo','riskid');
INSERT INTO obj_tablelist(objecttypeid,modulename,tablename,objectidname) VALUES(90,'BUG','dmd_bug','bugid');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(5,'title','标题');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(5,'riskstateid','状态');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(3,'problemname','标题');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(1,'changename','标题');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(4,'name','标题');
INSERT INTO hisaudit_field(objecttypeid,fieldid,fieldname) VALUES(90,'name','标题');
