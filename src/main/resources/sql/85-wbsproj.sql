-- 项目、阶段: 其他模块建表的种子数据(项目类型与状态、项目功能权限)
-- 项目类型: 一般项目(objectid=1), 新建时的缺省状态为1; flag=1为起始状态(类型的缺省状态从中选, 导入的新项目只取此类状态), flag=2为关闭状态
INSERT INTO workprocess(objectid, classid, classname, defaultstatid, delflag) VALUES (1, 1, '一般项目', 1, 0);
INSERT INTO workprocess_stat(objectid, classname, statid, statname, flag, sequencekey, delflag) VALUES (1, '一般项目', 1, '未开始', 1, '0001', 0);
INSERT INTO workprocess_stat(objectid, classname, statid, statname, flag, sequencekey, delflag) VALUES (1, '一般项目', 2, '执行中', 0, '0002', 0);
INSERT INTO workprocess_stat(objectid, classname, statid, statname, flag, sequencekey, delflag) VALUES (1, '一般项目', 3, '已关闭', 2, '0003', 0);
-- 项目状态集850106(一般项目): 状态界面的状态树与参数 ProjectStatusPara 按字典 PJ_PJ_PROJECTSTATUS(paraid=paravalue=状态集)取状态集及其下的状态
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850106, '一般项目', '', 'PJ_PJ_PROJECTSTATUS', '850106', 0);
-- ifdefault=0为该集唯一的缺省状态(未开始, 一般项目的起始状态), 1为普通状态; 缺省状态不能删除
INSERT INTO cfg_projectstatus(projectstatusid, projectsetid, type, statusname, ifdefault, isvisible, scoreable, ifworkflow, delflag, modifyperson, modifydate) VALUES (1, 850106, 1, '未开始', 0, 1, 0, 0, 0, 1, sysdate);
INSERT INTO cfg_projectstatus(projectstatusid, projectsetid, type, statusname, ifdefault, isvisible, scoreable, ifworkflow, delflag, modifyperson, modifydate) VALUES (2, 850106, 1, '执行中', 1, 1, 0, 0, 0, 1, sysdate);
-- 与一般项目的三个状态一一对应: 状态权限点(41501起)按这里的顺序命名, 项目列表按项目的状态名(workprocess_stat)比对权限点名称
INSERT INTO cfg_projectstatus(projectstatusid, projectsetid, type, statusname, ifdefault, isvisible, scoreable, ifworkflow, delflag, modifyperson, modifydate) VALUES (3, 850106, 1, '已关闭', 1, 1, 0, 0, 0, 1, sysdate);
-- 总部(部门1)的项目流程: 项目启动(无审批, 项目状态切换到执行中, 只执行一次); 项目暂停(两级顺序审批)
INSERT INTO cfg_processtype(type, name, description, relatedobject, processtemplateid, preconditiona, preconditionb, executenumber) VALUES (1, '项目启动', '启动项目', '1', 1, '1', '1', '0');
INSERT INTO cfg_processtype(type, name, description, relatedobject, processtemplateid, preconditiona, preconditionb, executenumber) VALUES (2, '项目暂停', '暂停项目', '1', 2, '1', '1;2', '1');
INSERT INTO cfg_procconvert(convertid, type, typename, objectname, objecttype, relatedobject, sequencekey, tempconvertid) VALUES (1, 1, '项目状态切换', '执行中', 0, '1', '0001', 2);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850104, '项目状态切换', '', 'CFG_PROCESS_TYPENAME', '1', 0);
INSERT INTO cfg_process(processtemplateid, processname, type, description, approvaltype, departmentid, fixworkflow, fixperson, delflag) VALUES (1, '项目启动', 1, '启动项目', 0, 1, '1', 0, 0);
INSERT INTO cfg_process(processtemplateid, processname, type, description, approvaltype, departmentid, fixworkflow, fixperson, delflag) VALUES (2, '项目暂停', 2, '暂停项目', 5, 1, '0', 0, 0);
INSERT INTO cfg_approval(approvaltemplateid, processtemplateid, sequencenumber, stepname, remark, userid, delflag) VALUES (1, 2, '1', '部门经理审批', '', 0, 0);
INSERT INTO cfg_approval(approvaltemplateid, processtemplateid, sequencenumber, stepname, remark, userid, delflag) VALUES (2, 2, '2', '总经理审批', '', 0, 0);
-- 阶段评审(阶段的流程, 一级审批, 通过后阶段状态切换; prephase 0: 向审批状态为0的阶段提供, 同流程类型界面的缺省值)
INSERT INTO cfg_processtype(type, name, description, relatedobject, processtemplateid, preconditiona, preconditionb, executenumber, prephase) VALUES (3, '阶段评审', '阶段完成评审', '2', 3, '', '', '1', '0');
INSERT INTO cfg_procconvert(convertid, type, typename, objectname, objecttype, relatedobject, sequencekey, tempconvertid) VALUES (2, 3, '阶段状态切换', '已完成', 0, '2', '0001', 201);
-- 流程项"阶段状态切换"(字典值2)与其可选项(阶段的流程, 已完成): 流程类型界面按字典值与可选项显示并重写上面这一行
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850105, '阶段状态切换', '', 'CFG_PROCESS_TYPENAME', '2', 0);
INSERT INTO cfg_procconverttemp(tempconvertid, typename, relatedobject, objectname, objecttype) VALUES (201, '2', '2', '已完成', 0);
INSERT INTO cfg_process(processtemplateid, processname, type, description, approvaltype, departmentid, fixworkflow, fixperson, delflag) VALUES (3, '阶段评审', 3, '阶段完成评审', 5, 1, '0', 0, 0);
INSERT INTO cfg_approval(approvaltemplateid, processtemplateid, sequencenumber, stepname, remark, userid, delflag) VALUES (3, 3, '1', '项目经理审批', '', 0, 0);
-- 流程项"生成基准"(字典值0, 流程结束时按 TYPENAME like '%成基准%' 取表)可选的对象表: 项目群(0)、项目(1)、工程(5)各取代码认得的表, 合同(4)取 fin_cbs_track
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850103, '生成基准', '', 'CFG_PROCESS_TYPENAME', '0', 0);
INSERT INTO cfg_procconverttemp(tempconvertid, typename, relatedobject, objtablename, objectname, objecttype) SELECT r.ro*100+t.n, '0', r.ro, t.tn, t.tn, 0 FROM (SELECT 0 ro FROM dual UNION ALL SELECT 1 FROM dual UNION ALL SELECT 5 FROM dual) r,
 (SELECT 1 n, 'pj_customerexpect' tn FROM dual UNION ALL SELECT 2, 'pj_suppose' FROM dual UNION ALL SELECT 3, 'pj_phase' FROM dual UNION ALL SELECT 4, 'tk_baseinfo_scope' FROM dual UNION ALL SELECT 5, 'pj_financebudget' FROM dual
  UNION ALL SELECT 6, 'pj_financebudget_1' FROM dual UNION ALL SELECT 7, 'pj_backgroud' FROM dual UNION ALL SELECT 8, 'pj_orgwbs' FROM dual UNION ALL SELECT 9, 'pj_productcost' FROM dual UNION ALL SELECT 10, 'pj_stockplan' FROM dual
  UNION ALL SELECT 11, 'pj_resourcebudget_inspur' FROM dual UNION ALL SELECT 12, 'pj_resourcebudget' FROM dual UNION ALL SELECT 13, 'pj_initrisk' FROM dual UNION ALL SELECT 14, 'pj_contract' FROM dual UNION ALL SELECT 15, 'pj_meetcommplan' FROM dual
  UNION ALL SELECT 16, 'pj_transfer' FROM dual UNION ALL SELECT 17, 'pj_baseinfo' FROM dual UNION ALL SELECT 18, 'tk_baseinfo' FROM dual) t
  UNION ALL SELECT 401, '0', 4, 'fin_cbs_track', 'fin_cbs_track', 0 FROM dual;
