/*
 * Serves the plan tree in three modes chosen by the "sdo" parameter. "pjTreePage" runs the
 * "checkACL" command and forwards to the page view with displayFlag set. "pjTreeData" runs
 * "getFirstTreeAsJson" and writes an AjaxRespVO holding the JSON array and record count directly
 * to the response. Any other value runs "getFirstTree" through TranUtil, stores the XML string and
 * displayFlag as request attributes, and forwards to "sucess". In both forwarding modes, failures
 * set errorMessage and forward to "error"; the JSON mode instead writes a failure AjaxRespVO.
 */
package com.galnevia.web.action.system.plan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FirstTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		//标记,新的页面传过来的参数
		String sdo = request.getParameter("sdo");
		// Null becomes "" so the equals checks below fail cleanly and control falls through to the
		// default XML mode.
		if(null==sdo)sdo="";
		
		// The loop body runs once, and each matching branch returns, so an unmatched sdo continues
		// past it.
		for (int i = 0; i < 1 ; i++) {
			if ("pjTreePage".equals(sdo)) {
				return pjTreePage(mapping,form,request,response); 
			}
			if ("pjTreeData".equals(sdo)) {
				return pjTreeData(mapping,form,request,response); 
			}
		}
		

		/*获取session值*/
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil trantUtil = new TranUtil();
		HashMap map = new HashMap();
		
		CommandResponse rep = null;
		try {
			// An empty map is passed, so this command gets no input parameters.
			rep = trantUtil.doProcess(map,"getFirstTree","planService", user);

			//返回值判断
			if (rep == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (rep.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + rep.getRetMsg());
				return mapping.findForward("error");
			}
			if (rep.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + rep.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap getMap = rep.getData();
			// The tree is read from the result map under "xmlStr" and cast to String for the view.
			String result = (String) getMap.get("xmlStr");
			request.setAttribute("xmlStr", result);
			// displayFlag is boxed into an Integer because request attributes hold objects.
			request.setAttribute("displayFlag",new Integer(rep.getDisplayFlag()));
		} catch (CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!"+ e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("sucess");
	}
	
	
	public ActionForward pjTreePage(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		//获取session值
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		CommandResponse rep = null;
		try {
			// Only CommandException is caught here, and the input map is null.
			rep=ServiceUtils.processService(null,"checkACL","planService", user);
		} catch (CommandException e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}
		request.setAttribute("displayFlag",new Integer(rep.getDisplayFlag()));		
		return mapping.findForward("pjTreePage");
	}

	public ActionForward pjTreeData(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		PrintWriter out=null;
		AjaxRespVO arvo=null;
		try {
			// The writer is obtained first inside the try, so both the success reply and the
			// failure reply go through it.
			out=response.getWriter();
	  	    CommandResponse rep =ServiceUtils.processService(null,"getFirstTreeAsJson","planService",(UserInfo)request.getSession().getAttribute("userInfo"));
	  
			HashMap data=rep.getData();
	  	    JSONArray jo=(JSONArray)data.get("jArr");
	  	    // recordCount is expected in the result map as an Integer.
	  	    int resultCount=((Integer)data.get("recordCount")).intValue();
	  	    arvo=new AjaxRespVO(true,resultCount,jo,null);
		} catch (Exception e) {
			e.printStackTrace();
			arvo=new AjaxRespVO(false,0,null,e.getMessage());
			
		}
		// Returning null tells Struts the response is complete and that no forward follows.
		out.write(arvo.toString());
  	    return null;	
	}
	

}
