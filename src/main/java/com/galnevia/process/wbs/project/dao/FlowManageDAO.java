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

/**
 * Reads and changes the status and process flow of projects, phases and contract items through the
 * DBManager passed in. Every pj_baseinfo, pj_phase and tk_baseinfo statement here skips rows whose
 * delflag is 1.
 */
public class FlowManageDAO {
	private ILogger log = LoggerManager.getInstance().create(FlowManageDAO.class.getName());	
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
		ProjectStatusVO ret = new ProjectStatusVO();
		StringBuffer strsql = new StringBuffer();
		// This stays -1 when the project row is missing or deleted. The second query then looks
		// for projectsetid -1, and the returned object keeps its default fields.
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
		// Lists every status in the same status set, so the caller can offer the possible states
		// next to the current one.
		strsql2.append("select projectstatusid, statusname, description");
		strsql2.append(" from cfg_projectstatus");
		strsql2.append(" where projectsetid = " + projectstatusid);
		log.debug(strsql2);
		ResultSet rs2 = null;
		try {
			rs2 = dbm.read(strsql2.toString());
			while (rs2.next()) {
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
		Date dt = Calendar.getInstance().getTime();
		StringBuffer strsql = new StringBuffer();
		strsql.append("update pj_baseinfo set ");
		// statcol is placed into the SQL as a column name. The callers here pass only
		// "currentstatus" or "forecaststatus".
		strsql.append(" " + statcol + " = " + statcode);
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
		// Always returns true. A failed update surfaces as the rethrown SQLException instead.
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
		Date dt = Calendar.getInstance().getTime();
		StringBuffer strsql = new StringBuffer();
		strsql.append("update pj_baseinfo set ");
		// Clearing forecaststatus to 0 lets chgProjectStat accept a new forecast.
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
		StringBuffer strsql=new StringBuffer();
		List ret = new ArrayList();
		Date dt = Calendar.getInstance().getTime();
		//查询当前项目状态是项目还是项目群|或是日常运作
		String projectstatusid = dbm.executeQueryString("select type from pj_baseinfo where projectid='"+projectid+"'");
		//如果是项目群
		if(projectstatusid.equals("0")){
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
			strsql.append("SELECT distinct cfg_status.projectstatusid ")
			 	 .append(" FROM cfg_processtype cfg, cfg_procconvert cfg_proc,cfg_projectstatus cfg_status ")
			 	 .append(" WHERE (cfg.TYPE = cfg_proc.TYPE) and cfg_proc.objectname=cfg_status.STATUSNAME ")
			 	 .append(" and cfg_proc.TYPENAME='日常运作状态切换'")
				 .append(" and cfg.type='" + type + "'")
				 .append(" and cfg_status.type='4'");
		}
		//要判断是阶段还是工程.如果阶段不为 0,那么 strsql执行的是更改阶段状态的语句.
		if(phaseid!=0){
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
			newstatusName = dbm.executeQueryString(strsql.toString());
		} catch (Exception e1) {
			throw e1;
		}
		
		// 增加项目流程状态
		try{
			// This insert runs at once, not through the returned list. Any failure is only logged,
			// so the status change still goes ahead without its history row.
			if(phaseid==0&&newstatusName!=null){
				dbm.insert("insert into pj_processstatus (projectid,currentstatus,startdate) values ('"
						+projectid+"','"+newstatusName+"',"+DateUtil.convertDate(DateUtil2.toString(dt, true))+")");
			}
		}catch(Exception s){
			log.error("记录系统操作状态时错误");
		}
		
		StringBuffer strsql2 = new StringBuffer();
		
		// The returned list holds at most this one statement. It is empty when the lookup gave
		// null, and the caller adds it to its batch.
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
			// Phases with 未启动 or 未提交 get approval and phase status "0", and every other name gets
			// "1".
			if (newstatusName.equals("未启动")||newstatusName.equals("未提交"))
				status="0";
			else
				status="1";
			
			// The LIKE on the phase's own sequencekey plus '%' updates that phase and every phase
			// whose key starts with it.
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
			if (rs.next()) {
				// A status with ifworkflow 0 takes the caller's forecast flag, and any other
				// status is confirmed at once. An existing forecaststatus above 0 overrides both
				// with -1, so a second forecast is refused until cancelProjectStat clears it. With
				// no matching row, ret stays 0 and the status is confirmed.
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
		// A zero forecastflg always confirms, even over the -1 above. For example, ifworkflow 0,
		// forecastflg 2 and forecaststatus 0 give 2, which writes forecaststatus. The same call
		// with forecaststatus 5 gives -1 and writes nothing.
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
		ProjectProcessVO ret = null;
		// A positive processtype takes priority over the ids. Otherwise exactly one id pattern
		// must match: project alone, project with phase, or contract alone. Any other combination
		// throws below.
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
		strsql.append("select A.departmentid, A.departmentname, B.processtemplateid, B.processname, B.type, B.description, B.approvaltype ");
		if (projectid != 0 && contractid == 0) {
			strsql.append(" from dpt_department  A, cfg_process  B, pj_baseinfo  C, dpt_department  D");
		} else if (projectid == 0 && contractid != 0) {
			strsql.append(" from dpt_department  A, cfg_process  B, fin_cbs_baseinfo  C, dpt_department  D");
		}
		// Together with the substr test, this matches every department whose sequencekey is a
		// prefix of the owning department's key. That is the owning department and all its
		// ancestors. For example, D key "0102" matches A keys "01" and "0102".
		strsql.append(" where length(A.sequencekey) <= length(D.sequencekey)");
		strsql.append(" and B.delflag <> 1");
		strsql.append(" and substr(D.sequencekey, 1, length(A.sequencekey)) = A.sequencekey");
		strsql.append(" and B.departmentid = A.departmentid");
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
		if (processtype < 0) {
			strsql.append(" B.type,");
		}
		// DESC puts the nearest department first, and when processtype is below 0 the rows are
		// first grouped by type.
		strsql.append(" A.sequencekey DESC");
		log.debug(strsql);
		ResultSet rs = null;
		try {
			rs = dbm.read(strsql.toString());
			while (rs.next()) {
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
		// Each rownum=1 subquery takes a single row. When several rows match, which one is
		// returned is not fixed.
		strsql2.append("select projectcode,projectname, (select b.departmentname from dpt_department b where b.departmentid=a.departmentid) departmentname")
				.append(",(select c.modifydate from pj_managecloseform c where c.projectid=a.projectid and rownum=1) closedate,")
				.append("(select d.feesum from pj_contractaccount d,pj_contract e where e.contracttype=0 and d.contractid=e.contractid and e.projectid=a.projectid and d.accountid='1' and rownum=1) contractfee,")
				.append("(select d.feesum from pj_contractaccount d,pj_contract e where e.contracttype=0 and d.contractid=e.contractid and e.projectid=a.projectid and d.accountid='43' and rownum=1) salefee")
				.append(" from pj_baseinfo a where projectid='"+projectid+"'");
		
		Hashtable ht;
		// If several rows come back, the last one wins. For a contract-only call projectid is 0,
		// so normally no row matches and these fields keep the values set by the constructor.
		Enumeration en = dbm.executeQueryVector3(strsql2.toString()).elements();
		while (en.hasMoreElements()) {
			ht = (Hashtable) en.nextElement();
			ret.projectCode=(String) ht.get("PROJECTCODE");
			ret.projectName=(String) ht.get("PROJECTNAME");
			ret.departmentName=(String) ht.get("DEPARTMENTNAME");
			ret.manageCloseDate=(String) ht.get("CLOSEDATE");
			ret.contractsum=(String) ht.get("CONTRACTFEE");
			// costCenter is always reset to an empty string here.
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
				// fixworkflow 0 means the flow still has steps, so ret 1 takes the else branch and
				// returns approvaltype. With no cfg_process row, ret stays 0 and processtype stays
				// -1, so the flow is treated as finished.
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
			// Finishing statements, status changes and system messages are gathered into one list
			// and run together in a single executeBatch at the end. Only the pj_processstatus
			// insert in finishProjectStat runs earlier.
			List sqllist = new ArrayList();
			// 完成处理
			if (projectid != 0 && phaseid == 0 && contractid == 0
					) { // 项目或工程
				sqllist = this.finishProcess(processtype, ownerid, projectid,
						processtemplateid, true, 0L);
				sqllist.addAll(this.finishProjectStat(processtype, ownerid,
						projectid, phaseid));
			} else if (projectid != 0 && phaseid != 0 && contractid == 0
					) { // 阶段
				sqllist = this.finishProjectStat(processtype, ownerid,
						projectid, phaseid);
			} else if (projectid == 0 && phaseid == 0 && contractid != 0
					) { // 对应项
				sqllist = this.finishProcess(processtype, ownerid, projectid,
						processtemplateid, true, contractid);
			}
			
			
			
			  //系统消息 
			  String sql=
			  "select distinct processname statusname from cfg_process cfg where processtemplateid='"
			  +processtemplateid+"'"; 
			  String flowName = dbm.executeQueryString(sql);
			  
			  Hashtable param=new Hashtable(); 
			  param.put("流程", flowName);
			  
			  List liSystem=new ArrayList();
			  if(projectid!=0&&phaseid==0&&contractid==0){
				  
				  param.put("流程关联对象",dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectid+"'")); 
				  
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
			// An unfinished flow returns its approval type, and nothing is written.
			ret = approvaltype;
		}
		return ret;
	}

	/**
	 * Builds, without running, the first baseline: the first and base dates are both copied from
	 * the plan dates.
	 */
	private String getPjbaseinfoSQL(long projectid, int ownerid) throws Exception {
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

	/**
	 * Builds a re-baseline statement. The previous dates take the old base values before base is
	 * overwritten with plan. This works because every right-hand side in one SET reads the row as
	 * it was before the update.
	 */
	private String getPjbaseinfo2SQL(long projectid, int ownerid)
			throws Exception {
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

	/**
	 * The same first baseline for all of the project's phases.
	 */
	private String getPjPhaseSQL(long projectid, int ownerid) throws Exception {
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

	/**
	 * The same re-baseline for all of the project's phases, keeping the old base dates in
	 * previous.
	 */
	private String getPjPhase2SQL(long projectid, int ownerid) throws Exception {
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

	/**
	 * The first baseline for the project's tasks, also copying workload and duration from plan.
	 */
	private String getTkbaseinfoSQL(long projectid, int ownerid) throws Exception {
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

	/**
	 * The task re-baseline, moving base dates, workload and duration into previous before
	 * overwriting them from plan.
	 */
	private String getTkbaseinfo2SQL(long projectid, int ownerid)
			throws Exception {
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

}
