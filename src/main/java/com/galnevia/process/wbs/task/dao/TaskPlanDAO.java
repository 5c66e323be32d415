/*
 * Reads and writes task-plan data through one DBManager: a single task's properties, resources,
 * linked phases and predecessors, the rows of the task plan tracking tree view and its Excel
 * export, and per-user view settings. Tree position comes from sequencekey, which grows by four
 * characters per level, so a key's length divided by four is its depth. The tracking view runs the
 * filter query first, then fetches the missing ancestors of the visible tasks, and finally runs
 * one query ordered by sequencekey that turns each task into a list of WorkitemFormField cells.
 * Durations are divided by 60 and by the configured hours per day, and workloads by 60, before
 * display. String ids pass numericId before they are spliced into SQL.
 */
package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.task.TaskPlanConditions;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 功能：任务计划；任务计划跟踪视图；
 */
public class TaskPlanDAO {

   /**
    * Read methods catch, log and return empty results, while the tracking-view methods log the
    * final SQL and rethrow failures.
    */
   private ILogger log = LoggerManager.getInstance().create(TaskPlanDAO.class.getName());
   /**
    * Used by every query except getStatusList and getTypeList, which use the DBManager passed to
    * them.
    */
   private DBManager dbm;
   public static final int TREE_DEPTH_THREE = 3;
   /**
    * A showDepth of -1 means no depth limit in getTaskPlanTrackViewData, and it is not shifted by
    * the parent's base depth.
    */
   public static final int TREE_DEPTH_ALL = -1;

   /**
	 * @param dbm
	 */
	public TaskPlanDAO(DBManager dbm) {
		super();
		// Every query of this instance goes through the given DBManager.
		this.dbm = dbm;
	}

