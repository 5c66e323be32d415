/*
 * Runs the "updateNewProject" command of toolsService with no parameters and prints the "ret"
 * value of its result directly into the HTTP response body; each failure case forwards to "error"
 * with an errorMessage.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 新项目中配置环境对象
 * 
 */
public class UpdateNewProjectAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tutil=new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");		
		
		HashMap params=new HashMap();
		
		CommandResponse response1=null;
		try {
			// The params map is passed empty; the command takes no input from this request.
			response1 = tutil.doProcess(params,"updateNewProject","toolsService", userInfo);
			if( response1 ==null){
				//表示没有进行交易调用
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}else if(response1.getFailFlag()){
				//表示调用出错
				request.setAttribute("errorMessage","调用错误信息!"+response1.getRetMsg());
				return mapping.findForward("error");
			}else if(response1.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+response1.getRetMsg());					
				return mapping.findForward("error");
			
			}else{
				Map data=response1.getData();		
				// The result map must contain "ret"; without it toString throws
				// NullPointerException, which the generic Exception branch turns into the "error"
				// forward.
				String result=data.get("ret").toString();	
				response.getWriter().print(result);
			}
					
			// The body has already been written, so the forward name is left empty instead of
			// naming a page.
			return mapping.findForward(""); 
		
		}catch(CommandException ex){
			//表示出现未知错误或不可说明的错误
			request.setAttribute("errorMessage","未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}catch(Exception ex){
			ex.printStackTrace();
			request.setAttribute("errorMessage","未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
	}
	
}
