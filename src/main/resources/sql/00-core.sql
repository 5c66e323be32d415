-- 核心表：登录、组织（用户、部门、角色、功能权限）、系统参数、日志、编号生成器、主框架导航。
-- 由 scripts/db.sh 用 mariadb 客户端在 sql_mode=ORACLE 下加载，最先加载。

-- MariaDB 10.11 在 Oracle 模式下缺少、而代码的 SQL 调用的 Oracle 函数
DELIMITER //
-- to_date('2024-03-05 14:30:00','yyyy-MM-dd HH24:mi:ss')：Oracle 日期格式转为 STR_TO_DATE 格式；
-- 去掉 JDBC 日期串末尾的小数秒；格式带时间而值只有日期时按日期部分解析；空串为 NULL；
-- 日期分隔符 / 与 - 互相匹配（如 Oracle：to_date('2024-03-05','yyyy/MM/dd')）
CREATE OR REPLACE FUNCTION to_date(s VARCHAR2, f VARCHAR2) RETURN DATE AS
  fmt VARCHAR2(100);
  v VARCHAR2(100);
  d DATE;
BEGIN
  IF s IS NULL OR TRIM(s) = '' THEN
    RETURN NULL;
  END IF;
  v := TRIM(s);
  IF INSTR(v, ':') > 0 AND v REGEXP '\\.[0-9]+$' THEN
    v := REGEXP_REPLACE(v, '\\.[0-9]+$', '');
  END IF;
  fmt := LOWER(NVL(f, 'yyyy-mm-dd hh24:mi:ss'));
  fmt := REPLACE(fmt, 'yyyy', '%Y');
  fmt := REPLACE(fmt, 'hh24', '%H');
  fmt := REPLACE(fmt, 'hh', '%H');
  fmt := REPLACE(fmt, 'mm', '%m');
  fmt := REPLACE(fmt, 'dd', '%d');
  fmt := REPLACE(fmt, 'mi', '%i');
  fmt := REPLACE(fmt, 'ss', '%s');
  fmt := REPLACE(fmt, '/', '-');
  v := REPLACE(v, '/', '-');
  d := STR_TO_DATE(v, fmt);
  IF d IS NULL AND INSTR(fmt, ' ') > 0 THEN
    d := STR_TO_DATE(v, SUBSTR(fmt, 1, INSTR(fmt, ' ') - 1));
  END IF;
  RETURN d;
END;
//
-- to_number('12')：空串为 NULL
CREATE OR REPLACE FUNCTION to_number(s VARCHAR2) RETURN NUMBER AS
BEGIN
  IF s IS NULL OR TRIM(s) = '' THEN
    RETURN NULL;
  END IF;
  RETURN s + 0;
END;
//
-- trunc(number)：截去小数，结果是数（如 Oracle：max(trunc(wbscode)) 按数取最大，10 大于 9）；
-- trunc(date)：当天零点，以数 yyyymmdd000000 返回，与日期比较时按日期比较（只支持一个参数）
CREATE OR REPLACE FUNCTION trunc(s VARCHAR2) RETURN NUMBER AS
BEGIN
  IF s IS NULL THEN
    RETURN NULL;
  END IF;
  IF s REGEXP '^[0-9]{4}-[0-9]{2}-[0-9]{2}' THEN
    RETURN REPLACE(SUBSTR(s, 1, 10), '-', '') * 1000000;
  END IF;
  RETURN TRUNCATE(s + 0, 0);
END;
//
-- next_day(d, n)：d 之后（不含 d）第一个星期 n 的日期，1 为星期日
CREATE OR REPLACE FUNCTION next_day(d DATE, n NUMBER) RETURN DATE AS
BEGIN
  RETURN d + INTERVAL (MOD(n - DAYOFWEEK(d) + 6, 7) + 1) DAY;
END;
//
-- empty_clob()：空的 CLOB（空串而非 NULL，如 Oracle），插入后再以 update ... set 字段 = ? 写入内容
CREATE OR REPLACE FUNCTION empty_clob RETURN CLOB AS
BEGIN
  RETURN SPACE(0);
END;
//
-- wm_concat(col)：把分组内非空的值用逗号连接
CREATE OR REPLACE AGGREGATE FUNCTION wm_concat(s VARCHAR2) RETURN VARCHAR2 AS
  r VARCHAR2(20000) := NULL;
