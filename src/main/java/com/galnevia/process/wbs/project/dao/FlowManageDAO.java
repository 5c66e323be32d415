/*
 * Manages the approval workflows of projects, project phases and contract cost items. It launches,
 * approves, force-decides, resets, relaunches and deletes process instances in pj_process, their
 * per-step rows in pj_approvalinfo and the operation log in pj_processaudit, and reads them back
 * for lists and detail pages. Most writers first read the current state with single queries. They
 * then collect every statement, including the system-message SQL returned by SystemMsgManager, in
 * one List that dbm.executeBatch runs at the end. On completion, finishProjectStat and
 * finishProcess add status switches, _his history copies under one version number, and
 * rebaselining. Form rows and attachments are stored under the process id.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.project.vo.ProjectProcessVO;
import com.galnevia.process.wbs.project.vo.ProjectStatusVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.wbs.project.vo.ApprovalInfoVO;
import com.galnevia.process.wbs.project.vo.AuditFormVO;
import com.galnevia.process.wbs.project.vo.ChangeFormVO;
import com.galnevia.process.wbs.project.vo.FinanceCloseFormVO;
import com.galnevia.process.wbs.project.vo.ManageCloseFormVO;
import com.galnevia.process.wbs.project.vo.MilestoneTrendGraphVO;
import com.galnevia.process.wbs.project.vo.OperInfoVO;
import com.galnevia.process.wbs.project.vo.PJProcessInfoVO;
import com.galnevia.process.wbs.project.vo.ProcessInfoTableVO;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;
import com.galnevia.process.wbs.project.vo.ProposalFormVO;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * 对审批流程的管理
 */
/**
 * <p>Title:流程管理数据访问类 </p>
 * <p>Description: 流程管理</p>
 */

public class FlowManageDAO {
	/**
	 * Shared by every method. Each built SQL string is written at debug level, and every caught
	 * failure is logged at fatal or error level before the exception is rethrown.
	 */
	private ILogger log = LoggerManager.getInstance().create(FlowManageDAO.class.getName());	
    /**
     * Supplied by the caller and never replaced. Every query, direct update and final batch in
     * this class goes through it, so all of the DAO's reads and writes use whatever connection
     * this manager holds.
     */
    private DBManager dbm;

