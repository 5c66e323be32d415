-- 项目周报（PjWeekReport）读取的视图：日期列为 yyyy-mm-dd 文本（代码以 to_date(列,'yyyy-MM-dd') 读取）
-- 项目基本信息：部门、当前阶段、状态、四个指示灯、计划/实际/预计日期、项目经理
CREATE OR REPLACE VIEW cdm_rpt_project_view AS
SELECT p.projectid, p.projectcode, p.projectname, nvl(p.departmentid,0) departmentid,
  (SELECT departmentname FROM dpt_department WHERE departmentid=p.departmentid) departmentname,
  (SELECT sequencekey FROM dpt_department WHERE departmentid=p.departmentid) dptsequencekey,
  (SELECT max(phasename) FROM pj_phase WHERE delflag=0 AND projectid=p.projectid AND currentphase=1 AND phasestatus=1) sstage,
  (SELECT statname FROM workprocess_stat WHERE objectid=1 AND statid=p.currentstatus) sstate,
  ir.indicator1 slamp1, ir.indicator2 slamp2, ir.indicator3 slamp3, ir.indicator4 slamp4,
  to_char(p.planstartdate,'yyyy-mm-dd') dplanbegin, to_char(p.planenddate,'yyyy-mm-dd') dplanend,
  to_char(p.actualstartdate,'yyyy-mm-dd') dactbegin, to_char(p.forecastenddate,'yyyy-mm-dd') dfstend,
  (SELECT max(u.username) FROM pj_projectaccess a, org_role r, org_userinfo u
    WHERE a.projectid=p.projectid AND a.roleid=r.roleid AND r.roletypeid=4 AND r.principal=1 AND u.userid=a.userid) pmname
FROM pj_baseinfo p LEFT JOIN indicator_rpt ir ON ir.objecttype=1 AND ir.objectid=p.projectid
WHERE p.delflag=0 AND p.type=1;

-- 任务：进度指示灯、计划/预计/实际日期、完成比例（0..1）、分配的人员
CREATE OR REPLACE VIEW cdm_rpt_task_view AS
SELECT t.projectid, t.taskid,
  nvl((SELECT scheduleindicator FROM pj_schedule_indicator WHERE id=t.taskid AND type=1),0) slamp,
  to_char(t.planstartdate,'yyyy-mm-dd') dplanbegin, to_char(t.planenddate,'yyyy-mm-dd') dplanend,
  to_char(t.forecaststartdate,'yyyy-mm-dd') forecaststartdate, to_char(t.forecastenddate,'yyyy-mm-dd') forecastenddate,
  nvl(t.completepercent,0) fpercent,
  to_char(t.actualstartdate,'yyyy-mm-dd') dactbegin, to_char(t.actualenddate,'yyyy-mm-dd') dactend,
  (SELECT group_concat(u.username) FROM tk_assignment a, org_userinfo u WHERE a.taskid=t.taskid AND u.userid=a.userid) sperson
FROM tk_baseinfo t
WHERE t.delflag=0;

-- 项目的当前（非历史）阶段、工程节点、交付物、里程碑：类型与状态名同计划页（TaskPlanDAO）
CREATE OR REPLACE VIEW cdm_rpt_curphase_view AS
SELECT ph.projectid, ph.phaseid,
  nvl((SELECT scheduleindicator FROM pj_schedule_indicator WHERE id=ph.phaseid AND type=0),0) slamp,
  (SELECT max(varistr1) FROM indicator_rpt WHERE objecttype IN (21,22,23,24) AND objectid=ph.phaseid) slampvalue,
  ph.phasename,
  decode(ph.phaseorstep,0,'阶段',1,'工程节点',2,'交付物',3,'里程碑') phasetype,
  to_char(ph.forecastdate,'yyyy-mm-dd') forecaststartdate, to_char(ph.forecastenddate,'yyyy-mm-dd') forecastenddate,
  to_char(ph.actualstartdate,'yyyy-mm-dd') daclbegin, to_char(ph.acutalenddate,'yyyy-mm-dd') daclend,
  CASE ph.phaseorstep
    WHEN 3 THEN decode(ph.phasestatus,1,'已完成','未完成')
    WHEN 2 THEN decode(ph.phasestatus,1,'已提交','未提交')
    WHEN 1 THEN decode(ph.phasestatus,1,'启动',2,'完成','未启动')
    ELSE decode(ph.phasestatus,1,'启用',2,'关闭','未启用') END state
