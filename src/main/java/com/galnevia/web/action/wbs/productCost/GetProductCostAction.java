/*
 * Loads a single product cost record for display. The request's projectID and productCostid are
 * sent as the getProductCost command to productCostService. A missing response, a failure flag or
 * an exception flag sends the user to the error forward with a message. Otherwise the returned
 * ProductCostVO, the display flag and the two ids are placed in request attributes for the success
 * page.
 */
package com.galnevia.web.action.wbs.productCost;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.productCost.vo.ProductCostVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 原材料信息详细信息
 */
public class GetProductCostAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        //获取用户登录信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");

        TranUtil tu = new TranUtil();
        String projectID = request.getParameter("projectID");
        tu.setProjectId(Integer.parseInt(projectID));
        // The parameter is read as productCostid but echoed back below under the lowercase
        // attribute name productcostid; it reaches the service as an unparsed string.
        String productcostid = request.getParameter("productCostid");
        //建立传送参数
        Map param = new HashMap();
        param.put("projectID", projectID);
        param.put("productCostid", productcostid);
        try {
            CommandResponse response0 = null;
            response0 = tu.doProcess(param, "getProductCost",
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

                // Everything from here on runs only for a response that is non-null and carries
                // neither flag.
                request.setAttribute("displayFlag",
                        String.valueOf(response0.getDisplayFlag()));

                // The vo entry of the response data map is cast to ProductCostVO; a value of
                // another type raises ClassCastException, which the generic catch below turns into
                // the error forward.
                request.setAttribute("vo",
                        (ProductCostVO)
                        response0.getData().get("vo"));
                request.setAttribute("productcostid",productcostid);
                request.setAttribute("projectID",projectID);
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
