/*
 * Reads eight numeric settings, indicator1 to indicator8, into one SysIndicatorVO and submits it
 * under the key "vo" to the indicatorConfigService "updateSysIndicator" command through TranUtil.
 * The service response selects the "error" or "success" forward and places the matching message on
 * the request.
 */
package com.galnevia.web.action.system.indicator;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.vo.SysIndicatorVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateSysIndicatorAction extends Action{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  {
		// The session's UserInfo is handed straight to TranUtil. No user ID is added to the
		// parameter map here.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute ("userInfo");
        TranUtil tranUtil=new TranUtil();
        SysIndicatorVO sysIndicatorVO=new SysIndicatorVO();
        String indicator1=request.getParameter("indicator1");
        String indicator2=request.getParameter("indicator2");
        String indicator3=request.getParameter("indicator3");
        String indicator4=request.getParameter("indicator4");
        String indicator5=request.getParameter("indicator5");
        String indicator6=request.getParameter("indicator6");
        String indicator7=request.getParameter("indicator7");
        String indicator8=request.getParameter("indicator8");
        // An absent indicator parameter counts as 0, so the VO always carries all eight values.
        if(indicator1==null) indicator1="0";
    	if(indicator2==null) indicator2="0";
        if(indicator3==null) indicator3="0";
    	if(indicator4==null) indicator4="0";
        if(indicator5==null) indicator5="0";
    	if(indicator6==null) indicator6="0";
        if(indicator7==null) indicator7="0";
    	if(indicator8==null) indicator8="0";
    	// Each value is parsed as an int before the service call, so the VO holds numbers rather
    	// than the raw request strings.
    	sysIndicatorVO.setIndicator1(Integer.parseInt(indicator1));
    	sysIndicatorVO.setIndicator2(Integer.parseInt(indicator2));
    	sysIndicatorVO.setIndicator3(Integer.parseInt(indicator3));
    	sysIndicatorVO.setIndicator4(Integer.parseInt(indicator4));
    	sysIndicatorVO.setIndicator5(Integer.parseInt(indicator5));
    	sysIndicatorVO.setIndicator6(Integer.parseInt(indicator6));
    	sysIndicatorVO.setIndicator7(Integer.parseInt(indicator7));
    	sysIndicatorVO.setIndicator8(Integer.parseInt(indicator8));
  
        HashMap params=new HashMap();
        // "vo" is the only key in the map, so the service receives the eight settings and nothing
        // else from the request.
        params.put("vo", sysIndicatorVO);

        try {
        	CommandResponse commandResponse=tranUtil.doProcess(params, "updateSysIndicator", "indicatorConfigService", userInfo);
            // A null response, the fail flag and the exception flag are checked in that order, and
            // each ends at "error" with its own message prefix.
            if (commandResponse == null) {
                request.setAttribute ("errorMessage", "没有完成调用");
                return mapping.findForward ("error");
            }
            if (commandResponse.getFailFlag ()) {
                request.setAttribute ("errorMessage", "调用错误信息!" + commandResponse.getRetMsg ());
                return mapping.findForward ("error");
            }
            if (commandResponse.getIsException ()) {
                request.setAttribute ("errorMessage", "调用异常信息!" + commandResponse.getRetMsg ());
                return mapping.findForward ("error");
            }
            // A successMessage already set on the request is kept in preference to the service's
            // return message.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null?request.getAttribute("successMessage") : commandResponse.getRetMsg ());
            return mapping.findForward ("success");            
        }  catch (Exception e) {
            request.setAttribute ("errorMessage", "未知的错误信息!" + e.getMessage ());
            return mapping.findForward ("error");
        }
	}
}
