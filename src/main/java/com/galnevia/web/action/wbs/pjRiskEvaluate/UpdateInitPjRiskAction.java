/*
 * Saves the basic figures of one initial project risk record. Plan profit, actual fee, start order
 * and initRiskID are copied from the request into a PjRiskEvaluateVO and sent to updatePjRiskItem
 * of pjRiskEvaluateService. Only the outcome of the call decides between the success and error
 * forwards.
 */
package com.galnevia.web.action.wbs.pjRiskEvaluate;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.pjRiskEvaluate.vo.PjRiskEvaluateVO;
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

public class UpdateInitPjRiskAction extends Action {
	
	 public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		 UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		 TranUtil tu=new TranUtil();		 
		 new DateUtil();		
		 DateUtil.getTimeNow(new Date());
		 
		 HashMap map=new HashMap();
		 PjRiskEvaluateVO vo = new PjRiskEvaluateVO();
		 
		 String planProfit = request.getParameter("planProfit");
		 String actualFee = request.getParameter("actualFee");
		 String startOrder = request.getParameter("startOrder");
		 String initRiskID = request.getParameter("initRiskID");

		 // Profit and fee are optional: a missing or empty value leaves the vo field at its
		 // starting value, while a value such as "1.5" parses to 1.5f.
		 if (planProfit != null && planProfit.length() > 0) vo.setPlanProfit(Float.parseFloat(planProfit));
		 if (actualFee != null && actualFee.length() > 0) vo.setActualFee(Float.parseFloat(actualFee));
		 // startOrder and initRiskID are required integers; a missing or non-numeric one throws
		 // NumberFormatException before the service is called.
		 vo.setStartOrder(Integer.parseInt(startOrder));
		 vo.setInitRiskID(Integer.parseInt(initRiskID));

		 map.put("vo", vo);
		 try {
		 	CommandResponse cr = tu.doProcess(map,"updatePjRiskItem","pjRiskEvaluateService", userInfo);
	    	if(cr == null) {
	    		request.setAttribute("errorMessage","没有完成调用");
    			return mapping.findForward("error");
	    	}
	    	if(cr.getFailFlag()) {
    			request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
		    	return mapping.findForward("error");
    		}
	    	if(cr.getIsException()) {
    			request.setAttribute("errorMessage","调用异常信息!"+cr.getRetMsg());
		    	return mapping.findForward("error");
    		}
	    	cr.getData();
	    	return mapping.findForward("success");
		 } catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error"); }
	 }
}
