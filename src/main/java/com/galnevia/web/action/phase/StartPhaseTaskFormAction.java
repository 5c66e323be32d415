/*
 * Starts a task-form workflow from a multipart upload form. Request parameters and uploaded files
 * are gathered into one map, with a TaskSInfoVO built from the numeric fields, and the map is
 * passed through TranUtil.doProcess to the "/flow/startTaskFormAction" command of
 * "phaseWorkFlowService". A null response, a failure flag, an exception flag or a thrown exception
 * writes a message straight into the response body and returns the "" forward. Otherwise fromType
 * is stored as a request attribute and the "success" forward is taken.
 */
package com.galnevia.web.action.phase;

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

public class StartPhaseTaskFormAction extends Action {
    public StartPhaseTaskFormAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        // The cast expects the mapping to bind an UploadFileArrayForm; its file array is passed on
        // unchanged under the "upload" key.
        UploadFileArrayForm formPara = (UploadFileArrayForm)form;
        FormFile[] fileTemp = formPara.getFileTemp();
        HttpSession session = request.getSession();
            // The session must already hold "userInfo"; its user ID goes into the map as userID
            // and, parsed as an int, becomes the VO's createperson.
            UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        // This is set before any getWriter call so that the gbk charset applies to the messages
        // written below.
        response.setContentType("text/html;charset=gbk");

        TranUtil tu = new TranUtil();
        HashMap requestParameter = new HashMap();
       requestParameter.put("userID",userInfo.getUserID());
      String objecttype = request.getParameter("objecttype");
      String flowid = request.getParameter("flowid");
      String[]  ustepid = request.getParameterValues("ustepid");
      String[] productpm = request.getParameterValues("productpm");
      String taskformcode = request.getParameter("taskformcode");
      String taskformname = request.getParameter("taskformname");
       String description = request.getParameter("description");
       String projectid = request.getParameter("projectid");
       // This is separate from projectid: only the lowercase value is defaulted and parsed into
       // the VO, while projectID goes into the map as sent, possibly null.
       String projectID = request.getParameter("projectID");
       String phaseID = request.getParameter("phaseID");
       String  fromType= request.getParameter("fromType");
      // Blank or missing numeric fields default to "0" so the parseInt calls below receive a
      // number; for example, an empty departid gives departmentid 0.
      if (projectid == null || projectid.equals("")){
          projectid = "0";
      }
      // A missing array becomes the single element "0" instead of null, but an array containing
      // empty strings is kept as is.
      if (ustepid == null){
          ustepid = new String[]{"0"};
      }
      if(productpm == null){
          productpm = new String[]{"0"};
      }
      String departmentid = request.getParameter("departid");
      if (departmentid ==null || departmentid.equals("")){
          departmentid = "0";
      }
      String owner = request.getParameter("owner");
      if (owner == null || owner.equals("")){
          owner = "0";
      }

       TaskSInfoVO param = new TaskSInfoVO();
       param.tsid = 0;

       param.projectid = Integer.parseInt(projectid);
       param.departmentid = Integer.parseInt(departmentid);
       param.owner = Integer.parseInt(owner);
       param.createperson = Integer.parseInt(userInfo.getUserID());
       param.tscode = taskformcode;
       param.Remark = description;
       param.tsname = taskformname;
       // zx is not defaulted and may be null in the map.
       String zx = request.getParameter("zx");
       requestParameter.put("vo",param);
       requestParameter.put("zx",zx);
       requestParameter.put("stepid",ustepid);
       requestParameter.put("processUserID",productpm);
        requestParameter.put("flowid",flowid);
        requestParameter.put("objecttype",objecttype);
       requestParameter.put("userID",userInfo.getUserID());
       requestParameter.put("upload",fileTemp);
       requestParameter.put("fromType",fromType);
       requestParameter.put("projectID",projectID);
       requestParameter.put("phaseID",phaseID);


        CommandResponse cr = null;

        try {
         // The map keys (vo, stepid, processUserID, upload, and the rest) are the input the
         // service command reads, so renaming one changes what it receives.
         cr = tu.doProcess(requestParameter, "/flow/startTaskFormAction",
                          "phaseWorkFlowService", userInfo);

         // The checks run in order, so failFlag takes precedence over isException when both are
         // set. Each branch writes the bare message to the body and stores a prefixed copy as
         // errorMessage.
         if (cr == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            response.getWriter().println("没有完成调用");
            return mapping.findForward("");
         } else if (cr.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
            response.getWriter().println(cr.getRetMsg());
            return mapping.findForward("");
         } else if (cr.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
            response.getWriter().println(cr.getRetMsg());
            return mapping.findForward("");
         }


      } catch (CommandException ce) {
         // A CommandException gets the same handling as any other exception, with the text written
         // through StartPhaseFormAction.writeError.
         ce.printStackTrace();
         request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
         StartPhaseFormAction.writeError(response, ce.getMessage());
         return mapping.findForward("");
      } catch (Exception e) {
         e.printStackTrace();
         request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
         StartPhaseFormAction.writeError(response, e.getMessage());
         return mapping.findForward("");
      }

        // fromType is exposed only on success, for the view behind the "success" forward.
        request.setAttribute("fromType",fromType);


        return mapping.findForward("success");
    }
}
