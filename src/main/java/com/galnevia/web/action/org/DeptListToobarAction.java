/*
 * Builds the department list toolbar. Relation context from the request is echoed into attributes,
 * the object ID is set on TranUtil, and a deptService toolbar command is run with an empty input
 * map. A fromType of "ralation" selects getDeptListToolbarRala; any other value selects
 * getDeptListToolbar. The display flag is stored as a string, and failures forward to "error" with
 * an errorMessage.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeptListToobarAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
	    // userInfo must be in the session; this call dereferences it, and its result is not kept.
	    userInfo.getUserID();
	    String fromType=request.getParameter("fromType");
		if(fromType == null) fromType="";
		request.setAttribute("fromType", fromType);
		String mainEntityID=request.getParameter("mainEntityID");
		if(mainEntityID == null){mainEntityID="";}
		String mainEntityInstanseID=request.getParameter("mainEntityInstanseID");
		if(mainEntityInstanseID == null){mainEntityInstanseID="";}
		// The relation ID uses the parameter and attribute name ralationID, unlike the relationID
		// read by the other department actions.
		String ralationID=request.getParameter("ralationID");
		if(ralationID == null){ralationID="";}
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID",mainEntityID);
		request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);
		request.setAttribute("ralationID",ralationID);
		
		// The input map stays empty; the object ID reaches the service only through TranUtil.
		HashMap inputdata = new HashMap();
		String objectID = request.getParameter("objectID");		
		try {
		    // 设置TranUtil的相关属性
			tranUtil.setObjectId(Integer.parseInt(objectID));
			
			String cmd = "";
			
			// The comparison is against the exact literal "ralation"; only that fromType value
			// selects the Rala command.
			if("ralation".equals(fromType)){
				cmd=cmd + "getDeptListToolbarRala";
			}else{
				cmd=cmd + "getDeptListToolbar";
			}
			CommandResponse cmdResp = tranUtil.doProcess(inputdata,cmd, "deptService", userInfo );	
			if(cmdResp == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if(cmdResp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			 
			if(cmdResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			
			// String.valueOf stores the flag as text for the toolbar page.
			request.setAttribute("displayFlag", String.valueOf(cmdResp.getDisplayFlag()));
		
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");

		}	
		return mapping.findForward("success");
	}

}
