/*
 * Serves work item access requests for one object type, picking the action from the request's
 * action name. It first looks up the object's configured table entry, whose access and main table
 * names are passed to most DAO calls. The actions read toolbar access for a work item, list the
 * users who hold sub-permissions, add or delete user and role access entries, and list all access
 * entries for the object. An unknown action, or any exception, produces a failed response with a
 * message.
 */
package com.galnevia.process.vocation;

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

public class WorkItemAccessservice extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(WorkItemAccessservice.class.getName());

    @Override
    public CommandResponse service(Command aCommand) throws CommandException {
        CommandRequest request = (CommandRequest) aCommand;
        CommandResponse response = new CommandResponse();
        WorkItemAccessDAO accessDAO = new WorkItemAccessDAO();
        String action = request.getActionName();
        HashMap data = request.getData();
        // The object ID must be a String, and a null or non-numeric value fails inside the try
        // block below.
        String objectID = (String) data.get("objectID");


        try {
            // The table entry is looked up before the action is checked, so even an unknown action
            // needs a valid object ID.
            EntityTableVO entityTable = WorkitemConfiguration.getWorkitemTable(Integer.parseInt(objectID));
            String accesstable = "";
            String maintable = "";
            accesstable = entityTable.accesstable;//获取访问列表名称
            maintable = entityTable.maintable;//获取主表列表名称


            if (action.equals("getWorkItemToolbarAccess")) {
                int userID = Integer.parseInt(request.getUserInfo().getUserID());
                String objectId = data.get("objectID").toString();
                // If "workItemID" is missing, 0 is passed to the access lookup.
                Integer workItemID = MapUtils.getInteger(data, "workItemID", Integer.valueOf(0));
                WorkitemAccess access = VocationAccessCtl.getWorkitemInfo(dbm, userID, workItemID, Integer.parseInt(objectId), 0);
                HashMap returndata = new HashMap();
                returndata.put("access", access);
                // The access control value is returned twice: inside the access object and again
                // as "displayFlag".
                returndata.put("displayFlag", access.getAccessCtrl());
                response.setData(returndata);
                return response;
            } else if (action.equals("getuseraccesscontrol")) {//查找用户子权限信息
                String workItemID = (String) data.get("workItemID");
                String displayType = (String) data.get("type");
                String s_userlist = "";

                // Type "1" builds a user list and type "2" builds a checkbox list, while any other
                // type returns an empty string.
                if (displayType.equals("1")) { //用户列表类型
                    s_userlist = accessDAO.getuserVistorAccess(dbm, workItemID, objectID, accesstable, maintable);
                }
                else if (displayType.equals("2")) { //复选框类型
                    s_userlist = accessDAO.getuserVistorAccess2(dbm, workItemID, objectID, accesstable, maintable);
                }
                HashMap returndata = new HashMap();

                returndata.put("accesslist", s_userlist);
                response.setData(returndata);
                return response;
            } else if (action.equals("addworkitemAccess")) {
                String s_userstr = (String) data.get("userstr");
                String s_rolestr = (String) data.get("rolestr");
                // The operator ID is read from the UserInfo stored under "Mod" in the data map,
                // not from the request's user info.
                int userID = Integer.parseInt(((UserInfo) data.get("Mod")).getUserID());
                String workItemID = (String) data.get("workItemID");
                // Entries in "userstr" are split on commas, and each is parsed as one access role
                // ID under the single parent role in "rolestr". For example, "5,7" makes two
                // addworkitemAccess calls. A non-numeric entry throws after the calls for earlier
                // entries have already been made.
                String[] s_userlist = s_userstr.split(",");
                for (int i = 0; i < s_userlist.length; i++) {
                    String s_user = s_userlist[i];
                    int parentroleid = Integer.parseInt(s_rolestr);
                    int workitemaccessroleid = Integer.parseInt(s_user);
                    accessDAO.addworkitemAccess(dbm, workItemID, parentroleid, workitemaccessroleid, userID, accesstable);
                }
                response.setRetMsg("添加访问控制成功");
                return response;
            } else if (action.equals("getworkitemaccesslist")) {
                // This list is read by object ID alone, without the access table name.
                Vector returnlist = accessDAO.getworkitemaccess(dbm, objectID);
                HashMap returndata = new HashMap();
                returndata.put("returnlist", returnlist);
                response.setData(returndata);
                response.setRetMsg("获取列表数据成功");
                return response;
            } else if (action.equals("delworkitemAccess")) {
                String s_userid = (String) data.get("userid");
                String s_roleid = (String) data.get("roleid");
                String workItemID = (String) data.get("workItemID");
                // The user, role and work item IDs are passed to the DAO as strings, without
                // parsing.
                accessDAO.deleteworkitemaccess(dbm, workItemID, s_userid, s_roleid, accesstable);
                response.setRetMsg("删除访问控制成功");
                return response;
            } else {
                log.error("无效的动作名称[" + action + "]");
                response.setRetMsg("无效的动作名称[" + action + "]");
                response.setFailFlag(true);
            }
        } catch (Exception ex) {
            // The exception is logged and then returned to the caller as the response message,
            // with the fail flag set.
            log.error("ContractAccessService [message]" + ex.getMessage() + " [String]" + ex.toString());
            response.setRetMsg(ex.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }
}
