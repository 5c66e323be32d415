-- 合同、预算、费用模块在别的模块的表中需要的行（在所有建表文件之后加载）
-- 合同(实体9)的状态: 未签/已签/关闭, 合同树与列表的过滤器按状态名取合同
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,1,'未签','合同未签订',0,'001',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=1);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,2,'已签','合同已签订',1,'002',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=2);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,3,'关闭','合同已关闭',2,'003',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=3);
-- 2026 年的 12 个会计期: 设备费率、实际成本按会计期取值
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202601,2026,1,'2026-01',DATE '2026-01-01',DATE '2026-01-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202601);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202602,2026,2,'2026-02',DATE '2026-02-01',DATE '2026-02-28',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202602);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202603,2026,3,'2026-03',DATE '2026-03-01',DATE '2026-03-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202603);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202604,2026,4,'2026-04',DATE '2026-04-01',DATE '2026-04-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202604);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202605,2026,5,'2026-05',DATE '2026-05-01',DATE '2026-05-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202605);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202606,2026,6,'2026-06',DATE '2026-06-01',DATE '2026-06-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202606);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202607,2026,7,'2026-07',DATE '2026-07-01',DATE '2026-07-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202607);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202608,2026,8,'2026-08',DATE '2026-08-01',DATE '2026-08-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202608);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202609,2026,9,'2026-09',DATE '2026-09-01',DATE '2026-09-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202609);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202610,2026,10,'2026-10',DATE '2026-10-01',DATE '2026-10-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202610);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202611,2026,11,'2026-11',DATE '2026-11-01',DATE '2026-11-30',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202611);
INSERT INTO cfg_fiscalyearpara(fiscalyearid,fiscalyear,fiscalnumber,fiscalname,startdate,enddate,delflag) SELECT 202612,2026,12,'2026-12',DATE '2026-12-01',DATE '2026-12-31',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_fiscalyearpara WHERE fiscalyearid=202612);
-- 合同类型(实体9的流程类): 新建合同取类型的缺省状态(未签)
INSERT INTO workprocess(objectid, classid, classname, defaultstatid, delflag) SELECT 9, 901, '一般合同', 1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess WHERE objectid=9 AND classid=901);
