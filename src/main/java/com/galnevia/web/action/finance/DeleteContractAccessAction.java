/*
 * Removes a contract's access record for a project by sending projectID and contractID to
 * contractAccessService. It then forwards to "success", or to "error" with an errorMessage request
 * attribute. A missing parameter puts null into the map unchanged.
 */
package com.galnevia.web.action.finance;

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

public class DeleteContractAccessAction extends Action {


	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		UserInfo userInfo = ( UserInfo )session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String projectID = request.getParameter("projectID");
		String contractID = request.getParameter("contractID");
		
		Map map = new HashMap();
		
		map.put("projectID", projectID);
		map.put("contractID", contractID);
	
		try 
		{
		
			CommandResponse response1 = null;
	
			response1 = tran.doProcess( map , "deleteContractAccess" , "contractAccessService" , userInfo );
	
			// The three failure cases differ only in the message prefix: no response at all, a
			// fail flag with the service message, or an exception flag with the service message.
			if( response1 == null )
			{
				request.setAttribute("errorMessage" ,"没有完成调用" );
	
				return mapping.findForward("error");
	
			}else if( response1.getFailFlag() ){
	
				request.setAttribute("errorMessage" , "调用错误信息!" + response1.getRetMsg() );
	
				return mapping.findForward("error");
	
			}else if( response1.getIsException() ){
	
				request.setAttribute("errorMessage" , "调用异常信息!"  + response1.getRetMsg() );
	
				return mapping.findForward("error");
	
			}else{
	
				return mapping.findForward("success");
	
			}

		} catch (CommandException e) {
			
			// CommandException and any other exception are handled alike: a generic prefix goes
			// before the exception message and the request forwards to "error".
			request.setAttribute("errorMessage" ,
            "未知的错误信息!" + e.getMessage() );
	
	        return mapping.findForward("error");
			
		} catch (Exception e) {
			
			request.setAttribute("errorMessage" ,
	                "未知的错误信息!" + e.getMessage() );
		
	        return mapping.findForward("error");
		}

	}

}
