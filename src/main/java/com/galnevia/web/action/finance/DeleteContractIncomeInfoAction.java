/*
 * Deletes one or more contract income records by passing their IDs, the contract ID, type and uuid
 * to an income service. It then forwards to "success" or "error". The service is chosen from the
 * channel parameter. flowid, stepid and channel are copied into request attributes so the
 * forwarded page can read them.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteContractIncomeInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		UserInfo userInfo = ( UserInfo )session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String contractID = request.getParameter("contractID");
		// At least one contractIncomeID must be sent. Without one, getParameterValues returns null
		// and the loop below throws a NullPointerException before the try block, so no error
		// forward is produced.
		String[] contractIncomeIDs = request.getParameterValues("contractIncomeID");
		
		List contractIncomeIDList = new ArrayList();
		for(int i=0 ; i<contractIncomeIDs.length;i++ )
		{
			contractIncomeIDList.add( contractIncomeIDs[i] );
		}
		
		Map map = new HashMap();
		
		map.put("contractIncomeID", contractIncomeIDList);
		map.put("contractID", contractID);
		map.put("type", request.getParameter("type"));
		map.put("uuid", request.getParameter("uuid"));
		
		String channel = request.getParameter("channel");
		String service = "contractIncomeService";
		// Only the exact value "mainpage" switches to contractMainPageIncomeService; null or any
		// other channel uses contractIncomeService.
		if(channel != null && channel.equals("mainpage"))
		{
			service = "contractMainPageIncomeService";
		}
		
		// Set before the service call, so both the success and the error pages receive these
		// attributes.
		request.setAttribute("flowid", request.getParameter("flowid") );
        request.setAttribute("stepid", request.getParameter("stepid"));
        request.setAttribute("channel", channel);
	
		try 
		{
		
			CommandResponse response1 = null;
	
			response1 = tran.doProcess( map , "deleteContractIncomeInfo" , service , userInfo );
	
			// Same three failure checks as the other actions, each forwarding to "error" with its
			// own message prefix and the service message where one exists.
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
	
				// isAdd is set to an empty string only on the success path, before forwarding.
				request.setAttribute( "isAdd" , "" );
	
				return mapping.findForward("success");
	
			}

		} catch (CommandException e) {
			
			request.setAttribute("errorMessage" ,
            "未知的错误信息!" + e.getMessage() );
	
	        return mapping.findForward("error");
			
		} catch (Exception e) {
			
			// Exceptions other than CommandException get the same generic prefix and the same
			// "error" forward.
			request.setAttribute("errorMessage" ,
	                "未知的错误信息!" + e.getMessage() );
		
	        return mapping.findForward("error");
		}

	}

}
