-- System administration: columns of other parts' tables as the system screens write them.
ALTER TABLE cfg_charac MODIFY COLUMN datatype VARCHAR2(20);
ALTER TABLE cfg_charac MODIFY COLUMN inputtype VARCHAR2(20);
-- the two dictionaries of 60-system.sql are shown on every platform
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 101, 0, 5 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=101 AND tabletype=5);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 102, 0, 5 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=102 AND tabletype=5);
-- operation options: the billing and plan options the option screen reads and updates
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 1, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=1);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 2, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=2);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 3, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=3);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 4, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=4);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 5, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=5);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 6, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=6);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 7, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=7);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 8, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=8);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 9, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=9);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 10, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=10);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 11, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=11);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 12, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=12);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 13, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=13);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 21, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=21);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 22, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=22);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 23, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=23);
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 24, '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=24);
-- finance calendar: the fiscal period number format it generates from, and its dictionary names
UPDATE cfg_system SET fiscaldateformat='FY09-01' WHERE fiscaldateformat IS NULL OR fiscaldateformat='';
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(998001,'FY年-期间','','CFG_FISCAL_NUMBER_MODE','FY09-01',0);
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(998002,'年.期间','','CFG_FISCAL_NUMBER_MODE','2009.01',0);
UPDATE cfg_system SET budgetlookaheadyears=1 WHERE budgetlookaheadyears IS NULL;
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT 1001, 0, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_platform WHERE id=1001 AND tabletype=2);
ALTER TABLE cfg_riskitemlist MODIFY COLUMN listvalue VARCHAR2(512);
ALTER TABLE cfg_supitem MODIFY COLUMN delflag NUMBER DEFAULT 0;
-- indicator thresholds: the one row of system indicator settings the indicator screen reads and updates
INSERT INTO sys_indicator_cfg(indicator1,indicator2,indicator3,indicator4,indicator5,indicator6,indicator7,indicator8) SELECT 0,0,0,0,0,0,0,0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM sys_indicator_cfg);
-- message rules: the workflow message kind (66) that the workflow engines send through SystemMsgManager
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(998066,'流程','流程:流程到达时通知处理人','SYSTEM_MSG_TITLE','66',0);
ALTER TABLE ucm_recordlink ADD COLUMN IF NOT EXISTS name VARCHAR2(255);
ALTER TABLE ucm_recordlink ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
ALTER TABLE ucm_fieldlink ADD COLUMN IF NOT EXISTS fieldid NUMBER;
ALTER TABLE ucm_fieldlink MODIFY COLUMN objectid VARCHAR2(255);
-- password policy read by the user import and the user card (false: no letter-and-digit rule)
INSERT INTO cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) VALUES(998010,'密码策略','','PJ_PASSWORd_POLICY','false',0);
-- system file records (process.share FileDAO) in the project file table
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS wbsid NUMBER;
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS systemfilename VARCHAR2(255);
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS filepath VARCHAR2(512);
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS categoryid NUMBER;
ALTER TABLE pj_fileinfo ADD COLUMN IF NOT EXISTS type NUMBER;
-- ClearQuest record types: the name and remark columns that the record-type screen writes and lists
ALTER TABLE ucm_recordinfo ADD COLUMN IF NOT EXISTS name VARCHAR2(255);
ALTER TABLE ucm_recordinfo ADD COLUMN IF NOT EXISTS remark VARCHAR2(4000);
-- folder templates: a container's documents are counted and copied where delflag=0
ALTER TABLE doc_baseinfo ADD COLUMN IF NOT EXISTS delflag NUMBER DEFAULT 0;
