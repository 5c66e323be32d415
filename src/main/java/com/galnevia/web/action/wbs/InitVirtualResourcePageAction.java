/*
 * Prepares the virtual-resource page. It sends a fixed requirement id to the "initVirtualResource"
 * command of "resTeamService" through TranUtil. It then fills request attributes with the returned
 * trait list, every resource type from ResourceTypePara, and the incoming projectID. Any exception
 * is logged and, like a null, failed or exception response, leads to the "error" forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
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

public class InitVirtualResourcePageAction extends Action {

	/**
	 * One logger per instance, named after the runtime class.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());//日志记录

	public InitVirtualResourcePageAction(){

	}

	/**
	 * projectID is only echoed to the view; it is neither sent to the service nor set on TranUtil.
	 */
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil util=new TranUtil();
        String projectID=request.getParameter("projectID");
        HashMap map = null;
        //生成页面中需要map参数
        map=new HashMap();
        // Always "0", so the service receives no real requirement id from this page.
        map.put("requirementid", "0");

		try{

			CommandResponse rb = util.doProcess(map,"initVirtualResource","resTeamService",userInfo);

			if (rb == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (rb.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + rb.getRetMsg());
				return mapping.findForward("error");
			}

			if (rb.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + rb.getRetMsg());
				return mapping.findForward("error");
			}
			//专业列表
			request.setAttribute("traitList",(ArrayList)rb.getData().get("traitList"));
			request.setAttribute("resourceTypeID",((ResourceTypePara)ParameterManager.getInstance().getPara("ResourceTypePara")).getAllValue());
			request.setAttribute("projectID",projectID);

			return mapping.findForward("success");
		}catch(Exception e){
			log.error(e);
			request.setAttribute("errorMessage", "调用异常信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
