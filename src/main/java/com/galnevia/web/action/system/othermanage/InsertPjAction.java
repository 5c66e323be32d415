/*
 * Creates a project from the projectname and remark parameters, stamping the current time and
 * session user as its modifier, via the insertPjinfo command of otherManageService. With isAjax
 * set, the outcome is written straight to the response as a short JSON-like body and no forward is
 * returned. Otherwise it forwards to "success" or "error". Any exception, including a non-numeric
 * user id, takes the failure path.
 */
package com.galnevia.web.action.system.othermanage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.othermanage.vo.OtherManagerVO;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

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

public class InsertPjAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
				      HttpServletRequest request, HttpServletResponse response) {
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		// Absent isAjax means false, so ordinary requests get a forward.
		boolean isAjax = RequestUtils.getBooleanParameter(request, "isAjax", false);
		PrintWriter out=null;

		try {
			out=response.getWriter();
			DateUtil dateUti=new DateUtil();
			String nowDate=dateUti.getTimeNow(new Date());
			// Must parse as an int; a failure here is reported like a service error.
			int modifyperson=Integer.parseInt(user.getUserID());
			
			
			HashMap data=new HashMap();
			String pjname=request.getParameter("projectname");
			String remark=request.getParameter("remark");
			OtherManagerVO vo=new OtherManagerVO();
			// Neither parameter is checked, so an absent one reaches the service as null.
			vo.setProjectName(pjname);
			vo.setRemark(remark);
			vo.setModifydateOfPj(nowDate);
			vo.setModifypersonOfPj(modifyperson);
			data.put("vo",vo);
			// Any exception thrown by processService lands in the catch below.
			ServiceUtils.processService(data,"insertPjinfo","otherManageService",user);

			if(isAjax){
				out.print("{success:true}");
				return null;
			}
			else{
				return mapping.findForward("success");
			}
		} catch (Exception e) {
			if (isAjax) {
				// The message passes through DefSpecialReplacer before it is embedded in the
				// quoted msg value.
				out.print("{success:false, msg:\"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage())
						+ "\"}");
				return null;
			}
			else{
				request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
			}
		}
	}
}
