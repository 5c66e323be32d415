/*
 * Reads project tasks, phases and task-by-phase workload data with SQL built by string
 * concatenation. It runs each query through the DBManager and maps every row, a Hashtable looked
 * up by upper-case column name, into Task, Phase or CopeMatrix beans. The task readers take a type
 * code that picks the live task table (3) or one version from the history table: 0 the earliest, 1
 * the one before the latest, 2 the latest. updateTimephase reconciles the stored phases with an
 * edited list by collecting deletes, inserts, updates and workload rescaling into one local list,
 * which it runs as a single batch. The two public table-name fields are read each time a query is
 * built, so changing them redirects later calls.
 */
package com.galnevia.process.wbs.matrix.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.matrix.bean.CopeMatrix;
import com.galnevia.process.wbs.matrix.bean.Matrix;
import com.galnevia.process.wbs.matrix.bean.Phase;
import com.galnevia.process.wbs.matrix.bean.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * <p>Title: GalneVia</p>
 * <p>Description: 大周期-公里直接处操作模型功能类</p>
 */
public class MatrixManageDAO
{
  /**
   * Created per instance from the runtime class, so a subclass logs under its own name.
   */
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
  /* 来自于预评审模块的任务表名称 */
  public String taskTableName = "tk_taskscopeinfo";
  /* 来自于预评审模块的任务历史表名称 */
  public String taskHisTableName = "tk_taskscopeinfo_his";
  /* 本次修改的语句 */
  private List sqlBatch = new ArrayList();
  /**
   * 得到一个项目下的任务结构
   * @param dbm 数据库连接
   * @param projectID long 项目id
   * @param wbsType long WBS类型，大于0时按wbscode首位过滤
   * @param type long 数据版本类型
   * @return Matrix
   * @throws Exception
   */
  public Matrix getTasksInfo(DBManager dbm, long projectID,long wbsType,long type) throws Exception
  {
    // Tasks are appended to the matrix's own task list in the sequencekey order of the query.
    Matrix matrix = new Matrix();
    StringBuffer sqlBuffer = new StringBuffer();
    // NVL turns null workloads into '0.0', so the Double.parseDouble calls below get a number
    // instead of a missing value.
    sqlBuffer.append("SELECT taskid,projectid,wbscode,taskname,description,sequencekey,parentTaskId,")
        .append("NVL (planworkload,'0.0') as planworkload,NVL (actualworkload,'0.0') as actualworkload,")
        .append("scopestatus,scopetype,scopepriority,scopecomplex,")
        .append("phaseid,subsystemid1,subsystemid2,unitnumber,assessver");
        // The type must be 0, 1, 2 or 3: each branch supplies the FROM clause and the first WHERE
        // condition that the fixed text appended after the branches continues with " and ...".
        if(type==3){
            sqlBuffer.append(" FROM " + taskTableName +" tk_baseinfo ")
            .append(" WHERE projectId =").append("" + projectID);
        }
       // Type 0 keeps the history rows of the lowest taskver stored for the project.
       if(type==0){
           sqlBuffer.append(" FROM " + taskHisTableName +" tk_baseinfo_his where projectID="+projectID);
           sqlBuffer.append(" and taskver=(select min(taskver) from "+taskHisTableName+" tk_baseinfo_his where projectID="+projectID+")");
       }
       // Type 1 keeps the largest taskver below the maximum. For versions 1, 3 and 5 it selects 3;
       // with only one version the inner max is null and no row matches.
       if(type==1){
           sqlBuffer.append(" FROM " + taskHisTableName +" tk_baseinfo_his where projectID="+projectID);
           sqlBuffer.append(" and taskver=(select max(taskver) from "+taskHisTableName+" his where projectID="+projectID);
           sqlBuffer.append(" and his.taskver<(select max(taskver) from "+taskHisTableName+" tk_baseinfo_his where projectID="+projectID+"))");
       }
       // Type 2 keeps the rows of the highest taskver, the newest snapshot.
       if(type==2){
           sqlBuffer.append(" FROM " + taskHisTableName +" tk_baseinfo_his where projectID="+projectID);
           sqlBuffer.append(" and taskver=(select max(taskver) from "+taskHisTableName+" tk_baseinfo_his where projectID="+projectID+")");
       }
       // Keeps tasks in the project's highest non-zero, undeleted phase, plus phase 0. That phase
       // id always comes from the live table, even when the rows are read from history.
       sqlBuffer.append(" and (phaseid in  (select max(phaseid) from " + taskTableName +" tk_baseinfo ")
        .append(" where phaseid <> 0 and delflag <> 1 and projectid = " + projectID + " ) or phaseid=0 ) ");
        // The number is compared as text with the first wbscode character, so 1 matches codes
        // starting '1'. A value of 10 or more is a two-character string and matches no single
        // character.
        if(wbsType>0){
            sqlBuffer.append(" and substr (wbscode,1,1) = '" + wbsType + "' ");
        }
       // Beyond undeleted rows, only sequencekeys longer than 12 or exactly 8 characters pass, or
       // any row whose wbscode starts with '2'.
       sqlBuffer.append(" and delflag = 0 and ( length(sequencekey) > 12 or length(sequencekey)=8 or substr (wbscode,1,1) = '2' ) order by sequencekey ");

    try
    {
      Vector vTable;
      Hashtable hTable;
      // Each element of the returned Vector is one row; column values are read with toString and
      // parsed, so a non-numeric id or workload raises an exception handled below.
      vTable = dbm.executeQueryVector3(sqlBuffer.toString());
      for (Iterator iterator = vTable.iterator(); iterator.hasNext(); )
      {
        hTable = (Hashtable) iterator.next();
        Task tempTask = new Task();
        tempTask.setTaskID(Long.parseLong(hTable.get("taskid".toUpperCase()).toString()));
        tempTask.setProjectID(Long.parseLong(hTable.get("projectid".toUpperCase()).toString()));
        tempTask.setWbsCode(hTable.get("wbscode".toUpperCase()).toString());
        tempTask.setTaskName(hTable.get("taskname".toUpperCase()).toString());
        tempTask.setDescription(hTable.get("description".toUpperCase()).toString());
        tempTask.setSequenceKey(hTable.get("sequencekey".toUpperCase()).toString());
        tempTask.setParentTaskID(Long.parseLong(hTable.get("parentTaskId".toUpperCase()).toString()));
        tempTask.setPlanWorkload(Double.parseDouble(hTable.get("planworkload".toUpperCase()).toString()));
        tempTask.setActualWorkload(Double.parseDouble(hTable.get("actualworkload".toUpperCase()).toString()));
        tempTask.setScopeStatus(hTable.get("scopestatus".toUpperCase()).toString());
        tempTask.setScopeType(hTable.get("scopetype".toUpperCase()).toString());
        tempTask.setScopePriority(hTable.get("scopepriority".toUpperCase()).toString());
        tempTask.setScopeComplex(hTable.get("scopecomplex".toUpperCase()).toString());
        tempTask.setPhaseid(Long.parseLong(hTable.get("phaseid".toUpperCase()).toString()));
        // convertLong maps an empty column to 0 instead of throwing, unlike the Long.parseLong
        // calls above.
        tempTask.setSubsystemid1(convertLong(hTable.get("subsystemid1".toUpperCase()).toString()));
        tempTask.setSubsystemid2(convertLong(hTable.get("subsystemid2".toUpperCase()).toString()));
        tempTask.setUnitnumber(convertLong(hTable.get("unitnumber".toUpperCase()).toString()));
        tempTask.setAssessver(convertLong(hTable.get("assessver".toUpperCase()).toString()));

        matrix.getTasks().add(tempTask);
      }

      return matrix;
    }
    catch (Exception e)
    {
      // Rethrown as a plain Exception carrying only the message, so the caller loses the original
      // type and stack.
      e.printStackTrace();
      throw new Exception(e.getMessage());
    }
  }
    /**
     * Passes -1 as wbsType, which skips the wbscode first-character filter.
     */
    public Matrix getTasksInfo(DBManager dbm, long projectID,long type) throws Exception{
        return getTasksInfo(dbm,projectID,-1,type);
    }

/**
 *
 * @param dbm DBManager
 * @param projectID long
 * @param wbsType long
 * @param type long
 * @return TreeMap
 * @throws Exception
 */
  public TreeMap getTasksCopeMatrix(DBManager dbm, long projectID,long wbsType,long type) throws Exception
  {
    // Keys are group strings in natural String order; each value is an ArrayList of Phase objects,
    // one per matching row.
    TreeMap treeMap= new TreeMap();
    StringBuffer sqlBuffer = new StringBuffer();
    sqlBuffer.append("SELECT pj_phase.phasename, pj_phase.phaseid, pj_phase.projectid,")
        .append("tk_baseinfo.taskid,tk_baseinfo.taskname,tk_baseinfo.sequencekey, NVL (tk_baseinfo.planworkload,0) planworkload, NVL (tk_baseinfo.completepercent,0) completepercent,");
    // With the default live table, actual workload is the stored column; for any other table name
    // it is summed from approved timesheet details.
    if ( taskTableName.equals("tk_taskscopeinfo")){
        sqlBuffer.append(" NVL (tk_baseinfo.actualworkload,0) actualworkload");
    }else{
        // When this dictionary value is "true" in any letter case, overtime hours are added to
        // regular hours; any other value, including none, counts MANHOUR alone.
        String averageFlag=dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
        String workTime = "wk_timesheetdetail.MANHOUR";
        if("true".equalsIgnoreCase(averageFlag)){
            workTime ="wk_timesheetdetail.MANHOUR+wk_timesheetdetail.MANOVERTIME";
        }

        // A correlated subquery per task sums only details with approvalstate 1; NVL yields 0 for
        // tasks without approved hours.
        sqlBuffer.append(" NVL ((SELECT SUM ("+workTime+") FROM wk_timesheetdetail, wk_timesheet ")
       .append("WHERE wk_timesheet.taskid = tk_baseinfo.taskid ")
       .append( " AND wk_timesheetdetail.timesheetid = wk_timesheet.timesheetid AND wk_timesheetdetail.approvalstate = 1 ),0) actualworkload");
    }
    // Same type codes as getTasksInfo, here joined to pj_timephase on phaseid so every row also
    // carries its phase name.
    if(type==3){
        sqlBuffer.append(" from pj_timephase pj_phase, " + taskTableName +" tk_baseinfo ")
        .append(" WHERE  pj_phase.phaseid = tk_baseinfo.phaseid and tk_baseinfo.projectid = " + projectID );   
     }
   if(type==0){
     sqlBuffer.append(" from pj_timephase pj_phase, " + taskHisTableName +" tk_baseinfo ")
     .append(" WHERE  pj_phase.phaseid = tk_baseinfo.phaseid and tk_baseinfo.projectid = " + projectID );
     sqlBuffer.append(" and tk_baseinfo.taskver=(select min(taskver) from "+taskHisTableName+" tk_baseinfo_his where projectID="+projectID+")");
 }
     if(type==1){
         sqlBuffer.append(" from pj_timephase pj_phase, " + taskHisTableName +" tk_baseinfo ")
         .append(" WHERE  pj_phase.phaseid = tk_baseinfo.phaseid and tk_baseinfo.projectid = " + projectID );
         // Unlike getTasksInfo, this type 1 subquery qualifies projectID with the alias his; the
         // selected version is the same.
         sqlBuffer.append(" and tk_baseinfo.taskver=(select max(taskver) from "+taskHisTableName+" his where his.projectID="+projectID);
         sqlBuffer.append(" and his.taskver<(select max(taskver) from "+taskHisTableName+" tk_baseinfo_his where projectID="+projectID+"))");
     }
   if(type==2){
           sqlBuffer.append(" from pj_timephase pj_phase, " + taskHisTableName +" tk_baseinfo ")
       .append(" WHERE  pj_phase.phaseid = tk_baseinfo.phaseid and tk_baseinfo.projectid = " + projectID );
       sqlBuffer.append(" and tk_baseinfo.taskver=(select max(taskver) from "+taskHisTableName+" tk_baseinfo_his where projectID="+projectID+")");
   }

    // Same text comparison as in getTasksInfo: only single-digit values can match.
    if(wbsType>0){
        sqlBuffer.append(" and substr (tk_baseinfo.wbscode,1,1) = '" + wbsType + "' ");
    }
    // Also requires the phase to belong to the project and applies the same sequencekey length and
    // wbscode rule as getTasksInfo.
    sqlBuffer.append(" and tk_baseinfo.delflag = 0 AND pj_phase.projectid = " + projectID +
        " and ( length(tk_baseinfo.sequencekey) > 12 or length(tk_baseinfo.sequencekey)=8 or substr (tk_baseinfo.wbscode,1,1) = '2') " +

           "  order by tk_baseinfo.sequencekey  " );

    try
    {
      Vector vTable;
      Hashtable hTable;
      vTable = dbm.executeQueryVector3(sqlBuffer.toString());
      for (Iterator iterator = vTable.iterator(); iterator.hasNext(); )
      {
        hTable = (Hashtable) iterator.next();
        Phase temp = new Phase();
        String TaskName = (String) hTable.get("taskname".toUpperCase());
        temp.setPhaseName(hTable.get("phasename".toUpperCase()).toString());
        temp.setPhaseId(Long.parseLong(hTable.get("phaseid".toUpperCase()).toString()));
        temp.setProjectId(Long.parseLong(hTable.get("projectid".toUpperCase()).toString()));
        // Each row becomes one Phase that holds exactly one CopeMatrix with that row's task id,
        // sequencekey and three workload figures.
        CopeMatrix copeMatrix = new CopeMatrix();
        copeMatrix.setPhaseId(temp.getPhaseId());
        copeMatrix.setProjectId(temp.getProjectId());
        copeMatrix.setTaskId(Long.parseLong(hTable.get("taskid".toUpperCase()).toString()));
        copeMatrix.setSequencekey(hTable.get("sequencekey".toUpperCase()).toString());
        copeMatrix.setActualWorkload(Double.parseDouble(hTable.get("actualworkload".toUpperCase()).toString()));
        copeMatrix.setPlanWorkload(Double.parseDouble(hTable.get("planworkload".toUpperCase()).toString()));
        copeMatrix.setCompletePercent(Double.parseDouble(hTable.get("completepercent".toUpperCase()).toString()));
        temp.setCopeMatrix(copeMatrix);
        // A fresh list is made for every row but is stored only when the group key is new.
        ArrayList listTemp = new ArrayList();
        String seqKey = temp.getCopeMatrix().getSequencekey();
        // Task name plus the sequencekey after its first 12 characters. Name "Design" with key
        // "1000000100010001" gives "Design0001"; an 8-character key gives just "Design".
        // Same-named tasks with equal suffixes in different phases land in one list.
        String groupKey = TaskName + (seqKey.length() > 12 ? seqKey.substring(12) : "");
        // An existing group gets the phase appended in query order; otherwise the new list is
        // stored under the key.
        if (treeMap.get(groupKey) != null)
        {
          ( (ArrayList) treeMap.get(groupKey)).add(temp);
        }
        else
        {
          listTemp.add(temp);
          treeMap.put(groupKey,
                      listTemp);
        }
      }

      return treeMap;
    }
    catch (Exception e)
    {
      // Only the message is logged, then a new Exception with that message is thrown.
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }

  }
    /**
     * Passes -1 as wbsType, so no wbscode filter is added.
     */
    public TreeMap getTasksCopeMatrix(DBManager dbm, long projectID,long type) throws Exception{
        return getTasksCopeMatrix(dbm,projectID,-1,type);
    }

