-- 我的工作/定时任务: 其他模块表的补充列与数据

-- 消息生成(MsgBoardGenerator)写入的列
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS contractid NUMBER;
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS resid NUMBER;
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS objtype NUMBER;
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS objid NUMBER;

-- 单条工时审批模式(系统参数24, 运行选项界面只做update): 1 只需项目经理审批
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 24, '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=24);
