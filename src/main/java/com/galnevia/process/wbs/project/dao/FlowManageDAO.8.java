package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.project.vo.ApprovalInfoVO;
import com.galnevia.process.wbs.project.vo.AuditFormVO;
import com.galnevia.process.wbs.project.vo.ChangeFormVO;
import com.galnevia.process.wbs.project.vo.FinanceCloseFormVO;
import com.galnevia.process.wbs.project.vo.ManageCloseFormVO;
import com.galnevia.process.wbs.project.vo.MilestoneTrendGraphVO;
import com.galnevia.process.wbs.project.vo.ProposalFormVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * <p>Title:流程管理数据访问类 </p>
 * <p>Description: 流程管理</p>
 */
public class FlowManageDAO {

    private DBManager dbm;
    private ILogger log = LoggerManager.getInstance().create(FlowManageDAO.class.getName());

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
        // Returns true only when processStatus is 4 and the process row was found; the caller uses
        // this to know the phase or contract flow was closed.
        boolean isFinishPhase = false;
        int currentStep = 1;
        long phaseID = -1;
        String sequenceKey = "";

        StringBuffer buffer = new StringBuffer();
        // Exactly one of projectID and contractID must be nonzero. Project mode is projectID != 0
        // with contractID == 0, contract mode is the reverse, and every later branch in this
        // method repeats the same test. With both zero or both nonzero, no query text is built
        // here.
        if (projectID != 0 && contractID == 0) {
            buffer.append(
                    "select A.currentstep, A.stepnum, A.projectphaseid, B.sequencekey");
            buffer.append(" from pj_process  A, pj_phase  B");
            buffer.append(" where A.processid = " + processID);
            buffer.append(" and A.projectid = " + projectID);
            buffer.append(" and B.phaseid = A.projectphaseid");
        } else if (projectID == 0 && contractID != 0) {
            // Column 3 is contractid in this branch, so phaseID ends up holding the contract id.
            // It is read again only in project mode.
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
            // If no row matches, currentStep stays 1, phaseID stays -1, sequenceKey stays empty
            // and isFinishPhase stays false. If several rows match, the last one wins.
            while (rs.next()) {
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

        // Every write below is collected into this list and sent in a single executeBatch call at
        // the end. Nothing is written to the database before that call.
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
        // The audit row is stamped with the step the process is on now, or 1 when no row was read.
        insertProcessAuditTb.append(" , " + currentStep); //stepid
        // Today's date goes through DateUtil2.toString and then DateUtil.convertDate. The result
        // is appended unquoted, so it must already be a complete SQL date value.
        insertProcessAuditTb.append(" ," +
                                    DateUtil.convertDate(DateUtil2.toString(DateUtil.
                getToday().getTime(), true)) + ""); //optdate
        insertProcessAuditTb.append(" , " + userID); //optperson
        insertProcessAuditTb.append(" ," + "'" + (remark == null ? null : remark.replace("'", "''")) + "'"); //remark
        // processStatus is expected to be 4 (force approve) or 5 (force reject). Only these two
        // append the opt value that fills the last column.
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
                // Finds the object name configured for the phase or deliverable status switch of
                // this process's template. It is used to choose the status passed on when the
                // phase is finished.
                processBuffer.append(
                        " and cfg_proc.type=cfg.type and (cfg_proc.TYPENAME='阶段状态切换' or cfg_proc.TYPENAME='交付物状态切换')").append(
                        " and pj.processid='" + processID + "'");
            String processName = dbm.executeQueryString(processBuffer.
                    toString());
            if (processName != null) {
                String processStatuss = "";
                // The names 未启动 and 未提交 map to 0 and any other name maps to 1. For example, 未提交
                // passes 0 and 已提交 passes 1.
                if (processName.equals("未启动") || processName.equals("未提交")) {
                    processStatuss = 0 + "";
                } else {
                    processStatuss = 1 + "";
                }
                // The returned statements join the same batch, so closing the phase commits
                // together with the status update and the audit row.
                sql.addAll(finishPhaseWorkflow(projectID,
                                               new Integer(processStatuss).
                                               intValue(), sequenceKey));
            }

        } else if (isFinishPhase && projectID == 0 && contractID != 0) {
            //查找对应流程是什么流程
			String processName = dbm.executeQueryString(
	            "select cfg_.type from pj_process pj_,cfg_process cfg_ where pj_.processid='"+processID+"' and pj_.processtemplateid=cfg_.processtemplateid");
			// In contract mode the template type must be numeric text. Otherwise new Integer
			// throws NumberFormatException before anything is written.
			if(processName!=null){
				sql.addAll(
						this.finishProcess(new Integer(processName).intValue(),
								userID, projectID, processID,true,contractID));
			}
        }

        String phasename = "";
        Hashtable h = new Hashtable();
        List l = new ArrayList();
		// The system message is built separately for project and contract mode. When processStatus
		// is neither 4 nor 5, l stays empty and no message statements are added.
		if (projectID != 0 && contractID == 0) {
			String phaseSql = "select distinct processname phasename from pj_process pj,cfg_process cfg where pj.processtemplateid=cfg.PROCESSTEMPLATEID and processid='" +processID+ "' and projectid='"+projectID+"' and projectphaseid='"+phaseID+"'";
            phasename = dbm.executeQueryString(phaseSql);
            // A suffix marks the forced outcome, e.g. 设计阶段 becomes "设计阶段 （强制批准）".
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
            // When the process has no userid, "0" is passed as the message owner.
            if (userid == null)userid = "0";

            //系统消息

            //取得原阶段名称--------------------------------------------------------

            String phase = dbm.executeQueryString(
                    "select phasename from pj_phase where phaseid='" + phaseID +
                    "'");
			
			// Approval sends the message under the process's own template id. Rejection always
			// passes template 66 instead.
			int templateid=dbm.executeQueryInt("select processtemplateid from pj_process where processid='"+processID+"'");
			
            // The message placeholders 流程关联对象 and 流程 get the phase name and the suffixed process
            // name.
            h.put("流程关联对象", phase);
            h.put("流程", phasename);
            SystemMsgManager systemMsgManager = new SystemMsgManager();
            if (processStatus == 4) {
				l = systemMsgManager.addSystemMsg(dbm, 0, "流程", templateid, phaseID, projectID, 0, 0, userid, h);
			} else if (processStatus == 5) {
				l = systemMsgManager.addSystemMsg(dbm, 0, "流程", 66, phaseID, projectID, 0, 0, userid, h);
			}
			sql.addAll(l);
		} else if (projectID == 0 && contractID != 0) {
			// Contract mode matches the process by contractid only, with no phase filter.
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
            // Any failure here is logged and rethrown. Whatever executeBatch had already done is
            // up to DBManager.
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
		// fixperson defaults to true. If no approval row exists for the next sequence number, the
		// caller gets this default with the other fields untouched.
		charger.fixperson=true;
		// 查询相关信息的SQL
		StringBuffer buffer = new StringBuffer();
		// The lookup targets the approver after the given one, e.g. sequenceNumber 2 reads
		// sequence 3.
		int nextSequenceNumber = sequenceNumber + 1;
		if (projectID != 0 && contractID == 0) {
			buffer
					.append("select A.approvaluserid, NVL((select username from org_userinfo where userid = A.approvaluserid), ''), C.fixperson,B.userID");
			buffer
					.append(" from pj_approvalinfo  A,cfg_approval B, cfg_process  C, pj_process  D,pj_phase E");
			buffer.append(" where A.processid = " + processID);
			buffer.append(" and A.projectid = " + projectID);
			buffer.append(" and A.sequencenumber = " + nextSequenceNumber);
			// cfg_approval rows with delFlag other than 0 are ignored, so a deleted step yields no
			// next approver.
			buffer.append(" and B.processTemplateID = D.processTemplateID and B.sequencenumber = A.sequencenumber and B.delFlag = 0");
			buffer.append(" and D.processid = A.processid");
			buffer.append(" and C.processtemplateid = D.processtemplateid");
			buffer.append(" and E.phaseid = D.projectphaseid");
		} else if (projectID == 0 && contractID != 0) {
			buffer.append("select A.approvaluserid, NVL((select username from org_userinfo where userid = A.approvaluserid), ''), C.fixperson,B.userID");
			buffer.append(" from pj_approvalinfo  A,cfg_approval B, cfg_process  C, pj_process  D,fin_cbs_baseinfo E");
			buffer.append(" where A.processid = " + processID);
			// Contract mode filters the contract on the process row D rather than on A. The join
			// to E also requires a matching fin_cbs_baseinfo row.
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
				// A nonzero configured userID on the approval step forces fixperson to true.
				// Otherwise fixperson is true only when the template's fixperson column is 0. For
				// example, userID 0 and fixperson 1 gives false.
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

        // categories must not be null. Empty entries are skipped and single quotes are doubled, so
        // "A,,B'C" becomes " and B.phasename not in ('A','B''C')". An empty string adds no filter.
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
            // The filter names alias B, so both queries below must keep pj_phase aliased as B.
            categoriesSQLSub = " and B.phasename not in (" + categoriesSQLSub +
                               ")";
        }
        buffer.append(
                "select DISTINCT A.milestoneid, B.phasename, A.forecastdate, A.actualdate, A.modifydate,B.sequencekey ");
        buffer.append(" from pj_milestonetrend  A, pj_phase  B");
        buffer.append(" where A.projectid = " + projectID + categoriesSQLSub);
        // Only rows with phaseorstep '3' and delflag 0 are read, and the trend rows are ordered by
        // phase sequence and then by modify date.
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
        buffer2.append(
                "select DISTINCT B.phaseid, B.phasename, B.planstartdate, B.actualstartdate, B.modifydate,B.sequencekey");
        buffer2.append(" from pj_phase  B ");
        // The same phase-name exclusion applies to the planned rows, so both series leave out the
        // same phases.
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
        boolean hasSameLXWorkflow = false;
        // 查询相关信息的SQL
        StringBuffer buffer = new StringBuffer();
        // Counts every type 1 process of the project whatever its status, so any earlier one
        // counts as a duplicate.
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
        // Only type 2 processes in status 0, 1, 3 or 5, or in status 2 with currentstep not past
        // stepnum, count. Status 4, and status 2 past the last step, do not block a new one.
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
        boolean hasSameWorkflow = false;
        // An unknown template id leaves type at 0, and any type other than 1 or 2 returns false.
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
	
	/**
	 * Builds one insert for the form selected by map entry applyType. applyType must not be null.
	 * Types other than 515 to 519 return an empty buffer.
	 */
	public StringBuffer getInsertSql(DBManager dbManager, HashMap map, long processID) throws Exception{
     StringBuffer buffer = new StringBuffer();
     try{
        String applyType = (String)map.get("applyType");

        if(applyType.equals("515")){
          // Each apply type reads its form from its own map key, here proposalFormVO. A missing
          // entry fails on the first getter and is rethrown below.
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
          // Text values go in single quotes through escapeLiteral. Numbers are appended bare, and
          // dates go through DateUtil.convertDate.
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
          // finalreport, closedoc, sourceprograme and productintroduce are always written as '0',
          // whatever the form holds.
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
        // Rethrown as a plain Exception that carries only the message, so callers cannot tell the
        // original exception type.
        throw new Exception(e.getMessage());
      }
    }

    /**
     * Doubles single quotes, e.g. a'b becomes a''b. A null value becomes the text null through
     * String.valueOf.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

}
