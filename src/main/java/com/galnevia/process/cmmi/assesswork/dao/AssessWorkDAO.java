/*
 * Reads and writes a project's CMMI estimation data through a DBManager: the tree of work units
 * and its snapshot table, productivity values, task type adjustments, count type settings, base
 * limits and configuration item info. Most methods build SQL text by concatenation, quote most
 * text values through sqlText, and hand the text to the manager; result rows come back as
 * Hashtables keyed by upper-case column names. Work units form a tree coded in sequenceKey as
 * four-digit segments per level, so newSequenceKey, insertasswork, deleteasswork and
 * updateSequenceKey must keep sibling keys contiguous. Upserts probe for an existing row and then
 * queue an insert or an update, usually sent as one list through executeBatch. Most failures are
 * logged with their SQL and rethrown as a plain Exception carrying only the message.
 */
package com.galnevia.process.cmmi.assesswork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.cmmi.assesswork.vo.AssessWorkLevelVO;
import com.galnevia.process.cmmi.assesswork.vo.AssesstypeVO;
import com.galnevia.process.cmmi.assesswork.vo.AssessworkVO;
import com.galnevia.process.cmmi.assesswork.vo.CmmiCfgitemVO;
import com.galnevia.process.cmmi.assesswork.vo.CmmiinfoVO;
import com.galnevia.process.cmmi.assesswork.vo.ProductivityVO;
import com.galnevia.process.cmmi.assesswork.vo.TaskTypeVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Besides two public table-name fields, instances hold only a logger and a date helper; each
 * method receives the DBManager that carries the connection and keeps nothing between calls.
 */
public class AssessWorkDAO {
  /**
   * Logger named after the runtime class; the catch blocks write the failing message, the
   * exception text and the SQL they were building.
   */
  private ILogger log = LoggerManager.getInstance().create(getClass().getName());
  public String taskTableName = "tk_taskscopeinfo";
  public String taskHisTableName = "tk_taskscopeinfo_his";
  /**
   * Supplies the current-time modifydate value that the snapshot, count type and configuration
   * item statements write into their SQL.
   */
  private DateUtil dateUtil = new DateUtil();

  public AssessWorkDAO() {
  }

  /*查询工作单元*/
  public List getworkList(DBManager manager, long projectid,String phasename, int flag) throws
  Exception {
	  
	// Loads work units as AssessworkVO objects in sequenceKey order, which puts every parent
	// before its children. With flag 0 it reads the live table for one phase; any other flag reads
	// the project's newest snapshot from the history table, chosen by the maximum modifydate, and
	// ignores phasename. In both cases only rows with delflag 0 are returned.
	ArrayList resultList = new ArrayList();  
    StringBuffer sql = new StringBuffer();
    if (flag == 0) {
    	// NVL turns a null plan or actual column into the text '0.0', so the float parsing below
    	// gets a value for these three columns instead of a missing entry.
    	sql.append(
            "SELECT taskid,projectid,taskname,sequencekey,parentTaskId,assessphase,assessunit,assessremark,")
            .append(
            "NVL (assessplan,'0.0') as assessplan,NVL (assessplanworkload,'0.0') as assessplanworkload,")
            .append(
            "NVL (assessactual,'0.0') as assessactual,")
            .append(
            "scopetype,scopepriority,scopecomplex,assessworktype")
            .append(
            " FROM cmmi_assessunit  WHERE delflag=0 and projectId =")
            .append("" + projectid)
            .append(" and phasename='").append(sqlText(phasename)).append("' order by sequencekey");
    }
    else {
      // The subquery takes the latest modifydate over the project's whole history, so only rows of
      // the last saved snapshot come back, whatever phase they were stored under.
      sql.append(
            "SELECT taskid,projectid,taskname,sequencekey,parentTaskId,assessphase,assessunit,assessremark,")
            .append(
            "NVL (assessplan,'0.0') as assessplan,NVL (assessplanworkload,'0.0') as assessplanworkload,")
            .append(
            "NVL (assessactual,'0.0') as assessactual,")
            .append(
            "scopetype,scopepriority,scopecomplex,assessworktype")
            .append(
            " FROM cmmi_assessunit_his  WHERE delflag=0 and projectId =")
            .append("" + projectid)
            .append(" and modifydate=")
            .append(
            "(select max(modifydate) from cmmi_assessunit_his where delflag=0 and projectId =")
            .append("" + projectid)
            .append(") order by sequencekey");
    }
    try {
    	// Each row is a Hashtable keyed by upper-cased column names, which is why every get below
    	// upper-cases its name; a key with no entry returns null and its toString throws a
    	// NullPointerException, which the catch turns into a plain Exception.
    	Vector vector = manager.executeQueryVector3(sql.toString());
        Hashtable res;
        for(Iterator it = vector.iterator(); it.hasNext(); ) {

          res = (Hashtable) it.next();
          AssessworkVO obj = new AssessworkVO();
          obj.setTaskID(CommonUtilFunction.parseLong(res.get("taskID".toUpperCase()).toString()));//工作单元ID
          obj.setProjectID(CommonUtilFunction.parseLong(res.get("projectID".toUpperCase()).toString()));//项目ID
          obj.setTaskName(res.get("taskname".toUpperCase()).toString());//任务名称
          obj.setSequenceKey(res.get("sequenceKey".toUpperCase()).toString());//序号
          obj.setParentTaskID(CommonUtilFunction.parseLong(res.get("parentTaskID".toUpperCase()).toString()));//父任务
          obj.setAssessphase(CommonUtilFunction.parseInt(res.get("assessphase".toUpperCase()).toString()));//所属阶段/活动
          obj.setAssessunit(res.get("assessunit".toUpperCase()).toString());//计数单元
          obj.setAssessremark(res.get("assessremark".toUpperCase()).toString());//备注
          obj.setAssessplan(CommonUtilFunction.parseFloat(res.get("assessplan".toUpperCase()).toString()));//计划变更数量
          obj.setAssessplanworkload(CommonUtilFunction.parseFloat(res.get("assessplanworkload".toUpperCase()).toString()));//计划变更工作量
          obj.setAssessactual(CommonUtilFunction.parseFloat(res.get("assessactual".toUpperCase()).toString()));//实际变更数量
          obj.setScopecomplex(CommonUtilFunction.parseFloat(res.get("scopecomplex".toUpperCase()).toString()));//复杂度
          obj.setScopepriority(CommonUtilFunction.parseInt(res.get("scopepriority".toUpperCase()).toString()));//优先级
          obj.setScopetype(CommonUtilFunction.parseInt(res.get("scopetype".toUpperCase()).toString()));//变更的改变类型
          obj.setAssessworktype(CommonUtilFunction.parseInt(res.get("assessworktype".toUpperCase()).toString()));//计数单元类型
          resultList.add(obj);
        }

        return resultList;
      }
      catch (Exception er) {
        // The trace is printed and only the message is rethrown, so callers see a plain Exception
        // whatever the cause, including parse failures.
        er.printStackTrace();
        throw new Exception(er.getMessage());
      }
    }

    public String getphasename(DBManager manager, long projectid)throws Exception
    {
        // Returns the phase name stored with the project's latest snapshot in the history table.
        // GROUP BY collapses the many rows of that snapshot to one row per phase name, and
        // executeQueryString supplies the value. Unlike getworkList, neither query here filters on
        // delflag.
        String phasename = "";
        StringBuffer sqlstr = new StringBuffer();
        sqlstr.append("select phasename from cmmi_assessunit_his where projectid="+projectid+" and ")
        .append("modifydate=(select max(modifydate) from cmmi_assessunit_his where projectid="+projectid+") group by phasename");
        
        try{ 
            
            phasename = manager.executeQueryString(sqlstr.toString());
            
      }catch (Exception e) {
       e.printStackTrace();
       throw new Exception(e.getMessage());
     }
        return  phasename;
    }
    
