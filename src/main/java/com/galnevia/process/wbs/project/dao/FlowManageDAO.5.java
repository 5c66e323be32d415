package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.project.vo.ApprovalInfoVO;
import com.galnevia.process.wbs.project.vo.OperInfoVO;
import com.galnevia.process.wbs.project.vo.ProcessInfoTableVO;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FlowManageDAO {
    private ILogger log = LoggerManager.getInstance().create(FlowManageDAO
            .class.getName());
    private DBManager dbm;

    /**
     *根据登陆用户和项目ID取得流程列表(所有流程)
     * @param userid:登陆用户ID
     * @param projectid: 项目ID(合同)
     * @param projectphaseid : 项目阶段ID(合同)
     * @param contractid : 合同ID
     */
    public ArrayList getWorkFlow(int userid, long projectid,
                                 long projectphaseid, long contractid) throws Exception {
        // Builds the list in two passes: type 5 flows first, then type 1, each pass newest
        // workflowdate first. The project and phase filter applies when both IDs are non-zero.
        // contractid is used only when both are zero.
        ArrayList flowAryList = new ArrayList();
        StringBuffer sb1 = new StringBuffer();
        // The //n markers count columns from 0, while JDBC getters count from 1, so marker 7 (the
        // user name) is read with getString(8).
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
        // Only the approval row of the current step is joined, so approvaluserid is that step's
        // approver.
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
                // With projectid 0, the contract ID is stored in the projectid field.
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
                // An approved flow whose step pointer has passed the last step is shown as status
                // 6: stepnum 3, curstep 4 and status 2 give 6.
                if(projectProcessTableVO.curstep > projectProcessTableVO.stepnum && projectProcessTableVO.status == 2){
                    projectProcessTableVO.status = 6;
                }
                projectProcessTableVO.firstUserID = rs1.getInt(9);
                java.sql.Timestamp sd = rs1.getTimestamp(10);
                // A missing workflowdate is shown as an empty start date.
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
        // For type 1 flows, this column is the logged-in user's ID when they hold any approval row
        // in the flow, otherwise 0. DISTINCT collapses several rows for the same user into one
        // value.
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
        // Returns the approval steps of the flow in sequence order, skipping rows with delflag 1,
        // followed by its audit trail newest first.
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
     // Records one approver's decision on step sequenceNumber of a flow and returns true when this
     // decision completes it. Going by the audit texts below, status 2 approves and 3 rejects.
     // Lookups run immediately, but all writes wait for the single batch at the end.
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
         while (rs1.next()) {
             // Only approving (2) at the last step finishes the flow: currentstep 3 with stepnum 3
             // sets isFinished, and currentstep 2 does not. If the join returns several rows, the
             // last row's type and approvaltype win. If it returns none, approvalType stays 5.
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
 // Type 1 flows never finish through this method, whichever step was approved.
 if(approvalType == 1){
     isFinished = false;
 }

 // For approval type 1, a rejection (3) is stored as status 2 and marked with reJectFlg. The step
 // row gets 2 and the audit row still says '拒绝', and the message path taken below is the
 // not-finished one, not the rejection one.
 int reJectFlg = 0;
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
    sb3.append(" where processid = " + processid + " and projectid = " + projectid + " and sequencenumber = " + sequenceNumber);
    // For type 1, only the caller's own row at this sequence number is updated. For type 5, every
    // row at that sequence number is.
    if(approvalType == 1){
        sb3.append(" and approvaluserid = "+userid);
    }
    log.debug(sb3);
    fleSqlAry.add(sb3.toString());
    // Reassigning the next approver rewrites the row at sequenceNumber+1 (approving step 2
    // rewrites step 3) and leaves its own audit row.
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
        // Single quotes are doubled so the remark stays inside the SQL literal. A null remark is
        // concatenated as the text null.
        sb10.append(" ,'" + (remark == null ? null : remark.replace("'", "''")) + "'");
        sb10.append(", '更换下一审批人'");
        sb10.append(")");
        log.debug(sb10);
        fleSqlAry.add(sb10.toString());
    }
    StringBuffer sb5 = new StringBuffer();
    // A finished flow is marked 6, not 2. The step pointer moves only for type 5 approvals:
    // approving sequence 2 sets currentstep to 3.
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
    // '批准' is written for approvals that are not converted rejections. '拒绝' is written for status
    // 3 and for type 1 rejections turned into 2.
    if((status == 2 && approvalType == 5) || (status == 2 && approvalType == 1 && reJectFlg == 0)) {
        sb6.append(", '批准'");
    } else if ((status == 2 && reJectFlg == 1) ||status == 3) {
        sb6.append(", '拒绝'");
    }
    sb6.append(")");
    log.debug(sb6);
    fleSqlAry.add(sb6.toString());
    List stridlst = new ArrayList();	//状态项目ID
         if (isFinished) {
             stridlst .addAll(	finishProjectStat(processType, userid, projectid, 0));
             stridlst.addAll(finishProcess(processType, userid, projectid, processid, false,0));
            }
         // The rejection notice uses message template 66 and goes out with the user recorded on
         // pj_process as sender, or "0" when that is null.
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
         	// The list returned here joins the batch only for type 5 flows, and the same holds in
         	// the two branches below.
         	List lstorg = new SystemMsgManager().addSystemMsg(dbm, 0, "流程",66,0, projectid,0,0,sender, httable);
         	//为审核发送消息
         	if (approvalType==5)
         		stridlst.addAll(lstorg);
        }
         // When the flow finishes, the notice uses the flow's own processtemplateid instead of 66.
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
        // Every update and insert built above, plus the statements returned by finishProjectStat,
        // finishProcess and addSystemMsg, runs in this single executeBatch. The lookups made
        // earlier with executeQueryString and executeQueryInt therefore see the rows as they were
        // before this approval.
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
        // Ends a flow regardless of its steps, with 4 as forced approval and 5 as forced
        // rejection. Only status 4 with a matching process row returns true and adds the finishing
        // statements.
        boolean isFinished = false;
        int processType = 0;
        // The audit row is stamped with the flow's current step. If no process row matches, 1 is
        // used.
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
        // Forced approval notifies with the flow's template and forced rejection with template 66.
        // Any other status sends nothing. Unlike approvalProcess, the message statements always
        // join the batch.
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

}