  /**
   * 只读的方式，从pj_timephase表中获取 PhaseList
   * @param dbm DBManager
   * @param projectID long
   * @return ArrayList
   */
  public ArrayList getPhaseList(DBManager dbm, long projectID)
  {
    // Collects undeleted entries with phaseorstep '0', ordered by sequencekey.
    ArrayList list = new ArrayList(1);
    StringBuffer sb = new StringBuffer();

    sb.append("select phaseid,phasename,sequencekey ").
        append(" from pj_timephase where phaseorstep = '0' and delflag = '0' and projectid=").append(projectID);
    sb.append(" order by sequencekey");
    // Errors are logged and swallowed, so the caller gets the phases read before the failure,
    // possibly none, and never an exception.
    try
    {
      Vector vTable;
      vTable = dbm.executeQueryVector3(sb.toString());
      Hashtable hTable;
      for (Iterator iterator = vTable.iterator(); iterator.hasNext(); )
      {
        Phase temp = new Phase();
        hTable = (Hashtable) iterator.next();
        // The id is parsed as an int, so a value outside int range throws here and ends the loop
        // through the catch below.
        temp.setPhaseId(Integer.parseInt( (String)hTable.get("phaseid".toUpperCase().toString())));
        temp.setPhaseName(hTable.get("phasename".toUpperCase()).toString());
        temp.setSequenceKey(hTable.get("sequencekey".toUpperCase()).toString());
        list.add(temp);
      }
    }
    catch (Exception e)
    {
      log.error(e.getMessage());
    }

    return list;
  }

