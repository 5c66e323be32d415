-- 合同、预算、费用模块在别的模块的表中需要的行（在所有建表文件之后加载）
-- 合同(实体9)的状态: 未签(起始状态 flag 1)/已签/关闭(flag 2), 合同树与列表的过滤器按状态名取合同; 状态与类型编号共用计数器 statid, 不与别的对象重复
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,902,'未签','合同未签订',1,'001',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=902);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,903,'已签','合同已签订',0,'002',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=903);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,904,'关闭','合同已关闭',2,'003',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=904);
-- 2026 至 2030 年的会计期(每月一期): 设备费率、实际成本按会计期取值; 编号按会计日历的顺序号(最大编号为最近的期间)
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
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 13,2027,1,'2027-01',DATE '2027-01-01',DATE '2027-01-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=13);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 14,2027,2,'2027-02',DATE '2027-02-01',DATE '2027-02-28',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=14);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 15,2027,3,'2027-03',DATE '2027-03-01',DATE '2027-03-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=15);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 16,2027,4,'2027-04',DATE '2027-04-01',DATE '2027-04-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=16);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 17,2027,5,'2027-05',DATE '2027-05-01',DATE '2027-05-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=17);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 18,2027,6,'2027-06',DATE '2027-06-01',DATE '2027-06-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=18);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 19,2027,7,'2027-07',DATE '2027-07-01',DATE '2027-07-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=19);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 20,2027,8,'2027-08',DATE '2027-08-01',DATE '2027-08-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=20);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 21,2027,9,'2027-09',DATE '2027-09-01',DATE '2027-09-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=21);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 22,2027,10,'2027-10',DATE '2027-10-01',DATE '2027-10-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=22);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 23,2027,11,'2027-11',DATE '2027-11-01',DATE '2027-11-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=23);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 24,2027,12,'2027-12',DATE '2027-12-01',DATE '2027-12-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=24);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 25,2028,1,'2028-01',DATE '2028-01-01',DATE '2028-01-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=25);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 26,2028,2,'2028-02',DATE '2028-02-01',DATE '2028-02-29',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=26);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 27,2028,3,'2028-03',DATE '2028-03-01',DATE '2028-03-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=27);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 28,2028,4,'2028-04',DATE '2028-04-01',DATE '2028-04-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=28);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 29,2028,5,'2028-05',DATE '2028-05-01',DATE '2028-05-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=29);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 30,2028,6,'2028-06',DATE '2028-06-01',DATE '2028-06-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=30);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 31,2028,7,'2028-07',DATE '2028-07-01',DATE '2028-07-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=31);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 32,2028,8,'2028-08',DATE '2028-08-01',DATE '2028-08-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=32);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 33,2028,9,'2028-09',DATE '2028-09-01',DATE '2028-09-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=33);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 34,2028,10,'2028-10',DATE '2028-10-01',DATE '2028-10-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=34);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 35,2028,11,'2028-11',DATE '2028-11-01',DATE '2028-11-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=35);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 36,2028,12,'2028-12',DATE '2028-12-01',DATE '2028-12-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=36);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 37,2029,1,'2029-01',DATE '2029-01-01',DATE '2029-01-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=37);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 38,2029,2,'2029-02',DATE '2029-02-01',DATE '2029-02-28',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=38);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 39,2029,3,'2029-03',DATE '2029-03-01',DATE '2029-03-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=39);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 40,2029,4,'2029-04',DATE '2029-04-01',DATE '2029-04-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=40);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 41,2029,5,'2029-05',DATE '2029-05-01',DATE '2029-05-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=41);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 42,2029,6,'2029-06',DATE '2029-06-01',DATE '2029-06-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=42);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 43,2029,7,'2029-07',DATE '2029-07-01',DATE '2029-07-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=43);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 44,2029,8,'2029-08',DATE '2029-08-01',DATE '2029-08-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=44);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 45,2029,9,'2029-09',DATE '2029-09-01',DATE '2029-09-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=45);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 46,2029,10,'2029-10',DATE '2029-10-01',DATE '2029-10-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=46);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 47,2029,11,'2029-11',DATE '2029-11-01',DATE '2029-11-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=47);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 48,2029,12,'2029-12',DATE '2029-12-01',DATE '2029-12-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=48);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 49,2030,1,'2030-01',DATE '2030-01-01',DATE '2030-01-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=49);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 50,2030,2,'2030-02',DATE '2030-02-01',DATE '2030-02-28',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=50);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 51,2030,3,'2030-03',DATE '2030-03-01',DATE '2030-03-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=51);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 52,2030,4,'2030-04',DATE '2030-04-01',DATE '2030-04-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=52);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 53,2030,5,'2030-05',DATE '2030-05-01',DATE '2030-05-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=53);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 54,2030,6,'2030-06',DATE '2030-06-01',DATE '2030-06-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=54);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 55,2030,7,'2030-07',DATE '2030-07-01',DATE '2030-07-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=55);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 56,2030,8,'2030-08',DATE '2030-08-01',DATE '2030-08-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=56);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 57,2030,9,'2030-09',DATE '2030-09-01',DATE '2030-09-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=57);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 58,2030,10,'2030-10',DATE '2030-10-01',DATE '2030-10-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=58);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 59,2030,11,'2030-11',DATE '2030-11-01',DATE '2030-11-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=59);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 60,2030,12,'2030-12',DATE '2030-12-01',DATE '2030-12-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=60);
-- 合同类型(实体9的流程类): 新建合同取类型的缺省状态(未签)
INSERT INTO workprocess(objectid, classid, classname, defaultstatid, delflag) SELECT 9, 901, '一般合同', 902, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess WHERE objectid=9 AND classid=901);
UPDATE uidgenerator SET uidvalue=904 WHERE uidname='statid' AND uidvalue<904;

