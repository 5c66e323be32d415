/*
 * Struts action that loads post information for one workflow step. It copies the step-identifying
 * request parameters and the session user's ID into a map and calls "stepPostService" through
 * TranUtil.doProcess. It then republishes the returned vectors and list as request attributes for
 * the "success" view. A null, failed or exception response, or any thrown exception, sets
 * "errorMessage" and forwards to "".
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

public class StepPostInfoAction extends Action {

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

        // Set before getWriter is used below, so printed error text is encoded as GBK.
        response.setContentType("text/html;charset=gbk");

        TranUtil t = new TranUtil();

        HashMap reqObj = new HashMap();
        // A session lacking "userInfo" makes this throw before the try block.
        reqObj.put("userID", user.getUserID());

        String objecttype = request.getParameter("objecttype");
        String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");

        // Parameters go into the map as raw strings; an absent parameter is stored as null.
        reqObj.put("objecttype", objecttype);
        reqObj.put("flowid", flowid);
        reqObj.put("stepid", stepid);
        reqObj.put("condcode", request.getParameter("condcode"));
        reqObj.put("sequenctkey", request.getParameter("sequenctkey"));
        reqObj.put("steptype", request.getParameter("steptype"));

        try {
            // The command name "/flow/stepPostInfoAction" and the service "stepPostService" route
            // the request.
            CommandResponse response2 = t.doProcess(reqObj, // 请求的对象
                "/flow/stepPostInfoAction", "stepPostService", user); // 用户信息

            // Each failure check prints the message to the response as well as storing it, then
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

            // Entries are cast to Vector or List; an entry of another type throws
            // ClassCastException, which the generic catch turns into errorMessage.
            HashMap rinfo = response2.getData();
            Vector w = (Vector)rinfo.get("postInfo"); // 获取放置信息內容xml
            Vector ls = (Vector)rinfo.get("ls"); // 流程步骤
            List allcondition = (List)rinfo.get("stv"); // 条件下的所有条件内容

            Vector wcond = (Vector)rinfo.get("wcond"); // 接到的xml里wcond title
            Vector base = (Vector)rinfo.get("base"); // 返回此步骤,此流程信息与checkout文件配合使用

            // Service results and echoed request parameters share the request scope, so the view
            // reads both under the names set here.
            request.setAttribute("wcond", wcond);

            // save step title
            request.setAttribute("steptype", request.getParameter("steptype"));
            request.setAttribute("condcode", request.getParameter("condcode"));

            request.setAttribute("objecttype", objecttype);
            request.setAttribute("flowid", flowid);
            request.setAttribute("stepid", stepid);

            request.setAttribute("postInfo", w);
            request.setAttribute("ls", ls);
            request.setAttribute("stv", allcondition);
            // displayFlag is exposed as a String.
            request.setAttribute("displayFlag", String.valueOf(response2.getDisplayFlag()));
            request.setAttribute("status", request.getParameter("status"));
            request.setAttribute("base", base);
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
