/*
 * Chooses which form page to forward to from two request parameters, without calling any service.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PreviewFormAction extends Action
{

    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
    {
    	HttpSession session = httpservletrequest.getSession();
    	TranUtil tran = new TranUtil();
    	UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    	
		String nodevalue = httpservletrequest.getParameter("objectID");
		String formName = httpservletrequest.getParameter("formName");
		// The formName test runs first, so searchform or findform wins over any objectID: formName
		// findform with objectID 22 still goes to searchForm.
		if(("searchform").equals(formName)||("findform").equals(formName)){
			return actionmapping.findForward("searchForm");
		}
		else if("21".equals(nodevalue)||"22".equals(nodevalue)||"23".equals(nodevalue)||"24".equals(nodevalue)){
			return actionmapping.findForward("formForGcjh");
		}
		else{
			return actionmapping.findForward("normalForm");
		}
    }
}
