/*
 * Saves a whole project risk evaluation. The header figures go into a PjRiskEvaluateVO stamped
 * with the current time and the session user. Each numbered group of selectedInfo, description and
 * initdetailID parameters becomes one RiskTreeVO. The vo and the list are sent together to
 * updatePjRiskEvaluate of pjRiskEvaluateService, and on success the service's return message is
 * always set as successMessage before the success forward.
 */
package com.galnevia.web.action.wbs.pjRiskEvaluate;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.pjRiskEvaluate.vo.PjRiskEvaluateVO;
import com.galnevia.process.wbs.pjRiskEvaluate.vo.RiskTreeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePjRiskEvaluateAction extends Action {
	
	 public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		 UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		 TranUtil tu=new TranUtil();		 
		 // The current time text from DateUtil becomes the vo's modifyDate below.
		 String timeNow = DateUtil.getTimeNow(new Date());
		 
		 HashMap map=new HashMap();
		 PjRiskEvaluateVO vo = new PjRiskEvaluateVO();
		 
		 String planProfit = request.getParameter("planProfit");
		 String actualFee = request.getParameter("actualFee");
		 String startOrder = request.getParameter("startOrder");
		 String initRiskID = request.getParameter("initRiskID");
		 
		 // planProfit, actualFee and startOrder are optional and skipped when missing or empty;
		 // initRiskID is required and must be an integer.
		 if (planProfit != null && planProfit.length() > 0) vo.setPlanProfit(Float.parseFloat(planProfit));
		 if (actualFee != null && actualFee.length() > 0)  vo.setActualFee(Float.parseFloat(actualFee));
		 if (startOrder != null && startOrder.length() > 0) vo.setStartOrder(Integer.parseInt(startOrder));
		 vo.setInitRiskID(Integer.parseInt(initRiskID));
		 vo.setModifyDate(timeNow);
		 // userInfo must be in the session; without it this line throws NullPointerException.
		 vo.setModifyPerson(userInfo.getUserID());
		 
		 // 收集 selectedInfo-N / description-N / initdetailID-N 参数组
		 List riskTreeVOList = new ArrayList();
		 Enumeration enumer = request.getParameterNames(); 
		 while (enumer.hasMoreElements()) { 
			 String key = (String) enumer.nextElement(); 
			 // Each parameter whose name starts with selectedInfo opens a group keyed by the text
			 // after its first hyphen. For example, selectedInfo-7 pulls description-7 and
			 // initdetailID-7. The name needs that hyphen and initdetailID must be an integer, or
			 // an exception escapes execute.
			 if (key.startsWith("selectedInfo")) { 
				 String[] kk = key.split("-");
				 RiskTreeVO riskTreeVO = new RiskTreeVO();
				 String selectedInfo = request.getParameter(key);
				 String description = request.getParameter("description-" + kk[1]);
				 String initdetailID = request.getParameter("initdetailID-" + kk[1]);
				 riskTreeVO.setSelectedInfo(selectedInfo);
				 riskTreeVO.setDescription(description);
				 riskTreeVO.setInitdetailID(Integer.parseInt(initdetailID));
				 riskTreeVOList.add(riskTreeVO);
			 } 
		 }

		 map.put("vo", vo);
		 // With no selectedInfo parameters the list is sent empty rather than left out.
		 map.put("riskTreeVOList", riskTreeVOList);
		 try {
		 	CommandResponse cr = tu.doProcess(map,"updatePjRiskEvaluate","pjRiskEvaluateService", userInfo);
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
			request.setAttribute("successMessage",cr.getRetMsg());
	    	return mapping.findForward("success");
		 } catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error"); }
	 }
}
