package com.galnevia.process.wbs.task;

import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.Tools;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.wbs.TaskCircleException;
import com.galnevia.process.wbs.TaskLocker;
import com.galnevia.process.wbs.TaskScheduler;
import com.galnevia.process.wbs.WBSEditCache;
import com.galnevia.process.wbs.WBSInfo;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;
import com.galnevia.process.wbs.task.vo.TkRelationVO;
import com.galnevia.process.wbs.task.vo.WBSCompareItem;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemFieldList;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 计划实现类
 * 
 */
public class TaskManager {
	private static ILogger log = LoggerManager.getInstance().create("FrameService");
	private DBManager dbm;
	/**
	 * Batch of statements collected during a save. saveTask, saveAssign and saveLink append to it,
	 * and it is run in one executeBatch3 call. Several methods also reassign it to hold the two
	 * statements that copy actual dates into plan dates.
	 */
	private List<String> sqllist = null;
	/**
	 * Timestamp written as modifydate and createdate by the SQL builders. It is set at the start
	 * of each save, and getTaskLinkAddSQL resets it to the current time whenever it builds a link
	 * insert, so statements built after a link carry that later time.
	 */
	private Date crtDate;

	/**
	 * Update and insert statements for tk_baseinfo and wbs_field produced while walking the edited
	 * tree. Both are renewed at the start of each saveTasks call and appended to sqllist by
	 * saveTask, inserts first.
	 */
	List<String> uptlist = new ArrayList<String>();
	List<String> addlist = new ArrayList<String>();
	List<String> dellist = new ArrayList<String>();
	/**
	 * Assignment, task and link value objects built during a save, collected alongside their SQL;
	 * the shown code only adds to them.
	 */
	List<TkAssignmentVO> saveassignlist;
	List<TaskInfoVO> savetasklist;
	/**
	 * Insert and update statements for tk_assignment and tk_taskrelation. No method here renews
	 * these four lists, so their contents accumulate over the life of the instance.
	 */
	List<String> assignuptlist = new ArrayList<String>();
	List<String> assignaddlist = new ArrayList<String>();
	List<String> linkuptlist = new ArrayList<String>();
	List<String> linkaddlist = new ArrayList<String>();
	List<TkRelationVO> savelinklist;
	/**
	 * Existing assignments keyed "mspwbsid_userid" and existing links keyed
	 * "pretaskid_posttaskid". Every entry the incoming tree claims is removed, and saveAssign and
	 * saveLink delete whatever is left.
	 */
	Map<String, TkAssignmentVO> assignlist;
	Map<String, TkRelationVO> linklist;
	/**
	 * Existing tasks keyed by mspWbsID. The plain walk removes each task it matches, so after
	 * getChildren this map holds the tasks to delete. The merge path clears it and refills it with
	 * exactly that deletion set.
	 */
	Map<Integer, TaskInfoVO> tasklist;
	/**
	 * Tasks the cache merge marked -90. saveLink drops dependencies whose predecessor is among
	 * them.
	 */
	Map<Integer, TaskInfoVO> deltasklist = new HashMap<Integer, TaskInfoVO>();
	/**
	 * Flat list of existing tasks in sequencekey order. getExistTasks appends to it and
	 * getChildren replaces it with the merge result.
	 */
	List<TaskInfoVO> newsearchtasklist = new ArrayList<TaskInfoVO>();
	/**
	 * Every live task of the project keyed by mspWbsID, regardless of which subtree is being
	 * saved. It is used to validate dependency targets and to look up ancestors of protected
	 * tasks.
	 */
	private Map<Integer, TaskInfoVO> alltask = new HashMap<Integer, TaskInfoVO>();
	/**
	 * Tasks whose full update statement was built, keyed by mspWbsID. The list is handed to
	 * TaskScheduler through setMsgList before each scheduling run.
	 */
	Map<Integer, TaskInfoVO> msglist = new HashMap<Integer, TaskInfoVO>();
	/**
	 * Load rate in percent per "mspwbsid_userid", filled by getAssignment and read by formatRes.
	 * Every read therefore builds assignments before the task list.
	 */
	Map<String, String> assigntmp = new HashMap<String, String>();

	/**
	 * Tasks that must survive deletion: those loaded with option2 equal to 1, plus their ancestors
	 * added by getForbidDeleteTask. The deletes of tasks, assignments and links skip these keys,
	 * and RestoreTask re-attaches them.
	 */
	Map<Integer, TaskInfoVO> taskoption2 = new HashMap<Integer, TaskInfoVO>();

	/**
	 * Highest mspWbsID seen by the last getExistTasks call. getWBSID and getDependWBSID increment
	 * it to number new tasks, so when existing ids reach 40 the new tasks get 41, 42 and so on.
	 */
	int maxwbsid = 0;
	/**
	 * 允许0,计划时间与实际时间
	 * 不允许1，计划时间与实际时间
	 */
	int jhsjld = 0;
	/**
	 * 是否启用计划预测
	 */
	int jhsg = 1;
	/**
	 * Latest modifydate, in milliseconds, among the tasks of the subtree being saved, found by
	 * getExistTasks. getChildren passes it to WBSEditCache.needCombin to choose between a plain
	 * walk and a merge.
	 */
	long lastmodified = 0;
	/**
	 * Set by every read method. When true, getTaskInfo chooses the BaselineEndDate conversion by
	 * forecast duration, as the compare output always does.
	 */
	boolean compared = false;
	/**
	 * Maps a client id starting with "T_" to the mspWbsID allotted for it. Within one save, a new
	 * task and any dependency that names it therefore get the same number.
	 */
	Map<String, Integer> wbsidmap = null;
	/**
	 * True when the last getChildren call took the merge path. The save then adds a statement that
	 * marks every task having children as metatype 4.
	 */
	boolean rhflag = false;
	
	/**
	 * KeyTask flag per mspwbsid string, filled by getTaskInfo and read by getLink. Dependencies
	 * have to be built after the task list, or every Key comes out false.
	 */
	private Map<String, Boolean> keytaskMap = new HashMap<String, Boolean>();
	
	private static final String JSONRET = "{success:true}";
	private static final String JSONNOTEXISTRET = "{success:false,failMsgID:'-1',failMsg:'该任务已被删除，请关闭窗口'}";
	/**
	 * The limit shown in this message is read from GlobalVariable when the class is initialised,
	 * not when the message is returned.
	 */
	private static final String JSONTOOMUCHRET = "{success:false,failMsgID:'-10',failMsg:'任务数超出本项目的最大允许任务条数(" + GlobalVariable.global_max_task + ")，请裁剪任务'}";
	
	/**
	 * Tasks as they stand after the save batch, keyed by taskID, with entry 0 for the project
	 * root. RestoreTask reuses each entry's option2 as the next free child index under that task.
	 */
	Map<Long, TaskInfoVO> beforeTask = new HashMap<Long, TaskInfoVO>();

	/**
	 * TaskDateUtil.hoursofday is static, so constructing any TaskManager refreshes the
	 * hours-of-day value for every other user of TaskDateUtil.
	 */
	public TaskManager(DBManager dbm) {
		this.dbm = dbm;
		TaskDateUtil.hoursofday = GlobalVariable.hoursOfDay();
	}

	/**
	 * 获取计划项目的相关信息
	 * 
	 * @param projectid
	 * @param taskid
	 * @return
	 */
	public String getProjectInfos(int projectid, int taskid) throws Exception {
		// Builds one JSON object for the editor with these parts: the visible date range from
		// getProjectInfo, the task status and progress lists, the system calendar settings, and a
		// column configuration holding combo box data for single-select fields. This method takes
		// no project lock.
		StringBuffer buf = new StringBuffer();

		buf.append("{");
		buf.append("\"projects\":[");
		buf.append(getProjectInfo(projectid, taskid));
		buf.append("]");

		buf.append(",\"statlists\":[");
		StringBuffer tmpbuf = new StringBuffer();
		// Each row becomes {"id","value"}. The comma is added only between entries, so an empty
		// result gives an empty array.
		Vector ret = dbm.executeQueryVector3("select statid, statname from workprocess_stat where objectid=31 and delflag=0 order by statid");
		for (Hashtable hash : (Vector<Hashtable>) ret) {
			if (tmpbuf.length() > 0) {
				tmpbuf.append(",");
			}
			tmpbuf.append("{");
			tmpbuf.append("\"id\":\"").append(hash.get("STATID").toString()).append("\"");
			tmpbuf.append(",\"value\":\"").append(hash.get("STATNAME").toString()).append("\"");
			tmpbuf.append("}");
		}
		buf.append(tmpbuf);
		buf.append("]");
		
		buf.append(",\"progresslists\":[");
		tmpbuf = new StringBuffer();
		// The dictionary query aliases its columns to STATID and STATNAME so that the same loop
		// shape can read them.
		ret = dbm.executeQueryVector3("select paravalue STATID, paraname statname from cfg_dictionarypara where paratypename='WBS_WORKSTAT' and delflag=0 order by paravalue");
		for (Hashtable hash : (Vector<Hashtable>) ret) {
			if (tmpbuf.length() > 0) {
				tmpbuf.append(",");
			}
			tmpbuf.append("{");
			tmpbuf.append("\"id\":\"").append(hash.get("STATID").toString()).append("\"");
			tmpbuf.append(",\"value\":\"").append(hash.get("STATNAME").toString()).append("\"");
			tmpbuf.append("}");
		}
		buf.append(tmpbuf);
		buf.append("]");

		// Besides writing syscfg, this loop sets the jhsg field. The SQL builders of a later save
		// in this instance read that field unless the save re-reads it first.
		ret = dbm.executeQueryVector3("select distinct jhsg, startdayofweek,hoursOfday,hourOfweek,dayOfMonth from cfg_system");
		for (Hashtable hash : (Vector<Hashtable>) ret) {
			jhsg = Integer.parseInt(hash.get("JHSG").toString());
			if (jhsg == 0) {
				// With plan prediction off (jhsg 0), the client receives the four baseline columns
				// as not editable and the plan generation button as hidden.
				buf.append(",\"uneditcols\":[");
				buf.append("\"BaselineStartDate\",\"BaselineEndDate\",\"BaselineDuration\",\"BaselineWorkLoad\"");
				buf.append("]");

				buf.append(",\"hiddenBts\":[");
				buf.append("\"gantt-genplan-bt\"");
				buf.append("]");
			}
			buf.append(",\"syscfg\":{");
			buf.append("\"firstDay\":\"").append(hash.get("STARTDAYOFWEEK").toString()).append("\"");
			buf.append(",\"hoursOfday\":\"").append(hash.get("HOURSOFDAY").toString()).append("\"");
			buf.append(",\"hoursOfweek\":\"").append(hash.get("HOUROFWEEK").toString()).append("\"");
			buf.append(",\"dayOfMonth\":\"").append(hash.get("DAYOFMONTH").toString()).append("\"");
			buf.append("}");
		}

		buf.append(",\"columnCfg\":{");
		buf.append("\"cols\":[");
		// Default columns come first. Each configured field is then appended with a leading comma,
		// which works because getDefaultCol always returns at least one column.
		buf.append(getDefaultCol());

		// Fields of the task workitem's editview become extra columns, typed by data type:
		// single-select as comboBox, numeric as number, date as date, and anything else as string.
		WorkItem worksheet = new WorkitemConfiguration().getWorkitem(31);
		WorkitemView widget = worksheet.getView("editview");
		StringBuffer fieldlistBuf = new StringBuffer();
		if (widget != null) {
			List fields = widget.getFieldList();
			if (fields != null) {
				for (int f = 0; f < fields.size(); f++) {
					WorkitemFormField field = (WorkitemFormField) fields.get(f);

					buf.append(",{");
					buf.append("\"columnid\":\"").append(field.getName()).append("\"");
					buf.append(",\"width\":\"").append(field.getWidth()).append("\"");

					WorkitemFieldType type = worksheet.getField(field.getName()).getType();
					// Single-select fields also add an entry to comboData, shaped as {"id":field
					// name,"data":[{"val":intval,"name":dspval},...]}, so the client can fill the
					// combo box.
					if (WorkitemFieldType.isSingleSelType(type.getDatatype())) {
						if (fieldlistBuf.length() > 0) {
							fieldlistBuf.append(",");
						}
						fieldlistBuf.append("{");
						fieldlistBuf.append("\"id\":\"").append(field.getName()).append("\"");
						fieldlistBuf.append(",\"data\":[");
						List vallist = type.getListVal();
						if (vallist != null) {
							for (int v = 0; v < vallist.size(); v++) {
								WorkitemFieldList fieldlist = (WorkitemFieldList) vallist.get(v);

								if (v > 0) {
									fieldlistBuf.append(",");
								}
								fieldlistBuf.append("{");
								fieldlistBuf.append("\"val\":\"").append(fieldlist.getIntval()).append("\"");
								fieldlistBuf.append(",\"name\":\"").append(fieldlist.getDspval()).append("\"");
								fieldlistBuf.append("}");
							}
						}
						fieldlistBuf.append("]");
						fieldlistBuf.append("}");

						buf.append(",\"type\":\"").append("comboBox").append("\"");
					} else if (WorkitemFieldType.isNumType(type.getDatatype())) {
						buf.append(",\"type\":\"").append("number").append("\"");
					} else if (WorkitemFieldType.isDateType(type.getDatatype())) {
						buf.append(",\"type\":\"").append("date").append("\"");
					} else {
						buf.append(",\"type\":\"").append("string").append("\"");
					}
					buf.append(",\"header\":\"").append(field.getDisplayName()).append("\"");

					buf.append("}");
				}
			}
		}

		// Closes the cols array, then writes comboData, then closes columnCfg and the outer
		// object.
		buf.append("]");
		buf.append(",\"comboData\":[");
		buf.append(fieldlistBuf.toString());
		buf.append("]");
		buf.append("}");
		buf.append("}");

		return buf.toString();
	}

	/**
	 * Fixed leading columns of the grid, in display order. Each columnid is the JSON key that
	 * getTaskInfo writes and getChildrenOld and getTask read back, so renaming one requires the
	 * same change in those methods. StartDate, EndDate, Duration and WorkLoad carry the plan
	 * columns of tk_baseinfo, while the Baseline keys carry the forecast columns.
	 */
	private String getDefaultCol() {
		StringBuffer defaultbuf = new StringBuffer();

		defaultbuf.append("{");
		defaultbuf.append("\"columnid\":\"").append("Name").append("\"");
		defaultbuf.append(",\"width\":\"").append("140").append("\"");
		defaultbuf.append(",\"header\":\"").append("任务名称").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("Duration").append("\"");
		defaultbuf.append(",\"width\":\"").append("50").append("\"");
		defaultbuf.append(",\"header\":\"").append("工期").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("StartDate").append("\"");
		defaultbuf.append(",\"width\":\"").append("75").append("\"");
		defaultbuf.append(",\"header\":\"").append("预测开始日期").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("EndDate").append("\"");
		defaultbuf.append(",\"width\":\"").append("75").append("\"");
		defaultbuf.append(",\"header\":\"").append("预测完成日期").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("WorkLoad").append("\"");
		defaultbuf.append(",\"width\":\"").append("40").append("\"");
		defaultbuf.append(",\"header\":\"").append("预测工时").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("DependencyTask").append("\"");
		defaultbuf.append(",\"width\":\"").append("35").append("\"");
		defaultbuf.append(",\"header\":\"").append("前置").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("PercentDone").append("\"");
		defaultbuf.append(",\"width\":\"").append("40").append("\"");
		defaultbuf.append(",\"header\":\"").append("完成度(%)").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("VP_resource").append("\"");
		defaultbuf.append(",\"width\":\"").append("100").append("\"");
		defaultbuf.append(",\"header\":\"").append("资源").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("RealStartDate").append("\"");
		defaultbuf.append(",\"width\":\"").append("75").append("\"");
		defaultbuf.append(",\"header\":\"").append("实际开始日期").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("RealEndDate").append("\"");
		defaultbuf.append(",\"width\":\"").append("75").append("\"");
		defaultbuf.append(",\"header\":\"").append("实际完成日期").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("BaselineStartDate").append("\"");
		defaultbuf.append(",\"width\":\"").append("75").append("\"");
		defaultbuf.append(",\"header\":\"").append("计划开始日期").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("BaselineEndDate").append("\"");
		defaultbuf.append(",\"width\":\"").append("75").append("\"");
		defaultbuf.append(",\"header\":\"").append("计划完成日期").append("\"");
		defaultbuf.append("}");

		defaultbuf.append(",{");
		defaultbuf.append("\"columnid\":\"").append("BaselineWorkLoad").append("\"");
		defaultbuf.append(",\"width\":\"").append("40").append("\"");
		defaultbuf.append(",\"header\":\"").append("计划工时").append("\"");
		defaultbuf.append("}");

		return defaultbuf.toString();
	}

	/**
	 * 获取WBS任务列表
	 * 
	 * @param userid
	 * @param projectid
	 * @return
	 */
	public String getTaskInfos(int userid, int projectid) throws Exception {
		// Returns the whole project as
		// {"tasks","assignments","resources","dependencies","resIcons"}. The same text is stored
		// in WBSEditCache for this user with taskid 0, where the merge path of a later save picks
		// it up. The lock is held only while the JSON is built, and the cache is written after the
		// lock is released.
		log.info("get " + projectid + " Task Info start");
		compared = false;

		// 查询任务信息
		StringBuffer taskinfo = new StringBuffer();
		StringBuffer assignbuf;
		StringBuffer resbuf;

		TaskLocker.lock(projectid);
		try {
			// Built first because getTaskList calls formatRes, which reads the load rates this
			// call stores in assigntmp.
			assignbuf = getAssignment(projectid, "");
			log.info("get " + projectid + " Task assign ok");

			taskinfo.append("{");
			taskinfo.append("\"tasks\":[");
			taskinfo.append(getTaskList(projectid, ""));
			taskinfo.append("]");
			log.info("get " + projectid + " Task list ok");

			taskinfo.append(",\"assignments\":[");
			taskinfo.append(assignbuf);
			taskinfo.append("]");

			taskinfo.append(",\"resources\":[");
			taskinfo.append(getResource(projectid, ""));
			taskinfo.append("]");
			log.info("get " + projectid + " Task resource ok");

			// Must follow getTaskList, because getLink reads the KeyTask flags that getTaskInfo
			// recorded while rendering the tasks.
			taskinfo.append(",\"dependencies\":[");
			taskinfo.append(getLink(projectid, ""));
			taskinfo.append("]");
			log.info("get " + projectid + " Task depend ok");

			taskinfo.append(",\"resIcons\":[");
			resbuf = getResourceIcon(projectid, "");
			taskinfo.append(resbuf);
			taskinfo.append("]");

			taskinfo.append("}");

		} catch (Exception e) {
			// The catch rethrows the exception unchanged; it is the finally block that releases
			// the project lock on failure.
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}
		log.info("get " + projectid + " Task info ok");
		WBSEditCache.setWBSInfo(userid, projectid, 0, "", taskinfo.toString());
		log.info("get " + projectid + " Task Info end");
		return taskinfo.toString();
	}

	/**
	 * 获取WBS任务列表
	 * 
	 * @param projectid
	 * @return
	 */
	public String getTaskInfosCompare(int projectid) throws Exception {
		// Same output as getTaskInfos(userid, projectid), but nothing is cached and compared is
		// set, so BaselineEndDate is converted according to the forecast duration.
		compared = true;

		// 查询任务信息
		StringBuffer taskinfo = new StringBuffer();
		StringBuffer assignbuf;

		TaskLocker.lock(projectid);
		try {
			assignbuf = getAssignment(projectid, "");

			taskinfo.append("{");
			taskinfo.append("\"tasks\":[");
			taskinfo.append(getTaskList(projectid, ""));
			taskinfo.append("]");

			taskinfo.append(",\"assignments\":[");
			taskinfo.append(assignbuf);
			taskinfo.append("]");

			taskinfo.append(",\"resources\":[");
			taskinfo.append(getResource(projectid, ""));
			taskinfo.append("]");

			taskinfo.append(",\"dependencies\":[");
			taskinfo.append(getLink(projectid, ""));
			taskinfo.append("]");

			taskinfo.append(",\"resIcons\":[");
			taskinfo.append(getResourceIcon(projectid, ""));
			taskinfo.append("]");

			taskinfo.append("}");

		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}
		return taskinfo.toString();
	}
	/**
	 * 按指定的基准版本与对比版本获取WBS任务列表
	 * @param projectid
	 * @param bv
	 * @param cv
	 * @return
	 * @throws Exception
	 */
	public String getTaskInfosCompare(int projectid, WBSCompareItem bv, WBSCompareItem cv) throws Exception {
		// Like the one-argument compare, except that the tasks array comes from getTaskListCompare
		// for the chosen base and compare versions. Assignments, resources and links still come
		// from the current tables.
		compared = true;
		
		// 查询任务信息
		StringBuffer taskinfo = new StringBuffer();
		StringBuffer assignbuf;
		
		TaskLocker.lock(projectid);
		try {
			assignbuf = getAssignment(projectid, "");
			
			taskinfo.append("{");
			taskinfo.append("\"tasks\":[");
			taskinfo.append(getTaskListCompare(projectid, "", bv, cv));
			taskinfo.append("]");
			
			taskinfo.append(",\"assignments\":[");
			taskinfo.append(assignbuf);
			taskinfo.append("]");
			
			taskinfo.append(",\"resources\":[");
			taskinfo.append(getResource(projectid, ""));
			taskinfo.append("]");
			
			taskinfo.append(",\"dependencies\":[");
			taskinfo.append(getLink(projectid, ""));
			taskinfo.append("]");
			
			taskinfo.append(",\"resIcons\":[");
			taskinfo.append(getResourceIcon(projectid, ""));
			taskinfo.append("]");
			
			taskinfo.append("}");
			
		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}
		return taskinfo.toString();
	}

