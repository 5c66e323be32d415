/*
 * Answers an asynchronous request with the WBS type of one task as plain text in the response
 * body. The task id is sent as getProjectWBSType on myTaskTreeService. isError checks the
 * response, and "-1" is written if it failed. Otherwise the pptype value is printed. On both
 * normal paths execute returns null, so Struts does no forward and the written text is the whole
 * reply.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetProjectWBSTypeAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)  {
		
		HttpSession session = request.getSession();
		TranUtil lTU = new TranUtil();		
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String taskid = request.getParameter("taskid");
		
		HashMap params = new HashMap();							
		params.put("taskid",taskid);
		
		try{
			CommandResponse lResponse = lTU.doProcess(params,"getProjectWBSType","myTaskTreeService",userInfo);
			PrintWriter out = response.getWriter();
			
			// isError also sets errorMessage on the request, but the client only sees the "-1"
			// body.
			if(isError(lResponse, request)) {
				out.print("-1");
				return null;
			}
			
			HashMap hm2 = lResponse.getData();
			// A missing pptype entry throws NullPointerException, which the handler below turns
			// into the "error" forward.
			out.print(hm2.get("pptype").toString());
		}catch(Exception ce) {
			request.setAttribute("errorMessage",	"未知的错误信息!"+ce.getMessage());
			ce.printStackTrace();
			return mapping.findForward("error");
		}
		
		
		return null;
	}
	
	/**
	 * Returns true for the first failed check, in order: no response, fail flag, exception flag.
	 * It sets errorMessage to match. The flag guards make each later check run only when the
	 * earlier ones passed, so a null response is never dereferenced.
	 */
	private boolean isError(CommandResponse lResponse, HttpServletRequest request) {
		boolean flag = false;
        
		if (!flag) {
			if(lResponse == null){
				request.setAttribute("errorMessage","没有完成调用");
				flag = true;
			}        	    
		}
		
		if (!flag) {
			if(lResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage","调用错误信息!"+lResponse.getRetMsg());
				flag = true;				
			}
		}
		
		if (!flag) {
			if(lResponse.getIsException() == true){
				request.setAttribute("errorMessage","调用异常信息!"+lResponse.getRetMsg());
				flag = true;
			}
		}
		
		return flag;
	}

}
