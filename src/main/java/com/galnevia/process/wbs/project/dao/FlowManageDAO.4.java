package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class FlowManageDAO
{
  private ILogger log = LoggerManager.getInstance().create(FlowManageDAO.class.getName());
  private DBManager dbm;

  public int restartJudgeProcess(int userid, long projectid, long pjprocessid, String userremark, ArrayList userIdList, HashMap map)
    throws Exception
  {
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
      // Only the last row read is kept, so with several approval templates the values of the final
      // row win. With no rows, stepnum stays 0 and remark and approvalname stay empty.
      while (rs.next())
      {
        remark = rs.getString(2);
        // The approvaltemplateid column is what ends up in the APPROVALID field of every inserted
        // approval row.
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
    // The process restarts at step 1 in status 1, and its step count becomes the number of
    // approvers, not the number of template steps.
    sb.append("update pj_process set processstatus = 1, currentstep = 1, stepnum = " + userIdList.size());
    sb.append(" where processid = " + pjprocessid + " and projectid = " + projectid);
    this.log.debug(sb);
    sqlArr.add(sb.toString());

    StringBuffer sb2 = new StringBuffer();
    // This delete is queued before the inserts, so the old approval rows are removed before the
    // new set is written in the same batch.
    sb2.append("delete from pj_approvalinfo");
    sb2.append(" where processid = " + pjprocessid + " and projectid = " + projectid);
    this.log.debug(sb2);
    sqlArr.add(sb2.toString());

    for (int i = 0; i < userIdList.size(); i++) {
      // Every approver gets sequence number 1, matching currentstep 1. All of them therefore match
      // the current step in getWorkFlow.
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
      // A null remark is written as the quoted text null, not as SQL NULL.
      sb3.append(" , '" + (remark == null ? null : remark.replace("'", "''")) + "'");
      sb3.append(" , " + approvaluserid);
      // currentTime is taken once, so all inserted approval rows share one modify date. The audit
      // row below reads the clock again.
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
      // Any failure while building the file statements is rethrown as a plain Exception carrying
      // only the message. The map must hold "systemFileName" and "fileInfoList", and the list must
      // be non-null.
      sqlArr.add(getUpdateSql(this.dbm, map, pjprocessid).toString());
      sqlArr.add(deleteFileInfoSql((String[])(String[])map.get("systemFileName"), pjprocessid).toString());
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
    // This builds a ';'-led list of distinct approver ids for the message. For example, [5, 7, 5]
    // gives ";5;7", and an empty list gives "".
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
    // Message statements go into the same list, so they run in the one batch with the process
    // changes.
    sqlArr.addAll(new SystemMsgManager().addSystemMsg(this.dbm, 0, "流程", 66, 0L, projectid, 0L, 0L, elseuserid, keyvalue));
    try
    {
      // Statements above are only collected. They run here in list order: process update, approval
      // delete, approval inserts, audit row, file statements, messages.
      this.dbm.executeBatch(sqlArr);
    } catch (Exception ex) {
      ex.printStackTrace();
      this.log.fatal(ex.getMessage());
      throw ex;
    }

    return ret;
  }

  /**
   * Phase or contract variant of restartJudgeProcess. Exactly one of projectid and contractid is
   * expected to be nonzero. The where clauses, the name lookup and the message are built only for
   * those two cases.
   */
  public int restartPhaseJudgeProcess(int userid, long projectid, long pjprocessid, String userremark, ArrayList userIdList, long phaseid, HashMap map, long contractid)
    throws Exception
  {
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
      // phaseid is written as a quoted literal. projectid and contractid are written unquoted, and
      // the one not in use goes in as 0.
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
      sqlArr.add(deleteFileInfoSql((String[])(String[])map.get("systemFileName"), pjprocessid).toString());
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

    // sql stays empty unless exactly one of projectid and contractid is nonzero.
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
    // The related-object name is the phase name for a project phase and the contract name for a
    // contract. Each case passes its own id in a different position of addSystemMsg.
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

  /**
   * Reads one approver row for the given sequence number. The projectid argument is compared with
   * D.processid, not with a project column.
   */
  private ProjectProcessTableVO getWorkFlowByProjectProc(int userid, long projectid, int sequencenumber) throws Exception {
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
      // When several rows match, the last one wins. With no rows, the default VO is returned.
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

    // A finished pass is reported as status 6. For example, status 2 with stepnum 3 and
    // currentstep 4 becomes 6.
    if ((ret.curstep > ret.stepnum) && (ret.status == 2))
    {
      ret.status = 6;
    }

    return ret;
  }

  private ProjectProcessTableVO getWorkFlowByPhaseProc(int userid, long projectid, int sequencenumber)
    throws Exception
  {
    ProjectProcessTableVO ret = new ProjectProcessTableVO();

    StringBuffer sb = new StringBuffer();
    // Process name and approval type are fixed here ('' and 5) instead of read from cfg_process,
    // so this query has no template join.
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

  /**
   * proctype 1 reads through cfg_process and proctype 2 without it. Any other value returns an
   * empty VO.
   */
  public ProjectProcessTableVO getWorkFlowByProc(int userid, long projectid, int sequencenumber, int proctype) throws Exception
  {
    ProjectProcessTableVO ret = null;
    if (proctype == 1)
      ret = getWorkFlowByProjectProc(userid, projectid, sequencenumber);
    else if (proctype == 2)
      ret = getWorkFlowByPhaseProc(userid, projectid, sequencenumber);
    else
      ret = new ProjectProcessTableVO();
    return ret;
  }

  /**
   * Returns three blocks in a fixed order, each sorted newest first by workflowdate. The first
   * holds running type-5 processes, the second type-5 processes in status 0 or 6, and the third
   * type-1 processes.
   */
  public ArrayList getWorkFlow(int userid, long projectid)
    throws Exception
  {
    ArrayList ret = new ArrayList();
    StringBuffer sb = null;
    ResultSet rs = null;

    sb = new StringBuffer();
    // NVL turns a missing user row into an empty approver name.
    sb.append("select distinct  A.processid, B.processname, B.approvaltype, D.processstatus, A.approvaluserid, D.stepnum, D.currentstep, NVL((select username from org_userinfo where userid = A.approvaluserid), ''),D.userid,D.workflowdate");
    sb.append(" from pj_approvalinfo  A, cfg_process  B, pj_process  D");
    sb.append(" where D.projectid = " + projectid);
    sb.append(" and A.processid = D.processid");
    // Only approvers on the process's current step are listed, one row per distinct approver.
    sb.append(" and A.sequencenumber = D.currentstep");
    sb.append(" and B.processtemplateid = D.processtemplateid and d.projectphaseid is null");
    // Statuses 0 and 6 are left out here and read by the next query, so each type-5 process falls
    // in only one of the first two blocks.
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
        // The 2-to-6 rewrite runs after the SQL filter. A row read here as status 2 can still
        // leave this block reported as 6.
        if ((pmInfo.curstep > pmInfo.stepnum) && (pmInfo.status == 2))
          pmInfo.status = 6;
        pmInfo.firstUserID = rs.getInt(9);
        Timestamp t = rs.getTimestamp(10);
        // A null workflowdate gives an empty start date instead of null.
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
    sb.append("select D.processid, B.processname, B.approvaltype, D.processstatus, D.stepnum, D.currentstep");
    // approvaluserid is the given user if that user is an approver on the process, else 0.
    // DISTINCT keeps the subquery to one value, since every match equals userid.
    sb.append(", NVL((select DISTINCT A.approvaluserid from pj_approvalinfo A ");
    sb.append(" where A.approvaluserid = " + userid);
    sb.append(" and A.processid = D.processid), 0),D.userid,D.workflowdate");
    sb.append(" from cfg_process  B, pj_process  D");
    sb.append(" where D.projectid = " + projectid);
    sb.append(" and B.processtemplateid = D.processtemplateid and d.projectphaseid is null");
    // Type-1 processes yield one row per process, not per approver, and the approver name is left
    // unset.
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
}
