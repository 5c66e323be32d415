package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.project.vo.ApprovalInfoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FlowManageDAO {
	private ILogger log = LoggerManager.getInstance().create(FlowManageDAO.class.getName());
  private DBManager dbm;

	/**
	 * Copies the project's non-deleted milestones (phaseorstep '3') into pj_milestonetrend, all
	 * under the given trend id. The select list order must match the columns of pj_milestonetrend.
	 */
	private String getPjPhaseTrendSQL(long projectid, long milestonetrendid) throws Exception
	{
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
    // Null passes through. Each quote is doubled, so a'b becomes a''b.
    return value == null ? null : value.replaceAll("'", "''");
  }

  // 把表中该项目的数据连同版本号插入对应的 _his 历史表
  private String getHisSQL(long templateid, String tableName, long ver, String columnAll, String versioncolumn)throws Exception
   {
     StringBuffer sqlBuf = new StringBuffer();

     sqlBuf.append("insert into " + tableName + "_his(" + columnAll + "," + versioncolumn + ") " +
               "select " + columnAll + ", '" + ver + "' from " + tableName +
               " where projectid = " + templateid);
     log.debug(sqlBuf);
     return sqlBuf.toString();
   }

   /**
    * Same copy as getHisSQL, but rows are chosen by the caller's condition text, which is inserted
    * as given.
    */
   private String getHisSQLCon(long templateid, String tableName, long ver, String columnAll, String versioncolumn, String condition)throws Exception
   {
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
   List sqls = new ArrayList();
   // One millisecond timestamp is taken once and stamped on every history row written by this
   // call, so all copied tables share a single version value. Taking it per table would split one
   // baseline across versions.
   long ver = Calendar.getInstance().getTime().getTime();

   String mainTypeName = "";
   String sql = "select type from pj_baseinfo where projectid='" + objectid + "'";
   mainTypeName = dbm.executeQueryString(sql);
   StringBuffer procConvert = new StringBuffer();
   // When there is no project but projectidB is set, the type is forced to "2". In the
   // fin_cbs_track branch, projectidB is then used as the contractid.
   if (objectid==0&&projectidB!=0)
   {
      mainTypeName = "2";
   }
   // 按主体类型查出需要转基准的对象表
   if (mainTypeName.equals("0"))
   {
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
   convertObject = dbm.executeQueryVector3(procConvert.toString());

   // Table names are joined with a trailing ";" and tested with indexOf, so a check without the
   // ";" also fires for any longer name that contains it. For example, "tk_baseinfo_scope;" also
   // satisfies the tk_baseinfo check further down. Checks that need an exact name, like
   // pj_financebudget; and pj_resourcebudget;, include the ";".
   StringBuffer tempSQL = new StringBuffer();
   Enumeration em = convertObject.elements();
   while (em.hasMoreElements())
   {
     Hashtable ht = (Hashtable) em.nextElement();
     tempSQL.append((String) ht.get("OBJTABLENAME"));
     tempSQL.append(";");
   }

// Types "0", "1" and "4" share the table-by-table copy. Type "2" only handles fin_cbs_track.
if (mainTypeName.equals("0")||mainTypeName.equals("1")||mainTypeName.equals("4"))
   {
   long milestonetrendid = new UIDGenerator().getNewID(dbm, "milestonetrendid", 3);

  if (tempSQL.toString().indexOf("pj_customerexpect")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_customerexpect"));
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
   // The history copy is added to the list before the phase update, so when the list is run in
   // order the _his rows keep the values from before the update.
   sqls.add(getHisSQL(objectid, "pj_phase", ver, pubExpColumnAll.toString(), "projectver"));

//更新阶段信息
   String firststartdate = "select firststartdate from pj_phase where projectid='"+objectid+"' and (firststartdate is not null)";
   // Chooses the update form by whether any phase of the project already has a firststartdate. An
   // empty result is treated like null.
   firststartdate = dbm.executeQueryString(firststartdate);
   if (firststartdate==null || firststartdate.equals("")){
   sqls.add(getPjPhaseSQL(objectid, expflag));
  }else{
     sqls.add(getPjPhase2SQL(objectid, expflag));
   }

   sqls.add(getPjPhaseTrendSQL(objectid, milestonetrendid-2));
   }

   if (tempSQL.toString().indexOf("tk_baseinfo_scope")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "tk_taskscopeinfo"));
   sqls.add(getHisSQL(objectid, "tk_taskscopeinfo", ver, pubExpColumnAll.toString(), "taskver"));
   }
   // The trailing ";" keeps this from matching "pj_financebudget_1;". Both branches copy into the
   // same pj_financebudget_his table and differ only by paraid (0 or 1).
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

   if (tempSQL.toString().indexOf("pj_orgwbs")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_orgwbs"));
   sqls.add(getHisSQL(objectid, "pj_orgwbs", ver, pubExpColumnAll.toString(), "projectver"));

   StringBuffer pubExpColumnAll2 = new StringBuffer();
   pubExpColumnAll2.append(getColumnName(this.dbm, "pj_orguser"));
   StringBuffer sqlUser = new StringBuffer();
   // pj_orguser rows are selected through the orgwbsid values of the project's current pj_orgwbs
   // rows, and they get the same ver as their parent.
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
     StringBuffer pubExpColumnAll = new StringBuffer();
     pubExpColumnAll.append(getColumnName(this.dbm, "pj_resourcebudget_inspur"));
     sqls.add(getHisSQL(objectid, "pj_resourcebudget_inspur",ver,pubExpColumnAll.toString(), "projectver"));

  //更新工作量预算
     StringBuffer pubExpColumnAll2 = new StringBuffer();
     pubExpColumnAll2.append(getColumnName(this.dbm, "pj_resworkload_inspur"));
     StringBuffer sqlWork = new StringBuffer();
     // The workload, subsidy and address rows below are reached through the budgetid values of the
     // project's current pj_resourcebudget_inspur rows. All of them share this call's ver.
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
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_resourcebudget"));
   sqls.add(getHisSQL(objectid, "pj_resourcebudget", ver, pubExpColumnAll.toString(), "projectver"));
   }

   //更新风险项
   if (tempSQL.toString().indexOf("pj_initrisk")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_initrisk"));
   StringBuffer pubExpColumnAll2 = new StringBuffer();
   pubExpColumnAll2.append(getColumnName(this.dbm, "pj_initriskdetail"));

   StringBuffer sqlrs_subdetail = new StringBuffer();
   // Detail rows are selected through initriskid values still present in pj_initrisk for this
   // project.
   sqlrs_subdetail.append(" insert into pj_initriskdetail_his(").
                   append(pubExpColumnAll2).append(",projectver) select ").
                   append(pubExpColumnAll2+","+ver).
                   append(" from pj_initriskdetail").
                   append(" where initriskid in (select initriskid from pj_initrisk where projectid='"+objectid+"')");

   sqls.add(getHisSQL(objectid, "pj_initrisk", ver, pubExpColumnAll.toString(), "projectver"));
   sqls.add(sqlrs_subdetail.toString());
   }
   if (tempSQL.toString().indexOf("pj_contract")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_contract"));



   StringBuffer pubExpColumnAll2 = new StringBuffer();
   pubExpColumnAll2.append(getColumnName(this.dbm, "pj_contractaccount"));

   StringBuffer sqlrs_subdetail = new StringBuffer();
   // The contract uses contractver, accounts use contractver and interests use interestver. All
   // three receive the same ver, so a contract's children can be joined to it by version.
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

   sqls.add(getHisSQL(objectid, "pj_meetcommplan", ver, pubExpColumnAll.toString(), "projectver"));
   sqls.add(getHisSQL(objectid, "pj_reportcommplan", ver, pubExpColumnAll3.toString(), "projectver"));
   }

   if (tempSQL.toString().indexOf("pj_transfer")>=0)
   {
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "pj_transfer"));
   sqls.add(getHisSQL(objectid, "pj_transfer", ver, pubExpColumnAll.toString(), "projectver"));
   }

   if (tempSQL.toString().indexOf("pj_baseinfo")>=0)
   {
   //更新项目基本信息
     String sequencekey = dbm.executeQueryString("select sequencekey from pj_baseinfo where projectid='" + objectid +"'");
     // The prefix LIKE on sequencekey covers this project and every non-deleted project under it.
     // For example, key "001" matches "001" and "001002". Quotes are doubled so the key stays
     // inside the literal.
     Vector pjs = dbm.executeQueryVector3("select projectid from pj_baseinfo where delflag=0 and sequencekey like '"+escapeLiteral(sequencekey)+"%'");
     Enumeration em1 = pjs.elements();
     while(em1.hasMoreElements()){
        Hashtable ht2 = (Hashtable) em1.nextElement();
        long pjid = Long.parseLong((String) ht2.get("PROJECTID"));
        StringBuffer pubExpColumnAll2 = new StringBuffer();
        pubExpColumnAll2.append(getColumnName(this.dbm, "pj_baseinfo"));
        // History copy comes before the base-info update for the same pjid, so the saved version
        // holds the old values.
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
     // Uses the same prefix rule as the pj_baseinfo branch, so task history is taken for each
     // project in the subtree, not only objectid.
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
     // Chooses the task update form by whether any task of this project already has a
     // firststartdate.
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
   StringBuffer pubExpColumnAll = new StringBuffer();
   pubExpColumnAll.append(getColumnName(this.dbm, "fin_cbs_track"));
   StringBuffer sqlTrack = new StringBuffer();
   sqlTrack.append("insert into fin_cbs_track_his("+pubExpColumnAll+",contractver) select "+pubExpColumnAll+", '"+ver+"' from fin_cbs_track where contractid = "+projectidB);
   sqls.add(sqlTrack.toString());
   }
   }
   catch (Exception ex)
   {
     // Rethrown unchanged. Any failure abandons the whole list, so no partial SQL list is
     // returned.
     throw ex;
   }

 // Always appended last, even when no configured table matched, so finishing the process does not
 // depend on what was copied.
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
    String prePros = dbm.executeQueryString("select preconditionb from cfg_processtype cpt,cfg_process cpc,pj_process pjp where pjp.processid='" + processid+"' and pjp.processtemplateid=cpc.processtemplateid and cpc.type=cpt.type");
    String projstatus = dbm.executeQueryString("select currentstatus from pj_baseinfo where projectid='"+objectid+"'");
    // Re-launch is allowed only when the project's current status text appears inside
    // preconditionb. For example, preconditionb "1,2" with status "2" passes.
    if(prePros.indexOf(projstatus)==-1)
    {
         throw new Exception("项目状态已经发生了改变，该流程不允许重新发起");
    }
    // Steps are joined to the template by sequencenumber, but the approver and step name come from
    // the instance rows in pj_approvalinfo, not from cfg_approval.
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

}
