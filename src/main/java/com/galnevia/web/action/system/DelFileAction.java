/*
 * Deletes an attached file identified by a "wbsid-filename" request value. The name is checked
 * first, then both parts go in a FIleInfoVO to the "delfile" command of "searchFileService". On
 * success, the request's projectID, type and wbsid are passed on to the success page. A null
 * response, a fail or exception flag, or a CommandException forwards to the error page.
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

public class DelFileAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			                     ActionForm form,
			                     HttpServletRequest request,
			                     HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		//取用户信息
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String fileinfo = request.getParameter("fileInfo");
		// Splits on the first "-", so "12-abc.doc" gives wbsid 12 and name "abc.doc". A name
		// containing "-" is kept whole, and a value with no "-" throws.
		String[] t = fileinfo.split("-", 2);
		// Names with a path separator or NUL, or equal to "." or "..", stop here with an
		// invalid-file-name error before any service call.
		if(!isPlainFileName(t[1])){
			request.setAttribute("errorMessage","调用错误信息! 文件名无效");
		    return mapping.findForward("error");
		}
		FIleInfoVO fileinfoVO = new FIleInfoVO();
		// The part before "-" must be an integer, or parseInt throws before the try block is
		// reached.
		fileinfoVO.setWbsid(Integer.parseInt(t[0]));
		fileinfoVO.setSystemFileName(t[1]);
			
		HashMap parameters = new HashMap();
		parameters.put("fileinfo",fileinfoVO);
		try {
            HashMap retData = null;
			CommandResponse commResp = tranUtil.doProcess(parameters,"delfile","searchFileService", userInfo);
			if(commResp==null)
			{
			    request.setAttribute("errorMessage","没有完成调用");
			    return mapping.findForward("error");
			}
			if(commResp.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+commResp.getRetMsg());
			    return mapping.findForward("error");
			}
			if(commResp.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+commResp.getRetMsg());
			    return mapping.findForward("error");
			}
		    // These come from separate request parameters, not from fileInfo.
		    request.setAttribute("projectID",request.getParameter("projectID"));
		    request.setAttribute("type",request.getParameter("type"));
		    request.setAttribute("wbsid",request.getParameter("wbsid"));
            return mapping.findForward("success");
			
		} catch (CommandException ce) {
		    request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
		    return mapping.findForward("error");
		}
	}

	/**
	 * Returns true only when name has no '/', '\\' or NUL character and is neither "." nor "..";
	 * an empty name passes.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0
				&& !name.equals(".")
				&& !name.equals("..");
	}
}
