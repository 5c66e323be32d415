-- 文档中心、附件、文件柜的表（文档库、文件夹、文档、附件、版本、预览、操作记录、文件柜、权限、基线、版本控制）
-- 由 scripts/db.sh 在 sql_mode=ORACLE 下按文件名顺序加载。
CREATE TABLE IF NOT EXISTS doc_store (
  id NUMBER,
  name VARCHAR2(255) COLLATE utf8mb4_bin,
  description VARCHAR2(4000),
  owner NUMBER,
  creator NUMBER,
  createdate DATE,
  lastupdater NUMBER,
  lastupdate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS container_folder (
  id NUMBER,
  name VARCHAR2(255),
  parentid NUMBER,
  containid NUMBER,
  containtype NUMBER,
  folderpath VARCHAR2(4000),
  sequencekey VARCHAR2(255),
  creator NUMBER,
  creatdate DATE,
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS container_access (
  containerid NUMBER,
  userid NUMBER,
  usertype NUMBER,
  roleid NUMBER
);
CREATE TABLE IF NOT EXISTS container_role_access (
  roleid NUMBER,
  componentid NUMBER,
  accesslevel NUMBER
);
CREATE TABLE IF NOT EXISTS foldertemplate (
  iid NUMBER,
  tname VARCHAR2(255),
  delflag NUMBER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS doc_baseinfo (
  docid NUMBER,
  code VARCHAR2(255),
  name VARCHAR2(255),
  description VARCHAR2(4000),
  folderid NUMBER,
  containid NUMBER,
  containtype NUMBER,
  objstat NUMBER,
  objtype NUMBER,
  owner NUMBER,
  creator NUMBER,
  createdate DATE,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS doc_field (
  itemid NUMBER
);
CREATE TABLE IF NOT EXISTS document_field (
  itemid NUMBER
);
CREATE TABLE IF NOT EXISTS tk_fileinfo (
  itemid NUMBER,
  originalfilename VARCHAR2(255) COLLATE utf8mb4_bin,
  fileinfoid NUMBER
);
CREATE TABLE IF NOT EXISTS doc_stat (
  itemid NUMBER,
  objstat NUMBER,
  startdate DATE,
  finishdate DATE
);
CREATE TABLE IF NOT EXISTS doc_access (
  id NUMBER,
  roleid NUMBER,
  userid NUMBER,
  accesstype NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS doc_role_access (
  roleid NUMBER,
  componentid NUMBER,
  accesslevel NUMBER
);
CREATE TABLE IF NOT EXISTS doc_role_info (
  roleid NUMBER,
  rolename VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS doc_roleaccess (
  roleid NUMBER,
  componentid NUMBER,
  domainid NUMBER,
  flag NUMBER,
  accesslevel NUMBER
);
CREATE TABLE IF NOT EXISTS doc_collection (
  docid NUMBER,
  userid NUMBER,
  collecttion NUMBER
);
CREATE TABLE IF NOT EXISTS doc_concern (
  docid NUMBER,
  userid NUMBER,
  concern NUMBER,
  noticemail NUMBER,
  noticesys NUMBER
);
CREATE TABLE IF NOT EXISTS doc_fileinfo (
  itemid NUMBER,
  remark VARCHAR2(4000),
  fileinfoid NUMBER,
  fileversion NUMBER,
  filetypeid VARCHAR2(255),
  filesize VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS doc_operation_record (
  docid NUMBER,
  userid NUMBER,
  oprtype NUMBER,
  oprdate DATE,
  content VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS doc_operation_type (
  oprtype NUMBER,
  oprtypename VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS doc_preview (
  docid NUMBER,
  fileid NUMBER,
  type NUMBER,
  path VARCHAR2(4000),
  stat NUMBER
);
CREATE TABLE IF NOT EXISTS fileinfo_table (
  type VARCHAR2(255),
  fileinfotable VARCHAR2(255),
  remarktable VARCHAR2(255),
  filerelatetable VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS fileinfo_type (
  filetype VARCHAR2(255),
  filetypeimg VARCHAR2(255),
  filetypesmallimg VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS fileinfo_object (
  fileid NUMBER,
  filename VARCHAR2(512),
  filechangedname VARCHAR2(512),
  filetype VARCHAR2(512),
  filesize VARCHAR2(512),
  filepath VARCHAR2(4000),
  uploaduser VARCHAR2(512),
  uploaddate DATE,
  issuccess NUMBER
);
CREATE TABLE IF NOT EXISTS fileinfo_rel_object (
  fileid NUMBER,
  entityid NUMBER,
  entityinstanceid NUMBER,
  fieldname VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS fileinfo_object_remark (
  fileid NUMBER,
  remark VARCHAR2(4000),
  modifyuser VARCHAR2(512),
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS fileinfo_interact (
  fileid NUMBER,
  filename VARCHAR2(512),
  filechangedname VARCHAR2(512),
  filetype VARCHAR2(512),
  filesize VARCHAR2(512),
  filepath VARCHAR2(4000),
  uploaduser VARCHAR2(512),
  uploaddate DATE,
  issuccess NUMBER
);
CREATE TABLE IF NOT EXISTS fileinfo_rel_interact (
  fileid NUMBER,
  msgid NUMBER
);
CREATE TABLE IF NOT EXISTS fileinfo_document (
  fileid NUMBER,
  filename VARCHAR2(512),
  filechangedname VARCHAR2(512),
  filetype VARCHAR2(512),
  filesize VARCHAR2(512),
  filepath VARCHAR2(4000),
  uploaduser VARCHAR2(512),
  uploaddate DATE,
  issuccess NUMBER
);
CREATE TABLE IF NOT EXISTS fileinfo_rel_document (
  fileid NUMBER,
  entityid NUMBER,
  entityinstanceid NUMBER,
  fieldname VARCHAR2(512)
);
CREATE TABLE IF NOT EXISTS fileinfo_version (
  fileid NUMBER,
  version VARCHAR2(255),
  filesize NUMBER,
  filetype VARCHAR2(512),
  remark VARCHAR2(4000),
  uploaduser VARCHAR2(512),
  uploaddate DATE
);
CREATE TABLE IF NOT EXISTS external_file_obj (
  fileid NUMBER,
  netname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS external_file_interact (
  fileid NUMBER,
  netname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS external_file_doc (
  fileid NUMBER,
  netname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS external_file_workflow (
  fileid NUMBER,
  netname VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS cfg_folde (
  foldeid NUMBER,
  foldename VARCHAR2(255) COLLATE utf8mb4_bin,
  parentfoldeid NUMBER,
  foldepath VARCHAR2(4000),
  objecttype VARCHAR2(255),
  objectid NUMBER,
  ismantory NUMBER,
  sequencekey VARCHAR2(255),
  filename VARCHAR2(255),
  remark VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE,
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS pj_fileinfo (
  fileinfoid NUMBER,
  foldeid NUMBER,
  projectid NUMBER,
  objectid NUMBER,
  relateobjecttype VARCHAR2(255),
  busiobjectid NUMBER,
  infoobjectid NUMBER,
  detailobjectid NUMBER,
  filetypeid VARCHAR2(255),
  filename VARCHAR2(255),
  originalfilename VARCHAR2(255) COLLATE utf8mb4_bin,
  parentpath VARCHAR2(4000) COLLATE utf8mb4_bin,
  url VARCHAR2(4000),
  filesize NUMBER,
  fileversion NUMBER,
  fileversion2 VARCHAR2(255),
  fileworktype NUMBER DEFAULT 0,
  stage NUMBER,
  status NUMBER,
  checkoutflag NUMBER,
  controlflag NUMBER,
  remark VARCHAR2(4000),
  uploaduser NUMBER,
  uploadtime DATE,
  modifyperson NUMBER,
  counts NUMBER
);
CREATE TABLE IF NOT EXISTS obj_fileinfo (
  fileinfoid NUMBER,
  fileversion NUMBER,
  relateobjecttype VARCHAR2(255),
  busiobjectid NUMBER,
  infoobjectid NUMBER,
  detailobjectid NUMBER,
  filetypeid VARCHAR2(255),
  originalfilename VARCHAR2(255),
  parentpath VARCHAR2(4000),
  url VARCHAR2(4000),
  filesize NUMBER,
  stage NUMBER,
  status NUMBER,
  checkoutflag NUMBER,
  remark VARCHAR2(4000),
  uploaduser NUMBER,
  uploadtime DATE
);
CREATE TABLE IF NOT EXISTS file_acl (
  fileid NUMBER,
  acltype VARCHAR2(255),
  parentfoldeid NUMBER
);
CREATE TABLE IF NOT EXISTS folder_acl (
  fileid NUMBER,
  acltype VARCHAR2(255),
  parentfoldeid NUMBER
);
CREATE TABLE IF NOT EXISTS filemgr_acl (
  objecttype VARCHAR2(255),
  objectid NUMBER,
  grouporuser NUMBER,
  aclid NUMBER,
  fileacl NUMBER,
  filetype NUMBER,
  fileid NUMBER
);
CREATE TABLE IF NOT EXISTS foldemgr_acl (
  objecttype VARCHAR2(255),
  objectid NUMBER,
  grouporuser NUMBER,
  aclid NUMBER,
  fileacl NUMBER,
  filetype NUMBER,
  fileid NUMBER
);
CREATE TABLE IF NOT EXISTS filemgr_group (
  objecttype VARCHAR2(255),
  objectid NUMBER,
  groupid NUMBER,
  groupname VARCHAR2(255),
  description VARCHAR2(4000),
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS filemgr_group_user (
  objecttype VARCHAR2(255),
  objectid NUMBER,
  groupid NUMBER,
  userid NUMBER
);
CREATE TABLE IF NOT EXISTS object_baseline (
  objecttype VARCHAR2(255),
  objectid NUMBER,
  baselineid VARCHAR2(255),
  delflag NUMBER
);
CREATE TABLE IF NOT EXISTS scm_baseline_info (
  baselineid VARCHAR2(255),
  blintername VARCHAR2(255),
  blviewname VARCHAR2(255),
  createperson NUMBER,
  createdate DATE,
  remark VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS scm_baseline_file (
  baselineid VARCHAR2(255),
  fileid NUMBER,
  filename VARCHAR2(255),
  filetype VARCHAR2(255),
  filever VARCHAR2(255),
  filepath VARCHAR2(4000)
);
CREATE TABLE IF NOT EXISTS scm_file_ver (
  fileid NUMBER,
  filename VARCHAR2(255),
  filetype VARCHAR2(255),
  filever VARCHAR2(255),
  fileuser VARCHAR2(255),
  fileremark VARCHAR2(4000),
  filedate DATE
);
CREATE TABLE IF NOT EXISTS pj_scmconfigure (
  projectid NUMBER,
  dbid NUMBER,
  scmpath VARCHAR2(4000),
  folderpath VARCHAR2(4000),
  flag NUMBER,
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS pj_dbinfo (
  dbid NUMBER,
  dbname VARCHAR2(255),
  host VARCHAR2(255),
  port NUMBER,
  loginname VARCHAR2(255),
  password VARCHAR2(255),
  description VARCHAR2(4000),
  modifyperson NUMBER,
  modifydate DATE
);
CREATE TABLE IF NOT EXISTS scm_file_stat (
  filetype NUMBER,
  fileid NUMBER,
  userid NUMBER,
  filestat NUMBER,
  statstr VARCHAR2(255)
);
CREATE TABLE IF NOT EXISTS scm_folder_stat (
  filetype NUMBER,
  fileid NUMBER,
  userid NUMBER,
  filestat NUMBER,
  statstr VARCHAR2(255)
);
-- 文档角色与文档库角色：1 所有者、2 管理者、3 编辑者、4 查阅者；文档库功能 1 文档库本身、2 库中文档、3 文档库的文件夹
INSERT INTO doc_role_info(roleid,rolename) SELECT 1,'所有者' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_role_info WHERE roleid=1);
INSERT INTO doc_role_info(roleid,rolename) SELECT 2,'管理者' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_role_info WHERE roleid=2);
INSERT INTO doc_role_info(roleid,rolename) SELECT 3,'编辑者' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_role_info WHERE roleid=3);
INSERT INTO doc_role_info(roleid,rolename) SELECT 4,'查阅者' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_role_info WHERE roleid=4);
INSERT INTO doc_role_info(roleid,rolename) SELECT 5,'在线阅读' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_role_info WHERE roleid=5);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 1,1,2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=1 AND componentid=1);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 1,2,2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=1 AND componentid=2);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 2,1,2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=2 AND componentid=1);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 2,2,2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=2 AND componentid=2);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 3,1,1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=3 AND componentid=1);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 3,2,2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=3 AND componentid=2);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 4,1,1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=4 AND componentid=1);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 4,2,1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=4 AND componentid=2);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 1,3,2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=1 AND componentid=3);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 2,3,2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=2 AND componentid=3);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 3,3,2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=3 AND componentid=3);
INSERT INTO container_role_access(roleid,componentid,accesslevel) SELECT 4,3,1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM container_role_access WHERE roleid=4 AND componentid=3);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 1,'删除评论' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=1);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 2,'编辑基本信息' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=2);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 3,'手工修改文档状态' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=3);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 4,'流程修改文档状态' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=4);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 5,'编辑简单信息' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=5);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 6,'查看文档' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=6);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 7,'下载文档' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=7);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 8,'终止流程' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=8);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 9,'删除流程' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=9);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 10,'添加访问者' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=10);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 11,'删除访问者' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=11);
INSERT INTO doc_operation_type(oprtype,oprtypename) SELECT 12,'清除操作日志' FROM dual WHERE NOT EXISTS (SELECT 1 FROM doc_operation_type WHERE oprtype=12);
INSERT INTO fileinfo_table(type,fileinfotable,remarktable,filerelatetable) SELECT '1','fileinfo_object','fileinfo_object_remark','fileinfo_rel_object' FROM dual WHERE NOT EXISTS (SELECT 1 FROM fileinfo_table WHERE type='1');
INSERT INTO fileinfo_table(type,fileinfotable,remarktable,filerelatetable) SELECT '2','fileinfo_interact',NULL,'fileinfo_rel_interact' FROM dual WHERE NOT EXISTS (SELECT 1 FROM fileinfo_table WHERE type='2');
INSERT INTO fileinfo_table(type,fileinfotable,remarktable,filerelatetable) SELECT '3','fileinfo_document',NULL,'fileinfo_rel_document' FROM dual WHERE NOT EXISTS (SELECT 1 FROM fileinfo_table WHERE type='3');
INSERT INTO fileinfo_table(type,fileinfotable,remarktable,filerelatetable) SELECT '4','fileinfo_workflow','fileinfo_workflow_remark','fileinfo_rel_workflow' FROM dual WHERE NOT EXISTS (SELECT 1 FROM fileinfo_table WHERE type='4');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'baselineID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='baselineID');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'dbid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='dbid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'docFolderId',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='docFolderId');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'docStoreId',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='docStoreId');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'docid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='docid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'fileinfoid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='fileinfoid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'fileinfoiid',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='fileinfoiid');
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'foldeID',40 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='foldeID');
-- the common library's root folder (文档库), which the cabinet compares by id 40, sequence key 1000 and path 公共文档
INSERT INTO cfg_folde(foldeid,foldename,parentfoldeid,foldepath,objecttype,objectid,ismantory,sequencekey,remark,modifyperson,modifydate,delflag) SELECT 40,'公共文档',0,'公共文档','40',0,0,'1000','',1,sysdate,0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_folde WHERE foldeid=40);
INSERT INTO uidgenerator(uidname,uidvalue) SELECT 'groupID',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM uidgenerator WHERE uidname='groupID');
