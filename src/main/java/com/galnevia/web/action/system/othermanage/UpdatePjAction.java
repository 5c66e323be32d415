/*
 * Updates an existing project's name and remark through the updatePjinfo command of
 * otherManageService and stamps the current time and session user as its modifier. The project to
 * change is identified by the projectid parameter. With isAjax set, the outcome is written
 * straight to the response as a JSON-like body and no forward is returned. Otherwise it forwards
 * to "success" or "error". Every exception raised in the try takes the same failure path.
 */
package com.galnevia.web.action.system.othermanage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.othermanage.vo.OtherManagerVO;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class UpdatePjAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		// Defaults to false when absent, so ordinary form posts get a forward.
		boolean isAjax = RequestUtils.getBooleanParameter(request, "isAjax", false);
		PrintWriter out = null;
		
		try {
			out = response.getWriter();
			DateUtil dateUti = new DateUtil();
			String nowDate = dateUti.getTimeNow(new Date());
			// The user id must be numeric; a parse failure goes to the catch like any other error.
			int modifyperson = Integer.parseInt(user.getUserID());
			
			TranUtil tranUtil = new TranUtil();
			HashMap data = new HashMap();
			
			String projectid = request.getParameter("projectid");
			String projectname = request.getParameter("projectname");
			String remark = request.getParameter("remark");
			
			OtherManagerVO vo = new OtherManagerVO();
			// Unchecked parameters: an absent name or remark is passed on as null.
			vo.setProjectName(projectname);
			vo.setRemark(remark);
			vo.setModifydateOfPj(nowDate);
			vo.setModifypersonOfPj(modifyperson);
			// projectid must be a decimal integer; a missing value throws inside the try and
			// becomes a failure reply.
			vo.setProjectId(Integer.parseInt(projectid));
			data.put("vo", vo);
			
			// Any exception thrown by this call is reported by the catch below.
			ServiceUtils.processService(data,"updatePjinfo","otherManageService",user);
			if(isAjax){
				out.print("{success:true}");
				// A null forward means the response is already written and no view follows.
				return null;
			}else{
				return  mapping.findForward("success");
			}
			
		} catch (Exception e) {
			if(isAjax){
				// The exception message passes through DefSpecialReplacer before it is placed
				// inside the quoted msg value.
				out.print("{success:false, msg:\""+CommonUtils.DefSpecialReplacer.replace(e.getMessage())+"\"}");
				return null;
			}else{
				request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
			}
			
		}
	}
}
