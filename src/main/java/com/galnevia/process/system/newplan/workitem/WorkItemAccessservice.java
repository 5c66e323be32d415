/*
 * Dispatches five work-item access-control actions by name: toolbar access for a user, the stored
 * access list as text, adding grants, deleting grants, and listing grants for an entity. Before
 * any action runs, the request's objectID is passed to WorkitemConfiguration to pick the access
 * table and main work-item table that the DAO calls then use. Every action therefore needs a
 * numeric objectID. An unknown action, and any exception, ends with the fail flag set and a return
 * message naming the action or giving the exception message.
 */
package com.galnevia.process.system.newplan.workitem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.vocation.dao.WorkItemAccessDAO;
import com.galnevia.process.workitem.auth.VocationAccessCtl;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.EntityTableVO;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * Description: 业务逻辑--访问控制
 * </p>
 */

public class WorkItemAccessservice extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			WorkItemAccessservice.class.getName());

	/**
	 * WorkItemAccessservice.java的构造方法，初始化WorkItemAccessservice.java
	 */
	public WorkItemAccessservice() {
	}

	/**
	 * 工作访问控制服务，提供获取各类工作的访问服务
	 * 
	 * @param cmd
	 *            访问控制服务命令
	 * @return 访问控制服务命令回执
	 * @throws CommandException
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		WorkItemAccessDAO dao = new WorkItemAccessDAO();

		String snap = null;
		String actionName = request.getActionName();
		HashMap hashmap = request.getData();
		// This is read outside the try block but parsed inside it, so a missing or non-numeric
		// objectID fails every action through the catch.
		String objectID = (String) hashmap.get("objectID");
		
		try {
			// 对应的工作访问表
			EntityTableVO workitemAccessTable = WorkitemConfiguration.getWorkitemTable(Integer.parseInt(objectID));
			String accesstable = workitemAccessTable.accesstable;
			String workitemtable = workitemAccessTable.maintable;
			// 获取小型权控
			if (actionName.equals("getWorkItemToolbarAccess")) {
				// The user id comes from the request's user info, not from the data map.
				int lUserID = Integer.parseInt(request.getUserInfo()
						.getUserID());
				// 工作所属实体
				int lObjectID = Integer.parseInt(hashmap.get("objectID")
						.toString());
				// 工作的ID
				Integer lWorkItemID = MapUtils.getInteger(
						hashmap, "workItemID", Integer.valueOf(0));
				// 获取工作访问权余
				WorkitemAccess instance = VocationAccessCtl.getWorkitemInfo(
						dbm, lUserID, lWorkItemID, lObjectID, 0);
				HashMap reqhash = new HashMap();
				reqhash.put("access", instance);
				// displayFlag repeats the access-control value of the same WorkitemAccess, so
				// callers can read it without unpacking the object.
				reqhash.put("displayFlag", instance.getAccessCtrl());
				response.setData(reqhash);
				return response;
			}// 获取数据库中数据accesslist
			else if (actionName.equals("getuseraccesscontrol")) {
				// 工作ID
				String workitemid = (String) hashmap.get("workItemID");
				// 类型
				String type = (String) hashmap.get("type");
				String str = "";
				// Types 1 and 2 choose different DAO queries. Any other type leaves the list as an
				// empty string, while a missing type throws and is caught.
				if (type.equals("1")) {
					str = dao.getuserVistorAccess(dbm, workitemid,
							objectID, accesstable,workitemtable);
				} else if (type.equals("2")) {
					str = dao.getuserVistorAccess2(dbm, workitemid,
							objectID, accesstable,workitemtable);
				}
				HashMap reqhash = new HashMap();
				reqhash.put("accesslist", str);
				response.setData(reqhash);
				return response;
			}//添加
			else if (actionName.equals("addworkitemAccess")) {
				String userstr = (String) hashmap.get("userstr");
				String rolestr = (String) hashmap.get("rolestr");

				// The modifying user comes from a UserInfo stored under Mod in the data map, not
				// from the request's user info.
				UserInfo user2 = (UserInfo) hashmap.get("Mod");
				int ModUserid = Integer.parseInt(user2.getUserID());
				String workitemid = (String) hashmap.get("workItemID");
				// userstr holds comma-separated user ids, and one grant is added per id, all with
				// the same role. For example, users 5,8 with role 3 adds grants (3,5) and (3,8).
				String[] userstrarray = userstr.split(",");
				for (int i = 0; i < userstrarray.length; i++) {
					userstr = userstrarray[i];
					// The role is parsed again on each pass. If a bad user id appears part way
					// through, the DAO calls for earlier ids have already been made.
					int roleId = Integer.parseInt(rolestr);
					int userid = Integer.parseInt(userstr);
					dao.addworkitemAccess(dbm, workitemid, roleId, userid,
							ModUserid, accesstable);
				}
				response.setRetMsg("添加访问控制成功");
				return response;
			}//获取访问控制列表
			else if (actionName.equals("getworkitemaccesslist")) {
				// 工作所属实体的ID

				Vector rv = dao.getworkitemaccess(dbm, objectID);
				HashMap reqhash = new HashMap();
				// 列表数据
				reqhash.put("returnlist", rv);
				response.setData(reqhash);
				response.setRetMsg("获取列表数据成功");
				return response;
			}
			//删除
			else if (actionName.equals("delworkitemAccess")) {
				String userid = (String) hashmap.get("userid");
				String roleid = (String) hashmap.get("roleid");
				String workitemid = (String) hashmap.get("workItemID");
				// userid and roleid are passed on as strings straight from the map, whereas the
				// add action parses them to integers.
				dao.deleteworkitemaccess(dbm, workitemid, userid, roleid, accesstable);
				response.setRetMsg("删除访问控制成功");
				return response;
			} else {
				log.error("无效的动作名称[" + actionName + "]");
				response.setRetMsg("无效的动作名称[" + actionName + "]");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			// snap keeps the exception's full toString so it can be logged alongside the message.
			snap = e.toString();
			log.error("ContractAccessService [message]" + e.getMessage()
					+ " [String]" + snap);
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}

		return response;
	}
}