  //============================================================================
  // 得到没有 $TASK 的 Phase
  //============================================================================
  public ArrayList getPhaseList2(DBManager dbm, long projectID)
  {
    // Selects the project's undeleted phases that no undeleted task in the current task table
    // refers to.
    ArrayList list = new ArrayList(1);
    StringBuffer sb = new StringBuffer();

    // GROUP BY on the three selected columns removes duplicate rows; there is no ORDER BY, so the
    // database decides the order.
    sb.append("SELECT   b.phaseid, b.phasename,b.sequencekey from pj_timephase b ").
         append(" WHERE b.phaseid NOT IN (SELECT phaseid  FROM "+ taskTableName +" tk_baseinfo ").
         append(" WHERE projectid = " + projectID + " and delflag <> 1 )") .
         append(" AND b.projectid = "+ projectID +" AND phaseorstep = '0' AND delflag = '0' ").
         append(" GROUP BY b.phaseid, b.phasename,b.sequencekey ");

    try
    {
      Vector vTable;
      vTable = dbm.executeQueryVector3(sb.toString());
      Hashtable hTable;
      for (Iterator iterator = vTable.iterator(); iterator.hasNext(); )
      {
        Phase temp = new Phase();
        hTable = (Hashtable) iterator.next();
        temp.setPhaseId(Integer.parseInt( (String)hTable.get("phaseid".toUpperCase().toString())));
        temp.setPhaseName(hTable.get("phasename".toUpperCase()).toString());
        temp.setSequenceKey(hTable.get("sequencekey".toUpperCase()).toString());
        list.add(temp);
      }
    }
    catch (Exception e)
    {
      // As in getPhaseList, failures are logged and a possibly partial list is returned.
      log.error(e.getMessage());
    }

    return list;
  }


