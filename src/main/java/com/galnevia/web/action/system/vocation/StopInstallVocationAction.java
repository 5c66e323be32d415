/*
 * Struts action that passes the id parameter to vocationService getStopInstallVocation. It answers
 * with a one-character plain-text code and no forward.
 */
package com.galnevia.web.action.system.vocation;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StopInstallVocationAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	    HttpSession session=request.getSession();
        TranUtil util=new TranUtil();
        UserInfo user = (UserInfo)session.getAttribute("userInfo");
        String id=request.getParameter("id");
        HashMap messageMap = new HashMap();
        messageMap.put("id",id);
        try{        	
        	CommandResponse response1 = util.doProcess(messageMap, "getStopInstallVocation","vocationService", user);
   			// The flag is read before the error check, so the service data needs a flag entry for
   			// either outcome.
   			String flag=response1.getData().get("flag").toString();
   			// Reply codes: 2 for a service error, 0 when the flag is 0, and 1 for any other flag
   			// value.
   			if (VocationUtils.isError(response1, request)){			
		   	    response.getWriter().print("2");
			}
			else{ 
				response1.getData(); 
				PrintWriter out = response.getWriter();
					if("0".equals(flag)){
						out.print("0");
					}else{
						out.print("1");
					}
			}
        }catch (Exception e) {
        	e.printStackTrace();
		}
		return null;
	}
	
}
