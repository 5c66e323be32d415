/*
 * Submits an annotation update for a flow step and answers with a plain word in the response body.
 * Six request parameters, covering the flow, object type, object ID, step, annotation flag and
 * result, are packed into a HashMap under the same keys. The map goes to TranUtil.doProcess with
 * the "/flow/updateAnnotate" path and the "stepOverService" name. A usable reply prints "success".
 * A null, failed or exceptional reply sets errorMessage and prints "error". An exception thrown by
 * the call selects the "error" forward without printing anything.
 */
package com.galnevia.web.action.workflow.system;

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

public class UpdateAnnotateAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        HttpSession hs = request.getSession();
        TranUtil tu = new TranUtil();
        UserInfo userinfo = (UserInfo) hs.getAttribute("userInfo");
        String flowid = request.getParameter("flowid");
        String objecttype = request.getParameter("objecttype");
        String objectID = request.getParameter("objectID");
        String stepid = request.getParameter("stepid");
        String annotateFlag = request.getParameter("annotfalg");
        String annotateresult = request.getParameter("annotateresult");
        // The map keys repeat the request parameter names, including "annotfalg", so the service
        // sees the names the page sends; a missing parameter goes in as a null value.
        HashMap hashMap = new HashMap();
        hashMap.put("flowid", flowid);
        hashMap.put("objecttype", objecttype);
        hashMap.put("objectID", objectID);
        hashMap.put("annotfalg", annotateFlag);
        hashMap.put("stepid", stepid);
        hashMap.put("annotateresult", annotateresult);
        try {
            // The checks run in this order so a null reply is caught before its flags are read.
            // Failure is tested before the exception flag, so a reply with both set gets the first
            // message. Only a reply that passes all three checks counts as success.
            CommandResponse cr = tu.doProcess(hashMap, "/flow/updateAnnotate", "stepOverService", userinfo);
            if (cr == null) {
                request.setAttribute("errorMessage",
                                     "没有完成调用");
                response.getWriter().print("error");
                return mapping.findForward("");
            }
            else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage",
                                     "调用错误信息!" + cr.getRetMsg());
                response.getWriter().print("error");
                return mapping.findForward("");
            }
            else if (cr.getIsException()) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + cr.getRetMsg());
                response.getWriter().print("error");
                return mapping.findForward("");
            }
            cr.getData(); //得到返回的数据
            response.getWriter().print("success");
            return mapping.findForward("");
        }
        catch (CommandException ex) {
            request.setAttribute("errorMessage",
                                 "未知的错误信息!"
                                 + ex.getMessage());
            return mapping.findForward("error");
        }
        catch (Exception ex1) {
            request.setAttribute("errorMessage",
                                 "未知的错误信息!"
                                 + ex1.getMessage());
            return mapping.findForward("error");
        }

    }
}