-- 工作项实体配置(发布版本, *_his): 合同(9)、预算项(45)、费用项(46), 各一个新建/编辑表单和列表/关联视图;
-- 启动时载入, 合同、预算、费用的工作项列表、表单、导出与导入按这些行工作。
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS etype NUMBER;
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS name VARCHAR2(255);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS description VARCHAR2(4000);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS systype NUMBER;
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS sequencekey VARCHAR2(255);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS autocode NUMBER;
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS codeclass VARCHAR2(255);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS codeprefix VARCHAR2(255);
ALTER TABLE entity_info_his ADD COLUMN IF NOT EXISTS hisver NUMBER;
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
-- 工作项表单新建的合同不写 delflag, 列表与查询只列 delflag=0 的合同
ALTER TABLE fin_cbs_baseinfo ALTER COLUMN delflag SET DEFAULT 0;
-- 预算项(45)、费用项(46)的状态(新建 flag 1 / 关闭 flag 2): 编辑表单按工作项的状态取
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 45,905,'新建','预算项新建',1,'001',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=45 AND statid=905);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 45,906,'关闭','预算项关闭',2,'002',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=45 AND statid=906);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 46,907,'新建','费用项新建',1,'001',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=46 AND statid=907);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 46,908,'关闭','费用项关闭',2,'002',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=46 AND statid=908);
UPDATE uidgenerator SET uidvalue=908 WHERE uidname='statid' AND uidvalue<908;
-- 合同、预算项、费用项每个状态的编辑表单(WorkitemReader 按状态名取表单)
INSERT INTO entity_stat_form_his(hisver, entityid, formname, objectid, statname)
SELECT -1, s.objectid, 'editform', s.objectid, s.statname FROM workprocess_stat s WHERE s.objectid IN (9, 45, 46)
AND NOT EXISTS (SELECT 1 FROM entity_stat_form_his f WHERE f.entityid=s.objectid AND f.statname=s.statname);
-- 预算项、费用项的 Excel 导入列(第一行列名依次为 编号、名称、金额)
INSERT INTO entity_excelview_field(entityid, name, fldname, displayname, mustinit, sequencekey)
SELECT e.entityid, 'importview', f.fldname, f.displayname, f.mustinit, f.seq FROM entity_info_his e,
(SELECT 'code' fldname, '编号' displayname, '0' mustinit, 1 seq FROM dual UNION ALL SELECT 'name', '名称', '1', 2 FROM dual
 UNION ALL SELECT 'money', '金额', '0', 3 FROM dual) f
