/*
 * Saves a guide, and also a guide step when type is 1. Request fields are packed into a GuideVO;
 * for type 1, step fields are added as separate map entries. Everything goes to the
 * insertGuideInfo operation of shortcutService. On success, the guideid from the returned data map
 * is set as a request attribute, and the forward is chosen from type and the submitted guideid.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.shortcut.vo.GuideVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 描述：插入指南信息
 */
public class InsertGuideInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		HashMap commandParam = new HashMap();
		
		String guidename = request.getParameter("guidename");
		String guideid = request.getParameter("guideid");		
		String objtype = request.getParameter("objtype");
		String description = request.getParameter("description");
		String guidestepid = request.getParameter("guidestepid");
		// guidestepid defaults to "0" when absent, though type 1 replaces it with a different
		// field below.
		if(guidestepid == null)
			guidestepid = "0";
		String type = request.getParameter("type");
		
		// The default matters because objtype is converted with Integer.parseInt below, which
		// throws on null. With the default, an absent field yields objtype 0.
		if(objtype == null)
			objtype = "0";
		
		// For type 1 the step id is read from guidestepid1 instead of guidestepid. shortcutid,
		// stepname and descrip travel as loose map entries beside the vo, each possibly null.
		if(type.equals("1")){
			guidestepid = request.getParameter("guidestepid1");
			
			String shortcutid = request.getParameter("shortcutid");
			String stepname = request.getParameter("stepname");
			String descrip = request.getParameter("descrip");
			commandParam.put("shortcutid", shortcutid);
			commandParam.put("stepname", stepname);
			commandParam.put("descrip", descrip);
		}
		
		GuideVO vo = new GuideVO();
		vo.setGuideid(CommonUtilFunction.parseInt(guideid));
		vo.setGuidename(guidename);
		vo.setDescription(description);
		vo.setObjtype(Integer.parseInt(objtype));
		
		commandParam.put("vo", vo);
		commandParam.put("type", type);
		// guidestepid is sent as a string; after the type 1 branch it holds the guidestepid1
		// value, which is null if that field is missing.
		commandParam.put("guidestepid", guidestepid);

		CommandResponse commandResponse;
		
		try {
			commandResponse = tranUtil.doProcess(commandParam, "insertGuideInfo", "shortcutService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			// The data map must store guideid as a String for this cast, and the value becomes a
			// request attribute for the next view.
			request.setAttribute("guideid", (String)commandResponse.getData().get("guideid"));
			if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
				request.setAttribute("successMessage", commandResponse.getRetMsg());
			}
			
			// Example: type "0" with a submitted guideid of "12" gives a nonzero parsed id, so the
			// success1 forward is used. Type "1", or a guideid whose parsed value is 0, falls
			// through to success.
			if(type.equals("0") && vo.getGuideid()!=0)
				return mapping.findForward("success1");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
