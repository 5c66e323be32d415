/*
 * Takes the edited fields of one quality issue from the request and packs them into a QualityVO,
 * with the current user as closer and modifier and the current time as close and modify date. It
 * sends that value object and the request's characteristic list to the updateQuality command of
 * qualityService through TranUtil. The command's response picks the forward: a missing response,
 * fail flag, exception flag or CommandException stores an errorMessage and goes to error, and
 * anything else stores the response message as successMessage and goes to success.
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

/**
 * <p>
 * Description:更新质量问题
 * </p>
 * 
 */
public class UpdateQualityAction extends Action
{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// The session must hold a UserInfo under "userInfo"; its user ID is parsed as an int and
		// used as both close person and modify person.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		Date now=new Date();
		DateUtil du = new DateUtil();
		// One timestamp string is taken once and used for both close date and modify date, so the
		// two always match within one update.
		String timeNow = du.getTimeNow(now);
		int modifyPerson=Integer.parseInt(userInfo.getUserID());
		
		TranUtil tran=new TranUtil();
		
		HashMap<String,Object> hashMap=new HashMap<String,Object> ();
		//获得页面文本框的值
		String principalid=request.getParameter("principalid");
		String qualitytype=request.getParameter("qualitytype");
		String qualitystate=request.getParameter("qualitystate");
		String remark=request.getParameter("remark");

		String step=request.getParameter("step");
		String ranktype=request.getParameter("ranktype");
		String qualityid=request.getParameter("qualityid");
		String projectid=request.getParameter("projectid");

		QualityVO qualityVO=new QualityVO();	
		qualityVO.setRemark(remark);
		// ranktype, projectid and qualityid are parsed without a null check, so each must arrive
		// as an integer string.
		qualityVO.setRankType(Integer.parseInt((ranktype)));
		qualityVO.setStep(step);
		// qualitystate and qualitytype are set only when the parameter is present; otherwise those
		// fields of the value object are left untouched.
		if(qualitystate!=null)
			qualityVO.setQualitystate(Integer.parseInt(qualitystate));
		if(qualitytype!=null)
			qualityVO.setQualitytype(Integer.parseInt(qualitytype));
		qualityVO.setCloseperson(modifyPerson);
		qualityVO.setClosedate(timeNow);
		qualityVO.setModifydate(timeNow);
		qualityVO.setModifyPerson(modifyPerson);
		// An empty principalid leaves the principal unset, so a cleared principal field sends no
		// principal ID.
		if(principalid.length()>0)
		{
		qualityVO.setPrincipalid(Integer.parseInt(principalid));
		}
		qualityVO.setProjectId(Integer.parseInt(projectid));
		qualityVO.setQualityId(Integer.parseInt(qualityid));				
		
		hashMap.put("vo",qualityVO);

		hashMap.put("characList",ObjectCharac.getCharacListFromRequest(request,
				userInfo));
		try
		{
			CommandResponse commandResponse = tran.doProcess(hashMap,
					"updateQuality", "qualityService", userInfo);
			
			// The checks run in a fixed order (no response, fail flag, exception flag), and each
			// puts its own prefix before the response's RetMsg.
			if(commandResponse==null){
				request.setAttribute("errorMessage", "没有完成调用");

				return mapping.findForward("error");
			}
			if(commandResponse.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());

				return mapping.findForward("error");
			}
			if(commandResponse.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());

				return mapping.findForward("error");
			}
			commandResponse.getData();
			request.setAttribute("successMessage", commandResponse.getRetMsg());
			return mapping.findForward("success");
		}
		catch (CommandException e)
		{
			// The exception's own message is appended so the error page shows the command's
			// reason.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());

			return mapping.findForward("error");
		}
	}
}
