-- 工作流待办查询(WorkFlowsDAO)按固定的简单对象编号 2001-2010 取对象名称: 无简单对象时这些表也须存在
CREATE TABLE IF NOT EXISTS simpobj_2001 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2002 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2003 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2004 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2005 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2006 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2007 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2008 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2009 (id NUMBER, name VARCHAR2(512));
CREATE TABLE IF NOT EXISTS simpobj_2010 (id NUMBER, name VARCHAR2(512));
-- 流程后置功能"基线"(VPFlowBaseCreator)写入的历史表: 主表各列加版本列（pj_suppose_his 在 10-wbs.sql）
CREATE TABLE IF NOT EXISTS pj_meetcommplan_his (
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
  projectver NUMBER,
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
CREATE TABLE IF NOT EXISTS pj_reportcommplan_his (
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
  projectver NUMBER,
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
CREATE TABLE IF NOT EXISTS pj_contractinterest_his (
  actualincomedate DATE,
  actualincomemoney NUMBER,
  contractid NUMBER,
  interestid NUMBER,
  interestver NUMBER,
  modifydate DATE,
  modifyperson NUMBER,
  planincomedate DATE,
  planincomemoney NUMBER
);
-- 流程操作记录(obj_wf_log): WFEventHelper 在实体 5002 上按操作名触发流程实例的事件，OperationLogger 把每次操作记下；没有事件类型和监听器时 EventManager.fire 什么也不记。
-- 授权(WFS_GRANT)带的是流程定义号而不是流程实例号，OperationLogger 找不到实例，故不设这一事件类型
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5002, 'WF_START', '发起流程', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5002 AND eventname='WF_START');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5002, 'WF_STOP', '强行终止', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5002 AND eventname='WF_STOP');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5002, 'WFS_GRAB', '领用', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5002 AND eventname='WFS_GRAB');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5002, 'WFS_SUBMIT', '提交表单', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5002 AND eventname='WFS_SUBMIT');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5002, 'WFS_CHANGEUSER', '更改处理人', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5002 AND eventname='WFS_CHANGEUSER');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5002, 'WFS_RELEASE', '退回领用', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5002 AND eventname='WFS_RELEASE');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5002, 'WFS_PRINT', '打印表单', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5002 AND eventname='WFS_PRINT');
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 115, '流程操作记录', '', 5002, 0, 0, 1, '', 'com.galnevia.bpm.process.beans.OperationLogger', 1, 1, 1, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=115);
-- 流程步骤权限(getflowStepaccess, Workflowinfoservice; 旧流程 FlowStepAccService)对自定义对象(实体号≥500)一律列 form_domain 中 objectid=500 的权限域:
-- 即对象访问权限由之组成的各部分(VCObjectAccessChecker, VocationAccessCtl), 编号按 DefaultVCComponent 对实体 500 的编法(实体号*100+类别), 名称取其注释
INSERT INTO form_domain(domainid, objectid, sequencekey, baseflag, ctlflag, domainname) SELECT 50002, 500, 1, 0, 1, '删除' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_domain WHERE domainid=50002);
INSERT INTO form_domain(domainid, objectid, sequencekey, baseflag, ctlflag, domainname) SELECT 50003, 500, 2, 0, 1, '属性' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_domain WHERE domainid=50003);
INSERT INTO form_domain(domainid, objectid, sequencekey, baseflag, ctlflag, domainname) SELECT 50004, 500, 3, 0, 1, '文档' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_domain WHERE domainid=50004);
INSERT INTO form_domain(domainid, objectid, sequencekey, baseflag, ctlflag, domainname) SELECT 50005, 500, 4, 0, 1, '流程' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_domain WHERE domainid=50005);
INSERT INTO form_domain(domainid, objectid, sequencekey, baseflag, ctlflag, domainname) SELECT 50006, 500, 5, 0, 1, '访问控制' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_domain WHERE domainid=50006);
INSERT INTO form_domain(domainid, objectid, sequencekey, baseflag, ctlflag, domainname) SELECT 50008, 500, 6, 0, 1, '关联' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_domain WHERE domainid=50008);
-- 文档(41)的流程步骤权限域: 即文档权限(DocAccessDAO 按 410001-410010 读 cfg_wfstep_access), 名称取 DocAccess 各权限;
-- 预算项(45)、费用项(46)的: 其功能组件 703xx、704xx(FinanceAccessChecker 读 cfg_wfstep_access), 名称同组件; 流程(410008、70304、70404)本身页面不列
INSERT INTO form_domain(domainid, objectid, sequencekey, baseflag, ctlflag, domainname)
SELECT 410000 + t.n, 41, t.n, 0, 1, t.name FROM (SELECT 1 n, '删除' name FROM dual UNION ALL SELECT 2, '基本信息' FROM dual UNION ALL SELECT 3, '自定义属性' FROM dual
 UNION ALL SELECT 4, '版本' FROM dual UNION ALL SELECT 5, '下载' FROM dual UNION ALL SELECT 6, '状态变更' FROM dual UNION ALL SELECT 7, '关联' FROM dual
 UNION ALL SELECT 8, '流程' FROM dual UNION ALL SELECT 9, '访问权限' FROM dual UNION ALL SELECT 10, '操作记录' FROM dual) t
WHERE NOT EXISTS (SELECT 1 FROM form_domain d WHERE d.domainid=410000 + t.n);
INSERT INTO form_domain(domainid, objectid, sequencekey, baseflag, ctlflag, domainname)
SELECT c.componentid, DECODE(c.parentcomponentid, 703, 45, 46), c.componentid, 0, 1, c.componentname FROM org_functioncomponent c
WHERE c.parentcomponentid IN (703, 704) AND NOT EXISTS (SELECT 1 FROM form_domain d WHERE d.domainid=c.componentid);