	/**
	 * 获取单个任务的WBS任务列表
	 * 
	 * @param userid
	 * @param projectid
	 * @param taskid
	 * @return
	 */
	public String getTaskInfos(int userid, int projectid, int taskid) throws Exception {
		// Returns the subtree rooted at taskid, including the root task itself. The result is
		// cached under this user, project and task together with the root's wbscode, which the
		// merge path later uses.
		compared = false;

		StringBuffer taskinfo = new StringBuffer();
		StringBuffer assignbuf;
		String sql;
		String seq;
		String wbscode;

		TaskLocker.lock(projectid);
		try {
			sql = "select sequencekey from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid;
			seq = dbm.executeQueryString(sql);
			// An unknown or deleted task gives empty arrays. Returning inside try still runs the
			// finally, so the lock is released. This early result has no resIcons key.
			if (seq == null) {
				return "{\"tasks\":[],\"assignments\":[],\"resources\":[],\"dependencies\":[]}";
			}
			sql = "select wbscode from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid;
			wbscode = dbm.executeQueryString(sql);
			if (wbscode == null) {
				wbscode = "";
			}

			assignbuf = getAssignment(projectid, seq);

			taskinfo.append("{");
			taskinfo.append("\"tasks\":[");
			taskinfo.append(getTaskList(projectid, seq));
			taskinfo.append("]");

			taskinfo.append(",\"assignments\":[");
			taskinfo.append(assignbuf);
			taskinfo.append("]");

			taskinfo.append(",\"resources\":[");
			taskinfo.append(getResource(projectid, seq));
			taskinfo.append("]");

			taskinfo.append(",\"dependencies\":[");
			taskinfo.append(getLink(projectid, seq));
			taskinfo.append("]");

			taskinfo.append(",\"resIcons\":[");
			// Icons do not depend on the subtree, so an empty seq is passed.
			taskinfo.append(getResourceIcon(projectid, ""));
			taskinfo.append("]");

			taskinfo.append("}");

		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}
		WBSEditCache.setWBSInfo(userid, projectid, taskid, wbscode, taskinfo.toString());
		return taskinfo.toString();
	}

	/**
	 * 获取单个任务的WBS任务列表
	 * 
	 * @param projectid
	 * @param taskid
	 * @return
	 */
	public String getTaskInfosCompared(int projectid, int taskid, WBSCompareItem bv, WBSCompareItem cv) throws Exception {
		// Subtree variant of the version compare. An unknown task gets the same empty skeleton,
		// and nothing is cached.
		compared = true;

		StringBuffer taskinfo = new StringBuffer();
		StringBuffer assignbuf;
		String sql;
		String seq;

		TaskLocker.lock(projectid);
		try {
			sql = "select sequencekey from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid;
			seq = dbm.executeQueryString(sql);
			if (seq == null) {
				return "{\"tasks\":[],\"assignments\":[],\"resources\":[],\"dependencies\":[]}";
			}

			assignbuf = getAssignment(projectid, seq);

			taskinfo.append("{");
			taskinfo.append("\"tasks\":[");
			taskinfo.append(getTaskListCompare(projectid, seq, bv, cv));
			taskinfo.append("]");

			taskinfo.append(",\"assignments\":[");
			taskinfo.append(assignbuf);
			taskinfo.append("]");

			taskinfo.append(",\"resources\":[");
			taskinfo.append(getResource(projectid, seq));
			taskinfo.append("]");

			taskinfo.append(",\"dependencies\":[");
			taskinfo.append(getLink(projectid, seq));
			taskinfo.append("]");

			taskinfo.append(",\"resIcons\":[");
			taskinfo.append(getResourceIcon(projectid, ""));
			taskinfo.append("]");

			taskinfo.append("}");

		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}
		return taskinfo.toString();
	}

	/**
	 * 获取单个任务的WBS任务列表
	 * 
	 * @param projectid
	 * @param taskid
	 * @return
	 */
	public String getTaskInfosCompared(int projectid, int taskid) throws Exception {
		// Subtree output from the current table with compared set. It differs from
		// getTaskInfos(userid, projectid, taskid) only in how BaselineEndDate is converted and in
		// not writing the cache.
		compared = true;

		StringBuffer taskinfo = new StringBuffer();
		StringBuffer assignbuf;
		String sql;
		String seq;

		TaskLocker.lock(projectid);
		try {
			sql = "select sequencekey from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid;
			seq = dbm.executeQueryString(sql);
			if (seq == null) {
				return "{\"tasks\":[],\"assignments\":[],\"resources\":[],\"dependencies\":[]}";
			}

			assignbuf = getAssignment(projectid, seq);

			taskinfo.append("{");
			taskinfo.append("\"tasks\":[");
			taskinfo.append(getTaskList(projectid, seq));
			taskinfo.append("]");

			taskinfo.append(",\"assignments\":[");
			taskinfo.append(assignbuf);
			taskinfo.append("]");

			taskinfo.append(",\"resources\":[");
			taskinfo.append(getResource(projectid, seq));
			taskinfo.append("]");

			taskinfo.append(",\"dependencies\":[");
			taskinfo.append(getLink(projectid, seq));
			taskinfo.append("]");

			taskinfo.append(",\"resIcons\":[");
			taskinfo.append(getResourceIcon(projectid, ""));
			taskinfo.append("]");

			taskinfo.append("}");

		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}
		return taskinfo.toString();
	}

