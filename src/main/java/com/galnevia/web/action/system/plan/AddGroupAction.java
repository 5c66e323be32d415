/*
 * Handles an Ajax request that adds a group. It reads the name and description parameters into a
 * map and passes that map, with the session user, to the "addGroup" command of "planService"
 * through TranUtil. The outcome is printed straight to the response as an AjaxRespVO. Returning
 * null tells Struts not to forward, so the printed text is the whole reply.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddGroupAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		try
		{
			// This must run before the first getParameter call, or the parameters are decoded with
			// the container's default charset.
			request.setCharacterEncoding("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		UserInfo user=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil trantUtil = new TranUtil();
		String paraname = request.getParameter("paraname");
		String description = request.getParameter("description");
		// A missing description is sent as an empty string, so the service never sees null for it;
		// paraname is passed as given, null included.
		if(description==null) description = "";
		HashMap map = new HashMap();
		
		map.put("paraname", paraname);	
		map.put("description", description);	
		PrintWriter out = null;
		try {
			
			out = response.getWriter();
			CommandResponse  rep = trantUtil.doProcess(map, "addGroup", "planService",user);	
			// Three checks run in turn: no response, a fail flag, or an exception flag each print
			// a failure result with a message and stop. Only a response that clears all three
			// reaches the success result.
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
			// The returned data is read but not used; success carries no payload and an empty
			// message.
			rep.getData();
			out.print(new AjaxRespVO(true,null,"").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false,null,e.getMessage()).toString());
		}
		return null;
	}

}
