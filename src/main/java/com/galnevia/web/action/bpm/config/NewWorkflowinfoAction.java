/*
 * Creates a new workflow definition from form values and reports the new ids to an asynchronous
 * caller. execute sends the session user's id, objecttype and the decoded flowname, flowcode and
 * description to the "newworkiteminfo" command of "workFlowInfoService2". On success it writes
 * modelID and flowid as a JavaScript literal and returns null. Errors set errorMessage and forward
 * under an empty name.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewWorkflowinfoAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		
		CommandResponse cr = null;
		
		HashMap hashMap = new HashMap();
		// The outer try covers input preparation: no userInfo in the session, or a missing
		// flowname, flowcode or description parameter, throws here and lands in the last catch.
		try{
		hashMap.put("userID", userInfo.getUserID());
    	hashMap.put("objecttype", request.getParameter("objecttype"));
    	// URLDecoder decodes as UTF-8 the percent escapes still present in these parameter values
    	// and turns '+' into a space.
    	hashMap.put("flowname", URLDecoder.decode(request.getParameter("flowname"),"UTF-8"));
    	hashMap.put("flowcode", URLDecoder.decode(request.getParameter("flowcode"), "UTF-8"));
    	hashMap.put("description", URLDecoder.decode(request.getParameter("description"), "UTF-8"));
    	
    	// Taken before the call; the writer used in the error branches is the same per-request
    	// writer.
    	PrintWriter out = response.getWriter();
    	try{
			cr = tu.doProcess(hashMap, "newworkiteminfo", "workFlowInfoService2", userInfo);

			if (cr == null) {
				
				request.setAttribute("errorMessage", "没有完成调用");
				
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			}

			// 业务处理错误
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("");
			}

			// 异常处理
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("");
			}
			
			HashMap map = cr.getData();
			
			// modelId and flowid are written without escaping inside single quotes; success is an
			// unquoted boolean here.
			out.write("{ modelID:'" + map.get("modelId") + "',"  + "flowid:'" + map.get("flowid") + "',"  +
			"success:"	+ "true" + 			
			"}");
			out.close();

			// Null means no forward: the body written above is the whole reply.
			return null;
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
		
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}

	}

}
