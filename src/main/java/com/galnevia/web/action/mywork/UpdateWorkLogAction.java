/*
 * Saves a remark for a date range through uptworkremark on myWorkService and prints the service's
 * text reply straight into the response. Dates must be in yyyy-MM-dd form, and parsing happens
 * before the try block. A parse failure is therefore thrown out of execute before the service is
 * called. Every path that returns gives null, so Struts performs no forward.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MyworkService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateWorkLogAction extends Action{
	/**
	 * The logger is named after MyworkService, so these entries are filed under that service's
	 * logger rather than under this action.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			MyworkService.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws ParseException, IOException {
	
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		SimpleDateFormat sdf= new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd");
		String workDate1 = request.getParameter("startDate");
		String workDate2 = request.getParameter("endDate");
		String remark = request.getParameter("remark");
		String flag = request.getParameter("flag");
		Date startdate = sdf.parse(workDate1);
		Date enddate = sdf.parse(workDate2);
		HashMap para = new HashMap();
		para.put("startdate",startdate);
		para.put("enddate",enddate);
		// The remark arrives URL-encoded and is decoded as UTF-8 before being passed on; the log
		// lines below record the raw encoded form.
		para.put("remark", URLDecoder.decode(remark,"utf-8"));
		para.put("flag",flag);
		
		try{			
			CommandResponse sel = tranUtil.doProcess(para, "uptworkremark", "myWorkService", userInfo);
			if (sel == null){
				response.getWriter().print("没有完成调用");
				return null;
			}
			// A fail flag prints only the service's message, while the exception flag is also
			// logged with user, range and remark and prefixed with [异常].
			if (sel.getFailFlag()== true){
					response.getWriter().print(sel.getRetMsg());
					return null;
			}
			if (sel.getIsException() == true){
				log.error("[异常]["+sel.getRetMsg()+"]["+userInfo+"]["+startdate+"]["+enddate+"]["+remark+"]");
					response.getWriter().print("[异常]"+"["+sel.getRetMsg()+"]");
					return null;
			}
			sel.getData();
			// On success the response body is exactly the service's return message.
			String content = sel.getRetMsg();
			
			response.getWriter().print(content);

		}catch (Exception ex) {
			// Exceptions from the call or from writing are logged and echoed to the client in the
			// same [异常][message] form as service-reported exceptions.
			log.error("[异常]["+ex.getMessage()+"]["+userInfo+"]["+startdate+"]["+enddate+"]["+remark+"]");
			response.getWriter().print("[异常]"+"["+ex.getMessage()+"]");
		}

		return null;
	}
}
