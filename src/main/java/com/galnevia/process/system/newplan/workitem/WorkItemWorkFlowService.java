/*
 * Returns a work item's flow data for actions named "getWorkFlowData", gated by the user's access
 * level. The object type selects a WorkItem configuration, and VCObjectAccessChecker builds a map
 * of access levels for that object and user. getAccess picks the level keyed by the type's flow
 * number. Zero ends in a denial response; any other level goes back as displayFlag beside the rows
 * WorkItemWorkFlowDAO reads, and other action names get an empty response.
 */
package com.galnevia.process.system.newplan.workitem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCObjectAccessChecker;
import com.galnevia.process.system.newplan.workitem.dao.WorkItemWorkFlowDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title:获取流程状态和处理按钮
 * </p>
 * 
 */
public class WorkItemWorkFlowService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(WorkItemWorkFlowService.class.getName());

    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        HashMap hashMap = request.getData();
        // Parsed before the try, so a non-numeric user id escapes service as a
        // NumberFormatException instead of the logged error response.
        int userid = Integer.parseInt(request.getUserInfo().getUserID());
        try {
            // Prefix match: any action name that begins with this text takes this branch.
            if (actionName.startsWith("getWorkFlowData")) {
                String objectType = hashMap.get("objecttype").toString();
                String objectId = hashMap.get("objectid").toString();
                WorkItem workitem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectType));
                if (workitem != null) {
                    // A missing "objecttype", "objectid" or "channel" key, or a non-numeric id,
                    // throws here. The catch below then logs it and returns a response marked as an exception.
                    Map accessLevelMap = new VCObjectAccessChecker().getAccessLevel(dbm, Integer.parseInt(objectType,
                            10), userid, workitem, Integer.parseInt(objectId), hashMap.get("channel").toString());
                    DefaultVCComponent defaultvccomponent = new DefaultVCComponent();
                    HashMap rowMap = new HashMap();
                    String displayFlag = this.getAccess(accessLevelMap, DefaultVCComponent
                            .getFlow(Integer.parseInt(objectType)));
                    // getAccess yields "0" both for a stored zero and for an absent key, so both
                    // end in this denial, which still carries displayFlag in its data.
                    if (Integer.parseInt(displayFlag) == 0) {
                        response.setIsException(true);
                        response.setRetMsg("没有足够的权限！");
                        HashMap deniedMap = new HashMap();
                        deniedMap.put("displayFlag", displayFlag);
                        response.setData(deniedMap);
                        return response;
                    }
                    // Hands the whole request map to the DAO, not only the parsed ids.
                    HashMap baseinfoMap = new WorkItemWorkFlowDAO().getWorkItemWorkFlowData(dbm, request.getData());
                    baseinfoMap.put("displayFlag", displayFlag);
                    response.setData(baseinfoMap);
                } else {
                    // Caught just below, so the caller sees only the generic message and this text
                    // reaches only the log.
                    throw new Exception("没有启用实体");
                }
            }
        } catch (Exception e) {
            log.error("简单对象流程处理错误!", e);
            response.setIsException(true);
            response.setRetMsg("简单对象流程处理错误!");
            return response;
        }
        return response;
    }

    /**
     * Looks up the level stored under the flow number, autoboxed to Integer, and returns it as
     * text, or "0" when the key is absent. Example: with {3="2"}, level 3 gives "2" and level 5
     * gives "0".
     */
    private String getAccess(Map map, int severaccessLevel) {
        if (map.get(severaccessLevel) == null) {
            return "0";
        } else {
            return map.get(severaccessLevel).toString();
        }
    }

}
