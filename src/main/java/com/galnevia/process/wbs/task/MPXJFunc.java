/*
 * Moves project schedules between the database tables and Microsoft Project files through the MPXJ
 * library. The two import methods read an MPP or MSPDI XML stream, match each resource name to a
 * user on the project, and insert task, assignment and dependency rows in one transaction that the
 * finally block commits or rolls back. The two export methods work the other way: they build a
 * ProjectFile from the same tables, for the whole project or for one task's subtree, and write it
 * as an MSPDI XML file. Durations are stored as minutes, worked out with the configured hours per
 * day. Private helpers build fixed-width sort keys from outline numbers and move timestamps to day
 * bounds on import and to 08:00/17:00 on export.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ConstraintType;
import net.sf.mpxj.Day;
import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Rate;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.ResourceType;
import net.sf.mpxj.Task;
import net.sf.mpxj.TaskType;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpp.MPPReader;
import net.sf.mpxj.mspdi.MSPDIReader;
import net.sf.mpxj.mspdi.MSPDIWriter;

/**
 * Holds only static methods; the one static field is the logger, so calls share no other state and
 * the caller supplies the DBManager and its connection.
 */
public class MPXJFunc {
  private static ILogger log = LoggerManager.getInstance().create("MPXJFunc");
  /**
   * Builds a sort key from a dotted outline number by left-padding each segment with zeros to four
   * characters and joining them without dots. For example "1.2.10" gives "0001" + "0002" + "0010"
   * = "000100020010". Because each segment of up to four digits takes exactly four characters, a
   * parent's key is a prefix of every descendant's key, and sorting by key gives outline order.
   */
  private static String getSequenceKey(String wbs) {
     String result ="";
     String children = "";
     int index = 0;
     boolean firstFlag = false;
     // Splitting continues only while a dot exists past position 0. A leading dot ends the loop at
     // once, and the rest, dot included, is padded as one last segment. An empty input returns "".
     while((index = wbs.indexOf("."))>0){
      children  = wbs.substring(0,index);
      if(! firstFlag){
        if(children.length() == 1){
          children = "000" +  children;
        }else if(children.length() == 2){
          children = "00" +  children;
        }else if(children.length() == 3){
          children = "0" +  children; 
        }
        firstFlag = true;
      }else{
        if(children.length() == 1){
          children = "000" +  children;
        }else if(children.length() == 2){
          children = "00" +  children;
        }else if(children.length() == 3){
          children = "0" +  children; 
        }
      }
      // Segments of four or more characters are appended unchanged, so such a segment breaks the
      // fixed width.
      result += children;
      wbs = wbs.substring(index+1);
    } 
    // The text after the last dot, or the whole input when it has no dot, is padded the same way
    // and appended last.
    if(! firstFlag){
        if(wbs.length() == 1){
          wbs = "000" +  wbs;
        }else if(wbs.length() == 2){
          wbs = "00" +  wbs;
        }else if(wbs.length() == 3){
          wbs = "0" +  wbs; 
        }
      }else{
        if(wbs.length() == 1){
          wbs = "000" +  wbs;
        }else if(wbs.length() == 2){
          wbs = "00" +  wbs;
        }else if(wbs.length() == 3){
          wbs = "0" +  wbs; 
        }
      }
   return  result  +wbs; 
 }

  // 转义SQL字符串中的单引号
  private static String escapeSql(String value) {
    // A null input is returned as null instead of failing.
    return value == null ? null : value.replace("'", "''");
  }

  // 校验ID为数字
  private static void requireNumericId(String id) {
    // The parsed value is thrown away. The only effect is a NumberFormatException for non-numeric
    // text, or a NullPointerException for null. The check trims spaces, but callers go on to use
    // the untrimmed string in SQL.
    Long.parseLong(id.trim());
  }

