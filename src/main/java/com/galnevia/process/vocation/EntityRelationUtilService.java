/*
 * Answers the "getCreateFunc" action, telling the caller whether a user may use the create
 * function for an entity related to a main entity instance, and whether the relation copies other
 * base properties. When the request comes from the main page and the parent entity ID is "0", "1"
 * or "9", it first asks ServiceManager for a display flag. It then passes that flag to
 * RelationAccessCtl. Two private helpers read work item access and compare the inherited display
 * flag with a required level.
 */
package com.galnevia.process.vocation;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.service.ServiceManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.workitem.auth.RelationAccess;
import com.galnevia.process.workitem.auth.RelationAccessCtl;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.auth.WorkitemAccessCtl;

import java.util.HashMap;

public class EntityRelationUtilService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(EntityRelationUtilService.class.getName());

    @Override
    public CommandResponse service(Command aCommand) throws CommandException {
        CommandRequest request = (CommandRequest) aCommand;
        CommandResponse response = new CommandResponse();
        String action = request.getActionName();

        // An empty or null action ends the request at once, with the fail flag set.
        if (action == null || action.equals("")) {
            log.debug(action + "命令不存在");
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }

        // The user ID is parsed before the try block, so a non-numeric ID is not turned into a
        // failed response here.
        int userID = Integer.parseInt(request.getUserInfo().getUserID());//当前用户
        HashMap dataMap = request.getData();

        try {
            // Each ID starts as "0", which is the value a branch below leaves unchanged when it
            // does not fill it in.
            String userID_tmp = "0";
            String parentEntityID_tmp = "0";
            String relatedEntityID_tmp = "0";
            String instanceID_tmp = "0";
            int relationID = 0;
            int creatmode = 0;

            if (action.equals("getCreateFunc")) {//根据relation取关联实体创建功能的权限
                userID_tmp = String.valueOf(userID);
                parentEntityID_tmp = dataMap.get("mainEntityID").toString();
                relatedEntityID_tmp = dataMap.get("relatedEntityID").toString();
                instanceID_tmp = dataMap.get("mainEntityInstanseID").toString();
                relationID = Integer.parseInt(dataMap.get("relationID").toString());
                RelationAccessCtl access = new RelationAccessCtl();
                RelationAccess entityAccess = new RelationAccess();
                // The channel is matched without regard to case, and a missing "channel" key
                // throws inside the try, giving a failed response.
                boolean isMainPage = "mainPage".equalsIgnoreCase(dataMap.get("channel").toString()) ? true : false;

                //只在主页面时做权限判断
                int displayFlag = 1;
                if (isMainPage && (parentEntityID_tmp.equals("0") || parentEntityID_tmp.equals("1") || parentEntityID_tmp.equals("9"))) {
                    ServiceManager smanager = new ServiceManager();
                    // The instance ID goes into the request map under "projectID" for parent
                    // entities "0" and "1", or under "contractID" for "9", before the map is
                    // handed to ObjectDisPlayFlag.
                    if (parentEntityID_tmp.equals("0") || parentEntityID_tmp.equals("1")) {
                        dataMap.put("projectID", instanceID_tmp);
                    } else {//其他实体
                        dataMap.put("contractID", instanceID_tmp);
                    }

                    // The code passed depends on the parent entity: "0" gives "30101", "1" gives
                    // "40101" and "9" gives "70101".
                    displayFlag = smanager.ObjectDisPlayFlag(dbm,
                            userID_tmp, dataMap, parentEntityID_tmp.equals("0") ? "30101" : (parentEntityID_tmp.equals("1") ? "40101":"70101"));
                }
                // Every ID string is parsed here, so a non-numeric value throws and is reported
                // through the catch below.
                entityAccess = access.getRelationAccess(dbm, userID, Integer.parseInt(parentEntityID_tmp), Integer.parseInt(instanceID_tmp),
                        Integer.parseInt(relatedEntityID_tmp), isMainPage, displayFlag);
                HashMap returndata = new HashMap();
                returndata.put("relationAccess", entityAccess);

                //查询当前关系是否存在 其他基础属性的复制
                int entityPropExist = new EntityRelationManageDAO().entityPropExist(dbm,relationID);
                returndata.put("rPropBeThere",entityPropExist);

                response.setData(returndata);
            }

        } catch (Exception ex) {
            // Any exception becomes a failed response that carries the exception message, rather
            // than being rethrown.
            response.setRetMsg(ex.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }

    /**
     * 根据工作项ID和列表ID取工作项访问权限
     *
     * @param dbm
     * @param userID
     * @param listID
     * @param workItemID
     * @param objectID
     * @return WorkitemAccess
     * @throws Exception
     */
    private WorkitemAccess getAccess(DBManager dbm, int userID, String listID,
                                     String workItemID, int objectID) throws Exception {
        // The call depends on which IDs are empty: neither ID gives getWorkitemInfo with -1, only
        // a list ID gives getWorkitemList, only a work item ID gives getWorkitemInfo with that ID,
        // and both give the overload that is also passed "project".
        WorkitemAccess access = null;
        try {
            if (workItemID.equals("")) {
                if (listID.equals("")) {
                    access = WorkitemAccessCtl.getWorkitemInfo(dbm, objectID,
                            -1, userID);
                } else {
                    access = WorkitemAccessCtl.getWorkitemList(dbm, objectID,
                            Integer.parseInt(listID), userID);
                }
            } else {
                if (listID.equals("")) {
                    access = WorkitemAccessCtl.getWorkitemInfo(dbm, objectID,
                            Integer.parseInt(workItemID), userID);
                } else {
                    access = WorkitemAccessCtl.getWorkitemInfo(dbm, objectID,
                            Integer.parseInt(workItemID), userID, "project");
                }
            }
            return access;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 访问控制函数
     *
     * @param displayFlag
     * @return
     * @throws CommandException
     */
    private int accessCheck(int displayFlag) throws CommandException {
        // The current level comes from the inherited getDisplayFlag; a level below the required
        // displayFlag throws, and otherwise the current level is returned, for example 3 against a
        // required 2 returns 3.
        int aceessCtl = getDisplayFlag();
        if (aceessCtl < displayFlag) throw new CommandException("没有足够的权限！");
        return aceessCtl;
    }
}
