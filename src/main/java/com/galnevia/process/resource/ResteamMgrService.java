/*
 * Handles the resource-team commands of the remote client. It reads the action name and the
 * parameter map from a CommandRequest, calls ResteamMgrDAO and, for some actions, UserFilter,
 * UserSort, ObjectCharac or ProjectResourceDAO. It packs the results into a HashMap on a
 * CommandResponse, and many list actions also add an XML string from ResourceTeamMainXML. Write
 * actions report the DAO's boolean result as a "success" or "failure" entry and set the fail flag
 * on failure. For the free-resource query, the private helper getFreePeriod first stores a date
 * window in two instance fields, and the DAO query then reads that window.
 */
package com.galnevia.process.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.resource.bean.ResourceTeamMainXML;
import com.galnevia.process.resource.dao.ProjectResourceDAO;
import com.galnevia.process.resource.dao.ResteamMgrDAO;
import com.galnevia.process.resource.vo.ResContFreeList;
import com.galnevia.process.resource.vo.ResMgrResplanBtnStatVO;
import com.galnevia.process.resource.vo.ResMgrResplanResFlagVO;
import com.galnevia.process.resource.vo.ResUseRateList;
import com.galnevia.process.resource.vo.TeamResAssignStatVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateful service: besides the inherited dbm connection manager, each instance keeps the
 * free-period window that getFreePeriod writes and the showfreeres branch reads within one
 * request.
 */
public class ResteamMgrService extends AbstractService {

	// Logger
	private static ILogger log = LoggerManager.getInstance().create(
			ResteamMgrService.class.getName());

	/**
	 * Start of the free-resource window; written only by getFreePeriod and read only by the
	 * showfreeres branch right after that call.
	 */
	private java.util.Date freestartdate;

	/**
	 * End of the free-resource window; same lifecycle as freestartdate, so both are always set
	 * together before they are used.
	 */
	private java.util.Date freeenddate;

