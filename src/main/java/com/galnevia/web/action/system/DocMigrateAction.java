/*
 * Runs a document migration for the current session user and writes a plain-text result straight
 * into the HTTP response. It first asks toolsService through TranUtil whether statistics
 * configuration exists and prints any non-empty message that check returns. It then sends the
 * docMigrate command with the same request map and UserInfo. A null response, a fail flag or an
 * exception flag each set errorMessage and pick the error forward. Otherwise a success text is
 * printed, and any exception caught turns into a failure text.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 文件迁移
 */
public class DocMigrateAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//1.从session中获取UserInfo信息
		HttpSession userSession = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) userSession.getAttribute("userInfo");
        String message="";  
		String str = request.getParameter("str");
		HashMap request_data = new HashMap();
		request_data.put("str", str);
		try {
			
		    CommandResponse cmdResponse = null;
			
		    //判断统计数据库里否有内容
		    cmdResponse = tranUtil.doProcess(request_data, "isHaveStatCfg", "toolsService", userInfo);
		    
		    // If the response or its msg entry is null, the exception is caught by the generic
		    // handler below and the failure text is printed instead.
		    String data=cmdResponse.getData().get("msg").toString();
		    
		    // An empty message prints nothing. Either way the migration call still runs.
		    if(!"".equals(data)) {
		    	response.getWriter().print(data);
		    }    

		    cmdResponse = tranUtil.doProcess(request_data, "docMigrate", "toolsService", userInfo);
		    
			if (cmdResponse == null) {
				//这里不应该为空
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if(cmdResponse.getFailFlag()){
				//具体命令失败信息
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if(cmdResponse.getIsException()){
				//具体命令调用时发生的异常信息
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}
			
			cmdResponse.getData();
			message="迁移成功";
			
		}catch(CommandException ce){
			message="迁移失败";
		}catch(Exception ce){
			message="迁移失败";
		}
			
		// Anything printed here follows any statistics message already written, so the body can
		// hold the check's text followed by the result text.
		try {
			response.getWriter().print(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
}