WHERE e.entityid IN (45, 46) AND NOT EXISTS (SELECT 1 FROM entity_excelview_field x WHERE x.entityid=e.entityid AND x.fldname=f.fldname);
-- pj_phase 不带 contractid(无代码读写): 合同收付款列表 type 3/5 连接 pj_phase 时, 条件 contractID 只指 fin_cbs_track 的列
ALTER TABLE pj_phase DROP COLUMN IF EXISTS contractid;
-- 预算项(45)、费用项(46)表单的 归属阶段、类别、成本科目(BudgetManagerDAO/FeeManagerDAO 拆分表单字段时给的名称):
-- 成本报表按 stageid, costsubject 汇总, 预算/费用一览表按 costsubject(财务科目)汇总, 成本指标按 costsubject 科目的类别(labor)取数;
-- 类别为成本类别 1 人力成本、2 材料成本、4 一般费用、8 设备费用(预算项列表所译), 阶段与科目是列表框(编辑表单按列表取阶段),
-- 选项由服务给出(getFee 按项目列阶段, 按类别列科目)
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate)
SELECT e.entityid, f.name, f.displayname, '', 1, sysdate FROM entity_info_his e,
(SELECT 'stageid' name, '归属阶段' displayname FROM dual UNION ALL SELECT 'costtype', '类别' FROM dual UNION ALL SELECT 'costsubject', '成本科目' FROM dual) f
WHERE e.entityid IN (45, 46) AND NOT EXISTS (SELECT 1 FROM field_info_his x WHERE x.entityid=e.entityid AND x.name=f.name);
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate)
SELECT entityid, name, 11, 1, '0', sysdate FROM field_info_his i WHERE entityid IN (45, 46) AND name IN ('stageid', 'costtype', 'costsubject')
AND NOT EXISTS (SELECT 1 FROM field_type_his x WHERE x.entityid=i.entityid AND x.name=i.name);
INSERT INTO field_sel_his(entityid, name, searchable)
SELECT entityid, name, 0 FROM field_info_his i WHERE entityid IN (45, 46) AND name IN ('stageid', 'costtype', 'costsubject')
AND NOT EXISTS (SELECT 1 FROM field_sel_his x WHERE x.entityid=i.entityid AND x.name=i.name);
INSERT INTO field_list_his(hisver, entityid, name, intval, dspval)
SELECT -1, e.entityid, 'costtype', c.intval, c.dspval FROM entity_info_his e,
(SELECT '1' intval, '人力成本' dspval FROM dual UNION ALL SELECT '2', '材料成本' FROM dual UNION ALL SELECT '4', '一般费用' FROM dual UNION ALL SELECT '8', '设备费用' FROM dual) c
WHERE e.entityid IN (45, 46) AND NOT EXISTS (SELECT 1 FROM field_list_his x WHERE x.entityid=e.entityid AND x.name='costtype' AND x.intval=c.intval);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver)
SELECT i.entityid, f.name, 'base', i.name, i.displayname, 1, 0, DECODE(i.name, 'stageid', '5', 'costtype', '6', '7'), '-1'
FROM field_info_his i, (SELECT 'newform' name FROM dual UNION ALL SELECT 'editform' FROM dual) f
WHERE i.entityid IN (45, 46) AND i.name IN ('stageid', 'costtype', 'costsubject')
AND NOT EXISTS (SELECT 1 FROM form_field_his x WHERE x.entityid=i.entityid AND x.name=f.name AND x.fldname=i.name);
-- 费用类型: 五位编号的费率取自 CFG_COSTTYPE(BudgetManagerDAO、FeeManagerDAO 的 getFee), 预算/费用一览表的非人工类型默认为 10001-10010,
-- 成本类型列表(BudgetManagerReportDAO)列出有名称的类型; 非人工成本类别 2 材料成本、4 一般费用、8 设备费用(项目成本报表、预算项列表所名), 编号 10000+类别, 费率 1
INSERT INTO cfg_costtype(costid, name, feerate, delflag)
SELECT c.costid, c.name, 1, 0 FROM (SELECT 10002 costid, '材料成本' name FROM dual UNION ALL SELECT 10004, '一般费用' FROM dual UNION ALL SELECT 10008, '设备费用' FROM dual) c
WHERE NOT EXISTS (SELECT 1 FROM cfg_costtype x WHERE x.costid=c.costid);
-- 合同科目(合同记录页按合同类型列出, ContractRecordDAO): 类型 0(实施与自有产品、项目群组类)为变更申请比较首版与当前合同时所取的
-- 1.合同签约总额、8.工程成本、12.项目毛利(率)(FlowManageDAO), 利润分析导入把 1.合同签约总额 记在科目 1 下, 利润接口按 WBS(名称的序号)找科目;
-- 类型 2(按部门)为客户经理奖金算式按名称所取的六个科目, 现场实施成本、基地实施成本按资源预估算出
INSERT INTO cfg_contractaccount(cfgaccountid, accountname, type, sequencekey, wbs)
SELECT a.id, a.name, a.type, a.seq, a.wbs FROM (SELECT 1 id, '1.合同签约总额' name, 0 type, '01' seq, '1' wbs FROM dual
UNION ALL SELECT 101, '8.工程成本', 0, '08', '8' FROM dual UNION ALL SELECT 102, '12.项目毛利(率)', 0, '12', '12' FROM dual
UNION ALL SELECT 201, '1.合同签约总额', 2, '01', NULL FROM dual UNION ALL SELECT 202, '2.税金支出', 2, '02', NULL FROM dual
UNION ALL SELECT 203, '自有实施收入总额', 2, '03', NULL FROM dual UNION ALL SELECT 204, '现场实施成本', 2, '04', NULL FROM dual
UNION ALL SELECT 205, '基地实施成本', 2, '05', NULL FROM dual UNION ALL SELECT 206, 'b.工程外包小计', 2, '06', NULL FROM dual) a
WHERE NOT EXISTS (SELECT 1 FROM cfg_contractaccount x WHERE x.cfgaccountid=a.id);
