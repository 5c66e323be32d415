/*
 * Shows details of a virtual resource request and its characteristics. The requirement id is cut
 * out of the info parameter and the project id is resolved from the request. Both are sent as Long
 * values in a getvirtualresinfo call to projectResourceService, and the returned request record
 * and characteristic list are placed on the request. Exceptions inside the try block are logged
 * and lead to the error forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @describe 查看虚拟资源
 *
 */
public class QueryVirtualResourceAction extends Action
{
    
    
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo)session
                .getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
    	// info is read and split before the try block, so a missing info parameter throws
    	// NullPointerException out of execute instead of reaching the error forward.
    	String workFlowID = request.getParameter("info").trim();
    	String[] strTemp = workFlowID.split(";");
    	
        HashMap para = new HashMap();
        try
        {

            // The requirement id is the first ";"-separated field with its first five characters
            // dropped, so field "abcde17" gives "17". A field shorter than five characters throws
            // StringIndexOutOfBoundsException, which is caught below.
            String requirementid = strTemp[0].substring(5, strTemp[0].length());
        	// projectID falls back to a request attribute when no parameter is given; the trim
        	// below fails if neither is present.
        	String projectID = request.getParameter("projectID");
            if (projectID == null)
                projectID = (String) request.getAttribute("projectID");
            
            
            para.put("projectID", new Long(projectID.trim()));
            para.put("requirementid", new Long(requirementid.trim()));
            
            CommandResponse commandResponse = tranUtil.doProcess(para, "getvirtualresinfo", "projectResourceService", userInfo);
            if (commandResponse == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (commandResponse.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            
            ProjectResRequestVO info = (ProjectResRequestVO) commandResponse.getData().get("info");
            ArrayList charac = (ArrayList) commandResponse.getData().get("charac");
            request.setAttribute("info", info);
            request.setAttribute("charac", charac);
            request.setAttribute("projectID", projectID);
            // An existing shuaxin attribute is replaced with "shua"; when no earlier action set
            // one, none is added.
            if(request.getAttribute("shuaxin")!=null)
        	request.setAttribute("shuaxin", "shua");
        }
        catch (Exception e)
        {
            this.log.error(e.getMessage());
            
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
