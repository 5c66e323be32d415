-- 项目指标目录: 指标计算(business.indicator)与指标配置页读取、没有程序写入的行。

-- 指标类别: 编号同 IndicatorFactory.getCalculator/getInfoCalculator 的 sortType, 名称同其工厂的注释; 指标配置页(SysIndicatorDataDAO.getSysIndexs)按 objecttype 1 取类别名
INSERT INTO obj_index_sort(objecttype, sorttype, sortname) VALUES
(1, 1, '工作量'), (1, 2, '进度'), (1, 3, '完成百分比'), (1, 4, '成本'), (1, 8, '收入'),
(1, 15, '挣值'), (1, 16, '资金'), (1, 32, '累计收款'), (1, 255, '重要里程碑点');

-- 各类指标: 编号同 IndicatorFactory 各工厂 switch 的 case(名称按 IndicatorType 的常量与计算类); 项目(1)一份, 再抄给项目群组(0)、子项目(3)、日常运作(4),
-- 挣值任务(EVCalcForSort)要求这四类对象都有挣值指标。1259、2258、4256、4257 由挣值任务按所选挣值来源计算, 工作量、进度、成本任务跳过它们
INSERT INTO obj_index_info(objecttype, sorttype, indextype, indexname) VALUES
(1, 1, 1001, '估算工时'), (1, 1, 1002, '人员工时'), (1, 1, 1004, '任务工时'), (1, 1, 1008, '评估范围工时'),
(1, 1, 1016, '产品评估工时'), (1, 1, 1032, '资源预算工时'), (1, 1, 1064, '计划资源工时'), (1, 1, 1128, '填报工时'),
(1, 1, 1259, '预测工时'),
(1, 2, 2001, '要求日期'), (1, 2, 2002, '高层计划'), (1, 2, 2004, '任务计划'), (1, 2, 2258, '预测进度'),
(1, 3, 3001, '人工完成百分比'), (1, 3, 3002, '里程碑完成百分比'), (1, 3, 3004, '任务完成百分比'), (1, 3, 3008, '工期完成百分比'),
(1, 3, 3016, '成本完成百分比'), (1, 3, 3032, '工时完成百分比'),
(1, 4, 4001, '预算费用'), (1, 4, 4002, '计划非人工费用'), (1, 4, 4004, '计划人工费用'), (1, 4, 4006, '计划总费用'),
(1, 4, 4008, '实际非人工费用'), (1, 4, 4016, '实际人工费用'), (1, 4, 4024, '实际总费用'),
(1, 4, 4031, '计划材料费用'), (1, 4, 4032, '计划其他费用'), (1, 4, 4033, '计划设备费用'),
(1, 4, 4034, '实际材料费用'), (1, 4, 4035, '实际其他费用'), (1, 4, 4036, '实际设备费用'),
(1, 4, 4256, '完工估算'), (1, 4, 4257, '工作分解预测'),
(1, 8, 8001, '项目计划收入'), (1, 8, 8002, '合同计划收入'), (1, 8, 8004, '项目实际收入'), (1, 8, 8008, '合同实际收入'),
(1, 8, 8258, '计划利润'), (1, 8, 8259, '实际利润'), (1, 8, 8260, '预测利润'),
(1, 15, 15001, '成本挣值'), (1, 15, 15002, '成本工时挣值'), (1, 15, 15004, '工时挣值'),
(1, 16, 16001, '计划资金'), (1, 16, 16002, '实际资金'), (1, 16, 16004, '未到资金'), (1, 16, 16008, '延期资金'),
(1, 255, 255001, '任务工时率'), (1, 255, 255002, '项目工时率');
INSERT INTO obj_index_info(objecttype, sorttype, indextype, indexname)
SELECT t.objecttype, i.sorttype, i.indextype, i.indexname FROM obj_index_info i,
(SELECT 0 objecttype FROM dual UNION ALL SELECT 3 FROM dual UNION ALL SELECT 4 FROM dual) t WHERE i.objecttype = 1;
-- 合同(9)的累计收款: 合同任务的计算对象是合同(CalcContractContext)
INSERT INTO obj_index_info(objecttype, sorttype, indextype, indexname) VALUES (9, 32, 32001, '合同支付');