-- 项目组合(20301)、项目(20401)、子项目(40902)、项目计划(40201)的功能点, 系统管理员角色全权;
-- 子项目、项目计划是项目的功能点: 组件类型 4(项目角色类型), 项目流程的权限域按 componenttype=4 的顶层组件取;
-- 项目计划可挂附件(ifattach 1): 文件柜为项目选信息对象时列出 ifattach=1 的项目组件, 选项目计划(40201)再列项目的任务
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (20301, '项目组合', '', 0, 0, 0, 0, '0004', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (20401, '项目', '', 0, 0, 0, 0, '0005', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (40902, '子项目', '', 4, 0, 0, 0, '00050001', 1, sysdate);
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, ifattach, islock, delflag, sequencekey, modifyperson, modifydate) VALUES (40201, '项目计划', '', 4, 0, 1, 0, 0, '00050002', 1, sysdate);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) VALUES (1, 20301, 2, 1, sysdate);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) VALUES (1, 20401, 2, 1, sysdate);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) VALUES (1, 40902, 2, 1, sysdate);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) VALUES (1, 40201, 2, 1, sysdate);
-- 项目角色(角色类型4): 项目经理、项目成员, 命名角色
INSERT INTO org_role(roleid, rolename, description, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, modifyperson, modifydate, delflag) VALUES (2, '项目经理', '项目经理', 4, 1, 0, 1, 1, '0002', 1, sysdate, 0);
INSERT INTO org_role(roleid, rolename, description, roletypeid, namedrole, systemrole, ismandatory, principal, sequencekey, modifyperson, modifydate, delflag) VALUES (3, '项目成员', '项目成员', 4, 1, 0, 0, 0, '0003', 1, sysdate, 0);
UPDATE uidgenerator SET uidvalue=3 WHERE uidname='roleid' AND uidvalue<3;
-- 项目角色的功能权限(按项目的 pj_projectaccess 取): 项目经理可读写项目计划(40201)与子项目(40902), 项目成员可读项目计划
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) VALUES (2, 40201, 2, 1, sysdate);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) VALUES (2, 40902, 2, 1, sysdate);
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate) VALUES (3, 40201, 1, 1, sysdate);
-- 以上种子行占用的编号: 计数器从其后开始
UPDATE uidgenerator SET uidvalue=3 WHERE uidname='projectStatusID' AND uidvalue<3;
UPDATE uidgenerator SET uidvalue=3 WHERE uidname='statid' AND uidvalue<3;
UPDATE uidgenerator SET uidvalue=3 WHERE uidname='type' AND uidvalue<3;
UPDATE uidgenerator SET uidvalue=2 WHERE uidname='convertid' AND uidvalue<2;
UPDATE uidgenerator SET uidvalue=3 WHERE uidname='processtemplateid' AND uidvalue<3;
UPDATE uidgenerator SET uidvalue=3 WHERE uidname='approvaltemplateid' AND uidvalue<3;
-- 财务期间: 每年12期, 预算向后看1年; 成本、收益科目的层级
UPDATE cfg_system SET periodyear=12, budgetlookaheadyears=1, costlevel=3, benefitlevel=3;
-- 科目类型(成本=0, 收益=1)
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850101, '成本', '', 'PJ_COSTTYPE', '0', 0);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850102, '收益', '', 'PJ_COSTTYPE', '1', 0);
-- 项目指标(进度、成本、收益、风险)的选项: 指标值 0 正常、1 警告、2 危险, 首页指示灯(WKMainPageDAO)按此计数; 项目指标界面与项目属性按这四个字典列出可选值
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850107, '正常', '', 'PJ_SCHEDULE_INDICATOR', '0', 0), (850108, '警告', '', 'PJ_SCHEDULE_INDICATOR', '1', 0), (850109, '危险', '', 'PJ_SCHEDULE_INDICATOR', '2', 0);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850110, '正常', '', 'PJ_COST_INDICATOR', '0', 0), (850111, '警告', '', 'PJ_COST_INDICATOR', '1', 0), (850112, '危险', '', 'PJ_COST_INDICATOR', '2', 0);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850113, '正常', '', 'PJ_BENEFIT_INDICATOR', '0', 0), (850114, '警告', '', 'PJ_BENEFIT_INDICATOR', '1', 0), (850115, '危险', '', 'PJ_BENEFIT_INDICATOR', '2', 0);
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, delflag) VALUES (850116, '正常', '', 'PJ_RISK_INDICATOR', '0', 0), (850117, '警告', '', 'PJ_RISK_INDICATOR', '1', 0), (850118, '危险', '', 'PJ_RISK_INDICATOR', '2', 0);
-- 成本科目: 人工成本(1)、差旅费(2)由 45-finance.sql 建立, 此处在人工成本下设开发人工
INSERT INTO cfg_financeaccountpara(paraid, financetypeid, parentfinancetypeid, name, sequencekey, feerate, fixfee, labor, payback, fiscal, ismodify, ifdefault, delflag) VALUES ('0', 3, 1, '开发人工', '00010001', 0, 0, 1, 0, 0, 1, 1, 0);
UPDATE uidgenerator SET uidvalue=3 WHERE uidname='financetypeid' AND uidvalue<3;
-- 项目引用的科目(成本科目设定)
ALTER TABLE pj_financerefence ADD COLUMN IF NOT EXISTS financerefid NUMBER;
ALTER TABLE pj_financerefence ADD COLUMN IF NOT EXISTS taskid NUMBER;
ALTER TABLE pj_financerefence ADD COLUMN IF NOT EXISTS paraid VARCHAR2(255);
ALTER TABLE pj_financerefence ADD COLUMN IF NOT EXISTS isused NUMBER;
ALTER TABLE pj_financerefence ADD COLUMN IF NOT EXISTS modifydate DATE;
ALTER TABLE pj_financerefence ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
-- 项目成本预算: 自定义预算列
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine1 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine2 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine3 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine4 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine5 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine6 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine7 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine8 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine9 NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS userdefine10 NUMBER;
-- 项目成本预算: 初次基准/前次基准/基准 (科目类型 11-13)
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS firstbudget NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS previousbudget NUMBER;
ALTER TABLE pj_financebudget ADD COLUMN IF NOT EXISTS basebudget NUMBER;
-- 项目人员预算: 自定义预算列
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine1 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine2 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine3 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine4 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine5 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine6 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine7 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine8 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine9 NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS userdefine10 NUMBER;
-- 项目人员预算: 初次基准/前次基准/基准 (科目类型 11-13)
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS firstcost NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS previouscost NUMBER;
ALTER TABLE pj_resourcebudget ADD COLUMN IF NOT EXISTS basecost NUMBER;
-- 预算的基线历史表: 基线(流程结束、步骤后置功能)按主表全部列写入, 故含主表各列
ALTER TABLE pj_financebudget_his ADD COLUMN IF NOT EXISTS benefitid NUMBER, ADD COLUMN IF NOT EXISTS actualbudgetunit NUMBER,
  ADD COLUMN IF NOT EXISTS actualfeerate NUMBER, ADD COLUMN IF NOT EXISTS feerate NUMBER, ADD COLUMN IF NOT EXISTS budgetunit VARCHAR2(255),
  ADD COLUMN IF NOT EXISTS draftflag NUMBER, ADD COLUMN IF NOT EXISTS sequencekey VARCHAR2(255), ADD COLUMN IF NOT EXISTS modifyperson NUMBER,
  ADD COLUMN IF NOT EXISTS modifydate DATE, ADD COLUMN IF NOT EXISTS delflag NUMBER, ADD COLUMN IF NOT EXISTS userdefine1 NUMBER, ADD COLUMN IF NOT EXISTS userdefine2 NUMBER, ADD COLUMN IF NOT EXISTS userdefine3 NUMBER, ADD COLUMN IF NOT EXISTS userdefine4 NUMBER, ADD COLUMN IF NOT EXISTS userdefine5 NUMBER, ADD COLUMN IF NOT EXISTS userdefine6 NUMBER, ADD COLUMN IF NOT EXISTS userdefine7 NUMBER, ADD COLUMN IF NOT EXISTS userdefine8 NUMBER, ADD COLUMN IF NOT EXISTS userdefine9 NUMBER, ADD COLUMN IF NOT EXISTS userdefine10 NUMBER;