BEGIN
  LOOP
    FETCH GROUP NEXT ROW;
    IF s IS NOT NULL THEN
      IF r IS NULL THEN
        r := s;
      ELSE
        r := r || ',' || s;
      END IF;
    END IF;
  END LOOP;
EXCEPTION
  WHEN NO_DATA_FOUND THEN
    RETURN r;
END;
//
DELIMITER ;

-- 代码也以 wmsys.wm_concat 调用它
CREATE DATABASE IF NOT EXISTS wmsys;
DELIMITER //
CREATE OR REPLACE AGGREGATE FUNCTION wmsys.wm_concat(s VARCHAR2) RETURN VARCHAR2 AS
  r VARCHAR2(20000) := NULL;
BEGIN
  LOOP
    FETCH GROUP NEXT ROW;
    IF s IS NOT NULL THEN
      r := CASE WHEN r IS NULL THEN s ELSE r || ',' || s END;
    END IF;
  END LOOP;
EXCEPTION
  WHEN NO_DATA_FOUND THEN
    RETURN r;
END;
//
DELIMITER ;

-- 编号生成器
CREATE TABLE IF NOT EXISTS uidgenerator (
  uidname VARCHAR2(100),
  uidvalue NUMBER,
  PRIMARY KEY (uidname)
);
-- 用户
CREATE TABLE IF NOT EXISTS org_userinfo (
  userid NUMBER,
  username VARCHAR2(255) COLLATE utf8mb4_bin,
  loginname VARCHAR2(255) COLLATE utf8mb4_bin,
  password VARCHAR2(255) COLLATE utf8mb4_bin,
  employeecode VARCHAR2(255) COLLATE utf8mb4_bin,
  email VARCHAR2(255),
  phonenumber VARCHAR2(255),
  description VARCHAR2(4000),
  attachdepartmentid NUMBER,
  resourcetypeid NUMBER,
  isinside NUMBER,
  isselfmanage NUMBER,
  rank NUMBER,
  gender VARCHAR2(100),
  departmentfrom NUMBER,
  offlineusr NUMBER,
  uflag NUMBER,
  virtualres NUMBER DEFAULT 0,
  pwdlastdate DATE,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  PRIMARY KEY (userid)
);
-- 部门
CREATE TABLE IF NOT EXISTS dpt_department (
  departmentid NUMBER,
  departmentname VARCHAR2(255),
  departmentcode VARCHAR2(255) COLLATE utf8mb4_bin,
  accountcode VARCHAR2(255),
  superiordepartmentid NUMBER,
  sequencekey VARCHAR2(255),
  departmentowner VARCHAR2(4000),
  description VARCHAR2(4000),
  isleaf NUMBER,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  dirty NUMBER DEFAULT 0,
  PRIMARY KEY (departmentid)
);
-- 角色
CREATE TABLE IF NOT EXISTS org_role (
  roleid NUMBER,
  rolename VARCHAR2(255) COLLATE utf8mb4_bin,
  description VARCHAR2(4000),
  roletypeid NUMBER,
  namedrole NUMBER,
  systemrole NUMBER,
  ismandatory NUMBER,
  principal NUMBER,
  sequencekey VARCHAR2(255),
  troleid NUMBER,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  PRIMARY KEY (roleid)
);
-- 角色功能权限
CREATE TABLE IF NOT EXISTS org_roleaccess (
  roleid NUMBER,
  componentid NUMBER,
  accesslevel NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
-- 用户角色
CREATE TABLE IF NOT EXISTS org_userroleinfo (
  roleid NUMBER,
  departmentid NUMBER,
  modifyperson NUMBER,
  modifydate DATE,
  userid NUMBER
);
-- 功能组件
CREATE TABLE IF NOT EXISTS org_functioncomponent (
  componentid NUMBER,
  componentname VARCHAR2(255),
  description VARCHAR2(4000),
  componenttype NUMBER,
  parentcomponentid NUMBER,
  managecomponentid NUMBER,
  islock NUMBER,
  delflag NUMBER,
  sequencekey VARCHAR2(255),
  ifattach NUMBER,
  domainid NUMBER,
  parentdomainid NUMBER,
  flowflag NUMBER,
  modifyperson NUMBER,
  modifydate DATE,
  PRIMARY KEY (componentid)
);
CREATE TABLE IF NOT EXISTS org_userworkdepartment (
  userid NUMBER,
  departmentid NUMBER,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS org_user_his (
  userid NUMBER,
  objecttypeid NUMBER,
  oldvalue VARCHAR2(4000),
  newvalue VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS org_userinfocharac (
  userid NUMBER,
  characid NUMBER,
  characvalueid VARCHAR2(255),
  stringvalue VARCHAR2(4000),
  intvalue NUMBER,
  datetimevalue DATE,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS dpt_departmentcharac (
  departmentid NUMBER,
  characid NUMBER,
  characvalueid VARCHAR2(255),
  stringvalue VARCHAR2(4000),
  intvalue NUMBER,
  datetimevalue DATE,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS org_entity_role (
  entityid NUMBER,
  roleid NUMBER,
  principal NUMBER,
  accessable NUMBER,
  ismandatory NUMBER
);
CREATE TABLE IF NOT EXISTS org_entity_component (
  entityid NUMBER,
  componentid NUMBER,
  accesstype NUMBER
);
CREATE TABLE IF NOT EXISTS org_roletypepara (
  roletypeid NUMBER,
  roletypename VARCHAR2(255),
  remark VARCHAR2(4000)
);
-- 最近登录
CREATE TABLE IF NOT EXISTS org_user_login (
  userid NUMBER,
  last DATE,
  previous DATE,
  PRIMARY KEY (userid)
);
-- 部门权限
CREATE TABLE IF NOT EXISTS dpt_departmentaccess (
  departmentid NUMBER,
  roleid NUMBER,
  userid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
-- 用户自定义字段
CREATE TABLE IF NOT EXISTS user_field (
  itemid NUMBER,
  PRIMARY KEY (itemid)
);
-- 部门自定义字段
CREATE TABLE IF NOT EXISTS dpt_field (
  itemid NUMBER,
  PRIMARY KEY (itemid)
);
-- 系统参数（一行）
CREATE TABLE IF NOT EXISTS cfg_system (
  hoursofday NUMBER,
  hourofweek NUMBER,
  periodyear VARCHAR2(255),
  currentunits VARCHAR2(100),
  costseparator VARCHAR2(100),
  companyname VARCHAR2(100),
  expirydate VARCHAR2(100),
  licensesymbol VARCHAR2(4000),
  currentheading VARCHAR2(100),
  decimals VARCHAR2(255),
  npvdiscountrate VARCHAR2(255),
  budgetlookaheadyears VARCHAR2(255),
  costlevel NUMBER,
  benefitlevel NUMBER,
  actualsamecosttype NUMBER,
  forecastsamecosttype NUMBER,
  featurestring VARCHAR2(4000),
  resourcemode NUMBER,
  taskmode NUMBER,
  timesheetmode NUMBER,
  ratecurrentheading VARCHAR2(100),
  effortmode NUMBER,
  resourcenum VARCHAR2(255),
  autoproposal VARCHAR2(255),
  autowbsbase VARCHAR2(255),
  autophase VARCHAR2(255),
  autostatus VARCHAR2(255),
  mspmode NUMBER,
  projectmode NUMBER,
  portfoliotmode NUMBER,
  dateformat VARCHAR2(100),
  trackmode NUMBER,
  timesheetapprovalmode NUMBER,
  evaluemode NUMBER,
  dayofmonth VARCHAR2(255),
  startdayofweek NUMBER,
  fiscaldateformat VARCHAR2(100),
  timesheettrackmode NUMBER,
  costtrackmode NUMBER,
  pptype NUMBER,
  tracktype NUMBER,
  resfeerate VARCHAR2(255),
  laborfinancetypeid NUMBER,
  pfindicatormode NUMBER,
  pjindicatormode NUMBER,
  subpjindicatormode NUMBER,
  optindicatormode NUMBER,
  feetrackmode NUMBER,
  xtjh VARCHAR2(255),
  jhsjld VARCHAR2(255),
  jhxx VARCHAR2(255),
  jhsjly VARCHAR2(255),
  timesheetcycle VARCHAR2(255),
  pwdvalidday NUMBER,
  admintrackmode NUMBER,
  convertflag VARCHAR2(255),
  errandfinancetypeid NUMBER,
  finmilstone VARCHAR2(255),
  gcjhsg VARCHAR2(255),
  indicatormode NUMBER,
  jhsg VARCHAR2(255),
  jhys VARCHAR2(255),
  laborcostmode NUMBER,
  materialfinancetypeid NUMBER,
  nonlaborcostmode NUMBER,
  projectfolderaccess VARCHAR2(255),
  schd VARCHAR2(255),
  vehiclefinancetypeid NUMBER,
  xmzysq VARCHAR2(255),
  fileconfig VARCHAR2(255),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS cfg_system_config (
  systemid NUMBER,
  opvalue VARCHAR2(4000),
  PRIMARY KEY (systemid)
);
-- 数据字典
CREATE TABLE IF NOT EXISTS cfg_dictionarypara (
  paraid NUMBER,
  paraname VARCHAR2(100),
  description VARCHAR2(4000),
  paratypename VARCHAR2(255),
  paravalue VARCHAR2(100),
  metatype NUMBER,
  delflag NUMBER,
  PRIMARY KEY (paraid)
);
CREATE TABLE IF NOT EXISTS cfg_fiscalyearpara (
  fiscalyearid NUMBER,
  fiscalyear NUMBER,
  fiscalnumber NUMBER,
  fiscalname VARCHAR2(255),
  startdate DATE,
  enddate DATE,
  delflag NUMBER,
  PRIMARY KEY (fiscalyearid)
);
CREATE TABLE IF NOT EXISTS cfg_resourcetype (
  resourcetypeid NUMBER,
  name VARCHAR2(255),
  resourcetypecode VARCHAR2(255),
  hoursofday NUMBER,
  hoursofweek NUMBER,
  remark VARCHAR2(4000),
  financetypeid NUMBER,
  errandfinancetypeid NUMBER,
  vehiclefinancetypeid NUMBER,
  feerate NUMBER,
  startyear NUMBER,
  startnumber NUMBER,
  endyear NUMBER,
  endnumber NUMBER,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER,
  PRIMARY KEY (resourcetypeid)
);
CREATE TABLE IF NOT EXISTS cfg_projectstatus (
  projectstatusid NUMBER,
  projectsetid NUMBER,
  type NUMBER,
  statusname VARCHAR2(255) COLLATE utf8mb4_bin,
  description VARCHAR2(4000),
  ifdefault NUMBER,
  isvisible NUMBER,
  scoreable NUMBER,
  ifworkflow NUMBER,
  delflag NUMBER,
  PRIMARY KEY (projectstatusid)
);
CREATE TABLE IF NOT EXISTS cfg_statusfunction (
  statusfunctionid NUMBER,
  projectstatusid NUMBER,
  projectsetid NUMBER,
  functionid NUMBER,
  islock NUMBER
);
CREATE TABLE IF NOT EXISTS pro_component (
  proid NUMBER,
  componentid NUMBER
);
-- 操作日志
CREATE TABLE IF NOT EXISTS sys_log_temp (
  id NUMBER(20),
  moduletype VARCHAR2(100),
  modulename VARCHAR2(255),
  content VARCHAR2(4000),
  employeecode VARCHAR2(255),
  username VARCHAR2(255),
  ipaddress VARCHAR2(255),
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS sys_log (
  id NUMBER(20),
  moduletype VARCHAR2(100),
  modulename VARCHAR2(255),
  content VARCHAR2(4000),
  employeecode VARCHAR2(255),
  username VARCHAR2(255),
  ipaddress VARCHAR2(255),
  modifydate DATE
);
-- 升级程序
CREATE TABLE IF NOT EXISTS cfg_update (
  uuid VARCHAR2(100),
  updatename VARCHAR2(255),
  description VARCHAR2(4000),
  status NUMBER,
  updatedate DATE,
  newversion VARCHAR2(255),
  classname VARCHAR2(255),
  fingerprint VARCHAR2(255),
  PRIMARY KEY (uuid)
);
-- 导航
CREATE TABLE IF NOT EXISTS navigation_product (
  id NUMBER,
  sequencekey VARCHAR2(255),
  name VARCHAR2(255) COLLATE utf8mb4_bin,
  businesstype NUMBER,
  expand NUMBER,
  hidden NUMBER,
  linkid NUMBER,
  parentid NUMBER,
  iconid NUMBER,
  righticonid NUMBER,
  canmoved NUMBER,
  candelete NUMBER,
  canmoveoff NUMBER,
  dynworkitem NUMBER,
  dynsimpleentity NUMBER,
  PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS navigation_entity (
  entityid NUMBER,
  id NUMBER,
  sequencekey VARCHAR2(255),
  name VARCHAR2(255) COLLATE utf8mb4_bin,
  businesstype NUMBER,
  expand NUMBER,
  hidden NUMBER,
  linkid NUMBER,
  parentid NUMBER,
  iconid NUMBER,
  righticonid NUMBER,
  canmoved NUMBER,
  candelete NUMBER,
  canmoveoff NUMBER,
  dynworkitem NUMBER,
  dynsimpleentity NUMBER
);
CREATE TABLE IF NOT EXISTS navigation_user_mywork (
  userid NUMBER,
  id NUMBER,
  sequencekey VARCHAR2(255),
  name VARCHAR2(255),
  businesstype NUMBER,
  expand NUMBER,
  hidden NUMBER,
  linkid NUMBER,
  parentid NUMBER,
  iconid NUMBER,
  righticonid NUMBER,
  canmoved NUMBER,
  candelete NUMBER,
  canmoveoff NUMBER,
  dynworkitem NUMBER,
  dynsimpleentity NUMBER,
  sysidref VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS navigation_user_cfg (
  userid NUMBER,
  useselfdefiningmywork NUMBER,
  PRIMARY KEY (userid)
);
CREATE TABLE IF NOT EXISTS navigation_link (
  id NUMBER,
  name VARCHAR2(255),
  url VARCHAR2(4000),
  cpid VARCHAR2(512),
  righticonid NUMBER,
  objid NUMBER,
  classname VARCHAR2(255),
  restrictarea NUMBER,
  delflag NUMBER,
  PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS navigation_icon (
  id NUMBER,
  isselfdefining NUMBER,
  url VARCHAR2(4000),
  PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS cfg_platform (
  id NUMBER,
  platformtype NUMBER,
  tabletype NUMBER
);
CREATE TABLE IF NOT EXISTS entity_info (
  entityid NUMBER,
  etype NUMBER,
  name VARCHAR2(255),
  description VARCHAR2(4000),
  displayname VARCHAR2(255),
  systype NUMBER,
  sequencekey NUMBER,
  autocode NUMBER,
  codeclass VARCHAR2(255),
  codeprefix VARCHAR2(255),
  openstate NUMBER,
  delflag NUMBER DEFAULT 0,
  PRIMARY KEY (entityid)
);
CREATE TABLE IF NOT EXISTS entity_table (
  entityid NUMBER,
  maintable VARCHAR2(255),
  rectable VARCHAR2(255),
  accesstable VARCHAR2(255),
  filetable VARCHAR2(255),
  fldtable VARCHAR2(255),
  PRIMARY KEY (entityid)
);
CREATE TABLE IF NOT EXISTS vocation_info (
  id NUMBER,
  code VARCHAR2(255),
  name VARCHAR2(255),
  displayname VARCHAR2(255),
  description VARCHAR2(4000),
  version VARCHAR2(255),
  PRIMARY KEY (id)
);
-- 行业组件的授权(VocationLicenseManager 按组件编号存取)
CREATE TABLE IF NOT EXISTS vocation_lic (id NUMBER, info CLOB);
CREATE TABLE IF NOT EXISTS vocation_navi (
  id NUMBER,
  navipic VARCHAR2(255),
  cfgurl VARCHAR2(255),
  PRIMARY KEY (id)
);
CREATE TABLE IF NOT EXISTS vocation_entity (
  id NUMBER,
  entityid NUMBER,
  listpage VARCHAR2(255),
  editpage VARCHAR2(255),
  relatepage VARCHAR2(255),
  config_menu VARCHAR2(255),
  open_menu VARCHAR2(255),
  open_icon VARCHAR2(255),
  position_icon VARCHAR2(255),
  cfg_entity_icon VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS vocation_components (
  vocationid NUMBER,
  componentid NUMBER,
  ismanagecom NUMBER
);
CREATE TABLE IF NOT EXISTS vocation_links_custom (
  id NUMBER,
  iid NUMBER,
  name VARCHAR2(255),
  url VARCHAR2(4000),
  navigationlinkid NUMBER,
  position_icon VARCHAR2(255)
);
-- 列表过滤器
CREATE TABLE IF NOT EXISTS userfilter (
  userid NUMBER,
  filterid NUMBER,
  objecttype NUMBER,
  filtername VARCHAR2(255),
  description VARCHAR2(4000),
  lastaccessed NUMBER,
  filtercond1 VARCHAR2(4000),
  filtercond2 VARCHAR2(4000),
  filtercond3 VARCHAR2(4000),
  pubfilterid NUMBER,
  entityid NUMBER,
  sequence NUMBER
);
CREATE TABLE IF NOT EXISTS userfilter_pub (
  userid NUMBER,
  filterid NUMBER,
  objecttype NUMBER,
  pubdate DATE
);
CREATE TABLE IF NOT EXISTS userfilter_sub (
  userid NUMBER,
  filterid NUMBER,
  objecttype NUMBER,
  subdate DATE
);
CREATE TABLE IF NOT EXISTS userfilter_last (
  userid NUMBER,
  objecttype NUMBER,
  lastaccessid NUMBER
);
CREATE TABLE IF NOT EXISTS cfg_customgroup (
  groupid NUMBER,
  groupname VARCHAR2(255) COLLATE utf8mb4_bin,
  groupuser VARCHAR2(255),
  grouptype NUMBER,
  PRIMARY KEY (groupid)
);
CREATE TABLE IF NOT EXISTS cfg_customgrouprelate (
  groupid NUMBER,
  relateid NUMBER
);
-- 特性
CREATE TABLE IF NOT EXISTS cfg_characgroup (
  characgroupid NUMBER,
  name VARCHAR2(255),
  sequencekey VARCHAR2(255),
  delflag NUMBER,
  PRIMARY KEY (characgroupid)
);
CREATE TABLE IF NOT EXISTS cfg_charac (
  charaid NUMBER,
  name VARCHAR2(255) COLLATE utf8mb4_bin,
  datatype NUMBER,
  inputtype NUMBER,
  ismandatory NUMBER,
  ismulti NUMBER,
  multisize NUMBER,
  calculated NUMBER,
  calculateexpression VARCHAR2(4000),
  characgroupid NUMBER,
  modulename VARCHAR2(255),
  sequencekey VARCHAR2(255),
  delflag NUMBER,
  PRIMARY KEY (charaid)
);
CREATE TABLE IF NOT EXISTS cfg_characvalue (
  characvalueid NUMBER,
  charaid NUMBER,
  characvalue VARCHAR2(255),
  stringvalue VARCHAR2(255) COLLATE utf8mb4_bin,
  paraname VARCHAR2(100),
  paravalue VARCHAR2(100),
  sequencekey VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS obj_charac (
  modulename VARCHAR2(255),
  objectid NUMBER,
  characid NUMBER,
  characvalueid NUMBER,
  stringvalue VARCHAR2(255),
  intvalue NUMBER,
  datetimevalue DATE,
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);


-- 编号：种子数据占用 1
INSERT INTO uidgenerator(uidname, uidvalue) VALUES ('userid', 1);
INSERT INTO uidgenerator(uidname, uidvalue) VALUES ('departmentid', 1);
INSERT INTO uidgenerator(uidname, uidvalue) VALUES ('roleid', 1);
INSERT INTO uidgenerator(uidname, uidvalue) VALUES ('filterid', 70100);
INSERT INTO uidgenerator(uidname, uidvalue) VALUES ('groupID', 0);
INSERT INTO uidgenerator(uidname, uidvalue) VALUES ('navIconId', 100);
INSERT INTO uidgenerator(uidname, uidvalue) VALUES ('navLinkId', 500);
INSERT INTO uidgenerator(uidname, uidvalue) VALUES ('navProductId', 100);

-- 系统参数：密码有效期 0 表示不过期；每周从周一开始（startdayofweek+1 = Calendar.MONDAY）；dayofmonth 为每月工作日（22，代码未设时的缺省）
INSERT INTO cfg_system(hoursofday, hourofweek, periodyear, decimals, startdayofweek, pwdvalidday, featurestring, licensesymbol,
  resourcemode, taskmode, timesheetmode, effortmode, mspmode, projectmode, portfoliotmode, trackmode, timesheetapprovalmode,
  dayofmonth, costtrackmode, pptype, tracktype, feetrackmode, timesheetcycle, fileconfig, modifyperson, modifydate)
VALUES (8, 40, 2026, 2, 1, 0, '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 22, 0, 0, 0, 0, 0, '0', 1, sysdate);

-- 产品版本
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (999101, '平台版本', '', 'VERSION', '1.0.0', 0);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (999103, '项目版本', '', 'VERSION', '1.0.0', 0);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (999104, '需求版本', '', 'VERSION', '1.0.0', 0);

-- 资源类型未设财务科目时为 -1（与资源类型界面不选科目时所存一致）；0 是顶层科目的上级编号，会被科目校验当作已占用
INSERT INTO cfg_resourcetype(resourcetypeid, name, resourcetypecode, hoursofday, hoursofweek, remark, financetypeid, modifyperson, modifydate, delflag)
VALUES (1, '员工', 'STAFF', 8, 40, '', -1, 1, sysdate, 0);

-- 第一个部门、管理员（密码 admin，按代码的 Base64Encode 存储）和系统管理员角色
INSERT INTO dpt_department(departmentid, departmentname, departmentcode, accountcode, superiordepartmentid, sequencekey, departmentowner, description, isleaf, modifyperson, modifydate, delflag)
VALUES (1, '总部', 'HQ', '', 0, '1000', '总部', '', 1, 1, sysdate, 0);
INSERT INTO org_userinfo(userid, username, loginname, password, employeecode, email, phonenumber, description, attachdepartmentid, resourcetypeid,
  isinside, isselfmanage, rank, gender, departmentfrom, offlineusr, uflag, virtualres, pwdlastdate, modifyperson, modifydate, delflag)
VALUES (1, '系统管理员', 'admin', 'YWRtaW4=', 'admin', 'admin@example.com', '', '', 1, 1, 1, 0, 0, 'M', 1, 0, 0, 0, sysdate, 1, sysdate, 0);
INSERT INTO org_userworkdepartment(userid, departmentid, modifyperson, modifydate, delflag) VALUES (1, 1, 1, sysdate, 0);
-- 用户来源 isinside：0 内部，1 外部（UserDAO 的 decode、SearchUserDAO 的 2=全部）
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (999201, '内部', '', 'ORG_USER_FROM', '0', 0), (999202, '外部', '', 'ORG_USER_FROM', '1', 0);
INSERT INTO org_role(roleid, rolename, description, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, modifyperson, modifydate, delflag)
VALUES (1, '系统管理员', '系统管理员角色', 1, 0, 1, 0, 0, '0001', 1, sysdate, 0);
INSERT INTO org_userroleinfo(userid, roleid, departmentid, modifyperson, modifydate) VALUES (1, 1, 1, 1, sysdate);
-- 角色分类（角色列表按它显示“(分类)角色”；名称与 EisUtilsService.buildRoleList 所认的分类一致）
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (1, '管理', '管理');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (2, '个人', '个人');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (3, '项目群组', '项目群组');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (4, '项目', '项目');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (5, '部门', '部门');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (6, '资源组', '资源组');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (7, '财务', '财务');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (8, '决策', '决策');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (9, '子项目', '子项目');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (10, '运作任务', '运作任务');
INSERT INTO org_roletypepara(roletypeid, roletypename, remark) VALUES (12, '请求管理', '请求管理');
INSERT INTO dpt_departmentaccess(departmentid, roleid, userid, accesstype, modifyperson, modifydate) VALUES (1, 1, 1, 1, 1, sysdate);
-- 部门角色“部门经理”（roletypeid 5）：部门同步（DataSynchronization.department）按此名称与类型取角色，赋给部门的经理；编号取计数器的下一个值
INSERT INTO org_role(roleid, rolename, description, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, modifyperson, modifydate, delflag)
VALUES (4, '部门经理', '部门经理', 5, 0, 0, 0, 0, '0001', 1, sysdate, 0);
UPDATE uidgenerator SET uidvalue=4 WHERE uidname='roleid' AND uidvalue<4;

-- 功能组件与管理员的功能权限（accesslevel 2 = 可读可写）；componenttype 为角色类型，与管理员角色（roletypeid 1）一致，角色编辑页按它列出功能
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (20101, '个人信息', '', 1, 0, 0, 0, '0001', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (52001, '部门结构', '', 1, 0, 0, 0, '0002', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (52005, '部门结构维护', '', 1, 52001, 0, 0, '00020001', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (52008, '部门结构调整', '', 1, 52001, 0, 0, '00020002', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (52010, '部门权限', '', 1, 52001, 0, 0, '00020003', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (80201, '组织管理', '', 1, 0, 0, 0, '0003', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (20302, '文档库管理', '', 1, 0, 0, 0, '0004', 1, sysdate);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) SELECT 1, componentid, 2, 1, sysdate FROM org_functioncomponent;

-- 主框架导航：组织管理（用户、部门、部门结构、角色）；链接的 restrictarea 为所属区域（navigation_product 1），导航设置的链接选择按区域列出
INSERT INTO navigation_icon(id, isselfdefining, url) VALUES (1, 0, 'nav_01_03_b.gif');
INSERT INTO navigation_icon(id, isselfdefining, url) VALUES (2, 0, 'position_other.gif');
INSERT INTO navigation_link(id, name, url, cpid, righticonid, objid, classname, restrictarea, delflag) VALUES (1, '用户管理', '/project/org/userListToolbarAction.do?objectID=7', '80201', 2, -1, '', 1, 0);
INSERT INTO navigation_link(id, name, url, cpid, righticonid, objid, classname, restrictarea, delflag) VALUES (2, '部门管理', '/project/org/deptListToobarAction.do?objectID=6', '52001', 2, -1, '', 1, 0);
INSERT INTO navigation_link(id, name, url, cpid, righticonid, objid, classname, restrictarea, delflag) VALUES (3, '部门结构', '/project/org/deptStructrueTreeAction.do', '52001', 2, -1, '', 1, 0);
INSERT INTO navigation_link(id, name, url, cpid, righticonid, objid, classname, restrictarea, delflag) VALUES (4, '角色管理', '/project/org/roleListAction.do', '80201', 2, -1, '', 1, 0);
INSERT INTO navigation_product(id, sequencekey, name, businesstype, expand, hidden, linkid, parentid, iconid, righticonid, canmoved, candelete, canmoveoff, dynworkitem, dynsimpleentity)
VALUES (1, '0001', '组织管理', 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0);
INSERT INTO navigation_product(id, sequencekey, name, businesstype, expand, hidden, linkid, parentid, iconid, righticonid, canmoved, candelete, canmoveoff, dynworkitem, dynsimpleentity)
VALUES (2, '00010001', '组织结构', 2, 1, 0, 0, 1, 2, 2, 0, 0, 0, 0, 0);
INSERT INTO navigation_product(id, sequencekey, name, businesstype, expand, hidden, linkid, parentid, iconid, righticonid, canmoved, candelete, canmoveoff, dynworkitem, dynsimpleentity)
VALUES (3, '000100010001', '用户管理', 3, 0, 0, 1, 2, 2, 2, 0, 0, 0, 0, 0);
INSERT INTO navigation_product(id, sequencekey, name, businesstype, expand, hidden, linkid, parentid, iconid, righticonid, canmoved, candelete, canmoveoff, dynworkitem, dynsimpleentity)
VALUES (4, '000100010002', '部门管理', 3, 0, 0, 2, 2, 2, 2, 0, 0, 0, 0, 0);
INSERT INTO navigation_product(id, sequencekey, name, businesstype, expand, hidden, linkid, parentid, iconid, righticonid, canmoved, candelete, canmoveoff, dynworkitem, dynsimpleentity)
VALUES (5, '000100010003', '部门结构', 3, 0, 0, 3, 2, 2, 2, 0, 0, 0, 0, 0);
INSERT INTO navigation_product(id, sequencekey, name, businesstype, expand, hidden, linkid, parentid, iconid, righticonid, canmoved, candelete, canmoveoff, dynworkitem, dynsimpleentity)
VALUES (6, '000100010004', '角色管理', 3, 0, 0, 4, 2, 2, 2, 0, 0, 0, 0, 0);
-- 没有许可时只有平台（platformtype 0）的链接可见
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (1, 0, 0);
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (2, 0, 0);
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (3, 0, 0);
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (4, 0, 0);
