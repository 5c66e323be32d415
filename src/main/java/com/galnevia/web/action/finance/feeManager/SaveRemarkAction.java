/*
 * Records a remark on a work item through the "uptWorkItemRemark" command of feeManagerService,
 * optionally tied to an owner or assignee change. It answers with a single-quoted object literal.
 * The stored remark is the raw text. The reply carries a formatted entry with time, user name,
 * operation name, a divider line and the text, with line breaks swapped for placeholder tokens.
 * Any failure, including a command response with a fail or exception flag, becomes an error reply.
 */
package com.galnevia.web.action.finance.feeManager;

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

public class SaveRemarkAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();

		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");		
		String returnData = "";
		try {
			// This is set before any parameter is read, so the remark text is decoded as UTF-8.
			request.setCharacterEncoding( "utf-8" );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//获取表单的信息
		String objectID = request.getParameter("objectID");
		String workItemID=request.getParameter("workItemID");
		
		String userFieldName=request.getParameter("userFieldName");
		String userID=request.getParameter("userID");
		String remark=request.getParameter("remark");
		
		try {
			//添加工作项的信息
			WorkItemFormVO _workItemForm = new WorkItemFormVO();
			// Both ids must be integers; a missing or malformed value raises NumberFormatException
			// and ends in the error reply.
			_workItemForm.setEntityID(Integer.parseInt(objectID));
			_workItemForm.setWorkItemID(Integer.parseInt(workItemID));
			
				WorkItemRemarkVO remark1 = new WorkItemRemarkVO();
				StringBuffer remarkStr = new StringBuffer();
				//获取当前时间
				Date today = new Date();
				remark1.setItemID(Integer.parseInt(workItemID));
				remark1.setOpDate(DateUtil.convertDate(today));
				remark1.setOpUser(userInfo.getUserID());
				// userFieldName selects the operation: "owner", "assignto" or empty. Other values
				// set no operation name, and a missing parameter throws here and ends in the error
				// reply.
				if (userFieldName.equals("owner")){
					remark1.setOpName("更改所有者");
					remark1.setUserFieldName("owner");
				}
				if (userFieldName.equals("assignto")){
					remark1.setOpName("更改分配人");
					remark1.setUserFieldName("assignto");
				}
				if (userFieldName.equals("")){
					remark1.setOpName("添加备注");
					remark1.setUserFieldName("");
				}
				remark1.setOpResult("");
				remark1.setUserID(userID);
				// The formatted entry starts and ends with a line break and is only returned to
				// the page; the stored remark, set below, is the raw text.
				remarkStr.append("\n时间: " + DateUtil.getDate(today)); //添加时间
				remarkStr.append(" 用户: "+userInfo.getUserName()); //添加操作者 
				remarkStr.append(" 操作: "+ remark1.getOpName()); //添加操作名称 
				remarkStr.append("\n---------------------------------------------------------")	;	
				remarkStr.append("\n"+remark+"\n"); 						
				remark1.setRemark(remark);
				_workItemForm.setRemark(remark1);			
			
			//调用后台的交易
			HashMap params = new HashMap();
			params.put("objectID",objectID);
			params.put("workItemForm", _workItemForm);
			CommandResponse cr = null;
			cr = tran.doProcess(params, "uptWorkItemRemark", "feeManagerService", userInfo);
			if (cr==null)
				throw new Exception("没有完成调用!");

			if(cr.getFailFlag() == true)
				throw new Exception("调用错误!"+cr.getRetMsg());

			if(cr.getIsException() == true) {
				throw new Exception("调用错误!"+cr.getRetMsg());
			}
			cr.getData();			
			// Line feeds become "{#nbsp#enter}" and carriage returns "{#nbsp#back}" before
			// escaping, so the reply contains neither raw nor escaped line breaks.
			returnData = "{'success':true,'remark':'"+escapeScriptString(remarkStr.toString().replaceAll("\n","{#nbsp#enter}").replaceAll("\r","{#nbsp#back}"))+"'}";
		} catch (Exception e) {
			// A null message, as from a NullPointerException, becomes "null" through
			// escapeScriptString; here line breaks in the message are escaped rather than
			// stripped.
			returnData = "{'success':false,'errMessage':'错误信息:"+escapeScriptString(e.getMessage())+"'}";	
		}		
		try {
			response.getWriter().write(returnData);
			response.getWriter().close();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}

	/**
	 * Backslash, both quote kinds, CR, LF, angle brackets and U+2028/U+2029 are replaced with
	 * escape sequences so the text fits a single-quoted literal. A null value becomes "null".
	 */
	private static String escapeScriptString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case 0x2028: sb.append("\\u2028"); break;
			case 0x2029: sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
