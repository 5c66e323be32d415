-- 合同、预算、费用模块在别的模块的表中需要的行（在所有建表文件之后加载）
-- 合同(实体9)的状态: 未签/已签/关闭, 合同树与列表的过滤器按状态名取合同
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,1,'未签','合同未签订',0,'001',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=1);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,2,'已签','合同已签订',1,'002',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=2);
INSERT INTO workprocess_stat(objectid,statid,statname,description,flag,sequencekey,delflag)
SELECT 9,3,'关闭','合同已关闭',2,'003',0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_stat WHERE objectid=9 AND statid=3);
