/*
 * Serves two request kinds chosen by the themothed parameter. doList writes the file name of an
 * icon image for an object type id. doRead asks the newWorkService "doRead" command, through
 * TranUtil, to mark items of that type as read, then writes a short success or error reply. Both
 * write straight to the response and give Struts no forward, so the client reads the raw body.
 */
package com.galnevia.web.action.mywork.newWork;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewWorkAction extends Action {
	/**
	 * Any other or missing themothed value returns null and leaves the body empty.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("text/html;charset=gbk");
		String themothod = request.getParameter("themothed");
		if ("doList".equals(themothod)) {
			return this.doList(mapping, form, request, response);
		}else if ("doRead".equals(themothod)) {
			return this.doRead(mapping, form, request, response);
		}
		return null;
	}
	
	
	/**
	 * Writes nothing when the id matches no branch, or when objectID is missing or not an integer,
	 * because the parse failure is caught and only logged. The fixed ids 0, 1, 41, 91 and 92 are
	 * tested before the EntityUtils checks, so they take precedence.
	 */
	private ActionForward doList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		int objectID;
		try{
			objectID = Integer.parseInt(request.getParameter("objectID"));
			if(0 == objectID){//立项
				response.getWriter().print("position_managerG.gif");
			}else if(1 == objectID){//项目
				response.getWriter().print("position_manager.gif");
			}else if(41 == objectID){//文档
				response.getWriter().print("position_files.gif");
			}else if(91 == objectID){//问题
				response.getWriter().print("position_question.gif");
			}else if(92 == objectID){//风险
				response.getWriter().print("position_risk.gif");
			}else if(EntityUtils.isWBSObject(objectID)){//任务
				response.getWriter().print("position_task.gif");
			}else if(EntityUtils.isSimpleObject(objectID) || EntityUtils.isWorkitemObject(objectID)){//工作项
				response.getWriter().print("position_work.gif");
			}else if(EntityUtils.isWorkitemObject4phase(objectID)){//阶段工作项
				// The id is placed in the name, so an id n that passes this check yields
				// position_plan{n}.gif.
				String temp = "position_plan" + objectID + ".gif";
				response.getWriter().print(temp);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private ActionForward doRead(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		//objectID 记录事项为已读
		String objectID = request.getParameter("objectID");
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		try {
			request.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		String resultstr = "";
		try{
			// A non-numeric objectID throws here and produces the error reply.
			int objId = Integer.parseInt(objectID);
			HashMap params = new HashMap();
			if("31".equals(objectID)){//消息
				String ids = request.getParameter("ids");
				params.put("ids", ids);
			}else if("0".equals(objectID) || "1".equals(objectID) || EntityUtils.isWorkitemObject(objId) || EntityUtils.isSimpleObject(objId) || "91".equals(objectID) || "92".equals(objectID) || "41".equals(objectID)){//立项,项目,工作项,问题,风险,文档
				String[] ids = request.getParameterValues("workItemID[]");
				// The leading -1 means the list is never empty. For workItemID[] values " 5" and
				// "7" the result is "-1,5,7". A value that does not parse as a long aborts with
				// the error reply.
				StringBuffer idsBuffer = new StringBuffer("-1");
				for(int i=0; i<ids.length; i++){
					idsBuffer.append(",").append(Long.parseLong(ids[i].trim()));
				}
				params.put("ids", idsBuffer.toString());
			}
			// Set on every path, so types matching neither branch reach the service with no ids
			// entry.
			params.put("objectID", objectID);
			CommandResponse comres = null;
			comres = tranUtil.doProcess(params, "doRead", "newWorkService", userinfo);
			if(comres == null){
				throw new Exception("没有完成调用!");
			}
			else if(comres.getFailFlag()){
				throw new Exception("调用错误!"+comres.getRetMsg());
			}
			else if(comres.getIsException()){
				throw new Exception("调用错误!"+comres.getRetMsg());
			}else{
				comres.getData();
			}
			resultstr = "{'success':true}";
		}catch(Exception e){
			// The exception message is HTML-escaped before it goes into the single-quoted
			// errMessage value.
			resultstr = "{'success':false,'errMessage':'错误信息:" + WebUITools.escapeHtml(e.getMessage()) + "'}";
		}
		
		try{
			response.getWriter().write(resultstr);
			response.getWriter().close();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}
}