-- 缺省指标配置(所有对象类型 -1、所有类别 -1, BasicCalcForSort 最后按它找): 各汇总指标(x256 起)取哪一个指标计算, flag 1 为启用;
-- 指标配置页按对象类型 -1 列出、改 flag, 名称取自对象类型 -1 的指标行。挣值任务按挣值(15)的来源另算预测工时(15004 时)
INSERT INTO obj_index_cfg(objecttype, category, sorttype, indextype, source, flag) VALUES
(-1, -1, 1, 1256, '1004', 1), (-1, -1, 1, 1257, '1004', 1), (-1, -1, 1, 1258, '1004', 1),
(-1, -1, 2, 2256, '2004', 1), (-1, -1, 2, 2257, '2004', 1),
(-1, -1, 3, 3256, '3001', 1),
(-1, -1, 8, 8256, '8001', 1), (-1, -1, 8, 8257, '8004', 1),
(-1, -1, 15, 15256, '15004', 1);
INSERT INTO obj_index_info(objecttype, sorttype, indextype, indexname) VALUES
(-1, 1, 1256, '评估工时'), (-1, 1, 1257, '计划工时'), (-1, 1, 1258, '实际工时'),
(-1, 2, 2256, '计划进度'), (-1, 2, 2257, '实际进度'),
(-1, 3, 3256, '完成百分比'),
(-1, 8, 8256, '计划收入'), (-1, 8, 8257, '实际收入'),
(-1, 15, 15256, '挣值');
INSERT INTO obj_index_info(objecttype, sorttype, indextype, indexname)
SELECT -1, sorttype, indextype, indexname FROM obj_index_info WHERE objecttype = 1 AND indextype IN (1004, 2004, 3001, 8001, 8004, 15004);

-- 指示灯指标: 每种指标(indicatortype)的计算类 business.indicator.algo.ALGOL*(IndicatorFactory.getLightInfoCalculator 按类名取);
-- 近期节点灯色为 5(ALGOLRecentMile 按 sorttype 1、indextype 5 的配置取项目)。灯的上下限与所属类别(obj_indicator_cfg)在指示器配置页保存
-- director 0: 值越大越差, 1: 值越大越好; valtype 0 %, 1 天, 2 个, 4 无单位(ALGOLBase.calc)
INSERT INTO obj_indicator_info(indicatortype, indicatorname, director, valtype, limittype, datatype) VALUES
(1, '工期偏差', 0, 0, 0, 0), (2, '完工拖期', 0, 0, 0, 0), (3, '完工差距天数', 0, 1, 0, 0), (4, '节点偏差率', 0, 0, 0, 0),
(5, '近期节点灯色', 0, 4, 0, 0), (6, '进度绩效', 1, 0, 0, 0), (7, '成本偏差', 0, 0, 0, 0), (8, '成本绩效', 1, 0, 0, 0),
(9, '收入偏差', 0, 0, 0, 0), (10, '收入变更', 0, 0, 0, 0), (11, '高风险数', 0, 2, 0, 0), (12, '风险等级', 0, 4, 0, 0),
(13, '工作量偏差', 0, 0, 0, 0), (14, '资源偏差率', 0, 0, 0, 0), (15, '预测完工超额', 0, 0, 0, 0), (16, '遗留质量问题', 0, 2, 0, 0),
(17, '审计偏差', 0, 0, 0, 0), (18, '延迟回款', 0, 0, 0, 0), (19, '逾期回款', 0, 0, 0, 0), (20, '预测完工超期', 0, 0, 0, 0),
(21, '人工指标', 0, 0, 0, 0);
INSERT INTO obj_indicator_algoinfo(indicatortype, algorithm) VALUES
(1, 'ALGOLDurVari'), (2, 'ALGOLFinishVari'), (3, 'ALGOLFinishHold'), (4, 'ALGOLMileMiss'), (5, 'ALGOLRecentMile'),
(6, 'ALGOLEVSchedule'), (7, 'ALGOLCostVari'), (8, 'ALGOLEVCost'), (9, 'ALGOLIncomeVari'), (10, 'ALGOLIncomeChg'),
(11, 'ALGOLHighRisk'), (12, 'ALGOLRiskLevel'), (13, 'ALGOLWorkVari'), (14, 'ALGOLResVari'), (15, 'ALGOLForcastVari'),
(16, 'ALGOLLeftUnQ'), (17, 'ALGOLAuditVari'), (18, 'ALGOLDelayScale'), (19, 'ALGOLExtenedDelay'), (20, 'ALGOLForcastDelay'),
(21, 'ALGOLManual');