	// business methods
	@Override
	public CommandResponse service(Command command) throws CommandException {

		// get the request object type
		CommandRequest request = (CommandRequest) command;
		// One response object is filled and returned by every branch, including the error paths,
		// so callers always get a CommandResponse unless the user ID fails to parse.
		CommandResponse response = new CommandResponse();
		// get the action name to invoke from remote client
		String actionName = request.getActionName();
		// A null or empty action name is rejected before any parameter is touched; with null the
		// debug line logs the text "null" followed by the message.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		} else {
			// The user ID is parsed before the try block, so a non-numeric ID throws
			// NumberFormatException out of service instead of becoming a fail response.
			int userid = (Integer.parseInt(request.getUserInfo()
					.getUserID()));
			// Parameter values arrive with mixed types: teamID and paging values are Strings that
			// are parsed, while IDs such as projectID or assignmentid are cast straight to Long,
			// Integer, Double, Date or Boolean. A value of the wrong type raises
			// ClassCastException, which the catch below turns into a fail response.
			HashMap requestParam = request.getData();

			// Every exception thrown by a branch, including parse, cast and null errors, ends in
			// the single catch at the bottom.
			try {
				// One DAO instance serves the whole request; some branches read counters from it
				// after a query, so the query and the read must use this same object.
				ResteamMgrDAO dao = new ResteamMgrDAO(dbm);

				// Action names are matched exactly and case-sensitively against a chain of string
				// constants; an unmatched name falls through to the final else.
				if (actionName.equals("getallresteamlist")) {

					ArrayList teamlist = dao.getAllResTeamList(userid);
					String strTeamXML = new ResourceTeamMainXML()
							.getResourceTeamMainXML(teamlist);

					HashMap teamMap = new HashMap();
					teamMap.put("teamlist", teamlist);
					teamMap.put("xmlStr", strTeamXML);

					response.setData(teamMap);
					response.setRetMsg("成功查询" + teamlist.size() + "条记录");
					return response;

				} else if (actionName.equals("getteamcharac")) {
					// The filter map is passed on as given; "RES" and 0 select which
					// characteristics ObjectCharac loads.
					Map uf = (Map) requestParam.get("userFilter");
					List charactraits = ObjectCharac.getObjCharac("RES", 0,
							dbm, uf);

					HashMap characMap = new HashMap();
					characMap.put("traitList", charactraits);

					response.setData(characMap);
					response.setRetMsg("成功查询");
					return response;

				} else if (actionName.equals("searchTeam")) {
					// budgetType, pageSize and currentPage must be present numeric strings; a
					// missing one gives NumberFormatException, which is reported through the
					// catch.
					int budgetType = Integer.parseInt((String) requestParam
							.get("budgetType"));
					int pageSize = Integer.parseInt((String) requestParam
							.get("pageSize"));
					int currentPage = Integer.parseInt((String) requestParam
							.get("currentPage"));
					int userID = userid;
					List workList = new ArrayList();
					HashMap retMap = new HashMap();
					// With isFilter equal to "1" the call only saves a filter and returns the
					// filter lists; workList stays empty, so the message reports 0 records.
					if (requestParam.get("isFilter") != null
							&& requestParam.get("isFilter").equals("1")) {
						UserFilter uf = new UserFilter();

						String filtercondXML = uf
								.getFiltercondXML(requestParam);
						// Object type 61 is the key under which team-search filters and panels are
						// stored, and it is reused for every filter call in this branch.
						String filterid = (String) requestParam.get("filterid");
						// an existing filter is updated, otherwise a new one is saved
						if (filterid != null && !filterid.equals("")
								&& !filterid.equals("0")) {
							uf.updateUserFilter(dbm, filterid,
									(String) requestParam.get("filtername"),
									(String) requestParam.get("filterdescription"),
									filtercondXML);
						} else {
							// With filterid null, empty or "0", a new filter is created for the
							// user; otherwise the existing filter with that ID is overwritten with
							// the new name, description and condition XML.
							uf.addUserFilter(dbm, userID, 61,
									(String) requestParam.get("filtername"),
									(String) requestParam.get("filterdescription"),
									filtercondXML);
						}
						// Two filter lists are returned after the save so the client can refresh
						// its filter menus with the change included.
						retMap.put("userFilters", uf.getUserFiltersA(dbm,
								userID, 61));
						retMap.put("userFiltersSub", uf.getUserFiltersSub(dbm,
								userID, 61));
					} else {
						// Search path: resolve the sort order and the filter, run the paged query,
						// then collect the paging and panel data.
						String sort = (String) requestParam.get("sort");
						UserSort usersort = new UserSort();
						Userpanel up = usersort.getUserpanelByObjtype(dbm,
								"61", userid, sort, "grid");
						// An empty or blank sort in the request falls back to the sort saved on
						// the user's grid panel for type 61.
						if (sort == null || sort.trim().equals("")) {
							sort = up.getSort();
						}
						String searchByFilterid = (String) requestParam
								.get("searchByFilterid");
						UserFilter uf = new UserFilter();

						// Without an explicit filter, or with "0", the last filter the user
						// accessed is used; this may still be null.
						if (searchByFilterid == null
								|| searchByFilterid.equals("0"))
							searchByFilterid = uf.getLastaccessedUserFilter(
									dbm, userID, 61);

						// Saved filter conditions apply only when budgetType is 7. For example,
						// with filter "12" and budgetType 7, the conditions of filter 12 become
						// the query parameters and filter 12 is marked as last accessed.
						if (searchByFilterid != null&&budgetType==7) {
							Map filtercond = uf.getFiltercondMapList(dbm,
									Integer.parseInt(searchByFilterid));
							uf.lastaccessedUserFilter(dbm, userID, 61,
									searchByFilterid);

							HashMap paraMap = new HashMap();
							paraMap.putAll(filtercond);
							workList = dao.getSearchResTeamList(
									budgetType, userid, currentPage, pageSize,
									paraMap, sort);
						} else {
							// budgetType 7 without a filter is searched as 0, and the 0 is what
							// the client gets back. For example, a request with 7 and no filter
							// returns budgetType "0". Other values are passed through with the raw
							// request parameters.
							if (budgetType==7) {
								budgetType = 0;
							}

							retMap.put("budgetType", String.valueOf(budgetType));
							workList = dao.getSearchResTeamList(
									budgetType, userid, currentPage, pageSize,
									requestParam, sort);
						}
						// The page total is taken from the same DAO after the search has run, so
						// it is read only once getSearchResTeamList has returned.
						int pageTotal = dao.getPageTotal();

						retMap.put("teamlist", workList);
						retMap.put("budgetType", String.valueOf(budgetType));
						retMap.put("userFilters", uf.getUserFiltersAll(dbm,
								userID, 61));
						retMap.put("userpanel", up);
						retMap.put("pageTotal", String.valueOf(pageTotal));
						retMap.put(
								"xmlStr",
								new ResourceTeamMainXML()
										.getResourceTeamMainXML(workList));
					}
					// Both paths of searchTeam share this exit; the record count comes from
					// workList, which the filter-saving path leaves empty.
					response.setData(retMap);
					response.setRetMsg("成功查询" + workList.size() + "条记录");
					return response;
				} else if (actionName.equals("getmyresteamlist")) {
					ArrayList teamlist = dao.getMyResTeamList(userid);
					String strTeamXML = new ResourceTeamMainXML()
							.getResourceTeamMainXML(teamlist);
					HashMap teamMap = new HashMap();
					teamMap.put("teamlist", teamlist);
					teamMap.put("xmlStr", strTeamXML);
					response.setData(teamMap);
					response.setRetMsg("成功查询" + teamlist.size() + "条记录");
					return response;

				} else if (actionName.equals("getmember")) {
					// The false flag is passed unchanged to getResMemberList; teamID must be a
					// numeric string.
					ArrayList memberlist = dao.getResMemberList(Integer
							.parseInt((String) requestParam.get("teamID")),
							false);

					HashMap memberMap = new HashMap();
					memberMap.put("memberlist", memberlist);
					response.setData(memberMap);
					response.setRetMsg("成功查询" + memberlist.size() + "条记录");
					return response;

				} else if (actionName.equals("addmember")) {

					// addResmember returns the users it could not add; an empty list means every
					// requested member was added.
					ArrayList failusers = dao.addResmember(userid, Integer
							.parseInt((String) requestParam.get("teamID")),
							(ArrayList) requestParam.get("teammember"));

					// Any returned entry makes the whole action a failure, even if other members
					// were added.
					if (failusers.size() < 1) {
						HashMap map = new HashMap();
						map.put("success", "资源组成员信息添加成功");
						response.setData(map);
						response.setRetMsg("资源组成员信息添加成功");
						return response;

					} else {
						// The failed users are joined with a comma before each one. For example,
						// [3, 8] becomes ",3,8", and that string is embedded in the message saying
						// the users are already taken by a resource team.
						String sfailusers = "";
						for (int i = 0; i < failusers.size(); i++) {
							sfailusers = sfailusers + "," + failusers.get(i);
						}
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map.put("failure", "资源组成员信息添加失败。用户" + sfailusers
								+ "已经被资源组占用");
						response.setData(map);
						response.setRetMsg("资源组成员信息添加失败。用户" + sfailusers
								+ "已经被资源组占用");
						return response;
					}

				} else if (actionName.equals("uptmember")) {
					// Member updates report only a boolean; the failure text suggests a user who
					// already belongs to another team in that period, but the code does not check
					// for this here.
					if (dao.uptResmember(userid, Integer
							.parseInt((String) requestParam.get("teamID")),
							(ArrayList) requestParam.get("teammember"))) {
						HashMap map = new HashMap();
						map.put("success", "资源组成员信息修改成功");
						response.setData(map);
						response.setRetMsg("资源组成员信息修改成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map.put("failure", "资源组成员信息修改失败。可能原因是此用户在此时间段内已经属于其他资源组");
						response.setData(map);
						response.setRetMsg("资源组成员信息修改失败。可能原因是此用户在此时间段内已经属于其他资源组");
						return response;
					}
				} else if (actionName.equals("delmember")) {
					// Deletion passes the teamID and the list from "teammember" and reports only
					// whether the DAO returned true.
					if (dao.delResMember(Integer.parseInt((String) requestParam
							.get("teamID")), (ArrayList) requestParam
							.get("teammember"))) {
						HashMap map = new HashMap();
						map.put("success", "资源组成员信息删除成功");
						response.setData(map);
						response.setRetMsg("资源组成员信息删除成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map.put("failure", "资源组成员信息删除失败");
						response.setData(map);
						response.setRetMsg("资源组成员信息删除失败");
						return response;
					}

				} else if (actionName.equals("getacl")) {
					// The access list action sets no return message, unlike the member list
					// action.
					ArrayList accesslist = dao.getResAccessList(Integer
							.parseInt((String) requestParam.get("teamID")));
					HashMap accessMap = new HashMap();
					accessMap.put("accesslist", accesslist);
					response.setData(accessMap);
					return response;

				} else if (actionName.equals("addaccess")) {

					// Adding access entries records the acting userid along with the team and the
					// "teamaccess" list.
					if(dao.addResAccess(userid,Integer.parseInt((String) requestParam.get("teamID")),(ArrayList)requestParam.get("teamaccess"))){
						HashMap map=new HashMap();
						map.put("success","资源组访问列表信息添加成功");
						response.setData(map);
						response.setRetMsg("资源组访问列表信息添加成功");
						return response;
					}else{
						response.setFailFlag(true);
						HashMap map=new HashMap();
						map.put("failure","资源组访问列表信息添加失败");
						response.setData(map);
						response.setRetMsg("资源组访问列表信息添加失败");
						return response;
					}

				} else if (actionName.equals("delaccess")) {
					if(dao.delResAccess(Integer.parseInt((String) requestParam.get("teamID")),(ArrayList)requestParam.get("teamaccess"))){
						HashMap map=new HashMap();
						map.put("success","资源组访问列表信息删除成功");
						response.setData(map);
						response.setRetMsg("资源组访问列表信息删除成功");
						return response;
					}else{
						response.setFailFlag(true);
						HashMap map=new HashMap();
						map.put("failure","资源组访问列表信息删除失败");
						response.setData(map);
						response.setRetMsg("资源组访问列表信息删除失败");
						return response;
					}
				} else if (actionName.equals("getteamreqqueue")) {
					// Paging values here must be Integer objects, not Strings as in searchTeam; a
					// String value fails the cast.
					int pageno = ((Integer) requestParam.get("pageno"))
							.intValue();
					int pagerow = ((Integer) requestParam.get("pagerow"))
							.intValue();
					String filterid = (String) requestParam.get("filterid");
					String listname = (String) requestParam.get("listname");

					UserFilter uf = new UserFilter();
					// The request queue uses object type 411 for its filters and panel; a missing
					// or "0" filter falls back to the user's last accessed one.
					if (filterid == null || filterid.equals("0")) {
						filterid = uf.getLastaccessedUserFilter(dbm, userid,
								411);
					}
					// Only a real filter (not "0") is recorded as last accessed; the check happens
					// before "0" is replaced by the default.
					if (!filterid.equals("0"))
						uf.lastaccessedUserFilter(dbm, userid, 411, filterid);

					// "0" at this point means no usable filter, so filter "2" is used as the
					// default. For example, a new user with no history ends up with filterid "2",
					// and that ID is returned to the client.
					if (filterid.equals("0"))
						filterid = "2";
					String displayType=(String)requestParam.get("displayType");
					UserSort usersort = new UserSort();
					Userpanel userpanel = usersort.getUserpanelByObjtype(dbm,
							"411", userid, (String) requestParam.get("sort"),displayType);
					ArrayList queuelist = null;
					int totalnum = 0;
					// "wait" and "reserved" choose different DAO queries; any other list name
					// yields an empty list with a total of 0.
					if (listname.equals("wait")) {
						queuelist = dao.getResReqQueue(userid, pageno, pagerow,
								Integer.parseInt(filterid), userpanel.getSort());
						// The total comes from a public DAO field set by the preceding query, so
						// it must be read after getResReqQueue, not before.
						totalnum = dao.m_queuenum;
					} else if (listname.equals("reserved")) {
						queuelist = dao.getResReqQueueReserved(userid, pageno,
								pagerow);
						totalnum = dao.m_queuereservednum;
					} else
						queuelist = new ArrayList();
					// The panel is returned with the filter actually used, so the client shows the
					// resolved ID rather than the one it sent.
					userpanel.setFilter(filterid);
					HashMap map = new HashMap();
					map.put("waitList", queuelist);
					map.put("waitpagenum", new Integer(totalnum));
					map.put("userpanel", userpanel);
					map.put("filterid", filterid);
					response.setData(map);
					response.setRetMsg("成功查询" + queuelist.size() + "条记录");
					return response;
				} else if (actionName.equals("putreserved")) {
					// projectID must be a Long; the reserve and restore actions return only the
					// DAO's boolean result.
					if (dao.putResReqQueueReserved(userid, ((Long) requestParam
							.get("projectID")).longValue())) {
						HashMap reserved_map = new HashMap();
						reserved_map.put("success", "保留资源需求成功");
						response.setData(reserved_map);
						response.setRetMsg("保留资源需求成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap reserved_map = new HashMap();
						reserved_map.put("failure", "保留资源需求失败");
						response.setData(reserved_map);
						response.setRetMsg("保留资源需求失败");
						return response;
					}
				} else if (actionName.equals("delreserved")) {
					if (dao.delResReqQueueReserved(userid, ((Long) requestParam
							.get("projectID")).longValue())) {
						HashMap reserved_map = new HashMap();
						reserved_map.put("success", "恢复资源需求成功");
						response.setData(reserved_map);
						response.setRetMsg("恢复资源需求成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap reserved_map = new HashMap();
						reserved_map.put("failure", "恢复资源需求失败");
						response.setData(reserved_map);
						response.setRetMsg("恢复资源需求失败");
						return response;
					}
				} else if (actionName.equals("getteamreqplan")) {
					// A team's view of one project's requirements combines the resource list,
					// button states, flags, a tree XML and a Gantt XML.
					int teamidInt = Integer.parseInt((String) requestParam
							.get("teamID"));
					long projectID = ((Long) requestParam.get("projectID"))
							.longValue();

					ProjectResourceDAO projectResourceDao = new ProjectResourceDAO(
							dbm);
					ArrayList resourcelist = projectResourceDao.getResList(
							projectID, true, teamidInt);
					// The resource mode is read from projectResourceDao after getResList, so it
					// belongs to the list just loaded, and it decides the button states.
					Integer resMode = new Integer(projectResourceDao
							.getResourceMode());
					ResMgrResplanBtnStatVO btnstat = new ResMgrResplanBtnStatVO(
							resMode.intValue());

					// show resource team requirement tag.
					ResMgrResplanResFlagVO resFlag = dao.getResFlag(
							resourcelist, teamidInt);
					// The tree XML needs the resource list, the flags and the button states
					// together, so it is built only after all three exist.
					String strResTreeXML = new ResourceTeamMainXML()
							.getResourceProjectResRequestTreeXML2(resourcelist,
									resFlag, btnstat);

					// show resource team requirement gantgram.
					String strGanteXML = new ResourceTeamMainXML()
							.getGanteTree(resourcelist);

					// The team name is looked up separately so the response can label the plan.
					String teamName = dao.getTeamName(teamidInt);
					HashMap hmResReqPlan = new HashMap();
					hmResReqPlan.put("reslist", resourcelist);
					hmResReqPlan.put("btnstat", btnstat);
					hmResReqPlan.put("resflag", resFlag);
					hmResReqPlan.put("resXML", strResTreeXML);
					hmResReqPlan.put("strGanteXML", strGanteXML);
					hmResReqPlan.put("teamName", teamName);
					response.setRetMsg("资源需求查询成功");
					response.setData(hmResReqPlan);
					return response;

				} else if (actionName.equals("verifyresreq")) {

					if (dao
							.verifyResReq(
									userid,
									((Long) requestParam.get("assignmentid"))
											.longValue(),
									Integer.parseInt((String) requestParam
											.get("teamID")),
									((Boolean) requestParam.get("verified"))
											.booleanValue(),
									(String) requestParam.get("remark"))) {
						HashMap map = new HashMap();
						map.put("success", "确认/拒绝资源需求成功");
						response.setData(map);
						response.setRetMsg("确认/拒绝资源需求成功");
						return response;

					} else {
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map
								.put("failure",
										"确认/拒绝资源需求失败。可能原因是此资源为自管理资源或者不属于本资源组");
						response.setData(map);
						response.setRetMsg("确认/拒绝资源需求失败。可能原因"
								+ "是此资源为自管理资源或者不属于本资源组");

						return response;
					}
				} else if (actionName.equals("getteammatchall")) {

					// The match actions differ only in their DAO call: this one passes false as
					// the fourth argument, while getteammatchfree passes true.
					ArrayList matchedmemberlist = dao.getMatchedResList(Integer
							.parseInt((String) requestParam.get("teamID")),
							(Date) requestParam.get("forecaststartdate"),
							(Date) requestParam.get("forecastenddate"), false,
							((Long) requestParam.get("requirementid"))
									.longValue());

					String quertXML = new ResourceTeamMainXML()
							.getQueryResourceTree(matchedmemberlist, false);

					String ganteXML = new ResourceTeamMainXML()
							.getGanteTree2(matchedmemberlist);

					HashMap map = new HashMap();
					map.put("matchedmemberlist", matchedmemberlist);
					map.put("quertXML", quertXML);
					map.put("ganteXML", ganteXML);

					response.setData(map);
					return response;
				} else if (actionName.equals("getteammatchfree")) {
					
					// Same as getteammatchall except for true as the fourth argument; the map
					// holds the same three keys.
					ArrayList matchedmemberlist = dao.getMatchedResList(Integer
							.parseInt((String) requestParam.get("teamID")),
							(Date) requestParam.get("forecaststartdate"),
							(Date) requestParam.get("forecastenddate"), true,
							((Long) requestParam.get("requirementid"))
									.longValue());

					String quertXML = new ResourceTeamMainXML()
							.getQueryResourceTree(matchedmemberlist, false);

					String ganteXML = new ResourceTeamMainXML()
							.getGanteTree2(matchedmemberlist);

					HashMap map = new HashMap();
					map.put("matchedmemberlist", matchedmemberlist);
					map.put("ganteXML", ganteXML);
					map.put("quertXML", quertXML);

					response.setData(map);
					return response;
				} else if (actionName.equals("getteammatchcharac")) {
					// Matching by characteristics uses its own DAO query without the boolean flag,
					// then builds the same two XML strings.
					ArrayList matchedmemberlist = dao
							.getCharacMatchedResList(
									Integer.parseInt((String) requestParam
											.get("teamID")),
									(Date) requestParam
											.get("forecaststartdate"),
									(Date) requestParam.get("forecastenddate"),
									((Long) requestParam.get("requirementid"))
											.longValue());

					String quertXML = new ResourceTeamMainXML()
							.getQueryResourceTree(matchedmemberlist, false);

					String ganteXML = new ResourceTeamMainXML()
							.getGanteTree2(matchedmemberlist);

					HashMap map = new HashMap();
					map.put("matchedmemberlist", matchedmemberlist);
					map.put("quertXML", quertXML);
					map.put("ganteXML", ganteXML);

					response.setData(map);
					return response;

				} else if (actionName.equals("getteammatchnamed")) {
					// The named match returns a single member; userid here is the requested member
					// from the parameters, not the acting user.
					TeamResAssignStatVO matchedmember = dao
							.getNamedRes(Integer.parseInt((String) requestParam
									.get("teamID")), (Date) requestParam
									.get("forecaststartdate"),
									(Date) requestParam.get("forecastenddate"),
									((Integer) requestParam.get("userid"))
											.intValue());
					// The single result is wrapped in a list because the XML builders take lists;
					// true is passed to getQueryResourceTree, while the list-based matches pass
					// false.
					ArrayList list = new ArrayList();
					list.add(matchedmember);
					String quertXML = new ResourceTeamMainXML()
							.getQueryResourceTree(list, true);

					String ganteXML = new ResourceTeamMainXML()
							.getGanteTree2(list);
					HashMap map = new HashMap();
					map.put("matchedmember", matchedmember);
					map.put("quertXML", quertXML);
					map.put("ganteXML", ganteXML);
					response.setData(map);
					return response;

				} else if (actionName.equals("assignres")) {

					// Assigning needs project, requirement, team, member, a plan period and a
					// Double percent; any missing value makes the cast or unboxing throw, and the
					// catch reports it.
					if (dao
							.assignRes(
									userid,
									((Long) requestParam.get("projectID"))
											.longValue(),
									((Long) requestParam.get("requirementid"))
											.longValue(),
									Integer.parseInt((String) requestParam
											.get("teamID")),
									((Integer) requestParam.get("teamuserID"))
											.intValue(),
									(Date) requestParam.get("planstartdate"),
									(Date) requestParam.get("planenddate"),
									((Double) requestParam.get("percent"))
											.doubleValue())) {
						HashMap success_map = new HashMap();
						success_map.put("success", "分配资源成功");
						response.setData(success_map);
						response.setRetMsg("分配资源成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap failure_map = new HashMap();
						failure_map.put("failure", "分配资源失败");
						response.setData(failure_map);
						response.setRetMsg("分配资源失败");
						return response;
					}
				} else if (actionName.equals("uptassignedres")) {
					// Updating an assignment takes new dates and a Double percent; the failure
					// text names a deleted state as a possible reason.
					if (dao
							.uptResAssign(
									userid,
									((Long) requestParam.get("assignmentid"))
											.longValue(),
									(Date) requestParam.get("modifystartdate"),
									(Date) requestParam.get("modifyenddate"),
									((Double) requestParam.get("modifypercent"))
											.doubleValue(),
									(String) requestParam.get("remark"))) {
						HashMap map = new HashMap();
						map.put("success", "更新虚拟资源分配成功");
						response.setData(map);
						response.setRetMsg("更新虚拟资源分配成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map.put("failure", "更新虚拟资源分配失败。可能原因是"
								+ "资源处于删除状态");
						response.setData(map);
						response.setRetMsg("更新虚拟资源分配失败。可能原因"
								+ "是资源处于删除状态");

						return response;
					}
				} else if (actionName.equals("pubassignedres")) {
					// Publishing needs only the assignment ID; the failure text gives an already
					// published assignment as a possible reason.
					if (dao.pubResAssign(userid, ((Long) requestParam
							.get("assignmentid")).longValue())) {
						HashMap map = new HashMap();
						map.put("success", "发布虚拟资源分配成功");
						response.setData(map);
						response.setRetMsg("发布虚拟资源分配成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map.put("failure", "发布虚拟资源分配失败。可能原因是"
								+ "资源已发布");
						response.setData(map);
						response.setRetMsg("发布虚拟资源分配失败。可能原因"
								+ "是资源已发布");

						return response;
					}
				} else if (actionName.equals("delassignedres")) {

					// Deleting an assignment passes a remark along with the acting user.
					if (dao.delResAssign(
							userid,
							((Long) requestParam.get("assignmentid"))
									.longValue(),
							(String) requestParam.get("remark"))) {
						HashMap map = new HashMap();
						map.put("success", "删除虚拟资源分配成功");
						response.setData(map);
						response.setRetMsg("删除虚拟资源分配成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map.put("failure", "删除虚拟资源分配失败。可能原因"
								+ "是当前状态下不允许删除");
						response.setData(map);
						response.setRetMsg("删除虚拟资源分配失败。可能原因"
								+ "是当前状态下不允许删除");
						return response;
					}
				} else if (actionName.equals("canceluptassignedres")) {
					// Cancelling a pending change reports failure if the DAO returns false; the
					// text gives "not in a modified state" as a possible reason.
					if (dao.canceluptResAssign(userid, ((Long) requestParam
							.get("assignmentid")).longValue(),
							(String) requestParam.get("remark"))) {
						HashMap map = new HashMap();
						map.put("success", "取消修改虚拟资源分配成功");
						response.setData(map);
						response.setRetMsg("取消修改虚拟资源分配成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map.put("failure", "取消修改虚拟资源分配失败。可能原因"
								+ "是资源不是修改状态");
						response.setData(map);
						response.setRetMsg("取消修改虚拟资源分配失败。可能原因"
								+ "是资源不是修改状态");

						return response;
					}
				} else if (actionName.equals("canceldelassignedres")) {
					// Cancelling a pending deletion works like the cancel above, with "not in a
					// deleted state" as the possible reason in the failure text.
					if (dao.canceldelResAssign(userid, ((Long) requestParam
							.get("assignmentid")).longValue(),
							(String) requestParam.get("remark"))) {
						HashMap map = new HashMap();
						map.put("success", "取消删除虚拟资源分配成功");
						response.setData(map);
						response.setRetMsg("取消删除虚拟资源分配成功");
						return response;
					} else {
						response.setFailFlag(true);
						HashMap map = new HashMap();
						map.put("failure", "取消删除虚拟资源分配失败。可能原因"
								+ "是资源不是删除状态");
						response.setData(map);
						response.setRetMsg("取消删除虚拟资源分配失败。可能原因"
								+ "是资源不是删除状态");

						return response;
					}
				} else if (actionName.equals("showfreeres")) {
					// The teamID is parsed before getFreePeriod runs, so a bad teamID fails before
					// the window fields change.
					int teamid = Integer.parseInt((String) requestParam
							.get("teamID"));

					// Sets freestartdate and freeenddate from flag, startdate and enddate; flag
					// must be an Integer, and the DAO call below reads the two fields.
					getFreePeriod(
							((Integer) requestParam.get("flag")).intValue(),
							(Date) requestParam.get("startdate"),
							(Date) requestParam.get("enddate"));
					// The showall flag is passed to getFreeResByName unchanged.
					boolean showall = ((Boolean) requestParam.get("showall"))
							.booleanValue();
					// Reads the window stored by getFreePeriod just above; reordering these calls
					// would query with a previous request's window or with null dates.
					ArrayList freereslist = dao.getFreeResByName(teamid,
							freestartdate, freeenddate, showall);
					String xmlTreeStr = new ResourceTeamMainXML()
							.getStatConstrueIdlesseTree(freereslist);
					HashMap map = new HashMap();
					map.put("freereslist", freereslist);
					map.put("xmlTreeStr", xmlTreeStr);
					response.setData(map);
					return response;
				} else if (actionName.equals("shownotreleasedres")) {

					// Resources not yet released are listed for the team and rendered as a tree.
					ArrayList notreleasedreslist = dao
							.getNotReleasedResList(Integer
									.parseInt((String) requestParam
											.get("teamID")));
					String xmlTreeStr = new ResourceTeamMainXML()
							.getNotReleasedResTree(notreleasedreslist);
					HashMap map = new HashMap();
					map.put("notreleasedreslist", notreleasedreslist);
					map.put("xmlTreeStr", xmlTreeStr);
					response.setData(map);
					return response;
				} else if (actionName.equals("showresuserate")) {

					// The use-rate query needs the team, a date range and an Integer sort type,
					// and it returns a ResUseRateList instead of an ArrayList.
					ResUseRateList resuseratelist = dao.getResUseRateList(
							Integer.parseInt((String) requestParam
									.get("teamID")), (Date) requestParam
									.get("startdate"), (Date) requestParam
									.get("enddate"), ((Integer) requestParam
									.get("sorttype")).intValue());
					String xmlTreeStr = new ResourceTeamMainXML()
							.getShowResUserate(resuseratelist);

					HashMap map = new HashMap();
					map.put("resuseratelist", resuseratelist);
					map.put("xmlTreeStr", xmlTreeStr);
					response.setData(map);
					return response;
				} else if (actionName.equals("showresfreeday")) {
					// Consecutive free days are computed per team with an Integer sort type; no
					// date range is passed.
					ResContFreeList resfreedaylist = dao.getResContFreeList(
							Integer.parseInt((String) requestParam
									.get("teamID")), ((Integer) requestParam
									.get("sorttype")).intValue());
					String xmlTreeStr = new ResourceTeamMainXML()
							.getShowResRreeDay(resfreedaylist);

					HashMap map = new HashMap();
					map.put("resfreedaylist", resfreedaylist);
					map.put("xmlTreeStr", xmlTreeStr);
					response.setData(map);
					return response;
				} else if (actionName.equals("showresstat")) {
					// Status list for the team; showall must be a Boolean.
					ArrayList resstatlist = dao.getResStatList(Integer
							.parseInt((String) requestParam.get("teamID")),
							((Boolean) requestParam.get("showall"))
									.booleanValue());
					// The current time is sent with the status list, taken when this branch runs.
					Date today = Calendar.getInstance().getTime();
					String xmlTreeStr = new ResourceTeamMainXML()
							.getShowResStatTree(resstatlist);

					HashMap map = new HashMap();
					map.put("resstatlist", resstatlist);
					map.put("xmlTreeStr", xmlTreeStr);
					map.put("today", today);
					response.setData(map);
					return response;

				} else if (actionName.equals("searchres")) {
					// Every numeric search criterion must be an Integer object; characlist is
					// passed as an ArrayList.
					ArrayList resstatlist = dao.searchRes((String) requestParam
							.get("name"), ((Integer) requestParam.get("id"))
							.intValue(), (String) requestParam
							.get("description"), ((Integer) requestParam
							.get("restypeid")).intValue(),
							((Integer) requestParam.get("teamid")).intValue(),
							((Integer) requestParam.get("deptid")).intValue(),
							((Integer) requestParam.get("roleid")).intValue(),
							(ArrayList) requestParam.get("characlist"));
					HashMap map = new HashMap();
					map.put("resstatlist", resstatlist);
					response.setData(map);
					return response;
				} else {
					// Unknown non-empty action names get the same "command does not exist" failure
					// as an empty name, but nothing is logged.
					response.setRetMsg("此命令不存在");
					response.setFailFlag(true);
					return response;
				}

			}

			catch (Exception e) {

				// The exception's message becomes the return message and may be null; the stack
				// trace is not logged.
				response.setRetMsg(e.getMessage());
				response.setFailFlag(true);
				return response;
			}
		}

	}

	/**
	 * Turns a period code into the window fields: 0 means today, 1 next week, 2 next month, 3 the
	 * span from the first day of next month as DateUtil2 computes it, and -1 a custom range. Any
	 * other code is treated like 0.
	 */
	private void getFreePeriod(int flag, java.util.Date startdate,
			java.util.Date enddate) {
		// Today is formatted with DateUtil2's day format and parsed back, and every case measures
		// from this value.
		java.util.Date nowdate = DateUtil2.parseDateDayFormat(DateUtil2.getDateDayFormat());
		// Every case writes both fields, so no value from an earlier request carries over.
		switch (flag) {
		case 0: {
			freeenddate = nowdate;
			freestartdate = nowdate;
			break;
		}
		case 1: {
			freestartdate = DateUtil2.getFirstDayOfNextWeek(nowdate);
			freeenddate = DateUtil2.getLastDayOfNextWeek(nowdate);
			break;
		}
		case 2: {
			freestartdate = DateUtil2.getFirstDayOfNextMonth(nowdate);
			freeenddate = DateUtil2.getLastDayOfNextMonth(nowdate);
			break;
		}
		// Starts at the first day of next month and ends at the date
		// DateUtil2.getLastDayOfNextThreeMonth returns for today.
		case 3: {
			freestartdate = DateUtil2.getFirstDayOfNextMonth(nowdate);
			freeenddate = DateUtil2.getLastDayOfNextThreeMonth(nowdate);
			break;
		}
		// Custom range: each missing end falls back to today on its own. For example, a start date
		// with a null enddate gives the window from that start date to today; the code does not
		// check that start comes before end.
		case -1: {
			if (startdate == null)
				freestartdate = nowdate;
			else
				freestartdate = startdate;

			if (enddate == null)
				freeenddate = nowdate;
			else
				freeenddate = enddate;
			break;
		}
		// Unrecognised codes, for example 5, collapse to a single-day window on today instead of
		// failing.
		default: {
			freeenddate = nowdate;
			freestartdate = nowdate;
		}
		}
	}
}
