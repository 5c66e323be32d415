package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class FlowManageDAO {
	private ILogger log = LoggerManager.getInstance().create(
			FlowManageDAO.class.getName());

	private DBManager dbm;

	public int startNewPhaseApprovalProcess(int userId, long projectId,
			long phaseId, String remark, ArrayList approvalList,
			long processTemplateId, HashMap hmap, long contractId)
			throws Exception {
		// 转义单引号，防止备注破坏SQL语句
		if (remark != null) {
			remark = remark.replace("'", "''");
		}
		int status = 1;
		Date dt = DateUtil.getToday().getTime();
		List lstSql = new ArrayList();
		long processId = new UIDGenerator().getNewID(dbm, "pjprocessid");
		StringBuffer sBuf = new StringBuffer();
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
		boolean isFinished = false;
		// 构成SQL，判断是不是最后一步，如果是，流程结束
		long phaseId = -1;
		String processname = "";
		int approvaltype = 5;
		StringBuffer sBuf = new StringBuffer();
		if (projectId != 0 && contractId == 0) {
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
							" and cfg_proc.type=cfg.type and (cfg_proc.TYPENAME='阶段状态切换' or cfg_proc.TYPENAME='交付物状态切换')")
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
			String nextuserid = dbm
					.executeQueryString("select pa.approvaluserid from pj_process pj,pj_approvalinfo  pa where pj.processid=pa.processid and pj.CURRENTSTEP+1=pa.SEQUENCENUMBER and pj.processid='"
							+ processId + "'");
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

}
