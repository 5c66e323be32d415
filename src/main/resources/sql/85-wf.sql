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
