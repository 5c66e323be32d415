/*
 * Handles an Ajax request that deletes by method template. The raw "methodtemplateid" parameter
 * goes into a map for the "delStage" command of "planService", called through TranUtil with the
 * session user. The result is printed as an AjaxRespVO, and null is returned so Struts does no
 * forward.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelStageAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil trantUtil = new TranUtil();
		HashMap map = new HashMap();
		PhaseVO  phaseVO= new PhaseVO();
		
		// The value is not parsed here, so a missing parameter is sent as null and any format rule
		// is left to the service.
		map.put("methodtemplateid", request.getParameter("methodtemplateid"));	
		PrintWriter out = null;
		try {
			
			out = response.getWriter();
			CommandResponse  rep = trantUtil.doProcess(map, "delStage", "planService",user);	
			// A null response, a fail flag, or an exception flag each print a failure result and
			// stop. Only a response that clears all three reaches success.
			if(null==rep){
				out.print(new AjaxRespVO(false,null,"没有完成调用").toString());
				return null;
			}
			if(rep.getFailFlag()){
				out.print(new AjaxRespVO(false,null,rep.getRetMsg()).toString());
				return null;
			}
			if(rep.getIsException()){	
				out.print(new AjaxRespVO(false,null,rep.getRetMsg()).toString());
				return null;		
			}
			rep.getData();
			out.print(new AjaxRespVO(true,null,"").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false,null,e.getMessage()).toString());
		}
		return null;
	}

}
