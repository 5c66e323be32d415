/*
 * Saves the bug details attached to an annotation. It reads bug type, severity, linked file,
 * location path, remark and the annotation and bug IDs, then adds the session user's ID. The map
 * goes through TranUtil.doProcess to "/flow/updateAnnotatebug" with "annotaFlowService". On
 * success, the annotateid from the reply is put on the request and the "success" forward is
 * chosen. Every failure path sets errorMessage and chooses "error".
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

public class UpdateAnnotateBugAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        HttpSession hs = request.getSession();
        TranUtil tu = new TranUtil();
        UserInfo userinfo = (UserInfo) hs.getAttribute("userInfo");
        // bugtype and severity default to "0", and linkfile to the empty string, so these three
        // always reach the service as non-null values. locationpath, remark, annotateid and bugid
        // may still go in as null.
        String bugtype = request.getParameter("bugtype");
        if (bugtype == null)
            bugtype = "0";
        String severity = request.getParameter("severity");
        if (severity == null)
            severity = "0";
        String linkfile = request.getParameter("linkfile");
        if (linkfile == null)
            linkfile = "";
        String locationpath = request.getParameter("locationpath");
        String remard = request.getParameter("remark");
        String annotateid = request.getParameter("annotateid");
        String bugid = request.getParameter("bugid");
        HashMap hashMap = new HashMap();
        hashMap.put("bugtype", bugtype);
        hashMap.put("severity", severity);
        hashMap.put("linkfile", linkfile);
        hashMap.put("locationpath", locationpath);
        hashMap.put("remark", remard);
        hashMap.put("annotateid", annotateid);
        hashMap.put("bugid",bugid);
        // A UserInfo must already be stored under "userInfo" in the session, because its user ID
        // is read here, before the try block starts.
        hashMap.put("userID", userinfo.getUserID());
        try {
            CommandResponse cr = tu.doProcess(hashMap, "/flow/updateAnnotatebug",
                                              "annotaFlowService", userinfo);
            // A null reply is tested first so the flag getters are never called on it. A reply
            // marked both failed and exceptional gets the failure message.
            if (cr == null) {
                request.setAttribute("errorMessage",
                                     "没有完成调用");
                return mapping.findForward("error");
            }
            else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage",
                                     "调用错误信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
            else if (cr.getIsException()) {
                request.setAttribute("errorMessage",
                                     "调用异常信息!" + cr.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap data = cr.getData(); //得到返回的数据
            // The annotateid placed on the request comes from the service reply, not from the
            // posted parameter. The cast expects the reply to hold it as a String.
            String newannotateid = (String) data.get("annotateid");
            request.setAttribute("annotateid", newannotateid);

            return mapping.findForward("success");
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