    /**
     * 获得WBS层次结构（当前或者最后一次更新）
     * @param manager DBManager
     * @param projectid long
     * @param phasename String
     * @param flag int 0:当前,1:历史
     * @return List
     */
    public List getworkLevel(DBManager manager, long projectid,String phasename,int flag) throws
    Exception {
    	// Returns one AssessWorkLevelVO per unit with its taskID and tree depth, in sequenceKey
    	// order; flag picks live rows for the phase or the latest snapshot exactly as in
    	// getworkList. Depth comes from key length, since each level adds four characters:
    	// trunc(length/4 - 1) gives 0 for a four-character key, 1 for eight and 2 for twelve.
    	List tempList = new ArrayList();
           StringBuffer sb = new StringBuffer();
           if(flag==0){
             sb.append("SELECT taskID,trunc(to_number(length(sequenceKey)/4-1)) as levela")
             .append(" FROM cmmi_assessunit  WHERE delflag=0 and projectId =")
             .append("" + projectid)
             .append(" and phasename='").append(sqlText(phasename)).append("' order by sequencekey");
               }
               else{
                 sb.append("SELECT taskID,trunc(to_number(length(sequenceKey)/4-1)) as levela")
                 .append(" FROM cmmi_assessunit_his  WHERE delflag=0 and projectId =")
                 .append("" + projectid)
                 .append(" and modifydate=")
                 .append("(select max(modifydate) from cmmi_assessunit_his where delflag=0 and projectId =")
                 .append("" + projectid)
                 .append(") order by sequencekey");
               }
           
           try {
        	   Vector vector = manager.executeQueryVector3(sb.toString());
        	   Iterator it = vector.iterator();
               while (it.hasNext()) {
            	   AssessWorkLevelVO AssessWorkLevelVOtemp = new AssessWorkLevelVO();
            	   Hashtable hash = (Hashtable) it.next();
                   // The values are cast, not converted, so a manager returning these columns as
                   // anything but String would make the cast throw ClassCastException.
                   AssessWorkLevelVOtemp.setID((String) hash.get("TASKID"));
                   AssessWorkLevelVOtemp.setLevel((String) hash.get("LEVELA"));
                   tempList.add(AssessWorkLevelVOtemp);
               }
           }
           	       
           catch (SQLException ex) {
               // Both catch branches log the same line with the SQL and rethrow only the message;
               // a SQLException is treated no differently from any other failure.
               log.
                   error("getProjectLevel() [message]:" + ex.getMessage() +
                           " [String]:" + ex.toString() +
                           " [sql]:" + sb);
               throw new Exception(ex.getMessage());
           } catch (Exception ex) {
               log.
                   error("getProjectLevel() [message]:" + ex.getMessage() +
                           " [String]:" + ex.toString() + 
                           " [sql]:" + sb);
               throw new Exception(ex.getMessage());
           }
           return tempList;
    }
    /**
    * 添加工作单元/修改工作单元名称
    * @param manager DBManager
    * @param projectid long
    * @param taskid int
    * @param TaskNamecontent String
    * @param TaskInsert int 0:添加 其他:修改名称
    * @param operation int 0:作为子单元添加 其他:插入到该单元的位置
    * @param phasename String
    */
   public void insertasswork(DBManager manager,long projectid,int taskid,String TaskNamecontent,int TaskInsert,int operation,String phasename) throws
           Exception {
        // Adds a unit or renames one. TaskInsert 0 with operation 0 appends the new unit as the
        // last child of taskid, where taskid 0 means the top level; TaskInsert 0 with any other
        // operation puts it in the place of taskid among its siblings, pushing that unit and its
        // later siblings one slot down. Any other TaskInsert only rewrites the name of taskid. New
        // units start with scopecomplex 1.
        List sqlList = new ArrayList();
       StringBuffer asswork = new StringBuffer();
       
       int tempTaskID = (int)new UIDGenerator().getNewID(manager,"taskid");
           try {
               if(TaskInsert==0){
            	   // Autocommit is switched off before the statements are queued so that the key
            	   // shifts and the insert sent through executeBatch are committed by the single
            	   // commit call below; it is switched back on right after that commit.
            	   manager.conn.setAutoCommit(false);
               if(operation==0){
            	   /*增加工作单元，插入工作单元名称*/
            	   String sequenceKey =newSequenceKey(manager,taskid,projectid);
            	   asswork.append("insert into cmmi_assessunit(taskid,sequenceKey,projectID,parentTaskId,taskname,phasename,scopecomplex)values(");
            	   asswork.append(tempTaskID).append(",'").append(sequenceKey).append("',").append(projectid).append("," + taskid + ",'").append(sqlText(TaskNamecontent))
            	   .append("','").append(sqlText(phasename)).append("',1)");
                   sqlList.add(asswork.toString());
               }
               else{    
            	   /*插入工作单元，插入工作单元名称*/
                   String oldSequence = manager.executeQueryString(
            	   						"select sequenceKey from cmmi_assessunit where projectID=" + projectid +" and taskID="+taskid);
                   String parentTaskID = manager.executeQueryString("select parentTaskId from cmmi_assessunit where projectID="+projectid+" and taskID="+taskid);
                   // leng is the target key's length: its last four characters are the target's
                   // own segment, and the characters before them are the parent prefix that every
                   // sibling shares.
                   int leng = oldSequence.length();
                   StringBuffer taskInfo = new StringBuffer();
                   // Ordering from the target key upward covers the target, its later siblings and
                   // all their descendants, plus rows of other branches that sort after it; the
                   // prefix check below keeps only the first group.
                   taskInfo.append("select sequenceKey,taskID from cmmi_assessunit  where sequenceKey >= '" +
                                      oldSequence + "' and projectID=" +
                                      projectid + " order by sequenceKey");
                   Vector vecTaskInfo = manager.executeQueryVector3(taskInfo.
                           toString());
                   String sequence;
                   for (Iterator it = vecTaskInfo.iterator(); it.hasNext(); ) {
                	   StringBuffer upwork = new StringBuffer();
                	   Hashtable hash = (Hashtable) it.next();
                	   sequence = hash.get("sequenceKey".toUpperCase()).toString();
                	   int lengSequence = sequence.length();
                	   // 同级且在插入位置之后的单元（含其子单元）编码后移一位
                	   if(lengSequence >= leng && oldSequence.substring(0,leng - 4).equals(sequence.substring(0,leng - 4))){
                		   // Example with target 10010002 (leng 8, parent prefix 1001): 10010002
                		   // becomes 10010003, its child 100100020001 becomes 100100030001 with
                		   // the tail 0001 kept in last, and 10020001 is skipped because its
                		   // prefix is 1002. For a top-level target the prefix is empty, so every
                		   // row from the target on is shifted at its first segment.
                		   String last = "";
                		   if(lengSequence!=leng){
                			   last = sequence.substring(leng,lengSequence);
                		   }
                		   // The segment is parsed, increased by one and left-padded back to four
                		   // digits; a result of 1000 or more is appended as it is, so 9999 would
                		   // become the five-digit 10000.
                		   int one = Integer.parseInt(sequence.substring(leng - 4,leng));
                		   int maxSequence = one + 1;
                		   if(maxSequence < 10){sequence = sequence.substring(0,leng - 4)+"000"+maxSequence;}
                		   else if(maxSequence<100 && maxSequence >= 10){sequence = sequence.substring(0,leng - 4) +"00" + maxSequence;}
                		   else if(maxSequence<1000 && maxSequence >=100){sequence = sequence.substring(0,leng - 4) + "0" + maxSequence;}
                		   else{sequence = sequence.substring(0,leng - 4)+maxSequence;}
                		   sequence = sequence + last;    
                		   // Each shift is addressed by taskID alone, since the key that selected
                		   // the row is the value being changed.
                		   upwork.append("update cmmi_assessunit set sequenceKey='" + sequence + "'");    
                		   upwork.append(
                				   " where taskID=" +
                				   hash.get("taskID".toUpperCase()).toString());
           
                		   sqlList.add(upwork.toString());
                	   }
                   }   
                   // The new unit takes the target's old key, which the shifts free, and the
                   // target's parent; it is queued after all the shift updates.
                   asswork.append("insert into cmmi_assessunit(taskid,sequenceKey,projectID,parentTaskId,taskname,phasename,scopecomplex)values(");
                   asswork.append(tempTaskID).append(",'").append(oldSequence).append("',").append(projectid).append(",").append(parentTaskID).append(",'")
            	   .append(sqlText(TaskNamecontent)).append("','").append(sqlText(phasename)).append("',1)");
                   sqlList.add(asswork.toString());
               
               }
               manager.executeBatch(sqlList);
               manager.commit();
               manager.conn.setAutoCommit(true);
           }else{
        	   /*修改工作单元名称*/
        	   asswork.append(" update cmmi_assessunit set taskname='").append(sqlText(TaskNamecontent)).append("' where projectID=").append(projectid)
        	   .append(" and taskID=").append(taskid);

               // Renaming is one immediate update scoped by project and task id; it leaves
               // autocommit and keys untouched.
               manager.update(asswork.toString());
                 
            }
           }catch (SQLException ex) {
               // The logged SQL is asswork only, so for an insert-at-position failure the queued
               // shift updates do not appear in the log line.
               log.
                   error("getProjectLevel() [message]:" + ex.getMessage() +
                           " [String]:" + ex.toString() +
                           " [sql]:" + asswork);
               throw new Exception(ex.getMessage());
           } catch (Exception ex) {
               log.
                   error("getProjectLevel() [message]:" + ex.getMessage() +
                           " [String]:" + ex.toString() +
                           " [sql]:" + asswork);
               throw new Exception(ex.getMessage());
           }
       }   
    
