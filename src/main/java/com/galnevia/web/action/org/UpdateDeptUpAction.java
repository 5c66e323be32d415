/*
 * Handles an asynchronous call that passes objectID and the first entry of the "deptids[]"
 * parameter array to "updateDeptUp" in "deptService". It replies by writing a short object literal
 * straight to the response body instead of rendering a page. Every failure inside the first try
 * block, including a bad service response, becomes {'success':false} with an errMessage. A service
 * result with none of the failure flags becomes {'success':true}.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateDeptUpAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) {

        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo user = (UserInfo) session.getAttribute("userInfo");
        try {
            // The request encoding only affects parameters read after it is set, so it must come
            // before the first getParameter call.
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //接收前台参数
        String objectID = request.getParameter("objectID");
        // If the parameter is absent the array is null. The loop then throws, and the catch below
        // turns that into a failure reply.
        String[] workItemID = request.getParameterValues("deptids[]");
        String roleStr = "";
        String json = "";
        try {
            List workItemIDList = new ArrayList(0);
            for (int i = 0; i < workItemID.length; i++) {
                workItemIDList.add(workItemID[i].toString());
            }
            HashMap indata = new HashMap();
            indata.put("objectID", objectID);
            // Only the first department ID is sent, as a string under the key "workItemIDList". An
            // empty array makes get(0) throw, which is also reported as a failure reply.
            indata.put("workItemIDList", workItemIDList.get(0).toString());
            CommandResponse res = null;
            res = util.doProcess(indata, "updateDeptUp", "deptService", user);
            if (res == null) {
                throw new Exception("没有完成调用!");
            } else if (res.getFailFlag()) {
                throw new Exception("调用错误!" + res.getRetMsg());
            } else if (res.getIsException()) {
                throw new Exception("调用错误!" + res.getRetMsg());
            } else {
                res.getData();
                // The service's data is not used. The reply uses single-quoted strings, so the
                // client must parse it with a lenient reader.
                json = "{'success':true}";
            }

        } catch (Exception e) {
            // The message carries the exception text. For example, a fail flag gives "调用错误!"
            // followed by the service's return message.
            json = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
        }
        try {

            response.getWriter().write(json);
            response.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The body has already been written and the writer closed before this lookup by an empty
        // forward name.
        return mapping.findForward("");
    }
}
