/*
 * Saves the owners of a phase tree node by passing the phaseid and useridstr request parameters
 * unchanged to the savephasetreeowner command of phaseTreeViewService. On success it returns null,
 * and no forward follows. Each failure instead sets errorMessage from a SystemConfig message key
 * plus any service message, and returns the "error" forward.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
   * Description: This class(SavePhaseTreeownerAction)
   */

  public class SavePhaseTreeownerAction extends Action {

	  private ILogger log = LoggerManager.getInstance().create(
				this.getClass().getName());

	/** 
	 * This method<br>
	 * @param mapping
	 * @param form
	 * @param request
	 * @param reponse
	 * 
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
		  HttpServletRequest request, HttpServletResponse reponse){
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		TranUtil tranUtil = new TranUtil();
		HashMap hmin = new HashMap();
		
		try{

		String phaseid = request.getParameter("phaseid");
		String useridstr = request.getParameter("useridstr");

		hmin.put("phaseid", phaseid);
		hmin.put("useridstr", useridstr);
		// Both parameters go to the service as raw strings, which may be null.
		CommandResponse commandResponse = tranUtil.doProcess(hmin, "savephasetreeowner", "phaseTreeViewService", userInfo); //$NON-NLS-1$
         // The three failure checks run in order and differ only in the message key, so a response
         // with both flags set reports the fail flag.
         if(commandResponse == null){
          request.setAttribute("errorMessage", SystemConfig.getMsg("meiyouwanchengdiaoyong"));
          return mapping.findForward("error");
         }
         if(commandResponse.getFailFlag()){
          request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongcuowuxinxi")
            + commandResponse.getRetMsg());
          return mapping.findForward("error");
         }
         if(commandResponse.getIsException()){
          request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongyichangxinxi")
            + commandResponse.getRetMsg());
          return mapping.findForward("error");
         }
         //保存成功直接退出
         return null;
		
		}catch(Exception e){
			 // An exception is printed, then reported through errorMessage and the "error" forward.
			 e.printStackTrace();
			 request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongyichangxinxi")
			   + e.getMessage());
			 return mapping.findForward("error");
		}

  }
}
