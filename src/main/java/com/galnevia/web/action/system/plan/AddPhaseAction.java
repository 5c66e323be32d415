/*
 * Handles an Ajax request that creates a plan template under a group. It builds a PlanVO from the
 * request parameters plus the current time and the session user, and hands it to the "addPhase"
 * command of "planService" via TranUtil. The outcome is printed to the response as an AjaxRespVO,
 * with the same three-way failure checks as the other Ajax actions here. Returning null means
 * Struts does no forward.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.plan.vo.PlanVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddPhaseAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		try
		{
			// This is set before any parameter is read, so the parameters decode as UTF-8.
			request.setCharacterEncoding("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil trantUtil = new TranUtil();
		DateUtil dateUtil  = new DateUtil();
		// The timestamp becomes the modify date; its text format comes from DateUtil.getTimeNow.
		String now = dateUtil.getTimeNow(new Date());
		// The session user's ID is held as text and is parsed to the int that the VO expects.
		int user_id=Integer.parseInt(user.getUserID());

		String templatename = request.getParameter("templatename");
		String description = request.getParameter("description");		
		String groupid = request.getParameter("groupid");
		
		HashMap map = new HashMap();
		PlanVO  planVO= new PlanVO();
	    /*定义VO*/
		planVO.setTemplateName(templatename);
		// The groupid parameter becomes the template's para ID, which ties the new template to its
		// group. It must be numeric text, or Integer.parseInt throws.
		planVO.setParaId(Integer.parseInt(groupid));
		planVO.setModifyDate(now);
		planVO.setModifyPerson(user_id);
		planVO.setDescription(description);
		
		// The service reads the whole VO from the single "vo" key.
		map.put("vo", planVO);	
		PrintWriter out = null;
		try {
			
			out = response.getWriter();
			CommandResponse  rep = trantUtil.doProcess(map, "addPhase", "planService",user);	
			// A null response, a fail flag, or an exception flag each print a failure result and
			// return. Only a response that clears all three reaches success.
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
