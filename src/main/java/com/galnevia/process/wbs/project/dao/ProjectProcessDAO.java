package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.share.dao.SequenceKeyTools;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.indicator.dao.IndicatorDataDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.vo.LicenseVO;
import com.galnevia.process.system.workcalendar.calendar.vo.CalendarVO;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProjectProcessDAO {
  /**
   * Class-wide logger. Most catch blocks log the message here and then throw a new Exception that
   * carries only the message text, so callers receive no cause or original stack trace.
   */
  private static ILogger log = 
    LoggerManager.getInstance().create(ProjectProcessDAO.class.getName());

  /**
   * Queue of SQL statements shared by every method of one instance. Nothing in this class clears
   * it, so a later executeBatch on the same instance sends every statement queued earlier as well.
   */
  private List sqlBatch = new ArrayList();

  public ProjectProcessDAO() {
  }

  /**
   * Returns the live queue itself, so changeProjectProperty passes exactly the statements that
   * changeProjectDetail, changeProjectAccess, changeProjectCharac and the batch-mode delete
   * helpers appended.
   */
  public List getSqlBatch() {
    return sqlBatch;
  }

  /**
   * Returns whatever executeQueryString yields for the single projectName column; the numeric id
   * is concatenated into the WHERE clause.
   */
  public String getProjectName(DBManager conn, long projectID) throws Exception {

    return conn.executeQueryString("select projectName from pj_baseinfo where projectid=" + projectID);
  }

  /**
   * Copies every item of calendar id into a newly numbered calendar whose header row takes its
   * name, project and modifier from vo. Item inserts are queued in sqlBatch, while the header is
   * inserted immediately; the queue is flushed at the end, so the header row exists before its
   * items are written.
   */
  public void copyProjectCalendar(DBManager manager, String id,
    CalendarVO vo) throws Exception {
    UIDGenerator uidGenerator = new UIDGenerator();
    // One new calendar id is shared by the header row and by every copied item row.
    int calendarId =
      (int) uidGenerator.getNewID(manager, "calendarId");
    Hashtable ht;
    // Each row is a Hashtable read through upper-case column names, which is why every lookup
    // below calls toUpperCase on a lower-case literal.
    Vector v = manager.executeQueryVector3("select * from cfg_calendaritem where calendarid=" + id);
    // Reserves as many item ids as there are source rows and steps back by that count, so the
    // loop's pre-increment lands on the reserved values. With 3 items and a returned value of 103,
    // key starts at 100 and the items get 101, 102 and 103.
    int key = (int) uidGenerator.getNewID(manager, "calendaritemId", v.size()) - v.size();
    for (int i = 0; i < v.size(); i++) {
      ht = (Hashtable) v.get(i);
      // The increment comes before use, which is why the starting value was set one below the
      // first id to be written.
      key++;
      StringBuffer sql = new StringBuffer();
      sql.append("insert into cfg_calendaritem (calendarid,itemid,startdate,enddate,itemname,delflag,remark,modifydate,modifyperson,calendartype,calendarname)");
      // The output of convertDate is appended without quotes, so it must already be a complete SQL
      // date expression. The source start and end dates are passed through it unchanged.
      sql.append("values(" + calendarId + "," + key + "," +
        DateUtil.convertDate( (
        String) (ht.get("startdate".toUpperCase())))
        + "," +
        DateUtil.convertDate( (
        String) (ht.get("enddate".toUpperCase())))
        + ",");
      sql.append("'" + ht.get("itemname".toUpperCase()) +
        "','" + ht.get("delflag".toUpperCase())
        + "','" +
        ht.get("remark".toUpperCase()) + "',");
      sql.append("" +
        DateUtil.convertDate( (
        String) (ht.get("modifydate".toUpperCase())))
        + ",'" +
        ht.get("modifyperson".toUpperCase()) + "',");
      sql.append("'" + ht.get("calendartype".toUpperCase()) +
        "','" +
        ht.get("calendarname".toUpperCase()) + "')");
      // Queued only; nothing from the loop reaches the database until executeBatch at the end of
      // the method.
      sqlBatch.add(sql.toString());
    }
    StringBuffer sql = new StringBuffer();
    // The header row is written with delflag 0. The project id and modifier are appended as bare
    // numbers, while the calendar name is wrapped in single quotes.
    sql.append("insert into cfg_calendar (calendarid,calendarname,projectid,modifydate,modifyperson,delflag)");
    sql.append("values (" + calendarId + ",'" + vo.getCalendarName() +
      "'," +
      vo.getProjectID());
    sql.append("," +
      DateUtil.convertDate(vo.getModifyDate()) + "," +
      vo.getModifyPerson() + ",0 )");
    // Runs at once through insert, ahead of the queued item statements.
    manager.insert(sql.toString());
    // Flushes the whole shared queue, so any statements queued earlier on this instance run in the
    // same batch as the copied items.
    manager.executeBatch(sqlBatch);
  }

  /**
   * Reports whether FORM_FIELD_HIS holds at least one row for the entity whose name is 'newform',
   * whose fldname equals sfldName and whose hisver equals ihisver. A count of 0 gives false and
   * any positive count gives true.
   */
  public boolean getFormType(int ientityID,String sfldName,long ihisver,DBManager manager) throws Exception
 {
  int iresultID=0;
  StringBuffer sql = new StringBuffer();
  try{
   // hisver is compared as quoted text, so the long value is turned into its decimal string inside
   // the SQL.
   iresultID=manager.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "+ientityID+" and name ='newform' and fldname = '"+sfldName+"' and hisver = '"+ihisver+"'");

  }catch(Exception e){ 	
	log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
        throw new Exception(e.getMessage());
        }
   // A count of zero is the only case that returns false.
   if(iresultID==0)
   	return false;
   else
   	return true;
 }

  /**
   * Lists every calendar whose delflag is 0, ordered by calendarid. Each row becomes a CalendarVO
   * that carries only the id and the name.
   */
  public ArrayList getCalendarMode(DBManager manager) throws Exception{
    CalendarVO vo;
    ArrayList modeList = new ArrayList();
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT calendarid,calendarname FROM cfg_calendar where delflag=0 order by calendarid");
    try{
      Vector v = manager.executeQueryVector3(sql.toString());
      Iterator iter = v.iterator();
      while (iter.hasNext()) {
          vo = new CalendarVO();
          Hashtable hs = (Hashtable)iter.next();
          // Integer.parseInt throws on a non-numeric or empty calendarid; the catch prints the
          // trace and rethrows with the message only.
          vo.setCalendarId(Integer.parseInt( hs.get("calendarid".toUpperCase()).toString()));
          vo.setCalendarName(hs.get("CalendarName".toUpperCase()).toString());
          modeList.add(vo);
      }
    }catch(Exception e){
      e.printStackTrace();
      throw new Exception(e.getMessage());
    }
    return modeList;
  }
/**
 * Returns the currentstatus column of the pj_baseinfo row whose projectid equals the itemid
 * argument. Any query failure is logged and rethrown as a new Exception carrying the message.
 */
public String getWorkItemStat(int projectid,int itemid,DBManager manager) throws Exception
 {
  String sresult="";
  StringBuffer sql = new StringBuffer();
  try{
   sresult=manager.executeQueryString("select currentstatus from pj_baseinfo where projectid="+itemid);

  }catch(Exception e){ 	 log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + e.toString());
        throw new Exception(e.getMessage());
        }

   return sresult;

 }
 /**
  * Overwrites the dates, type, remark and modifier of the one item chosen by itemid. Its calendar
  * id and item name are left as they are.
  */
 public void updateProjectCalendar(DBManager manager, CalendarItemVO itemVo) throws
    Exception {
	StringBuffer sql = new StringBuffer();
	// The remark has single quotes doubled so it stays inside its literal. Because String.valueOf
	// is used, a null remark is stored as the four letters null rather than as SQL NULL.
	sql.append("update cfg_calendaritem set startdate="
          + DateUtil.convertDate(itemVo.getStartDate()) + ",enddate=" +
          DateUtil.convertDate(itemVo.getEndDate()) + ",calendartype=" +
		  itemVo.getCalendarType() +
		  ",remark='"+String.valueOf(itemVo.getRemark()).replace("'", "''")+  "'");
	  sql.append(",modifydate="+DateUtil.convertDate(itemVo.getModifyDate())+",modifyperson="+itemVo.getModifyPerson());
      sql.append(" where itemid=" + itemVo.getItemId());
      manager.update(sql.toString());
  }
  /**
   * Adds one calendar item for vo's project. If the project has no items yet, a new calendar
   * header and the item are created together in one transaction. Otherwise the new period must not
   * overlap any existing item of the project, and the item is added to the calendar id that itemVo
   * supplies.
   */
  public void addProjectCalendar(DBManager manager,CalendarVO vo,CalendarItemVO itemVo) throws Exception{
    // Counts items across every calendar of the project, not only the calendar named in itemVo;
    // this count alone chooses between the two branches below.
    int k=manager.executeQueryInt("select count(*) from cfg_calendaritem b,cfg_calendar a where a.projectid='"+vo.getProjectID()+"' and a.calendarid=b.calendarid ");
    UIDGenerator uidGenerator = new UIDGenerator();
    // The item id is allocated before the branch, so both branches use it.
    int itemid = (int)uidGenerator.getNewID(manager,"calendaritemId");
    StringBuffer sql = new StringBuffer();
	// No items exist for the project yet, so a header row is created first and the item is
	// inserted under its fresh id instead of itemVo's calendar id.
	if(k==0){
      int calendarid = (int) uidGenerator.getNewID(manager,"calendarId");
      // Autocommit is turned off so that the header and the item commit together. The method does
      // not turn it back on after the commit.
      manager.setAutoCommit(false);
      sql.append("insert into cfg_calendar (calendarid,calendarname,projectid,modifydate,modifyperson,delflag)");
      sql.append("values (" + calendarid + ",'"+vo.getCalendarName()+"'," + vo.getProjectID());
      sql.append(","+DateUtil.convertDate(vo.getModifyDate())+","+vo.getModifyPerson()+",0 )");
      manager.insert(sql.toString());
      StringBuffer sql2 = new StringBuffer();
      sql2.append("insert into cfg_calendaritem (calendarid,itemid,startdate,enddate,itemname,delflag,remark,modifydate,modifyperson,calendartype,calendarname)");
      sql2.append("values(" + calendarid + "," + itemid + "," + DateUtil.convertDate(itemVo.getStartDate()) + "," + DateUtil.convertDate(itemVo.getEndDate()) + ",'" + itemVo.getItemName() + "'");
      sql2.append(",0,'" + String.valueOf(itemVo.getRemark()).replace("'", "''") + "'," + DateUtil.convertDate(itemVo.getModifyDate()) + "," + itemVo.getModifyPerson());
      sql2.append("," + itemVo.getCalendarType() + ",'" + itemVo.getCalendarName() + "')");
      manager.insert(sql2.toString());
      manager.commit();
	}else{  /*判断时间是否有交叉*/
	  StringBuffer sql1 = new StringBuffer();
	  sql1.append("select b.calendarid,b.itemid,b.startdate,b.enddate,b.calendartype ");
      sql1.append("from cfg_calendar a,cfg_calendaritem b ");
      sql1.append("where a.projectid="+vo.getProjectID());
      sql1.append(" and a.calendarid=b.calendarid");
      // Example: an existing item covers 1–10 and the new one 5–20. The new start 5 lies between 1
      // and 10, so this query returns a row and the method throws.
      sql1.append(" and((" + DateUtil.convertDate(itemVo.getStartDate()) + " between b.startdate and b.enddate) or (" +  DateUtil.convertDate(itemVo.getEndDate()) + " between b.startdate and b.enddate))");
	  if(manager.executeQueryVector3(sql1.toString()).size()>0){
	     throw new Exception("起始/结束时间不可与原有项目日历重叠");
	  }
	  else{/*判断新时间段之间是否有交叉*/
		  StringBuffer sql2 = new StringBuffer();
		  sql2.append("select b.calendarid,b.itemid,b.startdate,b.enddate,b.calendartype ");
	      sql2.append("from cfg_calendar a,cfg_calendaritem b ");
	      sql2.append("where a.projectid=" + vo.getProjectID());
	      sql2.append(" and a.calendarid=b.calendarid");
		  // Example: an existing item covers 5–8 and the new one 1–20. Neither new endpoint lies
		  // inside 5–8, so the first query misses it, but b.startdate 5 lies between 1 and 20, so
		  // this query catches it.
		  sql2.append(" and((b.startdate between " + DateUtil.convertDate(itemVo.getStartDate()) + " and " + DateUtil.convertDate(itemVo.getEndDate()) + ") or ");
		  sql2.append("(b.enddate between " + DateUtil.convertDate(itemVo.getStartDate()) + " and " + DateUtil.convertDate(itemVo.getEndDate()) + "))");
		 if(manager.executeQueryVector3(sql2.toString()).size()>0){
            throw new Exception("起始/结束时间不可与原有项目日历重叠");
		 }
		 else{
		   // Reached only when neither overlap query returned a row. This insert runs without any
		   // transaction handling of its own.
		   sql.append("insert into cfg_calendaritem (calendarid,itemid,startdate,enddate,itemname,delflag,remark,modifydate,modifyperson,calendartype,calendarname)");
           sql.append("values(" + itemVo.getCalendarId() + "," + itemid + "," + DateUtil.convertDate(itemVo.getStartDate()) + "," + DateUtil.convertDate(itemVo.getEndDate()) + ",'" + itemVo.getItemName() + "'");
           sql.append(",0,'" + String.valueOf(itemVo.getRemark()).replace("'", "''") + "'," + DateUtil.convertDate(itemVo.getModifyDate()) + "," + itemVo.getModifyPerson());
           sql.append("," + itemVo.getCalendarType() + ",'" + itemVo.getCalendarName() + "')");
           manager.insert(sql.toString());
		 }
      }
	}
  }
  /**
   * Removes one calendar item. When it is the project's last item, the calendar header is removed
   * too, inside one transaction. Any failure rolls back, logs, and throws an Exception with no
   * message.
   */
  public void delProjectCalendar(DBManager manager, String id, String calendarid,String itemid) throws Exception{
	try{
      // Counts items over all calendars of the project id. A count of exactly 1 means the item
      // being removed is the last one the project has.
      int k=manager.executeQueryInt("select count(*) from cfg_calendaritem b,cfg_calendar a where a.projectid='"+id+"' and a.calendarid=b.calendarid ");
      // The item is deleted before its header, and both are committed together, so a project is
      // never left with a header and no item or with an item and no header.
      if(k==1){
        manager.setAutoCommit(false);
        manager.delete("delete from cfg_calendaritem where calendarid="+calendarid+" and itemid="+itemid);
        manager.delete("delete from cfg_calendar where calendarid="+calendarid);
        manager.commit();
      }else {
        // With several items left, only the item row is deleted, and the calendar header stays.
        manager.delete("delete from cfg_calendaritem where calendarid="+calendarid+" and itemid="+itemid);
	  }
	}catch(Exception e){
	  // Rollback runs for a failure in either branch; the thrown Exception has no message, so the
	  // caller sees only that the deletion failed.
	  manager.rollback();
	  log.error(e);
      throw new Exception();
	}
  }
  /**
   * Returns every item of every calendar belonging to the project, as CalendarItemVO objects, in
   * whatever order the database returns them.
   */
  public ArrayList getProjectCalendar(DBManager manager,String projectid) throws Exception{
    CalendarItemVO cVO;
    ArrayList clist = new ArrayList();
	StringBuffer sql = new StringBuffer();
    sql.append("select b.calendarid,b.itemid,b.startdate,b.enddate,b.calendartype,b.remark ");
    sql.append("from cfg_calendaritem b,cfg_calendar a ");
    // The project id is compared as a quoted string here, whereas other queries in this class
    // compare it as a bare number.
    sql.append("where a.projectid=\'"+projectid+"\' and a.calendarid=b.calendarid");
    Vector v = manager.executeQueryVector3(sql.toString());
    Iterator iter = v.iterator();
    while (iter.hasNext()) {
        cVO = new CalendarItemVO();
        Hashtable hs = (Hashtable)iter.next();
        // The id, item id and type are parsed with Integer.parseInt, which throws on an empty or
        // non-numeric column and ends the whole read.
        cVO.setCalendarId(Integer.parseInt( hs.get("calendarid".toUpperCase()).toString()));
        cVO.setItemId(Integer.parseInt(hs.get("itemid".toUpperCase()).toString()));
        cVO.setStartDate(hs.get("startdate".toUpperCase()).toString());
        cVO.setEndDate(hs.get("enddate".toUpperCase()).toString());
        cVO.setCalendarType(Integer.parseInt( hs.get("calendartype".toUpperCase()).toString()));
        cVO.setCalendarType(Integer.parseInt( hs.get("calendartype".toUpperCase()).toString()));
        // The remark is read with toString, so a column missing from the row Hashtable would throw
        // a NullPointerException here.
        cVO.setRemark(hs.get("remark".toUpperCase()).toString());
        clist.add(cVO);
    }
    return clist;
  }
  /**
   * Deletes access grants of a project, either user-role pairs from pj_projectaccess or
   * departments from pj_departmentaccess. All deletes are collected in a local list and run in a
   * single executeBatch, separate from sqlBatch.
   */
  public void delProjectAccess(DBManager manager,String projectId,String[] id,String tag) throws Exception{
	List sqlList=new ArrayList();
	String imp[]=null;
	StringBuffer del=new StringBuffer();
	// Any tag other than "user" is handled as a department tag.
	if(tag.equals("user")){
	  for(int i=0;i<id.length;i++){
	    del.append("delete from pj_projectaccess where projectID="+projectId);
		// Each user entry has the form userid;roleid. For example, "15;6" deletes the row with
		// roleid=6 and userid=15. An entry without a semicolon makes imp[1] throw
		// ArrayIndexOutOfBoundsException.
		imp=id[i].split(";");
	    del.append(" and roleid="+imp[1]);
		del.append(" and userid="+imp[0]);
		sqlList.add(del.toString());
		// The buffer is cleared after each statement so the next delete does not get appended onto
		// the previous one.
		del.delete(0,del.length());
	  }
	}else{
	  for(int i=0;i<id.length;i++){
		// In department mode each array element is used directly as a departmentid.
		del.append("delete from pj_departmentaccess where projectID="+projectId);
        del.append(" and departmentid="+id[i]);
        sqlList.add(del.toString());
		del.delete(0,del.length());
	  }
    }
    // An empty id array gives an empty list, which is still handed to executeBatch.
    manager.executeBatch(sqlList);
  }

  /**
   * Returns the distinct role ids that are granted any of the components in a comma-separated id
   * list. It is used to find which roles consume a licensed module's seats.
   */
  private List getRoleList(DBManager manager,String customizedids) throws Exception{
     // customizedids is pasted into the IN clause as it stands. addProjectAccess replaces an empty
     // list with -100 so that the clause always has at least one value.
     Vector v = manager.executeQueryVector3("select distinct roleid from ORG_ROLEACCESS where componentid in (" + customizedids +
		  ")");
		  
      List list1 = new ArrayList();
      Iterator iter1 = v.iterator();
      while (iter1.hasNext()) {
          Hashtable hs1 = (Hashtable) iter1.next();
          // ROLEID is cast to String, so the list holds strings and callers compare it with
          // String.valueOf of an int role id.
          list1.add( (String) hs1.get("ROLEID"));
      }
     return list1;
    
  }
  /**
   * For the "user" tag, checks per-module licence seats, ignores a grant that already exists, and
   * otherwise inserts a pj_projectaccess row. Any other tag inserts a pj_departmentaccess row
   * instead. The insert and the generated system messages go to the database in one executeBatch.
   */
  public void addProjectAccess(DBManager manager,String projectId,ProjectAccessVO vo,
    String tag) throws Exception {
    // Taken once, so both the user branch and the department branch stamp the same modify time.
    Date now = Calendar.getInstance().getTime();
    StringBuffer sql = new StringBuffer();

    if (tag.equals("user")){
    // The licensed module list is kept in a global. Each entry carries a module name, a seat count
    // string and a semicolon-separated list of function ids.
    List li=GlobalVariable.global_moudlelist;

	// Seat counts start at "0" and function lists start empty, for any module that the licence
	// list does not mention.
	String mod_num_person="0";
	String mod_num_department="0";
	String mod_num_org="0";
	String mod_num_labor="0";

	String mod_num_did="0";
	String mod_num_book="0";
    String mod_num_man="0";
	String mod_num_business="0";

	String mod_num_finance="0";
	String mod_num_store="0";

	// Function-id lists, one per recognised module name. Names that are not recognised are pooled
	// into mod_customizedids_process.
	String mod_customizedids_person="";
	String mod_customizedids_process="";
    String mod_customizedids_department="";
	String mod_customizedids_org="";
	String mod_customizedids_labor="";

	String mod_customizedids_did="";
    String mod_customizedids_book="";
	String mod_customizedids_man="";
	String mod_customizedids_business="";
	String mod_customizedids_finance="";
	String mod_customizedids_store="";
	
	
    // Matches each licence entry by its exact module name. The semicolons in moduleFunc are turned
    // into commas, so "11;12;" becomes "11,12," and the trailing comma is removed further down.
    for (int i = 0; i < li.size(); i++) {
      LicenseModuleVO llv = (LicenseModuleVO) (li.get(i));
      if (llv.moduleName.equals("个人工作台")) {
        mod_num_person = (llv.moduleNum);
        mod_customizedids_person = llv.moduleFunc.replaceAll(";", ",");
      }else if (llv.moduleName.equals("人力资源管理")) {
        mod_num_labor = (llv.moduleNum);
        mod_customizedids_labor = llv.moduleFunc.replaceAll(";", ",");
      }else if (llv.moduleName.equals("设备资源管理")) {
		  mod_num_did = (llv.moduleNum);
          mod_customizedids_did = llv.moduleFunc.replaceAll(";", ",");
	  }else if(llv.moduleName.equals("组织级管理")){
        mod_num_org = (llv.moduleNum);
        mod_customizedids_org = llv.moduleFunc.replaceAll(";", ",");
      } else if (llv.moduleName.equals("研发管理")) {
        mod_num_department = (llv.moduleNum);
        mod_customizedids_department = llv.moduleFunc.replaceAll(";", ",");
      }else if (llv.moduleName.equals("工时与报工管理")) {
        mod_num_book = (llv.moduleNum);
        mod_customizedids_book = llv.moduleFunc.replaceAll(";", ",");
     }else if (llv.moduleName.equals("项目基础管理")) {
        mod_num_man = (llv.moduleNum);
        mod_customizedids_man = llv.moduleFunc.replaceAll(";", ",");
      }
      else if (llv.moduleName.equals("任务计划管理")) {
        mod_num_business = (llv.moduleNum);
        mod_customizedids_business = llv.moduleFunc.replaceAll(";", ",");
      }
      else if (llv.moduleName.equals("项目成本管理")) {
        mod_num_finance = (llv.moduleNum);
        mod_customizedids_finance = llv.moduleFunc.replaceAll(";", ",");
      }else if (llv.moduleName.equals("项目采购管理")) {
        mod_num_store= (llv.moduleNum);
        mod_customizedids_store= llv.moduleFunc.replaceAll(";", ",");
      }
      else {
        if(mod_customizedids_process.equals("")){
			mod_customizedids_process = llv.moduleFunc.replaceAll(";", ",");
			}
			else{
			// Only non-empty function lists are appended to the pool. For example, "1,2," followed
			// by "3,4," becomes "1,2,3,4,", which ends in a single comma for the later strip.
			if(llv.moduleFunc.replaceAll(";", ",")!=null && !llv.moduleFunc.replaceAll(";", ",").equals("")){
			mod_customizedids_process +=llv.moduleFunc.replaceAll(";", ",");
			}
      }
      }
    }

    // Drops the last character, which is the trailing separator, so "11,12," becomes "11,12". A
    // list that is still empty is set to -100 so it can be used in an IN clause.
    if(mod_customizedids_person!=null && !mod_customizedids_person.equals("")){
        mod_customizedids_person=mod_customizedids_person.substring(0,mod_customizedids_person.length()-1);
		   }else{
        mod_customizedids_person="-100";
        }

    if(mod_customizedids_department!=null && !mod_customizedids_department.equals("")){
        mod_customizedids_department=mod_customizedids_department.substring(0,mod_customizedids_department.length()-1);
    }else{
        mod_customizedids_department="-100";
	}

    if(mod_customizedids_process!=null && !mod_customizedids_process.equals("")){
        mod_customizedids_process=mod_customizedids_process.substring(0,mod_customizedids_process.length()-1);
       }else{
        mod_customizedids_process="-100";
	}
    if(mod_customizedids_man!=null && !mod_customizedids_man.equals("")){
        mod_customizedids_man=mod_customizedids_man.substring(0,mod_customizedids_man.length()-1);
       }else{
        mod_customizedids_man="-100";
	}
    if(mod_customizedids_business!=null && !mod_customizedids_business.equals("")){
		mod_customizedids_business=mod_customizedids_business.substring(0,mod_customizedids_business.length()-1);
    }else{
        mod_customizedids_business="-100";
	}
    if(mod_customizedids_finance!=null && !mod_customizedids_finance.equals("")){
        mod_customizedids_finance=mod_customizedids_finance.substring(0,mod_customizedids_finance.length()-1);
    }else{
        mod_customizedids_finance="-100";
	}
	if(mod_customizedids_store!=null && !mod_customizedids_store.equals("")){
        mod_customizedids_store=mod_customizedids_store.substring(0,mod_customizedids_store.length()-1);
    }else{
        mod_customizedids_store="-100";
	}


    if(mod_customizedids_org!=null && !mod_customizedids_org.equals("")){
        mod_customizedids_org=mod_customizedids_org.substring(0,mod_customizedids_org.length()-1);
       }else{
        mod_customizedids_org="-100";
	}
    if(mod_customizedids_labor!=null && !mod_customizedids_labor.equals("")){
        mod_customizedids_labor=mod_customizedids_labor.substring(0,mod_customizedids_labor.length()-1);
    }else{
        mod_customizedids_labor="-100";
	}

    if(mod_customizedids_did!=null && !mod_customizedids_did.equals("")){
        mod_customizedids_did=mod_customizedids_did.substring(0,mod_customizedids_did.length()-1);
    }else{
        mod_customizedids_did="-100";
	}
    if(mod_customizedids_book!=null && !mod_customizedids_book.equals("")){
        mod_customizedids_book=mod_customizedids_book.substring(0,mod_customizedids_book.length()-1);
    }else{
        mod_customizedids_book="-100";
	}

    // Current seat usage for each module: a user count plus a vector of the user ids already
    // counted, read through SystemDAO.
    LicenseVO lvo=(new SystemDAO()).getusers(manager);

	List did_list=null;
	List labor_list=null;
	List man_list=null;
	List book_list=null;
	List business_list=null;
    List finance_list=null;
	List store_list=null;

	// One role lookup per seat-limited module; each list holds the roles that consume that
	// module's seats.
	did_list=this.getRoleList(manager,mod_customizedids_did);
	labor_list=this.getRoleList(manager,mod_customizedids_labor);
	man_list=this.getRoleList(manager,mod_customizedids_man);
	book_list=this.getRoleList(manager,mod_customizedids_book);
	business_list=this.getRoleList(manager,mod_customizedids_business);
	finance_list=this.getRoleList(manager,mod_customizedids_finance);
	store_list=this.getRoleList(manager,mod_customizedids_store);

    // Throws only when adding one user would exceed the licensed count, the role grants the
    // module, and the user is not already counted. Example: with a licence of 10 and 10 timesheet
    // users, 10 < 11 is true, so a new user throws, while a user already in the id vector passes.
    if(Integer.parseInt(mod_num_book) < lvo.getTimesheetUser()+1 && book_list.contains(String.valueOf(vo.getRoleID())) && !lvo.getTimesheetUserIdVector().contains(String.valueOf(vo.getUserID())) ){
		throw new Exception("工时与报工管理用户总数超过允许最大工时与报工管理用户数.");
    }	

    // The same seat rule, applied to the human-resource module's count, roles and id vector.
    if(Integer.parseInt(mod_num_labor) < lvo.getResourceUser()+1 && labor_list.contains(String.valueOf(vo.getRoleID())) && !lvo.getResourceUserIdVector().contains(String.valueOf(vo.getUserID())) ){
		throw new Exception("人力资源管理用户总数超过允许最大人力资源管理用户数.");
    }
	
    // The same seat rule, applied to the device module.
    if(Integer.parseInt(mod_num_did) < lvo.getDeviceUser() +1 && did_list.contains(String.valueOf(vo.getRoleID())) && !lvo.getDeviceUserIdVector().contains(String.valueOf(vo.getUserID())) ){
		throw new Exception("设备资源管理用户总数超过允许最大设备资源管理用户数.");
    }
	
    // The same seat rule, applied to the project-base module.
    if(Integer.parseInt(mod_num_man) < lvo.getPjBaseUser() +1 && man_list.contains(String.valueOf(vo.getRoleID())) && !lvo.getBaseUserIdVector().contains(String.valueOf(vo.getUserID())) ){
		throw new Exception("项目基础管理用户总数超过允许最大项目基础管理用户数.");
    }
	
   // The same seat rule, applied to the task-plan module.
   if(Integer.parseInt(mod_num_business) < lvo.getPjTaskUser() +1 && business_list.contains(String.valueOf(vo.getRoleID())) && !lvo.getTaskUserIdVector().contains(String.valueOf(vo.getUserID())) ){
		throw new Exception("任务计划管理用户总数超过允许最大任务计划管理用户数.");
   }

   // The same seat rule, applied to the cost module. A seat count that is not a number makes
   // Integer.parseInt throw before the comparison is made.
   if(Integer.parseInt(mod_num_finance) < lvo.getPjCostUser() +1 && finance_list.contains(String.valueOf(vo.getRoleID())) && !lvo.getCostUserIdVector().contains(String.valueOf(vo.getUserID())) ){
		throw new Exception("项目财务管理用户总数超过允许最大项目财务管理用户数.");
   }
   
    // The same seat rule, applied to the purchasing module; this is the last check before the
    // grant is written.
    if(Integer.parseInt(mod_num_store) < lvo.getPjStockUser() +1 && store_list.contains(String.valueOf(vo.getRoleID())) && !lvo.getStockUserIdVector().contains(String.valueOf(vo.getUserID())) ){
		throw new Exception("项目采购管理用户总数超过允许最大项目采购管理用户数.");
   }


    // The seat checks run before this duplicate check. An existing project-role-user triple makes
    // the method return silently, with no insert and no message.
    int count=manager.executeQueryInt("select count(*) from pj_projectaccess where projectid="+projectId+" and roleid="+vo.getRoleID()+" and userid="+vo.getUserID());
    if (count>0){
		return;
	}

      // The values are appended as bare numbers, apart from the modify date expression.
      sql.append("insert into pj_projectaccess(projectid, roleid, userid, accesstype, modifydate, modifyperson)");
      sql.append(" values(");
      sql.append(projectId);
      sql.append(" ," + vo.getRoleID());
      sql.append(" ," + vo.getUserID()); 
      sql.append(" ," + vo.getAccessType());
      // now is formatted by DateUtil2.toString and then turned into an SQL date expression by
      // DateUtil.convertDate.
      sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
      sql.append(" ," + vo.getModifyPerson());
      sql.append(")");
    }else {
	// In department mode the duplicate test is on the project and department only; a match returns
	// silently.
	int icount1=manager.executeQueryInt("select count(*) from pj_departmentaccess where projectid="+projectId+" and departmentid="+vo.getDptid());
	if (icount1>0){
		return;
	}
      sql.append("insert into pj_departmentaccess(projectid, departmentid, accesstype, modifydate, modifyperson)");
      sql.append(" values(");
      sql.append(projectId);
      sql.append(" ," + vo.getDptid());
      sql.append (" ," + vo.getAccessType());
      sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(now, true)) + "");
      sql.append(" ," + vo.getModifyPerson());
      sql.append(")");
    }
    // The finished insert becomes the first element of the batch list, so it runs before the
    // message statements that are added next.
    log.debug(sql);
    List messages = new ArrayList();
    messages.add(sql.toString());
    
	Hashtable ht = new Hashtable();
	
	// Message details: role type, role name and business object. The user branch stores the role
	// name from org_role.
	if (tag.equals("user")){
		String roleName = "";
		sql.delete(0, sql.length());
		sql.append("select roleName from org_role where roleid='"+vo.getRoleID()+"'");
		roleName = manager.executeQueryString(sql.toString());
		ht.put("角色类型", "访客");
		ht.put("角色", roleName);
	}else {
		String department = "";
		sql.delete(0, sql.length());
		// In department mode the role entry holds the department's departmentowner column, the
		// same column getProjectAccess shows as the department name.
		sql.append("select  departmentowner from dpt_department where  departmentid='"+vo.getDptid()+"'");
		department = manager.executeQueryString(sql.toString());
		ht.put("角色类型", "访客部门");
		ht.put("角色", department);
	}
	String projectname="";
	StringBuffer sb=new StringBuffer();
	// The project name for the business-object entry is read separately by id.
	sb.append("select projectname from pj_baseinfo where projectid='"+projectId+"'");
	projectname = manager.executeQueryString(sb.toString());
    ht.put("业务对象", projectname);
    
    SystemMsgManager mm = new SystemMsgManager();
    // addSystemMsg returns statements that are added to the same list. The message type is 56, the
    // recipient is vo.getUserID(), and Long.parseLong throws if projectId is not numeric.
    messages.addAll(mm.addSystemMsg(manager, vo.getModifyPerson(), "权限变动", 56, vo.getUserID(), Long.parseLong(projectId), 0L, 0L, String.valueOf(vo.getUserID()), ht));
    
    // The access insert and the message statements are sent together in one batch.
    manager.executeBatch(messages);
  }

  /**
   * Lists a project's access entries: user-role pairs for the "user" tag and departments
   * otherwise. Each entry is returned as a ProjectAccessVO.
   */
  public ArrayList getProjectAccess(DBManager manager,String ID,String tag) throws Exception{
    ArrayList list = new ArrayList();
    StringBuffer sql = new StringBuffer();
    ProjectAccessVO pavo;
    if (tag.equals("user")){
      // The user query joins users and roles, so it returns only grants whose user is not deleted
      // and whose role is named, not deleted and present in org_role.
      sql.append("select A.roleid, A.userid, B.username, C.rolename from pj_projectaccess  A, org_userinfo  B, org_role  C");
	  sql.append(" where A.projectID = "+ID+"");
	  sql.append(" and A.userid = B.userid");
      sql.append(" and B.delflag = 0");
      sql.append(" and A.roleid = C.roleid");
      sql.append(" and C.NamedRole = 1");
	  sql.append(" and C.delflag = 0");
      log.debug(sql);
      Vector v =  manager.executeQueryVector3(sql.toString());
      Hashtable ht;
      Iterator iter = v.iterator();
      while (iter.hasNext()) {
          pavo=new ProjectAccessVO();
          ht = (Hashtable) iter.next();
          pavo.setRoleID(Integer.parseInt(  ht.get("ROLEID").toString()));
          pavo.setRolename(ht.get("ROLENAME").toString());
          pavo.setUserID(Integer.parseInt( ht.get("USERID").toString()));
          pavo.setUsername(ht.get("USERNAME").toString());
          list.add(pavo);
      }
    }else {
      // The department query selects every department column plus the grant's accesstype, but only
      // the department id and departmentowner are copied into the VO.
      sql.append("select dd.*,pda.accesstype from pj_departmentaccess pda,dpt_department dd where pda.departmentid=dd.departmentid").append(" and pda.projectid=").append(ID);
      Vector v =  manager.executeQueryVector3(sql.toString());
      Hashtable ht;
      Iterator iter = v.iterator();
      while (iter.hasNext()) {
        pavo = new ProjectAccessVO();
        ht = (Hashtable) iter.next();
        pavo.setDptid(Integer.parseInt(ht.get("DEPARTMENTID").toString()));
        // dptname is filled from the DEPARTMENTOWNER column, not from the department name.
        pavo.setDptname(ht.get("DEPARTMENTOWNER").toString());
        list.add(pavo);
      }
    }
    return list;
  }
  /**
   * Lists the roles of type 4 that are neither named nor deleted, as RoleSummaryVO objects
   * carrying id, name, type and the mandatory flag.
   */
  public ArrayList initProjectAccess(DBManager manager) throws Exception{
    ArrayList list = new ArrayList();
    RoleSummaryVO vo;
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT roleID,roleName,roleTypeID,ismandatory FROM org_role ").append(
      "WHERE RoleTypeID = 4 AND NamedRole = 0 and delflag=0");
    try {
        Vector v = manager.executeQueryVector3(sql.toString());
	    Iterator iter = v.iterator();
	    while (iter.hasNext()){
          vo = new RoleSummaryVO();
          Hashtable ht = (Hashtable)iter.next();
          vo.setRoleID(Integer.parseInt(ht.get("ROLEID").toString()));
          vo.setRoleName(ht.get("ROLENAME").toString());
          vo.setRoleTypeID(Integer.parseInt(ht
                                                              .get("ROLETYPEID").
                                                              toString()));
          vo.setMandatory(Integer.parseInt(ht
                                                           .get("ISMANDATORY").
                                                           toString()));
          list.add(vo);
        }
    } catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
    return list;
  }
  /**
   * The same as the no-argument version, but for any role type passed in.
   */
  public ArrayList initProjectAccess(DBManager manager,int RoleTypeID) throws Exception{
    ArrayList list = new ArrayList();
    RoleSummaryVO vo;
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT roleID,roleName,roleTypeID,ismandatory FROM org_role ").append(
      "WHERE RoleTypeID = " + RoleTypeID + " AND NamedRole = 0 and delflag=0");
    try {
        Vector v = manager.executeQueryVector3(sql.toString());
	    Iterator iter = v.iterator();
	    while (iter.hasNext()){
          vo = new RoleSummaryVO();
          Hashtable ht = (Hashtable)iter.next();
          vo.setRoleID(Integer.parseInt(ht.get("ROLEID").toString()));
          vo.setRoleName(ht.get("ROLENAME").toString());
          vo.setRoleTypeID(Integer.parseInt(ht
                                                              .get("ROLETYPEID").
                                                              toString()));
          vo.setMandatory(Integer.parseInt(ht
                                                           .get("ISMANDATORY").
                                                           toString()));
          list.add(vo);
        }
    } catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
    return list;
  }
  /**
   * Like initProjectAccess with a type, but without the NamedRole filter, so both named and
   * unnamed roles of the type are returned.
   */
  public ArrayList initProjectAccess2(DBManager manager,int RoleTypeID) throws Exception{
    ArrayList list = new ArrayList();
    RoleSummaryVO vo;
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT roleID,roleName,roleTypeID,ismandatory FROM org_role ").append(
      "WHERE RoleTypeID = " + RoleTypeID + " and delflag=0");
    try {
        Vector v = manager.executeQueryVector3(sql.toString());
	    Iterator iter = v.iterator();
	    while (iter.hasNext()){
          vo = new RoleSummaryVO();
          Hashtable ht = (Hashtable)iter.next();
          vo.setRoleID(Integer.parseInt(ht.get("ROLEID").toString()));
          vo.setRoleName(ht.get("ROLENAME").toString());
          vo.setRoleTypeID(Integer.parseInt(ht.get("ROLETYPEID").toString()));
          vo.setMandatory(Integer.parseInt(ht.get("ISMANDATORY").toString()));
          list.add(vo);
        }
    } catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
    return list;
  }
  /**
   * Maps each role id, as a string, to one user assigned that role on the project, with the user's
   * name and employee code.
   */
  public HashMap getUserName(DBManager manager,long projectID) throws Exception{
    HashMap maps = new HashMap();
    ProjectAccessVO pavo;
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT A.roleID,A.userID,B.userName,B.employeecode ").append(
      "FROM pj_projectaccess A,org_userinfo B ").append("where A.userID = B.userID ")
      .append("and A.projectID=" + projectID);
    try
    {
        Vector v = manager.executeQueryVector3(sql.toString());
        Iterator iter = v.iterator();
        while (iter.hasNext()) {
            pavo = new ProjectAccessVO();
            Hashtable ht = (Hashtable) iter.next();
            pavo.setUserID(Integer.parseInt(ht.get("USERID").toString()));
            pavo.setUsername(ht.get("USERNAME").toString());
            pavo.setUsercode(ht.get("EMPLOYEECODE").toString());
            // The key is the role id. When several users hold the same role, later rows replace
            // earlier ones, so the map keeps the last row returned for each role.
            maps.put(ht.get("ROLEID").toString(), pavo);
       }
    }
    catch (Exception e)
    {
        log.error(e.getMessage());
        throw new Exception(e.getMessage());
    }
    return maps;
  }
  /**
   * Creates a project from a map that holds the keys "project", "accessList" and
   * "projectCharacList". After a quota check and id allocation, all rows are written in one
   * transaction, and the new project id is returned. On failure the rollback is attempted and any
   * error it raises is swallowed, and the original message is rethrown.
   */
  public long addProjectProperty(DBManager manager,HashMap hmprojectdata) throws Exception{
    ProjectVO vo = (ProjectVO) hmprojectdata.get("project");
    ArrayList accessList = (ArrayList) hmprojectdata.get("accessList");
    ArrayList projectCharacList = 
      (ArrayList) hmprojectdata.get("projectCharacList");
    long projectID = 0;
    try {

	// Counts distinct undeleted projects of types 0, 1 and 4 whose current status is not one that
	// workprocess_stat marks with flag 2 for that type.
	StringBuffer sql1 = new StringBuffer();
	sql1.append("select  count(distinct a.projectid)");
	sql1.append(" from pj_baseinfo a");
	sql1.append(" where (a.type=1 or a.type=0 or a.type=4) and a.delflag=0 and a.currentstatus not in (select ws.statid from workprocess_stat ws where ws.objectid = a.type and ws.delflag = 0 and ws.flag = 2) ");
	String scount = manager.executeQueryString(sql1.toString());
	// A limit of 0 disables the check, and an empty count skips it. Example: with a limit of 50
	// and 50 counted projects, 50 >= 50 throws before anything is written.
	if( !(scount.equals("")) && Integer.valueOf(scount).intValue()>=GlobalVariable.global_max_project && GlobalVariable.global_max_project!=0){
		throw new Exception("创建的项目数已经超出系统允许的项目数，请联系系统管理员");
		
	}
      UIDGenerator uidGenerator = new UIDGenerator();
      // The id is allocated before autocommit is turned off, so a rollback of the inserts leaves
      // this allocation in place.
      projectID = uidGenerator.getNewID(manager, "projectid");
      // Every insert below, up to commit, belongs to one transaction.
      manager.setAutoCommit(false);
      // Inserts pj_baseinfo first; it also checks that the project code is unique and derives the
      // sequence key, and may throw.
      addProjectDetail(manager, projectID, vo);
      //添加绩效指标
      StringBuffer sbBuf = new StringBuffer();
      // New indicator row with the cost, schedule, risk and benefit indicators all set to 0.
      sbBuf.append("insert into pj_indicatorinfo(projectid,costindicator,");
      sbBuf.append("scheduleindicator,riskindicator,benefitindicator)");
      sbBuf.append(" values('").append(projectID).append("','");
      sbBuf.append(0).append("','");
      sbBuf.append(0).append("','");
      sbBuf.append(0).append("','");
      sbBuf.append(0).append("')");
      manager.insert(sbBuf.toString());
      //添加需求队列
      sbBuf = new StringBuffer();
      // New demand-queue row with every flag set to 1.
      sbBuf.append("insert into pj_demandqueue(projectid,pubstat,bug,maintain,change,QUESTION)");
      sbBuf.append("values(").append(projectID).append(",1,1,1,1,1)");
      manager.insert(sbBuf.toString());

      //增加项目权限
      addProjectAccess(manager, projectID, accessList);
      StringBuffer tempsb = new StringBuffer();
      SystemMsgManager mm = new SystemMsgManager();
      List messages = new ArrayList();
      // Builds one permission-change message for every access entry. The role type is the literal
      // "命名", and the message type is 157.
      for (int i = 0;i < accessList.size(); i++)
      {
    	  	Hashtable ht = new Hashtable();
          	String roleName = "";
          	ProjectAccessVO temp = (ProjectAccessVO)accessList.get(i);
          	
          	tempsb.delete(0, tempsb.length());
          	tempsb.append("select roleName from org_role where roleid='"+temp.getRoleID()+"'");
          	roleName = manager.executeQueryString(tempsb.toString());
          	ht.put("角色类型", "命名");
          	ht.put("角色", roleName);
          	ht.put("业务对象", vo.projectname);
  			// The modifier is converted from long to int through a Long wrapper before it is
  			// passed as the sender.
  			messages.addAll(mm.addSystemMsg(manager, (new Long(temp.getModifyPerson())).intValue(), "权限变动", 157,temp.getUserID(), projectID, 0L, 0L, String.valueOf(temp.getUserID()), ht));
      }
      // The messages are sent as a batch inside the transaction, before the characteristics are
      // added.
      manager.executeBatch(messages);
      // Characteristic rows are inserted last; a failure here rolls back everything written above.
      addProjectCharac(manager, projectID, projectCharacList);
      manager.commit();
      // Autocommit is restored only on success; the failure path leaves it off after the rollback.
      manager.setAutoCommit(true);
    }
    catch (Exception e) {
      // If the rollback itself fails, that error is discarded, so the caller always gets the
      // original message.
      try {
        manager.rollback();
        log.error(e.getMessage());
      } catch (Exception f) {

      }
      throw new Exception(e.getMessage());
    }

    return projectID;
  }
  /**
   * Inserts the pj_baseinfo row for a new project. It checks that the code is unique, gives the
   * row the next child sequence key under its parent, and takes the mode columns from type-1
   * ancestors.
   */
  private void addProjectDetail(DBManager manager, long projectID,
                                ProjectVO vo) throws Exception {
    Date now = Calendar.getInstance().getTime();
    StringBuffer sbBuf = new StringBuffer();
    // A type 4 project always has isopitem forced to 1, whatever the caller set.
    if (vo.type == 4) {
      vo.isopitem = 1;
    }
   
    // Searches every row, deleted ones included, for the same project code; a non-empty result
    // throws.
    String projectcode =
            manager.executeQueryString("select projectcode from pj_baseinfo where projectcode='" + vo.projectcode + "'");
    
	if (projectcode != null && !projectcode.equals("")) {
           throw new Exception("项目编号出现重复，请确认该项目编号是否唯一");
       }
	String parentsequencekey = "";
	// The new project's own key, named after the parent because it is built from the parent's key.
	// Top-level projects get a four-digit key.
	parentsequencekey = newSequenceKey(manager, vo.parentprojectid);

    // Finds type-1 projects whose key is a prefix of the new key, that is, its ancestors. They are
    // sorted in descending key order, so the shortest key, the topmost ancestor, comes last.
    Vector v1 = manager.executeQueryVector3("select pptype,effortmode,timesheetmode,taskmode,tracktype from pj_baseinfo where type='1' and delflag=0 and '"+parentsequencekey+"' like sequencekey||'%' order by sequencekey desc");
    Hashtable ht1 = new Hashtable();
    Iterator iter1 = v1.iterator();
    while (iter1.hasNext()) {
      ht1 = (Hashtable) iter1.next();
      // The loop overwrites on each row, so the topmost type-1 ancestor's modes win. Example: with
      // ancestors 1000 and 10000001, the row 10000001 is read first and 1000 last. With no such
      // ancestor, vo keeps its own values.
      vo.effortmode =Integer.parseInt((String)ht1.get("EFFORTMODE"));
      vo.timesheetmode =Integer.parseInt((String)ht1.get("TIMESHEETMODE"));
      vo.taskmode =Integer.parseInt((String)ht1.get("TASKMODE"));
      vo.pptype =Integer.parseInt((String)ht1.get("PPTYPE"));
      vo.tracktype =Integer.parseInt((String)ht1.get("TRACKTYPE"));
    }
    
	// Most values are wrapped in quotes; rank, score and phaseid are fixed at 0. A null date makes
	// the ternary yield a null String, which append writes as the word null, so SQL gets NULL.
	// Only the name, description and remark have their quotes doubled.
	sbBuf.append("insert into pj_baseinfo(").
	append("projectid,parentprojectid,type,projectname,").
	append("projectstatusid,currentstatus,phaseid,").
	append("rank,score,sequencekey,projectcode,").
	append("prioritytypeid,departmentid,accountcode,").
	append("requirestartdate,requireenddate,planstartdate,planenddate,actualstartdate,").
	append("actualenddate,firststartdate,firstenddate,basestartdate,").
        append("baseenddate,description,remark,modifydate,").
        append("modifyperson,delflag,startyear,isopitem,").
        append("draftflag,effortmode,timesheetmode,taskmode,original,pptype,tracktype,originalid,oristat,createdate) ").
        append("values(").
        append("'").append(projectID).append("',").
        append("'").append(vo.parentprojectid).append("',").
	append("'").append(vo.type).append("',").
	append("'").append(String.valueOf(vo.projectname).replace("'", "''")).append("',").
	append("'").append(vo.projectstatusid).append("',").
	append("'").append(vo.currentstatus).append("',").
	append("'").append(0).append("',").
	append("'").append(0).append("',").
	append("'").append(0).append("',").
	append("'").append(parentsequencekey).append("',").
	append("'").append(vo.projectcode).append("',").
	append("'").append(vo.prioritytypeid).append("',").
	append("'").append(vo.departmentid).append("',").
	append("'").append(vo.accountcode).append("',").
	append("").append(vo.requirestartdate == null ? null: ("" + DateUtil.convertDate(vo.requirestartdate) + "")).append(",").
	append("").append(vo.requireenddate == null ? null:("" + DateUtil.convertDate(vo.requireenddate) + "")).append(",").
	append("").append(vo.planstartdate == null ? null:("" + DateUtil.convertDate(vo.planstartdate) + "")).append(",").
	append("").append(vo.planenddate == null ? null: ("" + DateUtil.convertDate(vo.planenddate) + "")).append(",").
	append("").append(vo.actualstartdate == null ? null:("" + DateUtil.convertDate(vo.actualstartdate) + "")).append(",").
	append("").append(vo.actualenddate == null ? null:("" + DateUtil.convertDate(vo.actualenddate) + "")).append(",").
	append("").append(vo.firststartdate == null ? null:("" + DateUtil.convertDate(vo.firststartdate) + "")).append(",").
	append("").append(vo.firstenddate == null ? null:("" + DateUtil.convertDate(vo.firstenddate) + "")).append(",").
	append("").append(vo.basestartdate == null ? null:("" + DateUtil.convertDate(vo.basestartdate) + "")).append(",").
	append("").append(vo.baseenddate == null ? null:("" + DateUtil.convertDate(vo.baseenddate) + "")).append(",").
	append("'").append(String.valueOf(vo.description).replace("'", "''")).append("',").
	append("'").append(String.valueOf(vo.remark).replace("'", "''")).append("',").
	append("").append(DateUtil.convertDate(now)).append(",").
	append("'").append(vo.modifyperson).append("',").
    append("'").append("0").append("',").
	append("'").append(vo.startyear).append("',").
	append("'").append(vo.isopitem).append("',").
	append("'").append("0").append("',").
        append("'").append(vo.effortmode).append("',").
        append(vo.timesheetmode).append(",").
        append(vo.taskmode).append(",").
        append(vo.original).append(",").
        append(vo.pptype).append(",").
		append(vo.tracktype).append(",").
                append(vo.originalid+",").
                append("0,").
        append(DateUtil.convertDate(now)).append(")");
    try {
      manager.insert(sbBuf.toString());
    } catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Inserts one pj_projectaccess row for each access entry, immediately and one at a time, so the
   * rows join whatever transaction the caller has open.
   */
  private void addProjectAccess(DBManager manager, long projectID,
                                ArrayList accesslist) throws Exception {
    Date now = Calendar.getInstance().getTime();
	StringBuffer sql = new StringBuffer();
	String projectname="";
    // Reads the project name by id before the inserts; nothing after this line uses the result.
    sql.append("select projectname from pj_baseinfo where projectid="+projectID);
    projectname=manager.executeQueryString(sql.toString());
    try {
      for (int i = 0; i < accesslist.size(); i++) {
	    ProjectAccessVO vo = (ProjectAccessVO) accesslist.get(i);
        StringBuffer sb = new StringBuffer();
        sb.append("insert into pj_projectaccess(roleid,userid,accesstype,").
          append("modifydate,modifyperson,projectid) ").append("values('").
          append(vo.getRoleID()).append("','").append(vo.getUserID()).append(
          "','").append(vo.getAccessType()).append("',").
          append(DateUtil.convertDate(now)).append(",'").append(vo.
          getModifyPerson()).append("','").append(projectID).append("')");
        // Each grant is stamped with the current time and the entry's own modifier.
        manager.insert(sb.toString());

      }
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
  }
  /**
   * Builds the same insert statements as addProjectAccess, but queues them in sqlBatch for the
   * caller to flush.
   */
  private void changeProjectAccess(DBManager manager, long projectID,
                                ArrayList accesslist) throws Exception {
    Date now = Calendar.getInstance().getTime();
    try {
      for (int i = 0; i < accesslist.size(); i++) {
        ProjectAccessVO vo = (ProjectAccessVO) accesslist.get(i);
        StringBuffer sb = new StringBuffer();
        sb.append("insert into pj_projectaccess(roleid,userid,accesstype,").
            append("modifydate,modifyperson,projectid) ").append("values('").
            append(vo.getRoleID()).append("','").append(vo.getUserID()).append("','").append(vo.getAccessType()).append("',").
            append(DateUtil.convertDate(now)).append(",'").append(vo.getModifyPerson()).append("','").append(projectID).append("')");
        // Queued, so the rows appear only when changeProjectProperty runs the batch, after the
        // queued delete of the old grants.
        this.sqlBatch.add(sb.toString());
      }
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
  }
  /**
   * Inserts one pj_projectcharac row for each characteristic, immediately. String, integer and id
   * values are quoted.
   */
  private void addProjectCharac(DBManager manager, long projectID,
                                ArrayList characlist) throws Exception {
    Date now = Calendar.getInstance().getTime();
    TeamCharacVO vo;
    for (int i = 0; i < characlist.size(); i++) {
      vo = (TeamCharacVO) characlist.get(i);
      StringBuffer sb = new StringBuffer();
      String dateValue = null;
      // An empty date leaves dateValue null, which append writes as the word null, so the column
      // gets SQL NULL. A null getDateTimeValue would throw a NullPointerException here.
      if (!vo.getDateTimeValue().equals("")){
      	dateValue = "" +DateUtil.convertDate(vo.getDateTimeValue()) + "";
      }
      // The string value and the remark are placed in quotes as they are, without doubling any
      // quotes they contain.
      sb.append("insert into pj_projectcharac(projectid,characid,stringvalue,").
          append("intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ").
        append("values('").append(projectID).append("','").
        append(vo.getCharacID()).append("','").append(vo.getStringValue()).
        append("','").
        append(vo.getIntValue()).append("',").append(dateValue)
        .append(",'").append(vo.getCharacValueID()).append("',")
          .append(DateUtil.convertDate(now)).append(",'")
        .append(vo.getModifyPerson()).append("','").append(vo.getRemark()).append("')");
      try {
        // The first failing insert aborts the rest of the list and is rethrown with only its
        // message.
        manager.insert(sb.toString());
      }
      catch (Exception e) {
        log.error(e.getMessage());
        throw new Exception(e.getMessage());
      }
    }
  }
  /**
   * Same statements as addProjectCharac, queued in sqlBatch instead of executed.
   */
  private void changeProjectCharac(DBManager manager, long projectID,ArrayList characlist) throws Exception {
    Date now = Calendar.getInstance().getTime();
    TeamCharacVO vo;
    for (int i = 0; i < characlist.size(); i++) {
      vo = (TeamCharacVO) characlist.get(i);
      StringBuffer sb = new StringBuffer();
      String dateValue = null;
      if (!vo.getDateTimeValue().equals("")){
      	dateValue = "" +DateUtil.convertDate(vo.getDateTimeValue()) + "";
      }
      sb.append("insert into pj_projectcharac(projectid,characid,stringvalue,").
          append("intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ").
        append("values('").append(projectID).append("','").
        append(vo.getCharacID()).append("','").append(vo.getStringValue()).
        append("','").
        append(vo.getIntValue()).append("',").append(dateValue)
        .append(",'").append(vo.getCharacValueID()).append("',")
          .append(DateUtil.convertDate(now)).append(",'")
        .append(vo.getModifyPerson()).append("','").append(vo.getRemark()).append("')");
      try {
        // add on an ArrayList does not throw for a string, so this catch is reached only by errors
        // outside normal use.
        this.sqlBatch.add(sb.toString());
      }
      catch (Exception e) {
        log.error(e.getMessage());
        throw new Exception(e.getMessage());
      }
    }

  }
  /**
   * Passes "-1" and -1 on, so the branches that copy values from a parent for isnewproject 3 never
   * run through this overload.
   */
  public ProjectVO getProjectProperty(DBManager manager,long projectID) throws Exception{
    return getProjectProperty(manager,projectID,"-1",-1);
  }

  /**
   * Loads a ProjectVO from pj_baseinfo joined with its indicator row, department and modifying
   * user, then adds parent and department details. With isnewproject 3 it also copies the parent's
   * dates, modes and pptype. If the join finds no row, for example for projectID 0, the VO keeps
   * its defaults.
   */
  public ProjectVO getProjectProperty(DBManager manager,long projectID,String parentprojectid,int isnewproject) throws Exception{
    ProjectVO vo = new ProjectVO();
    StringBuffer sql = new StringBuffer();

    // The inner joins mean a project with no pj_indicatorinfo row, or with an unknown department
    // or modifier, yields no row at all.
    sql.append("select parentprojectid,").append(" projectname,projecttype,pptype,tracktype,").
      append(" pj.projectstatusid,currentstatus,(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type = cp.objectid and cp.delflag = 0 ) as statusname,").
      append(" phaseid,pj.rank,score,prioritytypeid,").
      append(" pj.sequencekey,pj.accountcode,ind.benefitindicator,ind.scheduleindicator,").
      append(" ind.riskindicator,ind.costindicator,").
      append(" projectcode,prioritytypeid,pj.departmentid,").
      append(" requirestartdate,requireenddate,").
      append(" planstartdate,planenddate,actualstartdate,").
      append(" actualenddate,firststartdate,dpt.departmentname,").
      append(" pj.description,pj.remark,pj.modifydate,pj.modifyperson,usr.username,startyear,pj.effortmode,pj.completePercent,").
      	 append("pj.timesheetmode,pj.taskmode ").
          append(" from pj_baseinfo pj,pj_indicatorinfo ind,dpt_department dpt,org_userinfo usr ").
          append(" where pj.projectid=ind.projectid and pj.departmentid=dpt.departmentid and ").
          append(" pj.modifyperson=usr.userid ").
      append(" and ").
      append("pj.projectid=").append(projectID);

    try {
      Vector v = manager.executeQueryVector3(sql.toString());
      Hashtable ht;
      Iterator iter = v.iterator();

      // Only the first row is used, and only when one exists; every field assignment is inside
      // this block.
      if (iter.hasNext()) {
        ht = (Hashtable) iter.next();
        vo.projectid = projectID;
        // An empty or missing parent id becomes 0, which marks a top-level project.
        String parentid =(String) ht.get("PARENTPROJECTID");
        if (parentid == null || parentid.trim().length() == 0) {
          parentid = "0";
        }
        vo.parentprojectid = Integer.parseInt(parentid);
        // matches needs the whole string to be exactly one digit. So "7" keeps the caller's value,
        // while "12", "-1" or null are replaced by the stored parent id for the copy step below.
        if (parentprojectid == null || !parentprojectid.matches("\\d")) {
         	 parentprojectid = (String) ht.get("PARENTPROJECTID");
        } 
        vo.projectname = (String) ht.get("PROJECTNAME");
        String projectstatusid =  (String) ht.get("PROJECTSTATUSID");
        if (projectstatusid != null && !projectstatusid.equals("")){
          vo.projectstatusid =  Integer.parseInt( (String) ht.get("PROJECTSTATUSID"));
        }
        // The status columns are parsed without an empty check, so an empty value throws a
        // NumberFormatException.
        vo.currentstatus =  Integer.parseInt( (String) ht.get("CURRENTSTATUS"));
        vo.statusName=  (String) ht.get("STATUSNAME");
        vo.pptype =  Integer.parseInt( (String) ht.get("PPTYPE"));
	vo.tracktype =  Integer.parseInt( (String) ht.get("TRACKTYPE"));

       //设置阶段的ID
        
        if ( ( (String) ht.get("PHASEID")).equals("")) {
          // An empty phase id, rank or score becomes 0 instead of being parsed.
          vo.phaseid = 0;
        }
        else {
          vo.phaseid = Integer.parseInt( (String) ht.get("PHASEID"));
        }
        if ( ( (String) ht.get("RANK")).equals("")) {
          vo.rank = 0;
        }
        else {
          vo.rank =  Integer.parseInt( (String) ht.get("RANK"));
        }
        if ( ( (String) ht.get("SCORE")).equals("")) {
          vo.score = 0;
        }
        else {
          vo.score =  Float.parseFloat( (String) ht.get("SCORE"));
        }
        vo.prioritytypeid =  Integer.parseInt( (String) ht.get("PRIORITYTYPEID"));
        vo.sequencekey =(String) ht.get("SEQUENCEKEY");
        vo.accountcode = (String) ht.get("ACCOUNTCODE");
        vo.benefitindicator =
            Integer.parseInt( (String) ht.get("BENEFITINDICATOR"));
        vo.costindicator = Integer.parseInt( (String) ht.get("COSTINDICATOR"));
        vo.riskindicator = Integer.parseInt( (String) ht.get("RISKINDICATOR"));
        vo.scheduleindicator =
            Integer.parseInt( (String) ht.get("SCHEDULEINDICATOR"));
        vo.projectcode = (String) ht.get("PROJECTCODE");
        // Every date column follows the same rule: an empty string gives null, and anything else
        // is parsed by convertStringToDate.
        if ( ( (String) ht.get("REQUIRESTARTDATE")).equals("")) {
          vo.requirestartdate = null;
        }
        else {
          vo.requirestartdate =
              DateUtil.convertStringToDate( (String) ht.get("REQUIRESTARTDATE"));
        }
        if ( ( (String) ht.get("REQUIREENDDATE")).equals("")) {
          vo.requireenddate = null;
        }
        else {
          vo.requireenddate =
          DateUtil.convertStringToDate( (String) ht.get("REQUIREENDDATE"));
        }
        if ( ( (String) ht.get("PLANSTARTDATE")).equals("")) {
          vo.planstartdate = null;
        }
        else {
          vo.planstartdate =
              com.galnevia.business.utils.DateUtil.convertStringToDate(
              (String) ht.get("PLANSTARTDATE"));
        }
        if ( ( (String) ht.get("PLANENDDATE")).equals("")) {
          vo.planenddate = null;
        }
        else {
          vo.planenddate =
          DateUtil.convertStringToDate( (String) ht.get("PLANENDDATE"));
        }
        if ( ( (String) ht.get("ACTUALSTARTDATE")).equals("")) {
          vo.actualstartdate = null;
        }
        else {
          vo.actualstartdate =
          DateUtil.convertStringToDate( (String) ht.get("ACTUALSTARTDATE"));
        }
        if ( ( (String) ht.get("ACTUALENDDATE")).equals("")) {
          vo.actualenddate = null;
        }
        else {
          vo.actualenddate =
          DateUtil.convertStringToDate( (String) ht.get("ACTUALENDDATE"));
        }
       vo.departmentid =  Integer.parseInt( (String) ht.get("DEPARTMENTID"));
        vo.departmentname =  (String) ht.get("DEPARTMENTNAME");
        vo.description = (String) ht.get("DESCRIPTION");
        vo.remark = (String) ht.get("REMARK");
        // The modify date is parsed without an empty check.
        vo.modifydate =
            com.galnevia.business.utils.DateUtil.convertStringToDate(
            (String) ht.get("MODIFYDATE"));
        vo.modifyperson =  Integer.parseInt( (String) ht.get("MODIFYPERSON"));
        vo.modifypersonname =  (String) ht.get("USERNAME");
        if ( ( (String) ht.get("STARTYEAR")).equals("")) {
          vo.startyear = 0;
        }
        else {
          vo.startyear =  Integer.parseInt( (String) ht.get("STARTYEAR"));
        }
        if ( ( (String) ht.get("EFFORTMODE")).equals("")) {
          vo.effortmode = 0;
        }
        else {
          vo.effortmode =  Integer.parseInt( (String) ht.get("EFFORTMODE"));
        }
        if ( ( (String) ht.get("TIMESHEETMODE")).equals("")) {
          vo.timesheetmode = 0;
        }
        else {
          vo.timesheetmode =  Integer.parseInt( (String) ht.get("TIMESHEETMODE"));
        }
        if ( ( (String) ht.get("TASKMODE")).equals("")) {
          vo.taskmode = 0;
        }
        else {
          vo.taskmode =  Integer.parseInt( (String) ht.get("TASKMODE"));
        }
        
        // The empty check for the completion percentage defaults it to 0.
        if(ht.get("completePercent".toUpperCase()).toString().equals("")){
          vo.completPercent=0;
        }else{
    		vo.completPercent=Float.parseFloat(ht.get("completePercent".toUpperCase()).toString());
        }
      }
      //设置父项目
      Vector vparent = manager.executeQueryVector3("select projectid,projectname,projectcode from pj_baseinfo where projectid='" +vo.parentprojectid + "'");
      Hashtable htparent = new Hashtable();
      Iterator iterparent = vparent.iterator();
      if (iterparent.hasNext()){
        htparent = (Hashtable) iterparent.next();
        vo.parentprojectname =  (String) htparent.get("PROJECTNAME");
        vo.parentprojectcode =  (String) htparent.get("PROJECTCODE");
      }

      // Runs even when no project row was found, and then uses the VO's default department id.
      vo.departmentcode = manager.executeQueryString("select departmentcode from dpt_department where departmentid=" +vo.departmentid);
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
	
	// For a new project (id 0) in mode 3, the require and plan dates and the three mode columns
	// are copied from the parent given by parentprojectid.
	if(projectID==0 && isnewproject==3){
		// If no parent row matches, the loop runs zero times and the VO keeps its current values.
		Vector v = manager.executeQueryVector3("select requirestartdate,requireenddate,planstartdate,planenddate,taskmode,timesheetmode,effortmode from pj_baseinfo where projectid='" +parentprojectid+ "'");
        
        Hashtable ht;
        Iterator iter = v.iterator();
        while (iter.hasNext()) {
          ht = (Hashtable) iter.next();

          String requirestartdate=(String) ht.get("REQUIRESTARTDATE");
        if (requirestartdate.equals("")) {
          vo.requirestartdate = null;
        }else {
          vo.requirestartdate = DateUtil.convertStringToDate(requirestartdate);
        }

        String requireenddate=(String) ht.get("REQUIREENDDATE");
        if (requireenddate.equals("")) {
          vo.requireenddate = null;
        }else {
          vo.requireenddate = DateUtil.convertStringToDate(requireenddate);
        }

        String planstartdate=(String) ht.get("PLANSTARTDATE");
        if(planstartdate.equals("")){
            vo.planstartdate=null;
        }else{
            vo.planstartdate=DateUtil.convertStringToDate(planstartdate);
        }

        String planenddate=(String) ht.get("PLANENDDATE");
        if(planenddate.equals("")){
            vo.planenddate=null;
        }else{
            vo.planenddate=DateUtil.convertStringToDate(planenddate);
        }
		vo.effortmode=Integer.parseInt((String) ht.get("EFFORTMODE"));
        vo.timesheetmode =Integer.parseInt((String) ht.get("TIMESHEETMODE"));
        vo.taskmode =Integer.parseInt((String)ht.get("TASKMODE"));
        }
		
	}
	
	// In mode 3, pptype is always taken from the parent, even when projectID is not 0.
	if (isnewproject==3){
		vo.pptype=manager.executeQueryInt("select pptype from pj_baseinfo where projectid="+parentprojectid);
	}

	// haveMSP becomes true when at least one undeleted task row exists for the project; otherwise
	// it keeps its default.
	int itkcount=manager.executeQueryInt("select count(*) from tk_baseinfo where delflag=0 and projectid="+projectID);
	if (itkcount>0){
		vo.haveMSP =true;
	}
    return vo;
  }

  /**
   * Updates a project from the same three-key map that addProjectProperty uses. If the parent has
   * not changed, the replacement statements go in batches. If the parent has changed, they run in
   * a transaction that also rewrites the sequence keys of the whole subtree. For type-1 projects,
   * the modes are then pushed down to type-3 rows, and the method returns true.
   */
  public boolean changeProjectProperty(DBManager manager,
                                     HashMap hmprojectdata) throws Exception {
    ProjectVO vo = (ProjectVO) hmprojectdata.get("project");
    ArrayList accessList = (ArrayList) hmprojectdata.get("accessList");
    ArrayList projectCharacList = (ArrayList)hmprojectdata.get("projectCharacList");
    // The code-uniqueness check leaves out the project itself, so keeping its own code does not
    // throw.
    String projectcode =
        manager.executeQueryString("select projectcode from pj_baseinfo where projectcode='" +
                                  vo.projectcode + "' and projectid!='" + vo.projectid+ "'");
    
  
	
	if (projectcode != null && !projectcode.equals("")) {
           throw new Exception("项目编号出现重复，请确认该项目编号是否唯一");
       }
    // Reads the parent id that is stored now, to compare it with the new one in vo.
    Vector vc = manager.executeQueryVector3("select projectid,parentprojectid from pj_baseinfo where projectid='"+vo.projectid+"'");
    Hashtable ht = new Hashtable();
    Iterator iter = vc.iterator();
    long parentprojectid = 0;
    while (iter.hasNext()) {
      ht = (Hashtable) iter.next();
      // The value is parsed as long; an empty stored parent id would throw here, outside the try
      // block.
      parentprojectid = Long.parseLong( (String) ht.get("PARENTPROJECTID"));
    }
    //上级项目变化时重新生成顺序码，下级项目的顺序码随之更新
    try {
      
       StringBuffer tempsb = new StringBuffer();
       SystemMsgManager mm = new SystemMsgManager();
       List messages = new ArrayList();
       // Messages are built before any delete, so the existing grants can still be compared.
       for(int i = 0; i < accessList.size(); i++){
    	    ProjectAccessVO temp = (ProjectAccessVO)accessList.get(i);
    	    // A message is sent only for a user and role pair that the project does not yet hold
    	    // under an unnamed role, that is, for newly granted pairs.
    	    if(manager.executeQueryInt("select count(*) from pj_projectaccess where projectid=" + vo.projectid
	          	        + " and roleid in (select roleid from org_role where namedrole=0) and userid="+temp.getUserID()+" and roleid=" + temp.getRoleID()) == 0){
	          	   	Hashtable ht1 = new Hashtable();
	            	String roleName = "";
		
	            	tempsb.delete(0, tempsb.length());
	            	tempsb.append("select roleName from org_role where roleid='"+temp.getRoleID()+"'");
	            	roleName = manager.executeQueryString(tempsb.toString());
	            	ht1.put("角色类型", "命名");
	            	ht1.put("角色", roleName);
	            	ht1.put("业务对象", vo.projectname);
	            	
	    			// The same permission-change message type 157 and role-type label that project
	    			// creation uses.
	    			messages.addAll(mm.addSystemMsg(manager, (new Long(temp.getModifyPerson())).intValue(), "权限变动", 157,temp.getUserID(), vo.projectid, 0L, 0L, String.valueOf(temp.getUserID()), ht1));
	    }
       }
     
       // Same parent: the sequence keys do not change, so every change is queued and run as a
       // batch without any explicit transaction.
       if (parentprojectid == vo.parentprojectid) {

          // Delete statements are queued before the matching inserts, so old unnamed-role grants
          // and all characteristics are removed before their replacements run.
          delProjectAccess(manager, vo.projectid, true);
          delProjectCharac(manager, vo.projectid, true);
           changeProjectDetail(manager, vo, true);
          changeProjectAccess(manager, vo.projectid, accessList);
          changeProjectCharac(manager, vo.projectid, projectCharacList);
           // Returns the same shared list that the helpers above appended to.
           List sqlList= getSqlBatch();
          manager.executeBatch(sqlList);
           // The messages run in a second, separate batch, after the project changes.
           manager.executeBatch(messages);
      } else {
         // Parent changed: every step up to commit is in one transaction, and the statements run
         // immediately.
         manager.setAutoCommit(false);
          String parentsequencekey = "";
          // The new key is the next free child key under the new parent, for example 10020001 when
          // the new parent 1002 has no children yet.
          parentsequencekey = newSequenceKey(manager, vo.parentprojectid);
          // The caller's vo must hold the current stored key; it is the prefix replaced in every
          // row of the subtree below.
          String oldsequencekey = vo.sequencekey;
          delProjectAccess(manager, vo.projectid, false);
          delProjectCharac(manager, vo.projectid, false);
          vo.sequencekey = parentsequencekey;
          // changeProjectDetail does not write sequencekey, so assigning vo.sequencekey above does
          // not move the row; the prefix update below does.
          changeProjectDetail(manager, vo, false);
          addProjectAccess(manager, vo.projectid, accessList);
		  // The message statements are executed one at a time through update inside the
		  // transaction, not as a batch.
		  for (int j = 0; j < messages.size(); j++) {
			  manager.update((String) messages.get(j));
		  }
          addProjectCharac(manager, vo.projectid, projectCharacList);
          StringBuffer sb = new StringBuffer();
          // Swaps the old prefix for the new one in the project and all its descendants. Example:
          // old key 10000003, new key 10020001, child 100000030002; substr from position 9 keeps
          // 0002, so the child becomes 100200010002.
          sb.append("update pj_baseinfo set sequencekey='");
          sb.append(parentsequencekey).append("'||");
          sb.append("substr(sequencekey,").append(oldsequencekey.length() + 1).append(",length(sequencekey)) where sequencekey like '").
              append(oldsequencekey).append("%'");

          manager.update(sb.toString());
          // SequenceKeyTools builds a further statement from the old key, and it runs inside the
          // same transaction before the commit.
          String sql1=new SequenceKeyTools().updateSequenceKey(manager, oldsequencekey, "pj_baseinfo");
          manager.update(sql1);
          manager.commit();
          manager.setAutoCommit(true);
          
      }
      // Runs after either branch as separate statements. A type-1 project passes its effort,
      // timesheet and task modes to every undeleted type-3 row in its subtree.
      if(vo.type==1){
    	  	String sln=manager.executeQueryString("select sequencekey from pj_baseinfo where projectid='"+vo.projectid+"'");
          	// The subtree key is read again from the database, so a key that was just moved is
          	// already applied.
          	String strs="update pj_baseinfo set " +
          						" effortmode='"+vo.effortmode+"',"+
          						"timesheetmode='"+vo.timesheetmode+"'"+
          						",taskmode='"+vo.taskmode+"'"+
          						" where delflag='0' and type='3' and sequencekey like '"+sln+"%'";

    	  	
          	manager.update(strs);
      }
      return true;
    }
    catch (Exception e) {
    	
    // The rollback runs for a failure in either branch; a failure of the rollback is only logged
    // at debug level, and the original message is rethrown.
    try {
    	log.debug("事务回滚" + e.fillInStackTrace());
        manager.rollback();
      } catch (Exception f) {
    	  log.debug("事务回滚失败");
      }
      log.error(e.getMessage());
      
      throw new Exception(e.getMessage());
    }
  }


  /**
   * Builds one UPDATE of pj_baseinfo from vo, which is queued in sqlBatch when useBatch is true
   * and executed at once otherwise.
   */
  private void changeProjectDetail(DBManager manager, ProjectVO vo, boolean useBatch) throws Exception {
    Date now = Calendar.getInstance().getTime();
    StringBuffer sqlBuf = new StringBuffer();
    sqlBuf.append("");
    sqlBuf.append("update pj_baseinfo set ");
    // projectid is set to its own value, which also lets every later assignment start with a
    // comma.
    sqlBuf.append("projectid='").
        append(vo.projectid).append("',");
    sqlBuf.append("parentprojectid='").append(vo.parentprojectid).append("',");
    // For the numeric columns, a negative value means leave the column unchanged; only values of 0
    // or more are written.
    if(vo.type >= 0){
    		sqlBuf.append("type='").append(vo.type).append("',");
    }
    if(vo.projectstatusid >= 0){
    		sqlBuf.append("projectstatusid='").append(vo.projectstatusid).append("',");
    }
    if(vo.currentstatus >= 0){
    		sqlBuf.append("currentstatus='").append(vo.currentstatus).append("',");
    }  
    // Rank and score are always reset to 0, whatever the VO holds.
    sqlBuf.append("rank='").append(0).append("',");
    sqlBuf.append("score='").append(0).append("',");
    sqlBuf.append("projectcode='").append(vo.projectcode).append("',");
    if(vo.prioritytypeid >= 0){
    		sqlBuf.append("prioritytypeid='").append(vo.prioritytypeid).append("',");
    }
    if(vo.departmentid >= 0){
    		sqlBuf.append("departmentid='").append(vo.departmentid).append("',");
    }
    if (vo.accountcode != null){
    		sqlBuf.append("accountcode='").append(vo.accountcode).append("',");
    }
    // Dates are always written, so a null date in the VO clears the column; append writes a null
    // String as the word null.
    sqlBuf.append("requirestartdate=").
        append(vo.requirestartdate == null ? null: ("" + DateUtil.convertDate(vo.requirestartdate) + "")).append(",");
    sqlBuf.append("requireenddate=").
        append(vo.requireenddate == null ? null :("" +
        DateUtil.convertDate(vo.requireenddate) + "")).append(",");
    sqlBuf.append("planstartdate=").
         append(vo.planstartdate == null ? null : ("" +
        DateUtil.convertDate(vo.planstartdate) + "")).append(",");
    sqlBuf.append("planenddate=").
        append(vo.planenddate == null ? null :("" +
        DateUtil.convertDate(vo.planenddate) + "")).append(",");
    sqlBuf.append("actualstartdate=").
         append(vo.actualstartdate == null ? null :("" +
        DateUtil.convertDate(vo.actualstartdate) + "")).append(",");
    sqlBuf.append("actualenddate=").
        append(vo.actualenddate == null ? null :("" +
        DateUtil.convertDate(vo.actualenddate) + "")).append(",");
    // A null description or remark leaves the column as it is; non-null text has its quotes
    // doubled.
    if (vo.description != null){
    		sqlBuf.append("description='").append(vo.description.replace("'", "''")).append("',");
    }
    if (vo.remark != null){
    		sqlBuf.append("remark='").append(vo.remark.replace("'", "''")).append("',");
    }
    sqlBuf.append("modifydate=").
         append(DateUtil.convertDate(now)).append(",");
    sqlBuf.append("modifyperson='").append(vo.modifyperson).append("',");
    if(vo.startyear >= 0){
    		sqlBuf.append("startyear='").append(vo.startyear).append("',");
    }
    if(vo.effortmode >= 0){
    		sqlBuf.append("effortmode='").append(vo.effortmode).append("',");
    }
    if(vo.timesheetmode >= 0){
    		sqlBuf.append("timesheetmode=").append(vo.timesheetmode).append(",");
    }
    if(vo.taskmode >= 0){
    		sqlBuf.append("taskmode='").append(vo.taskmode).append("',");
    }  
    if(vo.pptype >= 0){
    		sqlBuf.append("pptype='").append(vo.pptype).append("',");
    }  
    if(vo.tracktype >= 0){
    		sqlBuf.append("tracktype='").append(vo.tracktype).append("',");
    }  
    // The name is written last and without a trailing comma, which ends the SET list that every
    // earlier part left open.
    sqlBuf.append("projectname='").
         append(String.valueOf(vo.projectname).replace("'", "''")).append("'");
    sqlBuf.append(" where projectid='");
    sqlBuf.append(vo.projectid).append("'");
    try {
    	// With useBatch the update waits for the caller's executeBatch; otherwise it runs at once
    	// within the caller's transaction.
    	if(useBatch) this.sqlBatch.add(sqlBuf.toString());
    	else manager.update(sqlBuf.toString());
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
  }
  /**
   * Deletes a project and its dependent data in one batch and returns executeBatch's result. It
   * throws instead if the project's status has moved away from its workflow's default status, if
   * the project has children, or if it is approved.
   */
  public int[] delProjectProperty(DBManager manager,long ProjectID) throws Exception{
   try {
	// Reads the type, the current status, and the default status for objectid 1 and for objectid 0
	// of the workflow class in projectstatusid.
	Enumeration enu = manager.executeQueryVector3("select type,currentstatus ,(select defaultstatid from workprocess where objectid = 1 and delflag = 0 and classid = projectstatusid) description1 ,(select defaultstatid from workprocess where objectid = 0 and delflag = 0 and classid = projectstatusid) description2  from pj_baseinfo where projectid='" + ProjectID + "'").elements();
	while(enu.hasMoreElements()){
	  Hashtable ht = (Hashtable)enu.nextElement();
	  String currentstatus = (String)ht.get("CURRENTSTATUS");
	  String type = (String)ht.get("TYPE");
	  String description1 = (String)ht.get("DESCRIPTION1");
	  String description2 = (String)ht.get("DESCRIPTION2");
	  if(currentstatus == null)currentstatus = "";
	  if(description1 == null)description1 = "";
	  if(description2 == null)description2 = "";
	  // A type 0 row must still be in the objectid 0 default status, and a type 1 row in the
	  // objectid 1 default status. Other types skip both checks.
	  if(type.equals("0") && !currentstatus.equals(description2)){
	    throw new Exception("组合项目状态已经发生了改变，为了数据安全，请关闭该项目");
      }
	  if(type.equals("1") && !currentstatus.equals(description1)){
	    throw new Exception("项目状态已经发生了改变，为了数据安全，请关闭该项目");
	  }
	}
   //有子项目时不允许删除
    delProjectDetail(manager,ProjectID);
    // delProjectDetail, on the line above, throws for children or approval and queues the
    // pj_baseinfo delete. The phase, access and characteristic statements are queued next, and
    // none of them run until the final executeBatch.
    delProjectPhase(manager,ProjectID);
    delProjectAccess(manager,ProjectID,true);
    delProjectCharac(manager,ProjectID,true);
    //删除项目的工时单信息
	sqlBatch.add("delete from wk_timesheetdetail wtd where wtd.timesheetid in (select wt.timesheetid from wk_timesheet wt where wt.projectid=" + ProjectID + ")");
    // Timesheet details are queued first because their subselect reads wk_timesheet, which this
    // statement then empties.
    sqlBatch.add("delete from wk_timesheet wt where wt.projectid=" + ProjectID);
    // Removes the wbs_map rows whose post side is this project with postwbstype and postwbsid both
    // 0.
    sqlBatch.add("delete wbs_map where postwbstype=0 and postwbsid=0 and postprojectid="+ProjectID);
	
	List templist =new ArrayList();
    // Task-related tables are cleared in a local list, which is added to sqlBatch after the phase
    // and timesheet statements.
    templist.add("delete from tk_assignment where projectid=" + ProjectID);
    templist.add("delete from tk_taskcharac where projectid=" + ProjectID);
    templist.add("delete from tk_taskrelation where projectid=" + ProjectID);
    templist.add("delete from tk_taskscopeinfo where projectid=" + ProjectID);
    templist.add("delete from tk_taskscopeinfo_his where projectid=" + ProjectID);
    templist.add("delete from tk_timephaseddata_his where projectid=" + ProjectID);
    templist.add("delete from tk_timephaseddata where projectid=" + ProjectID);
	templist.add("delete from tk_baseinfo_his_ev where projectid=" + ProjectID);
    templist.add("delete from tk_baseinfo_his where projectid=" + ProjectID);
    //删除项目任务在wbs_field中的附加属性
    templist.add("delete from wbs_field where itemid in (select taskid from tk_baseinfo where projectid=" + ProjectID + ")");
    // Open task workflows (status 1) are closed with status 3. The new workflow tables are used
    // when the global switch is on, and obj_wfstep otherwise.
    if (GlobalVariable.isNewWorkFlow()){
      templist.add("update obj_wfs_info set status=3 where status=1 and wfid in (select wfid from obj_wf_info where status=1 and entityid in (31,32,33,34) and itemid in (select taskid from tk_baseinfo where projectid=" + ProjectID + "))");
      templist.add("update obj_wf_info set delflag=1 where status=1 and entityid in (31,32,33,34) and itemid in (select taskid from tk_baseinfo where projectid=" + ProjectID + ")");
    } else {
      templist.add("update obj_wfstep set status=3 where status=1 and objecttype in (31,32,33,34) and objectid in (select taskid from tk_baseinfo where projectid=" + ProjectID + ")");
    }
    // Placed after every statement whose subselect reads task ids from tk_baseinfo, so those
    // subselects still find the tasks.
    templist.add("delete from tk_baseinfo where projectid=" + ProjectID);

	// Open workflows on the project itself, entity or object types 0 and 1, are closed in the same
	// way.
	if (GlobalVariable.isNewWorkFlow()){
      templist.add("update obj_wfs_info set status=3 where status=1 and wfid in (select wfid from obj_wf_info where status=1 and entityid in (0,1) and itemid=" + ProjectID + ")");
      templist.add("update obj_wf_info set delflag=1 where status=1 and entityid in (0,1) and itemid=" + ProjectID);
    } else {
      templist.add("update obj_wfstep set status=3 where status=1 and objecttype in (0,1) and objectid=" + ProjectID);
    }
	//workitem中相关字段进行重置
    String phaseid=new PhaseManageDAO().getPhaseIds(manager,ProjectID + "");
	// j runs from 1 to 5, giving the tables phaseworkitem_151 to phaseworkitem_155. Their project
	// and phase links are cleared, and parent links are cleared when phase ids are known.
	for (int j=1;j<6;j++){
		templist.add("update  phaseworkitem_15" +j+ " set phaseid=null,projectid=null where projectid=" + ProjectID+" ");
		if (!"".equals(phaseid)){
			templist.add("update  phaseworkitem_15" +j+ " set parentworkitemid=null where parentworkitemid in("+phaseid+" )");
		}
	}


	// Appended last, so in the batch the task and work-item statements run after the base-row,
	// phase, access, characteristic and timesheet statements.
	sqlBatch.addAll(templist);

    // Sends every statement queued on this instance, including any left from earlier calls.
    return manager.executeBatch(sqlBatch);
   } catch (Exception e) {
     log.error(e.getMessage());
     throw new Exception(e.getMessage());
   }
  }


  /**
   * Throws if the project has child projects or is already approved. Otherwise it queues the
   * deletes for the project row and its field rows, plus a sequence-key statement, and always
   * returns 0.
   */
  private int delProjectDetail(DBManager manager, long projectID) throws Exception{
     int istatus=0;
     StringBuffer sql = new StringBuffer();
     // The count comes back as text; anything other than empty or "0" means children exist.
     sql.append("select count(*) num from pj_baseinfo where parentprojectid=").append(projectID);
     Vector v = manager.executeQueryVector3(sql.toString());
     Iterator iter = v.iterator();
     while (iter.hasNext()) {
       Hashtable ht = (Hashtable) iter.next();
       String num = (String) ht.get("NUM");
      if(num!=null && !num.equals("") && !num.equals("0")){
     	 throw new Exception("该项目下有子项目，请先删除子项目");
      }
       }
      sql = new StringBuffer();
      // A row with proposalflag=1 makes the method throw, so an approved project is never deleted.
      sql.append("select projectid from pj_baseinfo where projectid='").append(projectID).append("' and proposalflag=1");
      String proposalflag=manager.executeQueryString(sql.toString());
      if(proposalflag!=null && !proposalflag.equals("")){
        throw new Exception("该项目已经审批通过，不能删除");
      }
      sql=new StringBuffer();
	  String sequencekey="";
      // The current key is read now, before any delete runs, because the queued SequenceKeyTools
      // statement is built from it.
      sql.append("select sequencekey from pj_baseinfo where projectid=").append(projectID);
      Vector rs1 =  manager.executeQueryVector3(sql.toString());
      Hashtable ht1;
      Iterator iter1 = rs1.iterator();
      while (iter1.hasNext()) {
         ht1 = (Hashtable) iter1.next();
		 sequencekey=(String) ht1.get("SEQUENCEKEY");
      }
      sql = new StringBuffer();
      sql.append("delete from pj_baseinfo where projectID=" + projectID);

    try {
      // Only queued here; the delete runs when delProjectProperty flushes the batch.
      sqlBatch.add(sql.toString());
	  sqlBatch.add("delete from pj_field where itemid=" + projectID);
	  sqlBatch.add("delete from pjgrp_field where itemid=" + projectID);
      // updateSequenceKey is called now and returns a statement that is queued after the deletes.
      sqlBatch.add(new SequenceKeyTools().updateSequenceKey(manager, sequencekey, "pj_baseinfo"));

      return istatus;
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
  }

  /**
   * Removes only the grants whose role is unnamed (namedrole=0); grants under named roles remain.
   */
  private void delProjectAccess(DBManager manager, long projectID, boolean useBatch) throws Exception {
    StringBuffer sql = new StringBuffer();
    sql.append("delete from pj_projectaccess where projectID=" + projectID + " and roleid in (select roleid from org_role where namedrole=0)");
    try {
     	if(useBatch) sqlBatch.add(sql.toString());
     	else manager.update(sql.toString());
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }
  }
  /**
   * Removes every characteristic row of the project, either queued or at once, depending on
   * useBatch.
   */
  private void delProjectCharac(DBManager manager, long projectID,boolean useBatch) throws Exception {
    int k=0;
    StringBuffer sql = new StringBuffer();
    sql.append("delete from pj_projectCharac where projectID=" + projectID);
    try {
      	if(useBatch) sqlBatch.add(sql.toString());
      	else manager.update(sql.toString());
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw new Exception(e.getMessage());
    }

  }
  /**
   * Queues the closing of open phase workflows, then the deletion of phases, processes and
   * approvals; nothing runs here.
   */
  private void delProjectPhase(DBManager manager,long projectID) throws Exception{
  	// The workflow statements come before the pj_phase delete because their subselects read phase
  	// ids from pj_phase.
  	if (GlobalVariable.isNewWorkFlow()){
  	    sqlBatch.add("update obj_wfs_info set status=3 where status=1 and wfid in (select wfid from obj_wf_info where status=1 and entityid in (21,22,23,24) and itemid in (select phaseid from pj_phase where projectid=" + projectID + "))");
  	    sqlBatch.add("update obj_wf_info set delflag=1 where status=1 and entityid in (21,22,23,24) and itemid in (select phaseid from pj_phase where projectid=" + projectID + ")");
  	  } else {
  	    sqlBatch.add("update obj_wfstep set status=3 where status=1 and objecttype in (21,22,23,24) and objectid in (select phaseid from pj_phase where projectid=" + projectID + ")");
  	  }
  
	StringBuffer sql=new StringBuffer();
	// Deleted after the workflow updates that need these phase ids.
	sql.append("delete from pj_phase where projectid=" + projectID);
	sqlBatch.add(sql.toString());

	sql=new StringBuffer();
	sql.append("delete from pj_process where projectid=" + projectID);
	sqlBatch.add(sql.toString());

	sql=new StringBuffer();
	sql.append("delete from pj_approvalinfo where projectid=" + projectID);
	sqlBatch.add(sql.toString());
  }

  /**
   * Returns the next free sequence key: a four-digit top-level key when pid is 0, otherwise the
   * parent's key plus a four-digit child segment.
   */
  private String newSequenceKey(DBManager manager,long pid) throws Exception {
    try{
        // Top-level keys are exactly four characters long; the largest one plus 1 is used, and
        // 1000 when there are none.
        if(pid == 0){
              Vector v = manager.executeQueryVector3("select max(sequencekey) sequencekey from pj_baseinfo where length(sequencekey)=4");
              Hashtable ht = new Hashtable();
              Iterator iter = v.iterator();
              while (iter.hasNext()) {
                   ht = (Hashtable) iter.next();
                   // An empty maximum means no top-level key exists yet.
                   if ( ( (String) ht.get("SEQUENCEKEY")).equals(""))
                 {return "1000";}
                  else
                  {
                  // Example: a maximum of 1007 gives 1008.
                  return String.valueOf(Long.parseLong( (String) ht.get("SEQUENCEKEY")) + 1);
                  }
              }
              // Reached only if the aggregate returns no row at all.
              return "";
        }else{
              String sequencekey="";
              // Sorted in descending order, so the first row holds the highest existing child key.
              Vector v = manager.executeQueryVector3("select sequenceKey from pj_baseinfo where parentprojectid=" + pid + " order by sequencekey desc ");
              Hashtable ht = new Hashtable();
              Iterator iter = v.iterator();
              while (iter.hasNext()) {
                    ht = (Hashtable) iter.next();
                    String keyValue  = "" + ht.get("sequenceKey".toUpperCase());
                    int len = keyValue.length();
                  // The last four digits are incremented and padded back to four. Example:
                  // 10000009 gives val 10 and returns 1000 + "00" + 10 = 10000010.
                  int val = (Integer.parseInt(keyValue.substring(len - 4))) + 1;
                  if (val < 10) {
                  sequencekey = keyValue.substring(0, len - 4) + "000" + val;
              }
              else {
    	           if (val < 100 && val >= 10) {
                       sequencekey = keyValue.substring(0, len - 4) + "00" + val;
                     }
                  else {
                        if (val < 1000 && val >= 100) {
                        sequencekey = keyValue.substring(0, len - 4) + "0" + val;
                     }
                     else {
                             sequencekey = keyValue.substring(0, len - 4) + val;
                     }
                   }
                }
                // Returns from inside the loop, so only the first, highest row is used.
                return sequencekey;
              }
              // No children yet: the first child gets the parent's key plus 0001, so parent 1002
              // gives 10020001.
              String sql = "select sequenceKey from pj_baseinfo where projectID=" + pid;
              sequencekey = manager.executeQueryString(sql);
              return sequencekey + "0001";
        }
    }
    catch (SQLException sqle) {
        String message = sqle.getMessage();
        throw new Exception(message);
    }
    catch (Exception e) {
      String message = e.getMessage();
      throw new Exception(message);
    }
  }

  /**
   * Lists method templates of type 0 that are not deleted, sorted by name, as ParaInfo objects
   * whose value is the template id and whose name is the template name.
   */
  public List getAllPhase(DBManager conn) throws Exception {
    List phaseList = new ArrayList();
    try {
    	
    	// Errors are rethrown unchanged, without any logging.
    	Vector v1 = conn.executeQueryVector3("select methodtemplateid,templatename from cfg_method where type=0 and delflag=0 order by templatename");
		Hashtable hs;
        for(int i1=0;i1<v1.size();i1++){
			hs=(Hashtable)v1.get(i1);
			ParaInfo para = new ParaInfo();
			para.value =(String)hs.get("METHODTEMPLATEID");
			para.name =(String)hs.get("TEMPLATENAME");
			phaseList.add(para);
		}
      
    } catch (Exception e) {
      throw e;
    }
    return phaseList;
  }

  /**
   * For each template in phaseList, builds a text block with the template name in angle brackets,
   * one line per template phase, and a closing notice, keyed by the template id.
   */
  public HashMap getPhaseNameStr(DBManager conn,List phaseList) throws Exception {
    HashMap phaseNameMap = new HashMap();
    StringBuffer sql = new StringBuffer();
    String textinfo = "";
    Iterator iter;
    try {
      for(int i1=0;i1<phaseList.size();i1++){
		  ParaInfo paraInfo = (ParaInfo)phaseList.get(i1);
    		sql = new StringBuffer();
    		// Template phases are those with no project, phaseorstep 0 and not deleted, in
    		// sequenceKey order.
    		sql.append("select phasename from pj_phase where delflag=0 and phaseorstep=0 and projectid is null and methodtemplateid='"+paraInfo.value+"' order by sequenceKey");
            // Example: template A with phases P1 and P2 gives
            // "<A>模板包含阶段如下：\nP1\nP2\n保存提交后将不允许修改！".
            textinfo = "<"+paraInfo.name+">模板包含阶段如下：\n";
            Vector v = conn.executeQueryVector3(sql.toString());
			Hashtable ht ;
			String phaseName;
			iter = v.iterator();
			while (iter.hasNext()) {
			  ht = (Hashtable) iter.next();
			  phaseName = ht.get("phasename".toUpperCase()).toString();
			  textinfo += phaseName + "\n";
			}
            textinfo += "保存提交后将不允许修改！";
            // A template with no phases still gets its header and notice.
            phaseNameMap.put(paraInfo.value,textinfo);
		}
    }
    catch (SQLException e) {
      log.error("getPhaseNameStr() [message]:" + e.getMessage());
      throw new Exception(e.getMessage());
    }
    catch (Exception e) {
      log.error("getPhaseNameStr() [message]:" + e.getMessage());
      throw new Exception(e.getMessage());
    }
    return phaseNameMap;
  }
  /**
   * Copies a method template's phases into a project and then copies the files attached to those
   * template phases. projectVO.phaseid holds the template id here. Phase rows are inserted one by
   * one, each followed by a percentage and indicator update. If the template has no phases, the
   * method returns before any file work.
   */
  public void addPhaseInfo(DBManager manager,long projectID,
                           ProjectVO projectVO,double planWorkLoadRatio) throws
      Exception {

    StringBuffer sql = new StringBuffer();
    HashMap phaseMap = new HashMap(0);

    Date now = Calendar.getInstance().getTime();
    // Rows come in sequencekey order, so a parent phase is read before its children; the parent
    // mapping below relies on this.
    sql.append("select * from pj_phase where methodtemplateid = ").append(
        projectVO.phaseid)
        .append(" and projectid is null and delflag = 0 order by sequencekey");

    //复制选中模板阶段文件到新项目中
    StringBuffer sql2 = new StringBuffer();
    // Template files are pj_fileinfo rows with relateobjecttype 29 whose detailobjectid is a phase
    // of this template.
    sql2.append("select a.originalFileName,a.Remark,UploadTime,UploadUser,FileVersion,FileTypeID,Stage,url,a.status,");
    sql2.append("relateobjecttype,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,b.percent ");
    sql2.append("from pj_fileinfo  a ,pj_phase  b where a.relateobjecttype=29 and a.detailobjectid =b.phaseid and b.methodtemplateid=" +
                projectVO.phaseid);
    sql2.append(" and b.projectid is null and b.delflag = 0 ");

    try {
      Vector v = manager.executeQueryVector3(sql.toString());
      int count = v.size();
      long key = 0;
      // No template phases: the method returns without copying any files.
      if (count <= 0) {
        return;
      }
      UIDGenerator uid = new UIDGenerator();
      // Reserves a block of count phase ids. Phases get key, key-1, key-2 and so on in loop order,
      // so with key 500 and 3 phases the ids are 500, 499 and 498.
      key = uid.getNewID(manager, "phaseid", count);
      String[] dataIdPhase =  new String[v.size()];
      String[] dataIdPhase1 = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            Hashtable ht = (Hashtable)v.get(i);
            String dataId=ht.get("phaseid".toUpperCase()).toString();
            dataIdPhase1[i]=dataId;
            // Two parallel arrays record, for each template phase id, its new id; the file copy
            // uses them to re-point files.
            dataIdPhase[i]=key-i+"";
            // Maps the template phase id to its new id, so a later child row can find its parent's
            // new id.
            phaseMap.put(dataId, String.valueOf(key - i));
            StringBuffer sb = new StringBuffer();
            // Both forecast dates are set to the project's default start date.
            sb.append("insert into pj_phase (forecastdate,forecastenddate,phaseid,parentphaseid,phasename,").
              append("contactid,ismantory,sequencekey,completepercent,").
              append(
                "approvalstatus,description,remark,modifydate,modifyperson,").
              append(
                "projectid,phaseorstep,delflag,draftflag,fixworkflow,").
              append(
                 "methodtemplateid,methodphaseid,planworkload,planincomepercent,phasestatus,percent,currentphase,initphase,phasetype) values (").
                 append(DateUtil.convertDate(projectVO.
              defaltstartdate)).
                 append(",").
                 append(DateUtil.convertDate(projectVO.
              defaltstartdate)).
              append(",").
            append(key - i).append(",");
            // A template root, or a parent not yet copied, has no entry in the map, so the new
            // parent becomes 0.
            String newPhaseId = (String) phaseMap.get(ht.get("parentphaseid".toUpperCase()).toString());
            if (newPhaseId == null) {
              newPhaseId = "0";
            }
            sb.append(newPhaseId).append(",'").
                append(ht.get("phasename".toUpperCase()).toString().replace("'", "''")).append("',").
                append( -1).append(",").
                append(ht.get("ismantory".toUpperCase()).toString()).
                append(",'").
                append(ht.get("sequencekey".toUpperCase()).toString()).append(
                    "',").
                append(0).append(",").append(0).append(",'").
            append(ht.get("description".toUpperCase()).toString().replace("'", "''")).append("','").
              append(ht.get("remark".toUpperCase()).toString().replace("'", "''")).append("',").
              append(DateUtil.convertDate(now)).append(",").
              append(projectVO.modifyperson).append(",");
            // The planned workload is scaled by planWorkLoadRatio; for example, 40 with a ratio of
            // 0.5 is stored as 20.0. Empty fixworkflow and phasestatus values become 0.
            sb.append(projectID).append(",").
                append(ht.get("phaseorstep".toUpperCase()).toString()).append(",").
                append(0).append(",").
                append(0).append(",").
                append(ht.get("fixworkflow".toUpperCase()).toString().equals(("")) ? 
                "0"
                : ht.get("fixworkflow".toUpperCase()).toString())
                .append(",").
                append(projectVO.phaseid).
                append(",").
                append(dataId)
                .append(",")
                .append(Double.parseDouble(ht.get("planworkload".toUpperCase()).toString()) *
                        planWorkLoadRatio)
                .append(",")
                .append(ht.get("planincomepercent".toUpperCase()).toString())
                .append("," + (ht.get("phasestatus".toUpperCase()).
                               toString().equals("") ?
                               "0"
                               : ht.get("phasestatus".toUpperCase()).toString()))
                  .append(",")
                  .append(ht.get("percent".toUpperCase()).toString())
                  .append(",")
                  .append(ht.get("currentphase".toUpperCase()).toString())
                  .append(",")
                  .append(ht.get("initphase".toUpperCase()).toString())
                  .append(",")
                  .append(ht.get("phasetype".toUpperCase()).toString())
                  .append(")"); 
            // Executed at once, so the following percentage and indicator updates can see this
            // phase.
            manager.insert(sb.toString());
            // Parent percentages are recalculated after every single phase insert, not once at the
            // end.
            PhaseManageDAO phaseManageDAO = new PhaseManageDAO();
            //计算父节点的百分比
            phaseManageDAO.updatePhasepercent(manager,projectID);
             //进入项目时，由阶段模板生成的阶段信息需要更新指标数据信息	
              PhaseVO vo_p = new PhaseVO();
              // The indicator update gets the new phase id and the template's phaseorstep.
              vo_p.phaseorstep= Integer.parseInt(ht.get("phaseorstep".toUpperCase()).toString());
              vo_p.phaseid = key-i;
              new IndicatorDataDAO(manager).updateIndicatorByPhaseid(vo_p);
        }

        // The project type read here decides which related-object codes the copied file rows get.
        String projectname = "";
        String projectcode = "";
        String type = "";
        String goalFilePath = "";
        for (Enumeration projectinfo = manager.
            executeQueryVector3(
            "select projectName,projectCode,type from pj_baseinfo where delflag=0 and projectid=" +
            projectID).elements();
             projectinfo.hasMoreElements(); ) {
          Hashtable projectInfoHash = (Hashtable) projectinfo.nextElement();
          projectname = projectInfoHash.get("projectName".toUpperCase()).
              toString();
          projectcode = projectInfoHash.get("projectCode".toUpperCase()).
              toString();
          type = projectInfoHash.get("type".toUpperCase()).toString();
        }
        // If the configuration lookup fails, the trace is printed and the root stays empty, so the
        // file paths below start at the path parts alone.
        try{
          //文档管理的根目录
          goalFilePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
        }catch(SystemConfigException ex){
          ex.printStackTrace();
        }
        // File ids are reserved as a block for every template file, and the id is decremented only
        // after a file is actually inserted.
        Vector vt_1 = manager.executeQueryVector3(sql2.toString());
        Iterator iter = vt_1.iterator();
        long fileinfoid = new UIDGenerator().getNewID(manager, "fileinfoid", vt_1.size());
        while (iter.hasNext()) {
          Hashtable ht = (Hashtable) iter.next();

          StringBuffer sb1 = new StringBuffer();

          String oldphaseid = ht.get("detailobjectid".toUpperCase()).toString();
          String recentfilepath=ht.get("url".toUpperCase()).toString();
          String newphaseid = "";
          
        // Looks for the template phase in the parallel arrays to get its new id; a file whose
        // phase was not copied gets an empty newphaseid.
        for(int i=0;i<dataIdPhase.length;i++){
        	if(oldphaseid.equals(dataIdPhase1[i])){
        		newphaseid=dataIdPhase[i];
        	}
          }

          sb1.append("insert into pj_fileinfo ");
          sb1.append(
              "(fileinfoid,originalFileName,Remark,UploadTime,UploadUser,FileVersion,FileTypeID,Stage,url,status,");
          sb1.append(
              "relateobjecttype,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,foldeid)");
          sb1.append("values (");
          sb1.append(fileinfoid + ",");
          sb1.append("'" +
                     ht.get("originalFileName".toUpperCase()).toString() + "',");
          sb1.append("'" + ht.get("Remark".toUpperCase()).toString() + "',");
          sb1.append("" +
                     DateUtil.convertDate(ht.get("UploadTime".toUpperCase()).
                                          toString()) + ",");
          sb1.append(ht.get("UploadUser".toUpperCase()).toString() + ",");
          sb1.append(ht.get("FileVersion".toUpperCase()).toString() + ",");
          sb1.append(ht.get("FileTypeID".toUpperCase()).toString() + ",");
          sb1.append(ht.get("Stage".toUpperCase()).toString() + ",");
          sb1.append("'" + ht.get("url".toUpperCase()).toString() + "',");
          sb1.append(ht.get("status".toUpperCase()).toString() + ",");
          // A type "1" project uses relate type 1 with code 40202; every other type uses 4 with
          // 31402.
          if (type.equals("1")) {
            sb1.append("1,");
            sb1.append(projectID + ",");
            sb1.append("40202,");
          }
          else {
            sb1.append("4,");
            sb1.append(projectID + ",");
            sb1.append("31402,");
          }
          sb1.append(newphaseid + ",");
          int foldeid;
          // The file is copied only when the project has a folder whose path equals the template
          // file's url.
          foldeid = manager.executeQueryInt("select foldeid from cfg_folde where foldepath='" +recentfilepath+ "' and objectid="+projectID);

          // Without a matching folder the prepared statement is dropped, the id is not used up,
          // and no file is written to disk.
          if(foldeid>0){
          	// The new file path is built from the fixed document root segment, the project id and
          	// the template url.
          	String newfilepath = "/文档管理/项目/"+projectID+"/"+recentfilepath;
          	sb1.append("'" + newfilepath + "',");
    	  	String parentpath11 = ht.get("parentpath".toUpperCase()).toString();
    	  	String finefilename11 = ht.get("originalFileName".toUpperCase()).toString();

          	sb1.append("'" + ht.get("filesize".toUpperCase()).toString() + "',");
          	sb1.append(ht.get("checkoutflag".toUpperCase()).toString() + "," + foldeid + ")");
          	manager.insert(sb1.toString());
          	FileACLService fileACLService = new FileACLService(manager);
          	SCMRelateService service = new SCMRelateService(manager);
          	// The file inherits the folder's ACL and gets a status record credited to the original
          	// uploader.
          	fileACLService.addInheritACL(0,(int)fileinfoid,1,foldeid);
          	service.addFileStat(Integer.parseInt(ht.get("UploadUser".toUpperCase()).toString()),
						   					0,
						   					(int)fileinfoid,
						   					1,
											"");

            // Moves to the next reserved id for the next copied file.
            fileinfoid--;
            
            // Source and target both sit under the configured root. The physical file is copied
            // after its row is inserted, and a failed copy is not reported beyond copyFile's false
            // return.
            String okpath = goalFilePath + parentpath11+"/"+finefilename11;
            String newpath= goalFilePath +newfilepath+"/"+finefilename11;
            	
            copyFile(new File(okpath),new File(newpath));
          }
          
           // The file type and status codes are matched against the dictionary values to find
           // their display names; a non-numeric code makes parseInt throw.
           String filetypename = "";
           String statusname= "";
           DictionaryPara dic =
	        (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
           
           List li = dic.getValue("CFG_FILE_FileTypeID");
           ParaInfo sc;
		for (int i1=0;i1<li.size();i1++){
			sc=(ParaInfo)li.get(i1);
			if (Integer.parseInt(ht.get("FileTypeID".toUpperCase()).toString())==Integer.parseInt(sc.value)){
				filetypename=sc.name;
			}
        }
        
        li = dic.getValue("CFG_FILE_STATUS");
        for (int i1 = 0; i1 < li.size(); i1++) {
          sc = (ParaInfo) li.get(i1);
          if (Integer.parseInt(ht.get("status".toUpperCase()).toString()) ==
            Integer.parseInt(sc.value)) {
        	  statusname = sc.name;
          }
        }
        
      }
      }
    catch (Exception e) {
      log.error(e.getMessage());
      throw e;
    }

  }

  /**
   * Copies the undeleted milestones of a template phase to a project phase. Ids are key, key-1 and
   * so on in sequencekey order, and each milestone keeps its template's methodtemplateid.
   */
  private void addPhaseMilestone(DBManager manager, long projectID, long templatePhaseID,
                                 long phaseID, int modifyPerson) throws Exception {
    StringBuffer sql = new StringBuffer();
    Date now = Calendar.getInstance().getTime();
    sql.append("select * from pj_phasemilestone where phaseid = ").append(templatePhaseID)
        .append(" and delflag = 0 order by sequencekey");
    try {
      Vector v = manager.executeQueryVector3(sql.toString());
      int count = v.size();
      long key = 0;
      if (count <= 0) {
        return;
      }
      // Reserves one id for each milestone.
      key = new UIDGenerator().getNewID(manager, "phasemilestoneid", count);
      for (int i = 0; i < count; i++) {
        Hashtable ht = (Hashtable) v.get(i);
        StringBuffer sb = new StringBuffer();
        // Text columns are copied in quotes without doubling quotes; delflag and draftflag are 0.
        sb.append("insert into pj_phasemilestone ").append("(phasemilestoneid,milestonename,sequencekey,").
            append("description,remark,modifydate,modifyperson,").append("delflag,phaseid,projectid,").
            append("draftflag,methodtemplateid) values (").append(key - i).append(",'").
            append(ht.get("milestonename".toUpperCase()).toString()).append("','").
            append(ht.get("sequencekey".toUpperCase()).toString()).append("','").
            append(ht.get("description".toUpperCase()).toString()).append("','").
            append(ht.get("remark".toUpperCase()).toString()).append("',").
            append(DateUtil.convertDate(now)).append(",").append(modifyPerson).append(",").append("0,").append(phaseID).
            append(",").append(projectID).append(",").append("0,").
            append(ht.get("methodtemplateid".toUpperCase()).toString()).append(")");
        manager.insert(sb.toString());
      }
    }
    catch (Exception e) {
      log.error(e.getMessage());
      throw e;
    }
  }

  /**
   * Copies the undeleted approval steps of a template phase into one new pj_process row and one
   * pj_approvalinfo row per step. Returns early if the template phase has no steps.
   */
  private void addPhaseWorkFlow(DBManager manager, long projectID, long templatePhaseID,
                                long phaseID, int modifyPerson) throws Exception {
    StringBuffer sql = new StringBuffer();
    Date now = Calendar.getInstance().getTime();
    sql.append("select * from cfg_approval where phaseid = ").append(templatePhaseID)
        .append(" and delflag = 0 order by sequencenumber");
    try {
      Vector v = manager.executeQueryVector3(sql.toString());
      int count = v.size();
      if (count <= 0) {
        return;
      }
      // A single process id is shared by all the approval rows, and the approval ids are reserved
      // as a block of count.
      long processID = new UIDGenerator().getNewID(manager, "pjprocessid");
      long approvalID = new UIDGenerator().getNewID(manager, "approvalid", count);
      StringBuffer sb = new StringBuffer();
      // The process starts at currentstep 0, with stepnum equal to the number of copied steps.
      sb.append("insert into pj_process(processid, projectid, projectphaseid, ").
          append("processstatus, remark, userid, currentstep, stepnum) values(").append(processID).append(",").
          append(projectID).append(",").append(phaseID).append(",").append("0,").append("null,").append("null,").
          append("0,").append(count).append(")");
      log.debug(sb);
      manager.insert(sb.toString());
      for (int i = 0; i < count; i++) {
        Hashtable ht = (Hashtable) v.get(i);
        StringBuffer sb1 = new StringBuffer();
        // Each step starts with status 1 and keeps its template step name, user and sequence
        // number. Ids go down from approvalID, following the sequencenumber order.
        sb1.append("insert into pj_approvalinfo ").
            append("(approvalid,projectid,phaseid,actiondate,status,").
            append("remark,approvaluserid,modifydate,modifyperson,").
            append("delflag,stepname,sequencenumber,processid)").append(" values (").append(approvalID - i).
            append(",").append(projectID).append(",").append(phaseID).append(",").append("null,").append("1,'").
            append(ht.get("remark".toUpperCase()).toString()).append("',").
            append(ht.get("userid".toUpperCase()).toString()).append(",").
            append(DateUtil.convertDate(now)).append(",").append(modifyPerson).append(",").append("0,'").
            append(ht.get("stepname".toUpperCase()).toString()).append("',").
            append(ht.get("sequencenumber".toUpperCase()).toString()).append(",").append(processID).
            append(")");
        manager.insert(sb1.toString());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      log.error(e.getMessage());
      throw e;
    }
  }

	/**
	 * Returns 1 when no contract row exists for the project and 0 when at least one exists.
	 */
	public int projectTypeFlag(DBManager conn,long projectid) throws Exception{
		//判断当前项目是否有合同，无合同为1，有合同为0
		int projectTrackTypeFlag;
		try{
			Vector v2 = 
					conn.executeQueryVector3("select contractID from pj_contract where projectID="+projectid);
			
			// Only presence matters; the number of contracts is not used.
			if(v2.isEmpty()){
				projectTrackTypeFlag=1;
			}else{
				projectTrackTypeFlag=0;
			}
		}catch(Exception e){
			e.printStackTrace();
		      log.error(e.getMessage());
		      throw e;
		}
		return projectTrackTypeFlag;
	}
	
		/**
		 * Returns "1" when the project has no timesheet and "0" when it has one or more.
		 */
		public String projectTimeSheetFlag(DBManager conn,long ProjectId) throws Exception{
		//判断当前项目是否有工时单，没有为1，有为0
		String projectTimesheetFlag;
		try{
			Vector timesheetid = 
					conn.executeQueryVector3("select timesheetid from wk_timesheet where projectid=" +
                          ProjectId);
			
			if(timesheetid.isEmpty()){
				projectTimesheetFlag="1"; //没有
			}else{
				projectTimesheetFlag="0";  //有
			}
		}catch(Exception e){
			e.printStackTrace();
		      log.error(e.getMessage());
		      throw e;
		}
		return projectTimesheetFlag;
	}
	/**
	 * Like projectTimeSheetFlag, but over the project and every project whose sequence key starts
	 * with its key, that is, its whole subtree.
	 */
	public String projecTrackModeFlag(DBManager conn,long ProjectId) throws Exception{
		//判断当前项目及其下级项目是否已有工时单，没有为1，有为0
		String projecTrackModeFlag;
		try{
			// Example: for key 1000, timesheets on 1000, 10000001 or 100000010002 all count, and
			// any of them gives "0".
			int num=conn.executeQueryInt("select count(*) countnum from wk_timesheet where projectid in (select projectid from pj_baseinfo where sequencekey like (select sequencekey from pj_baseinfo where projectid='"+ProjectId+"')||'%')");
			if(num==0){
				projecTrackModeFlag="1";
			}else{
				projecTrackModeFlag="0";
			}
		}catch(Exception e){
			e.printStackTrace();
		      log.error(e.getMessage());
		      throw e;
		}
		return projecTrackModeFlag;
	}

    /**
     * Copies one regular, readable file byte for byte, creating missing parent folders and
     * replacing an existing target. It returns false after printing a message or a stack trace
     * when the source is missing, is a folder, cannot be read, or the copy fails.
     */
    public static boolean copyFile(File sourceFile, File destinationFile) {
    boolean delAllFile = true;
    if (!sourceFile.exists()) {
      System.out.println("文件不存在");
      return false; //sourceFile不存在
    }
    if (!sourceFile.isFile()) {
      System.out.println("不能够复制文件夹");
      return false;
    }
    if (!sourceFile.canRead()) {
      System.out.println("不能够读取需要复制的文件");
      return false;
    }
    // Creates every missing parent folder of the target.
    if (!destinationFile.getParentFile().exists()) {
      destinationFile.getParentFile().mkdirs();
    }
    // delAllFile is always true, so an existing target is always deleted before the copy.
    if (destinationFile.exists() &&delAllFile) {
      destinationFile.delete();
    }

    FileInputStream fis = null;
    FileOutputStream fos = null;
    try {
      fis = new FileInputStream(sourceFile);
      fos = new FileOutputStream(destinationFile);
      // The copy uses a 1 KB buffer; read returns -1 at end of file, which ends the loop.
      byte[] buffer = new byte[1024];
      int count;
      while ( (count = fis.read(buffer)) > 0) {
        fos.write(buffer, 0, count);
      }

      // The streams are closed here on success and again in finally; closing an already closed
      // stream does nothing.
      fis.close();
      fos.close();
      return true;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    finally {
      // Makes sure both streams are released when the copy fails part way through.
      try { if (fis != null) fis.close(); } catch (Exception e) {}
      try { if (fos != null) fos.close(); } catch (Exception e) {}
    }
  }
   /**
    * Returns the paravalue of the undeleted 'projectcode' dictionary entry, or "false" when the
    * query yields null.
    */
   public String projecCodeFlag(DBManager conn) throws Exception{
		//读取项目编号配置参数

	  String projectcodeflag="false";
		try{
			
			StringBuffer sbuf=new StringBuffer();
			sbuf.append("select paravalue from CFG_DICTIONARYPARA where  delflag=0 and paratypename='projectcode'");
			// Any non-null result is returned as it is, including an empty string.
			projectcodeflag=conn.executeQueryString(sbuf.toString());
		   if(projectcodeflag==null){
			  projectcodeflag="false";
		   }

		}catch(Exception e){
			e.printStackTrace();
		      log.error(e.getMessage());
		      throw e;
		}
		return projectcodeflag;
	}

	/**
	 * Generates the next seven-digit project code: the two-digit year followed by a five-digit
	 * running number.
	 */
	public String getprojecCode(DBManager conn) throws Exception{
		//获取项目编号

	  String generatedcode="";
		try{
		
		Date date = new Date();
		Calendar ca=Calendar.getInstance();
		ca.setTime(date);
		// The last two digits of the current year, taken from the four-digit year string.
		String year= String.valueOf(ca.get(Calendar.YEAR)).substring(2,4);
	   
	    String sqlcode="";
	    // Only seven-character codes that start with the year are candidates, in descending order,
	    // so the first numeric one is the highest.
	    Vector vt=conn.executeQueryVector3("select projectcode from pj_baseinfo where length(projectcode)=7 and projectcode like '"+year+"%' order by projectcode  desc");
	    Hashtable ht=new Hashtable();
		for (int i=0;i<vt.size();i++){
			ht=(Hashtable)vt.get(i);
			String code=(String)ht.get("PROJECTCODE");
			// Codes containing non-digits are skipped, and the first all-digit code is taken.
			if(!code.equals("") && code.matches("\\d+")){
				sqlcode=code;
				break;
			}
		}
		int sqlcint;
		// No code for this year yet gives the year followed by 00001.
		if(sqlcode==null || sqlcode.equals("")){
			generatedcode=year+"00001";
		}else{
			// The five digits after the year are incremented and padded back to five. If the year
			// digits are YY and the highest code is YY00041, the next code is YY00042.
			String spro=sqlcode.substring(2,7);
			sqlcint=Integer.parseInt(spro)+1;
			if(sqlcint <10){
				generatedcode=year+"0000"+sqlcint;
			}else if(sqlcint>=10 && sqlcint <100){
				generatedcode=year+"000"+sqlcint;
			}else if(sqlcint>=100 && sqlcint <1000){
				generatedcode=year+"00"+sqlcint;
			}else if(sqlcint>=1000 && sqlcint <10000){
				generatedcode=year+"0"+sqlcint;
			}else{
				generatedcode=year+sqlcint;
			}
		
		}
		

    }catch(Exception e){
			e.printStackTrace();
		      log.error(e.getMessage());
		      throw e;
		}

		return generatedcode;
	}

		/**
		 * 生成项目权限树的JSON数据，依次为非命名角色、命名角色和角色6的成员
		 */
		public String getuserProjectAccess(DBManager manager,String projectId,String purpose) throws Exception{
            // Builds the tree as a string of JavaScript object literals in single quotes. There
            // are three groups: unnamed roles, named roles other than 6 with their team leader,
            // and role 6 with its leader. Each role header is followed by its users, together with
            // their department and resource type names.
            String trackaccess="";
			StringBuffer sb2=new StringBuffer();
			StringBuffer sb4=new StringBuffer();

			// Distinct unnamed roles of the project that have at least one undeleted user, sorted
			// by name.
			sb2.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from pj_projectaccess A,org_role B,org_userinfo C where A.projectid="+projectId);
			sb2.append(" and B.namedrole=0 and A.roleid =B.roleid and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.rolename ");

			Vector vc2 = 
				manager.executeQueryVector3(sb2.toString());
			
			// Distinct named roles other than role 6, with the same user conditions.
			sb4.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from pj_projectaccess A,org_role B,org_userinfo C where A.projectid="+projectId);
			sb4.append(" and B.namedrole=1 and A.roleid =B.roleid and B.roleid!=6  and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.rolename ");
			
			// Wraps the named-role query in left joins to add each role's team leader id and name
			// for this project; roles without a leader get no leader values.
			Vector vc1 = 
				manager.executeQueryVector3("select aa.*,bb.iuserid leaderid,cc.username leadername from ("+sb4.toString()+") aa left outer join ( select iuserid,iroleid from voc_teamleader where itype=1 and iobjectid="+projectId+") bb on aa.roleid=bb.iroleid"+
						" left outer join org_userinfo cc on bb.iuserid=cc.userid"+
				" order by rolename");
			
			StringBuffer sql1=new StringBuffer();
			sql1.append("select rolename from org_role where roleid=6 and delflag=0");
			// The display name of role 6, used in that group's header entry.
			String prolename=manager.executeQueryString(sql1.toString());
            
            String pleaderid = "";
            String pleadername = "";      
            // The role 6 leader's id and name, read as one row with lower-case keys; they stay
            // empty when no such row is returned.
            Hashtable vpleaderInfo = 
				manager.executeQueryHashtableLowerCase("select userid,username from org_userinfo  where userid=(select iuserid from voc_teamleader where iobjectid="+projectId+" and iroleid=6 and itype=1)");
            
            if(vpleaderInfo != null && vpleaderInfo.elements().hasMoreElements()){
            	pleaderid = (String) vpleaderInfo.get("userid");
            	pleadername = (String) vpleaderInfo.get("username");
            }
            
            StringBuffer sql2=new StringBuffer();
           
            // Users holding role 6 on the project, sorted by user name.
            sql2.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole  FROM org_role A,org_userinfo B,pj_projectaccess C where A.roleid = 6  and  C.roleid = 6");
			sql2.append(" and  B.userid = C.userid  and B.delflag=0 and C.projectid="+projectId+" order by B.username");
            
			Vector vc4 = 
				manager.executeQueryVector3(sql2.toString());
			
			// totalProperty is always '5', whatever the number of entries.
			String jsonlist="{'successProperty':true,'totalProperty':'5',root:[";

			//角色类型为非命名的	
				
            if(vc2.size()>0){

				// For each unnamed role, its users are read; a role with no undeleted users adds
				// no header and no entries.
				for(int i=0;i<vc2.size();i++){
						
						Hashtable ht2 =(Hashtable)vc2.get(i);
					    Vector vc3 = new Vector();
						StringBuffer sb3=new StringBuffer();
						sb3.append("SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B,pj_projectaccess C ");
				        sb3.append("where A.roleid = "+ht2.get("ROLEID")+" and C.roleid = "+ht2.get("ROLEID")+" and B.userid = C.userid and A.namedrole=0");
						sb3.append(" and B.delflag=0  and C.projectid="+projectId+"  order by B.username");
						vc3=manager.executeQueryVector3(sb3.toString());
									
                        // The header's name goes through escapeJs, and its user, resource and
                        // department fields are empty.
                        if(vc3.size()>0){
							jsonlist+="{operation:'"+ht2.get("NAMEDROLE")+"',"+"accesstype:'"+ht2.get("ACCESSTYPE")+"',"+"name:'"+ WebUITools.escapeJs(ht2.get("ROLENAME"))+"',"+"roleid:'"+ht2.get("ROLEID")+"',"+"userid:''"+","+"resource:''"+","+"department:''"+",leaderid:'',leadername:''"+"},";
							for(int j=0;j<vc3.size();j++){
								
								Hashtable ht7 =(Hashtable)vc3.get(j);
									StringBuffer sb7=new StringBuffer();
									// The user's department name through attachdepartmentid; a
									// null result leaves the field empty.
									sb7.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid="+ht7.get("USERID")+" and A.departmentid=B.attachdepartmentid");
									sb7.append(" and A.delflag=0");
									String department=manager.executeQueryString(sb7.toString());


									StringBuffer sb8=new StringBuffer();
									sb8.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid="+ht7.get("USERID")+" and A.resourcetypeid =B.resourcetypeid");
									sb8.append(" and A.delflag=0");
									String resource=manager.executeQueryString(sb8.toString());
								
                                // The resource type name is read in the same way, and both are
                                // appended only when not null.
                                jsonlist+="{operation:'"+ht7.get("NAMEDROLE")+"',"+"accesstype:'"+ht7.get("ACCESSTYPE")+"',"+"name:'"+ht7.get("USERNAME")+"',"+"roleid:'"+ht7.get("ROLEID")+"',"+"userid:'"+ht7.get("USERID")+"',"+"resource:'";
								if(resource!=null)jsonlist+=resource;
								
									jsonlist+="',"+"department:'";
								if(department!=null)jsonlist+=department;
							
								jsonlist+="'"+",leaderid:'',leadername:''"+"}";
								// The closing ]} is appended only after the last user of the last
								// unnamed role, and only when no named-role or role 6 entries
								// follow; otherwise a comma separates the entries.
								if(vc4.size()==0 &&  j==vc3.size()-1  && i==vc2.size()-1 &&  vc1.size()==0){
									jsonlist+=		"]}";
								}else{
									
									jsonlist +=",";
								}
								    
							}
                        }

					
				}

			}			

    		//角色类型为命名的
			if(vc1.size()>0){
				
				// Named roles are added the same way, but each header carries the leader id and
				// name from the joined query.
				for(int i1=0;i1<vc1.size();i1++){

					Hashtable ht6 =(Hashtable)vc1.get(i1);
				    Vector vc6 = new Vector();
					StringBuffer sb6=new StringBuffer();
					sb6.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole  FROM org_role A,org_userinfo B,pj_projectaccess C ");
			        sb6.append("where A.roleid = "+ht6.get("ROLEID")+" and  C.roleid = "+ht6.get("ROLEID")+" and  B.userid = C.userid and A.namedrole=1");
					sb6.append(" and B.delflag=0 and C.projectid="+projectId+" order by B.username");
					vc6=manager.executeQueryVector3(sb6.toString());

					if(vc6.size()>0){
						 // leaderid and leadername are appended from the row Hashtable as they
						 // come, into the header entry.
						 jsonlist+="{operation:'"+ht6.get("NAMEDROLE")+"',"+"accesstype:'"+ht6.get("ACCESSTYPE")+"',"+"name:'"+ WebUITools.escapeJs(ht6.get("ROLENAME"))+"',"+"roleid:'"+ht6.get("ROLEID")+"',"+"userid:''"+","+"resource:''"+","+"department:''"+",leaderid:'"+ht6.get("LEADERID")+"',leadername:'"+ht6.get("LEADERNAME")+"'"+"},";
						 for(int j=0;j<vc6.size();j++){
									
							Hashtable ht7 =(Hashtable)vc6.get(j);
 
									StringBuffer sb7=new StringBuffer();
									sb7.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid="+ht7.get("USERID")+" and A.departmentid=B.attachdepartmentid");
									sb7.append(" and A.delflag=0");
									String department=manager.executeQueryString(sb7.toString());


									StringBuffer sb8=new StringBuffer();
									sb8.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid="+ht7.get("USERID")+" and A.resourcetypeid =B.resourcetypeid");
									sb8.append(" and A.delflag=0");
									String resource=manager.executeQueryString(sb8.toString());
								
                                jsonlist+="{operation:'"+ht7.get("NAMEDROLE")+"',"+"accesstype:'"+ht7.get("ACCESSTYPE")+"',"+"name:'"+ht7.get("USERNAME")+"',"+"roleid:'"+ht7.get("ROLEID")+"',"+"userid:'"+ht7.get("USERID")+"',"+"resource:'";
								if(resource!=null)jsonlist+=resource;
		
								    jsonlist+="',"+"department:'";
								if(department!=null)jsonlist+=department;
										
								jsonlist+="'"+",leaderid:'',leadername:''"+"}";
								
								// Closes the list after the last user of the last named role when
								// no role 6 group follows.
								if( j==vc6.size()-1 && i1==vc1.size()-1 && vc4.size()==0){
									jsonlist+=		"]}";
								}else{
									
									jsonlist +=",";
								}
																	    
							}

				   }

			   }

			}


			//角色6的成员

            if(vc4.size()>0){

				// The role 6 header is always written with operation '1' and accesstype '1', plus
				// the leader read earlier.
				jsonlist+="{operation:'1',"+"accesstype:'1',"+"name:'"+ prolename+"',"+"roleid:'6',"+"userid:''"+","+"resource:''"+","+"department:''"+",leaderid:'"+pleaderid+"',leadername:'"+pleadername+"'"+"},";

				for(int i=0;i<vc4.size();i++){
					Hashtable ht3 =(Hashtable)vc4.get(i);

				
					StringBuffer sb8=new StringBuffer();
					sb8.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid="+ht3.get("USERID")+" and A.departmentid=B.attachdepartmentid");
					sb8.append(" and A.delflag=0");
					String department=manager.executeQueryString(sb8.toString());


					StringBuffer sb9=new StringBuffer();
					sb9.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid="+ht3.get("USERID")+" and A.resourcetypeid =B.resourcetypeid");
					sb9.append(" and A.delflag=0");
					String resource=manager.executeQueryString(sb9.toString());
                
               jsonlist+="{operation:'"+ht3.get("NAMEDROLE")+"',"+"accesstype:'"+ht3.get("ACCESSTYPE")+"',"+"name:'"+ht3.get("USERNAME")+"',"+"roleid:'"+ht3.get("ROLEID")+"',"+"userid:'"+ht3.get("USERID")+"',"+"resource:'";

			if(resource!=null)jsonlist+=resource;

				jsonlist+="',"+"department:'";
			    if(department!=null)jsonlist+=department;						
				jsonlist+="'"+",leaderid:'',leadername:''"+"}";
             

					 // A comma is placed between role 6 entries but not after the last one.
					 if(i!=vc4.size()-1){
							
							jsonlist +=",";
					 }
				}
				// The role 6 group always closes the list, because it comes last.
				jsonlist+="]}";
            }



            // With all three groups empty, only the closing bracket is added, which gives an empty
            // root list.
            if(vc2.size()==0 && vc1.size()==0 && vc4.size()==0){
				
				jsonlist+="]}";
			}

			
			return jsonlist;

		}

		/**
		 * Returns the raw rows (roleid, rolename, sequencekey) of the named, undeleted roles of
		 * the given type, sorted by sequencekey.
		 */
		public Vector getteamlist(DBManager manager,String RoleTypeID) throws Exception{

			Vector vc = new Vector();
			StringBuffer sb=new StringBuffer();
			// The \t inside the string is a tab character, which SQL treats as whitespace between
			// select and roleid.
			sb.append("select \troleid ,rolename,sequencekey from org_role where namedrole=1 and delflag=0 ");
			sb.append(" and roletypeid="+RoleTypeID+" order by sequencekey");
			vc=manager.executeQueryVector3(sb.toString());
			return vc;

		}


}