FROM pj_phase ph
WHERE ph.delflag=0;

-- 问题（工作项 91）：flag 取其状态的 workprocess_stat.flag（2 为关闭）
CREATE OR REPLACE VIEW cdm_rpt_curproblem_view AS
SELECT w.projectid, w.id problemid, w.name sdesc, to_char(w.createdate,'yyyy-mm-dd') ddate,
  NULL stype, NULL measures,
  (SELECT username FROM org_userinfo WHERE userid=w.assignto) sperson,
  s.statname state, w.influence yzjb, to_char(w.reqfinishdate,'yyyy-mm-dd') reqfinishdate, NULL remark,
  to_char(w.closedate,'yyyy-mm-dd') closedate, nvl(s.flag,0) flag
FROM workitem_91 w LEFT JOIN workprocess_stat s ON s.objectid=91 AND s.statid=w.objstat
WHERE w.delflag=0;

-- 风险（工作项 92）：所在项目的当前阶段、类别、后果程度；flag 同上
CREATE OR REPLACE VIEW cdm_rpt_currisk_view AS
SELECT w.projectid, w.id riskid, w.description sdesc,
  (SELECT max(phasename) FROM pj_phase WHERE delflag=0 AND projectid=w.projectid AND currentphase=1 AND phasestatus=1) sphase,
  (SELECT classname FROM workprocess WHERE classid=w.objtype AND objectid=92) stype, NULL measures,
  (SELECT username FROM org_userinfo WHERE userid=w.assignto) sperson,
  s.statname state,
  (SELECT paraname FROM cfg_dictionarypara WHERE paravalue=w.aftereffect AND paratypename='PJ_RISK_AFTEREFFECT' AND delflag=0) yzcd,
  to_char(w.reqfinishdate,'yyyy-mm-dd') reqfinishdate, NULL remark,
  to_char(w.closedate,'yyyy-mm-dd') closedate, nvl(s.flag,0) flag
FROM workitem_92 w LEFT JOIN workprocess_stat s ON s.objectid=92 AND s.statid=w.objstat
WHERE w.delflag=0;
-- 周报邮件的问题、风险表(WeeklyReportDao.queryProblems/queryRisks)按工作项编号列出
ALTER TABLE workitem_91 ADD COLUMN IF NOT EXISTS code VARCHAR2(100);
ALTER TABLE workitem_92 ADD COLUMN IF NOT EXISTS code VARCHAR2(100);
-- 标准报表中心的实时进度报告(getRealScheduleReport): 项目的当前里程碑(pj_phase.phaseorstep=3), 列同 std_rpt_milestone 快照;
-- 状态与颜色同 StdPhaseInfo.setStatName: 已开始 Y, 未到计划日 O, 否则 X; 距计划日的天数与 cfg_indicator(13) 的 minvalue/maxvalue 比得 G/Y/R
CREATE OR REPLACE VIEW milestone_realreport_VIEW AS
SELECT p.projectid, p.projectcode, p.projectname,
  (SELECT max(u.username) FROM pj_projectaccess a, org_role r, org_userinfo u
    WHERE a.projectid=p.projectid AND a.roleid=r.roleid AND r.roletypeid=4 AND r.principal=1 AND u.userid=a.userid) pm,
  (SELECT departmentname FROM dpt_department WHERE departmentid=p.departmentid) department,
  p.planstartdate, p.planenddate, ph.phasename name,
  nvl(ph.basestartdate,ph.planstartdate) plandate, ph.actualstartdate actualdate,
  CASE WHEN ph.actualstartdate IS NOT NULL THEN 'Y' WHEN nvl(ph.basestartdate,ph.planstartdate) > sysdate THEN 'O' ELSE 'X' END statname,
  CASE WHEN datediff(nvl(ph.actualstartdate,sysdate),nvl(ph.basestartdate,ph.planstartdate)) <= nvl(i.minvalue,0) THEN 'G'
    WHEN datediff(nvl(ph.actualstartdate,sysdate),nvl(ph.basestartdate,ph.planstartdate)) <= nvl(i."maxvalue",0) THEN 'Y' ELSE 'R' END statcolor
FROM pj_phase ph JOIN pj_baseinfo p ON p.projectid=ph.projectid LEFT JOIN cfg_indicator i ON i.id=13
WHERE ph.delflag=0 AND ph.phaseorstep=3 AND p.delflag=0;