ALTER TABLE pj_financebudget_his ADD COLUMN IF NOT EXISTS firstbudget NUMBER, ADD COLUMN IF NOT EXISTS previousbudget NUMBER, ADD COLUMN IF NOT EXISTS basebudget NUMBER;
ALTER TABLE pj_resourcebudget_his ADD COLUMN IF NOT EXISTS actualcost NUMBER, ADD COLUMN IF NOT EXISTS draftflag NUMBER,
  ADD COLUMN IF NOT EXISTS modifydate DATE, ADD COLUMN IF NOT EXISTS modifyperson NUMBER, ADD COLUMN IF NOT EXISTS resourcebudgetid NUMBER, ADD COLUMN IF NOT EXISTS userdefine1 NUMBER, ADD COLUMN IF NOT EXISTS userdefine2 NUMBER, ADD COLUMN IF NOT EXISTS userdefine3 NUMBER, ADD COLUMN IF NOT EXISTS userdefine4 NUMBER, ADD COLUMN IF NOT EXISTS userdefine5 NUMBER, ADD COLUMN IF NOT EXISTS userdefine6 NUMBER, ADD COLUMN IF NOT EXISTS userdefine7 NUMBER, ADD COLUMN IF NOT EXISTS userdefine8 NUMBER, ADD COLUMN IF NOT EXISTS userdefine9 NUMBER, ADD COLUMN IF NOT EXISTS userdefine10 NUMBER;
