/*
 * Builds the "my tasks" views for one user: the projects the user takes part in, the tasks
 * WbsElementDAO.getTask reports for that user in each project, and display values for the fields
 * of a WorkitemView. Each list or count method stores the user id in the userid field, reads
 * projects through getProjectAndTask, then runs one task query per project and turns each row into
 * a HashMap. getMyTaskTreeListJson or getMyTaskTreeListJson4TreeView writes out the per-project
 * maps (projectid, projectname, tasklist), and getFlags renders status columns as HTML icons. The
 * remaining methods read and maintain the user's last view per entity in entity_userlastview.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.task.dao.TaskPlanDAO;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MyTaskTreeDao {

    private ILogger log = LoggerManager.getInstance().create(
	    MyTaskTreeDao.class.getName());

    /**
     * Every query here uses this DBManager, and it is also passed into each WbsElementDAO,
     * TaskPlanDAO and TreeViewRunDAO this class creates, so all of them work through the same
     * instance.
     */
    private DBManager dbm;

    /**
     * Holds the user whose projects getProjectAndTask reads; it is -1 until a list or count method
     * assigns it, so those methods must set it before calling getProjectAndTask. Each such call
     * overwrites it, so it always holds the user of the latest call on this instance.
     */
    private int userid = -1;

    public MyTaskTreeDao() {
	// Without an argument, a new DBManager is created for this DAO and for the helper DAOs it
	// builds.
	dbm = new DBManager();
    }

    public MyTaskTreeDao(DBManager dbm) {
	this.dbm = dbm;
    }

    /**
     * Returns one row per project for the user in either of two cases: the user has an assignment
     * that is submitted (1), approved (1) and has no actual end date, or the user appears in
     * pj_projectaccess. The access rows are given submit and approval 1 and a null end date, so
     * they always pass those same filters. Projects whose currentstatus is listed in
     * WORKPROCESS_STAT with objectid 1 and flag 2 are excluded. On any exception the empty Vector
     * created first is returned, and callers then loop over no projects.
     */
    private Vector getProjectAndTask() {
	Vector result = new Vector();
	// 取用户参与的项目
	String sql0 = "select distinct p.projectid,p.projectname,t.userid from (select a.projectid,a.userid,a.submitstatus,a.approvalstatus,a.actualenddate from pj_assignment a union all select b.projectid,b.userid,1 submitstatus,1 approvalstatus,null actualenddate from pj_projectaccess b) t left join pj_baseinfo p on p.projectid=t.projectid  where p.currentstatus not in (select statid from WORKPROCESS_STAT where objectid = 1  and flag = 2)  and t.submitstatus=1 and t.approvalstatus=1 and t.actualenddate is null and t.userid="
		+ userid;
	try {
	    // Every caller reads rows from this call with lowercase keys (projectid, projectname),
	    // whereas rows from executeQueryVector3 are read with uppercase keys.
	    result = dbm.executeQueryVector3LowerCase(sql0);
	} catch (SQLException e1) {
	    e1.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
    }

    /**
     * These names are treated as date fields by the list builders even when the field's
     * WorkitemField datatype is not 8. A new list is built on each call, and the builders call
     * this once per field per row.
     */
    public List sysDateInputName() {
	List result = new ArrayList(0);
	// 计划信息
	result.add("planstartdate");
	result.add("planenddate");
	// 预测信息
	result.add("forecaststartdate");
	result.add("forecastenddate");
	// 实际信息
	result.add("actualenddate");
	result.add("actualstartdate");
	return result;
    }

    /**
     * 我的任务-树形结构的任务清单，不同的类型则需要筛选出不同的任务
     * 
     * @param view
     *            要展现的视图
     * @param fieldMap
     *            要展现的视图字段MAP
     * @param userid
     *            用户ID
     * @param viewFilter
     *            筛选视图类型
     */
    public List getMyTaskTreeList(WorkitemView view, Hashtable fieldMap,
	    int userid, String viewFilter) {
	// A null sqlType selects the tree branch of the five-argument overload, which groups tasks by
	// project and adds ancestor summary tasks.
	return getMyTaskTreeList(view, fieldMap, userid, viewFilter, null);
    }

    /**
     * Builds the detailed task query used by getMyTaskTreeList. Besides the task columns, it joins
     * the extension view from EntityFileSupporter(31) as f and resolves project, type, person,
     * work-state and status names by subquery. It also produces the FLAG1 to FLAG4 and
     * WORKSTATNAME columns that getFlags reads, while flags is only an empty placeholder column.
     * The assignment and user joins add no columns, and distinct folds the identical rows they
     * yield for a task with several assignments. Durations and workloads come out divided by 60
     * and completepercent multiplied by 100.
     */
    public String getMyTaskTreeListSQL(String taskIds, String viewFilter)
	    throws Exception {
	// 取实体扩展视图信息
	EntityFileSupporter efs = new EntityFileSupporter(31);
	// 构建任务SQL
	String taskSQL = "select distinct tk.taskid,tk.parenttaskid,tk.taskname,tk.sequencekey,tk.mspwbsid, (case when tk.completepercent<1 then 0 else 1 end) cpflag, tk.projectid,"
		+ " (select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname, tk.wbscode,tk.metatype as metatypeid,tk.metatype as metatype2, tk.wbscode,(case tk.metatype when 0 then '任务' when 1 then '里程碑' when 3 then '交付物' else '摘要任务' end) as metatype, tk.tasktypeid,(select classname from workprocess where classid=tk.tasktypeid) tasktypename,"
		+ " tk.completepercent*100 completepercent,tk.planstartdate,tk.planenddate, tk.planduration/60 planduration,tk.planworkload/60 planworkload,tk.forecaststartdate,tk.forecastenddate,"
		+ " tk.forecastduration/60 forecastduration, tk.forecastworkload/60 forecastworkload,tk.actualstartdate,tk.actualenddate,"
		+ " tk.actualduration/60 actualduration,tk.actualworkload/60 actualworkload,tk.inchargepersonid ,"
		+ " (select username from org_userinfo where userid=tk.inchargepersonid) inchargepersonname,(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname, tk.taskstatus as taskstat"
		+ " ,(select statname from workprocess_stat where objectid=31"
		+ " and statid=tk.taskstatus) statname, f.*,nvl(tk.taskstatus,0) as flag1,"
		+ " nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.type=1 and psi.id = tk.taskid),0) as flag2,"
		+ " nvl((select count(tf.fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,"
		+ " nvl(tk.workstat,0) flag4,"
		+ "'' as flags,"
		+ " (select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type=1) schdindicator "
		+ " from tk_baseinfo tk left join ("
		+ efs.entityExtraView()
		+ ") f  on f.itemid=tk.taskid "
		+ " left outer join tk_assignment ta on tk.taskid=ta.taskid left join org_userinfo ou on ta.userid=ou.userid"
		+ " where tk.delflag=0 and tk.metatype<>3 and ";
	SQLUtils utils = new SQLUtils();
	// The WHERE clause ends with the IN condition over taskIds, followed verbatim by viewFilter,
	// so viewFilter must be empty or begin with a connector such as and. No ORDER BY is added
	// here, because getMyTaskTreeList appends an or condition and the ordering afterwards.
	taskSQL += (utils.convertInStatement("tk.taskid", taskIds) + " "
		+ viewFilter);
	return taskSQL;
    }

    /**
     * Counts the same task set as getMyTaskTreeListSQL but also requires timesheetflag=0. It
     * selects only count(tk.taskid), aliased taskid, which getMyTaskTreeList4Panel reads with
     * executeQueryInt.
     */
    public String getMyTaskTreeListSQL4Panel(String taskIds, String viewFilter)
	    throws Exception {

	String taskSQL = "select count(tk.taskid) taskid from tk_baseinfo tk  where tk.delflag=0 and tk.timesheetflag=0 and tk.metatype<>3 and ";
	SQLUtils utils = new SQLUtils();
	taskSQL += (utils.convertInStatement("tk.taskid", taskIds) + " " + viewFilter);
	return taskSQL;
    }

    /**
     * 我的任务-树形结构的任务清单，不同的类型则需要筛选出不同的任务
     * 
     * @param view
     *            要展现的视图
     * @param fieldMap
     *            要展现的视图字段MAP
     * @param userid
     *            用户ID
     * @param viewFilter
     *            筛选视图类型
     */
    public List getMyTaskTreeList(WorkitemView view, Hashtable fieldMap,
	    int userid, String viewFilter, String sqlType) {
	// Must come before getProjectAndTask, which builds its SQL from this field.
	this.userid = userid;
	List result = new ArrayList();
	try {

	    WbsElementDAO dao = new WbsElementDAO(dbm);
	    List fieldList = view.getFieldList();
	    Iterator topit = getProjectAndTask().iterator();
	    // 总任务数的时候
	    if ("workPanelWBSCount".equals(sqlType)) {
		List allg = new ArrayList();
		while (topit.hasNext()) {
		    Hashtable projectMap = (Hashtable) topit.next();
		    // 取项目&任务
		    String taskIds = dao.getTask(String.valueOf(userid),projectMap.get("projectid").toString());
		    // -1 is substituted so convertInStatement always receives at least one id and the
		    // query still runs.
		    if (taskIds == null || "".equals(taskIds)) {
			taskIds = "-1";
		    }
		    // 取需要展示的数据
		    String taskSQL = getMyTaskTreeListSQL(taskIds, viewFilter);
		    Vector sqlResult = dbm.executeQueryVector3(taskSQL);
		    Iterator it = sqlResult.iterator();
		    Hashtable table = null;
		    while (it.hasNext()) {
			table = (Hashtable) it.next();
			allg.add(table);
		    }
		}
		return allg;
		// 当没有类型的时候
	    } else {
		// Tree mode yields one map per project with projectid, projectname and tasklist. A project
		// with no task ids, or with no matching rows, still gets an entry with an empty tasklist.
		while (topit.hasNext()) {
		    Hashtable projectMap = (Hashtable) topit.next();
		    HashMap map = new HashMap();
		    // 取项目&任务
		    String taskIds = dao.getTask(String.valueOf(userid),projectMap.get("projectid").toString());
		    map.put("projectid", projectMap.get("projectid"));
		    map.put("projectname", projectMap.get("projectname"));
		    List taskList = new ArrayList();
		    if (taskIds != null && !"".equals(taskIds)) {
			// 取需要展示的数据
			String taskSQL = getMyTaskTreeListSQL(taskIds,viewFilter);
			Vector sqlResult = dbm.executeQueryVector3(taskSQL);
			// This first query only decides whether anything is shown; when it returns rows, it is
			// rerun further down with the ancestor tasks added.
			if (sqlResult.size() < 1) {
			    map.put("tasklist", taskList);
			    result.add(map);
			    continue;
			}
			// 查询出父任务
			List fatherTaskIds = new ArrayList();
			StringBuffer taskIdSB = new StringBuffer("-1");
			if (sqlResult != null && sqlResult.size() != 0) {
			    List list = new ArrayList();
			    for (int i = 0; i < sqlResult.size(); i++) {
				Hashtable table = (Hashtable) sqlResult.get(i);
				// list holds the ids of the rows already returned, so ancestors that are already
				// present are not added again.
				list.add(table.get("taskid".toUpperCase()).toString());
			    }
			    for (int i = 0; i < sqlResult.size(); i++) {
				Hashtable table = (Hashtable) sqlResult.get(i);
				String parentTaskId = table.get("parenttaskid".toUpperCase()).toString();
				String sequenceKey = table.get("sequencekey".toUpperCase()).toString();
				String projectId = table.get("projectid".toUpperCase()).toString();
				// Only rows with a real parent are examined; a parent id of 0 or blank marks a
				// top-level task. When the direct parent is already in the result, the row is
				// skipped, because that parent's own row is processed in this same loop and finds
				// the higher ancestors.
				if (parentTaskId != null
					&& parentTaskId.trim().length() != 0
					&& !parentTaskId.equals("0")) {
				    if (list.contains(parentTaskId)) {
					continue;
				    }
				    // The first four characters of sequencekey narrow the LIKE search. A key
				    // shorter than four characters makes substring throw, which ends the whole
				    // method through the outer catch.
				    String level = sequenceKey.substring(0, 4);
				    // Ancestors are matched by key prefix. A candidate matches when its
				    // sequencekey is shorter than the row's key and equals the row's key cut to
				    // the candidate's length, and its metatype is 2 or 4, which the SELECT's case
				    // expression labels 摘要任务. For a row with key 000100020003, level is 0001:
				    // candidates 0001 and 00010002 match, while 00010003 does not, since it
				    // differs from the first eight characters 00010002.
				    String faterTaskSQL = "select taskid from tk_baseinfo where "
					    + "projectid="
					    + projectId
					    + " and delflag=0 and timesheetflag=0 and "
					    + "sequencekey like '"
					    + level
					    + "%' and length(sequencekey)<"
					    + sequenceKey
						    .length()
					    + "  and sequencekey ="
					    + "substr('"
					    + sequenceKey
					    + "',1,"
					    + "length(sequencekey)) "
					    + "and metatype in (2,4)";
				    // An empty result only means this row has no summary ancestor in the project,
				    // and the loop moves on to the next row.
				    Vector fatherVec = dbm.executeQueryVector3(faterTaskSQL);
				    if (fatherVec == null || fatherVec.size() == 0) {
					continue;
				    }
				    for (int j = 0; j < fatherVec.size(); j++) {
					Hashtable fatherTable = (Hashtable) fatherVec.get(j);
					String fatherTaskid = fatherTable.get("taskid".toUpperCase()).toString();
					// An ancestor shared by several rows may be appended more than once; the later
					// contains checks and the IN list give the same outcome either way.
					if (fatherTaskid != null && !list.contains(fatherTaskid)) {
					    fatherTaskIds.add(fatherTaskid);
					    taskIdSB .append(",").append(fatherTaskid);
					}
				    }
				}
			    }
			}
			String ids = taskIdSB.toString();
			SQLUtils utils = new SQLUtils();
			String fatherTasks = utils.convertInStatement("tk.taskid",ids);

			// 取需要展示的数据，根据关键字排序
			taskSQL += (" or " + fatherTasks + " order by tk.sequencekey");

			sqlResult = dbm.executeQueryVector3(taskSQL);
			List fatherTaskList = new ArrayList();
			// fatherTaskList gathers the parent id of every row in the final result. A task whose
			// id appears there has at least one child row, so it is not a leaf.
			for (Hashtable table : (Vector<Hashtable>) sqlResult) {
			    table.keys();
			    fatherTaskList.add(table.get("parenttaskid".toUpperCase()).toString());
			}
			Iterator it = sqlResult.iterator();
			Hashtable table = null;
			while (it.hasNext()) {
			    HashMap taskfromDB = new HashMap();
			    table = (Hashtable) it.next();
			    taskfromDB.put("taskname", table.get("TASKNAME"));
			    taskfromDB.put("taskid", table.get("TASKID"));
			    // isread is 0 for ancestor rows pulled in only to complete the tree and 1 for the
			    // user's own tasks.
			    if (fatherTaskIds.contains(table.get("TASKID").toString())) {
				taskfromDB.put("isread", "0");
			    } else {
				taskfromDB.put("isread", "1");
			    }
			    // 是否是叶子节点
			    if (fatherTaskList.contains(table.get("TASKID").toString())) {
				taskfromDB.put("_is_leaf", "false");
			    } else {
				taskfromDB.put("_is_leaf", "true");
			    }
			    taskfromDB.put("projectname", table.get("PROJECTNAME"));
			    taskfromDB.put("parenttaskid", table .get("PARENTTASKID"));
			    taskfromDB.put("projectid", table.get("PROJECTID"));
			    taskfromDB.put("metatypeid", table .get("METATYPEID"));

			    // Fields are copied in view order. taskname, taskid and metatypeid are skipped
			    // because they were stored above. fieldMap must hold a WorkitemField for every
			    // other field name; otherwise the lookup throws, and the outer catch ends
			    // processing and returns only the projects completed so far.
			    for ( int i = 0; i < fieldList.size(); i++ ) {
				WorkitemFormField workitemFormField = (WorkitemFormField) fieldList.get( i );
				if ( "taskname".equals( workitemFormField.getName() )
					|| "taskid".equals( workitemFormField.getName() ) ) {
				    continue;
				}
				if ( "metatypeid".equals( workitemFormField.getName() ) ) {
				    continue;
				}
				int datatype = ( (WorkitemField) (fieldMap.get( workitemFormField.getName() )) ).getType().getDatatype();
				// Date handling applies to datatype 8 and to the names from sysDateInputName. The
				// column value is cast to String, so a date column has to come back as text.
				if ( datatype == 8 || sysDateInputName().contains( workitemFormField.getName()) ) {
				    String dateStr = (String) table.get( workitemFormField.getName().toUpperCase() );
				    // A null or empty value, or any value containing 1900, becomes an empty
				    // string; every other value goes through DateUtil.convertStringToString2.
				    if ( dateStr != null && !"".equals( dateStr ) && ! dateStr.contains( "1900") ) {
					taskfromDB.put( workitemFormField.getName(), DateUtil.convertStringToString2( dateStr ) );
				    } else {
					dateStr = "";
					taskfromDB.put( workitemFormField.getName(), dateStr );
				    }
				} else if ( "inchargepersonid".equals( workitemFormField.getName() ) ) {
				    taskfromDB.put( workitemFormField.getName(), table.get( "INCHARGEPERSONNAME" ) );
				} else if ( "res".equals( workitemFormField.getName() ) ) {
				    // res costs one more lookup per row, through WbsElementDAO.getResname.
				    taskfromDB.put( workitemFormField.getName(), dao.getResname(table.get("TASKID").toString()) );
				} else if ("tasktypeid".equals(workitemFormField.getName())) {
				    taskfromDB.put(workitemFormField.getName(), table.get("TASKTYPENAME"));
				} else if ("taskstat".equals(workitemFormField.getName())) {
				    taskfromDB.put(workitemFormField.getName(), table.get("STATNAME"));
				    // 处理旗标
				} else if ("flags".equals(workitemFormField.getName())) {
				    // flags is replaced by the HTML markup from getFlags, which can run one more
				    // query per row.
				    taskfromDB.put(workitemFormField.getName(), getFlags( table ));
				} else if ( "processors".equals(workitemFormField.getName()) ) {
				    // processors comes from TaskPlanDAO.getPreTask, called once per row with the
				    // row's project id and mspwbsid.
				    TaskPlanDAO planDao = new TaskPlanDAO(dbm);
				    taskfromDB.put( workitemFormField.getName(),planDao.getPreTask((String)table.get("PROJECTID") ,(String)table.get("MSPWBSID") ) );
				}else if ("schdindicator".equals(workitemFormField.getName())){
				    // The indicator maps 0 to the green icon, 1 to the yellow icon and every other
				    // value to the red icon.
				    String indicater = table.get("SCHDINDICATOR").toString();
				    StringBuffer indi = new StringBuffer("");
				    if("0".equals(indicater)){
					indi.append("<img src=\"/project/images/flag/icon_green.gif\"/>&nbsp;");
				    }else if("1".equals(indicater)){
					indi.append("<img src=\"/project/images/flag/icon_yellow.gif\"/>&nbsp;");
				    }else{
					indi.append("<img src=\"/project/images/flag/icon_red.gif\"/>&nbsp;");
				    }
				    taskfromDB.put( workitemFormField.getName(),indi.toString() );
				}else {

				    // Workloads are only formatted through formatNumber to at most two decimals,
				    // so 7.5 stays 7.5 and 2.0 becomes 2.
				    if ("actualworkload".equals(workitemFormField.getName())) {
					taskfromDB.put(workitemFormField.getName(), formatNumber(Double.parseDouble(table.get(workitemFormField.getName().toUpperCase()).toString()), 2));
				    } else if ("actualduration".equals(workitemFormField.getName())) {
					// Durations arrive from SQL already divided by 60 and are divided again by
					// GlobalVariable.hoursOfDay(). With a stored 960 and hoursOfDay() returning 8,
					// this gives 960/60 = 16, then 16/8 = 2, shown as 2.
					taskfromDB.put(workitemFormField.getName(), formatNumber(Double.parseDouble(table.get(workitemFormField.getName().toUpperCase()).toString())/ GlobalVariable.hoursOfDay(), 2));
				    } else if ("forecastworkload".equals(workitemFormField.getName())) {
					taskfromDB.put(workitemFormField.getName(), formatNumber(Double.parseDouble(table.get( workitemFormField.getName().toUpperCase()).toString()), 2));
				    } else if ("forecastduration".equals(workitemFormField.getName())) {
					taskfromDB.put(workitemFormField.getName(), formatNumber(Double.parseDouble(table.get( workitemFormField.getName().toUpperCase()).toString())/ GlobalVariable.hoursOfDay(), 2));
				    } else if ("planworkload".equals(workitemFormField.getName())) {
					taskfromDB.put(workitemFormField.getName(), formatNumber(Double.parseDouble(table.get( workitemFormField.getName().toUpperCase()).toString()), 2));
				    } else if ("planduration".equals(workitemFormField.getName())) {
					taskfromDB.put(workitemFormField.getName(), formatNumber(Double.parseDouble(table.get( workitemFormField.getName().toUpperCase()).toString())/ GlobalVariable.hoursOfDay(), 2));
				    } else if ("completepercent".equals(workitemFormField.getName())) {
					// completepercent was already multiplied by 100 in SQL, so a stored 0.756
					// becomes 75.6 and is shown as 75.6%.
					taskfromDB.put(workitemFormField.getName(), formatNumber(Double.parseDouble(table.get(workitemFormField.getName().toUpperCase()).toString()), 2)+ "%");
				    } else {
					// Any other field is stored under its own name with the raw column value,
					// looked up by the upper-cased name.
					taskfromDB.put(workitemFormField.getName(), table .get( workitemFormField.getName().toUpperCase()));
				    }
				}
			    }
			    taskList.add(taskfromDB);
			}
		    }else {
			// With no task ids, the project is listed with an empty tasklist and no query runs.
			taskIds = "-1";
			map.put("tasklist", taskList);
			result.add(map);
			continue;
		    }
		    map.put("tasklist", taskList);
		    result.add(map);
		}
	    }
	} catch (Exception e) {
	    // Any failure is printed and logged, and the projects gathered before it are still
	    // returned.
	    e.printStackTrace();
	    log.fatal(e.getMessage());
	}
	return result;
    }

    /**
     * 取得记录次数
     */
    public int getMyTaskTreeList4Panel(int userid, String viewFilter) {
	// Sums the per-project counts. Projects without task ids are skipped rather than counted with
	// -1.
	this.userid = userid;
	int result = 0;
	try {
	    WbsElementDAO dao = new WbsElementDAO(dbm);
	    Iterator topit = getProjectAndTask().iterator();
	    while (topit.hasNext()) {
		Hashtable projectMap = (Hashtable) topit.next();
		// 取项目&任务
		String taskIds = dao.getTask(String.valueOf(userid),projectMap.get("projectid").toString());
		if (taskIds != null && !"".equals(taskIds)) {
		    // 取需要展示的数据
		    String taskSQL = getMyTaskTreeListSQL4Panel(taskIds,viewFilter);
		    // executeQueryInt reads the single count column produced by
		    // getMyTaskTreeListSQL4Panel.
		    int sqlResult = dbm.executeQueryInt(taskSQL);
		    result += sqlResult;
		}
	    }
	} catch (Exception e) {
	    // On failure only the message is logged, and the sum reached so far is returned.
	    log.fatal(e.getMessage());
	}
	return result;
    }

    /**
     * 我的任务-树形结构的任务清单，不同的类型则需要筛选出不同的任务
     * 
     * @param view
     *            要展现的视图
     * @param fieldMap
     *            要展现的视图字段MAP
     * @param userid
     *            用户ID
     * @param viewFilter
     *            筛选视图类型
     */
    public List getMyTaskTreeList4TreeView(WorkitemView view, Hashtable fieldMap, int userid, String viewFilter,
            HashMap<String, Object> map, String relationType) {
        // Must be set before getProjectAndTask, which reads it.
        this.userid = userid;
        List result = new ArrayList();
        // 取实体扩展视图信息
        EntityFileSupporter efs = new EntityFileSupporter(31);
        try {
            WbsElementDAO dao = new WbsElementDAO(dbm);
            // entityid and treeViewID together select the fields that
            // TreeViewRunDAO.getEntityViewField returns. Those fields drive the loop below instead
            // of view.getFieldList().
            int entityid = view.getEntityid();
            // A missing treeViewID is passed on as an empty string.
            String treeViewID = map.get("treeViewID") == null ? "" : map.get(
                    "treeViewID").toString();
            TreeViewRunDAO treeViewRunDAO = new TreeViewRunDAO(dbm);
            List entityFldList = treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(entityid));
            Iterator topit = getProjectAndTask().iterator();
            while (topit.hasNext()) {
                Hashtable projectMap = (Hashtable) topit.next();
                HashMap fromDataMap = new HashMap();
                String taskIds = dao.getTask(String.valueOf(userid),projectMap.get("projectid").toString());
                if (taskIds == null || "".equals(taskIds)) {
                    taskIds = "-1";
                }
                String taskSQL = "select distinct(tk.taskid) taskid,tk.taskname,tk.sequencekey,tk.mspwbsid, (case when tk.completepercent<1 then 0 else 1 end) cpflag, tk.projectid,"
                        + " (select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname, tk.wbscode,tk.metatype as metatypeid,tk.metatype as metatype2, tk.wbscode,(case tk.metatype when 0 then '任务' when 1 then '里程碑' when 3 then '交付物' else '摘要任务' end) as metatype, tk.tasktypeid,(select classname from workprocess where classid=tk.tasktypeid) tasktypename,"
                        + " tk.completepercent*100 completepercent,tk.planstartdate,tk.planenddate, tk.planduration/60 planduration,tk.planworkload/60 planworkload,tk.forecaststartdate,tk.forecastenddate,"
                        + " tk.forecastduration/60 forecastduration, tk.forecastworkload/60 forecastworkload,tk.actualstartdate,tk.actualenddate,"
                        + " tk.actualduration/60 actualduration,tk.actualworkload/60 actualworkload,tk.inchargepersonid ,"
                        + " (select username from org_userinfo where userid=tk.inchargepersonid) inchargepersonname,(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname, tk.taskstatus as taskstat"
                        + " ,(select statname from workprocess_stat where objectid=31"
                        + " and statid=tk.taskstatus) statname, f.*,nvl(tk.taskstatus,0) as flag1,"
                        + " nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.type=1 and psi.id = tk.taskid),0) as flag2,"
                        + " nvl((select count(tf.fileinfoid) from tk_fileinfo tf where tf.itemid=tk.taskid),0) as flag3,"
                        + " nvl(tk.workstat,0) flag4,"
                        + "'' as flags,"
                        + " (select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type=1) schdindicator "
                        + " from tk_baseinfo tk left join (" + efs.entityExtraView() + ") f  on f.itemid=tk.taskid ";
                // 关系型任务不需要过滤用户
                if ("relation".equals(relationType)) {
                    // Relation mode drops the task-id condition and the assignment joins. The
                    // query therefore covers every undeleted task with metatype other than 3 that
                    // viewFilter admits, whichever project is being iterated.
                    taskSQL += (" where tk.delflag=0 and tk.metatype<>3 ");
                    taskSQL += viewFilter;
                } else {
                    taskSQL += " left join tk_assignment ta on tk.taskid=ta.taskid left join org_userinfo ou on ta.userid=ou.userid"
                            + " where tk.delflag=0 and tk.metatype<>3 " + "and ";
                    SQLUtils utils = new SQLUtils();
                    // Otherwise rows are limited to the user's task ids (-1 when there are none),
                    // with viewFilter appended after the IN condition.
                    taskSQL += (utils.convertInStatement("tk.taskid", taskIds) + " " + viewFilter);
                }
                Vector sqlResult = dbm.executeQueryVector3(taskSQL);
                // Unlike getMyTaskTreeList, a project with no rows is left out of the result
                // entirely.
                if (sqlResult.size() < 1) {
                    continue;
                }
                fromDataMap.put("projectid", projectMap.get("projectid"));
                fromDataMap.put("projectname", projectMap.get("projectname"));
                // No ancestor lookup is done here, so only the rows of this one query appear.
                Iterator it = sqlResult.iterator();
                Hashtable table = null;
                List treeViewFldList = new ArrayList();
                while (it.hasNext()) {
                    HashMap taskfromDB = new HashMap();
                    table = (Hashtable) it.next();
                    // Only taskid and projectname are stored under fixed keys. Every field from
                    // entityFldList is stored under its description, so two fields with the same
                    // description overwrite each other.
                    taskfromDB.put("taskid", table.get("TASKID"));
                    taskfromDB.put("projectname", table.get("PROJECTNAME"));

                    // TV_projectID and TV_milestoneortask carry the raw project id and metatype
                    // alongside the described fields.
                    taskfromDB.put("TV_projectID", table.get("PROJECTID"));
                    taskfromDB.put("TV_milestoneortask", table.get("METATYPEID"));

                    for (int i = 0; i < entityFldList.size(); i++) {
                        WorkitemFormField field = (WorkitemFormField) entityFldList.get(i);
                        // 节点的ID和 milestoneOrTask两个字段不需要
                        if ("taskid".equals(field.getName()) || "metatypeid".equals(field.getName())
                                 ) {
                            continue;
                        }
                        // A field name missing from fieldMap throws here, ending the method with
                        // the projects completed so far.
                        int datatype = ( (WorkitemField) (fieldMap.get( field.getName() )) ).getType().getDatatype();
                        if ( datatype == 8 || sysDateInputName().contains( field.getName()) ) {
                            String dateStr = (String) table.get( field.getName().toUpperCase() );
                            if ( dateStr != null && !"".equals( dateStr ) && ! dateStr.contains( "1900") ) {
                                // The date rule matches getMyTaskTreeList: a null or empty value,
                                // or one containing 1900, gives an empty string.
                                taskfromDB.put( field.getDescription(), DateUtil.convertStringToString2( table.get( field.getName().toUpperCase() ).toString()) );
                            } else {
                                taskfromDB.put( field.getDescription(), "" );
                            }
                        } else if ( "inchargepersonid".equals( field.getName() ) ) {
                            taskfromDB.put( field.getDescription(), table.get( "INCHARGEPERSONNAME" ) );
                        } else if ( "projectid".equals( field.getName() ) ) {
                            // A projectid field shows the project name, not the id.
                            taskfromDB.put( field.getDescription(), table.get( "PROJECTNAME" ).toString() );
                        } else if ( "res".equals( field.getName() ) ) {
                            // 树形展示下加载出“参与人”
                            taskfromDB.put( field.getDescription(), dao.getResname(table.get("TASKID").toString())) ;
                        } else if ("tasktypeid".equals(field.getName())) {
                            taskfromDB.put(field.getDescription(), table.get("TASKTYPENAME"));
                        } else if ("taskstat".equals(field.getName())) {
                            taskfromDB.put(field.getDescription(), table.get("STATNAME"));
                            // 处理旗标
                        } else if ("flags".equals(field.getName())) {
                            taskfromDB.put(field.getDescription(), getFlags( table ));
                        } else if ( "processors".equals(field.getName()) ) {
                            TaskPlanDAO planDao = new TaskPlanDAO(dbm);
                            taskfromDB.put( field.getDescription(),planDao.getPreTask((String)table.get("PROJECTID") ,(String)table.get("MSPWBSID") ) );
                        }else if ("schdindicator".equals(field.getName())){
                            String indicater = table.get("SCHDINDICATOR").toString();
                            StringBuffer indi = new StringBuffer("");
                            if("0".equals(indicater)){
                                indi.append("<img src=\"/project/images/flag/icon_green.gif\"/>&nbsp;");
                            }else if("1".equals(indicater)){
                                indi.append("<img src=\"/project/images/flag/icon_yellow.gif\"/>&nbsp;");
                            }else{
                                indi.append("<img src=\"/project/images/flag/icon_red.gif\"/>&nbsp;");
                            }
                            taskfromDB.put( field.getDescription(),indi.toString() );
                        }else {
                            if ("actualworkload".equals(field.getName())) {
                                taskfromDB.put(field.getDescription(), formatNumber(Double.parseDouble(table.get(field.getName().toUpperCase()).toString()), 2));
                            } else if ("actualduration".equals(field.getName())) {
                                taskfromDB.put(field.getDescription(), formatNumber(Double.parseDouble(table.get(field.getName().toUpperCase()).toString())/ GlobalVariable.hoursOfDay(), 2));
                            } else if ("forecastworkload".equals(field.getName())) {
                                taskfromDB.put(field.getDescription(), formatNumber(Double.parseDouble(table.get( field.getName().toUpperCase()).toString()), 2));
                            } else if ("forecastduration".equals(field.getName())) {
                                taskfromDB.put(field.getDescription(), formatNumber(Double.parseDouble(table.get( field.getName().toUpperCase()).toString())/ GlobalVariable.hoursOfDay(), 2));
                            } else if ("planworkload".equals(field.getName())) {
                                taskfromDB.put(field.getDescription(), formatNumber(Double.parseDouble(table.get( field.getName().toUpperCase()).toString()), 2));
                            } else if ("planduration".equals(field.getName())) {
                                taskfromDB.put(field.getDescription(), formatNumber(Double.parseDouble(table.get( field.getName().toUpperCase()).toString())/ GlobalVariable.hoursOfDay(), 2));
                            } else if ("completepercent".equals(field.getName())) {
                                taskfromDB.put(field.getDescription(), formatNumber(Double.parseDouble(table.get(field.getName().toUpperCase()).toString()), 2)+ "%");
                            } else {
                                taskfromDB.put(field.getDescription(), table.get( field.getName().toUpperCase()));
                            }
                        }

                    }
                    // 增加节点

                    treeViewRunDAO.addTreeViewField4WBS(table.get("TASKID").toString(), taskfromDB, entityid,
                            map,table.get("METATYPEID").toString());
                    // taskfromDB has already been passed to treeViewRunDAO.addTreeViewField4WBS,
                    // together with the task id, entityid, map and metatype, before it is listed.
                    treeViewFldList.add(taskfromDB);
                }
                // 加入子任务
                fromDataMap.put("tasklist", treeViewFldList);
                result.add(fromDataMap);
                // 如果是关系型任务，初次只加载一个节点的数据
                if ("relation".equals(relationType)) {
                    // In relation mode the method returns after the first project that has rows,
                    // so at most one project map is produced.
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
        }
        return result;
    }

    public List getMyTaskTreeListForExcel(WorkitemView view, Hashtable fieldMap,
	    int userid, String viewFilter) {
	// Builds the same per-project structure as the tree branch of getMyTaskTreeList, with these
	// differences: projects without rows are left out, flag3 counts pj_fileinfo rows for the task
	// and project instead of tk_fileinfo rows, and no isread or _is_leaf keys are set.
	this.userid = userid;
	List result = new ArrayList();
	// 取实体扩展视图信息
	EntityFileSupporter efs = new EntityFileSupporter(31);
	try {
	    WbsElementDAO dao = new WbsElementDAO(dbm);
	    List fieldList = view.getFieldList();
	    Iterator topit = getProjectAndTask().iterator();
	    while (topit.hasNext()) {
		Hashtable projectMap = (Hashtable) topit.next();
		HashMap fromDataMap = new HashMap();
		// 取项目&任务
		String taskIds = dao.getTask(String.valueOf(userid),projectMap.get("projectid").toString());
		// -1 keeps the IN condition non-empty, so the query then matches only a task whose id is
		// -1.
		if (taskIds == null || "".equals(taskIds)) {
		    taskIds = "-1";
		}
		// 取需要展示的数据
		String taskSQL = "select distinct(tk.taskid) taskid,tk.taskname,tk.sequencekey,tk.parenttaskid,tk.mspwbsid, (case when tk.completepercent<1 then 0 else 1 end) cpflag, tk.projectid,"
			+ " (select pb.projectname from pj_baseinfo pb where pb.projectid=tk.projectid) projectname, tk.wbscode,tk.metatype as metatypeid, tk.wbscode,(case tk.metatype when 0 then '任务' when 1 then '里程碑' when 3 then '交付物' else '摘要任务' end) as metatype,tk.metatype as metatype2, tk.tasktypeid,(select classname from workprocess where classid=tk.tasktypeid) tasktypename,"
			+ " tk.completepercent*100 completepercent,tk.planstartdate,tk.planenddate, tk.planduration/60 planduration,tk.planworkload/60 planworkload,tk.forecaststartdate,tk.forecastenddate,"
			+ " tk.forecastduration/60 forecastduration, tk.forecastworkload/60 forecastworkload,tk.actualstartdate,tk.actualenddate,"
			+ " tk.actualduration/60 actualduration,tk.actualworkload/60 actualworkload,tk.inchargepersonid ,"
			+ " (select username from org_userinfo where userid=tk.inchargepersonid) inchargepersonname,(select PARANAME from cfg_dictionarypara where delflag=0 and paratypename = 'WBS_WORKSTAT' and paravalue=tk.workstat)workstatname, tk.taskstatus as taskstat"
			+ " ,(select statname from workprocess_stat where objectid=31"
			+ " and statid=tk.taskstatus) statname, f.*,nvl(tk.taskstatus,0) as flag1,"
			+ " nvl((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id = tk.taskid and psi.type=1),0) as flag2,"
			+ " nvl((select count(*) from pj_fileinfo where detailobjectid=tk.taskid and busiobjectid=tk.projectid),0) as flag3,"
			+ " nvl(tk.workstat,0) flag4,"
			+ "'' as flags,"
			+ " (select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskid and psi.type=1) schdindicator "
			+ " from tk_baseinfo tk left join (" + efs.entityExtraView()
			+ ") f  on f.itemid=tk.taskid "
			+ " left join tk_assignment ta on tk.taskid=ta.taskid left join org_userinfo ou on ta.userid=ou.userid"
			+ " where tk.delflag=0 and tk.metatype<>3 and ";
		SQLUtils utils = new SQLUtils();
		taskSQL += (utils
			.convertInStatement("tk.taskid", taskIds)
			+ " " + viewFilter);

		Vector sqlResult = dbm.executeQueryVector3(taskSQL);
		// A project with no matching rows produces no entry at all.
		if (sqlResult.size() < 1) {
		    continue;
		}
		// 查询出父任务
		List fatherTaskIds = new ArrayList();
		StringBuffer taskIdSB = new StringBuffer("-1");
		if (sqlResult != null && sqlResult.size() != 0) {
		    List list = new ArrayList();
		    for (int i = 0; i < sqlResult.size(); i++) {
			Hashtable table = (Hashtable) sqlResult.get(i);
			list.add(table.get("taskid".toUpperCase())
				.toString());
		    }
		    for (int i = 0; i < sqlResult.size(); i++) {
			Hashtable table = (Hashtable) sqlResult.get(i);
			String parentTaskId = table.get(
				"parenttaskid".toUpperCase()).toString();
			String sequenceKey = table.get(
				"sequencekey".toUpperCase()).toString();
			String projectId = table.get(
				"projectid".toUpperCase()).toString();

			// Unlike getMyTaskTreeList, rows are not skipped when their parent is already in the
			// result, so an ancestor lookup runs for every row that has a parent. Ancestors
			// already present are still filtered out below.
			if (parentTaskId == null
				|| parentTaskId.trim().length() == 0
				|| parentTaskId.equals("0")) {
			    continue;
			}
			// The prefix rule is the same as in getMyTaskTreeList: sequencekey needs at least four
			// characters, and candidates are summary tasks (metatype 2 or 4) whose key is a
			// shorter prefix of this row's key.
			String level = sequenceKey.substring(0, 4);
			// 查找同一项目中sequencekey为当前任务前缀的摘要任务
			String faterTaskSQL = "select taskid from tk_baseinfo where "
				+ "projectid="
				+ projectId
				+ " and delflag=0 and timesheetflag=0 and "
				+ "sequencekey like '"
				+ level
				+ "%' and length(sequencekey)<"
				+ sequenceKey.length()
				+ "  and sequencekey ="
				+ "substr('"
				+ sequenceKey
				+ "',1,"
				+ "length(sequencekey)) "
				+ "and metatype in (2,4)";
			Vector fatherVec = dbm
				.executeQueryVector3(faterTaskSQL);
			if (fatherVec == null || fatherVec.size() == 0) {
			    continue;
			}
			for (int j = 0; j < fatherVec.size(); j++) {
			    Hashtable fatherTable = (Hashtable) fatherVec
				    .get(j);
			    String fatherTaskid = fatherTable.get(
				    "taskid".toUpperCase())
				    .toString();
			    if (fatherTaskid != null
				    && !list.contains(fatherTaskid)) {
				fatherTaskIds.add(fatherTaskid);
				taskIdSB.append(",").append(fatherTaskid);
			    }
			}

		    }
		}
		// The ancestor ids, headed by -1, become a second IN condition. It is appended with or
		// after viewFilter and ordered by sequencekey, so ancestors are added outside the filter
		// and parents are placed before children.
		String ids = taskIdSB.toString();
		String fatherTasks = utils
			.convertInStatement("tk.taskid", ids);

		// 取需要展示的数据，根据关键字排序
		taskSQL += (" or " + fatherTasks + " order by tk.sequencekey");

		sqlResult = dbm.executeQueryVector3(taskSQL);

		fromDataMap.put("projectid", projectMap.get("projectid"));
		fromDataMap
			.put("projectname", projectMap.get("projectname"));
		Iterator it = sqlResult.iterator();
		Hashtable table = null;
		List taskList = new ArrayList();
		while (it.hasNext()) {
		    HashMap taskfromDB = new HashMap();
		    table = (Hashtable) it.next();
		    taskfromDB.put("taskname", table.get("TASKNAME"));
		    taskfromDB.put("taskid", table.get("TASKID"));
		    // The projectid key holds the project name here, and the view's own projectid field is
		    // skipped below so this value is not overwritten.
		    taskfromDB.put("projectid", table.get("PROJECTNAME"));
		    taskfromDB.put("metatypeid", table .get("METATYPEID"));
		    // Each row map keeps sequencekey, which the tree branch of getMyTaskTreeList does not
		    // store.
		    taskfromDB.put("sequencekey", table .get("SEQUENCEKEY"));

		    for (int i = 0; i < fieldList.size(); i++) {
			WorkitemFormField workitemFormField = (WorkitemFormField) fieldList
				.get(i);
			if ("taskname".equals(workitemFormField
				.getName())
				|| "taskid"
					.equals(workitemFormField.getName())) {
			    continue;
			}

			if ("projectid".equals(workitemFormField.getName() )) {
			    continue;
			}

			if ("metatypeid".equals(workitemFormField.getName())) {
			    continue;
			}
			// As in the other builders, a field name missing from fieldMap throws here and ends
			// the export, returning the projects finished so far.
			int datatype = ( (WorkitemField) (fieldMap.get( workitemFormField.getName() )) )
				.getType().getDatatype();
			if (datatype == 8
				|| sysDateInputName().contains(
					workitemFormField.getName())) {
			    String dateStr = (String) table.get( workitemFormField.getName().toUpperCase() );
			    if (dateStr != null && !"".equals(dateStr) && ! dateStr.contains( "1900") ) {
				taskfromDB.put( workitemFormField.getName(), DateUtil.convertStringToString2( table .get( workitemFormField.getName().toUpperCase() ) .toString()) );
			    } else {
				dateStr = "";
				taskfromDB.put( workitemFormField.getName(),
					dateStr);
			    }
			} else if ("inchargepersonid"
				.equals(workitemFormField.getName())) {
			    taskfromDB.put(workitemFormField.getName(), table
				    .get("INCHARGEPERSONNAME"));
			} else if ("res".equals(workitemFormField
				.getName())) {
			    // 表格展示下加载出“参与人”
			    taskfromDB.put(workitemFormField.getName(), dao
				    .getResname(table.get("TASKID")
					    .toString()));
			} else if ("tasktypeid".equals(workitemFormField
				.getName())) {
			    taskfromDB.put(workitemFormField.getName(), table
				    .get("TASKTYPENAME"));
			} else if ("taskstat".equals(workitemFormField
				.getName())) {
			    taskfromDB.put(workitemFormField.getName(), table
				    .get("STATNAME"));
			    // 处理旗标
			} else if ("flags".equals(workitemFormField.getName())) {
			    taskfromDB.put(workitemFormField.getName(),
				    getFlags(table));
			} else if ("processors".equals(workitemFormField
				.getName())) {

			    TaskPlanDAO planDao = new TaskPlanDAO(dbm);
			    taskfromDB.put(workitemFormField.getName(), planDao
				    .getPreTask(
					    (String) table.get("PROJECTID"),
					    (String) table.get("MSPWBSID")));
			}else if ("schdindicator".equals(workitemFormField
				.getName())) {
			    String indicater = table.get("SCHDINDICATOR").toString();
			    StringBuffer indi = new StringBuffer("");
			    if("0".equals(indicater)){
				indi.append("<img src=\"/project/images/flag/icon_green.gif\"/>&nbsp;");
			    }else if("1".equals(indicater)){
				indi.append("<img src=\"/project/images/flag/icon_yellow.gif\"/>&nbsp;");
			    }else{
				indi.append("<img src=\"/project/images/flag/icon_red.gif\"/>&nbsp;");
			    }
			    taskfromDB.put( workitemFormField.getName(),indi.toString() );
			}else {

			    if ("actualworkload"
				    .equals(workitemFormField.getName())) {
				taskfromDB .put( workitemFormField.getName(), formatNumber( Double .parseDouble(table .get( workitemFormField .getName() .toUpperCase()) .toString()), 2));
			    } else if ( "actualduration" .equals( workitemFormField.getName() )) {
				taskfromDB .put(workitemFormField.getName(),
					formatNumber( Double .parseDouble( table .get( workitemFormField .getName() .toUpperCase() ) .toString()) /GlobalVariable.hoursOfDay(), 2 ));
			    } else if ( "forecastworkload" .equals( workitemFormField .getName() )) {
				taskfromDB .put( workitemFormField.getName(),
					formatNumber( Double .parseDouble( table .get( workitemFormField .getName() .toUpperCase() ) .toString() ), 2 ));
			    } else if ( "forecastduration" .equals( workitemFormField .getName() ) ) {
				taskfromDB .put( workitemFormField.getName(),
					formatNumber( Double .parseDouble( table .get( workitemFormField .getName() .toUpperCase() ) .toString() )/ GlobalVariable .hoursOfDay(), 2 )) ;
			    } else if ( "planworkload" .equals( workitemFormField .getName() )) {
				taskfromDB .put( workitemFormField.getName(),
					formatNumber( Double .parseDouble( table .get( workitemFormField .getName() .toUpperCase() ) .toString() ), 2 ));
			    } else if ( "planduration" .equals( workitemFormField .getName() ) ) {
				taskfromDB .put( workitemFormField.getName(),
					formatNumber( Double .parseDouble( table .get( workitemFormField .getName() .toUpperCase() ) .toString() ) / GlobalVariable .hoursOfDay(), 2 ));
			    } else if ( "completepercent"
				    .equals( workitemFormField.getName() )) {
				taskfromDB .put( workitemFormField.getName(),
					formatNumber( Double .parseDouble( table .get( workitemFormField .getName() .toUpperCase() ) .toString() ),2 ) + "%" );
			    } else {
				taskfromDB .put( workitemFormField.getName(),
					table .get( workitemFormField .getName() .toUpperCase() ) );
			    }
			}
		    }
		    taskList.add(taskfromDB);

		}

		fromDataMap.put("tasklist", taskList);
		result.add(fromDataMap);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    log.fatal(e.getMessage());
	}
	return result;
    }
    
    /**
     * Formats d with at most scale fraction digits and no grouping, then parses the text back so
     * whole numbers lose their fraction: 2.0 gives 2, 3.14159 with scale 2 gives 3.14, and 0.125
     * gives 0.12 because NumberFormat rounds half-even by default. The parsed Long or Double is
     * printed with toString, so a dot is the decimal separator, and 12345678.5 comes back as
     * 1.23456785E7. A parse failure is printed and yields an empty string.
     */
    public String formatNumber(double d, int scale) throws Exception {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(scale);
        format.setGroupingUsed(false);
        String result = "";
        try {
            result = format.parse(format.format(d)).toString();
        } catch (Exception e) {
             e.printStackTrace();
        }
        return result;
    }

    /**
     * 处理旗标
     */
    public String getFlags(Hashtable table) throws SQLException, Exception {
	// Uses this DAO's own DBManager for the comment lookup.
	return getFlags(table, this.dbm);
    }

    /**
     * 处理旗标
     */
    public String getFlags(Hashtable table, DBManager dbm) throws SQLException,
	    Exception {
	// table must contain FLAG1 to FLAG4, WORKSTATNAME and TASKID, as produced by the task queries
	// in this class; a missing key makes toString throw. The output is a run of img tags, one each
	// for task status (flag1), schedule indicator (flag2), documents (flag3) and work state
	// (flag4). It ends with either a cut flag or a comment icon.
	String flag1 = table.get("flag1".toUpperCase()).toString();
	String flag2 = table.get("flag2".toUpperCase()).toString();
	String flag3 = table.get("flag3".toUpperCase()).toString();
	String flag4 = table.get("flag4".toUpperCase()).toString();
	StringBuffer flags = new StringBuffer("");
	// 工作状态
	if ("0".equals(flag1)) {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_wks.gif\" title=\"未开始\"/>&nbsp;");
	} else if ("1".equals(flag1)) {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_jxz.gif\" title=\"进行中\"/>&nbsp;");
	} else {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_ywc.gif\" title=\"已完成\"/>&nbsp;");
	}

	// 进度指示器
	if ("0".equals(flag2)) {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_green.gif\" title=\"进度正常\"/>&nbsp;");
	} else if ("1".equals(flag2)) {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_yellow.gif\" title=\"进度警告\"/>&nbsp;");
	} else {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_red.gif\" title=\"进度延迟\"/>&nbsp;");
	}

	// 文档
	if ("0".equals(flag3)) {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_word_no.gif\" title=\"无文档\"/>&nbsp;");
	} else {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_word_yes.gif\" title=\"有文档\"/>&nbsp;");
	}

	// WORKSTATNAME becomes the title of the work-state icon, which flag4 selects from three
	// choices: 0, 1 or any other value.
	String statname = table.get("workstatname".toUpperCase()).toString();
	// 工作状态
	if ("0".equals(flag4)) {
	    flags.append("<img src=\"/project/images/wbstask/icon_successful.gif\"  title=\""
		    + statname + "\"/>");
	} else if ("1".equals(flag4)) {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_trouble.gif\" title=\""
			    + statname + "\"/>");
	} else {
	    flags
		    .append("<img src=\"/project/images/wbstask/icon_problem.gif\" title=\""
			    + statname + "\"/>");
	}
	// 是否可裁减
	// [0]-可裁剪
	// 其他-不可裁剪
	if (table.get("absBaseInfo") != null) {
	    // absBaseInfo is looked up with a lowercase key and FLAG5 with an uppercase key. When
	    // absBaseInfo is present, a FLAG5 of 0 shows the can-cut icon and anything else the
	    // cannot-cut icon, and no comment query runs.
	    if ("0".equals(table.get("flag5".toUpperCase()).toString())) {
		flags
			.append("&nbsp;<img src=\"/project/images/wbstask/icon_cjyes.gif\"  title=\"可裁剪\"/>");
	    } else {
		flags
			.append("&nbsp;<img src=\"/project/images/wbstask/icon_cjno.gif\" title=\"不可裁剪\"/>");
	    }
	} else {
	    // 最新回复
	    String taskid = table.get("taskid".toUpperCase()).toString();
	    // Otherwise the most recent message of type 1 is fetched through MSG_RELATEOBJ with
	    // OBJECTID 31 and OBJECTTYPE equal to the task id. The inner query orders by SENDDATE
	    // descending, and ROWNUM=1 keeps its first row. This runs one query per task row.
	    String sql = "select * from (";
	    String metatype2 = table.get("metatype2".toUpperCase()) != null ? table
		    .get("metatype2".toUpperCase()).toString()
		    : "";
	    sql += "SELECT MI.MSGID,(select username from org_userinfo where userid=MI.SENDER)msgsender,MI.SENDDATE FROM MSG_INTERACT MI , MSG_RELATEOBJ MR where MI.MSGID = MR.MSGID and MI.MSGTYPE=1 AND MR.OBJECTID="

	    + "31" + " AND MR.OBJECTTYPE="
		    + taskid;
	    sql += " ORDER BY MI.SENDDATE DESC)  WHERE ROWNUM=1";
	    Hashtable comment = dbm.executeQueryHashtable(sql);
	    // When no message is found, the no-comment icon is shown.
	    if (comment == null || comment.size() == 0) {
		flags
			.append("<img src=\"/project/images/wbstask/icon_no_comment.gif\" title=\"无评论消息\"/>&nbsp;");
	    } else {
		String name = comment.get("msgsender".toUpperCase()).toString();
		String time = comment.get("senddate".toUpperCase()).toString();
		// SENDDATE must be text in yyyy-MM-dd HH:mm:ss form, or a ParseException propagates to the
		// caller. Parsing and formatting with the same pattern normalises it, so an hour written
		// as 3 comes back as 03. The &#13; reference puts a carriage return between sender and
		// time in the title.
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
			.parse(time);
		SimpleDateFormat sdf2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
		flags
			.append("<img src=\"/project/images/wbstask/icon_comment.gif\" title=\"最新评论人："
				+ name
				+ "&#13;评论  时间："
				+ sdf2.format(date) + "\"/>&nbsp;");
	    }

	}
	return flags.toString();
    }

    /**
     * Maps field names to display labels in insertion order, with taskname always first under the
     * fixed label 项目/任务.
     */
    public LinkedHashMap getDisplayName(WorkitemView view) {
	List fieldList = view.getFieldList();
	LinkedHashMap map = new LinkedHashMap();
	map.put("taskname", "项目/任务");
	for (int i = 0; i < fieldList.size(); i++) {
	    WorkitemFormField workitemFormField = (WorkitemFormField) fieldList
		    .get(i);
	    // 处理"项目/任务"字段
	    if ("taskname".equals(workitemFormField.getName())) {
		// The view's own taskname entry is skipped so it cannot replace the fixed label; putting
		// an existing key again into a LinkedHashMap keeps its position but changes its value.
		continue;
	    } else {
		map.put(workitemFormField.getName(), workitemFormField
			.getDisplayName());
	    }
	}
	return map;
    }

    /**
     * Writes the per-project maps from getMyTaskTreeList as a JavaScript-style object,
     * {successProperty:true,root:[...]}, with unquoted keys and single-quoted values. Each project
     * with tasks becomes a root node with _id project_<projectid> and _parent null, followed by
     * its task nodes. Projects with an empty tasklist are omitted.
     */
    public String getMyTaskTreeListJson(List list) {
	StringBuffer result = new StringBuffer();
	result.append("{successProperty:true,");
	result.append("root:[");
	for (int i = 0; i < list.size(); i++) {
	    HashMap map = (HashMap) list.get(i);
	    List taskList = (List) map.get("tasklist");
	    // Inside this branch tasklist is non-empty, so isLeaf always resolves to false for project
	    // nodes.
	    if (taskList.size() > 0) {
	    String isLeaf="";
	    if(taskList!=null&&taskList.size()>0){
		isLeaf = "false";
	    }else{
		isLeaf ="true";
	    }
	    // Top-level tasks point their _parent at this prefixed project id.
	    String projectId="project_"+map.get("projectid");
		result.append("{taskname:'").append(
			escapeJsonValue("taskname", map.get("projectname"))).append(
			"',projectid:'").append(
			map.get("projectid"))
			.append("',");
		result.append("_id").append(":'").append(projectId).append("',");
		result.append("isread:'").append("1").append("',");
		result.append("_parent").append(":null,");
		result.append("_is_leaf").append(":").append(isLeaf).append("}");
		if(taskList.size()>0){
		result.append(",");
		}
		for (int j = 0; j < taskList.size(); j++) {
	    result.append("{");
	    HashMap taskAttr = (HashMap) taskList.get(j);

	
	    Set<String> keySet = taskAttr.keySet();
	    // Every key of the task map is written as a quoted string, including isread and _is_leaf.
	    // Task nodes therefore carry _is_leaf as 'true' or 'false', while the project node's
	    // _is_leaf is unquoted.
	    for (String key : keySet) {
		result.append(key).append(":'").append(
			escapeJsonValue(key, taskAttr.get(key))).append("',");
	    }
	    // 父任务ID
	    String parentId = taskAttr.get("parenttaskid").toString();
	    
		
		
	    result.append("_id:'").append(
		    taskAttr.get("taskid")).append("',");
	    // A parent of 0 or empty places the task under its project node; otherwise _parent is the
	    // raw parenttaskid, which must match another node's _id. The map must contain
	    // parenttaskid, or toString throws.
	    if(parentId==null||parentId.length()==0||"0".equals(parentId)){
	    result.append("_parent").append(":'").append(projectId).append("'");
	    }else{
	    result.append("_parent").append(":'").append(parentId).append("'");
	    }
	    
	    result.append("}");
	    //判断是否是最后一个子节点如果不是，写逗号
	    if(j!=taskList.size()-1){
		result.append(",");
	    }
	}
	    //判断是否是最后一个父节点如果不是，写逗号
	    if(i!=list.size()-1){
		result.append(",");
	    }
	    }	    
	}
	if (result.length()>0) {
	    
	// A skipped project can leave a trailing comma. With projects A (tasks) and B (empty), A's
	// nodes end with a comma because A is not last, B writes nothing, and this step removes that
	// comma before the closing ]}.
	if(result.substring(result.length()-1,result.length()).equals(",")){
	    result.delete(result.length()-1, result.length());
	}
	}
	
	result.append("]}");
	return result.toString();
    }

    /**
     * Prepares a value for a single-quoted JavaScript string. Except for flags and schdindicator,
     * whose values are markup built in this class, it first turns &, <, >, double quotes and
     * single quotes into HTML entities. It then escapes backslash, single quote, CR and LF. For
     * a'b<c the result is a&#39;b&lt;c. A null value becomes the text null.
     */
    private String escapeJsonValue(String key, Object value) {
	String s = String.valueOf(value);
	// & is replaced first, so the & of the entities added afterwards is not escaped a second time.
	if (!"flags".equals(key) && !"schdindicator".equals(key)) {
	    s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
		    .replace("\"", "&quot;").replace("'", "&#39;");
	}
	// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes stay
	// single. Only the two markup keys can still hold raw single quotes at this step.
	return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r")
		.replace("\n", "\\n");
    }

    /**
     * Writes the maps from getMyTaskTreeList4TreeView as a JavaScript array of task nodes, with no
     * project nodes. map must contain treeViewID, an integer showLevel and a UserInfo under
     * userInfo; a missing treeViewID or showLevel throws.
     */
    public String getMyTaskTreeListJson4TreeView(List list, HashMap<String, Object> map)
	    throws Exception {
	StringBuffer result = new StringBuffer();

	String treeViewID = map.get("treeViewID").toString();
	int showLevel = Integer.parseInt(map.get( "showLevel" ).toString());
	UserInfo userInfo = (UserInfo) map.get("userInfo");
	result.append( "[" );
	String id = "";
	TreeViewRunAction action = new TreeViewRunAction();
	for ( int i = 0; i < list.size(); i++ ) {
	    HashMap m2 = (HashMap)list.get( i );
	    List taskList = (List) m2.get( "tasklist" );
	    for ( int j = 0; j < taskList.size(); j++ ) {
		result.append( "{" );
		HashMap taskAttr = (HashMap) taskList.get( j );
		Set<String> keySet = taskAttr.keySet();
		for ( String key : keySet ) {
		    // The value under a key named id, in any letter case, becomes the node id used for the
		    // child lookup below.
		    if ( key.equalsIgnoreCase( "id" ) ) {
			id =  taskAttr.get( key ).toString();
		    }
		    result.append( key ).append( ":'" ).append( escapeJsonValue( key, taskAttr.get( key ) ) ).append( "'," );
		}

		// When showLevel is above 1, each node is expanded and its children come from
		// TreeViewRunAction.getChildrenData with one level less: showLevel 3 passes 2. With
		// showLevel 1 or less, no children key is written.
		if ( showLevel - 1 > 0 ) {
		    result.append( "expanded:true,children:" );
		    String childrenData = action.getChildrenData( userInfo, treeViewID,showLevel-1, id );
		    result.append( childrenData );
		}
		result.append( "}" );
		// 判断是否是最后一个子节点如果不是，写逗号
		if (j != taskList.size() - 1) {
		    result.append(",");
		}
	    }
	    // Projects are separated by commas. getMyTaskTreeList4TreeView only lists projects that
	    // have rows, so no empty group leaves a stray comma.
	    if (i != list.size() - 1) {
		result.append(",");
	    }
	}
	result.append( "]" );
	return result.toString();
    }

    /**
     * 按照实体ID 和用户ID 获取上次视图过滤定义ID name
     */
    public String getLastViewFilter(int entityid, int userid) throws Exception {

	String lastViewName = "";

	// Returns the user's saved view for the entity only if that name still exists in entity_view
	// for the same entity.
	String sql = "select a.lastview from entity_userlastview a,entity_view b where a.entityid=" + entityid+ " and a.userid=" + userid+ " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = " + entityid + ")";
	try {
	    lastViewName = dbm.executeQueryString(sql);
	    // A null result means there is no valid saved view: the default listview is returned, and
	    // the user's rows for this entity that name any other view are deleted.
	    if(lastViewName ==null){
		//默认视图
		lastViewName = "listview";
		dbm.delete("delete from entity_userlastview where entityid="+entityid+" and lastview!='listview' and userid = "+userid);
	    }
	} catch (Exception e) {
	    log.info("Erroe occur while getViewFilter:" + "sql String is:"
		    + sql + " and Exception info is:" + e.toString());
	    // Failures are logged with the SQL and rethrown as a new Exception that carries only the
	    // message.
	    throw new Exception(e.getMessage());
	}
	return lastViewName;
    }

    /**
     * Overwrites the stored view for the user and entity, and always returns an empty string.
     * Single quotes in filterid are doubled to fit the quoted literal, and a null filterid is
     * concatenated as the text null.
     */
    public String updateLastViewFilter(int entityid, String filterid, int userid)
	    throws Exception {

	String result = "";
	// 转义单引号，防止SQL注入
	String safeFilterid = filterid == null ? null : filterid.replace("'", "''");
	String sql = "update entity_userlastview set lastview = '" + safeFilterid
		+ "' where entityid=" + entityid + " and userid = " + userid;

	try {
	    dbm.update(sql);
	} catch (Exception e) {
	    log.info("Erroe occur while updateLastViewFilter SQL1 is:" + sql
		    + " and Exception info is:" + e.toString());
	    throw new Exception(e.getMessage());
	}
	return result;
    }

    /**
     * Returns true when the stored view still exists in entity_view for the entity. Otherwise
     * every row for this user and entity is deleted and false is returned, so no outdated row
     * remains afterwards.
     */
    public boolean isHaveLastViewFilter(int entityid, int userid)
	    throws Exception {
	boolean result = false;
	String lastViewName = "";
	String sql = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="
		+ entityid
		+ " and a.userid = "
		+ userid
		+ " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = " + entityid + ")";
	//如果该用户在该实体下的最后一条操作记录所看的视图已经不存在则删除该条记录
		        
	String sql2="delete from entity_userlastview where entityid = "+entityid+" and userid="+userid ;
	try {
	    lastViewName = dbm.executeQueryString(sql);
	    // A blank name is treated the same as no row.
	    if(lastViewName == null || lastViewName.trim().length() == 0){
		dbm.delete(sql2);
	    }else {
		result = true;
	    }
		
	} catch (Exception e) {
	    log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + sql
		    + " and Exception info is:" + e.toString());
	    throw new Exception(e.getMessage());
	}

	return result;
    }

    public void insertLastViewFilter(int entityid, String filterid, int userid)
	    throws Exception {

	// 转义单引号，防止SQL注入
	String safeFilterid = filterid == null ? null : filterid.replace("'", "''");
	// Adds a new row for the user, entity and view name, with single quotes doubled as in
	// updateLastViewFilter. It does not check whether a row already exists.
	String sql = "insert into entity_userLastView (entityid,userid,lastview) values ("
		+ entityid + "," + userid + ",'" + safeFilterid + "')";
	try {
	    dbm.insert(sql);
	} catch (Exception e) {
	    log.info("Erroe occur while insertLastViewFilter SQL1 is:" + sql
		    + " and Exception info is:" + e.toString());
	    throw new Exception(e.getMessage());
	}
    }

    public List getViewFilter(int entityid) throws Exception {
	// View filters for the entity come from ViewFilterUtil, using this DAO's DBManager.
	return ViewFilterUtil.getViewFilterList(entityid, dbm);
    }
}