    /**
     * 更新工作单元，需要时写入历史记录
     * @param manager DBManager
     * @param projectid long
     * @param assessworkVO List
     * @param intLog int 0:写入历史记录
     * @param phasename String
     * @param personId String
     */
    public void updateasswork(DBManager manager,long projectid,List assessworkVO,int intLog,String phasename,String personId) throws
            Exception {
    	
        // Writes the estimation fields of each AssessworkVO back to the live table, matching rows
        // by taskid alone. With intLog 0 it also rebuilds the snapshot for phasename: old snapshot
        // rows of that phase are deleted, every live row of the project is copied in, and copied
        // rows still carrying the literal phase name '100000' are stamped with phasename, the
        // current modifydate and personId. All statements go to executeBatch as one list.
        List sqlList = new ArrayList();
    	 
        
        try {
        	AssessworkVO assessWorkvo;
        	for (int i = 0; i < assessworkVO.size(); i++) {
            	 assessWorkvo = (AssessworkVO) assessworkVO.get(i);
            	 StringBuffer upasswork = new StringBuffer();
            	/*向计数单元添加数据*/
            	upasswork.append("update cmmi_assessunit set").append(
                               " assessphase=").append(assessWorkvo.getAssessphase())
                               .append(",").append(
                               " scopetype=").append(assessWorkvo.getScopetype())
                               .append(",").append(
                               " scopepriority=").append(assessWorkvo.getScopepriority())
                               .append(",").append(
                               " scopecomplex=").append(assessWorkvo.getScopecomplex())
                               .append(",").append(
                               " assessplan=").append(assessWorkvo.getAssessplan())
                               .append(",").append(
                               " assessplanworkload=").append(assessWorkvo.getAssessplanworkload())
                               .append(",").append(
                               " assessactual=").append(assessWorkvo.getAssessactual())
                               .append(",").append(
                               " assessworktype=").append(assessWorkvo.getAssessworktype())
                               .append(",");
            	 // assessremark is the only text column and goes through sqlText; the numeric
            	 // fields are appended as Java number text.
            	 upasswork.append(
            	" assessremark='").append(sqlText(assessWorkvo.getAssessremark())).append("'").append(" where taskid=").append(assessWorkvo.getTaskID());
            	 sqlList.add(upasswork.toString());
          }  
      	   // The snapshot statements are listed after the unit updates, so when the list runs in
      	   // order the copy takes the values just written, and the delete comes first so the
      	   // phase's earlier snapshot rows do not remain beside the new ones.
      	   if(intLog==0){
      		   StringBuffer deletesql = new StringBuffer();
      		   deletesql.append("delete cmmi_assessunit_his  where projectid="+projectid+" and phasename='" + sqlText(phasename) + "'");
      		   sqlList.add(deletesql.toString());
      		   
      		   StringBuffer inserthis = new StringBuffer();
      		   // The copy has no phase or delflag filter and takes every live row of the project;
      		   // INSERT with SELECT * and no column list needs both tables to have the same
      		   // columns in the same order.
      		   inserthis.append("insert into cmmi_assessunit_his select * from cmmi_assessunit where projectid="+projectid);
      		   sqlList.add(inserthis.toString());
      		   
      		   StringBuffer upassworkhis = new StringBuffer();
      		   // personId is appended without quotes, so it enters the statement as a numeric
      		   // literal.
      		   upassworkhis.append("update cmmi_assessunit_his set phasename='"+sqlText(phasename)+"',modifydate="+dateUtil.convertDate(dateUtil.convertDateToString(new Date())));
      		   upassworkhis.append(",modifyperson="+personId+" where projectid="+projectid+" and phasename='100000'");
      		   sqlList.add(upassworkhis.toString());
      	   }
      	   manager.executeBatch(sqlList);
      	   
        
           }catch (SQLException ex) {
               log.
                   error("updateasswork() [message]:" + ex.getMessage() +
                           " [String]:" + ex.toString() +
                           " [sql]:" + sqlList);
               throw new Exception(ex.getMessage());
           } catch (Exception ex) {
               log.
                   error("updateasswork() [message]:" + ex.getMessage() +
                           " [String]:" + ex.toString() +
                           " [sql]:" + sqlList);
               throw new Exception(ex.getMessage());
           }
       }   
    
