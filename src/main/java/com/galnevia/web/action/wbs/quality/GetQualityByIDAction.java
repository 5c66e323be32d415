/*
 * Loads one quality record for a project by sending qualityID and projectid to the qualityService
 * command getQualityByID through TranUtil. It then exposes the returned VO, type, trait list,
 * display flag and message as request attributes. The ID "0" selects the successnew forward; any
 * other ID selects success.
 */
package com.galnevia.web.action.wbs.quality;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.quality.vo.QualityVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetQualityByIDAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		String qualityid=request.getParameter("qualityID");
		String projectid=request.getParameter("projectid");

		HashMap parameters=new HashMap();
		parameters.put("qualityID", qualityid);
		parameters.put("projectid", projectid);
		// The project ID is set on TranUtil itself before doProcess is called, in addition to
		// being placed in the parameter map.
		tranUtil.setProjectId(Integer.parseInt(projectid));

		try {
			CommandResponse comresponse=tranUtil.doProcess(parameters,"getQualityByID","qualityService",userInfo);
			if (comresponse==null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (comresponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+comresponse.getRetMsg());
				return mapping.findForward("error");
			}
			else if (comresponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+comresponse.getRetMsg());
				return mapping.findForward("error");
			}
			else {
				HashMap result=comresponse.getData();
				request.setAttribute("vo", (QualityVO)result.get("vo"));
				request.setAttribute("type", (String)result.get("type"));
				// The display flag is wrapped as an Integer here, whereas SearchQualityAction
				// stores it as a String.
				request.setAttribute("displayFlag", new Integer(comresponse.getDisplayFlag()));
				request.setAttribute("traitList", (ArrayList)comresponse.getData().get("traitList"));
				request.setAttribute("successMessage", comresponse.getRetMsg());
				// qualityid is the raw request parameter, so only the exact text 0 picks
				// successnew; a value such as 00 goes to success.
				if(qualityid.equals("0")){
					return mapping.findForward("successnew");
				}else{
					return mapping.findForward("success");
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
