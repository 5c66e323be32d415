/*
 * Loads the data for a contract query view. The `objectID` parameter is sent to
 * `getSearchContract` on `contractService`. On success, the work item data, field configuration,
 * status list and sort list from the response are copied into request attributes and the action
 * forwards to "success". A missing, failed or exceptional response sets `errorMessage` and
 * forwards to "error". Only `CommandException` is caught, so other exceptions leave `execute`
 * unhandled.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class QueryContractAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        CommandResponse resp = null;
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        String objID = request.getParameter("objectID");
        HashMap reqParas = new HashMap();
        reqParas.put("objectID", objID);
        try {
            // Uses the same operation name as the search page, but on `contractService` and keyed
            // by `objectID`.
            resp = tranUtil.doProcess(reqParas, "getSearchContract",
                    "contractService", userInfo);
            // 请求响应处理
            if (resp == null) { // 响应为空
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (resp.getFailFlag()) { // 业务错误
                request.setAttribute("errorMessage", "调用错误信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            } else if (resp.getIsException()) { // 后台程序出错
                request.setAttribute("errorMessage", "调用异常信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            }else{ // 成功处理

                HashMap retData = resp.getData();
                // If the stored values have other types, these casts throw `ClassCastException`,
                // which is not caught here.
                WorkitemForm workItemData = (WorkitemForm) retData
                        .get("workItemData");

                Hashtable fContractFieldConfig = (Hashtable) retData
                        .get("fieldConfig");
                // The status and sort lists are passed to the view untyped, exactly as the service
                // returned them.
                Object finstatusList = retData.get("finstatusList");
                Object contractsortidList = retData.get("contractsortidList");
        
                request.setAttribute("workItemData", workItemData);
                request.setAttribute("fieldConfig", fContractFieldConfig);
                request.setAttribute("finstatusList", finstatusList);
                request.setAttribute("contractsortidList", contractsortidList);
            }
            // Reached only from the success branch, since every other branch returns earlier.
            return mapping.findForward("success");
        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
        }
        // Reached only after a `CommandException` has been recorded as the error message.
        return mapping.findForward("error");
    }

}
