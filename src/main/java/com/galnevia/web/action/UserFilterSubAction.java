/*
 * Struts action for sub-filters of user filters. It calls userFilterService with the operation
 * named by the method parameter, gathers checked filter IDs only for methods starting with sub,
 * and lets UserSort add sorting input to the call. On success it puts the userpanel and
 * userFiltersSub data on the request. It then forwards by the method name, which the response may
 * replace.
 */
package com.galnevia.web.action;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.UserSort;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserFilterSubAction extends  Action  {
	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String objectType = request.getParameter("objecttype");
		String method = request.getParameter("method");

		HashMap param = new HashMap();
		param.put("objecttype", objectType);		
		request.setAttribute("objecttype", objectType);
		
		// goto methods forward directly, with no service call and no sorting or userid entries.
		if (method.startsWith("goto")) {
			return mapping.findForward(method);
		}
		
		// The checked filterid values go as a list; with nothing checked, an empty list is sent.
		if (method.startsWith("sub")) {
			String[] chks = request.getParameterValues("filterid");
			ArrayList ids = new ArrayList();
			for (int n = 0; chks != null && n < chks.length; n++) {
				ids.add(chks[n]);
			}
			param.put("ids", ids);
		}
		
		UserSort userSort = new UserSort();
		// UserSort reads sorting input from the request into param, with -100 passed in, before
		// userid is added.
		userSort.request4Sort(request,param,"-100");		
		param.put("userid",userInfo.getUserID());

		try {	        		        
			CommandResponse response1 = tranUtil.doProcess(param,method,"userFilterService",userInfo);
			// Checks run in order, null response first, so getFailFlag and getIsException are
			// never called on null.
			if(response1==null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			else if(response1.getFailFlag()==true){
				request.setAttribute("errorMessage","调用错误信息!"+response1.getRetMsg());
				return mapping.findForward("error");
			}
			else if(response1.getIsException()==true){
				request.setAttribute("errorMessage","调用异常信息!"+response1.getRetMsg());
				return mapping.findForward("error");
			}
			else{
				// A method named in the response data overrides the requested one and becomes the
				// forward name.
				if (response1.getData().get("method") !=null){
					method = (String)response1.getData().get("method");		        
				}  
				// The userpanel entry is cast to Userpanel; if the key is missing, the attribute
				// is null.
				request.setAttribute("userpanel",(Userpanel)response1.getData().get("userpanel"));
				request.setAttribute("userFiltersSub",(List)response1.getData().get("userFiltersSub"));
				request.setAttribute("objectType",objectType);	 									  
				return mapping.findForward(method);
			}								    	        
		} catch (CommandException e) {
		    request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
    }

}
