/*
 * Struts action that sends a flow's definition fields from the request to "workFlowInfoService"
 * via TranUtil.doProcess and exposes the returned lists and vectors to the "success" view.
 * Single-valued parameters are passed as strings; objstat, objtype and controls are passed as
 * String arrays, or null when absent. Failures go through the same null, fail-flag and exception
 * checks as the other workflow actions, ending at the empty forward "".
 */
package com.galnevia.web.action.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkFlowInfoAction extends Action {

    /**
     * This is the action called from the Struts framework.
     *
     * @param mapping
     *            The ActionMapping used to select this instance.
     * @param request
     *            The HTTP request we are processing.
     * @param response
     *            The HTTP response we are creating.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        // 用户信息
        UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");

        response.setContentType("text/html;charset=gbk");

        TranUtil t = new TranUtil();

        HashMap reqObj = new HashMap();
        // The session must hold "userInfo"; otherwise this throws before the try block.
        reqObj.put("userID", user.getUserID());

        reqObj.put("flowid", request.getParameter("flowid"));
        reqObj.put("objecttype", request.getParameter("objecttype"));
        reqObj.put("flowname", request.getParameter("flowname"));
        reqObj.put("flowcode", request.getParameter("flowcode"));
        reqObj.put("description", request.getParameter("description"));
        reqObj.put("formoption", request.getParameter("formoption"));
        reqObj.put("formurl", request.getParameter("formurl"));
        reqObj.put("repeat", request.getParameter("repeat"));
        // The only renamed parameter: request "departmentID" is stored under the lowercase key
        // "departmentid".
        reqObj.put("departmentid", request.getParameter("departmentID"));
        reqObj.put("delflag", request.getParameter("delflag"));
        reqObj.put("u", request.getParameter("u"));
        reqObj.put("newc", request.getParameter("newc"));

        // getParameterValues keeps every value of a repeated parameter; for example, two checked
        // objstat boxes give a two-element array.
        reqObj.put("objstat", request.getParameterValues("objstat"));
        reqObj.put("objtype", request.getParameterValues("objtype"));
        reqObj.put("controls", request.getParameterValues("controls"));

        try {
            CommandResponse response2 = t.doProcess(reqObj, // 请求的对象
                "/flow/workFlowInfoAction", "workFlowInfoService", user); // 用户信息

            // Each failure case prints the message to the response, stores it for the view, and
            // forwards to "".
            if (response2 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward("");
            } else if (response2.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + response2.getRetMsg());
                response.getWriter().println(response2.getRetMsg());
                return mapping.findForward("");
            } else if (response2.getIsException()) { // 异常
                request.setAttribute("errorMessage", "调用异常信息!" + response2.getRetMsg());
                response.getWriter().println(response2.getRetMsg());
                return mapping.findForward("");
            }

            // Data entries are cast to their expected types; a mismatch throws ClassCastException
            // and is reported through the generic catch.
            HashMap rinfo = response2.getData();
            Vector ts3 = (Vector)rinfo.get("FlowInfo"); // 获取头部flows信息
            // The "n" entry must be a String and is republished under the same key.
            String requestTime = (String)rinfo.get("n");

            // A missing entry casts to null and becomes a null attribute, so the view must
            // tolerate absent lists.
            request.setAttribute("typelist", (List)rinfo.get("typelist"));

            request.setAttribute("statlist", (List)rinfo.get("statlist"));

            request.setAttribute("ts", (Vector)rinfo.get("ts"));

            request.setAttribute("ts1", (Vector)rinfo.get("ts1"));

            request.setAttribute("ts2", (Vector)rinfo.get("ts2"));

            // displayFlag is exposed as a String.
            request.setAttribute("displayFlag", String.valueOf(response2.getDisplayFlag()));
            request.setAttribute("FlowInfo", ts3);
            request.setAttribute("n", requestTime);

            request.setAttribute("status", request.getParameter("status"));

            // objecttype is echoed from the request, not from the service data.
            request.setAttribute("objecttype", request.getParameter("objecttype"));
            // simpobj is passed through without a cast.
            request.setAttribute("simpobj", rinfo.get("simpobj"));
            return mapping.findForward("success");

        } catch (CommandException e) {
            // Thrown exceptions only set errorMessage and print nothing.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("");
        } catch (Exception ee) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ee.getMessage());
            return mapping.findForward("");
        }

    }

}
