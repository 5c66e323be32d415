/*
 * Loads the phase list of one project. The projectID from the request is sent to the
 * getChangephase command of changeService, with the project id also set on TranUtil beforehand.
 * Null, failed or exceptional responses and a CommandException forward to "error" with an
 * errorMessage. Otherwise phaseList, currentPage and the display flag are set on the request and
 * control forwards to "success".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetChangephaseAction extends Action {

    public GetChangephaseAction() {
    }

    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();

        // projectID is used as given, with no default, so it must hold a decimal integer when it
        // reaches Integer.parseInt below.
        String projectID = request.getParameter("projectID");
        String currentPage=request.getParameter("currentPage");

        //获取详细信息
        HashMap retMap = new HashMap();
        retMap.put("projectID", projectID);

        util.setProjectId(Integer.parseInt(projectID));
        try {
            //返回值
            CommandResponse ret = util.doProcess(retMap, "getChangephase",
                    "changeService",
                    userInfo);
            // Checks run in order: null response, fail flag, then exception flag; the first match
            // forwards to "error".
            if (ret == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (ret.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
                return mapping.findForward("error");
            } else if (ret.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
                return mapping.findForward("error");
            }
            request.setAttribute("phaseList",(ArrayList)ret.getData().get("phaseList"));
            // String.valueOf on a missing currentPage parameter yields the four-letter string
            // "null", not a Java null.
            request.setAttribute("currentPage", String.valueOf(currentPage));

            request.setAttribute("displayFlag", String.valueOf(ret.getDisplayFlag()));
            return mapping.findForward("success");
        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
    }
}
