/*
 * Struts action that branches on the "sdo" request parameter. "getJsonList" writes a JSON list of
 * flows straight to the response. "toolBar" and "treePage" fetch a display flag through a
 * "checkAccess" call to "flowsService" and forward to their own pages; "toolBar" skips that call
 * and forwards to "newWorkFlow" unless WFUtils.isUseOldWF() is true. Any other value, including a
 * missing one, loads the flow tree XML for the session user. Every path reads the UserInfo stored
 * in the session under "userInfo".
 */
package com.galnevia.web.action.workflow;

import com.galnevia.bpm.process.beans.WFUtils;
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

public class GetFlowTreesAction extends Action {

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
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // A null or unrecognised "sdo" falls through the three checks to the default tree-loading
        // path below.
        String sdo = request.getParameter("sdo");

        if ("getJsonList".equals(sdo)) {
            return (this.getJsonList(mapping, form, request, response));
        } else if ("toolBar".equals(sdo)) {
            // The new-workflow branch forwards without a service call, so no displayFlag attribute
            // is set on it.
            if (!WFUtils.isUseOldWF()) {// 如果不使用老的WF
                return mapping.findForward("newWorkFlow");
            } else {
                return (this.toolBar(mapping, form, request, response));
            }
        } else if ("treePage".equals(sdo)) {
            return (this.treePage(mapping, form, request, response));
        }

        // A session without "userInfo" leaves user null, and the getUserID call below then throws
        // outside the try block.
        UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");

        // The content type is set before any getWriter call so that error text printed below is
        // encoded as GBK.
        response.setContentType("text/html;charset=gbk");

        TranUtil t = new TranUtil();

        HashMap reqObj = new HashMap();
        reqObj.put("userID", user.getUserID());

        try {
            // doProcess sends the map to "flowsService" under the "/flow/getFlowTreesAction"
            // command. The result is tested in order for null, the fail flag, then the exception
            // flag.
            CommandResponse response2 = t.doProcess(reqObj, // 请求的对象
                "/flow/getFlowTreesAction", "flowsService", user); // 用户信息

            // Each failure case stores a message for the view, prints the text to the response,
            // and forwards to the empty name "".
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

            // On success the view gets the "xmlStr" data entry, and "status" is passed through
            // unchanged from the request.
            request.setAttribute("xmlStr", (String)response2.getData().get("xmlStr"));
            request.setAttribute("status", request.getParameter("status"));

            return mapping.findForward("success");

        } catch (CommandException e) {
            // Exceptions only set errorMessage; unlike the flag checks above, nothing is printed
            // to the response.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("");
        } catch (Exception ee) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ee.getMessage());
            return mapping.findForward("");
        }
    }

    /**
     * 工作流 WF左工具条显示
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    private ActionForward toolBar(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws Exception {

        // If processService throws, or returns null so that getDisplayFlag fails, the catch stores
        // the message and forwards to "error".
        try {
            // 需要获取权限标志
            UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");
            CommandResponse response2 = ServiceUtils.processService(new HashMap(), "checkAccess", "flowsService", user);
            int displayFlag = response2.getDisplayFlag();
            // displayFlag is stored as an Integer here, while the other workflow actions in this
            // package store it as a String.
            request.setAttribute("displayFlag", new Integer(displayFlag));
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("toolBar");
    }

    /**
     * 工作流 WF左树目录显示
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    private ActionForward treePage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // The same access check as toolBar; only the final forward name differs.
        try {
            // 用户信息
            UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");
            CommandResponse response2 = ServiceUtils.processService(new HashMap(), "checkAccess", "flowsService", user);
            int displayFlag = response2.getDisplayFlag();
            request.setAttribute("displayFlag", new Integer(displayFlag));
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("treePage");
    }

    /**
     * 工作流
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    private ActionForward getJsonList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo user = (UserInfo)request.getSession().getAttribute("userInfo");
        HashMap requestMap = new HashMap();
        PrintWriter pw = null;
        try {
            // The writer is taken inside the try, so the catch below prints through the same
            // writer.
            pw = response.getWriter();

            CommandResponse cr = ServiceUtils.processService(requestMap, "getJsonList", "flowsService", user);
            JSONArray jArr = (JSONArray)cr.getData().get("jArr");

            JSONObject jobj = new JSONObject();
            // For three rows in jArr the reply is
            // {"totalProperty":3,"successProperty":true,"root":[...3 rows...]}.
            jobj.element("totalProperty", jArr.size()); // 结果总记录数
            jobj.element("successProperty", true); // 是否成功
            jobj.element("root", jArr); // 查询结果记录,以root对象名

            pw.print(jobj.toString());

        } catch (Exception singleException) {
            singleException.printStackTrace();
            // Errors still report successProperty true, with one root row whose "_errorMessage"
            // carries the text after CommonUtils.DefSpecialReplacer has processed it. The client
            // must read the failure from the row data.
            String errMsg = "{totalProperty:0, successProperty:true, root:[{_errorMessage: \""
                + CommonUtils.DefSpecialReplacer.replace(singleException.getMessage()) + "\"}]}";
            pw.print(errMsg);
        }

        // Returning null tells Struts the response is already written and no forward follows.
        return null;
    }
}