ALTER TABLE pj_resourcebudget_his ADD COLUMN IF NOT EXISTS firstcost NUMBER, ADD COLUMN IF NOT EXISTS previouscost NUMBER, ADD COLUMN IF NOT EXISTS basecost NUMBER;
ALTER TABLE pj_budget_his ADD COLUMN IF NOT EXISTS benefitid NUMBER, ADD COLUMN IF NOT EXISTS financetypeid NUMBER,
  ADD COLUMN IF NOT EXISTS modifyperson NUMBER, ADD COLUMN IF NOT EXISTS modifydate DATE;
-- 第二种资源类型(人员预算按资源类型)
INSERT INTO cfg_resourcetype(resourcetypeid, name, resourcetypecode, hoursofday, hoursofweek, remark, financetypeid, modifyperson, modifydate, delflag) VALUES (2, '外包', 'OUTSOURCE', 8, 40, '', -1, 1, sysdate, 0);
UPDATE uidgenerator SET uidvalue=2 WHERE uidname='resourcetypeid' AND uidvalue<2;
ALTER TABLE pj_resourcerefence ADD COLUMN IF NOT EXISTS taskid NUMBER;

-- 实体配置: 启动时由工作项配置(WorkitemConfiguration.loadAll)读入, 供项目与阶段的新建/编辑表单、关联视图使用
-- 实体配置(发布版本, *_his): 项目(1)与高层计划元素(21阶段, 22交付物, 23里程碑, 24高层任务; 同 EntityUtils.getPhaseObjectID: phaseorstep 0/2/3/1)
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) VALUES (1, 1, 'project', '', '项目', 1, '1', 0, '', '', -1, 0);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) VALUES (21, 2, 'phase', '', '阶段', 1, '21', 0, '', '', -1, 0);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) VALUES (22, 2, 'deliverable', '', '交付物', 1, '22', 0, '', '', -1, 0);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) VALUES (23, 2, 'milestone', '', '里程碑', 1, '23', 0, '', '', -1, 0);
INSERT INTO entity_info_his(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, hisver, delflag) VALUES (24, 2, 'hightask', '', '高层任务', 1, '24', 0, '', '', -1, 0);
INSERT INTO entity_stat_his(entityid, openstat) SELECT entityid, 1 FROM entity_info_his WHERE entityid IN (1, 21, 22, 23, 24);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT entityid, 0, 2 FROM entity_info_his WHERE entityid IN (1, 21, 22, 23, 24);
INSERT INTO entity_table(entityid, maintable, fldtable, mainid, mainname) VALUES (1, 'pj_baseinfo', 'pj_field', 'projectid', 'projectname');
INSERT INTO entity_table(entityid, maintable, fldtable, mainid, mainname) SELECT entityid, 'pj_phase', 'phase_field', 'phaseid', 'phasename' FROM entity_info_his WHERE entityid IN (21, 22, 23, 24);
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT entityid, 'newform', '', '新建', 1, -1 FROM entity_info_his WHERE entityid IN (1, 21, 22, 23, 24);
INSERT INTO form_info_his(entityid, name, description, displayname, systype, hisver) SELECT entityid, 'editform', '', '编辑', 1, -1 FROM entity_info_his WHERE entityid IN (1, 21, 22, 23, 24);
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) SELECT entityid, 'relview', '', '关联视图', 1, -1 FROM entity_info_his WHERE entityid IN (1, 21, 22, 23, 24);
-- 高层计划元素关联视图的名称栏(关联列表与其导出的列)
INSERT INTO field_info_his(entityid, name, displayname, description, systype, createdate, hisver) SELECT entityid, 'phasename', '名称', '', 1, sysdate, -1 FROM entity_info_his WHERE entityid IN (21, 22, 23, 24);
INSERT INTO field_type_his(entityid, name, datatype, dsprownum, defintval, modifydate, hisver) SELECT entityid, 'phasename', 0, 1, '0', sysdate, -1 FROM entity_info_his WHERE entityid IN (21, 22, 23, 24);
INSERT INTO field_sel_his(entityid, name, searchable, hisver) SELECT entityid, 'phasename', 1, -1 FROM entity_info_his WHERE entityid IN (21, 22, 23, 24);
INSERT INTO entity_view_field_his(entityid, name, fldname, displayname, width, sequencekey, hisver) SELECT entityid, 'relview', 'phasename', '名称', 100, '1', -1 FROM entity_info_his WHERE entityid IN (21, 22, 23, 24);
-- 项目状态的浏览权限点: 项目(41501起, 上级415)、项目组合(30801起, 上级308)、其他(101501起, 上级1015)各20个, 状态保存时由 ProjectStatusDAO.updateFunctionComponent 按状态顺序改名(其余为“未定义N”);
-- 项目列表只列出状态名在用户权限点名称中的项目。这里按已有的项目状态(cfg_projectstatus type=1)命名, 系统管理员角色全权;
-- 组件类型与序号前缀(4/451、3/31501、10/a51)是 WorkFlowDAO.addStatusinfo 为新状态找“未定义”组件时的条件
INSERT INTO org_functioncomponent(componentid, componentname, description, componenttype, parentcomponentid, islock, delflag, sequencekey, modifyperson, modifydate)
WITH RECURSIVE n(i) AS (SELECT 1 FROM dual UNION ALL SELECT i + 1 FROM n WHERE i < 20)
SELECT b.base + n.i, nvl(s.statusname, '未定义' || n.i), '', b.ctype, b.base / 100, 0, 0, b.seq || lpad(n.i, 2, '0'), 1, sysdate
FROM n JOIN (SELECT 41500 base, 1 t, 4 ctype, '451' seq FROM dual UNION ALL SELECT 30800, 0, 3, '31501' FROM dual
  UNION ALL SELECT 101500, 2, 10, 'a51' FROM dual) b ON 1 = 1
