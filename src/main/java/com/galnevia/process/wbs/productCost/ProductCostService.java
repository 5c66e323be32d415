/*
 * Dispatches a product cost command by its action name to one ProductCostDAO call, passing the
 * inherited dbm as the database handle. Results go back in a HashMap on the response. Any failure
 * inside the dispatch is logged and returned as a response with the fail flag set, rather than
 * thrown.
 */
package com.galnevia.process.wbs.productCost;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.productCost.dao.ProductCostDAO;
import com.galnevia.process.wbs.productCost.vo.ProductCostVO;

import java.util.HashMap;
import java.util.List;

public class ProductCostService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(ProductCostService.class.getName());

    public ProductCostService() {
    }

    public CommandResponse service(Command command) throws CommandException {
        // The cast sits outside the try, so a command that is not a CommandRequest raises
        // ClassCastException to the caller instead of a failed response.
        CommandRequest lc = (CommandRequest)command;
        CommandResponse resp = new CommandResponse();
        String actionName = lc.getActionName();
        HashMap data = lc.getData();

        try {
            ProductCostDAO dao = new ProductCostDAO();
            if (actionName.equals("getProductCostList")) {
                // A missing key or non-numeric text throws here, and the catch below turns it into
                // a failed response.
                int projectID = Integer.parseInt(data.get("projectID").toString());
                int budgetType = Integer.parseInt(data.get("budgetType").toString());
                // The list and the total run as two separate queries with the same budgetType, so
                // both describe the same version of the cost rows.
                List productCost = dao.getProtuctCostList(this.dbm, projectID, budgetType);
                String allcost = dao.getProtuctallCost(this.dbm, projectID, budgetType);
                HashMap remap = new HashMap();
                remap.put("productCostList", productCost);
                remap.put("allcost", allcost);
                resp.setData(remap);
                resp.setRetMsg("");
                return resp;
            } else if (actionName.equals("getProductCost")) {
                int projectID = Integer.parseInt(data.get("projectID").toString());
                int productCostid = Integer.parseInt(data.get("productCostid").toString());
                // A missing row still yields a VO with default field values, not null.
                ProductCostVO productCost = dao.getProtuctCost(this.dbm, projectID, productCostid);
                HashMap remap = new HashMap();
                remap.put("vo", productCost);
                resp.setData(remap);
                resp.setRetMsg("");
                return resp;
            } else if (actionName.equals("updateProductCost")) {
                int projectID = Integer.parseInt(data.get("projectID").toString());
                // The VO must already be a ProductCostVO in the map; its productcostid of 0 makes
                // the DAO insert, and any other value makes it update.
                ProductCostVO productCostVO = (ProductCostVO)data.get("vo");
                dao.updateProtuctCost(this.dbm, projectID, productCostVO);
                resp.setData(new HashMap());
                resp.setRetMsg("");
                return resp;
            } else if (actionName.equals("deleteProductCost")) {
                int projectID = Integer.parseInt(data.get("projectID").toString());
                // Every id in the list is deleted in one batch.
                List productCostID = (List)data.get("productCostID");
                dao.deleteProtuctCost(this.dbm, projectID, productCostID);
                resp.setData(new HashMap());
                resp.setRetMsg("");
                return resp;
            } else {
                // An unknown action name is logged and reported as a failure whose message
                // includes the name.
                log.error("" + "无效的动作名称[" + actionName + "]");
                resp.setRetMsg("" + "无效的动作名称[" + actionName + "]");
                resp.setFailFlag(true);
                return resp;
            }
        } catch (Exception e) {
            // The exception's message becomes retMsg, so the caller sees the text but not the
            // exception type.
            log.error("ProductCostService [message]" + e.getMessage() + " [String]" + e.toString());
            resp.setRetMsg(e.getMessage());
            resp.setFailFlag(true);
            return resp;
        }
    }
}
