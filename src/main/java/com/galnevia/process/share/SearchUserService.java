/*
 * Serves ajax user searches by choosing a branch on the request's action name and calling
 * SearchUserDAO, AuditManager or ProjectDAO. Results always go into a fresh HashMap set as the
 * response data. The paged branches read getPageTotal from the same DAO instance right after the
 * search call. The tree branch chooses its data by node type: department, project, resource type
 * or custom group. Unknown actions and every exception are reported through the response's message
 * and fail flag, never thrown to the caller.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.system.AuditManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.dao.SearchUserDAO;
import com.galnevia.process.share.vo.SearchUserVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.collections.MapUtils;

/**
 * @ Purpose: 查询用户部门角色service(ajax)
 */
public class SearchUserService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(SearchUserService.class.getName());

	public SearchUserService() {
		super();

	}

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		try {
			if (actionName.equals("searchDeptRoleUser")) {
				SearchUserVO userInfo = (SearchUserVO) data.get("userInfo");
				SearchUserDAO dao = new SearchUserDAO();
				// A missing userID or purview makes toString throw NullPointerException, which the
				// generic catch reports as a failure.
				String userID = data.get("userID").toString();
				String purview = data.get("purview").toString();
				List userList = dao.searchDeptRoleUser(dbm, userInfo, purview, userID);
				// The page total is read from this same DAO instance after the search. Every paged
				// branch keeps this order: search first, then getPageTotal.
				int pageTotal = dao.getPageTotal();
				HashMap hMap = new HashMap();
				hMap.put("userList", userList);
				hMap.put("pageTotal", new Integer(pageTotal));
				response.setData(hMap);
			} else if (actionName.equals("searchDeptRoleUserWithInSubDeptCondition")) {
				SearchUserVO userInfo = (SearchUserVO) data.get("userInfo");
				SearchUserDAO dao = new SearchUserDAO();
				// MapUtils falls back to the defaults when a key is missing or its value can't be
				// converted. Without attachDeptID the ID is 0, and without isContainsSubDept
				// sub-departments are left out.
				int attachDeptID = MapUtils.getInteger(data, "attachDeptID", Integer.valueOf(0));
				boolean isContainsSubDept = MapUtils.getBoolean(data, "isContainsSubDept", Boolean.valueOf(false));
				String userID = data.get("userID").toString();
				String purview = data.get("purview").toString();
				List userList = dao.searchDeptRoleUserWithInSubDeptCondition(dbm, userInfo, purview, userID,
						attachDeptID, isContainsSubDept);
				int pageTotal = dao.getPageTotal();
				HashMap hMap = new HashMap();
				hMap.put("userList", userList);
				hMap.put("pageTotal", new Integer(pageTotal));
				response.setData(hMap);
			} else if (actionName.equals("searchUserForSourceTeamControl")) {
				SearchUserVO userInfo = (SearchUserVO) data.get("userInfo");
				SearchUserDAO dao = new SearchUserDAO();
				// The user query, its count query and the project-date query all come ready-made
				// in the request data. The DAO runs them rather than building them.
				String sql = (String) data.get("sql");
				String sqlCount = (String) data.get("sqlCount");
				String sqlForProject = (String) data.get("sqlForProject");
				List userList = dao.getResourceTeamAccessControlUser(dbm, userInfo, sql, sqlCount);
				Hashtable ht = dao.getProjectFromDateAndEndDate(dbm, sqlForProject);
				int pageTotal = dao.getPageTotal();
				HashMap hMap = new HashMap();
				hMap.put("userList", userList);
				String userID = (String) data.get("suserid");
				ArrayList suserlist = new ArrayList();
				// The selected users are looked up only for a non-empty suserid; otherwise
				// suserlist stays empty. A missing suserid throws on equals and ends as a failure.
				if (!userID.equals(""))
					suserlist = dao.getAnnotSUsers(dbm, userID);
				hMap.put("pageTotal", new Integer(pageTotal));
				hMap.put("htForProjectDate", ht);
				hMap.put("suserlist", suserlist);
				response.setData(hMap);
			} else if (actionName.equals("searchHistory")) {
				String objectid = (String) data.get("objectid");
				String objecttypeid = (String) data.get("objecttypeid");
				String budgettype = (String) data.get("budgetType"); //版本
				AuditManager manage = new AuditManager(dbm);
				// The budgetType value picks the history. "0" calls the overload without a
				// version, "-1" leaves the list empty, and any other value, such as "2", is passed
				// to AuditManager as the version.
				List histroyList = new ArrayList();
				//最新的数据
				if (budgettype.equals("0"))
					histroyList = manage.getAuditRecList(Integer.parseInt(objecttypeid), Long.parseLong(objectid));
				else if (!budgettype.equals("-1"))
					histroyList = manage.getAuditRecList(Integer.parseInt(objecttypeid), Long.parseLong(objectid),
							budgettype);
				// The field list is loaded even when the history stays empty. A non-numeric
				// objecttypeid or objectid throws NumberFormatException, which is reported as a
				// failure.
				List fieldList = manage.getFieldList(Integer.parseInt(objecttypeid));
				HashMap hMap = new HashMap();
				hMap.put("historyList", histroyList);
				hMap.put("fieldList", fieldList);
				response.setData(hMap);
			} else if (actionName.equals("searchAnnotUser")) {
				//			批注添加查询用户		
				SearchUserVO userInfo = (SearchUserVO) data.get("userInfo"); //查询条件		
				SearchUserDAO dao = new SearchUserDAO();
				String sql = (String) data.get("sql");
				String sqlCount = (String) data.get("sqlCount");
				List userList = dao.getAnnotUsers(dbm, userInfo, sql, sqlCount);
				int pageTotal = dao.getPageTotal();
				String userID = (String) data.get("suserid");
				ArrayList suserlist = new ArrayList();
				// The search conditions and the already-selected users are looked up separately.
				// They come back under userList and suserlist.
				if (!userID.equals(""))
					suserlist = dao.getAnnotSUsers(dbm, userID);

				HashMap hMap = new HashMap();
				hMap.put("userList", userList);
				hMap.put("suserlist", suserlist);
				hMap.put("pageTotal", new Integer(pageTotal));
				response.setData(hMap);
			} else if (actionName.equals("searchUser")) {
				//			查询用户
				SearchUserDAO dao = new SearchUserDAO();
				String name = data.get("userName").toString();
				String roleID = data.get("roleID").toString();
				String componentID = data.get("componentID").toString();
				// searchCondition must be a Hashtable. Any other map type causes a
				// ClassCastException, which ends as a failed response.
				Hashtable ht = (Hashtable) data.get("searchCondition");
				List userList = dao.getUserInfoList(dbm, name, ht, roleID, componentID);
				HashMap hMap = new HashMap();
				hMap.put("userList", userList);
				response.setData(hMap);

			} else if (actionName.equals("initUserList")) {
				//			初始化人员列表		
				SearchUserDAO dao = new SearchUserDAO();
				ArrayList list = (ArrayList) data.get("dataList");
				List userList = new ArrayList();
				HashMap hMap = new HashMap();
				// The DAO is queried only for a non-empty list, so an empty dataList gives an
				// empty userList.
				if (list.size() > 0)
					userList = dao.getInitUserInfoList(dbm, list);
				hMap.put("userList", userList);
				response.setData(hMap);
			} else if (actionName.equals("searchUserList")) {
				//			根据所传名称，查询用户的部门信息
				SearchUserDAO dao = new SearchUserDAO();
				ArrayList list = (ArrayList) data.get("dataList");
				String roleID = data.get("roleID").toString();
				String componentID = data.get("componentID").toString();
				ArrayList departmentlist = new ArrayList();
				HashMap hMap = new HashMap();

				// The empty list made above is replaced by the DAO result.
				departmentlist = dao.getUserList(dbm, list, roleID, componentID);
				hMap.put("userList", departmentlist);
				response.setData(hMap);

			} else if (actionName.equals("getSearchUserTree")) {
				//			查询用户树
				String id = data.get("nodeID").toString(); //节点ID
				String type = data.get("nodeType").toString(); //节点类型
				String roleID = data.get("roleID").toString();
				String componentID = data.get("componentID").toString();
				SearchUserDAO dao = new SearchUserDAO();
				ArrayList treeList = new ArrayList();
				ArrayList uList = new ArrayList();
				// An empty nodeID, or a type other than 1 to 4, returns both treeList and userList
				// empty.
				if (!id.equals(""))//id代表的是哪个节点
				{
					if (type.equals("1")) //部门
					{
						treeList = dao.getDepartmentTree(dbm, id, request.getUserInfo().getUserID());
						uList = dao.getDepartmentUser(dbm, id, request.getUserInfo().getUserID(), roleID, componentID);
					} else if (type.equals("2")) //项目
					{
						// A node ID of "0" is the root. Only there is the tree filled, with the
						// logged-in user's projects taken from the first element of the returned
						// array. A non-root project node returns only its users.
						if (id.equals("0")) {
							//载入登陆人的所有项目
							ProjectDAO pdao = new ProjectDAO();
							Hashtable ht = new Hashtable();
							ht.put("type", "1");
							Object[] result = pdao.getSearchProjectList(dbm, Integer.parseInt(request.getUserInfo()
									.getUserID()), "searchByFilterid", "3", ht, "departmentname desc", 0);
							treeList = (ArrayList) result[0];
						}
						uList = dao.getProjectUser(dbm, id, request.getUserInfo().getUserID(), roleID, componentID);
					} else if (type.equals("3")) //资源类型
					{
						// As with projects, only the root node loads the resource tree, and every
						// node loads its users.
						if (id.equals("0"))
							treeList = dao.getResourceTree(dbm, request.getUserInfo().getUserID());

						uList = dao.getResourceUser(dbm, id, request.getUserInfo().getUserID(), roleID, componentID);
					} else if (type.equals("4")) //自定义组
					{
						// Custom-group nodes always ask for the group tree with type "3". The
						// getGroupList branch takes the group type from the request instead.
						if (id.equals("0"))
							treeList = dao.getGroupTree(dbm, request.getUserInfo().getUserID(), "3");
						uList = dao.getGroupUser(dbm, id, request.getUserInfo().getUserID(), roleID, componentID);
					}
				}
				HashMap hMap = new HashMap();
				hMap.put("treeList", treeList);
				hMap.put("userList", uList);
				response.setData(hMap);

			} else if (actionName.equals("getGroupList")) {
				//			查询用组列表
				SearchUserDAO dao = new SearchUserDAO();
				String groupType = data.get("groupType").toString();
				ArrayList uList = new ArrayList();
				uList = dao.getGroupTree(dbm, request.getUserInfo().getUserID(), groupType);
				HashMap hMap = new HashMap();
				hMap.put("groupList", uList);
				response.setData(hMap);
			} else if (actionName.equals("addGroupUser")) {
				//			保存自定义组用户
				SearchUserDAO dao = new SearchUserDAO();
				String groupID = data.get("groupID").toString();
				String groupName = data.get("groupName").toString();
				String groupType = data.get("groupType").toString();
				ArrayList relateList = (ArrayList) data.get("relateList");
				// A groupID of "0" creates a new group owned by the current user, using the name
				// and type. Any other ID only replaces the members of that existing group with
				// relateList.
				if (groupID.equals("0"))
					dao.addGroupUser(dbm, groupName, relateList, request.getUserInfo().getUserID(), groupType);
				else {
					dao.updateGroupUser(dbm, groupID, relateList);
				}
				// An empty data map tells the caller the save succeeded.
				response.setData(new HashMap());
			} else if (actionName.equals("initSearchCondition")) {
				//			初始化查询条件
				SearchUserDAO dao = new SearchUserDAO();
				ArrayList departmentlist = new ArrayList(0);
				ArrayList projectlist = new ArrayList(0);
				// Only the resource and role lists for the current user are returned as the search
				// choices.
				ArrayList resourcelist = dao.getResourceTree(dbm, request.getUserInfo().getUserID());
				ArrayList rolelist = dao.getRoleList(dbm, request.getUserInfo().getUserID());
				HashMap hMap = new HashMap();
				hMap.put("resourceList", resourcelist);
				hMap.put("roleList", rolelist);
				response.setData(hMap);
			} else {
				// An unknown action is logged and reported as a failure with its name in the
				// message.
				log.error("无效的动作名称[" + actionName + "]");
				response.setRetMsg("无效的动作名称[" + actionName + "]");
				response.setFailFlag(true);
			}
		} catch (SQLException sqle) {
			log.error("SearchUserService [message]" + sqle.getMessage() + " [String]" + sqle.toString());
			response.setRetMsg(sqle.getMessage());
			response.setFailFlag(true);
		} catch (Exception e) {
			// Runtime errors such as missing keys, bad casts or number parsing land here. Their
			// message becomes the response message.
			log.error("SearchUserService [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
