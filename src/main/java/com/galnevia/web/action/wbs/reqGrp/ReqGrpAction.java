/*
 * Handles requirement-group requests by packing request parameters into a map and passing it, with
 * the method parameter, to the reqGrpService operation through TranUtil.doProcess. The response
 * decides where the request goes. A null response, a set fail flag or a set exception flag each
 * forward to error with a message. Otherwise add writes the returned ret string straight to the
 * response, and every other method stores the returned map as data and forwards to the mapping
 * named by the method.
 */
package com.galnevia.web.action.wbs.reqGrp;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReqGrpAction extends Action {
	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		UserInfo userInfo=(UserInfo)httpservletrequest.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		String ProjectId=httpservletrequest.getParameter("projectid");
		// parseInt throws NumberFormatException for a missing or non-numeric projectid, and
		// because this runs before the try block it never becomes an error forward.
		tranUtil.setProjectId(Integer.parseInt(ProjectId));
		String method=httpservletrequest.getParameter("method");
		HashMap tranData=new HashMap();
		tranData.put("projectid", ProjectId);
		tranData.put("changeids", httpservletrequest.getParameter("changeids"));
		tranData.put("grpname", httpservletrequest.getParameter("grpname"));
		// grpids holds the full String array of submitted values, while the other keys hold only
		// the first value of their parameter, or null when it is absent.
		tranData.put("grpids", httpservletrequest.getParameterValues("grpids"));
		tranData.put("grpid", httpservletrequest.getParameter("grpid"));
		tranData.put("changeID", httpservletrequest.getParameter("changeID"));
		try {
			CommandResponse commandResponse=tranUtil.doProcess(tranData, method, "reqGrpService", userInfo);
			String isBatch="0";
			if (commandResponse==null){
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			}
			// The checks run in this order, so a response with both flags set shows the fail
			// message.
			if (commandResponse.getFailFlag()){
				httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			if (commandResponse.getIsException()){
				httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			HashMap returnData=commandResponse.getData();
			// The method string also names the forward, so method=list forwards to the mapping
			// called list, and each method other than add needs a forward of the same name.
			if (method.equals("add")){
				return outret(httpservletresponse, (String)returnData.get("ret"));
			}else{
				httpservletrequest.setAttribute("data", returnData);
				return actionmapping.findForward(method);
			}
		} catch (CommandException e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return actionmapping.findForward("error");
		}
	}
	/**
	 * Writes str as the whole response body and returns null, which tells Struts the response is
	 * complete and no forward follows; an IOException is only printed.
	 */
	private ActionForward outret(HttpServletResponse httpservletresponse,String str){
		httpservletresponse.setContentType("text/javascript;charset=GBK");
		try{
			PrintWriter pw=httpservletresponse.getWriter();
			pw.write(str);
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}
}
