/*
 * Creates a quality record from the submitted form. Request parameters are parsed into a
 * QualityVO, and the current user and time are recorded as both identifier and modifier. The VO
 * and the characteristic list read from the request are sent to the qualityService command
 * insertQuality through TranUtil. On success it forwards to "success" without setting any request
 * attribute; failures set errorMessage and forward to "error".
 */
package com.galnevia.web.action.wbs.quality;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.wbs.quality.vo.QualityVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertQualityAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil date=new DateUtil();
		Date currentTime = new Date();
		// One timestamp is used for both the modify date and the identify date, so a new record
		// starts with equal values.
		String timenow=date.getTimeNow(currentTime);
		int identifyperson=Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil=new TranUtil();
		HashMap parameters=new HashMap();

		String principalid=request.getParameter("principalid");
		String qualitytype=request.getParameter("qualitytype");
		String qualitystate=request.getParameter("qualitystate");
		String remark=request.getParameter("remark");
		String step=request.getParameter("step");
		String ranktype=request.getParameter("ranktype");
		String projectid=request.getParameter("projectid");

		QualityVO qualityVo=new QualityVO();
		qualityVo.setRemark(remark);
		qualityVo.setRankType(Integer.parseInt(ranktype));
		qualityVo.setStep(step);
		// qualitystate and qualitytype are parsed only when present, so the VO's own defaults
		// remain when a parameter is absent.
		if(qualitystate!=null){
			qualityVo.setQualitystate(Integer.parseInt(qualitystate));
		}
		if(qualitytype!=null){
			qualityVo.setQualitytype(Integer.parseInt(qualitytype));
		}
		qualityVo.setModifydate(timenow);
		qualityVo.setModifyPerson(identifyperson);
		// An empty principalid leaves the principal unset on the VO.
		if(principalid.length()>0){
			qualityVo.setPrincipalid(Integer.parseInt(principalid));
		}
		qualityVo.setIdentifyPerson(identifyperson);
		qualityVo.setIdentifyDate(timenow);
		qualityVo.setProjectId(Integer.parseInt(projectid));
		parameters.put("vo", qualityVo);

		// The characteristic values from the request travel in the same parameter map under
		// characList.
		parameters.put("characList", ObjectCharac.getCharacListFromRequest(request,userInfo));

		try {
			CommandResponse comresponse=tranUtil.doProcess(parameters,"insertQuality","qualityService",userInfo);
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
				comresponse.getData();
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
