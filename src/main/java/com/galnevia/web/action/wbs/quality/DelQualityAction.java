/*
 * Deletes the quality records selected on a project page. The checked radiobutton values are
 * joined into a comma-separated ID string. That string is sent to the qualityService command
 * delQuality through TranUtil, together with a QualityVO that carries the project ID, the current
 * time and the current user as modifier. On success the command's return message becomes
 * successMessage; every failure path sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.wbs.quality;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class DelQualityAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		// The modification time is formatted by DateUtil.getTimeNow and stored on the VO together
		// with the numeric user ID parsed from the session user.
		DateUtil date=new DateUtil();
		Date currentTime = new Date();
		String timenow=date.getTimeNow(currentTime);
		int userID=Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil=new TranUtil();
		HashMap parameters=new HashMap();

		String projectid=request.getParameter("projectid");
		String[] id=request.getParameterValues("radiobutton");

		QualityVO qualityVo=new QualityVO();
		qualityVo.setProjectId(Integer.parseInt(projectid));
		qualityVo.setModifydate(timenow);
		qualityVo.setModifyPerson(userID);
		String qualityid="";
		// For selected values 4, 7 and 9 the loop yields "4,7,9"; when nothing is selected
		// qualityid stays empty and is still sent.
		if(id!=null){
			for(int i=0;i<id.length;i++){
				if(i==0){
					qualityid=qualityid+id[i];
				}else{
					qualityid=qualityid+","+id[i];
				}
			}
		}

		parameters.put("vo", qualityVo);
		parameters.put("qualityid", qualityid);

		try {
			CommandResponse comresponse=tranUtil.doProcess(parameters,"delQuality","qualityService",userInfo);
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
				request.setAttribute("successMessage", comresponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
