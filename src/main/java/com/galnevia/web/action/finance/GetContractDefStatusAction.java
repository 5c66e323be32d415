/*
 * Looks up the default status for a contract type through the contractService bean and prints it
 * as the raw response body, sent as GBK-encoded HTML. A missing type, or the literal text null, is
 * sent as 0. A null or failed response, or any other exception, is only printed as a stack trace
 * and leaves the body empty. The method returns null, so Struts forwards nowhere.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 根据合同类型获取合同默认状态，并直接输出到响应中
 */
public class GetContractDefStatusAction extends Action {

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse res) {

		res.setContentType("text/html;charset=gbk");

		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String contractType = request.getParameter("contractType");
		if (contractType == null || "null".equals(contractType)) {
			contractType = "0";
		}

		HashMap vars = null;
		try {
			vars = new HashMap();
			vars.put("contractType", contractType);
			String orderFlag = null;
			com.galnevia.command.CommandResponse cr = null;

			cr = tran.doProcess(vars, "getContractDefStatus", "contractService", user);
			if (cr == null) { //如果为空说明传输失败，抛出异常
				throw new Exception("没有完成调用!");
			}

			else if (cr.getFailFlag()) { //获得返回值出错

				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			if (cr.getIsException()) {
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			// contractStatus is cast to String, so the service must store a String there; a null
			// value prints as the text null.
			orderFlag = (String)(cr.getData().get("contractStatus"));
			res.getWriter().print(orderFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
