/*
 * Serves an external scheduling client named MSP through methods that return either XML text or
 * short status codes, with "01" for a failed login and "99" for an exception in most of them. On
 * the read side, synchronize, getCustomField and downloadTaskText20 query the database and
 * serialize dom4j documents, and getProjectList filters projects through AccessChecker. On the
 * write side, file chunks land in the directory named by the mspLocalFile property, and upload,
 * setTaskInfo or setDefTaskInfo parse the client XML. getModifyList turns that XML into add,
 * update and delete lists, MSPDAO applies them, and the remaining statements are queued in sqllist
 * for one executeBatch call. download and CheckUser read and set the project's check-out state.
 * The fields dbma, sqllist, mspusr and partTask carry state between these steps, so each entry
 * point assigns them before it calls the private helpers.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.login.dao.LoginDAO;
import com.galnevia.process.resource.dao.ProjectResourceDAO;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.task.dao.MSPDAO;
import com.galnevia.process.wbs.task.dao.TaskManageDAO;
import com.galnevia.process.wbs.task.vo.CharaVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.wbs.task.vo.TimesheetVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;
import com.galnevia.process.wbs.task.vo.TkRelationVO;
import com.galnevia.web.action.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Public methods that use the database either create a new DBManager in dbma and close it in a
 * finally block, or, as setTaskInfo and setDefTaskInfo do, adopt the caller's manager and do not
 * close it; getMapList and sendTaskMsg take one as a parameter.
 */
public class MSPService extends AbstractService {
	//日志类
   private ILogger    log = LoggerManager.getInstance().create(this.getClass().getName());
   //数据库连接类
   private DBManager   dbma        = null;
   /**
    * Shared DAO for lookups and for updateMSP in upload; upload assigns its CFG_SCH_TRACK_MODE
    * from the project's effortmode before the uploaded XML is parsed.
    */
   private MSPDAO       mspDao   = new MSPDAO();
   /**
    * Used only by synchronize, to load the full task rows; their order must match the task query
    * built there.
    */
   private TaskManageDAO tmDao = new TaskManageDAO();
   /**
    * Holds statements queued by the helpers: flag updates, start-date updates, reminder messages
    * and the check-in. One dbma.executeBatch call runs them at the end of upload, setTaskInfo and
    * setDefTaskInfo, and download fills a fresh list for its check-out update. If an exception is
    * thrown before that batch call, nothing queued here reaches the database, because the catch
    * blocks return without running it.
    */
   private List         sqllist    = null;
   /**
    * Set by checkUser when the login call returns; the callers read getUserID() from it right
    * after a successful check.
    */
   private UserInfo mspusr = null;
   /**
    * Zero by default; setDefTaskInfo sets it to 1, after which getModifyList loads stored
    * assignments of non-MSP projects with getAssignmentkList3, which is given the task diff,
    * instead of getAssignmentkList2. No method here sets it back, so later getModifyList calls on
    * the same instance take the same branch.
    */
   private int partTask = 0;
   /**
    * Values written to pj_baseinfo.modifyflag: 0 for the project whose data was just applied, 1
    * for a related project whose dates no longer match.
    */
   private static final int MODIFYFLAG_NORMAL = 0;
   private static final int MODIFYFLAG_CHANGE = 1;  
   /**
    * Compared with pj_baseinfo.type. Type 1 projects get virtual subproject tasks in synchronize,
    * and their listed subprojects are checked after an upload. Type 3 subprojects draw resources
    * from their parent and report date changes to it.
    */
   private static final int PROJECTTYPE_PROJECT = 1;
   private static final int PROJECTTYPE_SUBPROJECT = 3;    
   
   //获得项目阶段定义
   public String getShowPhase(){
      String sql = "";
      ParameterManager paramManager = ParameterManager.getInstance();
      DictionaryPara para = (DictionaryPara) paramManager.getPara("DictionaryPara");
      // Only the last entry of the MPP_SHOWPHASE list is kept, because each pass overwrites the
      // result; an empty list returns the empty string.
      List allValue = para.getValue("MPP_SHOWPHASE");
      int i = 0;
      for(i = 0;i < allValue.size(); i++){
         ParaInfo info = (ParaInfo)allValue.get(i);
         sql = info.value;
      }
      return sql;
   }
   
   //获得自定义字段配置
   public String getCustomField() {
      // data is assigned only after the whole document is built, so any exception in the try block
      // leaves the method returning the empty string. The document holds a CustomField root with
      // one Field element per CharaVO, in the order the DAO returns them.
      String data        = "";
      dbma = new DBManager();
      DocumentFactory df = DocumentFactory.getInstance();
      Document doc       = null;
      try {
         dbma.newConnection();
         doc = df.createDocument();
         Element el = null;
         Element root          = df.createElement("CustomField");
         doc.setRootElement(root);
         
         ArrayList fieldList = (new MSPDAO()).getCustomField(dbma);
         for (int i = 0; i < fieldList.size(); i++) {
        	 
        	 //获得自定义字段信息的值对象
            CharaVO vo = (CharaVO) fieldList.get(i);
            el = root.addElement("Field");
            
            //向自定义字段信息表中添加数据
            el.addAttribute("ID",vo.getCharaID());
            el.addAttribute("Type",vo.getDataType());
            el.addAttribute("Name",vo.getName());
            el.addAttribute("IsMandatory",vo.getIsMandatory());
            el.addAttribute("DefaultValue",vo.getDefaultValue());
            el.addAttribute("MPPField",vo.getMppfield());
            // Only fields whose data type is exactly "L" get child List elements: one per key of
            // the field's map, with the key as ID and the mapped value as text, in the order the
            // map iterates. A null data type throws here, and the method then returns the empty
            // string.
            if(vo.getDataType().equals("L")){
               Iterator iterator = vo.getList().keySet().iterator(); 
               while(iterator.hasNext()) {
                  String strKey = iterator.next().toString();
                  Element list_el = el.addElement("List");
                  list_el.addAttribute("ID",strKey);
                  list_el.addText(vo.getList().get(strKey).toString());
               }
            }
         }
         data = doc.asXML();
      } catch (Exception e) {
         e.printStackTrace();
         log.fatal(e.getMessage());
      } finally {
         // Runs on both the success and the failure path, so the connection opened above is
         // released either way.
         dbma.closeConnection();
       
      }
      return data;
   }
   
   /**
    * Returns the last value of the MSP_VERSION dictionary list, or the empty string when the list
    * is empty.
    */
   public String getmspVersion(){
	      String res_msp_version = "";
	      ParameterManager paramManager = ParameterManager.getInstance();
	      DictionaryPara para = (DictionaryPara) paramManager.getPara("DictionaryPara");
	      List allValue2 = para.getValue("MSP_VERSION");
	      int i = 0;
	      for(i = 0;i < allValue2.size(); i++){
	        	 ParaInfo info = (ParaInfo)allValue2.get(i);
	            res_msp_version = info.value;
	        }
	      return res_msp_version;
	    }
   
   /**
    * Returns today's date as yyyy-MM-dd, a comma and the startdayofweek of the last SystemPara
    * entry; when SystemPara has no entries, the fresh SystemInfo built below is read instead.
    */
   public String getHostDate(){
	      ParameterManager paramManager = ParameterManager.getInstance();
	      SystemPara para = (SystemPara) paramManager.getPara("SystemPara");
	      List allValue = para.getAllValue();
	      int i = 0;
	      SystemInfo info = new SystemInfo();
	      for(i = 0;i < allValue.size(); i++){
	        	 info = (SystemInfo)allValue.get(i);
	      }
	      String day = info.startdayofweek;
	      //需要返回当前时间 周开始时间
	      return DateUtil.getDateTime("yyyy-MM-dd", new Date())+","+day;
	   }
   
   /**
    * Returns mspmode of the last SystemPara entry; synchronize and getModifyList compare the same
    * setting with "3" to decide whether timesheet data is exchanged.
    */
   public String getMSPMode(){
	      ParameterManager paramManager = ParameterManager.getInstance();
	      SystemPara para = (SystemPara) paramManager.getPara("SystemPara");
	      List allValue = para.getAllValue();
	      int i = 0;
	      SystemInfo info = new SystemInfo();
	      for(i = 0;i < allValue.size(); i++){
	        	 info = (SystemInfo)allValue.get(i);
	      }
	      return info.mspmode;
	   }
   
