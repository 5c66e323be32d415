/*
 * Generic Struts action that passes all request parameters to entityListService, using the sdo
 * parameter as the operation name. When isForwardJsp is "true", the response data become request
 * attributes and the request forwards to the mapping named by sdo. Otherwise the service's jsonStr
 * is written straight to the response. A missing or failed response and any thrown exception all
 * set errorMessage and go to the error forward.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EntityListAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		UserInfo uInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		String entityConfigID = request.getParameter("objectID");
		String isForwardJsp = request.getParameter("isForwardJsp");
		try {
			CommandResponse resp = null;
			
			if("true".equals(isForwardJsp)){
				resp = tu.doProcess(getServiceMap(request), request.getParameter("sdo"), "entityListService", uInfo);
				if (this.isError(resp, request)){
		            return mapping.findForward("error");
				}else{					
			        this.setRequestAttribute(request, resp.getData());
			        return mapping.findForward(request.getParameter("sdo"));
				}
			}else{
				
				resp = tu.doProcess(getServiceMap(request), request.getParameter("sdo"), "entityListService", uInfo);
				if (this.isError(resp, request)){
		            return mapping.findForward("error");
				}else{			        
		            this.setRequestAttribute(request, resp.getData());
		            this.writerJson(resp, response);
		            return null;
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	protected void writerJson(CommandResponse resp, HttpServletResponse response){
        String info = null;
        // jsonStr must be set by the service. Newlines and carriage returns are stripped so the
        // reply is a single line, and then the writer is closed.
        info = (String) resp.getData().get("jsonStr");
        try {
			response.getWriter().write(info.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Checks a null response, then the fail flag, then the exception flag, and the first match
	 * sets errorMessage and returns true. Each later check runs only while tag is still false,
	 * which keeps a null resp from being dereferenced.
	 */
	protected boolean isError(CommandResponse resp, HttpServletRequest request)
	{
        boolean tag = false;

        if (tag == false)
        {
            if (resp == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                tag = true;
            }
        }

        if (tag == false)
        {
            if (resp.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
                tag = true;
            }
        }

        if (tag == false)
        {
            if (resp.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
                tag = true;
            }
        }
        return tag;
	}
    protected HashMap getServiceMap(HttpServletRequest request)
    {
        // Only the first value of each parameter is copied, so a repeated parameter loses its
        // later values.
        HashMap params = new HashMap();
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements())
        {
            String element = (String)e.nextElement();
            params.put(element, request.getParameter(element));
        }
        return params;
    }
    /**
     * Sets the values in the map into the request attribute. 
     * 
     * @param request
     * @param map
     */
    protected void setRequestAttribute(HttpServletRequest request, HashMap map)
    {
        // Keys are cast to String, so the map passed in must use string keys.
        Set keys = map.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();) 
        {
            String key = (String) it.next();
            request.setAttribute(key, map.get(key));    
        }
    }
}
