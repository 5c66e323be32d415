/*
 * Serves a Struts request for a project's account data: request parameters become a map sent
 * through TranUtil to the "getAccount" operation of "projectCostService", and the reply is written
 * straight into the HTTP response. The returned lists, plus the total-cost object for income, are
 * rendered by FinanceXML into one string. A null reply, a fail flag, an exception flag or any
 * thrown exception instead sets the "errorMessage" request attribute and prints an empty body.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAccountInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String buf;
		String buf1;
		String buf2;
		String buf3;
		// A session without "userInfo" gives null here, and that null is passed to doProcess as
		// the caller.
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();	
	
		buf = request.getParameter("projectID");
		
		buf1= request.getParameter("financeTypeID");
		boolean isDetail = true;
		// Category IDs "11", "12" and "13" turn off detail rows. A missing financeTypeID keeps
		// detail rows on.
		if("11".equals(buf1) || "12".equals(buf1) || "13".equals(buf1)){
			isDetail = false;
		}
		buf2 = request.getParameter("fiscalYear");
		buf3 = request.getParameter("typeID");
		String ps0;
		// "0" selects 成本; any other value selects 收益. A missing typeID also selects 收益.
		if("0".equals(buf3))//成本0
			ps0 = "成本";
		else//收益1和其他
			ps0 = "收益";
		
		// buf3 is reused: typeID has already chosen ps0, so it now carries wbsType into the map.
		buf3 = request.getParameter("wbsType");
		CommandResponse res;
		HashMap ps = new HashMap();
		ps.put("projectID",buf);
		ps.put("costtype", ps0);
		ps.put("categoryid", buf1);
		ps.put("currentyear", buf2);
		ps.put("wbstype",  buf3);
		try {
			res = tranUtil.doProcess(ps, "getAccount", "projectCostService", user);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().print("");
				return mapping.findForward("");
			}

			// The checks run in order (null reply, fail flag, exception flag), and each ends the
			// request with an empty body.
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				response.getWriter().print("");
				return mapping.findForward("");
			}
			
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				response.getWriter().print("");
				return mapping.findForward("");
			}
			
			List allAccount = (List)res.getData().get("allAccountList");
			List costLevel = (List)res.getData().get("costLevel");

			FinanceXML ps1 = new FinanceXML();
			String strData = "";
		
			// A missing or non-numeric fiscalYear makes Integer.parseInt throw, and the generic
			// handler below turns that into an empty body.
			if(ps0.equals("成本"))
				strData = ps1.getAccountData(costLevel, allAccount, isDetail, Integer.parseInt(buf2),buf1);
			else if(ps0.equals("收益"))
				strData = ps1.getIncomeData(costLevel, allAccount, (ProjectCostVO)res.getData().get("totalcost"), isDetail, Integer.parseInt(buf2));
			// Line breaks and tabs are removed so the markup prints as one line, for example
			// "<tr>\n\t<td>" becomes "<tr><td>".
			String kk = strData.replaceAll("\n","");
			kk = kk.replaceAll("\t","");
			kk = kk.replaceAll("\r","");
			response.setContentType("text/html;charset=gb2312");
			response.getWriter().print(kk);
			return mapping.findForward(""); 
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			// An IOException from the writer here is ignored, and the forward is still returned.
			try {
				response.getWriter().print("");
			} catch(IOException e2) {

			}
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			try {
				response.getWriter().print("");
			} catch(IOException e2) {

			}
			return mapping.findForward("");
		}	
	}
	
}
