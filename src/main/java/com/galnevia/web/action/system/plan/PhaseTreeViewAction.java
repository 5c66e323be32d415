/*
 * Serves the phase tree view through Struts dispatch: each public method puts request values into
 * a map, calls the phaseTreeViewService through TranUtil with the session's userInfo, then either
 * forwards or writes a text body. getShowColumn and isShowPhaseTreeView place results or an
 * errorMessage on the request and pick a forward, while getUserProjeectPhase writes JSON-like text
 * through Write2Page. isError is the shared check that turns a null, failed or exceptional reply
 * into an errorMessage attribute.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class PhaseTreeViewAction extends DispatchAction {

    /**
     * @param mapping  Action Mapping
     * @param form     ActionForm
     * @param request  HTTPServletRequest
     * @param response HTTPServletResponse
     * @return ActionForward
     * @throws IOException IO Exception
     */
    public ActionForward getShowColumn(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        String fromPage = request.getParameter("fromPage");
        String methodName = "getShowColumn";
        CommandResponse commandResponse = null;
        HashMap dataMap = new HashMap();
        dataMap.put("fromPage", fromPage);
        dataMap.put("projectID", request.getParameter("projectID"));
        try {
            commandResponse = tranUtil.doProcess(dataMap, methodName,
                    "phaseTreeViewService", userInfo);
            // When isError returns true it has already set errorMessage, so only the error forward
            // remains to be chosen.
            if (isError(commandResponse, request)) {
                return mapping.findForward("error");
            }
            HashMap<String, Object> ret = commandResponse.getData();
            request.setAttribute("showColumn", (LinkedList) ret
                    .get("showColumn"));
            request.setAttribute("startplandate", ret.get("startplandate"));
            request.setAttribute("endplandate", ret.get("endplandate"));
            // Only the myProjectPhase page receives the user's saved filters and the last filter
            // used.
            if ("myProjectPhase".equals(fromPage)) {
                request
                        .setAttribute("userFilters", (List) ret.get("userFilters"));
                request.setAttribute("lastFilter", (String) ret
                        .get("lastFilter"));
            }
            // fromPage doubles as the forward name, so it must match a forward defined for this
            // mapping.
            return mapping.findForward(fromPage);
        } catch (Exception e) {
            // Any exception, including a wrongly typed value such as a non-LinkedList showColumn,
            // ends on the error page with its message appended.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * @param mapping  Action Mapping
     * @param form     ActionForm
     * @param request  HTTPServletRequest
     * @param response HTTPServletResponse
     * @return ActionForward
     * @throws IOException IO Exception
     */
    public ActionForward isShowPhaseTreeView(ActionMapping mapping,
                                             ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // The map is sent empty, so only userInfo reaches the service for this check.
        HashMap dataMap = new HashMap();
        String methodName = "isShowPhaseTreeView";
        CommandResponse commandResponse = null;
        try {
            commandResponse = tranUtil.doProcess(dataMap, methodName,
                    "phaseTreeViewService", userInfo);
            if (isError(commandResponse, request)) {
                return mapping.findForward("error");
            }
            HashMap<String, Object> ret = commandResponse.getData();
            // isShow is parsed from its text, so any value whose toString is an integer works;
            // codes 21 to 24 each name a feature that must be released first and lead to the error
            // page, any other code forwards to success, and a missing isShow throws into the catch
            // below.
            switch (Integer.parseInt(ret.get("isShow").toString())) {
                case 21:
                    request.setAttribute("errorMessage",
                            "请确保[阶段]新特性已经发布!");
                    return mapping.findForward("error");
                case 22:
                    request.setAttribute("errorMessage",
                            "请确保[交付物]新特性已经发布!");
                    return mapping.findForward("error");
                case 23:
                    request.setAttribute("errorMessage",
                            "请确保[里程碑]新特性已经发布!");
                    return mapping.findForward("error");
                case 24:
                    request.setAttribute("errorMessage",
                            "请确保[活动]新特性已经发布!");
                    return mapping.findForward("error");
                default:
                    return mapping.findForward("success");
            }
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * @param mapping  Action Mapping
     * @param form     ActionForm
     * @param request  HTTPServletRequest
     * @param response HTTPServletResponse
     * @return ActionForward
     * @throws IOException IO Exception
     */
    public ActionForward getUserProjeectPhase(ActionMapping mapping,
                                              ActionForm form, HttpServletRequest request,
                                              HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        HashMap dataMap = new HashMap();
        String methodName = "getUserProjeectPhase";
        CommandResponse commandResponse = null;
        StringBuffer result = new StringBuffer();

        String exportExcel = request.getParameter("exportExcel"); // 是否导出Excel
        // 过滤条件ID,-1代表快速搜索
        String searchByFilter = request.getParameter("searchByFilterid");
        String searchText = request.getParameter("quickSearchText");
        // A missing filter id or the value quicksearch both become -1, which stands for quick
        // search by text; missing text and exportExcel become empty strings, so none of the three
        // is sent as null.
        if (searchByFilter == null || "quicksearch".equals(searchByFilter)) {
            searchByFilter = "-1";
        }
        if (searchText == null) {
            searchText = "";
        }
        if (exportExcel == null) {
            exportExcel = "";
        }
        dataMap.put("searchByFilterid", searchByFilter); // 快速搜索
        dataMap.put("quickSearchText", searchText);
        dataMap.put("exportExcel", exportExcel);
        try {
            commandResponse = tranUtil.doProcess(dataMap, methodName,
                    "phaseTreeViewService", userInfo);
            if (isError(commandResponse, request)) {
                return mapping.findForward("error");
            }
            HashMap<String, Object> ret = commandResponse.getData();
            // Only the exact value exportExcel switches to export mode, where the reply carries
            // the generated file name instead of phase rows.
            if ("exportExcel".equals(exportExcel)) { // 导出Excel的方式
                String temp = ret.get("fileName").toString();
                result.append("{'success':true,'fileName':'" + temp
                    + "'}");
            } else {
                // phaseJson is inserted as is inside the root array, so the service has to supply
                // comma-separated row objects.
                String temp = ret.get("phaseJson").toString();
                result.append("{successProperty:true,root:[" + temp + "]}");
            }
        } catch (CommandException e) {
            result.append("{successProperty:true,root:[{_errMessage:'"
                    + WebUITools.escapeJs(e.getMessage()) + "'}]}");
        } catch (Exception e) {
            e.printStackTrace();
            result.append("{successProperty:true,root:[{_errMessage:'"
                    + WebUITools.escapeJs(e.getMessage()) + "'}]}");
        }
        try {
            Write2Page(result.toString(), response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The body was written directly, so the forward is looked up under an empty name.
        return mapping.findForward("");
    }

    /**
     * 判断是否产生错误
     *
     * @param response
     * @param request
     * @return true 有错误 false指定正常
     */
    private boolean isError(CommandResponse response,
                            HttpServletRequest request) {
        // Each check runs only while no earlier one has fired, which keeps a null response from
        // being dereferenced by the later checks and means only the first problem found sets
        // errorMessage.
        boolean flag = false;
        if (flag == false && response == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            flag = true;
        }
        if (flag == false && response.getFailFlag() == true) {
            request.setAttribute("errorMessage", "调用错误信息!"
                    + response.getRetMsg());
            flag = true;
        }
        if (flag == false && response.getIsException() == true) {
            request.setAttribute("errorMessage", "调用异常信息!"
                    + response.getRetMsg());
            flag = true;
        }
        return flag;
    }

    /**
     * 把内容写到页面
     *
     * @param valueToWrite
     * @param respon
     * @throws IOException
     */
    private void Write2Page(String valueToWrite, HttpServletResponse respon)
            throws IOException {
        // Closing the writer ends the response body, so nothing can be written after this call.
        PrintWriter out = respon.getWriter();
        out.write(valueToWrite);
        out.close();
    }
}
