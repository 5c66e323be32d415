/*
 * Lists a project's score card one page at a time. execute clamps the currentPage and pageSize
 * parameters and passes them as strings, with the raw projectid, to operation "viewPjCard" on the
 * service that typeID picks, after first setting the project id on TranUtil. On success the
 * request gets the service's scoreCardList, totalPage, display flag and return message, plus the
 * clamped current page, for the "success" view. A null, failed or exception-flagged response, or a
 * CommandException, forwards to "error" with a message.
 */
package com.galnevia.web.action.wbs.scorecard;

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
import org.springframework.web.bind.RequestUtils;

public class ViewCardAction extends Action {

    public ViewCardAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().
                getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap data = new HashMap();
        String currentPageStr = request.getParameter("currentPage");


        // A missing currentPage means page 1. A present one must be an integer, or
        // Integer.parseInt throws NumberFormatException, which is not caught. Zero or negative
        // values are raised to 1, e.g. -3 becomes 1.
        int currentPage = 1;
        if (currentPageStr != null)
            currentPage = Integer.parseInt(currentPageStr);
        if (currentPage <= 0)
            currentPage = 1;

        //默认为5行
        int pageSize = 5;
        String pageSizeStr = request.getParameter("pageSize");
        if (pageSizeStr != null)
            pageSize = Integer.parseInt(pageSizeStr);
        // Non-positive sizes fall back to 5, e.g. pageSize=0 gives 5 while pageSize=20 is kept.
        if (pageSize <= 0)
            pageSize = 5;
        String pId = request.getParameter("projectid");
        data.put("currentPage", String.valueOf(currentPage));
        data.put("pageSize", String.valueOf(pageSize));
        data.put("projectid",pId);
        // projectid is sent raw in the data map but must be numeric here. It is set on TranUtil
        // before doProcess runs.
        tranUtil.setProjectId(Integer.parseInt(pId));
        String typeID = RequestUtils.getStringParameter(request, "typeID", "1");

        try {
            CommandResponse cmdResponse = tranUtil.doProcess(data,
                    "viewPjCard",
                    "pjScoreCardService" + typeID, userInfo);
            if (cmdResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdResponse.getFailFlag()) {
                request.setAttribute("errorMessage",
                                                "调用错误信息!" +
                                                cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdResponse.getIsException()) {
                request.setAttribute("errorMessage",
                                                "调用异常信息!" +
                                                cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap dataTemp = cmdResponse.getData();
            request.setAttribute("scoreCardList",
                                            (ArrayList) dataTemp.
                                            get("scoreCardList"));
            request.setAttribute("totalPage",
                                            (String) dataTemp.
                                            get("totalPage"));
            // The page echoed back is the clamped value computed above, not one read from the
            // response.
            request.setAttribute("currentPage",
                                            String.valueOf(currentPage));
            request.setAttribute("displayFlag",
                                            new Integer(cmdResponse.getDisplayFlag()));
            // On success, the response's return message is shown as the success message.
            request.setAttribute("successMessage",
                                            cmdResponse.getRetMsg());
            return mapping.findForward("success");

        } catch (CommandException e) {
            request.setAttribute("errorMessage",
                    "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
