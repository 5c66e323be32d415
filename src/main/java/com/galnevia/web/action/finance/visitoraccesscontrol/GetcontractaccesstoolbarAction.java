/*
 * Runs the same getuserVisitorAccess command on contractAccessService as the access-tree action,
 * with the same fixed domain ID, and passes only the response's displayFlag and the normalised
 * channel to the success view. A null, failed or exception-flagged response goes to the error
 * forward with errorMessage set.
 */
package com.galnevia.web.action.finance.visitoraccesscontrol;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetcontractaccesstoolbarAction extends Action {

	public GetcontractaccesstoolbarAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) {
		//获取此session			
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();	
		
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");	
        String contractID=request.getParameter("contractID");
        //获取channel参数
        HashMap params = new HashMap();
        String  channel=request.getParameter("channel");
		// A null channel is stored and exposed as the empty string.
		if(channel ==null) channel="";
		params.put("channel", channel);
		
		params.put("contractID", contractID);
		params.put("flowid", request.getParameter("flowid"));
		params.put("stepid", request.getParameter("stepid"));
		params.put("domainID", "70402");
		
        // 设置合同ID
        tranUtil.setContractId(Integer.parseInt(contractID));

				
		// Only CommandException is caught. A NumberFormatException from the contractID parse
		// above, or any other runtime exception, leaves execute uncaught, and nothing is logged.
		try{
			CommandResponse result =  tranUtil.doProcess(params, "getuserVisitorAccess","contractAccessService",userInfo);
			if (result == null ) {
				 request.setAttribute("errorMessage", "没有完成调用");
				 return mapping.findForward("error");
			}
			if (result.getFailFlag() ) {
				request.setAttribute("errorMessage", "调用错误信息!"+result.getRetMsg());
				 return mapping.findForward("error");
			}
			if (result.getIsException() ) {
				request.setAttribute("errorMessage", "调用异常信息!"+result.getRetMsg());
				return mapping.findForward("error");
			}
			result.getData();
			
			
			// The access data itself is not placed on the request; the view receives only
			// displayFlag and channel.
			request.setAttribute("displayFlag",result.getDisplayFlag());
			request.setAttribute("channel",channel);
			
			return  mapping.findForward("success");
		
		}
		catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}		
	}

}
