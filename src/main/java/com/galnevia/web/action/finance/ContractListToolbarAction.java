/*
 * Prepares the toolbar of the contract list page. It echoes the context parameters and projectID
 * as request attributes and picks the toolbar command by fromType. The command runs on
 * contractService with the object id and an empty workItemID. The fromType values "ralation" and
 * "project" use "getContractListToolbarRala", and every other value uses "getContractListToolbar".
 * A null, failed or exceptional reply, or a CommandException, forwards to "error" with a message;
 * otherwise the reply's display flag is exposed and "success" is returned.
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

public class ContractListToolbarAction extends Action {
   
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
   
        UserInfo pUserInfo = (UserInfo)session.getAttribute("userInfo");
        String fromType = request.getParameter("fromType");
		if(fromType==null)
			fromType="";
		request.setAttribute("fromType",fromType);
		String mainEntityID = request.getParameter("mainEntityID");
		if(mainEntityID==null)
			mainEntityID="";
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanseID==null)
			mainEntityInstanseID="";
		// This action reads and publishes the key ralationID, so pages calling it must use that
		// exact spelling.
		String ralationID = request.getParameter("ralationID");
		if(ralationID==null)
			ralationID="";
		request.setAttribute("fromType",fromType);
		request.setAttribute("mainEntityID",mainEntityID);	
		request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);	
		request.setAttribute("ralationID",ralationID);	
        
        // projectID only reaches the view; the command map carries just objectID and an empty
        // workItemID.
        String projectID =  request.getParameter("projectID");
        if(projectID == null )
        	projectID = "";
        request.setAttribute("projectID",projectID);
        
        
        String sObjectID = request.getParameter("objectID");
        
       	// 将查询条件存入map;
        HashMap map = new HashMap();
        map.put("objectID", sObjectID);
        map.put("workItemID","");
        CommandResponse retObj = null;
        try{
	        // objectID must parse as an integer before any command is chosen or run.
	        tran.setObjectId(Integer.parseInt(sObjectID));
	        // 判断是否是关联查看
	        
	        String CommandName = "getContractListToolbar";
	        
	        // Only the exact lower-case values "ralation" and "project" switch to the related-view
	        // command; an empty fromType keeps the default.
	        if("ralation".equals(fromType) || "project".equals(fromType))
	        	CommandName = "getContractListToolbarRala";
	        //列表工具栏
	        retObj = tran.doProcess(map,CommandName, 
	                          "contractService", pUserInfo);

	        // The checks run null first, then fail flag, then exception flag, each ending on the
	        // error forward with its own message prefix.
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
	            
	        // The display flag comes from the response object itself and is the only result the
	        // view receives.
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
