-- System administration: columns of other parts' tables as the system screens write them.
ALTER TABLE cfg_charac MODIFY COLUMN datatype VARCHAR2(20);
ALTER TABLE cfg_charac MODIFY COLUMN inputtype VARCHAR2(20);
-- the two dictionaries of 60-system.sql are shown on every platform
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (101, 0, 5);
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (102, 0, 5);
-- operation options: the billing and plan options the option screen reads and updates
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (1, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (2, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (3, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (4, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (5, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (6, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (7, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (8, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (9, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (10, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (11, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (12, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (13, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (21, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (22, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (23, '0');
INSERT INTO cfg_system_config(systemid, opvalue) VALUES (24, '0');
-- finance calendar: the fiscal period number format it generates from, and its dictionary names
UPDATE cfg_system SET fiscaldateformat='FY09-01' WHERE fiscaldateformat IS NULL OR fiscaldateformat='';
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,isinside,delflag) VALUES(998001,'FY年-期间','','CFG_FISCAL_NUMBER_MODE','FY09-01',1,0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,isinside,delflag) VALUES(998002,'年.期间','','CFG_FISCAL_NUMBER_MODE','2009.01',1,0);
UPDATE cfg_system SET budgetlookaheadyears=1 WHERE budgetlookaheadyears IS NULL;
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (1001, 0, 2);
ALTER TABLE cfg_riskitemlist MODIFY COLUMN listvalue VARCHAR2(512);
ALTER TABLE cfg_supitem MODIFY COLUMN delflag NUMBER DEFAULT 0;
-- indicator thresholds: the one row of system indicator settings the indicator screen reads and updates
INSERT INTO sys_indicator_cfg(indicator1,indicator2,indicator3,indicator4,indicator5,indicator6,indicator7,indicator8) VALUES(0,0,0,0,0,0,0,0);
-- message rules: the workflow message kind (66) that the workflow engines send through SystemMsgManager
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,isinside,delflag) VALUES(998066,'流程','流程:流程到达时通知处理人','SYSTEM_MSG_TITLE','66',1,0);
ALTER TABLE ucm_recordlink ADD COLUMN IF NOT EXISTS name VARCHAR2(255);
ALTER TABLE ucm_recordlink ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
ALTER TABLE ucm_fieldlink ADD COLUMN IF NOT EXISTS fieldid NUMBER;
ALTER TABLE ucm_fieldlink MODIFY COLUMN objectid VARCHAR2(255);
-- password policy read by the user import and the user card (false: no letter-and-digit rule)
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,isinside,delflag) VALUES(998010,'密码策略','','PJ_PASSWORd_POLICY','false',1,0);
-- system file records (process.share FileDAO) in the project file table
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS wbsid NUMBER;
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS systemfilename VARCHAR2(255);
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS filepath VARCHAR2(512);
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS categoryid NUMBER;
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS type NUMBER;
