-- 合同、预算、费用模块在别的模块的表中需要的行（在所有建表文件之后加载）
-- 合同(实体9)的状态: 未签/已签/关闭, 合同树与列表的过滤器按状态名取合同; 状态与类型编号共用计数器 statid, 不与别的对象重复
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,902,'未签','合同未签订',0,'001',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=902);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,903,'已签','合同已签订',1,'002',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=903);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,904,'关闭','合同已关闭',2,'003',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=904);
-- 2026 年的 12 个会计期: 设备费率、实际成本按会计期取值; 编号按会计日历的顺序号(最大编号为最近的期间)
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 1,2026,1,'2026-01',DATE '2026-01-01',DATE '2026-01-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=1);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 2,2026,2,'2026-02',DATE '2026-02-01',DATE '2026-02-28',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=2);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 3,2026,3,'2026-03',DATE '2026-03-01',DATE '2026-03-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=3);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 4,2026,4,'2026-04',DATE '2026-04-01',DATE '2026-04-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=4);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 5,2026,5,'2026-05',DATE '2026-05-01',DATE '2026-05-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=5);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 6,2026,6,'2026-06',DATE '2026-06-01',DATE '2026-06-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=6);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 7,2026,7,'2026-07',DATE '2026-07-01',DATE '2026-07-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=7);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 8,2026,8,'2026-08',DATE '2026-08-01',DATE '2026-08-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=8);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 9,2026,9,'2026-09',DATE '2026-09-01',DATE '2026-09-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=9);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 10,2026,10,'2026-10',DATE '2026-10-01',DATE '2026-10-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=10);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 11,2026,11,'2026-11',DATE '2026-11-01',DATE '2026-11-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=11);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 12,2026,12,'2026-12',DATE '2026-12-01',DATE '2026-12-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=12);
-- 合同类型(实体9的流程类): 新建合同取类型的缺省状态(未签)
INSERT INTO workprocess(objectid, classid, classname, defaultstatid, delflag) SELECT 9, 901, '一般合同', 902, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess WHERE objectid=9 AND classid=901);
UPDATE uidgenerator SET uidvalue=904 WHERE uidname='statid' AND uidvalue<904;

