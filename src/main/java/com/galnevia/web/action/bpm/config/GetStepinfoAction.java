/*
 * Loads the base info for a flow step, named by the shapeid, flowid and shapetype parameters, by
 * running the "getflowstepinfo" command of "workFlowInfoService2" through TranUtil for the session
 * user. On an error path it stores an errorMessage attribute and also prints text straight into
 * the response body, which is first set to GBK-encoded HTML. It then returns the mapping's forward
 * for an empty name. On success the step info, a check flag and the displayflag parameter become
 * request attributes for the "success" view.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.bpm.config.vo.WStepBaseInfo;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetStepinfoAction extends Action {
	public  ActionForward execute (ActionMapping iMapping,
			ActionForm iActionForm,
			HttpServletRequest iRequest,
			HttpServletResponse iResponse)
	{
		
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		// The content type is set before any getWriter call, so the GBK charset applies to the
		// error text written below.
		iResponse.setContentType("text/html;charset=gbk");
		
		TranUtil tool=new TranUtil();
		HashMap oCondition=new HashMap();
		oCondition.put("shapeid", iRequest.getParameter("shapeid"));
		oCondition.put("flowid", iRequest.getParameter("flowid"));
		oCondition.put("shapetype", iRequest.getParameter("shapetype"));
		try {
			
			CommandResponse iResponse_cmd=null;
		
				iResponse_cmd=tool.doProcess(oCondition, "getflowstepinfo", "workFlowInfoService2", userInfo);
			
			
			
			
			if(iResponse_cmd==null)
			{
				iRequest.setAttribute("errorMessage", "没有完成调用");
				iResponse.getWriter().println("没有完成调用");
				return iMapping.findForward("");
			}
			if(iResponse_cmd.getFailFlag())
			{
				iRequest.setAttribute("errorMessage", "调用错误信息!"+iResponse_cmd.getRetMsg());
				iResponse.getWriter().println(iResponse_cmd.getRetMsg());
				return iMapping.findForward("");
			}
			
				
			if(iResponse_cmd.getIsException())
			{
				iRequest.setAttribute("errorMessage", "调用异常信息!"+iResponse_cmd.getRetMsg());
				iResponse.getWriter().println(iResponse_cmd.getRetMsg());
				return iMapping.findForward("");
			}	
			HashMap result= iResponse_cmd.getData();
			
			
		
			WStepBaseInfo wstepbaseinfo=new WStepBaseInfo();
			// The result's "check" string decides the check value the view gets: "1" stays "1",
			// and any other value becomes "2". Both branches store the same step info and display
			// flag.
			String check= (String)result.get("check");
			
			if(check.equals("1"))
			{ 
				wstepbaseinfo=(WStepBaseInfo) result.get("wstepbaseInfo");
				iRequest.setAttribute("check", "1");
				iRequest.setAttribute("displayflag", iRequest.getParameter("displayflag"));
				iRequest.setAttribute("wstepbaseinfo", wstepbaseinfo);
				
				
			}
			else
			{
				wstepbaseinfo=(WStepBaseInfo) result.get("wstepbaseInfo");
				iRequest.setAttribute("check", "2");
				iRequest.setAttribute("displayflag", iRequest.getParameter("displayflag"));
				iRequest.setAttribute("wstepbaseinfo", wstepbaseinfo);
				
				
			}
			
			return iMapping.findForward("success");
		}
		catch (CommandException e1) {
			iRequest.setAttribute("errorMessage", "未知的错误信息!"+e1.getMessage());
			try { iResponse.getWriter().println("未知的错误信息!"+e1.getMessage()); } catch (IOException e2) { }
			return iMapping.findForward("");
		}
		catch (Exception e1) {
			iRequest.setAttribute("errorMessage", "未知的错误信息!"+e1.getMessage());
			try { iResponse.getWriter().println("未知的错误信息!"+e1.getMessage()); } catch (IOException e2) { }
			return iMapping.findForward("");
	}
	}
}
