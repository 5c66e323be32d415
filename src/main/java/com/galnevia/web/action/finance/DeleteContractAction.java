/*
 * Deletes one contract named by the "contractID" request parameter: the id goes into a map that
 * TranUtil.doProcess sends, with the session's userInfo, to the "deleteContractInfo" command of
 * "contractBaseInfoService". Every outcome is written straight to the response body in the
 * response's character encoding, and null is returned, so Struts forwards nowhere.
 */
package com.galnevia.web.action.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteContractAction extends Action {
	
	private static ILogger log = LoggerManager.getInstance().create(DeleteContractAction.class.getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		
		UserInfo userInfo = ( UserInfo )session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String contractID = request.getParameter("contractID");
		
		Map map = new HashMap();
		
		map.put("contractID", contractID);
	
		try 
		{
		
			CommandResponse response1 = null;
	
			response1 = tran.doProcess( map , "deleteContractInfo" , "contractBaseInfoService" , userInfo );
	
			// The checks run in this order: no response, then the fail flag (which sends the
			// service's own message), then the exception flag; the first and last both send "ex".
			if( response1 == null )
			{
				outEx(response, "ex");
				return null;
	
			}else if( response1.getFailFlag() ){
	
				outEx(response, response1.getRetMsg());
				return null;
	
			}else if( response1.getIsException() ){
	
				outEx(response, "ex");
				return null;
	
			}else{
	
				String ret = (String)response1.getData().get("ret");
				
				// String.valueOf makes a missing "ret" entry write the text "null" instead of
				// throwing.
				response.getOutputStream().write(String.valueOf(ret).getBytes(response.getCharacterEncoding()));
	
				return null;
	
			}

		} catch (CommandException e) {
			
			log.error(e.fillInStackTrace());
			// A null exception message is written as "null" by outEx.
			outEx(response, e.getMessage());
			
		} catch (Exception e) {
			
			log.error(e.fillInStackTrace());
			outEx(response, e.getMessage());
		}
		
		return null;

	}
	
	private void outEx(HttpServletResponse response, String msg){
		try{
			// An IOException here is only logged, so the client may get an empty or partial body.
			response.getOutputStream().write(String.valueOf(msg).getBytes(response.getCharacterEncoding()));
		}catch(IOException e){
			log.error(e.fillInStackTrace());
		}
	}

}
