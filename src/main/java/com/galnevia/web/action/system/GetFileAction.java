/*
 * Fetches one file's information for display, built from request parameters. fileInfo carries a
 * wbsid and a system file name joined by "-", and type must parse as an integer. These fill a
 * FIleInfoVO that is sent as the getfile command of searchFileService. On success the record under
 * "vf" and the raw projectID, type and wbsid parameters go on the request for the success forward.
 * Failure cases go to error.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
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

public class GetFileAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//1.从session中获取UserInfo信息
		HttpSession userSession = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) userSession.getAttribute("userInfo");
		//2.获取用户表单数据
		String id = request.getParameter("fileInfo");
		String projectID=request.getParameter("projectID");
		String type=request.getParameter("type");
		String wbsid=request.getParameter("wbsid");
		// For example, "12-report.doc" gives wbsid 12 and name "report.doc", and "12-a-b" keeps
		// only "a". A value without "-" throws before the try block.
		String[] ids=id.split("-");
		FIleInfoVO vo=new FIleInfoVO();
		vo.setWbsid(Integer.parseInt(ids[0]));
		vo.setSystemFileName(ids[1]);
		// These parse calls sit outside the try, so a non-numeric value propagates as
		// NumberFormatException rather than reaching the error forward.
		vo.setType(Integer.parseInt(type));
		
		//3.封装请求数据到Map
		HashMap request_data = new HashMap();
		request_data.put("fileinfo", vo);
		try {
		    CommandResponse cmdResponse = null;
			cmdResponse = tranUtil.doProcess(request_data, "getfile", "searchFileService", userInfo);
			if (cmdResponse == null) {
				//这里不应该为空
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if(cmdResponse.getFailFlag()){
				//具体命令失败信息
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if(cmdResponse.getIsException()){
				//具体命令调用时发生的异常信息
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}
			//获得返回数据
			HashMap result = cmdResponse.getData();
			request.setAttribute("projectID", projectID);
			request.setAttribute("type", type);
			// wbsid is echoed from its own parameter, not from the parsed fileInfo, so the two can
			// differ.
			request.setAttribute("wbsid", wbsid);
			request.setAttribute("fileinfo", (FIleInfoVO)result.get("vf"));
			return mapping.findForward("success");
	
		}catch(CommandException ce){
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		
	}
	
}
