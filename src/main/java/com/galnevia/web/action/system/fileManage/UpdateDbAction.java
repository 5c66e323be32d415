/*
 * Struts action that saves a batch of database connection settings posted as parallel form arrays.
 * Each index i across ids, dbname, host, port, description, loginname and password becomes one
 * ScmConfigure row, stamped with the session user's ID as modifier. The list goes to the updateDb
 * command of scmManageService through TranUtil, and the response selects the error or success
 * forward.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateDbAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo u = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap h = new HashMap();
		// The value arrays are read by the same index as ids, so each must hold at least
		// ids.length entries in matching order.
		String[] ids=request.getParameterValues("ids");
		String[] dbname=request.getParameterValues("dbname");
		String[] host=request.getParameterValues("host");
		String[] port=request.getParameterValues("port");
		String[] description=request.getParameterValues("description");
		String[] loginname=request.getParameterValues("loginname");
		String[] password=request.getParameterValues("password");
		// Taken once before the loop so every row in the batch carries the same modification time.
		String date=DateUtil.getTimeNow(new Date());
		ArrayList l=new ArrayList();
		// With no ids the command still runs, with an empty list under the key list.
		if(ids!=null&&ids.length>0){
			for (int i = 0; i < ids.length; i++) {
				ScmConfigure vo = new ScmConfigure();
				vo.dbid = CommonUtilFunction.parseInt(ids[i]);
				vo.dbname = dbname[i];
				vo.host = host[i];
				vo.password = password[i];
				vo.loginname = loginname[i];
				vo.port = port[i];
				vo.description = description[i];
				vo.modifyDate = date;
				vo.modifyPerson = Integer.parseInt(u.getUserID());
				l.add(vo);
			}
		}
		h.put("list",l);
		try {
			CommandResponse cr = util.doProcess(h, "updateDb",
					"scmManageService", u);
			// The checks run in this order, so a response with both failFlag and isException set
			// reports the fail message.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}

			cr.getData();
			request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
			// A successMessage already on the request is kept, and the command's return message
			// fills it only when none is present.
			request.setAttribute("successMessage",request.getAttribute("successMessage") != null ?
									request.getAttribute("successMessage"):
										   cr.getRetMsg());

			return mapping.findForward("success");
		} catch (CommandException e) {
			
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
	
	}
}
