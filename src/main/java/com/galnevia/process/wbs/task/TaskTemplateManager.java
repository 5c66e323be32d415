/*
 * Loads a project template's tasks, assignments, resources and dependencies from the
 * task_template_* tables as one JSON document, and writes an edited task tree back. On save, the
 * posted tree is walked recursively and compared against maps of the rows already stored. Each
 * matched row becomes an UPDATE and is removed from its map. Each new row becomes an INSERT, and
 * whatever remains in the maps is DELETEd, all in one SQL batch. A TaskScheduler then recomputes
 * the dates, and the project's overall plan range is copied into task_template. On load, the
 * assignment and task queries fill field caches (assigntmp, keytaskMap) that later steps read, so
 * the order of the getters matters.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.TaskScheduler;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;
import com.galnevia.process.wbs.task.vo.TkRelationVO;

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
 * Holds per-call working state in its fields; saveTasks and getTaskInfos reset the parts they use
 * at their start, and helper methods read and mutate that state rather than taking it as
 * arguments.
 */
public class TaskTemplateManager {
	private static ILogger log = LoggerManager.getInstance().create(
			"FrameService");
	private DBManager dbm;
	/**
	 * Collects every statement of one save in execution order (task, then assignment, then
	 * relation statements) so that they run as a single batch.
	 */
	private List<String> sqllist = null;

	/**
	 * Timestamp taken once per save and written as modifydate, createdate and basestartdate, so
	 * every row touched by one save carries the same time.
	 */
	private Date crtDate;

	/**
	 * SQL collected while walking the posted tree: uptlist holds UPDATEs for tasks already stored,
	 * addlist holds INSERTs for new ones, and its size also feeds the task-count limit check.
	 */
	List<String> uptlist = new ArrayList<String>();
	List<String> addlist = new ArrayList<String>();
	List<String> dellist = new ArrayList<String>();

	/**
	 * Flattened list of every task produced by getChildren, in tree order (each parent directly
	 * before its subtree).
	 */
	List<TaskInfoVO> savetasklist;
	List<String> linkuptlist = new ArrayList<String>();
	List<String> linkaddlist = new ArrayList<String>();
	List<TkAssignmentVO> saveassignlist;
	List<TkRelationVO> savelinklist;
	/**
	 * Existing relations keyed "preWbsId_postWbsId"; entries are removed as the posted tree
	 * matches them, so what is left after the walk is deleted.
	 */
	Map<String, TkRelationVO> linklist;
	/**
	 * Existing tasks keyed by mspwbsid; as with linklist, matched entries are removed and the
	 * leftovers are the tasks to delete.
	 */
	Map<Integer, TaskInfoVO> tasklist;
	Map<Integer, TaskInfoVO> deltasklist = new HashMap<Integer, TaskInfoVO>();
	List<TaskInfoVO> newsearchtasklist = new ArrayList<TaskInfoVO>();
	/**
	 * Every mspwbsid read by getExistTasks, including rows the template filter skipped;
	 * getDependWBSID rejects numeric predecessor ids not found here.
	 */
	Vector<Integer> alltask = new Vector<Integer>();
	List<String> assignuptlist = new ArrayList<String>();
	List<String> assignaddlist = new ArrayList<String>();
	/**
	 * Existing assignments keyed "mspwbsid_userid"; matched entries are removed, and the rest are
	 * deleted by saveAssign.
	 */
	Map<String, TkAssignmentVO> assignlist;
	/**
	 * Highest mspwbsid stored for the project; new client ids of the form "T_..." are numbered
	 * upward from it.
	 */
	int maxwbsid = 0;

	long lastmodified = 0;
	boolean compared = false;

	/**
	 * Maps each temporary "T_..." client id to the wbs number allocated for it during one save, so
	 * a task and any dependency that names it get the same number.
	 */
	Map<String, Integer> wbsidmap = null;
	/**
	 * Load rate in percent keyed "mspwbsid_userid", filled by getAssignment and read by formatRes
	 * while task JSON is built.
	 */
	Map<String, String> assigntmp = new HashMap<String, String>();

	/**
	 * Key-task flag per mspwbsid, filled by getTaskInfo while tasks are listed and read by getLink
	 * to mark links between two key tasks.
	 */
	private Map<String, Boolean> keytaskMap = new HashMap<String, Boolean>();

	/**
	 * Failure reply for a save that would exceed the global task limit; the limit value is
	 * concatenated into the message once, when the class is initialized.
	 */
	private static final String JSONTOOMUCHRET = "{success:false,failMsgID:'-10',failMsg:'任务数超出本模板的最大允许任务条数("
			+ GlobalVariable.global_max_task + ")，请裁剪任务'}";

	public TaskTemplateManager(DBManager dbm) {
		this.dbm = dbm;
		// Sets a static field of TaskDateUtil, so the hours-per-day value used by its duration
		// conversions is shared by every instance.
		TaskDateUtil.hoursofday = GlobalVariable.hoursOfDay();
	}

