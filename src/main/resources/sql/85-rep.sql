-- 报表、CMMI、外部接口用到的其他部分表的补充列与种子数据
-- 资源分配的调整日期与比例（资源清单、EIS项目接口读取）
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifystartdate DATE;
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifyenddate DATE;
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifypercent NUMBER;
-- 公告的阅读标志与接收人只在 msg_notice_user：msg_notice 上的同名列使今日面板、消息计数的联合查询列名不明确
ALTER TABLE msg_notice DROP COLUMN IF EXISTS readflag;
ALTER TABLE msg_notice DROP COLUMN IF EXISTS userid;
-- 预定义报表的链接（仪表盘读取）
ALTER TABLE rpt_predefined ADD COLUMN IF NOT EXISTS url VARCHAR2(512);
-- 问题(91)、风险(92)实体的工作项表（30-mywork.sql 建表）：项目摘要、风险统计、工作项阶段统计读取的其余列
ALTER TABLE workitem_91 ADD COLUMN IF NOT EXISTS phaseid NUMBER, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS owner NUMBER, ADD COLUMN IF NOT EXISTS createdate DATE, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closedate DATE;
ALTER TABLE workitem_92 ADD COLUMN IF NOT EXISTS phaseid NUMBER, ADD COLUMN IF NOT EXISTS objtype NUMBER, ADD COLUMN IF NOT EXISTS probability NUMBER, ADD COLUMN IF NOT EXISTS aftereffect NUMBER, ADD COLUMN IF NOT EXISTS timeframework NUMBER, ADD COLUMN IF NOT EXISTS description VARCHAR2(4000), ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS closer NUMBER, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS owner NUMBER, ADD COLUMN IF NOT EXISTS createdate DATE, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closedate DATE;
