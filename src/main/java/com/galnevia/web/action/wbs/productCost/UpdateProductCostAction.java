/*
 * Saves edits to one product cost record. The form fields productcostid, productname, price,
 * quantity and money are copied into a ProductCostVO, which travels with projectID to
 * productCostService as the updateProductCost command. A null response, or one flagged as failed
 * or exceptional, leads to the error forward with a message. On success the display flag,
 * projectID and a type value of "1" are set on the request before the success forward.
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

public class UpdateProductCostAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        //获取用户登录信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");

        TranUtil tu = new TranUtil();
        String projectID = request.getParameter("projectID");
        tu.setProjectId(Integer.parseInt(projectID));
        // The id is read under the lowercase name productcostid, unlike the productCostid
        // parameter used when loading a single record.
        String productcostid=request.getParameter("productcostid");
        String productname=request.getParameter("productname");
        String price=request.getParameter("price");
        String quantity=request.getParameter("quantity");
        String money=request.getParameter("money");
        ProductCostVO vo=new ProductCostVO();
        // Only the id is converted to a number; price, quantity and money go into the VO as the
        // raw strings from the form, so no numeric check is made on them here.
        vo.setProductcostid(Integer.parseInt(productcostid));
        vo.setProductname(productname);
        vo.setPrice(price);
        vo.setQuantity(quantity);
        vo.setMoney(money);
        //建立传送参数
        Map param = new HashMap();
        param.put("projectID", projectID);
        // The whole VO is sent under the single key vo rather than as separate fields.
        param.put("vo",vo);
        try {
            CommandResponse response0 = null;

            response0 = tu.doProcess(param, "updateProductCost",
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
                request.setAttribute("projectID",projectID);
                // type is fixed at "1" on every successful update.
                request.setAttribute("type","1");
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
