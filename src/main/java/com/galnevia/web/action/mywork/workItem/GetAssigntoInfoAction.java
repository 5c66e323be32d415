/*
 * Reads the assignment settings of a work item's state and returns them as an object with
 * single-quoted keys. objectID and workItemID go to the getAssigntoInfo command of
 * myWorkItemService. Five fields of the StatUserDefVO found in the reply are then copied into the
 * response body as quoted strings. A failed call and a missing entry in the reply both end in a
 * success:false object.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.vo.StatUserDefVO;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAssigntoInfoAction extends Action {

	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
    	HttpSession session = httpservletrequest.getSession();
    	TranUtil tran = new TranUtil();
    	UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    	
    	try {
			// Set before any parameter is read, so the UTF-8 decoding applies to objectID and
			// workItemID; a failure is only logged.
			httpservletrequest.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
		String objectID = httpservletrequest.getParameter("objectID");
		String workItemID = httpservletrequest.getParameter("workItemID");
		String json = "";
		
		try {
			HashMap requestMap = new HashMap();
			requestMap.put("objectID", objectID);
			requestMap.put("workItemID", workItemID);
			
			CommandResponse commandResponse = null;
			commandResponse = tran.doProcess(requestMap, "getAssigntoInfo", "myWorkItemService", userInfo);
			// Each failure condition becomes an exception, so a single catch formats every error
			// reply the same way.
			if(commandResponse == null){
				throw new Exception("没有完成调用!");
			}
			else if(commandResponse.getFailFlag()){
				throw new Exception("调用错误!"+commandResponse.getRetMsg());
			}
			else if(commandResponse.getIsException()){
				throw new Exception("调用错误!"+commandResponse.getRetMsg());
			}
			else{
				HashMap hmRs = commandResponse.getData();
				// The data is nested two levels deep: the reply map's statCfg entry is a
				// Hashtable, and that table's own statCfg entry holds the VO. If either level is
				// missing, the next dereference throws and the catch reports it.
				Hashtable statUserDef = (Hashtable) hmRs.get("statCfg");
				StatUserDefVO statUserDefVO = (StatUserDefVO) statUserDef.get("statCfg");
				// This entry must be present as well; a null value throws on toString and turns
				// the whole reply into a failure.
				String statUserDefName = statUserDef.get("statCfgUserName").toString();
				
				json = "{'success':true,";
				// Each value is wrapped in single quotes without escaping, so an object getter
				// that returns null appears as the text 'null'.
				json += "'initUserType':'" + statUserDefVO.getInitusertype() + "',";
				json += "'initUserID':'" + statUserDefVO.getInituserid() + "',";
				json += "'initUserFlag':'" + statUserDefVO.getInituserflag() + "',";
				json += "'lastUserFlag':'" + statUserDefVO.getLastuserflag() + "',";
				json += "'startSetFlag':'" + statUserDefVO.getStartsetflag() + "'";
				json += "}";
			}
		}
		catch (Exception e) {
			// The message of whatever was thrown above is appended unescaped inside the
			// single-quoted errMessage value.
			json = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
		}

		try {
			httpservletresponse.getWriter().write(json);
			httpservletresponse.getWriter().close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		return actionmapping.findForward("");
    }
}
