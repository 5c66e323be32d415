/*
 * Deletes monitor-scope entries chosen on a page. Each submitted objectID value becomes a
 * WKMonitorscopeVO tagged with the page's mainPageID. The list, together with the session user's
 * ID, goes to the delMonitorscope command of mainPageService through TranUtil. A null response, a
 * fail flag, an exception flag or a thrown exception each put an errorMessage on the request and
 * forward to "error". Otherwise mainPageID is put back on the request and the "success" forward is
 * used.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WKMonitorscopeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelMonitorscopeAction extends Action{
	 @Override
	 public ActionForward execute(ActionMapping mapping,ActionForm form,
				HttpServletRequest request,HttpServletResponse response) {
			// The session must hold a UserInfo under "userInfo". Its user ID goes into args, and
			// the object itself is passed to doProcess.
			UserInfo uInfo = (UserInfo)request.getSession().getAttribute("userInfo");
	        TranUtil transaction = new TranUtil();
			HashMap args = new HashMap();
			String mainPageID = request.getParameter("mainPageID");
			String[] objectIDs = request.getParameterValues("objectID");
			List ids = new ArrayList();
			// With no objectID values the list stays empty, and the command is still called with
			// it.
			if(objectIDs!=null){
				for (int i = 0; i < objectIDs.length; i++) {
					// each value has the form "objectid-typeid"
					String[] str = objectIDs[i].split("-");
					WKMonitorscopeVO vo = new WKMonitorscopeVO();
					// For "12-3" the split gives typeid 3 from the second part and objectid 12
					// from the first. mainPageID is parsed again for each item.
					vo.setTypeid(Integer.parseInt(str[1]));
					vo.setObjectid(Integer.parseInt(str[0]));
					vo.setTagid(Integer.parseInt(mainPageID));
					ids.add(vo);
				}
			}
			args.put("userID", uInfo.getUserID());
			args.put("list", ids);
			try{
				CommandResponse resp = transaction.doProcess(args, "delMonitorscope", "mainPageService", uInfo);
				if(resp == null){
					request.setAttribute("errorMessage","没有完成调用");
					return mapping.findForward("error") ;
				}
				else if (resp.getFailFlag()) {
					request.setAttribute("errorMessage","调用错误信息!"+resp.getRetMsg());
					return mapping.findForward("error") ;
				}
				else if (resp.getIsException()) {
					request.setAttribute("errorMessage","调用异常信息!"+resp.getRetMsg());
					return mapping.findForward("error") ;
				}
				request.setAttribute("mainPageID", mainPageID);
				return mapping.findForward("success");
			}catch (CommandException ce) {
				request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
				return mapping.findForward("error");
			} catch (Exception e) {
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			} 
	 }
}