	/**
	 * 构造函数
	 * 
	 * @param dbm 数据库连接管理器对象
	 */
	public FlowManageDAO(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * 取得项目的各种状态
	 * 
	 * @param projectid 项目ID
	 * @return ProjectStatusVO 项目的各种状态对象
	 * @throws Exception 数据库操作异常
	 */
	public ProjectStatusVO getProjectStatus(long projectid) throws Exception {
		// Runs two reads. The first joins the project with its dictionary type name and its
		// current status name. The second lists every status whose projectsetid equals the
		// project's projectstatusid, so the result holds both the current state and the full set
		// of states for that kind of project. For a missing or deleted project, projectstatusid
		// stays -1 and the second read asks for projectsetid -1.
		ProjectStatusVO ret = new ProjectStatusVO();
		StringBuffer strsql = new StringBuffer();
		int projectstatusid = -1;
		// 取得项目的各种状态
		strsql.append("select B.paraname, A.currentstatus, C.statusname, A.projectstatusid");
		strsql.append(" from pj_baseinfo  A, cfg_DictionaryPara  B, cfg_projectstatus  C");
		strsql.append(" where A.projectid = " + projectid);
		strsql.append(" and B.paraid = A.projectstatusid");
		strsql.append(" and C.projectstatusid = A.currentstatus");
		strsql.append(" and A.delflag <> 1");
		log.debug(strsql);
		ResultSet rs = null;
		try {
			rs = dbm.read(strsql.toString());
			// Only the first row is used. When nothing matches, the VO's project fields keep their
			// initial values, but the status list is still filled from the second read.
			if (rs.next()) {
				ret.projectid = projectid;
				ret.projecttype = rs.getString(1);
				ret.statcode = rs.getInt(2);
				ret.projectstatus = rs.getString(3);
				projectstatusid = rs.getInt(4);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();
		StringBuffer strsql2 = new StringBuffer();
		strsql2.append("select projectstatusid, statusname, description");
		strsql2.append(" from cfg_projectstatus");
		strsql2.append(" where projectsetid = " + projectstatusid);
		log.debug(strsql2);
		ResultSet rs2 = null;
		try {
			rs2 = dbm.read(strsql2.toString());
			while (rs2.next()) {
				// Statuses are appended in whatever order the database returns them, because the
				// query has no order by clause.
				ret.addStatItem(rs2.getInt(1), rs2.getString(2), rs2.getString(3));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs2.close();
		return ret;
	}

	/**
	 * 更新项目状态
	 * 
	 * @param ownerid 操作人ID
	 * @param projectid 项目ID
	 * @param statcode 项目状态代码
	 * @param statcol 状态列名称
	 * @return 设定项目状态的成功失败信息
	 * @throws Exception 数据库操作异常
	 */
	private boolean setProjectStat(int ownerid, long projectid, int statcode,
			String statcol) throws Exception {
		// Writes statcode into the column named by statcol and stamps modifydate with the current
		// time and modifyperson with ownerid. statcol is spliced in as SQL text, so it must name a
		// real pj_baseinfo column; chgProjectStat passes currentstatus or forecaststatus. The
		// method always returns true, and a failure surfaces only as the rethrown SQLException.
		Date dt = Calendar.getInstance().getTime();
		StringBuffer strsql = new StringBuffer();
		strsql.append("update pj_baseinfo set ");
		strsql.append(" " + statcol + " = " + statcode);
		// DateUtil2.toString formats the timestamp and DateUtil.convertDate turns it into text
		// placed unquoted as the modifydate value. The same pair is used for every date value this
		// class writes.
		strsql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(dt, true)) + "");
		strsql.append(" , modifyperson = " + ownerid);
		strsql.append(" where projectid = " + projectid);
		strsql.append(" and delflag <> 1 ");
		log.debug(strsql);
		try {
			dbm.update(strsql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return true;
	}

	/**
	 * 取消修改项目状态
	 * 
	 * @param ownerid 操作人ID
	 * @param projectid 项目ID
	 * @return 设定项目状态的成功失败信息
	 * @throws Exception 数据库操作异常
	 */
	public boolean cancelProjectStat(int ownerid, long projectid)
			throws Exception {
		// Clears a pending forecast by setting forecaststatus to 0, which chgProjectStat treats as
		// no forecast because it returns -1 only when forecaststatus is greater than 0.
		// currentstatus and the status history are left untouched.
		Date dt = Calendar.getInstance().getTime();
		StringBuffer strsql = new StringBuffer();
		strsql.append("update pj_baseinfo set ");
		strsql.append(" forecaststatus = 0");
		strsql
				.append(" , modifydate = "
						+ DateUtil.convertDate(DateUtil2.toString(dt, true)) + "");
		strsql.append(" , modifyperson = " + ownerid);
		strsql.append(" where projectid = " + projectid);
		strsql.append(" and delflag <> 1 ");
		log.debug(strsql);
		try {
			dbm.update(strsql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return true;
	}

	/**
	 * 项目完成状态设定（完工 关闭）
	 * 
	 * @param type 项目状态类型
	 * @param ownerid 操作人ID
	 * @param projectid 项目ID
	 * @param phaseid 工程阶段ID
	 * @return 项目状态设置成功指令数组对象
	 * @throws Exception 数据库操作异常
	 */
	private List finishProjectStat(int type, int ownerid, long projectid,
			long phaseid) throws Exception {
		// Builds the status change for a finished process without running it. It reads the
		// project's type, picks the matching status-switch configuration for that type and the
		// process type, and looks up the target value. A project-level finish (phaseid 0) also
		// writes a pj_processstatus history row straight away and returns an update of
		// pj_baseinfo. A phase finish returns an update of the phase subtree. The list is empty
		// when the lookup yields null.
		StringBuffer strsql=new StringBuffer();
		List ret = new ArrayList();
		Date dt = Calendar.getInstance().getTime();
		//查询当前项目状态是项目还是项目群|或是日常运作
		String projectstatusid = dbm.executeQueryString("select type from pj_baseinfo where projectid='"+projectid+"'");
		//如果是项目群
		if(projectstatusid.equals("0")){
			// Type '0' uses the project-group switch entries and status rows of type 0, type '1'
			// uses the project switch entries, and type '4' uses the daily-operation entries. The
			// value selected is a projectstatusid.
			strsql.append("SELECT distinct cfg_status.projectstatusid ")
			 	 .append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,cfg_projectstatus cfg_status ")
			 	 .append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg_proc.objectname=cfg_status.STATUSNAME ")
			 	 .append(" and cfg_proc.TYPENAME='项目群组状态切换'")
				 .append(" and cfg.type='" + type + "'").append(" and cfg_status.type='0'");
		}	
		//如果是项目
		else if(projectstatusid.equals("1")){
			strsql.append("SELECT distinct cfg_status.projectstatusid ")
			 	 .append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,cfg_projectstatus cfg_status ")
			 	 .append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg_proc.objectname=cfg_status.STATUSNAME ")
			 	 .append(" and cfg_proc.TYPENAME='项目状态切换'")
				 .append(" and cfg.type='" + type + "'").append(" and cfg_status.type='1'");
		}
		//日常运作
		if(projectstatusid.equals("4")){
			// This is a separate if rather than an else-if. The type string holds one value, so at
			// most one of the three branches fills strsql; for any other type strsql stays empty
			// unless phaseid is non-zero.
			strsql.append("SELECT distinct cfg_status.projectstatusid ")
			 	 .append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,cfg_projectstatus cfg_status ")
			 	 .append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg_proc.objectname=cfg_status.STATUSNAME ")
			 	 .append(" and cfg_proc.TYPENAME='日常运作状态切换'")
				 .append(" and cfg.type='" + type + "'")
				 .append(" and cfg_status.type='4'");
		}
		//要判断是阶段还是工程.如果阶段不为 0,那么 strsql执行的是更改阶段状态的语句.
		if(phaseid!=0){
			// A non-zero phaseid throws away any project query built above and asks instead for
			// the target status name of the phase or deliverable switch for this process type. For
			// phases, the project's type plays no part.
			strsql=new StringBuffer();
			strsql.append("SELECT distinct cfg_proc.objectname ")
				 .append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc ")
				 .append(" WHERE (cfg.TYPE = cfg_proc.TYPE) ")
				 .append(" and (cfg_proc.TYPENAME='阶段状态切换' or cfg_proc.TYPENAME='交付物状态切换')")
				 .append(" and cfg.type='"+type+"'");
		}
		
		String newstatusName = "";
		String status=""; //当转阶段审批状态时,记录阶段状态

		try {
			// Only a single value comes back. Everything below treats null as no configured
			// target, and in that case the method returns an empty list.
			newstatusName = dbm.executeQueryString(strsql.toString());
		} catch (Exception e1) {
			throw e1;
		}
		
		// 增加项目流程状态
		try{
			// The history insert is issued here through dbm.insert, separately from and before the
			// caller's batch. If it fails, the failure is only logged and the method carries on.
			if(phaseid==0&&newstatusName!=null){
				dbm.insert("insert into pj_processstatus (projectid,currentstatus,startdate) values ('"
						+projectid+"','"+newstatusName+"',"+DateUtil.convertDate(DateUtil2.toString(dt, true))+")");
			}
		}catch(Exception s){
			log.error("记录系统操作状态时错误");
		}
		
		StringBuffer strsql2 = new StringBuffer();
		
		// For a project, the value read is a projectstatusid even though the variable holds it as
		// a name. It goes into both currentstatus and forecaststatus, so any pending forecast is
		// replaced by the new current status.
		if(phaseid==0&&newstatusName!=null){
			strsql2.append("update pj_baseinfo set ");
			strsql2.append(" currentstatus = '" + newstatusName+"'");
			strsql2.append(" , forecaststatus = '" + newstatusName+"'");
			strsql2.append(" , modifydate = "
					+ DateUtil.convertDate(DateUtil2.toString(dt, true)) + "");
			strsql2.append(" , modifyperson = " + ownerid);
			strsql2.append(" where projectid = " + projectid);
			strsql2.append(" and delflag <> 1 ");
		}else if(phaseid!=0&&newstatusName!=null){
			// The target status name is mapped to a flag: '未启动' or '未提交' give 0 and any other name
			// gives 1. The flag is then written to both approvalstatus and phasestatus.
			if (newstatusName.equals("未启动")||newstatusName.equals("未提交"))
				status="0";
			else
				status="1";
			
			// The like pattern is the finished phase's own sequencekey followed by %, so that
			// phase and every phase nested under it in the same project get the flag. Example:
			// phase key 0102 also matches 010201 and 010202, but not 0103.
			strsql2.append("update pj_phase set approvalstatus='"+status+"',phasestatus='"+status+"' where projectid='"+projectid+"' and sequencekey like (select sequencekey from pj_phase where projectid='"+projectid+"' and phaseid='"+phaseid+"')||'%'");
		}
		log.debug(strsql2);
		//若为项目或工程状态切换
		if(phaseid==0&&newstatusName!=null){
			ret.add(strsql2.toString());
		}
		//若为阶段状态切换
		else if(phaseid!=0&&newstatusName!=null)
			ret.add(strsql2.toString());
		return ret;
	}

	/**
	 * 处理项目状态变更（环节状态节点发生变化）
	 * 
	 * @param ownerid 操作人ID
	 * @param projectid 项目ID
	 * @param statcode 项目状态代码
	 * @param forecastflg 预测判断标志
	 * @return 0:执行“确定” 大于0:执行“预测” -1:已存在预测状态
	 * @throws Exception 数据库操作异常
	 */
	public int chgProjectStat(int ownerid, long projectid, int statcode,
			int forecastflg) throws Exception {
		// Decides whether a status change is applied now or only recorded as a forecast. ret
		// starts as forecastflg when the target status has ifworkflow 0 and as 0 otherwise. It
		// becomes -1 when the project already carries a forecast, and it is forced to 0 whenever
		// forecastflg is 0.
		int ret = 0;
		StringBuffer strsql = new StringBuffer();
		strsql.append("select A.ifworkflow, B.forecaststatus");
		strsql.append(" from cfg_projectstatus  A, pj_baseinfo  B");
		strsql.append(" where A.projectstatusid = " + statcode);
		strsql.append(" and B.projectid = " + projectid);
		log.debug(strsql);
		ResultSet rs = null;
		try {
			rs = dbm.read(strsql.toString());
			// With no row (unknown status id or project), ret stays 0. Unless the checks below
			// change it, currentstatus is then still updated.
			if (rs.next()) {
				// Example: ifworkflow 0, forecastflg 2 and forecaststatus 0 give 2, so
				// forecaststatus is set. The same call with forecaststatus 5 gives -1, and nothing
				// is written. A call with forecastflg 0 gives 0 in either case, and currentstatus
				// is set.
				ret = rs.getInt(1) == 0 ? forecastflg : 0;
				if (rs.getInt(2) > 0) {
					ret = -1;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();
		// A zero forecastflg overrides the -1 "forecast exists" result, so a confirmed change
		// always goes through.
		if (forecastflg == 0) {
			ret = 0;
		}
		if (ret == 0) { // 执行确定
			setProjectStat(ownerid, projectid, statcode, "currentstatus");
		} else if (ret > 0) { // 执行预测
			setProjectStat(ownerid, projectid, statcode, "forecaststatus");
		}
		return ret;
	}

	/**
	 * 取得项目/工程/阶段流程
	 * 
	 * @param projectid 项目ID
	 * @param processtype 流程状态变更过程类别
	 * @param phaseid 工程阶段ID
	 * @param contractid 对应项ID
	 * @return ProjectProcessVO 项目/工程/阶段流程对象
	 * @throws Exception 数据库操作异常
	 */
	public ProjectProcessVO getProjectProcessList(long projectid,
			int processtype, long phaseid, long contractid) throws Exception {
		// Picks a ProjectProcessVO constructor from the id combination. A positive processtype
		// wins; otherwise the choices are project only, project plus phase, or contract only. Any
		// other combination, such as projectid and contractid both set, throws before any query
		// runs.
		ProjectProcessVO ret = null;
		if (processtype > 0) {
			ret = new ProjectProcessVO(processtype);
		} else if (projectid != 0 && phaseid == 0 && contractid == 0) { // 项目或工程
			ret = new ProjectProcessVO(dbm, projectid);
		} else if (projectid != 0 && phaseid != 0 && contractid == 0) { // 阶段
			ret = new ProjectProcessVO(dbm, projectid, phaseid);
		} else if (projectid == 0 && phaseid == 0 && contractid != 0) { // 对应项
			ret = new ProjectProcessVO(dbm, 0L, 0L, contractid);
		}
		if (ret == null) {
			throw new Exception("流程相关的id不正确");
		}
		StringBuffer strsql = new StringBuffer();
		// Lists the non-deleted cfg_process templates owned by the object's department or by any
		// of its ancestor departments. Each template is added to the VO together with the ids
		// passed in.
		strsql.append("select A.departmentid, A.departmentname, B.processtemplateid, B.processname, B.type, B.description, B.approvaltype ");
		if (projectid != 0 && contractid == 0) {
			strsql.append(" from dpt_department  A, cfg_process  B, pj_baseinfo  C, dpt_department  D");
		} else if (projectid == 0 && contractid != 0) {
			strsql.append(" from dpt_department  A, cfg_process  B, fin_cbs_baseinfo  C, dpt_department  D");
		}
		// Department A counts as D itself or an ancestor when A's sequencekey is a prefix of D's.
		// Example: D key 010203 and A key 0102 give length 4 ≤ 6 and substr(D,1,4) = 0102, so A's
		// templates are included.
		strsql.append(" where length(A.sequencekey) <= length(D.sequencekey)");
		strsql.append(" and B.delflag <> 1");
		strsql.append(" and substr(D.sequencekey, 1, length(A.sequencekey)) = A.sequencekey");
		strsql.append(" and B.departmentid = A.departmentid");
		// Templates are filtered by type only for a positive processtype; otherwise templates of
		// every type are returned.
		if (processtype > 0) {
			strsql.append(" and B.type = " + processtype);
		}
		if (projectid != 0 && contractid == 0) {
			strsql.append(" and D.departmentid = C.departmentid");
			strsql.append(" and C.projectid = " + projectid);
		} else if (projectid == 0 && contractid != 0) {
			strsql.append(" and D.departmentid = C.departmentid");
			strsql.append(" and C.contractid = " + contractid);
		}
		strsql.append(" order by ");
		// For a negative processtype, rows are grouped by type first. Within each group,
		// descending sequencekey puts the deepest department's templates ahead of its ancestors'
		// templates.
		if (processtype < 0) {
			strsql.append(" B.type,");
		}
		strsql.append(" A.sequencekey DESC");
		log.debug(strsql);
		ResultSet rs = null;
		try {
			rs = dbm.read(strsql.toString());
			while (rs.next()) {
				// Column mapping for addProcess: 5 type, 3 template id, 4 name, 6 description, 1
				// department id, 2 department name, 7 approval type, followed by the three ids
				// from the caller.
				ret.addProcess(rs.getInt(5), rs.getInt(3), rs.getString(4), rs
						.getString(6), rs.getInt(1), rs.getString(2), rs
						.getInt(7), projectid, phaseid, contractid);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();
		// 读取项目编号、名称、部门、结项日期及合同费用
		StringBuffer strsql2=new StringBuffer();
		// Reads one header row: code, name and department name, plus three single-value
		// subqueries. These are a management close date and the fee sums of accounts '1' and '43'
		// on the project's contract of contracttype 0, aliased contractfee and salefee. Each
		// subquery takes rownum=1, so one value is returned even when several rows match.
		strsql2.append("select projectcode,projectname, (select b.departmentname from dpt_department b where b.departmentid=a.departmentid) departmentname")
				.append(",(select c.modifydate from pj_managecloseform c where c.projectid=a.projectid and rownum=1) closedate,")
				.append("(select d.feesum from pj_contractaccount d,pj_contract e where e.contracttype=0 and d.contractid=e.contractid and e.projectid=a.projectid and d.accountid='1' and rownum=1) contractfee,")
				.append("(select d.feesum from pj_contractaccount d,pj_contract e where e.contracttype=0 and d.contractid=e.contractid and e.projectid=a.projectid and d.accountid='43' and rownum=1) salefee")
				.append(" from pj_baseinfo a where projectid='"+projectid+"'");
		
		Hashtable ht;
		// Rows come back as Hashtables keyed by the upper-case column aliases. A missing project
		// leaves the header fields as they were.
		Enumeration en = dbm.executeQueryVector3(strsql2.toString()).elements();
		while (en.hasMoreElements()) {
			ht = (Hashtable) en.nextElement();
			ret.projectCode=(String) ht.get("PROJECTCODE");
			ret.projectName=(String) ht.get("PROJECTNAME");
			ret.departmentName=(String) ht.get("DEPARTMENTNAME");
			ret.manageCloseDate=(String) ht.get("CLOSEDATE");
			ret.contractsum=(String) ht.get("CONTRACTFEE");
			// costCenter is always set to an empty string.
			ret.costCenter="";
			ret.saleFee=(String) ht.get("SALEFEE");
		}
		return ret;
	}

	/**
	 * 执行项目流程
	 * 
	 * @param ownerid 操作人ID
	 * @param projectid 项目ID
	 * @param processtemplateid 项目状态变更过程ID
	 * @param phaseid 工程阶段ID
	 * @param contractid 对应项ID
	 * @return 0:流程已完成并处理成功; 否则返回流程的审批类型
	 * @throws Exception 数据库操作异常
	 */
	public int execProjectProcess(int ownerid, long projectid,
			int processtemplateid, long phaseid, long contractid)
			throws Exception {
		// Finishes a template straight away when its fixworkflow is non-zero. It builds the
		// finishing statements for the object, adds a system message, runs everything in one batch
		// and returns 0. When fixworkflow is 0 nothing is written, and the template's approvaltype
		// is returned so the caller can launch an approval flow instead.
		int ret = 0;
		int processtype = -1;
		int approvaltype = -1;
		StringBuffer strsql = new StringBuffer();
		strsql.append("select fixworkflow, type, approvaltype");
		strsql.append(" from cfg_process");
		strsql.append(" where processtemplateid = " + processtemplateid);
		log.debug(strsql);
		ResultSet rs = null;
		try {
			rs = dbm.read(strsql.toString());
			if (rs.next()) {
				// ret 1 means approval is still needed. For an unknown template no row is read, so
				// ret stays 0 and the finishing path below runs with processtype -1.
				ret = rs.getInt(1) == 0 ? 1 : 0;
				processtype = rs.getInt(2);
				approvaltype = rs.getInt(3);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();
		if (ret == 0) { // 流程已经执行完
			List sqllist = new ArrayList();
			// 完成处理
			if (projectid != 0 && phaseid == 0 && contractid == 0
					) { // 项目或工程
				// For a project, finishProcess receives processtype as the config type, ownerid as
				// the user stamped on rebaselined rows, and processid 0. Its closing pj_process
				// update therefore targets processid 0. The status switch statements come after
				// the history and baseline statements.
				sqllist = this.finishProcess(processtype, ownerid, projectid,
						0L, true, 0L);
				sqllist.addAll(this.finishProjectStat(processtype, ownerid,
						projectid, phaseid));
			} else if (projectid != 0 && phaseid != 0 && contractid == 0
					) { // 阶段
				// A phase gets only the phase status update from finishProjectStat; no history
				// copies are made.
				sqllist = this.finishProjectStat(processtype, ownerid,
						projectid, phaseid);
			} else if (projectid == 0 && phaseid == 0 && contractid != 0
					) { // 对应项
				// For a contract, objectid is 0 and contractid goes in as projectidB.
				// finishProcess therefore treats the object as type 2 and copies only
				// fin_cbs_track history.
				sqllist = this.finishProcess(processtype, ownerid, projectid,
						0L, true, contractid);
			}
			
			
			
			  //系统消息 
			  String sql=
			  "select distinct processname statusname from cfg_process cfg where processtemplateid='"
			  +processtemplateid+"'"; 
			  // The template's process name fills the flow placeholder of the message. The
			  // related-object placeholder gets the project name or the contract name, depending
			  // on the branch below.
			  String flowName = dbm.executeQueryString(sql);
			  
			  Hashtable param=new Hashtable(); 
			  param.put("流程", flowName);
			  
			  List liSystem=new ArrayList();
			  if(projectid!=0&&phaseid==0&&contractid==0){
				  
				  param.put("流程关联对象",dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectid+"'")); 
				  
				  // The returned message list is appended to the same batch. In this completion
				  // path the template id itself is passed as the message template argument, and
				  // ownerid, as text, is passed as the user argument.
				  liSystem = new
				  SystemMsgManager().addSystemMsg(dbm,0,"流程",processtemplateid
				  ,0L,projectid,0L,0L,ownerid+"",param);
				  
			  } else if(projectid!=0&&phaseid!=0&&contractid==0){
				  
				  param.put("流程关联对象",dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectid+"'"));
				  
				  liSystem = new SystemMsgManager().addSystemMsg(dbm,0,"流程",
				  processtemplateid,phaseid,projectid,0L,0L,ownerid+"",param);
				  
			  }else if(projectid==0&&phaseid==0&&contractid!=0){
			  
				  param.put("流程关联对象",dbm.executeQueryString("select contractname from fin_cbs_baseinfo where contractid='"+contractid+"'"));
			  
				  liSystem=new
				  SystemMsgManager().addSystemMsg(dbm,0,"流程",processtemplateid,0L,
				  0L,contractid,0L,ownerid+"",param);
			  }
			  
			  sqllist.addAll(liSystem);
			 
			// Skipped when the list is empty, which happens when none of the id combinations above
			// matched.
			if (sqllist.size() > 0) {
				try {
					dbm.executeBatch(sqllist);
				} catch (Exception e) {
					e.printStackTrace();
					log.fatal(e.getMessage());
					throw e;
				}
			}
		} else { // 流程还没有执行完，要继续
			// For a template that still needs approval, approvaltype is returned unchanged and no
			// statement is written.
			ret = approvaltype;
		}
		return ret;
	}

	private String getPjbaseinfoSQL(long projectid, int ownerid) throws Exception {
		// First baseline for a project: planned start and end are copied into both the first* and
		// base* columns. finishProcess chooses this statement when the project has no
		// firststartdate yet, and chooses getPjbaseinfo2SQL afterwards.
		StringBuffer strsql = new StringBuffer();
		strsql.append("update pj_baseinfo set");
		strsql.append(" firststartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" basestartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" firstenddate = planenddate");
		strsql.append(" , ");
		strsql.append(" baseenddate = planenddate");
		strsql
				.append(" , modifydate = "
						+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
		strsql.append(" , modifyperson = " + ownerid);
		strsql.append(" where projectid = " + projectid);
		strsql.append(" and delflag <> 1");
		log.debug(strsql);
		return strsql.toString();
	}

	private String getPjbaseinfo2SQL(long projectid, int ownerid)
			throws Exception {
		// Re-baseline. The current base dates move into previous* and the plans become the new
		// base, while first* keeps the very first baseline. Within one UPDATE every right-hand
		// side sees the row's old values, so previousstartdate receives the base date from before
		// this statement. Example: base day 10 and plan day 15 give previous day 10 and base day
		// 15.
		StringBuffer strsql = new StringBuffer();
		strsql.append("update pj_baseinfo set");
		strsql.append(" previousstartdate = basestartdate");
		strsql.append(" , ");
		strsql.append(" basestartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" previousenddate = baseenddate");
		strsql.append(" , ");
		strsql.append(" baseenddate = planenddate");
		strsql
				.append(" , modifydate = "
						+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
								.getTime(), true)) + "");
		strsql.append(" , modifyperson = " + ownerid);
		strsql.append(" where projectid = " + projectid);
		strsql.append(" and delflag <> 1");
		log.debug(strsql);
		return strsql.toString();
	}

	private String getPjPhaseSQL(long projectid, int ownerid) throws Exception {
		// First baseline for every non-deleted phase of the project, copying the plan dates into
		// first* and base*. finishProcess uses it when no phase of the project has a
		// firststartdate yet.
		StringBuffer strsql = new StringBuffer();
		strsql.append("update pj_phase set");
		strsql.append(" firststartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" basestartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" firstenddate = planenddate");
		strsql.append(" , ");
		strsql.append(" baseenddate = planenddate");
		strsql
				.append(" , modifydate = "
						+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
								.getTime(), true)) + "");
		strsql.append(" , modifyperson = " + ownerid);
		strsql.append(" where projectid = " + projectid);
		strsql.append(" and delflag <> 1");
		log.debug(strsql);
		return strsql.toString();
	}

	private String getPjPhase2SQL(long projectid, int ownerid) throws Exception {
		// Re-baseline for every non-deleted phase of the project. Old base dates go to previous*
		// and plan dates become base; first* is kept.
		StringBuffer strsql = new StringBuffer();
		strsql.append("update pj_phase set");
		strsql.append(" previousstartdate = basestartdate");
		strsql.append(" , ");
		strsql.append(" basestartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" previousenddate = baseenddate");
		strsql.append(" , ");
		strsql.append(" baseenddate = planenddate");
		strsql
				.append(" , modifydate = "
						+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
								.getTime(), true)) + "");
		strsql.append(" , modifyperson = " + ownerid);
		strsql.append(" where projectid = " + projectid);
		strsql.append(" and delflag <> 1");
		log.debug(strsql);
		return strsql.toString();
	}

	private String getTkbaseinfoSQL(long projectid, int ownerid) throws Exception {
		// First baseline for the project's tasks. Besides dates, it copies planned workload and
		// duration into the first* and base* columns.
		StringBuffer strsql = new StringBuffer();
		strsql.append("update tk_baseinfo set");
		strsql.append(" firststartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" basestartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" firstenddate = planenddate");
		strsql.append(" , ");
		strsql.append(" baseenddate = planenddate");
		strsql.append(" , firstworkload = planworkload");
		strsql.append(" , baseworkload = planworkload");
		strsql.append(" , firstduration = planduration");
		strsql.append(" , baseduration = planduration");
		strsql
				.append(" , modifydate = "
						+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
								.getTime(), true)) + "");
		strsql.append(" , modifyperson = " + ownerid);
		strsql.append(" where projectid = " + projectid);
		strsql.append(" and delflag <> 1");
		log.debug(strsql);
		return strsql.toString();
	}

	private String getTkbaseinfo2SQL(long projectid, int ownerid)
			throws Exception {
		// Re-baseline for tasks. Base dates, workload and duration each move to previous* before
		// the plan values become the new base.
		StringBuffer strsql = new StringBuffer();
		strsql.append("update tk_baseinfo set");
		strsql.append(" previousstartdate = basestartdate");
		strsql.append(" , ");
		strsql.append(" basestartdate = planstartdate");
		strsql.append(" , ");
		strsql.append(" previousenddate = baseenddate");
		strsql.append(" , ");
		strsql.append(" baseenddate = planenddate");
		strsql.append(" , previousworkload = baseworkload");
		strsql.append(" , baseworkload = planworkload");
		strsql.append(" , previousduration = baseduration");
		strsql.append(" , baseduration= planduration");
		strsql
				.append(" , modifydate = "
						+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
								.getTime(), true)) + "");
		strsql.append(" , modifyperson = " + ownerid);
		strsql.append(" where projectid = " + projectid);
		strsql.append(" and delflag <> 1");
		log.debug(strsql);
		return strsql.toString();
	}

	private String getPjPhaseTrendSQL(long projectid, long milestonetrendid) throws Exception
	{
   // Snapshot of every non-deleted milestone phase (phaseorstep '3') of the project into
   // pj_milestonetrend under one trend id. The insert has no column list, so the select's order
   // must match the table's column order; phaseid is selected twice to fill two of those columns.
   StringBuffer sqlBuf = new StringBuffer();
   sqlBuf.append("insert into pj_milestonetrend " +
             "select " + milestonetrendid + ", projectid, phaseid, planstartdate, actualstartdate, phaseid, modifydate, modifyperson from pj_phase " +
             "where phaseorstep='3' and delflag <> 1 and projectid = " + projectid);

   log.debug(sqlBuf);
   return sqlBuf.toString();
	}

  // 字符串常量中的单引号转义
  private static String escapeLiteral(String value)
  {
    // Doubles each single quote so the value stays inside a quoted SQL literal; for example, it's
    // becomes it''s. null is returned as null, and concatenation then yields the text null.
    return value == null ? null : value.replaceAll("'", "''");
  }

  // 把表中该项目的数据连同版本号插入对应的 _his 历史表
  private String getHisSQL(long templateid, String tableName, long ver, String columnAll, String versioncolumn)throws Exception
   {
     // Copies the project's rows of tableName into tableName_his, with ver as an extra version
     // column. Example: columns ID,NAME, version 123 and project 42 give "insert into
     // pj_suppose_his(ID,NAME,projectver) select ID,NAME, '123' from pj_suppose where projectid =
     // 42". The _his table must have the same columns plus versioncolumn.
     StringBuffer sqlBuf = new StringBuffer();

     sqlBuf.append("insert into " + tableName + "_his(" + columnAll + "," + versioncolumn + ") " +
               "select " + columnAll + ", '" + ver + "' from " + tableName +
               " where projectid = " + templateid);
     log.debug(sqlBuf);
     return sqlBuf.toString();
   }

   private String getHisSQLCon(long templateid, String tableName, long ver, String columnAll, String versioncolumn, String condition)throws Exception
   {
     // Same copy as getHisSQL, but the caller-built condition alone decides which rows go into the
     // history table.
     StringBuffer sqlBuf = new StringBuffer();

     sqlBuf.append("insert into " + tableName + "_his(" + columnAll + "," + versioncolumn + ") " +
               "select " + columnAll + ", '" + ver + "' from " + tableName +
               " where " + condition);
     log.debug(sqlBuf);
     return sqlBuf.toString();
   }

  // 流程结束：生成把相关对象数据转入历史表并更新基准的SQL
  private List finishProcess(int substitutiveFlag, int expflag, long objectid, long processid, boolean isApproval, long projectidB) throws Exception
	{
   // Builds the statements that close a process. It reads the object's type, finds the config
   // entries whose TYPENAME contains the baseline marker for that type and process type, and
   // collects their table names. For each configured table it adds a _his copy under one version
   // and, for phases, project rows and tasks, a first or rotating rebaseline. It always ends with
   // the pj_process finish-date update. Nothing is executed here except lookups.
   List sqls = new ArrayList();
   // One version per call: the current time in milliseconds. It is written into every history row
   // built below, so all tables copied by the same finish can be matched on that value.
   long ver = Calendar.getInstance().getTime().getTime();

   String mainTypeName = "";
   String sql = "select type from pj_baseinfo where projectid='" + objectid + "'";
   // The pj_baseinfo type of objectid selects which relatedobject configuration applies.
   mainTypeName = dbm.executeQueryString(sql);
   StringBuffer procConvert = new StringBuffer();
   if (objectid==0&&projectidB!=0)
   {
      // A contract finish arrives with objectid 0 and the contract id in projectidB, so it is
      // forced to type 2.
      mainTypeName = "2";
   }
   // 按主体类型查出需要转基准的对象表
   if (mainTypeName.equals("0"))
   {
     // Types map to relatedobject as follows: 0 → 0, 1 → 1, 2 → 4 and 4 → 5. Only switch entries
     // whose TYPENAME contains the baseline substring and whose process type equals
     // substitutiveFlag are read.
     procConvert.append("SELECT distinct cfg_proc.objtablename ").append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc ").
                   append(" WHERE cfg.TYPE = cfg_proc.TYPE and cfg.relatedobject=0 ").
                   append(" and cfg_proc.TYPENAME like '%成基准%' ").
                   append(" and cfg.type='"+substitutiveFlag+"'");
   }
   else if (mainTypeName.equals("1"))
   {

   procConvert.append("SELECT distinct cfg_proc.objtablename ")
     .append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc")
     .append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg.relatedobject=1 ")
     .append(" and cfg_proc.TYPENAME like '%成基准%'")
     .append(" and cfg.type='"+substitutiveFlag+"'");
   }
   else if (mainTypeName.equals("2"))
   {
     procConvert.append("SELECT distinct cfg_proc.objtablename ")
                   .append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc")
                   .append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg.relatedobject=4 ")
                   .append(" and cfg_proc.TYPENAME like '%成基准%'")
                   .append(" and cfg.type='"+substitutiveFlag+"'");
   }
   else if (mainTypeName.equals("4"))
   {
     procConvert.append("SELECT distinct cfg_proc.objtablename ")
       .append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc")
       .append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg.relatedobject=5 ")
       .append(" and cfg_proc.TYPENAME like '%成基准%'")
       .append(" and cfg.type='"+substitutiveFlag+"'");
   }

   Vector convertObject = null;

   try
   {
   // Each configured table name is appended to one semicolon-terminated string, for example
   // "pj_phase;pj_contract;". Every block below tests that string with indexOf, so a block runs
   // whenever its name appears anywhere in it.
   convertObject = dbm.executeQueryVector3(procConvert.toString());

   StringBuffer tempSQL = new StringBuffer();
   Enumeration em = convertObject.elements();
   while (em.hasMoreElements())
   {
     Hashtable ht = (Hashtable) em.nextElement();
     tempSQL.append((String) ht.get("OBJTABLENAME"));
     tempSQL.append(";");
   }

// Project-like types (0, 1 and 4) copy project tables. Type 2 only copies contract tracking rows.
if (mainTypeName.equals("0")||mainTypeName.equals("1")||mainTypeName.equals("4"))
   {
   // The trend id is drawn here for every type 0, 1 or 4 finish, before it is known whether
   // pj_phase is configured.
   long milestonetrendid = new UIDGenerator().getNewID(dbm, "milestonetrendid", 3);

  if (tempSQL.toString().indexOf("pj_customerexpect")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_customerexpect"));
   // The version column is projectver for project tables, taskver for task tables and contractver
   // for contracts.
   sqls.add(getHisSQL(objectid, "pj_customerexpect", ver, pubExpColumnAll.toString(), "projectver"));
   }

   if (tempSQL.toString().indexOf("pj_suppose")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_suppose"));
   sqls.add(getHisSQL(objectid, "pj_suppose", ver, pubExpColumnAll.toString(), "projectver"));
   }

   if (tempSQL.toString().indexOf("pj_phase")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_phase"));
   sqls.add(getHisSQL(objectid, "pj_phase", ver, pubExpColumnAll.toString(), "projectver"));

//更新阶段信息
   String firststartdate = "select firststartdate from pj_phase where projectid='"+objectid+"' and (firststartdate is not null)";
   // If any phase of the project has a non-null firststartdate, the phases have been baselined
   // before and the rotating update is used; otherwise the first-baseline update is used. One
   // choice covers all phases of the project.
   firststartdate = dbm.executeQueryString(firststartdate);
   if (firststartdate==null || firststartdate.equals("")){
   sqls.add(getPjPhaseSQL(objectid, expflag));
  }else{
     sqls.add(getPjPhase2SQL(objectid, expflag));
   }

   // The milestone snapshot is placed after the phase history copy and the phase baseline update
   // in the list.
   sqls.add(getPjPhaseTrendSQL(objectid, milestonetrendid-2));
   }

   // The configured name tk_baseinfo_scope copies the tk_taskscopeinfo table, versioned by
   // taskver.
   if (tempSQL.toString().indexOf("tk_baseinfo_scope")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "tk_taskscopeinfo"));
   sqls.add(getHisSQL(objectid, "tk_taskscopeinfo", ver, pubExpColumnAll.toString(), "taskver"));
   }
   // The trailing semicolon keeps this check from matching pj_financebudget_1. The two entries
   // copy paraid 0 rows and paraid 1 rows respectively, each covering rows tied to the project or
   // to any of its tasks.
   if (tempSQL.toString().indexOf("pj_financebudget;")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_financebudget"));
   sqls.add(getHisSQLCon(objectid, "pj_financebudget", ver, pubExpColumnAll.toString(), "projectver"," paraid=0 and  (projectid = '" +objectid+"' or taskid in (select taskid from tk_baseinfo where projectid='" +objectid+"')) "));
   }
   if (tempSQL.toString().indexOf("pj_financebudget_1;")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_financebudget"));
   sqls.add(getHisSQLCon(objectid, "pj_financebudget", ver, pubExpColumnAll.toString(), "projectver"," paraid=1 and  (projectid = '" +objectid+"' or taskid in (select taskid from tk_baseinfo where projectid='" +objectid+"')) "));
   }
   if (tempSQL.toString().indexOf("pj_backgroud")>=0)
   {
   //转历史记录
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_backgroud"));
   sqls.add(getHisSQL(objectid, "pj_backgroud", ver, pubExpColumnAll.toString(), "projectver"));
   }

   // Org members are copied with the same version, selected through the project's orgwbs ids, so
   // member history lines up with the WBS history.
   if (tempSQL.toString().indexOf("pj_orgwbs")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_orgwbs"));
   sqls.add(getHisSQL(objectid, "pj_orgwbs", ver, pubExpColumnAll.toString(), "projectver"));

   StringBuffer pubExpColumnAll2 = new StringBuffer();
   pubExpColumnAll2.append(getColumnName(this.dbm, "pj_orguser"));
   StringBuffer sqlUser = new StringBuffer();
   sqlUser.append("insert into pj_orguser_his("+pubExpColumnAll2.toString()+",projectver) select "+pubExpColumnAll2.toString()+","+ver+" from pj_orguser where orgwbsid in (select orgwbsid from pj_orgwbs where projectid='"+objectid+"')");
   sqls.add(sqlUser.toString());
   }

   if (tempSQL.toString().indexOf("pj_productcost")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_productcost"));
   sqls.add(getHisSQL(objectid, "pj_productcost", ver, pubExpColumnAll.toString(), "projectver"));
   }
   if (tempSQL.toString().indexOf("pj_stockplan")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_stockplan"));
   sqls.add(getHisSQL(objectid, "pj_stockplan", ver, pubExpColumnAll.toString(), "projectver"));
   }

   //更新资源预算
   if (tempSQL.toString().indexOf("pj_resourcebudget_inspur")>=0) {
     // The suffixed resource budget brings three child tables along: workload, subsidy and address
     // rows. Each is selected by the budgetids of this project's budget rows and stamped with the
     // same version.
     StringBuffer pubExpColumnAll = new StringBuffer();
     pubExpColumnAll.append(getColumnName(this.dbm, "pj_resourcebudget_inspur"));
     sqls.add(getHisSQL(objectid, "pj_resourcebudget_inspur",ver,pubExpColumnAll.toString(), "projectver"));

  //更新工作量预算
     StringBuffer pubExpColumnAll2 = new StringBuffer();
     pubExpColumnAll2.append(getColumnName(this.dbm, "pj_resworkload_inspur"));
     StringBuffer sqlWork = new StringBuffer();
     sqlWork.append(" insert into pj_resworkload_inspur_his (" + pubExpColumnAll2.toString() + ",projectver) select " + pubExpColumnAll2.toString() + "," + ver+ " from pj_resworkload_inspur where budgetid in (select budgetid from pj_resourcebudget_inspur where projectid='" + objectid +"')");
     sqls.add(sqlWork.toString());
     //更新工作补贴
     StringBuffer pubExpColumnAll4 = new StringBuffer();
      pubExpColumnAll4.append(getColumnName(this.dbm, "pj_ressubsidy_inspur"));
      StringBuffer sqlWork4 = new StringBuffer();
      sqlWork4.append(" insert into pj_ressubsidy_inspur_his (" + pubExpColumnAll4.toString() + ",projectver) select " + pubExpColumnAll4.toString() + "," + ver + " from pj_ressubsidy_inspur where budgetid in (select budgetid from pj_resourcebudget_inspur where projectid='" + objectid+"')");
      sqls.add(sqlWork4.toString());
      //更新工作地点
      StringBuffer pubExpColumnAll5 = new StringBuffer();
      pubExpColumnAll5.append(getColumnName(this.dbm, "pj_resaddress_inspur"));
      StringBuffer sqlWork5 = new StringBuffer();
      sqlWork5.append(" insert into pj_resaddress_inspur_his (" + pubExpColumnAll5.toString() + ",projectver) select " + pubExpColumnAll5.toString() + "," + ver + " from pj_resaddress_inspur where budgetid in (select budgetid from pj_resourcebudget_inspur where projectid='" + objectid+"')");
      sqls.add(sqlWork5.toString());
    }
   //更新资源预算
   if (tempSQL.toString().indexOf("pj_resourcebudget;")>=0)
   {
   //转历史记录
   StringBuffer pubExpColumnAll = new StringBuffer();
   // Checked with a trailing semicolon so that the suffixed budget name handled above does not
   // also trigger this plain copy.
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_resourcebudget"));
   sqls.add(getHisSQL(objectid, "pj_resourcebudget", ver, pubExpColumnAll.toString(), "projectver"));
   }

   //更新风险项
   if (tempSQL.toString().indexOf("pj_initrisk")>=0)
   {
   // Risk items and their details are copied together. Detail rows are selected through the ids of
   // this project's risk items.
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_initrisk"));
   StringBuffer pubExpColumnAll2 = new StringBuffer();
   pubExpColumnAll2.append(getColumnName(this.dbm, "pj_initriskdetail"));

   StringBuffer sqlrs_subdetail = new StringBuffer();
   sqlrs_subdetail.append(" insert into pj_initriskdetail_his(").
                   append(pubExpColumnAll2).append(",projectver) select ").
                   append(pubExpColumnAll2+","+ver).
                   append(" from pj_initriskdetail").
                   append(" where initriskid in (select initriskid from pj_initrisk where projectid='"+objectid+"')");

   // The parent copy is placed before the detail copy in the list.
   sqls.add(getHisSQL(objectid, "pj_initrisk", ver, pubExpColumnAll.toString(), "projectver"));
   sqls.add(sqlrs_subdetail.toString());
   }
   if (tempSQL.toString().indexOf("pj_contract")>=0)
   {
   // The contracts of the project are copied with their accounts and interest rows. Accounts use
   // contractver and interest rows use interestver, both filled with the same version value.
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_contract"));



   StringBuffer pubExpColumnAll2 = new StringBuffer();
   pubExpColumnAll2.append(getColumnName(this.dbm, "pj_contractaccount"));

   StringBuffer sqlrs_subdetail = new StringBuffer();
   sqlrs_subdetail.append(" insert into pj_contractaccount_his(").
                   append(pubExpColumnAll2).append(",contractver) select ").
                   append(pubExpColumnAll2+","+ver).
                   append(" from pj_contractaccount").
                   append(" where contractid in (select contractid from pj_contract where projectid='"+objectid+"')");

   StringBuffer pubExpColumnAll3 = new StringBuffer();
   pubExpColumnAll3.append(getColumnName(this.dbm, "pj_contractinterest"));

   StringBuffer sqlrs_subdetail2 = new StringBuffer();
   sqlrs_subdetail2.append(" insert into pj_contractinterest_his(").
                   append(pubExpColumnAll3).append(",interestver) select ").
                   append(pubExpColumnAll3+","+ver).
                   append(" from pj_contractinterest").
                   append(" where contractid in (select contractid from pj_contract where projectid='"+objectid+"')");


   sqls.add(getHisSQL(objectid, "pj_contract", ver, pubExpColumnAll.toString(), "contractver"));
   sqls.add(sqlrs_subdetail.toString());
   sqls.add(sqlrs_subdetail2.toString());
   }

   if (tempSQL.toString().indexOf("pj_meetcommplan")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_meetcommplan"));

   StringBuffer pubExpColumnAll3 = new StringBuffer();
   pubExpColumnAll3.append(getColumnName(this.dbm, "pj_reportcommplan"));

   // Report communication plans are copied under the single pj_meetcommplan entry, alongside
   // meeting plans.
   sqls.add(getHisSQL(objectid, "pj_meetcommplan", ver, pubExpColumnAll.toString(), "projectver"));
   sqls.add(getHisSQL(objectid, "pj_reportcommplan", ver, pubExpColumnAll3.toString(), "projectver"));
   }

   if (tempSQL.toString().indexOf("pj_transfer")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_transfer"));
   // Transfer rows of the project are copied with projectver.
   sqls.add(getHisSQL(objectid, "pj_transfer", ver, pubExpColumnAll.toString(), "projectver"));
   }

   if (tempSQL.toString().indexOf("pj_baseinfo")>=0)
   {
   //更新项目基本信息
     String sequencekey = dbm.executeQueryString("select sequencekey from pj_baseinfo where projectid='" + objectid +"'");
     // Project rows are copied for the project and every non-deleted project whose sequencekey
     // starts with its key. Example: key 0012 also selects 001201 and 00120103. Each project gets
     // its own history copy and its own first-or-rotate choice, based on its own firststartdate.
     Vector pjs = dbm.executeQueryVector3("select projectid from pj_baseinfo where delflag=0 and sequencekey like '"+escapeLiteral(sequencekey)+"%'");
     Enumeration em1 = pjs.elements();
     while(em1.hasMoreElements()){
        Hashtable ht2 = (Hashtable) em1.nextElement();
        // PROJECTID arrives as text and is parsed. A non-numeric value throws, which aborts the
        // whole finish before anything is run.
        long pjid = Long.parseLong((String) ht2.get("PROJECTID"));
        StringBuffer pubExpColumnAll2 = new StringBuffer();
        pubExpColumnAll2.append(getColumnName(this.dbm, "pj_baseinfo"));
        sqls.add(getHisSQL(pjid, "pj_baseinfo", ver, pubExpColumnAll2.toString(), "projectver"));

        String firststartdate = "select firststartdate from pj_baseinfo where projectid='"+pjid+"'";
        firststartdate = dbm.executeQueryString(firststartdate);
        if (firststartdate==null||firststartdate.equals("")){
          sqls.add(getPjbaseinfoSQL(pjid, expflag));
        }else{
          sqls.add(getPjbaseinfo2SQL(pjid, expflag));
        }
     }
   }

   if (tempSQL.toString().indexOf("tk_baseinfo")>=0)
   {
     String sequencekey = dbm.executeQueryString("select sequencekey from pj_baseinfo where projectid='" + objectid +"'");
     // Tasks use the same project subtree as pj_baseinfo. For each project, task rows and
     // time-phased data are copied with taskver.
     Vector pjs = dbm.executeQueryVector3("select projectid from pj_baseinfo where delflag=0 and sequencekey like '"+escapeLiteral(sequencekey)+"%'");
     Enumeration em1 = pjs.elements();
     while(em1.hasMoreElements()){
     Hashtable ht2 = (Hashtable) em1.nextElement();
     long pjid = Long.parseLong((String) ht2.get("PROJECTID"));
     //更新任务基本信息
     StringBuffer pubExpColumnAll2 = new StringBuffer();
     pubExpColumnAll2.append(getColumnName(this.dbm, "tk_baseinfo"));
     sqls.add(getHisSQL(pjid, "tk_baseinfo", ver, pubExpColumnAll2.toString(), "taskver"));

     sqls.add(getHisSQL(pjid, "TK_TIMEPHASEDDATA", ver, getColumnName(this.dbm, "TK_TIMEPHASEDDATA").toString(), "taskver"));

    //获取任务首次开始时间
     String firststartdate = "select firststartdate from tk_baseinfo where projectid='"+pjid+"' and firststartdate is not null";
     // One task with a non-null firststartdate switches all of that project's tasks to the
     // rotating update.
     firststartdate = dbm.executeQueryString(firststartdate);
     if(firststartdate==null||firststartdate.equals("")){
       sqls.add(getTkbaseinfoSQL(pjid, expflag));
     }else{
       sqls.add(getTkbaseinfo2SQL(pjid, expflag));
     }
    }
   }
 }
 else if (mainTypeName.equals("2") && tempSQL.toString().indexOf("fin_cbs_track")>=0)
   {
   // Contract tracking rows are keyed by projectidB, the contract id, and versioned by
   // contractver.
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "fin_cbs_track"));
   StringBuffer sqlTrack = new StringBuffer();
   sqlTrack.append("insert into fin_cbs_track_his("+pubExpColumnAll+",contractver) select "+pubExpColumnAll+", '"+ver+"' from fin_cbs_track where contractid = "+projectidB);
   sqls.add(sqlTrack.toString());
   }
   }
   catch (Exception ex)
   {
     throw ex;
   }

 // Always the last statement, whether or not any table matched. Callers that pass processid 0 get
 // an update aimed at processid '0'.
 sqls.add("update pj_process set finishdate=sysdate where processid='"+processid+"'");
   return sqls;
	}

	/**
	 * 生成更新阶段审批状态和阶段状态的SQL
	 * @param procid long
	 * @param status int
	 * @param sequencekey String
	 * @return List
	 */
  private List finishPhaseWorkflow(long procid, int status, String sequencekey)
	{
   // Builds one update setting approvalstatus and phasestatus to status for every phase of project
   // procid whose sequencekey begins with the given key, so a phase and all phases nested under it
   // share the outcome. Example: key 0103 updates 0103 and 010301 but not 0104. Callers pass 0 or
   // 1, derived from the target status name.
   List sqls = new ArrayList();
   StringBuffer sqlBuf = new StringBuffer();

	 sqlBuf.append("update pj_phase set approvalstatus = " + status);
   sqlBuf.append(", phasestatus = " + status);
   sqlBuf.append(" where projectid = " + procid);
   sqlBuf.append(" and " + "substr(sequencekey, 1, length('"+escapeLiteral(sequencekey)+"')) = '"+escapeLiteral(sequencekey)+"'");
   log.debug(sqlBuf);
    sqls.add(sqlBuf.toString());

   return sqls;
	}

  /**
   * key： approvalid,approvaluserid,sequencenumber,remark,approvaluserdescription
   * @param processtemplateid int流程模板处理步骤表
   * @return ArrayList
   * @throws Exception
   */
  public ArrayList getApprovalProcessList(long objectid, int processtemplateid) throws Exception
  {
    // Lists the non-deleted template steps of processtemplateid in sequence order, for a new
    // approval form. Each VO carries the step's configured user as approvaluserid together with
    // that user's name and description.
    ArrayList retObj = new ArrayList();
    StringBuffer sqlString = new StringBuffer();

    sqlString.append("select A.approvaltemplateid, A.sequencenumber, A.remark, A.userid, A.stepname, " +
      "NVL((select username from org_userinfo where userid = A.userid), ''), C.fixperson, " +
      "NVL((select description from org_userinfo where userid = A.userid), ''),A.userID");
    sqlString.append(" from cfg_approval  A, cfg_process  C");
    sqlString.append(" where A.processtemplateid = " + processtemplateid);
    sqlString.append(" and A.delflag <> 1");
    sqlString.append(" and C.processtemplateid = A.processtemplateid");
    sqlString.append(" order by ");
    sqlString.append(" A.sequencenumber");
    this.log.debug(sqlString);

    ResultSet rs = null;
    try
    {
      rs = this.dbm.read(sqlString.toString());
      while (rs.next()) {
        ApprovalInfoVO obj = new ApprovalInfoVO();
        obj.approvalid = rs.getInt(1);
        obj.sequencenumber = rs.getInt(2);
        obj.remark = rs.getString(3);
        obj.approvaluserid = rs.getInt(4);
        obj.stepname = rs.getString(5);
        obj.approvalusername = rs.getString(6);
        // fixperson comes from column 9, the step's preset user id: non-zero gives true. Column 7
        // is read into nothing.
        if (rs.getInt(9) != 0)
          obj.fixperson = true;
        else
          obj.fixperson = false;
        obj.approvaluserdescription = rs.getString(8);

        retObj.add(obj);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }
    rs.close();

    return retObj;
  }

  /**
   * key： approvalid,approvaluserid,sequencenumber,remark,approvaluserdescription
   * @param processid long流程实例
   * @return ArrayList
   * @throws Exception
   */
  public ArrayList getProjectApprovalProcessList(long objectid, long processid) throws Exception
  {
    ArrayList retObj = new ArrayList();
    StringBuffer sqlString = new StringBuffer();
    // The allowed status list comes from the process type of the existing instance. The project's
    // current status must appear in it before the old steps are offered for relaunch.
    String prePros = dbm.executeQueryString("select preconditionb from cfg_processtype cpt,cfg_process cpc,pj_process pjp where pjp.processid='" + processid+"' and pjp.processtemplateid=cpc.processtemplateid and cpc.type=cpt.type");
    String projstatus = dbm.executeQueryString("select currentstatus from pj_baseinfo where projectid='"+objectid+"'");
    // Re-launch is allowed only when the project's current status is one of the ids in
    // preconditionb. For example, preconditionb "1,2" with status "2" passes.
    if(!java.util.Arrays.asList(prePros.split("[;,]")).contains(projstatus))
    {
         throw new Exception("项目状态已经发生了改变，该流程不允许重新发起");
    }
    // Steps are taken from the instance's own pj_approvalinfo rows, so approvers chosen during the
    // earlier run are kept. Remark and preset user come from the template step with the same
    // sequencenumber.
    sqlString.append("select A.approvaltemplateid, D.sequencenumber, A.remark, D.approvaluserid, D.stepname, " +
      "NVL((select username from org_userinfo where userid = D.approvaluserid), ''), C.fixperson, " +
      "NVL((select description from org_userinfo where userid = D.approvaluserid), ''),A.userID");
    sqlString.append(" from cfg_approval  A, cfg_process  C, pj_approvalinfo  D, pj_process  E");
    sqlString.append(" where E.projectid = " + objectid);
    sqlString.append(" and E.processid = " + processid);
    sqlString.append(" and D.processid = E.processid");
    sqlString.append(" and A.processtemplateid = C.processtemplateid");
    sqlString.append(" and A.sequencenumber = D.sequencenumber");
    sqlString.append(" and C.processtemplateid = E.processtemplateid");
    sqlString.append(" order by ");
    sqlString.append(" D.sequencenumber");
    this.log.debug(sqlString);

    ResultSet rs = null;
    try
    {
      rs = this.dbm.read(sqlString.toString());
      while (rs.next()) {
        ApprovalInfoVO obj = new ApprovalInfoVO();
        obj.approvalid = rs.getInt(1);
        obj.sequencenumber = rs.getInt(2);
        obj.remark = rs.getString(3);
        obj.approvaluserid = rs.getInt(4);
        obj.stepname = rs.getString(5);
        obj.approvalusername = rs.getString(6);
        if (rs.getInt(9) != 0)
          obj.fixperson = true;
        else
          obj.fixperson = false;
        obj.approvaluserdescription = rs.getString(8);

        retObj.add(obj);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }
    rs.close();

    return retObj;
  }

	/**
	 * 启动流程, 所需的参数是userId, projectId, processTemplateId, remark,
	 * approverIds(Interger列表) 返回: 1:成功
	 * 
	 * @param file
	 *            , HashMap
	 * @return int
	 */
	public int startNewApprovalProcess(int userId, long projectId,
			int processTemplateId, String remark, ArrayList approverIds,
			HashMap file) throws Exception {
		// Launches a sequential approval flow. It creates a pj_process row, one pj_approvalinfo
		// row per approver copied from the matching template step, and a launch audit entry. It
		// then adds the form row, the attachment changes and a start message for the first
		// approver. All statements run in one batch, and the method always returns 1 when the
		// batch succeeds.
		int result = 1;
		// 转义单引号, 防止SQL注入
		String quotedRemark = remark == null ? null : remark.replace("'", "''");
		Date d = DateUtil.getToday().getTime();
		List sqlList = new ArrayList();
		UIDGenerator uidGenerator = new UIDGenerator();
		// The id is drawn before any statement runs. When building fails later, nothing from
		// sqlList is executed.
		long processId = uidGenerator.getNewID(dbm, "pjprocessid");
		// 开启流程
		StringBuffer sb = new StringBuffer();
		sb
				.append("insert into pj_process(processid, projectid, processtemplateid, processstatus, remark, userid, currentstep, stepnum,workflowdate)");
		sb.append(" values(");
		sb.append(processId);
		sb.append(", " + projectId);
		sb.append(", " + processTemplateId);
		// processstatus 1 and currentstep 1 start the flow at its first step. stepnum is the
		// number of approvers, which approvalProcess compares with currentstep to detect the last
		// step.
		sb.append(", 1");
		sb.append(", '" + quotedRemark + "'");
		sb.append(", " + userId);
		sb.append(", 1");
		sb.append(", " + approverIds.size());
		sb.append(","+DateUtil.convertDate(new Date()));
		sb.append(")");
		log.debug(sb);
		sqlList.add(sb.toString());
		for (int i = 0; i < approverIds.size(); i++) {
			// save processInfo
			int stepNumber = i + 1;
			int approverId = (Integer) approverIds.get(i);
			StringBuffer sb2 = new StringBuffer();
			sb2
					.append("insert into pj_approvalinfo(APPROVALID, PROJECTID, PHASEID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID)");
			// Approver i becomes step i+1. The row copies approvaltemplateid, remark and stepname
			// from the template step with that sequencenumber and sets the chosen approver. If the
			// template has fewer steps than approvers, the extra selects insert nothing while
			// stepnum still counts them.
			sb2
					.append(" select approvaltemplateid, "
							+ projectId
							+ ", null, null, 1, remark, "
							+ approverId
							+ ", "
							+ DateUtil.convertDate(DateUtil2.toString(d, true))
							+ ", " + userId
							+ ", 0, stepname, sequencenumber, " + processId);
			sb2.append(" from cfg_approval");
			sb2.append(" where delflag <> 1");
			sb2.append(" and processtemplateid = " + processTemplateId);
			sb2.append(" and sequencenumber = " + stepNumber);
			log.debug(sb2);
			sqlList.add(sb2.toString());
		}
		// 流程启动审批历史
		StringBuffer sb3 = new StringBuffer();
		sb3.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sb3.append(" values(");
		sb3.append(processId);
		// stepid 0 marks the launch entry in the audit log, ahead of any real step.
		sb3.append(" ,0");
		sb3.append(" ,"
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil
						.getToday().getTime(), true)) + "");
		sb3.append(" , "+userId);
		sb3.append(" , '"+quotedRemark+"'");
		sb3.append(", '发起'");
		sb3.append(")");
		log.debug(sb3);
		sqlList.add(sb3.toString());
		// 保存文件信息
		try {
			// getInsertSql picks the form table from the map's applyType, so the map must contain
			// applyType. An unrecognized type yields an empty buffer, which is not added to the
			// list.
			StringBuffer sfStr = getInsertSql(dbm, file, processId);
			if (sfStr.toString() != null && !sfStr.toString().equals("")) {
				sqlList.add(sfStr.toString());
			}

			// 删除上传文件记录
			String[] systemFileName = (String[]) file.get("systemFileName");
			// Attachments of this process that are not named in systemFileName are deleted, then
			// each new file in fileInfoList is inserted. fileInfoList must be present, because
			// isEmpty is called on it.
			sqlList.add(deleteFileInfoSql(systemFileName,processId).toString());
			// 添加上传文件
			List list = (List) file.get("fileInfoList");
			if (!list.isEmpty() && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					sqlList.add(addFileInfoSql((FIleInfoVO) list.get(i),processId).toString());
				}
			}
		} catch (Exception e) {
			log.error("startNewApprovalProcess() [message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
		// 获得流程类别
		String sql="select distinct processname statusname from cfg_process where processtemplateid='"+processTemplateId+"'";
		String statusName=dbm.executeQueryString(sql);
		// 生成消息
		String managUserid= ((Integer)approverIds.get(0)).toString();
		if(managUserid==null){
			managUserid="0";
		}
		Hashtable parameter = new Hashtable();
		parameter.put("流程关联对象",dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectId+"'"));
		parameter.put("流程",statusName);
		SystemMsgManager sm=new SystemMsgManager();
		// The message uses the fixed template argument 66 with the project as related object. Its
		// statements join the same batch.
		sqlList.addAll(sm.addSystemMsg(dbm,0, "流程", 66, 0L, projectId, 0L, 0L, managUserid,parameter));
		try {
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * 启动立项流程
	 * @param userId 用户ID
	 * @param projectId 项目ID
	 * @param processTemplateId 流程模板ID
	 * @param remark 流程启动原因
	 * @param approverIds 流程审批人ID
	 * @param file 文件上传信息表
	 * @return 1:成功
	 * @throws Exception
	 */
	public int startNewJudgeProcess(int userId, long projectId,
			int processTemplateId, String remark, ArrayList approverIds,
			HashMap file) throws Exception {
		// Launches a single-step review in which every chosen approver acts on step 1 at the same
		// time. All approver rows take the id, remark and step name of the template step read
		// first. The process row, audit entry, form row and attachments follow the sequential
		// launch. The message goes to every distinct approver.
		int result = 1;
		// 转义单引号, 防止SQL注入
		String quotedRemark = remark == null ? null : remark.replace("'", "''");
		int approvaltemplateId=0;
		String approvalremark="";
		String stepName="";
		StringBuffer sb11 = new StringBuffer();
		sb11.append(" select approvaltemplateid, remark, stepname");
		sb11.append(" from cfg_approval");
		sb11.append(" where delflag <> 1");
		sb11.append(" and processtemplateid = " + processTemplateId);
		log.debug(sb11);
		ResultSet rs1 = null;
		try {
			rs1 = dbm.read(sb11.toString());
			// Rows are read in database order and each overwrites the previous, so when the
			// template has several steps the last row returned supplies the id, remark and name.
			while (rs1.next()) {
				approvalremark=rs1.getString(2);
				approvaltemplateId=rs1.getInt(1);
				stepName=rs1.getString(3);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}rs1.close();
		Date d = DateUtil.getToday().getTime();
		List sqlList = new ArrayList();
		UIDGenerator uidGenerator = new UIDGenerator();
		long processId = uidGenerator.getNewID(dbm, "pjprocessid");
		// 开启流程
		StringBuffer sb = new StringBuffer();
		sb
				.append("insert into pj_process(processid, projectid, processtemplateid, processstatus, remark, userid, currentstep, stepnum,workflowdate)");
		sb.append(" values(");
		sb.append(processId);
		sb.append(", " + projectId);
		sb.append(", " + processTemplateId);
		sb.append(", 1");
		sb.append(", '" + quotedRemark + "'");
		sb.append(", " + userId);
		sb.append(", 1");
		sb.append(", " + approverIds.size());
		sb.append(","+DateUtil.convertDate(new Date()));
		sb.append(")");
		log.debug(sb);
		sqlList.add(sb.toString());
		for (int i = 0; i < approverIds.size(); i++) {
			// save processInfo
			int stepNumber = 1;
			int approverId = (Integer) approverIds.get(i);
			StringBuffer sb2 = new StringBuffer();
			
			// 写入流程待办事项
			sb2.append("insert into pj_approvalinfo(APPROVALID, PROJECTID, PHASEID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID) values(");
			// Every row gets sequencenumber 1 and status 1, so all approvers work on step 1
			// together. stepnum is still the number of approvers.
			sb2.append(approvaltemplateId);
			sb2.append(" , "+projectId);
			sb2.append(" , "+ null);
			sb2.append(" , "+ null);
			sb2.append(" , "+ 1);
			sb2.append(" , '" + (approvalremark == null ? null : approvalremark.replace("'", "''")) + "'");
			sb2.append(" , " + approverId);
			sb2.append(" , "+ DateUtil.convertDate(DateUtil2.toString(d, true))+"");
			sb2.append(" , " + userId);
			sb2.append(" , "+ 0);
			sb2.append(" , '" + (stepName == null ? null : stepName.replace("'", "''")) + "'");
			sb2.append(" , "+ 1);
			sb2.append(" , " +processId);
			sb2.append(")");
			log.debug(sb2);
			sqlList.add(sb2.toString());
		}
		// 流程启动审批历史
		StringBuffer sb3 = new StringBuffer();
		sb3.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sb3.append(" values(");
		sb3.append(processId);
		sb3.append(" ,0");
		sb3.append(" ,"
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil
						.getToday().getTime(), true)) + "");
		sb3.append(" , "+userId);
		sb3.append(" , '"+quotedRemark+"'");
		sb3.append(", '发起'");
		sb3.append(")");
		log.debug(sb3);
		sqlList.add(sb3.toString());
		// 保存文件信息
		try {
			StringBuffer sfStr = getInsertSql(dbm, file, processId);
			if (sfStr != null && !sfStr.toString().equals("")) {
				sqlList.add(sfStr.toString());
			}

			// 删除上传文件记录
			String[] systemFileName = (String[]) file.get("systemFileName");
			sqlList.add(deleteFileInfoSql(systemFileName,processId).toString());
			// 添加上传文件
			List list = (List) file.get("fileInfoList");
			if (!list.isEmpty() && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					sqlList.add(addFileInfoSql((FIleInfoVO) list.get(i),processId).toString());
				}
			}
		} catch (Exception e) {
			log.error("startNewApprovalProcess() [message]:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
		// 获得流程类别
		String sql="select distinct processname statusname from cfg_process where processtemplateid='"+processTemplateId+"'";
		String statusName=dbm.executeQueryString(sql);
		// 生成消息
		String managUserid="";
		List userList = new ArrayList();
		// Duplicate approver ids are dropped, and the recipient string starts with a semicolon.
		// Example: approvers 5, 7, 5 give ";5;7".
		for(int i=0;i<approverIds.size();i++){
			String approverId = ((Integer)approverIds.get(i)).toString();
			if(!userList.contains(approverId)){
				userList.add(approverId);
				managUserid=managUserid+";"+((Integer)approverIds.get(i)).toString();
			}
		}
		if(managUserid==null){
			managUserid="0";
		}
		Hashtable parameter = new Hashtable();
		parameter.put("流程关联对象",dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectId+"'"));
		parameter.put("流程",statusName);
		SystemMsgManager sm=new SystemMsgManager();
		sqlList.addAll(sm.addSystemMsg(dbm,0, "流程", 66, 0L, projectId, 0L, 0L, managUserid,parameter));
		try {
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return result;
	}


	/**
	 * 流程重启, 所需的参数是userId, projectId, processId, remark, approverIds, file 返回: 1:成功
	 * 
	 * @param file
	 *            , HashMap
	 * @return int
	 */
	public int restartApprovalProcess(int userId, long projectId,
			long processId, String remark, ArrayList approverIds, HashMap file)
			throws Exception {
		// Relaunches a sequential flow with a new approver list. Existing step rows are reassigned
		// and reopened, an audit entry marked as relaunch is added, the form row is updated,
		// attachments are replaced and a message goes to the first approver.
		int result = 1;
		int currentStep = 1;
		// 转义单引号, 防止SQL注入
		String quotedRemark = remark == null ? null : remark.replace("'", "''");
		StringBuffer sb1=new StringBuffer();
		sb1.append("update pj_process set currentstep='1' where processid='"+processId+"' and projectid='"+projectId+"'");
		// This update runs immediately, outside the batch built below. currentstep is therefore 1
		// even if the rest fails, and the read that follows sees 1.
		dbm.update(sb1.toString());

		StringBuffer sb = new StringBuffer();
		sb.append("select A.currentstep, A.stepnum");
		sb.append(" from pj_process  A");
		sb.append(" where A.processid = " + processId);
		sb.append(" and A.projectid = " + projectId);
		log.debug(sb);
		ResultSet rs = null;
		try {
			rs = dbm.read(sb.toString());
			while (rs.next()) {
				currentStep = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		DateUtil.getToday().getTime();

		List sqlList = new ArrayList();

		// 保存新流程
		StringBuffer sb1202 = new StringBuffer();
		// Puts the process back into progress at step 1.
		sb1202.append("update pj_process set processstatus = 1, currentstep = 1");
		sb1202.append(" where processid = " + processId
				+ " and projectid = " + projectId);
		log.debug(sb1202);
		sqlList.add(sb1202.toString());
		// Existing step rows are updated in place: step i+1 gets approver i and status 1. Rows for
		// steps beyond the new list keep their previous approver and status, and no rows are added
		// for extra approvers.
		for (int i = 0; i < approverIds.size(); i++) { // save processInfo
			int stepNumber = i + 1;
			int approverId = ((Integer) approverIds.get(i)).intValue();

			StringBuffer sb1101 = new StringBuffer();
			sb1101.append("update pj_approvalinfo");
			sb1101.append(" set status = 1");
			sb1101.append(" , approvaluserid = " + approverId);
			sb1101.append(" , modifydate = "
					+ DateUtil.convertDate(DateUtil2.toString(DateUtil
							.getToday().getTime(), true)) + "");
			sb1101.append(" , modifyperson = " + userId);
			sb1101.append(" where delflag <> 1");
			sb1101.append(" and processid = " + processId);
			sb1101.append(" and projectid = " + projectId);
			sb1101.append(" and sequencenumber = " + stepNumber);
			log.debug(sb1101);
			sqlList.add(sb1101.toString());
		}
		// 流程启动审批历史
		StringBuffer sb13 = new StringBuffer();
		sb13
				.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sb13.append(" values(");
		sb13.append(processId);
		sb13.append(" ," + currentStep);
		sb13.append(" ,"
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil
						.getToday().getTime(), true)) + "");
		sb13.append(" , " + userId);
		sb13.append(" , '" + quotedRemark + "'");
		sb13.append(", '重新发起'");
		sb13.append(")");
		log.debug(sb13);
		sqlList.add(sb13.toString());

		// 保存文件信息
		try {
			// The form row is updated rather than inserted, because it was created when the flow
			// was first launched.
			sqlList.add(getUpdateSql(dbm, file, processId).toString());

			// 删除上传文件记录
			String[] systemFileName = (String[]) file.get("systemFileName");
			sqlList.add(deleteFileInfoSql(systemFileName,processId).toString());

			// 添加上传文件
			List list = (List) file.get("fileInfoList");
			if (!list.isEmpty() && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					sqlList.add(addFileInfoSql((FIleInfoVO) list.get(i),processId).toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			log
					.error("restartApprovalProcess() [message]:"
							+ e.getMessage());
			throw new Exception(e.getMessage());
		}
		// 获得流程类别
		String sql="select distinct processname statusname from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processId+"' and projectid='"+projectId+"'";
		String statusName=dbm.executeQueryString(sql);
		// 生成消息
		new Long(processId).toString();
		// Picks the approver whose sequencenumber equals the process's current step; the batch
		// above gives that step the first listed approver.
		String sql2="select pa.approvaluserid from pj_process pj,pj_approvalinfo  pa where pj.processid=pa.processid and pj.CURRENTSTEP=pa.SEQUENCENUMBER and pj.processid='"+processId+"'";
		// The query result is only a fallback. With at least one approver, the first listed one
		// receives the message.
		String managUserid= dbm.executeQueryString(sql2);
		if(approverIds.size() > 0)
			managUserid = approverIds.get(0).toString();
		if(managUserid==null){
			managUserid="0";
		}
		Hashtable parameter = new Hashtable();
		String projectName=dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectId+"'");
		dbm.executeQueryInt("select processtemplateid from pj_process where processid='"+processId+"'");
		
		parameter.put("流程关联对象",projectName);
		parameter.put("流程",statusName);
		
		
		SystemMsgManager sm=new SystemMsgManager();
		sqlList.addAll(sm.addSystemMsg(dbm,0, "流程", 66, 0L, projectId, 0L, 0L, managUserid,parameter));
		try {
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * 流程重启, 所需的参数是userId, projectId, processId, remark, approverIds,
	 * projectPhaseId, file, contractId 返回: 1:成功
	 * 
	 * @param file
	 *            , HashMap
	 * @return int
	 */
	public int restartPhaseApprovalProcess(int userId, long projectId,
			long processId, String remark, ArrayList approverIds,
			long projectPhaseId, HashMap file, long contractId)
			throws Exception {
		// Relaunches a phase or contract sequential flow, scoping each statement by projectphaseid
		// or by contractid. The step rows are reassigned and reopened as in
		// restartApprovalProcess. Only attachments are changed here; form rows are left alone.
		int result = 1;
		int currentStep = 1;
		// 转义单引号, 防止SQL注入
		String quotedRemark = remark == null ? null : remark.replace("'", "''");
		StringBuffer sb1=new StringBuffer();
		// Project phase flows are matched by project and projectphaseid, and contract flows by
		// contractid. Other id combinations skip the immediate reset.
		if(projectId!=0&&contractId==0){
		sb1.append("update pj_process set currentstep='1' where projectphaseid='"+projectPhaseId+"' and processid='"+processId+"' and projectid='"+projectId+"'");
		dbm.update(sb1.toString());
		}else if(projectId==0&&contractId!=0){
			sb1.append("update pj_process set currentstep='1' where contractid='"+contractId+"' and processid='"+processId+"'");  
			dbm.update(sb1.toString());
		}

		StringBuffer sb = new StringBuffer();
		sb.append("select A.currentstep, A.stepnum");
		sb.append(" from pj_process  A");
		sb.append(" where A.processid = " + processId);
		if(projectId!=0&&contractId==0){
		sb.append(" and A.projectid = " + projectId);
		sb.append(" and A.projectphaseid="+projectPhaseId);
		}else if(projectId==0&&contractId!=0){
			sb.append(" and A.contractid="+contractId);
		}
		
		log.debug(sb);
		ResultSet rs = null;
		try {
			rs = dbm.read(sb.toString());
			while (rs.next()) {
				currentStep = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		DateUtil.getToday().getTime();

		List sqlList = new ArrayList();

		// 保存新流程
		StringBuffer sb1202 = new StringBuffer();
		sb1202.append("update pj_process set processstatus = 1, currentstep = 1");
		if(projectId!=0&&contractId==0){
		sb1202.append(" where processid = " + processId
				+ " and projectid = " + projectId +" and projectphaseid="+projectPhaseId);
		}else if(projectId==0&&contractId!=0){
			sb1202.append(" where processid = " + processId
				+" and contractid="+contractId);
		}
		
		log.debug(sb1202);
		sqlList.add(sb1202.toString());
		for (int i = 0; i < approverIds.size(); i++) { // save processInfo
			int stepNumber = i + 1;
			int approverId = ((Integer) approverIds.get(i)).intValue();

			StringBuffer sb1101 = new StringBuffer();
			sb1101.append("update pj_approvalinfo");
			sb1101.append(" set status = 1");
			sb1101.append(" , approvaluserid = " + approverId);
			sb1101.append(" , modifydate = "
					+ DateUtil.convertDate(DateUtil2.toString(DateUtil
							.getToday().getTime(), true)) + "");
			sb1101.append(" , modifyperson = " + userId);
			sb1101.append(" where delflag <> 1");
			sb1101.append(" and processid = " + processId);
			// Step rows of phase flows are matched by projectid and phaseid, and those of contract
			// flows by contractid.
			if(projectId!=0&&contractId==0){
			sb1101.append(" and projectid = " + projectId);
			sb1101.append(" and phaseid="+projectPhaseId);
			}else if(projectId==0&&contractId!=0){
			sb1101.append(" and contractid="+contractId);
			}
			sb1101.append(" and sequencenumber = " + stepNumber);
			log.debug(sb1101);
			sqlList.add(sb1101.toString());
		}
		// 流程启动审批历史
		StringBuffer sb13 = new StringBuffer();
		sb13
				.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sb13.append(" values(");
		sb13.append(processId);
		sb13.append(" ," + currentStep);
		sb13.append(" ,"
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil
						.getToday().getTime(), true)) + "");
		sb13.append(" , " + userId);
		sb13.append(" , '" + quotedRemark + "'");
		sb13.append(", '重新发起'");
		sb13.append(")");
		log.debug(sb13);
		sqlList.add(sb13.toString());

		// 保存文件信息
		try {
			// 删除上传文件记录
			String[] systemFileName = (String[]) file.get("systemFileName");
			sqlList.add(deleteFileInfoSql(systemFileName,processId).toString());

			// 添加上传文件
			List list = (List) file.get("fileInfoList");
			if (!list.isEmpty() && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					sqlList.add(addFileInfoSql((FIleInfoVO) list.get(i),processId).toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("restartPhaseApprovalProcess() [message]:"
							+ e.getMessage());
			throw new Exception(e.getMessage());
		}
		// 获得流程类别
		String sql ="";
		if(projectId!=0&&contractId==0){
		sql="select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processId+"' and projectid='"+projectId+"' and projectphaseid='"+projectPhaseId+"'";
		}else if(projectId==0&&contractId!=0){
		sql="select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"+processId+"' and contractid='"+contractId+"'";
		}
		String statusName=dbm.executeQueryString(sql);
		// 生成消息
		String sql2="select pa.approvaluserid from pj_process pj,pj_approvalinfo  pa where pj.processid=pa.processid and pj.CURRENTSTEP=pa.SEQUENCENUMBER and pj.processid='"+processId+"'";
		String managUserid= dbm.executeQueryString(sql2);
		if(approverIds.size() > 0)
			managUserid = approverIds.get(0).toString();
		if(managUserid==null){
			managUserid="0";
		}
		Hashtable parameter = new Hashtable();
		dbm.executeQueryInt("select processtemplateid from pj_process where processid='"+processId+"'");
		
		parameter.put("流程",statusName);
		if(projectId!=0&&contractId==0){
		// Phase flows name the phase in the message and contract flows name the contract.
		parameter.put("流程关联对象",dbm.executeQueryString("select phasename from pj_phase where phaseid='"+projectPhaseId+"'"));
		SystemMsgManager sm=new SystemMsgManager();
		sqlList.addAll(sm.addSystemMsg(dbm,0, "流程", 66, projectPhaseId, projectId, 0L,0L, managUserid,parameter));
		}else if(projectId==0&&contractId!=0){
		parameter.put("流程关联对象",dbm.executeQueryString("select contractname from fin_cbs_baseinfo where contractid='"+contractId+"'"));
		SystemMsgManager sm=new SystemMsgManager();
		sqlList.addAll(sm.addSystemMsg(dbm,0, "流程", 66, 0L, 0L, contractId, 0L, managUserid,parameter));
		}
		try {
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return result;
	}

  public int restartJudgeProcess(int userid, long projectid, long pjprocessid, String userremark, ArrayList userIdList, HashMap map)
    throws Exception
  {
    // Relaunches a single-step review with a new set of reviewers. It reads the template step,
    // resets the process to status 1 and step 1 with stepnum equal to the number of reviewers,
    // deletes every existing step row and inserts one step-1 row per reviewer. The form update,
    // attachments, audit entry and a message to all distinct reviewers follow.
    int ret = 1;
    int stepnum = 0;

    String remark = "";
    String approvalname = "";

    StringBuffer sb1 = new StringBuffer();
    sb1.append(" select approvaltemplateid, remark, stepname");
    sb1.append(" from cfg_approval");
    sb1.append(" where delflag <> 1");
    sb1.append(" and processtemplateid = (");
    sb1.append("select processtemplateid from pj_process where processid = " + pjprocessid);
    sb1.append(")");
    this.log.debug(sb1);
    ResultSet rs = null;

    try
    {
      rs = this.dbm.read(sb1.toString());
      // The last template row returned supplies the id, remark and step name.
      while (rs.next())
      {
        remark = rs.getString(2);
        stepnum = rs.getInt(1);
        approvalname = rs.getString(3);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }
    rs.close();

    Date currentTime = DateUtil.getToday().getTime();

    List sqlArr = new ArrayList();
    StringBuffer sb = new StringBuffer();
    sb.append("update pj_process set processstatus = 1, currentstep = 1, stepnum = " + userIdList.size());
    sb.append(" where processid = " + pjprocessid + " and projectid = " + projectid);
    this.log.debug(sb);
    sqlArr.add(sb.toString());

    StringBuffer sb2 = new StringBuffer();
    sb2.append("delete from pj_approvalinfo");
    // The delete is placed before the inserts in the list, so the new rows replace the old ones
    // rather than adding to them.
    sb2.append(" where processid = " + pjprocessid + " and projectid = " + projectid);
    this.log.debug(sb2);
    sqlArr.add(sb2.toString());

    for (int i = 0; i < userIdList.size(); i++) {
      int seq = 1;
      int modifyperson = userid;
      int approvaluserid = ((Integer)userIdList.get(i)).intValue();
      StringBuffer sb3 = new StringBuffer();
      sb3.append("insert into pj_approvalinfo(APPROVALID, PROJECTID, PHASEID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID) values(");

      sb3.append(stepnum);
      sb3.append(" , " + projectid);
      sb3.append(" , null");
      sb3.append(" , null");
      sb3.append(" , 1");
      sb3.append(" , '" + (remark == null ? null : remark.replace("'", "''")) + "'");
      sb3.append(" , " + approvaluserid);
      sb3.append(" , " + DateUtil.convertDate(DateUtil2.toString(currentTime, true)) + "");
      sb3.append(" , " + modifyperson);
      sb3.append(" , 0");
      sb3.append(" , '" + (approvalname == null ? null : approvalname.replace("'", "''")) + "'");
      sb3.append(" , " + seq);
      sb3.append(" , " + pjprocessid);
      sb3.append(")");
      this.log.debug(sb3);
      sqlArr.add(sb3.toString());
    }

    StringBuffer sb4 = new StringBuffer();
    sb4.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");

    sb4.append(" values(");
    sb4.append(pjprocessid);
    // Unlike the launch entry, the relaunch audit row uses stepid 1.
    sb4.append(" ,1");
    sb4.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");

    sb4.append(" , " + userid);
    // quotes in the user's remark are doubled so they stay inside the SQL literal
    sb4.append(" , '" + (userremark == null ? null : userremark.replace("'", "''")) + "'");
    sb4.append(", '重新发起'");
    sb4.append(")");
    this.log.debug(sb4);
    sqlArr.add(sb4.toString());
    try
    {
      sqlArr.add(getUpdateSql(this.dbm, map, pjprocessid).toString());
      sqlArr.add(deleteFileInfoSql((String[])map.get("systemFileName"), pjprocessid).toString());
      List list = (List)map.get("fileInfoList");

      if ((!list.isEmpty()) && (list.size() > 0))
        for (int i = 0; i < list.size(); i++)
          sqlArr.add(addFileInfoSql((FIleInfoVO)list.get(i), pjprocessid).toString());
    }
    catch (Exception ex)
    {
      this.log.error("startNewApprovalProcess() [message]:" + ex.getMessage());
      throw new Exception(ex.getMessage());
    }

    String sql = "select distinct processname statusname from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='" + pjprocessid + "' and projectid='" + projectid + "'";
    String phsename = this.dbm.executeQueryString(sql);

    Long abc = new Long(pjprocessid);
    String abcVal = abc.toString();

    String elseuserid = "";
    List tagid = new ArrayList();
    // Distinct reviewers joined with leading semicolons, as in startNewJudgeProcess.
    for (int j = 0; j < userIdList.size(); j++) {
      String tagid_num = ((Integer)userIdList.get(j)).toString();
      if (!tagid.contains(tagid_num)) {
        tagid.add(tagid_num);
        elseuserid = elseuserid + ";" + ((Integer)userIdList.get(j)).toString();
      }

    }

    if (elseuserid == null)
      elseuserid = "0";
    Hashtable keyvalue = new Hashtable();

    String projectSql = "select projectname from pj_baseinfo where projectid='" + projectid + "'";
    String projectname = this.dbm.executeQueryString(projectSql);
    int phaseTemplateId = this.dbm.executeQueryInt("select processtemplateid from pj_process where processid='" + pjprocessid + "'");

    keyvalue.put("流程关联对象", projectname);
    keyvalue.put("流程", phsename);
    sqlArr.addAll(new SystemMsgManager().addSystemMsg(this.dbm, 0, "流程", 66, 0L, projectid, 0L, 0L, elseuserid, keyvalue));
    try
    {
      this.dbm.executeBatch(sqlArr);
    } catch (Exception ex) {
      ex.printStackTrace();
      this.log.fatal(ex.getMessage());
      throw ex;
    }

    return ret;
  }

  public int restartPhaseJudgeProcess(int userid, long projectid, long pjprocessid, String userremark, ArrayList userIdList, long phaseid, HashMap map, long contractid)
    throws Exception
  {
    // Phase or contract version of restartJudgeProcess. The process update, the delete of step
    // rows and the message are scoped by phase or by contract, and the new step rows also record
    // phaseid and contractid. Only attachments are changed; the form row is left alone.
    int ret = 1;
    int stepnum = 0;

    String remark = "";
    String approvalname = "";

    StringBuffer sb1 = new StringBuffer();
    sb1.append(" select approvaltemplateid, remark, stepname");
    sb1.append(" from cfg_approval");
    sb1.append(" where delflag <> 1");
    sb1.append(" and processtemplateid = (");
    sb1.append("select processtemplateid from pj_process where processid = " + pjprocessid);
    sb1.append(")");
    this.log.debug(sb1);
    ResultSet rs = null;

    try
    {
      rs = this.dbm.read(sb1.toString());
      while (rs.next())
      {
        remark = rs.getString(2);
        stepnum = rs.getInt(1);
        approvalname = rs.getString(3);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }
    rs.close();

    Date currentTime = DateUtil.getToday().getTime();

    List sqlArr = new ArrayList();
    StringBuffer sb = new StringBuffer();
    sb.append("update pj_process set processstatus = 1, currentstep = 1, stepnum = " + userIdList.size());
    if ((projectid != 0L) && (contractid == 0L))
      sb.append(" where processid = " + pjprocessid + " and projectid = " + projectid + " and projectphaseid=" + phaseid);
    else if ((projectid == 0L) && (contractid != 0L))
      sb.append(" where processid = " + pjprocessid + " and contractid=" + contractid);
    this.log.debug(sb);
    sqlArr.add(sb.toString());

    StringBuffer sb2 = new StringBuffer();
    sb2.append("delete from pj_approvalinfo");
    if ((projectid != 0L) && (contractid == 0L))
      sb2.append(" where processid = " + pjprocessid + " and projectid = " + projectid + " and phaseid=" + phaseid);
    else if ((projectid == 0L) && (contractid != 0L))
      sb2.append(" where processid = " + pjprocessid + " and contractid=" + contractid);
    this.log.debug(sb2);
    sqlArr.add(sb2.toString());

    for (int i = 0; i < userIdList.size(); i++) {
      int seq = 1;
      int modifyperson = userid;
      int approvaluserid = ((Integer)userIdList.get(i)).intValue();
      StringBuffer sb3 = new StringBuffer();
      sb3.append("insert into pj_approvalinfo(APPROVALID, PROJECTID, PHASEID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID, CONTRACTID) values(");

      sb3.append(stepnum);
      sb3.append(" , " + projectid);
      // phaseid is written as a quoted literal and contractid as a plain number. In the contract
      // case, phaseid is whatever the caller passed.
      sb3.append(" , '").append(phaseid).append("'");
      sb3.append(" , null");
      sb3.append(" , 1");
      sb3.append(" , '" + (remark == null ? null : remark.replace("'", "''")) + "'");
      sb3.append(" , " + approvaluserid);
      sb3.append(" , " + DateUtil.convertDate(DateUtil2.toString(currentTime, true)) + "");
      sb3.append(" , " + modifyperson);
      sb3.append(" , 0");
      sb3.append(" , '" + (approvalname == null ? null : approvalname.replace("'", "''")) + "'");
      sb3.append(" , " + seq);
      sb3.append(" , " + pjprocessid);

      sb3.append("," + contractid);
      sb3.append(")");
      this.log.debug(sb3);
      sqlArr.add(sb3.toString());
    }

    StringBuffer sb4 = new StringBuffer();
    sb4.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");

    sb4.append(" values(");
    sb4.append(pjprocessid);
    sb4.append(" ,1");
    sb4.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");

    sb4.append(" , " + userid);
    // quotes in the user's remark are doubled so they stay inside the SQL literal
    sb4.append(" , '" + (userremark == null ? null : userremark.replace("'", "''")) + "'");
    sb4.append(", '重新发起'");
    sb4.append(")");
    this.log.debug(sb4);
    sqlArr.add(sb4.toString());
    try
    {
      sqlArr.add(deleteFileInfoSql((String[])map.get("systemFileName"), pjprocessid).toString());
      List list = (List)map.get("fileInfoList");

      if ((!list.isEmpty()) && (list.size() > 0))
        for (int i = 0; i < list.size(); i++)
          sqlArr.add(addFileInfoSql((FIleInfoVO)list.get(i), pjprocessid).toString());
    }
    catch (Exception ex)
    {
      this.log.error("restartPhaseJudgeProcess() [message]:" + ex.getMessage());
      throw new Exception(ex.getMessage());
    }

    String sql = "";
    if ((projectid != 0L) && (contractid == 0L))
      sql = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='" + pjprocessid + "' and projectid='" + projectid + "' and projectphaseid='" + phaseid + "'";
    else if ((projectid == 0L) && (contractid != 0L))
      sql = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='" + pjprocessid + "' and contractid='" + contractid + "'";
    String phsename = this.dbm.executeQueryString(sql);
    String elseuserid = "";
    List tagid = new ArrayList();
    for (int j = 0; j < userIdList.size(); j++) {
      String tagid_num = ((Integer)userIdList.get(j)).toString();
      if (!tagid.contains(tagid_num)) {
        tagid.add(tagid_num);
        elseuserid = elseuserid + ";" + ((Integer)userIdList.get(j)).toString();
      }

    }

    if (elseuserid == null)
      elseuserid = "0";
    Hashtable keyvalue = new Hashtable();

    String projectSql = "";

    int phaseTemplateId = this.dbm.executeQueryInt("select processtemplateid from pj_process where processid='" + pjprocessid + "'");

    keyvalue.put("流程", phsename);
    if ((projectid != 0L) && (contractid == 0L)) {
      projectSql = "select phasename from pj_phase where phaseid='" + phaseid + "'";

      projectSql = this.dbm.executeQueryString(projectSql);
      keyvalue.put("流程关联对象", projectSql);
      sqlArr.addAll(new SystemMsgManager().addSystemMsg(this.dbm, 0, "流程", 66, phaseid, projectid, 0L, 0L, elseuserid, keyvalue));
    }
    else if ((projectid == 0L) && (contractid != 0L)) {
      projectSql = "select contractname from fin_cbs_baseinfo where contractid='" + contractid + "'";

      projectSql = this.dbm.executeQueryString(projectSql);
      keyvalue.put("流程关联对象", projectSql);
      sqlArr.addAll(new SystemMsgManager().addSystemMsg(this.dbm, 0, "流程", 66, 0L, 0L, contractid, 0L, elseuserid, keyvalue));
    }
    try
    {
      this.dbm.executeBatch(sqlArr);
    } catch (Exception ex) {
      ex.printStackTrace();
      this.log.fatal(ex.getMessage());
      throw ex;
    }

    return ret;
  }

  private ProjectProcessTableVO getWorkFlowByProjectProc(int userid, long projectid, int sequencenumber) throws Exception {
    // Reads the row with the given sequencenumber of one process instance. The projectid parameter
    // is matched against pj_process.processid, so callers pass the process id. With several
    // matching rows the last one wins, and with none the VO keeps its initial values.
    ProjectProcessTableVO ret = new ProjectProcessTableVO();

    StringBuffer sb = new StringBuffer();
    sb.append("select A.processid, B.processname, B.approvaltype, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), '')");
    sb.append(" from pj_approvalinfo  A, cfg_process  B, pj_process  D");
    sb.append(" where D.processid = " + projectid);
    sb.append(" and A.processid = D.processid");
    sb.append(" and A.sequencenumber = " + sequencenumber);
    sb.append(" and B.processtemplateid = D.processtemplateid");
    this.log.debug(sb);
    ResultSet rs = null;

    try
    {
      rs = this.dbm.read(sb.toString());
      while (rs.next()) {
        ret.userid = userid;
        ret.pjprocessid = rs.getLong(1);
        ret.processname = rs.getString(2);
        ret.processtype = rs.getInt(3);
        ret.status = rs.getInt(4);

        ret.approvaluserid = rs.getInt(5);
        ret.stepnum = rs.getInt(6);
        ret.curstep = rs.getInt(7);
        ret.approvalusername = rs.getString(8);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }

    rs.close();

    // Status 2 with currentstep past stepnum is reported as 6. Example: stepnum 3, currentstep 4
    // and status 2 give 6.
    if ((ret.curstep > ret.stepnum) && (ret.status == 2))
    {
      ret.status = 6;
    }

    return ret;
  }

  private ProjectProcessTableVO getWorkFlowByPhaseProc(int userid, long projectid, int sequencenumber)
    throws Exception
  {
    // Same read as getWorkFlowByProjectProc without the cfg_process join. processname is always ''
    // and processtype is always 5.
    ProjectProcessTableVO ret = new ProjectProcessTableVO();

    StringBuffer sb = new StringBuffer();
    sb.append("select A.processid, '', 5, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), '')");
    sb.append(" from pj_approvalinfo  A, pj_process  D");
    sb.append(" where D.processid = " + projectid);
    sb.append(" and A.processid = D.processid");
    sb.append(" and A.sequencenumber = " + sequencenumber);
    this.log.debug(sb);
    ResultSet rs = null;

    try
    {
      rs = this.dbm.read(sb.toString());
      while (rs.next()) {
        ret.userid = userid;
        ret.pjprocessid = rs.getLong(1);
        ret.processname = rs.getString(2);
        ret.processtype = rs.getInt(3);
        ret.status = rs.getInt(4);

        ret.approvaluserid = rs.getInt(5);
        ret.stepnum = rs.getInt(6);
        ret.curstep = rs.getInt(7);
        ret.approvalusername = rs.getString(8);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }

    rs.close();

    if ((ret.curstep > ret.stepnum) && (ret.status == 2))
    {
      ret.status = 6;
    }

    return ret;
  }

  public ProjectProcessTableVO getWorkFlowByProc(int userid, long projectid, int sequencenumber, int proctype) throws Exception
  {
    // proctype 1 reads a project process, 2 reads a phase or contract process, and any other value
    // returns an empty VO without a query.
    ProjectProcessTableVO ret = null;
    if (proctype == 1)
      ret = getWorkFlowByProjectProc(userid, projectid, sequencenumber);
    else if (proctype == 2)
      ret = getWorkFlowByPhaseProc(userid, projectid, sequencenumber);
    else
      ret = new ProjectProcessTableVO();
    return ret;
  }

  public ArrayList getWorkFlow(int userid, long projectid)
    throws Exception
  {
    // Lists the project-level flows of a project in three groups appended in order. The first
    // group holds approvaltype 5 flows still in progress, the second approvaltype 5 flows that are
    // reset or finished, and the third approvaltype 1 flows. Each group is ordered newest launch
    // first.
    ArrayList ret = new ArrayList();
    StringBuffer sb = null;
    ResultSet rs = null;

    sb = new StringBuffer();
    // One row per current-step approver of each in-progress sequential flow (status neither 0 nor
    // 6) that has no projectphaseid. For judge flows, whose rows all share step 1, several
    // approvers of one process can appear.
    sb.append("select distinct  A.processid, B.processname, B.approvaltype, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), ''),D.userid,D.workflowdate");
    sb.append(" from pj_approvalinfo  A, cfg_process  B, pj_process  D");
    sb.append(" where D.projectid = " + projectid);
    sb.append(" and A.processid = D.processid");
    sb.append(" and A.sequencenumber = D.currentstep");
    sb.append(" and B.processtemplateid = D.processtemplateid and d.projectphaseid is null");
    sb.append(" and B.approvaltype = 5 and D.processstatus!=0 and D.processstatus!=6");
    sb.append(" order by D.workflowdate desc");
    this.log.debug(sb);
    try
    {
      rs = this.dbm.read(sb.toString());
      while (rs.next()) {
        ProjectProcessTableVO pmInfo = new ProjectProcessTableVO();
        pmInfo.projectid = projectid;
        pmInfo.userid = userid;
        pmInfo.pjprocessid = rs.getLong(1);
        pmInfo.processname = rs.getString(2);
        pmInfo.processtype = rs.getInt(3);
        pmInfo.status = rs.getInt(4);

        pmInfo.approvaluserid = rs.getInt(5);
        pmInfo.stepnum = rs.getInt(6);
        pmInfo.curstep = rs.getInt(7);
        pmInfo.approvalusername = rs.getString(8);
        if ((pmInfo.curstep > pmInfo.stepnum) && (pmInfo.status == 2))
          pmInfo.status = 6;
        pmInfo.firstUserID = rs.getInt(9);
        Timestamp t = rs.getTimestamp(10);
        if (t != null)
          pmInfo.startDate = DateUtil.convertDateToString(t);
        else
          pmInfo.startDate = "";
        ret.add(pmInfo);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }

    rs.close();

    sb = new StringBuffer();
    // Reset or finished sequential flows. There is no projectphaseid filter here, so finished or
    // reset phase flows of the project also appear.
    sb.append("select distinct  A.processid, B.processname, B.approvaltype, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), ''),D.userid,D.workflowdate");
    sb.append(" from pj_approvalinfo  A, cfg_process  B, pj_process  D");
    sb.append(" where D.projectid = " + projectid);
    sb.append(" and A.processid = D.processid");
    sb.append(" and A.sequencenumber = D.currentstep");
    sb.append(" and B.processtemplateid = D.processtemplateid");
    sb.append(" and B.approvaltype = 5 and (D.processstatus=0 or D.processstatus=6)");
    sb.append(" order by D.workflowdate desc");
    this.log.debug(sb);
    try
    {
      rs = this.dbm.read(sb.toString());
      while (rs.next()) {
        ProjectProcessTableVO pmInfo = new ProjectProcessTableVO();
        pmInfo.projectid = projectid;
        pmInfo.userid = userid;
        pmInfo.pjprocessid = rs.getLong(1);
        pmInfo.processname = rs.getString(2);
        pmInfo.processtype = rs.getInt(3);
        pmInfo.status = rs.getInt(4);

        pmInfo.approvaluserid = rs.getInt(5);
        pmInfo.stepnum = rs.getInt(6);
        pmInfo.curstep = rs.getInt(7);
        pmInfo.approvalusername = rs.getString(8);
        if ((pmInfo.curstep > pmInfo.stepnum) && (pmInfo.status == 2))
          pmInfo.status = 6;
        pmInfo.firstUserID = rs.getInt(9);
        Timestamp t = rs.getTimestamp(10);
        if (t != null)
          pmInfo.startDate = DateUtil.convertDateToString(t);
        else
          pmInfo.startDate = "";
        ret.add(pmInfo);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }

    rs.close();

    sb = new StringBuffer();
    // One row per approvaltype 1 flow. approvaluserid is the current user when they are among its
    // approvers and 0 otherwise.
    sb.append("select D.processid, B.processname, B.approvaltype, D.processstatus, D.stepnum, D.currentstep");
    sb.append(", NVL((select DISTINCT A.approvaluserid from pj_approvalinfo A ");
    sb.append(" where A.approvaluserid = " + userid);
    sb.append(" and A.processid = D.processid), 0),D.userid,D.workflowdate");
    sb.append(" from cfg_process  B, pj_process  D");
    sb.append(" where D.projectid = " + projectid);
    sb.append(" and B.processtemplateid = D.processtemplateid and d.projectphaseid is null");
    sb.append(" and B.approvaltype = 1 order by workflowdate desc");
    this.log.debug(sb);
    try
    {
      rs = this.dbm.read(sb.toString());
      while (rs.next()) {
        ProjectProcessTableVO pmInfo = new ProjectProcessTableVO();
        pmInfo.projectid = projectid;
        pmInfo.userid = userid;
        pmInfo.pjprocessid = rs.getLong(1);
        pmInfo.processname = rs.getString(2);
        pmInfo.processtype = rs.getInt(3);
        pmInfo.status = rs.getInt(4);
        pmInfo.stepnum = rs.getInt(5);
        pmInfo.curstep = rs.getInt(6);
        pmInfo.approvaluserid = rs.getInt(7);
        if ((pmInfo.curstep > pmInfo.stepnum) && (pmInfo.status == 2))
          pmInfo.status = 6;
        pmInfo.firstUserID = rs.getInt(8);
        Timestamp t = rs.getTimestamp(9);
        if (t != null)
          pmInfo.startDate = DateUtil.convertDateToString(t);
        else
          pmInfo.startDate = "";
        ret.add(pmInfo);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      this.log.fatal(e.getMessage());
      throw e;
    }

    rs.close();

    return ret;
  }

    /**
     *根据登陆用户和项目ID取得流程列表(所有流程)
     * @param userid:登陆用户ID
     * @param projectid: 项目ID(合同)
     * @param projectphaseid : 项目阶段ID(合同)
     * @param contractid : 合同ID
     */
    public ArrayList getWorkFlow(int userid, long projectid,
                                 long projectphaseid, long contractid) throws Exception {
        // Lists the flows of one project phase, or of one contract when projectid and
        // projectphaseid are both 0. Current-step rows of approvaltype 5 flows come first, then
        // one row per approvaltype 1 flow, each group ordered newest launch first.
        ArrayList flowAryList = new ArrayList();
        StringBuffer sb1 = new StringBuffer();
        sb1.append(
                "select distinct"+
                        " A.processid,"+ //0
                        " B.processname,"+ //1
                        " B.approvaltype,"+ //2
                        " D.processstatus,"+ //3
                        " A.approvaluserid,"+ //4
                        " D.stepnum,"+ //5
                        " D.currentstep,"+ //6
                        " NVL((select username from org_userinfo where userid = A.approvaluserid), ''),"+ //7
                        "D.userid,"+//8
                        "D.workflowdate"); //9
        sb1.append(" from pj_approvalinfo  A, cfg_process  B, pj_process  D");
        if (projectid != 0 && projectphaseid != 0) {
            sb1.append(" where D.projectid = " + projectid);
            sb1.append(" and D.projectphaseid=" + projectphaseid);
        } else if (projectid == 0 && projectphaseid == 0 && contractid != 0) {
            sb1.append(" where D.contractid=" + contractid);
        }
        sb1.append(" and A.processid = D.processid");
        sb1.append(" and A.sequencenumber = D.currentstep");
        sb1.append(" and B.processtemplateid = D.processtemplateid");
        sb1.append(" and B.approvaltype = 5 order by D.workflowdate desc");
        log.debug(sb1);
        ResultSet rs1 = null;
        try {
            rs1 = dbm.read(sb1.toString());
            while (rs1.next()) {
                ProjectProcessTableVO projectProcessTableVO = new
                        ProjectProcessTableVO();
                // For contract flows the projectid field carries the contract id.
                if (projectid == 0) {
                    projectProcessTableVO.projectid = contractid;
                } else {
                    projectProcessTableVO.projectid = projectid;
                }
                projectProcessTableVO.userid = userid;
                projectProcessTableVO.pjprocessid = rs1.getLong(1);
                projectProcessTableVO.processname = rs1.getString(2);
                projectProcessTableVO.processtype = rs1.getInt(3);
                projectProcessTableVO.status = rs1.getInt(4);
                projectProcessTableVO.approvaluserid = rs1.getInt(5);
                projectProcessTableVO.stepnum = rs1.getInt(6);
                projectProcessTableVO.curstep = rs1.getInt(7);
                projectProcessTableVO.approvalusername = rs1.getString(8);
                if(projectProcessTableVO.curstep > projectProcessTableVO.stepnum && projectProcessTableVO.status == 2){
                    projectProcessTableVO.status = 6;
                }
                projectProcessTableVO.firstUserID = rs1.getInt(9);
                java.sql.Timestamp sd = rs1.getTimestamp(10);
                if(sd != null){
                    projectProcessTableVO.startDate = DateUtil.convertDateToString(sd);
                }else{
                    projectProcessTableVO.startDate = "";
                }
                flowAryList.add(projectProcessTableVO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs1.close();
        StringBuffer sb2 = new StringBuffer();
        sb2.append(
                "select"
                        + " D.processid,"//0
                        + " B.processname,"//1
                        + " B.approvaltype,"//2
                        + " D.processstatus,"//3
                        + " D.stepnum,"//4
                        + " D.currentstep,"//5
                        + " NVL((select DISTINCT A.approvaluserid from pj_approvalinfo A ");//6
        // approvaluserid is the current user when they are among the flow's approvers and 0
        // otherwise.
        sb2.append(" where A.approvaluserid = " + userid);
        sb2.append(" and A.processid = D.processid), 0),D.userid,D.workflowdate");
        sb2.append(" from cfg_process  B, pj_process  D");
        if (projectid != 0 && projectphaseid != 0) {
            sb2.append(" where D.projectid = " + projectid);
            sb2.append(" and D.projectphaseid=" + projectphaseid);
        } else if (projectid == 0 && projectphaseid == 0 && contractid != 0) {
            sb2.append(" where D.contractid=" + contractid);
        }
        sb2.append(" and B.processtemplateid = D.processtemplateid");
        sb2.append(" and B.approvaltype = 1 order by D.workflowdate desc");
        log.debug(sb2);
        ResultSet rs2 = null;
        try {
            rs2 = dbm.read(sb2.toString());
            while (rs2.next()) {
                ProjectProcessTableVO projectProcessTableVO = new
                        ProjectProcessTableVO();
                if (projectid == 0) {
                    projectProcessTableVO.projectid = contractid;
                } else {
                    projectProcessTableVO.projectid = projectid;
                }
                projectProcessTableVO.userid = userid;
                projectProcessTableVO.pjprocessid = rs2.getLong(1);
                projectProcessTableVO.processname = rs2.getString(2);
                projectProcessTableVO.processtype = rs2.getInt(3);
                projectProcessTableVO.status = rs2.getInt(4);
                projectProcessTableVO.stepnum = rs2.getInt(5);
                projectProcessTableVO.curstep = rs2.getInt(6);
                projectProcessTableVO.approvaluserid = rs2.getInt(7);
                projectProcessTableVO.firstUserID = rs2.getInt(8);
                if(projectProcessTableVO.curstep > projectProcessTableVO.stepnum && projectProcessTableVO.status == 2){
                    projectProcessTableVO.status = 6;
                }
                java.sql.Timestamp sd = rs2.getTimestamp(9);
                if(sd != null){
                    projectProcessTableVO.startDate = DateUtil.convertDateToString(sd);
                }else{
                    projectProcessTableVO.startDate = "";
                }
                flowAryList.add(projectProcessTableVO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs2.close();
        return flowAryList;
    }

    /**
     *根据流程ID取得流程信息 以及流程的操作记录
     * @param processid: 流程ID
     */
    public ProcessInfoTableVO getProcessInfo(long processid) throws Exception {
        // Loads a process's non-deleted steps in sequence order and its audit trail newest first
        // into one ProcessInfoTableVO.
        ProcessInfoTableVO processInfoTableVO = new ProcessInfoTableVO();
        int status = 1;
        StringBuffer sb1 = new StringBuffer();
        sb1.append("select processstatus from pj_process where processid = " + processid);
        log.debug(sb1);
        ResultSet rs1 = null;
        try {
            rs1 = dbm.read(sb1.toString());
            while (rs1.next()) {
                if(rs1.getInt(1) != 0){
                    status = 0;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs1.close();
        StringBuffer sb2;
        if(status != 0){
            sb2 = new StringBuffer();
            sb2.append(
                    "select"+
                            " C.approvalid,"+//0
                            " C.sequencenumber,"+//1
                            " C.remark,"+//2
                            " C.approvaluserid,"+//3
                            " C.stepname,"+//4
                            " NVL((select username from org_userinfo where userid = C.approvaluserid), ''),"+//5
                            " C.status");//6
            sb2.append(" from pj_approvalinfo  C");
            sb2.append(" where C.processid = " + processid);
            sb2.append(" and C.delflag <> 1");
            sb2.append(" order by ");
            sb2.append(" C.sequencenumber");
        }else{
            sb2 = new StringBuffer();
            sb2.append(
                    "select"+
                            " C.approvalid,"+//0
                            " C.sequencenumber,"+//1
                            " C.remark,"+//2
                            " C.approvaluserid,"+//3
                            " C.stepname,"+//4
                            " NVL((select username from org_userinfo where userid = C.approvaluserid), ''),"+//5
                            " C.status");//6
            sb2.append(" from pj_approvalinfo  C");
            sb2.append(" where C.processid = " + processid);
            sb2.append(" and C.delflag <> 1");
            sb2.append(" order by ");
            sb2.append(" C.sequencenumber");
        }
        log.debug(sb2);
        ResultSet rs2 = null;
        try {
            rs2 = dbm.read(sb2.toString());
            while (rs2.next()) {
                ApprovalInfoVO step = new ApprovalInfoVO();
                step.approvalid = rs2.getLong(1);
                step.sequencenumber = rs2.getInt(2);
                step.remark = rs2.getString(3);
                step.approvaluserid = rs2.getInt(4);
                step.stepname = rs2.getString(5);
                step.approvalusername = rs2.getString(6);
                step.status = rs2.getInt(7);
                // Each step carries its own status, so the caller can see which steps were
                // approved or rejected.
                processInfoTableVO.addApprovalStep(step);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs2.close();
        StringBuffer sb3 = new StringBuffer();
        sb3.append(
                "select"+
                        " A.optdate,"+//0
                        " A.opt,"+//1
                        " A.optperson,"+//2
                        " NVL((select username from org_userinfo where userid = A.optperson), ''),"+//3
                        " A.remark,"+//4
                        " A.processid,"+ //5
                        " A.stepid");//6
        sb3.append(" from pj_processaudit  A");
        sb3.append(" where A.processid = " + processid);
        sb3.append(" order by ");
        sb3.append(" A.optdate DESC");
        log.debug(sb3);
        ResultSet rs3 = null;
        try {
            rs3 = dbm.read(sb3.toString());
            while (rs3.next()) {
                OperInfoVO operInfo = new OperInfoVO();
                operInfo.operDate = rs3.getDate(1);
                operInfo.oper = rs3.getString(2);
                operInfo.operpersonid = rs3.getInt(3);
                operInfo.operperson = rs3.getString(4);
                operInfo.remark = rs3.getString(5);
                operInfo.processid = rs3.getLong(6);
                operInfo.stepnum = rs3.getInt(7);
                processInfoTableVO.addOperInfo(operInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs3.close();

        return processInfoTableVO;
    }

    /**
     * 审批处理
     * @param userid: 审批人
     * @param projectid : 项目ID / 合同ID
     * @param processid : 流程ID
     * @param status : 状态
     * @param remark : 备注
     * @param nextUserId: 拜托对象
     */

    public boolean approvalProcess(int userid, long projectid, long
            processid, int sequenceNumber, int status, String remark, int nextUserId) throws
            Exception {
     // Records one approver's decision on a step and moves the flow on. It reads the step position
     // and approval type, builds the step, process and audit updates, optionally reassigns the
     // next step's approver, adds the finishing statements when the last step is approved, and
     // adds a message to the initiator or the next approver. Everything runs in one batch, and the
     // method returns whether the flow finished.
     boolean isFinished = false;
     int processType = 0;
     int approvalType = 5;
     StringBuffer sb1 = new StringBuffer();
     sb1.append("select A.currentstep, A.stepnum, B.type, B.approvaltype");
     sb1.append(" from pj_process  A, cfg_process  B");
     sb1.append(" where A.processid = " + processid );
     sb1.append(" and A.projectid = " + projectid );
     sb1.append(" and B.processtemplateid = A.processtemplateid");
     log.debug(sb1);
     ResultSet rs1 = null;
     try {
         rs1 = dbm.read(sb1.toString());
         // The flow finishes only when the last step is approved: currentstep equals stepnum and
         // status is 2. Example: with stepnum 3, approving at currentstep 3 finishes the flow,
         // while approving at currentstep 2 does not.
         while (rs1.next()) {
             if(rs1.getInt(1) == rs1.getInt(2) && status == 2)
             isFinished = true;
         processType = rs1.getInt(3);
         approvalType = rs1.getInt(4);
     }
 } catch (SQLException e) {
     e.printStackTrace();
     log.fatal(e.getMessage());
     throw e;
 }
 rs1.close();
 // Flows of approvaltype 1 never finish through this method.
 if(approvalType == 1){
     isFinished = false;
 }

 int reJectFlg = 0;
 // A rejection in an approvaltype 1 flow is written with status 2 on the step and on the process.
 // reJectFlg makes the audit entry read as a rejection.
 if(approvalType == 1 && status == 3){
     status = 2;
     reJectFlg = 1;
 }
     List fleSqlAry = new ArrayList();
    StringBuffer sb3 = new StringBuffer();
    sb3.append("update pj_approvalinfo ");
    sb3.append("set status = " + status);
    sb3.append(" , modifydate = " + DateUtil.convertDate( DateUtil2.toString( DateUtil.getToday().getTime(), true )) + "");
    sb3.append(" , modifyperson = " + userid);
    // Targets the step the caller names. In approvaltype 1 flows, only the acting approver's row
    // of that step is updated.
    sb3.append(" where processid = " + processid + " and projectid = " + projectid + " and sequencenumber = " + sequenceNumber);
    if(approvalType == 1){
        sb3.append(" and approvaluserid = "+userid);
    }
    log.debug(sb3);
    fleSqlAry.add(sb3.toString());
    // When an approval names a next user, the following step's row gets that approver and a
    // reassignment audit entry is added before the decision entry.
    if(status == 2 && nextUserId > 0 ){
        int now_seqnum = sequenceNumber + 1;
        StringBuffer sb4 = new StringBuffer();
        sb4.append("update pj_approvalinfo ");
        sb4.append("set approvaluserid = " + nextUserId);
        sb4.append(" , modifydate = " + DateUtil.convertDate( DateUtil2.toString( DateUtil.getToday().getTime(), true )) + "");
        sb4.append(" , modifyperson = " + userid);
        sb4.append(" where processid = " + processid + " and projectid = " + projectid + " and sequencenumber = " + now_seqnum);
        log.debug(sb4);
        fleSqlAry.add(sb4.toString());

        StringBuffer sb10 = new StringBuffer();
        sb10.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        sb10.append(" values("+ processid);
        sb10.append(" ," + sequenceNumber);
        sb10.append(" ," +DateUtil.convertDate(DateUtil2.toString( DateUtil.getToday().getTime(), true ))+ "");
        sb10.append(" , " + userid);
        sb10.append(" ,'" + (remark == null ? null : remark.replace("'", "''")) + "'");
        sb10.append(", '更换下一审批人'");
        sb10.append(")");
        log.debug(sb10);
        fleSqlAry.add(sb10.toString());
    }
    StringBuffer sb5 = new StringBuffer();
    // The process becomes 6 when finished and otherwise takes the decision status. Only an
    // unfinished approval in an approvaltype 5 flow advances currentstep. Example: approving step
    // 2 of 3 sets status 2 and currentstep 3.
    sb5.append("update pj_process set processstatus = " + (isFinished ? 6 : status));
    if(!isFinished && status == 2 && approvalType == 5){
        sb5.append(" , currentstep = "+ (sequenceNumber+1));
    }
    sb5.append(" where processid = " + processid + " and projectid = " + projectid);
    log.debug(sb5);
    fleSqlAry.add(sb5.toString());
    StringBuffer sb6 = new StringBuffer();
    sb6.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
    sb6.append(" values("+ processid);
    sb6.append(" ," + sequenceNumber);
    sb6.append(" ," +DateUtil.convertDate(DateUtil2.toString( DateUtil.getToday().getTime(), true ))+ "");
    sb6.append(" , " + userid);
    sb6.append(" ,'" + (remark == null ? null : remark.replace("'", "''")) + "'");
    // The audit entry reads as an approval for status 2, unless it is an approvaltype 1 rejection,
    // and as a rejection for status 3 or a flagged approvaltype 1 rejection.
    if((status == 2 && approvalType == 5) || (status == 2 && approvalType == 1 && reJectFlg == 0)) {
        sb6.append(", '批准'");
    } else if ((status == 2 && reJectFlg == 1) ||status == 3) {
        sb6.append(", '拒绝'");
    }
    sb6.append(")");
    log.debug(sb6);
    fleSqlAry.add(sb6.toString());
    List stridlst = new ArrayList();	//状态项目ID
         // Finishing statements cover the project status switch first, then the history copies,
         // rebaselining and this process's finish date.
         if (isFinished) {
             stridlst .addAll(	finishProjectStat(processType, userid, projectid, 0));
             stridlst.addAll(finishProcess(processType, userid, projectid, processid, false,0));
            }
         // A rejection message goes to the user who started the flow, stored as pj_process.userid.
         // For approvaltype 1 flows the rejection has already become status 2, so this branch does
         // not run for them.
         if(status==3){
        	 //项目名称 流程名称 接收人
        	 String sql="select distinct processname statusname from pj_process pj,cfg_process cfg " +
        	 		"where pj.processtemplateid=cfg.PROCESSTEMPLATEID" +
        	 		" and processid='"+processid+"'" +
        	 		" and projectid='"+projectid+"'";
        	 String statusname = dbm.executeQueryString(sql);
        	 String sql1="select userid from pj_process where processid='"+processid+"'";
        	 String sender = dbm.executeQueryString(sql1);
        		if(sender==null){
        			sender = "0";
        		}
        	Hashtable httable = new Hashtable();
        	//获取对象名称
        	String sql2 = "select projectname from pj_baseinfo where projectid='"+projectid+"'";
         	String  objectname = dbm.executeQueryString(sql2);
         	//取得流程模板ID
         	String sql3="select processtemplateid from pj_process where processid='"+processid+"'";
         	int processtemplateid = dbm.executeQueryInt(sql3);
         	httable.put("流程关联对象", objectname);//对象名称
         	httable.put("流程",statusname+"（被拒绝）");
         	List lstorg = new SystemMsgManager().addSystemMsg(dbm, 0, "流程",66,0, projectid,0,0,sender, httable);
         	//为审核发送消息
         	if (approvalType==5)
         		stridlst.addAll(lstorg);
        }
         // On completion the template's own id is passed as the message template argument, and the
         // initiator is passed as the user argument.
         if(isFinished&&status!=3){
             //项目名称 流程名称 接收人
        	 String sql="select distinct processname statusname from pj_process pj,cfg_process cfg " +
        	 		"where pj.processtemplateid=cfg.PROCESSTEMPLATEID" +
        	 		" and processid='"+processid+"'" +
        	 		" and projectid='"+projectid+"'";
        	 String statusname = dbm.executeQueryString(sql);
        	 Long projectidlong = new Long(processid);
        	 String statusnames=projectidlong.toString();
        	 	//流程模板ID
        	 	String sql3="select processtemplateid from pj_process where processid='"+processid+"'";
        	 	dbm.executeQueryString(sql3);
        	String sql1="select userid from pj_process where processid='"+processid+"'";
            String sender = dbm.executeQueryString(sql1);
   
        	if(sender==null){
        			sender = "0";
        	}
        
        	Hashtable httable = new Hashtable();
        	//获取对象名称
        	String sql2 = "select projectname from pj_baseinfo where projectid='"+projectid+"'";
         	String  objectname = dbm.executeQueryString(sql2);
         	int processtemplateid = dbm.executeQueryInt(sql3);
         	httable.put("流程关联对象", objectname);//对象名称
         	httable.put("流程",statusname);
         	List lstorg = new SystemMsgManager().addSystemMsg(dbm, 0, "流程",processtemplateid,0, projectid,0,0,sender, httable);
         	//为审核发送消息
         	if (approvalType==5)
         	stridlst.addAll(lstorg);
        } else if (!isFinished && status!=3) {
           //项目名称 流程名称 接收人
       	 String sql="select distinct processname statusname from pj_process pj,cfg_process cfg " +
       	 		"where pj.processtemplateid=cfg.PROCESSTEMPLATEID" +
       	 		" and processid='"+processid+"'" +
       	 		" and projectid='"+projectid+"'";
       	 String statusname = dbm.executeQueryString(sql);
       	 			 // 下一步骤的审批人（消息接收人）
      	String strapp="select pa.approvaluserid from pj_process pj,pj_approvalinfo  pa where pj.processid=pa.processid and pj.CURRENTSTEP+1=pa.SEQUENCENUMBER and pj.processid='"+processid+"'";
       	String strapprova = dbm.executeQueryString(strapp);
       	if(status == 2 && nextUserId > 0)
       		strapprova = String.valueOf(nextUserId);
       		if(strapprova==null){
       			strapprova = "0";
       		}
       	Hashtable httable = new Hashtable();
       	//获取对象名称
       	String sql2 = "select projectname from pj_baseinfo where projectid='"+projectid+"'";
        	String  objectname = dbm.executeQueryString(sql2);
        	//取得流程模板ID
        	String sql3="select processtemplateid from pj_process where processid='"+processid+"'";
        	int processtemplateid = dbm.executeQueryInt(sql3);
        	httable.put("流程关联对象", objectname);//对象名称
        	httable.put("流程",statusname);
        	List lstorg = new SystemMsgManager().addSystemMsg(dbm, 0, "流程",66,0, projectid,0,0,strapprova, httable);
        	//为审核发送消息
        	if (approvalType==5)
        	stridlst.addAll(lstorg);
       }
        //发送一系列消息
        fleSqlAry.addAll(stridlst);
        try {
            dbm.executeBatch(fleSqlAry);
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return isFinished;
    }

    /**
     * 强制批准、强制拒绝
     * @param userid
     * @param projectid
     * @param processid
     * @param status
     * @param remark
     */
    public boolean forceapprovalProcess(int userid, long projectid, long
                                     processid, int status, String remark) throws
            Exception {
        // Forces a decision on the whole flow. Status 4 is a forced approval, which also runs the
        // finishing statements; status 5 is a forced rejection. Only the process status and an
        // audit entry at the current step are written, and the step rows stay as they are. A
        // message goes to the initiator.
        boolean isFinished = false;
        int processType = 0;
        int currentStep = 1;
        StringBuffer sb1 = new StringBuffer();
        sb1.append("select A.currentstep, A.stepnum, B.type");
        sb1.append(" from pj_process  A, cfg_process  B");
        sb1.append(" where A.processid = " + processid);
        sb1.append(" and A.projectid = " + projectid);
        sb1.append(" and B.processtemplateid = A.processtemplateid");
        log.debug(sb1);
        ResultSet rs1 = null;
        try {
            rs1 = dbm.read(sb1.toString());
            while (rs1.next()) {
                // isFinished depends only on status, but it is set inside the loop, so it stays
                // false when the process row is not found.
                if (status == 4) {
                    isFinished = true;
                }
                processType = rs1.getInt(3);
                currentStep = rs1.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs1.close();
        List fleSqlAry = new ArrayList();
        StringBuffer sb5 = new StringBuffer();
        //set processstatus=4 -4:强制批准 set processstatus=5-5:强制拒绝
        sb5.append("update pj_process set processstatus = " + status );
        sb5.append(" where processid = " + processid + " and projectid = " +projectid);
        log.debug(sb5);
        fleSqlAry.add(sb5.toString());
        StringBuffer sb6 = new StringBuffer();
        sb6.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        sb6.append(" values(" + processid);
        // The audit entry records the step that was current when the decision was forced.
        sb6.append(" , " + currentStep);
        sb6.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
        sb6.append(" , " + userid);
        sb6.append(" ,'" + (remark == null ? null : remark.replace("'", "''")) + "'");
        if (status == 4) {
            sb6.append(", '评审批准'");
        } else if (status == 5) {
            sb6.append(", '评审拒绝'");
        }
        sb6.append(")");
        log.debug(sb6);
        fleSqlAry.add(sb6.toString());

        //状态项目ID
        List stridlst = new ArrayList();
        if(isFinished){
            stridlst.addAll(finishProjectStat(processType, userid, projectid, 0));
            stridlst.addAll(finishProcess(processType, userid, projectid, processid, false,0));
        }
        String sql = "select distinct processname statusname from pj_process pj,cfg_process cfg " +
                "where pj.processtemplateid=cfg.PROCESSTEMPLATEID" +
                " and processid='" + processid + "'" +
                " and projectid='" + projectid + "'";
        String statusname = dbm.executeQueryString(sql);
        if (status == 4)
            statusname += " " + "（强制批准）";
        else if (status == 5)
            statusname += " " + "（强制拒绝）";

        String sql1 = "select userid from pj_process where processid='" + processid + "'";
        String sender = dbm.executeQueryString(sql1);

        if (sender == null) {
            sender = "0";
        }
        Hashtable httable = new Hashtable();
        //获取对象名称
        String sql2 = "select projectname from pj_baseinfo where projectid='" + projectid + "'";
        String objectname = dbm.executeQueryString(sql2);
        //取得流程模板ID
        String sql3 = "select processtemplateid from pj_process where processid='" + processid + "'";
        int processtemplateid = dbm.executeQueryInt(sql3);
        httable.put("流程关联对象", objectname);//对象名称
        httable.put("流程", statusname);
        List lstorg = new ArrayList ();
        // A forced approval passes the template's own id as the message template argument, and a
        // forced rejection passes 66. Any other status sends no message.
        if (status == 4){
            lstorg = new SystemMsgManager().addSystemMsg(dbm, 0, "流程", processtemplateid, 0, projectid, 0, 0, sender, httable);
        }else if(status == 5){
            //为审核发送消息
            lstorg = new SystemMsgManager().addSystemMsg(dbm, 0, "流程", 66, 0, projectid, 0, 0, sender, httable);
        }
        stridlst.addAll(lstorg);
        //发送一系列消息
        fleSqlAry.addAll(stridlst);

        try {
            dbm.executeBatch(fleSqlAry);
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return isFinished;
    }

	/**
	 * 重置审批流程
	 * @param usrid
	 * @param projectId
	 * @param processId
	 * @param remark
	 * @return
	 * @throws Exception
	 */
	public boolean resetapprovalProcess(int usrid, long projectId, long processId, String remark) throws Exception {
		// Returns a sequential flow to its initial state unless it is already finished at its last
		// step. The process gets status 0 and step 1, every step row gets status 0 with its
		// approver kept, and a reset audit entry is added.
		boolean flag = false;

		flag = true;

		//判断当前流程
		boolean bLastStep = false;
		int currentstep = 1;
		StringBuffer sbsql = new StringBuffer();
		sbsql.append("select A.currentstep, A.stepnum, A.processstatus");
		sbsql.append(" from pj_process  A");
		sbsql.append(" where A.processid = " + processId);
		sbsql.append(" and A.projectid = " + projectId);
		log.debug(sbsql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sbsql.toString());
			while (rs.next()) {
				currentstep = rs.getInt(1);
				// A finished flow is refused: currentstep at or past stepnum with status 6 makes
				// the method return false without writing. Example: stepnum 3, currentstep 3 and
				// status 6 are refused, while status 2 at the same step is reset.
				if (currentstep >= rs.getInt(2)) {
					if (rs.getInt(3) == 6) {
						bLastStep = true;
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		if (bLastStep) {
			return false;
		}

		List sqlList = new ArrayList();
		//修改工作流程为初始状态,显示顺序
		StringBuffer sqlProcess = new StringBuffer();
		sqlProcess.append("update pj_process set processstatus = 0, currentstep = 1");
		sqlProcess.append(" where processid = "+processId +" and projectid = "+ projectId);
		log.debug(sqlProcess);
		sqlList.add(sqlProcess.toString());

		//设置工作流明细为初始状态
		sqlProcess = new StringBuffer();
		sqlProcess.append("update pj_approvalinfo set status = 0");
		sqlProcess.append(" where processid = "+processId +" and projectid = "+ projectId);
		log.debug(sqlProcess);
		sqlList.add(sqlProcess.toString());

		//记录重置信息
		sqlProcess = new StringBuffer();
		sqlProcess.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sqlProcess.append(" values(");
		sqlProcess.append(processId);
		// The audit entry logs the step reached before the reset.
		sqlProcess.append(" , " + currentstep);
		sqlProcess.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)));
		sqlProcess.append(" , " + usrid);
		sqlProcess.append(" ,'" + (remark == null ? null : remark.replace("'", "''")) + "'");
		sqlProcess.append(", '重置'");
		sqlProcess.append(")");
		log.debug(sqlProcess);
		sqlList.add(sqlProcess.toString());

		try {
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return flag;
	}
	
	/**
	 * 重置阶段判断流程
	 * @param usrid
	 * @param projectId
	 * @param processId
	 * @param remark
	 * @param phaseId
	 * @param contractId
	 * @return
	 * @throws Exception
	 */
	public boolean resetPhaseApprovalProcess(int usrid, long projectId, long processId, String remark,long phaseId, long contractId) throws Exception {
		// Phase or contract version of resetapprovalProcess, with the same finished check and the
		// same reset statements scoped by projectphaseid or contractid.
		boolean flag = false;

		flag = true;

		//判断当前流程
		boolean bLastStep = false;
		int currentstep = 1;
		StringBuffer sbsql = new StringBuffer();
		sbsql.append("select A.currentstep, A.stepnum, A.processstatus");
		sbsql.append(" from pj_process  A");
		sbsql.append(" where A.processid = " + processId);
		if(projectId!=0 && contractId==0){
			sbsql.append(" and A.projectid = " + projectId);
			sbsql.append(" and A.projectphaseid=" + phaseId);
		}else if(projectId==0 && contractId!=0){
			// For contract flows the read also requires projectid to equal the passed projectId,
			// which is 0 in this branch.
			sbsql.append(" and A.projectid = " + projectId);
			sbsql.append(" and A.contractid=" + contractId);
		}
		
		log.debug(sbsql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sbsql.toString());
			while (rs.next()) {
				currentstep = rs.getInt(1);
				if (currentstep >= rs.getInt(2)) {
					if (rs.getInt(3) == 6) {
						bLastStep = true;
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		if (bLastStep) {
			return false;
		}

		List sqlList = new ArrayList();
		//修改工作流程为初始状态,显示顺序
		StringBuffer sqlProcess = new StringBuffer();
		sqlProcess.append("update pj_process set processstatus = 0, currentstep = 1");
		if(projectId!=0 && contractId==0){
			sqlProcess.append(" where processid = "+processId +" and projectid = "+ projectId+" and projectphaseid="+phaseId);
		}else if(projectId==0 && contractId!=0){
			sqlProcess.append(" where processid = "+processId +" and contractid = "+ contractId);
		}
		log.debug(sqlProcess);
		sqlList.add(sqlProcess.toString());

		//设置工作流明细为初始状态
		sqlProcess = new StringBuffer();
		sqlProcess.append("update pj_approvalinfo set status = 0");
		if(projectId!=0 && contractId==0){
			sqlProcess.append(" where processid = "+processId +" and projectid = "+ projectId+" and phaseid="+phaseId);
		}else if(projectId==0 && contractId!=0){
			sqlProcess.append(" where processid = "+processId +" and contractid="+ contractId);
		}
		log.debug(sqlProcess);
		sqlList.add(sqlProcess.toString());

		//记录重置信息
		sqlProcess = new StringBuffer();
		sqlProcess.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sqlProcess.append(" values(");
		sqlProcess.append(processId);
		sqlProcess.append(" , " + currentstep);
		sqlProcess.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
		sqlProcess.append(" , " + usrid);
		sqlProcess.append(" ,'" + (remark == null ? null : remark.replace("'", "''")) + "'");
		sqlProcess.append(", '重置'");
		sqlProcess.append(")");
		log.debug(sqlProcess);
		sqlList.add(sqlProcess.toString());

		try {
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return flag;
	}
	/**
	 * 删除审批流程
	 * @param usrid
	 * @param projectid
	 * @param processId
	 * @return T/F
	 * @throws Exception
	 */
	public boolean delapprovalProcess(int usrid, long projectid, long processId) throws Exception {
		boolean flag = false;
		// Checks the status reported for step 1 of the process. Statuses 0, 4, 5 and 6 permit
		// deletion, including a 6 derived from status 2 past the last step. Only the pj_process
		// and pj_approvalinfo rows are deleted; audit entries and attachments remain. Any other
		// status returns false without writing.
		ProjectProcessTableVO proVo = getWorkFlowByProjectProc(usrid, processId, 1);

		if (proVo.status == 0 || proVo.status == 4 || proVo.status == 5 || proVo.status == 6) {
			//待审核, 已拒绝或者撤消, 重置,已经结束
			flag = true;
			//支持删除,删除工作流,工作流详细
			List sqlList = new ArrayList();

			StringBuffer sqlProcess = new StringBuffer();
			sqlProcess.append("delete from pj_process");
			sqlProcess.append(" where processid = "+processId +" and projectid = "+ projectid);
			log.debug(sqlProcess);
			sqlList.add(sqlProcess.toString());

			sqlProcess = new StringBuffer();
			sqlProcess.append("delete from pj_approvalinfo");
			sqlProcess.append(" where processid = "+processId +" and projectid = "+ projectid);
			log.debug(sqlProcess);
			sqlList.add(sqlProcess.toString());

			try {
				dbm.executeBatch(sqlList);
			} catch (Exception e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			}
		}
		return flag;
	}

	/**
	 * 删除阶段判断流程
	 * @param usrid
	 * @param projectid
	 * @param processId
	 * @param phaseId
	 * @param contractId
	 * @return T/F
	 * @throws Exception
	 */
	public boolean delPhaseApprovalProcess(int usrid, long projectid, long processId, long phaseId, long contractId) throws Exception {
		boolean flag = false;
		// Same check and deletion as delapprovalProcess, reading step 1 without the template join
		// and scoping the deletes by phase or by contract.
		ProjectProcessTableVO proVo = getWorkFlowByPhaseProc(usrid, processId, 1);

		if (proVo.status == 0 || proVo.status == 4 || proVo.status == 5 || proVo.status == 6) {
			//待审核, 已拒绝或者撤消, 重置,已经结束
			flag = true;
			//支持删除,删除工作流,工作流详细
			List sqlList = new ArrayList();

			StringBuffer sqlProcess = new StringBuffer();
			sqlProcess.append("delete from pj_process");
			if(projectid!=0 && contractId==0){
				sqlProcess.append(" where processid = "+processId +" and projectid = "+ projectid + " and projectphaseid=" + phaseId);
			}else if(projectid==0 && contractId!=0){
				sqlProcess.append(" where processid = "+processId +" and contractid="+ contractId);
			}
			log.debug(sqlProcess);
			sqlList.add(sqlProcess.toString());

			sqlProcess = new StringBuffer();
			sqlProcess.append("delete from pj_approvalinfo");
			if(projectid!=0 && contractId==0){
				sqlProcess.append(" where processid = "+processId +" and projectid = "+ projectid+" and phaseid="+ phaseId);
			}else if(projectid==0 && contractId!=0){
				sqlProcess.append(" where processid = "+processId +" and contractid="+ contractId);
			}
			log.debug(sqlProcess);
			sqlList.add(sqlProcess.toString());

			try {
				dbm.executeBatch(sqlList);
			} catch (Exception e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
				throw e;
			}
		}
		return flag;
	}
	
	/**
	 * 取得下一步审批人
	 * @param projectid
	 * @param processid
	 * @param currentstep
	 * @return
	 * @throws Exception
	 */
	public ApprovalInfoVO getNextApprovalUser(long projectid, long processid, int currentstep) throws Exception {
		// fixperson starts as true and stays true when there is no next step row.
		ApprovalInfoVO approvalinfoVo = new ApprovalInfoVO();
		approvalinfoVo.fixperson = true;

		StringBuffer sqlBuffer = new StringBuffer();
		int i = currentstep+1;
		sqlBuffer.append("select A.approvaluserid, NVL((select username from org_userinfo where userid = A.approvaluserid), ''), C.fixperson,B.userID");
		sqlBuffer.append(" from pj_approvalinfo  A,cfg_approval B, cfg_process  C, pj_process  D");
		sqlBuffer.append(" where A.processid = "+processid);
		sqlBuffer.append(" and A.projectid = "+projectid);
		sqlBuffer.append(" and A.sequencenumber = "+i);
		sqlBuffer.append(" and B.processTemplateID = C.processTemplateID and B.sequencenumber = A.sequencenumber and B.delFlag = 0");
		sqlBuffer.append(" and D.processid = A.processid");
		sqlBuffer.append(" and C.processtemplateid = D.processtemplateid");
		log.debug(sqlBuffer);
		ResultSet rs = null;
		try {
			rs = dbm.read(sqlBuffer.toString());
			while (rs.next()) {
				approvalinfoVo.approvaluserid = rs.getInt(1);
				approvalinfoVo.approvalusername = rs.getString(2);
				// A preset user on the template step gives true. Otherwise fixperson is true only
				// when the process template's fixperson is 0. Example: B.userID 0 and C.fixperson
				// 1 give false.
				if(rs.getInt(4) != 0){//如果设置上了人
					approvalinfoVo.fixperson = true;
				}else{
					approvalinfoVo.fixperson = (rs.getInt(3) == 0) ? true : false;	
				}
					
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return approvalinfoVo;
	}
	
    /**
	 * 取得阶段审批流程
	 * @param projectid
	 * @param phaseId
	 * @param processid
	 * @param contractId
	 * @return
	 * @throws Exception
	 */
	private ArrayList getPhaseProjectApprovalCfg(long projectid, long phaseId, long processid, long contractId) throws Exception {
		// Reads the step rows of an existing phase or contract process in sequence order, joined
		// to the non-deleted template step with the same sequencenumber. fixperson is true when
		// that template step has a preset user.
		ArrayList approvalinfoVoList = new ArrayList();
		ApprovalInfoVO approvalinfoVo = null;

		StringBuffer sbsql = new StringBuffer();
		sbsql.append("select A.approvaltemplateid, D.sequencenumber, A.remark, D.approvaluserid, D.stepname, NVL((select username from org_userinfo where userid = D.approvaluserid), ''), F.fixperson, NVL((select description from org_userinfo where userid = D.approvaluserid), ''),A.userID");
		if(projectid!=0 && contractId==0){
			sbsql.append(" from cfg_approval  A, pj_phase  C, pj_approvalinfo  D, pj_process  E, cfg_process  F");
			sbsql.append(" where E.projectid = " + projectid);
			sbsql.append(" and E.projectphaseid = "+phaseId);
		}else if(projectid==0 && contractId!=0){
			sbsql.append(" from cfg_approval  A, fin_cbs_baseinfo  C, pj_approvalinfo  D, pj_process  E, cfg_process  F");
			sbsql.append(" where E.contractid = " + contractId);
		}
		sbsql.append(" and E.processid = " + processid);
		sbsql.append(" and D.processid = E.processid and A.processtemplateid=F.processtemplateid");
		if(projectid!=0 && contractId==0){
			sbsql.append(" and E.processtemplateid=F.processtemplateid and C.phaseid = E.projectphaseid");
		}else if(projectid==0 && contractId!=0){
			sbsql.append(" and E.processtemplateid=F.processtemplateid and C.contractid = E.contractid");
		}
		sbsql.append(" and A.delFlag = 0 and A.sequenceNumber = D.sequenceNumber");
		sbsql.append(" order by ");
		sbsql.append(" D.sequencenumber");
		log.debug(sbsql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sbsql.toString());
			while (rs.next()) {
				approvalinfoVo = new ApprovalInfoVO();
				approvalinfoVo.approvalid = rs.getInt(1);
				approvalinfoVo.sequencenumber = rs.getInt(2);
				approvalinfoVo.remark = rs.getString(3);
				approvalinfoVo.approvaluserid = rs.getInt(4);
				approvalinfoVo.stepname = rs.getString(5);
				approvalinfoVo.approvalusername = rs.getString(6);
				if (rs.getInt(9) != 0) {
					approvalinfoVo.fixperson = true;
				}else{
					approvalinfoVo.fixperson = false;
				}
				approvalinfoVo.approvaluserdescription = rs.getString(8);
				approvalinfoVoList.add(approvalinfoVo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();

		return approvalinfoVoList;
	}
	
	/**
	 * 取得阶段判断审批流程
	 * @param projectid
	 * @param processid
	 * @param phaseId
	 * @param contractId
	 * @return
	 * @throws Exception
	 */
	public ArrayList getPhaseApprovalProcessList(long projectid, long processid, long phaseId, long contractId) throws Exception {
		// The arguments are passed on in getPhaseProjectApprovalCfg's order: projectid, phaseId,
		// processid, contractId.
		return getPhaseProjectApprovalCfg(projectid, phaseId, processid, contractId);
	}
	
	/**
	 * 发起阶段判断流程
	 * @param usrid
	 * @param projectid
	 * @param processtemplateid
	 * @param remark
	 * @param approvaluserid
	 * @param phaseId
	 * @param attachmentList 附件信息
	 * @param contractId
	 * @return 1
	 * @throws Exception
	 */
	public int startPhaseJudgeProcess(int usrid, long projectid, int processtemplateid, String remark,ArrayList approvaluserid, long phaseId, HashMap attachmentList, long contractId) throws Exception {
		// Launches a single-step review for a phase or a contract. Every approver gets a step-1
		// row built from the template step read last, a launch audit entry is added, attachments
		// are replaced, and every distinct approver gets a message. Always returns 1 when the
		// batch succeeds.
		int returnValue = 1;
		int approvalid = 0;
		String approvalremark = "";
		String stepname ="";
		//取得审批模板配置
		StringBuffer sbsql = new StringBuffer();
		sbsql.append(" select approvaltemplateid, remark, stepname");
		sbsql.append(" from cfg_approval");
		sbsql.append(" where delflag <> 1");
		sbsql.append(" and processtemplateid = "+processtemplateid);
		log.debug(sbsql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sbsql.toString());
			// The last template row returned supplies the id, remark and step name.
			while (rs.next()) {
				approvalremark = rs.getString(2);
				approvalid = rs.getInt(1);
				stepname = rs.getString(3);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		rs.close();
		Date dttime =  DateUtil.getToday().getTime();

		List sqlList = new ArrayList();

		//生成新的processid
		long processid = new UIDGenerator().getNewID(dbm,"pjprocessid");
		//插入工作流表
		StringBuffer sbsql0 = new StringBuffer();
		// A phase flow needs projectid and phaseId. A contract flow needs both of them 0 and
		// records contractId as well.
		if(projectid!=0&& phaseId!=0){
			sbsql0.append("insert into pj_process(processid, projectid, processtemplateid, processstatus, remark, userid, currentstep, stepnum,projectphaseid,workflowdate)");
			sbsql0.append(" values(");
			sbsql0.append(processid);
			sbsql0.append(", "+projectid);
			sbsql0.append(", "+processtemplateid);
			sbsql0.append(", 1");
			sbsql0.append(", '"+(remark == null ? null : remark.replace("'", "''"))+"'");
			sbsql0.append(", "+usrid);
			sbsql0.append(", 1");
			sbsql0.append(", "+(approvaluserid.size()));
			sbsql0.append(",'").append(phaseId).append("'");
			sbsql0.append(","+DateUtil.convertDate(new Date()));
			sbsql0.append(")");
		}else if(projectid==0 && phaseId==0 && contractId!=0){
			sbsql0.append("insert into pj_process(processid, projectid, processtemplateid, processstatus, remark, userid, currentstep, stepnum,projectphaseid,contractid,workflowdate)");
			sbsql0.append(" values(");
			sbsql0.append(processid);
			sbsql0.append(", "+projectid);
			sbsql0.append(", "+processtemplateid);
			sbsql0.append(", 1");
			sbsql0.append(", '"+(remark == null ? null : remark.replace("'", "''"))+"'");
			sbsql0.append(", "+usrid);
			sbsql0.append(", 1");
			sbsql0.append(", "+(approvaluserid.size()));
			sbsql0.append(",'").append(phaseId).append("'");
			sbsql0.append(",'").append(contractId).append("'");
			sbsql0.append(","+DateUtil.convertDate(new Date()));
			sbsql0.append(")");
		}
		log.debug(sbsql0);
		sqlList.add(sbsql0.toString());

		//插入流程明细表

		for(int i = 0;i<approvaluserid.size();i++){
			// All rows share sequencenumber 1 and status 1, so the approvers review together.
			int j = 1;
			int userid = ((Integer)approvaluserid.get(i)).intValue();

			StringBuffer sbsql1 = new StringBuffer();
			sbsql1.append("insert into pj_approvalinfo(APPROVALID, PROJECTID, PHASEID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID, CONTRACTID) values(");
			sbsql1.append(approvalid);
			sbsql1.append(" , "+projectid);
			sbsql1.append(" , ").append(phaseId);
			sbsql1.append(" , null");
			sbsql1.append(" , "+j);
			sbsql1.append(" , '"+(approvalremark == null ? null : approvalremark.replace("'", "''"))+"'");
			sbsql1.append(" , "+userid);
			sbsql1.append(" , "+DateUtil.convertDate(DateUtil2.toString(dttime, true)) + "");
			sbsql1.append(" , "+usrid);
			sbsql1.append(" , 0");
			sbsql1.append(" , '"+(stepname == null ? null : stepname.replace("'", "''"))+"'");
			sbsql1.append(" , "+ j);
			sbsql1.append(" , "+processid);
			sbsql1.append(",'"+contractId+"'");
			sbsql1.append(")");
			log.debug(sbsql1);
			sqlList.add(sbsql1.toString());
		}

		StringBuffer sbsql2 = new StringBuffer();
		sbsql2.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sbsql2.append(" values(");
		sbsql2.append(processid);
		sbsql2.append(" ,0");
		sbsql2.append(" ,"+DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
		sbsql2.append(" , "+usrid);
		sbsql2.append(" , '"+ (remark == null ? null : remark.replace("'", "''"))+"'");
		sbsql2.append(", '发起'");
		sbsql2.append(")");
		log.debug(sbsql2);
		sqlList.add(sbsql2.toString());

		try {
			sqlList.add(this.deleteFileInfoSql((String[])attachmentList.get("systemFileName"),processid).toString());
			List fileList = (List)attachmentList.get("fileInfoList");
			if(!fileList.isEmpty() && fileList.size() > 0){
				for(int i=0;i<fileList.size();i++){
					sqlList.add(this.addFileInfoSql((FIleInfoVO)fileList.get(i),processid).toString());
				}
			}
		} catch (Exception e) {
			log.error("startPhaseJudgeProcess() [message]:"+e.getMessage());
			throw new Exception(e.getMessage());
		}
		
		//获取流程名称
		String processNameSQL = "select distinct processname phasename from cfg_process where PROCESSTEMPLATEID='"+processtemplateid+"'";
		String processNamestr = dbm.executeQueryString(processNameSQL);
		
		//收件人
		String strReciver = new Long(processid).toString();
		//去重复
		String recStr="";
		List list = new ArrayList();
		// Duplicate approvers are dropped, giving a recipient string such as ";5;7".
		for(int i=0;i<approvaluserid.size();i++)
		{
			String Userid = ((Integer)approvaluserid.get(i)).toString();
			if(!list.contains(Userid)){
				list.add(Userid);
				recStr+=";"+((Integer)approvaluserid.get(i)).toString();
			}
		}
		strReciver = recStr;
		
		if(strReciver==null)
			strReciver = "0";
		
		//生成系统消息方法中用于替换模板字段的参数
		Hashtable hsData = new Hashtable();
		hsData.put("流程", processNamestr);
		
		if(projectid!=0&& phaseId!=0){
			String phaseNameSQL = "select phasename from pj_phase where phaseid='"+phaseId+"'";
			String phaseNamestr = dbm.executeQueryString(phaseNameSQL);
			
			hsData.put("流程关联对象", phaseNamestr);	
			sqlList.addAll(new SystemMsgManager().addSystemMsg(dbm, 0, "流程", 66, phaseId, projectid, 0L, 0L, strReciver, hsData));	
		}else if(projectid==0 && phaseId==0 && contractId!=0){
			String phaseNameSQL = "select contractname from fin_cbs_baseinfo where contractid='"+contractId+"'";
			String phaseNamestr = dbm.executeQueryString(phaseNameSQL);
			
			hsData.put("流程关联对象", phaseNamestr);	
			sqlList.addAll(new SystemMsgManager().addSystemMsg(dbm, 0, "流程", 66, 0L, 0L, contractId, 0L, strReciver, hsData));
		}

		try {
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return returnValue;
	}

	public int startNewPhaseApprovalProcess(int userId, long projectId,
			long phaseId, String remark, ArrayList approvalList,
			long processTemplateId, HashMap hmap, long contractId)
			throws Exception {
		// 转义单引号，防止备注破坏SQL语句
		if (remark != null) {
			// Escaped once here; the same text then goes into both the process insert and the
			// audit insert.
			remark = remark.replace("'", "''");
		}
		// Always returns 1 when the batch succeeds.
		int status = 1;
		Date dt = DateUtil.getToday().getTime();
		List lstSql = new ArrayList();
		long processId = new UIDGenerator().getNewID(dbm, "pjprocessid");
		StringBuffer sBuf = new StringBuffer();
		// Phase flows need projectId and phaseId. Contract flows need both of them 0 and also
		// store contractId.
		if (projectId != 0 && phaseId != 0) {
			sBuf
					.append("insert into pj_process(processid, projectid,processtemplateid, projectphaseid, processstatus, remark, userid, currentstep, stepnum,workflowdate)");
			sBuf.append(" values(");
			sBuf.append(processId);
			sBuf.append(", '" + projectId);
			sBuf.append("'," + processTemplateId);
			sBuf.append(", " + phaseId);
			sBuf.append(", 1");// 即启动
			sBuf.append(", '" + remark + "'");
			sBuf.append("," + userId);
			sBuf.append(", 1");// 第一步
			sBuf.append(", " + approvalList.size());// 总步骤
			sBuf.append("," + DateUtil.convertDate(new Date()));
			sBuf.append(")");
		} else if (projectId == 0 && phaseId == 0 && contractId != 0) {
			sBuf
					.append("insert into pj_process(processid, projectid,processtemplateid, projectphaseid, processstatus, remark, userid, currentstep, stepnum,contractid,workflowdate)");
			sBuf.append(" values(");
			sBuf.append(processId);
			sBuf.append(", '" + projectId);
			sBuf.append("'," + processTemplateId);
			sBuf.append(", " + phaseId);
			sBuf.append(", 1");// 即启动
			sBuf.append(", '" + remark + "'");
			sBuf.append("," + userId);
			sBuf.append(", 1");// 第一步
			sBuf.append(", " + approvalList.size());// 总步骤
			sBuf.append(", '" + contractId);
			sBuf.append("'," + DateUtil.convertDate(new Date()));
			sBuf.append(")");
		}
		log.debug(sBuf);
		lstSql.add(sBuf.toString());
		// 插入审批信息
		int sequenceNumber;
		int approvalUserId;
		for (int i = 0; i < approvalList.size(); i++) {
			sequenceNumber = i + 1;
			approvalUserId = ((Integer) approvalList.get(i)).intValue();
			sBuf = new StringBuffer();
			sBuf
					.append("insert into pj_approvalinfo(APPROVALID, PROJECTID, PHASEID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID, CONTRACTID)");
			// Approver i becomes step i+1, copied from the template step with that sequencenumber
			// and tagged with phase and contract ids. Template steps that do not exist insert
			// nothing.
			sBuf.append(" select approvaltemplateid, "
					+ projectId
					+ ", "
					+ phaseId
					+ ", null, 1, remark, "
					+ approvalUserId
					+ ", "
					+ DateUtil.convertDate(DateUtil2.toString(dt, true))
					+ ", "
					+ userId
					+ ", 0, stepname, sequencenumber, "
					+ processId
					+ "," + contractId);
			sBuf.append(" from cfg_approval");
			sBuf.append(" where delflag <> 1");
			sBuf.append(" and processtemplateid=" + processTemplateId + "");
			sBuf.append(" and sequencenumber = " + sequenceNumber);
			log.debug(sBuf);
			lstSql.add(sBuf.toString());
		}
		// 插入审计信息
		sBuf = new StringBuffer();
		sBuf
				.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sBuf.append(" values(");
		sBuf.append(processId);
		sBuf.append(" ,0");// 启动流程，stepid=0
		sBuf.append(" ,"
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
						.getTime(), true)) + "");
		sBuf.append(" , " + userId);
		sBuf.append(" ,'" + remark + "'");
		sBuf.append(", '发起'");
		sBuf.append(")");
		log.debug(sBuf);
		lstSql.add(sBuf.toString());
		// 流程附件
		try {
			lstSql.add(deleteFileInfoSql((String[]) hmap
					.get("systemFileName"), processId).toString());
			List fileInfoList = (List) hmap.get("fileInfoList");
			if (!fileInfoList.isEmpty() && fileInfoList.size() > 0) {
				for (int i = 0; i < fileInfoList.size(); i++) {
					lstSql.add(addFileInfoSql((FIleInfoVO) fileInfoList.get(i),
							processId).toString());
				}
			}
		} catch (Exception e) {
			log.error("startNewPhaseApprovalProcess() [message]"
					+ ":" + e.getMessage());
			throw new Exception(e.getMessage());
		}
		String sql = "select distinct processname phasename from cfg_process where PROCESSTEMPLATEID='"
				+ processTemplateId + "'";

		String proname = dbm.executeQueryString(sql);
		String processNumber = new Long(processId).toString();
		// The first approver is notified, so the list must not be empty.
		String nextuserid = ((Integer) approvalList.get(0)).toString();
		if (nextuserid == null) {
			nextuserid = "0";
		}
		Hashtable params = new Hashtable();
		params.put("流程", proname);
		if (projectId != 0 && phaseId != 0) {
			String phasename = dbm
					.executeQueryString("select phasename from pj_phase where phaseid='"
							+ phaseId + "'");
			params.put("流程关联对象", phasename);

			SystemMsgManager systemMsgMgr = new SystemMsgManager();
			lstSql.addAll(systemMsgMgr.addSystemMsg(dbm, 0, "流程", 66, phaseId,
					projectId, 0, 0, nextuserid, params));
		} else if (projectId == 0 && phaseId == 0 && contractId != 0) {
			String contractname = dbm
					.executeQueryString("select contractname from fin_cbs_baseinfo where contractid='"
							+ contractId + "'");
			params.put("流程关联对象", contractname);

			SystemMsgManager systemMsgMgr = new SystemMsgManager();

			lstSql.addAll(systemMsgMgr.addSystemMsg(dbm, 0, "流程", 66, 0, 0,
					contractId, 0, nextuserid, params));
		}

		try {
			dbm.executeBatch(lstSql);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return status;

	}

	/**
	 * 当前步骤流程审批(带下一审批人)
	 * 
	 * @param userId
	 * @param projectId
	 * @param processId
	 * @param stepId
	 * @param result
	 * @param remark
	 * @param nextUserId
	 * @param contractId
	 * @return 流程是否结束
	 * @throws Exception
	 */
	public boolean approvalPhaseProcess(int userId, long projectId,
			long processId, int stepId, int result, String remark,
			int nextUserId, long contractId) throws Exception {
		// 转义单引号，防止备注破坏SQL语句
		if (remark != null) {
			remark = remark.replace("'", "''");
		}
		// Records a decision on a phase or contract flow. It mirrors approvalProcess, scoping
		// every statement by projectid or by contractid. Finishing differs: a finished phase flow
		// updates the phase subtree's status, and a finished contract flow adds the contract
		// history and the finish date.
		boolean isFinished = false;
		// 构成SQL，判断是不是最后一步，如果是，流程结束
		long phaseId = -1;
		String processname = "";
		int approvaltype = 5;
		StringBuffer sBuf = new StringBuffer();
		if (projectId != 0 && contractId == 0) {
			// For phases, column 4 is the phase sequencekey, stored in processname and used later
			// to select the phase subtree. For contracts, column 4 is a numeric constant.
			sBuf
					.append("select A.currentstep, A.stepnum, A.projectphaseid, B.sequencekey,c.approvaltype");
			sBuf.append(" from pj_process  A, pj_phase  B,cfg_process  c");
			sBuf.append(" where A.processid = " + processId);
			sBuf.append(" and A.projectid = " + projectId);
			sBuf
					.append(" and B.phaseid = A.projectphaseid and c.processtemplateid = A.processtemplateid ");
		} else if (projectId == 0 && contractId != 0) {
			sBuf
					.append("select A.currentstep, A.stepnum, A.contractid,10000000000, c.approvaltype");
			sBuf.append(" from pj_process  A, fin_cbs_baseinfo  B,cfg_process  c");
			sBuf.append(" where A.processid = " + processId);
			sBuf.append(" and A.contractid = " + contractId);
			sBuf
					.append(" and B.contractid = A.contractid and c.processtemplateid = A.processtemplateid ");
		}
		log.debug(sBuf);

		// 如果数据库中的当前步骤与流程总步骤一致且批准,就意味着流程结束
		ResultSet rs = null;
		try {
			rs = dbm.read(sBuf.toString());
			while (rs.next()) {
				// Finished only when the last step is approved with result 2, as in
				// approvalProcess.
				if (rs.getInt(1) == rs.getInt(2) && result == 2) {
					isFinished = true;// 2表示批准，流程结束
				}
				phaseId = rs.getLong(3);
				processname = rs.getString(4);
				approvaltype = rs.getInt(5);
			}
		} catch (SQLException e2) {
			e2.printStackTrace();
			log.fatal(e2.getMessage());
			throw e2;
		}
		rs.close();

		if (approvaltype == 1) {
			isFinished = false;
		}
		int oneUserRejectFlag = 0;// 单人审批拒绝
		// 单人审批，如果是拒绝，改变isFinished
		if (approvaltype == 1 && result == 3) {
			result = 2;// 转为审批通过，以便下面回写审批表的时候用到
			oneUserRejectFlag = 1;// 单人审批转为拒绝的标识
		}

		List lstSql = new ArrayList();

		// 更新当前步骤的审批状态
		StringBuffer sql = new StringBuffer();
		sql.append("update pj_approvalinfo ");
		sql.append("set status = " + result);
		sql.append(" , modifydate = "
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
						.getTime(), true)) + "");
		sql.append(" , modifyperson = " + userId);
		if (projectId != 0 && contractId == 0) {
			sql.append(" where processid = " + processId + " and projectid = "
					+ projectId + " and sequencenumber = " + stepId);
		} else if (projectId == 0 && contractId != 0) {
			sql.append(" where processid = " + processId + " and contractid = "
					+ contractId + " and sequencenumber = " + stepId);
		}
		if (approvaltype == 1) {
			sql.append(" and approvaluserid = " + userId);
		}
		log.debug(sql);
		lstSql.add(sql.toString());

		// 处理流程还带着下审批人审批的id,如果选择下审批人，则更新审批表的下一步的审批人id
		if (result == 2 && nextUserId > 0) {
			int nStepId = stepId + 1;
			sql = new StringBuffer();
			sql.append("update pj_approvalinfo ");
			sql.append("set approvaluserid = " + nextUserId);
			sql.append(" , modifydate = "
					+ DateUtil.convertDate(DateUtil2.toString(DateUtil
							.getToday().getTime(), true)) + "");
			sql.append(" , modifyperson = " + userId);
			if (projectId != 0 && contractId == 0) {
				sql.append(" where processid = " + processId
						+ " and projectid = " + projectId
						+ " and sequencenumber = " + nStepId);
			} else if (projectId == 0 && contractId != 0) {
				sql.append(" where processid = " + processId
						+ " and contractid = " + contractId
						+ " and sequencenumber = " + nStepId);
			}
			log.debug(sql);
			lstSql.add(sql.toString());

			// 插入审计信息

			sBuf = new StringBuffer();
			sBuf
					.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
			sBuf.append(" values(");
			sBuf.append(processId);
			sBuf.append(" ," + stepId);
			sBuf.append(" ,"
					+ DateUtil.convertDate(DateUtil2.toString(DateUtil
							.getToday().getTime(), true)) + "");
			sBuf.append(" , " + userId);
			sBuf.append(" ,'" + remark + "'");
			sBuf.append(", '更换下一审批人'");
			sBuf.append(")");
			log.debug(sBuf);
			lstSql.add(sBuf.toString());
		}

		sql = new StringBuffer();
		if (isFinished) {
			sql.append("update pj_process set processstatus = 6");// 6已审批
		} else {
			sql.append("update pj_process set processstatus = " + result);// 2已批准，3拒绝
		}
		// Only an unfinished approval in an approvaltype 5 flow advances currentstep.
		if (!isFinished && result == 2 && approvaltype == 5) {// 不是最后一步且通过
			sql.append(" , currentstep = " + (stepId + 1));
		}
		if (projectId != 0 && contractId == 0) {
			sql.append(" where processid = " + processId + " and projectid = "
					+ projectId);
		} else if (projectId == 0 && contractId != 0) {
			sql.append(" where processid = " + processId + " and contractid = "
					+ contractId);
		}

		log.debug(sql);
		lstSql.add(sql.toString());

		// 插入审计信息
		sBuf = new StringBuffer();
		sBuf
				.append("insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
		sBuf.append(" values(");
		sBuf.append(processId);
		sBuf.append(" ," + stepId);
		sBuf.append(" ,"
				+ DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday()
						.getTime(), true)) + "");
		sBuf.append(" , " + userId);
		sBuf.append(" ,'" + remark + "'");
		if ((result == 2 && approvaltype == 5)
				|| (result == 2 && approvaltype == 1 && oneUserRejectFlag == 0)) {
			sBuf.append(", '批准'");
		} else if ((result == 2 && oneUserRejectFlag == 1) || result == 3) {
			sBuf.append(", '拒绝'");
		}
		sBuf.append(")");
		log.debug(sBuf);
		lstSql.add(sBuf.toString());

		// The target status name configured for this process's type is mapped to a flag: '未启动' or
		// '未提交' give 0 and any other name gives 1. finishPhaseWorkflow applies the flag to the
		// phase and every phase beneath it.
		if (isFinished && contractId == 0 && projectId != 0) {
			StringBuffer sb = new StringBuffer();

			// 查询流程对应的状态切换目标
			sb
					.append(
							"SELECT distinct cfg_proc.objectname ")
					.append(
							" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,pj_process pj,cfg_process cfg_process ")
					.append(
							" WHERE (cfg.TYPE = cfg_proc.TYPE) and pj.processtemplateid=cfg_process.processtemplateid ")
					.append(
							" and cfg_proc.type=cfg_process.type and (cfg_proc.TYPENAME='阶段状态切换' or cfg_proc.TYPENAME='交付物状态切换')")
					.append(" and pj.processid='" + processId + "'");
			String newProjectWorkFlowStatus = dbm.executeQueryString(sb
					.toString());
			if (newProjectWorkFlowStatus != null
					&& (newProjectWorkFlowStatus.equals("未启动") || newProjectWorkFlowStatus
							.equals("未提交")))
				lstSql.addAll(finishPhaseWorkflow(projectId, new Integer(
						"0").intValue(), processname));
			else if (newProjectWorkFlowStatus != null) {
				lstSql.addAll(finishPhaseWorkflow(projectId, new Integer(
						"1").intValue(), processname));
			}
		} else if (isFinished && projectId == 0 && contractId != 0) {
			// For a contract, the process type is read and finishProcess runs with objectid 0 and
			// the contract id. This copies fin_cbs_track history and sets this process's finish
			// date.
			String templateId1 = dbm
					.executeQueryString("select cfg_.type from pj_process pj_,cfg_process cfg_ where pj_.processid='"
							+ processId
							+ "' and pj_.processtemplateid=cfg_.processtemplateid");

			if (templateId1 != null) {
				lstSql
						.addAll(finishProcess(
								new Integer(templateId1).intValue(),
								userId, projectId, processId, true,
								contractId));
			}
		}

		// Notifies the initiator of a rejection. The message is included only for approvaltype 5
		// flows.
		if (result == 3) {// 如果流程被拒绝，通知流程发起人
			String sqlpro = "";
			if (projectId != 0 && contractId == 0) {
				sqlpro = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"
						+ processId
						+ "' and projectid='"
						+ projectId
						+ "' and projectphaseid='" + phaseId + "'";
			} else if (projectId == 0 && contractId != 0) {
				sqlpro = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"
						+ processId + "' and contractid='" + contractId + "'";
			}
			String proname = dbm.executeQueryString(sqlpro);
			String nextuserid = dbm
					.executeQueryString("select userid from pj_process where processid='"
							+ processId + "'");
			if (nextuserid == null) {
				nextuserid = "0";
			}
			Hashtable params = new Hashtable();
			dbm.executeQueryInt("select processtemplateid from pj_process where processid='"
					+ processId + "'");
			params.put("流程", proname + "（被拒绝）");
			if (projectId != 0 && contractId == 0) {
				String phasename = dbm
						.executeQueryString("select phasename from pj_phase where phaseid='"
								+ phaseId + "'");
				params.put("流程关联对象", phasename);

				SystemMsgManager systemMsgMgr = new SystemMsgManager();
				List list = systemMsgMgr.addSystemMsg(dbm, 0, "流程", 66,
						phaseId, projectId, 0, 0, nextuserid, params);
				if (approvaltype == 5)
					lstSql.addAll(list);
			} else if (projectId == 0 && contractId != 0) {
				String contractname = dbm
						.executeQueryString("select contractname from fin_cbs_baseinfo where contractid='"
								+ contractId + "'");
				params.put("流程关联对象", contractname);

				SystemMsgManager systemMsgMgr = new SystemMsgManager();
				List list = systemMsgMgr.addSystemMsg(dbm, 0, "流程", 66, 0, 0,
						contractId, 0, nextuserid, params);
				if (approvaltype == 5)
					lstSql.addAll(list);
			}
		}

		// On completion the template's own id is passed as the message template argument, with the
		// initiator as user argument.
		if (isFinished && result != 3) {// 如果流程通过，记录流程结束已办

			String sqlpro;
			if (projectId != 0 && contractId == 0) {
				sqlpro = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"
						+ processId
						+ "' and projectid='"
						+ projectId
						+ "' and projectphaseid='" + phaseId + "'";
			} else if (projectId == 0 && contractId != 0) {
				sqlpro = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"
						+ processId + "' and contractid='" + contractId + "'";
			} else {
				sqlpro = "";
			}
			String proname = dbm.executeQueryString(sqlpro);
			String processNumber = new Long(processId).toString();
			dbm.executeQueryString("select processtemplateid from pj_process where processid='"
					+ processId + "'");
			String nextuserid = dbm
					.executeQueryString("select userid from pj_process where processid='"
							+ processId + "'");
			if (nextuserid == null) {
				nextuserid = "0";
			}
			Hashtable params = new Hashtable();
			int templateId = dbm
					.executeQueryInt("select processtemplateid from pj_process where processid='"
							+ processId + "'");
			params.put("流程", proname);
			if (projectId != 0 && contractId == 0) {
				String phasename = dbm
						.executeQueryString("select phasename from pj_phase where phaseid='"
								+ phaseId + "'");
				params.put("流程关联对象", phasename);

				SystemMsgManager systemMsgMgr = new SystemMsgManager();
				List list = systemMsgMgr.addSystemMsg(dbm, 0, "流程",
						templateId, phaseId, projectId, 0, 0, nextuserid,
						params);
				if (approvaltype == 5)
					lstSql.addAll(list);
			} else if (projectId == 0 && contractId != 0) {
				String contractname = dbm
						.executeQueryString("select contractname from fin_cbs_baseinfo where contractid='"
								+ contractId + "'");
				params.put("流程关联对象", contractname);

				SystemMsgManager systemMsgMgr = new SystemMsgManager();

				List list = systemMsgMgr.addSystemMsg(dbm, 0, "流程",
						templateId, 0, 0, contractId, 0, nextuserid, params);
				if (approvaltype == 5)
					lstSql.addAll(list);
			}

		} else if (!isFinished && result != 3) {// 如果流程未结束且不拒绝
			String sqlpro;
			if (projectId != 0 && contractId == 0) {
				sqlpro = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"
						+ processId
						+ "' and projectid='"
						+ projectId
						+ "' and projectphaseid='" + phaseId + "'";
			} else if (projectId == 0 && contractId != 0) {
				sqlpro = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='"
						+ processId + "' and contractid='" + contractId + "'";
			} else {
				sqlpro = "";
			}
			String proname1 = dbm.executeQueryString(sqlpro);
			String processNumber = new Long(processId).toString();
			// Read before the batch runs, so CURRENTSTEP+1 is the next step. A reassignment in
			// this call overrides it.
			String nextuserid = dbm
					.executeQueryString("select pa.approvaluserid from pj_process pj,pj_approvalinfo  pa where pj.processid=pa.processid and pj.CURRENTSTEP+1=pa.SEQUENCENUMBER and pj.processid='"
							+ processId + "'");
			if (result == 2 && nextUserId > 0)
				nextuserid = String.valueOf(nextUserId);
			if (nextuserid == null) {
				nextuserid = "0";
			}
			Hashtable params = new Hashtable();
			int ptid = dbm
					.executeQueryInt("select processtemplateid from pj_process where processid='"
							+ processId + "'");
			params.put("流程", proname1);
			if (projectId != 0 && contractId == 0) {
				String phasename = dbm
						.executeQueryString("select phasename from pj_phase where phaseid='"
								+ phaseId + "'");
				params.put("流程关联对象", phasename);

				SystemMsgManager systemMsgMgr = new SystemMsgManager();
				List list = systemMsgMgr.addSystemMsg(dbm, 0, "流程", 66,
						phaseId, projectId, 0, 0, nextuserid, params);
				if (approvaltype == 5)
					lstSql.addAll(list);
			} else if (projectId == 0 && contractId != 0) {
				String contractname = dbm
						.executeQueryString("select contractname from fin_cbs_baseinfo where contractid='"
								+ contractId + "'");
				params.put("流程关联对象", contractname);

				SystemMsgManager systemMsgMgr = new SystemMsgManager();
				List list = systemMsgMgr.addSystemMsg(dbm, 0, "流程", 66, 0, 0,
						contractId, 0, nextuserid, params);
				if (approvaltype == 5)
					lstSql.addAll(list);
			}
		}

		try {
			dbm.executeBatch(lstSql);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return isFinished;

	}

    /**
     * 阶段强制批准、强制拒绝
     * @param userID 操作用户編號
     * @param projectID 項目編號
     * @param processID 流程編號
     * @param processStatus 流程状态
     * @param remark 备注
     * @param contractID 合同編號
     * @return 阶段是否结束
     */
    public boolean forceapprovalPhaseProcess(int userID, long projectID,
                                             long processID, int processStatus, String remark, long contractID) throws
            Exception {
        // Forces a decision on a phase or contract flow. Status 4 finishes it: a phase subtree
        // gets its status flag, or a contract gets history and a finish date. Status 5 only
        // records the rejection. The process status and an audit entry are written, and the
        // initiator is notified.
        boolean isFinishPhase = false;
        int currentStep = 1;
        long phaseID = -1;
        String sequenceKey = "";

        StringBuffer buffer = new StringBuffer();
        if (projectID != 0 && contractID == 0) {
            buffer.append(
                    "select A.currentstep, A.stepnum, A.projectphaseid, B.sequencekey");
            buffer.append(" from pj_process  A, pj_phase  B");
            buffer.append(" where A.processid = " + processID);
            buffer.append(" and A.projectid = " + projectID);
            buffer.append(" and B.phaseid = A.projectphaseid");
        } else if (projectID == 0 && contractID != 0) {
            buffer.append("select A.currentstep, A.stepnum, A.contractid, B.sequencekey");
            buffer.append(" from pj_process  A, fin_cbs_baseinfo  B");
            buffer.append(" where A.processid = " + processID);
            buffer.append(" and A.contractid = " + contractID);
            buffer.append(" and B.contractid = A.contractid");
        }

        log.debug(buffer);
        ResultSet rs = null;
        try {
            rs = dbm.read(buffer.toString());
            while (rs.next()) {
				// Set only while a row is read, so an unknown process never finishes.
				if(processStatus==4 ){
					isFinishPhase = true;
				}
                currentStep = rs.getInt(1);
                phaseID = rs.getLong(3);
                sequenceKey = rs.getString(4);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw (e);
        }
        rs.close();

        List sql = new ArrayList();
        //更新流程表
        StringBuffer forceapprovalProcessSql = new StringBuffer();
        forceapprovalProcessSql.append("update pj_process set processstatus = " +
                                       processStatus);
        if (projectID != 0 && contractID == 0) {
            forceapprovalProcessSql.append(" where processid = " + processID +
                                           " and projectid = " + projectID);
        } else if (projectID == 0 && contractID != 0) {
            forceapprovalProcessSql.append(" where processid = " + processID +
                                           " and contractid = " + contractID);
        }
        log.debug(forceapprovalProcessSql);
        sql.add(forceapprovalProcessSql.toString());
        //增加流程审批表
        StringBuffer insertProcessAuditTb = new StringBuffer();
        insertProcessAuditTb.append(
                "insert into pj_processaudit(processid, stepid, optdate, optperson, remark, opt)");
        insertProcessAuditTb.append(" values(");
        insertProcessAuditTb.append(processID); //process_id
        insertProcessAuditTb.append(" , " + currentStep); //stepid
        insertProcessAuditTb.append(" ," +
                                    DateUtil.convertDate(DateUtil2.toString(DateUtil.
                getToday().getTime(), true)) + ""); //optdate
        insertProcessAuditTb.append(" , " + userID); //optperson
        insertProcessAuditTb.append(" ," + "'" + (remark == null ? null : remark.replace("'", "''")) + "'"); //remark
        if (processStatus == 4) {
            insertProcessAuditTb.append(", '评审批准'"); //opt
        } else if (processStatus == 5) {
            insertProcessAuditTb.append(", '评审拒绝'"); //opt
        }
        insertProcessAuditTb.append(")");
        log.debug(insertProcessAuditTb);
        sql.add(insertProcessAuditTb.toString());

        //如果为阶段强制批准，则结束流程。
        if (isFinishPhase && projectID != 0 && contractID == 0) {
            //查找对应流程是什么流程
            StringBuffer processBuffer = new StringBuffer();
            processBuffer.append(
                    "SELECT distinct cfg_proc.objectname ").append(
                    " FROM cfg_processtype cfg, cfg_procconvert cfg_proc,pj_process pj,cfg_process cfg_process ").append(
                    " WHERE (cfg.TYPE = cfg_proc.TYPE) and pj.processtemplateid=cfg_process.processtemplateid ");
                processBuffer.append(
                        " and cfg_proc.type=cfg_process.type and (cfg_proc.TYPENAME='阶段状态切换' or cfg_proc.TYPENAME='交付物状态切换')").append(
                        " and pj.processid='" + processID + "'");
            String processName = dbm.executeQueryString(processBuffer.
                    toString());
            // Same mapping as approvalPhaseProcess: '未启动' or '未提交' give 0 and any other name gives
            // 1. The flag is applied to the phase subtree through its sequencekey.
            if (processName != null) {
                String processStatuss = "";
                if (processName.equals("未启动") || processName.equals("未提交")) {
                    processStatuss = 0 + "";
                } else {
                    processStatuss = 1 + "";
                }
                sql.addAll(finishPhaseWorkflow(projectID,
                                               new Integer(processStatuss).
                                               intValue(), sequenceKey));
            }

        } else if (isFinishPhase && projectID == 0 && contractID != 0) {
            //查找对应流程是什么流程
			String processName = dbm.executeQueryString(
	            "select cfg_.type from pj_process pj_,cfg_process cfg_ where pj_.processid='"+processID+"' and pj_.processtemplateid=cfg_.processtemplateid");
			// The process type read here feeds finishProcess, which treats the call as a type 2
			// contract finish.
			if(processName!=null){
				sql.addAll(
						this.finishProcess(new Integer(processName).intValue(),
								userID, projectID, processID,true,contractID));
			}
        }

        String phasename = "";
        Hashtable h = new Hashtable();
        List l = new ArrayList();
		if (projectID != 0 && contractID == 0) {
			String phaseSql = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='" +processID+ "' and projectid='"+projectID+"' and projectphaseid='"+phaseID+"'";
            phasename = dbm.executeQueryString(phaseSql);
            if (processStatus == 4) {
                phasename = phasename + " " + "（强制批准）";
            } else if (processStatus == 5) {
                phasename = phasename + " " + "（强制拒绝）";
            }

            //userid
            StringBuffer buffer2 = new StringBuffer();
            buffer2.append("select userid from pj_process where ");
            buffer2.append("processid='" + processID + "'");
            String userid = dbm.executeQueryString(buffer2.toString());
            if (userid == null)userid = "0";

            //系统消息

            //取得原阶段名称--------------------------------------------------------

            String phase = dbm.executeQueryString(
                    "select phasename from pj_phase where phaseid='" + phaseID +
                    "'");
			
			int templateid=dbm.executeQueryInt("select processtemplateid from pj_process where processid='"+processID+"'");
			
            h.put("流程关联对象", phase);
            h.put("流程", phasename);
            SystemMsgManager systemMsgManager = new SystemMsgManager();
            // A forced approval passes the template's own id as the message template argument, and
            // a forced rejection passes 66.
            if (processStatus == 4) {
				l = systemMsgManager.addSystemMsg(dbm, 0, "流程", templateid, phaseID, projectID, 0, 0, userid, h);
			} else if (processStatus == 5) {
				l = systemMsgManager.addSystemMsg(dbm, 0, "流程", 66, phaseID, projectID, 0, 0, userid, h);
			}
			sql.addAll(l);
		} else if (projectID == 0 && contractID != 0) {
			String phaseSql = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='" +processID+ "' and contractid='"+contractID+"'";
            phasename = dbm.executeQueryString(phaseSql);
            if (processStatus == 4) {
                phasename = phasename + " " + "（强制批准）";
            } else if (processStatus == 5) {
                phasename = phasename + " " + "（强制拒绝）";
            }

            //userid
            StringBuffer buffer2 = new StringBuffer();
            buffer2.append("select userid from pj_process where ");
            buffer2.append("processid='" + processID + "'");
            String userid = dbm.executeQueryString(buffer2.toString());
            if (userid == null)userid = "0";

            //系统消息

            //取得合同名称--------------------------------------------------------

            String object = dbm.executeQueryString(
                    "select contractname from fin_cbs_baseinfo where contractid='" + contractID +
                    "'");
			
			int templateid=dbm.executeQueryInt("select processtemplateid from pj_process where processid='"+processID+"'");
			
            h.put("流程关联对象", object);
            h.put("流程", phasename);
            SystemMsgManager systemMsgManager = new SystemMsgManager();
            if (processStatus == 4) {
				l = systemMsgManager.addSystemMsg(dbm, 0, "流程", templateid, 0, 0, contractID, 0, userid, h);
			} else if (processStatus == 5) {
				l = systemMsgManager.addSystemMsg(dbm, 0, "流程", 66, 0, 0, contractID, 0, userid, h);
			}
			sql.addAll(l);
		}
		try {
            dbm.executeBatch(sql);
        } catch (Exception e3) {
            e3.printStackTrace();
            log.fatal(e3.getMessage());
            throw (e3);
        }
        return isFinishPhase;
    }
	
    /**
     * 取得下一审核人信息
     * @param projectID 項目編號
     * @param processID 流程編號
     * @param sequenceNumber 審核編號
     * @param contractID 合同編號
     * @return ApprovalInfoVO 下一审核人信息
     */
    public ApprovalInfoVO getPhaseNextApprovalUser(long projectID,long processID,
			                                      int sequenceNumber,long contractID) throws
			                                      Exception {
		// 定义审批人信息对象
		ApprovalInfoVO charger = new ApprovalInfoVO();// 审批人信息VO
		// Starts as true and stays true when the next step has no row.
		charger.fixperson=true;
		// 查询相关信息的SQL
		StringBuffer buffer = new StringBuffer();
		int nextSequenceNumber = sequenceNumber + 1;
		if (projectID != 0 && contractID == 0) {
			buffer
					.append("select A.approvaluserid, NVL((select username from org_userinfo where userid = A.approvaluserid), ''), C.fixperson,B.userID");
			buffer
					.append(" from pj_approvalinfo  A,cfg_approval B, cfg_process  C, pj_process  D,pj_phase E");
			buffer.append(" where A.processid = " + processID);
			buffer.append(" and A.projectid = " + projectID);
			buffer.append(" and A.sequencenumber = " + nextSequenceNumber);
			// Template steps are joined through the process's template, and a phase flow must also
			// match an existing phase.
			buffer.append(" and B.processTemplateID = D.processTemplateID and B.sequencenumber = A.sequencenumber and B.delFlag = 0");
			buffer.append(" and D.processid = A.processid");
			buffer.append(" and C.processtemplateid = D.processtemplateid");
			buffer.append(" and E.phaseid = D.projectphaseid");
		} else if (projectID == 0 && contractID != 0) {
			buffer.append("select A.approvaluserid, NVL((select username from org_userinfo where userid = A.approvaluserid), ''), C.fixperson,B.userID");
			buffer.append(" from pj_approvalinfo  A,cfg_approval B, cfg_process  C, pj_process  D,fin_cbs_baseinfo E");
			buffer.append(" where A.processid = " + processID);
			buffer.append(" and D.contractid = " + contractID);
			buffer.append(" and A.sequencenumber = " + nextSequenceNumber);
			buffer.append(" and B.processTemplateID = D.processTemplateID and B.sequencenumber = A.sequencenumber and B.delFlag = 0");
			buffer.append(" and D.processid = A.processid");
			buffer.append(" and C.processtemplateid = D.processtemplateid");
			buffer.append(" and E.contractid = D.contractid");
		}

		log.debug(buffer);
		ResultSet rs = null;

		// 执行SQL并取得结果
		try {
			rs = dbm.read(buffer.toString());

			while (rs.next()) {
				charger.approvaluserid = rs.getInt(1);
				charger.approvalusername = rs.getString(2);
				// A preset user on the template step gives true; otherwise the value is true only
				// when the template's fixperson is 0.
				if(rs.getInt(4)!=0){
					charger.fixperson=true;
				}else{
				charger.fixperson = (rs.getInt(3) == 0) ? true : false; //兼职判断
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw (e);
		}
		rs.close();
		return charger;
	}
	
    /**
     * 取得里程碑偏差趋势图相关数据
     * @param projectID 項目編號
     * @param categories 阶段名逗号分隔
     * @return MilestoneTrendGraphVO 偏差趋势图相关数据
     */
    public MilestoneTrendGraphVO getMilestoneTrend(long projectID,
            String categories) throws Exception {
        // 定义偏差趋势图VO
        MilestoneTrendGraphVO trendGraph = new MilestoneTrendGraphVO();
        // 查询相关信息的SQL
        StringBuffer buffer = new StringBuffer();

        // Builds an exclusion list from the comma-separated phase names, skipping empty entries
        // and doubling quotes. Example: "A,,B" becomes " and B.phasename not in ('A','B')".
        // categories must not be null.
        String[] divCategories = categories.split(",");
        String categoriesSQLSub = "";
        if (divCategories != null && divCategories.length > 0) {
            for (int i = 0; i < divCategories.length; i++) {
                if (categoriesSQLSub.equals("")) {
                    if (!divCategories[i].equals(""))
                        categoriesSQLSub = "'" + divCategories[i].replace("'", "''") + "'";
                } else {
                    if (!divCategories[i].equals(""))
                        categoriesSQLSub = categoriesSQLSub + "," + "'" + divCategories[i].replace("'", "''") + "'";
                }
            }
        }
        if (!categoriesSQLSub.equals("")) {
            categoriesSQLSub = " and B.phasename not in (" + categoriesSQLSub +
                               ")";
        }
        // Each recorded trend point of a non-deleted milestone phase is added with flag 1, ordered
        // by phase key and then by modification time.
        buffer.append(
                "select DISTINCT A.milestoneid, B.phasename, A.forecastdate, A.actualdate, A.modifydate,B.sequencekey ");
        buffer.append(" from pj_milestonetrend  A, pj_phase  B");
        buffer.append(" where A.projectid = " + projectID + categoriesSQLSub);
        buffer.append(" and B.phaseid = A.milestoneid and B.phaseorstep='3' and B.delflag=0 ");
        buffer.append(" order by B.sequencekey, A.modifydate");

        log.debug(buffer);
        ResultSet rs = null;
        // 执行SQL并取得结果
        try {
            rs = dbm.read(buffer.toString());
            while (rs.next()) {
                //添加数据
                trendGraph.addTrend(rs.getLong(1), rs.getString(2),
                                    rs.getDate(3), rs.getDate(4), rs.getDate(5),
                                    1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw (e);
        }
        rs.close();

        StringBuffer buffer2 = new StringBuffer();
        // The current plan of each milestone phase is added with flag 0, so the graph can compare
        // recorded trend points with today's plan.
        buffer2.append(
                "select DISTINCT B.phaseid, B.phasename, B.planstartdate, B.actualstartdate, B.modifydate,B.sequencekey");
        buffer2.append(" from pj_phase  B ");
        buffer2.append(" where phaseorstep='3' and delflag=0 and  B.projectid = " +
                projectID + categoriesSQLSub);
        buffer2.append(" order by B.sequencekey");

        log.debug(buffer2);
        rs = null;
        // 执行SQL并取得结果
        try {
            rs = dbm.read(buffer2.toString());
            while (rs.next()) {
                //添加数据
                trendGraph.addTrend(rs.getLong(1), rs.getString(2),
                                    rs.getDate(3), rs.getDate(4), rs.getDate(5),
                                    0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw (e);
        }
        rs.close();
        return trendGraph;
    }

    /**
     * <p> 函数名称: hasSameLXWorkflow	</p>
     * <p> 功能描述: 是否有同一个项目申请立项流程</p>
     * <p> 输入参数: </p>
     * <p> 返回类型: boolean </p>
     * <p> 抛出异常: Exception </p>
     */
    private boolean hasSameLXWorkflow(long projectID) throws Exception {
        // Any process of a type 1 template counts for the project, whatever its status, including
        // finished ones.
        boolean hasSameLXWorkflow = false;
        // 查询相关信息的SQL
        StringBuffer buffer = new StringBuffer();
        buffer.append("select count(processid)");
        buffer.append(" from pj_process ");
        buffer.append(" where projectid = " + projectID);
        buffer.append(" and processtemplateid in(");
        buffer.append(" select processtemplateid from cfg_process");
        buffer.append(" where type = 1");
        buffer.append(")");

        log.debug(buffer);
        ResultSet rs = null;
        try {
            rs = dbm.read(buffer.toString());
            if (rs.next()) {
                int count = rs.getInt(1);
                hasSameLXWorkflow = (count > 0) ? true : false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw (e);
        }
        rs.close();
        return hasSameLXWorkflow;
    }

    /**
     * <p> 函数名称: hasSameBGWorkflow	</p>
     * <p> 功能描述: 是否有同一个项目申请变更流程</p>
     * <p> 输入参数: </p>
     * <p> 返回类型: boolean </p>
     * <p> 抛出异常: Exception </p>
     */
    private boolean hasSameBGWorkflow(long projectID) throws Exception {
        boolean hasSameBGWorkflow = false;
        // 查询相关信息的SQL
        StringBuffer buffer = new StringBuffer();
        buffer.append("select count(processid)");
        buffer.append(" from pj_process ");
        buffer.append(" where projectid = " + projectID);
        buffer.append(" and processtemplateid in(");
        buffer.append(" select processtemplateid from cfg_process");
        buffer.append(" where type = 2");
        buffer.append(")");
        // Counts only type 2 processes still open: status 0, 1, 3 or 5, or status 2 with
        // currentstep not yet past stepnum. Example: stepnum 3 and status 2 count at currentstep 3
        // but not at currentstep 4.
        buffer.append(
                " and (" +
                "processstatus = 0" +
                " or processstatus = 1" +
                " or processstatus = 3" +
                " or processstatus = 5" +
                " or (processstatus = 2 and currentstep <= stepnum)" +
                ")");

        log.debug(buffer);
        ResultSet rs = null;
        try {
            rs = dbm.read(buffer.toString());
            if (rs.next()) {
                int count = rs.getInt(1);
                hasSameBGWorkflow = (count > 0) ? true : false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw (e);
        }
        rs.close();
        return hasSameBGWorkflow;
    }

    /**
     * <p> 函数名称: hasSameWorkflow	</p>
     * <p> 功能描述: 是否有同一个项目的同种流程</p>
     * <p> 输入参数: </p>
     * <p> 返回类型: boolean </p>
     * <p> 抛出异常: Exception </p>
     */
    public boolean hasSameWorkflow(long projectID, int processTemplateID) throws
            Exception {
        // The template's type picks the check: 1 and 2 query the project's processes, and any
        // other type returns false.
        boolean hasSameWorkflow = false;
        int type = 0;

        // 查询相关信息的SQL
        StringBuffer buffer = new StringBuffer();
        buffer.append(" select type from cfg_process");
        buffer.append(" where processtemplateid = " + processTemplateID);

        log.debug(buffer);
        ResultSet rs = null;
        try {
            rs = dbm.read(buffer.toString());
            if (rs.next()) {
                type = rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw (e);
        }
        rs.close();

        // 1: 立项流程, 2: 变更流程
        if (type == 1) {
            hasSameWorkflow = this.hasSameLXWorkflow(projectID);
        } else if (type == 2) {
            hasSameWorkflow = this.hasSameBGWorkflow(projectID);
        }

        return hasSameWorkflow;
    }
	
	public StringBuffer getInsertSql(DBManager dbManager, HashMap map, long processID) throws Exception{
     // Builds the insert for the form that accompanies a launch. applyType 515 to 519 selects the
     // form table and the map key of its VO, and the row is tied to processID. An unrecognized
     // type returns an empty buffer, and any failure is rethrown as a plain Exception with the
     // same message.
     StringBuffer buffer = new StringBuffer();
     try{
        String applyType = (String)map.get("applyType");

        if(applyType.equals("515")){
          ProposalFormVO proposalFormVO=(ProposalFormVO)map.get("proposalFormVO");
          buffer.append("insert into pj_proposalform(projectid,projecttype,planincome,plancorp,planstartdate") ;
          buffer.append(",remark,processid,modifydate,modifyperson) values(") ;
          buffer.append(proposalFormVO.getProjectid()) ;
          buffer.append(",") ;
          buffer.append(proposalFormVO.getProjecttype()) ;
          buffer.append(",") ;
          buffer.append(proposalFormVO.getPlanincome()) ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(proposalFormVO.getPlancorp())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append(DateUtil.convertDate(proposalFormVO.getPlanstartdate())) ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(proposalFormVO.getRemark())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append(processID) ;
          buffer.append(",") ;
          buffer.append(DateUtil.convertDate(proposalFormVO.getModifydate())) ;
          buffer.append(",") ;
          buffer.append(proposalFormVO.getModifyperson()) ;
          buffer.append(")") ;
        }else if(applyType.equals("516")){
          AuditFormVO auditFormVO = (AuditFormVO)map.get("auditFormVO");
          buffer.append("insert into pj_auditform(projectid,processid,remark,modifydate,modifyperson) values(") ;
          buffer.append(auditFormVO.getProjectid()) ;
          buffer.append(",") ;
          buffer.append(processID) ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(auditFormVO.getRemark())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append(DateUtil.convertDate(auditFormVO.getModifydate())) ;
          buffer.append(",") ;
          buffer.append(auditFormVO.getModifyperson()) ;
          buffer.append(")") ;
        }else if(applyType.equals("517")){
          ChangeFormVO changeFormVO = (ChangeFormVO)map.get("changeFormVO");
          buffer.append("insert into pj_changeform(projectid,processid,changetype,oldcontractincome,oldcostprice,oldprofit") ;
          buffer.append(",newcontractincome,newcostprice,newprofit,remark,modifydate,modifyperson) values(") ;
          buffer.append(changeFormVO.getProjectid()) ;
          buffer.append(",") ;
          buffer.append(processID) ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(changeFormVO.getChangetype())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append(changeFormVO.getOldcontractincome()) ;
          buffer.append(",") ;
          buffer.append(changeFormVO.getOldcostprice()) ;
          buffer.append(",") ;
          buffer.append(changeFormVO.getOldprofit()) ;
          buffer.append(",") ;
          buffer.append(changeFormVO.getNewcontractincome()) ;
          buffer.append(",") ;
          buffer.append(changeFormVO.getNewcostprice()) ;
          buffer.append(",") ;
          buffer.append(changeFormVO.getNewprofit()) ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(changeFormVO.getRemark())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append(DateUtil.convertDate(changeFormVO.getModifydate())) ;
          buffer.append(",") ;
          buffer.append(changeFormVO.getModifyperson()) ;
          buffer.append(")") ;
        }else if(applyType.equals("518")){
          ManageCloseFormVO manageCloseFormVO = (ManageCloseFormVO)map.get("manageCloseFormVO");
          buffer.append("insert into pj_managecloseform(projectid,processid,closetype,finalreport,summary,materialdetail") ;
          buffer.append(",closedoc,sourceprograme,productintroduce,remark,modifydate,modifyperson) values(") ;
          buffer.append(manageCloseFormVO.getProjectid()) ;
          buffer.append(",") ;
          buffer.append(processID) ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(manageCloseFormVO.getClosetype())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append("'") ;
          // The four columns finalreport, closedoc, sourceprograme and productintroduce get the
          // literal '0' on insert. The VO's values for them are written only by getUpdateSql.
          buffer.append("0") ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(manageCloseFormVO.getSummary())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(manageCloseFormVO.getMaterialdetail())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append("0") ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append("0") ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append("0") ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(manageCloseFormVO.getRemark())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append(DateUtil.convertDate(manageCloseFormVO.getModifydate())) ;
          buffer.append(",") ;
          buffer.append(manageCloseFormVO.getModifyperson()) ;
          buffer.append(")") ;
        }else if(applyType.equals("519")){
          FinanceCloseFormVO financeCloseFormVO = (FinanceCloseFormVO)map.get("financeCloseFormVO");
          buffer.append("insert into pj_financecloseform(projectid,processid,sumplanincome,sumactualincome") ;
          buffer.append(",sumsalecost,remark,modifydate,modifyperson) values(") ;
          buffer.append(financeCloseFormVO.getProjectid()) ;
          buffer.append(",") ;
          buffer.append(processID) ;
          buffer.append(",") ;
          buffer.append(financeCloseFormVO.getSumplanincome()) ;
          buffer.append(",") ;
          buffer.append(financeCloseFormVO.getSumactualincome()) ;
          buffer.append(",") ;
          buffer.append(financeCloseFormVO.getSumsalecost()) ;
          buffer.append(",") ;
          buffer.append("'") ;
          buffer.append(escapeLiteral(financeCloseFormVO.getRemark())) ;
          buffer.append("'") ;
          buffer.append(",") ;
          buffer.append(DateUtil.convertDate(financeCloseFormVO.getModifydate())) ;
          buffer.append(",") ;
          buffer.append(financeCloseFormVO.getModifyperson()) ;
          buffer.append(")") ;
        }
          return buffer;
      }catch(Exception e){
        log.error("getInsertSql() [message]:" + e.getMessage());
        throw new Exception(e.getMessage());
      }
    }

    private static String escapeLiteral(Object value) {
        // Used for values whose type is not String. null becomes the text null and each quote is
        // doubled.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 拼写更新各阶段信息的sql
     *
     * @param dbm       数据库操作管理对象
     * @param hashMap   存放各阶段表单vo对象信息
     * @param processid 传输过来的processid值
     * @return 拼写好的sql
     * @throws Exception
     */
    public StringBuffer getUpdateSql(DBManager dbm, HashMap hashMap, long processid) throws Exception {
        // Builds the update of the form row tied to processid, choosing the table and VO by
        // applyType in the same way as getInsertSql. An unrecognized type returns an empty buffer.
        StringBuffer sql = new StringBuffer();
        try {
            String type = (String) hashMap.get("applyType");//从hashmap中获得阶段类型
            if (type.equals("515")) {
                //拼写立项阶段的更新sql语句
                ProposalFormVO proposalFormVO = (ProposalFormVO) hashMap.get("proposalFormVO");
                sql.append("update pj_proposalform set ").append("projecttype=").append(proposalFormVO.getProjecttype()).append(",planincome=").append(proposalFormVO.getPlanincome()).append(",plancorp=").append("'").append(escapeLiteral(proposalFormVO.getPlancorp())).append("'").append(",planstartdate=").append(DateUtil.convertDate(proposalFormVO.getPlanstartdate())).append(",remark=").append("'").append(escapeLiteral(proposalFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(proposalFormVO.getModifydate())).append(",modifyperson=").append(proposalFormVO.getModifyperson()).append(" where processid=").append(processid);
            } else if (type.equals("516")) {
                //拼写合同评审阶段的更新sql语句
                AuditFormVO auditFormVO = (AuditFormVO) hashMap.get("auditFormVO");
                sql.append("update pj_auditform set ").append("remark=").append("'").append(escapeLiteral(auditFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(auditFormVO.getModifydate())).append(",modifyperson=").append(auditFormVO.getModifyperson()).append(" where processid=").append(processid);
            } else if (type.equals("517")) {
                //拼写变更阶段的更新sql语句
                ChangeFormVO changeFormVO = (ChangeFormVO) hashMap.get("changeFormVO");
                sql.append("update pj_changeform set ").append("changetype=").append("'").append(escapeLiteral(changeFormVO.getChangetype())).append("'").append(",oldcontractincome=").append(changeFormVO.getOldcontractincome()).append(",oldcostprice=").append(changeFormVO.getOldcostprice()).append(",oldprofit=").append(changeFormVO.getOldprofit()).append(",newcontractincome=").append(changeFormVO.getNewcontractincome()).append(",newcostprice=").append(changeFormVO.getNewcostprice()).append(",newprofit=").append(changeFormVO.getNewprofit()).append(",remark=").append("'").append(escapeLiteral(changeFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(changeFormVO.getModifydate())).append(",modifyperson=").append(changeFormVO.getModifyperson()).append(" where processid=").append(processid);
            } else if (type.equals("518")) {
                //拼写管理结项阶段的更新sql语句
                ManageCloseFormVO manageCloseFormVO = (ManageCloseFormVO) hashMap.get("manageCloseFormVO");
                sql.append("update pj_managecloseform set ").append("closetype=").append("'").append(escapeLiteral(manageCloseFormVO.getClosetype())).append("'").append(",finalreport=").append("'").append(escapeLiteral(manageCloseFormVO.getFinalreport())).append("'").append(",summary=").append("'").append(escapeLiteral(manageCloseFormVO.getSummary())).append("'").append(",materialdetail=").append("'").append(escapeLiteral(manageCloseFormVO.getMaterialdetail())).append("'").append(",closedoc=").append("'").append(escapeLiteral(manageCloseFormVO.getClosedoc())).append("'").append(",sourceprograme=").append("'").append(escapeLiteral(manageCloseFormVO.getSourceprograme())).append("'").append(",productintroduce=").append("'").append(escapeLiteral(manageCloseFormVO.getProductintroduce())).append("'").append(",remark=").append("'").append(escapeLiteral(manageCloseFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(manageCloseFormVO.getModifydate())).append(",modifyperson=").append(manageCloseFormVO.getModifyperson()).append(" where processid=").append(processid);
            } else if (type.equals("519")) {
                //拼写财务结项阶段的更新sql语句
                FinanceCloseFormVO financeCloseFormVO = (FinanceCloseFormVO) hashMap.get("financeCloseFormVO");
                sql.append("update pj_financecloseform set ").append("sumplanincome=").append(financeCloseFormVO.getSumplanincome()).append(",sumactualincome=").append(financeCloseFormVO.getSumactualincome()).append(",sumsalecost=").append(financeCloseFormVO.getSumsalecost()).append(",remark=").append("'").append(escapeLiteral(financeCloseFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(financeCloseFormVO.getModifydate())).append(",modifyperson=").append(financeCloseFormVO.getModifyperson()).append(" where processid=").append(processid);
            }
            return sql;
        } catch (Exception e) {
            log.error("getUpdateSql() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());

        }
    }

    /**
     * 获取流程化信息
     *
     * @param manager   数据库操作管理对象
     * @param processID 处理人列表关键字
     * @param projectID 项目id
     * @return 流程化表单Vo对象信息
     * @throws Exception
     */
    public HashMap getProcessInfo(DBManager manager, long processID, long projectID) throws Exception {
        // Collects everything shown with a process: each form found for processID, the applyType
        // of the last form found, the project summary and the attachment list. It uses the fixed
        // map keys that startNewApprovalProcess and restartApprovalProcess read back.
        HashMap executeTaskHashMap = new HashMap();//用于存放所有表单信息
        try {
            StringBuffer sql = new StringBuffer();
            String applyType = "";

            //取立项申请表
            sql = new StringBuffer();
            sql.append("select * from pj_proposalform where processid=").append(processID);
            Iterator proposalFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            if (proposalFormEnum.hasNext()) {
                ProposalFormVO infoVO = new ProposalFormVO();
                Hashtable ht = (Hashtable) proposalFormEnum.next();
                infoVO.setProjecttype(Integer.parseInt(ht.get("projecttype".toUpperCase()).toString()));
                infoVO.setPlanincome(Double.parseDouble(ht.get("planincome".toUpperCase()).toString()));
                infoVO.setPlancorp(ht.get("plancorp".toUpperCase()).toString());

                String strSqlStartDate = ht.get("planstartdate".toUpperCase()).toString();
                if (strSqlStartDate != null && !strSqlStartDate.equals("")) {
                    DateUtil du = new DateUtil();
                    strSqlStartDate = du.interceptDate(strSqlStartDate);
                }
                infoVO.setPlanstartdate(strSqlStartDate);
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                // Forms are checked in the order proposal, audit, change, management close,
                // finance close. applyType ends up as the code of the last form found, or empty
                // when none is found.
                applyType = "515";
                executeTaskHashMap.put("proposalFormVO", infoVO);
            }

            //取项目合同评审单
            sql = new StringBuffer();
            sql.append("select * from pj_auditform where processid=").append(processID);
            Iterator auditFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            String strSqlRemark = null;
            String strSqlmodifydate = null;
            if (auditFormEnum.hasNext()) {
                AuditFormVO infoVO = new AuditFormVO();
                Hashtable ht = (Hashtable) auditFormEnum.next();
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                applyType = "516";
                executeTaskHashMap.put("auditFormVO", infoVO);

            }


            //取变更申请表
            sql = new StringBuffer();
            sql.append("select * from pj_changeform where processid=").append(processID);
            Iterator changeFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            strSqlRemark = null;
            strSqlmodifydate = null;
            if (changeFormEnum.hasNext()) {
                ChangeFormVO infoVO = new ChangeFormVO();
                Hashtable ht = (Hashtable) changeFormEnum.next();
                infoVO.setChangetype(ht.get("changetype".toUpperCase()).toString());
                infoVO.setOldcontractincome(Double.parseDouble(ht.get("oldcontractincome".toUpperCase()).toString()));
                infoVO.setOldcostprice(Double.parseDouble(ht.get("oldcostprice".toUpperCase()).toString()));
                infoVO.setOldprofit(Double.parseDouble(ht.get("oldprofit".toUpperCase()).toString()));
                infoVO.setNewcontractincome(Double.parseDouble(ht.get("newcontractincome".toUpperCase()).toString()));
                infoVO.setNewcostprice(Double.parseDouble(ht.get("newcostprice".toUpperCase()).toString()));
                infoVO.setNewprofit(Double.parseDouble(ht.get("newprofit".toUpperCase()).toString()));
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                applyType = "517";
                executeTaskHashMap.put("changeFormVO", infoVO);
            } else {
                //无变更申请表时，从首版合同和当前合同中取金额
                ChangeFormVO infoVO = new ChangeFormVO();
                // Without a change form, a change VO is still filled. The "first" values come from
                // the earliest history version of the contracttype 0 contract, and the "plan"
                // values from the current contract, for the signed total, engineering cost and
                // gross profit accounts. applyType is not set to 517 in this case.
                StringBuffer sqlTemp = new StringBuffer();
                sqlTemp.append("select pca.feeSum,cfg.accountName,'first' as ver from pj_contract_his pc,pj_contractAccount_his pca," +
                        "(select cfgAccountID,accountName from cfg_contractAccount where" +
                        " accountName in ('1.合同签约总额','8.工程成本','12.项目毛利") ;
                sqlTemp.append("(率)') and type =0) cfg") ;
                // The 'first' rows come from the lowest contractVer of contracttype 0 in
                // pj_contract_his, and the 'plan' rows from the current pj_contract. Both sides are
                // limited to contracttype 0.
                sqlTemp.append(" where projectID = " + projectID + " and pc.contractVer = (select min(contractVer) from pj_contract_his where contracttype=0 and projectID=" + projectID + ")");
                sqlTemp.append("  and pc.contracttype=") ;
                sqlTemp.append(0) ;
                sqlTemp.append(" and pc.contractID = pca.contractID and pc.contractVer = pca.contractVer") ;
                sqlTemp.append(" and pca.accountID = cfg.cfgAccountID") ;
                sqlTemp.append(" union ") ;
                sqlTemp.append("select pca.feeSum,cfg.accountName,'plan' as ver from pj_contract pc,pj_contractAccount pca," ) ;
                sqlTemp.append("(select cfgAccountID,accountName from cfg_contractAccount where" ) ;
                sqlTemp.append(" accountName in ('1.合同签约总额','8.工程成本','12.项目毛利");
                sqlTemp.append("(率)') and type =0) cfg") ;
                sqlTemp.append(" where projectID = " + projectID + "");
                sqlTemp.append(" and pc.contracttype=").append(0).append(" and pc.contractID = pca.contractID");
                sqlTemp.append(" and pca.accountID = cfg.cfgAccountID");
                sqlTemp.append(" order by ver,accountName");
                Vector vTemp = dbm.executeQueryVector3(sqlTemp.toString());
                Hashtable hTemp = null;
                // Each row is routed by its ver tag and account name to the old or new field.
                // Example: a "first" row for the signed total sets oldcontractincome.
                for(int i=0;i<vTemp.size();i++){
                    hTemp = (Hashtable)vTemp.get(i) ;
                    String ver = hTemp.get("VER").toString() ;
                    String accountName = hTemp.get("ACCOUNTNAME").toString() ;
                    double feeSum = Double.parseDouble(hTemp.get("FEESUM").toString());

                    if(ver.equals("first")){
                        if(accountName.equals("1.合同签约总额")){
                            infoVO.setOldcontractincome(feeSum) ;
                        }else if(accountName.equals("8.工程成本")){
                            infoVO.setOldcostprice(feeSum) ;
                        }else if(accountName.equals("12.项目毛利(率)")){
                            infoVO.setOldprofit(feeSum);
                        }
                    }else if(ver.equals("plan")){
                        if(accountName.equals("1.合同签约总额")){
                            infoVO.setNewcontractincome(feeSum) ;
                        }else if(accountName.equals("8.工程成本")){
                            infoVO.setNewcostprice(feeSum) ;
                        }else if(accountName.equals("12.项目毛利(率)")){
                            infoVO.setNewprofit(feeSum);
                        }
                    }
                }
                executeTaskHashMap.put("changeFormVO",infoVO) ;
            }

            //取项目管理结项表单
            sql = new StringBuffer();
            sql.append("select materialdetail,summary,closetype,remark,materialdetail,modifydate,modifyperson,(select username from org_userinfo where userid=pj_managecloseform.modifyperson)" +
                    " as modifyperson1 from " +
                    "pj_managecloseform where processid=").append(processID);

            Iterator manageCloseFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            strSqlRemark = null;
            strSqlmodifydate = null;
            DateUtil du = new DateUtil();
            if (manageCloseFormEnum.hasNext()) {
                ManageCloseFormVO infoVO = new ManageCloseFormVO();
                Hashtable ht = (Hashtable) manageCloseFormEnum.next();
                infoVO.setMaterialdetail(ht.get("materialdetail".toUpperCase()).toString());
                infoVO.setSummary(ht.get("summary".toUpperCase()).toString());
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                // The stored modifydate is re-rendered as yyyy-MM-dd before it is placed in the
                // VO.
                infoVO.setModifydate(DateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate(ht.get("modifydate".toUpperCase()).toString())));
                infoVO.setClosetype(ht.get("closetype".toUpperCase()).toString()) ;
                infoVO.setModifyperson(Integer.parseInt(ht.get("modifyperson".toUpperCase()).toString()));
                infoVO.setModifyperson1(ht.get("modifyperson1".toUpperCase()).toString());
                applyType = "518";
                executeTaskHashMap.put("manageCloseFormVO", infoVO);
            }

            //取财务结项表单
            sql = new StringBuffer();
            sql.append("select * from pj_financecloseform where processid=").append(processID);
            Iterator financeCloseFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            strSqlRemark = null;
            strSqlmodifydate = null;
            if (financeCloseFormEnum.hasNext()) {
                FinanceCloseFormVO infoVO = new FinanceCloseFormVO();
                Hashtable ht = (Hashtable) financeCloseFormEnum.next();
                infoVO.setSumactualincome(Double.parseDouble(ht.get("sumactualincome".toUpperCase()).toString()));
                infoVO.setSumplanincome(Double.parseDouble(ht.get("sumplanincome".toUpperCase()).toString()));
                infoVO.setSumsalecost(Double.parseDouble(ht.get("sumsalecost".toUpperCase()).toString()));
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                applyType = "519";
                executeTaskHashMap.put("financeCloseFormVO", infoVO);
            }

            // Stored even when no form was found, in which case the value is the empty string.
            executeTaskHashMap.put("applyType", applyType);
            //取项目基本信息
            PJProcessInfoVO processVO = new PJProcessInfoVO();
            sql = new StringBuffer();
            // One summary row for the project. Besides the header fields it includes the
            // planbudget and actualbudget sums of the project's finance budget rows, the user
            // holding the principal role as manager, and the customer name characteristic.
            sql.append("select type,projectcode,projectname, (select b.departmentname from dpt_department b where b.departmentid=a.departmentid) departmentname").
                    append(",(select c.modifydate from pj_managecloseform c where c.projectid=a.projectid and rownum=1) closedate,").
                    append("(select d.feesum from pj_contractaccount d,pj_contract e where e.contracttype=0 and d.contractid=e.contractid and e.projectid=a.projectid and d.accountid='1' and rownum=1) contractfee,").
                    append("(select d.feesum from pj_contractaccount d,pj_contract e where e.contracttype=0 and d.contractid=e.contractid and e.projectid=a.projectid and d.accountid='43' and rownum=1) salefee").
                    append(",(select sum(planbudget)  from pj_financebudget f where f.projectid=a.projectid) budget,").
                    append("(select sum(actualbudget)  from pj_financebudget f where f.projectid=a.projectid) fact,").
                    append("(select username from org_userinfo where userid=(select userid from pj_projectaccess g where roleid=(select roleid from org_role  where principal = 1  and rownum=1) and g.projectid=a.projectid)) projectManager").
                    append(",(select stringvalue from pj_projectcharac h where characID=(select CHARAID from cfg_charac where name='客户名称' and modulename LIKE '%PJ%') and h.projectid=a.projectid) custName").
                    append(" from pj_baseinfo a where projectid='" + projectID + "'");

            Vector v = dbm.executeQueryVector3(sql.toString());
            Enumeration en = v.elements();
            while (en.hasMoreElements()) {
                Hashtable ht = (Hashtable) en.nextElement();
                processVO.projectCode = (String) ht.get("PROJECTCODE");
                processVO.projectName = (String) ht.get("PROJECTNAME");
                processVO.departmentName = (String) ht.get("DEPARTMENTNAME");
                processVO.manageCloseDate = (String) ht.get("CLOSEDATE");
                processVO.contractsum = (String) ht.get("CONTRACTFEE");
                processVO.costCenter = "";
                processVO.saleFee = (String) ht.get("SALEFEE");
                processVO.pjType = (String) ht.get("TYPE");
                // An empty budget or fact value gives 0; otherwise the text is parsed as a double.
                if (ht.get("budget".toUpperCase()).toString() != "" && ht.get("budget".toUpperCase()).toString() != null)
                    processVO.budget = Double.parseDouble(ht.get("budget".toUpperCase()).toString());
                else
                    processVO.budget = 0;
                if (ht.get("fact".toUpperCase()).toString() != "" && ht.get("fact".toUpperCase()).toString() != null) {
                    processVO.fact = Double.parseDouble(ht.get("fact".toUpperCase()).toString());
                } else {
                    processVO.fact = 0;
                }
                processVO.projectManager = (String) ht.get("PROJECTMANAGER");
                processVO.custName = (String) ht.get("CUSTNAME");
            }
            executeTaskHashMap.put("pjProcessInfoVO", processVO);
            //获取与该流程相关的附件信息

            List fileInfoList = new ArrayList();
            sql = new StringBuffer();
            // Attachments of the process are stored with relateobjecttype 7 and busiobjectid equal
            // to the process id, sorted by file name.
            sql.append("select originalFileName,parentpath as url,originalFileName systemFileName from pj_fileinfo where relateobjecttype='").append("7").append("' and  busiobjectid='").append(processID).append("' order by originalFileName");

            Iterator fileInfoEnum = manager.executeQueryVector3(sql.toString()).iterator();
            while (fileInfoEnum.hasNext()) {
                FIleInfoVO fileInfo = new FIleInfoVO();
                Hashtable ht = (Hashtable) fileInfoEnum.next();
                fileInfo.setOriginalFileName(ht.get("originalFileName".toUpperCase()).toString());
                String parentPath = "";
                try {
                    // If the configured path cannot be read, the stack trace is printed and the
                    // URL starts with an empty prefix.
                    parentPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
                } catch (SystemConfigException e) {
                    e.printStackTrace();
                }
                // The URL is built as configured path + parentpath + "/" + file name. Example:
                // "/files", "/p/12" and "a.doc" give "/files/p/12/a.doc".
                fileInfo.setUrl(parentPath + ht.get("url".toUpperCase()).toString() + "/" + ht.get("originalFileName".toUpperCase()).toString());
                fileInfo.setSystemFileName(ht.get("systemFileName".toUpperCase()).toString());
                fileInfoList.add(fileInfo);
            }
            executeTaskHashMap.put("fileInfoList", fileInfoList);

        } catch (SQLException e) {
            log.error("getProcessInfo() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("getProcessInfo() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return executeTaskHashMap;
    }

    /**
     * 拼写文件上传时添加记录的sql语句
     *
     * @param fileInfoVO 文件上传时需要存储的传输对象
     * @return StringBuffer sql
     */
    public StringBuffer addFileInfoSql(FIleInfoVO fileInfoVO, long relateObjectId) throws Exception {

        StringBuffer sql = new StringBuffer();
        try {
            // Each file gets a new fileinfoid when the statement is built.
            long fileInfoID = new UIDGenerator().getNewID(dbm, "fileinfoid");
            // parentpath is the file URL up to its last slash. Example: "docs/12/a.doc" stores
            // "docs/12". A URL without a slash throws here. The row is tied to the process through
            // relateobjecttype 7 and busiobjectid.
            sql.append("insert into pj_fileinfo ").append("(fileinfoid,originalFileName,parentpath,Remark,UploadTime,UploadUser,FileVersion,filetypeid,Stage,url,relateobjecttype,busiobjectid) ").append("values (" + fileInfoID + ",").append("'").append(escapeLiteral(fileInfoVO.getOriginalFileName())).append("','").append(escapeLiteral(fileInfoVO.getUrl().substring(0, fileInfoVO.getUrl().lastIndexOf("/")))).append("',").append("'").append(escapeLiteral(fileInfoVO.getRemark())).append("',").append(DateUtil.convertDate(fileInfoVO.getUploadTime())).append(",").append(fileInfoVO.getUploadUser()).append(",").append("'").append(escapeLiteral(fileInfoVO.getFileVersion())).append("',").append("'").append(escapeLiteral(fileInfoVO.getType())).append("',").append(fileInfoVO.getStage()).append(",'',").append(7).append(",").append("'").append(relateObjectId).append("')");
        } catch (Exception e) {
            log.error("addFileInfoSql() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return sql;
    }

    /**
     * 拼写文件删除时用的sql语句
     *
     * @param originalFileName 源文件名称
     * @return 拼写好的sql语句
     * @throws Exception
     */
    public StringBuffer deleteFileInfoSql(String[] originalFileName, long relateObjectType) throws Exception {
        // relateObjectType is written as busiobjectid; callers pass the process id.
        StringBuffer sql = new StringBuffer();
        try {
            // A null array deletes every attachment (relateobjecttype 7) of this process. Otherwise
            // every one whose name is not in the array is deleted. An empty array produces the list "()".
            if (originalFileName == null) {
                sql.append("delete from pj_fileinfo where relateobjecttype=7 and busiobjectid=").append(relateObjectType);
            } else {
                sql.append("delete from pj_fileinfo where relateobjecttype=7 and busiobjectid=").append(relateObjectType).append(" and originalFileName not in ").append(getBatchSqlForString(originalFileName));
            }
        } catch (Exception e) {
            log.error("deleteFileInfoSql() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return sql;
    }

    /**
     * 判断此文件是否在未删除之列
     *
     * @param str 源文件名称
     * @return 拼写好的批量sql语句
     */
    public String getBatchSqlForString(String[] str) {
        // Quotes and joins the names as an SQL list, doubling any quotes. Example: {"a", "b'c"}
        // gives ('a','b''c').
        String batchSql = "(";
        for (int i = 0; i < str.length; i++) {
            if (i == 0) {
                batchSql += "'" + escapeLiteral(str[i]) + "'";
            } else {
                batchSql += ",'" + escapeLiteral(str[i]) + "'";
            }
        }
        batchSql += ")";
        return batchSql;
    }

    /**
     * 获取表的所有列名，以逗号分隔
     *
     * @param dbm       数据库操作管理对象
     * @param tableName 表名
     * @return 大写的列名，以逗号分隔
     */
    public String getColumnName(DBManager dbm, String tableName) {
        // Runs a select * on the table and uses only its metadata, returning the column names
        // upper-cased and comma-joined. Example: columns id and name give "ID,NAME". On failure
        // the stack trace is printed and the names gathered so far are returned, possibly an empty
        // string.
        String columnName = "";
        String querystr = "select * from " + tableName;
        ResultSetMetaData resultSetMetaData;
        ResultSet rs = null;
        try {
            rs = dbm.read(querystr);
            resultSetMetaData = rs.getMetaData();
            int columnCount = resultSetMetaData.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                columnName += resultSetMetaData.getColumnName(i + 1).toUpperCase();
                columnName = columnName + ",";
            }
            if (!columnName.equals("")) {
                columnName = columnName.substring(0, columnName.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return columnName;
    }
}
