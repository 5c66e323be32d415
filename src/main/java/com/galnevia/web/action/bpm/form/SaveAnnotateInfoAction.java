/*
 * Saves annotation input for a workflow step, together with uploaded files, through the
 * saveAnnotateInfo command of defaultFormService. execute gathers request parameters and the
 * multipart form's files into one map and runs the command. On a missing, failed or
 * exception-flagged response it sets errorMessage, prints the message into the response body and
 * forwards to error. On success the savetype parameter chooses between the success and success1
 * forwards.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class SaveAnnotateInfoAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {

        // The mapping must bind an UploadFileArrayForm. Without a userInfo session attribute, the
        // getUserID call below throws outside the try block.
        UploadFileArrayForm uploadForm = (UploadFileArrayForm) form;
        FormFile[] fileobjs = uploadForm.getFileTemp();
        UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");


        // Set before any getWriter call so that the printed error text is encoded as gbk.
        response.setContentType("text/html;charset=gbk");
        TranUtil doCommand = new TranUtil();
        HashMap reqMap = new HashMap();

        /**
         * 取得请求信息
         */
        reqMap.put("userID",userInfo.getUserID());
        String reviewPerid = request.getParameter("reviewPerid");
        // When annotfalg is missing it defaults to "4"; the service receives it under the same key
        // spelling.
        String annotFlag = request.getParameter("annotfalg");
        if (annotFlag == null) {
            annotFlag = "4";
        }
        String annotateResult = request.getParameter("annotateresult");
        String saveType = request.getParameter("savetype");
        String[] fileInfoId = request.getParameterValues("fileinfoid");
        // Ids are joined after a leading "0", so no ids give "0" and ids 12 and 15 give "0,12,15".
        String infoIds = "0";
        if (fileInfoId != null) {
            for (int i = 0; i < fileInfoId.length; i++) {
                infoIds += "," + fileInfoId[i];
            }
        }
        String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");
        String[] fileFlags = request.getParameterValues("flowfiles");

        reqMap.put("reviewPerid", reviewPerid);
        reqMap.put("upload", fileobjs);
        reqMap.put("annotfalg",annotFlag) ;
        reqMap.put("annotateresult",annotateResult) ;
        reqMap.put("savetype",saveType) ;
        reqMap.put("fileinfoids",infoIds) ;
        reqMap.put("flowid",flowid) ;
        reqMap.put("stepid",stepid) ;
        reqMap.put("flowfiles",fileFlags) ;

        try {

            CommandResponse response1 = doCommand.doProcess(reqMap,
                    "saveAnnotateInfo", "defaultFormService",userInfo);
            if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                // Besides the attribute, the raw message is written into the response body before
                // the error forward.
                response.getWriter().println("没有完成调用");
                return mapping.findForward("error");
            }
            if (response1.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                response.getWriter().println(response1.getRetMsg());
                return mapping.findForward("error");
            }
            if (response1.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                response.getWriter().println(response1.getRetMsg());
                return mapping.findForward("error");
            }

            // Echoed so the success pages can read it.
            request.setAttribute("reviewPerid", reviewPerid);

            // savetype must be present, otherwise equals throws and the generic handler forwards
            // to error. "1" gives success; any other value gives success1.
            if (saveType.equals("1")) {
                return mapping.findForward("success");
            } else {
                return mapping.findForward("success1");
            }

        }
        catch (CommandException e) {
            // Both handlers behave the same: they append the exception message to errorMessage and
            // forward to error, without writing to the body.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
