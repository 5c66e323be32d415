/*
 * Routes each resource-plan request by its action name to a matching ResourcePlanDAO call. The
 * actions list a project's plan rows, load one row with its fiscal period names and phases, save,
 * cost a workload, delete, copy, and recompute resource or person costs. Each branch parses its
 * inputs from the request data map and calls a new DAO with the inherited dbm. It then returns its
 * results in a fresh HashMap set on the response. An unknown action or any exception inside the
 * try sets the fail flag and a message instead of propagating.
 */
package com.galnevia.process.wbs.resourcePlan;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.resourcePlan.dao.ResourcePlanDAO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourcePlanVO;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Title: 项目经费资源计划服务类</p>
 */
public class ResourcePlanService extends AbstractService {

    /**
     * One static logger shared by every instance; it records unknown action names and caught
     * exceptions.
     */
    private static ILogger log = LoggerManager
            .getInstance()
            .create(ResourcePlanService.class.getName());


    public CommandResponse service(Command command) throws CommandException {
        // This cast sits outside the try, so a command that is not a CommandRequest throws
        // ClassCastException to the caller instead of becoming a failed response.
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        // A missing key makes get return null, and the toString calls below then throw
        // NullPointerException; a non-numeric value throws NumberFormatException; both are caught
        // and reported as failures.
        HashMap data = request.getData();
        try {

            // A new DAO is built per call; each branch hands it the inherited dbm.
            ResourcePlanDAO dao = new ResourcePlanDAO();
            if (actionName.equals("getResourcePlanList")) {
                // Parsing through toString lets the client send either a number or a numeric
                // string.
                int projectID = Integer.parseInt(data.get("projectID").toString());
                int budgetType = Integer.parseInt(data.get("budgetType").toString());
                int fiscalYear = Integer.parseInt(data.get("fiscalYear").toString());

                List resourcePlanList = dao.getResourcePlanList(dbm, projectID, budgetType, fiscalYear);
                // The resource type list is returned with every listing, independent of the
                // filters.
                List list = dao.getnewResourceTypeList(dbm);

                HashMap map = new HashMap();
                map.put("resourceList", resourcePlanList);
                map.put("resourceTypeList", list);

                response.setData(map);
                // The message embeds the row count, e.g. three rows give "成功查询3条记录".
                response.setRetMsg("成功查询" + resourcePlanList.size() + "条记录");
                return response;
            } else if (actionName.equals("getResourceInfo")) {
                int budgetID = Integer.parseInt(data.get("budgetID").toString());
                int projectID = Integer.parseInt(data.get("projectID").toString());
                int budgetType = Integer.parseInt(data.get("budgetType").toString());
		 int fiscalYear = Integer.parseInt(data.get("fiscalYear").toString());
                List allValue = ((FiscalYearPara) ParameterManager.getInstance().getPara("FiscalYearPara")).getAllValue();
                List list = new ArrayList();
                // Keeps the fiscal names of every parameter entry whose fiscalyear equals the
                // requested year, in parameter order; if none match, an empty list is passed on.
                for (int i = 0; i < allValue.size(); i++) {
                    FiscalYearParaInfo info = (FiscalYearParaInfo) allValue.get(i);
                    if (fiscalYear == info.fiscalyear) {
                        list.add(info.fiscalname);
                    }
                }
                ResourcePlanVO ResourcePlanVO = dao.getResourceInfo(dbm, budgetID, budgetType, fiscalYear, list, 1);
                List list1 = dao.getnewResourceTypeList(dbm);
                // When the loaded record reports project 0 (the int default), the projectID from
                // the request is used to fetch phases instead.
                List phaseList = dao.getPhaseList(dbm, ResourcePlanVO.getProjectID() == 0 ? projectID : ResourcePlanVO.getProjectID());
                String dayofmonth = dao.getdayofmonth(dbm);

                HashMap map = new HashMap();
                map.put("resourceInfo", ResourcePlanVO);
                map.put("resourceTypeList", list1);
                map.put("phaseList", phaseList);
                map.put("dayofmonth", dayofmonth);
                response.setData(map);
                response.setRetMsg("成功查询");
                return response;
            } else if (actionName.equals("addResourceInfo")) {
                // The client must put a ResourcePlanVO object itself under resourceInfo; any other
                // type fails the cast and is reported as a failure.
                ResourcePlanVO ResourcePlanVO = (ResourcePlanVO) data.get("resourceInfo");
                int budgetType = Integer.parseInt(data.get("budgetType").toString());
                int fiscalYear = Integer.parseInt(data.get("fiscalYear").toString());
                UserInfo userInfo = request.getUserInfo();
                int newBudgetID = dao.addResourceInfo(dbm, ResourcePlanVO, budgetType, fiscalYear, userInfo);
                HashMap map = new HashMap();
                // The DAO's returned ID is sent back so the client can refer to the saved row.
                map.put("budgetID", new Integer(newBudgetID));
                response.setData(map);
                response.setRetMsg("成功保存");
                return response;
            } else if (actionName.equals("getCostValue")) {
                int projectID = Integer.parseInt(data.get("projectID").toString());
                double workload = Double.parseDouble(data.get("workload").toString());
                int resourceTypeID = Integer.parseInt(data.get("resourceTypeID").toString());
                int fiscalYear = Integer.parseInt(data.get("fiscalYear").toString());
                int fiscalNumber = Integer.parseInt(data.get("fiscalNumber").toString());
		int departmentID = Integer.parseInt(data.get("departmentID").toString());
                double value = dao.getCostValue(dbm, projectID, workload, resourceTypeID, fiscalYear, fiscalNumber,departmentID);

                HashMap map = new HashMap();
                // Only the formatted string goes back, using the two-decimal pattern #0.00; this
                // branch sets no return message.
                map.put("cost", com.galnevia.web.utils.StringConvert.numberFormat(value, "#0.00"));
                response.setData(map);
                return response;
            } else if (actionName.equals("deleteResourceInfo")) {
                // Here budgetID must be a List of IDs, unlike the copy action below, where it is a
                // single String.
                List list = (List) data.get("budgetID");
                dao.deteleResourceInfo(dbm, list);
                response.setData(new HashMap());
                return response;
            } else if (actionName.equals("computeResourceCost")) {
                int projectID = Integer.parseInt(data.get("projectID").toString());
                // The requesting user's ID is passed along with the project to the DAO.
                dao.computeResourceCost(dbm, projectID, request.getUserInfo().getUserID());
                response.setData(new HashMap());
                return response;
            } else if (actionName.equals("computePersonCost")) {
                int projectID = Integer.parseInt(data.get("projectID").toString());
                dao.computePersonCost(dbm, projectID, request.getUserInfo().getUserID());
                response.setData(new HashMap());
                return response;
            }
            else if (actionName.equals("copyResourceInfo")) {
                // A non-String budgetID fails this cast and ends in the catch block.
                String budgetID = (String)data.get("budgetID");
                dao.copyResourceInfo(dbm, budgetID, request.getUserInfo());
                response.setData(new HashMap());
                response.setRetMsg("成功复制");
                return response;
            }
            else {
                // No return in this branch: control falls through to the final return with the
                // fail flag set.
                log.error("无效的动作名称[" + actionName + "]");
                response.setRetMsg("无效的动作名称[" + actionName + "]");
                response.setFailFlag(true);
            }
        }
        catch (Exception e) {
            log.error("ResourcePlanService [message]" + e.getMessage() + " [String]" + e.toString());
            // The exception's message may be null, in which case the response carries no text.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }

}
