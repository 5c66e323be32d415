/*
 * Sends the next workflow step chosen for an object instance to appendNextStepService through
 * TranUtil. Only the object, the user, the flow instance and the next step id go into the request.
 * On success the step's description and ht values from the result are published, along with echoes
 * of the incoming parameters, so the next page can carry them forward. Failures write a message to
 * the response and return the empty-named forward.
 */
package com.galnevia.web.action.workflow.system;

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

public class AppendNextStepAction extends Action{
    /**
     * AppendNextStepAction
     *
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        //获取用户信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // This is set before any response.getWriter() call so that the error messages are encoded
        // as GBK.
        response.setContentType("text/html;charset=gbk"); //防止乱码

        TranUtil tranUtil = new TranUtil();
        HashMap params = new HashMap();
        // The nextstepid parameter becomes stepid in both the service params and the request
        // attributes.
        String stepid = request.getParameter("nextstepid");

        String objectID = request.getParameter("objectID");
        String objecttype = request.getParameter("objecttype");
        // The flow instance id is sent to the service under the key flowid.
        String flowInsID = request.getParameter("flowInsID");
        String operName = request.getParameter("operName");
        String operID = request.getParameter("operID");
        String fstepid = request.getParameter("fstepid");
        String tostop = request.getParameter("tostop");
        String fromType = request.getParameter("fromType");
        String basepage = request.getParameter("basepage");
        String frame_name = request.getParameter("frame_name");
        String uls = request.getParameter("uls");
        // The userID parameter differs from the session user: the session user's id goes to the
        // service, while this parameter's value is only echoed back as the userID attribute.
        String pp_userID = request.getParameter("userID");

        // Only these five entries reach the service; operName, operID, fstepid and the other
        // parameters are merely echoed to the view.
        params.put("objectID", objectID);
        params.put("objecttype", objecttype);
        params.put("userID", userInfo.getUserID());
        params.put("flowid", flowInsID);
        params.put("stepid", stepid);


        try {
            CommandResponse res = null;
            // No project or contract scope is set on tranUtil here, and the service name is fixed.
            res = tranUtil.doProcess(params, "/flow/appendNextStepAction",
                                     "appendNextStepService", userInfo);

            // A null response, a fail flag or an exception flag each set errorMessage, print a
            // message and return the empty-named forward.
            if (res == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward("");
            }
            if (res.getFailFlag() == true) {
                request.setAttribute("errorMessage",
                                     "调用错误信息!" + res.getRetMsg());
                response.getWriter().println(res.getRetMsg());
                return mapping.findForward("");
            }
            if (res.getIsException() == true) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + res.getRetMsg());
                response.getWriter().println(res.getRetMsg());
                return mapping.findForward("");
            }
            HashMap data = res.getData();


            // description and ht are the only values taken from the service result.
            request.setAttribute("description", data.get("description"));
            request.setAttribute("ht", data.get("ht"));

            // Echoed values are raw parameters, so any that were missing arrive as null
            // attributes.
            request.setAttribute("stepid", stepid);
            request.setAttribute("objectID", objectID);
            request.setAttribute("objecttype", objecttype);
            request.setAttribute("flowInsID", flowInsID);
            request.setAttribute("operName", operName);
            request.setAttribute("operID", operID);
            request.setAttribute("fstepid", fstepid);
            request.setAttribute("tostop", tostop);
            request.setAttribute("fromType", fromType);
            request.setAttribute("basepage", basepage);
            request.setAttribute("frame_name", frame_name);
            request.setAttribute("userID", pp_userID);
            request.setAttribute("uls", uls);

            // Unlike the other actions, this one has a single success forward with no branching on
            // flags.
            return mapping.findForward("success");
        } catch (CommandException ce) {
            // Exceptions set errorMessage only; nothing is printed to the response.
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("");
        }

    }
}
