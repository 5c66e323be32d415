-- 文档中心、附件、文件柜在其他模块的表中所需的配置行（在所有建表文件之后加载）
-- 附件大小上限（KB）与上传缓存区大小（MB）
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 941001, '附件大小上限(KB)', '', 'CFG_FILESIZE', '10240', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='CFG_FILESIZE');
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 941002, '上传缓存区大小(MB)', '', 'CFG_FILETEMPSIZE', '1', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='CFG_FILETEMPSIZE');
-- 文档分类（实体 41）：一个普通文档分类 4100，默认状态 4101（分类号、状态号与其他对象的分类、状态同在一个编号空间，1–3 是项目的）
INSERT INTO workprocess(objectid, classid, classname, defaultstatid, delflag) SELECT 41, 4100, '普通文档', 4101, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess WHERE objectid=41 AND classid=4100);
-- 文档状态 4101：普通文档分类的默认状态，即新建文档的起始状态（flag 1）；文档概要、状态切换与类别页按它显示状态名
INSERT INTO workprocess_stat(objectid, statid, statname, flag, sequencekey, delflag) SELECT 41, 4101, '新建', 1, '0001', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=41 AND statid=4101);
UPDATE uidgenerator SET uidvalue=4101 WHERE uidname='statid' AND uidvalue<4101;
-- 文档状态 4101 下的文档权限域（410001 删除 … 410010 操作记录），都允许（2）
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410001, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410001);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410002, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410002);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410003, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410003);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410004, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410004);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410005, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410005);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410006, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410006);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410007, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410007);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410008, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410008);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410009, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410009);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 4101, 410010, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=4101 AND domainid=410010);
-- 互动信息类型 1（评论）的文字模板，文档的评论用它拼出"说：…"
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 1, '0', '', '：#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=1);
-- 文档（实体 41）与附件（实体 5001）的事件类型：DownloadDocumentDAO 触发 beforedownload，FileUploadService 触发 upload，
-- DocSecurityRules 按 updaterequest/beforepreview/beforedownload 处理两种实体；没有事件类型时 EventManager.fire 不调用任何监听器
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 41, 'beforedownload', '下载文档前', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=41 AND eventname='beforedownload');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 41, 'beforepreview', '预览文档前', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=41 AND eventname='beforepreview');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 41, 'updaterequest', '修改文档内容', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=41 AND eventname='updaterequest');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5001, 'upload', '上传附件', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5001 AND eventname='upload');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5001, 'beforedownload', '下载附件前', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5001 AND eventname='beforedownload');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5001, 'beforepreview', '预览附件前', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5001 AND eventname='beforepreview');
INSERT INTO event_type(entityid, eventname, description, synchronous) SELECT 5001, 'updaterequest', '修改附件内容', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_type WHERE entityid=5001 AND eventname='updaterequest');
-- 文档安全机制的规则位：文档规则 101-104（实体 41）、附件规则 111-114（实体 5001），集成监听器（type=1，按事件名自行分派），初始都未启用（inuse=2）
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 101, '', '', 41, 0, 0, 1, '', '', 1, 1, 2, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=101);
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 102, '', '', 41, 0, 0, 1, '', '', 1, 2, 2, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=102);
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 103, '', '', 41, 0, 0, 1, '', '', 1, 3, 2, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=103);
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 104, '', '', 41, 0, 0, 1, '', '', 1, 4, 2, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=104);
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 111, '', '', 5001, 0, 0, 1, '', '', 1, 1, 2, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=111);
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 112, '', '', 5001, 0, 0, 1, '', '', 1, 2, 2, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=112);
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 113, '', '', 5001, 0, 0, 1, '', '', 1, 3, 2, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=113);
INSERT INTO event_listener(id, name, description, entityid, scope, instanceid, type, eventname, classname, synchronous, sequencekey, inuse, modifydate, modifyperson) SELECT 114, '', '', 5001, 0, 0, 1, '', '', 1, 4, 2, sysdate, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM event_listener WHERE id=114);
-- 文件柜公共文档的功能权限（20811），管理员角色可读可写
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) SELECT 20811, '公共文档', '', 0, 0, 0, 0, '0811', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=20811);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) SELECT 1, 20811, 2, 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_roleaccess WHERE roleid=1 AND componentid=20811);
-- 版本控制适配器（LINKALM 字典：名称 CMImpl -> 实现类），文件柜受控文件经它调用 Subversion 命令行
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 941003, 'CMImpl', '', 'LINKALM', 'com.galnevia.linkalm.scm.CMImpl', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='LINKALM' AND paraname='CMImpl');
-- 缺陷跟踪工具回写的缺陷和需求（LINKALM 字典：名称 BUGInfoImpl -> 实现类），BugCRService.InsertBugInfo 经它写入本系统的表
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 941004, 'BUGInfoImpl', '', 'LINKALM', 'com.galnevia.linkalm.ucm.BugInfoImpl', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='LINKALM' AND paraname='BUGInfoImpl');
-- 文档（实体 41）的工作项配置（发布版本，*_his）：新建文档按 codeprefix 取编号前缀，文档视图与导出按主表/字段表（entity_table）、
-- 列表视图 listview / 关联视图 relview 的字段取数，导出按字段名 name 取每行的首列；新建向导的自定义字段页取 newform（至少一段）
ALTER TABLE entity_table ADD COLUMN IF NOT EXISTS mainid VARCHAR2(255);
ALTER TABLE entity_table ADD COLUMN IF NOT EXISTS fldid VARCHAR2(255);
ALTER TABLE entity_table ADD COLUMN IF NOT EXISTS mainname VARCHAR2(255);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) SELECT 41, 3, 'document', '', '文档', 1, '41', 0, '', '', -1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_info_his WHERE entityid=41);
INSERT INTO entity_stat_his(entityid, openstat) SELECT 41, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_stat_his WHERE entityid=41);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 41, 0, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=41);
INSERT INTO entity_table(entityid, maintable, fldtable, accesstable, filetable, mainid, fldid, mainname) SELECT 41, 'doc_baseinfo', 'doc_field', 'doc_access', 'fileinfo_document', 'docid', 'itemid', 'name' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_table WHERE entityid=41);
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 41, 'code', '编号', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=41 AND name='code');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 41, 'code', 0, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=41 AND name='code');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 41, 'code', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=41 AND name='code');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 41, 'name', '文档名称', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=41 AND name='name');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 41, 'name', 0, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=41 AND name='name');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 41, 'name', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=41 AND name='name');
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT 41, 'newform', '', '新建', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_info_his WHERE entityid=41 AND name='newform');
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) SELECT 41, 'newform', 'base', '', '自定义信息', 1, 1, 0, 0, '1', -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_section_his WHERE entityid=41 AND name='newform');
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT 41, 'listview', '', '列表视图', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_his WHERE entityid=41 AND name='listview');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 41, 'listview', 'code', '编号', '100', '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=41 AND name='listview' AND fldname='code');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 41, 'listview', 'name', '文档名称', '200', '2' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=41 AND name='listview' AND fldname='name');
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT 41, 'relview', '', '关联视图', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_his WHERE entityid=41 AND name='relview');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 41, 'relview', 'code', '编号', '100', '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=41 AND name='relview' AND fldname='code');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 41, 'relview', 'name', '文档名称', '200', '2' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=41 AND name='relview' AND fldname='name');
-- 文档每个状态的编辑表单(WorkitemReader 按状态名取表单)：已有文档的自定义字段页按文档的状态取表单，文档只有新建表单 newform
INSERT INTO entity_stat_form_his(hisver, entityid, formname, objectid, statname)
SELECT -1, 41, 'newform', 41, s.statname FROM workprocess_stat s WHERE s.objectid = 41
AND NOT EXISTS (SELECT 1 FROM entity_stat_form_his f WHERE f.entityid = 41 AND f.statname = s.statname);
