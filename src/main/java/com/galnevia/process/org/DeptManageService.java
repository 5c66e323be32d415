/*
 * Dispatches department commands by action name: access-control reads and updates, department
 * trees, department project lists and trees, and resource team lists. Each branch reads its inputs
 * from the request data map and calls DeptStructrueDAO or ProjectDAO with the inherited
 * connection. It returns a CommandResponse whose data map holds the result, mostly XML under
 * xmlStr. An exception thrown inside the dispatch is caught and returned as the response message
 * with the fail flag set. An unrecognized action name returns an empty response without the flag.
 */
package com.galnevia.process.org;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.bean.DeptProjectXML;
import com.galnevia.process.org.bean.DeptResTeamXML;
import com.galnevia.process.org.bean.DeptStructureXML;
import com.galnevia.process.org.dao.DeptStructrueDAO;
import com.galnevia.process.org.vo.DeptAccessVO;
import com.galnevia.process.resource.bean.ResourceTeamMainXML;
import com.galnevia.process.wbs.project.bean.ProjectTreeXML;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DeptManageService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(DeptManageService.class.getName());

	/**
	 * @see AbstractService#service(Command)
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest req = (CommandRequest) command;
		CommandResponse res = new CommandResponse();
		String actionName = req.getActionName();
		HashMap data = req.getData();
		// Parsed before the try block, so a non-numeric user ID throws NumberFormatException to
		// the caller instead of setting the fail flag.
		int uid = Integer.parseInt((req.getUserInfo()).getUserID());
		DeptStructrueDAO daoo = new DeptStructrueDAO();

		ProjectDAO daos = new ProjectDAO();

		try {
			if (actionName.equals("getDepartmentToolbarAccess")) {// 返回空响应
				return res;
			} else if (actionName.equals("getDepartmentAccess")) {// 取部门所选人员的角色信息

				String deptid = (String) data.get("departmentID");
				ArrayList list = daoo.getDepartmentAccess(dbm, deptid);
				HashMap m = new HashMap();
				m.put("accesslist", list);
				res.setData(m);
				return res;
			} else if (actionName.equals("getuserDepartmentAccess")) {// 取部门所选人员的角色信息

				String deptid = (String) data.get("departmentID");
				String list = daoo.getuserProjectAccess(dbm, deptid);
				HashMap m = new HashMap();
				m.put("useraccesslist", list);
				res.setData(m);
				res.setRetMsg("读取访问控制数据成功");
				return res;
			} else if (actionName.equals("addDepartmentAccess")) {// 新增部门用户角色信息

				String deptid = (String) data.get("departmentID");
				String userstr = (String) data.get("userstr");
				String rolestr = (String) data.get("rolestr");
				UserInfo mod = (UserInfo) data.get("Mod");
				String obj = (String) data.get("obj");
				// One access record is added per comma-separated user ID, all with the same role:
				// userstr "3,7" with rolestr "5" adds users 3 and 7 under role 5; rolestr must be
				// a single integer.
				String userarr[] = userstr.split(",");
				for (int k = 0; k < userarr.length; k++) {
					String userid = userarr[k];
					DeptAccessVO daccess = new DeptAccessVO();
					daccess.setRoleID(Integer.parseInt(rolestr));
					daccess.setUserID(Integer.parseInt(userid));
					// Access type is fixed at 1, and the modifying person comes from the UserInfo
					// stored under the Mod key.
					daccess.setAccessType(1);
					daccess.setModifyPerson(Integer.parseInt((mod).getUserID()));

					daoo.addDepartmentAccess(dbm, deptid, daccess);
				}
				res.setRetMsg("添加访问控制成功");
				return res;
			} else if (actionName.equals("getteamdptaccesslist")) {// 获取团队列表
				// In this branch the department ID is read from the type key, not from
				// departmentID.
				String deptid = (String) data.get("type");
				Vector v = daoo.getdptteamlist(dbm, deptid);
				HashMap m = new HashMap();
				m.put("returnlist", v);
				res.setData(m);
				res.setRetMsg("获取列表数据成功");
				return res;

			} else if (actionName.equals("delDepartmentAccess")) {// 删除部门用户角色信息

				String deptid = (String) data.get("departmentID");
				DeptAccessVO access = (DeptAccessVO) data.get("departmentAccess");
				daoo.delDepartmentAccess(dbm, deptid, access);
				return res;
			} else if (actionName.equals("queryDeptProject")) {// 返回部门项目群组/项目
				int deptid = Integer.parseInt((String) data.get("deptID"));
				String callType = (String) data.get("type");
				// The same type string is passed both to the project query and to the XML builder.
				List projectList = daos.getDeptProjectList(dbm, deptid, uid, callType);
				DeptProjectXML xmlo = new DeptProjectXML();
				String xml = xmlo.getXMLData(projectList, callType);
				HashMap m = new HashMap();
				m.put("xmlStr", xml);
				res.setData(m);
				res.setRetMsg("返回部门项目群组/项目列表成功");
				return res;
			} else if (actionName.equals("myDepartment")) {// 获得我的部门层树
				List deptSortList = daoo.getDeptLevel(dbm);
				List myDeptList = daoo.getMyDeptList(dbm, uid);
				// 得到部门层次树
				DeptStructureXML xmlo = new DeptStructureXML();
				String xml = xmlo.getXMLData(deptSortList, myDeptList);
				HashMap m = new HashMap();
				m.put("xmlStr", xml);
				res.setData(m);
				return res;
			} else if (actionName.equals("deptProjectTree")) {// 部门项目树
				String strDept = (String) data.get("deptID");
				// 取ID
				int deptid = Integer.parseInt(strDept.substring(0, strDept.indexOf("_")));
				// 取类型
				String callType = strDept.substring(strDept.indexOf("_") + 1);
				List dlist = daos.getDeptProjectList(dbm, deptid, uid, callType);
				List plist = daos.getProjectLevel(dbm);
				ProjectTreeXML xmlo = new ProjectTreeXML();
                AccessCheckerDAO cacheDAO = new AccessCheckerDAO(dbm);
				HashMap hm = cacheDAO.getUserFuncList(uid);
                // Stays at -1 when the user's function list has no entry for the function;
                // otherwise it takes that entry's level before being passed to the tree builder.
                int modifyItemAccessLevel = -1;
                // 用户对功能10208的访问级别
                Object ojs = hm.get(String.valueOf(10208));
                if (ojs != null)
                {
                    FunctionListItem f = (FunctionListItem) ojs;
                    if(f.getAccessLevel()>=modifyItemAccessLevel)modifyItemAccessLevel=f.getAccessLevel();
                }
				String xml = xmlo.getXMLData(plist, dlist,modifyItemAccessLevel);
				HashMap m = new HashMap();
				m.put("xmlStr", xml);
				res.setData(m);
				res.setRetMsg("返回部门项目群组/项目列表成功");
				return res;
			} else if (actionName.equals("allDepartment")) {// 获得全部的部门层树
				List deptSortList = daoo.getDeptLevel(dbm);
				// Uses the same tree layout as myDepartment, but with all departments instead of
				// only the user's own.
				List allDeptList = daoo.getAllDeptList(dbm, uid);
				// 得到部门层次树
				DeptStructureXML xmlo = new DeptStructureXML();
				String xml = xmlo.getXMLData(deptSortList, allDeptList);
				HashMap m = new HashMap();
				m.put("xmlStr", xml);
				res.setData(m);
				return res;
			} else if (actionName.equals("getDeptResTeam")) {// 取部门资源团队列表
				String xml = "";
				int deptid = Integer.parseInt((String) data.get("deptID"));
				// 0 使用部门资源团队XML，其他使用资源团队XML
				String type = (String) data.get("type");
				// The list is fetched once and fed to either XML format.
				ArrayList deptResTeamlist = daoo.getDeptResTeamList(dbm, deptid, uid);
				// A missing type makes equals throw on null, which ends as a failed response.
				if (type.equals("0")) {
					DeptResTeamXML xmlo = new DeptResTeamXML();
					xml = xmlo.getXMLData(deptResTeamlist);
				} else {
					ResourceTeamMainXML xmlo = new ResourceTeamMainXML();
					xml = xmlo.getResourceTeamMainXML(deptResTeamlist);
				}
				HashMap m = new HashMap();
				m.put("xmlStr", xml);
				res.setData(m);
				return res;
			}

		} catch (Exception e) {
			// The exception's message becomes the return message shown to the caller.
			res.setRetMsg(e.getMessage());
			res.setFailFlag(true);
		}
		// Reached after a caught exception or when no branch matches the action name.
		return res;
	}
}
