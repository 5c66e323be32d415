/*
 * Grants access rights on a file or folder to a group or user. The selected rights arrive as
 * several fileacl values, are combined through UserACLVO into one number, and go with the target
 * identifiers to the addGroupOrUserAcl command of ACLManageService. The from parameter, which
 * defaults to folder, picks the success forward. All identifiers are set back on the request so
 * the next page can show the same target again.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.UserACLVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 添加组或者用户权限
 */
public class AddGroupOrUserAclAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		HashMap map = null;
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String fileid = request.getParameter("fileid");
		String filetype = request.getParameter("filetype");
		//组或者用户
		String grouporuser = request.getParameter("grouporuser");
		String aclid = request.getParameter("aclid");
		//来自何处  from（folder,file）
		String from = request.getParameter("from");
		// A missing from parameter counts as folder, so only an explicit value of file selects the
		// success0 forward.
		if (from==null){
			from = "folder";
		}
		//权限列表(真实值)
		String[] fileaclStr = request.getParameterValues("fileacl");
		UserACLVO uservo = new UserACLVO();
		// Each checked value is parsed and passed to setFileACL in turn; UserACLVO decides how
		// they combine, and getFileACLInt reads the result once. With no fileacl values nothing is
		// set, and the value object's initial value is sent. A non-numeric value throws
		// NumberFormatException, which is not caught here.
		if(fileaclStr != null){
		for(int i=0;i<fileaclStr.length;i++){
			uservo.setFileACL(Integer.parseInt(fileaclStr[i]));
		}
		}
		String foldeID = request.getParameter("foldeID");
		// foldeID is not sent to the service. It is only carried to the view, taken from the
		// parameter or, failing that, from a request attribute.
		if (foldeID==null){
			foldeID	= (String) request.getAttribute("foldeID");
		}
		
		map = new HashMap();
		map.put("objectID",objectID);
		map.put("objecttype",objecttype);
		map.put("fileid",fileid);
		map.put("filetype",filetype);
		map.put("grouporuser",grouporuser);
		map.put("aclid",aclid);
		// The combined rights go to the service as a decimal string.
		map.put("fileacl",String.valueOf(uservo.getFileACLInt()));
		map.put("userID", userInfo.getUserID());

		try {
			CommandResponse commandResponse = tran.doProcess(map,
					"addGroupOrUserAcl", "ACLManageService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag()) {
				// Unlike the other branches, a fail flag shows the service message with no prefix.
				request.setAttribute("errorMessage",  commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			
			request.setAttribute("grouporuser", grouporuser);
			request.setAttribute("aclid", aclid);
			request.setAttribute("from", from);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("fileid", fileid);
			request.setAttribute("foldeID", foldeID);
			request.setAttribute("filetype", filetype);
			request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
			if (request.getAttribute("successMessage") == null&&request.getParameter("message")==null) {
				request.setAttribute("successMessage", commandResponse.getRetMsg());
		}
			// from cannot be null here because of the default above. A value of file goes to
			// success0; any other value, including folder, goes to success.
			if (from.equals("file")){
				return mapping.findForward("success0");
			}
			else{
				return mapping.findForward("success");
			}
		} catch (CommandException cex) {
			request.setAttribute("errorMessage", "未知的错误信息!"+ cex.getMessage());
			return mapping.findForward("error");
		}
	}
}
