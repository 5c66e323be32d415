/*
 * Collects every request parameter named sort_X_Y into a SysIndexVO with sorttype X, indextype Y
 * and the parameter's value as source. The list is then sent, with objecttype, projecttype and the
 * user ID, to the indicatorConfigService "updateSysIndex" command through TranUtil. The service
 * response picks the "error" or "success" forward. On success, objecttype and projecttype are put
 * back on the request for the view.
 */
package com.galnevia.web.action.system.indicator;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.vo.SysIndexVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateSysIndexAction extends Action{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute ("userInfo");
        TranUtil tranUtil=new TranUtil();
        List indexList=new ArrayList();
        String objecttype=request.getParameter("objecttype");
        String projecttype=request.getParameter("projecttype");
        // Without projecttype, the value "-1" is sent to the service and echoed back.
        if(projecttype==null)
       	    projecttype="-1";
        Enumeration enumeration=request.getParameterNames();
        while(enumeration.hasMoreElements())
        {
        	String obj=(String)enumeration.nextElement();
        	String objs[]=obj.split("_");
        	// Only names whose first underscore-separated part is "sort" are used. For example,
        	// sort_3_7=2 yields sorttype 3, indextype 7 and source 2.
        	if(objs[0].equals("sort"))
        	{//表示属性参数
        		SysIndexVO sysIndexVO=new SysIndexVO();
        		String valuestr=request.getParameter(obj);
        		sysIndexVO.setSorttype(Integer.parseInt(objs[1]));
        		sysIndexVO.setIndextype(Integer.parseInt(objs[2]));
        		sysIndexVO.setSource(Integer.parseInt(valuestr));
        		// List order follows the order in which the container enumerates parameters.
        		indexList.add(sysIndexVO);
        	}
        }
        HashMap params=new HashMap();
        params.put("indexlist", indexList);
        params.put("objecttype", objecttype);
        params.put("projecttype", projecttype);
        params.put("userID", userInfo.getUserID());

        try {
        	CommandResponse commandResponse=tranUtil.doProcess(params, "updateSysIndex", "indicatorConfigService", userInfo);
            // A null response, the fail flag and the exception flag are checked in that order, and
            // each leads to "error" with its own message prefix.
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
            // A successMessage already on the request takes priority over the service's return
            // message.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null?request.getAttribute("successMessage") : commandResponse.getRetMsg ());
            request.setAttribute("objecttype", objecttype);
            request.setAttribute("projecttype", projecttype);//设置要显示的
            return mapping.findForward ("success");            
        }  catch (Exception e) {
            // Any exception from the service call or the forward lookup ends at "error", with the
            // exception message appended.
            request.setAttribute ("errorMessage", "未知的错误信息!" + e.getMessage ());
            return mapping.findForward ("error");
        }
	}
}
