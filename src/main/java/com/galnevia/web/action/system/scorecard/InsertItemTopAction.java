/*
 * Adds a top-level score item under an existing group. The item name, the description and the
 * group's paraid go onto a ScoreCardVO, together with the current time and the user's id as
 * modifier. The VO is sent to the insertItemTop operation of scoreCardService, and the reply only
 * chooses between the success and error forwards.
 */
package com.galnevia.web.action.system.scorecard;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertItemTopAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
	
		// The session must hold userInfo with a numeric user id, because its getUserID value is
		// parsed at once. A missing userInfo or a non-numeric id throws before the service is
		// called.
		UserInfo userInfo =(UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil dUtil=new DateUtil();
		String nowDate=dUtil.getTimeNow(new java.util.Date());
		int userId=Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil = new TranUtil();
		
		String itemname=request.getParameter("itemname");
		String description=request.getParameter("description");
		String paraid=request.getParameter("paraid");
		
		Map commandMap = new HashMap();
		ScoreCardVO vo = new ScoreCardVO();
		vo.setItemName(itemname);
		// The item text goes to descriptionOfCard, whereas the group actions use description.
		vo.setDescriptionOfCard(description);
		// paraid must be an integer. A missing or non-numeric value throws NumberFormatException,
		// which the catch below does not cover.
		vo.setParaId(Integer.parseInt(paraid));
		vo.setModifypdate(nowDate);
		vo.setModifyPerson(userId);
		commandMap.put("vo", vo);
		 try {
			 CommandResponse cr = tranUtil.doProcess(commandMap, "insertItemTop", "scoreCardService", userInfo);
			 if ((cr == null)) {
		            request.setAttribute("errorMessage", "没有完成调用");
		            return mapping.findForward("error");
		        } else if (cr.getFailFlag()) {
		            request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
		            return mapping.findForward("error");
		        } else if (cr.getIsException()) {
		            request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
		            return mapping.findForward("error");
		        }else{
		        	cr.getData();
		        	return mapping.findForward("success");
		        } 
		 } catch (CommandException cx) {
		            request.setAttribute("errorMessage", "未知的错误信息!" + cx.getMessage());
		            return mapping.findForward("error");
		 }
	    }
}