  //============================================================================
  // 提交语句
  //============================================================================
  public boolean save(DBManager dbm, ArrayList sqlBatch ) throws Exception{

      // An empty batch reports success without touching the database.
      if(sqlBatch.isEmpty()){
          return true;
      }
        // Only SQLException is turned into false after printing the trace; any other exception
        // from executeBatch propagates to the caller.
        try{
                dbm.executeBatch(sqlBatch);
        }catch(SQLException e){
            e.printStackTrace();
            return false;
        }

      return true;
  }

  //============================================================================
  // 得到大项目下的一级目录
  //============================================================================
  public ArrayList getTasksInfo2(DBManager dbm, String projectID)
      throws Exception
  {
      // Returns a list of Task beans rather than a Matrix.
      ArrayList list = new ArrayList(0);
      // Parsed outside the try, so a blank or non-numeric id throws NumberFormatException directly
      // instead of the rethrown plain Exception.
      long projId = Long.parseLong(projectID.trim());
      StringBuffer sqlBuffer = new StringBuffer();
      // Unlike getTasksInfo, this keeps the lowest non-zero phase (min) and always reads the
      // current task table.
      sqlBuffer.append("SELECT taskid,projectid,wbscode,taskname,description,sequencekey,parentTaskId,").
            append("NVL (planworkload,'0.0') as planworkload,NVL (actualworkload,'0.0') as actualworkload,").
            append("scopestatus,scopetype,scopepriority,scopecomplex,").
            append("phaseid,subsystemid1,subsystemid2,unitnumber,assessver").
            append(" FROM " + taskTableName +" tk_baseinfo ").
            append(" WHERE projectId =").append("" + projId).
            append(" and (phaseid in  (select min(phaseid) from " + taskTableName +" tk_baseinfo ").
            append( " where phaseid <> 0 and delflag <> 1 and projectid = " + projId + " ) or phaseid=0 ) ");

  // Only undeleted tasks with sequencekeys longer than 12 characters and wbscode starting with '1'
  // are returned.
  sqlBuffer.append(" and delflag = 0 and  length(sequencekey) > 12 and substr (wbscode,1,1) = '1' " ) .
        append(" order by sequencekey ");

      try
      {
          Vector vTable;
          Hashtable hTable;
          vTable = dbm.executeQueryVector3(sqlBuffer.toString());

          for (Iterator iterator = vTable.iterator();
               iterator.hasNext(); )
          {
              hTable = (Hashtable) iterator.next();
              Task temp = new Task();
              temp.setTaskID(Long.parseLong(hTable.get("taskid".toUpperCase()).toString()));
              temp.setProjectID(Long.parseLong(hTable.get("projectid".toUpperCase()).toString()));
              temp.setWbsCode( hTable.get("wbscode".toUpperCase()).toString());
              temp.setTaskName( hTable.get("taskname".toUpperCase()).toString());
              temp.setDescription( hTable.get("description".toUpperCase()).toString());
              temp.setSequenceKey( hTable.get("sequencekey".toUpperCase()).toString());
              temp.setParentTaskID(Long.parseLong(hTable.get("parentTaskId".toUpperCase()).toString()));
              temp.setPlanWorkload(Double.parseDouble(hTable.get("planworkload".toUpperCase()).toString()));
              temp.setActualWorkload(Double.parseDouble(hTable.get("actualworkload".toUpperCase()).toString()));
              temp.setScopeStatus(hTable.get("scopestatus".toUpperCase()).toString());
              temp.setScopeType(hTable.get("scopetype".toUpperCase()).toString());
              temp.setScopePriority(hTable.get("scopepriority".toUpperCase()).toString());
              temp.setScopeComplex(hTable.get("scopecomplex".toUpperCase()).toString());
              temp.setPhaseid(Long.parseLong(hTable.get("phaseid".toUpperCase()).toString()));
              temp.setSubsystemid1(convertLong(hTable.get("subsystemid1".toUpperCase()).toString()));
              temp.setSubsystemid2(convertLong(hTable.get("subsystemid2".toUpperCase()).toString()));
              temp.setUnitnumber(convertLong(hTable.get("unitnumber".toUpperCase()).toString()));
              temp.setAssessver(convertLong(hTable.get("assessver".toUpperCase()).toString()));

              list.add(temp);
          }

          return list;
      }
      catch (Exception e)
      {
          // The original exception is printed, then replaced by a plain Exception with its
          // message.
          e.printStackTrace();
          throw new Exception(e.getMessage());
      }
  }
	//得到分期信息
  public ArrayList getTimephase(DBManager dbm, String projectID)
      throws Exception
  {
      // Returns the project's undeleted phases in sequencekey order, each with id, name and
      // complete percent.
      ArrayList list = new ArrayList(0);
      StringBuffer sqlBuffer = new StringBuffer();
      long projId = Long.parseLong(projectID.trim());
      sqlBuffer.append("select phaseid,phasename,completepercent from pj_timephase where projectid=")
          .append(projId)
          .append(" and phaseorstep=0 and delflag=0 order by sequencekey");
      try
      {
          Vector vTable;
          Hashtable hTable;
          vTable = dbm.executeQueryVector3(sqlBuffer.toString());
          for (Iterator iterator = vTable.iterator(); iterator.hasNext(); )
          {
              hTable = (Hashtable) iterator.next();
              Phase phase=new Phase();
              // An id outside int range or a non-numeric completepercent throws and ends the read
              // through the catch below.
              phase.setPhaseId(Integer.parseInt(hTable.get("phaseid".toUpperCase()).toString()));
              phase.setPhaseName(hTable.get("phasename".toUpperCase()).toString());
              phase.setCompletePercent(Double.parseDouble(hTable.get("completepercent".toUpperCase()).toString()));
              list.add(phase);
          }
          return list;
      }
      catch (Exception e)
      {
          e.printStackTrace();
          throw new Exception(e.getMessage());
      }
  }