   /**
    * Builds the complete Project XML for the project id at the start of prj. It returns "01" when
    * the login fails, "99" when any step throws, and the serialized document otherwise. usemode
    * "1" can add a Timesheets section, and usemode "2" adds predecessor links to the tasks.
    * Assignments are written only for non-MSP tools, and the last section depends on the project
    * type.
    */
   public String synchronize(String usr, String pwd, String prj, String usemode) {
      String data = "";
      dbma = new DBManager();
      DocumentFactory df = DocumentFactory.getInstance();
      Document doc = null;
      try {
         dbma.newConnection();  	 
         if(!checkUser(usr, pwd)){
         	dbma.closeConnection();
         	return "01";
         }
         //获得项目ID
         long projectid = -1;
         // prj is read as a project id followed by a comma, so "15,Plan" gives 15. With no comma,
         // or a comma at position 0, projectid stays -1 and every following query runs against -1.
         if(prj.indexOf(",") > 0){
        	 projectid = Long.parseLong(prj.substring(0, prj.indexOf(",")));
         }
         //创建XML文档
         doc = df.createDocument();
         Element project = df.createElement("Project");
         doc.setRootElement(project);
         //建立工程类型
         SubProject subpro = getProjectType(projectid);
         Element el = null;
         
         //获取项目的名称
         el = project.addElement("Name");
         el.addText(subpro.projectname);
         
         //获取项目的阶段信息
         MSPDAO dao = new MSPDAO();
         ArrayList list = dao.getProjectPhase(dbma, projectid);
         
         String strphase = "";
         // Phases are joined with "|" and the trailing separator is removed, so Design and Build
         // give "Design|Build"; an empty list leaves the Phase element empty.
         for (int i = 0; i < list.size(); i++) {
      	   //将项目阶段转化成String，并以|隔开
            strphase = strphase+list.get(i).toString()+"|";
         }
         if(strphase.length() > 0){
      	   //去掉最后一个分隔符
            strphase = strphase.substring(0, strphase.length()-1);
         }
         el = project.addElement("Phase");
         el.addText(strphase);
         
         String tasktypelist = "";
         // Task type names from the dictionary are joined the same way as the phases and go into
         // Tasktypelist.
         String sql = "select PARANAME from CFG_DICTIONARYPARA where PARATYPENAME = 'TASKTYPE' and delflag = 0";
         Vector vetr = dbma.executeQueryVector3(sql);
         for(int i=0;i<vetr.size();i++)
         {
        	 Hashtable ht = (Hashtable)vetr.get(i);
        	 tasktypelist = tasktypelist +  ht.get("PARANAME").toString()+"|";
         }
         
         if(tasktypelist.length() > 0)
         {
        	 tasktypelist = tasktypelist.substring(0, tasktypelist.length()-1);
         }
         el = project.addElement("Tasktypelist");
         el.addText(tasktypelist);
         
         
         //获得系统设置的工作小时
         ParameterManager paramManager = ParameterManager.getInstance();
         SystemPara para = (SystemPara) paramManager.getPara("SystemPara");
         List allValue = para.getAllValue();
         int i = 0;
         SystemInfo info = new SystemInfo();
         // Keeps the last SystemPara entry. DayWork, WeekWork, DayMonth and the hours per day used
         // later for durations all come from it.
         for(i = 0;i < allValue.size(); i++){
        	 info = (SystemInfo)allValue.get(i);
         }
         
         //每天工作时间
         el = project.addElement("DayWork");
         el.addText(info.hoursofday);
         //每周工作时间
         el = project.addElement("WeekWork");
         el.addText(info.hourofweek);
         //每月工作天数
         el = project.addElement("DayMonth");
         el.addText(info.dayofmonth);

      	 //去已删除的(智能项目)
         ArrayList delwbs = dao.getTaskDelWBSList(dbma,projectid);
         StringBuffer delwbswbsid = new StringBuffer();
      	for (int j = 0; j < delwbs.size(); j++) {
               // Each deleted entry is split on "-" and only its second part is kept, so "3-42"
               // contributes "42". An entry without "-" throws, and the whole call returns "99".
               // The kept ids are joined with commas into taskDel.
               String wbsid = delwbs.get(j).toString().split("-")[1];
               delwbswbsid.append(wbsid).append(",");
            }
            if (delwbs.size() > 0) {
               delwbswbsid.deleteCharAt(delwbswbsid.length() - 1);
            }
      	el = project.addElement("taskDel");
            el.addText(delwbswbsid.toString());

         
         if (subpro.planstartdate != null) {
            el = project.addElement("StartDate");
            el.addText(DateUtil.convertStringToString(subpro.planstartdate));
         }
         
         
         //获得项目资源池的资源信息，添加到Resources节点下
         Element resources = project.addElement("Resources");
         // A subproject (type 3) lists its parent's resource pool, and any other type lists its
         // own. Every resource is written with Type "0" and MaxUnits taken from the assignment
         // percent.
         ArrayList reslist = mspDao.getPjResource(dbma,subpro.type == PROJECTTYPE_SUBPROJECT?subpro.parentprojectid:projectid);
         for(int ii= 0; ii < reslist.size(); ii++) {
            Element resourcesInfo = resources.addElement("Resource");
            ProjectResAssignmentVO resvo = (ProjectResAssignmentVO)reslist.get(ii);
            el = resourcesInfo.addElement("Code");
            el.setText(resvo.employeecode);
            el = resourcesInfo.addElement("Name");
            el.setText(resvo.name);
            el = resourcesInfo.addElement("Type");
            el.setText("0");
            el = resourcesInfo.addElement("MaxUnits");
            el.setText(String.valueOf(resvo.percent));
         }
         
         //获取主项目的虚拟资源，添加到Resources节点下
         StringBuffer sqlBuf = new StringBuffer();
         // Virtual resources are read for this projectid even when it is a subproject. They are
         // appended to the same Resources element, after the pool resources.
         sqlBuf.append("select distinct vr.userid, vr.name, vr.employeecode, vr.vrpercent from pj_virtual_res vr")
               .append(" where vr.projectid=").append(projectid).append(" and vr.delflag=0");
         Vector resVect = dbma.executeQueryVector3(sqlBuf.toString());
         for (Iterator it = resVect.iterator(); it.hasNext();) {
            Hashtable resHt = (Hashtable) it.next();
            Element resourcesInfo = resources.addElement("Resource");
            el = resourcesInfo.addElement("Code");
            el.setText(resHt.get("EMPLOYEECODE").toString());
            el = resourcesInfo.addElement("Name");
            el.setText(resHt.get("NAME").toString());
            el = resourcesInfo.addElement("Type");
            el.setText("0");
            el = resourcesInfo.addElement("MaxUnits");
            el.setText(resHt.get("VRPERCENT").toString());
         }
         
         int cfg_sch_track_mode = mspDao.getProjectEffortMode(dbma, projectid);
         el = project.addElement("EffortMode");
         el.addText(String.valueOf(cfg_sch_track_mode));
         
         // Timesheets are included only when the client asks with usemode "1", the project's
         // effort mode is 2 and the system mspmode is "3". Rows with an empty employee code are
         // left out.
         if(usemode.equals("1") && cfg_sch_track_mode == 2 
        		 && info.mspmode.equals("3")){
        	 
        	 Element timesheets = project.addElement("Timesheets");
        	 ArrayList timesheetList = mspDao.getTimesheet(dbma,Long.parseLong(String.valueOf(projectid)));
        	 for(int ii= 0; ii < timesheetList.size(); ii++) {
        		 TimesheetVO timesvo = (TimesheetVO)timesheetList.get(ii);
        		 if(!timesvo.getEmployeeCode().equals("")){
        			 Element timesheetInfo = timesheets.addElement("Timesheet");
        			 timesheetInfo.addElement("ResourceCode").addText(timesvo.getEmployeeCode());
        			 timesheetInfo.addElement("TaskMSPWBSID").addText(timesvo.getMspWBSID());
        			 timesheetInfo.addElement("Date").addText(timesvo.getTimesheetDate());
        			 timesheetInfo.addElement("ActualWork").addText(timesvo.getManHour());
        			 timesheetInfo.addElement("Percent").addText(timesvo.percent);
        			 timesheetInfo.addElement("RemainWork").addText(timesvo.remainwork);
        		 }
        		 
        	 }
         }
         
         //创建任务
         Element tasks = project.addElement("Tasks");
         //获得所有任务的任务基础信息
         ArrayList tasklist = tmDao.getTaskList(dbma,Long.parseLong(String.valueOf(projectid)));
         // bakList holds, per task, the mspwbsid, task id, metatype and task type name, from a
         // second query ordered by sequencekey. The task loop below reads bakList.get(j) next to
         // tasklist.get(j), so both queries must return the same tasks in the same order, and
         // bakList must be at least as long as tasklist.
         ArrayList bakList = new ArrayList();
         //声明查询条件
         StringBuffer tasksql = new StringBuffer();
         tasksql.append("select taskid, mspwbsid, metatype, NVL((select PARANAME from CFG_DICTIONARYPARA ");
         // The task type name is looked up where the truncated numeric PARAVALUE equals
         // tk_baseinfo.tasktype; when no row matches, NVL yields an empty name.
         tasksql.append(" where PARATYPENAME = 'TASKTYPE' and trunc(to_number(PARAVALUE))=tk_baseinfo.tasktype),'') tasktype ");
         tasksql.append(" from tk_baseinfo where timesheetflag=0 and delflag = 0");
         tasksql.append(" and projectid = ").append(projectid).append("  order by sequencekey");     
         Vector vectask = dbma.executeQueryVector3(tasksql.toString());
         //循环所有任务
         for (int j = 0; j < vectask.size(); j++) {
            Hashtable tasks_ht = (Hashtable)vectask.get(j);
            String tmpwbs = tasks_ht.get("MSPWBSID").toString();
            // An empty mspwbsid becomes -1 so that Integer.parseInt does not throw.
            if (tmpwbs.equals("")) {
               tmpwbs = "-1";
            }
            TaskInfoVO tmpvo = new TaskInfoVO();
            tmpvo.mspWbsID = Integer.parseInt(tmpwbs);
            tmpvo.taskID = Integer.parseInt(tasks_ht.get("TASKID").toString());
            tmpvo.taskTypeID = Integer.parseInt(tasks_ht.get("METATYPE").toString());
            tmpvo.tasktypeStr = tasks_ht.get("TASKTYPE").toString();
            bakList.add(tmpvo);
         }

         HashMap rmap = new HashMap();
         int backid = -1;
         ArrayList rlist = new ArrayList();
         // Predecessor links are collected only for usemode "2"; otherwise rmap stays empty and no
         // task gets a PredecessorLinks element.
         if(usemode.equals("2")){
         //关联关系
          sqlBuf = new StringBuffer();
          sqlBuf.append("select pretaskid,posttaskid,taskrelation,bufferdays from tk_taskrelation where relatetype='0' and projectid=");
          sqlBuf.append(projectid).append(" and preprojectid=").append(projectid).append(" and postprojectid=");
          sqlBuf.append(projectid).append(" order by posttaskid");
          Vector vect = dbma.executeQueryVector3(sqlBuf.toString());
          for (int i1 = 0; i1 < vect.size(); i1++) {
        	  Hashtable dtHt = (Hashtable) vect.get(i1);
        	  int cTaskId = Integer.parseInt(dtHt.get("POSTTASKID").toString());
            // Rows arrive ordered by posttaskid, so the relations of each post task are
            // contiguous. When the id changes, the list built so far is stored under the previous
            // id and a new list starts. For example, rows with post ids 5, 5, 7 map 5 to two
            // relations here, and the put after the loop maps 7 to one.
            if (backid != -1 && backid != cTaskId) {
               rmap.put(new Integer(backid), rlist);
               rlist = new ArrayList();
            }
            TkRelationVO relationvo = new TkRelationVO();
            relationvo.pretaskid = Integer.parseInt(dtHt.get("PRETASKID").toString());
            relationvo.posttaskid = cTaskId;
            relationvo.taskrelation = dtHt.get("TASKRELATION").toString();
            relationvo.bufferdays = Double.parseDouble(dtHt.get("BUFFERDAYS").toString());
            rlist.add(relationvo);
            backid = cTaskId;
         }
         // Stores the last group. With no rows, backid is still -1, so -1 maps to an empty list,
         // and a task whose mspwbsid is -1 gets an empty PredecessorLinks element.
         rmap.put(new Integer(backid), rlist);
         }

         //添加Task
         double dayoftime = Double.parseDouble(info.hoursofday);
         //根据项目ID查询项目跟踪类型
         int tracktype = dbma.executeQueryInt("select tracktype from pj_baseinfo where projectid="+projectid);
         HashMap statusMap = new HashMap();
         // Track type 4 loads forecast rows keyed by the task id as text, and the task loop adds
         // the Timesheet elements only for tasks found in this map. NVL turns empty numeric
         // columns into 0, so parseDouble succeeds.
         if (tracktype == 4)
         {
	        sqlBuf = new StringBuffer();
	        sqlBuf.append("select taskid, startdate, finishdate, NVL(worktime, 0) worktime, NVL(remainwork, 0) remainwork, NVL(completepercent, 0) CP from tk_forcast where projectid = ");
	        sqlBuf.append(projectid);
	        Vector vect = dbma.executeQueryVector3(sqlBuf.toString());
	        for (Iterator iterator = vect.iterator(); iterator.hasNext();)
	        {
	        	Hashtable ht = (Hashtable) iterator.next();
	        	TaskInfoVO timevo = new TaskInfoVO();
	        	timevo.actualStartDate = ht.get("STARTDATE").toString();
	        	timevo.planEndDate = ht.get("FINISHDATE").toString();
	        	timevo.actualWorkload = Double.parseDouble(ht.get("WORKTIME").toString());
	        	timevo.forecastWorkload= Double.parseDouble(ht.get("REMAINWORK").toString());
	        	timevo.completePercent = Double.parseDouble(ht.get("CP").toString());
	        	statusMap.put(ht.get("TASKID").toString(), timevo);
	        }
        }
         
         // Writes one Task per row of tasklist. ID is the 1-based position and UID the stored task
         // id, while predecessor links are looked up by mspwbsid.
         for (int j = 0; j < tasklist.size(); j++) {
            TaskInfoVO tvo = (TaskInfoVO)tasklist.get(j);
            TaskInfoVO svo = (TaskInfoVO)bakList.get(j);
            
            Element task = tasks.addElement("Task");
            el = task.addElement("ID");
            el.addText(String.valueOf(j+1));
            el = task.addElement("UID");
            el.addText(String.valueOf(tvo.getTaskID()));
            el = task.addElement("mspwbsid");
            el.addText(String.valueOf(tvo.getMspWbsID()));
            //任务名
            el = task.addElement("Name");
            el.addText(tvo.getTaskName());
            //任务多级wbscode(标识任务)
            el = task.addElement("WBSCode");
            el.addText(tvo.getWbsCode());
            el = task.addElement("Business");
            // Business is the first character of the WBS code; an empty code throws, and the call
            // returns "99".
            el.addText(tvo.getWbsCode().substring(0,1));
            //计划开始时间
            el = task.addElement("PlanStart");
            el.addText(convertToMSPDate(tvo.getPlanStartDate()));
            //计划时间
            el = task.addElement("PlanDuration");
            // Duration is divided by the hours per day parsed from hoursofday, so planDuration 16
            // with hoursofday "8" gives "2.0D". A non-numeric hoursofday has already failed when
            // dayoftime was parsed.
            el.addText(convertToMSPDuration(String.valueOf(tvo.planDuration),dayoftime));
            //计划工作量
            el = task.addElement("PlanWork");
            el.addText(convertToMSPWorkload(String.valueOf(tvo.getPlanWorkload())));
            //实际工作量
            el = task.addElement("ActualWork");
            el.addText(convertToMSPWorkload(String.valueOf(tvo.getActualWorkload())));
            //实际开始时间
            el = task.addElement("ActualStart");
            el.addText(convertToMSPDate(tvo.getActualStartDate()));
            //实际结束时间
            el = task.addElement("ActualFinish");
            el.addText(convertToMSPDate(tvo.getActualEndDate()));
            //是否为里程碑
            el = task.addElement("Milestone");
            el.addText(String.valueOf(tvo.milestoneOrTask));
            //工期类型
            el = task.addElement("TEXT26");
            // TEXT26 carries the metatype from bakList, not a value from tasklist.
            el.addText(String.valueOf(svo.getTaskTypeID()));
                       
            //剩余工作量
            double p = tvo.getCompletePercent();
            double planwork = tvo.getPlanWorkload();
            // Remaining work is the full planned work while the complete percent is 0, and planned
            // minus actual work otherwise. For example, plan 10, actual 2.5 and 40% complete give
            // 7.5, which is rounded half-up to two places and sent as "7.50H".
            if(p!= 0){
               planwork = tvo.getPlanWorkload()-tvo.getActualWorkload();
            }
            BigDecimal   ds= new BigDecimal(planwork).setScale(2, BigDecimal.ROUND_HALF_UP);
            el = task.addElement("RemainingWork");
            el.addText(convertToMSPWorkload(String.valueOf(ds)));
            //完成百分比
            el = task.addElement("PercentComplete");
            // The stored fraction is scaled to a percentage, so 0.25 is sent as "25.0".
            el.addText(String.valueOf(p * 100));
               
            // Relations were grouped by post task id and are matched here against the task's
            // mspwbsid, so the PredecessorUID values are the stored pretaskid numbers.
            ArrayList relationtaskList = (ArrayList)rmap.get(new Integer(tvo.getMspWbsID()));
            if (relationtaskList != null) {
               Element taskRelationList = task.addElement("PredecessorLinks");
               for (int k = 0; k < relationtaskList.size(); k++) {
                  TkRelationVO relationvo = (TkRelationVO)relationtaskList.get(k);
                  Element taskRelation = taskRelationList.addElement("PredecessorLink");
                  el = taskRelation.addElement("PredecessorUID");
                  el.addText(String.valueOf(relationvo.pretaskid));
                  el = taskRelation.addElement("Type");
                  el.addText(String.valueOf(relationvo.taskrelation));
                  el = taskRelation.addElement("LinkLag");
                  el.addText(String.valueOf(relationvo.bufferdays));
               }
            }
            el = task.addElement("Tasktype");
            el.addText(svo.tasktypeStr);
            if (tracktype == 4)
            {
	            // Forecast values of zero or below are sent as empty text. The pattern "#.##"
	            // drops trailing zeros, so 7.5 hours gives "7.5" and a percent of 40 gives "40%".
	            Object obj = statusMap.get(String.valueOf(tvo.getTaskID()));
	            if (obj != null)
	            {
	            	TaskInfoVO timevo = (TaskInfoVO)obj;
	            	el = task.addElement("TimesheetStart");
	            	el.addText(timevo.actualStartDate);
	            	el = task.addElement("TimesheetEnd");
	            	el.addText(timevo.planEndDate);
	            	DecimalFormat df1  =   new DecimalFormat("#.##");
		            el = task.addElement("TimesheetWork");
	            	el.addText(timevo.actualWorkload > 0 ? df1.format(timevo.actualWorkload) : "");
	            	el = task.addElement("TimesheetRemain");
	            	el.addText(timevo.forecastWorkload > 0 ? df1.format(timevo.forecastWorkload) : "");
	            	el = task.addElement("TimesheetCP");
	            	el.addText(timevo.completePercent > 0 ? df1.format(timevo.completePercent) + "%" : "");
	            }
	        }
         }
         
         // Assignments are sent only for projects whose tool type is not TOOL_MSP. Each carries
         // the assignment's mspid as UID, its task id, the resource code, the planned start and
         // finish, the load rate and the budgeted work.
         if(VPWBSFunc.getToolType(dbma, projectid) != VPWBSFunc.TOOL_MSP )
         {
             //任务资源分配
             Element assignments = project.addElement("Assignments");
             ArrayList assList = mspDao.getAssignmentList2(dbma,projectid);
             for(int ii= 0; ii < assList.size(); ii++){
                Element assignment = assignments.addElement("Assignment");
                TkAssignmentVO tkass = (TkAssignmentVO)assList.get(ii);
                // 分配ID
 	            el = assignment.addElement("UID");
 	            el.addText(String.valueOf(tkass.mspid));
 	            // 所属任务ID
 	            el = assignment.addElement("TaskID");
 	            el.addText(String.valueOf(tkass.taskid));             
                el = assignment.addElement("ResourceCode");
                el.addText(String.valueOf(tkass.employeeCode));
                el = assignment.addElement("Finish");
                el.addText(convertToMSPDate(tkass.planenddate));
                el = assignment.addElement("Start");
                el.addText(convertToMSPDate(tkass.planstartdate));
                el = assignment.addElement("Units");
                el.addText(String.valueOf(tkass.loadrate));
                el = assignment.addElement("Work");
                el.addText(String.valueOf(tkass.workinbudget));
             }

         }
         
         //projecttype 子项目标记
         el = project.addElement("projecttype");
         el.setText(String.valueOf(subpro.type));
         //虚拟任务
         if(subpro.type == PROJECTTYPE_PROJECT){
            // A main project gets virtual tasks for its subprojects, and a subproject gets its
            // parent id and start date; other types get neither section.
            syncVirtualTask(projectid).crtXML(project);
         }else if(subpro.type == PROJECTTYPE_SUBPROJECT){
            syncSubProject(subpro).crtXML(project);
         }
      } catch (Exception e) {
         e.printStackTrace();
         log.error(e.getMessage()+"[synchronize]"+e.toString());
         // Returning here skips serialization; the finally block still closes the connection.
         return "99";
      } finally {
         dbma.closeConnection();
      }
      try {
         // Reached only when the try block completed, so doc has been created; a serialization
         // failure is logged and the empty string is returned.
         data = doc.asXML();
      } catch (Exception e) {
         log.error("字符传转换错误："+e.toString());
      }
      return data;
   }
   
   /**
    * Writes one chunk into a file under the mspLocalFile directory, starting at the given byte
    * offset. It returns the empty string on success and "01" on any error. The file is opened in
    * "rws" mode, which creates it if absent and writes content and metadata synchronously.
    */
   public String UploadFileChunkBytes(byte[] b,int offset,String filePath) throws Exception
   {
      try
      {
         String filedir = System.getProperty("mspLocalFile");  
         RandomAccessFile r = new RandomAccessFile(resolveLocalFile(filedir, filePath),"rws");
         try {
            // RandomAccessFile.skipBytes stops at the end of the file, so an offset past the
            // current length writes at the end instead. Chunks must therefore arrive in order, or
            // the file must first be sized with CreateBlankFile.
            r.skipBytes(offset);
            r.write(b);
         } finally {
            r.close();
         }
         r = null;
         System.gc();
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         log.error(ex.getMessage()+"[UploadFileChunkBytes]"+ex.toString());
         return "01";
      }
      return "";
   }
   
