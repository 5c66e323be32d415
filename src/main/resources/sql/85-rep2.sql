-- 项目周报邮件的收件人（vocation.schedule.PjWeekMail）：每个周报(rptid)、项目一行，muserid/cuserid为用户ID列表，iflag=1表示已发送
CREATE TABLE IF NOT EXISTS cdm_pjweek_sendeeuser (
  rptid NUMBER,
  projectid NUMBER,
  muserid VARCHAR2(1000),
  cuserid VARCHAR2(1000),
  iflag NUMBER
);

-- 用户工作项类型的模板表 workitem_1000*：组件安装（EntityInfo.getTableSQL）按后缀复制其列（where 1=2）为 workitem_<id>*。
-- 主表：工作项列表、新建、修改（vocation.dao.WorkItemDAO）读写的系统列；_field：自定义字段，发布时按字段加列（itemid 外）；
-- _rec：工作履历；_fileinfo：附件；_stat：状态历程；_access：角色权限
CREATE TABLE IF NOT EXISTS workitem_1000 (
  id NUMBER,
  entityid NUMBER,
  code VARCHAR2(512),
  name VARCHAR2(512),
  description VARCHAR2(4000),
  objtype NUMBER,
  objstat NUMBER,
  owner NUMBER,
  assignto NUMBER,
  assigndate DATE,
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  opener NUMBER,
  opendate DATE,
  closer NUMBER,
  closedate DATE,
  pri NUMBER,
  projectid NUMBER,
  departmentid NUMBER,
  phaseid NUMBER,
  reqstartdate DATE,
  reqfinishdate DATE,
  reqworktime NUMBER,
  planstartdate DATE,
  planfinishdate DATE,
  planworktime NUMBER,
  completepercent NUMBER,
  actualstartdate DATE,
  actualfinishdate DATE,
  actualworktime NUMBER,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS workitem_1000_field (
  itemid NUMBER
);
CREATE TABLE IF NOT EXISTS workitem_1000_rec (
  itemid NUMBER,
  remark VARCHAR2(4000),
  opdate DATE,
  opuser NUMBER,
  opname VARCHAR2(512),
  opresult VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS workitem_1000_fileinfo (
  itemid NUMBER,
  fileinfoid NUMBER,
  originalfilename VARCHAR2(512),
  remark VARCHAR2(4000),
  uploadtime DATE,
  uploaduser VARCHAR2(512),
  parentpath VARCHAR2(512),
  filesize VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS workitem_1000_stat (
  itemid NUMBER,
  objstat NUMBER,
  startdate DATE,
  finishdate DATE
);
CREATE TABLE IF NOT EXISTS workitem_1000_access (
  id NUMBER,
  userid NUMBER,
  roleid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
-- 工作项类型 1001 的表与 entity_table 行，如组件安装所建（EntityInfo.getTableSQL）：其配置发布时按 entity_table 读取（WorkitemReader）
CREATE TABLE IF NOT EXISTS workitem_1001 AS (SELECT * FROM workitem_1000 WHERE 1=2);
CREATE TABLE IF NOT EXISTS workitem_1001_field AS (SELECT * FROM workitem_1000_field WHERE 1=2);
CREATE TABLE IF NOT EXISTS workitem_1001_rec AS (SELECT * FROM workitem_1000_rec WHERE 1=2);
CREATE TABLE IF NOT EXISTS workitem_1001_fileinfo AS (SELECT * FROM workitem_1000_fileinfo WHERE 1=2);
CREATE TABLE IF NOT EXISTS workitem_1001_stat AS (SELECT * FROM workitem_1000_stat WHERE 1=2);
CREATE TABLE IF NOT EXISTS workitem_1001_access AS (SELECT * FROM workitem_1000_access WHERE 1=2);
INSERT INTO entity_table(entityid, maintable, fldtable, rectable, filetable, accesstable) VALUES (1001, 'workitem_1001', 'workitem_1001_field', 'workitem_1001_rec', 'workitem_1001_fileinfo', 'workitem_1001_access');
-- 发布用户工作项/简单对象时（WorkitemConfiguration.loadRpt）按模板实体 1000/2000 的行不列列名地复制报表字段：
-- 其十二列按该语句的次序在前，其余列（测试与其他查询按名写入）设为不可见，不计入不列列名的插入
ALTER TABLE report_entity_field MODIFY entityid NUMBER FIRST, MODIFY fldname VARCHAR2(512) AFTER entityid,
  MODIFY displayname VARCHAR2(512) AFTER fldname, MODIFY fldsort NUMBER AFTER displayname, MODIFY fldgroup VARCHAR2(512) AFTER fldsort,
  MODIFY fldsearch VARCHAR2(512) AFTER fldgroup, MODIFY fldtype NUMBER AFTER fldsearch, MODIFY valsql VARCHAR2(512) AFTER fldtype,
  MODIFY dspvalsql VARCHAR2(512) AFTER valsql, MODIFY isimage NUMBER AFTER dspvalsql, MODIFY imagename VARCHAR2(512) AFTER isimage,
  MODIFY systype NUMBER AFTER imagename,
  MODIFY fldid NUMBER INVISIBLE, MODIFY fldtable VARCHAR2(512) INVISIBLE, MODIFY isparam NUMBER INVISIBLE, MODIFY mainid NUMBER INVISIBLE,
  MODIFY mainname VARCHAR2(512) INVISIBLE, MODIFY maintable VARCHAR2(512) INVISIBLE, MODIFY rpropname VARCHAR2(512) INVISIBLE,
  MODIFY rptid NUMBER INVISIBLE, MODIFY showjson VARCHAR2(512) INVISIBLE, MODIFY value NUMBER INVISIBLE;
-- 阶段工作项 151-155：自定义字段表（发布时按字段加列，新建时写入 itemid 与字段值）、状态历程与附件表，与主表同名前缀；
-- 主表补上新建写入的分配日期与列表读取的部门、开单/关闭人与日期、优先级与上级工作项的类型（parent）
CREATE TABLE IF NOT EXISTS phaseworkitem_151_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS phaseworkitem_152_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS phaseworkitem_153_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS phaseworkitem_154_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS phaseworkitem_155_field (itemid NUMBER);
CREATE TABLE IF NOT EXISTS phaseworkitem_151_stat AS (SELECT * FROM workitem_1000_stat WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_152_stat AS (SELECT * FROM workitem_1000_stat WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_153_stat AS (SELECT * FROM workitem_1000_stat WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_154_stat AS (SELECT * FROM workitem_1000_stat WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_155_stat AS (SELECT * FROM workitem_1000_stat WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_151_fileinfo AS (SELECT * FROM workitem_1000_fileinfo WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_152_fileinfo AS (SELECT * FROM workitem_1000_fileinfo WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_153_fileinfo AS (SELECT * FROM workitem_1000_fileinfo WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_154_fileinfo AS (SELECT * FROM workitem_1000_fileinfo WHERE 1=2);
CREATE TABLE IF NOT EXISTS phaseworkitem_155_fileinfo AS (SELECT * FROM workitem_1000_fileinfo WHERE 1=2);
ALTER TABLE phaseworkitem_151 ADD COLUMN IF NOT EXISTS assigndate DATE, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closer NUMBER, ADD COLUMN IF NOT EXISTS closedate DATE, ADD COLUMN IF NOT EXISTS pri NUMBER, ADD COLUMN IF NOT EXISTS parent NUMBER;
ALTER TABLE phaseworkitem_152 ADD COLUMN IF NOT EXISTS assigndate DATE, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closer NUMBER, ADD COLUMN IF NOT EXISTS closedate DATE, ADD COLUMN IF NOT EXISTS pri NUMBER, ADD COLUMN IF NOT EXISTS parent NUMBER;
ALTER TABLE phaseworkitem_153 ADD COLUMN IF NOT EXISTS assigndate DATE, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closer NUMBER, ADD COLUMN IF NOT EXISTS closedate DATE, ADD COLUMN IF NOT EXISTS pri NUMBER, ADD COLUMN IF NOT EXISTS parent NUMBER;
ALTER TABLE phaseworkitem_154 ADD COLUMN IF NOT EXISTS assigndate DATE, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closer NUMBER, ADD COLUMN IF NOT EXISTS closedate DATE, ADD COLUMN IF NOT EXISTS pri NUMBER, ADD COLUMN IF NOT EXISTS parent NUMBER;
ALTER TABLE phaseworkitem_155 ADD COLUMN IF NOT EXISTS assigndate DATE, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closer NUMBER, ADD COLUMN IF NOT EXISTS closedate DATE, ADD COLUMN IF NOT EXISTS pri NUMBER, ADD COLUMN IF NOT EXISTS parent NUMBER;
UPDATE entity_table SET fldtable = maintable || '_field', filetable = maintable || '_fileinfo', fldid = 'itemid' WHERE entityid BETWEEN 151 AND 155;