  /**
   * Returns 1 after the batch runs, or -100 when a phase missing from the edited list still has
   * workload; that check runs before any statement executes, so -100 leaves the database
   * unchanged.
   */
  public int updateTimephase(DBManager dbm, List timephase, String projectID)
      		throws Exception
  {
      double completepercent = 0.0;
      double acworkload = 0.0;
      List sqlBatch = new ArrayList();
      UIDGenerator uid = new UIDGenerator();
      // Each entry of the edited list, new or kept, takes the next number in list order, so the
      // list order becomes the stored order: the third entry gets 10000003.
      int sequencekey = 10000001;	//序列键从一千万开始
      try {
         long projId = Long.parseLong(projectID.trim());
         StringBuffer sqlBuffer1 = new StringBuffer();
         sqlBuffer1.append("select phaseid,completepercent from pj_timephase where projectid=")
         		.append(projId).append(" and phaseorstep=0 and delflag=0 order by sequencekey");
         // The stored phases and their old percents are read before any change, because the
         // rescaling step below divides by these old values.
         Vector vTable = dbm.executeQueryVector3(sqlBuffer1.toString());
         List timephaseOld = new ArrayList();

         for (Iterator iterator = vTable.iterator(); iterator.hasNext(); )
         {
        	 Phase phase=new Phase();
        	 Hashtable hTable = (Hashtable) iterator.next();
        	 StringBuffer sqlBuffer2 = new StringBuffer();
        	 int phaseid=Integer.parseInt(hTable.get("phaseid".toUpperCase()).toString());
        	 completepercent = Double.parseDouble(hTable.get("completepercent".toUpperCase()).toString());
        	 phase.setPhaseId(phaseid);
        	 phase.setCompletePercent(completepercent);
        	 // Stays true only when no entry of the edited list has this stored phase id, which
        	 // marks the phase for deletion.
        	 boolean flag=true;
        	 for(int i=0;i<timephase.size();i++){
        		 if(phaseid==((Phase)timephase.get(i)).getPhaseId()){
        			 flag=false;
        		 }
        	 }
        	 if(flag){
        		 // Sums planned plus actual workload of the phase's tasks in the literal task
        		 // table; any non-zero total stops the whole update.
        		 acworkload=dbm.executeQueryDouble("select sum(planworkload+actualworkload) from tk_taskscopeinfo where projectid="+projId+" and phaseid="+phaseid);
        		 if(acworkload!=0.00){
        			 // 阶段中工作量不为0，无法删除
        			 return -100;
        		 }
        		 // Deleting the phase also queues deletion of its tasks; both statements only run
        		 // with the final batch.
        		 sqlBuffer2.append("delete pj_timephase where phaseid=").append(phaseid)
				 .append(" and projectid=").append(projId);
        		 sqlBatch.add(sqlBuffer2.toString());
        		 StringBuffer sqlBuffer3 = new StringBuffer();
	        	 sqlBuffer3.append("delete tk_taskscopeinfo where phaseid=").append(phaseid)
						 	.append(" and projectid=").append(projId);
	        	 sqlBatch.add(sqlBuffer3.toString());
        	 }else{
        		// Kept phases are remembered with their old percent so their task workloads can be
        		// rescaled after the loop.
        		timephaseOld.add(phase);
        	 }
         }
         for (int i=0;i<timephase.size();i++)
         {
             StringBuffer sqlBuffer2 = new StringBuffer();
        	 Phase ep=(Phase)timephase.get(i);
        	 // An id of -1 marks a phase added in the edited list; it is inserted as a top-level
        	 // phase (parentphaseid 0, phaseorstep 0).
        	 if (ep.getPhaseId()==-1)
        	 {//表示新增阶段
        		 // A new id is taken from the generator for each added phase as the statement is
        		 // built, before the batch executes.
        		 long id=uid.getNewID(dbm,"pj_timephaseid");
        		 sqlBuffer2.append("insert into pj_timephase (phaseid,parentphaseid,phasename,sequencekey,completepercent")
        		 	.append(",delflag,projectid,phaseorstep)values(")
        		 	.append(id).append(",0,'").append(escapeQuotes(ep.phaseName)).append("','")
        		 	.append(sequencekey).append("',").append(ep.getCompletePercent())
        		 	.append(",0,").append(projId).append(",0)");
        		 sqlBatch.add(sqlBuffer2.toString());
        		 sequencekey++;
        	 }
        	 else
        	 {//表示修改阶段信息
        		 // Existing phases get the edited name, percent and the new order number; quotes
        		 // in the name are doubled so the literal stays intact.
        		 sqlBuffer2.append("update pj_timephase set phasename='")
        		 	.append(escapeQuotes(ep.getPhaseName())).append("',")
        		 	.append("completepercent=")
        		 	.append(ep.getCompletePercent()).append(",")
        		 	.append("sequencekey='")
        		 	.append(sequencekey).append("' where phaseid=")
        		 	.append(ep.getPhaseId()).append(" and projectid=")
        		 	.append(projId);
        		 sqlBatch.add(sqlBuffer2.toString());
        		 sequencekey++;
        	 }
         }

         // For each kept phase with a non-zero old percent, non-zero planned workloads are scaled by the new complete percent
         // over the old one read before the batch. Old 20 and new 30 turn a plan of 10 into 15.
         // Zero plans are left as they are.
         for(int i = 0;i < timephaseOld.size(); i++ ){
        	 Phase ep=(Phase)timephaseOld.get(i);
        	 for(int j=0;j<timephase.size();j++){
        		 Phase e=(Phase)timephase.get(j);
        		 StringBuffer sql = new StringBuffer();
        		 if (e.getPhaseId()==ep.getPhaseId() && ep.getCompletePercent()!=0){
        			// The subquery matches the same row by taskid and phaseid, and the outer
        			// condition on planworkload repeats the non-zero test, so each matching row is
        			// multiplied by new percent over old percent.
        			sql.append("update tk_taskscopeinfo a set planworkload=nvl((select planworkload*")
        				.append(e.getCompletePercent())
        				.append("/")
        				.append(ep.getCompletePercent())
        				.append(" from tk_taskscopeinfo b where b.phaseid=a.phaseid")
        				.append(" and planworkload!=0 and a.taskid=b.taskid),0) where projectid=")
        				.append(projId)
        				.append(" and phaseid=")
        				.append(ep.getPhaseId())
        				.append(" and planworkload!=0");
        				sqlBatch.add(sql.toString());
        		 }
        	 }
         }
         // Deletes, inserts, updates and rescaling run together in the order they were queued.
         dbm.executeBatch(sqlBatch);
      }
      catch (Exception e) {
    	 // Any failure, including a bad project id, is printed and rethrown as a plain Exception
    	 // with the message only.
    	 e.printStackTrace();
    	 throw new Exception(e.getMessage());
      }
      return 1;
  }
  /**
   * Null or an empty string becomes 0; "42" gives 42, while a value such as "1.0" throws
   * NumberFormatException.
   */
  private long convertLong(String value)
  {
      if (value != null && !value.equals(""))
      {
          return Long.parseLong(value);
      }
      else
      {
          return 0;
      }
  }

  // 转义SQL字符串字面量中的单引号
  private String escapeQuotes(String value)
  {
      // Null is returned unchanged; appended to a StringBuffer it becomes the text "null".
      if (value == null)
      {
          return null;
      }
      // Doubles each single quote, so O'Neil becomes O''Neil inside a quoted SQL literal.
      return value.replace("'", "''");
  }

  /**
   * Returns the field's list itself, so changes made by the caller are visible through this
   * object.
   */
  public List getSqlBatch()
  {
      return sqlBatch;
  }

}
