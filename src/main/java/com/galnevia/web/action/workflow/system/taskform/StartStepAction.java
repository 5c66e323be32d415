/*
 * Starts a step for the task form named by the posted tscode. That code and the session user's ID
 * go through TranUtil.doProcess to "/flow/startStepAction" with "startService". The reply's step
 * list, object type, flowid, componentid, task form type and status are copied onto the request.
 * So are fromType, the jyprojectid and jystepid parameters, and a fixed object ID of "0", before
 * the "success" forward. On a null, failed or exceptional reply, the message is written into the
 * GBK-encoded HTML response instead.
 */
package com.galnevia.web.action.workflow.system.taskform;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StartStepAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {


        HttpSession hs = request.getSession();
        UserInfo userinfo = (UserInfo) hs.getAttribute("userInfo");
        // Setting the content type before the first getWriter call makes the printed failure text
        // use GBK.
        response.setContentType("text/html;charset=gbk");
        TranUtil tu = new TranUtil();
        HashMap hashMap = new HashMap();

        String tscode = request.getParameter("tscode");
        String fromType = request.getParameter("fromType");
        String jyprojectid = request.getParameter("jyprojectid");
        String jystepid = request.getParameter("jystepid");
        // jyprojectid and jystepid never reach the service; they are only passed through to the
        // view. They default to empty strings so the page gets no null for them.
        if (jyprojectid == null) {
          jyprojectid = "";
        }
        if (jystepid == null) {
          jystepid = "";
        }
        // Only tscode and userID are sent; a missing tscode goes in as a null value.
        hashMap.put("tscode", tscode);
        hashMap.put("userID", userinfo.getUserID());

        try {
            Object errorJson = null;
            CommandResponse cr = null;
            cr = tu.doProcess(hashMap,
                              "/flow/startStepAction",
                              "startService", userinfo);

            // Null is tested before the two flags so the getters are never called on a missing
            // reply. Failure wins over the exception flag when both are set.
            if (cr == null) {
                request.setAttribute("errorMessage",
                                     "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward("");
            }
            else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage",
                                     "调用错误信息!" + cr.getRetMsg());
                response.getWriter().println(cr.getRetMsg());
                return mapping.findForward("");
            }
            else if (cr.getIsException()) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + cr.getRetMsg());
                response.getWriter().println(cr.getRetMsg());
                return mapping.findForward("");
            }
            HashMap data = cr.getData(); //得到返回的数据
            String componentid = (String)data.get("componentid");
            request.setAttribute("steplist",data.get("steplist"));
            request.setAttribute("objecttype",data.get("objecttype"));
            // flowid is passed on as whatever object the reply holds, with no conversion to
            // String. The componentid and task form fields are cast to String.
            request.setAttribute("flowid",data.get("flowid"));
            request.setAttribute("objectID","0");
            request.setAttribute("componentid",componentid);
            request.setAttribute("fromType",fromType);
            request.setAttribute("jyprojectid",jyprojectid);
            request.setAttribute("jystepid",jystepid);

            String taskformtype = (String)data.get("taskformtype");
            String taskformstatus = (String)data.get("taskformstatus");
            request.setAttribute("taskformtype",taskformtype);
            request.setAttribute("taskformstatus",taskformstatus);
            return mapping.findForward("success");
        }
        catch (CommandException ex) {
            request.setAttribute("errorMessage",
                                 "未知的错误信息!"
                                 + ex.getMessage());
            return mapping.findForward("");
        }
        catch (Exception ex1) {
            request.setAttribute("errorMessage",
                                 "未知的错误信息!"
                                 + ex1.getMessage());
            return mapping.findForward("");
        }

    }
}