   /**
    * Creates or truncates a file under mspLocalFile and fills it with numsize zero bytes, which
    * lets UploadFileChunkBytes write chunks at any offset below numsize. A negative numsize
    * throws, and the method returns "01".
    */
   public String CreateBlankFile(String filename,int numsize) throws Exception{
	   try
	      {
	         String filedir = System.getProperty("mspLocalFile");  
	         FileOutputStream fos=new FileOutputStream(resolveLocalFile(filedir, filename));
	         try {
	            byte buff[]= new byte[numsize];
	            fos.write(buff, 0, numsize);
	         } finally {
	            fos.close();
	         }
	         fos = null;
	         System.gc();
	      }
	      catch(Exception ex)
	      {
	         ex.printStackTrace();
	         log.error(ex.getMessage()+"[CreateBlankFile]"+ex.toString());
	         return "01";
	      }
	      return ""; 
   }
   
   //upload
   public String appendString(String sFileName,String sReserve, String xmlname,String context) {
      // Returns "00" after writing and "99" on any error. The target name is the part of xmlname
      // before the first comma, an underscore, sFileName and ".xml.tmp"; for example, xmlname
      // "15,Plan" and sFileName "u1" give 15_u1.xml.tmp, the file upload later parses. An xmlname
      // without a comma makes substring throw, which returns "99".
      try{
    	  //所传的文件没有上传完成，是没有XML的头部和标签的，故设置本标志符
    	  //当为第一次上传文件时，将原文件覆盖
    	  //否则，将继续在上次上传的文件末端续写代码
          boolean b = true;
          //假如上传的文件开头，有xml头部和标签时，将原文件覆盖，同时，将标志符变为false
          if(context.startsWith("<?xml")){
             b = false;
          }
          
          //定义文件路径
          String filedir = System.getProperty("mspLocalFile");  
          //由项目id和用户名定义上传的文件名
          FileWriter fwriteXML = new FileWriter(resolveLocalFile(filedir, xmlname.substring(0,xmlname.indexOf(","))+"_"+sFileName+".xml.tmp"), b); 
          //通过打印输出流打印数据 
          PrintWriter printerWriterXML = new PrintWriter(fwriteXML); 
          //输入内容
          printerWriterXML.print(context); 
          //将输出流中的数据全部输出 
          printerWriterXML.flush();
          //将输出流的资源进行回收
          printerWriterXML.close();
          fwriteXML.close();
       }catch(Exception e){
    	   e.printStackTrace();
    	   log.error(e.getMessage()+"[appendString]"+e.toString());
    	   return "99";
       }
       return "00";
    }
   
   //将文件名解析为本地文件目录下的文件
   private File resolveLocalFile(String filedir, String name) throws IOException {
      // Appending "f" and taking the parent yields the directory part of filedir, even when
      // filedir ends with a file-name prefix rather than a separator; filedir /base/dir/ gives the
      // base /base/dir. The target is filedir plus name in canonical form, so "../x" becomes
      // /base/x, fails the prefix test and throws IOException, while "15.mpp" resolves to
      // /base/dir/15.mpp and is returned.
      File baseDir = new File(filedir + "f").getAbsoluteFile().getParentFile().getCanonicalFile();
      File target = new File(filedir + name).getCanonicalFile();
      String basePath = baseDir.getPath();
      if (!basePath.endsWith(File.separator)) {
         basePath = basePath + File.separator;
      }
      // The base path is given a trailing separator before the test, so a sibling such as
      // /base/dir2 does not count as inside /base/dir.
      if (!target.getPath().startsWith(basePath)) {
         throw new IOException("File path outside of local directory: " + name);
      }
      return target;
   }
   
   /**
    * 获取项目检出的状态
    */
   public String CheckUser(String sFileName,String sReserve, String xmlname) {
      // Reports whether the project named before the first comma of xmlname is checked out by the
      // logging-in user. It returns "01" for a failed login, "04" when the project is not checked
      // out (flag empty or "0"), "00" when this user holds it with flag "1" or "2", "03" when
      // someone else holds it and "99" on any error.
      String reserve   = "00";
      dbma = new DBManager();
      
      //获得项目ID
      String prjid = xmlname.split(",")[0];
      
      try
      {
        dbma.newConnection();
        if(!checkUser(sFileName, sReserve)){
           dbma.closeConnection();
           return "01";
        }
        //获得用户id
        int usrid = Integer.parseInt(mspusr.getUserID());
        long projectid = Long.parseLong(prjid);
        //获得项目签出状态
        HashMap status = mspDao.getPjCheckOutStatus(dbma, projectid);
        String flag = (String)status.get("flag");
        // userid is parsed before the flag is examined, so a status without a numeric userid
        // throws and returns "99", even for a project that is not checked out.
        int userid = Integer.parseInt((String)status.get("userid"));
        if(flag == null || flag.length() == 0 || flag.equals("0")){
           return "04";
        }else if((flag.equals("1") || flag.equals("2")) && userid == usrid){
           return "00";
        }else{
           return "03";
        }
      } catch (Exception e) {
    	  e.printStackTrace();
         log.error(e.getMessage()+"[CheckUser]"+e.toString());
         return "99";
      } finally {      
        dbma.closeConnection();
      }
   }
   
   
   /**
    * Replaces prjid.mpp with the uploaded prjid_Usrid.mpp.tmp and removes prjid.xml, so download
    * serves the .mpp file afterwards. It returns true unless an exception is thrown, whether or
    * not the temporary file existed.
    */
   private boolean getMPPFile(String filedir,String prjid,String Usrid){
      try {
    	  //删除已有的转换文件
         File f = new File(filedir+prjid+".xml");
         if(f.exists()){
            f.delete();
         }
         
          //将上传的临时文件重命名为mpp文件
          f = new File(filedir + prjid+"_"+Usrid+".mpp.tmp");
          File neoFile = new File(filedir+prjid+".mpp");
          if(neoFile.exists()){
              neoFile.delete();
          }
          if(f.exists()){
          f.renameTo(neoFile);
          }
          return true;
       }catch (Exception e){
          e.printStackTrace();
          log.fatal(e.getMessage());
          return false;
       }
   }
   
   /**
    * Counts the live non-timesheet tasks of the project; upload refuses a non-MSP project with
    * "03" when the count is above zero. On failure the query is logged and an exception carrying
    * only the message is rethrown.
    */
   private int getTaskCount(DBManager dbma2, long prjid) throws Exception {
      int taskCount = 0;
      StringBuffer StringBuffer = new StringBuffer();
       
      StringBuffer.append("SELECT count(taskid) TASKNUM");
      StringBuffer.append(" FROM tk_baseinfo WHERE projectid=").append(prjid);
      StringBuffer.append(" and timesheetflag=0 and delflag=0");
      try {
         Vector vct = dbma2.executeQueryVector3(StringBuffer.toString());
         Hashtable ht = null;
         for (Iterator iterator = vct.iterator(); iterator.hasNext();) {
            ht = (Hashtable) iterator.next();
            taskCount = Integer.parseInt(ht.get("TASKNUM").toString());
         }
      } catch (Exception ex) {
         log.error(StringBuffer.toString());
         log.error(ex.getMessage());
         throw new Exception(ex.getMessage());
      }
      return taskCount;
   }
   
   //创建禁用外部实体的XML解析器
   private SAXReader createSAXReader() throws Exception {
      // Every XML document parsed in this class goes through this reader. The three features turn
      // off resolution of external general entities and external parameter entities, and the
      // loading of external DTDs.
      SAXReader reader = new SAXReader();
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return reader;
   }
   
   //upload
   public String upload(String sFileName,String sReserve, String xmlname) {
      
      // Checks in an MSP-edited project. It parses prjid_sFileName.xml.tmp from the local
      // directory, validates it through getModifyList and applies the diff. It then moves the
      // uploaded .mpp file into place, queues reminders and flag updates, and clears the check-out
      // in one batch. xmlname has the form "projectid,projectname,..." and is split before the try
      // block, so a malformed xmlname throws to the caller instead of returning "99".
      dbma = new DBManager();
      sqllist = new ArrayList();
      String prjid;
      
      //定义文件路径
      String filedir = System.getProperty("mspLocalFile");  
      
      //获得项目ID
      prjid = xmlname.split(",")[0];
      
      //获得项目名称
      String pjName = xmlname.split(",")[1];
        
      //将MSP生成的XML文件存在服务器上
      File f = new File(filedir + prjid+"_"+sFileName+".xml.tmp");
      
      //将项目ID转化成long
      long projectid = Long.parseLong(prjid);
      
      try { 
         dbma.newConnection();
         
         if(!checkUser(sFileName, sReserve)){
            dbma.closeConnection();
            return "01";
         }
         //获得用户id
         int usrid = Integer.parseInt(mspusr.getUserID());
        
         //获得项目签出状态
         HashMap status = mspDao.getPjCheckOutStatus(dbma, projectid);
         // The status map supplies flag, userid and effortmode; userid is parsed at once, so a
         // missing value throws into the "99" path.
         String flag = (String)status.get("flag");
         int userid = Integer.parseInt((String)status.get("userid"));
         // For MSP-managed projects, the uploader must hold the check-out: no flag gives "04", and
         // a flag of "1" or "2" owned by another user gives "03". For other tool types, an upload
         // is accepted only when the project has no check-out flag and no tasks; otherwise the
         // answer is "04" or "03".
         if (VPWBSFunc.getToolType(dbma,projectid) == VPWBSFunc.TOOL_MSP) {
            if(flag == null || flag.length() == 0 || flag.equals("0")){
               return "04";
            }else if((flag.equals("1") || flag.equals("2")) && userid != usrid){
               return "03";
            }
         } else {
            if(flag != null && flag.length() != 0){
               return "04";
            }else{
                if (getTaskCount(dbma, projectid) > 0) return "03";
            }
         }
         
         //获得工时填报模式
         mspDao.CFG_SCH_TRACK_MODE = Integer.parseInt((String)status.get("effortmode"));
         //获得工程类型
         SubProject subpro = getProjectType(projectid);
         //解析所提交的MSP生成的XML
         SAXReader reader = createSAXReader();
         // Parses the temporary XML that appendString wrote for this project and user name.
         Document document = reader.read(f);
         // A subproject validates its resources against its parent's pool; -1 means there is no
         // parent.
         HashMap map = getModifyList(document, projectid, subpro.type == PROJECTTYPE_SUBPROJECT ? subpro.parentprojectid:-1);
         String error = (String)map.get("error");
         // A non-null error goes back to the client unchanged, such as "06|4,E1" from checkRes or
         // "77|..." for forbidden deletions, and nothing is written.
         if(error != null){
            return error;
         }
         // The DAO applies the diff before anything in sqllist runs, so the queued statements act
         // on data it has already changed.
         mspDao.updateMSP(dbma, map,usrid);
         // Returns "10" when moving the .mpp file throws; the DAO update has already run by then.
         if(!getMPPFile(filedir, prjid,sFileName ))
        	 return "10";
        //删除在本地保存的xml文件
         f.delete();
       //更新任务，发提醒信息
         changeTaskMsg(( HashMap) map.get("task"),projectid,pjName,dbma);  //任务等提醒
         //更新资源，发提醒信息，
         changeResourceMsg(( HashMap) map.get("task"),( HashMap) map.get("assignment"),projectid,dbma,(List)map.get("resource"),pjName);  //分配提醒
          //更新关联项目
         if(subpro.type == PROJECTTYPE_PROJECT){
             // A main project queues modifyflag 1 for every subproject listed under UptProjects
             // whose start date has changed.
             setRelateProjectUptStat(document);
         }else if(subpro.type == PROJECTTYPE_SUBPROJECT){
             // A subproject queues its new start date, then flags its parent when the mapped
             // task's end date differs from the subproject's plan end date, which is read again
             // after updateMSP.
             setSubProjectStartDate(document, projectid);
             setRelateProjectUptStat(projectid, subpro.parentprojectid, getProjectType(projectid).planenddate);

         }
         //更新项目
         setProjectNeedUptStat(projectid, MODIFYFLAG_NORMAL);
         //更新项目签入状态
         sqllist.add(mspDao.setPjCheckOutStatus(dbma, projectid, usrid, 0));
         // One batch runs the reminder messages, the flag updates and the check-in that resets the
         // check-out status to 0.
         dbma.executeBatch(sqllist);
      } catch (Exception e) {
         e.printStackTrace();
         log.error(e.getMessage()+"[upload]"+e.toString());
         return "99";
      } finally { 
         dbma.closeConnection();
      }
      // Reached only after a successful batch; the temporary XML was already deleted in the try
      // block, so this removes the file only if that earlier delete left it in place.
      if(f.exists()){  //上传成功，删除传过来的XML文件
          f.delete();
       }    
      dbma.closeConnection();
      return "00";
   }
   
   
   /**
    * Without a login check, lists each live non-timesheet task of the project in sequence order,
    * with its mspwbsid as UID, its task id as TEXT20 and its metatype as TEXT26. getTaskModifyList
    * later reads TEXT20 back to pair uploaded tasks with stored ones. Errors give the empty
    * string, and an xmlname without a comma after position 0 queries project -1 and returns an
    * empty Tasks element.
    */
   public String downloadTaskText20(String xmlname) {
	   String data        = "";
	      dbma = new DBManager();
	      DocumentFactory df = DocumentFactory.getInstance();
	      Document doc       = null;
	      StringBuffer sql = new StringBuffer();
	      try {
	         dbma.newConnection();     
	         
	         long projectid = -1;
	         if(xmlname.indexOf(",") > 0){
	        	 projectid = Long.parseLong(xmlname.substring(0, xmlname.indexOf(",")));
	         }
	         
	         doc = df.createDocument();
	         Element el = null;
	         Element root          = df.createElement("Project");
	         doc.setRootElement(root);
	         Element taskEl = root.addElement("Tasks");
	            
	      	  //添加Task
	           ArrayList bakList = new ArrayList();
	           //声明查询条件
	           sql.append("select taskid, mspwbsid, metatype ");
	           sql.append(" from tk_baseinfo where timesheetflag=0 and delflag = 0");
	           sql.append(" and projectid = ").append(projectid).append("  order by sequencekey");     
	           Vector vectask = dbma.executeQueryVector3(sql.toString());
	           //循环所有任务
	           for (int j = 0; j < vectask.size(); j++) {
	              Hashtable tasks_ht = (Hashtable)vectask.get(j);
	              String tmpwbs = tasks_ht.get("MSPWBSID").toString();
	              // An empty mspwbsid is sent as UID -1.
	              if (tmpwbs.equals("")) {
	                 tmpwbs = "-1";
	              }
	              TaskInfoVO tmpvo = new TaskInfoVO();
	              tmpvo.mspWbsID = Integer.parseInt(tmpwbs);
	              tmpvo.taskID = Integer.parseInt(tasks_ht.get("TASKID").toString());
	              tmpvo.taskTypeID = Integer.parseInt(tasks_ht.get("METATYPE").toString());
	              bakList.add(tmpvo);
	           }


	           for (int j = 0; j < bakList.size(); j++) {
	              TaskInfoVO svo = (TaskInfoVO)bakList.get(j);
	              
	              Element task = taskEl.addElement("Task");
	              el = task.addElement("UID");
	              el.addText(String.valueOf(svo.getMspWbsID()));
	              el = task.addElement("TEXT20");
	              el.addText(String.valueOf(svo.getTaskID()));
	              el = task.addElement("TEXT26");
	              el.addText(String.valueOf(svo.getTaskTypeID()));
		            }

	      } catch (Exception e) {
	         e.printStackTrace();
	         log.error(sql.toString());
	         log.error(e.getMessage()+"[downloadTaskText20]"+e.toString());
	         return "";
	      } finally {
	         dbma.closeConnection();
	      }
	      try {
	         data = doc.asXML();
	      } catch (Exception e) {
	         log.error("字符传转换错误[downloadTaskText20]："+e.toString());
	      }
	      return data;
   }
   
