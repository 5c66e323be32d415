-- 我的工作/定时任务: 其他模块表的补充列与数据

-- 消息生成(MsgBoardGenerator)写入的列
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS contractid NUMBER;
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS resid NUMBER;
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS objtype NUMBER;
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS objid NUMBER;
