/*
 * Creates and starts a task form from a multipart submission. It gathers the uploaded files, the
 * step IDs with their responsible users, and the form's code, name, description, project,
 * department and owner. The descriptive fields fill a TaskSInfoVO, which travels in a HashMap with
 * the step and user arrays, the files and several pass-through parameters. The map goes to
 * TranUtil.doProcess under "/flow/startTaskFormAction" and "startTaskFormService". A usable reply
 * sets fromType and chooses "success". A null, failed or exceptional reply prints its message into
 * the GBK-encoded response.
 */
package com.galnevia.web.action.workflow.system.taskform;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.vo.TaskSInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class StartTaskFormAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        // The form must be an UploadFileArrayForm, since this cast runs before anything else. Its
        // file array is handed to the service unchanged under "upload".
        FormFile[] filetemp = ((UploadFileArrayForm) form).getFileTemp();
        HttpSession hs = request.getSession();
        UserInfo userinfo = (UserInfo) hs.getAttribute("userInfo");
        response.setContentType("text/html;charset=gbk");
        TranUtil tu = new TranUtil();
        HashMap hashMap = new HashMap();

        hashMap.put("userID", userinfo.getUserID());
        String objecttype = request.getParameter("objecttype");
        String flowid = request.getParameter("flowid");
        // ustepid and productpm are multi-valued. When either is absent, it becomes the
        // one-element array {"0"}, so the service always receives arrays. Their lengths are not
        // compared with each other.
        String[] stepid = request.getParameterValues("ustepid");
        String[] productpm = request.getParameterValues("productpm"); //责任人

        String taskformcode = request.getParameter("taskformcode");
        String taskformname = request.getParameter("taskformname");
        String description = request.getParameter("description");
        String projectid = request.getParameter("projectid");
        String jyprojectid = request.getParameter("jyprojectid");
        String jystepid = request.getParameter("jystepid");
        String dotype = request.getParameter("dotype");
        // Without a dotype parameter, the value "3" is sent.
        if(dotype == null)
            dotype = "3";
        String fromType = request.getParameter("fromType");
        // projectid, departid and owner treat a missing value and an empty value alike as "0".
        // This is because each is later parsed as an int; for example, departid="" becomes "0" and
        // then departmentid 0.
        if (projectid == null || projectid.equals(""))
            projectid = "0";
        if (stepid == null)
            stepid = new String[] {"0"};
        if (productpm == null)
            productpm = new String[] {"0"};

        String departmentid = request.getParameter("departid");
        if (departmentid == null || departmentid.equals(""))
            departmentid = "0";
        String owner = request.getParameter("owner");
        if (owner == null || owner.equals(""))
            owner = "0";

        TaskSInfoVO taskformvo = new TaskSInfoVO();
        taskformvo.tsid = 0;
        // These parseInt calls, including the one on the session user's ID for createperson, run
        // outside the try block. A non-numeric value such as "abc" therefore throws
        // NumberFormatException out of execute rather than reaching the catch branches.
        taskformvo.projectid = Integer.parseInt(projectid);
        taskformvo.departmentid = Integer.parseInt(departmentid);
        taskformvo.owner = Integer.parseInt(owner);
        taskformvo.createperson = Integer.parseInt(userinfo.getUserID());
        taskformvo.tscode = taskformcode;
        taskformvo.Remark = description;
        taskformvo.tsname = taskformname;
        // zx, flowid, objecttype, fromType, jyprojectid and jystepid go to the service exactly as
        // posted, null included.
        String zx = request.getParameter("zx");
        hashMap.put("vo", taskformvo);
        hashMap.put("zx",zx);
        // The step IDs travel under "stepid" and the responsible users under "processUserID", next
        // to the value object under "vo".
        hashMap.put("stepid", stepid);
        hashMap.put("processUserID", productpm);
        hashMap.put("flowid",flowid);
        hashMap.put("objecttype",objecttype);
        hashMap.put("userID", userinfo.getUserID());
        hashMap.put("upload", filetemp);
        hashMap.put("fromType", fromType);
        hashMap.put("jyprojectid",jyprojectid);
        hashMap.put("jystepid", jystepid);
        hashMap.put("dotype", dotype);
        try {
            Object errorJson = null;
            CommandResponse cr = null;
            cr = tu.doProcess(hashMap,
                              "/flow/startTaskFormAction",
                              "startTaskFormService", userinfo);

            // A null reply is caught before any flag is read. A failed reply is reported before an
            // exceptional one. Each branch prints the message text as the whole response body.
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
            // On success only fromType is copied to the request; the reply's data is not read.
            request.setAttribute("fromType", fromType);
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
