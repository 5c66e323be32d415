-- 报表、CMMI、外部接口用到的其他部分表的补充列与种子数据
-- 资源分配的调整日期与比例（资源清单、EIS项目接口读取）
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifystartdate DATE;
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifyenddate DATE;
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifypercent NUMBER;
