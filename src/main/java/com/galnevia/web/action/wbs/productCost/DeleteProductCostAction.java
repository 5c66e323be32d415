/*
 * Deletes one or more product cost records of a project. The ids posted under productCostID and
 * the projectID are packed into a parameter map and sent as the deleteProductCost command to
 * productCostService through TranUtil, using the UserInfo kept in the session. The returned
 * CommandResponse is checked in order for a missing reply, a business failure and an exception.
 * Each of these leads to the error forward with a message in the errorMessage request attribute;
 * otherwise the success forward is taken.
 */
package com.galnevia.web.action.wbs.productCost;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteProductCostAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        //获取用户登录信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");

        // TranUtil is scoped to the project before doProcess is called, and projectID must be an
        // integer string because parseInt runs on it here.
        TranUtil tu = new TranUtil();
        String projectID = request.getParameter("projectID");
        tu.setProjectId(Integer.parseInt(projectID));
        String[] productCostID = request.getParameterValues("productCostID");
        List paramlist = new ArrayList();
        // Copies the ids in the order the browser posted them and keeps them as strings; a
        // repeated id appears twice in the list.
        for (int i = 0; i < productCostID.length; i++)
        {
            paramlist.add(productCostID[i]);
        }
        //建立传送参数
        Map param = new HashMap();
        param.put("projectID", projectID);
        param.put("productCostID", paramlist);
        try {
            CommandResponse response0 = null;

            response0 = tu.doProcess(param, "deleteProductCost",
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
                } else {
                    return mapping.findForward("success");
                }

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
