/*
 * Serves a workflow tree screen and dispatches on the sdo parameter. getJsonList writes a JSON
 * payload straight to the response and returns no forward. toolBar and treePage run the
 * checkAccess transaction to get a display flag and forward to their own named views. Any other
 * sdo value falls through to the default path, which loads the tree as XML through the
 * getWorkFlowTree transaction. The JSON and access paths call ServiceUtils.processService, while
 * the default path uses TranUtil with the usual null, fail and exception checks.
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetWorkFlowTreeAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse res) throws Exception {
        // Each comparison puts the literal first, so a missing sdo causes no NullPointerException
        // and selects the default path.
        String transactionID = request.getParameter("sdo");
        if("getJsonList".equals(transactionID))
            return getJsonList(mapping, form, request, res);
        if("toolBar".equals(transactionID)) {
            return toolBar(mapping, form, request, res);
        }
        if("treePage".equals(transactionID)) {
            return treePage(mapping, form, request, res);
        }
        UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();

        // The tree request sends an empty map, so only the user info goes with the transaction.
        HashMap obj = new HashMap();

        try {
            CommandResponse cmdRes = tu.doProcess(obj, "getWorkFlowTree",
                    "workflowService", ui);
            if (cmdRes == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (cmdRes.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
                return mapping.findForward("error");
            }
            if (cmdRes.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap m = cmdRes.getData();
            // displayFlag is stored as an Integer here, whereas GetTypeListAction and the variable
            // actions store a String.
            request.setAttribute("displayFlag", new Integer(cmdRes
                    .getDisplayFlag()));
            // xmlStr and roleID are cast to String; a missing key only sets a null attribute.
            request.setAttribute("xmlStr", (String) m.get("xmlStr"));
            request.setAttribute("roleID", (String) m.get("roleID"));
            request.setAttribute("successMessage", cmdRes.getRetMsg());
            return mapping.findForward("success");

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }

    /**
     * Gets the display flag from checkAccess and forwards to toolBar. It does not check the
     * response's fail or exception flags, and a null response throws inside the try, so it lands
     * on error with that exception's message.
     */
    private ActionForward toolBar(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse res) throws Exception {
        try {
            UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
            CommandResponse cr = ServiceUtils.processService(new HashMap(),"checkAccess","workflowService",ui);
            request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
        } catch(Exception e){
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toolBar");
    }

    /**
     * Runs the same access check as toolBar and differs only in forwarding to treePage.
     */
    private ActionForward treePage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse res) throws Exception {
        try {
            UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
            CommandResponse cr = ServiceUtils.processService(new HashMap(),"checkAccess","workflowService",ui);
            request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
        } catch(Exception e){
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("treePage");
    }

    /**
     * Returns null so Struts does no forwarding; the body written here is the whole reply, in both
     * the success and the failure case.
     */
    private ActionForward getJsonList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse res) throws Exception {
        UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
        HashMap map = new HashMap();
        PrintWriter out = null;
        try {
            out = res.getWriter();
            CommandResponse cr = ServiceUtils.processService(map,"getWorkFlowTreeJson","workflowService",ui);
            HashMap m = cr.getData();
            JSONArray jArr = (JSONArray)m.get("jArr");
            JSONObject jObj = new JSONObject();
            // The wrapper holds totalProperty (the array length), successProperty (true) and root
            // (the array itself); for example, three nodes give totalProperty 3.
            jObj.element("totalProperty",jArr.size());
            jObj.element("successProperty",true);
            jObj.element("root",jArr);
            out.print(jObj.toString());
        } catch(Exception e) {
            e.printStackTrace();
            // On failure the reply keeps the same shape, with successProperty still true and a
            // single root item carrying _errorMessage, after the message has passed through
            // CommonUtils.DefSpecialReplacer.
            out.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
        }
        return null;
    }
}
