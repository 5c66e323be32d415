/*
 * Dispatches task and work-breakdown requests by action name to import, check-in/out, tree and
 * Gantt rendering, characteristic editing, assignment and comparison operations. Each branch reads
 * its parameters from the request's data map, calls a DAO or helper class with the inherited dbm
 * connection, and returns a fresh HashMap as the response data, usually under a key such as "ret",
 * "json" or "xmlStr". Any exception thrown inside a branch is caught once at the end of service,
 * logged, and turned into a failure flag carrying the exception message. The private helpers
 * getPptype and getCtlstat add keys to the caller's map, and taskMsg sends a task notification
 * before the caller's SQL batch runs.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessObjStatFlag;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.linkalm.LifeCycleLinkAdapter;
import com.galnevia.linkalm.LifeCycleLinkFactory;
import com.galnevia.process.mywork.dao.MyworkDAO;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.task.bean.TaskXML;
import com.galnevia.process.wbs.task.dao.CompareGamttDAO;
import com.galnevia.process.wbs.task.dao.MSPDAO;
import com.galnevia.process.wbs.task.dao.ResqTaskDAO;
import com.galnevia.process.wbs.task.dao.TaskManageDAO;
import com.galnevia.process.wbs.task.dao.VPWBSDao;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.process.wbs.task.vo.TaskForcastVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;
import com.galnevia.process.wbs.task.vo.WBSCompareItem;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 任务相关操作实现类
 */
public class TaskManageService extends AbstractService {
	// 日志句柄
	private static ILogger log = LoggerManager.getInstance().create("FrameService");

