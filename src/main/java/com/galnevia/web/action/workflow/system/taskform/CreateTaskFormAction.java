/*
 * Prepares a new task form. The posted tscode and the session user's ID, with object ID and object
 * type fixed at "0", are sent to TranUtil.doProcess under "/flow/createTaskFormAction" and
 * "createTaskFormService". From the reply it copies the url, flowid, componentid, step list,
 * object type, task form type and status onto the request, adds the posted fromType, and chooses
 * the "success1" forward. On a null, failed or exceptional reply, the message is printed straight
 * into the GBK-encoded HTML response and errorMessage is set.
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

public class CreateTaskFormAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        HttpSession hs = request.getSession();
        UserInfo userinfo = (UserInfo) hs.getAttribute("userInfo");
        // The content type is set before any getWriter call, so the charset applies to the Chinese
        // text printed on the failure paths.
        response.setContentType("text/html;charset=gbk");
        TranUtil tu = new TranUtil();
        HashMap hashMap = new HashMap();

        hashMap.put("userID", userinfo.getUserID());

        request.getParameter("objectID");
        //新建任务表单时对象编号固定为0
        String objectID = "0";
        // Object type is fixed at "0" like the object ID, and the posted objecttype is never read.
        // The view later gets the object type from the reply instead.
        String objecttype = "0";
        String tscode = request.getParameter("tscode");
        String fromType = request.getParameter("fromType");
        hashMap.put("objectID", objectID);
        hashMap.put("tscode", tscode);
        hashMap.put("objecttype", objecttype);
        hashMap.put("userID", userinfo.getUserID());

        try {
            Object errorJson = null;
            CommandResponse cr = null;
            cr = tu.doProcess(hashMap,
                              "/flow/createTaskFormAction",
                              "createTaskFormService", userinfo);

            // The null check comes first so getFailFlag and getIsException are only called on a
            // real reply. Each failing branch prints its message, or the service's retMsg, as the
            // response body.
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
            String url = (String) data.get("url");
            // String.valueOf turns a numeric flowid into text and yields "null" when the key is
            // missing. The casts on url, componentid and the form type and status instead assume
            // the reply stores those as Strings.
            String flowid = String.valueOf(data.get("flowid"));
            String componentid = (String)data.get("componentid");
            request.setAttribute("steplist", data.get("steplist"));
            request.setAttribute("objecttype", data.get("objecttype"));
            request.setAttribute("flowid", flowid);
            // The view receives the literal "0" as object ID, matching what was sent to the
            // service.
            request.setAttribute("objectID", "0");
            request.setAttribute("componentid", componentid);
            request.setAttribute("fromType", fromType);
            String taskformtype = (String) data.get("taskformtype");
            String taskformstatus = (String) data.get("taskformstatus");
            request.setAttribute("taskformtype", taskformtype);
            request.setAttribute("taskformstatus", taskformstatus);
            request.setAttribute("url", url);
            return mapping.findForward("success1");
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
