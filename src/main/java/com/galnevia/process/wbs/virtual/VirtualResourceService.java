/*
 * Dispatches virtual-resource commands by the request's action name and data map, and answers with
 * a CommandResponse. Every action except getResType builds a VirtualResource over the inherited
 * dbm. Its origin comes from the request's wbs field, and the add, update, delete, listing and
 * replacement work is passed to it. Any exception raised inside the dispatch becomes a failed
 * response that carries its message; it is not thrown to the caller.
 */
package com.galnevia.process.wbs.virtual;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.VirtualResource;
import com.galnevia.process.resource.WBSOri;

import java.util.HashMap;

public class VirtualResourceService extends AbstractService {

    public CommandResponse service(Command command) throws CommandException {
        CommandRequest req = (CommandRequest) command;
        CommandResponse res = new CommandResponse();

        String actionName = req.getActionName();
        HashMap reqData = req.getData();
        // A null or empty action name gets the fixed not-found message and the fail flag, without
        // touching the database.
        if (actionName == null || actionName.equals("")) {
            res.setRetMsg("此命令不存在");
            res.setFailFlag(true);
            return res;
        }
        try {
            HashMap resData = new HashMap();
            // projectID is parsed before any branch runs. A missing or non-numeric value therefore
            // makes every action fail through the catch below with the parse error's message,
            // getResType included.
            Integer projectID = Integer.valueOf((String) reqData
                    .get("projectID"));

            VirtualResourceDao dao = new VirtualResourceDao();

            // The type listing needs no VirtualResource, so it returns before the origin is
            // resolved.
            if ("getResType".equals(actionName)) {
                resData.put("resList", dao.getResType(dbm));
                res.setData(resData);
                return res;
            }
            // Origin defaults to template assignment; only the literal value wbs in the wbs field
            // switches it to project assignment. The same value later selects the update that
            // carries dates.
            WBSOri wbsOri = WBSOri.TEMPLATE_ASSIGN;
            String from = (String) reqData.get("wbs");
            if ("wbs".equals(from)) {
                wbsOri = WBSOri.PJ_ASSIGN;
            }
            VirtualResource resource = new VirtualResource(dbm, wbsOri);

            // wbs页面
            if ("get".equals(actionName)) {
                // The get action applies an optional edit named by event and then returns the
                // refreshed list in every case; an absent or unknown event just lists.
                String event = (String) reqData.get("event");
                if ("add".equals(event)) {
                    String name = (String) reqData.get("name");
                    Integer resTypeId = Integer.valueOf((String) reqData
                            .get("restypeid"));
                    // result holds whatever addResource returns; the del branch below stores no
                    // result, only the list.
                    resData.put("result", resource.addResource(projectID, name,
                            resTypeId));
                } else if ("update".equals(event)) {
                    Integer userID = Integer.valueOf((String) reqData
                            .get("userid"));
                    String name = (String) reqData.get("name");
                    Integer resTypeId = Integer.valueOf((String) reqData
                            .get("restypeid"));
                    int result = 0;
                    // Project-assigned resources also take plan and forecast dates, passed on as
                    // the raw request strings; template resources update only name and type.
                    if ("wbs".equals(from)) {
                        String planStartDate = (String) reqData
                                .get("planstartdate");
                        String planEndDate = (String) reqData.get("planenddate");
                        String forecastStartDate = (String) reqData
                                .get("forecaststartdate");
                        String forecastEndDate = (String) reqData
                                .get("forecastenddate");
                        result = resource.uptResource(projectID.intValue(), userID.intValue(), name,
                                resTypeId.intValue(), planStartDate, planEndDate,
                                forecastStartDate, forecastEndDate);
                    } else {
                        result = resource.uptResource(projectID.intValue(), userID
                                .intValue(), name, resTypeId.intValue());
                    }
                    resData.put("result", result);

                } else if ("del".equals(event)) {
                    Integer userID = Integer.valueOf((String) reqData
                            .get("userid"));
                    resource.delResource(projectID, userID);
                }
                // The list is read after the edit, so the page sees the effect of add, update or
                // delete under vector.
                resData.put("vector", resource.getResourceList(projectID));
                res.setData(resData);
                return res;
            } else if ("getResType2".equals(actionName)) {//WBS链接页面调用的pagedata
                // Stores getAllResourceList's result under restypelist, with no edit step
                // beforehand.
                resData.put("restypelist", resource.getAllResourceList(projectID));
                res.setData(resData);
                return res;
            } else if ("change".equals(actionName)) {
                // name1 and name2 hold numeric user IDs; a non-numeric value fails the command
                // through the catch. For example, name1=5 and name2=9 pass users 5 and 9 to
                // replaceResource.
                String name1 = (String) reqData.get("name1");
                String name2 = (String) reqData.get("name2");
                int user1 = Integer.parseInt(name1);
                int user2 = Integer.parseInt(name2);
                // projectID is parsed again from the raw string, which gives the same value as the
                // parse above.
                resource.replaceResource(Integer.parseInt((String) reqData.get("projectID")), user1, user2);
                return res;
            }

            // Reached only by a named action that no branch handles.
            res.setRetMsg("此命令不存在");
            res.setFailFlag(true);
        } catch (Exception e) {
            res.setRetMsg(e.getMessage());
            res.setFailFlag(true);
        }
        return res;
    }
}
