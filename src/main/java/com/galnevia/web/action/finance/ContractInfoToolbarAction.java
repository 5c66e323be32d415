/*
 * Prepares the contract-information toolbar page. It reads the entity-context parameters from the
 * request and echoes them back as request attributes for the view. It then asks contractService
 * for "getContractInfoToolbar" through a per-request TranUtil, after handing it the work item
 * number as the contract id. A null reply, a fail flag, an exception flag or a CommandException
 * each sends the request to the "error" forward with a message. Otherwise the reply's display flag
 * is exposed and the "success" forward is returned.
 */
package com.galnevia.web.action.finance;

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

/**
 * Description:合同信息工具栏
 */
public class ContractInfoToolbarAction extends Action {
   
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
   
        // The session's userInfo object identifies the caller to the doProcess call; it is read
        // without a null check and passed on as is.
        UserInfo pUserInfo = (UserInfo)session.getAttribute("userInfo");
        String fromType = request.getParameter("fromType");
		if(fromType==null)
			fromType="";
		String mainEntityID = request.getParameter("mainEntityID");
		if(mainEntityID==null)
			mainEntityID="";
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanseID==null)
			mainEntityInstanseID="";
		String relationID = request.getParameter("relationID");
		if(relationID==null)
			relationID="";
		// Unlike the other context parameters, isMainEntity gets no empty-string default, so the
		// attribute is null when the parameter is absent.
		String isMainEntity = request.getParameter("isMainEntity");
		request.setAttribute("isMainEntity",isMainEntity);
		request.setAttribute("fromType",fromType);
		request.setAttribute("mainEntityID",mainEntityID);	
		request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);	
		request.setAttribute("relationID",relationID);	
        
        String sObjectID = request.getParameter("objectID");
        String wkiID = request.getParameter("workItemID");
        // A missing or empty workItemID becomes "0" so that Integer.parseInt below receives a
        // number; for example workItemID="" yields contract id 0.
        if(wkiID == null || wkiID.equals(""))
        	wkiID = "0";
        String channel = request.getParameter("channel");
        if(channel == null){
        	channel = "";
        }
        // Only channel is defaulted here; flowid and stepid are stored in the command map as
        // received and may be null.
        HashMap map = new HashMap();
        map.put("channel", channel);
        String flowid = request.getParameter("flowid");
        String stepid = request.getParameter("stepid");
        map.put("stepid",stepid);
        map.put("flowid", flowid);
        map.put("objectID", sObjectID);
        map.put("workItemID",wkiID);
	        
        CommandResponse retObj = null;
        int objectID ; 
        try{
	        // Both objectID and workItemID must be integer strings at this point, and both are
	        // parsed before the service call, so a bad value stops the request before any command
	        // runs.
	        objectID = Integer.parseInt(sObjectID);
	        tran.setContractId(Integer.parseInt(wkiID));
	        //合同信息获取内容
	        retObj = tran.doProcess(map, "getContractInfoToolbar", 
	                          "contractService", pUserInfo);

	        // The checks run in a fixed order: a null reply is reported before its flags are read,
	        // and a fail flag takes precedence over an exception flag.
	        if(retObj==null){
	        	request.setAttribute("errorMessage","没有完成调用");
	        	return mapping.findForward("error");
	        }
	            
	        if(retObj.getFailFlag()) {
	        	request.setAttribute("errorMessage","调用错误信息!" +retObj.getRetMsg());
	        	return mapping.findForward("error");
	        }
	            
	        if(retObj.getIsException()) {
	        	// 异常则将异常信息输出到页
	        	request.setAttribute("errorMessage","调用异常信息!" +retObj.getRetMsg());
	        	return mapping.findForward("error");
	        }
	            
	        // The only result handed to the view is the display flag, which comes from the
	        // response object itself rather than from its data map.
	        HashMap mplist = retObj.getData();    
	        //-------------列表显示个性化处理-------------
	        request.setAttribute("displayFlag", retObj.getDisplayFlag());
    	//-------------列表显示个性化处理结束-------------			        								            	
        }catch (CommandException ce) {
		    	request.setAttribute("errorMessage",
		            "未知的错误信息!" + ce.getMessage());
		    	return mapping.findForward("error");
		    }
	    return mapping.findForward("success");
    }
}
