/*
 * Serves the project abstract page. It checks that the session holds a user with a numeric ID,
 * then asks the "projectAbstractService" service through TranUtil for the abstract of the project
 * named by the "projectId" request parameter. It places the returned abstract and summary objects
 * on the request and forwards to "toProjectAbstract". Any failure, whether reported in the command
 * response or thrown, sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.report.project;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.wbs.project.summary.vo.ProjectSummaryVO;
import com.galnevia.report.project.vo.ProjectAbstractVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectAbstractAction extends Action {
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//设置编码
		this.setCharSet(request);
		// Both variables read the same session attribute: userInfo is only used for the ID check,
		// and userInfoCmd is handed to the service call.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		UserInfo userInfoCmd = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil util = new TranUtil();
		HashMap<String,Object> condition = new HashMap<String,Object>();
		try{ 
		// The result is discarded. This only throws if no user is in session or the ID isn't
		// numeric, and that exception is turned into the "error" forward by the catch below.
		Integer.parseInt(userInfo.getUserID());
		    	// The request parameter is "projectId" but the service receives it under the key
		    	// "projectID"; a missing parameter is stored as null.
		    	condition.put("projectID", request.getParameter("projectId"));
				CommandResponse cmdResp = util
						.doProcess(condition,
								"getProjectAbstract",
								"projectAbstractService", userInfoCmd);
				if(isError(cmdResp, request)){
					return mapping.findForward("error"); 
				}else{
					// Both value objects are read from the service's data map by key; a missing
					// key just puts null on the request attribute.
					HashMap<String,Object> returnMap = cmdResp.getData();
					ProjectAbstractVO projectAbstractVO = (ProjectAbstractVO) returnMap.get("projectAbstractVO");
					request.setAttribute("projectAbstractVO", projectAbstractVO);
					ProjectSummaryVO projectSummaryVO = (ProjectSummaryVO) returnMap.get("projectSummaryVO");
					request.setAttribute("projectSummaryVO", projectSummaryVO);
				}
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		 
		
		return mapping.findForward("toProjectAbstract"); 
	}
	/**
	 * Must run before any parameter is read, because the servlet container decodes parameters with
	 * the encoding set at that moment; a failure is only printed and the default encoding stays.
	 */
	private void setCharSet(HttpServletRequest request) {
        try {
            request.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
	}
    
    //判断是否出错，若是则用request返回信息，并返回true,否则返回false
    private boolean isError (CommandResponse cmdResp, HttpServletRequest request) {
        boolean isError = false ;
        //没有完成调用
        if (isError == false && cmdResp == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            isError = true ;
        }
        //调用错误信息
        if (isError == false && cmdResp.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg()); 
            isError = true ;
        }
        //调用异常信息
        if (isError == false && cmdResp.getIsException()) {
            request.setAttribute("errorMessage","调用异常信息!" + cmdResp.getRetMsg());
            isError = true ;
        }
        return isError ;
    }
}
