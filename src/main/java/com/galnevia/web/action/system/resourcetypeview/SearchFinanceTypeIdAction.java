/*
 * Loads data for a finance-type picker from the cost subject service and either hands it to a view
 * or writes it straight to the response. The financeType parameter chooses the command: labor and
 * material go to getAllFinanceTypeId for that type, and any other value goes to
 * getCostSubjectTree. After the same null, fail and exception checks used by the sibling actions,
 * the XML string and the chosen type are stored in the request. When the str parameter equals str,
 * the data's str entry is written as the whole response body instead.
 */
package com.galnevia.web.action.system.resourcetypeview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 把成本科目/人工类型/材料类型的下拉菜单显示为一个树结构
 * 
 */
public class SearchFinanceTypeIdAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil(); /* 用于调用后台业务逻辑命令 */
        HashMap inParams = new HashMap();
        // A missing parameter yields labor, so a bare request lists labor types.
        String costSubjectType = RequestUtils.getStringParameter(request, "financeType", "labor");
        String strFlag = request.getParameter("str");
        String cmdString;
        // For example, financeType=material sends getAllFinanceTypeId with financeType set to
        // material. Any other value, such as cost, sends getCostSubjectTree with no financeType
        // key.
        if (costSubjectType.equals("labor") || costSubjectType.equals("material")) {
            cmdString = "getAllFinanceTypeId";
            inParams.put("financeType", costSubjectType);
        } else {
            cmdString = "getCostSubjectTree";
            // The tree command receives a Boolean true under the key inclueName instead of a type.
            inParams.put("inclueName", new Boolean(true));
        }
        try {
            /* 执行命令 */
            CommandResponse cmdResponse = tranUtil.doProcess(inParams,
                    cmdString, "costSubjectService", userInfo);
            /* 假如返回结果为空,则返回一个错误的页面 */
            if (cmdResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdResponse.getFailFlag() == true) {
                request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdResponse.getIsException() == true) {
                request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap outParams = cmdResponse.getData();
            request.setAttribute("xmlStr", (String) (outParams.get("xmlStr")));
            request.setAttribute("financeType", costSubjectType);
            // Comparing from the literal side makes a missing str parameter simply false instead
            // of a NullPointerException.
            if ("str".equals(strFlag)) {
                try {
                    // Writing to and closing the writer commits the response, and returning null
                    // tells Struts not to forward. If the data has no str entry, the
                    // NullPointerException is caught and printed, and the code falls through to
                    // the success forward.
                    response.getWriter().write(outParams.get("str").toString());
                    response.getWriter().close();
                    return null;
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
            return mapping.findForward("sucess");
        } catch (CommandException cex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + cex.getMessage());
            return mapping.findForward("error");
        }
    }
}
