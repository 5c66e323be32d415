package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.project.vo.ApprovalInfoVO;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 对审批流程的管理
 */
public class FlowManageDAO {

	private DBManager dbm;
	private ILogger log = LoggerManager.getInstance().create(FlowManageDAO.class.getName());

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
		// Returns true whenever the finished-process check passes. Failures surface only as
		// exceptions.
		boolean flag = false;

		flag = true;

		//判断当前流程
		boolean bLastStep = false;
		// This is the step recorded in the audit row. When several rows match, the last row read
		// wins.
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
				// A finished process is one whose current step has reached its step count and
				// whose status is 6. Any such row makes the reset refuse and return false before
				// anything is written. With no matching row, currentstep stays 1 and the batch
				// still runs.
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
		sqlProcess.append(" , " + currentstep);
		sqlProcess.append(" ," + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)));
		sqlProcess.append(" , " + usrid);
		// Single quotes are doubled to keep the remark inside its SQL literal. A null remark is
		// written as the quoted text null.
		sqlProcess.append(" ,'" + (remark == null ? null : remark.replace("'", "''")) + "'");
		sqlProcess.append(", '重置'");
		sqlProcess.append(")");
		log.debug(sqlProcess);
		sqlList.add(sqlProcess.toString());

		try {
			// Process reset, detail reset and audit insert are sent together, in this order, as
			// one batch.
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
		boolean flag = false;

		flag = true;

		//判断当前流程
		boolean bLastStep = false;
		int currentstep = 1;
		StringBuffer sbsql = new StringBuffer();
		sbsql.append("select A.currentstep, A.stepnum, A.processstatus");
		sbsql.append(" from pj_process  A");
		sbsql.append(" where A.processid = " + processId);
		// Scope comes from which id is nonzero. Project scope filters by project and phase.
		// Contract scope filters by contract, and this query also requires projectid 0.
		if(projectId!=0 && contractId==0){
			sbsql.append(" and A.projectid = " + projectId);
			sbsql.append(" and A.projectphaseid=" + phaseId);
		}else if(projectId==0 && contractId!=0){
			sbsql.append(" and A.projectid = " + projectId);
			sbsql.append(" and A.contractid=" + contractId);
		}
		
		log.debug(sbsql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sbsql.toString());
			while (rs.next()) {
				currentstep = rs.getInt(1);
				// This is the same finished-process rule as resetapprovalProcess: step count
				// reached and status 6 blocks the reset.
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
			// pj_process names the phase column projectphaseid, while pj_approvalinfo below calls
			// it phaseid.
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
		ProjectProcessTableVO proVo = getWorkFlowByProjectProc(usrid, processId, 1);

		// Deletion is allowed only for these statuses. Any other status returns false and nothing
		// is deleted.
		if (proVo.status == 0 || proVo.status == 4 || proVo.status == 5 || proVo.status == 6) {
			//待审核, 已拒绝或者撤消, 重置,已经结束
			flag = true;
			//支持删除,删除工作流,工作流详细
			List sqlList = new ArrayList();

			StringBuffer sqlProcess = new StringBuffer();
			// The process row and its approval details are removed in one batch, with the process
			// row queued first.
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
		ProjectProcessTableVO proVo = getWorkFlowByPhaseProc(usrid, processId, 1);

		if (proVo.status == 0 || proVo.status == 4 || proVo.status == 5 || proVo.status == 6) {
			//待审核, 已拒绝或者撤消, 重置,已经结束
			flag = true;
			//支持删除,删除工作流,工作流详细
			List sqlList = new ArrayList();

			StringBuffer sqlProcess = new StringBuffer();
			sqlProcess.append("delete from pj_process");
			// As in the phase reset, project scope matches project plus phase, and contract scope
			// matches contract alone.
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
		ApprovalInfoVO approvalinfoVo = new ApprovalInfoVO();
		// Stays true with default user fields when no row exists for that step, such as after the
		// last step.
		approvalinfoVo.fixperson = true;

		StringBuffer sqlBuffer = new StringBuffer();
		// This looks up the step after the given one. For example, currentstep 2 reads sequence
		// number 3.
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
				// A user preset on the template step makes the approver fixed. Otherwise the
				// approver is fixed only when cfg_process.fixperson is 0. With several rows, the
				// last one wins.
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
		ArrayList approvalinfoVoList = new ArrayList();
		ApprovalInfoVO approvalinfoVo = null;

		StringBuffer sbsql = new StringBuffer();
		sbsql.append("select A.approvaltemplateid, D.sequencenumber, A.remark, D.approvaluserid, D.stepname, NVL((select username from org_userinfo where userid = D.approvaluserid), ''), F.fixperson, NVL((select description from org_userinfo where userid = D.approvaluserid), ''),A.userID");
		// The joined table C and the where clause depend on scope: pj_phase for project plus
		// phase, fin_cbs_baseinfo for contract. The following "and" clauses rely on one of these
		// branches having opened the where.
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
		// Rows come back in step order.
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
				// Here fixperson follows only the template step's userID (column 9). Unlike
				// getNextApprovalUser, it does not fall back to cfg_process.fixperson.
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
		ArrayList approvalinfoVoList = getPhaseProjectApprovalCfg(projectid, phaseId, processid, contractId);
		return approvalinfoVoList;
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
			// Only the last template row read is kept. Its id, remark and step name are copied
			// into every detail row below.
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
		// Taken once so all detail rows share the same modify date.
		Date dttime =  DateUtil.getToday().getTime();

		List sqlList = new ArrayList();

		//生成新的processid
		long processid = new UIDGenerator().getNewID(dbm,"pjprocessid");
		//插入工作流表
		StringBuffer sbsql0 = new StringBuffer();
		// Project scope needs both project and phase ids. Contract scope needs both to be 0. Phase
		// and contract ids are written as quoted literals.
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
			// The step count is the number of approvers passed in, duplicates included. For
			// example, three entries give stepnum 3.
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
			// j is reset on every pass, so each approver row is written with status 1 and sequence
			// number 1.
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
		// Step 0 with opt '发起' marks the start in the audit trail.
		sbsql2.append(" ,0");
		sbsql2.append(" ,"+DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
		sbsql2.append(" , "+usrid);
		sbsql2.append(" , '"+ (remark == null ? null : remark.replace("'", "''"))+"'");
		sbsql2.append(", '发起'");
		sbsql2.append(")");
		log.debug(sbsql2);
		sqlList.add(sbsql2.toString());

		try {
			// attachmentList must hold a String[] under "systemFileName" and a List under
			// "fileInfoList". The deleteFileInfoSql statement is queued ahead of the
			// addFileInfoSql ones. Any failure here is rethrown as a plain Exception carrying only
			// the message.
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
		// Removes duplicate approvers while keeping first-seen order. For example, ids 5, 7, 5
		// give ";5;7". An empty approver list gives "".
		List list = new ArrayList();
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
		// The keys of this table name the fields replaced in the message template.
		hsData.put("流程", processNamestr);
		
		if(projectid!=0&& phaseId!=0){
			String phaseNameSQL = "select phasename from pj_phase where phaseid='"+phaseId+"'";
			String phaseNamestr = dbm.executeQueryString(phaseNameSQL);
			
			hsData.put("流程关联对象", phaseNamestr);	
			// The message statements join the same batch, so they are sent with the process
			// inserts. Project scope passes phase and project ids, and contract scope passes only
			// the contract id.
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

		// Always 1 when no exception is thrown.
		return returnValue;
	}
}