   /**
    * Handles check-out and file lookup for the client. It returns "01" for a failed login, "88"
    * when the project is in a workflow, "12" for a non-MSP project ("98" in preview), "03 " plus
    * the holder's name when another user holds the check-out, "09" when neither file exists and
    * "99" on error. The "98" cases are described below. Otherwise it returns the mspFile prefix
    * followed by the project id and ".xml" or ".mpp".
    */
   public String download(String sFileName,String sReserve, String xmlname,String mode) {
      
      dbma       = new DBManager();
      String   fileURL     = "";
      String   fileName  ="";
      String   suffix ="";
      sqllist   = new ArrayList();
      try {
         dbma.newConnection();
         
         if(!checkUser(sFileName, sReserve)){
            dbma.closeConnection();
            return "01";
         }
         
         //获得用户id
         int usrid = Integer.parseInt(mspusr.getUserID());
         //获得项目ID
         long projectid = Long.parseLong(xmlname.substring(0, xmlname.indexOf(",")));
         //get check out status and user
         HashMap status = mspDao.getPjCheckOutStatus(dbma, projectid);
         String flag = (String)status.get("flag");
         int userid = Integer.parseInt((String)status.get("userid"));
         
         //watch the project is in proc or not
         
         if(WBSCtlMgr.isInFlow(dbma,projectid)) return "88";  //The Project is in proc,can't download now.
         
         
         if (VPWBSFunc.getToolType(dbma,projectid) != VPWBSFunc.TOOL_MSP) {
            if (!mode.equals("preview")) {
                return "12";  //非MSP管理的项目不提供下载
            } else {
               return "98";
            }
         }         
         
         // With no check-out flag, a normal download records status 2 for this user and returns
         // "98" without looking for a file; a preview changes nothing.
         if(flag == null || flag.length() == 0){
            if (mode.equals("preview")) {
	            return "98";
             }else {
               sqllist.add(mspDao.setPjCheckOutStatus(dbma, projectid, usrid, 2));
               dbma.executeBatch(sqllist);
               return "98";
            }
         }else if(flag.equals("2")){
            // Flag "2" also returns "98", both for its holder and for a preview; only another
            // user's normal download is refused.
            if (mode.equals("preview")) {
               return "98";
            } else {
               if(userid != usrid){
                  return "03 "+(String)status.get("username");
               }else{
                  return "98";
               }
            }
         } 
         // Flag "1" held by another user blocks a normal download. A preview proceeds, and so does
         // any flag value other than "1" and "2", such as "0"; these fall through to the file
         // lookup, and a normal download then sets the status to 1.
         if(flag.equals("1") && (!mode.equals("preview")) && userid != usrid){
            return "03 "+(String)status.get("username");
         }
         fileURL = System.getProperty("mspFile");
         fileName = String.valueOf(projectid);
         //定义文件路径
         String filedir = System.getProperty("mspLocalFile");  
         //查看是否存在XML或MPP文件
         File f = new File(filedir+fileName+".xml");
         // The .xml file takes precedence over the .mpp file; when project 15 has both 15.xml and
         // 15.mpp, the result ends in "15.xml".
         if(f.exists()){
         	suffix = ".xml"; 
         }else{
            f = new File(filedir+fileName+".mpp");
            if(f.exists()){
            	suffix = ".mpp";
            }else{
               return "09";  //there is no mpp file
            }
         }
         // Only a normal download records status 1 for this user; a preview leaves the check-out
         // untouched.
         if (!mode.equals("preview")) {
	         sqllist.add(mspDao.setPjCheckOutStatus(dbma, projectid, usrid, 1));
	         dbma.executeBatch(sqllist);
         }
      } catch (Exception e) {
         e.printStackTrace();
         log.error(e.getMessage()+"[download]"+e.toString());
         return "99";
      } finally {
         dbma.closeConnection();
      }
      return fileURL+fileName+suffix;
   }
   
   /**
    * Same as the three-argument form with usemode "1".
    */
   public String getProjectList(String usr,String pwd) {
      return getProjectList(usr, pwd, "1");
   }
   
   public String getProjectList(String usr,String pwd, String usemode) {
      // usemode is parsed before the try block, so a non-numeric value throws to the caller
      // instead of returning "99". The number becomes the access level of every permission check
      // below.
      final int tempTaskFlag = Integer.parseInt(usemode);
      String data        = "";
      StringBuffer sql    = new StringBuffer();
      dbma = new DBManager();
      try {
         dbma.newConnection();
         
         if(!checkUser(usr, pwd)){
            dbma.closeConnection();
            return "01";
         }
         //获得用户的id
         int usrid = Integer.parseInt(mspusr.getUserID());
         List prjlist = new ArrayList();
         
         //定义权限判断过滤类
         AccessChecker ac = AccessChecker.getInstance();
         ac.setDBM(dbma);
         //获得用户的所有权限值
         ArrayList pjlist1 = ac.getAllCol(dbma,usrid, "project",true);
         //权限类的列表
         ProjectVO vov;
         
         //项目权限组件与状态ID的Map对照表
         HashMap pjComIdStatMap = new HashMap();
         sql = new StringBuffer();
         sql.append("select componentid, componentname, parentcomponentid from org_functioncomponent where delflag = 0");
         sql.append(" and (parentcomponentid=");
         sql.append(308).append(" or parentcomponentid=").append(415);
         sql.append(" or parentcomponentid=").append(1015).append(")");
         Vector vect = dbma.executeQueryVector3(sql.toString());
         // Builds keys from the component name, "_TYPE" and a type code chosen by the parent
         // component: 308 maps to 0, 415 to 1 and 1015 to 4. A component named S under 415 is thus
         // stored as "S_TYPE1". Projects later look up their status name with their own type, and
         // subprojects with type 1.
         for (int i = 0; i < vect.size(); i++) {
            Hashtable ht = (Hashtable)vect.get(i);
            String parentCID = (String)ht.get("PARENTCOMPONENTID");
            int localType= -1;
            if (parentCID.equals("308")) {
               localType = 0;
            } else if (parentCID.equals("415")) {
               localType = 1;
            } else if (parentCID.equals("1015")) {
               localType = 4;  //ZPBIZ
            }
            //组件名称，类型
            pjComIdStatMap.put((String)ht.get("COMPONENTNAME") + "_TYPE" + localType, (String)ht.get("COMPONENTID"));
         }
         
         
         sql = new StringBuffer();
         HashMap hdcpMap = new HashMap();
         // Collects status ids with flag 2 for object 1; a subproject whose parent currently has
         // one of these statuses is left out of the list.
         sql.append("select statid from workprocess_stat where delflag = 0 and flag=2");
         sql.append(" and objectid=").append(1);
         vect = dbma.executeQueryVector3(sql.toString());
         for (int i = 0; i < vect.size(); i++) {
            Hashtable ht = (Hashtable)vect.get(i);
            hdcpMap.put((String)ht.get("STATID"),(String)ht.get("STATID"));
         }
         //组织Sql语句
         sql = new StringBuffer();
         //获得项目ID、项目名称、功能ID
         sql.append("select projectid, parentprojectid, projectname, type, projectcode,");
         // Besides id, parent, name, type and code, each row carries functionid and pfunctionid, a
         // workprocess_access domain among 40201 and 100201 for the project's or the parent's type
         // and status. It also carries the status names of both and the parent's status id. Rows
         // of type 0, with pptype other than 0, or whose current status has flag 2 are excluded.
         sql.append("(select domainid from workprocess_access ws where ws.accesstype = 1 and ws.flag >= 1 and ws.objectid = pj.type and ws.accessid = pj.currentstatus and ws.domainid in (");
         sql.append(40201).append(", ").append(100201).append(")) functionid, ");
         sql.append("(select domainid from workprocess_access ws where ws.accesstype = 1 and ws.flag >= 1 and ws.objectid = (select type from pj_baseinfo p where p.projectid = pj.parentprojectid) and ws.accessid = (select currentstatus from pj_baseinfo p where p.projectid = pj.parentprojectid) and ws.domainid in (");
         sql.append(40201).append(", ").append(100201).append(")) pfunctionid, ");
         sql.append("(select statname from workprocess_stat cp where cp.objectid = pj.type and cp.delflag = 0 and cp.statid=pj.currentstatus) componentid, ");
         sql.append("NVL((select currentstatus from pj_baseinfo where projectid = pj.parentprojectid),'') PSTATUSID,");
         sql.append("(select statname from workprocess_stat cp where cp.objectid = (select type from pj_baseinfo where projectid = pj.parentprojectid) and cp.delflag = 0 and cp.statid=(select currentstatus from pj_baseinfo where projectid = pj.parentprojectid)) pcomponentid");
         sql.append(" from pj_baseinfo pj where (isopitem=0 or isopitem=1) and type <> ").append(0).append(" and delflag = 0");
         sql.append(" and pptype=0");
         
         //已被批复的无效项目不显示
         sql.append(" and currentstatus not in (select statid from workprocess_stat ps where ");
         sql.append(" ps.delflag = 0 and ps.flag=2");
         sql.append(" and ps.objectid = pj.type");
         sql.append(")");
         sql.append(" order by projectname");
        
         vect = dbma.executeQueryVector3(sql.toString());
         //循环所有项目
         for (int i = 0; i < vect.size(); i++) {
            // Projects outside the ids returned by getAllCol are skipped; a project that passes
            // this filter must still pass the per-project permission check further down.
            Hashtable ht = (Hashtable)vect.get(i);
            //获得项目ID			
            Long tmppjid = new Long((String)ht.get("PROJECTID"));
            //获得项目类型
            int tmptype = Integer.parseInt((String)ht.get("TYPE"));
            //判断该用户是否对该项目有访问权限
            if (pjlist1.contains(tmppjid)) {
               //判断访问类
               vov = new ProjectVO();
               //设置projectid
               vov.projectid = tmppjid;
               //设置项目名称
               vov.projectname = (String)ht.get("PROJECTNAME");
               vov.projectcode = (String)ht.get("PROJECTCODE");
               //设置pjtype
               vov.type = tmptype;
               // Subprojects (type 3) take their status from the parent. They are skipped when the
               // parent's status is in hdcpMap or has no name, and otherwise use the component id
               // keyed by the parent's status name with type 1. Other types use their own status
               // name and type, and an unmatched key gives currentstatus -1.
               if (vov.type == 3) {
                  if(hdcpMap.containsKey((String)ht.get("PSTATUSID"))){  //‘已被批复无效’的项目的子项目不显示
                     continue;
                  }
                  if (((String)ht.get("PCOMPONENTID")).length() == 0){
                     continue;
                  }
                  Object statid = pjComIdStatMap.get((String)ht.get("PCOMPONENTID") + "_TYPE" + 1);
                  if (statid != null) {
                      vov.currentstatus = Integer.parseInt((String)statid);
                   }else{
                      vov.currentstatus = -1;
                   }
               } else {
                  if (((String)ht.get("COMPONENTID")).length() == 0){
                     continue;
                  }
                  Object statid = pjComIdStatMap.get((String)ht.get("COMPONENTID") + "_TYPE" + vov.type);
                  if (statid != null) {
                      vov.currentstatus = Integer.parseInt((String)statid);
                   }else{
                      vov.currentstatus = -1;
                   }
                 
               }
               // Non-subprojects also need a functionid, that is, a matching workprocess_access
               // row for their type and status.
               if(vov.type!=3 && ((String)ht.get("FUNCTIONID")).length() == 0) continue;
               
               prjlist.add(vov);
               
            }
         }
         //拼接有权限的项目
         StringBuffer dataBuf = new StringBuffer();
         //为视图类的判断传递参数
         for (int i = 0; i < prjlist.size(); i++) {
            vov = (ProjectVO)prjlist.get(i);
            // Function component 40201 is checked by default, 100201 for type 4 and 90201 for
            // subprojects. Non-subprojects are also checked against their status component, and
            // both items use the access level tempTaskFlag.
            int functionid = 40201;
            if (vov.type == 4) {
               functionid = 100201;
            } else if (vov.type == 3) {
               functionid = 90201;
            }
            
            //项目权限资源集合
            HashMap hashmap = new HashMap();
            //保存项目的id
            hashmap.put("project", new Long(vov.projectid));
            
            ArrayList collist = new ArrayList();
            FunctionListItem flistitem_1= new FunctionListItem();
            flistitem_1.setAccessLevel(tempTaskFlag);
            flistitem_1.setComponentID(functionid);
            collist.add(flistitem_1);
            
            if(vov.type != 3){
               FunctionListItem flistitem_2 = new FunctionListItem();
               flistitem_2.setAccessLevel(tempTaskFlag);
               flistitem_2.setComponentID(vov.currentstatus);
               collist.add(flistitem_2);
            }
            // Permitted projects are written as "id,name,code" and separated by "|", giving for
            // example "15,Alpha,A01|16,Beta,B02". The trailing separator is removed below, and a
            // user with no permitted project gets the empty string.
            if(ac.isPermit(usrid, collist, hashmap)){	
                  //将项目ID、名称拼接起来			
                  dataBuf.append(vov.projectid).append(",").append(vov.projectname).append(",").append(vov.projectcode);
                  dataBuf.append("|");
            }
         }
         data = dataBuf.toString();
         if(data.lastIndexOf("|") >= 0){
            data = data.substring(0, data.lastIndexOf("|"));
         }
      } catch (Exception e) {
         e.printStackTrace();
         log.error(sql.toString());
         log.fatal("getProjectList:"+e.getMessage());
         return "99";
      } finally {
         dbma.closeConnection();
      }
      return data;
   }
   
   /**
    * Returns true and stores the user in mspusr when LoginDAO.login returns normally. Any
    * exception from the login call is logged and gives false, leaving mspusr unchanged. dbma must
    * already hold an open connection.
    */
   private boolean checkUser(String usr,String pwd){
      try{
    	 //判断用户名和密码的有效性
         mspusr = (new LoginDAO()).login(dbma,usr,pwd,"");
         return true;
      }catch (Exception e){
         e.printStackTrace();
         log.fatal("CheckUserAndPwd:"+e.getMessage());
         return false;
      }     
   }
   
   private HashMap getModifyList(Document doc,long pjid,long parentpjid) throws Exception
   {
	   // Runs the diff with DeftaskFlag false, so the add and delete lists are kept.
	   return getModifyList(doc, pjid, parentpjid, false);
   }
   