	/**
	 * 保存项目的任务信息
	 * 
	 * @param projectid
	 * @param gridData
	 * @param userid
	 * @param taskid
	 */
	public String saveTasks(int projectid, String gridData, int userid, int taskid) throws Exception {
		// Saves the children edited under taskid in two phases. Under the project lock, it loads
		// the existing subtree, matches the posted tree against it, builds every insert, update
		// and delete, runs them as one batch and re-attaches protected tasks. After the lock, it
		// reschedules the changed tasks, refreshes project dates, indicators and lights, fires the
		// change record and drops the cached snapshot. Returns {success:true}, a JSON failure for
		// a missing task or too many tasks, or the message of a TaskCircleException.
		JSONObject jsonchg;

		// jhsjld equal to 1 makes plan dates be overwritten by actual dates after scheduling. jhsg
		// equal to 1 makes the SQL builders write the forecast columns.
		jhsjld = dbm.executeQueryInt("select distinct jhsjld from cfg_system");
		jhsg = dbm.executeQueryInt("select distinct jhsg from cfg_system");

		List<Integer> changedtask = new ArrayList<Integer>();
		List<String> changedparentSeq = new ArrayList<String>();
		TaskUpdater updater;
		String sequenceKey;
		String wbscode;

		TaskLocker.lock(projectid);
		// The updater receives the old values before any change and the scheduler's values
		// afterwards. fire() is reached only when both phases finish without an exception.
		updater = new TaskUpdater(dbm, userid, projectid);
		updater.setJHSJLD(jhsjld == 1);

		try {
			sequenceKey = dbm.executeQueryString("select sequencekey from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid);
			if (sequenceKey == null) {
				sequenceKey = "";
			}

			// No live row exists for taskid, so the client is told the task has been deleted.
			if (sequenceKey.length() == 0) {
				return JSONNOTEXISTRET;
			}
			wbscode = dbm.executeQueryString("select wbscode from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid);
			if (wbscode == null) {
				wbscode = "";
			}

			jsonchg = JSONObject.fromObject(gridData);

			wbsidmap = new HashMap<String, Integer>();

			// Loads every task of the project into alltask and taskoption2, but only the strict
			// descendants of taskid into tasklist, so the root itself is never a deletion
			// candidate here.
			tasklist = getExistTasks(projectid, sequenceKey);
			updater.setOldValue(tasklist);
			int oldnum = tasklist.size();
			assignlist = getExistAssigns(projectid, sequenceKey);
			linklist = getExistLinks(projectid, sequenceKey);

			// Only these statement lists and the two value-object lists are renewed per save. The
			// assignment and link statement lists are not.
			uptlist = new ArrayList<String>();
			addlist = new ArrayList<String>();
			crtDate = Calendar.getInstance().getTime();
			saveassignlist = new ArrayList<TkAssignmentVO>();
			savelinklist = new ArrayList<TkRelationVO>();

			// Walks the posted children directly or merges them with the cached snapshot. Besides
			// returning the saved tasks, it fills addlist, uptlist, the assignment and link
			// statements, changedtask and changedparentSeq, and it leaves in tasklist the tasks to
			// delete.
			savetasklist = getChildren(taskid, wbscode, sequenceKey, jsonchg.getJSONArray("tasks"), projectid, userid, changedtask, changedparentSeq);

			sqllist = new ArrayList<String>();
			// Size after the save: existing tasks, minus those left in tasklist for deletion, plus
			// the entries queued in addlist. For example, 10 existing, 3 left and 4 queued inserts
			// give 11, which is checked against global_max_task when that limit is positive.
			int newnum = oldnum + addlist.size() - tasklist.size();

			if (GlobalVariable.global_max_task > 0 && newnum > GlobalVariable.global_max_task) {
				return JSONTOOMUCHRET;
			}
			// Order matters here. saveTask first extends the protected set in taskoption2, and
			// saveAssign and saveLink then skip the same set.
			saveTask(projectid, userid);
			saveAssign(projectid, userid);
			saveLink(projectid, userid);
			// The root becomes metatype 4 when any child was saved under it, and metatype 0 when
			// none was.
			if (savetasklist.size() > 0) {
				sqllist.add("update tk_baseinfo set metatype=4 where projectid=" + projectid + " and taskid=" + taskid);
			} else {
				sqllist.add("update tk_baseinfo set metatype=0 where projectid=" + projectid + " and taskid=" + taskid);
			}
			// After a merge, positions may have changed anywhere in the project, so every task
			// that has a live child is marked metatype 4 again.
			if (rhflag) {
				StringBuffer sql = new StringBuffer();
				sql.append("update tk_baseinfo a set a.metatype = 4 where a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(projectid);
				sql.append(" and exists (select b.parenttaskid from tk_baseinfo b where b.delflag=0 and b.timesheetflag=0 and b.projectid=" + projectid + " and b.parenttaskid=a.taskid)");
				sqllist.add(sql.toString());
			}

			// All statements run in one call. RestoreTask reads the resulting rows, so it has to
			// run after this batch.
			dbm.executeBatch3(sqllist);
			// 移动已经删除的
			RestoreTask(projectid, userid);
		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}

		// Scheduling runs outside the project lock. Only a TaskCircleException is turned into a
		// returned message; any other exception propagates even though the save batch has already
		// run.
		TaskScheduler ts = new TaskScheduler(dbm);
		try {
			ts.setMsgList(msglist);
			// Schedules from the changed mspWbsIDs and taskIDs that the walk collected. The ids it
			// returns are the tasks whose light is recalculated below.
			List<String> newidlist = ts.scheduleTasks(projectid, changedtask, changedparentSeq);

			updater.setNewValue(ts.getMsgList());
			// With jhsjld set, the dates the scheduler wrote are replaced by actual dates wherever
			// those exist, across the whole project.
			if (jhsjld == 1) {
				sqllist = new ArrayList<String>();
				sqllist.add("update tk_baseinfo set planstartdate=actualstartdate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualstartdate is not null");
				sqllist.add("update tk_baseinfo set planenddate=actualenddate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualenddate is not null");

				dbm.executeBatch(sqllist);
			}
			// The aggregate gives one row. Its earliest start and latest end become the project's
			// plan dates, and updatePJInfo ignores empty values.
			for (Hashtable hash : (Vector<Hashtable>) dbm.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid)) {
				updatePJInfo(projectid, hash.get("PLANSTARTDATE").toString(), hash.get("PLANENDDATE").toString());
			}

			ProjectIndicator pji = new ProjectIndicator(dbm);
			pji.publish(projectid, ProjectIndicator.TYPE_WBS);
			IndicatorService is = new IndicatorService(dbm);
			// 更新任务灯
			if (GlobalVariable.calight) {
				is.calLightBatchBegin();
				if (newidlist != null) {
					for (String tid : newidlist) {
						is.calcLightBatch(31, Integer.parseInt(tid), 1);
					}
				}
				// changedparentSeq holds taskIDs as strings, filled from task.taskID during the
				// walk, so they can be parsed and passed to calcLightBatch directly.
				for (int i = 0; i < changedparentSeq.size(); i++) {
					is.calcLightBatch(31, Integer.parseInt(changedparentSeq.get(i)), 1);
				}
				is.calLightBatchEnd();
			}
			updater.fire();
			// The cached snapshot for this subtree is removed only after scheduling succeeded.
			WBSEditCache.delWBSInfo(userid, projectid, taskid);
		} catch (TaskCircleException e) {
			return e.getMessage();
		}

		return JSONRET;
	}

	/**
	 * Saves one existing task's own fields, assignments and predecessors from a single JSON object
	 * in one batch under the lock. Nothing is rescheduled here and no change record is fired.
	 */
	public void saveTaskInfo(int projectid, int taskid, String gridData, int userid) throws Exception {
		JSONObject jsonsv;

		jsonsv = JSONObject.fromObject(gridData);
		TaskLocker.lock(projectid);
		try {
			crtDate = Calendar.getInstance().getTime();
			dbm.executeBatch(getTask(jsonsv, projectid, userid, taskid));
		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}
	}

	/**
	 * 保存单条计划的正常信息
	 * 
	 * @param projectid
	 * @param taskid
	 * @param userid
	 */
	public void saveTaskInfo(int projectid, int taskid, int userid) throws Exception {
		// Reschedules a single task and whatever scheduleTask reports as affected, then refreshes
		// project dates, the indicator and lights, and fires the change record. This method takes
		// no project lock.
		jhsjld = dbm.executeQueryInt("select distinct jhsjld from cfg_system");
		jhsg = dbm.executeQueryInt("select distinct jhsg from cfg_system");

		// Actual dates are copied into this task's plan dates before scheduling, and into every
		// task's plan dates again after scheduling.
		if (jhsjld == 1) {
			sqllist = new ArrayList<String>();
			sqllist.add("update tk_baseinfo set planstartdate=actualstartdate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid + " and actualstartdate is not null");
			sqllist.add("update tk_baseinfo set planenddate=actualenddate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid + " and actualenddate is not null");

			dbm.executeBatch(sqllist);
		}

		// A full project snapshot serves as the old values for the change record.
		tasklist = getExistTasks(projectid, "");
		TaskUpdater updater = new TaskUpdater(dbm, userid, projectid);
		updater.setJHSJLD(jhsjld == 1);
		updater.setOldValue(tasklist);

		TaskScheduler ts = new TaskScheduler(dbm);
		ts.setMsgList(msglist);
		List<String> newidlist = ts.scheduleTask(projectid, taskid);
		updater.setNewValue(ts.getMsgList());

		if (jhsjld == 1) {
			sqllist = new ArrayList<String>();
			sqllist.add("update tk_baseinfo set planstartdate=actualstartdate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualstartdate is not null");
			sqllist.add("update tk_baseinfo set planenddate=actualenddate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualenddate is not null");

			dbm.executeBatch(sqllist);
		}
		for (Hashtable hash : (Vector<Hashtable>) dbm.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid)) {
			updatePJInfo(projectid, hash.get("PLANSTARTDATE").toString(), hash.get("PLANENDDATE").toString());
		}
		ProjectIndicator pji = new ProjectIndicator(dbm);
		pji.publish(projectid, ProjectIndicator.TYPE_WBS);
		// The light batch runs only when scheduleTask reported at least one task and lights are
		// enabled.
		IndicatorService is = new IndicatorService(dbm);
		// 更新任务灯
		if (newidlist.size() > 0 && GlobalVariable.calight) {
			is.calLightBatchBegin();
			for (String tid : newidlist) {
				is.calcLightBatch(31, Integer.parseInt(tid), 1);
			}
			is.calLightBatchEnd();
		}
		updater.fire();
	}

	/**
	 * 保存计划任务信息
	 * 
	 * @param projectid
	 * @param gridData
	 * @param userid
	 * @return
	 */
	public String saveTasks(int projectid, String gridData, int userid) throws Exception {
		// Whole-project save with the same two phases as the subtree overload. Here the posted
		// tree starts at the project root, no changed-task lists are collected, the whole project
		// is rescheduled, and lights are recalculated for every task. A non-empty scheduler
		// message is returned in place of {success:true}, after the save and refresh have already
		// happened.
		JSONObject jsonchg;

		log.info("saving tasks");
		jhsjld = dbm.executeQueryInt("select distinct jhsjld from cfg_system");
		jhsg = dbm.executeQueryInt("select distinct jhsg from cfg_system");

		TaskUpdater updater;

		// 查询现有的任务列表，保存修改

		TaskLocker.lock(projectid);
		updater = new TaskUpdater(dbm, userid, projectid);
		updater.setJHSJLD(jhsjld == 1);
		try {
			jsonchg = JSONObject.fromObject(gridData);

			wbsidmap = new HashMap<String, Integer>();

			tasklist = getExistTasks(projectid, "");
			updater.setOldValue(tasklist);
			int oldnum = tasklist.size();
			assignlist = getExistAssigns(projectid, "");
			linklist = getExistLinks(projectid, "");

			uptlist = new ArrayList<String>();
			addlist = new ArrayList<String>();
			crtDate = Calendar.getInstance().getTime();
			saveassignlist = new ArrayList<TkAssignmentVO>();
			savelinklist = new ArrayList<TkRelationVO>();

			// Parent 0 with an empty wbscode and seq numbers the top-level tasks 1, 2, 3 with
			// sequence keys 0001, 0002, 0003. The null lists mean no changed ids are collected.
			savetasklist = getChildren(0, "", "", jsonchg.getJSONArray("tasks"), projectid, userid, null, null);

			sqllist = new ArrayList<String>();
			int newnum = oldnum + addlist.size() - tasklist.size();

			if (GlobalVariable.global_max_task > 0 && newnum > GlobalVariable.global_max_task) {
				return JSONTOOMUCHRET;
			}
			saveTask(projectid, userid);
			saveAssign(projectid, userid);
			saveLink(projectid, userid);
			if (rhflag) {
				StringBuffer sql = new StringBuffer();
				sql.append("update tk_baseinfo a set a.metatype = 4 where a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(projectid);
				sql.append(" and exists (select b.parenttaskid from tk_baseinfo b where b.delflag=0 and b.timesheetflag=0 and b.projectid=" + projectid + " and b.parenttaskid=a.taskid)");
				sqllist.add(sql.toString());
			}

			dbm.executeBatch3(sqllist);
			// 移动已经删除的
			RestoreTask(projectid, userid);
		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}

		log.info("scheduling tasks");
		TaskScheduler ts = new TaskScheduler(dbm);
		ts.setMsgList(msglist);
		// Reschedules the entire project. An empty string means there is no message to report.
		String errmsg = ts.schedule(projectid);

		updater.setNewValue(ts.getMsgList());
		log.info("updating task light");
		if (jhsjld == 1) {
			sqllist = new ArrayList<String>();
			sqllist.add("update tk_baseinfo set planstartdate=actualstartdate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualstartdate is not null");
			sqllist.add("update tk_baseinfo set planenddate=actualenddate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualenddate is not null");

			dbm.executeBatch(sqllist);
		}
		for (Hashtable hash : (Vector<Hashtable>) dbm.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid)) {
			updatePJInfo(projectid, hash.get("PLANSTARTDATE").toString(), hash.get("PLANENDDATE").toString());
		}
		ProjectIndicator pji = new ProjectIndicator(dbm);
		pji.publish(projectid, ProjectIndicator.TYPE_WBS);
		IndicatorService is = new IndicatorService(dbm);
		// 更新任务灯
		Vector<Hashtable> ret = dbm.executeQueryVector3("select taskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid);
		// Lights are recalculated for every live task, not only for the changed ones.
		if (ret.size() > 0 && GlobalVariable.calight) {
			is.calLightBatchBegin();
			for (Hashtable hash : ret) {
				is.calcLightBatch(31, Integer.parseInt(hash.get("TASKID").toString()), 1);
			}
			is.calLightBatchEnd();
		}
		log.info("saved tasks");
		updater.fire();
		WBSEditCache.delWBSInfo(userid, projectid, 0);
		if (errmsg.length() == 0) {
			return JSONRET;
		}

		return errmsg;
	}

	/**
	 * 重新调度项目计划
	 * 
	 * @param projectid
	 * @param userid
	 * @return
	 */
	public String ScheduleProject(int projectid, int userid) throws Exception {
		// Reschedules the whole project without saving any edit, recording old and new values for
		// the change record. Returns {success:true} or the scheduler's message.
		String errmsg;

		jhsg = dbm.executeQueryInt("select distinct jhsg from cfg_system");
		jhsjld = dbm.executeQueryInt("select distinct jhsjld from cfg_system");

		TaskUpdater updater = new TaskUpdater(dbm, userid, projectid);
		updater.setJHSJLD(jhsjld == 1);
		tasklist = getExistTasks(projectid, "");
		updater.setOldValue(tasklist);

		TaskScheduler ts = new TaskScheduler(dbm);
		ts.setMsgList(msglist);
		errmsg = ts.schedule(projectid);
		updater.setNewValue(ts.getMsgList());

		if (jhsjld == 1) {
			sqllist = new ArrayList<String>();
			sqllist.add("update tk_baseinfo set planstartdate=actualstartdate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualstartdate is not null");
			sqllist.add("update tk_baseinfo set planenddate=actualenddate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualenddate is not null");

			dbm.executeBatch(sqllist);
		}
		for (Hashtable hash : (Vector<Hashtable>) dbm.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid)) {
			updatePJInfo(projectid, hash.get("PLANSTARTDATE").toString(), hash.get("PLANENDDATE").toString());
		}
		ProjectIndicator pji = new ProjectIndicator(dbm);
		pji.publish(projectid, ProjectIndicator.TYPE_WBS);

		IndicatorService is = new IndicatorService(dbm);
		Vector<Hashtable> ret;
		// 更新任务灯
		if (GlobalVariable.calight) {
			ret = dbm.executeQueryVector3("select taskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid);
			if (ret.size() > 0) {
				is.calLightBatchBegin();
			}
			for (Hashtable hash : ret) {
				is.calcLightBatch(31, Integer.parseInt(hash.get("TASKID").toString()), 1);
			}
			is.calLightBatchEnd();
		}
		updater.fire();

		if (errmsg.length() == 0) {
			return JSONRET;
		}

		return errmsg;
	}

	/**
	 * 更新项目的起止日期、项目指标与任务灯
	 * 
	 * @param projectid
	 * @throws Exception
	 */
	public void uptProjectTasks(int projectid) throws Exception {
		// Refreshes only derived data: project dates from the task range, the WBS indicator, and
		// task lights when they are enabled. No task row is changed.
		for (Hashtable hash : (Vector<Hashtable>) dbm.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid)) {
			updatePJInfo(projectid, hash.get("PLANSTARTDATE").toString(), hash.get("PLANENDDATE").toString());
		}
		ProjectIndicator pji = new ProjectIndicator(dbm);
		pji.publish(projectid, ProjectIndicator.TYPE_WBS);

		IndicatorService is = new IndicatorService(dbm);
		// 更新任务灯
		Vector<Hashtable> ret;
		if (GlobalVariable.calight) {
			ret = dbm.executeQueryVector3("select taskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid);
			if (ret.size() > 0) {
				is.calLightBatchBegin();
			}
			for (Hashtable hash : ret) {
				is.calcLightBatch(31, Integer.parseInt(hash.get("TASKID").toString()), 1);
			}
			is.calLightBatchEnd();
		}
	}

	/**
	 * 增加一个顶层任务并指定开始、结束时间与工时。
	 * 
	 * @param projectid
	 * @param taskName
	 * @param userId
	 * @param startDate
	 * @param finishDate
	 * @param workload
	 * @return
	 */
	public int addTaskInfo(int projectid, String taskName, int userId, String startDate, String finishDate, double workload) throws Exception {
		// Top-level variant with parent 0 and no assignments.
		return addTaskInfo(projectid, taskName, userId, startDate, finishDate, workload, 0, null);
	}

	/**
	 * 增加一个任务并指定父任务、资源、开始、结束时间与工时。
	 * 
	 * @param projectid
	 * @param taskName
	 * @param userId
	 * @param startDate
	 * @param finishDate
	 * @param workload
	 * @param parenttaskid
	 * @param assignlist
	 * @return
	 */
	public int addTaskInfo(int projectid, String taskName, int userId, String startDate, String finishDate, double workload, long parenttaskid, List<TkAssignmentVO> assignlist) throws Exception {
		// Inserts one task with its assignments, then schedules it and refreshes project data. A
		// child of parenttaskid continues after the highest existing direct child; a top-level
		// task continues after the highest top-level wbscode. The change record (old values,
		// jhsjld handling, fire) is produced only when a parent is given. Returns the new taskID.
		int maxmspwbs;
		int maxwbscode = 1;
		String basewbscode = "";
		String seqkey = "";

		// Counts live tasks before taking the lock, and throws when one more task would exceed a
		// positive global_max_task.
		if (GlobalVariable.global_max_task > 0) {
			int oldnum = dbm.executeQueryInt("select count(taskid) from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid);
			int newnum = oldnum + 1;

			if (newnum > GlobalVariable.global_max_task) {
				throw new Exception("任务数超出本项目的最大允许任务条数(" + GlobalVariable.global_max_task + ")，请裁剪任务");
			}
		}
		// Without a parent, jhsjld is not re-read and keeps the value this instance already holds,
		// which is 0 on a fresh instance.
		if (parenttaskid > 0) {
			jhsjld = dbm.executeQueryInt("select distinct jhsjld from cfg_system");
		}
		jhsg = dbm.executeQueryInt("select distinct jhsg from cfg_system");

		TaskLocker.lock(projectid);
		TaskUpdater updater = new TaskUpdater(dbm, userId, projectid);
		if (parenttaskid > 0) {
			updater.setJHSJLD(jhsjld == 1);
		}
		TaskInfoVO tk = new TaskInfoVO();
		try {
			if (parenttaskid > 0) {
				tasklist = getExistTasks(projectid, "");
				updater.setOldValue(tasklist);
			}

			// The maximum runs over every row of the project, including rows flagged delflag 1.
			maxmspwbs = dbm.executeQueryInt("select max(mspwbsid) from tk_baseinfo where projectid=" + projectid);
			maxmspwbs++;
			if (parenttaskid > 0) {
				// 确定WBSID、SEQ
				basewbscode = dbm.executeQueryString("select wbscode from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + parenttaskid);
				seqkey = dbm.executeQueryString("select sequencekey from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + parenttaskid);
				// Finds the last direct child. Only keys exactly four characters longer than the
				// parent's qualify, and the descending order puts the highest first. Example:
				// parent key 0002 with highest child 00020003 gives 3 from the last four digits,
				// so the new child gets 4, wbscode 2.4 when the parent's code is 2, and key
				// 00020004. With no child, maxwbscode stays 1.
				String sql = "select nvl(sequencekey,'0') from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and parenttaskid=" + parenttaskid + " and length(sequencekey)=" + (seqkey.length() + 4) + " order by sequencekey desc";
				String sMaxwbscode = dbm.executeQueryString(sql);
				if (sMaxwbscode != null && sMaxwbscode.length() > seqkey.length()) {
					sMaxwbscode = sMaxwbscode.substring(seqkey.length());
					maxwbscode = Integer.parseInt(sMaxwbscode);
					maxwbscode++;
				}
			} else {
				// 查询当前最大的WBSCODE
				String sql = "select max(trunc(nvl(wbscode,'0'))) from tk_baseinfo where parenttaskid=0 and projectid=" + projectid;
				maxwbscode = dbm.executeQueryInt(sql);
				maxwbscode++;
			}

			crtDate = Calendar.getInstance().getTime();
			// 构建保存的任务
			tk.taskID = getNewTaskID("T_1");
			// getNewTaskID allocates from the taskid sequence only for ids starting with "T_",
			// which the constant passed above always does. The wbscode is the parent's code, a dot
			// and the index, or the index alone at the top level.
			tk.wbsCode = basewbscode.length() > 0 ? (basewbscode + "." + String.valueOf(maxwbscode)) : String.valueOf(maxwbscode);
			tk.taskName = taskName;
			tk.planStartDate = TaskDateUtil.convertStartDate(startDate);
			tk.planEndDate = TaskDateUtil.convertFinishDateFromJson(finishDate);
			tk.parentTaskID = parenttaskid > 0 ? parenttaskid : 0;
			// createSEQ pads the index to four digits, for example 4 becomes 0004, and the result
			// is appended to the parent's key.
			tk.sequenceKey = seqkey.length() > 0 ? (seqkey + createSEQ(maxwbscode)) : createSEQ(maxwbscode);
			// The workload argument is multiplied by 60 before it is stored as the plan workload.
			tk.planWorkload = workload * 60;
			tk.mspWbsID = maxmspwbs;
			Tools tools = new Tools();
			// Duration is the number of working days between the plan dates according to the
			// project's calendar, converted by TaskDateUtil.
			tk.planDuration = TaskDateUtil.convertFromJsonDuration(tools.getWorkDaysFromCalendar(tools.getCalList(dbm, projectid), DateUtil.convertStringToDate(tk.planStartDate), DateUtil.convertStringToDate(tk.planEndDate), projectid));
			// With plan prediction on, the forecast values start out equal to the plan values.
			if (jhsg == 1) {
				tk.forecastStartDate = tk.planStartDate;
				tk.forecastEndDate = tk.planEndDate;
				tk.forecastWorkload = tk.planWorkload;
				tk.forecastDuration = tk.planDuration;
			}
			tk.sonflag = 0;

			tk.completePercent = 0;

			// 保存任务信息
			dbm.insert(getTaskAddSQL(projectid, tk, userId));
			if (assignlist != null) {
				for (int i = 0; i < assignlist.size(); i++) {
					TkAssignmentVO assign = assignlist.get(i);

					assign.assignmentid = new UIDGenerator().getNewID(dbm, "tk_assignmentid");
					assign.taskid = tk.taskID;
					// Workload is split evenly, so 480 over 3 resources gives 160 each. mspid is
					// mspWbsID times 100 plus the position, so task 57 gets 5700, 5701 and 5702.
					assign.workinbudget = tk.planWorkload / assignlist.size();
					assign.submitstatus = 1;
					assign.approvalstatus = 1;
					assign.projectid = projectid;
					assign.planstartdate = tk.planStartDate;
					assign.planenddate = tk.planEndDate;
					assign.mspid = tk.mspWbsID * 100 + i;

					dbm.insert(getTaskAssignAddSQL(projectid, assign, userId));
				}
			}
			// maxwbscode still being 1 means the parent had no child before, so the parent becomes
			// a summary task now.
			if (parenttaskid > 0 && maxwbscode == 1) {
				// 仅一个子任务的时候
				dbm.update("update tk_baseinfo set metatype=4 where taskid=" + parenttaskid);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			TaskLocker.unlock(projectid);
		}

		// Scheduling and the refresh run after the lock has been released.
		TaskScheduler ts = new TaskScheduler(dbm);
		ts.setMsgList(msglist);
		List<String> newidlist = ts.scheduleTask(projectid, (int) tk.taskID);
		if (parenttaskid > 0) {
			updater.setNewValue(ts.getMsgList());
		}

		if (parenttaskid > 0 && jhsjld == 1) {
			sqllist = new ArrayList<String>();
			sqllist.add("update tk_baseinfo set planstartdate=actualstartdate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualstartdate is not null");
			sqllist.add("update tk_baseinfo set planenddate=actualenddate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualenddate is not null");
			dbm.executeBatch(sqllist);
		}
		for (Hashtable hash : (Vector<Hashtable>) dbm.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid)) {
			updatePJInfo(projectid, hash.get("PLANSTARTDATE").toString(), hash.get("PLANENDDATE").toString());
		}
		ProjectIndicator pji = new ProjectIndicator(dbm);
		pji.publish(projectid, ProjectIndicator.TYPE_WBS);
		IndicatorService is = new IndicatorService(dbm);
		// 更新任务灯
		if (newidlist.size() > 0 && GlobalVariable.calight) {
			is.calLightBatchBegin();
			for (String tid : newidlist) {
				is.calcLightBatch(31, Integer.parseInt(tid), 1);
			}
			is.calLightBatchEnd();
		}
		if (parenttaskid > 0) {
			updater.fire();
		}
		return (int) tk.taskID;
	}

	/**
	 * Reschedules the project and refreshes its dates and the WBS indicator only. There is no
	 * change record, no light recalculation, and the message list is not passed to the scheduler.
	 */
	public String ScheduleProject(int projectid) throws Exception {

		jhsjld = dbm.executeQueryInt("select distinct jhsjld from cfg_system");

		TaskScheduler ts = new TaskScheduler(dbm);
		String errmsg = ts.schedule(projectid);

		if (jhsjld == 1) {
			sqllist = new ArrayList<String>();
			sqllist.add("update tk_baseinfo set planstartdate=actualstartdate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualstartdate is not null");
			sqllist.add("update tk_baseinfo set planenddate=actualenddate where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and actualenddate is not null");
			dbm.executeBatch(sqllist);
		}
		for (Hashtable hash : (Vector<Hashtable>) dbm.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid)) {
			updatePJInfo(projectid, hash.get("PLANSTARTDATE").toString(), hash.get("PLANENDDATE").toString());
		}
		ProjectIndicator pji = new ProjectIndicator(dbm);
		pji.publish(projectid, ProjectIndicator.TYPE_WBS);

		if (errmsg.length() == 0) {
			return JSONRET;
		}

		return errmsg;
	}

	/**
	 * 更新项目信息的开始、结束日期
	 * 
	 * @param projectid
	 * @param startdate
	 * @param enddate
	 * @throws Exception
	 */
	private void updatePJInfo(int projectid, String startdate, String enddate) throws Exception {
		// When either date is null or empty, pj_baseinfo is left untouched.
		if (startdate == null || startdate.length() == 0) {
			return;
		}
		if (enddate == null || enddate.length() == 0) {
			return;
		}
		String uptsql = "update pj_baseinfo set planstartdate=" + DateUtil.convertDate(startdate) + ", planenddate=" + DateUtil.convertDate(enddate) + " where projectid=" + projectid;
		dbm.update(uptsql);
	}

	/**
	 * 获取任务的WBSID
	 * 
	 * @param itemid
	 * @return
	 */
	private int getWBSID(String itemid) {
		// Numeric ids are existing mspWbsIDs and are returned unchanged. An id starting with "T_"
		// is a new task: the first time it appears maxwbsid is incremented and recorded for it,
		// and later calls return the recorded value. With maxwbsid 40, "T_7" gives 41, then "T_2"
		// gives 42, and "T_7" again gives 41.
		int ret = maxwbsid + 1;

		if (!itemid.startsWith("T_")) {
			ret = Integer.parseInt(itemid);
		} else {
			if (wbsidmap.containsKey(itemid)) {
				ret = wbsidmap.get(itemid);
			} else {
				maxwbsid++;
				wbsidmap.put(itemid, maxwbsid);
			}
		}
		return ret;
	}

	/**
	 * 为新增任务生成TaskID
	 * 
	 * @param itemid
	 * @return
	 */
	private long getNewTaskID(String itemid) throws Exception {
		// Only ids starting with "T_" get a new taskID from UIDGenerator. Any other id returns -1,
		// which the walk treats as a task not to insert.
		long ret = -1;

		if (itemid.startsWith("T_")) {
			ret = new UIDGenerator().getNewID(dbm, "taskid");
		}
		return ret;
	}

	/**
	 * Resolves a predecessor id from a posted list. A numeric id must exist in alltask; otherwise
	 * -1 is returned and the caller skips the link. A "T_" id shares wbsidmap with getWBSID, so a
	 * dependency on a new task resolves to the same mspWbsID whether the task or the dependency is
	 * read first.
	 */
	private int getDependWBSID(String itemid) {
		int ret = maxwbsid;

		if (!itemid.startsWith("T_")) {
			ret = Integer.parseInt(itemid);
			if (!alltask.containsKey(ret)) {
				log.info("task db not contains " + ret);
				ret = -1;
			}
		} else {
			if (wbsidmap.containsKey(itemid)) {
				ret = wbsidmap.get(itemid);
			} else {
				maxwbsid++;
				wbsidmap.put(itemid, maxwbsid);
				ret = maxwbsid;
			}
		}
		return ret;
	}

	/**
	 * Increments the last segment of a dotted wbscode: "1.2.3" becomes "1.2.4" and "5" becomes
	 * "6". Used to advance a parent's next-child code.
	 */
	private String plus(String keywbscode) {
		StringBuffer ret = new StringBuffer();

		int entpos = keywbscode.lastIndexOf(".");
		if (entpos < 0) {
			ret.append(Integer.parseInt(keywbscode) + 1);
		} else {
			ret.append(keywbscode.substring(0, entpos)).append(".").append(Integer.parseInt(keywbscode.substring(entpos + 1)) + 1);
		}

		return ret.toString();
	}

	/**
	 * Increments the last four-digit block of a sequence key and keeps the prefix: "00010002"
	 * becomes "00010003" and "0009" becomes "0010". Beyond 9999 the block becomes five characters
	 * long.
	 */
	private String plusSeq(String keyseq) {
		StringBuffer ret = new StringBuffer();

		if (keyseq.length() == 4) {
			ret.append(createSEQ(Integer.parseInt(keyseq) + 1));
		} else {
			ret.append(keyseq.substring(0, keyseq.length() - 4)).append(createSEQ(Integer.parseInt(keyseq.substring(keyseq.length() - 4)) + 1));
		}

		return ret.toString();
	}

	/**
	 * 生成项目与下级任务的保存信息
	 * 
	 * @param parenttaskid
	 *            父任务ID
	 * @param basewbscode
	 *            父任务的WBSCODE
	 * @param baseseq
	 *            父任务的SEQ
	 * @param childarray
	 *            父任务的子任务Array
	 * @param projectid
	 *            项目ID
	 * @param userid
	 *            用户ID
	 */
	private List<TaskInfoVO> getChildren(long parenttaskid, String basewbscode, String baseseq, JSONArray childarray, int projectid, int userid, List<Integer> changedtask,
			List<String> changedparent) throws Exception {
		// Turns the posted tree into statements. If the cache reports the editor snapshot as out
		// of sync, the save is refused. If no merge is needed, as decided from lastmodified,
		// getChildrenOld walks the posted tree directly. Otherwise the cached snapshot is merged
		// with the current rows and the posted children, and the resulting flat list is renumbered
		// here.
		List<TaskInfoVO> ret;

		if (WBSEditCache.needSync(userid, projectid, (int) parenttaskid)) {
			throw new Exception("任务计划没有同步，无法保存，请刷新页面重新修改");	
		}

		if (!WBSEditCache.needCombin(userid, projectid, (int) parenttaskid, lastmodified)) {
			rhflag = false;
			return getChildrenOld(parenttaskid, basewbscode, baseseq, childarray, projectid, userid, changedtask, changedparent);
		}
		rhflag = true;

		// This is the snapshot that the read method stored for this user, project and parent.
		// Without it the merge cannot run.
		WBSInfo wi = WBSEditCache.getWBSInfo(userid, projectid, (int) parenttaskid);
		if (wi == null) {
			throw new Exception("镜像丢失，无法保存，请重新进入页面");
		}

		TaskInfoVO parent;
		String sql;
		String parentmsp;

		// The parent's mspWbsID as a string, or "0" for the project root. It keys the renumbering
		// maps below.
		parentmsp = "0";
		if (parenttaskid > 0) {
			sql = "select mspwbsid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + parenttaskid;
			parentmsp = dbm.executeQueryString(sql);
			if (parentmsp == null) {
				parentmsp = "0";
			}
		}

		// The parent is put into tasklist and at the head of newsearchtasklist with estimated -90
		// before the merge. Both loops below skip index 0 when a parent is given, so the parent
		// itself is never saved.
		if (parenttaskid > 0) {
			parent = new TaskInfoVO();
			parent.taskID = parenttaskid;
			tasklist.put(new Integer(parentmsp), parent);
			parent.estimated = -90;
			parent.mspWbsID = Integer.parseInt(parentmsp);
			parent.wbsCode = basewbscode;
			newsearchtasklist.add(0, parent);
		}
		wi.setNewInfo(tasklist, newsearchtasklist);
		wi.save(Long.parseLong(parentmsp), basewbscode, childarray);

		// combine returns a flat list in which estimated carries a state code for each task. The
		// switch below treats -90, -99, -98, -97, -96 and -95 separately and every other value
		// alike.
		newsearchtasklist = wi.combine();
		TaskInfoVO task;

		// This pass only logs; it changes nothing.
		for (int i = 0; i < newsearchtasklist.size(); i++) {
			if (parenttaskid > 0 && i == 0) {
				continue;
			} else {
				task = newsearchtasklist.get(i);
				log.info(task.estimated + ",parent=" + task.parentTaskID + ",name=" + task.taskName + ",mspwbsid=" + task.mspWbsID + ",taskid=" + task.taskID + ",wbscode=" + task.wbsCode + ",seq="
						+ task.sequenceKey + "," + task.planStartDate);
			}
		}
		// 重排WBSID、SEQ、PARENT
		ret = new ArrayList<TaskInfoVO>();

		// From here on, tasklist is rebuilt to hold only the tasks to delete. newtasklist holds
		// the same tasks by taskID so that their descendants can be recognised.
		tasklist.clear();
		Map<Integer, TaskInfoVO> newtasklist = new HashMap<Integer, TaskInfoVO>();
		// Renumbering maps. newmspid takes a taskID to its mspWbsID string, and newparentid does
		// the reverse. newwbscode and newseq hold, per parent key, the code and sequence key the
		// parent's next child will get. The root's first child gets basewbscode.1 (or 1) and
		// baseseq followed by 0001.
		Map<Long, String> newmspid = new HashMap<Long, String>();
		newmspid.put((long) 0, "0");
		newmspid.put(parenttaskid, parentmsp);
		Map<String, Long> newparentid = new HashMap<String, Long>();
		newparentid.put("0", parenttaskid);
		newparentid.put(parentmsp, parenttaskid);
		Map<String, String> newwbscode = new HashMap<String, String>();
		newwbscode.put("0", basewbscode.length() > 0 ? (basewbscode + ".1") : "1");
		newwbscode.put(parentmsp, basewbscode.length() > 0 ? (basewbscode + ".1") : "1");
		Map<String, String> newseq = new HashMap<String, String>();
		newseq.put("0", baseseq + "0001");
		newseq.put(parentmsp, baseseq + "0001");
		log.info("rearrage");
		for (int i = 0; i < newsearchtasklist.size(); i++) {
			if (parenttaskid > 0 && i == 0) {
				continue;
			} else {
				task = newsearchtasklist.get(i);
				log.info(task.estimated + ",parent=" + task.parentTaskID + ",name=" + task.taskName + ",mspwbsid=" + task.mspWbsID + ",taskid=" + task.taskID + ",wbscode=" + task.wbsCode + ",seq="
						+ task.sequenceKey + "," + task.planStartDate);
				boolean chged = false;
				// 标记为删除的任务
				if (task.estimated == -90) {
					// -90 tasks go only to deltasklist. saveLink later drops links whose
					// predecessor is among them.
					deltasklist.put(task.mspWbsID, task);
					continue;
				}
				// 按合并结果中的状态标记分别处理
				switch (task.estimated) {
				// Handled as a new task. Under a parent already in the deletion set it is dropped.
				// Otherwise an mspWbsID such as -3 becomes "T_3", which obtains a new taskID and
				// mspWbsID. The task takes its parent's next code and key, and the maps are keyed
				// by the old id so that its own children in the list find it. Example: with the
				// parent's next code at 2.3, the task gets 2.3 and the parent's next code becomes
				// 2.4.
				case -99:
					if (tasklist.containsKey((int) task.parentTaskID)) {
						continue;
					}
					task.taskID = getNewTaskID(String.valueOf(task.mspWbsID).replaceAll("-", "T_"));
					newparentid.put(String.valueOf(task.mspWbsID), task.taskID);
					newmspid.put(task.taskID, String.valueOf(task.mspWbsID));

					String parentcode = newwbscode.get(String.valueOf(task.parentTaskID));
					task.wbsCode = parentcode;
					newwbscode.put(String.valueOf(task.parentTaskID), plus(parentcode));
					String parentseq = newseq.get(String.valueOf(task.parentTaskID));
					task.sequenceKey = parentseq;
					newseq.put(String.valueOf(task.parentTaskID), plusSeq(parentseq));
					newwbscode.put(String.valueOf(task.mspWbsID), task.wbsCode + ".1");
					newseq.put(String.valueOf(task.mspWbsID), task.sequenceKey + "0001");

					task.mspWbsID = getWBSID(String.valueOf(task.mspWbsID).replaceAll("-", "T_"));
					task.parentTaskID = newparentid.get(String.valueOf(task.parentTaskID));
					task.sonflag = 0;

					addlist.addAll(getTaskAddSQL2(projectid, task, userid));
					chged = true;
					break;
				// -98 tasks go straight into the deletion set, by mspWbsID and by taskID.
				case -98:
					tasklist.put(task.mspWbsID, task);
					newtasklist.put((int) task.taskID, task);
					break;
				// Below a parent in the deletion set, the task joins that set. Otherwise it keeps
				// its ids, takes its parent's next code and key, and an update is queued. In this
				// case parentTaskID is read as the parent's mspWbsID and translated to a taskID
				// through newparentid.
				case -97:
					if (tasklist.containsKey((int) task.parentTaskID)) {
						tasklist.put(task.mspWbsID, task);
						newtasklist.put((int) task.taskID, task);
						continue;
					}
					newparentid.put(String.valueOf(task.mspWbsID), task.taskID);
					newmspid.put(task.taskID, String.valueOf(task.mspWbsID));

					String ppcode = newwbscode.get(String.valueOf(task.parentTaskID));
					task.wbsCode = ppcode;
					newwbscode.put(String.valueOf(task.parentTaskID), plus(ppcode));
					String ppseq = newseq.get(String.valueOf(task.parentTaskID));
					task.sequenceKey = ppseq;
					newseq.put(String.valueOf(task.parentTaskID), plusSeq(ppseq));
					newwbscode.put(String.valueOf(task.mspWbsID), task.wbsCode + ".1");
					newseq.put(String.valueOf(task.mspWbsID), task.sequenceKey + "0001");
					task.parentTaskID = newparentid.get(String.valueOf(task.parentTaskID));
					task.sonflag = 0;

					uptlist.addAll(getTaskUptSQL2(projectid, task, userid));
					chged = true;
					break;
				// Same handling as -97.
				case -96:
					if (tasklist.containsKey((int) task.parentTaskID)) {
						tasklist.put(task.mspWbsID, task);
						newtasklist.put((int) task.taskID, task);
						continue;
					}
					newparentid.put(String.valueOf(task.mspWbsID), task.taskID);
					newmspid.put(task.taskID, String.valueOf(task.mspWbsID));

					String ppcode2 = newwbscode.get(String.valueOf(task.parentTaskID));
					task.wbsCode = ppcode2;
					newwbscode.put(String.valueOf(task.parentTaskID), plus(ppcode2));
					String ppseq2 = newseq.get(String.valueOf(task.parentTaskID));
					task.sequenceKey = ppseq2;
					newseq.put(String.valueOf(task.parentTaskID), plusSeq(ppseq2));
					newwbscode.put(String.valueOf(task.mspWbsID), task.wbsCode + ".1");
					newseq.put(String.valueOf(task.mspWbsID), task.sequenceKey + "0001");
					task.parentTaskID = newparentid.get(String.valueOf(task.parentTaskID));
					task.sonflag = 0;

					uptlist.addAll(getTaskUptSQL2(projectid, task, userid));
					chged = true;
					break;
				// Same handling as -97.
				case -95:
					if (tasklist.containsKey((int) task.parentTaskID)) {
						tasklist.put(task.mspWbsID, task);
						newtasklist.put((int) task.taskID, task);
						continue;
					}
					newparentid.put(String.valueOf(task.mspWbsID), task.taskID);
					newmspid.put(task.taskID, String.valueOf(task.mspWbsID));

					String ppcode3 = newwbscode.get(String.valueOf(task.parentTaskID));
					task.wbsCode = ppcode3;
					newwbscode.put(String.valueOf(task.parentTaskID), plus(ppcode3));
					String ppseq3 = newseq.get(String.valueOf(task.parentTaskID));
					task.sequenceKey = ppseq3;
					newseq.put(String.valueOf(task.parentTaskID), plusSeq(ppseq3));
					newwbscode.put(String.valueOf(task.mspWbsID), task.wbsCode + ".1");
					newseq.put(String.valueOf(task.mspWbsID), task.sequenceKey + "0001");
					task.parentTaskID = newparentid.get(String.valueOf(task.parentTaskID));
					task.sonflag = 0;

					uptlist.addAll(getTaskUptSQL2(projectid, task, userid));
					chged = true;
					break;
				// Every other state keeps the task, and here parentTaskID is a taskID, mapped to
				// the parent's key through newmspid. A task whose parent is in the deletion set
				// joins it. Otherwise an update is queued only if the recomputed code differs. The
				// task's existing assignments and links are removed from assignlist and linklist
				// so that saveAssign and saveLink keep them. chged stays false, so resources and
				// dependencies are not rebuilt.
				default:
					if (newtasklist.containsKey((int) task.parentTaskID)) {
						tasklist.put(task.mspWbsID, task);
						newtasklist.put((int) task.taskID, task);
						continue;
					}
					newparentid.put(String.valueOf(task.mspWbsID), task.taskID);
					newmspid.put(task.taskID, String.valueOf(task.mspWbsID));

					String ppcode4 = newwbscode.get(newmspid.get(task.parentTaskID));
					newwbscode.put(newmspid.get(task.parentTaskID), plus(ppcode4));
					String ppseq4 = newseq.get(newmspid.get(task.parentTaskID));
					// Comparing codes avoids an update for a task whose position did not change.
					// The new sequence key is applied only together with the new code.
					if (!task.wbsCode.equals(ppcode4)) {
						task.wbsCode = ppcode4;
						task.sequenceKey = ppseq4;
						task.sonflag = 0;

						uptlist.addAll(getTaskUptSQL2(projectid, task, userid));
					}
					newseq.put(newmspid.get(task.parentTaskID), plusSeq(ppseq4));
					newwbscode.put(String.valueOf(task.mspWbsID), task.wbsCode + ".1");
					newseq.put(String.valueOf(task.mspWbsID), task.sequenceKey + "0001");

					// Prefix "57_" matches the assignment keys of task 57, and suffix "_57"
					// matches the links into task 57. Keys such as "157_3" or "3_157" do not
					// match.
					String keystr = task.mspWbsID + "_";
					Iterator<String> it = assignlist.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						if (key.startsWith(keystr)) {
							it.remove();
						}
					}
					keystr = "_" + task.mspWbsID;
					it = linklist.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						if (key.endsWith(keystr)) {
							it.remove();
						}
					}
					ret.add(task);
					break;
				}
				// Every task not headed for deletion is reported to the scheduler as changed, by
				// mspWbsID and by taskID, when the caller supplied the lists.
				if (!newtasklist.containsKey((int) task.taskID)) {
					if (changedtask != null) {
						changedtask.add(task.mspWbsID);
					}
					if (changedparent != null) {
						changedparent.add(String.valueOf(task.taskID));
					}
				}
				// For new and repositioned tasks, resources come from remark and predecessors from
				// description in the merged record, in the same formats as the posted ResIds and
				// DependencyTask.
				if (chged) {
					String[] reslist;
					if (task.remark != null && task.remark.length() > 0) {
						// Each entry is "userid" or "userid#percent": "12#50,34" gives user 12 at
						// 0.5 and user 34 at 1.0, each with half of planWorkload. A match in
						// assignlist on "mspwbsid_userid" reuses that assignment id and is removed
						// from the map so it is not deleted; otherwise a new id is allotted and an
						// insert queued.
						reslist = task.remark.split(",");
						for (int r = 0; r < reslist.length; r++) {
							TkAssignmentVO assign = new TkAssignmentVO();
							double loadrate = 1.0;

							String[] tmp = reslist[r].split("#");
							if (tmp.length == 2) {
								assign.userid = Integer.parseInt(tmp[0]);
								loadrate = Double.parseDouble(tmp[1]) / 100.0;
							} else {
								assign.userid = Integer.parseInt(reslist[r]);
							}
							String key = task.mspWbsID + "_" + assign.userid;

							assign.taskid = task.taskID;
							assign.workinbudget = task.planWorkload / reslist.length;
							assign.loadrate = loadrate;
							assign.submitstatus = 1;
							assign.approvalstatus = 1;
							assign.projectid = projectid;
							assign.planstartdate = task.planStartDate;
							assign.planenddate = task.planEndDate;
							assign.mspid = task.mspWbsID * 100 + r;

							if (assignlist.get(key) == null) {
								assign.assignmentid = new UIDGenerator().getNewID(dbm, "tk_assignmentid");
								assignaddlist.add(getTaskAssignAddSQL(projectid, assign, userid));
							} else {
								assign.assignmentid = assignlist.get(key).assignmentid;
								assignuptlist.add(getTaskAssignUptSQL(projectid, assign));
								assignlist.remove(key);
							}

							saveassignlist.add(assign);
						}
					}
					if (task.description != null && task.description.length() > 0) {
						reslist = task.description.split(",");
						for (int r = 0; r < reslist.length; r++) {
							TkRelationVO drt = new TkRelationVO();

							// Unknown numeric predecessors resolve to -1 and are skipped. Every
							// link is stored as FS with zero buffer days and is matched against
							// linklist on "pre_post", in the same way as the assignments.
							drt.pretaskid = getDependWBSID(reslist[r]);
							if (drt.pretaskid < 0) {
								continue;
							}
							String drtstr = drt.pretaskid + "_" + task.mspWbsID;

							drt.projectid = projectid;
							drt.preprojectid = projectid;
							drt.postprojectid = projectid;
							drt.posttaskid = task.mspWbsID;
							drt.taskrelation = "FS";
							drt.bufferdays = 0;

							if (linklist.get(drtstr) == null) {
								drt.taskrelationid = new UIDGenerator().getNewID(dbm, "taskrelationid");
								linkaddlist.add(getTaskLinkAddSQL(projectid, drt, userid));
							} else {
								drt.taskrelationid = linklist.get(drtstr).taskrelationid;
								linkuptlist.add(getTaskLinkUptSQL(projectid, drt));
								linklist.remove(drtstr);
							}

							savelinklist.add(drt);
						}
					}
					ret.add(task);
				}
			}
		}

		return ret;
	}

	/**
	 * 递归保存项目与下级任务的信息
	 * 
	 * @param parenttaskid
	 *            父任务ID
	 * @param basewbscode
	 *            父任务的WBSCODE
	 * @param baseseq
	 *            父任务的SEQ
	 * @param childarray
	 *            父任务的子任务Array
	 * @param projectid
	 *            项目ID
	 * @param userid
	 *            用户ID
	 */
	private List<TaskInfoVO> getChildrenOld(long parenttaskid, String basewbscode, String baseseq, JSONArray childarray, int projectid, int userid, List<Integer> changedtask, List<String> changedparent)
			throws Exception {
		// Recursive walk of the posted tree, used when no merge is needed. A node's position sets
		// its code and key: the i-th child gets basewbscode.(i+1) and baseseq followed by the
		// four-digit index. A node whose mspWbsID is in tasklist is updated and removed from it, a
		// "T_" node is inserted, and whatever stays in tasklist is deleted later by saveTask.
		List<TaskInfoVO> ret = new ArrayList<TaskInfoVO>();
		JSONObject act;
		TaskInfoVO task;

		for (int i = 0; i < childarray.size(); i++) {
			act = childarray.getJSONObject(i);
			task = new TaskInfoVO();

			// Converts the posted Id into the existing numeric mspWbsID, or into a newly allotted
			// number for a "T_" id.
			task.mspWbsID = getWBSID(act.getString("Id"));
			task.taskName = act.getString("Name");
			// PercentDone is posted as a percentage, so "35" becomes 0.35; the SQL builders derive
			// the task status from this fraction.
			task.completePercent = Double.parseDouble(act.getString("PercentDone")) / 100;
			// When leaf is false, the node has a children array, which is walked right after this
			// node.
			task.sonflag = act.getBoolean("leaf") ? 0 : 1;
			task.planStartDate = TaskDateUtil.convertStartDate(act.getString("StartDate"));
			task.planEndDate = TaskDateUtil.convertFinishDateFromJson(act.getString("EndDate"));
			task.planDuration = TaskDateUtil.convertFromJsonDuration(act.getString("Duration"));
			// A zero duration makes a milestone whose end equals its start.
			if (task.planDuration == 0) {
				task.planEndDate = task.planStartDate;
			}
			task.planWorkload = TaskDateUtil.convertFromJsonWorkload(act.getString("WorkLoad"));
			task.forecastStartDate = TaskDateUtil.convertStartDate(act.getString("BaselineStartDate"));
			task.forecastEndDate = TaskDateUtil.convertFinishDate(act.getString("BaselineEndDate"));
			// An empty baseline end falls back to the plan end.
			if (task.forecastEndDate.length() == 0) {
				task.forecastEndDate = task.planEndDate;
			}
			task.forecastWorkload = TaskDateUtil.convertFromJsonWorkload(act.getString("BaselineWorkLoad"));
			// With plan prediction on and no baseline start, the baseline copies the plan start
			// and duration, and also the plan workload when the baseline workload is not positive.
			// Otherwise the duration and workload are read from the baseline keys.
			if (task.forecastStartDate.length() == 0 && jhsg == 1) {
				task.forecastStartDate = task.planStartDate;
				task.forecastDuration = task.planDuration;
				if (task.forecastWorkload <= 0) {
					task.forecastWorkload = task.planWorkload;
				}
			} else {
				task.forecastDuration = TaskDateUtil.convertFromJsonDuration(act.getString("BaselineDuration"));
				task.forecastWorkload = TaskDateUtil.convertFromJsonWorkload(act.getString("BaselineWorkLoad"));
			}
			task.parentTaskID = parenttaskid;
			// Example: under basewbscode 2.1 and baseseq 00020001, the third child gets 2.1.3 and
			// 000200010003.
			task.wbsCode = basewbscode.length() > 0 ? String.valueOf(basewbscode + "." + (i + 1)) : String.valueOf((i + 1));
			task.sequenceKey = baseseq.length() > 0 ? String.valueOf(baseseq + createSEQ(i + 1)) : createSEQ(i + 1);
			task.actualStartDate = TaskDateUtil.convertStartDate(act.getString("RealStartDate"));
			task.actualEndDate = TaskDateUtil.convertFinishDate(act.getString("RealEndDate"));

			// Each field of the configured editview is read from the posted object by its name
			// into fldval, from which the wbs_field statements are built.
			WorkItem worksheet = new WorkitemConfiguration().getWorkitem(31);
			WorkitemView widget = worksheet.getView("editview");
			if (widget != null) {
				List fields = widget.getFieldList();
				if (fields != null) {
					for (int f = 0; f < fields.size(); f++) {
						WorkitemFormField field = (WorkitemFormField) fields.get(f);

						task.fldval.put(field.getName(), act.getString(field.getName()));
					}
				}
			}

			// A node found in tasklist keeps its taskID and gets an update. Removing it from the
			// map leaves tasklist holding only tasks absent from the post.
			if (tasklist.get(task.mspWbsID) != null) {
				task.taskID = tasklist.get(task.mspWbsID).taskID;
				uptlist.addAll(getTaskUptSQL2(projectid, task, userid));
				tasklist.remove(task.mspWbsID);
			} else {
				// A numeric id that is not in tasklist gets taskID -1, so the node is skipped
				// together with its assignments, its links and its whole subtree.
				task.taskID = getNewTaskID(act.getString("Id"));
				if (task.taskID > 0) {
					addlist.addAll(getTaskAddSQL2(projectid, task, userid));
				}
			}

			if (task.taskID > 0) {
				if (changedtask != null) {
					changedtask.add(task.mspWbsID);
				}
				if (changedparent != null) {
					changedparent.add(String.valueOf(task.taskID));
				}
				// Assignments and predecessors are matched against assignlist and linklist in the
				// same way as in the merge path of getChildren.
				if (act.getString("ResIds").length() > 0) {
					String[] reslist = act.getString("ResIds").split(",");
					for (int r = 0; r < reslist.length; r++) {
						TkAssignmentVO assign = new TkAssignmentVO();
						double loadrate = 1.0;

						String[] tmpstr = reslist[r].split("#");
						if (tmpstr.length == 2) {
							assign.userid = Integer.parseInt(tmpstr[0]);
							loadrate = Double.parseDouble(tmpstr[1]) / 100.0;
						} else {
							assign.userid = Integer.parseInt(reslist[r]);
						}
						String key = task.mspWbsID + "_" + assign.userid;

						assign.taskid = task.taskID;
						assign.workinbudget = task.planWorkload / reslist.length;
						assign.loadrate = loadrate;
						assign.submitstatus = 1;
						assign.approvalstatus = 1;
						assign.projectid = projectid;
						assign.planstartdate = task.planStartDate;
						assign.planenddate = task.planEndDate;
						assign.mspid = task.mspWbsID * 100 + r;

						if (assignlist.get(key) == null) {
							assign.assignmentid = new UIDGenerator().getNewID(dbm, "tk_assignmentid");
							assignaddlist.add(getTaskAssignAddSQL(projectid, assign, userid));
						} else {
							assign.assignmentid = assignlist.get(key).assignmentid;
							assignuptlist.add(getTaskAssignUptSQL(projectid, assign));
							assignlist.remove(key);
						}

						saveassignlist.add(assign);
					}
				}
				if (act.getString("DependencyTask").length() > 0) {
					String[] reslist = act.getString("DependencyTask").split(",");
					for (int r = 0; r < reslist.length; r++) {
						TkRelationVO drt = new TkRelationVO();

						drt.pretaskid = getDependWBSID(reslist[r]);
						if (drt.pretaskid < 0) {
							continue;
						}
						String drtstr = drt.pretaskid + "_" + task.mspWbsID;

						drt.projectid = projectid;
						drt.preprojectid = projectid;
						drt.postprojectid = projectid;
						drt.posttaskid = task.mspWbsID;
						drt.taskrelation = "FS";
						drt.bufferdays = 0;

						if (linklist.get(drtstr) == null) {
							drt.taskrelationid = new UIDGenerator().getNewID(dbm, "taskrelationid");
							linkaddlist.add(getTaskLinkAddSQL(projectid, drt, userid));
						} else {
							drt.taskrelationid = linklist.get(drtstr).taskrelationid;
							linkuptlist.add(getTaskLinkUptSQL(projectid, drt));
							linklist.remove(drtstr);
						}

						savelinklist.add(drt);
					}
				}

				ret.add(task);
				// Children are appended right after their parent, so the returned list is in tree
				// order.
				if (task.sonflag == 1) {
					ret.addAll(getChildrenOld(task.taskID, task.wbsCode, task.sequenceKey, act.getJSONArray("children"), projectid, userid, changedtask, changedparent));
				}
			}
		}

		return ret;
	}

	/**
	 * 更新单个任务的计划信息
	 * 
	 * @param jsonsv
	 * @param projectid
	 * @param userid
	 * @param taskid
	 * @return
	 * @throws Exception
	 */
	private List<String> getTask(JSONObject jsonsv, int projectid, int userid, int taskid) throws Exception {
		// Builds the statements that save one existing task from its JSON object. The task row and
		// its wbs_field row are updated in place. Its assignments and the links leading into it
		// are deleted and then inserted again, so those rows receive new ids on every save.
		List<String> sqllist = new ArrayList<String>();

		TaskInfoVO task = new TaskInfoVO();

		// Id must be a numeric mspWbsID; a "T_" id makes parseInt throw.
		task.mspWbsID = Integer.parseInt(jsonsv.getString("Id"));
		task.taskName = jsonsv.getString("Name");
		task.completePercent = Double.parseDouble(jsonsv.getString("PercentDone")) / 100;
		task.sonflag = jsonsv.getBoolean("leaf") ? 0 : 1;
		task.planStartDate = TaskDateUtil.convertStartDate(jsonsv.getString("StartDate"));
		task.planEndDate = TaskDateUtil.convertFinishDateFromJson(jsonsv.getString("EndDate"));
		task.planDuration = TaskDateUtil.convertFromJsonDuration(jsonsv.getString("Duration"));
		if (task.planDuration == 0) {
			task.planEndDate = task.planStartDate;
		}
		task.planWorkload = TaskDateUtil.convertFromJsonWorkload(jsonsv.getString("WorkLoad"));
		task.forecastStartDate = TaskDateUtil.convertStartDate(jsonsv.getString("BaselineStartDate"));
		task.forecastEndDate = TaskDateUtil.convertFinishDate(jsonsv.getString("BaselineEndDate"));
		if (task.forecastEndDate.length() == 0) {
			task.forecastEndDate = task.planEndDate;
		}
		task.forecastWorkload = TaskDateUtil.convertFromJsonWorkload(jsonsv.getString("BaselineWorkLoad"));
		if (task.forecastStartDate.length() == 0 && jhsg == 1) {
			task.forecastStartDate = task.planStartDate;
			task.forecastDuration = task.planDuration;
			if (task.forecastWorkload <= 0) {
				task.forecastWorkload = task.planWorkload;
			}
		} else {
			task.forecastDuration = TaskDateUtil.convertFromJsonDuration(jsonsv.getString("BaselineDuration"));
			task.forecastWorkload = TaskDateUtil.convertFromJsonWorkload(jsonsv.getString("BaselineWorkLoad"));
		}
		task.actualStartDate = TaskDateUtil.convertStartDate(jsonsv.getString("RealStartDate"));
		task.actualEndDate = TaskDateUtil.convertFinishDate(jsonsv.getString("RealEndDate"));

		WorkItem worksheet = new WorkitemConfiguration().getWorkitem(31);
		WorkitemView widget = worksheet.getView("editview");
		if (widget != null) {
			List fields = widget.getFieldList();
			if (fields != null) {
				for (int f = 0; f < fields.size(); f++) {
					WorkitemFormField field = (WorkitemFormField) fields.get(f);

					task.fldval.put(field.getName(), jsonsv.getString(field.getName()));
				}
			}
		}

		task.taskID = taskid;
		sqllist.addAll(getOneTaskUptSQL2(projectid, task, userid));
		sqllist.add("delete from tk_assignment where projectid=" + projectid + " and taskid=" + taskid);
		sqllist.add("delete from tk_taskrelation where relatetype = 0 and projectid=" + projectid + " and preprojectid=projectid and postprojectid=projectid and posttaskid=" + task.mspWbsID);

		if (jsonsv.getString("ResIds").length() > 0) {
			String[] reslist = jsonsv.getString("ResIds").split(",");
			for (int r = 0; r < reslist.length; r++) {
				TkAssignmentVO assign = new TkAssignmentVO();
				double loadrate = 1.0;

				String[] tmpstr = reslist[r].split("#");
				if (tmpstr.length == 2) {
					assign.userid = Integer.parseInt(tmpstr[0]);
					loadrate = Double.parseDouble(tmpstr[1]) / 100.0;
				} else {
					assign.userid = Integer.parseInt(reslist[r]);
				}

				assign.taskid = task.taskID;
				assign.workinbudget = task.planWorkload / reslist.length;
				assign.loadrate = loadrate;
				assign.submitstatus = 1;
				assign.approvalstatus = 1;
				assign.projectid = projectid;
				assign.planstartdate = task.planStartDate;
				assign.planenddate = task.planEndDate;
				assign.mspid = task.mspWbsID * 100 + r;

				assign.assignmentid = new UIDGenerator().getNewID(dbm, "tk_assignmentid");
				sqllist.add(getTaskAssignAddSQL(projectid, assign, userid));
			}
		}
		if (jsonsv.getString("DependencyTask").length() > 0) {
			String[] reslist = jsonsv.getString("DependencyTask").split(",");
			for (int r = 0; r < reslist.length; r++) {
				TkRelationVO drt = new TkRelationVO();

				// Predecessors that are not plain numbers, such as "T_" ids, are skipped. Unlike
				// the tree save, numeric ids are not checked against existing tasks here.
				try {
					drt.pretaskid = Integer.parseInt(reslist[r]);
				} catch (Exception e) {
					drt.pretaskid = -1;
				}
				if (drt.pretaskid < 0) {
					continue;
				}

				drt.projectid = projectid;
				drt.preprojectid = projectid;
				drt.postprojectid = projectid;
				drt.posttaskid = task.mspWbsID;
				drt.taskrelation = "FS";
				drt.bufferdays = 0;

				drt.taskrelationid = new UIDGenerator().getNewID(dbm, "taskrelationid");
				sqllist.add(getTaskLinkAddSQL(projectid, drt, userid));
			}
		}

		return sqllist;
	}

	/**
	 * Left-pads the index to four digits: 7 gives 0007, 42 gives 0042 and 123 gives 0123. Values
	 * with four or more digits are returned unchanged. Case 3 falls into default, which only
	 * breaks.
	 */
	private String createSEQ(int indexinc) {
		String newseq = String.valueOf(indexinc);

		switch (newseq.length()) {
		case 1:
			newseq = "000" + newseq;
			break;
		case 2:
			newseq = "00" + newseq;
			break;
		case 3:
			newseq = "0" + newseq;
		default:
			break;
		}

		return newseq;
	}

	/**
	 * Extends taskoption2 with ancestors of protected tasks. The query pairs each protected task b
	 * with every task a whose key is a proper prefix of b's key, which covers all ancestors. An
	 * ancestor is protected only when both it and the protected task are in the deletion set.
	 * Example: a protected 000100020003 whose ancestors 0001 and 00010002 are also being deleted
	 * adds both.
	 */
	private void getForbidDeleteTask(int projectid, int userid) throws Exception {
		StringBuffer taskstr = new StringBuffer();
		for (int taskid : taskoption2.keySet()) {
			if (taskstr.length() > 0) {
				taskstr.append(",");
			}
			taskstr.append("'").append(taskoption2.get(taskid).sequenceKey).append("'");
		}

		if (taskstr.length() > 0) {
			SQLUtils sq = new SQLUtils();
			String sql = "";

			String instr = sq.convertInStatement("b.sequencekey", taskstr.toString());
			sql = "select a.mspwbsid, b.mspwbsid mspwbsidb from tk_baseinfo a, tk_baseinfo b where a.delflag=0 and a.timesheetflag=0 and a.projectid=" + projectid + " and b.projectid=a.projectid and " + instr
					+ " and a.sequencekey=substr(b.sequencekey,1,length(a.sequencekey)) and a.sequencekey<>b.sequencekey";
			for (Hashtable ht : (Vector<Hashtable>) dbm.executeQueryVector3(sql)) {
				int pid = Integer.parseInt(ht.get("MSPWBSID").toString());
				int cid = Integer.parseInt(ht.get("MSPWBSIDB").toString());

				if (tasklist.containsKey(pid) && tasklist.containsKey(cid)) {
					if (!taskoption2.containsKey(pid)) {
						// The ancestor's value object is taken from alltask, which is keyed by
						// mspWbsID like tasklist.
						taskoption2.put(pid, alltask.get(pid));
					}
				}
			}
		}
	}

	/**
	 * Reads the tasks as they stand after the save batch, in key order, into beforeTask, and
	 * returns the value objects of the tasks in vt in that same order. option2 of each beforeTask
	 * entry is reused as the next free child index. A task not being restored raises its parent's
	 * value to its own last code segment plus one, so after children 2.1 and 2.3 the parent's next
	 * index is 4.
	 */
	private List<TaskInfoVO> getBeforeTask(int projectid, Vector<Integer> vt) throws Exception {
		List<TaskInfoVO> ret = new ArrayList<TaskInfoVO>();
		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select a.taskid,a.sequencekey,a.wbscode,a.parenttaskid,a.mspwbsid from tk_baseinfo a where a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(projectid);
		sqlbuf.append(" order by a.sequencekey");

		Vector<Hashtable> ret2 = dbm.executeQueryVector3(sqlbuf.toString());
		TaskInfoVO task;
		Hashtable ht;

		task = new TaskInfoVO();
		task.taskID = 0;
		task.sequenceKey = "";
		task.wbsCode = "";
		task.parentTaskID = 0;
		task.option2 = 1;
		beforeTask.put(task.taskID, task);

		for (int i = 0; i < ret2.size(); i++) {
			ht = ret2.get(i);

			task = new TaskInfoVO();

			task.taskID = Integer.parseInt(ht.get("TASKID").toString());
			task.sequenceKey = ht.get("SEQUENCEKEY").toString();
			task.wbsCode = ht.get("WBSCODE").toString();
			task.parentTaskID = Long.parseLong(ht.get("PARENTTASKID").toString());
			task.option2 = 1;

			task.mspWbsID = Integer.parseInt(ht.get("MSPWBSID").toString());
			beforeTask.put(task.taskID, task);

			if (vt.contains(task.mspWbsID)) {
				// The returned object is the one loaded before the save, and it still carries its
				// old parentTaskID and option2.
				ret.add(taskoption2.get(task.mspWbsID));
			} else {
				TaskInfoVO parent = beforeTask.get(task.parentTaskID);
				if (parent != null) {
					int pos = parent.wbsCode.length();
					// For a top-level task the parent code is empty, pos is 0 and the whole code
					// is parsed; otherwise the part after the parent's code and the dot is parsed.
					parent.option2 = Integer.parseInt(task.wbsCode.substring(pos > 0 ? (pos + 1) : 0)) + 1;
					beforeTask.put(task.parentTaskID, parent);
				}
			}
		}

		return ret;
	}

	/**
	 * 恢复不可删除任务的层级关系
	 * 
	 * @param projectid
	 * @param userid
	 * @throws Exception
	 */
	private void RestoreTask(int projectid, int userid) throws Exception {
		// Re-attaches protected tasks that the edit left out. Such tasks are in both tasklist and
		// taskoption2, so saveTask did not delete them. Each is appended as the last child of its
		// old parent, or of the root when that parent is gone, with the next index from
		// getBeforeTask. Rows come in key order and beforeTask is updated with each new code and
		// key, so restored children follow their restored parent to its new position.
		List<String> sqllist = new ArrayList<String>();

		Iterator<Integer> it = tasklist.keySet().iterator();
		int tid;
		Vector<Integer> rst = new Vector<Integer>();

		while (it.hasNext()) {
			tid = it.next();

			if (!taskoption2.containsKey(tid)) {
				continue;
			}
			rst.add(tid);
		}
		List<TaskInfoVO> ret = getBeforeTask(projectid, rst);
		log.info("rst=" + rst + ",size=" + ret.size());

		TaskInfoVO task;
		StringBuffer midstr = new StringBuffer();

		for (int i = 0; i < ret.size(); i++) {
			task = ret.get(i);
			TaskInfoVO parent = beforeTask.get(task.parentTaskID);
			// The old parent is no longer among the current rows, so the task is placed at the top
			// level.
			if (parent == null) {
				parent = beforeTask.get(0L);
			}
			log.info("restore task:" + task.mspWbsID + "," + task.taskID);
			log.info("    parenttask:" + parent.mspWbsID + "," + parent.taskID + "," + parent.wbsCode + "," + parent.sequenceKey + "," + parent.option2);
			task.wbsCode = parent.wbsCode.length() > 0 ? String.valueOf(parent.wbsCode + "." + parent.option2) : String.valueOf(parent.option2);
			task.sequenceKey = parent.sequenceKey.length() > 0 ? String.valueOf(parent.sequenceKey + createSEQ(parent.option2)) : createSEQ(parent.option2);

			// The counter is advanced so that the next task restored under the same parent gets
			// the following index.
			parent.option2 = parent.option2 + 1;
			beforeTask.put(parent.taskID, parent);
			TaskInfoVO task2 = beforeTask.get(task.taskID);
			task2.wbsCode = task.wbsCode;
			task2.sequenceKey = task.sequenceKey;
			beforeTask.put(task2.taskID, task2);

			sqllist.add(get2TaskUptSQL(projectid, task, userid));
			// Tasks protected by their own flag (option2 1) are collected here. Afterwards, those
			// that have children and are still metatype 0 are made metatype 4. Ancestors with
			// option2 0 get metatype 4 directly from get2TaskUptSQL.
			if (task.option2 == 1) {
				if (midstr.length() > 0) {
					midstr.append(",");
				}
				midstr.append(task.mspWbsID);
			}
		}
		dbm.executeBatch(sqllist);

		if (midstr.length() > 0) {
			SQLUtils sq = new SQLUtils();

			String instr = sq.convertInStatement("a.mspwbsid", midstr.toString());
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("update tk_baseinfo a set a.metatype = 4 where a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(projectid);
			sqlbuf.append(" and a.metatype=0");
			sqlbuf.append(" and ").append(instr);
			sqlbuf.append(" and exists (select b.parenttaskid from tk_baseinfo b where b.delflag=0 and b.timesheetflag=0 and b.projectid=" + projectid + " and b.parenttaskid=a.taskid)");
			dbm.update(sqlbuf.toString());
		}
	}

	/**
	 * Moves a restored task by rewriting only its wbscode and sequence key. option2 0 also sets
	 * metatype 4; otherwise a task whose metatype field is 4 is set back to 0.
	 */
	private String get2TaskUptSQL(int projectid, TaskInfoVO task, int userid) throws Exception {
		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("update tk_baseinfo set ");
		// 变更WBS
		sqlbuf.append("wbscode='").append(task.wbsCode).append("'");
		sqlbuf.append(",sequencekey='").append(task.sequenceKey).append("'");
		if (task.option2 == 0) {
			sqlbuf.append(",metatype=4");
		} else if (task.metatype == 4) {
			sqlbuf.append(",metatype=0");
		}
		sqlbuf.append(" where projectid=").append(projectid);
		sqlbuf.append(" and mspwbsid=").append(task.mspWbsID);

		return sqlbuf.toString();
	}

	/**
	 * 根据调整结果，保存WBS与任务信息的主表
	 * 
	 * @param projectid
	 * @param userid
	 * @throws Exception
	 */
	private void saveTask(int projectid, int userid) throws Exception {
		// Queues the deletion of every task left in tasklist except the protected ones, followed
		// by the inserts and updates built by the walk. Workflow records of the listed tasks are
		// closed through one of two schemes chosen by GlobalVariable.isNewWorkFlow.
		StringBuffer delstr = new StringBuffer();

		// Must run first, because it adds protected ancestors to taskoption2, which this loop and
		// later saveAssign and saveLink skip.
		getForbidDeleteTask(projectid, userid);
		for (int taskid : tasklist.keySet()) {
			if (taskoption2.containsKey(taskid)) {
				continue;
			}
			if (delstr.length() > 0) {
				delstr.append(",");
			}
			delstr.append(taskid);
		}

		TaskChgRecord tc = new TaskChgRecord(projectid, userid);
		if (delstr.length() > 0) {
			SQLUtils sq = new SQLUtils();

			String instr = sq.convertInStatement("mspwbsid", delstr.toString());
			tc.log("delete " + instr);

			// 删除任务及其关联数据，已填报工时的任务只做删除标记
			sqllist.add("delete from wbs_map where postwbstype in (11,12,13,14) and postprojectid=" + projectid + " and postwbsid in (select taskid from tk_baseinfo where timesheetflag=0 and projectid=" + projectid + " and " + instr + ")");
			// Rows referenced from wk_timesheet survive the tk_baseinfo delete, keep their
			// wbs_field row, and are flagged delflag 1 by the next statement. The wbs_map and
			// wbs_field deletes select task ids from tk_baseinfo, so they are queued ahead of the
			// tk_baseinfo delete.
			sqllist.add("delete from wbs_field where itemid in (select taskid from tk_baseinfo where timesheetflag=0 and projectid=" + projectid + " and " + instr + " and not exists(select taskid from wk_timesheet where projectid = "+projectid+" and taskid = tk_baseinfo.taskid))");
			sqllist.add("delete from tk_baseinfo where timesheetflag=0 and projectid=" + projectid + " and " + instr + " and not exists(select taskid from wk_timesheet where projectid = "+projectid+" and taskid = tk_baseinfo.taskid)");
			sqllist.add("update tk_baseinfo set delflag = 1 where timesheetflag=0 and projectid=" + projectid + " and " + instr + " and exists(select taskid from wk_timesheet where projectid = "+projectid+" and taskid = tk_baseinfo.taskid)");
			if (GlobalVariable.isNewWorkFlow()) {
				sqllist.add("update obj_wfs_info set status=3 where status=1 and wfid in (select wfid from obj_wf_info where status=1 and entityid in (31,32,33,34) and itemid in (select taskid from tk_baseinfo where timesheetflag=0 and projectid=" + projectid + " and " + instr + "))");
				sqllist.add("update obj_wf_info set delflag=1 where status=1 and entityid in (31,32,33,34) and itemid in (select taskid from tk_baseinfo where timesheetflag=0 and projectid=" + projectid + " and " + instr + ")");
			} else {
				sqllist.add("update obj_wfstep set status=3 where status=1 and objecttype in (31,32,33,34) and objectid in (select taskid from tk_baseinfo where timesheetflag=0 and projectid=" + projectid + " and " + instr + ")");
			}
		}
		// Inserts are queued before updates. Updates from renumbering can set parenttaskid to a
		// task inserted in the same batch.
		sqllist.addAll(addlist);
		sqllist.addAll(uptlist);
		tc.log(addlist);
	}

	/**
	 * 保存任务分配信息
	 * 
	 * @param projectid
	 * @param userid
	 */
	private void saveAssign(int projectid, int userid) throws Exception {
		// Deletes the assignments that no node claimed. The skip test uses the assignment's mspid,
		// which getExistAssigns filled with the task's mspwbsid, so assignments of protected tasks
		// survive.
		StringBuffer delstr = new StringBuffer();

		for (String assignid : assignlist.keySet()) {
			TkAssignmentVO assign = assignlist.get(assignid);
			if (taskoption2.containsKey(assign.mspid)) {
				continue;
			}
			if (delstr.length() > 0) {
				delstr.append(",");
			}
			delstr.append(assign.assignmentid);
		}

		if (delstr.length() > 0) {
			SQLUtils sq = new SQLUtils();

			String instr = sq.convertInStatement("assignmentid", delstr.toString());

			sqllist.add("delete from tk_assignment where projectid=" + projectid + " and " + instr);
		}
		sqllist.addAll(assignaddlist);
		sqllist.addAll(assignuptlist);
	}

	/**
	 * Queues three kinds of link deletes: links no node claimed unless their successor is
	 * protected, links whose predecessor is in the deletion set, and links whose predecessor the
	 * merge marked -90. Inserts and updates of kept links are queued between the first delete and
	 * the other two.
	 */
	private void saveLink(int projectid, int userid) throws Exception {
		StringBuffer delstr = new StringBuffer();

		for (String drtid : linklist.keySet()) {
			TkRelationVO drt = linklist.get(drtid);
			if (taskoption2.containsKey(drt.posttaskid)) {
				continue;
			}
			if (delstr.length() > 0) {
				delstr.append(",");
			}
			delstr.append(drt.taskrelationid);
		}

		if (delstr.length() > 0) {
			SQLUtils sq = new SQLUtils();

			String instr = sq.convertInStatement("taskrelationid", delstr.toString());

			sqllist.add("delete from tk_taskrelation where relatetype = 0 and projectid=" + projectid + " and preprojectid=projectid and postprojectid=projectid and " + instr);
		}
		sqllist.addAll(linkaddlist);
		sqllist.addAll(linkuptlist);

		delstr = new StringBuffer();
		for (int taskid : tasklist.keySet()) {
			if (taskoption2.containsKey(taskid)) {
				continue;
			}
			if (delstr.length() > 0) {
				delstr.append(",");
			}
			delstr.append(taskid);
		}

		if (delstr.length() > 0) {
			SQLUtils sq = new SQLUtils();

			String instr = sq.convertInStatement("pretaskid", delstr.toString());

			sqllist.add("delete from tk_taskrelation where relatetype = 0 and projectid=" + projectid + " and preprojectid=projectid and postprojectid=projectid and " + instr);
		}

		delstr = new StringBuffer();
		for (int taskid : deltasklist.keySet()) {
			if (taskoption2.containsKey(taskid)) {
				continue;
			}
			if (delstr.length() > 0) {
				delstr.append(",");
			}
			delstr.append(taskid);
		}

		if (delstr.length() > 0) {
			SQLUtils sq = new SQLUtils();

			String instr = sq.convertInStatement("pretaskid", delstr.toString());

			sqllist.add("delete from tk_taskrelation where relatetype = 0 and projectid=" + projectid + " and preprojectid=projectid and postprojectid=projectid and " + instr);
		}
	}

	/**
	 * 生成更新单个任务的sql
	 * 
	 * @param projectid
	 * @param task
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	private String getTaskUptSQL(int projectid, TaskInfoVO task, int userid) throws Exception {
		// Full update of one task row, matched by mspwbsid, including its new position (wbscode,
		// parent and sequence key). Forecast columns are written only when jhsg is 1. The task is
		// also recorded in msglist for the scheduler.
		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("update tk_baseinfo set ");

		// Single quotes in the name are doubled to form the SQL literal.
		sqlbuf.append("taskname='").append(String.valueOf(task.taskName).replace("'", "''")).append("'");
		sqlbuf.append(",COMPLETEPERCENT=").append(task.completePercent);

		sqlbuf.append(",PLANSTARTDATE=").append(DateUtil.convertDate(task.planStartDate));
		sqlbuf.append(",PLANENDDATE=").append(DateUtil.convertDate(task.planEndDate));
		sqlbuf.append(",PLANDURATION=").append(task.planDuration);
		sqlbuf.append(",PLANWORKLOAD=").append(task.planWorkload);
		if (jhsg == 1) {
			sqlbuf.append(",FORECASTSTARTDATE=").append(DateUtil.convertDate(task.forecastStartDate));
			sqlbuf.append(",FORECASTENDDATE=").append(DateUtil.convertDate(task.forecastEndDate));
			sqlbuf.append(",FORECASTDURATION=").append(task.forecastDuration);
			sqlbuf.append(",FORECASTWORKLOAD=").append(task.forecastWorkload);
		}
		// 变更WBS
		sqlbuf.append(",wbscode='").append(task.wbsCode).append("'");
		sqlbuf.append(",parenttaskid=").append(task.parentTaskID);
		sqlbuf.append(",sequencekey='").append(task.sequenceKey).append("'");

		// Status from completion. At 0 the task is not started (status 0) unless an actual start
		// is given (status 1). Below 1 it is in progress (status 1), with the plan start used when
		// no actual start is given. At 1 or more it is finished (status 2).
		if (task.completePercent == 0) {
			sqlbuf.append(",actualenddate=null");
			sqlbuf.append(",actualstartdate=").append(DateUtil.convertDate(task.actualStartDate));
			if (task.actualStartDate.length() < 1) {
				sqlbuf.append(",TASKSTATUS=0");
			} else {
				sqlbuf.append(",TASKSTATUS=1");
			}
		} else if (task.completePercent < 1) {
			sqlbuf.append(",actualenddate=null");
			if (task.actualStartDate.length() < 1) {
				sqlbuf.append(",actualstartdate=planstartdate");
			} else {
				sqlbuf.append(",actualstartdate=").append(DateUtil.convertDate(task.actualStartDate));
			}
			sqlbuf.append(",TASKSTATUS=1");
		} else {
			if (task.actualStartDate.length() < 1) {
				sqlbuf.append(",actualstartdate=planstartdate");
			} else {
				sqlbuf.append(",actualstartdate=").append(DateUtil.convertDate(task.actualStartDate));
			}
			// Finished without an actual end: the end is the plan end, or the actual start when
			// the task actually started after its plan end, so the end does not precede the actual
			// start.
			if (task.actualEndDate.length() < 1) {
				if (task.actualStartDate.length() < 1) {
					sqlbuf.append(",actualenddate=planenddate");
				} else {
					if (DateUtil.convertStringToDate(task.actualStartDate).after(DateUtil.convertStringToDate(task.planEndDate))) {
						sqlbuf.append(",actualenddate=actualstartdate");
					} else {
						sqlbuf.append(",actualenddate=planenddate");
					}
				}
			} else {
				sqlbuf.append(",actualenddate=").append(DateUtil.convertDate(task.actualEndDate));
			}
			sqlbuf.append(",TASKSTATUS=2");
		}

		// 判断是否里程碑
		if (task.sonflag == 1) {
			// Type from structure: a parent (sonflag 1) gets metatype 4, a zero-duration leaf is a
			// milestone with metatype 1, and any other task gets metatype 0.
			sqlbuf.append(",milestoneortask=0,metatype=4");
		} else if (task.planDuration == 0) {
			sqlbuf.append(",milestoneortask=1,metatype=1");
		} else {
			sqlbuf.append(",milestoneortask=0,metatype=0");
		}
		sqlbuf.append(",modifydate=").append(DateUtil.convertDate(crtDate));
		sqlbuf.append(",modifyperson=").append(userid);

		sqlbuf.append(" where projectid=").append(projectid);
		sqlbuf.append(" and mspwbsid=").append(task.mspWbsID);

		msglist.put(task.mspWbsID, task);

		return sqlbuf.toString();
	}

	/**
	 * Adds the wbs_field statement: an update when the task already has a row there, otherwise an
	 * insert. An empty statement is not added.
	 */
	private List<String> getTaskUptSQL2(int projectid, TaskInfoVO task, int userid) throws Exception {
		List<String> sqllist = new ArrayList<String>();

		sqllist.add(getTaskUptSQL(projectid, task, userid));
		if (dbm.executeQueryInt("select count(itemid) from wbs_field where itemid=" + task.taskID) > 0) {
			String fsql = getTaskUptFldSQL(projectid, task, userid);
			if (fsql.length() > 0) {
				sqllist.add(fsql);
			}
		} else {
			String faddsql = getTaskAddFldSQL(projectid, task, userid);
			if (faddsql.length() > 0) {
				sqllist.add(faddsql);
			}
		}

		return sqllist;
	}

	/**
	 * 生成更新单个任务的sql
	 * 
	 * @param projectid
	 * @param task
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	private String getOneTaskUptSQL(int projectid, TaskInfoVO task, int userid) throws Exception {
		// Same as getTaskUptSQL but without the position and type columns, and the task is not put
		// into msglist. Used when a single task is saved in place.
		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("update tk_baseinfo set ");

		sqlbuf.append("taskname='").append(String.valueOf(task.taskName).replace("'", "''")).append("'");
		sqlbuf.append(",COMPLETEPERCENT=").append(task.completePercent);

		sqlbuf.append(",PLANSTARTDATE=").append(DateUtil.convertDate(task.planStartDate));
		sqlbuf.append(",PLANENDDATE=").append(DateUtil.convertDate(task.planEndDate));
		sqlbuf.append(",PLANDURATION=").append(task.planDuration);
		sqlbuf.append(",PLANWORKLOAD=").append(task.planWorkload);
		if (jhsg == 1) {
			sqlbuf.append(",FORECASTSTARTDATE=").append(DateUtil.convertDate(task.forecastStartDate));
			sqlbuf.append(",FORECASTENDDATE=").append(DateUtil.convertDate(task.forecastEndDate));
			sqlbuf.append(",FORECASTDURATION=").append(task.forecastDuration);
			sqlbuf.append(",FORECASTWORKLOAD=").append(task.forecastWorkload);
		}

		if (task.completePercent == 0) {
			sqlbuf.append(",actualenddate=null");
			sqlbuf.append(",actualstartdate=").append(DateUtil.convertDate(task.actualStartDate));
			if (task.actualStartDate.length() < 1) {
				sqlbuf.append(",TASKSTATUS=0");
			} else {
				sqlbuf.append(",TASKSTATUS=1");
			}
		} else if (task.completePercent < 1) {
			sqlbuf.append(",actualenddate=null");
			if (task.actualStartDate.length() < 1) {
				sqlbuf.append(",actualstartdate=planstartdate");
			} else {
				sqlbuf.append(",actualstartdate=").append(DateUtil.convertDate(task.actualStartDate));
			}
			sqlbuf.append(",TASKSTATUS=1");
		} else {
			if (task.actualStartDate.length() < 1) {
				sqlbuf.append(",actualstartdate=planstartdate");
			} else {
				sqlbuf.append(",actualstartdate=").append(DateUtil.convertDate(task.actualStartDate));
			}
			if (task.actualEndDate.length() < 1) {
				if (task.actualStartDate.length() < 1) {
					sqlbuf.append(",actualenddate=planenddate");
				} else {
					if (DateUtil.convertStringToDate(task.actualStartDate).after(DateUtil.convertStringToDate(task.planEndDate))) {
						sqlbuf.append(",actualenddate=actualstartdate");
					} else {
						sqlbuf.append(",actualenddate=planenddate");
					}
				}
			} else {
				sqlbuf.append(",actualenddate=").append(DateUtil.convertDate(task.actualEndDate));
			}
			sqlbuf.append(",TASKSTATUS=2");
		}

		sqlbuf.append(",modifydate=").append(DateUtil.convertDate(crtDate));
		sqlbuf.append(",modifyperson=").append(userid);

		sqlbuf.append(" where projectid=").append(projectid);
		sqlbuf.append(" and mspwbsid=").append(task.mspWbsID);

		return sqlbuf.toString();
	}

	private List<String> getOneTaskUptSQL2(int projectid, TaskInfoVO task, int userid) throws Exception {
		List<String> sqllist = new ArrayList<String>();
		sqllist.add(getOneTaskUptSQL(projectid, task, userid));
		if (dbm.executeQueryInt("select count(itemid) from wbs_field where itemid=" + task.taskID) > 0) {
			String fsql = getTaskUptFldSQL(projectid, task, userid);
			if (fsql.length() > 0) {
				sqllist.add(fsql);
			}
		} else {
			String faddsql = getTaskAddFldSQL(projectid, task, userid);
			if (faddsql.length() > 0) {
				sqllist.add(faddsql);
			}
		}

		return sqllist;
	}

	/**
	 * Builds an update of wbs_field from the configured editview fields present in fldval. Empty
	 * numeric and single-select values take the type's default integer and are normalised by
	 * toNumberLiteral. Dates go through DateUtil.convertDate, and other values become quoted
	 * literals with single quotes doubled. Returns an empty string when the view or its field list
	 * is missing or empty.
	 */
	private String getTaskUptFldSQL(int projectid, TaskInfoVO task, int userid) throws Exception {
		WorkItem worksheet = new WorkitemConfiguration().getWorkitem(31);
		WorkitemView widget = worksheet.getView("editview");
		if (widget != null) {
			List fields = widget.getFieldList();
			if (fields != null && fields.size() > 0) {
				StringBuffer fsql = new StringBuffer();

				fsql.append("update wbs_field set ");
				for (int f = 0; f < fields.size(); f++) {
					WorkitemFormField field = (WorkitemFormField) fields.get(f);

					if (task.fldval.containsKey(field.getName())) {
						String val = task.fldval.get(field.getName());
						WorkitemFieldType type = worksheet.getField(field.getName()).getType();
						if (WorkitemFieldType.isSingleSelType(type.getDatatype())) {
							if (val.length() == 0) {
								val = String.valueOf(type.getDefintval());
							}
							val = toNumberLiteral(val);
						} else if (WorkitemFieldType.isNumType(type.getDatatype())) {
							if (val.length() == 0) {
								val = String.valueOf(type.getDefintval());
							}
							val = toNumberLiteral(val);
						} else if (WorkitemFieldType.isDateType(type.getDatatype())) {
							val = DateUtil.convertDate(val);
						} else {
							val = "'" + String.valueOf(val).replace("'", "''") + "'";
						}

						if (f > 0) {
							fsql.append(",");
						}
						fsql.append(field.getName()).append("=").append(val);
					}
				}

				fsql.append(" where itemid=").append(task.taskID);
				return fsql.toString();
			}
		}

		return "";
	}

	/**
	 * Parses the value as a BigDecimal and prints it without an exponent: " 42 " gives 42, "1E+3"
	 * gives 1000 and "2.50" stays 2.50. A non-numeric value throws NumberFormatException, which
	 * aborts the save.
	 */
	private String toNumberLiteral(String val) {
		return new BigDecimal(val.trim()).toPlainString();
	}

	/**
	 * Insert counterpart of getTaskUptFldSQL: each present field adds ",name" to the column list
	 * and ",value" after the taskID, for example insert into wbs_field (itemid,f1) values
	 * (12,'x'). Returns an empty string when no field was present, so no row is inserted.
	 */
	private String getTaskAddFldSQL(int projectid, TaskInfoVO task, int userid) throws Exception {
		StringBuffer fldlist = new StringBuffer();
		StringBuffer vallist = new StringBuffer();

		WorkItem worksheet = new WorkitemConfiguration().getWorkitem(31);
		WorkitemView widget = worksheet.getView("editview");
		if (widget != null) {
			List fields = widget.getFieldList();
			if (fields != null && fields.size() > 0) {
				for (int f = 0; f < fields.size(); f++) {
					WorkitemFormField field = (WorkitemFormField) fields.get(f);

					if (task.fldval.containsKey(field.getName())) {
						String val = task.fldval.get(field.getName());
						WorkitemFieldType type = worksheet.getField(field.getName()).getType();
						if (WorkitemFieldType.isSingleSelType(type.getDatatype())) {
							if (val.length() == 0) {
								val = String.valueOf(type.getDefintval());
							}
							val = toNumberLiteral(val);
						} else if (WorkitemFieldType.isNumType(type.getDatatype())) {
							if (val.length() == 0) {
								val = String.valueOf(type.getDefintval());
							}
							val = toNumberLiteral(val);
						} else if (WorkitemFieldType.isDateType(type.getDatatype())) {
							val = DateUtil.convertDate(val);
						} else {
							val = "'" + String.valueOf(val).replace("'", "''") + "'";
						}

						fldlist.append(",").append(field.getName());
						vallist.append(",").append(val);
					}
				}
			}
		}

		StringBuffer faddsql = new StringBuffer();
		faddsql.append("insert into wbs_field (itemid");
		if (fldlist.length() > 0) {
			faddsql.append(fldlist);
		}
		faddsql.append(") values (");
		faddsql.append(task.taskID);
		if (vallist.length() > 0) {
			faddsql.append(vallist);
		}
		faddsql.append(")");

		return fldlist.length() > 0 ? faddsql.toString() : "";
	}

	/**
	 * 生成增加单个任务的sql
	 * 
	 * @param projectid
	 * @param task
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	private String getTaskAddSQL(int projectid, TaskInfoVO task, int userid) throws Exception {
		// Insert for a new task row. Both the column list and the value list depend on jhsg, and
		// the two must keep the same order whenever a column is added. New rows start with delflag
		// 0, timesheetflag 0, an empty description and tasktypeid 0. Status and actual dates
		// follow the same rules as getTaskUptSQL, but are computed here as literals.
		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("insert into tk_baseinfo (taskid,projectid,wbscode,");
		sqlbuf.append("taskname,planstartdate,");
		sqlbuf.append("planenddate");
		if (jhsg == 1) {
			sqlbuf.append(",forecaststartdate,forecastenddate");
		}
		sqlbuf.append(",parenttaskid").append(",description,modifydate,modifyperson,delflag,timesheetflag,");
		sqlbuf.append("sequencekey");
		if (jhsg == 1) {
			sqlbuf.append(",forecastworkload");
		}
		sqlbuf.append(",planworkload,");
		sqlbuf.append("mspwbsid,");
		sqlbuf.append("planduration");
		if (jhsg == 1) {
			sqlbuf.append(",FORECASTDURATION");
		}
		sqlbuf.append(",milestoneortask, metatype,");
		sqlbuf.append("completepercent");
		sqlbuf.append(",createdate,creator,actualstartdate,actualenddate,TASKSTATUS, tasktypeid) values (");
		sqlbuf.append(task.taskID).append(",").append(projectid).append(",'").append(task.wbsCode).append("'");

		sqlbuf.append(",'").append(String.valueOf(task.taskName).replace("'", "''")).append("'");
		sqlbuf.append(",").append(DateUtil.convertDate(task.planStartDate));
		sqlbuf.append(",").append(DateUtil.convertDate(task.planEndDate));
		if (jhsg == 1) {
			sqlbuf.append(",").append(DateUtil.convertDate(task.forecastStartDate));
			sqlbuf.append(",").append(DateUtil.convertDate(task.forecastEndDate));
		}
		sqlbuf.append(",").append(task.parentTaskID);
		sqlbuf.append(",'',").append(DateUtil.convertDate(crtDate)).append(",").append(userid);
		sqlbuf.append(",0,0");
		sqlbuf.append(",'").append(task.sequenceKey).append("'");
		if (jhsg == 1) {
			sqlbuf.append(",").append(task.forecastWorkload);
		}
		sqlbuf.append(",").append(task.planWorkload);
		sqlbuf.append(",").append(task.mspWbsID);
		sqlbuf.append(",").append(task.planDuration);
		if (jhsg == 1) {
			sqlbuf.append(",").append(task.forecastDuration);
		}
		// 里程碑判断
		if (task.sonflag == 1) {
			// Milestone flag and type, as in getTaskUptSQL: 0,4 for a parent, 1,1 for a
			// zero-duration leaf, and 0,0 otherwise.
			sqlbuf.append(",0,4");
		} else if (task.planDuration == 0) {
			sqlbuf.append(",1,1");
		} else {
			sqlbuf.append(",0,0");
		}
		sqlbuf.append(",").append(task.completePercent);
		sqlbuf.append(",").append(DateUtil.convertDate(crtDate)).append(",").append(userid);
		if (task.completePercent == 0) {
			sqlbuf.append(",").append(DateUtil.convertDate(task.actualStartDate)).append(",null,0");
		} else if (task.completePercent < 1) {
			if (task.actualStartDate.length() < 1) {
				sqlbuf.append(",").append(DateUtil.convertDate(task.planStartDate)).append(",null,1");
			} else {
				sqlbuf.append(",").append(DateUtil.convertDate(task.actualStartDate)).append(",null,1");
			}
		} else {
			sqlbuf.append(",");
			if (task.actualStartDate.length() < 1) {
				sqlbuf.append(DateUtil.convertDate(task.planStartDate));
			} else {
				sqlbuf.append(DateUtil.convertDate(task.actualStartDate));
			}

			sqlbuf.append(",");
			if (task.actualEndDate.length() < 1) {
				if (task.actualStartDate.length() < 1) {
					sqlbuf.append(DateUtil.convertDate(task.planEndDate));
				} else {
					if (DateUtil.convertStringToDate(task.actualStartDate).after(DateUtil.convertStringToDate(task.planEndDate))) {
						sqlbuf.append(DateUtil.convertDate(task.actualStartDate));
					} else {
						sqlbuf.append(DateUtil.convertDate(task.planEndDate));
					}
				}
			} else {
				sqlbuf.append(DateUtil.convertDate(task.actualEndDate));
			}
			sqlbuf.append(",2");
		}
		sqlbuf.append(",0");
		sqlbuf.append(")");

		return sqlbuf.toString();
	}

	/**
	 * Task insert, plus the wbs_field insert when any configured field has a value.
	 */
	private List<String> getTaskAddSQL2(int projectid, TaskInfoVO task, int userid) throws Exception {
		List<String> sqllist = new ArrayList<String>();
		sqllist.add(getTaskAddSQL(projectid, task, userid));
		String faddsql = getTaskAddFldSQL(projectid, task, userid);
		if (faddsql.length() > 0) {
			sqllist.add(faddsql);
		}

		return sqllist;
	}

	/**
	 * The assignment is inserted already submitted and approved (1 and 1), which is what the read
	 * queries filter on.
	 */
	private String getTaskAssignAddSQL(int projectid, TkAssignmentVO assign, int userid) throws Exception {
		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("insert into tk_assignment (assignmentid,userid,taskid,");
		sqlbuf.append("workinbudget,loadrate,submitstatus,approvalstatus,");
		sqlbuf.append("remark,projectid,planstartdate,planenddate,mspid) values (");

		sqlbuf.append(assign.assignmentid).append(",").append(assign.userid).append(",").append(assign.taskid);
		sqlbuf.append(",").append(assign.workinbudget);
		sqlbuf.append(",").append(assign.loadrate).append(",1,1,''");
		sqlbuf.append(",").append(projectid);
		sqlbuf.append(",").append(DateUtil.convertDate(assign.planstartdate));
		sqlbuf.append(",").append(DateUtil.convertDate(assign.planenddate));
		sqlbuf.append(",").append(assign.mspid);
		sqlbuf.append(")");

		return sqlbuf.toString();
	}

	/**
	 * Updates the workload share, mspid, dates and load rate of an assignment the save kept. User
	 * and task are left as they were.
	 */
	private String getTaskAssignUptSQL(int projectid, TkAssignmentVO assign) {
		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("update tk_assignment set ");
		sqlbuf.append("workinbudget=").append(assign.workinbudget);
		sqlbuf.append(",mspid=").append(assign.mspid);
		sqlbuf.append(",PLANSTARTDATE=").append(DateUtil.convertDate(assign.planstartdate));
		sqlbuf.append(",PLANENDDATE=").append(DateUtil.convertDate(assign.planenddate));
		sqlbuf.append(",loadrate=").append(assign.loadrate);
		sqlbuf.append(" where projectid=").append(projectid);
		sqlbuf.append(" and assignmentid=").append(assign.assignmentid);

		return sqlbuf.toString();
	}

	/**
	 * 保存任务依赖关系时，向数据库新增加任务的依赖信息
	 * 
	 * @param projectid
	 * @param dep
	 * @param userid
	 * @return
	 */
	private String getTaskLinkAddSQL(int projectid, TkRelationVO dep, int userid) throws Exception {
		// Link insert with relatetype 0, the only type the read and delete queries handle.
		// basestartdate is the current time, and the shared crtDate field is reset to it.
		crtDate = Calendar.getInstance().getTime();

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("insert into tk_taskrelation (taskrelationid,");
		sqlbuf.append("projectid,pretaskid,preprojectid,posttaskid,postprojectid,");
		sqlbuf.append("taskrelation,bufferdays,relatetype,basestartdate) values (");

		sqlbuf.append(dep.taskrelationid).append(",").append(dep.projectid).append(",").append(dep.pretaskid);
		sqlbuf.append(",").append(dep.preprojectid);
		sqlbuf.append(",").append(dep.posttaskid).append(",").append(dep.postprojectid);
		sqlbuf.append(",'").append(dep.taskrelation).append("'");
		sqlbuf.append(",").append(dep.bufferdays);
		sqlbuf.append(",0");
		sqlbuf.append(",").append(DateUtil.convertDate(crtDate));
		sqlbuf.append(")");

		return sqlbuf.toString();
	}

	private String getTaskLinkUptSQL(int projectid, TkRelationVO dep) {
		StringBuffer sqlbuf = new StringBuffer();

		return sqlbuf.toString();
	}

	/**
	 * Returns {"From","To"}: the earlier of the plan and forecast starts minus 7 days, and the
	 * later of the plan and forecast ends plus 7 days. With a taskid, the range covers tasks whose
	 * key starts with that task's key. For the whole project without live tasks, the project's own
	 * plan dates serve as both pairs.
	 */
	private StringBuffer getProjectInfo(int projectid, int taskid) throws Exception {
		StringBuffer projectinfo = new StringBuffer();

		String psdate;
		String pedate;
		String fsdate;
		String fedate;

		Date psdatedate;
		Date pedatedate;
		Date fsdatedate;
		Date fedatedate;

		Date svdate;
		Date evdate;

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select min(a.planstartdate) planstartdate, max(a.planenddate) planenddate, min(a.forecaststartdate) fstartdate, max(a.forecastenddate) fenddate from tk_baseinfo a where a.delflag=0 and a.timesheetflag=0 and a.projectid=" + projectid);
		if (taskid != 0) {
			String seq = dbm.executeQueryString("select sequencekey from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid + " and taskid=" + taskid);
			sqlbuf.append(" and a.sequencekey like '").append(seq).append("%'");
		} else {
			int total = dbm.executeQueryInt("select count(taskid) from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid);
			if (total <= 0) {
				sqlbuf = new StringBuffer();
				sqlbuf.append("select min(a.planstartdate) planstartdate, max(a.planenddate) planenddate, min(a.planstartdate) fstartdate, max(a.planenddate) fenddate from pj_baseinfo a where a.projectid=" + projectid);
			}

		}
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());

		for (Hashtable hash : (Vector<Hashtable>) ret) {
			if (projectinfo.length() > 0) {
				projectinfo.append(",");
			}

			psdate = hash.get("PLANSTARTDATE").toString();
			psdatedate = DateUtil.convertStringToDate(psdate);
			fsdate = hash.get("FSTARTDATE").toString();
			fsdatedate = DateUtil.convertStringToDate(fsdate);
			// A missing forecast date leaves the plan date as the bound.
			if (fsdatedate != null && fsdatedate.before(psdatedate)) {
				psdatedate = fsdatedate;
			}
			pedate = hash.get("PLANENDDATE").toString();
			pedatedate = DateUtil.convertStringToDate(pedate);
			fedate = hash.get("FENDDATE").toString();
			fedatedate = DateUtil.convertStringToDate(fedate);
			if (fedatedate != null && fedatedate.after(pedatedate)) {
				pedatedate = fedatedate;
			}

			// 向前一周
			svdate = DateUtil.addDays(psdatedate, -7);
			// 向后一周
			evdate = DateUtil.addDays(pedatedate, 7);

			projectinfo.append("{\"From\":\"").append(DateUtil.convertDateToString2(svdate)).append("\"");
			projectinfo.append(",\"To\":\"").append(DateUtil.convertDateToString2(evdate)).append("\"");
			projectinfo.append("}");
		}

		return projectinfo;
	}

	private StringBuffer getProjectInfoPre2013_12_17(int projectid) throws Exception {
		StringBuffer projectinfo = new StringBuffer();

		String psdate;
		String pedate;
		String fsdate;
		String fedate;

		Date psdatedate;
		Date pedatedate;
		Date fsdatedate;
		Date fedatedate;

		Date svdate;
		Date evdate;

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select min(a.planstartdate) planstartdate, max(a.planenddate) planenddate, min(a.forecaststartdate) fstartdate, max(a.forecastenddate) fenddate from tk_baseinfo a where a.delflag=0 and a.timesheetflag=0 and a.projectid=" + projectid);
		int total = dbm.executeQueryInt("select count(taskid) from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectid);
		if (total <= 0) {
			sqlbuf = new StringBuffer();
			sqlbuf.append("select min(a.planstartdate) planstartdate, max(a.planenddate) planenddate, min(a.planstartdate) fstartdate, max(a.planenddate) fenddate from pj_baseinfo a where a.projectid=" + projectid);
		}
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());

		for (Hashtable hash : (Vector<Hashtable>) ret) {
			if (projectinfo.length() > 0) {
				projectinfo.append(",");
			}

			psdate = hash.get("PLANSTARTDATE").toString();
			psdatedate = DateUtil.convertStringToDate(psdate);
			fsdate = hash.get("FSTARTDATE").toString();
			fsdatedate = DateUtil.convertStringToDate(fsdate);
			if (fsdatedate != null && fsdatedate.before(psdatedate)) {
				psdatedate = fsdatedate;
			}
			pedate = hash.get("PLANENDDATE").toString();
			pedatedate = DateUtil.convertStringToDate(pedate);
			fedate = hash.get("FENDDATE").toString();
			fedatedate = DateUtil.convertStringToDate(fedate);
			if (fedatedate != null && fedatedate.after(pedatedate)) {
				pedatedate = fedatedate;
			}
			// 向前一周
			svdate = DateUtil.addDays(psdatedate, -7);
			Calendar calobj = Calendar.getInstance();
			calobj.setTime(svdate);
			int week = calobj.get(Calendar.DAY_OF_WEEK);
			if (week >= 2) {
				calobj.add(Calendar.DAY_OF_MONTH, -week + 2);
			} else {
				calobj.add(Calendar.DAY_OF_MONTH, -6);
			}
			svdate = calobj.getTime();

			// 向后一周
			evdate = DateUtil.addDays(pedatedate, 7);
			calobj = Calendar.getInstance();
			calobj.setTime(evdate);
			week = calobj.get(Calendar.DAY_OF_WEEK);
			if (week >= 2) {
				calobj.add(Calendar.DAY_OF_MONTH, (7 - week) + 1);
			}
			evdate = calobj.getTime();

			projectinfo.append("{\"From\":\"").append(DateUtil.convertDateToString2(svdate)).append("\"");
			projectinfo.append(",\"To\":\"").append(DateUtil.convertDateToString2(evdate)).append("\"");
			projectinfo.append("}");
		}

		return projectinfo;
	}

	/**
	 * 任务相关链接
	 * 
	 * @param projectid
	 * @return
	 */
	private StringBuffer getLink(int projectid, String seq) throws Exception {
		// Dependencies inside the project as {"From","To","Type","Key"}, with ids given as
		// mspWbsIDs and Type always "2". For a subtree, only links whose successor lies in it are
		// listed. Key is true only when both ends are recorded as key tasks in keytaskMap; an end
		// that has not been rendered counts as not key.
		StringBuffer depinfo = new StringBuffer();

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select a.PRETASKID, a.posttaskid, 2 reltype from tk_taskrelation a").append(" where a.relatetype=0 and a.preprojectid=").append(projectid);
		sqlbuf.append(" and a.postprojectid=a.preprojectid");
		if (seq.length() > 0) {
			sqlbuf.append(" and exists(select b.mspwbsid from tk_baseinfo b where b.delflag=0 and b.timesheetflag=0 and b.projectid=").append(projectid);
			sqlbuf.append(" and b.sequencekey like '").append(seq).append("%' and b.mspwbsid=a.posttaskid)");
		}
		sqlbuf.append(" order by a.posttaskid, a.PRETASKID");
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());

		for (Hashtable hash : (Vector<Hashtable>) ret) {
			if (depinfo.length() > 0) {
				depinfo.append(",");
			}
			depinfo.append("{\"From\":\"").append(hash.get("PRETASKID").toString()).append("\"");
			depinfo.append(",\"To\":\"").append(hash.get("POSTTASKID").toString()).append("\"");
			depinfo.append(",\"Type\":\"").append(hash.get("RELTYPE").toString()).append("\"");
			boolean btmp = false;

			if (keytaskMap.get(hash.get("PRETASKID").toString()) != null && keytaskMap.get(hash.get("POSTTASKID").toString()) != null) {
				btmp = keytaskMap.get(hash.get("PRETASKID").toString()) && keytaskMap.get(hash.get("POSTTASKID").toString());
			}
			depinfo.append(",\"Key\":").append(btmp);
			depinfo.append("}");
		}

		return depinfo;
	}

	/**
	 * Approved assignments as {"TaskId","ResourceId","Units"}, where TaskId is the task's mspWbsID
	 * and Units is the load rate times 100, or 0 when the rate is null. Each one is also stored in
	 * assigntmp for formatRes.
	 */
	private StringBuffer getAssignment(int projectid, String seq) throws Exception {
		StringBuffer assignlist = new StringBuffer();

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select c.mspwbsid taskid, a.userid, b.username, nvl(a.loadrate,0)*100 loadrate from ");
		sqlbuf.append("tk_assignment a, org_userinfo b, tk_baseinfo c where ");
		sqlbuf.append("a.submitstatus=1 and a.approvalstatus=1 and a.projectid=").append(projectid);
		sqlbuf.append(" and b.userid=a.userid and c.taskid=a.taskid");
		if (seq.length() > 0) {
			sqlbuf.append(" and c.sequencekey like '").append(seq).append("%'");
		}
		sqlbuf.append(" order by c.mspwbsid, b.username");
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());

		for (Hashtable hash : (Vector<Hashtable>) ret) {
			if (assignlist.length() > 0) {
				assignlist.append(",");
			}
			assignlist.append("{\"TaskId\":\"").append(hash.get("TASKID").toString()).append("\"");
			assignlist.append(",\"ResourceId\":\"").append(hash.get("USERID").toString()).append("\"");
			assignlist.append(",\"Units\":\"").append(hash.get("LOADRATE").toString()).append("\"");
			assignlist.append("}");

			assigntmp.put(hash.get("TASKID").toString() + "_" + hash.get("USERID").toString(), hash.get("LOADRATE").toString());
		}

		return assignlist;
	}

	/**
	 * Two fixed icon entries, for Type 0 and Type 1, independent of the arguments.
	 */
	private StringBuffer getResourceIcon(int projectid, String seq) throws Exception {
		StringBuffer jsonstr = new StringBuffer();

		jsonstr.append("{");
		jsonstr.append("\"Type\":\"").append(0).append("\"");
		jsonstr.append(",\"Url\":\"").append("/project/images/icon_addzy.gif").append("\"");
		jsonstr.append("}");

		jsonstr.append(",{");
		jsonstr.append("\"Type\":\"").append(1).append("\"");
		jsonstr.append(",\"Url\":\"").append("/project/images/icon_addxnzy.gif").append("\"");
		jsonstr.append("}");

		return jsonstr;
	}

	/**
	 * Project members with their assignment percent and virtualres flag, ordered by that flag,
	 * then by name and modify date. IconType carries virtualres.
	 */
	private StringBuffer getResource(int projectid, String seq) throws Exception {
		StringBuffer reslist = new StringBuffer();

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select a.userid, b.username, a.assignmentpercent loadrate, b.virtualres from ").append("pj_assignment a, org_userinfo b where ");
		sqlbuf.append("a.submitstatus=1 and a.approvalstatus=1 and a.projectid=").append(projectid);
		sqlbuf.append(" and b.userid=a.userid");
		sqlbuf.append(" order by b.virtualres, b.username , a.modifydate ");

		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());

		for (Hashtable hash : (Vector<Hashtable>) ret) {
			if (reslist.length() > 0) {
				reslist.append(",");
			}
			reslist.append("{\"Id\":\"").append(hash.get("USERID").toString()).append("\"");
			reslist.append(",\"Name\":\"").append(hash.get("USERNAME").toString()).append("\"");
			reslist.append(",\"Units\":\"").append(hash.get("LOADRATE").toString()).append("\"");
			reslist.append(",\"IconType\":\"").append(hash.get("VIRTUALRES").toString()).append("\"");
			reslist.append("}");
		}

		return reslist;
	}

	/**
	 * 获取计划任务信息
	 * 
	 * @param projectid
	 * @return
	 */
	private StringBuffer getTaskList(int projectid, String seq) throws Exception {
		// Builds the nested tasks array by reading rows in descending sequencekey order and
		// prepending each task's JSON, so the text grows from the end of the tree towards its
		// start. Level is the key length divided by 4. A row is a leaf unless the row processed
		// just before it named it as parent; in descending order that row is its first child. A
		// parent's JSON ends open with "children":[, and the closing ]} is placed when the walk
		// steps to a deeper level.
		StringBuffer taskinfo = new StringBuffer();

		WbsElementDAO wed = new WbsElementDAO(dbm);
		StringBuffer sqlbuf = new StringBuffer();

		int lastpid = -1;
		int lastlvl = -1;
		boolean ischld;
		int minlvl = 99;
		StringBuffer taskstr;
		int level;
		HashMap<Integer, String> levelremember = new HashMap<Integer, String>();
		boolean droplevel;
		boolean uplevel;

		sqlbuf.append("select a.*, d.*, nvl(b.scheduleindicator,0) indicator, nvl(c.filenum,0) filenum");
		sqlbuf.append(" from (");
		sqlbuf.append("select a.* from tk_baseinfo a where a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(projectid);
		if (seq.length() > 0) {
			sqlbuf.append(" and a.sequencekey like '").append(seq).append("%'");
		}
		sqlbuf.append(") a left join (");
		sqlbuf.append(" select id, scheduleindicator from pj_schedule_indicator where type=1");
		sqlbuf.append(") b on b.id = a.taskid left join (");
		sqlbuf.append(" select itemid, count(fileinfoid) filenum from tk_fileinfo ");
		sqlbuf.append(" group by itemid) c on c.itemid = a.taskid");
		sqlbuf.append(" left join wbs_field d on d.itemid=a.taskid");
		sqlbuf.append(" order by a.sequencekey desc");
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());

		// 按序号倒序遍历，从后向前拼接任务树
		for (Hashtable hash : (Vector<Hashtable>) ret) {
			int taskid = Integer.parseInt(hash.get("TASKID").toString());
			level = hash.get("SEQUENCEKEY").toString().length() / 4;
			// lastpid is the previous row's parent, so taskid equal to it means this task has at
			// least one child.
			ischld = taskid != lastpid;
			int parcunt = Integer.parseInt(hash.get("PARENTTASKID").toString());
			// droplevel means the last row seen at this level had the same parent, so a later
			// sibling follows and a comma is needed.
			droplevel = parcunt == getParentTaskid(levelremember, level);
			uplevel = lastlvl > 0 && lastlvl < level;
			if (ischld) {
				if (droplevel) {
					taskstr = getTaskInfo(taskid, hash, ischld, formatRes(hash.get("MSPWBSID").toString(),wed.getResid(projectid,String.valueOf(taskid))), wed.getTasklinkid(projectid,String.valueOf(taskid)) ).append(",");
				} else {
					taskstr = getTaskInfo(taskid, hash, ischld, formatRes(hash.get("MSPWBSID").toString(),wed.getResid(projectid,String.valueOf(taskid))), wed.getTasklinkid(projectid,String.valueOf(taskid)) );
				}
				// 比上一条层级更深时，补齐所跨层级的闭合
				if (uplevel) {
					// Trace for A (0001) with children A1 and A2, followed by B (0002). B gives
					// {B}. A2 is deeper than B, so it gets ]} and the text becomes {A2}]},{B}. A1
					// is a sibling of A2, giving {A1},{A2}]},{B}. A then puts its open children:[
					// in front, completing its own array and object.
					for (int i = 0; i < (level - lastlvl); i++) {
						taskstr.append("]}");
					}
					taskstr.append(",");
				}
				taskinfo.insert(0, taskstr);
			} else if (!droplevel && level <= minlvl) {
				// A parent with no later sibling, at the shallowest level seen so far, has nothing
				// after it that could close its array, so ]} is appended to the end of the text.
				// For A (0001) with only the child A1 this yields A's object with
				// children:[{A1}]}.
				taskinfo.insert(0, getTaskInfo(taskid, hash, ischld, formatRes(hash.get("MSPWBSID").toString(),wed.getResid(projectid,String.valueOf(taskid))), wed.getTasklinkid(projectid,String.valueOf(taskid)) )).append("]}");
			} else {
				taskinfo.insert(0, getTaskInfo(taskid, hash, ischld,formatRes(hash.get("MSPWBSID").toString(),wed.getResid(projectid,String.valueOf(taskid))), wed.getTasklinkid(projectid,String.valueOf(taskid))  ));
			}

			// Remembers the parent for this level so that the next row at the same level can tell
			// whether it is a sibling.
			levelremember.put(level, String.valueOf(parcunt));
			lastpid = parcunt;
			lastlvl = level;

			minlvl = Math.min(minlvl, level);
		}

		return taskinfo;
	}

	/**
	 * Same tree builder run over a chosen base version, with the compare version's dates placed in
	 * the forecast columns so the client shows them as the baseline. bv selects the table:
	 * tk_baseinfo for the current version, otherwise tk_baseinfo_his filtered by taskver. Through
	 * getSQLString it also selects which date pair replaces the plan dates. This query does not
	 * join wbs_field.
	 */
	private StringBuffer getTaskListCompare(int projectid, String seq, WBSCompareItem bv, WBSCompareItem cv) throws Exception {
		StringBuffer taskinfo = new StringBuffer();

		WbsElementDAO wed = new WbsElementDAO(dbm);
		StringBuffer sqlbuf = new StringBuffer();

		HashMap<Integer, String[]> compareTome = new HashMap<Integer, String[]>();

		String compareStartDate = cv.getSQLString() + "STARTDATE";
		String compareEndDate = cv.getSQLString() + "ENDDATE";
		String table = "tk_baseinfo";
		boolean diffbase = false;

		// 基准不同时，单独读取对比版本的起止日期
		if (!bv.isSameBase(cv)) {
			// With different bases, the compare dates are read by taskid in a separate query. That
			// query selects only the PLAN, FORECAST and ACTUAL start and end columns, so
			// cv.getSQLString() has to name one of them for the lookup to find a value.
			diffbase = true;

			table = cv.isCurrent() ? "tk_baseinfo" : "tk_baseinfo_his";
			sqlbuf = new StringBuffer();
			sqlbuf.append("select a.taskid,a.PLANSTARTDATE,a.PLANENDDATE,a.FORECASTSTARTDATE,a.FORECASTENDDATE,a.actualstartdate,a.actualenddate from ").append(table).append(" a where ");
			if (cv.getTime() > 0) {
				sqlbuf.append(" a.taskver=").append(cv.getTime()).append(" and ");
			}
			sqlbuf.append("a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(projectid);
			if (seq.length() > 0) {
				sqlbuf.append(" and a.sequencekey like '").append(seq).append("%'");
			}
			Vector ret = dbm.executeQueryVector3(sqlbuf.toString());

			for (Hashtable hash : (Vector<Hashtable>) ret) {
				int taskid = Integer.parseInt(hash.get("TASKID").toString());
				compareTome.put(taskid, new String[] { hash.get(compareStartDate).toString(), hash.get(compareEndDate).toString() });
			}
		}

		table = bv.isCurrent() ? "tk_baseinfo" : "tk_baseinfo_his";
		String basestime = bv.getSQLString() + "STARTDATE";
		String baseetime = bv.getSQLString() + "ENDDATE";

		boolean newbase = "PLAN".equalsIgnoreCase(bv.getSQLString());
		boolean newcompare = "FORECAST".equalsIgnoreCase(cv.getSQLString());

		sqlbuf = new StringBuffer();
		int lastpid = -1;
		int lastlvl = -1;
		int minlvl = 99;
		HashMap<Integer, String> levelremember = new HashMap<Integer, String>();
		int level;
		boolean ischild;
		StringBuffer taskstr;
		boolean droplevel;
		boolean uplevel;

		sqlbuf.append("select a.*, nvl(b.scheduleindicator,0) indicator, nvl(c.filenum,0) filenum");
		sqlbuf.append(" from (");
		sqlbuf.append("select a.* from ").append(table).append(" a where ");
		if (bv.getTime() > 0) {
			sqlbuf.append(" a.taskver=").append(bv.getTime()).append(" and ");
		}
		sqlbuf.append("a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(projectid);
		if (seq.length() > 0) {
			sqlbuf.append(" and a.sequencekey like '").append(seq).append("%'");
		}
		sqlbuf.append(") a left join (");
		sqlbuf.append(" select id, scheduleindicator from pj_schedule_indicator where type=1");
		sqlbuf.append(") b on b.id = a.taskid left join (");
		sqlbuf.append(" select itemid, count(fileinfoid) filenum from tk_fileinfo ");
		sqlbuf.append(" group by itemid) c on c.itemid = a.taskid");
		sqlbuf.append(" order by a.sequencekey desc");
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());
		for (Hashtable hash : (Vector<Hashtable>) ret) {
			int taskid = Integer.parseInt(hash.get("TASKID").toString());
			level = hash.get("SEQUENCEKEY").toString().length() / 4;
			ischild = taskid != lastpid;
			int parcunt = Integer.parseInt(hash.get("PARENTTASKID").toString());
			droplevel = parcunt == getParentTaskid(levelremember, level);
			uplevel = lastlvl > 0 && lastlvl < level;

			// The original plan dates are kept before the base dates overwrite them, so a
			// same-base compare against PLAN still gets the real plan.
			String plandate = hash.get("PLANSTARTDATE").toString();
			String eplandate = hash.get("PLANENDDATE").toString();
			if (!newbase) { // 用base替代plan
				hash.put("PLANSTARTDATE", hash.get(basestime).toString());
				hash.put("PLANENDDATE", hash.get(baseetime).toString());
			}

			// A task missing from the compare version gets empty baseline dates.
			if (diffbase) {
				hash.put("FORECASTSTARTDATE", compareTome.get(taskid) != null ? compareTome.get(taskid)[0] : "");
				hash.put("FORECASTENDDATE", compareTome.get(taskid) != null ? compareTome.get(taskid)[1] : "");
			} else if (!newcompare) {
				// With a same-base compare prefix other than FORECAST, the forecast columns are
				// replaced by that prefix's columns from the same row.
				hash.put("FORECASTSTARTDATE", compareStartDate.equalsIgnoreCase("PLANSTARTDATE") ? plandate : hash.get(compareStartDate).toString());
				hash.put("FORECASTENDDATE", compareEndDate.equalsIgnoreCase("PLANENDDATE") ? eplandate : hash.get(compareEndDate).toString());
			}

			if (ischild) {
				if (droplevel) {
					taskstr = getTaskInfoCompare(taskid, hash, ischild, formatRes(hash.get("MSPWBSID").toString(),wed.getResid(projectid,String.valueOf(taskid))), wed.getTasklinkid(projectid,String.valueOf(taskid))  ).append(",");
				} else {
					taskstr = getTaskInfoCompare(taskid, hash, ischild, formatRes(hash.get("MSPWBSID").toString(),wed.getResid(projectid,String.valueOf(taskid))), wed.getTasklinkid(projectid,String.valueOf(taskid)) );
				}
				// 比上一条层级更深时，补齐所跨层级的闭合
				if (uplevel) {
					for (int i = 0; i < (level - lastlvl); i++) {
						taskstr.append("]}");
					}
					taskstr.append(",");
				}
				taskinfo.insert(0, taskstr);
			} else if (!droplevel && level <= minlvl) {
				taskinfo.insert(0, getTaskInfoCompare(taskid, hash, ischild, formatRes(hash.get("MSPWBSID").toString(),wed.getResid(projectid,String.valueOf(taskid))), wed.getTasklinkid(projectid,String.valueOf(taskid))  )).append("]}");
			} else {
				taskinfo.insert(0, getTaskInfoCompare(taskid, hash, ischild, formatRes(hash.get("MSPWBSID").toString(),wed.getResid(projectid,String.valueOf(taskid))), wed.getTasklinkid(projectid,String.valueOf(taskid)) ) );
			}

			levelremember.put(level, String.valueOf(parcunt));
			lastpid = parcunt;
			lastlvl = level;
			minlvl = Math.min(minlvl, level);
		}

		return taskinfo;
	}

	/**
	 * Turns a comma list of user ids into "userid#percent" entries, using assigntmp keyed by the
	 * task's mspWbsID. For task 57 with 57_12 at 50, "12,34" gives "12#50,34#100". A missing rate
	 * defaults to 100, and an empty list is returned unchanged.
	 */
	private String formatRes(String taskid, String reslist) {
		if (reslist.length()<=0) {
			return reslist;
		}
		StringBuffer buf = new StringBuffer();
		
		String[] list = reslist.split(",");
		for (int i=0;i <list.length;i++) {
			String userid = list[i];
			String per = assigntmp.get(taskid+"_"+userid);
			if (per==null || per.length()<=0) {
				per = "100";
			}
			if (buf.length()>0) {
				buf.append(",");
			}
			buf.append(userid).append("#").append(per);
		}
		
		return buf.toString();
	}

	/**
	 * Loads all live tasks of the project and resets maxwbsid and lastmodified. Every task goes
	 * into alltask, and those with option2 1 also into taskoption2. Only tasks strictly below seq,
	 * or all tasks when seq is empty, go into the returned map keyed by mspWbsID and into
	 * newsearchtasklist, and only they count towards lastmodified.
	 */
	private Map<Integer, TaskInfoVO> getExistTasks(int projectid, String seq) throws Exception {
		maxwbsid = 0;
		lastmodified = 0;
		Map<Integer, TaskInfoVO> tasklist = new HashMap<Integer, TaskInfoVO>();

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select a.* from tk_baseinfo a where a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(projectid);
		sqlbuf.append(" order by a.sequencekey");
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());
		TaskInfoVO tk;
		Date moddate;

		for (Hashtable hash : (Vector<Hashtable>) ret) {
			tk = new TaskInfoVO();
			tk.taskID = Integer.parseInt(hash.get("TASKID").toString());
			tk.sequenceKey = hash.get("SEQUENCEKEY").toString();
			tk.mspWbsID = Integer.parseInt(hash.get("MSPWBSID").toString());
			if (tk.mspWbsID > maxwbsid) {
				maxwbsid = tk.mspWbsID;
			}
			tk.taskName = hash.get("TASKNAME").toString();
			// 取当前的进度
			tk.completePercent = TaskDateUtil.format(hash.get("COMPLETEPERCENT").toString());

			tk.planStartDate = TaskDateUtil.convertStartDate(hash.get("PLANSTARTDATE").toString());
			tk.planEndDate = TaskDateUtil.convertFinishDate(hash.get("PLANENDDATE").toString());
			tk.planDuration = TaskDateUtil.format(hash.get("PLANDURATION").toString());
			tk.planWorkload = TaskDateUtil.format(hash.get("PLANWORKLOAD").toString());
			tk.forecastStartDate = TaskDateUtil.convertStartDate(hash.get("FORECASTSTARTDATE").toString());
			tk.forecastEndDate = TaskDateUtil.convertFinishDate(hash.get("FORECASTENDDATE").toString());
			tk.forecastDuration = TaskDateUtil.format(hash.get("FORECASTDURATION").toString());
			tk.forecastWorkload = TaskDateUtil.format(hash.get("FORECASTWORKLOAD").toString());
			tk.actualStartDate = TaskDateUtil.convertStartDate(hash.get("ACTUALSTARTDATE").toString());
			tk.actualEndDate = TaskDateUtil.convertFinishDate(hash.get("ACTUALENDDATE").toString());
			tk.wbsCode = hash.get("WBSCODE").toString();
			tk.parentTaskID = Long.parseLong(hash.get("PARENTTASKID").toString());
			tk.option2 = Integer.parseInt(hash.get("OPTION2").toString());
			if (tk.option2 == 1) {
				taskoption2.put(tk.mspWbsID, tk);
			}
			alltask.put(tk.mspWbsID, tk);

			// startsWith keeps the subtree and the equality test drops its root. For seq 0002,
			// keys 00020001 and 000200010003 are kept, while 0002 and 0003 are not.
			if (seq.length() > 0 && (!tk.sequenceKey.startsWith(seq) || tk.sequenceKey.equalsIgnoreCase(seq))) {
				continue;
			}
			moddate = DateUtil.convertStringToDate(hash.get("MODIFYDATE").toString());
			if (moddate != null) {
				if (moddate.getTime() > lastmodified) {
					lastmodified = moddate.getTime();
				}
			}

			tasklist.put(tk.mspWbsID, tk);
			newsearchtasklist.add(tk);
		}

		return tasklist;
	}

	/**
	 * Existing approved assignments keyed "mspwbsid_userid", the same key the walk builds. For a
	 * subtree, the root's own assignments are excluded. mspid holds the task's mspWbsID here,
	 * whereas saved assignments hold mspWbsID times 100 plus an index.
	 */
	private Map<String, TkAssignmentVO> getExistAssigns(int projectid, String seq) throws Exception {
		Map<String, TkAssignmentVO> assignlist = new HashMap<String, TkAssignmentVO>();

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select a.assignmentid, c.mspwbsid taskid, a.userid, nvl(a.loadrate,0)*100 loadrate from tk_assignment a, tk_baseinfo c where ");
		sqlbuf.append("a.submitstatus=1 and a.approvalstatus=1 and a.projectid=").append(projectid);
		sqlbuf.append(" and c.taskid=a.taskid");
		if (seq.length() > 0) {
			sqlbuf.append(" and c.sequencekey like '").append(seq).append("%'");
			sqlbuf.append(" and c.sequencekey <> '").append(seq).append("'");
		}
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());
		TkAssignmentVO assign;

		for (Hashtable hash : (Vector<Hashtable>) ret) {
			assign = new TkAssignmentVO();
			assign.assignmentid = Long.parseLong(hash.get("ASSIGNMENTID").toString());
			assign.mspid = Integer.parseInt(hash.get("TASKID").toString());
			assign.userid = Integer.parseInt(hash.get("USERID").toString());
			assign.loadrate = Double.parseDouble(hash.get("LOADRATE").toString());

			assignlist.put(assign.mspid + "_" + assign.userid, assign);
		}

		return assignlist;
	}

	/**
	 * Existing links keyed "pretaskid_posttaskid". For a subtree, only links whose successor lies
	 * strictly below the root are loaded.
	 */
	private Map<String, TkRelationVO> getExistLinks(int projectid, String seq) throws Exception {
		Map<String, TkRelationVO> linklist = new HashMap<String, TkRelationVO>();

		StringBuffer sqlbuf = new StringBuffer();

		sqlbuf.append("select a.taskrelationid, a.PRETASKID, a.posttaskid, a.taskrelation reltype, a.bufferdays from tk_taskrelation a where ");
		sqlbuf.append("a.relatetype=0 and a.preprojectid=").append(projectid).append(" and a.postprojectid=a.preprojectid ");
		if (seq.length() > 0) {
			sqlbuf.append(" and exists(select b.taskid from tk_baseinfo b where b.delflag=0 and b.timesheetflag=0 and b.projectid=").append(projectid).append(" and b.mspwbsid=a.posttaskid and b.sequencekey like '")
					.append(seq).append("%'").append(" and b.sequencekey <> '").append(seq).append("'").append(")");
		}
		Vector ret = dbm.executeQueryVector3(sqlbuf.toString());
		TkRelationVO link;

		for (Hashtable hash : (Vector<Hashtable>) ret) {
			link = new TkRelationVO();
			link.taskrelationid = Long.parseLong(hash.get("TASKRELATIONID").toString());
			link.pretaskid = Integer.parseInt(hash.get("PRETASKID").toString());
			link.posttaskid = Integer.parseInt(hash.get("POSTTASKID").toString());
			link.taskrelation = hash.get("RELTYPE").toString();
			link.bufferdays = Double.parseDouble(hash.get("BUFFERDAYS").toString());

			linklist.put(link.pretaskid + "_" + link.posttaskid, link);
		}

		return linklist;
	}

	/**
	 * 获取某一循环时层级的父任务ID
	 * 
	 * @param lvlmap
	 * @param level
	 * @return
	 */
	private int getParentTaskid(HashMap lvlmap, int level) {
		// Returns -1 when no row at this level has been seen yet.
		int ret;

		if (lvlmap.get(level) != null) {
			ret = Integer.parseInt(lvlmap.get(level).toString());
		} else {
			ret = -1;
		}

		return ret;
	}

	/**
	 * One task's JSON object. IndicateLight packs four values as
	 * {status}{indicator}{filenum}{workstat}. The name has backslashes doubled, double quotes
	 * replaced by single quotes and line breaks escaped, while configured field values only have
	 * double quotes replaced. A leaf closes its object; a parent is left open with
	 * "expanded":true,"children":[ for getTaskList to complete.
	 */
	private StringBuffer getTaskInfo(int taskid, Hashtable hash, boolean ischld, String reslist, String dttlist) {
		StringBuffer taskinfo = new StringBuffer();

		taskinfo.append("{");

		taskinfo.append("\"IndicateLight\":\"").append("{").append(hash.get("TASKSTATUS")).append("}").append("{").append(hash.get("INDICATOR")).append("}").append("{").append(hash.get("FILENUM")).append("}").append("{").append(hash.get("WORKSTAT")).append("}").append("\"");
		taskinfo.append(",\"Id\":\"").append(hash.get("MSPWBSID").toString()).append("\"");
		taskinfo.append(",\"leaf\":").append(ischld);
		taskinfo.append(",\"Name\":\"").append(hash.get("TASKNAME").toString().replace("\\", "\\\\").replace('\"', '\'').replace("\r", "\\r").replace("\n", "\\n")).append("\"");
		// Stored as a fraction and sent as a percentage, so the value is multiplied by 100.
		taskinfo.append(",\"PercentDone\":\"").append(TaskDateUtil.format(hash.get("COMPLETEPERCENT").toString()) * 100).append("\"");
		taskinfo.append(",\"StartDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("PLANSTARTDATE").toString())).append("\"");
		// A zero duration uses the plain date conversion for the end date; every other task uses
		// the finish-date conversion.
		if (hash.get("PLANDURATION").toString().equals("0")) {
			taskinfo.append(",\"EndDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("PLANENDDATE").toString())).append("\"");
		} else {
			taskinfo.append(",\"EndDate\":\"").append(TaskDateUtil.convertToJsonFinishDate(hash.get("PLANENDDATE").toString())).append("\"");
		}
		taskinfo.append(",\"Duration\":\"").append(TaskDateUtil.convertToJsonDuration(hash.get("PLANDURATION").toString())).append("\"");
		taskinfo.append(",\"DurationUnit\":\"d\"");
		taskinfo.append(",\"WorkLoad\":\"").append(TaskDateUtil.convertToJsonWorkload(hash.get("PLANWORKLOAD").toString())).append("\"");
		taskinfo.append(",\"BaselineStartDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("FORECASTSTARTDATE").toString())).append("\"");
		// Only when compared is set does the baseline end follow the same rule, based on forecast
		// duration.
		if (compared) {
			if (hash.get("FORECASTDURATION").toString().equals("0")) {
				taskinfo.append(",\"BaselineEndDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("FORECASTENDDATE").toString())).append("\"");
			} else {
				taskinfo.append(",\"BaselineEndDate\":\"").append(TaskDateUtil.convertToJsonFinishDate(hash.get("FORECASTENDDATE").toString())).append("\"");
			}
		} else {
			taskinfo.append(",\"BaselineEndDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("FORECASTENDDATE").toString())).append("\"");
		}
		taskinfo.append(",\"RealStartDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("ACTUALSTARTDATE").toString())).append("\"");
		taskinfo.append(",\"RealEndDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("ACTUALENDDATE").toString())).append("\"");
		taskinfo.append(",\"BaselineDuration\":\"").append(TaskDateUtil.convertToJsonDuration(hash.get("FORECASTDURATION").toString())).append("\"");
		taskinfo.append(",\"BaselineWorkLoad\":\"").append(TaskDateUtil.convertToJsonWorkload(hash.get("FORECASTWORKLOAD").toString())).append("\"");
		taskinfo.append(",\"DependencyTask\":\"").append(dttlist).append("\"");
		taskinfo.append(",\"ResIds\":\"").append(reslist).append("\"");
		taskinfo.append(",\"Option2\":\"").append(hash.get("OPTION2").toString()).append("\"");
		
		// Any KEYTASK value other than "1" counts as false. The flag is also stored for getLink.
		boolean btmp = "1".equals(hash.get("KEYTASK").toString());
		taskinfo.append(",\"KeyTask\":").append(btmp);
		keytaskMap.put(hash.get("MSPWBSID").toString(), btmp);
		

		WorkItem worksheet = new WorkitemConfiguration().getWorkitem(31);
		WorkitemView widget = worksheet.getView("editview");
		if (widget != null) {
			List fields = widget.getFieldList();
			if (fields != null) {
				for (int f = 0; f < fields.size(); f++) {
					WorkitemFormField field = (WorkitemFormField) fields.get(f);

					// Configured fields are read by upper-case name from the wbs_field columns
					// joined into the row.
					String val = hash.get(field.getName().toUpperCase()).toString();
					taskinfo.append(",");
					taskinfo.append("\"").append(field.getName()).append("\":");
					taskinfo.append("\"").append(val.replace('\"', '\'')).append("\"");
				}
			}
		}

		if (ischld) {
			taskinfo.append("}");
		} else {
			taskinfo.append(",\"expanded\":true,\"children\":[");
		}

		return taskinfo;
	}

	/**
	 * Compare variant with the same keys as getTaskInfo, except that it has no actual dates and no
	 * configured fields, and the baseline end is always converted according to forecast duration.
	 */
	private StringBuffer getTaskInfoCompare(int taskid, Hashtable hash, boolean ischld, String reslist, String dttlist) {
		StringBuffer taskinfo = new StringBuffer();

		taskinfo.append("{");

		taskinfo.append("\"IndicateLight\":\"").append("{").append(hash.get("TASKSTATUS")).append("}").append("{").append(hash.get("INDICATOR")).append("}").append("{").append(hash.get("FILENUM")).append("}").append("{").append(hash.get("WORKSTAT")).append("}").append("\"");
		taskinfo.append(",\"Id\":\"").append(hash.get("MSPWBSID").toString()).append("\"");
		taskinfo.append(",\"leaf\":").append(ischld);
		taskinfo.append(",\"Name\":\"").append(hash.get("TASKNAME").toString().replace("\\", "\\\\").replace('\"', '\'').replace("\r", "\\r").replace("\n", "\\n")).append("\"");
		taskinfo.append(",\"PercentDone\":\"").append(TaskDateUtil.format(hash.get("COMPLETEPERCENT").toString()) * 100).append("\"");
		taskinfo.append(",\"StartDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("PLANSTARTDATE").toString())).append("\"");
		if (hash.get("PLANDURATION").toString().equals("0")) {
			taskinfo.append(",\"EndDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("PLANENDDATE").toString())).append("\"");
		} else {
			taskinfo.append(",\"EndDate\":\"").append(TaskDateUtil.convertToJsonFinishDate(hash.get("PLANENDDATE").toString())).append("\"");
		}
		taskinfo.append(",\"Duration\":\"").append(TaskDateUtil.convertToJsonDuration(hash.get("PLANDURATION").toString())).append("\"");
		taskinfo.append(",\"DurationUnit\":\"d\"");
		taskinfo.append(",\"WorkLoad\":\"").append(TaskDateUtil.convertToJsonWorkload(hash.get("PLANWORKLOAD").toString())).append("\"");
		taskinfo.append(",\"BaselineStartDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("FORECASTSTARTDATE").toString())).append("\"");
		if (hash.get("FORECASTDURATION").toString().equals("0")) {
			taskinfo.append(",\"BaselineEndDate\":\"").append(TaskDateUtil.convertToJsonDate(hash.get("FORECASTENDDATE").toString())).append("\"");
		} else {
			taskinfo.append(",\"BaselineEndDate\":\"").append(TaskDateUtil.convertToJsonFinishDate(hash.get("FORECASTENDDATE").toString())).append("\"");
		}
		taskinfo.append(",\"BaselineDuration\":\"").append(TaskDateUtil.convertToJsonDuration(hash.get("FORECASTDURATION").toString())).append("\"");
		taskinfo.append(",\"BaselineWorkLoad\":\"").append(TaskDateUtil.convertToJsonWorkload(hash.get("FORECASTWORKLOAD").toString())).append("\"");
		taskinfo.append(",\"DependencyTask\":\"").append(dttlist).append("\"");
		taskinfo.append(",\"ResIds\":\"").append(reslist).append("\"");
		taskinfo.append(",\"Option2\":\"").append(hash.get("OPTION2").toString()).append("\"");
		
		boolean btmp = "1".equals(hash.get("KEYTASK").toString());
		taskinfo.append(",\"KeyTask\":").append(btmp);
		keytaskMap.put(hash.get("MSPWBSID").toString(), btmp);

		if (ischld) {
			taskinfo.append("}");
		} else {
			taskinfo.append(",\"expanded\":true,\"children\":[");
		}

		return taskinfo;
	}

}