	/**
	 * Exactly one branch runs, chosen by comparing actionName against fixed strings; an
	 * unrecognised action, and updateTaskStatus, fall through to the final return with empty data
	 * and no fail flag.
	 */
	public CommandResponse service(final Command command) throws CommandException {
		final CommandRequest pRequest = (CommandRequest) command;
		final CommandResponse out = new CommandResponse();
		// This parse sits before the try block, so a missing or non-numeric user ID escapes
		// service as an unchecked exception instead of becoming a fail flag on the response.
		final int userId = Integer.parseInt(pRequest.getUserInfo().getUserID());// 用户ID，都要用。
		final String actionName = pRequest.getActionName();
		final HashMap altDAta = pRequest.getData();
		try {
			// A new DAO is created on every call; it holds no connection of its own and is always
			// given this.dbm.
			final TaskManageDAO manageDao = new TaskManageDAO();
			if (actionName.equals("import4Project")) {
				final InputStream inputStream = (InputStream) altDAta.get("inputStream");
				final String fileName = (String) altDAta.get("fileName");
				final String projectId = (String) altDAta.get("projectid");
				final String taskId = (String) altDAta.get("taskid");
				final String msg = null;
				List ret;

				// An absent or empty taskid imports the whole file into the project; otherwise it
				// is imported beneath that task, whose numeric id is parsed here.
				if (taskId != null && taskId.length() > 0) {
					ret = MPXJFunc.import4ProjectTask(this.dbm, inputStream, fileName, projectId, userId,
							Integer.parseInt(taskId));
				} else {
					ret = MPXJFunc.import4Project(this.dbm, inputStream, fileName, projectId, userId);
				}
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;
			} else if (actionName.equals("import4ProjectNew")) {
				final InputStream inputStream = (InputStream) altDAta.get("inputStream");
				final String fileName = (String) altDAta.get("fileName");
				final String projectId = (String) altDAta.get("projectid");
				final String taskId = (String) altDAta.get("taskid");
				// Boolean.valueOf treats a missing idIsReal as false, but isTemplate is required:
				// a missing value makes Integer.valueOf throw and the request fails.
				final boolean idIsReal = Boolean.valueOf((String) altDAta.get("idIsReal")).booleanValue();
				final int isTemplate = Integer.valueOf((String) altDAta.get("isTemplate")).intValue();
				List ret = null;

				// With isTemplate 1 the same import functions are pointed at the three template
				// tables passed as arguments instead of the live task tables.
				if (isTemplate == 1) { // 导入到模板
					// The literal text "null" counts as no task as well as null or empty, so the
					// file is then imported at project level.
					if (taskId != null && !taskId.equals("null") && taskId.length() > 0) { // 如果不为空，则导入到指定的节点
						final String pos = (String) altDAta.get("POS");
						final String template_taskId = taskId;
						final int intTaskID = Integer.valueOf(taskId).intValue();
						// POS null or "0" imports under the chosen node itself; "1" and "2" pick
						// the Down and Up variants, which receive the node's parent. Any other POS
						// value leaves ret null, and "ret" is returned as null.
						if (pos != null && !pos.equals("0")) {
							if (pos.equals("1")) {
								// Here taskId is an mspwbsid within the project, not a taskid; the
								// query finds the parent of the non-deleted, non-timesheet row
								// carrying that mspwbsid.
								final int pptaskId = this.dbm
										.executeQueryInt("select parenttaskid from task_template_info where delflag=0 and timesheetflag=0 and projectid="
												+ Integer.parseInt(projectId) + " and mspwbsid=" + intTaskID);
								ret = MPXJFuncNew.import4ProjectTaskDown(this.dbm, inputStream, fileName, projectId,
										userId, pptaskId, taskId, 1, "task_template", "task_template_info",
										"task_template_relation", "");
							} else if (pos.equals("2")) {
								final int pptaskId = this.dbm
										.executeQueryInt("select parenttaskid from task_template_info where delflag=0 and timesheetflag=0 and projectid="
												+ Integer.parseInt(projectId) + " and mspwbsid=" + intTaskID);
								ret = MPXJFuncNew.import4ProjectTaskUp(this.dbm, inputStream, fileName, projectId,
										userId, pptaskId, taskId, 1, "task_template", "task_template_info",
										"task_template_relation", "");
							}
						} else {
							// Converts the mspwbsid into the template row's own taskid, because
							// import4ProjectTask takes a real task id; in the template branch
							// idIsReal is never consulted.
							final int task_realId = this.dbm
									.executeQueryInt("select taskid from task_template_info where delflag=0 and timesheetflag=0 and projectid="
											+ Integer.parseInt(projectId) + " and mspwbsid=" + Integer.parseInt(template_taskId));
							ret = MPXJFuncNew.import4ProjectTask(this.dbm, inputStream, fileName, projectId, userId,
									task_realId, 1, "task_template", "task_template_info", "task_template_relation", "");
						}
					} else {
						ret = MPXJFuncNew.import4Project(this.dbm, inputStream, fileName, projectId, userId, 1,
								"task_template", "task_template_info", "task_template_relation", "");
					}
				} else {
					if (taskId != null && !taskId.equals("null") && taskId.length() > 0) { // 如果不为空，则导入到指定的节点
						final String pos = (String) altDAta.get("POS");
						if (pos != null && !pos.equals("0")) {
							if (pos.equals("1")) {
								// Same parent lookup as the template case, against tk_baseinfo;
								// both the Down and Up calls also pass the original taskId string.
								final int pptaskId = this.dbm
										.executeQueryInt("select parenttaskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="
												+ Integer.parseInt(projectId) + " and mspwbsid=" + Integer.parseInt(taskId));
								ret = MPXJFuncNew.import4ProjectTaskDown(this.dbm, inputStream, fileName, projectId,
										userId, pptaskId, taskId);
							} else if (pos.equals("2")) {
								final int pptaskId = this.dbm
										.executeQueryInt("select parenttaskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="
												+ Integer.parseInt(projectId) + " and mspwbsid=" + Integer.parseInt(taskId));
								ret = MPXJFuncNew.import4ProjectTaskUp(this.dbm, inputStream, fileName, projectId,
										userId, pptaskId, taskId);
							}
						} else {
							int task_realId;
							// When idIsReal is true the taskid parameter already is a tk_baseinfo
							// taskid; otherwise it is treated as an mspwbsid and translated by the
							// query below.
							if (idIsReal == true) {
								task_realId = Integer.parseInt(taskId);
							} else {
								task_realId = this.dbm
										.executeQueryInt("select taskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid="
												+ Integer.parseInt(projectId) + " and mspwbsid=" + Integer.parseInt(taskId));
							}
							ret = MPXJFuncNew.import4ProjectTask(this.dbm, inputStream, fileName, projectId, userId,
									task_realId);
						}
					} else {
						ret = MPXJFuncNew.import4Project(this.dbm, inputStream, fileName, projectId, userId);
					}
				}
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;
			} else if (actionName.equals("checkIn")) {
				// checkIn, checkOut and getCheckFlag each pass the project and the session user to
				// VPWBSFunc and return its string result unchanged as "ret".
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final String xml = (String) altDAta.get("xml");
				final String ret = new VPWBSFunc().checkIn(this.dbm, projectId, userId);
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;

			} else if (actionName.equals("checkOut")) {
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final String xml = (String) altDAta.get("xml");
				final String ret = new VPWBSFunc().checkOut(this.dbm, projectId, userId);
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;

			} else if (actionName.equals("getCheckFlag")) {
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final String xml = (String) altDAta.get("xml");
				final String ret = new VPWBSFunc().getCheckFlag(this.dbm, projectId, userId);
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;
			}
			// setTaskInfo
			else if (actionName.equals("setTaskInfo")) {
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final String xml = (String) altDAta.get("xml");
				// The save runs first; the WBS indicator below is republished only if it returns,
				// so a failed save skips publishing and the request fails.
				final String ret = new VPWBSFunc().setTaskInfo(this.dbm, projectId, userId, xml);

				// 发布项目指标
				final ProjectIndicator pi = new ProjectIndicator(this.dbm);
				pi.publish(projectId, ProjectIndicator.TYPE_WBS);

				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;
			} else if (actionName.equals("setDefTaskInfo")) {
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final String xml = (String) altDAta.get("xml");
				// Same sequence as setTaskInfo but through setDefTaskInfo, again followed by
				// republishing the WBS indicator.
				final String ret = new VPWBSFunc().setDefTaskInfo(this.dbm, projectId, userId, xml);

				// 发布项目指标
				final ProjectIndicator pi = new ProjectIndicator(this.dbm);
				pi.publish(projectId, ProjectIndicator.TYPE_WBS);

				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;

			} else if (actionName.equals("getTaskJsons")) {
				final int taskId = Integer.parseInt((String) altDAta.get("taskID"));
				// The relation type is taken from the "mspID" parameter, and taskID, mspID and
				// projectID must all be numeric or the request fails.
				final int RelType = Integer.parseInt((String) altDAta.get("mspID"));
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final String ret = new VPWBSDao().getTasksJson(this.dbm, taskId, RelType, projectId);
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;
			} else if (actionName.equals("updatePreTasks")) {// 更新前序任务
				final int taskId = Integer.parseInt((String) altDAta.get("taskID"));
				// The second argument to updatePreTasks is parsed from the "projectid" parameter;
				// preTasks is passed through as the list the client sent.
				final int mspId = Integer.parseInt((String) altDAta.get("projectid"));
				final List preTasks = (List) altDAta.get("preTasks");
				final int[] ret = new VPWBSDao().updatePreTasks(this.dbm, taskId, mspId, preTasks);
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				out.setRetMsg("修改成功");
				return out;

			}
			// refreshTaskInfo
			else if (actionName.equals("refreshTaskInfo")) {
				// The "taskID" parameter is what reaches refreshTaskInfo, held here in a variable
				// named projectId.
				final int projectId = Integer.parseInt((String) altDAta.get("taskID"));
				final String ret = new VPWBSFunc().refreshTaskInfo(this.dbm, projectId);
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;
			}
			else if (actionName.equals("showcol")) {
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final String xml = (String) altDAta.get("xml");
				final String ret = new VPWBSFunc().setShowCol(this.dbm, projectId, userId, xml);
				final HashMap map = new HashMap();
				map.put("ret", ret);
				out.setData(map);
				return out;
			}

			// 用来显示前序任务的工作,没有其他，直接DAO操作即可
			else if (actionName.equals("getPreTasks")) {
				final int taskId = Integer.parseInt((String) altDAta.get("taskID"));
				// After the predecessor list, getPptype adds "pptype" and getCtlstat adds
				// "ctlstat" to the same map, so the client receives the list together with both
				// status values.
				final List preTasks = new VPWBSDao().getPreTasks(this.dbm, taskId);
				final HashMap map = new HashMap();
				map.put("preTasks", preTasks);
				this.getPptype(taskId, map);// 获得当前状态

				// 设置保护状态用
				this.getCtlstat(taskId, map);
				out.setData(map);
				out.setRetMsg("成功查询" + preTasks.size() + "条记录");
				return out;
			} else if (actionName.equals("getTkTimephasedDataVers")) {
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				// Versions come from the taskver column of tk_timephaseddata_his for this project;
				// the count in the message is the size of the returned list.
				final List vers = new VPWBSDao().getVers(this.dbm, projectId, "taskver", "tk_timephaseddata_his", false);
				final HashMap map = new HashMap();
				map.put("vers", vers);
				out.setData(map);
				out.setRetMsg("成功查询" + vers.size() + "条记录");
				return out;
			} else if (actionName.equals("initTask")) {
				final int taskId = Integer.parseInt((String) altDAta.get("taskID"));
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final TaskInfoVO taskInfo = manageDao.getTaskInfo(this.dbm, taskId, projectId);
				final HashMap map = new HashMap();
				map.put("taskInfo", taskInfo);
				// getPptype looks up the project through the task itself, so the pptype added here
				// does not depend on the projectID parameter.
				this.getPptype(taskId, map);// 获得当前状态
				out.setData(map);
				out.setRetMsg("任务信息添加成功");
				return out;
			}
			else if (actionName.equals("initTaskTreeGanter")) {
				// Every parameter of this branch is read through toString, so each key must be
				// present; a missing one throws and the request fails.
				final long projectId = Long.parseLong(altDAta.get("projectID").toString());
				final String taskver = altDAta.get("taskver").toString();
				final String taskType = altDAta.get("taskType").toString();
				final String taskDate = altDAta.get("taskDate").toString();
				final String resource = altDAta.get("resource").toString();
				final String startdate = altDAta.get("startdate").toString();
				final String enddate = altDAta.get("enddate").toString();
				final String newtaskType = altDAta.get("newtaskType").toString();
				final String userID2 = altDAta.get("userID").toString();
				final ProjectVO projectvo = manageDao.getProjectName(this.dbm, projectId);
				final String projectname = projectvo.projectname;

				// flag may be absent; the cast then passes null on to getTaskList.
				final ArrayList taskList = manageDao.getTaskList(this.dbm, projectId, (String) altDAta.get("flag"));
				final TaskXML x = new TaskXML();
				final VPWBSFunc func = new VPWBSFunc();
				String xmlStr = "";
				String taskFlag = "0";
				String timesheetflag = "";
				// All three filters at "0" and newtaskType "-100" mean no filter; anything else
				// first builds a timesheetflag condition through func.condition, passes it to the
				// XML builder and sets conditionFlag to "1".
				if (taskType.equals("0") && taskDate.equals("0") && resource.equals("0")
						&& newtaskType.equals("-100"))
					xmlStr = func.initTaskTreeGanter(this.dbm, projectId, taskver, userId,
							String.valueOf(getDisplayFlag()));
				else {
					timesheetflag = func.condition(this.dbm, taskType, taskDate, resource, String
							.valueOf(projectId), userID2, startdate, enddate, newtaskType);
					xmlStr = func.initTaskTreeGanter(this.dbm, projectId, taskver, userId,
							String.valueOf(getDisplayFlag()), timesheetflag);
					taskFlag = "1";
				}

				ArrayList pjres = new ArrayList();
				final ResqTaskDAO restaskdao = new ResqTaskDAO();
				// The long project id is narrowed through its string form, so an id beyond int
				// range throws rather than wrapping.
				pjres = restaskdao.getPjAssignment(this.dbm, Integer.parseInt(String.valueOf(projectId)));
				// nvl turns a null checkoutflag or pptype into "0", so the client always gets a
				// string for both.
				final String checkoutflag = this.dbm
						.executeQueryString("select nvl(pb.checkoutflag,'0') from pj_baseinfo pb where pb.projectid="
								+ projectId);
				final String pptype = this.dbm
						.executeQueryString("select nvl(pb.pptype,'0') from pj_baseinfo pb where pb.projectid="
								+ projectId);
				// 检查
				AccessObjStatFlag statFlag = new AccessObjStatFlag();
				// The access check runs after the XML has been built; project type 1 is checked
				// against object 40201 and type 4 against 100201, while other types are not
				// checked. A flag of zero or less returns only the failure message, without the
				// built data.
				if (projectvo.type == 1) {
					if (statFlag.getObjFlag(this.dbm, String.valueOf(projectId), 40201) <= 0) {
						out.setRetMsg("该状态不允许访问，请联系系统管理员.");
						out.setFailFlag(true);
						return out;
					}
				} else if (projectvo.type == 4) {
					if (statFlag.getObjFlag(this.dbm, String.valueOf(projectId), 100201) <= 0) {
						out.setRetMsg("该状态不允许访问，请联系系统管理员.");
						out.setFailFlag(true);
						return out;
					}
				}
				// 工时填报记录数
				final String ress = "select count(*) from wk_Timesheet where projectid=" + projectId;
				final int simplecount = this.dbm.executeQueryInt(ress);

				final HashMap map = new HashMap();

				map.put("xmlStr", xmlStr);
				map.put("checkoutflag", checkoutflag);
				map.put("pptype", pptype);
				map.put("projectName", projectvo.projectname);
				// canCopy is true only when the project has no tasks for the given flag, for
				// example a project with no tasks yet.
				map.put("canCopy", taskList.size() == 0);
				map.put("typeID", String.valueOf(projectvo.type));
				map.put("pjres", pjres);
				map.put("conditionFlag", taskFlag);
				map.put("timesheetflag", String.valueOf(simplecount));
				map.put("parentProject", String.valueOf(projectvo.parentprojectid));
				out.setData(map);
				return out;
			} else if (actionName.equals("initTaskTree")) {
				final long projectId = Long.parseLong(altDAta.get("projectID").toString());

				final ProjectVO projectvo = manageDao.getProjectName(this.dbm, projectId);
				final String projectname = projectvo.projectname;
				final ArrayList taskList = manageDao.getTaskList(this.dbm, projectId, (String) altDAta.get("flag"));
				// Tasks, assignments and the parent map are fetched separately and combined by
				// TaskXML; getXMLData3 is then called on the same TaskXML instance after
				// getXMLData.
				final ArrayList assignList = new MSPDAO().getAssignmentList(this.dbm, projectId);
				final HashMap htParentID = manageDao.getTaskParentID(this.dbm, projectId);
				final TaskXML x = new TaskXML();
				final String xmlStr = x.getXMLData(taskList, assignList, htParentID, projectname);
				final String lystr = x.getXMLData3();

				final String checkoutflag = this.dbm
						.executeQueryString("select nvl(pb.checkoutflag,'0') from pj_baseinfo pb where pb.projectid="
								+ projectId);

				final HashMap map = new HashMap();
				map.put("xmlStr", xmlStr);
				map.put("checkoutflag", checkoutflag);
				map.put("canCopy", taskList.size() == 0);
				map.put("xmlList", lystr);
				map.put("projectName", projectvo.projectname);
				map.put("typeID", String.valueOf(projectvo.type));
				map.put("parentProject", String.valueOf(projectvo.parentprojectid));
				out.setData(map);
				return out;
			} else if (actionName.equals("initTaskGunter")) {
				final long projectId = Long.parseLong(altDAta.get("projectID").toString());
				// The Gantt XML uses the task list overload without a flag, and getXMLData2 also
				// receives dbm and the project id.
				final ArrayList taskList = manageDao.getTaskList(this.dbm, projectId);
				final TaskXML x = new TaskXML();
				final String xmlGunter = x.getXMLData2(this.dbm, taskList, projectId);

				final HashMap map = new HashMap();
				map.put("xmlGunter", xmlGunter);
				out.setData(map);
				return out;
			} else if (actionName.equals("initTaskInfo")) {
				final int taskId = Integer.parseInt(altDAta.get("taskID").toString());
				final int projectId = Integer.parseInt(altDAta.get("projectID").toString());
				final TaskInfoVO taskInfo = manageDao.getTaskInfo(this.dbm, taskId, projectId);
				final String tableName = "tk_taskcharac";// 特征表名
				// The WHERE fragment ends with "characid=", leaving getTrait to append each
				// characteristic id.
				final String where = "where taskID=" + taskId + " and characid=";// 特征表WHERE条件
				final List characList = new CharacDAO().getTrait(this.dbm, "TK", taskId, tableName, where);
				// 获取指定任务的assign日期
				final MyworkDAO mwDao = new MyworkDAO(this.dbm);
				Date assignstartdate = null;
				Date assignenddate = null;
				// The assignment dates reach the response through mwDao.ssstartdate and ssenddate,
				// read further down, not through the two local variables passed here.
				mwDao.getTaskAssignDate(userId, projectId, taskId, assignstartdate, assignenddate);

				// 为给任务基本信息中判断与自己是否相关，检查方式为计划量及实际量是否可以修改
				final Hashtable projectInfo = this.dbm
						.executeQueryHashtable("select TRACKTYPE,checkoutflag,CHECKOUTUSERID,effortmode,timesheetmode from pj_baseinfo where projectid='"
								+ projectId + "'");
				if (projectInfo.get("TIMESHEETMODE") != null && !projectInfo.get("TIMESHEETMODE").equals("")) {
					taskInfo.timesheetMode = Integer.parseInt((String) projectInfo.get("TIMESHEETMODE"));
				}
				if (projectInfo.get("EFFORTMODE") != null && !projectInfo.get("EFFORTMODE").equals("")) {
					taskInfo.effortMode = Integer.parseInt((String) projectInfo.get("EFFORTMODE"));
				}
				// Checkoutflag 0 means this user may edit. Project not checked out ("0") gives 1;
				// checked out by this user gives 0; checked out by someone else, or no flag, gives
				// 1. Example: CHECKOUTFLAG "1", CHECKOUTUSERID "17" and user 17 gives 0. A set
				// flag with no CHECKOUTUSERID makes parseInt throw.
				if (projectInfo.get("CHECKOUTFLAG") != null && !projectInfo.get("CHECKOUTFLAG").equals("")) {
					if (projectInfo.get("CHECKOUTFLAG").equals("0")) {
						taskInfo.setCheckoutflag(1);
					} else if (userId == Integer.parseInt((String) projectInfo.get("CHECKOUTUSERID"))) {
						taskInfo.setCheckoutflag(0);
					} else {
						taskInfo.setCheckoutflag(1);
					}
				} else {
					taskInfo.setCheckoutflag(1);
				}
				if (projectInfo.get("TRACKTYPE") != null && !projectInfo.get("TRACKTYPE").equals("")) {
					taskInfo.tracktype = Integer.parseInt((String) projectInfo.get("TRACKTYPE"));
				}

				final HashMap map = new HashMap();
				final TaskForcastVO tfor = new ResqTaskDAO().getTaskForcast(this.dbm, String.valueOf(taskId),
						String.valueOf(projectId));
				map.put("tracktype", (String) projectInfo.get("TRACKTYPE"));
				map.put("tfor", tfor);
				map.put("taskInfo", taskInfo);
				map.put("characList", characList);
				map.put("assignstartdate", mwDao.ssstartdate);
				map.put("assignenddate", mwDao.ssenddate);
				// 任务分配的预算工时合计（小时）
				final String strswb = "select sum(ta.workinbudget)/60 swb from tk_assignment ta where ta.taskid="
						+ taskId;
				final String swb = this.dbm.executeQueryString(strswb);
				map.put("swb", swb);
				this.getPptype(taskId, map);// 获得当前状态
				out.setData(map);
				return out;

			} else if (actionName.equals("taskCharac")) {
				final int taskId = Integer.parseInt((String) altDAta.get("taskID"));
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				String completePercent = (String) altDAta.get("completePercent");
				// A missing or empty percentage counts as 0, then becomes a ratio; for example
				// "75" is stored as "0.75".
				if (completePercent == null || completePercent.equals("")) {
					completePercent = "0";
				}
				final String completeratio = String.valueOf((Double.parseDouble(completePercent)) / 100);
				final String actualstartdate = (String) altDAta.get("actualStartDate");
				final String actualenddate = (String) altDAta.get("actualEndDate");
				final String actualduration = (String) altDAta.get("actualDuration");
				final String planstartdate = (String) altDAta.get("planStartDate");
				final String planenddate = (String) altDAta.get("planEndDate");
				final String planWorkload = (String) altDAta.get("planWorkload");
				final String planDuration = (String) altDAta.get("planDuration");
				final String hoursofday = (String) altDAta.get("hoursofday");

				final String taskinfo = (String) altDAta.get("remark");
				final ArrayList characList = (ArrayList) altDAta.get("characList");
				final List sqlList = new ArrayList();
				// Characteristic rows are inserted when the task has none yet and updated
				// otherwise; the statements are only collected here and run in a single batch at
				// the end.
				if (manageDao.getCharacNumber(this.dbm, taskId, projectId) == 0) { // 增加任务特征
					final List temp = manageDao.addTaskCharac(this.dbm, characList);
					sqlList.addAll(temp);
				} else { // 修改任务特征
					sqlList.addAll(manageDao.changeTaskCharac(this.dbm, characList));
				}

				// 为给任务基本信息中判断与自己是否相关，检查方式为计划量及实际量是否可以修改
				final Hashtable projectInfo = this.dbm
						.executeQueryHashtable("select pptype,TRACKTYPE,checkoutflag,CHECKOUTUSERID,effortmode,timesheetmode from pj_baseinfo where projectid='"
								+ projectId + "'");
				int timeStatus = 0;
				int effort = 0;
				int track = 0;
				int pptype = 0;

				if (projectInfo.get("TIMESHEETMODE") != null && !projectInfo.get("TIMESHEETMODE").equals("")) {
					timeStatus = Integer.parseInt((String) projectInfo.get("TIMESHEETMODE"));
				}
				if (projectInfo.get("EFFORTMODE") != null && !projectInfo.get("EFFORTMODE").equals("")) {
					effort = Integer.parseInt((String) projectInfo.get("EFFORTMODE"));
				}
				if (projectInfo.get("TRACKTYPE") != null && !projectInfo.get("TRACKTYPE").equals("")) {
					track = Integer.parseInt((String) projectInfo.get("TRACKTYPE"));
				}
				if (projectInfo.get("PPTYPE") != null && !projectInfo.get("PPTYPE").equals("")) {
					pptype = Integer.parseInt((String) projectInfo.get("PPTYPE"));
				}
				// 取得当前任务的基本信息
				final TaskInfoVO vo = manageDao.getTaskInfo(this.dbm, taskId, projectId);
				// Execution data is written only when pptype is 0, the project's track type is 2,
				// and the task's metatype is 1 or 3; in every other case only characteristics and
				// the description are saved.
				if (pptype == 0 && (track == 2)) {
					if ((vo.metatype == 1) || (vo.metatype == 3)) {
						// 实时跟踪,可以录入实际执行情况
						String sql = "update tk_baseinfo set completepercent='" + completeratio + "',actualstartdate="
								+ DateUtil.convertDate(actualstartdate) + ",actualenddate="
								+ DateUtil.convertDate(actualenddate);
						if (actualduration != null) {
							// Duration arrives in days and is stored as days times hours per day
							// times 60; for example 2 days at 8 hours is 960. hoursofday must be
							// present whenever actualDuration is.
							double d = Double.parseDouble(actualduration);
							double p = Double.parseDouble(hoursofday);
							sql += ",actualDuration=" + d * p * 60;
						}
						// 计划开始时间
						if (planstartdate != null) {
							sql += ",planStartDate=" + DateUtil.convertDate(planstartdate);
						}
						if (planenddate != null) {
							sql += ",planEndDate=" + DateUtil.convertDate(planenddate);
						}
						if (planWorkload != null) {
							// Workload arrives in hours and is stored times 60; for example 1.5
							// becomes 90.
							sql += ",planWorkload=" + Double.parseDouble(planWorkload) * 60;
						}
						if (planDuration != null) {
							// Planned duration uses the same conversion as actual duration, so
							// hoursofday is required here too.
							sql += ",planDuration=" + Double.parseDouble(planDuration) * Double.parseDouble(hoursofday)
									* 60;
						}
						// The projectid and taskid conditions limit the update to this single task
						// row.
						sql += " where projectid='" + projectId + "' and taskid='" + taskId + "'";
						sqlList.add(sql);
					}
				}
				// 更新任务描述（单引号转义）
				if (taskinfo != null) {
					// Single quotes are doubled so the text stays inside the SQL literal; for
					// example O'Neil is written as O''Neil.
					final String taskdescription = "update tk_baseinfo set description='"
							+ taskinfo.replace("'", "''") + "' where projectid='"
							+ projectId + "' and taskid='" + taskId + "'";
					sqlList.add(taskdescription);
				}

				// taskMsg runs before the batch, so it reads the task's name and metatype as
				// stored before this save, and its notification has already been sent if the batch
				// then throws.
				this.taskMsg(this.dbm, taskId, projectId, actualstartdate, planstartdate, sqlList);
				// All collected characteristic, tracking and description statements run together
				// in one executeBatch call.
				this.dbm.executeBatch(sqlList);
				out.setRetMsg("修改成功");
				return out;
			}
			else if (actionName.equals("getTaskAssignment")) { // 获得任务的资源分配
				final int taskId = Integer.parseInt(altDAta.get("taskID").toString());
				// The project is derived from the task, so the request needs only taskID.
				final int projectId = this.dbm
						.executeQueryInt("select projectid from tk_baseinfo where taskid=" + taskId);

				final List list = manageDao.getAssignmentList(this.dbm, taskId);

				ArrayList pjres = new ArrayList();
				final ResqTaskDAO restaskdao = new ResqTaskDAO();
				pjres = restaskdao.getPjAssignment(this.dbm, projectId);

				// 添加任务查看权限。
				final AccessChecker ac = AccessChecker.getInstance();
				ac.setDBM(this.dbm);
				String seedisplayflag = "0";
				final int proType = this.dbm.executeQueryInt("select type from pj_baseinfo where projectid=" + projectId);
				// Project type 1 is checked against 40201, type 3 against 90201 and every other
				// type against 100201, each with the project id under the "project" key.
				if (proType == 1) {
					final HashMap params = new HashMap();
					params.put("project", new Long(projectId));

					seedisplayflag = String.valueOf(ac.getAccessLevel(userId, 40201, params));
				} else if (proType == 3) {
					final HashMap params = new HashMap();
					params.put("project", new Long(projectId));

					seedisplayflag = String.valueOf(ac.getAccessLevel(userId, 90201, params));
				} else {
					final HashMap params = new HashMap();
					params.put("project", new Long(projectId));

					seedisplayflag = String.valueOf(ac.getAccessLevel(userId, 100201, params));
				}
				// 执行人可编辑。
				if (userId == this.dbm.executeQueryInt("select INCHARGEPERSONID from tk_baseinfo where taskid="
						+ taskId)) {
					seedisplayflag = "2";
				} else if (seedisplayflag.equals("2")) {
					seedisplayflag = "2";
				}

				// 非无期任务没有分配权。
				final int metaType = this.dbm.executeQueryInt("select METATYPE from tk_baseinfo where taskid=" + taskId);

				final HashMap map = new HashMap();

				map.put("taskAssignment", list);
				map.put("pjres", pjres);

				// Any non-zero metatype forces "1", overriding every earlier value; for example
				// the person in charge of a metatype 1 task ends with "1".
				if (metaType != 0) {
					seedisplayflag = "1";
				}
				map.put("seedisplayFlag", seedisplayflag);
				this.getPptype(taskId, map);// 获得当前状态
				out.setRetMsg("成功查询" + list.size() + "条记录");
				out.setData(map);
				return out;
			} else if (actionName.equals("updateAssignment")) {// 把资源分配任务信息更新到资源分配里
				final Object vo = altDAta.get("vo");
				// A TkAssignmentVO updates an existing assignment; anything else is cast to
				// ResqTaskInfoVO and inserted, so another type throws and the request fails.
				if (vo instanceof TkAssignmentVO) { // 修改单个任务分配（saveTaskAssignmentInfoAction）
					manageDao.updateAssignment(this.dbm, (TkAssignmentVO) vo);
				} else {
					manageDao.insertAssigment(this.dbm, (ResqTaskInfoVO) vo);
				}
				final HashMap map = new HashMap();
				out.setRetMsg("保存成功");
				out.setData(map);
				return out;

			} else if (actionName.equals("updateTaskStatus")) {
				final int taskId = Integer.parseInt(altDAta.get("taskID").toString());
				// No return follows, so control reaches the final return with empty data and
				// success.
				manageDao.updateTaskStatus(this.dbm, taskId);

			} else if (actionName.equals("getResTaskHisList")) {
				final String projectId = altDAta.get("projectID").toString();
				final ArrayList arrList = manageDao.getTaskHitList(this.dbm, projectId);

				final HashMap map = new HashMap();

				map.put("hisList", arrList);
				out.setRetMsg("成功查询" + arrList.size() + "条记录");
				out.setData(map);
				return out;

			}
			else if (actionName.equals("updatetaskCharac")) {
				final int taskId = Integer.parseInt((String) altDAta.get("taskID"));
				final int projectId = Integer.parseInt((String) altDAta.get("projectID"));
				final ArrayList characList = (ArrayList) altDAta.get("characList");
				final List sqlList = new ArrayList();
				// Same add-or-change characteristic logic as taskCharac, without the tracking
				// fields or the notification.
				if (manageDao.getCharacNumber(this.dbm, taskId, projectId) == 0) { // 增加任务特征
					final List temp = manageDao.addTaskCharac(this.dbm, characList);
					sqlList.addAll(temp);
				} else { // 修改任务特征
					sqlList.addAll(manageDao.changeTaskCharac(this.dbm, characList));
				}

				this.dbm.executeBatch(sqlList);
				out.setRetMsg("修改成功");
				return out;
			}
			// 更新配置信息服务
			else if (actionName.equals("changeUcm")) {
				final String taskID = (String) altDAta.get("taskID");
				String msg = "";
				//调用ucm
				final LifeCycleLinkAdapter cmLink = LifeCycleLinkFactory.getAdapter("UCMAdapter");
				if (cmLink == null) {
					msg = "没有配置UCM适配器";
				} else {
					cmLink.setOperator(String.valueOf(userId));
					final String cmResult = cmLink.dispatch(Integer.parseInt(taskID), "TK");
					if (cmResult.length() > 0) {
						msg = cmResult;
					}
				}

				final HashMap map = new HashMap();
				map.put("msg", msg);
				out.setRetMsg("修改成功");
				out.setData(map);
				return out;
			} else if (actionName.equals("loadEditGanttData")) {
				log.info("loadEditGanttData:start");
				final TaskManager manager = new TaskManager(this.dbm);
				String json;
				// taskId "0" loads the whole project; any other value loads from that task. The
				// user id here comes from the request data, not from the session user.
				if (((String) altDAta.get("taskId")).equals("0")) {
					json = manager.getTaskInfos(Integer.valueOf((String) altDAta.get("userId")).intValue(),
							Integer.valueOf((String) altDAta.get("projectId")).intValue());
				} else {
					json = manager.getTaskInfos(Integer.valueOf((String) altDAta.get("userId")).intValue(),
							Integer.valueOf((String) altDAta.get("projectId")).intValue(),
							Integer.valueOf((String) altDAta.get("taskId")).intValue());
				}
				final HashMap map = new HashMap();
				log.info("loadEditGanttData:" + json);
				map.put("json", json);
				out.setRetMsg("load vs");
				out.setData(map);
				return out;
			} else if (actionName.equals("loadCompareGanttData")) {
				final TaskManager manager = new TaskManager(this.dbm);
				String json;
				// As in loadEditGanttData, "0" selects the whole-project comparison and any other
				// taskId selects from that task.
				if (((String) altDAta.get("taskId")).equals("0")) {
					json = manager.getTaskInfosCompare(Integer.valueOf((String) altDAta.get("projectId")).intValue());
				} else {
					json = manager.getTaskInfosCompared(Integer.valueOf((String) altDAta.get("projectId")).intValue(),
							Integer.valueOf((String) altDAta.get("taskId")).intValue());
				}
				final HashMap map = new HashMap();
				map.put("json", json);
				out.setRetMsg("load vs");
				out.setData(map);
				return out;
			} else if (actionName.equals("loadCompareGanttDataByType")) {
				final TaskManager manager = new TaskManager(this.dbm);

				// compareitem 1
				final JSONObject o1 = (JSONObject) altDAta.get("i1");
				final WBSCompareItem ci1 = new WBSCompareItem();
				ci1.datetype = o1.getInt("type");
				ci1.time = o1.getLong("version");

				final JSONObject o2 = (JSONObject) altDAta.get("i2");
				final WBSCompareItem ci2 = new WBSCompareItem();
				ci2.datetype = o2.getInt("type");
				ci2.time = o2.getLong("version");
				String json;
				if (((String) altDAta.get("taskId")).equals("0")) {
					// The second item is passed before the first, in both the whole-project and
					// single-task calls.
					json = manager.getTaskInfosCompare(Integer.valueOf((String) altDAta.get("projectId")).intValue(),
							ci2, ci1);
				} else {
					json = manager.getTaskInfosCompared(Integer.valueOf((String) altDAta.get("projectId")).intValue(),
							Integer.valueOf((String) altDAta.get("taskId")).intValue(), ci2, ci1);
				}
				final HashMap map = new HashMap();
				map.put("json", json);
				out.setRetMsg("load vs");
				out.setData(map);
				return out;
			} else if (actionName.equals("LoadBases")) {
				final CompareGamttDAO dao = new CompareGamttDAO();
				// type must arrive as an Integer object; both branches call getBasesByProject with
				// objId.
				final int type = ((Integer) altDAta.get("type")).intValue();
				final String objId = (String) altDAta.get("objId");
				JSONArray rs = null;
				if (type == 0) { // 目录
					rs = dao.getBasesByProject(this.dbm, objId);
				} else { // 具体项目
					rs = dao.getBasesByProject(this.dbm, objId);
				}
				final HashMap map = new HashMap();
				map.put("bases", rs);
				out.setRetMsg("load vs");
				out.setData(map);
				return out;
			} else if (actionName.equals("saveTasks")) {
				final TaskManager manager = new TaskManager(this.dbm);
				String json = "";
				// taskId "0" saves at project level; any other value passes the task id as the
				// fourth argument. The returned JSON is handed back unchanged.
				if (((String) altDAta.get("taskId")).equals("0")) {
					json = manager.saveTasks(Integer.valueOf((String) altDAta.get("projectId")).intValue(),
							(String) altDAta.get("json"),
							Integer.valueOf((String) altDAta.get("userId")).intValue());
				} else {
					json = manager.saveTasks(Integer.valueOf((String) altDAta.get("projectId")).intValue(),
							(String) altDAta.get("json"), Integer.valueOf((String) altDAta.get("userId")).intValue(),
							Integer.valueOf((String) altDAta.get("taskId")).intValue());
				}
				final HashMap map = new HashMap();
				map.put("json", json);
				out.setData(map);
				out.setRetMsg("success");
				return out;
			} else if (actionName.equals("saveRootTasks")) {
				final TaskManager manager = new TaskManager(this.dbm);
				String json = "";
				// The reply is a fixed success JSON once saveTaskInfo returns; an exception from
				// it goes to the catch block instead.
				manager.saveTaskInfo(Integer.valueOf((String) altDAta.get("projectId")).intValue(),
						Integer.valueOf((String) altDAta.get("taskId")).intValue(),
						(String) altDAta.get("json"), Integer.valueOf((String) altDAta.get("userId")).intValue());
				final HashMap map = new HashMap();
				json = "{\"success\":true,\"failMsg\":\"successfull!\"}";
				map.put("json", json);
				out.setData(map);
				out.setRetMsg("success");
				return out;
			}

			else if (actionName.equals("getRealTaskId")) {
				// The ids are passed as boxed Integers; the result goes back under "realId".
				final int realFlag = manageDao.getRealTaskId(this.dbm,
						Integer.valueOf((String) altDAta.get("projectId")), Integer.valueOf((String) altDAta
								.get("taskId")));

				final HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put("realId", realFlag);
				out.setData(map);
				out.setRetMsg("success");
				return out;
			} else if (actionName.equals("getProjectInfos")) {
				log.info("getProjectInfos:start");
				final TaskManager manager = new TaskManager(this.dbm);
				// The "taskId" parameter is passed as the second id to getProjectInfos.
				final int pid = Integer.valueOf((String) altDAta.get("taskId")).intValue();
				final String json = manager.getProjectInfos(Integer.parseInt((String) altDAta.get("projectId")), pid);
				final HashMap map = new HashMap();
				log.info("getProjectInfos:" + json);
				map.put("json", json);
				out.setData(map);
				out.setRetMsg("success");
				return out;
			}
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
			out.setRetMsg(e.getMessage());
			out.setFailFlag(true);
		}
		return out;
	}