   private HashMap getModifyList(Document doc,long pjid,long parentpjid, boolean DeftaskFlag) throws Exception
   {  
      // When validation fails, the result holds only "error". Otherwise it holds projectid,
      // project, calendar, task (with add, update, uptid and del), pretask, resource, assignment
      // and timephaseddata. Any exception is logged and rethrown with just its message.
      HashMap hash = new HashMap();
      Element root  = doc.getRootElement();
      try
      {
        int toolFlag = VPWBSFunc.getToolType(dbma,pjid);
         //检验资源
        List reslist = ((Element)root.selectNodes("Resources").get(0)).elements();
        List asslist = ((Element)root.selectNodes("Assignments").get(0)).elements();
        // Resources are checked against the project pool only for MSP-managed projects.
        if (toolFlag == VPWBSFunc.TOOL_MSP) {
           String error = checkRes(reslist,asslist,pjid,parentpjid);
       
           if(error.length() > 0){
	           hash.put("error", error);
	           return hash;
           }
        }
         //项目
         hash.put("projectid",String.valueOf(pjid));
         hash.put("project",getPjModifyList(root));
         
           
         if (toolFlag == VPWBSFunc.TOOL_MSP) {
    	 //日历
         String calendarUID = root.selectSingleNode("CalendarUID").getText();
         // The calendar whose UID equals CalendarUID is stored; when none matches, the key is
         // absent.
         List callist = ((Element)root.selectNodes("Calendars").get(0)).elements();
         for (int i = 0; i < callist.size(); i++)
         {
            Element element = (Element)callist.get(i);
            if (element.selectSingleNode("UID").getText().equals(calendarUID))
            {
               hash.put("calendar",element);
               break;
            }
         }      
         } else {
        	 String calendarUID = root.selectSingleNode("CalendarUID").getText();
             List callist = ((Element)root.selectNodes("Calendars").get(0)).elements();
             for (int i = 0; i < callist.size(); i++)
             {
                Element element = (Element)callist.get(i);
                if (element.selectSingleNode("UID").getText().equals(calendarUID))
                {
                   hash.put("calendar",element);
                   break;
                }
             }    
         }
         //前置任务
         List all_tklist = ((Element)root.selectNodes("Tasks").get(0)).elements();
         ArrayList tklist = new ArrayList();
         ArrayList pretklist = new ArrayList();
         // Every task, the UID "0" row included, goes into tklist, but only the others with
         // predecessor links go into pretklist. MSP tool documents carry PredecessorLink directly
         // under the task. Other documents wrap the links in PredecessorLinks, which every
         // non-zero task must then contain, or the parse fails on a null node.
         for (int i = 0; i < all_tklist.size(); i++)
         {
            Element element = (Element)all_tklist.get(i);
            if(!element.selectSingleNode("UID").getText().equals("0")){
               if (toolFlag == VPWBSFunc.TOOL_MSP) {
	               if(element.selectSingleNode("PredecessorLink") != null){
	                  pretklist.add(element);
	               }
               } else {
                   List predecessorlist = element.selectSingleNode("PredecessorLinks").selectNodes("PredecessorLink");
                   if (predecessorlist.size() > 0){
                 	  pretklist.add(element);
                   }                   
               }
               tklist.add(element);
            }else{
               tklist.add(element);
            }
         }
         //任务
         ArrayList mspWbsIdList = new ArrayList();
         // mspWbsIdList is passed in empty with this call and then handed to getTaskModifyList as
         // the stored ids that TEXT20 is matched against.
         ArrayList mspTaskUIDList = mspDao.getTaskUIDList(dbma,pjid,mspWbsIdList);
         for(int i = 0; i < tklist.size(); i++){
            
            
            // The first task at outline level 0 is removed before the diff, and the loop stops
            // there. The document must contain such a task, since the checks below read the task
            // map unconditionally.
            if(((Element)tklist.get(i)).selectSingleNode("OutlineLevel").getText().equals("0")){
               tklist.remove(i);
               HashMap hashmap = getTaskModifyList(tklist,mspTaskUIDList,mspWbsIdList);
               // Partial mode keeps only the updates by replacing add and del with empty lists.
               if (DeftaskFlag)
               {
	                hashmap.remove("del");
	                hashmap.remove("add");
	                hashmap.put("del", new ArrayList());
	                hashmap.put("add", new ArrayList());
               }
               hash.put("task",hashmap);
               break;
            }
         }
         //判断多级wbs编码是否有删除
         List codeList = (WBSCtlMgr.getForbidDelete(dbma, pjid,(ArrayList)(( HashMap) hash.get("task")).get("del")));
         // Undeletable tasks yield "77|code|code" for MSP tools. For other tools the error is
         // three spaces, a message and the "|"-joined codes, with the message localized unless the
         // bundle is null or zh_CN.
         if(codeList.size() >0 ){
            StringBuffer buf = new StringBuffer();
            if (toolFlag == VPWBSFunc.TOOL_MSP) {
            	buf.append("77");
             } else {
            	String errMsg = "   以下任务不可删除：";
            	if(SystemConfig.getBundle() != null && !SystemConfig.getBundle().equals("zh_CN"))
            	{
            		errMsg = SystemConfig.getMsg("MSG_UNDEL");
        		}
            	buf.append("   ").append(errMsg);
             }
            for (int i = 0; i < codeList.size(); i++)
            {
               buf.append("|").append((String)codeList.get(i));
            }
            hash.put("error", buf.toString());
            return hash;
         }
         //判断是否更改了任务 实际开始时间
         List wrongList = (WBSCtlMgr.getForbidUptTask(dbma,pjid,(ArrayList)(( HashMap) hash.get("task")).get("update")));
         // Uses the same shape with "79" for tasks whose actual times may change only through the
         // workflow.
         if(wrongList.size() >0 ){
            StringBuffer buf = new StringBuffer();
            if (toolFlag == VPWBSFunc.TOOL_MSP) {
            	buf.append("79");
            	for (int i = 0; i < wrongList.size(); i++)
            	{
            		buf.append("|").append((String)wrongList.get(i));
            	}
            } else {
            	String errMsg = "   以下任务通过流程控制，不可直接修改实际时间：";
            	if(SystemConfig.getBundle() != null && !SystemConfig.getBundle().equals("zh_CN"))
                {
            		errMsg = SystemConfig.getMsg("MSG_UNUPTED");
        		}
            	buf.append("   ").append(errMsg);
	            for (int i = 0; i < wrongList.size(); i++)
	            {
	            	buf.append("|").append((String)wrongList.get(i));
	            }            	
            }
            hash.put("error", buf.toString());
            return hash;
         }
         //判断是否更改了任务名称
         wrongList = (WBSCtlMgr.getForbidUptTaskName(dbma,pjid,(ArrayList)(( HashMap) hash.get("task")).get("update")));
         // Uses the same shape with "80" for tasks whose names may not change.
         if(wrongList.size() >0 ){
            StringBuffer buf = new StringBuffer();
            if (toolFlag == VPWBSFunc.TOOL_MSP) {
            	buf.append("80");
            	for (int i = 0; i < wrongList.size(); i++)
            	{
            		buf.append("|").append((String)wrongList.get(i));
            	}
            } else {
            	String errMsg = "   以下任务不可修改任务名称：";
            	if(SystemConfig.getBundle() != null && !SystemConfig.getBundle().equals("zh_CN"))
                {
            		errMsg = SystemConfig.getMsg("MSG_UNNAME");
        		}
            	buf.append("   ").append(errMsg);
	            for (int i = 0; i < wrongList.size(); i++)
	            {
	            	buf.append("|").append((String)wrongList.get(i));
	            }            	
            }
            hash.put("error", buf.toString());
            return hash;
         }
         //前置任务
         ArrayList alltklist = mspDao.getPreTaskList(dbma,pjid);
         // Predecessor links are compared with the stored relations; the two variants differ only
         // in where the links sit inside the task element.
         if(toolFlag == VPWBSFunc.TOOL_MSP)
         {
         hash.put("pretask", getPreTaskModifyList(pjid,pretklist,alltklist));
         } else {
        	 hash.put("pretask", getPreTaskModifyList2(pjid,pretklist,alltklist));
         } 
         
          
         //资源
         hash.put("resource",reslist);
         //Assignment
         ArrayList alllist = mspDao.getAssignmentkList(dbma,pjid);
         if(toolFlag == VPWBSFunc.TOOL_MSP)
         {
         hash.put("assignment",getResModifyList(asslist,alllist));
         } else {
        	// MSP tools match assignments by UID. Other tools match them by "TaskUID_USERID",
        	// against getAssignmentkList2 in normal mode, or against getAssignmentkList3, given
        	// the task diff, once partTask is 1.
        	if(partTask==0)
        	{
        	 ArrayList alllist2 = mspDao.getAssignmentkList2(dbma,pjid);
        	 hash.put("assignment",getResModifyList2(asslist,alllist2));
        	}
        	else
        	{
        		ArrayList alllist2 = mspDao.getAssignmentkList3(dbma,pjid,(( HashMap) hash.get("task")));
           	 	hash.put("assignment",getResModifyList2(asslist,alllist2));
        	}
         }
         
         ArrayList tbllist = new ArrayList();
         //时间线
         
         SystemInfo info = new SystemInfo();
     	 ParameterManager paramManager = ParameterManager.getInstance();
         SystemPara para = (SystemPara) paramManager.getPara("SystemPara");
         List allValue = para.getAllValue();
         int yy = 0;
         for(yy = 0;yy < allValue.size(); yy++){
	           info = (SystemInfo)allValue.get(yy);
	     }
         // Timephased rows are passed on only when the last SystemPara entry has mspmode "3" and
         // the document has a TimephasedDatas element; otherwise an empty list is stored.
         if (info.mspmode.equals("3") && root.selectNodes("TimephasedDatas").size() > 0){
          List tbllist2 = ((Element)root.selectNodes("TimephasedDatas").get(0)).elements();
          for(int i = 0; i < tbllist2.size(); i++)
           {
              tbllist.add((Element)tbllist2.get(i));
           }            
         }
         hash.put("timephaseddata",tbllist);
         
       
      }catch (Exception e){
    	  log.error(e.getMessage());
         e.printStackTrace();
         throw new Exception(e.getMessage());
      }
      return hash;
   }
   
   /**
    * Returns true if any resource request lists an assignment whose employee code equals
    * parentcode. The break leaves only the inner loop, and the result stays true once set.
    */
   private boolean hasProjectAssign(ArrayList resobj,String parentcode){
      boolean rt = false;
      for(int i = 0; i < resobj.size(); i++){
         ProjectResRequestVO vo = (ProjectResRequestVO)resobj.get(i);
         ArrayList tmplist = vo.reslist;
         for(int k = 0; k < tmplist.size(); k++){
            ProjectResAssignmentVO tmpvo = (ProjectResAssignmentVO)vo.reslist.get(k);
            if(tmpvo.employeecode.equals(parentcode)){
               rt = true;
               break;
            }
         }
      }
      return rt;
   }
   
   /**
    * Collects the distinct ResourceUID values of all assignment elements, so checkRes can tell
    * which resources are actually assigned to tasks.
    */
   private HashSet getTaskAssignList(List asslist){
      HashSet list = new HashSet();
      for(int i = 0; i < asslist.size(); i++){
         Element el = (Element)asslist.get(i);
         String uid = el.selectSingleNode("ResourceUID").getText();
         if(!list.contains(uid)){
            list.add(uid);
         }
      }
      return list;
   }
   
   /**
    * Flags resources that the client lists and assigns to tasks but that match no assignment in
    * the project pool, which is the parent's pool when parentpjid is above 0. UID 0, empty codes
    * and codes starting with vp_vr_ are skipped. The result is empty when nothing is flagged,
    * otherwise "06" followed by "|uid,code" per resource, such as "06|4,E1|9,E7".
    */
   private String checkRes(List reslist,List asslist,long pjid,long parentpjid) throws Exception{
      StringBuffer str = new StringBuffer();
      long prjid = pjid;
      if (parentpjid > 0) prjid = parentpjid;
      ProjectResourceDAO dao = new ProjectResourceDAO(dbma);
      ArrayList resobj = dao.getResList(prjid);
      
      //取得任务中的资源
      HashSet taskAssignList = getTaskAssignList(asslist);
      
      for(int i = 0; i < reslist.size(); i++){
         Element el = (Element)reslist.get(i);
         String uid = el.selectSingleNode("UID").getText();
         if(uid.equals("0")){
            continue;
         }
         String mspCode = "";
         if(el.selectSingleNode("Code")!=null)
         {	
        	 mspCode = el.selectSingleNode("Code").getText();
         }
         int usrid = 0;
         if(mspCode.length() >0 && !mspCode.startsWith("vp_vr_")){
            if(!hasProjectAssign(resobj,mspCode)){
               if(taskAssignList.contains(uid)){
                  if (str.length() == 0) str.append("06");
                  str.append("|");
                  str.append(uid + ","+ mspCode);
               }
            }
         }
      }
      return str.toString();
   }
   
   /**
    * Only the project FinishDate is taken, stored as planenddate; a document without FinishDate
    * throws.
    */
   private HashMap getPjModifyList(Element element)
   {
      HashMap hash = new HashMap(1);  
      hash.put("planenddate",element.selectSingleNode("FinishDate").getText());  
      return hash;
   }
   
   /**
    * Pairs uploaded tasks with stored ones. wbslist and uidlist are copies of two parallel stored
    * lists, and entries are removed from both at the same index, so they stay aligned. A task
    * whose TEXT20 is in wbslist is an update; otherwise a UID unknown to the stored list is an
    * add, and a UID still unpaired is an update by UID. Whatever remains in wbslist is deleted.
    */
   private HashMap getTaskModifyList(List tklist,ArrayList mspTaskUIDList,ArrayList mspWbsIdList)
   {
      ArrayList alist = new ArrayList();
      ArrayList ulist = new ArrayList();
      ArrayList utlist = new ArrayList();
      ArrayList wbslist = (ArrayList)mspWbsIdList.clone();
      ArrayList uidlist = (ArrayList)mspTaskUIDList.clone();
      HashMap hash = new HashMap();
      for(int i = 0; i < tklist.size(); i++){
         Element el = (Element)tklist.get(i);
         String uid = el.selectSingleNode("UID").getText();
         //获得任务列表
         String taskid = el.selectSingleNode("TEXT20")==null?null:el.selectSingleNode("TEXT20").getText();
         // For example, with stored ids 10, 11, 12 and UIDs 1, 2, 3, a task with TEXT20 "11"
         // updates 11, a task with UID "5" and no TEXT20 is added, and 10 and 12 remain as
         // deletions. A missing TEXT20 gives null, which matches no string entry.
         int taskindex = wbslist.indexOf(taskid);
         if(taskindex < 0){
            if(mspTaskUIDList.indexOf(uid) < 0){
               alist.add(el);
            }else{
               int uid_index = uidlist.indexOf(uid);
               // A known UID that an earlier task has already paired finds no entry here, so that
               // task is neither added nor updated.
               if(uid_index >= 0){
                  ulist.add(el);
                  utlist.add(wbslist.get(uid_index));
                  wbslist.remove(uid_index);
                  uidlist.remove(uid_index);
               }
            }
         }else{
            ulist.add(el);
            utlist.add(wbslist.get(taskindex));
            wbslist.remove(taskindex);
            uidlist.remove(taskindex);
         }
      }   
      
      hash.put("add",alist);
      hash.put("update",ulist);
      hash.put("uptid",utlist);
      hash.put("del",wbslist);
      return hash;
   }
   