	public TaskPlanDAO() {
      // Without an argument the instance builds its own DBManager.
      dbm = new DBManager();
   }
   /**
    * 返回任务计划的属性数据
    * @param projectid 项目标识
    * @param taskid 任务标识
    * @return
    */
   public Hashtable getPropertyData(String projectid, String taskid) {
      Hashtable ht = new Hashtable();
      try {
    	  // Status and work-state names are looked up by code, with statuses taken for object 31.
    	  // Dates come back as yyyy-MM-dd, completepercent is multiplied by 100, timesheetdate is
    	  // the earliest timesheet day booked on the task, and hour is the total of manhour and
    	  // manovertime. A non-numeric id makes numericId throw, which the catch below turns into
    	  // an empty table.
    	  String sql = "select a.taskname,a.mspwbsid,"
    		  +"(select statname from workprocess_stat ws where ws.statid=a.taskstatus and ws.delflag=0 and ws.objectid=31)taskstatusname,"
    		  +"a.wbscode,a.completepercent*100 as completepercent,(select aa.paraname from cfg_dictionarypara aa where aa.paratypename='WBS_WORKSTAT' and aa.paravalue=a.workstat and aa.delflag=0)workstatname,"
    		  +"(select username from org_userinfo where userid=a.creator and delflag=0)creatorname,a.createdate,"
    		  +" to_char(a.planstartdate,'yyyy-MM-dd')planstartdate,to_char(a.planenddate,'yyyy-MM-dd')planenddate,"
    		  +"a.planduration,a.planworkload, "
    		  +" to_char(a.forecaststartdate,'yyyy-MM-dd')forecaststartdate,to_char(a.forecastenddate,'yyyy-MM-dd')forecastenddate,"
    		  +"a.forecastduration,a.forecastworkload,"
    		  +" to_char(a.actualstartdate,'yyyy-MM-dd')actualstartdate,to_char(a.actualenddate,'yyyy-MM-dd')actualenddate,a.actualduration,"
    		  +"a.actualworkload,"
    		  +" (select to_char(min(wk.timesheetdate),'yyyy-MM-dd')timesheetdate from wk_timesheetdetail wk where exists (select b.timesheetid from wk_Timesheet b where wk.timesheetid = b.timesheetid and b.taskid="+numericId(taskid)+"))timesheetdate,"
    		  +" (select sum(wk.manhour)+sum(wk.manovertime) from wk_timesheetdetail wk where exists (select b.timesheetid from wk_Timesheet b where wk.timesheetid = b.timesheetid"
    		  +" and b.taskid="+ numericId(taskid)+"))hour"
    		  +" from tk_baseinfo a where a.delflag=0"
    		  +" and a.taskid="+numericId(taskid)+" and a.projectid = "+numericId(projectid);    	  
         // A missing row gives null, which is replaced so the caller always gets a table.
         ht = dbm.executeQueryHashtable(sql);
         if (ht == null)
        	 ht = new Hashtable();
         // Conversions run only when a row was found. Keys are looked up in upper case, which is
         // the form the result table is read in throughout this file.
         if (ht.size()!=0){
        	 // Only createdate is checked for an empty value before conversion. The other dates
        	 // are passed to DateUtil as they are.
        	 if (!ht.get("createdate".toUpperCase()).toString().equals(""))
        		 ht.put("createdate".toUpperCase(),DateUtil.convertStringToString(ht.get("createdate".toUpperCase()).toString()));
        	 ht.put("planstartdate".toUpperCase(),DateUtil.converDateTimeStr2DateStr(ht.get("planstartdate".toUpperCase()).toString()));
        	 ht.put("planenddate".toUpperCase(),DateUtil.converDateTimeStr2DateStr(ht.get("planenddate".toUpperCase()).toString()));

        	 ht.put("forecaststartdate".toUpperCase(),DateUtil.converDateTimeStr2DateStr(ht.get("forecaststartdate".toUpperCase()).toString()));
        	 ht.put("forecastenddate".toUpperCase(),DateUtil.converDateTimeStr2DateStr(ht.get("forecastenddate".toUpperCase()).toString()));

        	 ht.put("actualstartdate".toUpperCase(),DateUtil.converDateTimeStr2DateStr(ht.get("actualstartdate".toUpperCase()).toString()));
        	 ht.put("actualenddate".toUpperCase(),DateUtil.converDateTimeStr2DateStr(ht.get("actualenddate".toUpperCase()).toString()));
        	 ht.put("timesheetdate".toUpperCase(),DateUtil.converDateTimeStr2DateStr(ht.get("timesheetdate".toUpperCase()).toString()));
        	 
        	 // These reads assume that every column key is present. A missing key throws here, and
        	 // the catch below handles it.
        	 String actualduration=ht.get("actualduration".toUpperCase()).toString();
        	 String actualworkload=ht.get("actualworkload".toUpperCase()).toString();
        	 String planduration=ht.get("planduration".toUpperCase()).toString();
        	 String planworkload=ht.get("planworkload".toUpperCase()).toString();
        	 String forecastduration=ht.get("forecastduration".toUpperCase()).toString();
        	 String forecastworkload=ht.get("forecastworkload".toUpperCase()).toString();
        	 
        	 // Durations are divided by hours per day and by 60, so a stored 960 with 8 hours per
        	 // day gives 2 before NumberUtils rounds and formats it. Workloads are divided only by
        	 // 60, so 480 gives 8.
        	 ht.put("actualduration".toUpperCase(),NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(actualduration)/getHoursofday()/60)),0,1));
        	 ht.put("planduration".toUpperCase(),NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(planduration)/getHoursofday()/60)),0,1));
         	 ht.put("forecastduration".toUpperCase(),NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(forecastduration)/getHoursofday()/60)),0,1));
         	 ht.put("actualworkload".toUpperCase(),NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(actualworkload)/60)),0,1));
         	 ht.put("planworkload".toUpperCase(),NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(planworkload)/60)),0,1));
         	 ht.put("forecastworkload".toUpperCase(),NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(forecastworkload)/60)),0,1));
         	 // completepercent already carries the factor of 100 from the query and is cut to at
         	 // most two decimals, so 66.6667 becomes "66.67".
         	 ht.put("completepercent".toUpperCase(),formatNumber(Double.parseDouble(ht.get("completepercent".toUpperCase()).toString()), 2));
        	 
         }
      }
      catch (Exception ex) {
    	  // Any failure, such as a non-numeric duration, is logged, and the table is returned with
    	  // whatever was converted before the failure.
    	  ex.printStackTrace();
         log.error("获取任务详细信息出错[getPropertyData]！");
      }
      return ht;
   }

   /**
    * 返回任务计划的资源数据
    * @param projectid 项目标识
    * @param taskid 任务标识
    * @return
    */
   public List getResData(String projectid, String taskid) {
      Vector v = new Vector();
      try {
         // Returns one row per assignment: user id, user name, and loadrate scaled to a
         // percentage, so 0.5 becomes 50.
         String sql =
               "select tk.userid,(select ou.username from org_userinfo ou where ou.userid=tk.userid)username,tk.loadrate*100 as assignmentpercent from tk_assignment tk where tk.taskid=" +
               numericId(taskid) + " and tk.projectid=" + numericId(projectid);
         v = dbm.executeQueryVector3(sql);
         // A null result becomes an empty Vector. If the query or numericId throws, the Vector
         // created above is returned empty.
         if (v == null)
        	 v= new Vector();	
      }
      catch (Exception ex) {
    	  ex.printStackTrace();
         log.error("获取任务详细信息出错[getResData]！");
      }
      return v;
   }

   /**
    * 返回任务计划的关联关系数据
    * @param taskid 任务标识
    * @return
    */
   public List getPhaseRelationList(String taskid, String projectid) {
      List list = new ArrayList();
      String sql = "";
      try {
    	  // Selects live phases that wbs_map links as predecessors of this task, where the
    	  // successor type is 11 to 14 and the successor project is the given one. The column name
    	  // acutalenddate is used as written in both the query and PhaseVO.
    	  sql =
               "select pp.phaseid,pp.phasename,pp.phasestatus,pp.phaseorstep,"
               +" to_char(pp.planstartdate,'yyyy-MM-dd')planstartdate,to_char(pp.planenddate,'yyyy-MM-dd')planenddate,"
               +"to_char(pp.forecastdate,'yyyy-MM-dd')forecastdate,to_char(pp.forecastenddate,'yyyy-MM-dd')forecastenddate,"
               +"to_char(pp.actualstartdate,'yyyy-MM-dd')actualstartdate,to_char(pp.acutalenddate,'yyyy-MM-dd')acutalenddate"
        	  +" from pj_phase pp where pp.delflag=0 and "
        	  +" exists (select wm.prewbsid from wbs_map wm where pp.phaseid=wm.prewbsid and wm.delflag=0 and wm.postwbstype in (11,12,13,14) and wm.postprojectid="
        	  +numericId(projectid)+" and wm.postwbsid="+ numericId(taskid)+ ")"; 
         Vector v = dbm.executeQueryVector3(sql);
         // Each row becomes one PhaseVO. A parse failure stops the loop, and the catch returns the
         // rows added so far.
         for (Iterator it = v.iterator(); it.hasNext(); ) {
            PhaseVO vo = new PhaseVO();
            Hashtable ht = (Hashtable)it.next();
            vo.phaseid=Long.parseLong(ht.get("phaseid".toUpperCase()).toString());
            // CommonUtilFunction.parseInt is used for phasestatus, while Integer.parseInt is used
            // for phaseorstep.
            vo.phasestatus=CommonUtilFunction.parseInt(ht.get("phasestatus".toUpperCase()).toString());
            vo.phaseorstep=Integer.parseInt(ht.get("phaseorstep".toUpperCase()).toString());
            String workstatname="";
            String pic="";
            // Each phaseorstep value from 0 to 3 gets its own icon and default label. For 0 and 1,
            // a status of 1 or 2 picks the alternate labels. For 2 and 3, only status 1 does. Any
            // other value leaves both the label and the icon empty.
            if (vo.phaseorstep==0){//阶段
            	workstatname="未启用";
            	if (vo.phasestatus==1){
            		workstatname="启用";
            	}else if (vo.phasestatus==2){
            		workstatname="关闭";
            	}
            	pic="<img src=\"/project/vframe/images/other/icon_phase.gif\"/>&nbsp;";
            }else if (vo.phaseorstep==1){//工程节点
            	workstatname="未启动";
            	if (vo.phasestatus==1){
            		workstatname="启动";
            	}else if (vo.phasestatus==2){
            		workstatname="完成";
            	}
            	pic="<img src=\"/project/vframe/images/other/icon_gcjh.gif\"/>&nbsp;";
            }else if (vo.phaseorstep==3){
            	workstatname="未完成";
            	if (vo.phasestatus==1){
            		workstatname="已完成";
            	}
            	pic="<img src=\"/project/vframe/images/other/icon_milestone.gif\"/>&nbsp;";
            }else if (vo.phaseorstep==2){//交付物
            	workstatname="未提交";
            	if (vo.phasestatus==1){
            		workstatname="已提交";
            	}
            	pic="<img src=\"/project/vframe/images/other/icon_object.gif\"/>&nbsp;";
            }
            // The icon markup is prefixed to phasename, so the name carries HTML into the page.
            vo.phasename=pic+ht.get("phasename".toUpperCase()).toString();
            vo.phasestatusname=workstatname;
            vo.planstartdate=DateUtil.converDateTimeStr2DateStr(ht.get("planstartdate".toUpperCase()).toString());
            vo.planenddate=DateUtil.converDateTimeStr2DateStr(ht.get("planenddate".toUpperCase()).toString());
            vo.actualstartdate=DateUtil.converDateTimeStr2DateStr(ht.get("actualstartdate".toUpperCase()).toString());
            vo.acutalenddate=DateUtil.converDateTimeStr2DateStr(ht.get("acutalenddate".toUpperCase()).toString());
            vo.forecastdate=DateUtil.converDateTimeStr2DateStr(ht.get("forecastdate".toUpperCase()).toString());
            vo.forecastenddate=DateUtil.converDateTimeStr2DateStr(ht.get("forecastenddate".toUpperCase()).toString());
            list.add(vo);
         }
      }
      catch (Exception ex) {
    	  ex.printStackTrace();
         log.error("获取任务详细信息出错！[getPhaseRelationList]");
      }
      return list;
   }

   /**
    * Gives the parent's depth as its sequencekey length divided by 4, so a 12-character key gives
    * 3. A null or empty parent gives 0 without a query.
    */
   private int getBaseDepth(String ParentTaskId, String projectId) throws SQLException, Exception{
		int baseDepth = 0;
		if(ParentTaskId != null && !("").equals(ParentTaskId)) {
			String sequence = "select length(sequencekey)/4  from tk_baseinfo where taskid=" + numericId(ParentTaskId) + " and projectid=" + numericId(projectId);
			
			baseDepth = dbm.executeQueryInt(sequence);
		} 
		return baseDepth;
	}

	/**
	 * @param projectId
	 * @return projectid中最大的WBS编码的级别
	 */

	public int getMaxSequencekey(String projectId) throws SQLException, Exception {
		String val = "";
		Vector ret = null;
		int i;
		int maxlevel = 0;
		// Scans the keys of every live, non-timesheet task in the project and keeps the longest.
		// The result is that length divided by 4, so keys of length 4, 8 and 12 give 3. No rows
		// give 0.
		ret = dbm.executeQueryVector3("select tk.sequencekey from tk_baseinfo tk " +
									  "where tk.delflag=0 and tk.timesheetflag=0 " +
								      "and tk.projectid=" + numericId(projectId));
		if (ret != null) {
		   for (i = 0; i < ret.size(); i++) {
			  Hashtable ht = (Hashtable) ret.get(i);
			  String currentkey = ht.get("sequencekey".toUpperCase()).toString();
			  
			  if (currentkey.length() > val.length()) {
				  val = currentkey;
				  maxlevel = val.length();
			  }
		   }
		}
		return maxlevel / 4;
	}

	/**
	 * Formats with at most n fraction digits and no grouping, then parses the text back and prints
	 * the Number. With n = 2, 33.3333 gives "33.33", and 50.0 gives "50" because the parse yields
	 * a whole number. A parse failure is printed and "" is returned.
	 */
	public String formatNumber(double value, int n)throws Exception{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(n);
		nf.setGroupingUsed(false);
		String strvalue = "";
		try{
			strvalue = nf.parse(nf.format(value)).toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return strvalue;
	}
   
	   /**
	    * 任务计划跟踪视图数据
	    * @param viewBean
	    * @param fieldmap
	    * @return
	    */
	 public HashMap getTaskPlanTrackViewData(WorkitemView viewBean, Hashtable fieldmap, String filterSql, String projectid, String parentId, TaskPlanConditions queryBean) throws Exception{
		   // The result map holds resList (one cell list per task), parentids (ancestors pulled in
		   // only to keep the tree connected, which get isread 0) and realDepth. Query failures
		   // inside the final try block are logged as fatal and rethrown, so callers get no
		   // partial map.
		   HashMap hm = new HashMap();
		   ArrayList resList=new ArrayList();
		   int entityid=viewBean.getEntityid();      		  
	   
	   List fieldList = viewBean.getFieldList();
	  
	   // Fields named here are treated as dates even when their field type is not 8.
	   List dateList = new ArrayList(0);//预加载日期时间字段
	   dateList.add("actualenddate");
	   dateList.add("actualstartdate");
	   dateList.add("forecastenddate");
	   dateList.add("forecaststartdate");
	   dateList.add("planenddate");
	   dateList.add("planstartdate");
	   
	   // The document view for object 31 is left-joined on itemid, and its columns enter each row
	   // through f.*.
	   EntityFileSupporter efs = new EntityFileSupporter(31);//任务
			   	  
	   //获取任务列表的基本信息和资源
	   StringBuffer baseInfoBuilder = new StringBuffer();
	   // res, processors and flags are empty placeholders that are filled per row below. flag1 to
	   // flag5 feed getFlags. cpflag is 0 below full completion and 1 otherwise. metatype is the
	   // display label, while metatype2 and milestoneortask keep the raw code.
	   baseInfoBuilder.append("select tk.taskid,tk.keytask,tk.description,tk.taskname,tk.sequencekey,tk.mspwbsid,'' as res,'' as processors,"
      		  +"(case when tk.completepercent<1 then 0 else 1 end) cpflag,"
      		  +"(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname,tk.projectid,"
      		  +"tk.wbscode,tk.metatype as metatype2,(case tk.metatype when 0 then '任务' when 1 then '里程碑' when 3 then '交付物' else '摘要任务' end) as metatype,tk.metatype as milestoneortask,"			    					    				    	
			  +"(select classname from workprocess where classid=tk.tasktypeid) tasktypeidname,tasktypeid,"
      		  +"tk.completepercent*100 as completepercent,tk.planstartdate,tk.planenddate,"
      		  +"tk.planduration,tk.planworkload,tk.forecaststartdate,tk.forecastenddate,tk.forecastduration,"
      		  +"tk.forecastworkload,tk.actualstartdate,tk.actualenddate," 
      		  +"tk.actualduration,tk.actualworkload,tk.parenttaskid,"
      		  +"(select taskname from tk_baseinfo aa where aa.taskid=tk.parenttaskid)parenttaskname,"		  	    		  
			  +"(select username from org_userinfo where userid=tk.inchargepersonid) inchargepersonname,tk.inchargepersonid,"  			  		    
			  +"(select statname from workprocess_stat where objectid=31 and statid=tk.taskstatus) taskstatname,tk.taskstatus as taskstat,"
			  +"(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname,"
			  +"f.*,nvl(tk.taskstatus,0) as flag1,nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.type=1 and psi.id = tk.taskid),0) as flag2,"
			  +"nvl((select count(tf.fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,nvl(tk.workstat,0) as flag4,tk.option2 as flag5,'' as flags,"
			  +"nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0)schdindicator");
		  baseInfoBuilder.append(" from tk_baseinfo tk left join ");
		  //文档
		  baseInfoBuilder.append("(").append(efs.entityExtraView()).append(") f ");
		  // The parenthesis opened after where stays open. The first query closes it with ") or
		  // 1=0", and the final query closes it after the taskid list. filterSql is appended
		  // verbatim inside it.
		  baseInfoBuilder.append(" on f.itemid=tk.taskid where ( tk.delflag=0 and tk.timesheetflag=0");

		  baseInfoBuilder.append(filterSql);
		  
		  //上级任务筛选（树型筛选）
		  List parentTaskids = new ArrayList();
		  List parentids = new ArrayList();
		  // Builds an id list such as "(10,3,5,-1)": the parent id first when given, then the
		  // fetched ancestors, with -1 closing the list so that the IN clause is never empty.
		  StringBuffer taskids = new StringBuffer("(");
		  if (parentId != null && !("").equals(parentId)) {
			  taskids.append(numericId(parentId)).append(",");
		  }
		  List previousTaskIds = new ArrayList();
		  // Tasks in the project that share the parent's first four key characters and have a
		  // shorter key are fetched. The string form of each returned row is stored in
		  // previousTaskIds.
		  if (parentId != null && parentId.trim().length() != 0) {
			  String sqlSequence = "select sequencekey from tk_baseinfo where taskid=" + numericId(parentId);
			  String parentKey = dbm.executeQueryString(sqlSequence);
			  //取树上节点的截取后的序列ID
			  String keyPrefix = parentKey.substring(0, 4);
			  //利用序列ID获取追溯数据
			  String sqlPreviousTasks = "SELECT taskid FROM tk_baseinfo WHERE projectid=" + numericId(projectid) + " AND sequencekey LIKE '"
			  	+ keyPrefix + "%' AND length(sequencekey)<" + parentKey.length();
			  //获得追溯数据id
	          Vector previousTasks = dbm.executeQueryVector3(sqlPreviousTasks);
	          if(previousTasks != null) {
	        	  Object [] arr = previousTasks.toArray();
	        	  for(int i=0;i<arr.length;i++) {
	        		  previousTaskIds.add(arr[i].toString());
	        	  }
	          }
		  }
		  //judge是否是树筛选的模式
		  Object isTreeO = queryBean.getCondition("sequencekey");
		  boolean isTree = true;
	          if (isTreeO == null || String.valueOf(isTreeO).trim().length() == 0) {
			  isTree = true;
	          } else {
			  isTree = false;
	          }

	          //根据树基节点级别决定追溯sql的级别限制级
	          int baseDepth = getBaseDepth(parentId, projectid);
	          int sequenceLength = baseDepth * 4;

	          //获得查询出的数据集合，取得对应上级parentids
	          String sql = baseInfoBuilder.toString();
	          
	          // This first run closes the open parenthesis, and "or 1=0" adds no rows. The result
	          // is the set of tasks that pass the filter, which decides which tasks are visible.
	          Vector taskid = dbm.executeQueryVector3(sql + ") or 1=0 ");
			if (taskid != null && taskid.size() != 0) {
				List taskidList = new ArrayList();
				for (int i = 0; i < taskid.size(); i++) {
					Hashtable taskidh = (Hashtable) taskid.get(i);
					taskidList.add(taskidh.get("taskid".toUpperCase()).toString());
				}
					//判断上级是否在节点中
					if(parentId != null && parentId.trim().length() != 0) {
						if (!taskidList.contains(parentId)) {
							parentids.add(parentId);
						}
					}
					//遍历id，
					for(int i=0;i<taskid.size();i++) {
						Hashtable sel = (Hashtable) taskid.get(i);
						String parentTaskId = sel.get("parenttaskid".toUpperCase()).toString();
						String seq = sel.get("sequencekey".toUpperCase()).toString();

						// Ancestors are fetched only for visible rows whose parent is set,
						// non-zero, and not visible.
						if (parentTaskId != null
								&& parentTaskId.trim().length() != 0
								&& !("0").equals(parentTaskId) // 判断上级是否为空或0
								&& !taskidList.contains(parentTaskId) // 判断权限可查看的节点是否有该节点
						) {
							// In tree mode the search uses the row's own top-level prefix. In
							// level mode it uses the condition value, with quotes doubled.
							String seqPrefix = seq.substring(0, 4);
							StringBuffer sqlBuff = new StringBuffer();
							sqlBuff.append("select taskid from tk_baseinfo where sequencekey like '");
							if (isTree)
								sqlBuff.append(seqPrefix);
							else
								sqlBuff.append(isTreeO.toString().replace("'", "''"));
							sqlBuff.append("%' and length(sequencekey)>").append(sequenceLength);
							// The query keeps the keys that are proper prefixes of seq and longer
							// than sequenceLength. For seq "000100020003" with sequenceLength 4,
							// it matches "00010002" only.
							sqlBuff
									.append(" and length(sequencekey)<").append(seq.length()).append(" ").append(
											" and sequencekey =substr('"
													+ seq + "',1,length(sequencekey))");
							sqlBuff.append(" and delflag=0 and timesheetflag=0 ");
							sqlBuff.append(" and projectid=").append(numericId(projectid));
							Vector parents = dbm.executeQueryVector3(sqlBuff.toString());
							// Each ancestor is added once, and not when it is already visible or
							// already collected. It goes into parentids to mark its row, and into
							// taskids to force it into the final query.
							for (int j = 0; j < parents.size(); j++) {
								Hashtable parentId1 = (Hashtable) parents.get(j);
								if (parentId1.get("TASKID").toString() != null
										&& parentId1.get("TASKID").toString().trim().length() != 0
										&& !taskidList.contains(parentId1.get("TASKID").toString())
										&& !parentids.contains(parentId1.get("TASKID").toString())
										&& !previousTaskIds.contains(parentId1.get("TASKID").toString())) {
									parentids.add(parentId1.get("TASKID").toString());
									taskids.append(parentId1.get("TASKID").toString()).append(",");
								}
							}
						}
					}
				}
		  // -1 ends the list, so "(" alone still becomes "(-1)".
		  taskids.append("-1"+")");
		  
		  int realdepth = 0;
		  // In tree mode, showDepth must be an integer text, or Integer.valueOf throws. A limited
		  // depth is counted from the parent, so showDepth 3 under a parent of depth 2 gives
		  // realDepth 5 and keys of up to 20 characters.
		  if (isTree) {//以下根据级别筛选
			  Object indepth = queryBean.getCondition("showDepth");
			  int realDepth = Integer.valueOf(indepth.toString()).intValue();
			  if(realDepth != TREE_DEPTH_ALL)
				  realDepth += baseDepth;
			  
			  hm.put("realDepth",new Integer(realDepth));
			  if(realDepth != TREE_DEPTH_ALL){
				  // The where clause becomes "(live and filter or taskid in list) and length
				  // limit". Because AND binds tighter than OR, a row qualifies by passing the
				  // filter or by being in the list, and the depth limit applies to both.
				  sql += " or taskid in ";
				  sql += taskids.toString() + ")";
				  sql += " and length(sequencekey)<=" + realDepth*4;
			  }
			  else{//以下所有级别都被显示
				  sql += " or taskid in ";
				  // No limit: the id list is followed by ") or 1=0", which only closes the
				  // parenthesis.
				  sql += taskids.toString() + ") or 1=0 ";
			  }
		  }
		  else {
			  // Level mode keeps only keys exactly one level longer than the condition value.
			  // "00010002" therefore selects 12-character keys. realDepth is reported as 0.
			  sql += " or taskid in ";
			  sql += taskids.toString() + ")";
			  sql += " and length(sequencekey)=" + (isTreeO.toString().length() + 4);
			 
			  hm.put("realDepth",new Integer(realdepth));
		  }

	  // A key sorts before every key that extends it, so each parent comes ahead of its children.
	  sql += " order by sequencekey";
      try {
    	  log.info("任务计划跟踪视图[sql]："+sql);
    	  WbsElementDAO dao = new WbsElementDAO(dbm);
   		  Vector v = dbm.executeQueryVector3(sql);

   		  // This first pass collects every returned row's parent id. A row is a non-leaf only when
   		  // another returned row names it as parent, so children cut off by the depth limit do not
   		  // count.
   		  for (Iterator it = v.iterator(); it.hasNext(); ) {
   			  Hashtable ht = (Hashtable)it.next();
   			  String parentTaskid="";
   			  parentTaskid=ht.get("parenttaskid".toUpperCase()).toString();
   			  parentTaskids.add(parentTaskid);
   			  
   		  }
   		  
   		  // Cells follow the enumeration order of the row's Hashtable keys, not the order of the
   		  // view's fields.
   		  for (Iterator it = v.iterator(); it.hasNext(); ) {
   			  Hashtable ht = (Hashtable)it.next();
   			  Enumeration e=ht.keys();
   			  List rowList=new ArrayList();
   	           while (e.hasMoreElements()) {
		       		 String dmlCondition = e.nextElement().toString().toUpperCase();
		       		 
	    			   // Each key is matched case-insensitively against the view's fields. A
	    			   // matched field needs an entry in fieldmap, because getType is called on
	    			   // it.
	    			   for(int i=0;i<fieldList.size();i++){
	    				   WorkitemFormField wff2 = (WorkitemFormField)fieldList.get(i);
	    				   if (dmlCondition.equals(wff2.getName().toUpperCase())) {
	    					   WorkitemFormField wff = new WorkitemFormField();
	    					   wff.setDisplayName(wff2.getDisplayName());
	    					   wff.setName(wff2.getName());
	    					   WorkitemField wiField = (WorkitemField) fieldmap.get(wff2.getName());
	    					   WorkitemFieldType wftype = wiField.getType();
	    					   // A date field with an empty value gets no value at all.
	    					   if (wftype.getDatatype()==8 || dateList.contains(wff2.getName())){//日期型	    						  
	    						   if (!ht.get(dmlCondition).toString().equals("")){
	    							   wff.setValue(DateUtil.converDateTimeStr2DateStr(ht.get(dmlCondition).toString()));
	    						   }
	    					   }
	    					   else {
	    						   String pvalue=ht.get(dmlCondition).toString();
	    						   // Special keys take computed values: HTML icons for flags and
	    						   // schdindicator, converted workloads and durations, names in
	    						   // place of person, status and type ids, and extra queries per
	    						   // row for res and processors.
	    						   if (dmlCondition.equals("flags".toUpperCase())){
	    							   wff.setValue(getFlags(ht));
	    						   }else if(dmlCondition.equals("schdindicator".toUpperCase())){
	    							   wff.setValue(getSchdindicator(pvalue));
	    						   }else if (dmlCondition.equals("actualworkload".toUpperCase())){
	    							   // Same conversion as getPropertyData: workload divided by
	    							   // 60, duration divided by hours per day and by 60.
	    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/60)),0,1));
	    						   }else if (dmlCondition.equals("actualduration".toUpperCase())){
	    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/getHoursofday()/60)),0,1));
	    						   }else if (dmlCondition.equals("forecastworkload".toUpperCase())){
	    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/60)),0,1));
	    						   }else if (dmlCondition.equals("forecastduration".toUpperCase())){
	    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/getHoursofday()/60)),0,1));
	    						   }else if (dmlCondition.equals("planworkload".toUpperCase())){
	    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/60)),0,1));
	    						   }else if (dmlCondition.equals("planduration".toUpperCase())){
	    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/getHoursofday()/60)),0,1));
	    						   }else if (dmlCondition.equals("inchargepersonid".toUpperCase())){	    							   
	    							   wff.setValue(ht.get("inchargepersonname".toUpperCase()).toString()); 
	    						   }else if (dmlCondition.equals("taskstat".toUpperCase())){	    							   
	    							   wff.setValue(ht.get("taskstatname".toUpperCase()).toString()); 
	    						   }  else if (dmlCondition.equals("res".toUpperCase())) {	
	    							   wff.setValue(dao.getResname(ht.get("TASKID").toString()));
	    						   }else if (dmlCondition.equals("processors".toUpperCase())){
	    							   // The row's MSPWBSID is passed as the successor id, giving
	    							   // a comma list of predecessor ids.
	    							   wff.setValue(getPreTask(projectid, ht.get("MSPWBSID").toString()));
	    						   } else if (dmlCondition.equals("tasktypeid".toUpperCase())){	    							   
	    							   wff.setValue(ht.get("tasktypeidname".toUpperCase()).toString()); 
	    						   } else if (dmlCondition.equals("completepercent".toUpperCase())){
	    							   // 66.6667 is shown as "66.67%".
	    							   wff.setValue(formatNumber(Double.parseDouble(ht.get(dmlCondition.toUpperCase()).toString()), 2)+"%"); 
								   } else {
									   wff.setValue(pvalue);
								   }
	    					   }					    					   
   						   wff.setWidth(wff2.getWidth());
   						   // Fields of systype 0 get their value through EntityUtils, using the
   						   // row and the key.
   						   if (wiField.getSystype()==0) {
   							   EntityUtils.setEntityListFieldValue(wftype,wff,dbm,ht,dmlCondition,entityid,wff);
   						   }	
   						rowList.add(wff);    						   
	    					   }
	    			   }						       						      
	    				   // The cells below are added outside the view's field list, so they
	    				   // appear whether or not the view shows them, each only when its key is
	    				   // in the row.
	    				   if (dmlCondition.equals("SEQUENCEKEY")) {	    						   
	    						   WorkitemFormField wff= new WorkitemFormField();
	    						   wff.setDisplayName("序列ID"); //title
								   wff.setName("sequencekey");
								   wff.setValue(ht.get(dmlCondition).toString());
								   wff.setWidth("80");
	    					   rowList.add(wff);    						   
	    				   }
	    	        	   // The TASKID block further down matches the same key, so each row gets
	    	        	   // two cells named taskid, followed by isread, _is_leaf and _id.
	    	        	   if (dmlCondition.equals("taskid".toUpperCase())) {
							WorkitemFormField wff = new WorkitemFormField();
							wff.setDisplayName("流水ID"); // title
							wff.setName("taskid");
							wff.setValue(ht.get(dmlCondition).toString());
							wff.setWidth("80");
							rowList.add(wff);
						}
	    	        	   if (dmlCondition.equals("mspwbsid".toUpperCase())) {	   					   
	   						   WorkitemFormField wff= new WorkitemFormField();
	   						   wff.setDisplayName("ID"); //title
	   						   wff.setName("mspwbsid");
	   						   wff.setValue(ht.get(dmlCondition).toString());
	   						   wff.setWidth("80");
	   					   rowList.add(wff);
	   					}
	    				   if (dmlCondition.equals("projectid".toUpperCase())) {	    						   
	    						   WorkitemFormField wff = new WorkitemFormField();
									wff.setDisplayName("项目ID");
									wff.setName("projectid");
									wff.setValue(ht.get(dmlCondition).toString());
									wff.setWidth("80");				
	    						   rowList.add(wff);
								   WorkitemFormField wff3 = new WorkitemFormField();
									wff3.setDisplayName("隶属项目");
									wff3.setName("projectname");
									wff3.setValue(ht.get("projectname".toUpperCase()).toString());
									wff3.setWidth("80");
	    						   rowList.add(wff3);	    						   
	    				   }
	    				   if (dmlCondition.equals("milestoneortask".toUpperCase())) {	    						   
	    						   WorkitemFormField wff = new WorkitemFormField();
									wff.setDisplayName("类型");
									wff.setName("milestoneortask");
									wff.setValue(ht.get(dmlCondition).toString());
									wff.setWidth("80");				
	    						   rowList.add(wff);

	    				   }			    				   
	    				   if (dmlCondition.equals("TASKNAME")) {
	   						   WorkitemFormField wff= new WorkitemFormField();
	   							   wff.setDisplayName("任务名称"); //title
	   							   wff.setName("taskname");
	   							   wff.setValue(ht.get(dmlCondition).toString());
	   							   wff.setWidth("80");
	   							   rowList.add(wff);
	    				  }
	    				   
	    				   if (dmlCondition.equals("METATYPE")) {	    						   
	    						   WorkitemFormField wff = new WorkitemFormField();
									wff.setDisplayName("metatype");
									wff.setName("metatype");									
									wff.setValue(ht.get(dmlCondition).toString());
									wff.setWidth("80");				
	    						   rowList.add(wff);

	    				  }
	    				   
	    				   if (dmlCondition.equals("TASKID")) {
	   					   WorkitemFormField wff= new WorkitemFormField();
	   					   wff.setDisplayName("记录ID");
	   					   wff.setName("taskid");
	   					   wff.setValue(ht.get(dmlCondition).toString());
	   					   wff.setWidth("80");
	   					   rowList.add(wff);
	   					   WorkitemFormField wff3= new WorkitemFormField();
	   					   wff3.setDisplayName("只读标志"); //title
	   					   wff3.setName("isread");
	   					   // isread is "0" for tasks pulled in through parentids and "1" for tasks
	   					   // that passed the filter.
	   					   if(parentids.contains(ht.get(dmlCondition).toString())) {
	   						   wff3.setValue("0");
	   					   } else {
	   						   wff3.setValue("1");
	   					   }

	   					   wff3.setWidth("80");
	   					   rowList.add(wff3);
	   					   // A task that some returned row names as parent is marked as a
	   					   // non-leaf.
	   					   if(parentTaskids.contains(ht.get("TASKID").toString())) {
	   						   WorkitemFormField wff5= new WorkitemFormField();
	   						   wff5.setDisplayName("是否叶子节点"); //title
	   						   wff5.setName("_is_leaf");
	   						   wff5.setValue("false");
	   						   wff5.setWidth("80");
	   						   rowList.add(wff5);
	   					   } else {
	   						   WorkitemFormField wff5= new WorkitemFormField();
	   						   wff5.setDisplayName("是否叶子节点"); //title
	   						   wff5.setName("_is_leaf");
	   						   wff5.setValue("true");
	   						   wff5.setWidth("80");
	   						   rowList.add(wff5);
	   					   }
	   					   WorkitemFormField wff4= new WorkitemFormField();
	   					   wff4.setDisplayName("记录_ID"); //title
	   					   wff4.setName("_id");
	   					   wff4.setValue(ht.get(dmlCondition).toString());
	   					   wff4.setWidth("80");
	   					   rowList.add(wff4);
	   				  }	
	    	        	   
	    				   if("PARENTTASKID".equals(dmlCondition)){
									WorkitemFormField wff = new WorkitemFormField();
	    						   //上级任务名称
									wff.setDisplayName("上级任务");
									wff.setName("parenttaskname");
									wff.setValue(ht.get("parenttaskname".toUpperCase()).toString());
									wff.setWidth("80");

									rowList.add(wff);
									// A parent of "0" marks a root, and _parent is set to -1.
									// Otherwise _parent carries the parent's task id.
									if("0".equals(ht.get(dmlCondition).toString())) {
										WorkitemFormField wff1= new WorkitemFormField();
	    								   wff1.setDisplayName("记录_parent"); //title
	    								   wff1.setName("_parent");
	    								   wff1.setValue("-1");
	    								   wff1.setWidth("80");
	    								   rowList.add(wff1);
									} else {
										WorkitemFormField wff1= new WorkitemFormField();
	    								   wff1.setDisplayName("记录_parent"); //title
	    								   wff1.setName("_parent");
	    								   wff1.setValue(ht.get(dmlCondition).toString());
	    								   wff1.setWidth("80");
	    								   rowList.add(wff1);
									}
								}
	    			   }
	    			   // keyTask is appended last on every row, with width 1.
	    			   WorkitemFormField wff = new WorkitemFormField();
					   wff.setDisplayName("keyTask");
					   wff.setName("keyTask");					   
					   wff.setValue(ht.get("KEYTASK").toString());
					   wff.setWidth("1");						
					   rowList.add(wff);
   						   resList.add(rowList);
   		  		}      	      
      }catch (SQLException e) {
    	  e.printStackTrace();
          log.fatal(e.getMessage());    
          throw e;   
     } 
     catch (Exception e) {
    	 e.printStackTrace();
          log.fatal(e.getMessage());    
          throw e;   
     }  
	  
	   // resList is in sequencekey order, matching the final SQL.
	   hm.put("resList",resList);
	   hm.put("parentids",parentids);
     return hm;
     }
   
   /**
    * 任务计划跟踪视图Excel数据
    * @param viewBean
    * @param fieldmap
    * @return
    */
  public HashMap getTaskPlanTrackViewDataForExcel(WorkitemView viewBean, Hashtable fieldmap, String filterSql, String projectid, String parentId) throws Exception{
	   
	  // Same flow as the tracking view, with four differences: no tree or level condition, no
	  // depth limit, ancestors bounded by the parent's key length, and cells built in the view's
	  // field order.
	  HashMap hm = new HashMap();
	   ArrayList resList=new ArrayList();
	   int entityid=viewBean.getEntityid();      		  
	   WbsElementDAO dao = new WbsElementDAO(dbm);	   
	   List fieldList = viewBean.getFieldList();
	  
	   List dateList = new ArrayList(0);//预加载日期时间字段
	   dateList.add("actualenddate");
	   dateList.add("actualstartdate");
	   dateList.add("forecastenddate");
	   dateList.add("forecaststartdate");
	   dateList.add("planenddate");
	   dateList.add("planstartdate");
	   
   // The document view is built for the view's own entityid, not for 31.
   EntityFileSupporter efs = new EntityFileSupporter(entityid);
		   	  
	   //获取任务列表的基本信息和资源
	   StringBuffer baseInfoBuilder = new StringBuffer();
	   // No flag1 to flag5 columns are selected. The flags field is skipped when cells are built.
	   baseInfoBuilder.append("select f.*,tk.taskid,tk.keytask,tk.description,tk.taskname,tk.mspwbsid,tk.sequencekey,'' as res,'' as processors,"
      		  +"(case when tk.completepercent<1 then 0 else 1 end) cpflag,"
      		  +"(select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname,tk.projectid,"
      		  +"tk.wbscode,(case tk.metatype when 0 then '任务' when 1 then '里程碑' when 3 then '交付物' else '摘要任务' end) as metatype,tk.metatype as milestoneortask,"			    					    				    	
			  +"(select classname from workprocess where classid=tk.tasktypeid and delflag=0) tasktypeidname,tasktypeid,"
      		  +"tk.completepercent*100 as completepercent,tk.planstartdate,tk.planenddate,"
      		  +"tk.planduration,tk.planworkload,tk.forecaststartdate,tk.forecastenddate,tk.forecastduration,"
      		  +"tk.forecastworkload,tk.actualstartdate,tk.actualenddate," 
      		  +"tk.actualduration,tk.actualworkload,tk.parenttaskid,(select taskname from tk_baseinfo aa where aa.taskid=tk.parenttaskid)parenttaskname,"		  	    		  
			  +"(select username from org_userinfo where userid=tk.inchargepersonid) inchargepersonname,tk.inchargepersonid,"  			  		    
			  +"(select statname from workprocess_stat where delflag=0 and objectid=31 and statid=tk.taskstatus) taskstatname,tk.taskstatus as taskstat,"
			  +"'' as flags,"
			  +"nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0)schdindicator");
		  baseInfoBuilder.append(" from tk_baseinfo tk left join ");
		  //文档
		  baseInfoBuilder.append("(").append(efs.entityExtraView()).append(") f ");
		  // There is no opening parenthesis here. The later " or taskid in (...)" makes the where
		  // clause "(live and filter) or in list" by operator precedence.
		  baseInfoBuilder.append(" on f.itemid=tk.taskid where tk.delflag=0 and tk.timesheetflag=0");
		  baseInfoBuilder.append(filterSql);
		  
		  //上级任务筛选（树型筛选）
		  List parentTaskids = new ArrayList();
		  List parentids = new ArrayList();
		  StringBuffer taskids = new StringBuffer("(");
		  List allTasks = new ArrayList();
		  int level = 0;
		  // level is the parent's key length, or 0 without a parent. Ancestor lookups keep keys at
		  // least that long, so the parent itself can be pulled in.
		  if (parentId != null && parentId.trim().length() != 0) {
			  String sqlSequence = "select sequencekey from tk_baseinfo where taskid=" + numericId(parentId);
			  String parentKey = dbm.executeQueryString(sqlSequence);
			  level = parentKey.length();
			  //取树上节点的截取后的序列ID
			  String keyPrefix = parentKey.substring(0, 4);
			  String sqlPreviousTasks = "SELECT taskid FROM tk_baseinfo WHERE projectid=" + numericId(projectid) + " AND sequencekey LIKE '"
			  	+ keyPrefix + "%' AND length(sequencekey)<" + parentKey.length();
	          Vector previousTasks = dbm.executeQueryVector3(sqlPreviousTasks);
	          if(previousTasks != null) {
	        	  Object [] arr = previousTasks.toArray();
	        	  for(int i=0;i<arr.length;i++) {
	        		  allTasks.add(arr[i].toString());
	        	  }
	          }
		  }
		  
	          //获得查询出的数据集合，取得对应上级parentids
	          String sql = baseInfoBuilder.toString();
	          
	          Vector taskid = dbm.executeQueryVector3(sql);
	          if(taskid != null && taskid.size() != 0) {
	        	  List taskidList = new ArrayList();
	        	  for(int i=0;i<taskid.size();i++) {
	        		  Hashtable taskidh = (Hashtable) taskid.get(i);
	        		  taskidList.add(taskidh.get("taskid".toUpperCase()).toString());
	        	  }
	        	  //遍历id，
	        	  for(int i=0;i<taskid.size();i++) {
	        		  Hashtable sel = (Hashtable) taskid.get(i);
	        		  String parentTaskId = sel.get("parenttaskid".toUpperCase()).toString();
	        		  String seq = sel.get("sequencekey".toUpperCase()).toString();
	        		  
	        		  // A direct parent that is neither visible nor in allTasks is recorded once
	        		  // in parentids and in the id list.
	        		  if (parentTaskId != null
								&& parentTaskId.trim().length() != 0 // 判断上级是否为空
								&& !taskidList.contains(parentTaskId) // 判断权限可查看的节点是否有该节点
								&&  !allTasks.contains(parentTaskId)) {//过滤掉不必要的数据
							if(!parentids.contains(parentTaskId)) {
								parentids.add(parentTaskId); // 添加上级节点
								taskids.append(parentTaskId).append(",");
							}
	        		  }
	        		  
	        		  // For seq "000100020003" and level 4, keys "0001" and "00010002" match.
	        		  if (parentTaskId != null && parentTaskId.trim().length() != 0 && !("0").equals(parentTaskId)) {
		        			StringBuffer sqlBuff = new StringBuffer("select taskid from tk_baseinfo where sequencekey like '");
		        			sqlBuff.append(seq.substring(0, 4)).append("%'");
		        			sqlBuff.append(" and length(sequencekey)<").append(seq.length());
		        			sqlBuff.append(" and length(sequencekey)>=").append(level);
		        			sqlBuff.append(" ").append(" and sequencekey =substr('" + seq + "',1,length(sequencekey))");
		        			sqlBuff.append(" and delflag=0 and timesheetflag=0 ");
		        			sqlBuff.append(" and projectid=").append(numericId(projectid));
		        			Vector parents = dbm.executeQueryVector3(sqlBuff.toString());
		        			for(int j=0;j<parents.size();j++) {
		        				Hashtable parentId1 = (Hashtable) parents.get(j);
		        				if(parentId1.get("TASKID").toString() != null && parentId1.get("TASKID").toString().trim().length() != 0
			        					&& !taskidList.contains(parentId1.get("TASKID").toString()) && !parentids.contains(parentId1.get("TASKID").toString())
			        					&& !allTasks.contains(parentId1.get("TASKID").toString())) {
			        				parentids.add(parentId1.get("TASKID").toString());
			        				taskids.append(parentId1.get("TASKID").toString()).append(",");
			        			}
		        			}
	        		  }
	        	  }
	          }
	          
	          taskids.append("-1"+")");

		  // The id list ends the where clause, and the rows are ordered by sequencekey.
		  sql += " or taskid in ";
          sql += taskids.toString();
	  sql += " order by sequencekey";
      try {
    	  log.info("任务计划跟踪视图[sql]："+sql);
   		  Vector v = dbm.executeQueryVector3(sql);

   		  for (Iterator it = v.iterator(); it.hasNext(); ) {
   			  Hashtable ht = (Hashtable)it.next();
   			  String parentTaskid="";
   			  parentTaskid=ht.get("parenttaskid".toUpperCase()).toString();
   			  parentTaskids.add(parentTaskid);
   			  
   		  }
   		  
   		  for (Iterator it = v.iterator(); it.hasNext(); ) {
   			  Hashtable ht = (Hashtable)it.next();
   			  List rowList=new ArrayList();
	    			   // Cells follow the view's field order, and each field needs an entry in
	    			   // fieldmap.
	    			   for(int i=0;i<fieldList.size();i++){
	    				   WorkitemFormField wff2 = (WorkitemFormField)fieldList.get(i);
	    				   String dmlCondition = wff2.getName().toUpperCase();
			       		   if(!wff2.getName().toUpperCase().equals("flags".toUpperCase())){
		    					   WorkitemFormField wff = new WorkitemFormField();
		    					   wff.setDisplayName(wff2.getDisplayName());
		    					   wff.setName(wff2.getName());
		    					   WorkitemField wiField = (WorkitemField) fieldmap.get(wff2.getName());
		    					   WorkitemFieldType wftype = wiField.getType();
		    					   
		    					   if (wftype.getDatatype()==8 || dateList.contains(wff2.getName())){//日期型	    						  
		    						   if (!ht.get(dmlCondition).toString().equals("")){
		    							   wff.setValue(DateUtil.converDateTimeStr2DateStr(ht.get(dmlCondition).toString()));
		    						   }
		    					   }
		    					   else {
		    						   if (dmlCondition.equalsIgnoreCase("res")) {	
		    							   wff.setValue(dao.getResname(ht.get("TASKID").toString()));
		    						   }else if (dmlCondition.equalsIgnoreCase("processors")){
		    							   wff.setValue(getPreTask(projectid, ht.get("MSPWBSID").toString()));
		    						   }else if (dmlCondition.equalsIgnoreCase("inchargepersonid")){	    							   
		    							   wff.setValue(ht.get("inchargepersonname".toUpperCase()).toString()); 
		    						   } else if (dmlCondition.equalsIgnoreCase("completepercent")){
		    							   // Percent is the value as the query returned it, with
		    							   // no rounding, plus "%".
		    							   wff.setValue(ht.get(dmlCondition.toUpperCase()).toString()+"%"); 
										} else if (dmlCondition.equalsIgnoreCase("tasktypeid")){	    							   
		    							   wff.setValue(ht.get("tasktypeidname".toUpperCase()).toString()); 
		    						   } 
		    						   else if (dmlCondition.equalsIgnoreCase("taskstat")){	    							   
		    							   wff.setValue(ht.get("taskstatname".toUpperCase()).toString()); 
		    						   }
		    						   else if (dmlCondition.equalsIgnoreCase("actualworkload")){
		    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/60)),0,1));
		    						   }else if (dmlCondition.equalsIgnoreCase("actualduration")){
		    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/getHoursofday()/60)),0,1));
		    						   }else if (dmlCondition.equalsIgnoreCase("forecastworkload")){
		    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/60)),0,1));
		    						   }else if (dmlCondition.equalsIgnoreCase("forecastduration")){
		    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/getHoursofday()/60)),0,1));
		    						   }else if (dmlCondition.equalsIgnoreCase("planworkload")){
		    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/60)),0,1));
		    						   }else if (dmlCondition.equalsIgnoreCase("planduration")){
		    							   wff.setValue(NumberUtils.getFractionTow(String.valueOf(NumberUtils.round(Double.parseDouble(ht.get(dmlCondition).toString())/getHoursofday()/60)),0,1));
		    						   }else if (dmlCondition.equalsIgnoreCase("projectid")){
		    							   // The projectid column shows the project name.
		    							   wff.setValue(ht.get("projectname".toUpperCase()).toString());
		    						   } else {
		    							   wff.setValue(ht.get(dmlCondition).toString());
			    					   }
		    					   }					    					   
	   						   wff.setWidth(wff2.getWidth());
	   						   if (wiField.getSystype()==0) {
	   							   EntityUtils.setEntityListFieldValue(wftype,wff,dbm,ht,dmlCondition,entityid,wff);
	   						   }	
	   						rowList.add(wff);    						   
			       		}						       						      
	    			   }
			       		  // keyTask and sequencekey are appended to every row, with width 1.
			       		  WorkitemFormField wff = new WorkitemFormField();
						   wff.setDisplayName("keyTask");
						   wff.setName("keyTask");					   
						   wff.setValue(ht.get("KEYTASK").toString());
						   wff.setWidth("1");						
						   rowList.add(wff);
						   
						   wff = new WorkitemFormField();
						   wff.setDisplayName("sequencekey");
						   wff.setName("sequencekey");					   
						   wff.setValue(ht.get("SEQUENCEKEY").toString());
						   wff.setWidth("1");						
						   rowList.add(wff);
	   						   resList.add(rowList);
   		  		} 
   		  
      }catch (SQLException e) {
    	  e.printStackTrace();
          log.fatal(e.getMessage());    
          throw e;   
     } 
     catch (Exception e) {
    	 e.printStackTrace();
          log.fatal(e.getMessage());    
          throw e;   
     }  
	  
	   hm.put("resList",resList);
	   hm.put("parentids",parentids);
     return hm;
     }
   
	/**
	 * The list of view filters comes from ViewFilterUtil for the entity.
	 */
	public List getViewFilter(int entityid) throws Exception {
		return ViewFilterUtil.getViewFilterList(entityid,dbm);
	}

	public String getLastViewFilter(int entityid, int userid) throws Exception {
		String lastview = "";
		// Only a saved view that still exists among the entity's views counts.
		String sql = "select a.lastview from entity_userlastview a,entity_view b " +
					 "where a.entityid=" + entityid + " and a.userid=" + userid + " " +
					 "and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = " + entityid + ")";
		try {
			lastview = dbm.executeQueryString(sql);
			// Without a valid saved view, "listview" is returned and the user's other saved views
			// for the entity are deleted.
			if (lastview == null) {
				lastview = "listview";
				dbm.delete("delete from entity_userlastview where entityid=" + entityid +
						   " and lastview!='listview' and userid = " + userid);
			}
			return lastview;
		} catch (Exception ex) {
           log.info("Erroe occur while getViewFilter:sql String is:" + sql
					+ " and Exception info is:" + ex.toString());
			// The original exception is replaced by a new one that carries only its message.
			throw new Exception(ex.getMessage());
		}
	}

	public String updateLastViewFilter(int entityid, String viewfilterName, int userid) throws Exception {
		String error = "";
		// Quotes in the name are doubled. A null name is concatenated as the text null.
		String SQL1 = "update entity_userlastview set lastview = '"
					  + (viewfilterName == null ? null : viewfilterName.replace("'", "''")) + "' " +
					  "where entityid=" + entityid +" and userid = " + userid;

		try {
			dbm.update(SQL1);
			// "" is returned on success, and failures are rethrown.
			return error;
		} catch (Exception ex) {
           log.info("Erroe occur while updateLastViewFilter SQL1 is:" + SQL1
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	public boolean isHaveLastViewFilter(int entityid, int userid) throws
			Exception {
		boolean ret = false;

		// Valid means the saved name still exists among the entity's views.
		String SQL1 = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid=" +
					  entityid + " and a.userid = " + userid + " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = " + entityid + ")";
		String SQL2 = "delete from entity_userlastview " +
					  "where entityid = " + entityid + " and userid=" + userid;

		try {
			String lastview = dbm.executeQueryString(SQL1);
			if (lastview != null && lastview.trim().length() != 0)
				ret = true;
			else {
				// When nothing valid is saved, all of this user's rows for the entity are deleted,
				// so a following insert meets no old row.
				dbm.delete(SQL2);
			}

		} catch (Exception ex) {
           log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + SQL1
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return ret;
	}

	public void insertLastViewFilter(int entityid, String lastview, int userid) throws
			Exception {
		// The name's quotes are doubled, and a null name is written as the text null.
		String SQL1 = "insert into entity_userLastView (entityid,userid,lastview) values (" +
					  entityid + "," + userid + ",'"
					  + (lastview == null ? null : lastview.replace("'", "''")) + "')";
		try {
			dbm.insert(SQL1);
		} catch (Exception ex) {
            log.info("Erroe occur while insertLastViewFilter SQL1 is:" + SQL1
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}

	}
//	======================数据获取================================
	/*WBS的状态*/
	public List getStatusList(DBManager dbm, int objectId) throws Exception{
		List list= new ArrayList();
		
		// objectId is an int and is spliced as is. Rows carry statid and statname, and a null
		// result becomes an empty list.
		String sql="select statid,statname from workprocess_stat where objectid="+objectId+" and delflag=0";
		try {
	         AbstractList v = dbm.executeQueryVector3(sql);
			 if (v== null)
				  v=new ArrayList();
			 list=v;
		     
	   } catch(SQLException se){
	   		se.printStackTrace();
	      	log.fatal(se.getMessage());	  	 
	        throw se;
	   } catch(Exception ex){
	   	   	ex.printStackTrace();
	      	log.fatal(ex.getMessage());
	        throw ex;
	   }

		return list;
	}	
	/**
	 * WBS的类型
	 * @return java.util.List
	 */
	public List getTypeList(DBManager dbm, int objectId) throws Exception{
		List list= new ArrayList();
		
		// Rows carry classid, classname and defaultstatid, and a null result becomes an empty
		// list.
		String sql="select classid,classname,defaultstatid from workprocess where objectid="+objectId+" and delflag=0";
		try {
	         AbstractList v = dbm.executeQueryVector3(sql);
			 if (v== null)
				  v=new ArrayList();
			 list=v;
		     
	   } catch(SQLException se){
	   		se.printStackTrace();
	      	log.fatal(se.getMessage());	  	 
	        throw se;
	   } catch(Exception ex){
	   	   	ex.printStackTrace();
	      	log.fatal(ex.getMessage());
	        throw ex;
	   }

		return list;
	}
	/**
	 * 获取前置任务
	 * @param projectId
	 * @param taskId
	 * @return String
	 * @throws Exception
	 */
	public String getPreTask(String projectId, String taskId)throws SQLException, Exception{
		StringBuffer strPreTask = new StringBuffer("");
		// Only relations of type 0 within one project are read. pretaskid is returned as
		// premspwbsid.
		String sql="select pretaskid premspwbsid from tk_taskrelation where relatetype=0 and postprojectid="+numericId(projectId)+
					" and preprojectid="+numericId(projectId)+" and posttaskid = " + numericId(taskId);
		Vector pre = dbm.executeQueryVector3(sql);
		if(pre != null) {
			// Ids are joined with commas and no trailing comma, so rows 3 and 7 give "3,7". No
			// rows give "".
			for(int i=0;i<pre.size();i++) {
				Hashtable hash = (Hashtable) pre.get(i);
				if(i == pre.size()-1) {
					strPreTask.append(hash.get("premspwbsid".toUpperCase()).toString());
				} else {
					strPreTask.append(hash.get("premspwbsid".toUpperCase()).toString()+",");
				}
			}
		}
		return strPreTask.toString();
	}
	/**
	 * 获取任务内的连接任务关系
	 * @param projectId
	 * @param taskId
	 * @return List
	 */
	public List getPreTaskList1(String projectId, String taskId) {
		Vector v = new Vector();
		try {
			String pid = numericId(projectId);
			// The inner query maps the mspwbsid stored at each end of a relation to task ids, the
			// predecessor's name, metatype and forecast end in the project. The outer filter
			// compares the mapped posttaskid, so taskId here is a task id and not an mspwbsid.
			String sql="select * from (select (select taskid from tk_baseinfo where delflag=0 and timesheetflag=0 and mspwbsid= tt.posttaskid and projectid="+pid+
			") posttaskid,"+
			" posttaskid postmspwbsid,"+
			" (select taskid from tk_baseinfo where delflag=0 and timesheetflag=0 and mspwbsid= tt.pretaskid and projectid="+pid+
			") pretaskid,"+
			" (select metatype from tk_baseinfo where delflag=0 and timesheetflag=0 and mspwbsid= tt.pretaskid and projectid="+pid+
			") milestoneortask,"+
			" pretaskid premspwbsid,"+
			" taskrelation," +
			"(select taskname from tk_baseinfo where delflag=0 and timesheetflag=0 and mspwbsid= tt.pretaskid and projectid="+pid+
			") pretaskname,"+
			" (select to_char(forecastenddate,'yyyy-MM-dd')forecastenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and mspwbsid= tt.pretaskid and projectid="+pid+
			")pretaskforecastenddate,"+
			" bufferdays"+
			" from tk_taskrelation tt where relatetype=0 and postprojectid="+pid+" and preprojectid="+pid+
			")"+
			" where posttaskid = " + numericId(taskId);
			v = dbm.executeQueryVector3(sql);
			// A null result becomes empty, and on failure the empty Vector from above is returned.
			if(v == null) v=new Vector();
		} catch(Exception e) {
			log.error("获取任务详细信息出错！[getPreTaskList]");
			e.printStackTrace();
		}
		return v;
	}
	public List getPreTaskList(String projectId, String taskId) {
		Vector v = new Vector();
		try {
			// Returns the name of the task whose mspwbsid equals taskId.
			String sql="select taskname pretaskname from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="+numericId(projectId)+" and mspwbsid="+numericId(taskId);
			v = dbm.executeQueryVector3(sql);
			if(v == null) v=new Vector();
		} catch(Exception e) {
			log.error("获取任务详细信息出错！[getPreTaskList]");
			e.printStackTrace();
		}
		return v;
	}
	/**
	 * 获取系统配置表中的每天的工作小时
	 * @return
	 */
	public double getHoursofday() {
        ParameterManager pm = ParameterManager.getInstance();
        SystemPara systemPara =(SystemPara)pm.getPara("SystemPara");
        List result  = systemPara.getAllValue();
        String hourstr="0";
        // Each entry overwrites hourstr, so the last entry's hoursofday wins. A null or empty
        // value, or no entries, gives 0.
        for (int i=0; i<result.size(); i++){
        	SystemInfo systemInfo =(SystemInfo)result.get(i);
        	if (systemInfo.hoursofday==null || systemInfo.hoursofday.equals("")){
        		hourstr="0";
        	}else hourstr=systemInfo.hoursofday;
        }
        return Double.parseDouble(hourstr);
	}
	
	/**
	 * flag1 (task status) picks not started, in progress or done. flag2 (schedule indicator) picks
	 * green, yellow or red. flag3 (file count) picks no document or has document. flag4 (work
	 * state) picks one of three icons, each titled with workstatname. Values other than 0 and 1
	 * fall to the last icon.
	 */
	public String getFlags(Hashtable ht)throws SQLException, Exception{
		String f = ht.get("flag1".toUpperCase()).toString();
		String s = ht.get("flag2".toUpperCase()).toString();
		String t = ht.get("flag3".toUpperCase()).toString();
		String q = ht.get("flag4".toUpperCase()).toString();
		StringBuffer strFlags = new StringBuffer("");
		if("0".equals(f)) {
			strFlags.append("<img src=\"/project/images/wbstask/icon_wks.gif\" title=\"未开始\"/>&nbsp;");
		} else if("1".equals(f)) {
			strFlags.append("<img src=\"/project/images/wbstask/icon_jxz.gif\" title=\"进行中\"/>&nbsp;");
		} else {
			strFlags.append("<img src=\"/project/images/wbstask/icon_ywc.gif\" title=\"已完成\"/>&nbsp;");
		}
		if("0".equals(s)) {
			strFlags.append("<img src=\"/project/images/wbstask/icon_green.gif\" title=\"进度正常\"/>&nbsp;");
		} else if("1".equals(s)) {
			strFlags.append("<img src=\"/project/images/wbstask/icon_yellow.gif\" title=\"进度警告\"/>&nbsp;");
		} else {
			strFlags.append("<img src=\"/project/images/wbstask/icon_red.gif\" title=\"进度延迟\"/>&nbsp;");
		}
		if("0".equals(t)) {
			strFlags.append("<img src=\"/project/images/wbstask/icon_word_no.gif\" title=\"无文档\"/>&nbsp;");
		} else {
			strFlags.append("<img src=\"/project/images/wbstask/icon_word_yes.gif\" title=\"有文档\"/>&nbsp;");
		}
		
		String workstatname=ht.get("workstatname".toUpperCase()).toString();
		
		if("0".equals(q)) {
			strFlags.append("<img src=\"/project/images/wbstask/icon_successful.gif\"  title=\""+workstatname+"\"/>");
		} else if("1".equals(q)) {
			strFlags.append("<img src=\"/project/images/wbstask/icon_trouble.gif\" title=\""+workstatname+"\"/>");
		} else {
			strFlags.append("<img src=\"/project/images/wbstask/icon_problem.gif\" title=\""+workstatname+"\"/>");
		}

		//评论信息
		String taskid=ht.get("taskid".toUpperCase()).toString();
	    ht.get("metatype2".toUpperCase()).toString();
	    // The inner query orders by send date descending, so ROWNUM=1 keeps the newest comment on
	    // the task.
	    String sql="select * from (SELECT MI.MSGID,(select username from org_userinfo where userid=MI.SENDER)msgsender,MI.SENDDATE"+
		  " FROM MSG_INTERACT MI , MSG_RELATEOBJ MR"+
		  " where MI.MSGID = MR.MSGID and MI.MSGTYPE=1 AND MR.OBJECTID=" + "31" +" "+
		  "AND MR.OBJECTTYPE=" + taskid +
		  " ORDER BY MI.SENDDATE DESC" +
		  ")" +"  WHERE ROWNUM=1";
	    Hashtable record2 = dbm.executeQueryHashtable(sql);
		if(record2 == null || record2.size() == 0) {
			strFlags.append("<img src=\"/project/images/wbstask/icon_no_comment.gif\" title=\"无评论消息\"/>&nbsp;");
		} else {
			String msgsender = record2.get("msgsender".toUpperCase()).toString();//评论人
			String senddate = record2.get("senddate".toUpperCase()).toString();//时间
			// senddate must match yyyy-MM-dd HH:mm:ss, or the ParseException propagates. The &#13;
			// entity breaks the tooltip into two lines.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(senddate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//转换为日期时间格式
			strFlags.append("<img src=\"/project/images/wbstask/icon_comment.gif\" title=\"最新评论人："+msgsender+"&#13;评论  时间：" + sdf.format(date) + "\"/>&nbsp;");
		}
		// The crop icon is added only when the flag5 key is present. "0" means it can be cropped,
		// and anything else means it cannot.
		if(ht.get("flag5".toUpperCase())!=null){
			if("0".equals(ht.get("flag5".toUpperCase()).toString())) {
				strFlags.append("<img src=\"/project/images/wbstask/icon_cjyes.gif\" title=\"可裁剪\"/>");
			} else {
				strFlags.append("<img src=\"/project/images/wbstask/icon_cjno.gif\" title=\"不可裁剪\"/>");
			}
		}
		
		return strFlags.toString();
	}

	/**
	 * Indicator 0 gives the green icon, 1 the yellow icon, and any other value, including null,
	 * the red icon.
	 */
	public String getSchdindicator(String indi){
		StringBuffer strSchdindicator = new StringBuffer("");
		
		if("0".equals(indi)) {
			strSchdindicator.append("<img src=\"/project/images/wbstask/icon_green.gif\"/>&nbsp;");
		} else if("1".equals(indi)) {
			strSchdindicator.append("<img src=\"/project/images/wbstask/icon_yellow.gif\"/>&nbsp;");
		} else {
			strSchdindicator.append("<img src=\"/project/images/wbstask/icon_red.gif\"/>&nbsp;");
		}
		
		return strSchdindicator.toString();
	}
	
	/**
	 * 判断任务或其各级上级任务的分配人员中是否包括用户userId
	 * @param taskId 任务taskid
	 * @param userId 用户ID
	 * @return 0：不是；1：是
	 */
	private String isHaveUser(String taskId, String userId)
			throws Exception {
		// The task's assignees are collected first, then those of each ancestor, found by
		// following parenttaskid.
		String SQL1 = "select userid from tk_assignment where taskid="+numericId(taskId);
		String SQL2 = "select parenttaskid from tk_baseinfo where taskid="+numericId(taskId);
		List list = new ArrayList();

		Vector ret1 = dbm.executeQueryVector3(SQL1);
		if (ret1 != null) {

			for (int i = 0; i < ret1.size(); i++) {
				Hashtable record = (Hashtable) ret1.get(i);	
				list.add(record.get("userid".toUpperCase()).toString());
			}
		}
		Vector ret2 = dbm.executeQueryVector3(SQL2);
		if (ret2 != null) {
			for (int i = 0; i < ret2.size(); i++) {
				Hashtable record = (Hashtable) ret2.get(i);
				String parenttaskid=record.get("parenttaskid".toUpperCase()).toString();
				// The walk stops when the parent lookup returns null or blank text.
				while(parenttaskid!=null&&parenttaskid.trim().length()!=0){
				String SQL3 = "select userid from tk_assignment where taskid="+parenttaskid;
				Vector ret3 = dbm.executeQueryVector3(SQL3);
				if (ret3 != null)
					for (int k = 0; k < ret3.size(); k++) {
						Hashtable record1 = (Hashtable) ret3.get(k);
						list.add(record1.get("userid".toUpperCase()).toString());
					}
				String SQL4 = "select parenttaskid from tk_baseinfo where taskid="+parenttaskid;
				parenttaskid=dbm.executeQueryString(SQL4);
				}
			}
		}
		// "1" is returned when the user is assigned to the task or to any ancestor, and "0"
		// otherwise.
		if (list.contains(userId)) //是否包括用户userId
			return "1";
		else {
			return "0";
		}
	}
	
	
	 /**
	    * 获取任务计划跟踪视图的显示层次
	    * @return int
	    */
	   public int getUserTrackViewDepth(int userid) throws SQLException, Exception{
	   		String sql = "select showdepth from wbs_trackview_showdepth where userid=" + userid;
	   		Vector v = dbm.executeQueryVector3(sql);
	   		// A user with no stored row gets 3, and that value is saved.
	   		int showdepth = 3;
	   		if(v != null && v.size() >0) {
	   			Hashtable h = (Hashtable) v.get(0);
	   			showdepth = Integer.valueOf(h.get("SHOWDEPTH").toString()).intValue();
	   		} else {
	   			// The values are 31, the user id and the depth, given in the table's column order.
	   			String insertsql = "insert into wbs_trackview_showdepth values(31," + userid + "," + showdepth + ")";
	   			String [] sqls = new String [] {
	   				insertsql
	   			};
	   			dbm.executeBatch(sqls);
	   		}
	   		return showdepth;
	   }
	   
	   /**
	    * 更新任务计划跟踪视图的显示层次
	    * @param showdepth
	    * @throws SQLException
	    * @throws Exception
	    */
	   public void updateUserTrackViewDepth(int userid, int showdepth) throws SQLException, Exception{
	   		String sql = "select showdepth from wbs_trackview_showdepth where userid=" + userid;
	   		Vector v = dbm.executeQueryVector3(sql);
	   		// If a row exists it is updated, otherwise one is inserted. Each statement runs as a
	   		// one-element batch.
	   		if(v != null && v.size() >0) {
		   		String updatesql = "update wbs_trackview_showdepth set showdepth=" + showdepth + " where userid=" + userid;
		   		String [] sqls = new String [] {
		   			updatesql
		   		};
		   		dbm.executeBatch(sqls);
	   		} else {
	   			String insertsql = "insert into wbs_trackview_showdepth values(31," + userid + "," + showdepth + ")";
	   			String [] sqls = new String [] {
	   				insertsql
	   			};
	   			dbm.executeBatch(sqls);
	   		}
	   }
	   
	   /**
		 * 实体自定义字段存储表
		 * @param entityid 实体ID
		 * @return 自定义字段存储表名
		 */
		public String getFieldTableName(int entityid) {
			//任务视图的自定义字段存储在wbs_field表
			return "wbs_field";
		}

		/**
		 * Trims the value and accepts an optional minus sign, digits and an optional decimal part.
		 * " 42 " gives "42", and "1.5" passes. null, "" and "abc" throw IllegalArgumentException.
		 */
		private static String numericId(String value) {
			if (value == null || !value.trim().matches("-?\\d+(\\.\\d+)?")) {
				throw new IllegalArgumentException("invalid id: " + value);
			}
			return value.trim();
		}
}