	/**
	 * Returns the project date window as the single entry of "projects", with "statlists" and
	 * "progresslists" as empty arrays; projectid is passed on as the query parameter of
	 * getProjectInfo.
	 */
	public String getProjectInfos(int projectid) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"projects\":[").append(getProjectInfo(projectid));

		sb.append("]");

		sb.append(",\"statlists\":[");
		sb.append("]");

		sb.append(",\"progresslists\":[");
		sb.append("]");

		sb.append("}");

		return sb.toString();
	}

	/**
	 * Builds the load document; getAssignment runs first because it fills assigntmp, which
	 * formatRes reads inside getTaskList, and getLink runs after getTaskList because it reads the
	 * keytaskMap entries that getTaskInfo records; compared is reset so baseline end dates use the
	 * plain date conversion.
	 */
	public String getTaskInfos(int projectid, int searchparm) throws Exception {
		compared = false;
		StringBuffer sb = new StringBuffer();
		try {
			StringBuffer sbAssign = getAssignment(searchparm, "");
			sb.append("{\"tasks\":[").append(getTaskList(searchparm, ""))
					.append("]");
			sb.append(",\"assignments\":[").append(sbAssign).append("]");
			sb.append(",\"resources\":[").append(getResource(searchparm, ""))
					.append("]");
			sb.append(",\"dependencies\":[").append(getLink(searchparm, ""))
					.append("]");
			sb.append(",\"resIcons\":[")
					.append(getResourceIcon(searchparm, "")).append("]");
			sb.append("}");
		} catch (Exception ex) {
			throw ex;
		}
		return sb.toString();
	}

	/**
	 * Saves the posted JSON tree: it loads the stored rows, walks the tree to produce
	 * insert/update SQL, turns unmatched stored rows into deletes, runs the batch, reschedules,
	 * and updates the project plan range; it returns the scheduler's message, or {success:true}
	 * when that message is empty.
	 */
	public String saveTasks(int projectid, String tasks, int searchparm)
			throws Exception {
		try {
			JSONObject jobj = JSONObject.fromObject(tasks);

			// These collections must be fresh before getChildren runs: getWBSID dereferences
			// wbsidmap, and the existing-row maps are consumed by the walk.
			wbsidmap = new HashMap<String, Integer>();
			// getExistTasks also resets maxwbsid to the highest stored wbs id, which getWBSID
			// numbers new tasks from.
			tasklist = getExistTasks(projectid, "");
			int prevtasknum = tasklist.size();

			assignlist = getExistAssigns(projectid, "");
			linklist = getExistLinks(projectid, "");
			uptlist = new ArrayList<String>();
			addlist = new ArrayList<String>();
			assignuptlist = new ArrayList<String>();
			assignaddlist = new ArrayList<String>();
			linkuptlist = new ArrayList<String>();
			linkaddlist = new ArrayList<String>();
			crtDate = Calendar.getInstance().getTime();
			saveassignlist = new ArrayList<TkAssignmentVO>();
			savelinklist = new ArrayList<TkRelationVO>();
			// The top-level call passes parent id 0, empty wbs and sequence prefixes, and null
			// collectors, so bomlock and pchgtask collection is off for this save.
			savetasklist = getChildren(0, "", "", jobj.getJSONArray("tasks"),
					projectid, searchparm, null, null);

			sqllist = new ArrayList<String>();

			// Stored count plus inserts minus the tasks left unmatched (to be deleted); for
			// example 10 stored, 3 new and 2 dropped gives 11.
			int currentmtsknum = prevtasknum + addlist.size() - tasklist.size();
			if (GlobalVariable.global_max_task > 0
					&& currentmtsknum > GlobalVariable.global_max_task) {
				// Returns before any SQL runs, so an over-limit save writes nothing.
				return JSONTOOMUCHRET;
			}

			// Each of these only appends statements to sqllist; nothing reaches the database until
			// executeBatch3.
			saveTask(projectid, searchparm);
			saveAssign(projectid, searchparm);
			saveLink(projectid, searchparm);
			dbm.executeBatch3(sqllist);
		} catch (Exception e) {
			throw e;
		}

		// Scheduling runs after the batch so it sees the saved tasks and relations; the table
		// names direct it to the template tables.
		TaskScheduler scheduler = new TaskScheduler(dbm, "task_template_info",
				"task_template_relation");
		String rtn = scheduler.schedule(projectid);

		// Reads the earliest start and latest end of the live tasks after scheduling, so the
		// project range reflects the recomputed dates.
		Vector vtjj = dbm
				.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from task_template_info where delflag=0 and timesheetflag=0 and projectid="
						+ projectid);
		for (Iterator it = vtjj.iterator(); it.hasNext();) {
			Hashtable rowss = (Hashtable) it.next();

			updatePJInfo(projectid, rowss.get("PLANSTARTDATE").toString(), rowss
					.get("PLANENDDATE").toString());
		}
		if (rtn.length() == 0) {
			rtn = "{success:true}";
		}
		return rtn;
	}

	/**
	 * Recomputes and stores the project's plan range from the current tasks, the same step
	 * saveTasks performs after scheduling.
	 */
	public void uptProjectTasks(int projectid)  throws Exception{
		Vector vtjj = dbm
				.executeQueryVector3("select min(planstartdate) planstartdate, max(planenddate) planenddate from task_template_info where delflag=0 and timesheetflag=0 and projectid="
						+ projectid);
		for (Iterator it = vtjj.iterator(); it.hasNext();) {
			Hashtable rowss = (Hashtable) it.next();
			
			updatePJInfo(projectid, rowss.get("PLANSTARTDATE").toString(), rowss
					.get("PLANENDDATE").toString());
		}
	}
	
	/**
	 * Leaves task_template unchanged when either bound is missing or empty, so a partial range is
	 * never written.
	 */
	private void updatePJInfo(int projectid, String planstart, String planend)
			throws Exception {
		if (planstart == null || planstart.length() == 0) {
			return;
		}

		if (planend == null || planend.length() == 0) {
			return;
		}

		String sql = "update task_template set planstartdate="
				+ DateUtil.convertDate(planstart) + ", planenddate="
				+ DateUtil.convertDate(planend) + " where projectid="
				+ projectid;
		dbm.update(sql);
	}

	/**
	 * Resolves the wbs id of a posted task: a numeric id is used as it is, while a "T_..." id gets
	 * the next number above maxwbsid, remembered in wbsidmap. For example, with maxwbsid 5, "T_a"
	 * becomes 6 and a later lookup of "T_a" also returns 6.
	 */
	private int getWBSID(String id) {
		int rtn = maxwbsid + 1;

		if (!id.startsWith("T_")) {
			rtn = Integer.parseInt(id);
		} else {
			if (wbsidmap.containsKey(id)) {
				rtn = wbsidmap.get(id);
			} else {
				maxwbsid++;
				wbsidmap.put(id, maxwbsid);
			}
		}
		return rtn;
	}

	/**
	 * Only temporary "T_..." ids get a new database task id from the generator; any other id
	 * returns -1, which tells getChildren that the row is neither stored nor new.
	 */
	private long getNewTaskID(String id) throws Exception {
		long rtn = -1;

		if (id.startsWith("T_")) {
			rtn = new UIDGenerator().getNewID(dbm, "taskid");
		}
		return rtn;
	}

	/**
	 * Resolves a predecessor id the same way getWBSID does, except that a numeric id not present
	 * in alltask returns -1 so the link is skipped. A "T_..." id seen here first is allocated now,
	 * and getWBSID later reuses that number for the task itself.
	 */
	private int getDependWBSID(String id) {
		int rtn = maxwbsid;
		if (!id.startsWith("T_")) {
			rtn = Integer.parseInt(id);
			if (!alltask.contains(rtn)) {
				log.info("task db not contains " + rtn);
				rtn = -1;
			}
		} else {
			if (wbsidmap.containsKey(id)) {
				rtn = wbsidmap.get(id);
			} else {
				maxwbsid++;
				wbsidmap.put(id, maxwbsid);
				rtn = maxwbsid;
			}
		}
		return rtn;
	}

	/**
	 * Walks one level of the posted tree, builds each task's value object and its insert/update
	 * SQL, and does the same for its assignments and dependencies before recursing into its
	 * children. taskid is the database id of the parent; pwbscode and pseqkey are the parent's
	 * codes, both empty at the root.
	 */
	private List<TaskInfoVO> getChildren(long taskid, String pwbscode,
			String pseqkey, JSONArray children, int projectid, int searchparm,
			List<Integer> bomlock, List<String> pchgtask) throws Exception {
		List<TaskInfoVO> list = new ArrayList<TaskInfoVO>();

		// i indexes the JSON array, while fi is the 1-based position used in the wbs code and the
		// sequence key.
		for (int i = 0, fi = 1; i < children.size(); i++, fi++) {
			JSONObject task = children.getJSONObject(i);

			TaskInfoVO vo = new TaskInfoVO();
			vo.mspWbsID = getWBSID(task.getString("Id"));
			vo.taskName = task.getString("Name");
			// PercentDone arrives as a percentage; for example "40" is stored as 0.4, the inverse
			// of the *100 in getTaskInfo.
			vo.completePercent = Double.parseDouble(task
					.getString("PercentDone")) / 100;
			vo.sonflag = task.getBoolean("leaf") ? 0 : 1;

			vo.planStartDate = TaskDateUtil.convertStartDate(task
					.getString("StartDate"));
			vo.planEndDate = TaskDateUtil.convertFinishDateFromJson(task
					.getString("EndDate"));
			vo.planDuration = TaskDateUtil.convertFromJsonDuration(task
					.getString("Duration"));
			// A zero duration makes the task a milestone, so its end is forced to its start.
			if (vo.planDuration == 0) {
				vo.planEndDate = vo.planStartDate;
			}
			vo.planWorkload = TaskDateUtil.convertFromJsonWorkload(task
					.getString("WorkLoad"));

			vo.forecastStartDate = TaskDateUtil.convertStartDate(task
					.getString("BaselineStartDate"));
			vo.forecastEndDate = TaskDateUtil.convertFinishDate(task
					.getString("BaselineEndDate"));

			// When no baseline is posted, the baseline falls back to the plan values; the duration
			// and workload are copied only when the baseline start is also empty.
			if (vo.forecastEndDate.length() == 0) {
				vo.forecastEndDate = vo.planEndDate;
			}
			if (vo.forecastStartDate.length() == 0) {
				vo.forecastStartDate = vo.planStartDate;
				vo.forecastDuration = vo.planDuration;
				vo.forecastWorkload = vo.planWorkload;
			} else {
				vo.forecastDuration = TaskDateUtil
						.convertFromJsonDuration(task
								.getString("BaselineDuration"));
				vo.forecastWorkload = TaskDateUtil
						.convertFromJsonWorkload(task
								.getString("BaselineWorkLoad"));
			}

			vo.parentTaskID = taskid;
			// For example, the third child of wbs "1.2" becomes "1.2.3", and under sequence key
			// "00010002" it gets "000100020003", four digits per level, which getTaskList divides
			// by 4 to get the depth.
			vo.wbsCode = pwbscode.length() > 0 ? pwbscode + "." + fi
					: String.valueOf(fi);
			vo.sequenceKey = pseqkey.length() > 0 ? pseqkey + createSEQ(fi)
					: createSEQ(fi);

			if (task.get("Option2") != null
					&& task.getString("Option2").length() > 0) {
				vo.option2 = Integer.parseInt(task.getString("Option2"));
			}

			// getTaskUptSQL runs before the entry is removed because it reads the stored row's
			// actual dates from tasklist; removing the entry marks the task as kept, so saveTask
			// does not delete it.
			if (tasklist.get(vo.mspWbsID) != null) {
				// update
				vo.taskID = tasklist.get(vo.mspWbsID).taskID;
				uptlist.add(getTaskUptSQL(projectid, vo, searchparm));
				tasklist.remove(vo.mspWbsID);
			} else {
				// add
				vo.taskID = getNewTaskID(task.getString("Id"));
				// A numeric id with no stored row gets -1 and produces no SQL.
				if (vo.taskID > 0) {
					addlist.add(getTaskAddSQL(projectid, vo, searchparm));
				}
			}

			// Rows with taskID -1 are dropped along with their whole subtree, assignments and
			// links.
			if (vo.taskID > 0) {
				if (bomlock != null) {
					bomlock.add(vo.mspWbsID);
				}
				if (pchgtask != null) {
					pchgtask.add(String.valueOf(vo.taskID));
				}

				// RESOURCE
				if (task.getString("ResIds").length() > 0) {
					String[] subs = task.getString("ResIds").split(",");
					for (int j = 0; j < subs.length; j++) {
						TkAssignmentVO vos = new TkAssignmentVO();
						String[] subsres = subs[j].split("#");
						double loadrate = 1d;
						if (subsres.length == 2) {
							vos.userid = Integer.parseInt(subsres[0]);
							loadrate = Double.parseDouble(subsres[1]);
							loadrate = loadrate / 100;
						} else {
							vos.userid = Integer.parseInt(subs[j]);
						}
						String assignkey = vo.mspWbsID + "_" + vos.userid;
						vos.taskid = vo.taskID;
						// The planned workload is split evenly across the listed resources; for
						// example, 10 split over 4 gives 2.5 each.
						vos.workinbudget = vo.planWorkload / subs.length;
						vos.loadrate = loadrate;
						vos.submitstatus = 1;
						vos.approvalstatus = 1;
						vos.projectid = projectid;
						vos.planstartdate = vo.planStartDate;
						vos.planenddate = vo.planEndDate;
						// Derived per-assignment id: task wbs id times 100 plus the resource's
						// position, so wbs 12 with its third resource gives 1202.
						vos.mspid = vo.mspWbsID * 100 + j;

						// The key matches the one built in getExistAssigns (task mspwbsid plus
						// user id), so an existing assignment is updated in place and removed from
						// the delete set.
						if (assignlist.get(assignkey) == null) {
							vos.assignmentid = new UIDGenerator().getNewID(dbm,
									"tk_assignmentid");
							assignaddlist.add(getTaskAssignAddSQL(projectid,
									vos, searchparm));
						} else {
							vos.assignmentid = assignlist.get(assignkey).assignmentid;
							assignuptlist.add(getTaskAssignUptSQL(projectid,
									vos));
							assignlist.remove(assignkey);
						}
						saveassignlist.add(vos);
					}
				}

				// link
				if (task.getString("DependencyTask").length() > 0) {
					String[] subs = task.getString("DependencyTask").split(",");
					for (int j = 0; j < subs.length; j++) {
						TkRelationVO vos = new TkRelationVO();
						vos.pretaskid = getDependWBSID(subs[j]);
						if (vos.pretaskid < 0) {
							continue;
						}
						// Same key form as getExistLinks builds, so an existing relation is
						// matched and kept.
						String linkkey = vos.pretaskid + "_" + vo.mspWbsID;
						vos.projectid = projectid;
						vos.preprojectid = projectid;
						vos.postprojectid = projectid;
						vos.posttaskid = vo.mspWbsID;
						vos.taskrelation = "FS";
						vos.bufferdays = 0;

						if (linklist.get(linkkey) == null) {
							vos.taskrelationid = new UIDGenerator().getNewID(
									dbm, "taskrelationid");
							linkaddlist
									.add(getTaskLinkAddSQL(projectid, vos,
											searchparm));
						} else {
							vos.taskrelationid = linklist.get(linkkey).taskrelationid;
							linkuptlist
									.add(getTaskLinkUptSQL(projectid, vos));
							linklist.remove(linkkey);
						}
						savelinklist.add(vos);
					}
				}

				list.add(vo);
				// Children receive this task's database id as their parent id and its codes as
				// their prefixes; their results are appended right after the parent, keeping tree
				// order.
				if (vo.sonflag == 1) {
					list.addAll(getChildren(vo.taskID, vo.wbsCode,
							vo.sequenceKey, task.getJSONArray("children"),
							projectid, searchparm, bomlock, pchgtask));
				}
			}
		}

		return list;
	}

	/**
	 * Left-pads the position to four digits (7 gives "0007", 42 gives "0042") so sequence keys
	 * sort in tree order; values of five or more digits are returned unpadded.
	 */
	private String createSEQ(int fi) {
		String rtn = String.valueOf(fi);
		switch (rtn.length()) {
		case 1:
			rtn = "000" + rtn;
			break;
		case 2:
			rtn = "00" + rtn;
			break;
		case 3:
			rtn = "0" + rtn;
			break;
		}
		return rtn;
	}

	/**
	 * Queues a delete for every stored task the walk did not match, then the inserts, then the
	 * updates.
	 */
	private void saveTask(int projectid, int searchparm) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int wbsid : tasklist.keySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(wbsid);
		}

		if (sb.length() > 0) {
			SQLUtils sqlutil = new SQLUtils();
			String idsql = sqlutil.convertInStatement("mspwbsid", sb
					.toString());
			sqllist
					.add("delete from task_template_info where timesheetflag=0 and projectid="
							+ projectid + " and " + idsql);
		}

		if (!addlist.isEmpty()) {
			sqllist.addAll(addlist);
		}
		if (!uptlist.isEmpty()) {
			sqllist.addAll(uptlist);
		}
	}

	/**
	 * Queues a delete for every unmatched stored assignment by its id, then the inserts and
	 * updates.
	 */
	private void saveAssign(int projectid, int searchparm) throws Exception {
		StringBuffer sb = new StringBuffer();

		for (String assignkey : assignlist.keySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(assignlist.get(assignkey).assignmentid);
		}

		if (sb.length() > 0) {
			SQLUtils sqlutil = new SQLUtils();
			String idsql = sqlutil.convertInStatement("assignmentid", sb
					.toString());
			sqllist.add("delete from task_template_assignment where projectid="
					+ projectid + " and " + idsql);
		}

		if (!assignaddlist.isEmpty()) {
			sqllist.addAll(assignaddlist);
		}
		if (!assignuptlist.isEmpty()) {
			sqllist.addAll(assignuptlist);
		}
	}

	/**
	 * Queues deletes for unmatched relations, then the inserts and updates, then deletes for
	 * relations whose predecessor is a task being deleted or listed in deltasklist; only relations
	 * within the same project (relatetype 0) are touched.
	 */
	private void saveLink(int projectid, int searchparm) throws Exception {
		StringBuffer sb = new StringBuffer();

		for (String linkkey : linklist.keySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(linklist.get(linkkey).taskrelationid);
		}

		if (sb.length() > 0) {
			SQLUtils sqlutil = new SQLUtils();
			String idsql = sqlutil.convertInStatement("taskrelationid", sb
					.toString());
			sqllist
					.add(
							"delete from task_template_relation where relatetype = 0 and projectid="
									+ projectid
									+ " and preprojectid=projectid and postprojectid=projectid and "
									+ idsql);
		}

		if (!linkaddlist.isEmpty()) {
			sqllist.addAll(linkaddlist);
		}
		if (!linkuptlist.isEmpty()) {
			sqllist.addAll(linkuptlist);
		}

		// Relations whose predecessor is a removed task are cleared here, because deleting the
		// task rows does not remove them.
		sb = new StringBuffer();
		for (int wbsid : tasklist.keySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(wbsid);
		}

		if (sb.length() > 0) {
			SQLUtils sqlutil = new SQLUtils();
			String idsql = sqlutil.convertInStatement("pretaskid", sb
					.toString());
			sqllist
					.add(
							"delete from task_template_relation where relatetype = 0 and projectid="
									+ projectid
									+ " and preprojectid=projectid and postprojectid=projectid and "
									+ idsql);
		}

		sb = new StringBuffer();
		for (int wbsid : deltasklist.keySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(wbsid);
		}

		if (sb.length() > 0) {
			SQLUtils sqlutil = new SQLUtils();
			String idsql = sqlutil.convertInStatement("pretaskid", sb
					.toString());
			sqllist
					.add(
							"delete from task_template_relation where relatetype = 0 and projectid="
									+ projectid
									+ " and preprojectid=projectid and postprojectid=projectid and "
									+ idsql);
		}
	}

	/**
	 * Builds the UPDATE for a stored task. Besides copying plan, baseline and tree fields, it
	 * derives status from the percent: 0% gives status 0 or 1, depending on whether an actual
	 * start exists; any value below 100% gives status 1 and an actual start; 100% gives status 2
	 * with both actual dates filled.
	 */
	private String getTaskUptSQL(int projectid, TaskInfoVO vo, int searchparm)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("update task_template_info set ");
		sb.append("taskname='").append(vo.taskName.replace("'", "''")).append("'");
		sb.append(",COMPLETEPERCENT=").append(vo.completePercent);
		sb.append(",PLANSTARTDATE=").append(DateUtil.convertDate(vo.planStartDate));
		sb.append(",PLANENDDATE=").append(DateUtil.convertDate(vo.planEndDate));
		sb.append(",PLANDURATION=").append(vo.planDuration);
		sb.append(",PLANWORKLOAD=").append(vo.planWorkload);
		sb.append(",FORECASTSTARTDATE=").append(
				DateUtil.convertDate(vo.forecastStartDate));
		sb.append(",FORECASTENDDATE=").append(
				DateUtil.convertDate(vo.forecastEndDate));
		sb.append(",FORECASTDURATION=").append(vo.forecastDuration);
		sb.append(",FORECASTWORKLOAD=").append(vo.forecastWorkload);
		sb.append(",wbscode='").append(vo.wbsCode).append("'");
		sb.append(",parenttaskid=").append(vo.parentTaskID);
		sb.append(",sequencekey='").append(vo.sequenceKey).append("'");
		if (vo.completePercent == 0) {
			sb.append(",actualenddate=null");
			// Reads the stored row, which getChildren keeps in tasklist until this SQL has been
			// built.
			if (tasklist.get(vo.mspWbsID) != null) {
				if (tasklist.get(vo.mspWbsID).actualStartDate.length() < 1) {
					sb.append(",TASKSTATUS=0");
				} else {
					sb.append(",TASKSTATUS=1");
				}
			}
		} else if (vo.completePercent < 1) {
			sb.append(",actualenddate=null");
			if (tasklist.get(vo.mspWbsID) != null) {
				if (tasklist.get(vo.mspWbsID).actualStartDate.length() < 1) {
					sb.append(",actualstartdate=planstartdate");
				}
			}
			sb.append(",TASKSTATUS=1");
		} else {
			if (tasklist.get(vo.mspWbsID) != null) {
				TaskInfoVO existvo = tasklist.get(vo.mspWbsID);
				if (existvo.actualStartDate.length() < 1) {
					sb.append(",actualstartdate=planstartdate");
				}
				if (existvo.actualEndDate.length() < 1) {
					// When the stored actual start lies after the old plan end, the actual end is
					// set to the actual start, so the end is not placed before the start.
					if (existvo.actualStartDate.length() < 1) {
						sb.append(",actualenddate=planenddate");
					} else if ((DateUtil
							.convertStringToDate(existvo.actualStartDate))
							.after(DateUtil
									.convertStringToDate(existvo.planEndDate))) {
						sb.append(",actualenddate=actualstartdate");
					} else {
						sb.append(",actualenddate=planenddate");
					}
				}
			}
			sb.append(",TASKSTATUS=2");
		}
		// Type codes written as milestoneortask, metatype: a parent gives 0,4; a zero-duration
		// leaf gives 0 and then 1,1 as a milestone; any other leaf gives 0,0. getTaskAddSQL uses
		// the same rule.
		if (vo.sonflag == 1) {
			sb.append(",milestoneortask=0,metatype=4");
		} else if (vo.planDuration == 0) {
			sb.append(",milestoneortask=1,metatype=1");
		} else {
			sb.append(",milestoneortask=0,metatype=0");
		}
		sb.append(",modifydate=").append(DateUtil.convertDate(crtDate));
		sb.append(",modifyperson=").append(searchparm);
		sb.append(",option2=").append(vo.option2);
		sb.append(" where projectid=").append(projectid);
		sb.append(" and mspwbsid=").append(vo.mspWbsID);
		return sb.toString();
	}

	/**
	 * Builds the INSERT for a new task; the values are appended in exactly the column order
	 * listed, so a column added or moved must be changed in both places.
	 */
	private String getTaskAddSQL(int projectid, TaskInfoVO vo, int searchparm)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		sb
				.append("insert into task_template_info ("
						+ "taskid,projectid,wbscode,"
						+ "taskname,planstartdate,"
						+ "planenddate,forecaststartdate,forecastenddate,"
						+ "parenttaskid,"
						+ "description,modifydate,modifyperson,delflag,timesheetflag,"
						+ "sequencekey,forecastworkload,"
						+ "planworkload,"
						+ "mspwbsid,"
						+ "planduration,FORECASTDURATION,"
						+ "milestoneortask, metatype,"
						+ "completepercent"
						+ ",createdate,creator,actualstartdate,actualenddate,TASKSTATUS, tasktypeid, workstat,option2) values (");
		sb.append(vo.taskID).append(",").append(projectid).append(",'")
				.append(vo.wbsCode).append("'");
		sb.append(",'").append(vo.taskName.replace("'", "''")).append("'");
		sb.append(",").append(DateUtil.convertDate(vo.planStartDate));
		sb.append(",").append(DateUtil.convertDate(vo.planEndDate));
		sb.append(",").append(DateUtil.convertDate(vo.forecastStartDate));
		sb.append(",").append(DateUtil.convertDate(vo.forecastEndDate));
		sb.append(",").append(vo.parentTaskID);
		// An empty description, then the modify date.
		sb.append(",''").append(",").append(DateUtil.convertDate(crtDate));
		sb.append(",").append(searchparm);
		// delflag and timesheetflag are 0, the same filter the read queries use, so the new row is
		// visible to them.
		sb.append(",0,0");
		sb.append(",'").append(vo.sequenceKey).append("'");
		sb.append(",").append(vo.forecastWorkload);
		sb.append(",").append(vo.planWorkload);
		sb.append(",").append(vo.mspWbsID);
		sb.append(",").append(vo.planDuration);
		sb.append(",").append(vo.forecastDuration);
		// milestoneortask, metatype
		if (vo.sonflag == 1) {
			sb.append(",0,4");
		} else if (vo.planDuration == 0) {
			sb.append(",1,1");
		} else {
			sb.append(",0,0");
		}
		sb.append(",").append(vo.completePercent);
		sb.append(",").append(DateUtil.convertDate(crtDate));
		sb.append(",").append(searchparm);
		// Actual start, actual end and status follow the percent: 0% gives null,null,0; a partial
		// percent gives planstart,null,1; 100% gives planstart,planend,2.
		if (vo.completePercent == 0) {
			sb.append(",null,null,0");
		} else if (vo.completePercent < 1) {
			sb.append(",").append(DateUtil.convertDate(vo.planStartDate)).append(
					",null,1");
		} else {
			sb.append(",").append(DateUtil.convertDate(vo.planStartDate)).append(
					",").append(DateUtil.convertDate(vo.planEndDate)).append(
					",2");
		}
		// tasktypeid and workstat are both 0.
		sb.append(",0,0");
		sb.append(",").append(vo.option2);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Inserts an assignment with submitstatus and approvalstatus 1, the values getAssignment and
	 * getExistAssigns filter on, so the row is read back on the next load or save.
	 */
	private String getTaskAssignAddSQL(int projectid, TkAssignmentVO vo,
			int searchparm) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb
				.append("insert into task_template_assignment ("
						+ "assignmentid,userid,taskid,"
						+ "workinbudget,loadrate,submitstatus,approvalstatus,"
						+ "remark,projectid,planstartdate,planenddate,mspid) values (");
		sb.append(vo.assignmentid).append(",").append(vo.userid).append(",")
				.append(vo.taskid);
		sb.append(",").append(vo.workinbudget);
		sb.append(",").append(vo.loadrate).append(",1,1,''");
		sb.append(",").append(projectid);
		sb.append(",").append(DateUtil.convertDate(vo.planstartdate));
		sb.append(",").append(DateUtil.convertDate(vo.planenddate));
		sb.append(",").append(vo.mspid);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Updates only the workload share, mspid, dates and load rate; the user and task of an
	 * assignment stay fixed, because they form its matching key.
	 */
	private String getTaskAssignUptSQL(int projectid, TkAssignmentVO vo) {
		StringBuffer sb = new StringBuffer();
		sb.append("update task_template_assignment set ");
		sb.append("workinbudget=").append(vo.workinbudget);
		sb.append(",mspid=").append(vo.mspid);
		sb.append(",PLANSTARTDATE=").append(
				DateUtil.convertDate(vo.planstartdate));
		sb.append(",PLANENDDATE=").append(DateUtil.convertDate(vo.planenddate));
		sb.append(",loadrate=").append(vo.loadrate);
		sb.append(" where projectid=").append(projectid);
		sb.append(" and assignmentid=").append(vo.assignmentid);
		return sb.toString();
	}

	/**
	 * Inserts a same-project relation (relatetype 0), stamped with the save time as basestartdate.
	 */
	private String getTaskLinkAddSQL(int projectid, TkRelationVO vo,
			int searchparm) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into task_template_relation (taskrelationid,"
				+ "projectid,pretaskid,preprojectid,posttaskid,postprojectid,"
				+ "taskrelation,bufferdays,relatetype,basestartdate) values (");
		sb.append(vo.taskrelationid).append(",").append(vo.projectid)
				.append(",").append(vo.pretaskid);
		sb.append(",").append(vo.preprojectid);
		sb.append(",").append(vo.posttaskid).append(",").append(
				vo.postprojectid);
		sb.append(",'").append(vo.taskrelation).append("'");
		sb.append(",").append(vo.bufferdays);
		sb.append(",0");
		sb.append(",").append(DateUtil.convertDate(crtDate));
		sb.append(")");
		return sb.toString();
	}

	private String getTaskLinkUptSQL(int projectid, TkRelationVO vo) {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	/**
	 * Computes the display window for one project: the earliest of the plan and forecast starts
	 * and the latest of the plan and forecast ends, widened by 7 days on each side and snapped to
	 * whole weeks. Despite its name, searchparm is the project id.
	 */
	private StringBuffer getProjectInfo(int searchparm) throws Exception {
		StringBuffer rtn = new StringBuffer();
		StringBuffer sb = new StringBuffer();

		sb
				.append("select min(a.planstartdate) planstartdate, max(a.planenddate) planenddate, min(a.forecaststartdate) fstartdate, max(a.forecastenddate) fenddate from task_template_info a where a.delflag=0 and a.timesheetflag=0 and a.projectid="
						+ searchparm);

		// A project with no live tasks falls back to the dates stored on the task_template row
		// itself.
		if (dbm
				.executeQueryInt("select count(taskid) from task_template_info where delflag=0 and timesheetflag=0 and projectid="
						+ searchparm) <= 0) {
			sb = new StringBuffer();
			sb
					.append("select a.planstartdate planstartdate, a.planenddate planenddate, a.planstartdate fstartdate, a.planenddate fenddate from task_template a where a.projectid="
							+ searchparm);
		}

		Vector vt = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vt.iterator(); it.hasNext();) {
			Hashtable rows = (Hashtable) it.next();

			if (rtn.length() > 0) {
				rtn.append(",");
			}

			Date d0 = DateUtil.convertStringToDate(rows.get("PLANSTARTDATE")
					.toString());
			Date d1 = DateUtil.convertStringToDate(rows.get("FSTARTDATE")
					.toString());
			// The forecast start wins only when it exists and is earlier than the plan start; the
			// same applies below for the later end.
			if (d1 != null && d1.before(d0)) {
				d0 = d1;
			}

			Date d00 = DateUtil.convertStringToDate(rows.get("PLANENDDATE")
					.toString());
			Date d11 = DateUtil.convertStringToDate(rows.get("FENDDATE")
					.toString());
			if (d11 != null && d11.after(d00)) {
				d00 = d11;
			}

			d1 = DateUtil.addDays(d0, -7);
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(d1);

			// Calendar counts Sunday as 1 and Monday as 2, so subtracting dof-2 (or 6 on a Sunday)
			// moves the start back to the Monday of its week; for example, a Wednesday (4) moves
			// back 2 days.
			int dof = calendar.get(Calendar.DAY_OF_WEEK);
			if (dof >= 2) {
				calendar.add(Calendar.DAY_OF_MONTH, -dof + 2);
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, -6);
			}
			Date sdate = calendar.getTime();

			d00 = DateUtil.addDays(d00, 7);
			calendar = Calendar.getInstance();
			calendar.setTime(d00);

			dof = calendar.get(Calendar.DAY_OF_WEEK);
			if (dof >= 2) {
				// Adding 8-dof moves the end forward to the Sunday of its week; for example,
				// Monday (2) moves forward 6 days and Saturday (7) moves forward 1, while a Sunday
				// is left as it is.
				calendar.add(Calendar.DAY_OF_MONTH, 7 - dof + 1);
			}
			Date edate = calendar.getTime();

			rtn.append("{\"From\":\"").append(DateUtil.convertDateToString2(sdate))
					.append("\"");
			rtn.append(",\"To\":\"").append(DateUtil.convertDateToString2(edate))
					.append("\"");
			rtn.append("}");
		}
		return rtn;
	}

	/**
	 * Lists same-project dependencies between wbs ids, ordered by successor and then predecessor;
	 * a non-empty templ limits them to successors whose sequence key starts with that prefix.
	 */
	private StringBuffer getLink(int searchparm, String templ) throws Exception {
		StringBuffer rtn = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		// Every row reports type 2 regardless of the stored taskrelation value.
		sb
				.append("select a.PRETASKID, a.posttaskid, 2 reltype from task_template_relation a where a.relatetype=0 and a.preprojectid=");
		sb.append(searchparm).append(" and a.postprojectid=a.preprojectid");

		if (templ.length() > 0) {
			sb
					.append(" and exists(select b.mspwbsid from task_template_info b where b.delflag=0 and b.timesheetflag=0 and b.projectid=")
					.append(searchparm)
					.append(" and b.sequencekey like '")
					.append(templ)
					.append("%'")
					.append(" and b.mspwbsid=a.posttaskid)");
		}

		sb.append(" order by a.posttaskid, a.PRETASKID");
		Vector vt = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vt.iterator(); it.hasNext();) {
			Hashtable rows = (Hashtable) it.next();

			if (rtn.length() > 0) {
				rtn.append(",");
			}
			rtn.append("{\"From\":\"").append(rows.get("PRETASKID").toString())
					.append("\"");
			rtn.append(",\"To\":\"").append(rows.get("POSTTASKID").toString())
					.append("\"");
			rtn.append(",\"Type\":\"").append(rows.get("RELTYPE").toString())
					.append("\"");
			// Key is true only when both endpoints are key tasks; both ids must already be in
			// keytaskMap, since unboxing a missing entry throws NullPointerException.
			rtn
					.append(",\"Key\":")
					.append(
							keytaskMap
									.get(rows.get("PRETASKID").toString())
									&& keytaskMap.get(rows.get("POSTTASKID")
											.toString()));
			rtn.append("}");
		}
		return rtn;
	}

	// Rows are read in descending sequence order; the JSON tree is built by prepending each task.
	private StringBuffer getTaskList(int searchparm, String templ)
			throws Exception {
		StringBuffer rtn = new StringBuffer();
		StringBuffer sb = new StringBuffer();

		// oldtaskid holds the parent id of the previous row read, oldlevel its depth, and minlevel
		// the shallowest depth seen so far.
		int oldtaskid = -1;
		int oldlevel = -1;
		int minlevel = 99;

		boolean parentflag;
		boolean nestedflag;

		HashMap taskparent = new HashMap();

		sb
				.append("select a.*, 0 indicator, 0 filenum");
		sb.append(" from (");
		sb
				.append(
						"select a.* from task_template_info a where a.delflag=0 and a.timesheetflag=0 and a.projectid=")
				.append(searchparm);
		if (templ.length() > 0) {
			sb.append(" and a.sequencekey like '").append(templ).append("%'");
		}
		sb.append(") a ");
		sb.append(" order by a.sequencekey desc");
		Vector vt = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vt.iterator(); it.hasNext();) {
			Hashtable rows = (Hashtable) it.next();

			int taskid = Integer.parseInt(rows.get("TASKID").toString());
			// Depth is the sequence-key length divided by 4; for example, "00010002" is level 2.
			int level = rows.get("SEQUENCEKEY").toString().length() / 4;
			// Children are read before their parent, so a row whose id equals the previous row's
			// parent id opens that row's children array; otherwise it is a leaf, and getTaskInfo
			// closes its object.
			parentflag = (taskid != oldtaskid);
			int pid = Integer.parseInt(rows.get("PARENTTASKID").toString());
			// True when an earlier-read row at the same level has the same parent, meaning this
			// row is followed by a sibling and needs a trailing comma.
			nestedflag = (pid == getParentTaskid(taskparent, level));
			// True when this row is shallower than the previous one, i.e. it is the last task of a
			// subtree whose deeper rows are already in the buffer.
			boolean deeperflag = oldlevel > 0 && oldlevel < level;

			if (parentflag) {
				StringBuffer ts = null;
				if (nestedflag) {
					ts = getTaskInfo(taskid, rows, parentflag, formatRes(rows
							.get("MSPWBSID").toString(), getResid(searchparm,
							String.valueOf(taskid))), getTasklinkid(String
							.valueOf(taskid), searchparm)).append(",");
				} else {
					ts = getTaskInfo(taskid, rows, parentflag, formatRes(rows
							.get("MSPWBSID").toString(), getResid(searchparm,
							String.valueOf(taskid))), getTasklinkid(String
							.valueOf(taskid), searchparm));
				}
				// Closes one children array per level crossed and adds the comma that separates a
				// parent from its later sibling. For example, with rows 0002(D), 00010001(B) and
				// 0001(A), B emits "B}]}," before "D}", and A, read next, opens "children":[ in
				// front of it.
				if (deeperflag) {
					for (int j = 0; j < level - oldlevel; j++) {
						ts.append("]}");
					}
					ts.append(",");
				}
				// Prepending in descending sequence order leaves the buffer in ascending tree
				// order.
				rtn.insert(0, ts);
			} else if (nestedflag || level > minlevel) {
				rtn.insert(0, getTaskInfo(taskid, rows, parentflag, formatRes(
						rows.get("MSPWBSID").toString(), getResid(searchparm,
								String.valueOf(taskid))), getTasklinkid(String
						.valueOf(taskid), searchparm)));
			} else {
				// A parent with no later sibling that is not deeper than any row seen: its
				// children array is opened in front and closed by appending "]}" at the end. For
				// example, rows 00010002(B), 00010001(C) and 0001(A) give A[ C},B} ]}.
				rtn.insert(0, getTaskInfo(taskid, rows, parentflag, formatRes(
						rows.get("MSPWBSID").toString(), getResid(searchparm,
								String.valueOf(taskid))), getTasklinkid(String
						.valueOf(taskid), searchparm)));

				rtn.append("]}");
			}

			// Records this row's parent for its level, so a later-read sibling at that level is
			// detected as nested.
			taskparent.put(level, String.valueOf(pid));

			oldtaskid = pid;
			oldlevel = level;
			minlevel = Math.min(minlevel, level);
		}
		return rtn;
	}

	/**
	 * Returns the comma-joined predecessor wbs ids of one task, found by its database task id;
	 * getTaskInfo emits the result as DependencyTask.
	 */
	private String getTasklinkid(String taskid, int searchparm)
			throws Exception {
		StringBuffer rtn = new StringBuffer();
		Vector vtlink = dbm
				.executeQueryVector3("select a.PRETASKID PRETASKID,b.taskid TASKID,a.taskrelation,a.bufferdays from task_template_relation a, task_template_info b where a.relatetype=0 and b.projectid=a.postprojectid and b.mspwbsid=a.posttaskid and b.taskid="
						+ taskid
						+ " and b.projectid="
						+ searchparm
						+ " order by b.taskid, a.pretaskid");

		for (Iterator link = vtlink.iterator(); link.hasNext();) {
			Hashtable linkr = (Hashtable) link.next();
			if (rtn.length() > 0) {
				rtn.append(",");
			}
			rtn.append(linkr.get("PRETASKID").toString());
		}
		return rtn.toString();
	}

	/**
	 * Returns two fixed icon entries, for resource types 0 and 1.
	 */
	private StringBuffer getResourceIcon(int searchparm, String templ)
			throws Exception {
		StringBuffer rtn = new StringBuffer();

		rtn.append("{");
		rtn.append("\"Type\":\"").append(0).append("\"");
		rtn.append(",\"Url\":\"").append("/project/images/icon_addzy.gif")
				.append("\"");
		rtn.append("}");

		rtn.append(",{");
		rtn.append("\"Type\":\"").append(1).append("\"");
		rtn.append(",\"Url\":\"").append("/project/images/icon_addxnzy.gif")
				.append("\"");
		rtn.append("}");

		return rtn;
	}

	/**
	 * Lists the project's resource pool (submitted and approved project-level assignments joined
	 * to users), with the assignment percent as Units, sorted by virtualres and then by name.
	 */
	private StringBuffer getResource(int searchparm, String templ)
			throws Exception {
		StringBuffer rtn = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		sb
				.append("select a.userid, b.username, a.assignmentpercent loadrate, b.virtualres from task_template_pj_assignment a, org_userinfo b where a.submitstatus=1 and a.approvalstatus=1 and a.projectid=");
		sb.append(searchparm).append(" and b.userid=a.userid");
		sb.append(" order by b.virtualres, b.username , a.modifydate ");
		Vector vt = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vt.iterator(); it.hasNext();) {
			Hashtable rows = (Hashtable) it.next();

			if (rtn.length() > 0) {
				rtn.append(",");
			}
			rtn.append("{\"Id\":\"").append(rows.get("USERID").toString())
					.append("\"");
			rtn.append(",\"Name\":\"").append(rows.get("USERNAME").toString())
					.append("\"");
			rtn.append(",\"Units\":\"").append(rows.get("LOADRATE").toString())
					.append("\"");
			rtn.append(",\"IconType\":\"").append(
					rows.get("VIRTUALRES").toString())
					.append("\"");
			rtn.append("}");
		}
		return rtn;
	}

	/**
	 * Lists task assignments by task wbs id, with the load rate scaled to a percent (a stored 0.5
	 * becomes 50, a null becomes 0). As a side effect it fills assigntmp, which formatRes needs.
	 */
	private StringBuffer getAssignment(int searchparm, String templ)
			throws Exception {
		StringBuffer rtn = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		sb
				.append("select c.mspwbsid taskid, a.userid, b.username, nvl(a.loadrate,0)*100 loadrate from task_template_assignment a, org_userinfo b, task_template_info c where a.submitstatus=1 and a.approvalstatus=1 and a.projectid=");
		sb.append(searchparm).append(" and b.userid=a.userid");
		sb.append(" and c.taskid=a.taskid and c.projectid=a.projectid");
		if (templ.length() > 0) {
			sb.append(" and c.sequencekey like '").append(templ).append("%'");
		}
		sb.append(" order by c.mspwbsid, b.username");

		Vector vt = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vt.iterator(); it.hasNext();) {
			Hashtable rows = (Hashtable) it.next();

			if (rtn.length() > 0) {
				rtn.append(",");
			}
			rtn.append("{\"TaskId\":\"").append(rows.get("TASKID").toString())
					.append("\"");
			rtn.append(",\"ResourceId\":\"").append(rows.get("USERID").toString())
					.append("\"");
			rtn.append(",\"Units\":\"").append(rows.get("LOADRATE").toString())
					.append("\"}");

			assigntmp.put(rows.get("TASKID").toString() + "_"
					+ rows.get("USERID").toString(), rows.get("LOADRATE")
					.toString());
		}
		return rtn;
	}

	private Map<Integer, TaskInfoVO> getExistTasks(int projectid, String templ)
			throws Exception {
		// Resets the counters, so the maximum wbs id and the latest modify date are computed fresh
		// for this read.
		maxwbsid = 0;
		lastmodified = 0;
		Map<Integer, TaskInfoVO> map = new HashMap<Integer, TaskInfoVO>();

		StringBuffer sb = new StringBuffer();
		sb
				.append("select a.* from task_template_info a where a.delflag=0 and a.timesheetflag=0 and a.projectid=")
				.append(projectid);
		sb.append(" order by a.sequencekey");

		Vector vt = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vt.iterator(); it.hasNext();) {
			Hashtable rows = (Hashtable) it.next();

			TaskInfoVO vo = new TaskInfoVO();
			vo.taskID = Integer.parseInt(rows.get("TASKID").toString());
			vo.sequenceKey = rows.get("SEQUENCEKEY").toString();
			vo.mspWbsID = Integer.parseInt(rows.get("MSPWBSID").toString());

			if (vo.mspWbsID > maxwbsid) {
				maxwbsid = vo.mspWbsID;
			}

			vo.taskName = rows.get("TASKNAME").toString();
			vo.completePercent = TaskDateUtil.format(rows.get("COMPLETEPERCENT")
					.toString());
			vo.planStartDate = TaskDateUtil.convertStartDate(rows.get(
					"PLANSTARTDATE").toString());
			vo.planEndDate = TaskDateUtil.convertFinishDate(rows
					.get("PLANENDDATE").toString());
			vo.planDuration = TaskDateUtil.format(rows.get("PLANDURATION")
					.toString());
			vo.planWorkload = TaskDateUtil.format(rows.get("PLANWORKLOAD")
					.toString());
			vo.forecastStartDate = TaskDateUtil.convertStartDate(rows.get(
					"FORECASTSTARTDATE").toString());
			vo.forecastEndDate = TaskDateUtil.convertFinishDate(rows.get(
					"FORECASTENDDATE").toString());
			vo.forecastDuration = TaskDateUtil.format(rows.get(
					"FORECASTDURATION").toString());
			vo.forecastWorkload = TaskDateUtil.format(rows
					.get("FORECASTWORKLOAD").toString());
			vo.actualStartDate = TaskDateUtil.convertStartDate(rows.get(
					"ACTUALSTARTDATE").toString());
			vo.actualEndDate = TaskDateUtil.convertFinishDate(rows.get(
					"ACTUALENDDATE").toString());
			vo.wbsCode = rows.get("WBSCODE").toString();
			vo.parentTaskID = Long.parseLong(rows.get("PARENTTASKID")
					.toString());

			// Recorded before the template filter, so a dependency on a task outside the filtered
			// subtree still counts as existing.
			alltask.add(vo.mspWbsID);
			// With a prefix, only strict descendants of that sequence key are kept; the key's own
			// task is excluded.
			if (templ.length() > 0) {
				if (!vo.sequenceKey.startsWith(templ)
						|| vo.sequenceKey.equalsIgnoreCase(templ)) {
					continue;
				}
			}

			Date tmpdate = DateUtil
					.convertStringToDate(rows.get("MODIFYDATE").toString());
			// Tracks the newest modifydate among the kept tasks; a date that cannot be parsed
			// (null) is ignored.
			if (tmpdate != null && tmpdate.getTime() > lastmodified) {
				lastmodified = tmpdate.getTime();
			}

			map.put(vo.mspWbsID, vo);

			newsearchtasklist.add(vo);

		}
		return map;
	}

	/**
	 * Loads the stored assignments keyed "mspwbsid_userid"; mspid temporarily holds the task's wbs
	 * id, because the query aliases mspwbsid as taskid.
	 */
	private Map<String, TkAssignmentVO> getExistAssigns(int projectid,
			String templ) throws Exception {
		Map<String, TkAssignmentVO> map = new HashMap<String, TkAssignmentVO>();

		StringBuffer sb = new StringBuffer();
		sb
				.append("select a.assignmentid, c.mspwbsid taskid, a.userid, nvl(a.loadrate,0)*100 loadrate from task_template_assignment a, task_template_info c where a.submitstatus=1 and a.approvalstatus=1 and a.projectid=");
		sb.append(projectid);
		sb.append(" and c.taskid=a.taskid");
		if (templ.length() > 0) {
			sb
					.append(" and c.sequencekey like '").append(templ)
					.append("%'")
					. append(" and c.sequencekey <> '")
					.append(templ)
					.append("'");
		}

		Vector vt = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vt.iterator(); it.hasNext();) {
			Hashtable rows = (Hashtable) it.next();

			TkAssignmentVO vo = new TkAssignmentVO();
			vo.assignmentid = Long.parseLong(rows.get("ASSIGNMENTID").toString());
			vo.mspid = Integer.parseInt(rows.get("TASKID").toString());
			vo.userid = Integer.parseInt(rows.get("USERID").toString());
			vo.loadrate = Double.parseDouble(rows.get("LOADRATE").toString());

			map.put(vo.mspid + "_" + vo.userid, vo);
		}
		return map;
	}

	/**
	 * Turns a comma list of user ids into "userid#percent" entries, the format getChildren parses
	 * back, using assigntmp and defaulting to 100. For example, "7,9" with 50 stored for "12_7"
	 * gives "7#50,9#100".
	 */
	private String formatRes(String mspwbsid, String resid) {
		if (resid.length() <= 0) {
			return resid;
		}

		StringBuffer rtn = new StringBuffer();
		String[] subids = resid.split(",");
		for (int k = 0; k < subids.length; k++) {
			String resid0 = subids[k];
			String loadrate = assigntmp.get(mspwbsid + "_" + resid0);
			if (loadrate == null || loadrate.length() <= 0) {
				loadrate = "100";
			}
			if (rtn.length() > 0) {
				rtn.append(",");
			}
			rtn.append(resid0).append("#").append(loadrate);
		}
		return rtn.toString();
	}

	/**
	 * Per-task caches of comma-joined user ids and user names, keyed by database task id as a
	 * string; they are filled once and kept for the life of the instance.
	 */
	private HashMap taskres = null;
	private HashMap taskresname = null;

	/**
	 * Groups assignment rows, ordered by task id, into one comma list per task; each list is
	 * stored when the task id changes, and the last one after the loop. It relies on getResid
	 * having already created taskres.
	 */
	private void getTaskRes(int searchparm) throws Exception {
		int oldtaskid = -1;
		StringBuffer sb = new StringBuffer();
		StringBuffer sbname = new StringBuffer();
		Vector vtjj = dbm
				.executeQueryVector3("select a.taskid, b.userid, b.username from task_template_assignment a, org_userinfo b where b.userid=a.userid and a.taskid is not null and a.projectid="
						+ searchparm + " order by a.taskid, b.username");
		for (Iterator it = vtjj.iterator(); it.hasNext();) {
			Hashtable rowss = (Hashtable) it.next();
			int thistaskid = Integer.parseInt(rowss.get("TASKID").toString());
			// The first row only starts a group; every later change of task id stores the finished
			// group and starts a new one.
			if (oldtaskid == -1) {
				oldtaskid = thistaskid;
			} else if (oldtaskid != thistaskid) {
				if (taskres == null) {
					taskres = new HashMap();
				}
				if (taskresname == null) {
					taskresname = new HashMap();
				}
				taskres.put(String.valueOf(oldtaskid), sb.toString());
				taskresname.put(String.valueOf(oldtaskid), sbname.toString());
				sb = new StringBuffer();
				sbname = new StringBuffer();
				oldtaskid = thistaskid;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(rowss.get("USERID").toString());

			if (sbname.length() > 0) {
				sbname.append(",");
			}
			sbname.append(rowss.get("USERNAME").toString());
		}
		if (oldtaskid != -1) {
			taskres.put(String.valueOf(oldtaskid), sb.toString());
			taskresname.put(String.valueOf(oldtaskid), sbname.toString());
		}
	}

	/**
	 * Returns the comma-joined user ids assigned to a database task id, or an empty string when
	 * there are none; the cache is loaded on the first call only, because taskres is non-null
	 * afterwards.
	 */
	private String getResid(int searchparm, String taskid) throws Exception {
		if (taskresname == null) {
			taskresname = new HashMap();
		}

		if (taskres == null) {
			taskres = new HashMap();
			getTaskRes(searchparm);
		}

		Object oj = taskres.get(taskid);
		if (oj == null) {
			return "";
		}
		return (String) oj;
	}

	/**
	 * Loads the stored same-project relations keyed "preWbsId_postWbsId", the same key getChildren
	 * builds for posted dependencies; a prefix limits them to strict descendants, as in
	 * getExistAssigns.
	 */
	private Map<String, TkRelationVO> getExistLinks(int projectid, String templ)
			throws Exception {
		Map<String, TkRelationVO> map = new HashMap<String, TkRelationVO>();

		StringBuffer sb = new StringBuffer();
		sb
				.append("select a.taskrelationid, a.PRETASKID, a.posttaskid, a.taskrelation reltype, a.bufferdays from task_template_relation a where a.relatetype=0 and a.preprojectid=");
		sb.append(projectid).append(
				" and a.postprojectid=a.preprojectid ");
		if (templ.length() > 0) {
			sb
					.append(" and exists(select b.taskid from task_template_info b where b.delflag=0 and b.timesheetflag=0 and b.projectid=")
					.append(projectid)
					.append(" and b.mspwbsid=a.posttaskid and b.sequencekey like '")
					.append(templ).append("%'")
					.append(" and b.sequencekey <> '")
					.append(templ)
					.append("'")
					.append(")");
		}
		Vector vt = dbm.executeQueryVector3(sb.toString());
		for (Iterator it = vt.iterator(); it.hasNext();) {
			Hashtable rows = (Hashtable) it.next();

			TkRelationVO vo = new TkRelationVO();
			vo.taskrelationid = Long.parseLong(rows.get("TASKRELATIONID").toString());
			vo.pretaskid = Integer.parseInt(rows.get("PRETASKID").toString());
			vo.posttaskid = Integer.parseInt(rows.get("POSTTASKID").toString());
			vo.taskrelation = rows.get("RELTYPE").toString();
			vo.bufferdays = Double.parseDouble(rows.get("BUFFERDAYS").toString());

			map.put(vo.pretaskid + "_" + vo.posttaskid, vo);
		}
		return map;
	}

	/**
	 * Returns the parent id recorded for a depth, or -1 when none has been recorded yet.
	 */
	private int getParentTaskid(HashMap taskparent, int level) {
		int rtn = -1;
		if (taskparent.get(level) != null) {
			rtn = Integer.parseInt(taskparent.get(level).toString());
		}
		return rtn;
	}

	/**
	 * Renders one task row as a JSON object whose field names match those getChildren reads back.
	 * When parentflag is false, the object is left open with "children":[ for getTaskList to
	 * close.
	 */
	private StringBuffer getTaskInfo(int tid, Hashtable rows,
			boolean parentflag, String resid, String tasklink) {
		StringBuffer rtn = new StringBuffer();

		// Packs status, indicator, file count and workstat into one string as four brace-wrapped
		// values.
		rtn.append("{\"IndicateLight\":\"{").append(rows.get("TASKSTATUS"))
				.append("}").append("{").append(rows.get("INDICATOR"))
				.append("}").append("{").append(rows.get("FILENUM")).append(
						"}").append("{").append(rows.get("WORKSTAT")).append(
						"}\"");
		// Tasks are identified to the client by mspwbsid, which comes back as the numeric Id that
		// getWBSID accepts.
		rtn.append(",\"Id\":\"").append(rows.get("MSPWBSID").toString())
				.append("\"");
		// parentflag from getTaskList means "no children were read", so it is written directly as
		// leaf.
		rtn.append(",\"leaf\":").append(parentflag);
		// Double quotes become apostrophes so that the name cannot end the JSON string early.
		rtn.append(",\"Name\":\"").append(
				rows.get("TASKNAME").toString().replace('"', '\'')).append(
				"\"");
		rtn
				.append(",\"PercentDone\":\"")
				.append(
						TaskDateUtil.format(rows.get("COMPLETEPERCENT")
								.toString()) * 100).append("\"");
		rtn.append(",\"StartDate\":\"").append(
				TaskDateUtil.convertToJsonDate(rows.get("PLANSTARTDATE")
						.toString())).append("\"");
		// A zero-duration milestone's end uses the same conversion as its start; other tasks use
		// the finish-date conversion.
		if (rows.get("PLANDURATION").toString().equals("0")) {
			rtn.append(",\"EndDate\":\"").append(
					TaskDateUtil.convertToJsonDate(rows.get("PLANENDDATE")
							.toString())).append("\"");
		} else {
			rtn
					.append(",\"EndDate\":\"")
					.append(
							TaskDateUtil.convertToJsonFinishDate(rows.get(
									"PLANENDDATE").toString())).append("\"");
		}
		rtn.append(",\"Duration\":\"").append(
				TaskDateUtil.convertToJsonDuration(rows.get("PLANDURATION")
						.toString())).append("\"");
		rtn.append(",\"DurationUnit\":\"d\"");
		rtn.append(",\"WorkLoad\":\"").append(
				TaskDateUtil.convertToJsonWorkload(rows.get("PLANWORKLOAD")
						.toString())).append("\"");
		rtn.append(",\"BaselineStartDate\":\"").append(
				TaskDateUtil.convertToJsonDate(rows.get("FORECASTSTARTDATE")
						.toString())).append("\"");
		// compared is false after getTaskInfos, so there the baseline end always uses the plain
		// date conversion.
		if (compared) {
			if (rows.get("FORECASTDURATION").toString().equals("0")) {
				rtn.append(",\"BaselineEndDate\":\"").append(
						TaskDateUtil.convertToJsonDate(rows.get(
								"FORECASTENDDATE").toString())).append("\"");
			} else {
				rtn.append(",\"BaselineEndDate\":\"").append(
						TaskDateUtil.convertToJsonFinishDate(rows.get(
								"FORECASTENDDATE").toString())).append("\"");
			}
		} else {
			rtn.append(",\"BaselineEndDate\":\"").append(
					TaskDateUtil.convertToJsonDate(rows.get("FORECASTENDDATE")
							.toString())).append("\"");
		}
		rtn.append(",\"BaselineDuration\":\"").append(
				TaskDateUtil.convertToJsonDuration(rows.get("FORECASTDURATION")
						.toString())).append("\"");
		rtn.append(",\"BaselineWorkLoad\":\"").append(
				TaskDateUtil.convertToJsonWorkload(rows.get("FORECASTWORKLOAD")
						.toString())).append("\"");
		rtn.append(",\"DependencyTask\":\"").append(tasklink).append("\"");

		rtn.append(",\"ResIds\":\"").append(resid).append("\"");
		rtn.append(",\"Option2\":\"").append(rows.get("OPTION2").toString())
				.append("\"");

		// Only a KEYTASK value of "1" counts as a key task; the flag is recorded for getLink.
		boolean keytask = "1".equals(rows.get("KEYTASK").toString());
		rtn.append(",\"KeyTask\":").append(keytask);
		keytaskMap.put(rows.get("MSPWBSID").toString(), keytask);

		if (parentflag) {
			rtn.append("}");
		} else {
			rtn.append(",\"expanded\":true");
			rtn.append(",\"children\":[");
		}
		return rtn;
	}
}