   private HashMap getResModifyList(List reslist,ArrayList mspCodeList)
   {
      ArrayList alist = new ArrayList();
      ArrayList ulist = new ArrayList();
      ArrayList codelist = (ArrayList)mspCodeList.clone();
      HashMap hash = new HashMap();
      for(int i = 0; i < reslist.size(); i++){
         Element el = (Element)reslist.get(i);
         // Each match consumes one stored UID, so a second element with the same UID is treated as
         // new; stored UIDs left unmatched become deletions.
         int n = codelist.indexOf(el.selectSingleNode("UID").getText());
         if(n < 0){
            alist.add(el);
         }else{
            ulist.add(el);
            codelist.remove(n);
         }
      }   
      
      hash.put("add",alist);
      hash.put("update",ulist);
      hash.put("del",codelist);
      return hash;
   }
   

   
   private HashMap getResModifyList2(List reslist,ArrayList mspCodeList)
   {
      ArrayList alist = new ArrayList();
      ArrayList ulist = new ArrayList();
      ArrayList codelist = (ArrayList)mspCodeList.clone();
      HashMap hash = new HashMap();
      for(int i = 0; i < reslist.size(); i++){
         Element el = (Element)reslist.get(i);
         // The key is the task UID, "_" and the user id, such as "12_305"; each element must have
         // both TaskUID and USERID children.
         int n = codelist.indexOf(el.selectSingleNode("TaskUID").getText()+"_"+el.selectSingleNode("USERID").getText());
         if(n < 0){
            alist.add(el);
         }else{
            ulist.add(el);
            codelist.remove(n);
         }
      }   
      
      hash.put("add",alist);
      hash.put("update",ulist);
      hash.put("del",codelist);
      return hash;
   }

   
   /**
    * Turns client predecessor links into update statements for existing relations and value
    * fragments for new ones, and leaves the stored relations that no link matched as the delete
    * list.
    */
   private HashMap getPreTaskModifyList(long projectid,ArrayList pretklist,ArrayList alltklist)
   {
      HashMap hash = new HashMap();
      ArrayList alist = new ArrayList(0);
      ArrayList ulist = new ArrayList(0);
      ArrayList tmplist = (ArrayList)alltklist.clone();
      for(int i = 0; i < pretklist.size(); i++){
         Element el = (Element)pretklist.get(i);
         String postwbsid = el.selectSingleNode("UID").getText();
         List list = el.selectNodes("PredecessorLink");
         // The post task UID must parse as a number, or NumberFormatException aborts the whole
         // diff.
         postwbsid = sqlNumber(postwbsid);
         for(int n = 0; n < list.size(); n++){
            boolean flag = false;
            Element ela = sqlSafeLink((Element)list.get(n));
            String prewbsid = ela.selectSingleNode("PredecessorUID").getText();
            for(int j = 0; j < tmplist.size(); j++){
               TkRelationVO vo = (TkRelationVO)tmplist.get(j);
               String pwbsid = String.valueOf(vo.posttaskid);
               String prwbsid = String.valueOf(vo.pretaskid); 
               // Matching compares text with the stored ids, so "7" matches a stored 7 while "07"
               // does not.
               if(postwbsid.equals(pwbsid) && prewbsid.equals(prwbsid)){
                  //更新pretask
                  StringBuffer str = new StringBuffer();
                  str.append("update tk_taskrelation set taskrelation='").append(ela.selectSingleNode("Type").getText()).append("'");
                  str.append(",bufferdays=").append(ela.selectSingleNode("LinkLag").getText());
                  str.append(" where relatetype='0' and projectid='");
                  str.append(projectid).append("' and preprojectid='").append(projectid).append("' and postprojectid='").append(projectid);
                  str.append("' and pretaskid=").append(prewbsid).append(" and posttaskid=").append(postwbsid);
                  ulist.add(str);
                  // Removing the matched relation keeps it off the delete list and stops a second
                  // link with the same pair from updating it again; that second link is then
                  // treated as new.
                  tmplist.remove(j);
                  flag = true;
                  break;
               }
            }                
            if(!flag){
               // A new relation becomes a value fragment; for project 15, predecessor 3, successor
               // 7, type 1 and lag 0 it reads 15,3,15,7,15,'1',0, then the converted fixed base
               // date and a closing parenthesis.
               StringBuffer str = new StringBuffer();
               str.append(projectid).append(",").append(prewbsid).append(",").append(projectid).append(",");
               str.append(postwbsid).append(",").append(projectid).append(",");
               str.append("'").append(ela.selectSingleNode("Type").getText()).append("',");
               str.append(ela.selectSingleNode("LinkLag").getText()).append(",");
               str.append(DateUtil.convertDate("1900-01-01 00:00:00") + ")");
               alist.add(str);
            }
         }
      }            
      
      hash.put("add",alist);
      hash.put("update",ulist);
      hash.put("del",tmplist);
      return hash;
   }
   
   private HashMap getPreTaskModifyList2(long projectid,ArrayList pretklist,ArrayList alltklist)
   {
      HashMap hash = new HashMap();
      ArrayList alist = new ArrayList(0);
      ArrayList ulist = new ArrayList(0);
      ArrayList tmplist = (ArrayList)alltklist.clone();
      for(int i = 0; i < pretklist.size(); i++){
         Element el = (Element)pretklist.get(i);
         String postwbsid = el.selectSingleNode("UID").getText();
         // Links are read from the PredecessorLinks wrapper; apart from that, this matches
         // getPreTaskModifyList step for step.
         List list = el.selectSingleNode("PredecessorLinks").selectNodes("PredecessorLink");
         postwbsid = sqlNumber(postwbsid);
         for(int n = 0; n < list.size(); n++){
            boolean flag = false;
            Element ela = sqlSafeLink((Element)list.get(n));
            String prewbsid = ela.selectSingleNode("PredecessorUID").getText();
            for(int j = 0; j < tmplist.size(); j++){
               TkRelationVO vo = (TkRelationVO)tmplist.get(j);
               String pwbsid = String.valueOf(vo.posttaskid);
               String prwbsid = String.valueOf(vo.pretaskid); 
               if(postwbsid.equals(pwbsid) && prewbsid.equals(prwbsid)){
                  //更新pretask
                  StringBuffer str = new StringBuffer();
                  str.append("update tk_taskrelation set taskrelation='").append(ela.selectSingleNode("Type").getText()).append("'");
                  str.append(",bufferdays=").append(ela.selectSingleNode("LinkLag").getText());
                  str.append(" where relatetype='0' and projectid='");
                  str.append(projectid).append("' and preprojectid='").append(projectid).append("' and postprojectid='").append(projectid);
                  str.append("' and pretaskid=").append(prewbsid).append(" and posttaskid=").append(postwbsid);
                  ulist.add(str);
                  tmplist.remove(j);
                  flag = true;
                  break;
               }
            }                
            if(!flag){
               StringBuffer str = new StringBuffer();
               str.append(projectid).append(",").append(prewbsid).append(",").append(projectid).append(",");
               str.append(postwbsid).append(",").append(projectid).append(",");
               str.append("'").append(ela.selectSingleNode("Type").getText()).append("',");
               str.append(ela.selectSingleNode("LinkLag").getText()).append(",");
               str.append(DateUtil.convertDate("1900-01-01 00:00:00") + ")");
               alist.add(str);
            }
         }
      }            
      
      hash.put("add",alist);
      hash.put("update",ulist);
      hash.put("del",tmplist);
      return hash;
   }
   
   //复制前置任务链接，并校验其中用于SQL的文本
   private Element sqlSafeLink(Element link)
   {
      // Works on a copy, so the uploaded document keeps its original text.
      Element copy = link.createCopy();
      Element type = (Element)copy.selectSingleNode("Type");
      // Single quotes in Type are doubled, so a'b becomes a''b, because the callers place Type
      // inside quotes in the statements they build.
      type.setText(type.getText().replaceAll("'", "''"));
      // The return values are discarded; these calls matter only because sqlNumber throws for lag
      // or predecessor text that is not numeric.
      sqlNumber(copy.selectSingleNode("LinkLag").getText());
      sqlNumber(copy.selectSingleNode("PredecessorUID").getText());
      return copy;
   }
   
   //校验数值文本
   private String sqlNumber(String value)
   {
      // The BigDecimal constructor throws NumberFormatException for text that is not a decimal
      // number, such as "" or "3x"; valid text such as "-2.5" is returned unchanged.
      new BigDecimal(value);
      return value;
   }
   
   private String convertToMSPWorkload(String value)
   {
      // For example, "7.5" becomes "7.5H".
      return value+"H";
   }
   
   private String convertToMSPDuration(String value,double dayoftime)
   {
      double d = 0;
      // For example, "16.0" with 8 hours a day gives 2.0 and then "2.0D"; a zero divisor makes the
      // number Infinity or NaN.
      d = Double.parseDouble(value)/dayoftime;
      String   mspUnit = "";
      
      return d+"D";
   }
   
   private String convertToMSPDate(String value)
   {
      // The position of "." is taken before the space becomes "T", and that replacement keeps the
      // length, so yyyy-MM-dd HH:mm:ss.f turns into yyyy-MM-ddTHH:mm:ss. Text without "." is only
      // converted, and an empty string stays empty.
      int n = value.indexOf(".");
      String str = value.replace(' ','T');
      if(n>=0){
         str = str.substring(0, n);
      }
      return str;
   }
   
   //需要重新导出mpp标志更改
   private void setProjectNeedUptStat(long pjid,int flag) throws Exception
   {
      StringBuffer sql = new StringBuffer();
      sql.append("update pj_baseinfo set modifyflag = ");
      sql.append(flag).append(" where projectid = ").append(pjid);
      // Only queues the statement; pj_baseinfo changes when the caller runs executeBatch.
      sqllist.add(sql.toString());
   }
   //更新相关项目
   private void setRelateProjectUptStat(Document doc) throws Exception
   {
       // Without UptProjects, nothing is queued. Otherwise the stored plan start of every live
       // subproject is loaded. Each listed project with a non-empty Projectid is flagged with
       // modifyflag 1 when its substartdate attribute, after DateUtil conversion, differs from the
       // stored date, ignoring case.
       Element root = (Element)doc.getRootElement().selectSingleNode("UptProjects");
       if (root == null) return;
       HashMap mp = new HashMap();
       StringBuffer SQL = new StringBuffer();
       SQL.append("select projectid, planstartdate from pj_baseinfo where delflag = 0 ");
       SQL.append(" and type = ").append(PROJECTTYPE_SUBPROJECT);
       Vector vect = dbma.executeQueryVector3(SQL.toString());
       Hashtable ht = null;
       for (Iterator iterator = vect.iterator(); iterator.hasNext();) {
           ht = (Hashtable) iterator.next();
           String strTmp = ht.get("PLANSTARTDATE").toString();
           mp.put(ht.get("PROJECTID").toString(), strTmp);
       }
       
       //选择其下的所有子节点
       List pjlist = root.elements();
       for(int i = 0; i < pjlist.size(); i++){
          Element el = (Element)pjlist.get(i);
          // An empty Projectid becomes 0, which the test below skips.
          long pjid = Long.parseLong(el.attribute("Projectid").getValue().length()>0?el.attribute("Projectid").getValue():"0");
          //如果时间有变化，修改标志置一
          if (pjid != 0 && !DateUtil.convertStringToString(el.attribute("substartdate").getValue()).equalsIgnoreCase(
        		  DateUtil.convertStringToString((String)mp.get(String.valueOf(pjid))))){
             setProjectNeedUptStat(pjid, MODIFYFLAG_CHANGE);
          }
       }
       ht = null;
       mp = null;
       SQL = null;
       vect = null;
   }
   //设置子项目开始日期
   private void setSubProjectStartDate(Document doc, long projectid) throws Exception
   {
       // Each "T" in the StartDate text is replaced by a space before DateUtil.convertDate. The
       // update touches only live rows of type 3 with this id.
       Element root = (Element)doc.getRootElement().selectSingleNode("StartDate");
       if (root == null) return;
       StringBuffer SQL = new StringBuffer();
       SQL.append("update pj_baseinfo set planstartdate = ");
       SQL.append(DateUtil.convertDate(root.getText().replaceAll("T", " ")));
       SQL.append(" where delflag = 0 ");
       SQL.append(" and projectid = ").append(projectid);
       SQL.append(" and type = ").append(PROJECTTYPE_SUBPROJECT);
       sqllist.add(SQL.toString());
       root = null;
       SQL = null;
   }
   //更新相关项目
   private void setRelateProjectUptStat(long subprojectid,long parentid,String planenddate) throws Exception
   {
       // Looks up the parent's type 1 tasks linked to this subproject and flags the parent for
       // every one whose planned end differs from planenddate, ignoring case. Several differing
       // rows queue the same update several times.
       StringBuffer SQL = new StringBuffer();
       SQL.append("select planenddate from tk_baseinfo where delflag = 0 ");
       SQL.append(" and projectid = ").append(parentid);
       SQL.append(" and tasktypeid = ").append(1);//子项目映射任务
       SQL.append(" and relatesubprojectid = ").append(subprojectid);
       Vector vect = dbma.executeQueryVector3(SQL.toString());
       Hashtable ht = null;
       for (Iterator iterator = vect.iterator(); iterator.hasNext();) {
           ht = (Hashtable) iterator.next();
           String oldenddate = ht.get("planenddate".toUpperCase()).toString();
           if(!planenddate.equalsIgnoreCase(oldenddate)){
              setProjectNeedUptStat(parentid, MODIFYFLAG_CHANGE);
           }           
       }
       SQL =null;
       ht = null;
       vect = null;
   }
   //获得工程类型
   private SubProject getProjectType(long pjid) throws Exception
   {
       // Returns defaults when no live row exists: type 0, which matches neither project constant,
       // and null text fields. With more than one row, the last wins. parentprojectid is parsed as
       // an int.
       StringBuffer SQL = new StringBuffer();
       SQL.append("select type, parentprojectid, planstartdate, planenddate, projectname from pj_baseinfo where delflag = 0");
       SQL.append(" and projectid = ");
       SQL.append(pjid);
       SubProject vo = new SubProject();
       Vector vect = dbma.executeQueryVector3(SQL.toString());
       Hashtable tmpHash = null;
       for (Iterator iterator = vect.iterator(); iterator.hasNext();) {
           tmpHash = (Hashtable) iterator.next();
           vo.type = Integer.parseInt(tmpHash.get("TYPE").toString());
           vo.parentprojectid = Integer.parseInt(tmpHash.get("PARENTPROJECTID").toString());
           vo.projectid = pjid;
           vo.planstartdate = tmpHash.get("PLANSTARTDATE").toString();
           vo.planenddate = tmpHash.get("PLANENDDATE").toString();
           vo.projectname = tmpHash.get("PROJECTNAME").toString();
       }
       return vo;
   }
   //子项目
   private ArrayList getSubProject(long pid) throws Exception
   {
       StringBuffer SQL = new StringBuffer();
       SQL.append("select projectid, projectname, planstartdate, planenddate ");
       SQL.append(", actualstartdate, actualenddate ");
       // planwork and actualwork sum the top-level (parenttaskid 0) tasks of tasktypeid 0 and
       // divide by 60, so a total of 480 gives 8.0; NVL makes a project with no tasks report 0.
       // The ordering by projectid is what syncVirtualTask relies on.
       SQL.append(", NVL((select sum(planworkload)/60 from tk_baseinfo where projectid = a.projectid and delflag = 0 and tasktypeid = 0 and parenttaskid = 0), 0) planwork");
       SQL.append(", NVL((select sum(actualworkload)/60 from tk_baseinfo where projectid = a.projectid and delflag = 0 and tasktypeid = ");
       SQL.append(0).append("  and parenttaskid = 0), 0) actualwork");
       SQL.append(" from pj_baseinfo a where type = ");
       SQL.append(PROJECTTYPE_SUBPROJECT);
       SQL.append(" and delflag = 0");
       SQL.append(" and parentprojectid = ");
       SQL.append(pid);
       SQL.append(" order by projectid");
       ArrayList list = new ArrayList();
       Vector vect = dbma.executeQueryVector3(SQL.toString());
       Hashtable tmpHash = null;
       for (Iterator iterator = vect.iterator(); iterator.hasNext();) {
           tmpHash = (Hashtable) iterator.next();
           SubProject vo = new SubProject();
           vo.projectid = Long.parseLong(tmpHash.get("projectid".toUpperCase()).toString());
           vo.projectname = tmpHash.get("projectname".toUpperCase()).toString();
           vo.type = PROJECTTYPE_SUBPROJECT;
           vo.parentprojectid = pid;
           vo.planstartdate = tmpHash.get("planstartdate".toUpperCase()).toString();
           vo.planenddate = tmpHash.get("planenddate".toUpperCase()).toString();
           vo.actualstartdate = tmpHash.get("actualstartdate".toUpperCase()).toString();
           vo.actualenddate = tmpHash.get("actualenddate".toUpperCase()).toString();
           vo.planwork = Double.parseDouble(tmpHash.get("planwork".toUpperCase()).toString());
           vo.actualwork = Double.parseDouble(tmpHash.get("actualwork".toUpperCase()).toString());
           
           list.add(vo);
       }
       return list;
   }
   //虚拟任务
   private ArrayList getVirtualTask(long pid) throws Exception
   {
       StringBuffer SQL = new StringBuffer();
       SQL.append("select taskid, relatesubprojectid, mspwbsid from tk_baseinfo where tasktypeid = ");
       SQL.append(1).append(" and delflag = 0");
       SQL.append(" and projectid = ");
       SQL.append(pid);
       // Ordered by relatesubprojectid, so syncVirtualTask can merge it with the subproject list;
       // an empty mspwbsid would make parseInt throw.
       SQL.append(" order by relatesubprojectid");
       ArrayList list = new ArrayList();
       Vector vect = dbma.executeQueryVector3(SQL.toString());
       Hashtable tmpHash = null;
       for (Iterator iterator = vect.iterator(); iterator.hasNext();) {
           tmpHash = (Hashtable) iterator.next();
           VirtualTask vo = new VirtualTask();
           vo.taskid = Long.parseLong(tmpHash.get("taskid".toUpperCase()).toString());
           vo.relatesubprojectid = Long.parseLong(tmpHash.get("relatesubprojectid".toUpperCase()).toString());
           vo.mspwbsid = Integer.parseInt(tmpHash.get("mspwbsid".toUpperCase()).toString());
           list.add(vo);
       }
       return list;
   }
   //同步虚拟任务
   private VTaskXML syncVirtualTask(long pid) throws Exception
   {
       // Merges two lists sorted by subproject id, with vi walking the virtual tasks. A task
       // linked to a smaller id is deleted, a larger id means the subproject needs a new task, and
       // an equal id is an update that copies the task id. For example, subprojects 5 and 7 with
       // tasks linked to 3, 7 and 9 give: 3 deleted, 5 added, 7 updated, and 9 deleted by the
       // final loop.
       VTaskXML vtaskXML = new VTaskXML();
       ArrayList plist = getSubProject(pid);//子项目信息
       ArrayList vlist = getVirtualTask(pid);//于子项目相关的虚拟任务信息
       int vi = 0;
       for(int i = 0; i < plist.size(); i++){
          SubProject sub = (SubProject)plist.get(i);
          if(vi < vlist.size()){
              for(int j = vi; j < vlist.size(); j++){
                 VirtualTask vt = (VirtualTask)vlist.get(j);
                 if(vt.relatesubprojectid < sub.projectid){//删除
                    vtaskXML.delTask.add(vt);
                    vi++;
                    //剩余虚拟任务已处理完，子项目需增加
                    if(vi >= vlist.size()){
                       // When the deletion has just used up the last task, the current subproject
                       // is added here, because the inner loop ends without reaching the add
                       // branch.
                       vtaskXML.addTask.add(sub);
                    }
                 }else if(vt.relatesubprojectid > sub.projectid){//增加
                    vtaskXML.addTask.add(sub);
                    break;
                 }else{//只更新
                    sub.taskid = vt.taskid;
                    vtaskXML.uptTask.add(sub);
                    vi++;
                    break;
                 }
              }
           }else{
              vtaskXML.addTask.add(sub);
           }
       }
       // Tasks left over after all subprojects are linked to ids that match no live subproject, so
       // they are deleted.
       for(int i = vi; i < vlist.size(); i++){
           VirtualTask vt = (VirtualTask)vlist.get(i);
           vtaskXML.delTask.add(vt);
        }    
       return vtaskXML;
   }
   
