package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds the SQL for starting and restarting approval processes and submits it through
 * dbm.executeBatch as one list per call.
 */
public class FlowManageDAO {

	private ILogger log = com.galnevia.business.logger.LoggerManager
			.getInstance().create(FlowManageDAO.class.getName());

	/**
	 * Every method reads and writes through dbm, so it must be set before any of them is called.
	 */
	private DBManager dbm;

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
		int result = 1;
		// 转义单引号, 防止SQL注入
		String quotedRemark = remark == null ? null : remark.replace("'", "''");
		Date d = DateUtil.getToday().getTime();
		List sqlList = new ArrayList();
		UIDGenerator uidGenerator = new UIDGenerator();
		// The id is fetched first because the process row, approval rows, audit entry and file
		// statements all reference it.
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
		// stepnum is the number of approvers and currentstep starts at 1; three approvers give
		// stepnum 3.
		sb.append(", " + approverIds.size());
		sb.append(","+DateUtil.convertDate(new Date()));
		sb.append(")");
		log.debug(sb);
		sqlList.add(sb.toString());
		for (int i = 0; i < approverIds.size(); i++) {
			// save processInfo
			int stepNumber = i + 1;
			// Each element must be an Integer; anything else throws ClassCastException while the
			// list is still being built.
			int approverId = (Integer) approverIds.get(i);
			StringBuffer sb2 = new StringBuffer();
			sb2
					.append("insert into pj_approvalinfo(APPROVALID, PROJECTID, PHASEID,ACTIONDATE, STATUS, REMARK,APPROVALUSERID, MODIFYDATE, MODIFYPERSON,DELFLAG, STEPNAME, SEQUENCENUMBER,PROCESSID)");
			// Approver i is bound to the template step with sequencenumber i + 1, e.g. the second
			// id gets step 2. If the template has no active row for that step, the select inserts
			// nothing and that approver gets no approval row.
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
		// Step 0 marks the start entry in the audit history, ahead of any approval step.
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
			if (sfStr.toString() != null && !sfStr.toString().equals("")) {
				sqlList.add(sfStr.toString());
			}

			// 删除上传文件记录
			String[] systemFileName = (String[]) file.get("systemFileName");
			// The delete is queued ahead of the inserts from fileInfoList, so within the batch it
			// comes before them.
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
		// These lookups run immediately and only read; their results fill the message parameters.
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
		// Message statements are appended last so they go in the same batch as the process rows.
		sqlList.addAll(sm.addSystemMsg(dbm,0, "流程", 66, 0L, projectId, 0L, 0L, managUserid,parameter));
		try {
			// None of the statements in sqlList reaches the database before this call, so a
			// failure while building the list leaves them all unwritten.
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
			// Only the last row read is kept, and the query has no ordering, so with several
			// template steps the database decides which one wins. With no rows, id 0 and an empty
			// remark and step name are used.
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
		int result = 1;
		int currentStep = 1;
		// 转义单引号, 防止SQL注入
		String quotedRemark = remark == null ? null : remark.replace("'", "''");
		StringBuffer sb1=new StringBuffer();
		// This update runs at once, outside the batch, so the read below sees currentstep 1 and
		// the approver query near the end picks the step-1 row; the batched update further down
		// only runs at the end.
		sb1.append("update pj_process set currentstep='1' where processid='"+processId+"' and projectid='"+projectId+"'");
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
		sb1202.append("update pj_process set processstatus = 1, currentstep = 1");
		sb1202.append(" where processid = " + processId
				+ " and projectid = " + projectId);
		log.debug(sb1202);
		sqlList.add(sb1202.toString());
		// Rows are matched by sequencenumber i + 1 and updated in place. An approver beyond the
		// existing steps matches nothing, and stepnum is left as it was.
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
		// stepid is the step read above, which the immediate update has just set to 1 when the
		// process row exists.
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
		// Picks the approver whose sequencenumber equals the process's current step.
		String sql2="select pa.approvaluserid from pj_process pj,pj_approvalinfo  pa where pj.processid=pa.processid and pj.CURRENTSTEP=pa.SEQUENCENUMBER and pj.processid='"+processId+"'";
		String managUserid= dbm.executeQueryString(sql2);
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
		int result = 1;
		int currentStep = 1;
		// 转义单引号, 防止SQL注入
		String quotedRemark = remark == null ? null : remark.replace("'", "''");
		StringBuffer sb1=new StringBuffer();
		// Exactly one of projectId and contractId is expected to be nonzero. A nonzero projectId
		// with contractId 0 selects the project-phase rows, and projectId 0 with a nonzero
		// contractId selects the contract rows. Every filter and message below branches on the
		// same test.
		if(projectId!=0&&contractId==0){
		// This runs at once, outside the batch, so the read below and the approver query near the
		// end both see currentstep 1.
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
			if(projectId!=0&&contractId==0){
			sb1101.append(" and projectid = " + projectId);
			// Approval rows carry the phase in phaseid, while the process row uses projectphaseid.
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
		if(managUserid==null){
			managUserid="0";
		}
		Hashtable parameter = new Hashtable();
		dbm.executeQueryInt("select processtemplateid from pj_process where processid='"+processId+"'");
		
		parameter.put("流程",statusName);
		// In project mode the message names the phase and carries projectPhaseId and projectId. In
		// contract mode it names the contract and carries only contractId.
		if(projectId!=0&&contractId==0){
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

}
