/*
 * Answers lookup and data-loading commands. service dispatches on the request's action name, reads
 * inputs from the request's data map, and usually puts a HashMap of results on the response. Most
 * actions turn a code or name into a numeric id through getIdByCodeOrName, which gives 0 when no
 * row matches, and callers treat 0 as not found. The characteristic, role-list and department-list
 * actions check items one by one and collect messages in an error list; the project,
 * department-level and role-id actions stop at the first failure with a fail flag. Text is spliced
 * into SQL after sqlString doubles single quotes, and numeric text after sqlNumber reparses it,
 * all through the inherited dbm, which is also passed to the DAOs.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.process.mywork.dao.MyworkDAO;
import com.galnevia.process.org.vo.DeptAccessVO;
import com.galnevia.process.resource.dao.ProjectResourceDAO;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.wbs.project.vo.ProjectFinanceVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 简介：提供通用工具
 */
public class EisUtilsService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			EisUtilsService.class.getName());

	/**
	 * Dispatches with an if-else chain on the action name, and each branch reads its own keys from
	 * the request data. A branch that finds a failure sets the message and fail flag and returns
	 * at once. Any exception is caught below and rethrown as a CommandException. That includes a
	 * ClassCastException from a data value of the wrong type, or a NumberFormatException from bad
	 * numeric text.
	 */
	@Override
	public CommandResponse service(Command pcommand) throws CommandException {
		CommandRequest cmdRequest = (CommandRequest) pcommand;
		CommandResponse cmdResponse = new CommandResponse();
		String strAction = cmdRequest.getActionName();
		HashMap hmData = null;
		hmData = cmdRequest.getData();
		// Built once per call and used only by the getPhaseList and addTimesheetTask branches.
		MyworkDAO myworkDAO = new MyworkDAO(dbm);

		try {
			if (strAction.equals("getProjectid")) {
				HashMap results = new HashMap();
				String projectcode = (String) hmData.get("projectcode");
				// Both lookups use the same code, so a code with no project row yields "0" for
				// both projectid and type.
				results.put("projectid", Integer.toString(getIdByCodeOrName(
						projectcode, "select projectid from pj_baseinfo where projectcode=")));
				results.put("type", Integer.toString(getIdByCodeOrName(
						projectcode, "select type from pj_baseinfo where projectcode=")));
				cmdResponse.setData(results);
			} else if (strAction.equals("getContractid")) {
				HashMap results = new HashMap();
				results.put("contractid", Integer.toString(getIdByCodeOrName(
						(String) hmData.get("contractcode"), "select contractid from fin_cbs_baseinfo where contractcode=")));
				cmdResponse.setData(results);
			} else if (strAction.equals("getDepartmentid")) {
				HashMap results = new HashMap();
				// Only departments with delflag 0 match, so a deleted department's code yields
				// "0".
				results.put("departmentid", Integer.toString(getIdByCodeOrName(
						(String) hmData.get("dptcode"), "select departmentid from dpt_department where delflag=0 and departmentcode=")));
				cmdResponse.setData(results);
				
			}else if (strAction.equals("getIncomingIdByName")) {
				HashMap results = new HashMap();
				String eventname = (String) hmData.get("name");
				String plandate = (String) hmData.get("planDate");
				int eventid = 0;
				// The name and the plan date must match exactly within the contract the request carries,
				// and planDate is expected as yyyy-MM-dd.
				String sql = "select fct.eventid from fin_cbs_track fct where fct.eventname='"+sqlString(eventname)+"'"+" and fct.plandate = to_date('"+sqlString(plandate)+"','yyyy-MM-dd') and fct.contractid = "+cmdRequest.getContractId();
				// The first row's text is trimmed and parsed; with no row eventid stays 0 and is
				// returned as "0".
				Vector v = dbm.executeQueryVector(sql);
				if (v.size() > 0) {
					eventid = Integer.parseInt(v.get(0).toString().trim());
				}
				results.put("id", Integer.toString(eventid));
				cmdResponse.setData(results);
			}  else if (strAction.equals("getUserid")) {
				HashMap results = new HashMap();
				results.put("id", Integer.toString(getIdByCodeOrName(
						(String) hmData.get("code"), "select userid from org_userinfo where delflag=0 and employeecode=")));
				cmdResponse.setData(results);
			} else if (strAction.equals("getTaskid")) {
				HashMap results = new HashMap();
				String wbscode = (String) hmData.get("wbscode");
				String projectid = (String) hmData.get("projectid");
				int taskid = 0;
				// wbscode is quoted after doubling its single quotes, while projectid goes through
				// sqlNumber. Non-numeric projectid text throws into the catch below, and a null
				// projectid is written as null, which matches no row and gives "0".
				String sql = "select taskid from tk_baseinfo where wbscode= '"
						+ sqlString(wbscode) + "' and projectid = " + sqlNumber(projectid) + " and delflag = 0";
				Vector v = dbm.executeQueryVector(sql);
				if (v.size() > 0) {
					taskid = Integer.parseInt(v.get(0).toString().trim());
				}
				results.put("id", Integer.toString(taskid));
				cmdResponse.setData(results);
			} else if (strAction.equals("getTaskid123")) {
				HashMap results = new HashMap();
				String timestartdate = (String) hmData.get("startDate");
				String timeenddate = (String) hmData.get("endDate");
				// These casts need the data map to hold a Long projectid and an Integer userid;
				// another type, or a missing value being unboxed, throws into the catch below.
				long projectid = (Long) hmData.get("projectid");
				int userid = (Integer) hmData.get("userid");
				String taskname = (String) hmData.get("taskname");
				int taskid = 0;
				// Joins timesheets to tasks so the match is by task name rather than task id, for
				// one user and project with exact start and end dates; the first matching row
				// wins.
				String sql = "select A.Taskid from wk_Timesheet  A, tk_baseinfo  B ";
				sql = sql + " where  A.projectid =" + projectid
						+ " and B.taskname = '" + sqlString(taskname) + "' and A.userid ="
						+ userid + " and A.timestartdate = to_date('"
						+ sqlString(timestartdate) + "','yyyy-MM-dd') "
						+ " and A.timeenddate = to_date('" + sqlString(timeenddate)
						+ "','yyyy-MM-dd') "
						+ " and B.taskid = A.taskid";
				Vector v = dbm.executeQueryVector(sql);
				if (v.size() > 0) {
					taskid = Integer.parseInt(v.get(0).toString().trim());
				}
				results.put("id", Integer.toString(taskid));
				cmdResponse.setData(results);
			} else if (strAction.equals("getTimesheetid")) {
				HashMap results = new HashMap();
				String taskid = (String) hmData.get("taskid");
				String timestartdate = (String) hmData.get("startDate");
				String timeenddate = (String) hmData.get("endDate");
				int timesheetid = 0;
				// to_char then to_date keeps only the day part of each stored date, so a stored
				// start carrying a time of day, such as 09:30, still matches plain yyyy-MM-dd text
				// for that day.
				String sql = "select wt.timesheetid from wk_timesheet wt  where wt.taskid="
						+ sqlNumber(taskid)
						+ " and to_date(to_char(wt.timestartdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date('"
						+ sqlString(timestartdate)
						+ "','yyyy-MM-dd') "
						+ " and to_date(to_char(wt.timeenddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date('"
						+ sqlString(timeenddate) + "','yyyy-MM-dd') ";

				Vector v = dbm.executeQueryVector(sql);
				if (v.size() > 0) {
					timesheetid = Integer.parseInt(v.get(0).toString().trim());
				}
				results.put("id", Integer.toString(timesheetid));
				cmdResponse.setData(results);
			} else if (strAction.equals("getPhaseList")) {
				HashMap results = new HashMap();
				// projectid arrives as text and is parsed as a long; null or non-numeric text
				// throws.
				results.put("list", myworkDAO.getPhaseList(Long
						.parseLong((String) hmData.get("projectid"))));
				cmdResponse.setData(results);
			} else if (strAction.equals("addTimesheetTask")) {
				HashMap results = new HashMap();
				// Unlike getTaskid123, this branch expects Date objects for the dates, not
				// yyyy-MM-dd text.
				Date startDate = (Date) hmData.get("startDate");
				Date endDate = (Date) hmData.get("endDate");
				long projectid = ((Long) hmData.get("projectid")).longValue();
				results.put("id", myworkDAO.addTimesheetTask((Integer) hmData
						.get("userid"), projectid, startDate, endDate,
						(String) hmData.get("taskname")));
				cmdResponse.setData(results);
			} else if (strAction.equals("accountCode2id")) {
				// 根据科目编码代码得到科目ID
				HashMap results = new HashMap();
				List result = new ArrayList();
				// Only accounts whose code matched a configured row come back; unmatched ones are
				// left out of the result without any message.
				accountCode2id(result, (List) hmData.get("accountList"),
						((Integer) hmData.get("paraid")).intValue());
				results.put("accountList", result);
				cmdResponse.setData(results);
			} else if (strAction.equals("preUpdateProject")) {
				/**
				 * 预执行更新项目信息
				 * 
				 */
				HashMap projectValue = (HashMap) hmData.get("projectValue");
				HashMap hmproject = (HashMap) projectValue.get("hmproject");
				ProjectVO project = (ProjectVO) projectValue.get("project");
				// The keys are upper-case column names, and each value must be integer text or
				// parseInt throws.
				Hashtable sys = dbm
						.executeQueryHashtable("select timesheetmode,effortMode,taskMode from cfg_system");
				project.timesheetmode = Integer.parseInt((String) sys
						.get("TIMESHEETMODE"));
				project.effortmode = Integer.parseInt((String) sys
						.get("EFFORTMODE"));
				project.taskmode = Integer.parseInt((String) sys
						.get("TASKMODE"));
				// Each lookup below writes 0 into the ProjectVO when no row matches. Only status,
				// type and department are checked afterwards, so an unknown project or parent code
				// leaves that id at 0 without failing.
				project.projectid = getIdByCodeOrName(project.projectcode,
						"select projectid from pj_baseinfo where projectcode=");
				project.parentprojectid = getIdByCodeOrName((String) hmproject
						.get("parentprojectcode"),
						"select projectid from pj_baseinfo where projectcode=");

				project.currentstatus = getIdByCodeOrName(
						(String) hmproject.get("status"),
						"select cps.statid from workprocess_stat cps where cps.delflag = 0 and cps.objectid=1 and cps.statname=");
				project.projectstatusid = getIdByCodeOrName(
						(String) hmproject.get("type"),
						"select cdp.classid from workprocess cdp where cdp.objectid = 1 and cdp.delflag=0 and cdp.classname=");

				project.departmentid = getIdByCodeOrName((String) hmproject
						.get("department"),
						"select dd.departmentid from dpt_department dd where dd.delflag=0 and dd.departmentcode=");

				// With projectid 0 this still runs for id 0; when it yields null, description and
				// sequencekey keep whatever the ProjectVO already held.
				Map pjRs = dbm
						.executeQueryHashtable("select * from pj_baseinfo where projectid="
								+ project.projectid);
				if (pjRs != null) {
					project.description = (String) pjRs.get("DESCRIPTION");
					project.sequencekey = (String) pjRs.get("SEQUENCEKEY");
				}
				log.debug("项目["+project.projectname+"]" + "执行完项目信息匹配");
				
				// Checks run in the order status, type, department, and the first failure ends the
				// action. On success no response data is set; the results are the fields filled on
				// the ProjectVO.
				if (project.currentstatus == 0) {
					cmdResponse.setRetMsg("项目(" + project.projectcode
							+ ")状态(" + hmproject.get("status")
							+ ")不存在.");
					cmdResponse.setFailFlag(true);
					return cmdResponse;
				} else if (project.projectstatusid == 0) {
					cmdResponse.setRetMsg("项目(" + project.projectcode
							+ ")类别(" + hmproject.get("type")
							+ ")不存在.");
					cmdResponse.setFailFlag(true);
					return cmdResponse;
				} else if (project.departmentid == 0) {
					cmdResponse.setRetMsg("项目(" + project.projectcode
							+ ")隶属部门(" + hmproject.get("department")
							+ ")不存在.");
					cmdResponse.setFailFlag(true);
					return cmdResponse;
				}
				log.debug("项目["+project.projectname+"]" + "执行完项目其他信息匹配");		
			} else if (strAction.equals("getUserID")) {
				
				HashMap results = new HashMap();
				// 获取部门ID
				String departmentcode = (String) hmData.get("departmentcode");
				String employeecode = (String) hmData.get("employeecode");
                String loginName=(String) hmData.get("loginName");
				int departmentID = getIdByCodeOrName(departmentcode,
						"select departmentid from dpt_department where delflag=0 and departmentcode=");
                int userID=getIdByCodeOrName(employeecode,
				"select userID from org_userinfo where delflag=0 and employeecode=");
                int loginNameuserId=getIdByCodeOrName(loginName,
                		"select userID from org_userinfo where  delflag=0 and loginName=");
                // flag "1" means the login name belongs to another active user. Example: employee
                // code resolves to 12 and login name to 15, giving "1". A login name that resolves
                // to 0 or to 12 gives "0".
                if(loginNameuserId>0&&loginNameuserId!=userID){
                	results.put("flag", "1");
                }else{
                	results.put("flag", "0");
                }
				// 获取特征明细
				if (userID > 0) {
					// 用户信息表从CharacDAO中取数据
					CharacDAO characDAO = new CharacDAO();
					// The condition ends in "characID=" for getTrait1 to complete; only element 1
					// of the array it returns is sent back.
					String condition = "where userID=" + userID
							+ " and " + "characID=";
					results.put("traitList", characDAO.getTrait1(
							dbm, "SKILL", userID, "org_userInfoCharac",
							condition)[1]);
				} else {
					// An unknown employee still gets an empty traitList, with userID "0".
					results.put("traitList", new ArrayList(0));
				}

				results.put("departmentid", Integer.toString(departmentID));
				results.put("userID", Integer.toString(userID));
				cmdResponse.setData(results);
			} else if (strAction.equals("getCharacList")) {
				HashMap results = new HashMap();
				ArrayList teamCharacList = (ArrayList) hmData
						.get("teamCharacList");
				String moduleName = (String) hmData.get("modulename");
				ArrayList characList = new ArrayList();
				ArrayList errorList = new ArrayList();
				// buildCharcList converts and checks each submitted value, appending to characList
				// or errorList.
				if (teamCharacList != null && teamCharacList.size() > 0) {
					for (int i = 0; i < teamCharacList.size(); i++) {
						
						TeamCharacVO teamCharacVO = (TeamCharacVO) teamCharacList
								.get(i);
						buildCharcList(teamCharacVO.getName(), teamCharacVO
								.getStringValue(), moduleName, characList,
								errorList);
					}
				}
				StringBuffer sql = new StringBuffer();
				sql.append("select a.charaID,a.dataType,a.moduleName,a.name,");
				sql.append("a.isMulti,a.isMandatory,a.sequencekey,a.inputType,a.characgroupID,");
				sql.append("a.delflag,a.multiSize,a.calculated,a.calculateexpression,b.name as characgroupName ");
				sql
						.append(",a.defaultvalue  from cfg_charac a,cfg_characgroup b ");
				sql
						.append("where a.characgroupid=b.characgroupid and A.delflag='0' ");
				// Matches any module name containing moduleName, ordered by group and then
				// sequence key, so placeholders follow in that order after the submitted entries.
				sql.append("and modulename like '%").append(sqlString(moduleName)).append(
						"%' order by b.characgroupid asc,a.sequencekey");
				Vector v = dbm.executeQueryVector3(sql.toString());
				// Adds an empty placeholder for each active characteristic of the module not
				// already in the list, compared by id, so the list covers the whole module with
				// submitted values first.
				for(Iterator iter=v.iterator();iter.hasNext();)
				{
					Hashtable map=(Hashtable)iter.next();
					int charaID=Integer.parseInt(map.get("CHARAID").toString());
			     	boolean flag=true;
					for(Iterator iterator=characList.iterator();iterator.hasNext();)
					{
						TeamCharacVO teamwork=(TeamCharacVO)iterator.next();
						if(teamwork.getCharacID()==charaID){
							flag=false;
							break;
						}
					}
					if(flag){
						characList.add(new TeamCharacVO(charaID,"",0,"","",""));
					}
				}
				
				results.put("characList", characList);
				results.put("errorList", errorList);
				cmdResponse.setData(results);
			} else if (strAction.equals("getDepartmentLevel")) {
				HashMap results = new HashMap();
				// 获取部门ID
				String ppDepartmentCode = (String) hmData
						.get("parentDepartmentCode");

				String departmentcode = (String) hmData.get("departmentcode");
				int departmentID = getIdByCodeOrName(departmentcode,
						"select departmentid from dpt_department where delflag=0 and departmentcode=");
				int pdepartmentID = getIdByCodeOrName(ppDepartmentCode,
						"select departmentid from dpt_department where delflag=0 and departmentcode=");
				// An unknown department code skips every level check and returns departmentid "0"
				// with the parent id as looked up.
				if (departmentID > 0) {
					// 层级的判断
					String sequencekey = dbm
							.executeQueryString("select sequenceKey from dpt_department where delflag=0 and departmentid="
									+ departmentID);
					// Sequence key 1000 marks the top-level department, whose parent is forced to
					// 0 whatever code was sent.
					if (sequencekey.equals("1000")) // 部门为最上级部门
					{
						pdepartmentID = 0;
					} else if (pdepartmentID == 0) {
						cmdResponse.setRetMsg("上级部门编号不存在.");
						cmdResponse.setFailFlag(true);
						return cmdResponse;
					} else {
						String pSequencekey = dbm
								.executeQueryString("select sequenceKey from dpt_department where delflag=0 and departmentid="
										+ pdepartmentID);
						// A parent key that starts with the department's own key is treated as the
						// department itself or one below it. Example: department key 10001 rejects
						// parent key 100010002, while parent key 1000 is shorter and passes.
						if (pSequencekey.length() >= sequencekey.length()
								&& pSequencekey.substring(0,
										sequencekey.length()).equals(
										sequencekey)) {
							cmdResponse.setRetMsg("上级部门不能为本部门及下级部门.");
							cmdResponse.setFailFlag(true);
							return cmdResponse;
						}
					}
				}

				results.put("departmentid", Integer.toString(departmentID));
				results.put("parentDepartmentid", Integer.toString(pdepartmentID));
				cmdResponse.setData(results);
			} else if (strAction.equals("getRoleID")) {
				HashMap results = new HashMap();
				ArrayList roleList = (ArrayList) hmData.get("roleList");
				String roletypeid = (String) hmData.get("roletypeid");
				// With no roletypeid the list holds DeptAccessVO entries checked against role type
				// 5. "4" expects ProjectAccessVO entries and "7" RoleAccessVO entries, and any
				// other value returns the list unchanged.
				if (roletypeid == null) {
					for (int i = 0; i < roleList.size(); i++) {
						
						DeptAccessVO deptAccessVO = (DeptAccessVO) roleList
								.get(i);
						int roleID = getIdByCodeOrName(deptAccessVO
								.getRoleName(),
								"select roleid from org_role where delflag=0 and roletypeid=5 and rolename=");
						int userID = getIdByCodeOrName(deptAccessVO
								.getUserCode(),
								"select userid from org_userinfo where delflag=0 and employeecode=");
						// The role is checked before the user, and the first item failing either
						// check ends the action; items before it already have their ids set in
						// place.
						if (roleID == 0) {
							cmdResponse.setRetMsg(deptAccessVO.getRoleName()
									+ "角色不存在.");
							cmdResponse.setFailFlag(true);
							return cmdResponse;
						} else if (userID == 0) {
							cmdResponse.setRetMsg(deptAccessVO.getUserCode()
									+ "用户不存在.");
							cmdResponse.setFailFlag(true);
							return cmdResponse;
						}
						deptAccessVO.setRoleID(roleID);
						deptAccessVO.setUserID(userID);
					}
				} else if (roletypeid.equals("4")) {
					for (int i = 0; i < roleList.size(); i++) {
						
						ProjectAccessVO projectAccessVO = (ProjectAccessVO) roleList
								.get(i);
						int roleID = getIdByCodeOrName(projectAccessVO
								.getRolename(),
								"select roleid from org_role where delflag=0 and roletypeid=4 and rolename=");
						int userID = getIdByCodeOrName(projectAccessVO
								.getUsercode(),
								"select userid from org_userinfo where delflag=0 and employeecode=");
						if (roleID == 0) {
							cmdResponse.setRetMsg(projectAccessVO.getRolename()
									+ "角色不存在.");
							cmdResponse.setFailFlag(true);
							return cmdResponse;
						} else if (userID == 0) {
							cmdResponse.setRetMsg(projectAccessVO.getUsercode()
									+ "用户不存在.");
							cmdResponse.setFailFlag(true);
							return cmdResponse;
						}
						projectAccessVO.setRoleID(roleID);
						projectAccessVO.setUserID(userID);
					}
					// Returns the same list it received, its items now carrying role and user ids,
					// just as the common ending below would.
					results.put("roleList", roleList);
					cmdResponse.setData(results);
					return cmdResponse;
				}else if (roletypeid.equals("7")) {
					for (int i = 0; i < roleList.size(); i++) {
						
						RoleAccessVO roleAccessVO  = (RoleAccessVO) roleList.get(i);
						int roleID  = getIdByCodeOrName(roleAccessVO.getRoleName(),
								"select roleid from org_role where delflag=0 and roletypeid="+roletypeid+" and rolename=");
						int userID = getIdByCodeOrName(roleAccessVO.getUsercode(),
								"select userid from org_userinfo where delflag=0 and employeecode=");
						if (roleID == 0) {
							cmdResponse.setRetMsg(roleAccessVO.getRoleName()
									+ "角色不存在.");
							cmdResponse.setFailFlag(true);
							return cmdResponse;
						} else if (userID == 0) {
							cmdResponse.setRetMsg(roleAccessVO.getUsercode()
									+ "用户不存在.");
							cmdResponse.setFailFlag(true);
							return cmdResponse;
						}
						roleAccessVO.setRoleID(roleID);
						roleAccessVO.setUserID(userID);
					}
					
				}
				results.put("roleList", roleList);
				cmdResponse.setData(results);
			} else if (strAction.equals("getRoleList")) {
				HashMap results = new HashMap();
				ArrayList teamRoleList = (ArrayList) hmData.get("teamRoleList");
				ArrayList roleList = new ArrayList();
				ArrayList errorList = new ArrayList();
				if (teamRoleList != null && teamRoleList.size() > 0) {
					for (int i = 0; i < teamRoleList.size(); i++) {
						ParaInfo paraInfo = (ParaInfo) teamRoleList.get(i);
						// Each entry adds either a ParaInfo with the role id or an error message;
						// errors do not stop the loop.
						buildRoleList(paraInfo.name, roleList, errorList);
					}
				}

				results.put("roleList", roleList);
				results.put("errorList", errorList);
				cmdResponse.setData(results);
			} else if (strAction.equals("getDepartmentList")) {
				HashMap results = new HashMap();
				ArrayList teamWorkList = (ArrayList) hmData.get("teamWorkList");
				ArrayList dptidList = new ArrayList();
				ArrayList errorList = new ArrayList();
				if (teamWorkList != null && teamWorkList.size() > 0) {
					for (int i = 0; i < teamWorkList.size(); i++) {
						ParaInfo paraInfo = (ParaInfo) teamWorkList.get(i);
						// Each found code writes its id into the same ParaInfo, which is returned
						// in dptidList; unknown codes become messages.
						int departmentID = getIdByCodeOrName(paraInfo.name,
								"select departmentid from dpt_department where delflag=0 and departmentcode=");

						if (departmentID > 0) {
							paraInfo.id = Integer.toString(departmentID);
							dptidList.add(paraInfo);
						} else {
							errorList.add(paraInfo.name + "部门编号不存在");
						}
					}
				}
				results.put("dptidList", dptidList);
				results.put("errorList", errorList);
				cmdResponse.setData(results);
			}else if (strAction.equals("getpjreslist")) {
				HashMap results = new HashMap();
				// toString accepts any value whose text parses as a long; a missing key throws.
				String projectID=hmData.get("projectID").toString();
				results.put("reslist",new ProjectResourceDAO(dbm).getPjResList(Long.parseLong(projectID)));
				cmdResponse.setData(results);
			}else if (strAction.equals("addpjreslist")) {
				HashMap results = new HashMap();
				String projectID=hmData.get("projectID").toString();
				// This user is recorded as the modifier of every new row, while each VO's own
				// userid is the assigned resource.
				String userID=hmData.get("userID").toString();
				List vQueries=new ArrayList();
				ArrayList reslist=(ArrayList)hmData.get("reslist");
				for(int i=0;i<reslist.size();i++)
				{
					ProjectResAssignmentVO vo=(ProjectResAssignmentVO) reslist.get(i);
					vQueries.add(addNamedResReq(Integer.parseInt(userID),Long.parseLong(projectID),vo));
				}
				// All statements are built before any insert is sent, so a failure while building
				// one VO stops the whole batch; the results map stays empty.
				dbm.executeBatch(vQueries);
				
				cmdResponse.setData(results);
			}else if (strAction.equals("delappointedResource")) {
				HashMap results = new HashMap();
				String employeecode=hmData.get("employeecode").toString();
				String projectID=hmData.get("projectID").toString();
				// Removes the project's assignments for every user row carrying this employee
				// code, since the subquery does not filter on delflag.
				dbm.delete("delete pj_assignment where projectid="+sqlNumber(projectID)+" and userid in (select userid from org_userinfo where employeecode='"+sqlString(employeecode)+"')");
				cmdResponse.setData(results);
			}else {
				// An unknown action is reported through the response and returned normally, not
				// thrown.
				cmdResponse.setRetMsg("此命令不存在");
				cmdResponse.setFailFlag(true);
			}
		} catch (Exception ex) {
			// Callers receive the CommandException rather than this response. Its text holds the
			// action name and the exception's toString, since fillInStackTrace returns the
			// exception itself.
			cmdResponse.setRetMsg(ex.getMessage());
			cmdResponse.setFailFlag(true);
			throw new CommandException("[" + strAction + "]["
					+ ex.fillInStackTrace() + "]");
		}
		
		return cmdResponse;
	}

	/**
	 * 根据模块名称从cfg_charac中获取特征集合
	 * 
	 * @param hmData
	 * @param moduleName
	 * @throws SQLException
	 * @throws Exception
	 */
	private void buildProjectCharacList(HashMap hmData, String moduleName)
			throws SQLException, Exception {
		// Changes the list items in place, giving each TeamCharacVO whose name equals a configured
		// name its id and a typed value.
		List characList = (List) hmData.get("projectCharacList");
		String sql = "select charaid,datatype,cc.name from cfg_charac cc where cc.modulename like '"
				+ sqlString(moduleName) + "'";
		Vector v = dbm.executeQueryVector(sql);

		for (int i = 0; i < characList.size(); i++) {
			TeamCharacVO tChar = (TeamCharacVO) characList.get(i);
			for (int n = 0; n < v.size(); n++) {
				// Each row's text is split on tabs and read as charaid, datatype and name, the
				// column order of the select above.
				String[] characinfo = v.get(n).toString().split("\t");
				if (tChar.getName().equals(characinfo[2])) {
					tChar.setCharacID(Integer.parseInt(characinfo[0]));
					String dataType = characinfo[1];

					// For type I, null or empty text becomes 0, and non-numeric text throws.
					if (dataType.equals("I")) {
						if (tChar.getStringValue() != null
								&& !tChar.getStringValue().equals(""))
							tChar.setIntValue(Integer.parseInt(tChar
									.getStringValue()));
						else
							tChar.setIntValue(0);
					} else if (dataType.equals("D")) {
						tChar.setDateTimeValue(tChar.getStringValue());
					} else if (dataType.equals("L") || dataType.equals("C")) {
						// Each underscore-separated part is looked up as a value of this
						// characteristic, and the ids are joined with underscores. A part with no
						// row still adds 0, so parts resolving to 31 and nothing give "31_0".
						String[] map = tChar.getStringValue().split("_");
						String characValueIds = "";
						for (int edchar = 0; edchar < map.length; edchar++) {
							String sqlsz = "select ccv.characvalueid from cfg_characvalue ccv where ccv.charaid="
									+ characinfo[0]
									+ " and ccv.stringvalue=";

							int chaID = getIdByCodeOrName(map[edchar], sqlsz);
							if (edchar == 0) {
								characValueIds = characValueIds
										+ Integer.toString(chaID);
							} else {
								characValueIds = characValueIds
										+ "_"
										+ Integer.toString(chaID);
							}

						}
						tChar.setCharacValueID(characValueIds);
					}
				}
			}
		}
	}

	/**
	 * 根据科目的代码找出它的科目ID
	 * 
	 * @param paraid
	 * @param result
	 * @param accountList
	 * @throws SQLException
	 * @throws Exception
	 */
	private void accountCode2id(List result, List accountList, int paraid)
			throws SQLException, Exception {
		// Loads every active account row of the parameter set once, then compares each submitted
		// account with all of them.
		String sql = "select cf.financetypeid,cf.accountcode,cf.name from cfg_financeaccountpara cf where cf.delflag=0 and paraid="
				+ paraid;
		List list = dbm.executeQueryVector3(sql);
		for (int i = 0; i < accountList.size(); i++) {
			ProjectFinanceVO pfVO = (ProjectFinanceVO) accountList.get(i);
			for (int k = 0; k < list.size(); k++) {
				Hashtable ht = (Hashtable) list.get(k);
				String accountCode = (String) ht.get("ACCOUNTCODE");
				String financetypeid = (String) ht.get("FINANCETYPEID");
				// Rows with a blank account code never match, not even a blank submitted code.
				if (accountCode == null || accountCode.trim().equals(""))
					continue;
				// A code matching several rows adds the same object once per row, and each match
				// overwrites financetypeid, so every copy shows the last row's id. The result
				// keeps accountList order.
				if (pfVO.financetypecode.equals(accountCode)) {
					pfVO.financetypeid = Integer.parseInt(financetypeid);
					result.add(pfVO);
				}
			}
		}
	}

	/**
	 * 根据名称/编号查找ID
	 * 
	 * @param name
	 * @throws SQLException
	 * @throws Exception
	 */
	private int getIdByCodeOrName(String name, String sql)
			throws SQLException, Exception {
		// The name is quoted after sqlString, so each sql prefix must end where a quoted value
		// belongs; a null name becomes the quoted text null.
		String sql1 = sql + "'" + sqlString(name) + "'";
		int result = 0;
		Vector v = dbm.executeQueryVector(sql1);
		if (v.size() > 0) {
			// Only the first row counts, trimmed and parsed; no row gives 0.
			result = Integer.parseInt(v.get(0).toString().trim());
		}
		return result;
	}

	private static String sqlString(String value) {
		// Doubles single quotes so the value stays inside its quoted literal: it's becomes it''s.
		// Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	private static String sqlNumber(String value) {
		// Reparses the text so only a whole number is written: " 42 " becomes 42, non-numeric text
		// throws NumberFormatException, and null becomes the SQL word null.
		return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * True only when the flag is "1" and the value is blank after trimming; a null for either
	 * argument throws.
	 */
	public boolean ismandatory(String mflag, String aString) {
		boolean result = false;
		if (mflag.equals("1") && aString.trim().equals(""))
			return true;
		return result;
	}

	/**
	 * 给teamCharacVO表赋值
	 * 
	 * @param name
	 * @param moduleName
	 * @param characList
	 * @param errorList
	 * @throws SQLException
	 * @throws Exception
	 */
	public void buildCharcList(String name, String aString, String moduleName,
			List characList, List errorList) throws SQLException, Exception {

		// Finds an active characteristic whose module name contains moduleName and whose name
		// equals name; the keys read below are upper-case column names.
		Hashtable ht = dbm
				.executeQueryHashtable("select charaid,isMandatory,datatype from CFG_CHARAC where modulename like '%"
						+ sqlString(moduleName) + "%' AND delflag=0 and name='" + sqlString(name) + "'");

		if (ht == null || ht.get("CHARAID") == null) {
			errorList.add("[属性错误][" + name + "]属性不存在");
			return;
		}
		int charaid = Integer.parseInt((String) ht.get("CHARAID"));

		String dataType = (String) ht.get("DATATYPE");
		String mflag = (String) ht.get("ISMANDATORY");
		// This check runs after the lookup. A name that matches no row is reported above;
		// otherwise a blank name or a non-positive id returns without adding anything and
		// without reporting an error.
		if (charaid <= 0 || name == null || name.equals(""))
			return;
		TeamCharacVO tChar = new TeamCharacVO();
		tChar.setCharacID(charaid);
		if (dataType.equals("S") || dataType.equals("T")) {
			
			tChar.setStringValue(aString);
		} else if (dataType.equals("I")) {
			// A non-numeric value adds an error, but the entry is still added below without an int
			// value.
			try {
				tChar.setIntValue(Integer.parseInt(aString));
			} catch (Exception e) {
				errorList.add("[属性错误][" + name + "][" + e + "]");
			}
		} else if (dataType.equals("D")) {
			String p2 = aString;
			// A null date is stored as an empty string, and an empty one (an unset date, as the
			// get services write it) passes as no date. The pattern checks shape only: months 00
			// to 12 and days 00 to 31 pass in any month, so day 31 of a 30-day month is accepted.
			// Even after a format error the value is still added.
			if (p2 == null) {
				aString = "";
			} else if (!p2.trim().equals("")
					&& (!Pattern
							.matches(
									"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
									p2))) {
				errorList.add("[属性错误][" + name + "][日期格式为yyyy-mm-dd]");
			}
			tChar.setDateTimeValue(aString);
		} else if (dataType.equals("L")) {
			
			// Multi-valued lists go through multiValue. Otherwise the value's characvalue is
			// stored, not its characvalueid, and a value with no row stores an empty string.
			if(dbm.executeQueryInt("select cc.ismulti from cfg_charac cc where cc.charaid="+charaid)==1){
				tChar.setCharacValueID(multiValue(aString,charaid));
			}else{
				
				String p = sqlString(aString);
				int characvalueid=dbm.executeQueryInt("select characvalueid from CFG_CHARACVALUE where charaid="+charaid+" and stringvalue='"+p+"'");
				int characvalue=dbm.executeQueryInt("select characvalue from CFG_CHARACVALUE where charaid="+charaid+" and stringvalue='"+p+"'");
				if(characvalueid>0) tChar.setCharacValueID(String.valueOf(characvalue));
				else tChar.setCharacValueID("");
			}
		} else if (dataType.equals("C")) {

			tChar.setCharacValueID(multiValue(aString,charaid));
		}
		characList.add(tChar);
	}

	
	/**
	 * Splits on underscores, looks up each part for this characteristic, and joins the characvalue
	 * of found parts with underscores, dropping parts with no row. Example: Red_Blue_X, with Red
	 * and Blue stored as 3 and 5 and no row for X, gives "3_5"; nothing found gives "".
	 */
	private String multiValue(String aString,int charaid)throws SQLException, Exception {
		String valueStr="";
		String [] aStrings=aString.split("_");
		for(int i=0;i<aStrings.length;i++){
			String p=sqlString(aStrings[i]);
			int characvalueid=dbm.executeQueryInt("select characvalueid from CFG_CHARACVALUE where charaid="+charaid+" and stringvalue='"+p+"'");
			int characvalue=dbm.executeQueryInt("select characvalue from CFG_CHARACVALUE where charaid="+charaid+" and stringvalue='"+p+"'");
			if(characvalueid>0){
				if(valueStr.equals("")) valueStr=String.valueOf(characvalue);
				else valueStr=valueStr+"_"+String.valueOf(characvalue);
			}
		}
		return valueStr;
		
	}

	/**
	 * 根据角色的名称获取角色的ID
	 * 
	 * @param roleTypeName
	 * @param list
	 * @param errorList
	 * @throws SQLException
	 * @throws Exception
	 */
	public void buildRoleList(String roleTypeName, List list, List errorList)
			throws SQLException, Exception {
		String roleName = "";
		int roleTypeID = 0;
		// A known prefix in parentheses picks the role type, and the rest of the text is the role
		// name, cut at the prefix's length. Example: "(项目)PM" gives name PM and type 4. Text with
		// no known prefix adds a format error and skips the lookup.
		if (roleTypeName.indexOf("(个人)") == 0) { // 获取角色名称
			roleName = roleTypeName.substring(4, roleTypeName.length());
			roleTypeID = 2;
		} else if (roleTypeName.indexOf("(管理)") == 0) {
			roleName = roleTypeName.substring(4, roleTypeName.length());
			roleTypeID = 1;
		} else if (roleTypeName.indexOf("(决策)") == 0) {
			roleName = roleTypeName.substring(4, roleTypeName.length());
			roleTypeID = 8;
		} else if (roleTypeName.indexOf("(项目群组)") == 0) {
			roleName = roleTypeName.substring(6, roleTypeName.length());
			roleTypeID = 3;
		} else if (roleTypeName.indexOf("(资源组)") == 0) {
			roleName = roleTypeName.substring(5, roleTypeName.length());
			roleTypeID = 6;
		} else if (roleTypeName.indexOf("(子项目)") == 0) {
			roleName = roleTypeName.substring(5, roleTypeName.length());
			roleTypeID = 9;
		} else if (roleTypeName.indexOf("(运作任务)") == 0) {
			roleName = roleTypeName.substring(6, roleTypeName.length());
			roleTypeID = 10;
		} else if (roleTypeName.indexOf("(项目)") == 0) {
			roleName = roleTypeName.substring(4, roleTypeName.length());
			roleTypeID = 4;
		} else if (roleTypeName.indexOf("(部门)") == 0) {
			roleName = roleTypeName.substring(4, roleTypeName.length());
			roleTypeID = 5;
		} else if (roleTypeName.indexOf("(财务)") == 0) {
			roleName = roleTypeName.substring(4, roleTypeName.length());
			roleTypeID = 7;
		} else if (roleTypeName.indexOf("(请求管理)") == 0) {
			roleName = roleTypeName.substring(6, roleTypeName.length());
			roleTypeID = 12;
		} else {
			errorList
					.add("[属性错误]["
							+ roleTypeName
							+ "]格式不正确,格式应为(角色分类)角色名称");
		}

		if (roleTypeID != 0) {
			// Both role type and exact name must match an active role; the added ParaInfo carries
			// only the id.
			int roleID = dbm.executeQueryInt("select roleid from ORG_ROLE "
					+ "where roletypeid=" + roleTypeID
					+ " and delflag=0 and rolename='" + sqlString(roleName) + "'");
			if (roleID > 0) {
				ParaInfo paraInfo = new ParaInfo();
				paraInfo.id = Integer.toString(roleID);
				list.add(paraInfo);
			} else {
				errorList.add("[属性错误][" + roleTypeName + "]角色不存在");
			}
		}
	}

	/**
	 * Builds, logs and returns one insert statement without running it; the caller gathers these
	 * and sends them as a batch.
	 */
	public String addNamedResReq(int userid,long projectid,ProjectResAssignmentVO vo) throws Exception {
		Date date = Calendar.getInstance().getTime();
		UIDGenerator uidHelper = new UIDGenerator();
		StringBuffer insertSQL = new StringBuffer();
		insertSQL
				.append("insert into pj_assignment(assignmentid, projectid, planstartdate, planenddate, assignmentpercent, remark, modifydate, modifyperson, submitstatus, approvalstatus, userid, forecaststartdate, forecastenddate, ismatch,actualstartdate,actualenddate,modifystartdate,modifyenddate)");
		// Each call takes a new id from the pj_assignmentid generator.
		insertSQL.append(" values(" + uidHelper.getNewID(dbm, "pj_assignmentid"));
		insertSQL.append(" ," + projectid);
		// Each date goes through DateUtil2.toString and then DateUtil.convertDate and is spliced
		// without quotes, so convertDate's output stands as the SQL value itself.
		insertSQL.append(" ," + DateUtil.convertDate(DateUtil2.toString(vo.planstartdate, true)) + "");
		insertSQL.append(" ," + DateUtil.convertDate(DateUtil2.toString(vo.planenddate, true)) + "");
		insertSQL.append(" ,'" + sqlString(String.valueOf(vo.percent)) + "'");
		insertSQL.append(", '" + sqlString(String.valueOf(vo.remark)) + "'");
		insertSQL.append(" , " + DateUtil.convertDate(DateUtil2.toString(date, true)) + "");
		// modifyperson is the acting user passed in, and the assigned resource is vo.userid;
		// submitstatus, approvalstatus and ismatch are all fixed at 1.
		insertSQL.append(" ," + userid);
		insertSQL.append(" ,1");
		insertSQL.append(" ,1");
		insertSQL.append(" ," + vo.userid);
		insertSQL.append(" ," + DateUtil.convertDate(DateUtil2.toString(vo.forecaststartdate, true)) + "");
		insertSQL.append(" ," + DateUtil.convertDate(DateUtil2.toString(vo.forecastenddate, true)) + "");
		insertSQL.append(" ,1");
		insertSQL.append(" ," + DateUtil.convertDate(DateUtil2.toString(vo.actualstartdate, true)) + "");
		insertSQL.append(" ," + DateUtil.convertDate(DateUtil2.toString(vo.actualenddate, true)) + "");
		insertSQL.append(" ," + DateUtil.convertDate(DateUtil2.toString(vo.modifystartdate, true)) + "");
		insertSQL.append(" ," + DateUtil.convertDate(DateUtil2.toString(vo.modifyenddate, true)) + "");
		insertSQL.append(")");
		log.debug(insertSQL);
		return insertSQL.toString();
	}
}