   //同步sub project基本信息
   private SubPXML syncSubProject(SubProject sub) throws Exception
   {
       // The start date defaults to the subproject's own plan start and is replaced by the plan
       // start of the parent's task linked to it; with several linked tasks, the last row wins.
       SubPXML subpXML = new SubPXML();
       subpXML.parentpid = sub.parentprojectid;
       subpXML.startdate = sub.planstartdate;
       StringBuffer SQL = new StringBuffer();
       SQL.append("select planstartdate, planenddate from tk_baseinfo where delflag = 0");
       SQL.append(" and projectid = ").append(sub.parentprojectid);
       SQL.append(" and relatesubprojectid = ").append(sub.projectid);
       Vector vect = dbma.executeQueryVector3(SQL.toString());
       Hashtable tmpHash = null;
       for (Iterator iterator = vect.iterator(); iterator.hasNext();) {
           tmpHash = (Hashtable) iterator.next();
           subpXML.startdate = tmpHash.get("planstartdate".toUpperCase()).toString();
       }
       SQL = null;
       tmpHash = null;
       vect = null;
       return subpXML;
   }
   
   /**
    * Queues reminders for an applied task diff. Nothing happens when the largest isuse over titles
    * 38, 63 and 64 is 0, or when the add and update lists are both empty.
    */
   private void changeTaskMsg(HashMap updateTaskList,long pjid,
		   String pjno,DBManager dbma) throws Exception{
	   if(dbma.executeQueryInt("select max(isuse) from cfg_msgschedule where title='38' or title='63' or title='64'") == 0){
		   return;
	   }
	   String conn = "";
	   //发送数据
	   List addTaskList = (ArrayList)updateTaskList.get("add");
	   List uptTaskList = (ArrayList)updateTaskList.get("update");
	   if(addTaskList.isEmpty() && uptTaskList.isEmpty()){
		   return ;
	   }
	   
	   String msgg = "增加的任务：";
	   // Added tasks are appended to the prefix as ";outline|name|start|finish". The entry that
	   // makes the text 1024 characters or longer is dropped, together with all later ones.
	   for(int i = 0;i < addTaskList.size();i++){
		   String orimsggg = msgg;
		   Element e1 = (Element)addTaskList.get(i);
			 conn = ";"+
			 (e1.selectSingleNode("OutlineNumber")).getText()+"|"+
			 (e1.selectSingleNode("Name")).getText()+"|"+
			 (e1.selectSingleNode("Start")).getText()+"|"+
			 (e1.selectSingleNode("Finish")).getText();
			 msgg = msgg + conn;
			 if(msgg.length() >= 1024){
				 msgg = orimsggg;
				 break;
			 }
	   }
	   //发送提醒

	   ArrayList maplist = getMapList(dbma);
	   

	   // Only updated milestones (Milestone "1") trigger sendTaskMsg, which receives the task's
	   // TEXT20, planned start, actual start and name.
	   for(int i = 0;i < uptTaskList.size();i++)
	   {
		   Element e1 = (Element)uptTaskList.get(i);
		   String ee1 = (e1.selectSingleNode("Milestone")).getText();
		   if(ee1 == null || !ee1.equals("1"))
		   {
			   continue;
		   }
		   String tpretaskid = (e1.selectSingleNode("TEXT20")).getText();
		   String pln1 = (e1.selectSingleNode("Start")).getText();
		   String aln1 = (e1.selectSingleNode("ActualStart")).getText();
		   String tptn = (e1.selectSingleNode("Name")).getText();
		   sendTaskMsg(dbma,tpretaskid, pln1, tptn, aln1, maplist, pjid,pjno);
	   }
	   
	   // The title 38 message is queued only when tasks were added; the milestone reminders above
	   // do not depend on it.
	   if(addTaskList.isEmpty()){
		   return;
	   }
	   //消息
       Hashtable hash = new Hashtable();
       
	   hash.put("归属业务对象", pjno);
	   hash.put("任务变动列表",msgg);
	   SystemMsgManager msgm = new SystemMsgManager();
       List sql = msgm.addSystemMsg(dbma,0,"进度",38,0,pjid,0,0,"0",hash);
       sqllist.addAll(sql);
   }
   
   /**
    * Each wbs_map row becomes "prewbsid,preprojectid_postwbsid,postprojectid", such as
    * "21,4_8,15"; sendTaskMsg splits on "_" and matches the second half.
    */
   public ArrayList getMapList(DBManager dbma) throws Exception{
	      StringBuffer sql = new StringBuffer();
	      sql.append(" select * from wbs_map where (postwbstype = 13 or postwbstype = 3) and prewbstype = 3");
	      Iterator it = dbma.executeQueryVector3(sql.toString()).iterator();
	      ArrayList maplist = new ArrayList();
	      while(it.hasNext()){
	    	 Hashtable ht = (Hashtable)it.next();
	    	 String pwbsid = (String)ht.get("POSTWBSID");
	    	 String ppid = (String)ht.get("POSTPROJECTID");
	    	 String prwbsid = (String)ht.get("PREWBSID");
	    	 String prppid = (String)ht.get("PREPROJECTID");
	    	 String conn = prwbsid+","+prppid+"_"+pwbsid+","+ppid;
	    	 maplist.add(conn);
	      }
	      return maplist;
	   }
   
   /**
    * Queues milestone reminders into sqllist. With an actual start date, it sends type 63 carrying
    * that date; otherwise type 64 carrying the planned date. Each branch notifies relatetype '2'
    * successors, then successors in other projects through other relation types, then tasks
    * reached through wbs_map. In the planned-date branch, the first two groups are limited to
    * successors whose stored plan start is before pln.
    */
   public void sendTaskMsg(DBManager dbma,String tpretaskid,String pln,
			   String tptn,String aln,ArrayList maplist,long pjid,String pjno)throws Exception{
	   
	   if(sqllist == null){ 
		   sqllist = new ArrayList();
	   }

	   // A null task id, planned date or name returns without queuing anything.
	   if(tpretaskid == null || pln == null || tptn == null){
		   return;
	   }
	   // Quotes in the task id are doubled because the id is placed inside quoted SQL text below.
	   tpretaskid = tpretaskid.replaceAll("'", "''");
	   if(aln != null && !aln.equals("")){
		 //有里程碑的实际时间，把所有fs前置的后置任务都放入hash。把消息发送消息
		   StringBuffer sql = new StringBuffer();
		   sql.append(" select posttaskid,postprojectid from tk_taskrelation a where pretaskid='"+tpretaskid+"'"
				   +" and preprojectid='"+pjid+"' and relatetype='2'");
		   Vector vt = dbma.executeQueryVector3(sql.toString());
		   
		   Iterator it = vt.iterator();
		   //所有fs
		   while(it.hasNext()){
			   Hashtable ht = (Hashtable)it.next();
			   String ppowi = (String)ht.get("POSTTASKID");
			   String ppoppi = (String)ht.get("POSTPROJECTID");
			   Hashtable mg = new Hashtable();
			   mg.put("归属业务对象",pjno);
			   mg.put("里程碑",tptn);
			   mg.put("里程碑实际日期",aln);
			   SystemMsgManager msgm = new SystemMsgManager();
		       List sql0 = msgm.addSystemMsg(dbma,0,"进度",63,Long.parseLong(ppowi),Long.parseLong(ppoppi),0,0,"0",mg);
		       sqllist.addAll(sql0);
		   }
		   //所有非fs  非本项目
		   StringBuffer sql1 = new StringBuffer();
		   sql1.append(" select posttaskid,postprojectid from tk_taskrelation a where pretaskid='"+tpretaskid+"'"
				   +" and preprojectid='"+pjid+"' and relatetype<>'2' and postprojectid<>'"+pjid+"'");
		   Vector vt1 = dbma.executeQueryVector3(sql1.toString());
		   
		   Iterator it1 = vt1.iterator();
		   while(it1.hasNext()){
			   Hashtable ht = (Hashtable)it1.next();
			   String ppowi = (String)ht.get("POSTTASKID");
			   String ppoppi = (String)ht.get("POSTPROJECTID");
			   Hashtable mg = new Hashtable();
			   mg.put("归属业务对象",pjno);
			   mg.put("里程碑",tptn);
			   mg.put("里程碑实际日期",aln);
			   SystemMsgManager msgm = new SystemMsgManager();
		       List sql0 = msgm.addSystemMsg(dbma,0,"进度",63,Long.parseLong(ppowi),Long.parseLong(ppoppi),0,0,"0",mg,21);
		       sqllist.addAll(sql0);
		   }
		   //map
		   HashSet pown = new HashSet();
		   // Runs a breadth-first walk. The frontier starts as "task,project", and every map entry
		   // whose second half is in the frontier gets a message for its first half, which then
		   // joins the next frontier. For example, frontier "7,15" and entry "21,4_7,15" notify
		   // task 21 of project 4, and the next round looks for entries ending in "21,4". The walk
		   // stops when a round matches nothing.
		   pown.add(tpretaskid+","+pjid);
		   HashSet nexsl = new HashSet();
		   while(!pown.isEmpty()){
			   for(int i = 0;i < maplist.size();i++){
				   String mapp = (String)maplist.get(i);
				   String[] mapsl = mapp.split("_");
				   if(pown.contains(mapsl[1])){ 
					   //内部任务
					   String[] powsl = mapsl[0].split(",");
					   String ppowi = powsl[0];
					   String ppoppi = powsl[1];
					   //消息
					   Hashtable mg = new Hashtable();
					   mg.put("归属业务对象",pjno);
					   mg.put("里程碑",tptn);
					   mg.put("里程碑实际日期",aln);
					   SystemMsgManager msgm = new SystemMsgManager();
				       List sql0 = msgm.addSystemMsg(dbma,0,"进度",63,Long.parseLong(ppowi),Long.parseLong(ppoppi),0,0,"0",mg);
				       sqllist.addAll(sql0);
					   nexsl.add(mapsl[0]);
				   }
			   }
			   pown.clear();
			   pown.addAll(nexsl);
			   nexsl.clear();
		   }
	   }
	   else{
		   //无里程碑的实际时间
		   StringBuffer sql = new StringBuffer();
		   sql.append(" select posttaskid,postprojectid from tk_taskrelation a,pj_phase b where a.posttaskid=b.phaseid"
				   + " and a.postprojectid=b.projectid"+" and pretaskid='"+tpretaskid+"'"
				   +" and preprojectid='"+pjid+"' and relatetype='2' and b.planstartdate<"+DateUtil.convertDate(pln));
		   Vector vt = dbma.executeQueryVector3(sql.toString());
		   
		   Iterator it = vt.iterator();
		   //所有fs
		   while(it.hasNext()){
			   Hashtable ht = (Hashtable)it.next();
			   String ppowi = (String)ht.get("POSTTASKID");
			   String ppoppi = (String)ht.get("POSTPROJECTID");
			   Hashtable mg = new Hashtable();
			   mg.put("归属业务对象",pjno);
			   mg.put("里程碑",tptn);
			   mg.put("里程碑计划日期",pln);
			   SystemMsgManager msgm = new SystemMsgManager();
			   List sql0 = msgm.addSystemMsg(dbma,0,"进度",64,Long.parseLong(ppowi),Long.parseLong(ppoppi),0,0,"0",mg);
			   sqllist.addAll(sql0);
			   
			   
		   }
		   //所有非fs  非本项目
		   StringBuffer sql1 = new StringBuffer();
		   sql1.append(" select posttaskid,postprojectid from tk_taskrelation a, tk_baseinfo b "
				   +" where b.projectid = a.postprojectid and b.taskid = a.posttaskid and pretaskid='"+tpretaskid+"'"
				   +" and preprojectid='"+pjid+"' and relatetype<>'2' and postprojectid<>'"+pjid+"' and b.planstartdate<"+DateUtil.convertDate(pln));
		   Vector vt1 = dbma.executeQueryVector3(sql1.toString());
		   
		   Iterator it1 = vt1.iterator();
		   while(it1.hasNext()){
			   Hashtable ht = (Hashtable)it1.next();
			   String ppowi = (String)ht.get("POSTTASKID");
			   String ppoppi = (String)ht.get("POSTPROJECTID");
			   Hashtable mg = new Hashtable();
			   mg.put("归属业务对象",pjno);
			   mg.put("里程碑",tptn);
			   mg.put("里程碑计划日期",pln);
			   SystemMsgManager msgm = new SystemMsgManager();
			   List sql0 = msgm.addSystemMsg(dbma,0,"进度",64,Long.parseLong(ppowi),Long.parseLong(ppoppi),0,0,"0",mg,21);
			   sqllist.addAll(sql0);
			   
			   
		   }
		   //maplist
		   HashSet pownTn = new HashSet();
		   // Same walk as in the actual-date branch, sending type 64 with the planned date.
		   pownTn.add(tpretaskid+","+pjid);
		   HashSet nexsl = new HashSet();
		   while(!pownTn.isEmpty()){
			   for(int i = 0;i < maplist.size();i++){
				   String mapp = (String)maplist.get(i);
				   String[] mapsl = mapp.split("_");
				   if(pownTn.contains(mapsl[1])){ 
					   //内部任务
					   String[] powsl = mapsl[0].split(",");
					   String ppowi = powsl[0];
					   String ppoppi = powsl[1];
					   //消息
					   Hashtable mg = new Hashtable();
					   mg.put("归属业务对象",pjno);
					   mg.put("里程碑",tptn);
					   mg.put("里程碑计划日期",pln);
					   SystemMsgManager msgm = new SystemMsgManager();
					   List sql0 = msgm.addSystemMsg(dbma,0,"进度",64,Long.parseLong(ppowi),Long.parseLong(ppoppi),0,0,"0",mg);
					   sqllist.addAll(sql0);				   
					   nexsl.add(mapsl[0]);
				   }
			   }
			   pownTn.clear();
			   pownTn.addAll(nexsl);
			   nexsl.clear();
		   }
	   }
	   
   }
   //发送任务分配提醒
   private void changeResourceMsg(HashMap updateTaskListH, 
		   HashMap updateAssListH, long pjid, 
		   DBManager dbma, List resList, String pjno) throws Exception{
	  //判断设置
	   if(dbma.executeQueryInt("select isuse from cfg_msgschedule where title='54'") == 0){
		   return;
	   }
	   // Only newly added assignments produce reminders, and only when the task they point to was
	   // also newly added; the isuse check for title 54 above skips all of this when it is 0.
	   ArrayList updateAssList = (ArrayList)updateAssListH.get("add");
	   ArrayList updateAssList2 = new ArrayList();
	   updateAssList2.addAll(updateAssList);
	   if(updateAssList.isEmpty()){
		   return;
	   }
	   
	   Vector vt1 = dbma.executeQueryVector3("select userid,employeecode from org_userinfo where delflag = 0");
	   
	   Hashtable mspu = new Hashtable();
	   // Maps MSP resource UIDs to user ids by comparing each resource's Code with the employee
	   // codes. Resources without a Code, or whose code matches no user, are left out, and their
	   // assignments are skipped below.
	   for(int i = 0;i < resList.size();i++){
		   Element ue = (Element)resList.get(i);
		   String uid = (ue.selectSingleNode("UID")).getText();
		   String mspcode = ue.selectSingleNode("Code") == null ? null : (ue.selectSingleNode("Code")).getText();
		   if(uid == null || mspcode == null){
			   continue;
		   }
		   Iterator it1 = vt1.iterator();
		   while(it1.hasNext()){
			   Hashtable ht = (Hashtable)it1.next();
			   String dbuid = (String)ht.get("USERID");
			   if(((String)ht.get("EMPLOYEECODE")).equals(mspcode)){
				   mspu.put(uid, dbuid);
				   break;
			   }
		   }
	   }
	   //发送数据
	   ArrayList updateTaskList = (ArrayList)updateTaskListH.get("add");
	   ArrayList updateTaskList2 = new ArrayList();
	   updateTaskList2.addAll(updateTaskList);
	   HashMap tasks = new HashMap();
	   
	   for(int i = 0;i < updateTaskList2.size();i++){	   
		   Element e1 = (Element)updateTaskList2.get(i);
		   tasks.put((e1.selectSingleNode("UID")).getText(), e1);
	   }
	   
		   //group
	   ArrayList totalGroup = new ArrayList();
	   
		   for(int i = 0;i < updateAssList2.size();i++){
			   Element e = (Element)updateAssList2.get(i);
			   //添加判断 此任务是否已添加在updateTaskList里
			   Element te = null;
			   String text_userid = null,text_task = null,text_start = null,text_finish = null;;
			   text_userid = (String)mspu.get((e.selectSingleNode("ResourceUID")).getText());
			   if(text_userid == null){
				   continue;
			   }
			   te = (Element)tasks.get((e.selectSingleNode("TaskUID")).getText());
			   if(te == null){
				   continue;
			   }
			   text_task = (te.selectSingleNode("Name")).getText();
			   text_start = (te.selectSingleNode("Start")).getText();
			   text_finish = (te.selectSingleNode("Finish")).getText();
			   // Adds one entry per qualifying assignment, in the form userid|name|start|finish.
			   totalGroup.add(text_userid + "|" + text_task + "|" +text_start + "|" + text_finish);

		   }
		   
		   // Groups entries by user: later entries for the same user are appended after ";" and
		   // removed, with j-- offsetting the shift. If the text would reach 1024 characters, the
		   // last append is undone and scanning stops, leaving the rest for later groups. For
		   // example, u1|A, u2|B and u1|C give one message for u1 with A;C and one for u2 with B.
		   for(int i = 0;i < totalGroup.size();i++){
			   String tlele = (String)totalGroup.get(i);
			   String udid = tlele.substring(0,tlele.indexOf("|"));
			   String tsk = tlele.substring(tlele.indexOf("|")+1);
			   for(int j = i+1;j < totalGroup.size();j++){
				   String orgtsk = tsk;
				   String tleg = (String)totalGroup.get(j);
				   if(udid.equals(tleg.substring(0,tleg.indexOf("|")))){
					   tsk = tsk + ";" + tleg.substring(tleg.indexOf("|")+1);
					   if(tsk.length() >= 1024){
						   tsk = orgtsk;
						   break;
					   }
					   totalGroup.remove(j);
					   j--;
				   }
			   }
			   //消息
			   Hashtable msg = new Hashtable();
			   msg.put("归属业务对象", pjno);
			   msg.put("被分配任务列表", tsk);
			   SystemMsgManager msgm = new SystemMsgManager();
			   // Each group's user id is passed to addSystemMsg in the position where the other
			   // reminders pass "0".
			   List sql = msgm.addSystemMsg(dbma,0,"进度",54,0,pjid,0,0,udid,msg);
			   sqllist.addAll(sql);
		   }
			 
   }
   
