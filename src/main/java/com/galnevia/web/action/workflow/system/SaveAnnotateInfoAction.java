/*
 * Saves one annotation by collecting request parameters, the uploaded files and the session user
 * into a map, then passing it to the annotaFlowService through TranUtil under
 * "/flow/saveAnnotateInfo". The service reply decides the outcome. An empty reply, a failure or an
 * exception sends the user to "error" with a message. Otherwise the savetype parameter chooses
 * between two success forwards, and annotateid is kept in the request for the next page.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class SaveAnnotateInfoAction extends Action{
	
	@Override
	 public ActionForward execute(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response){
		
		UploadFileArrayForm uploadfileform = (UploadFileArrayForm) actionform;
		FormFile[] fileTemp = uploadfileform.getFileTemp();
		HttpSession session = request.getSession();
		String forward = "";
		 
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		 
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();//转接层
		/**
		 * 组织数据
		 */
		HashMap reqMap = new HashMap();
		reqMap.put("userID", userInfo.getUserID());
		String annotateid = request.getParameter("annotateid");
		String annotfalg = request.getParameter("annotfalg");
		// When the request has no annotfalg, the value "4" is sent to the service instead of null;
		// an empty string is kept as it is.
		if(annotfalg==null){
		    annotfalg = "4";
		}
		String annotateresult = request.getParameter("annotateresult");
		String savetype = request.getParameter("savetype");
		String fileinfoids[] = request.getParameterValues("fileinfoid");
		// The id list starts with "0", so it is never empty and each accepted id is added after a
		// comma; for values " 12 ", "abc" and "7" the result is "0,12,7".
		String fileinfoidstr = "0";
		if(fileinfoids!=null){
		    for(int i=0;i<fileinfoids.length;i++){
			// Null entries become empty and values are trimmed before the check, so spaces around
			// an id do not reject it.
			String fileinfoid = fileinfoids[i] == null ? "" : fileinfoids[i].trim();
			if(isNumericId(fileinfoid)){
			    fileinfoidstr+=","+fileinfoid;
			}
		    }
		}
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String flowfiles[] = request.getParameterValues("flowfiles");
		reqMap.put("annotateid", annotateid);
		reqMap.put("upload", fileTemp);
		reqMap.put("annotfalg", annotfalg);
		reqMap.put("annotateresult", annotateresult);
		reqMap.put("savetype", savetype);
		reqMap.put("fileinfoids", fileinfoidstr);
		reqMap.put("flowid", flowid);
		reqMap.put("stepid", stepid);
		reqMap.put("flowfiles", flowfiles);
		CommandResponse cmdRes = null;
		
		try {
			// The reply is checked in this order: null reply, fail flag, exception flag. Each of
			// these writes its message to the response writer and forwards to "error".
			cmdRes = tranUtil.doProcess(reqMap, "/flow/saveAnnotateInfo",
			"annotaFlowService", userInfo);
			//组织返回数据
			if (cmdRes == null) {
			    request.setAttribute("errorMessage", "没有完成调用");
			    response.getWriter().println("没有完成调用");
			    return mapping.findForward("error");
			}
			if (cmdRes.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!"	+ cmdRes.getRetMsg());
				response.getWriter().println(cmdRes.getRetMsg());
				return mapping.findForward("error");
			}if (cmdRes.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
				response.getWriter().println(cmdRes.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("annotateid", annotateid);
			// Only savetype "1" selects "success"; any other value, null included, selects
			// "success1".
			if("1".equals(savetype)){
			    forward = "success";
			}else{
			    forward = "success1";
			}
		}catch (CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward(forward);
	 }

	/**
	 * Returns true only for a non-empty string made of the ASCII digits 0 to 9. An empty string,
	 * signs, spaces, decimal points or other Unicode digits all give false, and the length is not
	 * limited.
	 */
	private static boolean isNumericId(String value){
		if(value.length()==0){
		    return false;
		}
		for(int i=0;i<value.length();i++){
		    char c = value.charAt(i);
		    if(c<'0'||c>'9'){
			return false;
		    }
		}
		return true;
	}
}