    /**
     * 获得工作单元名称
     * @param manager DBManager
     * @param taskID long
     */
    public String getassworkname(DBManager manager,long taskID)throws Exception
    {
    	// Returns the name of one unit found by taskid alone. sqlstr is never filled, so the log
    	// lines below show no SQL.
    	StringBuffer sqlstr = new StringBuffer();
    	String assworkname = "";
        String sql = "select taskname from cmmi_assessunit where taskid="+taskID;
        try{ 
            
            assworkname = manager.executeQueryString(sql); 
           
        }catch (SQLException ex) {
            log.
                error("deleteasswork() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + sqlstr);
            throw new Exception(ex.getMessage());
        } catch (Exception ex) {
            log.
                error("deleteasswork() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + sqlstr);
            throw new Exception(ex.getMessage());
        }
        return  assworkname;
    }
    
    /**获取工作量
     * @param manager DBManager
     * @param projectid long
     * @param intLog int
     * @param assessworktype int
     */
    public double getAssessworkload(DBManager manager,long projectid,int intLog,int assessworktype)throws Exception
    {
    	
        // Turns the planned workload of the latest snapshot into an estimate: per count type it
        // sums the planned workload of leaf units, those that are no unit's parent, and divides
        // that sum by the project's productivity value for the type. intLog 0 uses avgvalue and
        // only the given assessworktype; any other intLog uses codevalue and covers every type.
        StringBuffer workload = new StringBuffer();
        
        double assessworkload = 0;
        if(intLog==0){
            // Leaf units are found with NOT IN over the parent ids of the same snapshot; the
            // correlated subquery fetches the project's own productivity row for each group's
            // type.
            workload.append("select assessworktype,sum(assessplanworkload) as assessplanworkload,(select avgvalue from cmmi_productivity where projectid="+projectid+" and assessworkid=cmmi_assessunit_his.assessworktype) as avgvalue") 
         .append(" from cmmi_assessunit_his where projectid="+projectid+" and modifydate=(select max(modifydate)") 
         .append(" from cmmi_assessunit_his where projectid="+projectid+") and taskid not in (select parenttaskid from cmmi_assessunit_his") 
         .append(" where projectid="+projectid+" and modifydate=(select max(modifydate) from cmmi_assessunit_his where projectid="+projectid+"))") 
         .append(" and assessworktype="+assessworktype+" group by assessworktype");
        }
        else{
                  // codevalue is aliased as avgvalue here, so the reading loop below uses the one
                  // AVGVALUE key for both branches.
                  workload.append("select assessworktype,sum(assessplanworkload) as assessplanworkload,(select codevalue from cmmi_productivity where projectid="+projectid+" and assessworkid=cmmi_assessunit_his.assessworktype) as avgvalue")
	        	  .append(" from cmmi_assessunit_his where projectid="+projectid+" and modifydate=(select max(modifydate)")
	        	  .append(" from cmmi_assessunit_his where projectid="+projectid+") and taskid not in (select parenttaskid from cmmi_assessunit_his")
	        	  .append(" where projectid="+projectid+" and modifydate=(select max(modifydate) from cmmi_assessunit_his where projectid="+projectid+"))")
                  .append(" group by assessworktype");
          }
        try{ 
            
        	Vector v_workload = manager.executeQueryVector3(workload.toString());
        	 for (Iterator it = v_workload.iterator();it.hasNext();)
        	 {
    	         Hashtable res = (Hashtable)it.next();
    	         
    	         double plan_workload = CommonUtilFunction.parseDouble(res.get("ASSESSPLANWORKLOAD").toString());
    	         double avg_value     = CommonUtilFunction.parseDouble(res.get("AVGVALUE").toString()); 
    	         // A zero productivity value adds nothing rather than dividing by zero. Otherwise
    	         // the running total is re-rounded to two decimals after each group through a
    	         // DecimalFormat text round trip: sums 30 and 12 with values 4 and 3 give 7.5,
    	         // then 7.5 + 4 = 11.5. DecimalFormat rounds half-even, so 0.125 becomes 0.12.
    	         if(avg_value == 0)
    	        	 assessworkload+=0;
    	         else 
    	        	 assessworkload=Double.parseDouble(new DecimalFormat(".00").format(assessworkload+plan_workload/avg_value));
    	        	 
        	 }
           
        }catch (SQLException ex) {
            log.
                error("deleteasswork() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + workload);
            throw new Exception(ex.getMessage());
        } catch (Exception ex) {
            log.
                error("deleteasswork() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + workload);
            throw new Exception(ex.getMessage());
        }
        return assessworkload;
    }
    
    /**
     * 删除工作单元
     * @param manager DBManager
     * @param taskID long
     * @param projectID long
     */
    public void deleteasswork(DBManager manager,long taskID,long projectID) throws Exception {
    	
        // Removes a unit together with its whole subtree and closes the gap it leaves among its
        // siblings. The delete matches every key starting with the unit's key, which selects the
        // unit and its descendants because each child key extends its parent's key by four
        // characters.
        StringBuffer deletetask = new StringBuffer();
        List sqlList = new ArrayList();
        String sql = "";
        String assworkname = "";
        // The key is read as a row, so a unit that does not exist leaves assworkname empty and the
        // check below skips every write.
        sql = "select sequenceKey from cmmi_assessunit where taskid="+taskID+" and projectID="+projectID;
        try{ 
            
            Vector v_check = manager.executeQueryVector3(sql);
            
            Iterator it = v_check.iterator();
            if (it.hasNext()){
                Hashtable res = (Hashtable)it.next();
                assworkname = res.get("sequenceKey".toUpperCase()).toString();
            }
            if(assworkname!=null && !assworkname.equals("")){
                deletetask.append("delete cmmi_assessunit ")
                        .append(" where sequenceKey like '").append(assworkname).append("%'")
                        .append(" and projectID=").append(projectID);
                sqlList.add(deletetask.toString());
                // The shift statement must follow the delete: its count(*) guard lets it act only
                // once no row still holds the deleted key, so run first it would change nothing.
                sqlList.add(updateSequenceKey(manager,assworkname,"cmmi_assessunit",projectID));
                manager.executeBatch(sqlList);
            }
            
           
        }catch (SQLException ex) {
            log.
                error("deleteasswork() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + deletetask);
            throw new Exception(ex.getMessage());
        } catch (Exception ex) {
            log.
                error("deleteasswork() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + deletetask);
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
         * 生成新工作单元的编码
         * @param manager DBManager
         * @param taskid int 父工作单元ID，0为顶层
         * @param projectID long
         * @return String
         **/
        private String newSequenceKey(DBManager manager, int taskid, long projectID) throws Exception {
          // Computes the key for a new last child of taskid. For the top level (taskid 0) it
          // starts from the project's largest four-character key; otherwise from the largest key
          // among rows whose parenttaskid is taskid, matched without a project filter. The last
          // four digits are increased by one, so 10010003 gives 10010004 and 1002 gives 1003.
          String sql = "";
          if (taskid == 0) {
            sql = "select max(sequenceKey) sequenceKey from cmmi_assessunit where projectID=" + projectID + " and length(sequenceKey)=4";
          }
          else {
              sql = "select max(sequenceKey) sequenceKey from cmmi_assessunit where parenttaskid=" +
                        taskid + " order by sequenceKey desc";
          }
          String sequenceKey = "";
          try {
        	Vector vector = manager.executeQueryVector3(sql);
        	Iterator it = vector.iterator();
            if (it.hasNext()) {
              Hashtable hash = (Hashtable) it.next();
              sequenceKey = hash.get("sequenceKey".toUpperCase()).toString();
              int leng = sequenceKey.length();
              // A key shorter than four characters is returned unchanged.
              if(leng>3){
                // 末4位加一
                int one = Integer.parseInt(sequenceKey.substring(leng - 4));
                one += 1;
                if(one < 10){sequenceKey = sequenceKey.substring(0,leng - 4)+"000"+one;}
                else if(one<100 && one >= 10){sequenceKey = sequenceKey.substring(0,leng - 4) +"00" + one;}
                else if(one<1000 && one >=100){sequenceKey = sequenceKey.substring(0,leng - 4) + "0" + one;}
                else{sequenceKey = sequenceKey.substring(0,leng - 4)+one;}
                }
            }
            // An empty result means the parent has no children yet, so the first child key is the
            // parent's key followed by 0001, e.g. 1002 gives 10020001. When the parent key lookup
            // yields null, the key falls back to 1001, the value the top-level keys count up from.
            if(sequenceKey.equals("")){
                sql = "select sequenceKey from cmmi_assessunit where taskID=" + taskid;
                String parentSequence = manager.executeQueryString(sql);
                if(parentSequence != null){
                    sequenceKey = parentSequence + "0001";
                }
                else{
                    sequenceKey = "1001";
                }
            }
          }
          catch (SQLException ex) {
            log.
                error("newSequenceKey() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + sql);
            throw new Exception(ex.getMessage());
          } catch (Exception ex) {
            log.
                error("newSequenceKey() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + sql);
            throw new Exception(ex.getMessage());
          }
          return String.valueOf(sequenceKey);
        }
    
        /**
         * desc:查询阶段名称+阶段ID
         * @param manager DBManager
         * @param projectID long
         * @return ArrayList 
         **/
        public ArrayList getphaselist(DBManager manager, long projectID) throws Exception {
          // Lists the project's phases (phaseorstep 0, delflag 0) in sequencekey order, reusing
          // AssessWorkLevelVO as a pair: ID holds the phase name and Level the phase id, both cast
          // to String.
          ArrayList alph = new ArrayList();
          StringBuffer sql = new StringBuffer();
          sql.append("select phasename,phaseid from pj_phase where delflag=0 and phaseorstep=0 and projectid=").append(projectID).append(" order by sequencekey");
          try {
            Vector vetor = manager.executeQueryVector3(sql.toString());
            Iterator it = vetor.iterator();
            while (it.hasNext()) {
            	
            	  AssessWorkLevelVO AssessWorkLevelVOtemp = new AssessWorkLevelVO();
            	  Hashtable hash = (Hashtable) it.next();
            	  AssessWorkLevelVOtemp.setID((String) hash.get("PHASENAME"));
                  AssessWorkLevelVOtemp.setLevel((String) hash.get("PHASEID"));
                  alph.add(AssessWorkLevelVOtemp);
            }
          }
          catch (SQLException ex) {
            log.
                error("getProjectLevel() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + sql);
            throw new Exception(ex.getMessage());
          } catch (Exception ex) {
            log.
                error("getProjectLevel() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + sql);
            throw new Exception(ex.getMessage());
          }
          return alph;
        }
        
        /**
         * desc:查询生产率
         * @param manager DBManager
         * @param projectID long
         * @return ArrayList 
         **/
        public ArrayList getproductivitylist(DBManager manager, long projectID) throws Exception {
        	ArrayList alph = new ArrayList(); 
        	StringBuffer sql = new StringBuffer();
        	// Returns the project's productivity rows, but takes assessworkname, assesstype and
        	// moduleunit from the row with the same assessworkid under projectid 0, so those
        	// descriptive fields follow the shared template while codevalue, avgvalue,
        	// productivityunit and description are the project's own.
        	sql.append("select projectid,assessworkid,(select assessworkname from cmmi_productivity where projectid=0 and assessworkid=a.assessworkid) as assessworkname,")
        	.append("(select assesstype from cmmi_productivity where projectid=0 and assessworkid=a.assessworkid) as assesstype,")
        	.append("(select moduleunit from cmmi_productivity where projectid=0 and assessworkid=a.assessworkid) as moduleunit")
        	.append(",codevalue,avgvalue,productivityunit,description from cmmi_productivity a where projectid=")
        	.append(projectID);
        	try {
        		Vector vetor = manager.executeQueryVector3(sql.toString());
        		Iterator it = vetor.iterator();
        		while (it.hasNext()) {
        			ProductivityVO ProductivityVOtemp = new ProductivityVO();
        			Hashtable hash = (Hashtable) it.next();
        			ProductivityVOtemp.setModuleunit(hash.get("moduleunit".toUpperCase()).toString());
        			ProductivityVOtemp.setCodevalue(CommonUtilFunction.parseDouble(hash.get("codevalue".toUpperCase()).toString()));
        			ProductivityVOtemp.setAvgvalue(CommonUtilFunction.parseDouble(hash.get("avgvalue".toUpperCase()).toString()));
        			ProductivityVOtemp.setProjectid(CommonUtilFunction.parseInt(hash.get("projectid".toUpperCase()).toString()));
        			ProductivityVOtemp.setAssessworkid(CommonUtilFunction.parseInt(hash.get("assessworkid".toUpperCase()).toString()));
        			ProductivityVOtemp.setAssessworkname(hash.get("assessworkname".toUpperCase()).toString());
        			ProductivityVOtemp.setAssesstype(hash.get("assesstype".toUpperCase()).toString());
        			ProductivityVOtemp.setProductivityunit(hash.get("productivityunit".toUpperCase()).toString());
        			ProductivityVOtemp.setDescription(hash.get("description".toUpperCase()).toString());
        			alph.add(ProductivityVOtemp);
        		}
        	}
        	catch (SQLException ex) {
        		log.
        		error("getproductivitylist() [message]:" + ex.getMessage() +
        				" [String]:" + ex.toString() +
        				" [sql]:" + sql);
        		throw new Exception(ex.getMessage());
        	} catch (Exception ex) {
        		log.
        		error("getproductivitylist() [message]:" + ex.getMessage() +
        				" [String]:" + ex.toString() +
        				" [sql]:" + sql);
        		throw new Exception(ex.getMessage());
        	}
        	return alph;
          
        }
        
        /**
         * desc:查询生产率计算单元
         * @param manager DBManager
         * @param projectID long
         * @return ArrayList 
         **/
        public ArrayList getmoduleunitlist(DBManager manager, long projectID) throws Exception {
          ArrayList alph = new ArrayList();
          Vector vetor = new Vector();
          StringBuffer sql = new StringBuffer();
          // Collects the module units of the template rows (projectid 0); GROUP BY removes
          // duplicates and empty values are dropped, so the list can be shorter than the number of
          // groups.
          sql.append("select moduleunit from cmmi_productivity where projectid=0 group by moduleunit");
          try {
            vetor = manager.executeQueryVector3(sql.toString());
            for (Iterator it = vetor.iterator();it.hasNext();){
                Hashtable hash = (Hashtable)it.next();
                if(!hash.get("moduleunit".toUpperCase()).toString().equals("")){
                  alph.add(hash.get("moduleunit".toUpperCase()).toString());}
                }
          }
          catch (SQLException ex) {
            log.
                error("getmoduleunitlist() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + sql);
            throw new Exception(ex.getMessage());
          } catch (Exception ex) {
            log.
                error("getmoduleunitlist() [message]:" + ex.getMessage() +
                        " [String]:" + ex.toString() +
                        " [sql]:" + sql);
            throw new Exception(ex.getMessage());
          }
          return alph;
        }
        
        
        public String updateSequenceKey(DBManager manager,String sequenceKey,String tableName,long projectID) throws Exception
        {
            // Builds, without running, an UPDATE that closes the gap left by a deleted key in
            // tableName: rows whose first keyLength characters are greater than the deleted key
            // get that leading part lowered by one and keep the rest. Deleting 10010002 (keyLength
            // 8) turns 10010003 into 10010002 and 100100030001 into 100100020001.
            int keyLength = sequenceKey.length();
            StringBuffer sql = new StringBuffer();
            sql.append("update ");
            sql.append(tableName);
            sql.append(" set sequenceKey=");
            // The leading part is cast to an integer, decreased and cast back to text, so a key
            // keeps its length only when its first digit is not zero; keys made by newSequenceKey
            // count up from 1001 and so start with a non-zero digit.
            sql.append("cast((cast(substr(sequencekey,1,"+keyLength+") as integer)-1) as varchar(512)) || substr(sequencekey,"+(keyLength+1)+",length(sequenceKey)) ");
            // The deleted key is written unquoted, so this comparison is numeric, while the other
            // occurrences of the key below are quoted text.
            sql.append(" where substr(sequencekey,1,"+keyLength+")>"+sequenceKey);
            // Rows are matched on the first keyLength-1 characters of the deleted key rather than
            // on its four-character parent prefix: with 10010002 deleted, 10010003 (prefix
            // 1001000) shifts, while 10010012 (prefix 1001001) does not.
            sql.append(" and substr(sequencekey,1,length('"+sequenceKey+"')-1)=substr('"+sequenceKey+"',1,length('"+sequenceKey+"')-1)");
            sql.append(" and projectID="+projectID);
            // The count(*) on the deleted key is the same for every row, so the update touches
            // either all matched rows or none of them.
            sql.append(" and (select count(*) from "+tableName+" where sequencekey='"+sequenceKey+"' and projectID="+projectID+")=0");
            try{
                return sql.toString();
            }catch(Exception ex){
                log.error(
                      "updateSequenceKey() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() +
                      " [sql]:" + sql);
                throw new Exception(ex.getMessage());
            }
        }
        
        
        /**
         * 获取生产率
         * @param manager DBManager
         * @param projectid long
         */
        public ArrayList getproductivity(DBManager manager,long projectid) throws
                Exception {
            ArrayList arraylist = new ArrayList();
            StringBuffer sql = new StringBuffer();
            String productivity = "";
            // Returns the project's productivity rows ordered by assessworkid, or the shared
            // template rows (projectid 0) when the project has none. This probe runs outside the
            // try, so a failure here reaches the caller without a log line.
            productivity = manager.executeQueryString("select projectID from cmmi_productivity " +
                                                      "where projectid=" + projectid);
            
            // A null probe result is taken to mean the project has no productivity rows yet.
            if((productivity == null)){
                sql.append("select projectid,assessworkid,assessworkname,assesstype,moduleunit,codevalue,avgvalue,productivityunit,description from cmmi_productivity where projectid=0 order by assessworkid");
                }
            else{
                sql.append("select projectid,assessworkid,assessworkname,assesstype,moduleunit,codevalue,avgvalue,productivityunit,description from cmmi_productivity where projectid=")
                .append(projectid).append(" order by assessworkid");
            }
            
            
              try {
                Iterator ir = manager.executeQueryVector3(
                        sql.toString()).iterator();
                while (ir.hasNext()) {                     
                    Hashtable res = (Hashtable) ir.next();
                    ProductivityVO productivityVO = new ProductivityVO();
                    productivityVO.setModuleunit(res.get("moduleunit".toUpperCase()).toString());
                    productivityVO.setCodevalue(CommonUtilFunction.parseDouble(res.get("codevalue".toUpperCase()).toString()));
                    productivityVO.setAvgvalue(CommonUtilFunction.parseDouble(res.get("avgvalue".toUpperCase()).toString()));
                    productivityVO.setProjectid(CommonUtilFunction.parseInt(res.get("projectid".toUpperCase()).toString()));
                    productivityVO.setAssessworkid(CommonUtilFunction.parseInt(res.get("assessworkid".toUpperCase()).toString()));
                    productivityVO.setAssessworkname(res.get("assessworkname".toUpperCase()).toString());
                    productivityVO.setAssesstype(res.get("assesstype".toUpperCase()).toString());
                    productivityVO.setProductivityunit(res.get("productivityunit".toUpperCase()).toString());
                    productivityVO.setDescription(res.get("description".toUpperCase()).toString());
                    arraylist.add(productivityVO);
                }
            }
            catch (SQLException ex) {
                log.error("getproductivity() [message]:" + ex.getMessage() +
                          " [String]:" + ex.toString() +
                          " [sql]:" + sql);
                throw new Exception(ex.getMessage());
            }
            catch (Exception ex) {
                log.error("getproductivitys() [message]:" + ex.getMessage() +
                          " [String]:" + ex.toString() +
                          " [sql]:" + sql);
                throw new Exception(ex.getMessage());
            }
            return arraylist;
        }
        
        
        /**
      * 存入生产率
      * @param manager DBManager
      * @param projectid long
      * @param resultList List
      */
        public void insertproductivity(DBManager manager,long projectid,
                                            List resultList) throws
      Exception {
     // Queues one insert per ProductivityVO with only moduleunit, codevalue, avgvalue and the
     // project id, then sends them together; no existence check is made, so repeating a call with
     // the same list adds the rows again.
     List checkProjectList = new ArrayList();
     ProductivityVO productivityVO;
     try {
        for (int i = 0; i < resultList.size(); i++) {
         StringBuffer upasswork = new StringBuffer();
           productivityVO = (ProductivityVO)resultList.get(i);
             upasswork.append(
      "insert into cmmi_productivity(moduleunit,codevalue,avgvalue,projectID) values(")
                     .append("'").append(sqlText(productivityVO.getModuleunit())).append("'")
                     .append(",").append(productivityVO.getCodevalue())
                     .append(",").append(productivityVO.getAvgvalue())
                     .append(",").append(projectid)
                     .append(")");

           checkProjectList.add(upasswork.toString());
      }
      manager.executeBatch(checkProjectList);
     }
     catch (SQLException ex) {
      log.
      error("insertproductivity() [message]:" +
        ex.getMessage() +
        " [String]:" + ex.toString() +
        " [sql]:" + checkProjectList);
      throw new Exception(ex.getMessage());
     }
     catch (Exception ex) {
      log.
      error("insertproductivity() [message]:" +
        ex.getMessage() +
        " [String]:" + ex.toString() +
        " [sql]:" + checkProjectList);
      throw new Exception(ex.getMessage());
     }
    }
    
    
        /**
         * 统计历史工作单元中使用该计数类型的数量
         * @param manager DBManager
         * @param assessworktype int
         */
        public int deleteproductivity(DBManager manager,int assessworktype)
                throws Exception {
            // Deletes nothing: it returns how many history units, across all projects, use the
            // given assessworktype. deletework is never filled, so the log lines show no SQL.
            StringBuffer deletework = new StringBuffer();
            int countworktyep = 0;
          try {
            countworktyep = manager.executeQueryInt("select count(taskid) from cmmi_assessunit_his where assessworktype="+assessworktype);
            
          }
          catch (SQLException ex) {
          log.
          error("deleteproductivity() [message]:" + ex.getMessage() +
          " [String]:" + ex.toString() +
          " [sql]:" + deletework);
          throw new Exception(ex.getMessage());
          }
          catch (Exception ex) {
          log.
          error("deleteproductivity() [message]:" + ex.getMessage() +
          " [String]:" + ex.toString() +
          " [sql]:" + deletework);
          throw new Exception(ex.getMessage());
          }
            return countworktyep;
        } 
        
        
        /**
           * 存入生产率
           * @param manager DBManager
           * @param projectid long
           * @param resultList List
           * @param flag int
           */
        public void updateproductivity(DBManager manager,long projectid,List resultList,int flag) throws
        Exception {
        	
        	// Saves productivity rows. For the template (projectid 0) it first removes rows whose
        	// assessworkid is missing from resultList, or every template row when the list is
        	// empty, and gives list entries with assessworkid 0 a new generated id. Every other
        	// entry is probed by project and assessworkid, then inserted when absent or updated
        	// when present.
        	List checkProjectList = new ArrayList();
        	
        	ProductivityVO productivityVO;
        	List Workid = new ArrayList();
        	
        	try {
        		if(projectid==0){
        			for(int l=0;l<resultList.size();l++){
        				productivityVO = (ProductivityVO)resultList.get(l);
        				// Entries with id 0 have no stored row yet, so they are left out of the
        				// ids to keep.
        				if(productivityVO.getAssessworkid()==0)
        					continue;
        				else{
        					Workid.add(String.valueOf(productivityVO.getAssessworkid()));
        				}
        				
        			}
        			
        			if(resultList.size() == 0){
        				StringBuffer deletesql = new StringBuffer();
        				deletesql.append("delete cmmi_productivity where projectid=0 ");
        				checkProjectList.add(deletesql.toString());
        			}
        			else{
        				Vector v_work = manager.executeQueryVector3("select assessworkid from cmmi_productivity where projectid=0");
        				for(Iterator it=v_work.iterator();it.hasNext();){
        					Hashtable hash = (Hashtable) it.next();
        					// Ids are compared as strings: the stored value's toString must equal
        					// String.valueOf of the entry's int, e.g. "12" against "12".
        					String work_id = hash.get("assessworkid".toUpperCase()).toString();
        					
        					if(!Workid.contains(work_id)){
        						StringBuffer deletesql = new StringBuffer();
        						deletesql.append("delete cmmi_productivity where projectid=0 and assessworkid="+work_id);
        						// These deletes are queued before the inserts and updates built
        						// below, so the list removes stale template rows first.
        						checkProjectList.add(deletesql.toString());
        					}
        				}
        			}
        		}
           for (int i = 0; i < resultList.size(); i++) {
            StringBuffer upasswork = new StringBuffer();
             productivityVO = (ProductivityVO)resultList.get(i);
             if(productivityVO.getAssessworkid()==0 && projectid ==0){
           	  // A template entry without an id takes a fresh value from the assessworkid generator
           	  // and is inserted with it.
           	  int assessworkid = (int)new UIDGenerator().getNewID(manager,"assessworkid");
           	 upasswork.append(
            "insert into cmmi_productivity(projectid,assessworkid,assessworkname,assesstype,moduleunit,codevalue,avgvalue,productivityunit,description) values(")
           	   .append(projectid)
           	   .append(",").append(assessworkid)
           	   .append(",").append("'").append(sqlText(productivityVO.getAssessworkname()))
           	   .append("',").append("'").append(sqlText(productivityVO.getAssesstype()))
           	   .append("',").append("'").append(sqlText(productivityVO.getModuleunit()))
           	   .append("',").append(productivityVO.getCodevalue())
           	   .append(",").append(productivityVO.getAvgvalue())
           	   .append(",").append("'").append(sqlText(productivityVO.getProductivityunit()))
           	   .append("',").append("'").append(sqlText(productivityVO.getDescription())).append("'")
           	  .append(")");
             }
             else{
           	String productivity = "";
           	// Each probe reads the table before the batch runs, so two entries with the same id
           	// that is not yet stored both become inserts.
           	productivity = manager.executeQueryString("select projectID from cmmi_productivity " +
                     "where projectid=" + projectid+" and assessworkid="+productivityVO.getAssessworkid());
               if(productivity==null){
           		 upasswork.append(
                 "insert into cmmi_productivity(projectid,assessworkid,assessworkname,assesstype,moduleunit,codevalue,avgvalue,productivityunit,description) values(")
                	.append(projectid)
                	.append(",").append(productivityVO.getAssessworkid())
                	.append(",").append("'").append(sqlText(productivityVO.getAssessworkname()))
                	.append("',").append("'").append(sqlText(productivityVO.getAssesstype()))
                	.append("',").append("'").append(sqlText(productivityVO.getModuleunit()))
                	.append("',").append(productivityVO.getCodevalue())
                	.append(",").append(productivityVO.getAvgvalue())
                	.append(",").append("'").append(sqlText(productivityVO.getProductivityunit()))
                	.append("',").append("'").append(sqlText(productivityVO.getDescription())).append("'")
                   .append(")");
           	}
               else{
               	// flag 1 rewrites only codevalue, avgvalue and description and keeps the stored
               	// name, type, module unit and productivity unit; any other flag rewrites all of
               	// them.
               	if(flag==1){
               		upasswork.append("update cmmi_productivity set").append(
                			" codevalue=").append(productivityVO.getCodevalue())
                			.append(",").append(
                			" avgvalue=").append(productivityVO.getAvgvalue())
                			.append(",").append(
                			" description='").append(sqlText(productivityVO.getDescription()))
                			.append("'").append(" where projectID=").append(projectid).append(" and assessworkid=").append(productivityVO.getAssessworkid());
               	}
               	else{
               		upasswork.append("update cmmi_productivity set").append(
                			" codevalue=").append(productivityVO.getCodevalue())
                			.append(",").append(
                			" avgvalue=").append(productivityVO.getAvgvalue())
                			.append(",").append(
                			" moduleunit='").append(sqlText(productivityVO.getModuleunit()))
                			.append("',").append(
                			" assessworkname='").append(sqlText(productivityVO.getAssessworkname()))
                			.append("',").append(
                			" assesstype='").append(sqlText(productivityVO.getAssesstype()))
                			.append("',").append(
                			" productivityunit='").append(sqlText(productivityVO.getProductivityunit()))
                			.append("',").append(
                			" description='").append(sqlText(productivityVO.getDescription()))
                			.append("'").append(" where projectID=").append(projectid).append(" and assessworkid=").append(productivityVO.getAssessworkid());
               	}
               }
             }
             checkProjectList.add(upasswork.toString());
        }
        manager.executeBatch(checkProjectList);
       }
       catch (SQLException ex) {
        log.
        error("insertproductivity() [message]:" +
          ex.getMessage() +
          " [String]:" + ex.toString() +
          " [sql]:" + checkProjectList);
        throw new Exception(ex.getMessage());
       }
       catch (Exception ex) {
        log.
        error("insertproductivity() [message]:" +
          ex.getMessage() +
          " [String]:" + ex.toString() +
          " [sql]:" + checkProjectList);
        throw new Exception(ex.getMessage());
       }
      }
        
        
        /**
              * 获取任务类型调整值
              * @param manager DBManager
              * @param projectID long
              * @param phasename String
              */
             public ArrayList gettasktype(DBManager manager,long projectID,String phasename)
                     throws Exception {
             	// Reads the task type adjustment values saved for one project and phase; the query
             	// has no ORDER BY, so the row order is whatever the database returns.
             	ArrayList alph = new ArrayList();
                 StringBuffer sql = new StringBuffer();
                 sql.append("select tasktypeid,assessvalue,description from cmmi_tasktype where projectid=")
                 .append(projectID).append(" and phasename='"+sqlText(phasename)+"'");
                 try {
                     Vector vetor = manager.executeQueryVector3(sql.toString());
                     Iterator it = vetor.iterator();
                     while (it.hasNext()) {
                     	TaskTypeVO TaskTypeVOtemp = new TaskTypeVO();
                     	Hashtable hash = (Hashtable) it.next();
                     	TaskTypeVOtemp.setTasktypeid(CommonUtilFunction.parseInt(hash.get("tasktypeid".toUpperCase()).toString()));
                     	TaskTypeVOtemp.setAssessvalue(CommonUtilFunction.parseFloat(hash.get("assessvalue".toUpperCase()).toString()));
                     	TaskTypeVOtemp.setDescription(hash.get("description".toUpperCase()).toString());
                     	alph.add(TaskTypeVOtemp);
                     }
                 }
                 catch (SQLException ex) {
                     log.
                         error("getProjectLevel() [message]:" + ex.getMessage() +
                                 " [String]:" + ex.toString() +
                                 " [sql]:" + sql);
                     throw new Exception(ex.getMessage());
                 } catch (Exception ex) {
                     log.
                         error("getProjectLevel() [message]:" + ex.getMessage() +
                                 " [String]:" + ex.toString() +
                                 " [sql]:" + sql);
                     throw new Exception(ex.getMessage());
                 }
                 return alph;
             }
        
        /**
         * 获取项目已审批工时折合的工作量（天）
         * @param manager DBManager
         * @param projectID long
         */
       public double getassessworkload(DBManager manager,long projectID)throws Exception
       {
           // 参数801111为true时工时包含加班
           String setupason;
           if("true".equalsIgnoreCase(manager.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111")))
     	      setupason = "MANHOUR+MANOVERTIME";
           else
     	      setupason = "MANHOUR";
           double assessworkload = 0;     
           StringBuffer sql = new StringBuffer();
           // Only detail rows with approvalstate and submitstate both equal to 1 are summed,
           // across every timesheet of the project.
           sql.append("select sum("+setupason+") workload from wk_timesheetdetail where timesheetid in (select timesheetid")
           .append(" from wk_timesheet where projectid=" + projectID+" ) and approvalstate=1 and submitstate=1");
           try{ 
              // The hour total becomes days through the system-wide hoursofday; a zero setting
              // yields 0 instead of a division by zero. Example: 100 hours at 8 hours a day gives
              // 12.5, kept at two decimals by the DecimalFormat round trip.
              assessworkload = manager.executeQueryDouble(sql.toString());
              
              double hoursofday = manager.executeQueryDouble("select hoursofday from cfg_system");
              
              if(hoursofday==0)
        	  assessworkload=0;
              else
        	  assessworkload = assessworkload/hoursofday;
              
             
             assessworkload = Double.parseDouble(new DecimalFormat(".00").format(assessworkload));
           }catch (SQLException ex) {
               log.
                   error("getassessworkload() [message]:" + ex.getMessage() +
                           " [String]:" + ex.toString() +
                           " [sql]:" + sql);
               throw new Exception(ex.getMessage());
           } catch (Exception ex) {
               log.
                   error("getassessworkload() [message]:" + ex.getMessage() +
                           " [String]:" + ex.toString() +
                           " [sql]:" + sql);
               throw new Exception(ex.getMessage());
           }
           return  assessworkload;
       }
       
       /**
        * 获取最近一次修改的计数类型设置
        * @param manager DBManager
        * @param projectID long
        */
      public AssesstypeVO getcounttype(DBManager manager,long projectID)throws Exception
      {
          StringBuffer sql = new StringBuffer();
          AssesstypeVO assesstypevo =new AssesstypeVO();
         	// Reads the project's count type setting with the latest modifydate, whatever its
         	// phase. If several rows share that date the loop keeps the last one read; with no row
         	// the returned VO keeps its default values.
         	sql.append("select * from cmmi_assesstype where projectid="+projectID+" and modifydate =(select max(modifydate) from cmmi_assesstype where projectid="+projectID+")");
          try{ 
              Vector v_info = manager.executeQueryVector3(sql.toString());
              for (Iterator it = v_info.iterator();it.hasNext();)
              {
            	  Hashtable res = (Hashtable)it.next();
            	  assesstypevo.setAssessworktype(CommonUtilFunction.parseInt(res.get("assessworktype".toUpperCase()).toString()));
            	  assesstypevo.setCounttype(CommonUtilFunction.parseInt(res.get("counttype".toUpperCase()).toString()));
            	  assesstypevo.setAssesstype(CommonUtilFunction.parseInt(res.get("assesstype".toUpperCase()).toString()));
            	  assesstypevo.setPhasename(res.get("phasename".toUpperCase()).toString());
            	  assesstypevo.setTotalworkload(CommonUtilFunction.parseFloat(res.get("totalworkload".toUpperCase()).toString()));
              }
            
          }catch (SQLException ex) {
              log.
                  error("getProjectLevel() [message]:" + ex.getMessage() +
                          " [String]:" + ex.toString() +
                          " [sql]:" + sql);
              throw new Exception(ex.getMessage());
          } catch (Exception ex) {
              log.
                  error("getProjectLevel() [message]:" + ex.getMessage() +
                          " [String]:" + ex.toString() +
                          " [sql]:" + sql);
              throw new Exception(ex.getMessage());
          }
          return  assesstypevo;
      }
        
      
      /**
       * 获取标识列表是否存在
       * @param manager DBManager
       * @param projectID long
       */
      public int getcounttypeCoount(DBManager manager,long projectID)throws Exception
      {
          StringBuffer sql = new StringBuffer();
          int check = 0;
         	// Counts the project's count type rows over all phases; COUNT returns 0 when there are
         	// none.
         	sql.append("select count(projectid) from cmmi_assesstype where projectid="+projectID);
          try{ 
              check = manager.executeQueryInt(sql.toString());            
          }catch (SQLException ex) {
              log.
                  error("getcounttypeCoount() [message]:" + ex.getMessage() +
                          " [String]:" + ex.toString() +
                          " [sql]:" + sql);
              throw new Exception(ex.getMessage());
          } catch (Exception ex) {
              log.
                  error("getcounttypeCoount() [message]:" + ex.getMessage() +
                          " [String]:" + ex.toString() +
                          " [sql]:" + sql);
              throw new Exception(ex.getMessage());
          }
          return  check;
      }
    
          /**
           * 添加/修改计数类型/更改工作量
           * @param manager DBManager
           * @param projectid long
           * @param assesst AssesstypeVO
           * @param tasktypelist List
           * @param personId String
           */
         public void updatetasktyep(DBManager manager,long projectid,AssesstypeVO assesst,List tasktypelist,String personId) throws
           Exception {
               // Saves the count type setting of the project and of the phase in assesst, then
               // each task type adjustment for that same phase. Both parts are upserts: a probe
               // picks insert or update, and every statement is sent in one executeBatch call. The
               // setting row is stamped with the current modifydate and personId either way.
               List checkProjectList = new ArrayList();
              try {
                  String assesstype = "";
            	  assesstype = manager.executeQueryString(" select projectID from cmmi_assesstype " +
                               "where projectid=" + projectid+ " and phasename='"+sqlText(assesst.getPhasename())+"'");

            	  // A null probe means no setting exists for this phase, so a full row is
            	  // inserted, including actualtotalworkload.
            	  if(assesstype==null){
            		StringBuffer insertca = new StringBuffer();
                    insertca.append(" insert into cmmi_assesstype(projectid,counttype,totalworkload,phasename,assesstype,assessworktype,actualtotalworkload,modifydate,modifyperson) values(")
                             .append(projectid)
                             .append(","+assesst.getCounttype()+"")
                             .append(","+assesst.getTotalworkload()+"")
                             .append(",'" + sqlText(assesst.getPhasename())+"'")
                             .append(","+assesst.getAssesstype()+"")
                             .append(","+assesst.getAssessworktype()+"")
                             .append(","+assesst.getActualtotalworkload()+"")
                             .append(","+dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
                             .append(","+personId+"")
                             .append(")");
            	    
                    checkProjectList.add(insertca.toString());
            	  }
            	  else{
            		StringBuffer upassesst = new StringBuffer();
                    upassesst.append("update cmmi_assesstype set").append(
                               " counttype=").append(assesst.getCounttype())
                               .append(",").append(
                               " totalworkload=").append(assesst.getTotalworkload())
                               .append(",").append(
                               " assesstype=").append(assesst.getAssesstype())
                               .append(",").append(
                               " assessworktype=").append(assesst.getAssessworktype())
                               .append(",").append(
                               " actualtotalworkload=").append(assesst.getActualtotalworkload())
                               .append(",").append(
                               " modifydate=").append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
                               .append(",").append(
                               " modifyperson=").append(personId)
                                .append(" where projectID=").append(projectid).append(" and phasename='"+sqlText(assesst.getPhasename())+"'");
            		checkProjectList.add(upassesst.toString());
            	  }
                  for (int i = 0; i < tasktypelist.size(); i++) {
               	   TaskTypeVO tasktype  = (TaskTypeVO)tasktypelist.get(i); 
               
                   // The count probe runs at once while the writes wait in the list, so duplicate
                   // tasktypeids in tasktypelist that are not yet stored both become inserts.
                   if(manager.executeQueryInt("select count(tasktypeid) from cmmi_tasktype " +
                                "where projectid=" + projectid+" and tasktypeid="+tasktype.getTasktypeid()+" and phasename='"+sqlText(assesst.getPhasename())+"'")!=0){
                     StringBuffer uptasktype = new StringBuffer();
                     uptasktype.append("update cmmi_tasktype set").append(
                                " assessvalue=").append(tasktype.getAssessvalue())
                                .append(",").append(
                                " description='").append(sqlText(tasktype.getDescription()))
                                .append("'").append(" where projectID=").append(projectid).append(" and tasktypeid=").append(tasktype.getTasktypeid()).append(" and phasename='"+sqlText(assesst.getPhasename())+"'");
                  checkProjectList.add(uptasktype.toString());
                 }
                 else{
               	  StringBuffer insertTaskType = new StringBuffer();
               	insertTaskType.append("insert into cmmi_tasktype(tasktypeid,assessvalue,projectID,phasename,description) values(")
                   	.append(tasktype.getTasktypeid())
                   	.append(",").append(tasktype.getAssessvalue())
                   	.append(",").append(projectid)
                   	.append(",").append("'").append(sqlText(assesst.getPhasename()))
                   	.append("',").append("'").append(sqlText(tasktype.getDescription())).append("'")
                    .append(")");
               	  checkProjectList.add(insertTaskType.toString());
               	  
                 }
          }
          manager.executeBatch(checkProjectList);
         }
         catch (SQLException ex) {
          log.
          error("insertproductivity() [message]:" +
            ex.getMessage() +
            " [String]:" + ex.toString() +
            " [sql]:" + checkProjectList);
          throw new Exception(ex.getMessage());
         }
         catch (Exception ex) {
          log.
          error("insertproductivity() [message]:" +
            ex.getMessage() +
            " [String]:" + ex.toString() +
            " [sql]:" + checkProjectList);
          throw new Exception(ex.getMessage());
         }
        }
        
         /**
          *获取cmmi基本配置信息
          * @param manager DBManager
          * @param projectid long
          */
         public CmmiinfoVO getcmmiinfo(DBManager manager,long projectid) throws
                 Exception {
                // Loads the project's base info row into a CmmiinfoVO; with no row the VO keeps
                // its defaults. teamscale and gsk are kept as text, and projectid is selected but
                // not copied into the VO.
                CmmiinfoVO cmmiinfovo = new CmmiinfoVO();
                StringBuffer sql = new StringBuffer();
                sql.append("select projectid,teamscale,reqnum,cfgitemnum,gsk,delayweek,loadupperlimit,loadlowerlimit,loadalarmupper,")
                   .append("loadalarmlower,completeupperlimit,completelowerlimit,completealarmupper,completealarmlower")
                   .append(",alarmupper,alarmlower,upperlimit,lowerlimit from CMMI_pjbaseinfo where projectID=").append(projectid);
            try {
            	Vector vetor = manager.executeQueryVector3(sql.toString());
                Iterator ir = vetor.iterator();
                if (ir.hasNext()) {
                    Hashtable res = (Hashtable) ir.next();
                    cmmiinfovo.setTeamscale(res.get("teamscale".toUpperCase()).toString());
                    // The numeric columns go straight through Double.parseDouble and
                    // Integer.parseInt, so an empty or non-numeric value throws
                    // NumberFormatException and reaches the caller as a plain Exception after
                    // logging.
                    cmmiinfovo.setUpperlimit(Double.parseDouble(res.get("upperlimit".toUpperCase()).toString()));
                    cmmiinfovo.setLowerlimit(Double.parseDouble(res.get("lowerlimit".toUpperCase()).toString()));
                    cmmiinfovo.setAlarmupper(Double.parseDouble(res.get("alarmupper".toUpperCase()).toString()));
                    cmmiinfovo.setAlarmlower(Double.parseDouble(res.get("alarmlower".toUpperCase()).toString()));
                    cmmiinfovo.setReqnum(Integer.parseInt(res.get("reqnum".toUpperCase()).toString()));
                    cmmiinfovo.setCfgitemnum(Integer.parseInt(res.get("cfgitemnum".toUpperCase()).toString()));
                    cmmiinfovo.setDelayweek(Integer.parseInt(res.get("delayweek".toUpperCase()).toString()));
                    cmmiinfovo.setCompletealarmlower(Double.parseDouble(res.get("completealarmlower".toUpperCase()).toString()));
                    cmmiinfovo.setCompletealarmupper(Double.parseDouble(res.get("completealarmupper".toUpperCase()).toString()));
                    cmmiinfovo.setCompletelowerlimit(Double.parseDouble(res.get("completelowerlimit".toUpperCase()).toString()));
                    cmmiinfovo.setCompleteupperlimit(Double.parseDouble(res.get("completeupperlimit".toUpperCase()).toString()));
                    cmmiinfovo.setGsk(res.get("gsk".toUpperCase()).toString());
                    cmmiinfovo.setLoadalarmlower(Double.parseDouble(res.get("loadalarmlower".toUpperCase()).toString()));
                    cmmiinfovo.setLoadalarmupper(Double.parseDouble(res.get("loadalarmupper".toUpperCase()).toString()));
                    cmmiinfovo.setLoadlowerlimit(Double.parseDouble(res.get("loadlowerlimit".toUpperCase()).toString()));
                    cmmiinfovo.setLoadupperlimit(Double.parseDouble(res.get("loadupperlimit".toUpperCase()).toString()));                             
                }
            }
                catch (SQLException ex) {
                    log.
                        error(
                                "getcmmiinfo() [message]:" + ex.getMessage() +
                                " [String]:" + ex.toString() +
                                " [sql]:" + sql);
                    throw new Exception(ex.getMessage());
                } catch (Exception ex) {
                    log.
                        error("getcmmiinfo() [message]:" + ex.getMessage() +
                                " [String]:" + ex.toString() +
                                " [sql]:" + sql);
                    throw new Exception(ex.getMessage());
                }
                return cmmiinfovo;
            }
         
         
         /**
          * 更新cmmi基本配置信息
          * @param manager DBManager
          * @param projectid long
          * @param cmmiinfovo CmmiinfoVO
          * @param flag String 1:更新需求数 2:更新配置项数 其他:更新上下限
          */
         public void updatecmmiinfo(DBManager manager,long projectid,CmmiinfoVO cmmiinfovo,String flag) throws
              Exception {
             // Creates the base info row from every field of cmmiinfovo when the project has none,
             // whatever flag says. When a row exists, flag "1" updates only reqnum, "2" only
             // cfgitemnum, and any other value all the limit and alarm columns.
             StringBuffer sql = new StringBuffer();           
              
            try {
            	String coupling = "";
            	coupling = manager.executeQueryString("select projectid from CMMI_pjbaseinfo where projectid="+projectid);
                if(coupling==null){
                	sql.append(" insert into CMMI_pjbaseinfo(projectid,teamscale,reqnum,cfgitemnum,gsk,delayweek,loadupperlimit,loadlowerlimit")
                    .append(",loadalarmupper,loadalarmlower,alarmupper,alarmlower,upperlimit,lowerlimit")
                    .append(",completeupperlimit,completelowerlimit,completealarmupper,completealarmlower) values(")
                    .append(projectid).append(",").append("'"+sqlText(cmmiinfovo.getTeamscale())+"'").append(",")
                    .append(cmmiinfovo.getReqnum()).append(",").append(cmmiinfovo.getCfgitemnum()).append(",")
                    .append("'"+sqlText(cmmiinfovo.getGsk())+"'").append(",").append(cmmiinfovo.getDelayweek()).append(",")
                    .append(cmmiinfovo.getLoadupperlimit()).append(",").append(cmmiinfovo.getLoadlowerlimit()).append(",")
                    .append(cmmiinfovo.getLoadalarmupper()).append(",").append(cmmiinfovo.getLoadalarmlower()).append(",")
                    .append(cmmiinfovo.getAlarmupper()).append(",").append(cmmiinfovo.getAlarmlower()).append(",")
                    .append(cmmiinfovo.getUpperlimit()).append(",").append(cmmiinfovo.getLowerlimit()).append(",")
                    .append(cmmiinfovo.getCompleteupperlimit()).append(",").append(cmmiinfovo.getCompletelowerlimit()).append(",")
                    .append(cmmiinfovo.getCompletealarmupper()).append(",").append(cmmiinfovo.getCompletealarmlower())
                    .append(")");
                }
                	
                else{
                	// flag is compared with equals, so a null flag throws a NullPointerException
                	// here once a row already exists.
                	if(flag.equals("1")){
                		sql.append(" update  CMMI_pjbaseinfo set ").append("reqnum=")
                        .append(cmmiinfovo.getReqnum()).append(" where projectID=").append(projectid);
                	}
                	else if(flag.equals("2")){
                		sql.append(" update  CMMI_pjbaseinfo set ").append("cfgitemnum=")
                        .append(cmmiinfovo.getCfgitemnum()).append(" where projectID=").append(projectid);
                	}
                	else{
                		sql.append(" update  CMMI_pjbaseinfo set ")
                        .append("loadupperlimit=").append(cmmiinfovo.getLoadupperlimit()).append(",")
                        .append("loadlowerlimit=").append(cmmiinfovo.getLoadlowerlimit()).append(",")
                        .append("loadalarmupper=").append(cmmiinfovo.getLoadalarmupper()).append(",")
                        .append("loadalarmlower=").append(cmmiinfovo.getLoadalarmlower()).append(",")
                        .append("alarmupper=").append(cmmiinfovo.getAlarmupper()).append(",")
                        .append("alarmlower=").append(cmmiinfovo.getAlarmlower()).append(",")
                        .append("upperlimit=").append(cmmiinfovo.getUpperlimit()).append(",")
                        .append("lowerlimit=").append(cmmiinfovo.getLowerlimit()).append(",")
                        .append("completeupperlimit=").append(cmmiinfovo.getCompleteupperlimit()).append(",")
                        .append("completelowerlimit=").append(cmmiinfovo.getCompletelowerlimit()).append(",")
                        .append("completealarmupper=").append(cmmiinfovo.getCompletealarmupper()).append(",")
                        .append("completealarmlower=").append(cmmiinfovo.getCompletealarmlower())
                        .append("").append(" where projectID=").append(projectid);
                	}
                }
                // The same manager.insert call executes the insert and every update form built
                // above.
                manager.insert(sql.toString());                
            }            
                catch (SQLException ex) {
                    log.
                        error(
                                "updatecmmiinfo() [message]:" + ex.getMessage() +
                                " [String]:" + ex.toString() +
                                " [sql]:" + sql);
                    throw new Exception(ex.getMessage());
                } catch (Exception ex) {
                    log.
                        error("updatecmmiinfo() [message]:" + ex.getMessage() +
                                " [String]:" + ex.toString() +
                                " [sql]:" + sql);
                    throw new Exception(ex.getMessage());
             }            
            }
         
         /**
          *获取配置项信息
          * @param manager DBManager
          * @param projectid long
          */
         public CmmiCfgitemVO getcmmicfgitem(DBManager manager,long projectid) throws
                 Exception {
                // Combines two lookups: the project's configuration item row, with the modifier's
                // user name from a correlated subquery, and the name of one project member holding
                // the role named in the literal with role type 4. rownum=1 keeps only the first
                // matching access row.
                CmmiCfgitemVO cmmicfgitem = new CmmiCfgitemVO();
                StringBuffer sql = new StringBuffer();
                StringBuffer sql1 = new StringBuffer();
                sql.append("select itemname,description,modifydate,modifyperson,(select username from org_userinfo ")
                .append("where userid=cmmi_cfgitem.modifyperson) as username from cmmi_cfgitem where projectid="+projectid);            
                /*配置项负责人取项目中角色为配置管理员的人员*/
                sql1.append("select username from org_userinfo where userid=")
                .append("(select userid from pj_projectaccess where projectid="+projectid+" and (roleid=")
                .append("(select roleid from org_role where rolename='配置管理员' and ROLETYPEID=4 and delflag=0)) and rownum=1)");
            try {
            	Vector vetor = manager.executeQueryVector3(sql.toString());
                Iterator ir = vetor.iterator();
                if (ir.hasNext()) {
                    Hashtable res = (Hashtable) ir.next();
                    cmmicfgitem.setItemname(res.get("itemname".toUpperCase()).toString());
                    cmmicfgitem.setModifypersonname(res.get("username".toUpperCase()).toString());
                    cmmicfgitem.setDescription(res.get("description".toUpperCase()).toString());
                    cmmicfgitem.setModifydate(res.get("modifydate".toUpperCase()).toString());                            
                }
                // The member lookup runs even when no item row exists, so the person name is
                // filled either way; a null name becomes an empty string, while a missing item row
                // leaves the other fields at their defaults.
                String personName = manager.executeQueryString(sql1.toString());
                if(personName == null){
                    personName = "";
                }
                cmmicfgitem.setItempersonname(personName);
            }
                catch (SQLException ex) {
                    log.
                        error(
                                "getcmmicfgitem() [message]:" + ex.getMessage() +
                                " [String]:" + ex.toString() +
                                " [sql]:" + sql);
                    throw new Exception(ex.getMessage());
                } catch (Exception ex) {
                    log.
                        error("getcmmicfgitem() [message]:" + ex.getMessage() +
                                " [String]:" + ex.toString() +
                                " [sql]:" + sql);
                    throw new Exception(ex.getMessage());
                }
                return cmmicfgitem;
            }
         
         
         /**
          * 更新配置项信息
          * @param manager DBManager
          * @param projectid long
          * @param cmmicfgitem CmmiCfgitemVO
          * @param modifyperson String
          */
         public void updatecmmicfgitem(DBManager manager,long projectid,CmmiCfgitemVO cmmicfgitem,String modifyperson) throws
              Exception {
             // Upserts the project's configuration item: inserts when the probe finds no row,
             // otherwise overwrites name and description. Both forms stamp the current modifydate
             // and modifyperson, which is written unquoted as a numeric literal.
             StringBuffer sql = new StringBuffer();                        
            try {
            	String item = "";
            	item = manager.executeQueryString("select projectid from cmmi_cfgitem where projectid="+projectid);
                if(item==null){
                	sql.append(" insert into cmmi_cfgitem(projectid,itemname,description,modifydate,modifyperson) values(")
                    .append(projectid).append(",").append("'"+sqlText(cmmicfgitem.getItemname())+"'").append(",")
                    .append("'"+sqlText(cmmicfgitem.getDescription())+"'").append(",").append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
                    .append(",").append(modifyperson).append(")");
                }                	
                else{
                	sql.append(" update  cmmi_cfgitem set ").append("itemname='")
                    .append(sqlText(cmmicfgitem.getItemname())).append("',").append("description='")
                    .append(sqlText(cmmicfgitem.getDescription())).append("',").append("modifydate=").append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
                    .append(",").append("modifyperson=").append(modifyperson)
                    .append("")
                    .append(
                            " where projectID=")
                    .append(projectid);
                }       
                manager.insert(sql.toString());                
            }            
                catch (SQLException ex) {
                    log.
                        error(
                                "updatecmmicfgitem() [message]:" + ex.getMessage() +
                                " [String]:" + ex.toString() +
                                " [sql]:" + sql);
                    throw new Exception(ex.getMessage());
                } catch (Exception ex) {
                    log.
                        error("updatecmmicfgitem() [message]:" + ex.getMessage() +
                                " [String]:" + ex.toString() +
                                " [sql]:" + sql);
                    throw new Exception(ex.getMessage());
             }
         }

         /**
          * 将文本写成SQL字符串常量的内容（单引号加倍）
          * @param value String
          * @return String
          */
         private String sqlText(String value) {
             // Doubles each single quote so the value can sit between quotes in SQL text, e.g.
             // it's becomes it''s. String.valueOf turns a null argument into the four characters
             // null, so a missing value is written as that word.
             return String.valueOf(value).replace("'", "''");
         }
}