LEFT JOIN cfg_projectstatus s ON s.type = b.t AND s.delflag = 0 AND s.projectstatusid = n.i;
INSERT INTO org_roleaccess(roleid, componentid, accesslevel, modifyperson, modifydate)
SELECT 1, componentid, 2, 1, sysdate FROM org_functioncomponent WHERE componentid BETWEEN 41501 AND 41520 OR componentid BETWEEN 30801 AND 30820 OR componentid BETWEEN 101501 AND 101520;
-- 部门预算(费用、资源): 部门成本/费用/资源/人力统计与部门成本、资源测算读写
CREATE TABLE IF NOT EXISTS dpt_departmentbudget (benefitid NUMBER, departmentid NUMBER, paraid VARCHAR2(255), financetypeid NUMBER, fiscalyear NUMBER, fiscalnumber NUMBER, firstbudget NUMBER, previousbudget NUMBER, basebudget NUMBER, planbudget NUMBER, actualbudget NUMBER, userdefine1 NUMBER, userdefine2 NUMBER, userdefine3 NUMBER, userdefine4 NUMBER, userdefine5 NUMBER, userdefine6 NUMBER, userdefine7 NUMBER, userdefine8 NUMBER, userdefine9 NUMBER, userdefine10 NUMBER, feerate NUMBER, actualfeerate NUMBER, budgetunit VARCHAR2(255), actualbudgetunit NUMBER, draftflag NUMBER, modifyperson NUMBER, modifydate DATE, delflag NUMBER);
CREATE TABLE IF NOT EXISTS dpt_resourcebudget (resourcebudgetid NUMBER, departmentid NUMBER, projectid NUMBER, resourcetypeid NUMBER, fiscalyear NUMBER, fiscalnumber NUMBER, firstcost NUMBER, previouscost NUMBER, basecost NUMBER, plancost NUMBER, actualcost NUMBER, userdefine1 NUMBER, userdefine2 NUMBER, userdefine3 NUMBER, userdefine4 NUMBER, userdefine5 NUMBER, userdefine6 NUMBER, userdefine7 NUMBER, userdefine8 NUMBER, userdefine9 NUMBER, userdefine10 NUMBER, draftflag NUMBER, modifyperson NUMBER, modifydate DATE, delflag NUMBER);
-- 部门预算录入: 部门费用科目引用、部门资源类型引用(flag 0 计划/1 实际)、部门预算快照(科目录入 11-13 版本)
CREATE TABLE IF NOT EXISTS dpt_financerefence (financerefid NUMBER, departmentid NUMBER, financetypeid NUMBER, paraid VARCHAR2(255), isused NUMBER, modifyperson NUMBER, modifydate DATE);
CREATE TABLE IF NOT EXISTS dpt_resourcerefence (resourcerefid NUMBER, resourcetypeid NUMBER, departmentid NUMBER, isused VARCHAR2(500), flag NUMBER, modifyperson NUMBER, modifydate DATE);
CREATE TABLE IF NOT EXISTS dpt_departmentbudget_his (departmentid NUMBER, projectver NUMBER, paraid VARCHAR2(255), financetypeid NUMBER, benefitid NUMBER, fiscalyear NUMBER, fiscalnumber NUMBER, planbudget NUMBER, actualbudget NUMBER, feerate NUMBER, budgetunit VARCHAR2(255));
-- 项目组织列表(ProjectOrgDAO.getOrgs)按未限定的 projectID 取角色表的列: 人员表(及其基准表)不另设 projectid 列(插入时也不写)
ALTER TABLE pj_orguser DROP COLUMN IF EXISTS projectid;
ALTER TABLE pj_orguser_his DROP COLUMN IF EXISTS projectid;
-- 项目属性页(ProjectProcessDAO.getProjectProperty)一并查询的项目类别列
ALTER TABLE pj_baseinfo ADD COLUMN IF NOT EXISTS projecttype NUMBER;
-- 基准(FlowManageDAO)按 pj_baseinfo 的列复制到 pj_baseinfo_his
ALTER TABLE pj_baseinfo_his ADD COLUMN IF NOT EXISTS projecttype NUMBER;
-- 项目(1)的字段、新建/编辑表单的基本信息段、列表视图(项目组合视图与导出)及各项目状态所用的编辑表单(WorkitemReader 读 *_his, hisver -1)
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) VALUES (-1, 1, 'projectcode', '项目编号', '', 1, sysdate);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate) VALUES (-1, 1, 'projectcode', 0, 1, '0', sysdate);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) VALUES (-1, 1, 'projectcode', 1);
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) VALUES (-1, 1, 'projectname', '项目名称', '', 1, sysdate);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate) VALUES (-1, 1, 'projectname', 0, 1, '0', sysdate);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) VALUES (-1, 1, 'projectname', 1);
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) VALUES (-1, 1, 'planstartdate', '计划开始', '', 1, sysdate);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate) VALUES (-1, 1, 'planstartdate', 8, 1, '0', sysdate);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) VALUES (-1, 1, 'planstartdate', 1);
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) VALUES (-1, 1, 'planenddate', '计划完成', '', 1, sysdate);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate) VALUES (-1, 1, 'planenddate', 8, 1, '0', sysdate);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) VALUES (-1, 1, 'planenddate', 1);
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) VALUES (1, 'newform', 'base', '', '基本信息', 1, 1, 0, 0, '1', -1);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) VALUES (1, 'newform', 'base', 'projectcode', '项目编号', 1, 0, '1', -1);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) VALUES (1, 'newform', 'base', 'projectname', '项目名称', 1, 0, '2', -1);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) VALUES (1, 'newform', 'base', 'planstartdate', '计划开始', 1, 0, '3', -1);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) VALUES (1, 'newform', 'base', 'planenddate', '计划完成', 1, 0, '4', -1);
INSERT INTO form_section_his(entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey, hisver) VALUES (1, 'editform', 'base', '', '基本信息', 1, 1, 0, 0, '1', -1);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) VALUES (1, 'editform', 'base', 'projectcode', '项目编号', 1, 0, '1', -1);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) VALUES (1, 'editform', 'base', 'projectname', '项目名称', 1, 0, '2', -1);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) VALUES (1, 'editform', 'base', 'planstartdate', '计划开始', 1, 0, '3', -1);
INSERT INTO form_field_his(entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey, hisver) VALUES (1, 'editform', 'base', 'planenddate', '计划完成', 1, 0, '4', -1);
INSERT INTO entity_view_his(entityid, name, description, displayname, systype, hisver) VALUES (1, 'listview', '', '列表视图', 1, -1);
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 1, 'listview', 'projectcode', '项目编号', '100', '1');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 1, 'listview', 'projectname', '项目名称', '100', '2');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 1, 'listview', 'planstartdate', '计划开始', '100', '3');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 1, 'listview', 'planenddate', '计划完成', '100', '4');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 1, 'relview', 'projectcode', '项目编号', '100', '1');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 1, 'relview', 'projectname', '项目名称', '100', '2');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 1, 'relview', 'planstartdate', '计划开始', '100', '3');
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey) VALUES (-1, 1, 'relview', 'planenddate', '计划完成', '100', '4');
INSERT INTO entity_stat_form_his(hisver, entityid, formname, objectid, statname) SELECT -1, 1, 'editform', 1, statname FROM workprocess_stat WHERE objectid = 1 AND delflag = 0;
-- 快捷操作与向导可跳转的地址(cfg_url): 快捷操作界面按类型(urltype)列出供选择; 快捷操作与向导按地址的项目类型(objtype)列入该类项目,
-- 项目概要的向导按其功能点(componentid)的项目权限与项目状态的锁定标志显示(newtype 0 在项目中打开, flag 0 不要求完全控制);
-- 一般项目(1)的计划页: 阶段树与任务的甘特图(项目计划 40201), 打开时带上项目号
INSERT INTO cfg_url(urlid, urltype, name, url, description, componentid, objtype, newtype, flag) VALUES
 (1, 1, '阶段', '/project/phase/getPhaseTreeDataAction.do', '项目计划: 阶段', 40201, 1, 0, 0),
 (2, 1, '任务', '/project/wbs/ganttLoadAction.do?themethod=loadEditGanttData&taskId=0', '项目计划: 任务', 40201, 1, 0, 0);
