/*
 * Finishes an annotation step for the session user. Request parameters, uploaded files and the
 * user ID go into one map, which TranUtil runs as "sendAnnotateOverAction" on
 * "defaultFormService". A null response, a fail flag or an exception flag each store an error
 * message, print text and forward to "error", and a thrown exception also stores a message and
 * forwards there. On success the values are copied to request attributes and a script passes a
 * review-step URL to parent.callback. Null is then returned so that Struts does not forward.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class SendAnnotateOverAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {

        // The mapped form must be an UploadFileArrayForm, and userInfo must be in the session.
        // These lookups and the first put run before the try block, so a failed cast or a missing
        // user is not turned into an "error" forward.
        UploadFileArrayForm uploadForm = (UploadFileArrayForm) form;
        FormFile[] fileobjs = uploadForm.getFileTemp();
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

        // This is set before any writer or stream is obtained, so the gbk charset applies to
        // everything printed below.
        response.setContentType("text/html;charset=gbk");
        TranUtil doCommand = new TranUtil();
        HashMap reqMap = new HashMap();

        /**
         * 取得请求信息
         */
        reqMap.put("userID", userInfo.getUserID());
        String objecttype = request.getParameter("objecttype");
        String objectID = request.getParameter("objectID");
        String stepid = request.getParameter("stepid");
        String fstepId = request.getParameter("fstepid");
        String flowidpz = request.getParameter("flowidpz");
        String fromType = request.getParameter("fromType");
        String dotype = request.getParameter("dotype");
        String frame_name = request.getParameter("frame_name");
        String namea = request.getParameter("annotname");
        String remarks = request.getParameter("remark");
        String[] flagDB = request.getParameterValues("fileflag1");
        String[] fileFlags = request.getParameterValues("flowfiles");
        String flow = request.getParameter("flowid");

        // fileflag1 is absent when no such field is sent, and an empty array keeps its map value
        // non-null. flowfiles, by contrast, may still go into the map as null.
        if (flagDB == null) {
            flagDB = new String[0];
        }
        String owner = request.getParameter("owner");

        reqMap.put("fstepid", fstepId);
        reqMap.put("upload", fileobjs);
        reqMap.put("remark", remarks);
        reqMap.put("annotname", namea);
        reqMap.put("fileflag", flagDB);
        reqMap.put("flowid", flow);
        reqMap.put("flowfiles", fileFlags);
        reqMap.put("objecttype", objecttype);
        reqMap.put("objectID", objectID);
        reqMap.put("stepid", stepid);
        reqMap.put("owner", owner);
        try {
            CommandResponse response1 = doCommand.doProcess(reqMap,
                    "sendAnnotateOverAction", "defaultFormService", userInfo);
            // The checks run in this order, null first, so the flag getters are never called on
            // null. Each case leaves the reply text in the body and forwards to "error".
            if(response1 == null){
            	request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
                return mapping.findForward("error");
            }
            if(response1.getFailFlag()){
            	request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                response.getWriter().println(response1.getRetMsg());
                return mapping.findForward("error");
            }
            if(response1.getIsException()){
            	request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                response.getWriter().println(response1.getRetMsg());
                return mapping.findForward("error");
            }
            // The service's data map supplies steplist, the error text and componentid. A key that
            // is absent just gives a null attribute.
            HashMap resMap = response1.getData();
            List steplist = (List)resMap.get("steplist");
            String error_sx = (String)resMap.get("error");

            request.setAttribute("objecttype", objecttype);
            request.setAttribute("objectID", objectID);
            request.setAttribute("stepid", stepid);
            request.setAttribute("flowidpz", flowidpz);
            request.setAttribute("componentid", resMap.get("componentid"));
             
            request.setAttribute("flowid", flow);
            request.setAttribute("fstepid", fstepId);
            request.setAttribute("steplist", steplist);
            request.setAttribute("over", "over");
            request.setAttribute("fromType", fromType);
            request.setAttribute("error", error_sx); 
            request.setAttribute("remark", remarks);
            request.setAttribute("frame_name",frame_name);
            request.setAttribute("c_id",request.getAttribute("c_id"));

			String callbackMethod;
			// If getOutputStream throws, the stream stays null. println then throws something
			// other than IOException, and the outer catch (Exception) forwards to "error".
			ServletOutputStream servletOutputStream = null;
			try {
				servletOutputStream = response.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
            try {
                String url = "";
                // This is the second callback argument, so the script receives it as the quoted
                // string '2'.
                int isLine = 2;
                // The names cross over here: objectid comes from objectID, stepid from fstepid,
                // flowid from flowidpz, flowInsId from flowid and stepInsId from stepid.
                // componentid is fixed at 20501 and does not use the service's value. Values are
                // URL-encoded, and a missing one is left empty.
                url = "/project/bpm/form/reviewStepAction.do?objecttype="+DeleteAnnotateAction.encodeParam(objecttype);
               	url = url +"&objectid="+DeleteAnnotateAction.encodeParam(objectID);
               	url = url +"&stepid="+DeleteAnnotateAction.encodeParam(fstepId);
               	url = url +"&flowid="+DeleteAnnotateAction.encodeParam(flowidpz);
               	url = url +"&dotype="+DeleteAnnotateAction.encodeParam(dotype);
               	url = url +"&componentid="+20501;
               	url = url +"&flowInsId="+DeleteAnnotateAction.encodeParam(flow);
               	url = url +"&stepInsId="+DeleteAnnotateAction.encodeParam(stepid);
               	url = url +"&frame_name="+DeleteAnnotateAction.encodeParam(frame_name);
               	url = url +"&over="+"over";
                url = url +"&fromType="+DeleteAnnotateAction.encodeParam(fromType);
                url = url +"&error="+DeleteAnnotateAction.encodeParam(error_sx);
                url = url +"&c_id="+DeleteAnnotateAction.encodeParam(request.getAttribute("c_id"));

                // 转义后放入脚本中的字符串常量
                String safeUrl = url.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
                // The escaping above doubles backslashes first, so the ones added before quotes
                // are not doubled again, and it turns '<' into \x3c so the data cannot close the
                // script element. Example: a'b\c becomes a\'b\\c.
                callbackMethod = "<script>try{parent.callback('"+safeUrl+"','"+isLine+"');}catch(e){}</script>";
                servletOutputStream.println(callbackMethod);

            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // This runs whether or not println succeeded.
                servletOutputStream.close();
            }
            // Returning null tells Struts the response is already complete.
            return null;

        }
        catch (CommandException e) {
            // Unlike the checks above, these catches write nothing to the body. Only the request
            // attribute carries the message to the "error" page.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
