/*
 * Fetches a user's skill characteristics and forwards them to the "success" view, along with the
 * user id, a display flag and a success message. The user id comes from the request parameter or
 * from a request attribute already set earlier in the same request. A readFlag of "ccc" switches
 * the call to the self-service variant of the user-management service. Error cases forward to
 * "error" with an errorMessage.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class getUserSkillCharacAction extends Action {
	@Override
	public ActionForward execute(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response
	) {
		
		TranUtil tranUtil = new TranUtil();
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		String userID = request.getParameter("userID");
		// When the parameter is absent, the id falls back to a request attribute of the same name.
		// If neither is present, toString throws NullPointerException.
		if (userID == null){
			userID = request.getAttribute("userID").toString();
		}
		String readFlag = request.getParameter("readFlag");
		String serviceName = "userManageService";
		
		// Only the exact value "ccc" selects the self-service service name. Any other value, or
		// none, keeps "userManageService".
		if(readFlag!=null&&readFlag.equals("ccc")){
			serviceName = "myselfuserManageService";
		}
		
		HashMap map = new HashMap();
		map.put("userID", userID);
		try{
			CommandResponse response2 = null;
			String commandID = "getUserSkillCharac";
			response2 = tranUtil.doProcess(map, commandID,serviceName,userInfo);
			
			if (response2 == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if (response2.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+response2.getRetMsg());
				return mapping.findForward("error");
			}
			if  (response2.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+response2.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap retMap = response2.getData();
			List skillCharacList = (List)retMap.get("skillCharacList");
			
			request.setAttribute("skillCharacList", skillCharacList);
			// userID is written back as an attribute so the view has it whichever source supplied
			// it.
			request.setAttribute("userID", userID);
			request.setAttribute("displayFlag", String.valueOf(response2.getDisplayFlag()));
			// An existing successMessage attribute wins over the service's return message, so a
			// message set earlier in the same request is not overwritten.
			request.setAttribute("successMessage", request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):response2.getRetMsg());
			
			return mapping.findForward("success");
		}
		catch (CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");

		}
		
	}
}
