/*
 * Routes project-related command requests by action name: project calendars, project access lists,
 * loading and saving project property forms, deleting projects or their relations, checking
 * project codes, and bulk import. service reads the action name and data map from the
 * CommandRequest and runs the first branch whose name matches, against the dbm field inherited
 * from AbstractService. Each branch fills the CommandResponse with a data map and a message, then
 * returns. An unknown name sets the fail flag. Any exception becomes a failed response carrying
 * its message, and the ObjectOperationRecordVO filled so far is handed to
 * ObjectOperationRecordProcess. changeProjectName and projectFolder work out document-folder paths
 * under the configured FileManagerPath, so that a renamed project can have its folder moved and
 * its stored attachment paths rewritten.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DoEntityFieldMapping;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ProjectStatusPara;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.process.system.fileManage.dao.FolderManageDAO;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.system.workcalendar.calendar.vo.CalendarVO;
import com.galnevia.process.system.workcalendar.calendaritem.vo.CalendarItemVO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.project.dao.ProjectCostDAO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.dao.ProjectObjectDAO;
import com.galnevia.process.wbs.project.dao.ProjectProcessDAO;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.util.VPObjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Declares no instance fields, so every service call works only on its own locals and the
 * inherited dbm.
 */
public class ProjectProcessService extends AbstractService {
	/**
	 * One logger is shared by all instances; only the two project-creation paths write to it.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ProjectProcessService.class.getName());

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		// The operation record is created before the try so that branches can fill it and the
		// catch can still pass it on after a failure. For actions that never touch it, it reaches
		// doProcess with its default values.
		ObjectOperationRecordVO oprVO = new ObjectOperationRecordVO();
		ObjectOperationRecordProcess oprService = new ObjectOperationRecordProcess();

		HashMap data = request.getData();
		try {
			ProjectProcessDAO ppDao = new ProjectProcessDAO();
			if (actionName.equals("copyProjectCalendar")) {
				CalendarVO calendar = (CalendarVO) data.get("calendar");
				// The source calendar is named by the "calendarID" entry. A missing entry makes
				// toString throw, and the request fails through the catch.
				String fromProjectID = data.get("calendarID").toString();
				ppDao.copyProjectCalendar(dbm, fromProjectID, calendar);

				response.setRetMsg("拷贝项目日历成功");
				return response;
			}

			if (actionName.equals("updateProjectCalendar")) {
				CalendarItemVO item = (CalendarItemVO) data.get("item");
				ppDao.updateProjectCalendar(dbm, item);
				response.setRetMsg("更新项目日历成功");
				return response;
			}

			if (actionName.equals("addProjectCalendar")) {
				CalendarVO cVO = (CalendarVO) data.get("calendar");
				CalendarItemVO ciVO = (CalendarItemVO) data.get("item");
				ppDao.addProjectCalendar(dbm, cVO, ciVO);
				response.setRetMsg("添加项目日历成功");
				return response;
			}

			if (actionName.equals("delProjectCalendar")) {
				String itemid = (String) data.get("itemid");
				String calendarid = (String) data.get("calendarid");
				// The keys differ in case ("itemid", "calendarid", "projectID"), so callers must
				// use these exact spellings.
				String projectid = (String) data.get("projectID");
				ppDao.delProjectCalendar(dbm, projectid, calendarid, itemid);
				response.setRetMsg("删除项目日历成功");
				return response;
			}

			if (actionName.equals("getProjectCalendar")) {
				String projectid = (String) data.get("projectID");
				ArrayList list = ppDao.getProjectCalendar(dbm, projectid);
				HashMap lmap = new HashMap();
				lmap.put("calendarList", list);
				response.setData(lmap);
				response.setRetMsg("查询项目日历成功");
				return response;
			}

			if (actionName.equals("delProjectAccess")) {
				// The array holds the access entry ids to remove. "obj" is passed through
				// unchanged so the DAO can tell which kind of entry is meant.
				String[] accessid = (String[]) data.get("projectAccess");
				String projectid = (String) data.get("projectID");
				ppDao.delProjectAccess(dbm, projectid, accessid, (String) data.get("obj"));
				response.setRetMsg("删除访问控制成功");
				return response;
			}

			if (actionName.equals("addProjectAccess")) {

				// The "userstr" entry is a comma-separated list of user ids. Every id receives the
				// same role from "rolestr".
				String userIDstr = (String) data.get("userstr");
				String rolestr = (String) data.get("rolestr");
				UserInfo userInfo = (UserInfo) data.get("Mod");
				String obj = (String) data.get("obj");
				String projectidstr = (String) data.get("projectID");

				// For "user", one access row is built per id, with access type 1 and the
				// requesting user as modifier. For example, "12,15" with role "3" gives two
				// addProjectAccess calls. A non-numeric id throws partway through, after the
				// earlier ids have already been passed to the DAO.
				if (obj.equals("user")) {

					String[] userids = userIDstr.split(",");
					for (int i = 0; i < userids.length; i++) {
						String userid = userids[i];
						ProjectAccessVO projectAccessVO = new ProjectAccessVO();
						projectAccessVO.setRoleID(Integer.parseInt(rolestr));
						projectAccessVO.setUserID(Integer.parseInt(userid));
						projectAccessVO.setAccessType(1);
						projectAccessVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));

						ppDao.addProjectAccess(dbm, projectidstr, projectAccessVO, obj);
					}
				}

				// For "dpt", the caller supplies a ready ProjectAccessVO and only the modifier is
				// set here. Any other "obj" value adds nothing, yet still returns the success
				// message.
				if (obj.equals("dpt")) {
					ProjectAccessVO accessVO = (ProjectAccessVO) data.get("projectAccess");
					accessVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
					ppDao.addProjectAccess(dbm, projectidstr, accessVO, obj);
				}

				response.setRetMsg("添加访问控制成功");
				return response;
			}

			// Both action names run the same query. The caller's "obj" value alone decides which
			// access rows come back.
			if (actionName.equals("getProjectAccess") || actionName.equals("getCompagesProjectAccess")) {
				String projectid = (String) data.get("projectID");
				String obj = (String) data.get("obj");
				ArrayList list = ppDao.getProjectAccess(dbm, projectid, obj);
				HashMap lmap = new HashMap();
				lmap.put("accesslist", list);
				response.setData(lmap);
				response.setRetMsg("查询访问控制成功");
				return response;
			}

			if (actionName.equals("getuserprojectAccess")) {

				String projectid = (String) data.get("projectID");
				String typeid = (String) data.get("typeID");
				String returnlist = ppDao.getuserProjectAccess(dbm, projectid, typeid);
				HashMap lmap = new HashMap();
				lmap.put("useraccesslist", returnlist);
				response.setData(lmap);
				response.setRetMsg("读取访问控制数据成功");
				return response;
			}

			if (actionName.equals("getteamaccesslist")) {
				String type = (String) data.get("type");

				Vector returnlist = ppDao.getteamlist(dbm, type);

				HashMap lmap = new HashMap();
				lmap.put("returnlist", returnlist);
				response.setData(lmap);
				response.setRetMsg("获取列表数据成功");
				return response;
			}

			// All ten report-style actions only need the project's name here, so they share one
			// branch that returns a single "projectName" entry.
			if (actionName.equals("getPN_Resource") || actionName.equals("getPN_Person") || actionName.equals("getPN_Money") || actionName.equals("getPN_Cose")
					|| actionName.equals("getPN_Cose_1") || actionName.equals("getPN_Person_1") || actionName.equals("getPN_Resource_decision")
					|| actionName.equals("getPN_Person_decision") || actionName.equals("getPN_Money_decision") || actionName.equals("getPN_Cose_decision")) {

				long projectid = Long.parseLong((String) data.get("projectID"));
				String projectname = ppDao.getProjectName(dbm, projectid);
				HashMap hs = new HashMap();
				hs.put("projectName", projectname);
				response.setData(hs);
				return response;
			}

			// Builds everything the project property page needs: the entity form with its data,
			// the project record, defaults from system parameters, access templates, the type and
			// status lists, and the fiscal years. A projectID of 0 means a new project throughout
			// this branch.
			if (actionName.equals("initProjectProperty") || actionName.equals("initProjectPropertyRequest")) {
				long projectid = Long.parseLong((String) data.get("projectID"));
				int type = Integer.parseInt((String) data.get("type"));
				// 父项目ID
				String parentProjectid = (String) data.get("parentProjectID");

				// The same "type" and "projectID" values are parsed again as int for the workitem
				// APIs. An id that fits a long but not an int fails here.
				int objectId = Integer.parseInt(data.get("type").toString());
				int projectid2 = Integer.parseInt(data.get("projectID").toString());
				// 获取实体信息
				WorkitemConfiguration workitemCfg = new WorkitemConfiguration();
				WorkItem workItem = workitemCfg.getWorkitem(objectId);
				if (workItem == null) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				Hashtable fields = workItem.getField();
				WorkitemForm workItemForm = null;
				// 根据项目ID取得项目当前所处状态，并获取状态所关联的表单
				if (projectid2 == 0) {
					// 根据表单名称取得实体表单专有属性
					workItemForm = workItem.getForm("newform");
					if (workItemForm.getSections().size() == 0) {
						throw new Exception("请配置新建表单！");
					}
				} else {
					// A null state id means the project has no state configured for this entity,
					// and the request fails with a configuration message.
					String workitemPropertyStatID = ppDao.getWorkItemStat(objectId, projectid2, dbm);
					if (workitemPropertyStatID == null) {
						throw new Exception("请配置状态！");
					}
					// Any failure while resolving the state's form, including a state with no
					// form, is replaced by one message asking for a form to be configured.
					try {
						// 根据表单名称取得实体表单专有属性
						workItemForm = workItem.getForm(workItem.getStatForm(workitemPropertyStatID).getName());
					} catch (Exception e1) {
						throw new Exception("当前状态的表单没有配置或当前状态没有关联表单，请配置表单！");
					}
				}
				WorkitemForm wif = new WorkitemForm();

				// 根据项目ID取得项目对应的表单数据
				ProjectObjectDAO pdao = new ProjectObjectDAO();
				// "fromType" must be present: toString on a missing entry throws. Its value also
				// controls the relation mapping below and the workitem-transfer dates.
				String fromType = data.get("fromType").toString();
				wif = pdao.getObjectData(dbm, objectId, projectid2, workItemForm, fields);
				// When the page is opened through an entity relation, the form loaded from the
				// project's own data is discarded. It is replaced by a form whose fields are
				// mapped from the main entity instance named in the request.
				if ("relation".equals(fromType)) {// 非直接来自可执行工作项
					DoEntityFieldMapping doentityfieldmapping = new DoEntityFieldMapping();
					String mainEntityID = data.get("mainEntityID").toString();
					String relationID = data.get("relationID").toString();
					String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
					String isMainEntity = data.get("isMainEntity").toString();
					wif = doentityfieldmapping.getEntityFieldMappingForm(workItemForm, dbm, fields, objectId + "", mainEntityID, relationID, mainEntityInstanseID,
							isMainEntity);
				}

				HashMap lmap = new HashMap();
				lmap.put("workItemData", wif);
				lmap.put("fieldConfig", fields);
				// 项目属性特有业务数据
				ProjectVO project = ppDao.getProjectProperty(dbm, projectid, parentProjectid, type);
				// Copies the requested type onto the returned project so that the page sees the
				// type it asked for, not only the stored one.
				project.type = type;
				String effortmodedefault = "0";

				String rate = "0";// 项目跟踪方式默认值
				String timesheetmodedefault = "0";
				String taskmodedefault = "0";

				String projecttypeName = "";
				// A status name is looked up only for saved projects, from the workprocess_stat
				// rows of objectid 1. New projects send an empty string.
				if (projectid != 0) {
					projecttypeName = dbm.executeQueryString("select statname from workprocess_stat where delflag = 0 and statid=" + project.projectstatusid
							+ " and objectid=1");
				}
				String projectcodeFlag = ppDao.projecCodeFlag(dbm);
				// An automatic project code is filled in only when all three hold: type 1, a new
				// project, and a code flag of the text "false".
				if (type == 1 && projectid == 0 && projectcodeFlag.equals("false")) {
					project.projectcode = ppDao.getprojecCode(dbm);
				}
				// 初始化访问控制列表
				ArrayList accessList = null;
				// Types 0, 1, 3 and 4 each load their own access template by a fixed code. Any
				// other type sends a null accessList.
				if (type == 0) {
					accessList = ppDao.initProjectAccess(dbm, 3);
				} else if (type == 1) {
					accessList = ppDao.initProjectAccess(dbm, 4);
				} else if (type == 3) {
					accessList = ppDao.initProjectAccess(dbm, 9);
				} else if (type == 4) {
					accessList = ppDao.initProjectAccess(dbm, 10);
				}
				HashMap userName = new HashMap();
				if (projectid != 0) {
					userName = ppDao.getUserName(dbm, projectid);
				}
				// 找到系统参数
				ParameterManager pm = ParameterManager.getInstance();
				// 获取跟踪方式
				DictionaryPara dp = (DictionaryPara) pm.getPara("DictionaryPara");
				List effortmodeList = dp.getValue("CFG_SCH_TRACK_MODE");
				List timesheetmodeList = dp.getValue("CFG_TIMESHEET_MODE");
				SystemPara syspara = (SystemPara) pm.getPara("SystemPara");
				List state = syspara.getAllValue();
				// 获取系统配置信息
				SystemInfo info = null;
				// After the loop, info holds the last SystemInfo in the list. An empty list leaves
				// info null, and the later read of info.trackmode throws, which ends in a failed
				// response.
				for (int i = 0; i < state.size(); i++) {
					info = (SystemInfo) state.get(i);
				}
				// 获取财政年
				List fylist = ((FiscalYearPara) pm.getPara("FiscalYearPara")).getAllValue();
				FiscalYearParaInfo fpara = null;
				List yearlist = new ArrayList();
				String fyyear = null;
				// Fiscal years are collected as strings with duplicates dropped, in first-seen
				// order. Two entries with the same fiscalyear give one list element.
				for (int i = 0; i < fylist.size(); i++) {
					fpara = (FiscalYearParaInfo) fylist.get(i);
					fyyear = String.valueOf(fpara.fiscalyear);
					if (!yearlist.contains(fyyear))
						yearlist.add(fyyear);
				}

				String trackmode = info.trackmode;

				// For saved type 1 or type 4 projects whose own track-mode flag is "0", the system
				// track mode is overridden with "0".
				if (projectid != 0 && (type == 1 || type == 4) && ppDao.projecTrackModeFlag(dbm, projectid).equals("0")) {
					trackmode = "0";
				}

				// Only new projects take their task, timesheet, tracking, pptype and effort modes
				// from system info. Saved projects keep the values read from the database.
				if (projectid == 0) {
					project.taskmode = Integer.parseInt(info.taskmode);
					project.timesheetmode = Integer.parseInt(info.timesheetmode);
					project.tracktype = Integer.parseInt(info.tracktype);
					project.pptype = Integer.parseInt(info.pptype);
					project.effortmode = Integer.parseInt(info.effortmode);
					// A tracktype of 2 sets effortmode to 1 here on the page's initial data. The
					// save branches instead set effortmode to 2 for the same tracktype.
					if (project.tracktype == 2) {
						project.effortmode = 1;
					}
				}
				lmap.put("projecttype", projecttypeName);
				// effortmodedefault is sent only for new projects: type 3 gets "0", every other
				// type gets the system value. Saved projects send no such entry.
				if (projectid == 0 && type != 3) {
					lmap.put("effortmodedefault", info.effortmode);
				} else if (projectid == 0 && type == 3) {
					lmap.put("effortmodedefault", effortmodedefault);
				}
				// Lists the process classes of this object type as maps with vid, vname and vdef,
				// ordered by name. A failing query is swallowed, leaving the list empty or partly
				// filled.
				List typelist = new ArrayList();
				StringBuffer sqltype = new StringBuffer();
				sqltype.append("select distinct a.classid, a.classname,a.defaultstatid");
				sqltype.append(" from workprocess a");
				sqltype.append(" where a.delFlag = 0");
				sqltype.append(" and a.objectid=").append(type);
				sqltype.append(" order by a.classname");
				try {
					List typeobj = dbm.executeQueryVector3(sqltype.toString());
					for (int i = 0; i < typeobj.size(); i++) {
						Hashtable nextvobj = (Hashtable) typeobj.get(i);
						Map insObj = new HashMap();
						String vid = nextvobj.get("CLASSID").toString();
						String vname = nextvobj.get("CLASSNAME").toString();
						String vdef = nextvobj.get("DEFAULTSTATID").toString();
						insObj.put("vid", vid);
						insObj.put("vname", vname);
						insObj.put("vdef", vdef);
						typelist.add(insObj);
					}
				} catch (Exception e) {

				}
				List statlist = new ArrayList();
				StringBuffer sqlstat = new StringBuffer();
				// NVL turns a null description into an empty string. The value must still be
				// non-null, because the loop calls toString on it.
				sqlstat.append("select distinct a.statid, a.statname, NVL(a.description, '') description");
				sqlstat.append(" from workprocess_stat a");
				sqlstat.append(" where a.delFlag = 0");
				sqlstat.append(" and a.objectid=").append(type);
				sqlstat.append(" order by a.statname");
				try {
					List statobj = dbm.executeQueryVector3(sqlstat.toString());

					for (int i = 0; i < statobj.size(); i++) {
						Hashtable nextvobj = (Hashtable) statobj.get(i);
						Map insObj = new HashMap();
						String vid = nextvobj.get("STATID").toString();
						String vname = nextvobj.get("STATNAME").toString();
						String vdes = nextvobj.get("DESCRIPTION").toString();
						insObj.put("vid", vid);
						insObj.put("vname", vname);
						insObj.put("vdes", vdes);
						statlist.add(insObj);
					}
				} catch (Exception e) {

				}
				// 工作项转换时来源实例的数据
				Hashtable wtii = new Hashtable();
				// When a new project is being created from another work item, that item's planned
				// dates are copied into the project. The required dates are set equal to the
				// planned ones. Empty or missing dates leave the project's dates unchanged.
				if ("workitemtrans".equals(fromType) && projectid <= 0) {
					String objectid2 = data.get("objectID2").toString();
					String workItemID2 = data.get("workItemID2").toString();
					wtii = pdao.getWorkItemTransInfo(dbm, objectid2, workItemID2);
					if (wtii.get("planstartdate".toUpperCase()) != null && !wtii.get("planstartdate".toUpperCase()).toString().equals("")) {
						project.planstartdate = DateUtil.convertStringToDate(wtii.get("planstartdate".toUpperCase()).toString());
						project.requirestartdate = project.planstartdate;
					}
					if (wtii.get("planfinishdate".toUpperCase()) != null && !wtii.get("planfinishdate".toUpperCase()).toString().equals("")) {
						project.planenddate = DateUtil.convertStringToDate(wtii.get("planfinishdate".toUpperCase()).toString());
						project.requireenddate = project.planenddate;
					}
				}
				lmap.put("statlist", statlist);
				lmap.put("typelist", typelist);
				lmap.put("trackmode", trackmode);
				lmap.put("effortmode", effortmodeList);
				lmap.put("project", project);
				lmap.put("accessList", accessList);
				lmap.put("fyList", yearlist);
				lmap.put("userName", userName);
				lmap.put("projectcodeFlag", projectcodeFlag);
				lmap.put("timesheetModeList", timesheetmodeList);
				// Type 3 projects get the fixed "0" defaults for timesheet mode and, below, task
				// mode, instead of the system values.
				if (type != 3) {
					lmap.put("timesheetmodeDefault", info.timesheetmode);
				} else {
					lmap.put("timesheetmodeDefault", timesheetmodedefault);
				}
				lmap.put("tasktrackmode", info.tasktrackmode);
				// Types 3 and 4 always get a task track mode of "0", replacing the system value
				// put on the line above.
				if (type == 3 || type == 4) {
					lmap.put("tasktrackmode", "0");
				}
				if (type != 3) {
					lmap.put("taskmodeDefault", info.taskmode);
				} else {
					lmap.put("taskmodeDefault", taskmodedefault);
				}

				// The current fiscal year is computed from today's date, independently of the
				// years listed in fyList.
				int currentfiscalyear = new ProjectCostDAO(dbm).getCurrentFiscalYear(new Date());
				lmap.put("fyYear", currentfiscalyear);
				lmap.put("workitemtrans", wtii);// 来自可执行工作项的项目属性替换字段
				// The simpobj entry describes the main entity instance, and it is only present
				// when the page was opened through a relation.
				if ("relation".equals(fromType)) {// 非直接来自可执行工作项
					lmap.put("simpobj", EntityUtils.getSimpobjInfo(data.get("mainEntityID").toString(), data.get("mainEntityInstanseID").toString(), data.get("relationID")
							.toString(), dbm));
				}
				response.setData(lmap);
				response.setRetMsg("成功查询");
				return response;
			}

			// Creates a project from a prebuilt property map. The steps run in this order:
			// permission check, property insert, document folders, optional link back to a
			// requirement, then indicator publication.
			if (actionName.equals("addProjectProperty")) {
				HashMap hm = (HashMap) data.get("projectValue");
				String fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
				ProjectVO projectvo = (ProjectVO) hm.get("project");
				// 来源子项目数据，需查其上级项目有无创建子项目权限
				if (projectvo.type == 3 && projectvo.projectid == 0 && projectvo.parentprojectid > 0) {
					HashMap params = new HashMap();
					params.put("project", new Long(projectvo.parentprojectid));
					AccessChecker checker = AccessChecker.getInstance();
					checker.setDBM(dbm);
					int level = checker.getAccessLevel(Integer.parseInt(request.getUserInfo().getUserID()), 40902, params);
					// Denial returns a failed response directly, without throwing, so the catch
					// does not run and no operation record is written.
					if (level < 2) {
						response.setRetMsg("用户没有上级项目的创建子项目操作权限，请联系该项目管理员");
						response.setFailFlag(true);
						return response;
					}
				}

				// 如果项目类型为动态分配
				if (projectvo.tracktype == 2) {
					projectvo.effortmode = 2;// 工时跟踪
				}

				// 添加项目属性基础数据
				String projectid1 = String.valueOf(ppDao.addProjectProperty(dbm, hm));
				long projectid = Long.parseLong(projectid1);

				// 创建项目文档目录
				FolderManageDAO foldManage = new FolderManageDAO();
				foldManage.addObjectFloders(dbm, projectvo.type, (int) projectid, projectvo.modifyperson);

				// The requirement record is updated only when a "from" id is given and the project
				// carries positive originalid and original values. Missing plan dates are sent as
				// empty strings.
				if (data.get("from") != null && projectvo.originalid > 0 && projectvo.original > 0) {
					String reqId = (String) data.get("from");
					ChangeDAO changeDAO = new ChangeDAO(dbm);
					String planstartdate = projectvo.planstartdate == null ? "" : "" + DateUtil.convertDateToString(projectvo.planstartdate);
					String planfinishdate = projectvo.planenddate == null ? "" : "" + DateUtil.convertDateToString(projectvo.planenddate);
					log.info("demand_transform=" + projectvo.planstartdate + "," + projectvo.planenddate);
					changeDAO.updateReqInfo(dbm, reqId, projectid, projectvo.originalid, planstartdate, planfinishdate, 1, String.valueOf(projectvo.modifyperson));
				}
				ProjectIndicator pi = new ProjectIndicator(dbm);
				pi.publish(Integer.parseInt(String.valueOf(projectid)), ProjectIndicator.TYPE_NONE);

				HashMap lmap = new HashMap();
				lmap.put("projectID", new Long(projectid));
				response.setData(lmap);
				response.setRetMsg("成功保存");
				return response;
			}

			if (actionName.equals("changeProjectProperty")) {
				HashMap hm = (HashMap) data.get("projectValue");

				// 如果项目类型为动态分配
				ProjectVO pvo = (ProjectVO) hm.get("project");
				// The same tracktype 2 to effortmode 2 rule as on creation is applied before the
				// update.
				if (pvo.tracktype == 2) {
					pvo.effortmode = 2;// 工时跟踪
				}

				try {
					// 更新项目属性基础数据
					ppDao.changeProjectProperty(dbm, hm);
				} catch (Exception e) {
					throw e;
				}

				response.setRetMsg("成功更新");

				return response;
			}

			// Deletes a project after a permission check. The project row is removed, then its
			// document folder, then its attachment rows.
			if (actionName.equals("delProjectProperty")) {
				long projectid = Long.parseLong((String) data.get("projectID"));
				int userID = Integer.parseInt((String) data.get("userID"));
				// If several rows match, the last one's values are kept. No row leaves type null,
				// so Integer.parseInt(type) throws and the delete fails before anything is
				// removed.
				List objectList = dbm.executeQueryVector3("select projectname,projectcode,type from pj_baseinfo where projectid=" + "'" + projectid + "'");
				Iterator objectItr = objectList.iterator();
				String projectname = null;
				String projectcode = null;
				String type = null;
				while (objectItr.hasNext()) {
					Hashtable next = (Hashtable) objectItr.next();
					projectname = (String) next.get("PROJECTNAME");
					projectcode = (String) next.get("PROJECTCODE");
					type = (String) next.get("TYPE");

				}
				// The operation record is filled before the permission checks, so a denied delete
				// is still recorded by the catch, with operation type 2.
				oprVO.setEntityID(Integer.parseInt(type));
				List lst_oprID = new ArrayList();
				lst_oprID.add(projectid);
				oprVO.setEntityInstanceID(lst_oprID);
				oprVO.setOprIP(request.getUserInfo().getIPAddr());
				oprVO.setOprType(2);
				oprVO.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));

				// Types 0, 1 and 4 check the function list of the userID given in the data, not of
				// the session user. The function item must exist and have an access level of
				// exactly 2.
				HashMap Funmap = new AccessCheckerDAO(dbm).getUserFuncList(userID);
				if (type.equals("0")) {
					FunctionListItem item = (FunctionListItem) Funmap.get(String.valueOf(20301));
					if (item == null) {
						throw new Exception("删除失败,你没有权限");
					} else if (item.getAccessLevel() != 2) {
						throw new Exception("删除失败,你没有权限");
					}
				} else if (type.equals("1")) {
					FunctionListItem item = (FunctionListItem) Funmap.get(String.valueOf(20401));
					if (item == null) {
						throw new Exception("删除失败,你没有权限");
					} else if (item.getAccessLevel() != 2) {
						throw new Exception("删除失败,你没有权限");
					}
				} else if (type.equals("3")) {
					HashMap params = new HashMap();
					long parentprojectID = dbm.executeQueryLong("select parentprojectid from pj_baseinfo where projectid=" + projectid);
					params.put("project", new Long(parentprojectID));
					AccessChecker checker = AccessChecker.getInstance();
					checker.setDBM(dbm);
					int level = checker.getAccessLevel(Integer.parseInt(request.getUserInfo().getUserID()), 40902, params);
					if (level < 2) {
						// The message set here is replaced in the catch by the exception's
						// message, which is the same text.
						response.setRetMsg("用户没有上级项目的删除子项目操作权限，请联系该项目管理员");
						response.setFailFlag(true);
						throw new Exception("用户没有上级项目的删除子项目操作权限，请联系该项目管理员");
					}

				} else if (type.equals("4")) {
					FunctionListItem item = (FunctionListItem) Funmap.get(String.valueOf(20402));
					if (item == null) {
						throw new Exception("删除失败,你没有权限");
					} else if (item.getAccessLevel() != 2) {
						throw new Exception("删除失败,你没有权限");
					}
				}

				// The folder path is resolved before the database delete. If projectFolder rejects
				// the name and code, nothing has been deleted yet.
				String fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
				File deleteFiles = projectFolder(fileManagerPath, projectname, projectcode);

				ppDao.delProjectProperty(dbm, projectid);
				FileSearch fileSearch = new FileSearch();
				// 删除该项目相关的文件夹
				fileSearch.deleteDirs(deleteFiles.getCanonicalPath());

				// 删除附件信息
				dbm.update("delete from pj_fileinfo where (relateobjecttype='1' or relateobjecttype='4' or relateobjecttype='5' or relateobjecttype='6') and  busiobjectid='"
						+ projectid + "'");
				response.setRetMsg("成功删除");
				// A successful delete is recorded here. A failed one is recorded by the catch.
				oprService.doProcess(dbm, oprVO, response);
				return response;
			}
			// Removes only relation rows between one main entity instance and the listed projects.
			// The projects themselves are left in place.
			if ("delProjectPropertyForRelation".equals(actionName)) {
				String userID = data.get("userID").toString();
				String[] projectids = (String[]) data.get("projectIDs");
				String mainEntityID = data.get("mainEntityID").toString();
				String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
				String relationID = data.get("relationID").toString();
				// The operation record is filled only when the main entity is "9" (operation type
				// 25) or a workitem object (operation type 30). Otherwise it is passed on with its
				// defaults.
				if ("9".equals(mainEntityID) || (EntityUtils.isWorkitemObject(Integer.parseInt(mainEntityID)))) {
					oprVO.setEntityID(Integer.parseInt(mainEntityID));
					List lst_oprID = new ArrayList();
					lst_oprID.add(mainEntityInstanseID);
					oprVO.setEntityInstanceID(lst_oprID);
					oprVO.setOprIP(request.getUserInfo().getIPAddr());

					if ("9".equals(mainEntityID)) {
						oprVO.setOprType(25);
					} else if (EntityUtils.isWorkitemObject(Integer.parseInt(mainEntityID))) {
						oprVO.setOprType(30);
					}

					oprVO.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
				}

				StringBuffer sb = new StringBuffer("");
				// Joins the ids with commas and no trailing comma. For example, ["7","9"] gives
				// "7,9", and an empty array gives "".
				for (int i = 0; i < projectids.length; i++) {
					if (i == projectids.length - 1) {
						sb.append(projectids[i]);
					} else {
						sb.append(projectids[i] + ",");
					}
				}
				EntityRelationManageDAO relationdao = new EntityRelationManageDAO();
				relationdao.delIRs(dbm, Integer.valueOf(relationID), Integer.valueOf(mainEntityID), Integer.valueOf(mainEntityInstanseID), sb.toString());

				response.setRetMsg("成功删除");
				oprService.doProcess(dbm, oprVO, response);
				return response;
			}
			if (actionName.equals("getSalesProjectList")) {
				ProjectDAO pDAO = new ProjectDAO();
				List list = pDAO.getSalesProjectList(dbm);
				HashMap lmap = new HashMap();
				lmap.put("projectList", list);
				response.setData(lmap);
				return response;
			}
			if (actionName.equals("checkProjectInfo")) {
				long projectid = Long.parseLong((String) data.get("projectID"));
				String projectcode = (String) data.get("projectcode");
				// 转义单引号，防止SQL注入
				String safeCode = projectcode == null ? null : projectcode.replace("'", "''");
				HashMap lmap = new HashMap();
				// "projectflag" carries the number of undeleted projects of types 0, 1, 3 or 4
				// that use this code. When editing, the project itself is excluded, so "0" means
				// the code is free.
				if (projectid == 0) {
					lmap.put("projectflag", String.valueOf(dbm
							.executeQueryInt("select count(projectid) from pj_baseinfo where projectcode='" + safeCode + "' and delflag=0 and " + "type in (0,1,3,4)")));
				} else {
					lmap.put("projectflag", String.valueOf(dbm.executeQueryInt("select count(projectid) from pj_baseinfo where projectcode='" + safeCode
							+ "' and delflag=0 and " + "type in (0,1,3,4) and projectid!=" + projectid)));
				}

				response.setData(lmap);
				return response;
			}
			if (actionName.equals("initSearchProject")) {
				int ProjectTypestr = Integer.parseInt((String) data.get("type"));

				// 初始化项目状态及对应类型
				ProjectStatusPara projectStatusList = (ProjectStatusPara) ParameterManager.getInstance().getPara("ProjectStatusPara");
				List pfstatusList = projectStatusList.getAllValue();
				String characTypeCode = "pj_projectcharac";
				String fkey = "where projectid=0 and characid=";
				Map arg_userFilter = (Map) data.get("userFilter");
				ArrayList charctortList = null;
				// The type picks the characteristic group passed to getTrait: 0, 1, 3 or 4. Any
				// other type leaves traitList null.
				if (ProjectTypestr == 0) {
					CharacDAO characDAO = new CharacDAO();
					charctortList = characDAO.getTrait(dbm, "PF", 0, characTypeCode, fkey, arg_userFilter);
				} else if (ProjectTypestr == 1) {
					CharacDAO characDAO = new CharacDAO();
					charctortList = characDAO.getTrait(dbm, "PJ", 0, characTypeCode, fkey, arg_userFilter);
				} else if (ProjectTypestr == 3) {
					CharacDAO characDAO = new CharacDAO();
					charctortList = characDAO.getTrait(dbm, "SUBPROJECT", 0, characTypeCode, fkey, arg_userFilter);
				} else if (ProjectTypestr == 4) {
					CharacDAO characDAO = new CharacDAO();
					charctortList = characDAO.getTrait(dbm, "OPTPROJECT", 0, characTypeCode, fkey, arg_userFilter);
				}
				// 打包到HashMap
				HashMap listMap = new HashMap();
				VPObjectUtil vpobjectUtil = new VPObjectUtil();
				// The type lists for object types 0, 1 and 4 are always returned. The status list
				// follows the requested type.
				List pfTypeList = vpobjectUtil.getObjectTypeList(dbm, 0);
				List pjTypeList = vpobjectUtil.getObjectTypeList(dbm, 1);
				List optPjTypeList = vpobjectUtil.getObjectTypeList(dbm, 4);
				listMap.put("projectStatusList", vpobjectUtil.getObjectStatList(dbm, ProjectTypestr));
				listMap.put("PROJECT_TYPE_DC", pjTypeList);
				listMap.put("PF_TYPE_DC", pfTypeList);
				listMap.put("OPTPJ_TYPE_DC", optPjTypeList);
				listMap.put("traitList", charctortList);
				response.setData(listMap);
				return response;
			}
			// Imports a list of projects. New ones (projectid 0) are inserted, and existing ones
			// are updated together with a folder rename. The projects are handled one after
			// another, so a failure leaves the earlier projects in the list already processed.
			if (actionName.equals("importProjectInfo")) {
				List<ProjectVO> projectVos = (List<ProjectVO>) data.get("projectInfoList");
				ProjectVO projectVo;
				String userId = (String) data.get("userID");
				HashMap hm;
				// System defaults are read once and copied onto every imported project, replacing
				// whatever the import carried for these five modes.
				int timesheetmode = (Integer) dbm.executeQueryInt("select timesheetmode from cfg_system");
				int effortmode = (Integer) dbm.executeQueryInt("select effortmode from cfg_system");
				int taskmode = (Integer) dbm.executeQueryInt("select taskMode from cfg_system");
				int trackType = (Integer) dbm.executeQueryInt("select tracktype from cfg_system");
				int ppType = (Integer) dbm.executeQueryInt("select pptype from cfg_system");
				// A system pptype of 2 is stored as 1 on imported projects.
				if (ppType == 2)
					ppType = 1;
				for (int i = 0; i < projectVos.size(); i++) {
					projectVo = projectVos.get(i);
					projectVo.modifyperson = Integer.parseInt(userId);
					hm = new HashMap();
					projectVo.timesheetmode = timesheetmode;
					projectVo.taskmode = taskmode;
					projectVo.effortmode = effortmode;
					projectVo.tracktype = trackType;
					projectVo.pptype = ppType;
					hm.put("project", projectVo);
					hm.put("accessList", projectVo.rolelist);
					hm.put("projectCharacList", projectVo.characlist);

					if (projectVo.projectid == 0) {

						// The new project's folder is created before the insert, using the name
						// and code from the import.
						String fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
						File deleteFiles = projectFolder(fileManagerPath, projectVo.projectname, projectVo.projectcode);
						FileSearch fileSearch = new FileSearch();
						fileSearch.createFile(deleteFiles.getCanonicalPath(), true);

						// 添加项目属性基础数据
						long projectid = Long.parseLong(String.valueOf(ppDao.addProjectProperty(dbm, hm)));
						// 复制默认项目日历
						dbm.insert("insert into wbs_calendar(projectid, caldate, workflag, delflag, modifyperson, modifydate) select " + projectid
								+ ", caldate, workflag, 0, modifyperson, modifydate from wbs_calendar where projectid=-1 and delflag=0");
					} else {
						String[] fileinfo = null;
						try {
							// The first element is the attachment-path update SQL, the second the
							// old folder and the third the new folder. Both paths are null when
							// neither name nor code changed.
							fileinfo = changeProjectName(dbm, projectVo.projectid, projectVo.projectname, projectVo.projectcode);
							if (fileinfo[1] != null && !fileinfo[1].equals("")) {
								File oldFile = new File(fileinfo[1]);
								// A missing old folder is created first so that there is something
								// to rename to the new path.
								if (!oldFile.exists())
									new FileSearch().createFile(fileinfo[1], true);
								oldFile.renameTo(new File(fileinfo[2]));
							}
							// The property update runs after the folder rename. The
							// attachment-path SQL runs after the update, so it only runs when the
							// update succeeded.
							ppDao.changeProjectProperty(dbm, hm);
							if (fileinfo[0] != null)
								dbm.update(fileinfo[0]);
						} catch (Exception e1) {
							// On failure only the folder rename is reversed. Any database changes
							// already made are not undone here.
							if (fileinfo != null && fileinfo[1] != null && !fileinfo[1].equals("")) {
								File oldFile = new File(fileinfo[1]);
								File newFile = new File(fileinfo[2]);
								newFile.renameTo(oldFile);
							}
							throw e1;
						}
					}
				}
				HashMap lmap = new HashMap();
				response.setData(lmap);
				return response;
			}
			// Creates a project from a generic work-item form. It records the operation, inserts
			// the object, links the relation, creates folders, copies the default calendar,
			// updates the source requirement and stores attachment rows.
			if (actionName.equals("addProjectPropertynew")) {
				WorkItemFormVO workItemFormVO = (WorkItemFormVO) data.get("workItemForm");
				int userID = Integer.parseInt(request.getUserInfo().getUserID());
				String objectid2 = data.get("objectID2").toString();
				String workItemID2 = data.get("workItemID2").toString();
				String fromType = data.get("fromType").toString();
				int objectid = 0;
				ProjectObjectDAO projectobjectDAO = new ProjectObjectDAO();
				oprVO.setEntityID(workItemFormVO.getWorkItemID());
				List instanceID = new ArrayList();
				// The instance list starts empty and receives the new id after addPro, so that
				// failures before the insert are recorded without an instance.
				oprVO.setEntityInstanceID(instanceID);
				oprVO.setOprIP(request.getUserInfo().getIPAddr());
				oprVO.setOprType(0);
				oprVO.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
				// 如果项目类型是动态分配，则投产方式强制成一次性设置好
				List workItemFieldList = workItemFormVO.getFieldList();
				WorkItemFieldVO workItemFieldVO;
				// Finds the first field named parastracktype, ignoring case. If its value is "2",
				// the first paraseffortmode field is set to "2". The loop stops after the first
				// tracktype field, whatever its value.
				for (int j = 0; j < workItemFieldList.size(); j++) {
					workItemFieldVO = (WorkItemFieldVO) workItemFieldList.get(j);
					if (workItemFieldVO.getName().equalsIgnoreCase("parastracktype")) {
						if (workItemFieldVO.getValue().equals("2")) {
							// 检查投产方式
							for (int k = 0; k < workItemFieldList.size(); k++) {
								workItemFieldVO = (WorkItemFieldVO) workItemFieldList.get(k);
								if (workItemFieldVO.getName().equalsIgnoreCase("paraseffortmode")) {
									workItemFieldVO.setValue("2");
									break;
								}
							}
						}
						break;
					}
				}

				// The fromType and source work item ids are passed to addPro along with the form,
				// and the new object id comes back.
				objectid = projectobjectDAO.addPro(dbm, workItemFormVO, userID, objectid2, workItemID2, fromType);
				instanceID.add(objectid);
				oprVO.setEntityInstanceID(instanceID);
				if ("relation".equals(fromType)) {// 非直接来自可执行工作项
					String mainEntityID = data.get("mainEntityID").toString();
					String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
					String relationID = data.get("relationID").toString();
					EntityRelationManageDAO erm = new EntityRelationManageDAO();
					// For relation-based creation, the new object is linked to the main entity
					// instance named in the request.
					erm.addIR(dbm, Integer.valueOf(relationID), Integer.valueOf(mainEntityID), Integer.valueOf(mainEntityInstanseID), objectid);
				}
				// 创建对象目录
				FolderManageDAO foldManage = new FolderManageDAO();
				foldManage.addObjectFloders(dbm, workItemFormVO.getWorkItemID(), objectid, userID);

				Hashtable wtii = new Hashtable();
				// 复制默认项目日历
				dbm.insert("insert into wbs_calendar(projectid, caldate, workflag, delflag, modifyperson, modifydate) select " + objectid
						+ ", caldate, workflag, 0, modifyperson, modifydate from wbs_calendar where projectid=-1 and delflag=0");
				// When created from another work item, that item's plan dates are sent to
				// updateReqInfo. A missing or empty date falls back to today's date string.
				if ("workitemtrans".equals(fromType)) {
					wtii = new ProjectObjectDAO().getWorkItemTransInfo(dbm, objectid2, workItemID2);
					Date today = new Date();
					String planstartdate = wtii.get("planstartdate".toUpperCase()) == null ? null : wtii.get("planstartdate".toUpperCase()).toString();
					log.info("updateReqInfo=" + planstartdate);
					if (planstartdate == null || planstartdate.equals("")) {
						planstartdate = DateUtil.convertDateToString(today);
					}
					String planfinishdate = wtii.get("planfinishdate".toUpperCase()) == null ? null : wtii.get("planfinishdate".toUpperCase()).toString();
					if (planfinishdate == null || planfinishdate.equals("")) {
						planfinishdate = DateUtil.convertDateToString(today);
					}
					ChangeDAO changeDAO = new ChangeDAO(dbm);
					changeDAO.updateReqInfo(dbm, objectid2, Long.parseLong(String.valueOf(objectid)), Integer.parseInt(workItemID2), planstartdate, planfinishdate, 1, String
							.valueOf(userID));
				}
				List fileList = (List) data.get("fileList");
				// Builds one SQL statement list for the uploaded files, keyed by entity id and the
				// new object id, and runs it as a single batch.
				List updateFileList = new FileUploadDAO(dbm, "1").getAddFileListSQL(fileList, workItemFormVO.getWorkItemID() + "", objectid + "");
				dbm.executeBatch(updateFileList);
				HashMap lmap = new HashMap();
				lmap.put("objectID", objectid);
				response.setData(lmap);

				oprService.doProcess(dbm, oprVO, response);
				return response;
			}
			// Updates a project through the generic work-item form. It applies the same tracktype
			// rule as creation, then updates the attachment rows.
			if (actionName.equals("changeProjectPropertynew")) {
				ProjectObjectDAO projectobjectDAO = new ProjectObjectDAO();
				WorkItemFormVO workItemFormVO = (WorkItemFormVO) data.get("workItemForm");
				int userID = Integer.parseInt(request.getUserInfo().getUserID());
				oprVO.setEntityID(workItemFormVO.getWorkItemID());
				List instanceID = new ArrayList();
				instanceID.add(workItemFormVO.getEntityID());
				oprVO.setEntityInstanceID(instanceID);
				oprVO.setOprIP(request.getUserInfo().getIPAddr());
				oprVO.setOprType(1);
				oprVO.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));

				// 如果项目类型是动态分配，则投产方式强制成一次性设置好
				WorkItemFieldVO workItemFieldVO;
				List workItemFieldList = workItemFormVO.getFieldList();
				for (int j = 0; j < workItemFieldList.size(); j++) {
					workItemFieldVO = (WorkItemFieldVO) workItemFieldList.get(j);
					if (workItemFieldVO.getName().equalsIgnoreCase("parastracktype")) {
						if (workItemFieldVO.getValue().equals("2")) {
							// 检查投产方式
							for (int k = 0; k < workItemFieldList.size(); k++) {
								workItemFieldVO = (WorkItemFieldVO) workItemFieldList.get(k);
								if (workItemFieldVO.getName().equalsIgnoreCase("paraseffortmode")) {
									workItemFieldVO.setValue("2");
									break;
								}
							}
						}
						break;
					}
				}

				projectobjectDAO.uptPro(dbm, workItemFormVO, userID);

				List fileList = (List) data.get("fileList");
				// The add statements are built first. Delete statements are then inserted at the
				// head of the same list so that they run before any adds in the batch.
				List updateFileList = new FileUploadDAO(dbm, "1").getAddFileListSQL(fileList, workItemFormVO.getWorkItemID() + "", workItemFormVO
						.getEntityID()
						+ "");
				WorkitemConfiguration workitemCfg = new WorkitemConfiguration();
				WorkItem workitem = workitemCfg.getWorkitem(workItemFormVO.getWorkItemID());
				PageFileInfoVO pageFileInfoVO;
				for (int i = 0; i < fileList.size(); i++) {
					pageFileInfoVO = (PageFileInfoVO) fileList.get(i);
					// Entries named "vpDeleteFiles" are skipped. Other entries look up their field
					// on the entity configuration.
					if (!"vpDeleteFiles".equals(pageFileInfoVO.getFieldName())) {
						WorkitemField wf = workitem.getField(pageFileInfoVO.getFieldName());
						// Only for a datatype 95 field whose upload reports both isOver and
						// isSuccess as "true" are the field's existing attachment rows deleted
						// first.
						if (wf.getType().getDatatype() == 95 && "true".equals(pageFileInfoVO.getIsOver()) && "true".equals(pageFileInfoVO.getIsSuccess())) {
							// 一对一附件 删除老的附件
							updateFileList.add(0, "delete from " + FileInfoTools.getFileInfoRelTable("1", dbm) + " where entityid="
									+ workItemFormVO.getWorkItemID() + " and entityinstanceid=" + workItemFormVO.getEntityID() + " and fieldName='" + wf.getName() + "'");
						}
					}
				}

				dbm.executeBatch(updateFileList);
				HashMap lmap = new HashMap();
				lmap.put("objectID", String.valueOf(workItemFormVO.getEntityID()));
				response.setData(lmap);

				oprService.doProcess(dbm, oprVO, response);
				return response;
			}
			if (actionName.equals("getProTypeStartInfo")) {
				long projecttypeid = Long.parseLong((String) data.get("projecttype"));
				HashMap lmap = new HashMap();
				// "projectflag" here carries the default state id of the given process class, not
				// a count.
				lmap.put("projectflag", String.valueOf(dbm.executeQueryInt("select DEFAULTSTATID from WORKPROCESS where delflag=0 and CLASSID=" + projecttypeid)));
				response.setData(lmap);
				return response;
			}
			// These three toolbar actions return an empty data map and no message.
			if (actionName.equals("getProjectInfoToolbarpj")) {
				HashMap map = new HashMap();
				response.setData(map);
				return response;
			}
			if (actionName.equals("getProjectInfoToolbarpf")) {
				HashMap map = new HashMap();
				response.setData(map);
				return response;
			}
			if (actionName.equals("getProjectInfoToolbarupt")) {
				HashMap map = new HashMap();
				response.setData(map);
				return response;
			}
			// Reached only when no branch matched the action name.
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
		} catch (Exception ex) {
			response.setRetMsg(ex.getMessage());
			response.setFailFlag(true);
			oprService.doProcess(dbm, oprVO, response);
		}
		return response;
	}

	/**
	 * Works out what a rename needs without changing anything: the SQL that rewrites stored
	 * attachment paths, plus the canonical old and new folder paths. The caller performs the
	 * rename and runs the SQL, in that order.
	 */
	public String[] changeProjectName(DBManager dbm, long projectid, String newName, String newCode) throws Exception {
		String[] fileinfo = new String[3];
		fileinfo[0] = null;
		fileinfo[1] = null;
		fileinfo[2] = null;
		String projectname = null;
		String projectcode = null;
		List objectList = dbm.executeQueryVector3("select projectname,projectcode from pj_baseinfo where projectid=" + "'" + projectid + "'");
		Iterator objectItr = objectList.iterator();
		// With several rows the last one wins. With none, projectname stays null and the
		// comparison below throws.
		while (objectItr.hasNext()) {
			Hashtable next = (Hashtable) objectItr.next();
			projectname = (String) next.get("PROJECTNAME");
			projectcode = (String) next.get("PROJECTCODE");
		}
		// A change to either the name or the code changes the folder name "name(code)", so both
		// are compared.
		if (!projectname.equals(newName) || !projectcode.equals(newCode)) {
			String fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			File oldProjectFolder = projectFolder(fileManagerPath, projectname, projectcode);
			File newProjectFolder = projectFolder(fileManagerPath, newName, newCode);
			String fileManagerPath1 = "";
			try {
				fileManagerPath1 = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e) {
				e.printStackTrace();
			}
			// Paths are made relative by turning backslashes into slashes and cutting off the
			// FileManagerPath prefix. Each parentpath then becomes the new relative folder
			// followed by whatever came after the old one. With FileManagerPath "/data" and old
			// folder "/data/文档管理/项目文档/A(1)", the old relative path has 15 characters. substr
			// therefore starts at 16, and "/文档管理/项目文档/A(1)/sub" becomes the new relative path plus
			// "/sub".
			String fileInfoSql = "update pj_fileinfo set parentpath='"
					+ newProjectFolder.getCanonicalPath().replaceAll("\\\\", "/").substring(fileManagerPath1.length()).replace("'", "''") + "' || nvl(substr(parentpath,"
					+ (oldProjectFolder.getCanonicalPath().replaceAll("\\\\", "/").substring(fileManagerPath1.length()).length() + 1) + "),'')"
					+ " where (relateobjecttype='1' or relateobjecttype='4' or relateobjecttype='5' or relateobjecttype='6') and  busiobjectid='" + projectid + "'";
			fileinfo[0] = fileInfoSql;
			fileinfo[1] = oldProjectFolder.getCanonicalPath();
			fileinfo[2] = newProjectFolder.getCanonicalPath();
		}
		return fileinfo;
	}

	/**
	 * Builds the folder "name(code)" under the project documents directory. It throws IOException
	 * when the resolved path does not lie strictly below that directory. For example, a name of
	 * "../x" resolves outside the directory and is rejected. The returned File is the unresolved
	 * one.
	 */
	private static File projectFolder(String fileManagerPath, String projectname, String projectcode) throws IOException {
		File base = new File(fileManagerPath + "/文档管理/项目文档").getCanonicalFile();
		File folder = new File(fileManagerPath + "/文档管理/项目文档/" + projectname + "(" + projectcode + ")");
		if (!folder.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("项目文档目录无效：" + projectname + "(" + projectcode + ")");
		}
		return folder;
	}

	public static void main(String[] args) {
		int i = 0;
	}
}