	/***************************************************************************
	 * 发送任务信息（仅当任务的 metatype 为 1 时发送）
	 * 
	 * @param dbm
	 * @param taskId
	 *            任务id
	 * @param projectid
	 *            项目id
	 * @param actualStartDate
	 *            实际开始时间
	 * @param planStartDate
	 *            计划开始时间
	 * @param sqlList
	 */
	public void taskMsg(final DBManager dbm, final int taskId, final int projectid, final String actualStartDate,
			final String planStartDate, final List sqlList) throws SQLException, Exception {

		// METATYPE is compared as a string; only "1" sends anything, and a task with no METATYPE
		// value makes the comparison throw.
		final String metaTyep = "select taskname,metatype from tk_baseinfo where taskid=" + taskId;
		final Map metaTaskInfo = dbm.executeQueryHashtable(metaTyep);
		if (((String) metaTaskInfo.get("METATYPE")).equals("1")) {
			final String nn = "select projectname from pj_baseinfo where projectid=" + projectid;
			final String projectname = dbm.executeQueryString(nn);
			final MSPService mspSer = new MSPService();
			// The list from getMapList is passed on together with the task name, both dates, the
			// project id and the project name.
			final ArrayList hashMap = mspSer.getMapList(dbm);
			mspSer.sendTaskMsg(dbm, Integer.toString(taskId), planStartDate, (String) metaTaskInfo.get("TASKNAME"),
					actualStartDate, hashMap, projectid, projectname);
		}

	}

