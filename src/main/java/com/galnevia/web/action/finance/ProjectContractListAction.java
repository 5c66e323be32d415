/*
 * Builds the contract tree for one project. The `projectID` request parameter is sent to
 * `projectContractList` on `contractBaseInfoService`. On success, the returned level and contract
 * lists are rendered by `ContractTreeXML` into one XML string, stored as `xmlStr` and forwarded to
 * "success". A missing, failed or exceptional response, or a thrown exception, sets `errorMessage`
 * and forwards to "error".
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectContractListAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tranUtil = new TranUtil();
        String projectID = request.getParameter("projectID");
        HashMap reqParas = new HashMap();
        // The parameter is passed on unchecked and may be null.
        reqParas.put("projectID", projectID);
        try {
            CommandResponse resp = tranUtil.doProcess(reqParas,
                    "projectContractList", "contractBaseInfoService",
                    userInfo);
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
            } else { // 成功处理
                List levels = (List) resp.getData().get("level");
                List docs = (List) resp.getData().get("contractList");
                ContractTreeXML xml = new ContractTreeXML();
                // Levels and contracts from the response are combined into a single XML string,
                // which the view reads from `xmlStr`.
                String treeXml = xml.getXMLData(levels, docs, "project");
                request.setAttribute("xmlStr", treeXml);
                // The service message becomes the success message only if no earlier step set one
                // and no `message` parameter was sent.
                if (request.getAttribute("successMessage") == null && request.getParameter("message")==null) {
                    request.setAttribute("successMessage", resp.getRetMsg());
                }
                // `projectID` is handed back to the view exactly as received.
                request.setAttribute("projectID",projectID);
                return mapping.findForward("success");
            }

        } catch (CommandException e1) {
            // `CommandException` is caught before the general handler. Both give the same message
            // prefix and the same error forward.
            request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
            return mapping.findForward("error");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

}
