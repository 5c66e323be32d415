/*
 * Fetches the product cost list of a project for one budget type. projectID and budgetType go to
 * productCostService as the getProductCostList command. After the null, failure and exception
 * checks, the result list, the allcost string, the display flag and the effective budget type are
 * put on the request for the success page. Any problem ends at the error forward with errorMessage
 * set.
 */
package com.galnevia.web.action.wbs.productCost;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 返回原材料信息列表
 */
public class GetProductCostListAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        //获取用户登录信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");

        TranUtil tu = new TranUtil();
        String projectID = request.getParameter("projectID");
        tu.setProjectId(Integer.parseInt(projectID));
        String budgetType=request.getParameter("budgetType");
        // An absent budgetType falls back to "3", but an empty string is kept as sent, since only
        // null is replaced.
        budgetType = (budgetType == null) ? "3" : budgetType;

        //建立传送参数
        Map param = new HashMap();
        param.put("projectID", projectID);
        // The effective value goes into the service parameters and, further down, into the
        // budgetType attribute, so the page sees the type that was actually queried.
        param.put("budgetType",budgetType);

        try {
            CommandResponse response0 = null;

            response0 = tu.doProcess(param, "getProductCostList",
                    "productCostService", userInfo);
            //未发现节点
            if (response0 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            //业务层返回错误
            else if (response0.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" +
                        response0.getRetMsg());
                return mapping.findForward("error");
            }
            //操作层发生异常
            else if (response0.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" +
                            response0.getRetMsg());
                    return mapping.findForward("error");
                }

                request.setAttribute("displayFlag",
                        String.valueOf(response0.getDisplayFlag()));

                // Both entries are read from the response data map and cast; a missing key yields
                // null, and setAttribute with a null value removes the attribute instead of
                // storing it.
                request.setAttribute("productCostList",
                        (List) response0.getData().get("productCostList"));
                request.setAttribute("allcost",(String) response0.getData().get(
                        "allcost"));
                request.setAttribute("budgetType",budgetType);
                return mapping.findForward("success");

        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" +
                    ce.getMessage());
            return mapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
