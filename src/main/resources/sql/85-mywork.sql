-- 我的工作/定时任务: 其他模块表的补充列与数据

-- 用户号2留给第二个用户(张三), 新建用户的编号从3起
UPDATE uidgenerator SET uidvalue=2 WHERE uidname='userid' AND uidvalue<2;

-- 消息生成(MsgBoardGenerator)写入的列
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS contractid NUMBER;
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS resid NUMBER;
-- 项目留言(MutualMessageDAO)不写objtype/objid, 消息列表按数字读取: 默认0(无关联对象)
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS objtype NUMBER DEFAULT 0;
ALTER TABLE comm_msgboard ADD COLUMN IF NOT EXISTS objid NUMBER DEFAULT 0;
-- 维护请求消息(MaintenanceDAO.insertMSG)不写msgfrom, 消息列表按msgfrom=0/1筛选: 默认1(系统生成的消息, 与MsgBoardGenerator一致)
ALTER TABLE comm_msgboard ALTER COLUMN msgfrom SET DEFAULT '1';

-- 单条工时审批模式(系统参数24, 运行选项界面只做update): 1 只需项目经理审批
INSERT INTO cfg_system_config(systemid, opvalue) SELECT 24, '1' FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_system_config WHERE systemid=24);

-- 工时表新增的插补任务不写delflag, 其他界面按delflag=0读取
ALTER TABLE tk_baseinfo ALTER COLUMN delflag SET DEFAULT 0;

-- 报工日期范围(天, 字典界面 149): 801101 最晚可填报到今天后几天, 801103 最早可填报到今天前几天
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 801101, '最晚报工日期', '', 'TIMESHEET_DATE', '1', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paraid=801101);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 801103, '最早报工日期', '', 'TIMESHEET_DATE', '4', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paraid=801103);
-- 报工周视图(gettimesheet)按类型读取是否显示任务类型、阶段两列, 缺少即出错: 默认不显示
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 801121, '显示任务类型', '', 'TK_TASKTYPE_DISPLAY', 'false', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='TK_TASKTYPE_DISPLAY');
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) SELECT 801122, '显示阶段', '', 'TK_PHASE_DISPLAY', 'false', 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='TK_PHASE_DISPLAY');

-- 项目工时功能点(40901, 项目的功能点, 组件类型 4): 项目经理角色可读写(离线报工导入到项目时检查)
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) SELECT 40901, '项目工时', '', 4, 0, 0, 0, '00050003', 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_functioncomponent WHERE componentid=40901);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) SELECT 2, 40901, 2, 1, sysdate FROM dual WHERE NOT EXISTS (SELECT 1 FROM org_roleaccess WHERE roleid=2 AND componentid=40901);

-- 我的工作概要(风险5、缺陷90、问题91、变更111、维护支持112)按操作类型读取可见范围: 本人创建、可访问项目、本人负责、指派给本人
INSERT INTO opr_ctrl(oprtype, mycrt, myaccess, myowner, myassign) SELECT t.oprtype, '1', '1', '1', '1' FROM (SELECT 5 oprtype FROM dual UNION ALL SELECT 90 FROM dual UNION ALL SELECT 91 FROM dual UNION ALL SELECT 111 FROM dual UNION ALL SELECT 112 FROM dual) t WHERE NOT EXISTS (SELECT 1 FROM opr_ctrl c WHERE c.oprtype=t.oprtype);

-- 首页面板(MyMainPageAction 载入与配置, MainPageModuleDao): 我的工作下各面板取数的 action, 缺省次序与开启;
-- 面板只在满足其访问行时显示: 持有个人信息功能(20101)的角色可见(系统管理员角色 1 持有)
INSERT INTO wk_pagemodule(id, name, url, serial, isactive) VALUES
 (1, '待办任务', '/project/mywork/task/mainPageTaskListAction.do?method=getTaskList', 1, 1),
 (2, '我的一周安排', '/project/mywork/myWeekWorkItemAction.do?method=getWeekWorkItem', 2, 1),
 (3, '我的项目', '/project/mywork/myProjectListShowAction.do?method=getMyProjectList', 3, 1),
 (4, '工时汇总统计', '/project/mywork/timeSheetShowAction.do?method=getMainpPageModualDate', 4, 1),
 (5, '部门项目数统计', '/project/mywork/myDeptStatisticAction.do?method=getDeptPjStatistic', 5, 1),
 (6, '部门人力资源统计', '/project/mywork/myDeptStatisticAction.do?method=getDeptResStatistic', 6, 1),
 (7, '我的快捷链接', '/project/mywork/reportQuickLinkAction.do?method=getMyReportList', 7, 1);
INSERT INTO wk_pagemoduleaccess(pagemoduleid, componentid, accessleval, logictype) SELECT id, 20101, 0, 1 FROM wk_pagemodule;

-- 全局状态监视(MonitorService, MonitorDAO)的监视部门, 每部门一行: 系统管理员(用户1)监视总部(部门1)
INSERT INTO monitor_setting(userid, departmentids) VALUES (1, '1');
