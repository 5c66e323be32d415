/*
 * Dispatches task-sheet commands by action name. Each branch reads its inputs from the request's
 * data map and builds a new TasksDAO; some branches also use UserFilter, UserSort, AccessChecker,
 * VPWorkflowDAO or VPTasks. All of them work on the inherited dbm and put their results into a
 * fresh HashMap that becomes the response data. A matching branch returns at once, and an unknown
 * action falls through to a response with nothing set. Any SQLException or other Exception is
 * logged, its message is copied into retMsg and the fail flag is set, so callers see failures in
 * the response rather than as a thrown exception.
 */
package com.galnevia.process.system.tasks;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.process.system.tasks.vo.TSInfoVO;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.workflow.dao.VPWorkflowDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TasksService extends AbstractService
{
	/**
	 * Shared by all instances and used only by the two catch blocks.
	 */
	private static ILogger log = LoggerManager.getInstance().create(TasksService.class.getName());
	@Override
	public CommandResponse service(Command cmd) throws CommandException
	{	CommandRequest cr = (CommandRequest) cmd;
		// Created before the try so that every exit, including both catch blocks, returns this
		// same object.
		CommandResponse response = new CommandResponse();
		String actionName = cr.getActionName();
		// Raw map whose values each branch casts itself; a value of the wrong type throws
		// ClassCastException, which the generic catch turns into a failure response.
		HashMap data = cr.getData();
		try
		{	//取得所有TSType的集合
			if (actionName.equals("getTaskstypeView"))
			{	TasksDAO ts = new TasksDAO();
				// Returns every task-sheet type under "tstypelist".
				ArrayList tsTypeVOList = ts.getTasksView(dbm);
				HashMap retMap = new HashMap();
				retMap.put("tstypelist", tsTypeVOList);
				response.setData(retMap);
				response.setRetMsg("查询成功");
				return response;
			}
			//插入一个描述特定TS信息的TSTypeVO对象(这里是插入类型)
			if (actionName.equals("insertstype"))
			{	TSTypeVO TSTypeVO = (TSTypeVO) data.get("vo");
				TasksDAO ts = new TasksDAO();
				long tstypeId = ts.insertTSTypeVO(dbm, TSTypeVO);
				HashMap map = new HashMap();
				// The new id is returned as a String under "tstypeid", the same key the delete,
				// lookup and flag branches read their id from.
				map.put("tstypeid", String.valueOf(tstypeId));
				response.setData(map);
				response.setRetMsg("保存成功");
				return response;
			}
			//删除一个特定TS信息对象(类型)
			if (actionName.equals("deltstype"))
			{	String tsTypeid = (String) data.get("tstypeid");
				TasksDAO tasksDAO = new TasksDAO();
				// No result check and no retMsg, so success shows only as failFlag staying false.
				tasksDAO.deleteTSTypeid(dbm, tsTypeid);
				response.setData(new HashMap());
				return response;
			}
			//返回一个特定的TS信息对象(类型)
			if (actionName.equals("getTstypeVO"))
			{	TasksDAO tasksDAO = new TasksDAO();
				String tsTypeid = (String) data.get("tstypeid");
				TSTypeVO TSTypeVO = tasksDAO.getTSTypeVO(dbm, tsTypeid);
				HashMap map = new HashMap();
				map.put("vo", TSTypeVO);
				response.setData(map);
				return response;
			}
			//更新TS类型标志
			if (actionName.equals("updateTsTypeFlag"))
			{	String tsTypeid = (String) data.get("tstypeid");
				// The flag is read from the key "falg" exactly as spelled, so callers must send
				// that key.
				String falg = (String) data.get("falg");
				TasksDAO tasksDAO = new TasksDAO();
				tasksDAO.updateTsTypeFlag(dbm, tsTypeid, falg);
				response.setData(new HashMap());
				return response;
			}
			//查询TS列表信息
			if (actionName.equals("getRequesttsList"))
			{	TasksDAO tasksDAO = new TasksDAO();
				// Both values are parsed before any branch is chosen, so a missing or non-numeric
				// value throws NumberFormatException and ends in the generic catch.
				int budgetType = Integer.parseInt((String) data.get("budgetType"));
				int userid = Integer.parseInt((String) data.get("userID"));
				List tsinfolist = new ArrayList();
				HashMap retMap = new HashMap();
				//高级搜索和用户过滤条件 isFilter
				if (data.get("isFilter") != null && data.get("isFilter").equals("1"))
				{	UserFilter userFilter = new UserFilter();
					String filtercondXML = userFilter.getFiltercondXML(data);
					int objectTypeInt = 400;
					String filterid = (String) data.get("filterid");
					// A null, empty or "0" filterid creates a new filter, and any other value
					// updates that filter.
					if (filterid == null || filterid.equals("") || filterid.equals("0"))
					{	userFilter.addUserFilter(dbm, userid, objectTypeInt, (String) data.get("filtername"), (String) data.get("filterdescription"), filtercondXML);
					}
					else
					{	userFilter.updateUserFilter(dbm, filterid, (String) data.get("filtername"), (String) data.get("filterdescription"), filtercondXML);
					}
					retMap.put("userFilters", userFilter.getUserFiltersA(dbm, userid, 400));
					retMap.put("userFiltersSub", userFilter.getUserFiltersSub(dbm, userid, 400));
				}
				else
				{   //Common
					int pageSize = Integer.parseInt((String) data.get("pageSize"));
					int pageNo = Integer.parseInt((String) data.get("currentPage"));
					String sort = (String) data.get("sort");

					UserSort userSort = new UserSort();
					// Loaded before the sort fallback below, because when the request carries no
					// sort the panel's stored sort is used instead.
					Userpanel userpanel = userSort.getUserpanelByObjtype(dbm, "400", userid, sort, "grid");

					if (sort == null || sort.trim().equals(""))
					{	sort = userpanel.getSort();
					}
					String searchByFilterid = (String) data.get("searchByFilterid");
					UserFilter userFilter = new UserFilter();
					//若Filter为空,取最后一次访问的Filter
					if (searchByFilterid == null || searchByFilterid.equals("0"))
					{	searchByFilterid = userFilter.getLastaccessedUserFilter(dbm, userid, 400);
					}
					//若大于100,根据Filterid将它保存到上次访问过的Filter
					if (Integer.parseInt(searchByFilterid) > 100)
					{	userFilter.lastaccessedUserFilter(dbm, userid, 400, searchByFilterid);
					}

					// A filter id above 500 with budgetType 0 or above 499 loads that filter's
					// stored conditions in place of the request data and queries in mode 6. For
					// example, filter "520" with budgetType 0 gives filter 520's conditions, mode
					// 6 and budgetType 520.
					if (Integer.parseInt(searchByFilterid) > 500 && (budgetType == 0 || budgetType > 499))
					{	//根据Filterid将它的过滤条件赋给HashMap
						Map findWhereM = userFilter.getFiltercondMapList(dbm, Integer.parseInt(searchByFilterid));
						HashMap data1 = new HashMap();
						data1.putAll(findWhereM);
						// Set to the filter id so that the budgetType returned below echoes it.
						budgetType = Integer.parseInt(searchByFilterid);
						tsinfolist = tasksDAO.getRequestTsList(dbm, 6, userid, data1, pageNo, pageSize, sort, Integer.parseInt((String) data.get("userID")));
					}
					else
					{	//  单击相应Filter
						// budgetType 0 falls back to the filter id, and if that is also 0 the
						// default 401 applies; for example, budgetType 0 with filter "0" gives
						// 401.
						if (budgetType == 0)
						{	budgetType = Integer.parseInt(searchByFilterid);
						}
						//  固定Filter
						if (budgetType == 0)
						{	budgetType = 401;
						}

						retMap.put("budgetType", String.valueOf(budgetType));
						// A budgetType of 6 reaches the DAO as mode 8, and every other value is
						// passed through unchanged.
						if (budgetType == 6)
						{	tsinfolist = tasksDAO.getRequestTsList(dbm, 8, userid, data, pageNo, pageSize, sort, Integer.parseInt((String) data.get("userID")));
						}
						else
						{	tsinfolist = tasksDAO.getRequestTsList(dbm, budgetType, userid, data, pageNo, pageSize, sort, Integer.parseInt((String) data.get("userID")));
						}
					}

					//按钮权限控制
					String create = "-1";
					String delete = "-1";
					String see = "-1";
					// setDBM must precede getAccessLevel on the shared singleton. The map must
					// hold all three codes, because a missing one makes toString throw and the
					// request fails.
					AccessChecker acc = AccessChecker.getInstance();
					acc.setDBM(dbm);
					ArrayList sosList = new ArrayList();
					sosList.add("120601");
					sosList.add("120602");
					sosList.add("120603");
					HashMap accessLevelMap = acc.getAccessLevel(userid, sosList, "", "80106");
					create = accessLevelMap.get("120601").toString();
					delete = accessLevelMap.get("120602").toString();
					see = accessLevelMap.get("120603").toString();
					// Written here so both sub-branches return budgetType; it replaces the value
					// stored a few lines up.
					retMap.put("budgetType", String.valueOf(budgetType));
					retMap.put("userFilters", userFilter.getUserFiltersAll(dbm, userid, 400));
					retMap.put("newDisplayFlag", create);
					retMap.put("delDisplayFlag", delete);
					retMap.put("seeDisplayFlag", see);
					retMap.put("tstypeinfolist", tsinfolist);
					//取总页数
					int totalpage = tasksDAO.getPageTotal();
					retMap.put("userpanel", userpanel);
					retMap.put("pageTotal", String.valueOf(totalpage));
					//类型
					retMap.put("tstypelist", tasksDAO.getTasksView(dbm));
				}
				response.setData(retMap);
				// Counts only the rows the DAO call returned for this page, or zero in filter-save
				// mode.
				response.setRetMsg("成功查询" + tsinfolist.size() + "条记录");
				return response;
			}
			if (actionName.equals("getSearchTs"))
			{	TasksDAO tasksDAO = new TasksDAO();
				HashMap map = new HashMap();
				// Returns only lookup lists of statuses and types; no task data is read.
				ArrayList statuslist = tasksDAO.getStatuslist(dbm);
				ArrayList typelist = tasksDAO.getTypelist(dbm);
				map.put("statlist", statuslist);
				map.put("typelist", typelist);
				response.setData(map);
				return response;
			}
			//删除特定的TS信息对象
			if (actionName.equals("delTasks"))
			{	TasksDAO tasksDAO = new TasksDAO();
				String tsid = (String) data.get("tsID");
				String userid = (String) data.get("userID");
				// Both ids are passed through as strings, and no response data is set.
				tasksDAO.delTs(dbm, tsid, userid);
				response.setRetMsg("成功删除");
				return response;
			}
			//查询Menu根据流程关联和用户权限
			if (actionName.equals("getTsMenu"))
			{	TasksDAO tasksDAO = new TasksDAO();
				String tsID = (String) data.get("tsID");
				String userID = (String) data.get("userID");
				HashMap retMap = new HashMap();

				String tsaction = tasksDAO.getTsAction(dbm, tsID);
				String objecttype = tasksDAO.getTsObjecttype(dbm, tsID);
				// flowid and stepid stay "0" when the DAO returns null or the map lacks either
				// key.
				HashMap hm = tasksDAO.getTsFlowID(dbm, tsID, userID);
				String flowid = "0";
				String stepid = "0";
				if (hm != null && hm.get("flowid") != null)
				{	flowid = hm.get("flowid").toString();
				}
				if (hm != null && hm.get("stepid") != null)
				{	stepid = hm.get("stepid").toString();
				}

				//按钮权限控制
				String create = "-1";
				String delete = "-1";
				String see = "-1";
				AccessChecker acc = AccessChecker.getInstance();
				acc.setDBM(dbm);
				ArrayList sosList = new ArrayList();
				sosList.add("120601");
				sosList.add("120602");
				sosList.add("120603");
				// Same three codes as the list branch, but userID is parsed here, so a non-numeric
				// value fails the whole request.
				HashMap accessLevelMap = acc.getAccessLevel(Integer.parseInt(userID), sosList, "", "80106");
				create = accessLevelMap.get("120601").toString();
				delete = accessLevelMap.get("120602").toString();
				see = accessLevelMap.get("120603").toString();

				retMap.put("newDisplayFlag", create);
				retMap.put("delDisplayFlag", delete);
				retMap.put("seeDisplayFlag", see);
				retMap.put("tsaction", tsaction);
				retMap.put("flowid", flowid);
				retMap.put("stepid", stepid);
				retMap.put("objecttype", objecttype);

				VPWorkflowDAO DAO = new VPWorkflowDAO(dbm);

				HashMap accessHM1 = new HashMap();
				// The workflow lookup receives the "see" level under key "1".
				accessHM1.put("1", see);
				HashMap domainHM = DAO.getObjectFlowStatList(objecttype, tsID, accessHM1);
				retMap.put("domainHM", domainHM);

				response.setData(retMap);
				response.setRetMsg("成功删除");
				return response;
			}
			//插入一个描述特定TS信息的TSInfoVO对象
			if (actionName.equals("insertTsInfo"))
			{	TSInfoVO TSInfoVO = (TSInfoVO) data.get("vo");
				ArrayList fileInfoList = (ArrayList) data.get("fileInfoList");
				// This overload takes the uploaded file list and ids; "insertTsInfo1" below calls
				// the overload that takes a type id instead.
				String fileInfoId[] = (String[]) data.get("fileinfoid");
				TasksDAO tasksDAO = new TasksDAO();
				tasksDAO.insertTsInfo(dbm, TSInfoVO, fileInfoList, fileInfoId);
				response.setData(new HashMap());
				response.setRetMsg("保存成功");
				return response;
			}
			//返回一个特定的TSInfo对象
			if (actionName.equals("getTsInfo"))
			{	TasksDAO tasksDAO = new TasksDAO();
				String tsID = (String) data.get("tsID");
				String userID = (String) data.get("userID");
				String fromType = (String) data.get("fromType");
				String flowid = (String) data.get("flowid");
				String stepid = (String) data.get("stepid");
				TSInfoVO TSInfoVO = tasksDAO.getTsInfo(dbm, tsID);
				HashMap map = new HashMap();
				map.put("vo", TSInfoVO);
				ArrayList filelist = tasksDAO.getTsfile(dbm, tsID);

				VPTasks vpTasks = new VPTasks();
				// The workflow state list comes from VPTasks, which picks its source according to
				// fromType.
				HashMap domainHM = vpTasks.getTsDisplayFlag(dbm, userID, tsID, fromType, flowid, stepid);
				map.put("filelist", filelist);
				map.put("domainHM", domainHM);
				response.setData(map);
				response.setRetMsg("查询成功");
				return response;
			}
			if (actionName.equals("insertTsInfo1"))
			{	TSInfoVO TSInfoVO = (TSInfoVO) data.get("vo");
				String tstypeid = (String) data.get("tstypeID");
				TasksDAO tasksDAO = new TasksDAO();
				tasksDAO.insertTsInfo(dbm, TSInfoVO, tstypeid);
				response.setData(new HashMap());
				response.setRetMsg("保存成功");
				return response;
			}
		}
		catch (SQLException e)
		{	log.error("TasksService [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
		catch (Exception e)
		{	log.error("TasksService [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
		return response;
	}
}
