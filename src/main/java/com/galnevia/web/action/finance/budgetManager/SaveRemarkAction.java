/*
 * Records a note or an owner or assignee change on a budget-manager work item through the
 * uptWorkItemRemark service method, then answers the asynchronous caller with a single-quoted
 * JSON-like object. userFieldName picks the operation name stored with the remark. The same time,
 * user, operation and remark text is also formatted for display and returned in the success reply,
 * with line breaks replaced by placeholder tokens. Every failure becomes a success:false reply
 * whose message is escaped by jsString.
 */
package com.galnevia.web.action.finance.budgetManager;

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

/**
 *<p>Title: GalneVia</p>
 *<p>Description: web流程</p>
 *<pre>
 *增加保存备注信息
 *</pre>
 */
public class SaveRemarkAction extends Action {

	/**
	 * 功能概述：保存工作项的备注信息
	 */

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session=request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String errMessage="";
		try {
			// The encoding must be set before any parameter is read, or the remark text is decoded
			// with the container default.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String userFieldName = request.getParameter("userFieldName");
		String userID = request.getParameter("userID");
		String remark = request.getParameter("remark");
		
		String methodName = "";
		try {
			/* 工作项 */
			WorkItemFormVO workItemData = new WorkItemFormVO();

			/* 读取表单内容到VO中 */
			workItemData.setEntityID(Integer.parseInt(objectID));
			// A missing or non-numeric objectID or workItemID throws here and produces a
			// success:false reply.
			workItemData.setWorkItemID(Integer.parseInt(workItemID));

			/** 更改备注的处理 */
			WorkItemRemarkVO remarkData = new WorkItemRemarkVO();
			Date curDate = new Date();
			remarkData.setItemID(Integer.parseInt(workItemID));
			// The stored operation date and the displayed time both come from the same curDate
			// value.
			remarkData.setOpDate(DateUtil.convertDate(curDate));
			remarkData.setOpUser(userInfo.getUserID());
			// owner, assignto and "" each choose an operation name. Any other value leaves opName
			// and userFieldName unset. A missing userFieldName throws NullPointerException on this
			// first equals, which the catch turns into a false reply.
			if (userFieldName.equals("owner")) {
				remarkData.setOpName("更改所有者");
				remarkData.setUserFieldName("owner");
			}
			if (userFieldName.equals("assignto")) {
				remarkData.setOpName("更改分配人");
				remarkData.setUserFieldName("assignto");
			}
			if (userFieldName.equals("")) {
				remarkData.setOpName("添加备注");
				remarkData.setUserFieldName("");
			}
			remarkData.setOpResult("");
			// The posted userID is stored as a string, without parsing.
			remarkData.setUserID(userID);

			/** 前台显示的操作信息 */
			StringBuffer remarkText = new StringBuffer();
			/** 操作信息展示 */
			remarkText.append("\n时间: " + DateUtil.getDate(curDate));
			remarkText.append(" 用户: " + userInfo.getUserName());
			remarkText.append(" 操作: " + remarkData.getOpName());
			remarkText.append("\n---------------------------------------------------------");
			remarkText.append("\n" + remark + "\n");

			// The stored remark is the raw posted text, not the formatted display text.
			remarkData.setRemark(remark);
			workItemData.setRemark(remarkData);
			HashMap map = new HashMap();
			/** 主实例的对象ID */
			map.put("objectID", objectID);
			/** 请求对象 */
			map.put("workItemForm", workItemData);
			CommandResponse cr = null;
			cr = tran.doProcess(map, "uptWorkItemRemark",
					"budgetManagerService", userInfo);
			if (cr == null){
				throw new Exception("没有完成调用!");
			}
			if (cr.getFailFlag()){
				throw new Exception("调用错误!"+cr.getRetMsg());
			}

			if (cr.getIsException()){
				throw new Exception("调用错误!"+cr.getRetMsg());
			}
			HashMap hm = cr.getData();
			errMessage = "{'success':true,'remark':'"+jsString(remarkText.toString().replaceAll("\n", "{#nbsp#enter}").replaceAll("\r", "{#nbsp#back}"))+"'}";
		} catch (Exception e) {
			// String.valueOf turns a null message into "null" so jsString never receives null.
			errMessage="{'success':false,'errMessage':'错误信息:"+jsString(String.valueOf(e.getMessage()))+"'}";
		}
		try {
			response.getWriter().write(errMessage);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	
	}

	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
					|| c == (char) 0x2028 || c == (char) 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