	// 查询是否为受保护状态
	private void getCtlstat(final int taskId, final HashMap map) throws SQLException, Exception {
		// Adds "ctlstat" for the task as a string, overwriting any earlier value in the map.
		final String sq = "select ctlstat from tk_baseinfo where taskid=" + taskId;
		final String ress = dbm.executeQueryString(sq);
		map.put("ctlstat", ress);
	}

	/**
	 * Resolves the project from the task and puts its pptype into the map as a string under
	 * "pptype".
	 */
	private void getPptype(final int taskId, final HashMap map) throws SQLException, Exception {
		final String stb = "select projectID from tk_baseinfo where taskid=" + taskId;
		final int projectID = dbm.executeQueryInt(stb);// 获取项目ID

		final String sta = "select type from pj_baseinfo where projectid=" + projectID;
		final int resp = dbm.executeQueryInt(sta);
		// 如果为里程碑,则获取里程碑的项目

		if (resp == 3) {
			// A type 3 project reads pptype from its parent project through a subquery, not from
			// itself.
			final String nws = "select pptype from pj_baseinfo where projectID =(select parentprojectid from pj_baseinfo where projectid="
					+ projectID + ")";
			final int pptype = dbm.executeQueryInt(nws);
			map.put("pptype", String.valueOf(pptype));
		} else {
			// All other project types use their own pptype.
			final String nwr = "select pptype from pj_baseinfo where projectID =" + projectID;
			final int pptype = dbm.executeQueryInt(nwr);

			map.put("pptype", String.valueOf(pptype));
		}
	}
}
