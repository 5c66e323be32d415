/*
 * Loads assessed-workload summary data for one project and passes it to a page. The project and
 * type ids come from request parameters, or from request attributes when there is no projectID
 * parameter, so an action that sets those attributes and forwards here can reuse it. The result
 * object is exposed as "vo" along with a display flag and a success message. The "fromtype"
 * parameter chooses which success view is used.
 */
package com.galnevia.web.action.wbs.assess;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.assess.vo.AssessSummaryVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAssessSummaryAction extends Action {
	/* (non-Java-doc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession h_session = request.getSession();
		UserInfo userInfo = (UserInfo) h_session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		//得到计划工作量的汇总信息
		String strprojectID = request.getParameter("projectID");
		String strTypeID = request.getParameter("typeID");
		String strFromType = request.getParameter("fromtype");
		// A missing fromtype is treated as "0", which leads to the plain "success" forward.
		if(strFromType == null)strFromType = "0";
		// When the attributes are used, typeID is also taken from them, even if a typeID parameter
		// was sent.
		if(strprojectID == null){
		     strprojectID = (String) request.getAttribute("projectID");
		     strTypeID = (String) request.getAttribute("typeID");
		}
		HashMap theData = new HashMap();
		theData.put("projectID",strprojectID);
		theData.put("typeID",strTypeID);
		theData.put("fromtype", strFromType);
		
		try {
		     // A missing or non-numeric projectID makes parseInt throw NumberFormatException
		     // before the service is called; the handler below shows it as an error.
		     tranUtil.setProjectId(Integer.parseInt(strprojectID));
		     CommandResponse theResponse = tranUtil.doProcess(theData,
		                                                      "getAssessSummary",
		                                                      "assessSummaryService",
		                                                      userInfo);
		     if (theResponse == null) {
		         request.setAttribute("errorMessage", "没有完成调用");
		         return mapping.findForward("error");
		     }

		     if (theResponse.getFailFlag()) {
		         request.setAttribute("errorMessage",
		                              "调用错误信息!" + theResponse.getRetMsg());
		         return mapping.findForward("error");
		     }

		     if (theResponse.getIsException()) {
		         request.setAttribute("errorMessage",
		               "调用异常信息!" + theResponse.getRetMsg());
		         return mapping.findForward("error");
		      }
		    HashMap returnMap = null;
		    returnMap = theResponse.getData();
		    request.setAttribute("vo",(AssessSummaryVO)returnMap.get("vo"));
		    // An existing successMessage attribute, such as one set by an earlier action, or a
		    // "message" parameter keeps the service's return text from replacing it.
		    if((request.getAttribute("successMessage") == null)&&(request.getParameter("message") == null))request.setAttribute("successMessage", theResponse.getRetMsg());
			// The flag is stored as its decimal string, e.g. 2 becomes "2".
			if(theResponse.getDisplayFlag()!=0){
			     request.setAttribute("displayFlag", String.valueOf(theResponse.getDisplayFlag()));
				}else{
					request.setAttribute("displayFlag", String.valueOf(theResponse.getDisplayFlag()));
				}
	        // Only fromtype "1" selects "successupdate"; any other value, e.g. "0" or "2", selects
	        // "success".
	        if(strFromType.equals("1"))
			          return mapping.findForward("successupdate");
			    else
			          return mapping.findForward("success");
		}catch (NumberFormatException e) {
		     request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
		     return mapping.findForward("error");
		}catch (CommandException e) {
		     request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
		     return mapping.findForward("error");
		} 
	}
}
