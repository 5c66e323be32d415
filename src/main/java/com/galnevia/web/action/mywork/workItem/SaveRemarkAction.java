/*
 * Saves a remark on a work item and returns the formatted remark text for display. Request
 * parameters are parsed into a WorkItemFormVO that carries a WorkItemRemarkVO, stamped with the
 * current time and the session user. That form goes to the uptWorkItemRemark command of
 * myWorkItemService. On success the reply holds a header-plus-text block. escapeScriptString is
 * applied to every string placed in the single-quoted reply, including the error message.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveRemarkAction extends Action {

	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
    	HttpSession session = httpservletrequest.getSession();
    	TranUtil tran = new TranUtil();
    	UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    	
    	try {
			httpservletrequest.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
		String objectID = httpservletrequest.getParameter("objectID");
		String workItemID = httpservletrequest.getParameter("workItemID");
		String userFieldName = httpservletrequest.getParameter("userFieldName");
		String userID = httpservletrequest.getParameter("userID");
		String remark = httpservletrequest.getParameter("remark");
		String json = "";
		
		try {
			WorkItemFormVO workItemFormVO = new WorkItemFormVO();
			// Both IDs must be numeric; a missing or non-numeric value throws
			// NumberFormatException here, and the catch turns it into a failure reply.
			workItemFormVO.setEntityID(Integer.parseInt(objectID));
			workItemFormVO.setWorkItemID(Integer.parseInt(workItemID));
			
			WorkItemRemarkVO workItemRemarkVO = new WorkItemRemarkVO();
			Date currentDate = new Date();
			workItemRemarkVO.setItemID(Integer.parseInt(workItemID));
			// The same Date instance feeds both the stored operation date and the displayed
			// timestamp below, so the two refer to the same instant.
			workItemRemarkVO.setOpDate(DateUtil.convertDate(currentDate));
			workItemRemarkVO.setOpUser(userInfo.getUserID());
			// userFieldName selects the operation label, and only owner, assignto or the empty
			// string set one. Any other value leaves opName and userFieldName unset, and a missing
			// parameter throws on equals.
			if(userFieldName.equals("owner")){
				workItemRemarkVO.setOpName("更改所有者");
				workItemRemarkVO.setUserFieldName("owner");
			}
			if(userFieldName.equals("assignto")){
				workItemRemarkVO.setOpName("更改分配人");
				workItemRemarkVO.setUserFieldName("assignto");
			}
			if(userFieldName.equals("")){
				workItemRemarkVO.setOpName("添加备注");
				workItemRemarkVO.setUserFieldName("");
			}
			workItemRemarkVO.setOpResult("");
			workItemRemarkVO.setUserID(userID);
			
			StringBuffer stringBuffer = new StringBuffer();
			// This block feeds only the reply, while the stored remark gets the raw text. It
			// consists of a newline, then time, user and operation on one line, then a dashed
			// separator, then the remark between newlines.
			stringBuffer.append("\n时间: " + DateUtil.getDate(currentDate));
			stringBuffer.append(" 用户: " + userInfo.getUserName());
			stringBuffer.append(" 操作: " + workItemRemarkVO.getOpName());
			stringBuffer.append("\n---------------------------------------------------------");
			stringBuffer.append("\n" + remark + "\n");
			
			workItemRemarkVO.setRemark(remark);
			
			workItemFormVO.setRemark(workItemRemarkVO);
			
			HashMap requestMap = new HashMap();
			requestMap.put("objectID", objectID);
			requestMap.put("workItemForm", workItemFormVO);
			
			CommandResponse comandResponse = null;
			comandResponse = tran.doProcess(requestMap, "uptWorkItemRemark", "myWorkItemService", userInfo);
			if(comandResponse == null){
				throw new Exception("没有完成调用!");
			}
			else if(comandResponse.getFailFlag()){
				throw new Exception("调用错误!"+comandResponse.getRetMsg());
			}
			else if(comandResponse.getIsException()){
				throw new Exception("调用错误!"+comandResponse.getRetMsg());
			}
			else{
				HashMap hmRs = comandResponse.getData();
				// After escaping, newlines and carriage returns are replaced by the {#nbsp#enter}
				// and {#nbsp#back} tokens. This keeps the reply on one line inside the
				// single-quoted remark value.
				json = "{'success':true,'remark':'" + 
				escapeScriptString(stringBuffer.toString()).replaceAll("\n", "{#nbsp#enter}").replaceAll("\r", "{#nbsp#back}") 
				+ "'}";
			}
		}
		catch (Exception e) {
			// The error message goes through the same escaping, so quotes in it cannot end the
			// errMessage value early.
			json = "{'success':false,'errMessage':'错误信息:" + escapeScriptString(e.getMessage()) + "'}";
		}

		try {
			httpservletresponse.getWriter().write(json);
			httpservletresponse.getWriter().close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		return actionmapping.findForward("");
    }

	private static String escapeScriptString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '<') {
				sb.append("\\u003c");
			} else if (c == '>') {
				sb.append("\\u003e");
			} else if (c == '&') {
				sb.append("\\u0026");
			} else if (c == (char) 0x2028) {
				sb.append("\\u2028");
			} else if (c == (char) 0x2029) {
				sb.append("\\u2029");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
