/*
 * Saves the principals assigned to one object, given by objectid and objecttype, through the
 * "saveDmdwp" command of "changeService". Each parameter named "principalid_<type>" with a
 * positive numeric value becomes a String[] of type, principal id and a fix flag, which is "1"
 * when a "fixflag_<type>" parameter is present and "0" otherwise. The response is checked for
 * null, fail and exception flags in that order, each leading to "error".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveDmdwpAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
    	UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String objectid = request.getParameter("objectid");
		String objecttype = request.getParameter("objecttype");
		
		List principallist = new ArrayList();
		
		Map map = request.getParameterMap();
		
		// The list follows the iteration order of the parameter map.
		Set<Map.Entry<String, String[]>> set = map.entrySet();   
        for (Map.Entry<String, String[]> entry : set) {   
        	String field = entry.getKey();
            if(field.startsWith("principalid_")) {
            	// "principalid_12" gives the type "12"; the pattern has no special regex
            	// characters, so it matches literally.
            	String objtype = field.replaceAll("principalid_", "");
            	// Only the first value is used when a field is sent more than once.
            	String principalid = entry.getValue()[0];
            	// NumberUtils.toInt returns 0 for text that is not a number, so "abc", "0" and
            	// "-3" are all skipped.
            	if(principalid!=null && NumberUtils.toInt(principalid)>0) {
            		String fixflag = "0";
            		// Only presence counts: "fixflag_12=0" still gives fix flag "1".
            		if(request.getParameter("fixflag_"+objtype)!=null) {
            			fixflag = "1";
            		}
            		principallist.add(new String[] {objtype,principalid,fixflag});
            	}
            }
        } 
      
         HashMap args = new HashMap();
		args.put("objectid",objectid);
		args.put("objecttype",objecttype);
		// The list may be empty when no field qualifies, and it is still sent.
		args.put("list", principallist);
		
		try {
			CommandResponse resp = tranUtil.doProcess(args, "saveDmdwp", "changeService",userinfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if (resp.getFailFlag()) {// 失败
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			if (resp.getIsException()) {// 异常
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			resp.getData();
			request.setAttribute("successMessage", resp.getRetMsg());
			request.setAttribute("success","success");
			
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
		
	}

}