   /**
    * Applies task XML passed as a string, using the caller's DBManager, which is neither opened
    * nor closed here. There are no login or check-out checks, no file handling and no check-in;
    * the remaining steps follow upload. Returns "0", a validation error string, or "99".
    */
   public String setTaskInfo(DBManager dm,long pjid,int uid,String sTaskInfo)
   {
       try
       {
         dbma = dm;
         sqllist   = new ArrayList();
         MSPDAO dao = new MSPDAO();
         HashMap status = dao.getPjCheckOutStatus(dbma, pjid);
         int toolFlag = VPWBSFunc.getToolType(dbma,pjid);
         // The effort mode is set on this local DAO, which also performs updateMSP, while
         // getModifyList reads stored data through the mspDao field.
         dao.CFG_SCH_TRACK_MODE = Integer.parseInt((String)status.get("effortmode"));
         SubProject subpro = getProjectType(pjid);
         String pjName = subpro.projectname;
         SAXReader reader = createSAXReader();
         Document document = reader.read(new StringReader(sTaskInfo));
         HashMap map = getModifyList(document, pjid, subpro.type == PROJECTTYPE_SUBPROJECT ? subpro.parentprojectid:-1);
          String error = (String)map.get("error");
          if(error != null){
             return error;
          }
          dao.updateMSP(dbma, map,uid);
          //更新任务，发提醒信息
          changeTaskMsg(( HashMap) map.get("task"),pjid,pjName,dbma);  //任务等提醒
          //更新资源，发提醒信息，
          if (toolFlag == VPWBSFunc.TOOL_MSP) {
	          changeResourceMsg(( HashMap) map.get("task"),( HashMap) map.get("assignment"),pjid,dbma,(List)map.get("resource"),pjName);  //分配提醒
          } else {
	          changeResourceMsg(( HashMap) map.get("task"),( HashMap) map.get("assignment"),pjid,dbma,(List)map.get("resource"),pjName);  //分配提醒
          }
          //更新关联项目
          if(subpro.type == PROJECTTYPE_PROJECT){
              setRelateProjectUptStat(document);
          }else if(subpro.type == PROJECTTYPE_SUBPROJECT){
              setSubProjectStartDate(document, pjid);
              setRelateProjectUptStat(pjid, subpro.parentprojectid, getProjectType(pjid).planenddate);
          }
          //更新项目
          setProjectNeedUptStat(pjid, MODIFYFLAG_NORMAL);
          dbma.executeBatch(sqllist);
          return "0";
       }catch (Exception e)
       {
         e.printStackTrace();
         log.error(e.getMessage()+"[upload]"+e.toString());
         return "99";
       }
   }

   /**
    * Partial variant: partTask is set to 1, and getModifyList is told to empty the add and delete
    * lists, so updateDefMSP applies only updates. With no added tasks, changeTaskMsg sends only
    * milestone reminders, and changeResourceMsg finds no added task for any assignment, so it
    * queues nothing.
    */
   public String setDefTaskInfo(DBManager dm,long pjid,int uid,String sTaskInfo)
   {
       try
       {
         dbma = dm;
         sqllist   = new ArrayList();
         partTask = 1;
         MSPDAO dao = new MSPDAO();
         HashMap status = dao.getPjCheckOutStatus(dbma, pjid);
         int toolFlag = VPWBSFunc.getToolType(dbma,pjid);
         dao.CFG_SCH_TRACK_MODE = Integer.parseInt((String)status.get("effortmode"));
         SubProject subpro = getProjectType(pjid);
         String pjName = subpro.projectname;
         SAXReader reader = createSAXReader();
         Document document = reader.read(new StringReader(sTaskInfo));
         HashMap map = getModifyList(document, pjid, subpro.type == PROJECTTYPE_SUBPROJECT ? subpro.parentprojectid:-1, true);
          String error = (String)map.get("error");
          if(error != null){
             return error;
          }
          dao.updateDefMSP(dbma, map);
          //更新任务，发提醒信息
          changeTaskMsg(( HashMap) map.get("task"),pjid,pjName,dbma);  //任务等提醒
          //更新资源，发提醒信息，
          if (toolFlag == VPWBSFunc.TOOL_MSP) {
	          changeResourceMsg(( HashMap) map.get("task"),( HashMap) map.get("assignment"),pjid,dbma,(List)map.get("resource"),pjName);  //分配提醒
          } else {
	          changeResourceMsg(( HashMap) map.get("task"),( HashMap) map.get("assignment"),pjid,dbma,(List)map.get("resource"),pjName);  //分配提醒
          }
          //更新关联项目
          if(subpro.type == PROJECTTYPE_PROJECT){
              setRelateProjectUptStat(document);
          }else if(subpro.type == PROJECTTYPE_SUBPROJECT){
              setSubProjectStartDate(document, pjid);
              setRelateProjectUptStat(pjid, subpro.parentprojectid, getProjectType(pjid).planenddate);
          }
          //更新项目
          setProjectNeedUptStat(pjid, MODIFYFLAG_NORMAL);
          dbma.executeBatch(sqllist);
          return "0";
       }catch (Exception e)
       {
         e.printStackTrace();
         log.error(e.getMessage()+"[upload]"+e.toString());
         return "99";
       }
   }
   /**
    * Holds one project row. getProjectType fills the header fields, getSubProject also fills dates
    * and work, and syncVirtualTask sets taskid on a match. crtXML writes a subproject element and
    * adds vtaskid only when taskid was set above 0, so added subprojects carry none.
    */
   private class SubProject
   {
       private long projectid;
       private long type;
       private long parentprojectid;
       private String projectname;
       private String planstartdate;
       private String planenddate;
       private String actualstartdate;
       private String actualenddate;
       private double planwork;
       private double actualwork;
       private long taskid = -1;
       private static final String subproject_prename = "子项目_";
       private static final String subproject_prename_eng = "subp_";
       private void crtXML(Element element)
       {
         Element el = element.addElement("subproject");
         el.addAttribute("subprojectid", String.valueOf(projectid));
         if(taskid > 0){
            el.addAttribute("vtaskid", String.valueOf(taskid));
         }
         String prename = "";
         // A null bundle or zh_CN selects the Chinese prefix; any other bundle selects "subp_".
         if(SystemConfig.getBundle() == null || "zh_CN".equalsIgnoreCase(SystemConfig.getBundle()))
	     {
		    prename = subproject_prename;
	     }
	     else
	     {
		    prename = subproject_prename_eng;
	     }
         el.addAttribute("vtaskname", prename + projectname);
         // Dates pass through convertToMSPDate and work values get the "H" suffix; a null date
         // would throw.
         el.addElement("PlanStart").addText(convertToMSPDate(planstartdate));
         el.addElement("PlanEnd").addText(convertToMSPDate(planenddate));
         el.addElement("PlanWork").addText(convertToMSPWorkload(String.valueOf(planwork)));
         el.addElement("ActualStart").addText(convertToMSPDate(actualstartdate));
         el.addElement("ActualEnd").addText(convertToMSPDate(actualenddate));
         el.addElement("ActualWork").addText(convertToMSPWorkload(String.valueOf(actualwork)));
       }
   }
   /**
    * Collects the virtual-task diff from syncVirtualTask. crtXML writes the vtaskdel, vtaskadd and
    * vtaskupt sections directly under the given element, in that order, each only when its list is
    * non-empty.
    */
   private class VTaskXML
   {
       private ArrayList delTask = new ArrayList();
       private ArrayList addTask = new ArrayList();
       private ArrayList uptTask = new ArrayList();
       private void crtDelXML(Element element)
       {
         if(delTask.size() <= 0) return;
         Element el = element.addElement("vtaskdel");
         for(int i = 0; i < delTask.size(); i++){
            ((VirtualTask)delTask.get(i)).crtXML(el);
         }
       }
       private void crtAddXML(Element element)
       {
         if(addTask.size() <= 0) return;
         Element el = element.addElement("vtaskadd");
         for(int i = 0; i < addTask.size(); i++){
            ((SubProject)addTask.get(i)).crtXML(el);
         }
       }
       private void crtUptXML(Element element)
       {
         if(uptTask.size() <= 0) return;
         Element el = element.addElement("vtaskupt");
         for(int i = 0; i < uptTask.size(); i++){
            ((SubProject)uptTask.get(i)).crtXML(el);
         }
       }
       private void crtXML(Element element)
       {
         crtDelXML(element);
         crtAddXML(element);
         crtUptXML(element);
       }

   }
   /**
    * A stored virtual task; in the XML it is identified only by its subproject id, task id and
    * mspwbsid.
    */
   private class VirtualTask
   {
       private long taskid;
       private long relatesubprojectid;
       private int mspwbsid;
       private void crtXML(Element element)
       {
         Element el = element.addElement("subproject");
         el.addAttribute("subprojectid", String.valueOf(relatesubprojectid));
         el.addAttribute("vtaskid", String.valueOf(taskid));
         el.addAttribute("vtaskmspwbsid", String.valueOf(mspwbsid));
       }
   }
   /**
    * Writes parentpid and substartdate directly under the given element, without a wrapper;
    * startdate is empty text until syncSubProject fills it.
    */
   private class SubPXML
   {
       private long parentpid;
       private String startdate = "";
       private void crtXML(Element element) throws Exception
       {
         element.addElement("parentpid").setText(String.valueOf(parentpid));
         element.addElement("substartdate").setText(DateUtil.convertStringToString(startdate));
       }
   }
}