 /**
  * 导入mpp或xml文件中的计划到项目
  * @param dbm
  * @param is InputStream
  * @param fileName
  * @param projectid
  * @param tasktypeid
  * @return List
  */
  public static List import4Project(DBManager dbm,InputStream is,String fileName,String projectid, int tasktypeid) {
    // Element 0 of the returned list is a single status String, added in the finally block. Every
    // other element is a String[3] holding a category, the name of the item concerned and a
    // message text. Callers must handle both element types.
    List msgList = new ArrayList();
    String csql = null;
    boolean isOK = true;
    try {
      // A non-numeric project ID throws here, before any database work, and ends up in the catch
      // as a system-error message.
      requireNumericId(projectid);
      // Auto-commit stays off for the whole method, so every update, insert and delete below
      // belongs to one transaction. The finally block commits or rolls it back. The repeated
      // setAutoCommit(false) calls further down keep the same state.
      dbm.setAutoCommit(false);
        ProjectFile pf = null;
        // The reader is chosen by file name only: a name ending in ".xml" is parsed as MSPDI, and
        // anything else as a binary MPP file.
        if (fileName.endsWith(".xml")) {
          pf = new MSPDIReader().read(is);
        }else{
          pf = new MPPReader().read(is);
        }

        // These flags let the ProjectFile fill in WBS codes, outline levels, outline numbers and
        // IDs itself. The code below reads outline numbers and unique IDs, so it depends on them
        // being present.
        pf.setAutoWBS(true);
        pf.setAutoOutlineLevel(true);
        pf.setAutoOutlineNumber(true);
        pf.setAutoTaskID(true);
        pf.setAutoTaskUniqueID(true);
        pf.setAutoResourceID(true);
        pf.setAutoResourceUniqueID(true);
        UIDGenerator uidgenerator = new UIDGenerator();
        // The project's own plan start and end dates are overwritten with the file's start and
        // finish dates before any tasks are checked. If tasks already exist, this update is rolled
        // back together with everything else.
        String sql = "update pj_baseinfo set planstartdate=" + DateUtil.convertDate(pf.getStartDate()) +
            ", planenddate=" + DateUtil.convertDate(pf.getFinishDate()) + " where projectid=" + projectid;

        dbm.update(sql);
        // 先排除那些没有对应作业人员的任务
        List array_resource = pf.getAllResources();
        Map resource_corr = new HashMap();
        // The hours-per-day setting is the factor for every days-to-minutes conversion below, for
        // example 2 days × 8 hours × 60 = 960 minutes.
        int hoursofday = dbm.executeQueryInt("select t.hoursofday from cfg_system t "); //获取每天小时数
        // A project of type 3 takes its staff from its parent project, so the user lookups below
        // query pj_assignment for the parent's project ID.
        int planType = dbm.executeQueryInt("select type from pj_baseinfo where projectid="+projectid);
        for (int i = 0; i < array_resource.size(); i++) {
          Resource rs = (Resource) array_resource.get(i);
          String resourcename = rs.getName();
          // Resources with a null name are skipped without a message. An empty name falls to the
          // else branch and is reported.
          if(resourcename != null && !resourcename.equals("")){
            String userid="";
            	if(planType == 3){
            		userid = dbm.executeQueryString("select userid from pj_assignment where userid in (select distinct userid from org_userinfo where username='" +
			        escapeSql(resourcename) +"') and projectid=(select parentprojectid from pj_baseinfo where projectid="+projectid+") and rownum=1");
            	}else{
            		userid = dbm.executeQueryString("select userid from pj_assignment where userid in (select distinct userid from org_userinfo where username='" +
		            escapeSql(resourcename) +"') and projectid="+projectid+" and rownum=1");
            	}
		          // Only resources whose name matches a user on the project go into resource_corr,
		          // keyed by resource name. The assignment loop later drops assignments to any
		          // other resource.
		          if(userid != null && !userid.equals("")){
		            Calendar calendar = Calendar.getInstance();
		            java.util.Date beginTime = calendar.getTime();
		            StringBuffer sqlBuffer = new StringBuffer();
		            resource_corr.put(resourcename, userid);
		          }else{
		            // The category and message prefix are fixed strings. For a missing user, the
		            // resource name appears both as the item name and at the end of the message.
		            msgList.add(new String[]{"\u8d44\u6e90", rs.getName(), "\u4e0d\u5b58\u5728\u7528\u6237:" + resourcename});
		          }
          }else if(rs.getName() != null){
            // Reached only for an empty, non-null resource name.
            msgList.add(new String[]{"\u8d44\u6e90", rs.getName(), "\u6ca1\u6709code"});
          }
        }
        // 增加任务
        int count_task = dbm.executeQueryInt("select count(*) from tk_baseinfo where projectid='" +
            projectid + "'");
        if(count_task == 0){
          List array_totaltask = pf.getAllTasks();
          dbm.setAutoCommit(false);
          // getNewID with a count is treated as returning the last ID of a reserved block.
          // Subtracting the count and adding one gives the first ID; for example, 1050 returned
          // for 50 tasks makes the IDs start at 1001 and run upward with numbers_task++.
          long numbers_task = uidgenerator.getNewID(dbm, "taskid",array_totaltask.size());
          numbers_task = numbers_task - array_totaltask.size() +1;
          //iii. 建立所有子任务
          for (int i = 0; i < array_totaltask.size(); i++) {
            Task curTask = (Task) array_totaltask.get(i);
            log.debug(curTask.getName() + " " + curTask.getOutlineNumber() +
                            " \u5de5\u671f\uff1a" + curTask.getDuration() + " \u5f00\u59cb\uff1a" + curTask.getStart() +
                            " \u7ed3\u675f\uff1a" + curTask.getFinish() + " \u524d\u7f6e\uff1a" + curTask.getPredecessors() +
                            " \u8d44\u6e90\uff1a" + curTask.getResourceAssignments() + " \u5b8c\u6210\u767e\u5206\u6bd4\uff1a" + curTask.getPercentageComplete());
            //过滤掉项目任务
            if(curTask.getID().intValue() == 0){
              continue;
            }
            //新增一条活动 
			 String parenttaskid = "0";
			 // The parent row is found by its outline number in wbscode. This works only because
			 // parents come before their children in getAllTasks, so the parent's row was already
			 // inserted earlier in this loop, inside the same transaction. A task with no parent
			 // row found keeps parenttaskid "0".
			 if(curTask.getParentTask()!=null){
				   Map result = dbm.executeQueryHashtable("select taskid,sequencekey from tk_baseinfo where wbscode='"+escapeSql(curTask.getParentTask().getOutlineNumber())+"' and projectid="+projectid);
				   if(result != null && result.size() > 0 ){
					   parenttaskid = (String)result.get("TASKID");
				   }
			 }
            // IDs are handed out in file order from the reserved block, skipping nothing but the
            // ID-0 task.
            long taskid = numbers_task++;
            int metatype = 0; //0工作
            if (curTask.getSummary()) {
              metatype = 4; //目录
            }
            else if (curTask.getMilestone()) {
              metatype = 1; //里程碑
            }
            // Sorting by this key later gives outline order; see getSequenceKey.
            String sequencekey = getSequenceKey(curTask.getOutlineNumber());
            // Each Duration is converted to days with the file's calendar settings and then to
            // minutes; for example, 1.5 days at 8 hours gives 720.
            double planduration = curTask.getDuration().convertUnits(TimeUnit.
                DAYS, pf.getProjectHeader()).getDuration() * hoursofday*60;
            double planworkload = curTask.getWork().convertUnits(TimeUnit.DAYS,
                pf.getProjectHeader()).getDuration() * hoursofday*60;
            double actualduration = curTask.getActualDuration().convertUnits(
                TimeUnit.DAYS,
                pf.getProjectHeader()).getDuration() * hoursofday*60;
            double actualworkload = curTask.getActualWork().convertUnits(TimeUnit.
                DAYS, pf.getProjectHeader()).getDuration() * hoursofday*60;
             // Math.round(x - 0.5) equals floor(x), so 959.7 becomes 959. Only plan and actual
             // duration are floored; the workloads keep their fraction.
             planduration = Math.round( planduration - 0.5);
            actualduration = Math.round( actualduration - 0.5);
            String description = curTask.getNotes();
            log.fatal("task actualstart="+curTask.getActualStart());
            // Start dates are moved to 00:00:00 and finish dates to 23:59:59 of their day. A null
            // actual start or finish is written as SQL null. mspwbsid stores the MPXJ unique ID,
            // and completepercent is stored as a fraction, so 50 becomes 0.5.
            String insertSql = new StringBuilder(
                "insert into tk_baseinfo(modifydate,taskid,taskname,wbscode,parenttaskid ,sequencekey,mspwbsid,metatype,planstartdate,planenddate,planduration,planworkload,actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description) values (sysdate,").append(
                taskid).append(",'").append(escapeSql(curTask.getName())).append("','").
                append(escapeSql(curTask.getOutlineNumber())).append("','").append(parenttaskid).append(
                "','").append(escapeSql(sequencekey)).append("','").append(curTask.
                getUniqueID()).append("','").append(metatype).append("'").append(
                ",").append(DateUtil.convertDate(convertMSP2VP0(curTask.getStart()))).append(",").append(
                DateUtil.convertDate(convertMSP2VP1(curTask.getFinish()))).append(",").append(
                planduration).append(",").append(planworkload).append(",").append(
                curTask.getActualStart()==null?"null":DateUtil.convertDate(convertMSP2VP0(curTask.getActualStart()))).append(",").append(
                curTask.getActualFinish()==null?"null":DateUtil.convertDate(convertMSP2VP1(curTask.getActualFinish()))).append(",").
                append(actualduration).append(",").append(actualworkload).append(
                ",'").append(curTask.getPercentageComplete().doubleValue()/100.0).append("',").append(projectid).
                append(",0,").append(tasktypeid).append(",0,'','").append(escapeSql(description)).append("')").
                toString();
              dbm.setAutoCommit(false);  
              dbm.update(insertSql);
            //关联作业人员
              List assignmentList = curTask.getResourceAssignments();
              // The delete runs only when the task has assignments. Its task ID was taken from the
              // block reserved above.
              if (assignmentList.size() > 0) {
                dbm.setAutoCommit(false);
                dbm.delete("delete tk_assignment where taskid=" + taskid);
              }
              for (int j = 0; j < assignmentList.size(); j++) {
                  ResourceAssignment curAssignment = (ResourceAssignment)
                      assignmentList.get(j);
                  // Assignments are matched to users by resource name through resource_corr. An
                  // unmatched resource is skipped here without a further message, because the
                  // resource loop already reported it.
                  String userid = (String) resource_corr.get(curAssignment.getResource().getName());
                  if(userid != null){
	                	  int count_inproject = 0;
	                	  //是否参与项目
	                	  if(planType == 3){
	                		  count_inproject = dbm.executeQueryInt("select count(*) from pj_assignment where approvalstatus=1 and projectid=(select parentprojectid from pj_baseinfo where projectid="+projectid+") and userid="+userid);
	  	                }else{
	  	                	count_inproject = dbm.executeQueryInt("select count(*) from pj_assignment where approvalstatus=1 and projectid="+projectid+" and userid=" + userid);
	  	                }
	                	  if(count_inproject > 0){
		                    dbm.setAutoCommit(false);
		                    // Each assignment gets its own ID from the generator, one call per
		                    // row.
		                    long assignmentid = uidgenerator.getNewID(dbm,"tk_assignmentid");
		                    StringBuffer sqlBuffer = new StringBuffer();
		                    // Assignment work is stored in minutes with the same days × hours × 60
		                    // conversion as the task.
		                    double workload = curAssignment.getWork().convertUnits(TimeUnit.DAYS,
		                			pf.getProjectHeader()).getDuration() * hoursofday*60;
		                    // The loadrate column takes the MPXJ units divided by 100, so 100
		                    // becomes 1.0. Submit and approval status are both set to 1, and mspid
		                    // holds the task's unique ID.
		                    sqlBuffer.append("insert into tk_assignment (assignmentid,userid,taskid,").append(
			                "workinbudget,loadrate,submitstatus,approvalstatus,").append(
			                "remark,projectid,planstartdate,planenddate,mspid) values(").append(
			                assignmentid).append(",").append(userid).append(",").append(taskid).append(
			                ",").append(workload).append(",").append(curAssignment.getUnits().doubleValue()/100.0 +",1,1,").
			                append("'',").append(projectid).append(",").append(DateUtil.convertDate(curAssignment.getStart())).append(",").append(DateUtil.
			                convertDate(
			                curAssignment.getFinish())).append(",").append(curAssignment.getTask().getUniqueID()).append(")");
			                dbm.setAutoCommit(false);
		                    dbm.insert(sqlBuffer.toString());
		                    // Only the first assignment in the list can set the person in charge,
		                    // and only if it passed the membership check. If it failed, the task
		                    // gets no person in charge from this import.
		                    if(j==0){ //责任人
		                    		dbm.setAutoCommit(false);
		                    		dbm.update("update tk_baseinfo set inchargepersonid="+userid+" where taskid="+taskid);
		                    }
	                	  }else{
	                		  msgList.add(new String[]{"\u8d44\u6e90",curAssignment.getResource().getName().toString(),"\u6ca1\u6709\u5206\u914d\u5230\u9879\u76ee"});
	                	  }
                  		
                  	}
              }
              //构造依赖关系
              dbm.setAutoCommit(false);
              // Relation rows here hold MPXJ unique IDs (the same values stored as mspwbsid), not
              // task IDs. So this delete and the insert below are keyed by the current task's
              // unique ID.
              dbm.delete("delete from tk_taskrelation tt where tt.projectid ="+projectid+" and tt.projectid=tt.preprojectid and tt.relatetype=0 and posttaskid="+curTask.getUniqueID());
              List preList = curTask.getPredecessors();
              if (preList != null) {
                for (Iterator iter = preList.iterator(); iter.hasNext(); ) {
                  Relation pre = (Relation) iter.next();
                  Task targetTask = pre.getTargetTask();
                  // The relation type is stored as MPXJ's numeric value. The export methods parse
                  // it back with Integer.parseInt.
                  int type = pre.getType().getValue();
                  dbm.setAutoCommit(false);
                  UIDGenerator uidgnitRel = new UIDGenerator();
                  // A new generator is made for each relation; it takes each relation ID from the
                  // same DBManager, so the call stays in the open transaction.
                  long reltaskid = uidgnitRel.getNewID(dbm, "taskrelationid");
                  // The lag is stored as days in bufferdays, not in minutes like durations.
                  double gap = pre.getLag().convertUnits(TimeUnit.DAYS,
                      pf.getProjectHeader()).getDuration();
                  // pretaskid and posttaskid get unique IDs from the file. The export queries turn
                  // them back into task IDs through tk_baseinfo.mspwbsid. BASESTARTDATE is set to
                  // a fixed value.
                  dbm.insert("insert into tk_taskrelation(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE) values(" +
                      reltaskid + "," + projectid + "," + targetTask.getUniqueID() + "," +
                      projectid + "," + curTask.getUniqueID() + "," + projectid + "," + type +
                      "," + gap + ",0" + ",to_date('1900-01-01','yyyy-MM-dd'))");
                }
              }
          }
        }else{
          // This is the only path that sets isOK to false without an exception. The message
          // carries the project ID as its item name.
          msgList.add(new String[]{"\u9879\u76ee",projectid,"\u5b58\u5728wbs\u8ba1\u5212\uff0c\u4e0d\u80fd\u5bfc\u5165"});
          isOK = false;
        }
    }
    catch (Exception e) {
    	// Any exception from parsing, SQL or a null field ends the loop at once. The finally block
    	// then rolls back everything done so far.
    	isOK=false;
      e.printStackTrace();
      System.out.println("csql:"+csql);
      log.error(e.fillInStackTrace());
      msgList.add(new String[]{"\u9879\u76ee", projectid, "\u7cfb\u7edf\u9519\u8bef:"+e.getMessage()});
    }finally{
    	
    	
        try {
        	
        	// A commit failure turns the result into a failure, so the rollback below still runs.
        	if(isOK){
        		try {
        			dbm.commit();
        		} catch (Exception ce) {
        			isOK = false;
        			log.error(ce.fillInStackTrace());
        			msgList.add(new String[]{"\u9879\u76ee", projectid, "\u7cfb\u7edf\u9519\u8bef:"+ce.getMessage()});
        		}
        	}
        	// The status String is inserted at index 0, ahead of the String[] messages already
        	// collected.
        	if(isOK){
        		msgList.add(0,"\u5bfc\u5165\u6210\u529f");
        	}else {
        		msgList.add(0,"\u5bfc\u5165\u5931\u8d25");
        		dbm.rollback();
        	}
			// Auto-commit is turned back on so that later users of the same DBManager are not left
			// in manual-transaction mode.
			dbm.setAutoCommit(true);
        	
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.fillInStackTrace());
			// If rollback or setAutoCommit fails, a second status String is appended at the end,
			// after the one already at index 0.
			msgList.add("\u5bfc\u5165\u5931\u8d25");
		}
    }
    return msgList;
  }
  
  /**
   * 导入mpp或xml，将计划导入到指定的父任务下
   * @param dbm
   * @param is
   * @param fileName
   * @param projectid
   * @param tasktypeid
   * @param fatherTaskId
   * @return
   */
  public static List import4ProjectTask(DBManager dbm,InputStream is,String fileName,String projectid, int tasktypeid,int fatherTaskId) {
    // Imports the file's tasks as descendants of an existing task. Unlike import4Project, it does
    // not check whether the project already has tasks and does not touch the project's plan dates.
    // It returns the same mixed list of one status String and String[3] messages.
    List msgList = new ArrayList();
    boolean isOK = true;
    String csql = null;
    try {
      requireNumericId(projectid);
      dbm.setAutoCommit(false);
        ProjectFile pf = null;
        if (fileName.endsWith(".xml")) {
          pf = new MSPDIReader().read(is);
        }else{
          pf = new MPPReader().read(is);
        }
        // The auto flags let getWBS, getOutlineNumber and getUniqueID return values even when the
        // file leaves them out; the parent map and the ID offset below depend on them.
        pf.setAutoWBS(true);
        pf.setAutoOutlineLevel(true);
        pf.setAutoOutlineNumber(true);
        pf.setAutoTaskID(true);
        pf.setAutoTaskUniqueID(true);
        pf.setAutoResourceID(true);
        pf.setAutoResourceUniqueID(true);
        UIDGenerator uidgenerator = new UIDGenerator();
        // 先排除那些没有对应作业人员的任务
        List array_resource = pf.getAllResources();
        Map resource_corr = new HashMap();
        int hoursofday = dbm.executeQueryInt("select t.hoursofday from cfg_system t "); //获取每天小时数
        // Projects of type 3 resolve resource names against the parent project's staff, as in
        // import4Project.
        int planType = dbm.executeQueryInt("select type from pj_baseinfo where projectid="+projectid);
        for (int i = 0; i < array_resource.size(); i++) {
          Resource rs = (Resource) array_resource.get(i);
          String resourcename = rs.getName();
          if(resourcename != null && !resourcename.equals("")){
            String userid = null;
            //考虑到同一项目下，多计划形式
	        if(planType == 3){
	        		userid = dbm.executeQueryString("select userid from pj_assignment where userid in (select distinct userid from org_userinfo where username='" +
		            escapeSql(resourcename) +"') and projectid=(select parentprojectid from pj_baseinfo where projectid="+projectid+") and rownum=1");
	        	}else{
	        		userid = dbm.executeQueryString("select userid from pj_assignment where userid in (select distinct userid from org_userinfo where username='" +
                    escapeSql(resourcename) +"') and projectid="+projectid+" and rownum=1");
	        	}
        	  if(userid != null && !userid.equals("")){
	            resource_corr.put(resourcename, userid);
	          }else{
	            msgList.add(new String[]{"\u8d44\u6e90", rs.getName(), "\u4e0d\u5b58\u5728\u7528\u6237:" + resourcename});
	          }
          }else if(rs.getName() != null){
            msgList.add(new String[]{"\u8d44\u6e90", rs.getName(), "\u6ca1\u6709code"});
          }
        }
        
        //获取父节点信息
        String fatherwbsCode = dbm.executeQueryString("select wbscode from tk_baseinfo where projectid="+projectid+" and taskid="+fatherTaskId);
        // mspwbsid values must not clash with rows already in the project. So each unique ID from
        // the file is shifted by the current maximum plus one: a maximum of 120 gives an offset of
        // 121, and unique ID 5 becomes 126. In an empty project, the maximum's value depends on
        // executeQueryInt.
        int fatherLocalWbsId = dbm.executeQueryInt("select max(mspwbsid) from tk_baseinfo where projectid="+projectid) + 1;
        // 增加任务
        List array_totaltask = pf.getAllTasks();
        dbm.setAutoCommit(false);
        // This reserves a block of task IDs and starts at its first ID, as in import4Project.
        long numbers_task = uidgenerator.getNewID(dbm, "taskid",array_totaltask.size());
        numbers_task = numbers_task - array_totaltask.size() +1;
        //ii. 母亲节点
        Duration summaryDuration = null;
        // This sums the planned workload of non-summary tasks only, so nested summaries are not
        // counted twice. It is written to the father task after the loop.
        double fatherTaskWorkload = 0d;
        //iii. 建立所有子任务
        HashMap wbsCodeTaskIdHash = new HashMap();
        for (int i = 0; i < array_totaltask.size(); i++) {
          Task curTask = (Task) array_totaltask.get(i);
          log.info(curTask.getName() + " " + curTask.getOutlineNumber() +
                            " \u5de5\u671f\uff1a" + curTask.getDuration() + " \u5f00\u59cb\uff1a" + curTask.getStart() +
                            " \u7ed3\u675f\uff1a" + curTask.getFinish() + " \u524d\u7f6e\uff1a" + curTask.getPredecessors() +
                            " \u8d44\u6e90\uff1a" + curTask.getResourceAssignments() + " \u5b8c\u6210\u767e\u5206\u6bd4\uff1a" + curTask.getPercentageComplete());
          //过滤掉项目任务 
          if(curTask.getID().intValue()==0){
        	  // The summary task is not inserted. Its duration is kept for the father task, and
        	  // its children hang directly under fatherTaskId.
        	  summaryDuration = curTask.getDuration();
            continue;
          }
          //新增一条活动 
		    String parenttaskid =String.valueOf(fatherTaskId);
		    // A task whose parent is the ID-0 summary, or which has no parent, goes directly under
		    // the father task. Otherwise the parent's new ID comes from wbsCodeTaskIdHash. That
		    // works only if the parent was processed earlier; if not, get returns null.
		    if(curTask.getParentTask()!=null){
		    	if(curTask.getParentTask().getID().intValue()!= 0){
		        	parenttaskid =(String)wbsCodeTaskIdHash.get(curTask.getParentTask().getWBS());
		    	}
		    }
            log.info("taskid="+fatherTaskId+",parenttaskid="+parenttaskid);
            long taskid = numbers_task++;
            int metatype = 0; //0工作
            if (curTask.getSummary()) {
              metatype = 4; //目录
            }
            else if (curTask.getMilestone()) {
              metatype = 1; //里程碑
            }
            // The mapping is stored before the children are reached, because getAllTasks lists a
            // parent ahead of its children.
            wbsCodeTaskIdHash.put(curTask.getWBS(), String.valueOf(taskid));
            String wbscode = fatherwbsCode + "." + curTask.getOutlineNumber();
            int mspwbsid = fatherLocalWbsId + curTask.getUniqueID().intValue();
            String sequencekey = getSequenceKey(wbscode);
            double planduration = curTask.getDuration().convertUnits(TimeUnit.
                DAYS, pf.getProjectHeader()).getDuration() * hoursofday*60;
            double planworkload = curTask.getWork().convertUnits(TimeUnit.DAYS,
                pf.getProjectHeader()).getDuration() * hoursofday*60;
            // Summary rows are left out of the father's total, because their work already includes
            // their children's.
            if(metatype != 4){//summary
                fatherTaskWorkload += planworkload;
            }
            double actualduration = curTask.getActualDuration().convertUnits(
                TimeUnit.DAYS,
                pf.getProjectHeader()).getDuration() * hoursofday*60;
            double actualworkload = curTask.getActualWork().convertUnits(TimeUnit.
                DAYS, pf.getProjectHeader()).getDuration() * hoursofday*60;
             planduration = Math.round( planduration - 0.5);
            actualduration = Math.round( actualduration - 0.5);
            String description = curTask.getNotes();
            String insertSql = new StringBuilder(
                "insert into tk_baseinfo(modifydate,taskid,taskname,wbscode,parenttaskid ,sequencekey,mspwbsid,metatype,planstartdate,planenddate,planduration,planworkload,actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description) values (sysdate,").append(
                taskid).append(",'").append(escapeSql(curTask.getName())).append("','").
                append(escapeSql(wbscode)).append("','").append(parenttaskid).append(
                "','").append(escapeSql(sequencekey)).append("','").append(mspwbsid).append("','").append(
                metatype).append("'").append(",").append(DateUtil.convertDate(convertMSP2VP0(curTask.getStart()))).append(",").append(
                DateUtil.convertDate(convertMSP2VP1(curTask.getFinish()))).append(",").append(
                planduration).append(",").append(planworkload).append(",").append(
                curTask.getActualStart()==null?"null":DateUtil.convertDate(convertMSP2VP0(curTask.getActualStart()))).append(",").append(
                curTask.getActualFinish()==null?"null":DateUtil.convertDate(convertMSP2VP1(curTask.getActualFinish()))).append(",").
                append(actualduration).append(",").append(actualworkload).append(
                ",'").append(curTask.getPercentageComplete().doubleValue()/100.0).append("',").append(projectid).
                append(",0,").append(tasktypeid).append(",0,'','").append(escapeSql(description)).append("')").
                toString();
	              dbm.setAutoCommit(false);  
	              dbm.update(insertSql);
	            //关联作业人员
	              List assignmentList = curTask.getResourceAssignments();
	              // The task ID is taken from the block reserved above; the delete runs only when
	              // there are assignments.
	              if (assignmentList.size() > 0) {
	                dbm.setAutoCommit(false);
	                dbm.delete("delete tk_assignment where taskid=" + taskid);
	              }
	              for (int j = 0; j < assignmentList.size(); j++) {
	                  ResourceAssignment curAssignment = (ResourceAssignment)
	                      assignmentList.get(j);
	                  // Here any resource matched by name is assigned. There is no approvalstatus
	                  // check like the one in import4Project.
	                  String userid = (String) resource_corr.get(curAssignment.getResource().getName());
	                  if(userid != null){
		                    dbm.setAutoCommit(false);
		                    long assignmentid = uidgenerator.getNewID(dbm,"tk_assignmentid");
		                    StringBuffer sqlBuffer = new StringBuffer();
		                    double workload = curAssignment.getWork().convertUnits(TimeUnit.DAYS,
		                			pf.getProjectHeader()).getDuration() * hoursofday*60;
		                    sqlBuffer.append("insert into tk_assignment (assignmentid,userid,taskid,").append(
			                "workinbudget,loadrate,submitstatus,approvalstatus,").append(
			                "remark,projectid,planstartdate,planenddate,mspid) values(").append(
			                assignmentid).append(",").append(userid).append(",").append(taskid).append(
			                ",").append(workload).append(",").append(curAssignment.getUnits().doubleValue()/100.0 +",1,1,").
			                append("'',").append(projectid).append(",").append(DateUtil.convertDate(curAssignment.getStart())).append(",").append(DateUtil.
			                convertDate(
			                curAssignment.getFinish())).append(",").append(mspwbsid).append(")");
			                dbm.setAutoCommit(false);
		                    dbm.insert(sqlBuffer.toString());
		                    if(j==0){ //责任人
		                    		dbm.setAutoCommit(false);
		                    		dbm.update("update tk_baseinfo set inchargepersonid="+userid+" where taskid="+taskid);
		                    }
	                  }
	              }
	              //构造依赖关系
	              dbm.setAutoCommit(false);
	              // This uses the shifted mspwbsid so that it targets the same key the insert
	              // below writes.
	              dbm.delete("delete from tk_taskrelation tt where tt.projectid ="+projectid+" and tt.projectid=tt.preprojectid and tt.relatetype=0 and posttaskid="+mspwbsid);
	              List preList = curTask.getPredecessors();
	              if (preList != null) {
	                for (Iterator iter = preList.iterator(); iter.hasNext(); ) {
	                  Relation pre = (Relation) iter.next();
	                  Task targetTask = pre.getTargetTask();
	                  int type = pre.getType().getValue();
	                  dbm.setAutoCommit(false);
	                  UIDGenerator uidgnitRel = new UIDGenerator();
	                  long reltaskid = uidgnitRel.getNewID(dbm, "taskrelationid");
	                  double gap = pre.getLag().convertUnits(TimeUnit.DAYS,
	                      pf.getProjectHeader()).getDuration();
	                  // Both ends of the relation use the same offset, so a predecessor from the
	                  // file points at its own shifted mspwbsid. Export later turns these back
	                  // into task IDs.
	                  dbm.insert("insert into tk_taskrelation(taskrelationid,projectid,pretaskid,preprojectid," +
	                      "posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE) values(" +
	                      reltaskid + "," + projectid + "," + (fatherLocalWbsId + targetTask.getUniqueID().intValue()) + "," +
	                      projectid + "," + mspwbsid + "," + projectid + "," + type +
	                      "," + gap + ",0" + ",to_date('1900-01-01','yyyy-MM-dd'))");
	                }
	              }
          }
         //更新母亲节点时间范围
       dbm.update("update tk_baseinfo set planstartdate="
                + DateUtil.convertDate(convertMSP2VP0(pf.getStartDate()))
                + ", planenddate="
                + DateUtil.convertDate(convertMSP2VP1(pf.getFinishDate()))
                + ", metatype=4,planduration="
                +(summaryDuration.convertUnits(TimeUnit.DAYS, pf.getProjectHeader()).getDuration() * hoursofday*60)
                + ",planworkload="+fatherTaskWorkload+" where projectid="+projectid+" and taskid="+fatherTaskId);
    }
    catch (Exception e) {
    	// Any failure, including a null summaryDuration, leads to rollback in the finally block.
    	isOK=false;
      e.printStackTrace();
      System.out.println("csql:"+csql);
      log.error(e.fillInStackTrace());
      msgList.add(new String[]{"\u9879\u76ee", projectid, "\u7cfb\u7edf\u9519\u8bef:"+e.getMessage()});
    }finally{
    	
    	
      try {
      	
      	// The success string is inserted before commit runs. A commit that throws SQLException
      	// goes to the catch below, which appends a failure string at the end of the list.
      	if(isOK){
      		msgList.add(0,"\u5bfc\u5165\u6210\u529f");
      		dbm.commit();
      	}else {
      		msgList.add(0,"\u5bfc\u5165\u5931\u8d25");
      		dbm.rollback();
      	}
			dbm.setAutoCommit(true);
      	
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.fillInStackTrace());
			msgList.add("\u5bfc\u5165\u5931\u8d25");
		}
    
    }
    return msgList;
  }

 
 /**
  * Formats the date as yyyy-MM-dd and parses it back with 00:00:00 appended, which drops the time
  * of day; 2024-03-05 14:30 becomes midnight of that day. A null date is returned as null.
  */
 private static java.util.Date convertMSP2VP0(java.util.Date date) throws Exception{

   if(date == null){
    return date;
   }

   java.util.Date temp = date;
   temp =  DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(date)+" 00:00:00");
   return temp;
 }

  /**
   * Like convertMSP2VP0, but moves the time to 23:59:59 of the same day, so an import's finish
   * dates cover the whole day.
   */
  private static java.util.Date convertMSP2VP1(java.util.Date date) throws Exception {


  if(date == null){
   return date;
  }

  java.util.Date temp = date;
  temp =  DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(date)+" 23:59:59");
  return temp;
 }

 /**
  * Moves a start time earlier than 08:00 to hour 8; minutes and seconds are kept, so 00:00:00
  * becomes 08:00:00. The Date passed in is changed in place and returned, so the caller's object
  * changes too.
  */
 private static java.util.Date convertVP2MSP0(java.util.Date date) throws Exception{

   if(date == null){
    return null;
   }
   if(date.getHours()<8){
     date.setHours(8);
   
   }
   
   return date;
 }

  /**
   * Caps times at or after 17:00 to exactly 17:00:00; for example, 23:59:59 becomes 17:00:00.
   * Earlier times are left as they are. The Date passed in is changed in place.
   */
  private static java.util.Date convertVP2MSP1(java.util.Date date) throws Exception{


  if(date == null){
   return null;
  }
  if(date.getHours()>=17){
    date.setHours(17);
    date.setMinutes(0);
    date.setSeconds(0);
  }
  
  return date;
 }

  /**
   * Stretches working hours over a whole day. Hours up to 8 become hour 0, hours 9 to 12 become
   * (h-8)×3, hours 13 to 16 become 12+(h-13)×3, and 17 or later becomes 23:59:59. For example,
   * 10:15 maps to 6:15, and 15:00 to 18:00. Minutes and seconds are added without zero padding.
   */
  private static java.util.Date convertMSP2VP(java.util.Date date) throws Exception {

    if(date == null){
     return date;
    }
    java.util.Date temp = date;

 // 转换时间格式
  if(date.getHours()<8){
    // Hours 0 to 7 keep minutes and seconds but take hour 0.
    temp =  DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(date) + " 00:" + date.getMinutes() + ":" + date.getSeconds());
  }
  if(date.getHours()==8){
    temp =  DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(date) + " 00:" + date.getMinutes() + ":" + date.getSeconds());
  }
  if(date.getHours()>8 && date.getHours()<=12){
    // 9 gives 3 and 12 gives 12.
    int times = (date.getHours()-8)*3;
    temp =  DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(date) + " "+times+":" + date.getMinutes() + ":" + date.getSeconds());

  }
  if(date.getHours()>12&&date.getHours()<17){
    // 13 also gives 12, and 16 gives 21, so 12:xx and 13:xx map to the same hour.
    int times = 12 + (date.getHours() - 13) * 3;
    temp =  DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(date) + " "+times+":" + date.getMinutes() + ":" + date.getSeconds());
  }
  if(date.getHours()==17){
    // 17:00 and any later hour both map to the last second of the day.
    temp =  DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(date) + " 23:59:59");


  }
  if(date.getHours()>17){
    temp =  DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(date) + " 23:59:59");

  }
  return temp;
 }


  /**
   * Exports the whole project as an MSPDI XML file in exportPath and returns only the generated
   * file name. A non-empty taskId sends the call to export4ProjectForTask instead. SQL and parsing
   * errors are thrown to the caller; nothing is written to the database.
   */
  public static String export4Project(DBManager dbm, String projectid,String taskId,String exportPath) throws SQLException,Exception {
	  requireNumericId(projectid);
	  if(taskId!=null&&taskId.trim().length()!=0){
		  return  export4ProjectForTask(dbm,projectid,taskId,exportPath);
	  }
    // Same auto flags as on import, so the file numbers the added tasks and resources itself.
    ProjectFile file = new ProjectFile();
      file.setAutoWBS(true);
      file.setAutoOutlineLevel(true);
      file.setAutoOutlineNumber(true);
      file.setAutoTaskID(true);
      file.setAutoTaskUniqueID(true);
      file.setAutoResourceID(true);
      file.setAutoResourceUniqueID(true);

      Map ht = dbm.executeQueryHashtable("select cs.startdayofweek,cs.dayofmonth from cfg_system cs");
      String sobdow = (String) ht.get("STARTDAYOFWEEK");
      String somoay =(String)  ht.get("DAYOFMONTH");
      // A configured start day of "1" selects Sunday; any other value selects Monday.
      file.getProjectHeader().setWeekStartDay( sobdow.equals("1") ? Day.SUNDAY : Day.MONDAY);
      file.getProjectHeader().setDaysPerMonth(new Double(somoay));
      // i. 所有资源
      int hoursofday =dbm.executeQueryInt("select t.hoursofday from cfg_system t ") ;//获取每天小时数
      int projectType = dbm.executeQueryInt("select type from pj_baseinfo where projectid="+projectid);
      String sql = null;
      List array_resource = null;
      // Type-3 projects export their parent project's staff as resources, matching the lookup the
      // imports use.
      if (projectType == 3) {
    	  sql = "select userid,assignmentpercent,planstartdate,planenddate from pj_assignment where projectid=(select parentprojectid from pj_baseinfo where projectid="+projectid+")";
      }else{
    	  sql = "select userid,assignmentpercent,planstartdate,planenddate from pj_assignment where projectid="+projectid;
      }
      array_resource = dbm.executeQueryVector3LowerCase(sql);
      Map userid_resource = new HashMap();
      for (int i = 0; i < array_resource.size(); i++) {
        Map curMap = (Map) array_resource.get(i);
        // Each staff row becomes a work resource. Its maximum units are taken from
        // assignmentpercent as stored, and its standard rate is zero.
        Resource curResource = file.addResource();
        curResource.setType(ResourceType.WORK);
        String tempid = (String) curMap.get("userid");
        double Percent = Double.valueOf( (String) curMap.get("assignmentpercent")).
                        doubleValue();
        curResource.setMaxUnits( Percent);
        Map userinfo = dbm.executeQueryHashtable("select employeecode,username from org_userinfo where userid="+tempid);
        curResource.setCode((String) userinfo.get("EMPLOYEECODE"));
        curResource.setName((String) userinfo.get("USERNAME"));
        curResource.setStandardRate(new Rate(0, TimeUnit.DAYS));
        userid_resource.put(tempid, curResource);
      }
      
      //取出虚拟人员
      List vrs = null;
      String virtualSql = "";
      // Only the type-3 query selects a column named assignmentpercent; the other one renames
      // VRPERCENT, so both loops read the same key.
      if (projectType == 3) {
    	  virtualSql = "select userid,assignmentpercent,planstartdate,planenddate from pj_virtual_res where delflag=0 and projectid=(select parentprojectid from pj_baseinfo where projectid="+projectid+")";
    	  vrs = dbm.executeQueryVector3LowerCase(virtualSql);
      }else{
    	  virtualSql = "select userid,VRPERCENT assignmentpercent from pj_virtual_res where delflag=0 and projectid="+projectid;
		  vrs = dbm.executeQueryVector3LowerCase(virtualSql);
      }
	  for (int i = 0; i < vrs.size(); i++) {
		 Map virtualMap = (Map) vrs.get(i);
		 // Virtual resources are added without a resource type, unlike the staff resources above.
		 Resource curResource = file.addResource();
       
       String tempid = (String) virtualMap.get("userid");
       double Percent = Double.valueOf( (String) virtualMap.get("assignmentpercent")).
                       doubleValue();
       
       curResource.setMaxUnits( Percent);
       Map userinfo = dbm.executeQueryHashtable("select employeecode,username from org_userinfo where userid="+tempid);
       curResource.setCode((String) userinfo.get("EMPLOYEECODE"));
       curResource.setName((String) userinfo.get("USERNAME"));
       curResource.setStandardRate(new Rate(0, TimeUnit.DAYS));
       // If a virtual user ID matches a staff user ID, this put replaces the map entry. Both
       // resources stay in the file, but assignments will use the virtual one.
       userid_resource.put(tempid, curResource);
	}
      // ii. 任务
      List array_task = dbm.executeQueryVector3LowerCase("select taskid,parenttaskid,taskname,metatype,planduration,planworkload,planstartdate,planenddate,completepercent,actualstartdate,actualenddate,actualduration,actualworkload from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="+projectid+" order by sequencekey");
      Map taskid_mstask = new HashMap();
      for (int i = 0; i < array_task.size(); i++) {
        Map curMap = (Map) array_task.get(i);
        String taskid = (String) curMap.get("taskid");
        // A row whose parent is not in the map, such as a top-level row with parent ID 0, is added
        // at the file's top level.
        Task curMSTask = (Task) taskid_mstask.get( (String) curMap.get("parenttaskid"));
        Task fathertask = null;
        if (curMSTask == null) {
          fathertask = file.addTask();
        }
        else {
          fathertask = curMSTask.addTask();
        }
        taskid_mstask.put(taskid, fathertask);
        fathertask.setName( (String) curMap.get("taskname"));
        String metatype = (String) curMap.get("metatype");
        // Only metatype "2" gets the other task type and constraint; summary, milestone and work
        // rows share the second pair.
        if (metatype.equals("2")) {
          fathertask.setType(TaskType.getInstance(1));
          fathertask.setConstraintType(ConstraintType.getInstance(0));
        }
        else {
          fathertask.setType(TaskType.getInstance(0));
          fathertask.setConstraintType(ConstraintType.getInstance(4));
        }
        //工期
        fathertask.setDuration(Duration.getInstance(Double.parseDouble((String) curMap.get("planduration"))/hoursofday/60.0, TimeUnit.DAYS));
        fathertask.setWork(Duration.getInstance(Double.parseDouble((String) curMap.get("planworkload"))/60.0, TimeUnit.HOURS)); //设为工时
        fathertask.setRegularWork(Duration.getInstance(Double.parseDouble((String) curMap.get("planworkload"))/60.0, TimeUnit.HOURS));
        //时间
        fathertask.setStart(convertVP2MSP0(DateUtil.convertStringToDate((String) curMap.get("planstartdate"))));
        fathertask.setFinish(convertVP2MSP1(DateUtil.convertStringToDate((String) curMap.get("planenddate"))));

        fathertask.setActualStart(convertVP2MSP0(DateUtil.convertStringToDate((String) curMap.get("actualstartdate"))));
        fathertask.setActualFinish(convertVP2MSP1(DateUtil.convertStringToDate((String) curMap.get("actualenddate"))));
        fathertask.setActualDuration(Duration.getInstance(Double.parseDouble((String) curMap.get("actualduration"))/hoursofday/60.0, TimeUnit.DAYS));
        fathertask.setActualWork(Duration.getInstance(Double.parseDouble((String) curMap.get("actualworkload"))/60.0, TimeUnit.HOURS));
        double percent  = Double.parseDouble((String)curMap.get("completepercent"));
        double workload = Double.parseDouble((String) curMap.get("planworkload"));
        double duration = Double.parseDouble((String) curMap.get("planduration"));
        fathertask.setActualDuration(Duration.getInstance(percent*duration/60.0, TimeUnit.HOURS));
        fathertask.setActualWork(Duration.getInstance(percent*workload/60.0, TimeUnit.HOURS));
        fathertask.setMilestone(metatype.equals("1"));
        fathertask.setCritical(true);
        java.util.Date start = convertVP2MSP0(DateUtil.convertStringToDate( (String) curMap.get("planstartdate")));
      	java.util.Date finish = convertVP2MSP1(DateUtil.convertStringToDate( (String) curMap.get("planenddate")));

      	// Early and late dates are both set to the plan dates, so the exported schedule has no
      	// slack.
      	fathertask.setEarlyStart(start); 
      	fathertask.setEarlyFinish(finish); 
      	fathertask.setLateStart(start); 
      	fathertask.setLateFinish(finish); 

        fathertask.setEffortDriven(true);
        //资源分配
        List array_assignment = dbm.executeQueryVector3LowerCase("select userid,planstartdate,planenddate,loadrate,workinbudget from tk_assignment where taskid="+taskid);
        // A task with work but no assignment gets a placeholder assignment to a newly added blank
        // resource. That resource's unique ID is overwritten with a fixed negative number.
        if (array_assignment.size() == 0) {
          if(workload > 0){
             ResourceAssignment curTaskResource = fathertask.addResourceAssignment(file.
                 addResource());
             curTaskResource.setResourceUniqueID(new Integer( -65535));
             curTaskResource.setStart(convertVP2MSP0(DateUtil.convertStringToDate((String) curMap.get(
                     "planstartdate"))));
             curTaskResource.setFinish(convertVP2MSP1(DateUtil.convertStringToDate((String) curMap.get(
                     "planenddate"))));
             curTaskResource.setWork(Duration.getInstance(Double.parseDouble((String) curMap.get("planworkload"))/60.0, TimeUnit.HOURS));
             curTaskResource.setRemainingWork(Duration.getInstance(Double.parseDouble((String) curMap.get("planworkload"))/60.0, TimeUnit.HOURS));
             // Units are workload over duration as a percentage: 960 minutes of work over 480
             // minutes of duration gives 200. A zero duration makes this Infinity for positive
             // work.
             curTaskResource.setUnits(new Double(100.0 * workload / duration));
          }
        }
        else {
          for (int j = 0; j < array_assignment.size(); j++) {
            Map curMap1 = (Map) array_assignment.get(j);
            String tempnumber = (String) curMap1.get("userid");
            // The resource comes from the user ID map built above.
            ResourceAssignment curTaskResource = fathertask.addResourceAssignment( (Resource)
                userid_resource.get(tempnumber));
            curTaskResource.setStart(convertVP2MSP0(DateUtil.convertStringToDate((String) curMap1.
                get(
                "planstartdate"))));
            curTaskResource.setFinish(convertVP2MSP1(DateUtil.convertStringToDate((String) curMap1.
                get(
                "planenddate"))));
            curTaskResource.setWork(Duration.getInstance(Double.parseDouble((String) curMap1.get("workinbudget"))/60.0, TimeUnit.HOURS));
            curTaskResource.setRemainingWork(Duration.getInstance(Double.parseDouble((String) curMap1.get("workinbudget"))/60.0, TimeUnit.HOURS));
            if (curMap1.get("loadrate") != null) {
              if (!curMap1.get("loadrate").equals("")) {
                // The stored load rate fraction goes back to percent units, so 0.5 becomes 50. A
                // null or empty loadrate leaves the units unset.
                curTaskResource.setUnits(new Double( (Double.valueOf(((String) curMap1.get("loadrate"))).doubleValue())*100.0));
              }
            }
          }
        }
      }

      // iii. 任务依赖关系
      sql = "select (select taskid from tk_baseinfo where mspwbsid= tt.posttaskid and projectid="+projectid+") posttaskid,(select taskid from tk_baseinfo where mspwbsid= tt.pretaskid and projectid="+projectid+") pretaskid,taskrelation from tk_taskrelation tt where relatetype=0 and postprojectid="+projectid+" and preprojectid="+projectid+" and relatetype=0";
      // The subqueries turn the stored unique IDs back into task IDs through mspwbsid, so the keys
      // match taskid_mstask.
      List array_relation = dbm.executeQueryVector3LowerCase(sql);
      for (int i = 0; i < array_relation.size(); i++) {
        Map curMap = (Map) array_relation.get(i);
        String postid = (String) curMap.get("posttaskid");
        String preid = (String) curMap.get("pretaskid");
        String taskrelation = (String) curMap.get("taskrelation");

        Task task1 = (Task) taskid_mstask.get(preid);
        Task task2 = (Task) taskid_mstask.get(postid);
        // Relations whose ends were not exported, or whose unique ID did not resolve, are skipped.
        if(task1 == null || task2 == null){
          continue;
        }
          // Letter codes are turned into MPXJ's numeric relation types. Values already numeric, as
          // the imports store them, pass straight to Integer.parseInt; anything else makes
          // parseInt throw.
          if(taskrelation.equals("FF")){
            taskrelation = "0";
          }else if(taskrelation.equals("FS")){
            taskrelation = "1";
          }else if(taskrelation.equals("SF")){
            taskrelation = "2";
          }else if(taskrelation.equals("SS")){
            taskrelation = "3";
          }
        // The lag is passed as null, so the bufferdays stored on import is not exported.
        task2.addPredecessor(task1,
                             RelationType.getInstance(Integer.
                                                      parseInt(taskrelation)),
                             null); //后置依赖前置
      }

      //3. 输出到文件
      MSPDIWriter writer = new MSPDIWriter();

      /* write the project file as an mspdi file */
      String fileName_mspdi = projectid+"_"+System.currentTimeMillis()+".xml";
      // mkdir creates only the last directory, so the parent of exportPath must already exist.
      File exportPathFile = new File(exportPath);
      if(!exportPathFile.exists()){
    	  exportPathFile.mkdir();
      }
      // exportPath is joined to the name without a separator, so it must end with one. The name
      // from the project ID and current milliseconds keeps repeated exports from overwriting each
      // other.
      writer.write(file, exportPath + fileName_mspdi);
      return fileName_mspdi;
  }
  
  
  /**
   * Exports only the subtree under taskId, without the task itself. Its direct children become the
   * file's top-level tasks, because their parent is never put into taskid_mstask.
   */
  public static String export4ProjectForTask(DBManager dbm, String projectid,String taskId,String exportPath) throws SQLException,Exception {
	  requireNumericId(projectid);
	  requireNumericId(taskId);
	  // The root's sequence key is escaped because it is placed inside a quoted LIKE pattern
	  // below.
	  String sequencekey = escapeSql(dbm.executeQueryString("select sequencekey from tk_baseinfo where taskid="+taskId));
	  ProjectFile file = new ProjectFile();
      file.setAutoWBS(true);
      file.setAutoOutlineLevel(true);
      file.setAutoOutlineNumber(true);
      file.setAutoTaskID(true);
      file.setAutoTaskUniqueID(true);
      file.setAutoResourceID(true);
      file.setAutoResourceUniqueID(true);

      Map ht = dbm.executeQueryHashtable("select cs.startdayofweek,cs.dayofmonth from cfg_system cs");
      String sobdow = (String) ht.get("STARTDAYOFWEEK");
      String somoay =(String)  ht.get("DAYOFMONTH");
      file.getProjectHeader().setWeekStartDay( sobdow.equals("1") ? Day.SUNDAY : Day.MONDAY);
      file.getProjectHeader().setDaysPerMonth(new Double(somoay));
      // i. 所有资源
      int hoursofday =dbm.executeQueryInt("select t.hoursofday from cfg_system t ") ;//获取每天小时数
      int projectType = dbm.executeQueryInt("select type from pj_baseinfo where projectid="+projectid);
      String sql = null;
      List array_resource = null;
      if (projectType == 3) {
    	  sql = "select userid,assignmentpercent,planstartdate,planenddate from pj_assignment where projectid=(select parentprojectid from pj_baseinfo where projectid="+projectid+")";
      }else{
    	  sql = "select userid,assignmentpercent,planstartdate,planenddate from pj_assignment where projectid="+projectid;
      }
      array_resource = dbm.executeQueryVector3LowerCase(sql);
      Map userid_resource = new HashMap();
      for (int i = 0; i < array_resource.size(); i++) {
        Map curMap = (Map) array_resource.get(i);
        Resource curResource = file.addResource();
        curResource.setType(ResourceType.WORK);
        String tempid = (String) curMap.get("userid");
        double Percent = Double.valueOf( (String) curMap.get("assignmentpercent")).
                        doubleValue();
        curResource.setMaxUnits( Percent);
        Map userinfo = dbm.executeQueryHashtable("select employeecode,username from org_userinfo where userid="+tempid);
        curResource.setCode((String) userinfo.get("EMPLOYEECODE"));
        curResource.setName((String) userinfo.get("USERNAME"));
        curResource.setStandardRate(new Rate(0, TimeUnit.DAYS));
        userid_resource.put(tempid, curResource);
      }
      
      //取出虚拟人员
      List vrs = null;
      String virtualSql = "";
      if (projectType == 3) {
    	  virtualSql = "select userid,assignmentpercent,planstartdate,planenddate from pj_virtual_res where delflag=0 and projectid=(select parentprojectid from pj_baseinfo where projectid="+projectid+")";
    	  vrs = dbm.executeQueryVector3LowerCase(virtualSql);
      }else{
    	  virtualSql = "select userid,VRPERCENT assignmentpercent from pj_virtual_res where delflag=0 and projectid="+projectid;
		  vrs = dbm.executeQueryVector3LowerCase(virtualSql);
      }
	  for (int i = 0; i < vrs.size(); i++) {
		 Map virtualMap = (Map) vrs.get(i);
		 Resource curResource = file.addResource();
       
       String tempid = (String) virtualMap.get("userid");
       double Percent = Double.valueOf( (String) virtualMap.get("assignmentpercent")).
                       doubleValue();
       
       curResource.setMaxUnits( Percent);
       Map userinfo = dbm.executeQueryHashtable("select employeecode,username from org_userinfo where userid="+tempid);
       curResource.setCode((String) userinfo.get("EMPLOYEECODE"));
       curResource.setName((String) userinfo.get("USERNAME"));
       curResource.setStandardRate(new Rate(0, TimeUnit.DAYS));
       userid_resource.put(tempid, curResource);
	}
      // ii. 任务
      List array_task = dbm.executeQueryVector3LowerCase("select taskid,parenttaskid,taskname,metatype,planduration,planworkload,planstartdate,planenddate,completepercent,actualstartdate,actualenddate,actualduration,actualworkload from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="+projectid+" and sequencekey like '"+sequencekey+"%' and taskid!="+taskId+" order by sequencekey");
      // The task query matches every row whose sequence key starts with the root's key and leaves
      // out the root. With fixed-width four-character segments, this picks exactly its
      // descendants, and the sort still puts parents before children.
      Map taskid_mstask = new HashMap();
      for (int i = 0; i < array_task.size(); i++) {
        Map curMap = (Map) array_task.get(i);
        String taskid = (String) curMap.get("taskid");
        Task curMSTask = (Task) taskid_mstask.get( (String) curMap.get("parenttaskid"));
        Task fathertask = null;
        if (curMSTask == null) {
          fathertask = file.addTask();
        }
        else {
          fathertask = curMSTask.addTask();
        }
        taskid_mstask.put(taskid, fathertask);
        fathertask.setName( (String) curMap.get("taskname"));
        String metatype = (String) curMap.get("metatype");
        if (metatype.equals("2")) {
          fathertask.setType(TaskType.getInstance(1));
          fathertask.setConstraintType(ConstraintType.getInstance(0));
        }
        else {
          fathertask.setType(TaskType.getInstance(0));
          fathertask.setConstraintType(ConstraintType.getInstance(4));
        }
        //工期
        fathertask.setDuration(Duration.getInstance(Double.parseDouble((String) curMap.get("planduration"))/hoursofday/60.0, TimeUnit.DAYS));
        fathertask.setWork(Duration.getInstance(Double.parseDouble((String) curMap.get("planworkload"))/60.0, TimeUnit.HOURS)); //设为工时
        fathertask.setRegularWork(Duration.getInstance(Double.parseDouble((String) curMap.get("planworkload"))/60.0, TimeUnit.HOURS));
        //时间
        fathertask.setStart(DateUtil.convertStringToDate((String) curMap.get("planstartdate")));
        fathertask.setFinish(DateUtil.convertStringToDate((String) curMap.get("planenddate")));

        fathertask.setActualStart(DateUtil.convertStringToDate((String) curMap.get("actualstartdate")));
        fathertask.setActualFinish(DateUtil.convertStringToDate((String) curMap.get("actualenddate")));
        fathertask.setActualDuration(Duration.getInstance(Double.parseDouble((String) curMap.get("actualduration"))/hoursofday/60.0, TimeUnit.DAYS));
        fathertask.setActualWork(Duration.getInstance(Double.parseDouble((String) curMap.get("actualworkload"))/60.0, TimeUnit.HOURS));
        double percent  = Double.parseDouble((String)curMap.get("completepercent"));
        double workload = Double.parseDouble((String) curMap.get("planworkload"));
        double duration = Double.parseDouble((String) curMap.get("planduration"));
        fathertask.setActualDuration(Duration.getInstance(percent*duration/60.0, TimeUnit.HOURS));
        fathertask.setActualWork(Duration.getInstance(percent*workload/60.0, TimeUnit.HOURS));
        fathertask.setMilestone(metatype.equals("1"));
        fathertask.setCritical(true);
        java.util.Date start = DateUtil.convertStringToDate( (String) curMap.get("planstartdate"));
        java.util.Date finish = DateUtil.convertStringToDate( (String) curMap.get("planenddate"));

        fathertask.setEarlyStart(start); 
        fathertask.setEarlyFinish(finish); 
        fathertask.setLateStart(start); 
        fathertask.setLateFinish(finish); 

        fathertask.setEffortDriven(true);
        //资源分配
        List array_assignment = dbm.executeQueryVector3LowerCase("select userid,planstartdate,planenddate,loadrate,workinbudget from tk_assignment where taskid="+taskid+" and exists (select 1 from tk_baseinfo tb where tk_assignment.taskid=tb.taskid and taskid!= "+taskId+" and tb.sequencekey like '"+sequencekey+"%')");
        // The assignment query repeats the subtree condition. A task with no matching assignment
        // and positive work gets the same placeholder assignment as in export4Project.
        if (array_assignment.size() == 0) {
          if(workload > 0){
             ResourceAssignment curTaskResource = fathertask.addResourceAssignment(file.
                 addResource());
             curTaskResource.setResourceUniqueID(new Integer( -65535));
             curTaskResource.setStart(DateUtil.convertStringToDate((String) curMap.get(
                     "planstartdate")));
             curTaskResource.setFinish(DateUtil.convertStringToDate((String) curMap.get(
                     "planenddate")));
             curTaskResource.setWork(Duration.getInstance(Double.parseDouble((String) curMap.get("planworkload"))/60.0, TimeUnit.HOURS));
             curTaskResource.setRemainingWork(Duration.getInstance(Double.parseDouble((String) curMap.get("planworkload"))/60.0, TimeUnit.HOURS));
             curTaskResource.setUnits(new Double(100.0 * workload / duration));
          }
        }
        else {
          for (int j = 0; j < array_assignment.size(); j++) {
            Map curMap1 = (Map) array_assignment.get(j);
            String tempnumber = (String) curMap1.get("userid");
            ResourceAssignment curTaskResource = fathertask.addResourceAssignment( (Resource)
                userid_resource.get(tempnumber));
            curTaskResource.setStart(DateUtil.convertStringToDate((String) curMap1.
                get(
                "planstartdate")));
            curTaskResource.setFinish(DateUtil.convertStringToDate((String) curMap1.
                get(
                "planenddate")));
            curTaskResource.setWork(Duration.getInstance(Double.parseDouble((String) curMap1.get("workinbudget"))/60.0, TimeUnit.HOURS));
            curTaskResource.setRemainingWork(Duration.getInstance(Double.parseDouble((String) curMap1.get("workinbudget"))/60.0, TimeUnit.HOURS));
            if (curMap1.get("loadrate") != null) {
              if (!curMap1.get("loadrate").equals("")) {
                curTaskResource.setUnits(new Double( (Double.valueOf(((String) curMap1.get("loadrate"))).doubleValue())*100.0));
              }
            }
          }
        }
      }

      // iii. 任务依赖关系
      sql = "select (select taskid from tk_baseinfo where mspwbsid= tt.posttaskid and projectid="+projectid+") posttaskid,(select taskid from tk_baseinfo where mspwbsid= tt.pretaskid and projectid="+projectid+") pretaskid,taskrelation from tk_taskrelation tt where relatetype=0 and postprojectid="+projectid+" and preprojectid="+projectid+" and relatetype=0";
      // The query reads every relation in the project, and the containsKey check keeps only those
      // with both ends inside the exported subtree.
      List array_relation = dbm.executeQueryVector3LowerCase(sql);
      for (int i = 0; i < array_relation.size(); i++) {
        Map curMap = (Map) array_relation.get(i);
        String postid = (String) curMap.get("posttaskid");
        String preid = (String) curMap.get("pretaskid");
        String taskrelation = (String) curMap.get("taskrelation");

        // A relation whose ID did not resolve has a null ID, which is not a key in the map, so it
        // is skipped here.
        if(taskid_mstask.containsKey(preid) && taskid_mstask.containsKey(postid)){
        	Task task1 = (Task) taskid_mstask.get(preid);
            Task task2 = (Task) taskid_mstask.get(postid);
              if(taskrelation.equals("FF")){
                taskrelation = "0";
              }else if(taskrelation.equals("FS")){
                taskrelation = "1";
              }else if(taskrelation.equals("SF")){
                taskrelation = "2";
              }else if(taskrelation.equals("SS")){
                taskrelation = "3";
              }
            task2.addPredecessor(task1,
                                 RelationType.getInstance(Integer.
                                                          parseInt(taskrelation)),
                                 null); //后置依赖前置
        }
      }
      //3. 输出到文件
      MSPDIWriter writer = new MSPDIWriter();

      /* write the project file as an mspdi file */
      String fileName_mspdi = projectid+"_"+System.currentTimeMillis()+".xml";
      // Output naming and directory handling match export4Project: only the last directory is
      // created, and exportPath must end with a separator.
      File exportPathFile = new File(exportPath);
      if(!exportPathFile.exists()){
    	  exportPathFile.mkdir();
      }
      // Returns only the file name; the caller adds exportPath back to find the file.
      writer.write(file, exportPath + fileName_mspdi);
      return fileName_mspdi;
  }

}