-- 工作项实体配置(发布版本, *_his): 合同(9)、预算项(45)、费用项(46), 各一个新建/编辑表单和列表/关联视图。
-- 工作项配置在启动时无人加载(WorkitemConfiguration.loadAll), 且读取时 EntityFilterDao 的 full join 不为 MariaDB 接受,
-- 这些行目前读不到; 两处解决后合同、预算、费用的工作项页面即可使用。
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS etype NUMBER;
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS name VARCHAR2(255);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS description VARCHAR2(4000);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS systype NUMBER;
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS sequencekey VARCHAR2(255);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS autocode NUMBER;
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS codeclass VARCHAR2(255);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS codeprefix VARCHAR2(255);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS hisver NUMBER;
CREATE TABLE IF NOT EXISTS form_info_his (entityid NUMBER, name VARCHAR2(512), description VARCHAR2(4000), displayname VARCHAR2(512), systype NUMBER, hisver NUMBER);
CREATE TABLE IF NOT EXISTS form_event_his (entityid NUMBER, name VARCHAR2(512), eventid NUMBER, eventinfo VARCHAR2(512), openstat NUMBER, hisver NUMBER);
CREATE TABLE IF NOT EXISTS form_section_his (entityid NUMBER, name VARCHAR2(512), secname VARCHAR2(512), description VARCHAR2(4000), displayname VARCHAR2(512), systype NUMBER, viewable NUMBER, wrapable NUMBER, defaultwrap NUMBER, sequencekey VARCHAR2(512), hisver NUMBER);
CREATE TABLE IF NOT EXISTS form_field_event_his (entityid NUMBER, name VARCHAR2(512), secname VARCHAR2(512), fldname VARCHAR2(512), eventid NUMBER, eventinfo VARCHAR2(512), openstat NUMBER, hisver NUMBER);
CREATE TABLE IF NOT EXISTS entity_view_his (entityid NUMBER, name VARCHAR2(512), description VARCHAR2(4000), displayname VARCHAR2(512), systype NUMBER, hisver NUMBER);
CREATE TABLE IF NOT EXISTS entity_view_sortfield_his (entityid NUMBER, viewname VARCHAR2(512), sortfield VARCHAR2(512), sortrule VARCHAR2(512));
CREATE TABLE IF NOT EXISTS entity_stat_form_his (entityid NUMBER, formname VARCHAR2(512), statname VARCHAR2(512), hisver NUMBER);
ALTER TABLE field_info_his ADD COLUMN IF NOT EXISTS description VARCHAR2(4000);
ALTER TABLE field_info_his ADD COLUMN IF NOT EXISTS createdate DATE;
ALTER TABLE field_sel_his ADD COLUMN IF NOT EXISTS searchable NUMBER;
ALTER TABLE field_dsp_his ADD COLUMN IF NOT EXISTS reqlevel NUMBER;
ALTER TABLE field_type_his ADD COLUMN IF NOT EXISTS dsprownum NUMBER;
ALTER TABLE field_type_his ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE form_field_his ADD COLUMN IF NOT EXISTS secname VARCHAR2(512);
ALTER TABLE form_field_his ADD COLUMN IF NOT EXISTS displayname VARCHAR2(512);
ALTER TABLE form_field_his ADD COLUMN IF NOT EXISTS dspcol NUMBER;
ALTER TABLE form_field_his ADD COLUMN IF NOT EXISTS sequencekey VARCHAR2(512);
ALTER TABLE entity_view_field_his ADD COLUMN IF NOT EXISTS displayname VARCHAR2(512);
ALTER TABLE entity_view_field_his ADD COLUMN IF NOT EXISTS width VARCHAR2(255);
ALTER TABLE entity_view_field_his ADD COLUMN IF NOT EXISTS sequencekey VARCHAR2(255);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag)
SELECT 9, 3, 'contract', '', '合同', 1, '9', 0, '', '', -1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_info_his WHERE entityid=9);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag)
SELECT 45, 3, 'budget', '', '预算项', 1, '45', 0, '', '', -1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_info_his WHERE entityid=45);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag)
SELECT 46, 3, 'fee', '', '费用项', 1, '46', 0, '', '', -1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_info_his WHERE entityid=46);
INSERT INTO entity_stat_his(entityid, openstat) SELECT entityid, 1 FROM entity_info_his e WHERE entityid IN (9, 45, 46) AND NOT EXISTS (SELECT 1 FROM entity_stat_his s WHERE s.entityid=e.entityid);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT entityid, 0, 2 FROM entity_info_his e WHERE entityid IN (9, 45, 46) AND NOT EXISTS (SELECT 1 FROM cfg_platform p WHERE p.id=e.entityid);
ALTER TABLE entity_table ADD COLUMN IF NOT EXISTS mainid VARCHAR2(255);
ALTER TABLE entity_table ADD COLUMN IF NOT EXISTS fldid VARCHAR2(255);
ALTER TABLE entity_table ADD COLUMN IF NOT EXISTS mainname VARCHAR2(255);
INSERT INTO entity_table(entityid, maintable, fldtable, rectable, accesstable, filetable, mainid, fldid, mainname)
SELECT 9, 'fin_cbs_baseinfo', 'contract_field', 'fin_cbs_baseinfo_rec', 'fin_contractaccess', 'pj_fileinfo', 'contractid', 'itemid', 'contractname' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_table WHERE entityid=9);
INSERT INTO entity_table(entityid, maintable, fldtable, rectable, accesstable, filetable, mainid, fldid, mainname)
SELECT 45, 'budgetdetails', 'budgetdetails_field', 'budgetdetails_rec', 'budgetdetails_access', 'pj_fileinfo', 'id', 'itemid', 'name' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_table WHERE entityid=45);
INSERT INTO entity_table(entityid, maintable, fldtable, rectable, accesstable, filetable, mainid, fldid, mainname)
SELECT 46, 'feedetails', 'feedetails_field', 'feedetails_rec', 'feedetails_access', 'pj_fileinfo', 'id', 'itemid', 'name' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_table WHERE entityid=46);
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 9, 'contractcode', '合同编号', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=9 AND name='contractcode');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 9, 'contractcode', 0, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=9 AND name='contractcode');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 9, 'contractcode', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=9 AND name='contractcode');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 9, 'contractname', '合同名称', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=9 AND name='contractname');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 9, 'contractname', 0, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=9 AND name='contractname');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 9, 'contractname', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=9 AND name='contractname');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 9, 'sumfee', '合同金额', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=9 AND name='sumfee');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 9, 'sumfee', 2, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=9 AND name='sumfee');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 9, 'sumfee', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=9 AND name='sumfee');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 9, 'subscribedate', '签约日期', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=9 AND name='subscribedate');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 9, 'subscribedate', 8, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=9 AND name='subscribedate');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 9, 'subscribedate', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=9 AND name='subscribedate');
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT 9, 'newform', '', '新建', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_info_his WHERE entityid=9 AND name='newform');
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) SELECT 9, 'newform', 'base', '', '基本信息', 1, 1, 0, 0, '1', -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_section_his WHERE entityid=9 AND name='newform');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 9, 'newform', 'base', 'contractcode', '合同编号', 1, 0, '1', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=9 AND name='newform' AND fldname='contractcode');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 9, 'newform', 'base', 'contractname', '合同名称', 1, 0, '2', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=9 AND name='newform' AND fldname='contractname');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 9, 'newform', 'base', 'sumfee', '合同金额', 1, 0, '3', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=9 AND name='newform' AND fldname='sumfee');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 9, 'newform', 'base', 'subscribedate', '签约日期', 1, 0, '4', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=9 AND name='newform' AND fldname='subscribedate');
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT 9, 'editform', '', '编辑', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_info_his WHERE entityid=9 AND name='editform');
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) SELECT 9, 'editform', 'base', '', '基本信息', 1, 1, 0, 0, '1', -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_section_his WHERE entityid=9 AND name='editform');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 9, 'editform', 'base', 'contractcode', '合同编号', 1, 0, '1', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=9 AND name='editform' AND fldname='contractcode');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 9, 'editform', 'base', 'contractname', '合同名称', 1, 0, '2', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=9 AND name='editform' AND fldname='contractname');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 9, 'editform', 'base', 'sumfee', '合同金额', 1, 0, '3', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=9 AND name='editform' AND fldname='sumfee');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 9, 'editform', 'base', 'subscribedate', '签约日期', 1, 0, '4', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=9 AND name='editform' AND fldname='subscribedate');
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT 9, 'listview', '', '列表视图', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_his WHERE entityid=9 AND name='listview');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 9, 'listview', 'contractcode', '合同编号', '100', '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=9 AND name='listview' AND fldname='contractcode');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 9, 'listview', 'contractname', '合同名称', '100', '2' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=9 AND name='listview' AND fldname='contractname');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 9, 'listview', 'sumfee', '合同金额', '100', '3' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=9 AND name='listview' AND fldname='sumfee');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 9, 'listview', 'subscribedate', '签约日期', '100', '4' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=9 AND name='listview' AND fldname='subscribedate');
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT 9, 'relview', '', '关联视图', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_his WHERE entityid=9 AND name='relview');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 9, 'relview', 'contractcode', '合同编号', '100', '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=9 AND name='relview' AND fldname='contractcode');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 9, 'relview', 'contractname', '合同名称', '100', '2' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=9 AND name='relview' AND fldname='contractname');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 9, 'relview', 'sumfee', '合同金额', '100', '3' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=9 AND name='relview' AND fldname='sumfee');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 9, 'relview', 'subscribedate', '签约日期', '100', '4' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=9 AND name='relview' AND fldname='subscribedate');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 45, 'code', '编号', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=45 AND name='code');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 45, 'code', 0, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=45 AND name='code');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 45, 'code', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=45 AND name='code');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 45, 'name', '名称', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=45 AND name='name');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 45, 'name', 0, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=45 AND name='name');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 45, 'name', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=45 AND name='name');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 45, 'money', '金额', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=45 AND name='money');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 45, 'money', 2, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=45 AND name='money');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 45, 'money', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=45 AND name='money');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 45, 'occurdate', '发生日期', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=45 AND name='occurdate');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 45, 'occurdate', 8, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=45 AND name='occurdate');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 45, 'occurdate', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=45 AND name='occurdate');
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT 45, 'newform', '', '新建', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_info_his WHERE entityid=45 AND name='newform');
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) SELECT 45, 'newform', 'base', '', '基本信息', 1, 1, 0, 0, '1', -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_section_his WHERE entityid=45 AND name='newform');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 45, 'newform', 'base', 'code', '编号', 1, 0, '1', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=45 AND name='newform' AND fldname='code');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 45, 'newform', 'base', 'name', '名称', 1, 0, '2', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=45 AND name='newform' AND fldname='name');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 45, 'newform', 'base', 'money', '金额', 1, 0, '3', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=45 AND name='newform' AND fldname='money');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 45, 'newform', 'base', 'occurdate', '发生日期', 1, 0, '4', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=45 AND name='newform' AND fldname='occurdate');
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT 45, 'editform', '', '编辑', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_info_his WHERE entityid=45 AND name='editform');
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) SELECT 45, 'editform', 'base', '', '基本信息', 1, 1, 0, 0, '1', -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_section_his WHERE entityid=45 AND name='editform');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 45, 'editform', 'base', 'code', '编号', 1, 0, '1', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=45 AND name='editform' AND fldname='code');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 45, 'editform', 'base', 'name', '名称', 1, 0, '2', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=45 AND name='editform' AND fldname='name');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 45, 'editform', 'base', 'money', '金额', 1, 0, '3', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=45 AND name='editform' AND fldname='money');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 45, 'editform', 'base', 'occurdate', '发生日期', 1, 0, '4', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=45 AND name='editform' AND fldname='occurdate');
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT 45, 'listview', '', '列表视图', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_his WHERE entityid=45 AND name='listview');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 45, 'listview', 'code', '编号', '100', '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=45 AND name='listview' AND fldname='code');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 45, 'listview', 'name', '名称', '100', '2' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=45 AND name='listview' AND fldname='name');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 45, 'listview', 'money', '金额', '100', '3' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=45 AND name='listview' AND fldname='money');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 45, 'listview', 'occurdate', '发生日期', '100', '4' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=45 AND name='listview' AND fldname='occurdate');
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT 45, 'relview', '', '关联视图', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_his WHERE entityid=45 AND name='relview');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 45, 'relview', 'code', '编号', '100', '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=45 AND name='relview' AND fldname='code');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 45, 'relview', 'name', '名称', '100', '2' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=45 AND name='relview' AND fldname='name');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 45, 'relview', 'money', '金额', '100', '3' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=45 AND name='relview' AND fldname='money');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 45, 'relview', 'occurdate', '发生日期', '100', '4' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=45 AND name='relview' AND fldname='occurdate');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 46, 'code', '编号', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=46 AND name='code');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 46, 'code', 0, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=46 AND name='code');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 46, 'code', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=46 AND name='code');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 46, 'name', '名称', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=46 AND name='name');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 46, 'name', 0, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=46 AND name='name');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 46, 'name', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=46 AND name='name');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 46, 'money', '金额', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=46 AND name='money');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 46, 'money', 2, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=46 AND name='money');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 46, 'money', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=46 AND name='money');
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate) SELECT 46, 'occurdate', '发生日期', '', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_info_his WHERE entityid=46 AND name='occurdate');
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate) SELECT 46, 'occurdate', 8, 1, '0', sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_type_his WHERE entityid=46 AND name='occurdate');
INSERT INTO field_sel_his(entityid, name, searchable) SELECT 46, 'occurdate', 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM field_sel_his WHERE entityid=46 AND name='occurdate');
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT 46, 'newform', '', '新建', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_info_his WHERE entityid=46 AND name='newform');
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) SELECT 46, 'newform', 'base', '', '基本信息', 1, 1, 0, 0, '1', -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_section_his WHERE entityid=46 AND name='newform');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 46, 'newform', 'base', 'code', '编号', 1, 0, '1', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=46 AND name='newform' AND fldname='code');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 46, 'newform', 'base', 'name', '名称', 1, 0, '2', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=46 AND name='newform' AND fldname='name');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 46, 'newform', 'base', 'money', '金额', 1, 0, '3', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=46 AND name='newform' AND fldname='money');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 46, 'newform', 'base', 'occurdate', '发生日期', 1, 0, '4', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=46 AND name='newform' AND fldname='occurdate');
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT 46, 'editform', '', '编辑', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_info_his WHERE entityid=46 AND name='editform');
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) SELECT 46, 'editform', 'base', '', '基本信息', 1, 1, 0, 0, '1', -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_section_his WHERE entityid=46 AND name='editform');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 46, 'editform', 'base', 'code', '编号', 1, 0, '1', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=46 AND name='editform' AND fldname='code');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 46, 'editform', 'base', 'name', '名称', 1, 0, '2', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=46 AND name='editform' AND fldname='name');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 46, 'editform', 'base', 'money', '金额', 1, 0, '3', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=46 AND name='editform' AND fldname='money');
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) SELECT 46, 'editform', 'base', 'occurdate', '发生日期', 1, 0, '4', '-1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM form_field_his WHERE entityid=46 AND name='editform' AND fldname='occurdate');
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT 46, 'listview', '', '列表视图', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_his WHERE entityid=46 AND name='listview');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 46, 'listview', 'code', '编号', '100', '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=46 AND name='listview' AND fldname='code');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 46, 'listview', 'name', '名称', '100', '2' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=46 AND name='listview' AND fldname='name');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 46, 'listview', 'money', '金额', '100', '3' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=46 AND name='listview' AND fldname='money');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 46, 'listview', 'occurdate', '发生日期', '100', '4' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=46 AND name='listview' AND fldname='occurdate');
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT 46, 'relview', '', '关联视图', 1, -1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_his WHERE entityid=46 AND name='relview');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 46, 'relview', 'code', '编号', '100', '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=46 AND name='relview' AND fldname='code');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 46, 'relview', 'name', '名称', '100', '2' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=46 AND name='relview' AND fldname='name');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 46, 'relview', 'money', '金额', '100', '3' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=46 AND name='relview' AND fldname='money');
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey) SELECT 46, 'relview', 'occurdate', '发生日期', '100', '4' FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_view_field_his WHERE entityid=46 AND name='relview' AND fldname='occurdate');
-- 合同跟踪的收付款节点消息(ContractTrackDAO: InteractAddMsg 12, 带说明时 9)
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 12, '0', '收付款', '#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=12);
