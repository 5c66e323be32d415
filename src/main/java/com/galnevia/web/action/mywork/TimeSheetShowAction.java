/*
 * Answers an AJAX time-sheet summary request for the logged-in user by writing an object-literal
 * text body instead of forwarding to a page. getMainpPageModualDate reads the session's userInfo
 * and the startDate and endDate parameters, then runs getUserTimeSheet on timeSheetShowService
 * through processService. It turns the returned dataMap into rounded hour totals. processService
 * converts every unsuccessful service reply into a CommandException, so the handler has a single
 * failure path.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.NumberUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class TimeSheetShowAction extends DispatchAction {
	public ActionForward getMainpPageModualDate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = null;

		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
					"userInfo");
			int userId = new Integer(userInfo.getUserID()).intValue();
			String startDate = RequestUtils.getStringParameter(request,
					"startDate");
			String endDate = RequestUtils.getStringParameter(request, "endDate");
			HashMap param = new HashMap();
			param.put("userId", new Integer(userId));
			param.put("startDate", startDate);
			param.put("endDate", endDate);
			HashMap rtnData = processService(param, "getUserTimeSheet",
					"timeSheetShowService", userInfo).getData();
			Map timeMap = (Map) rtnData.get("dataMap");

			// The body uses unquoted keys and single quotes, so it is a script object literal
			// rather than strict JSON; when dataMap is absent the result is
			// {success:true,msg:'',data:{}}.
			StringBuffer str = new StringBuffer(
					"{success:true,msg:'',data:{");
			if (timeMap != null) {
				// When dataMap exists, all five keys must be present; a missing one makes toString
				// throw, which ends in the success:false reply below.
				String ppwk = timeMap.get("ppwk").toString();
				String pnpwk = timeMap.get("pnpwk").toString();
				String total = timeMap.get("total").toString();
				String ptotal = timeMap.get("ptotal").toString();
				String wk = timeMap.get("wk").toString();
				// forgetTime is hourOfWeek from the service data (40 if missing) minus wk, so 40 -
				// 32.5 gives 7.5 unrecorded hours; every figure goes through
				// NumberUtils.getFractionTow before being appended.
				str.append("totalTime:" + NumberUtils.getFractionTow(total, 0, 2)
						+ ",approveTime:"
						+ NumberUtils.getFractionTow(ptotal, 0, 2)
						+ ",approvePjTime:"
						+ NumberUtils.getFractionTow(ppwk, 0, 2)
						+ ",approvePubTime:"
						+ NumberUtils.getFractionTow(pnpwk, 0, 2)
						+ ",forgetTime:"
						+ NumberUtils.getFractionTow(String.valueOf(MapUtils.getDouble(
								rtnData, "hourOfWeek", Double.valueOf(40)).doubleValue() - Double
								.valueOf(wk).doubleValue()), 0, 2));

			}
			str.append("}}");
			out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Single quotes in the message become ’ so they cannot close the quoted msg value
			// early; a null message prints as the text null.
			out.write("{success:false,msg:'修改发布状态时出现错误！错误信息："
					+ String.valueOf(e.getMessage()).replaceAll("'", "’") + "'}");
		} finally {
			out.close();
		}
		// Returning null tells Struts the response is already complete, so no forward is
		// performed.
		return null;
	}

	private CommandResponse processService(HashMap param, String methodName,
			String serviceName, UserInfo userInfo) throws CommandException {
		TranUtil tranUtil = new TranUtil();
		CommandResponse rtn = tranUtil.doProcess(param, methodName, serviceName, userInfo);

		// A null reply, a fail flag or an exception flag each become a CommandException carrying
		// the service's message (empty for a null reply), which getMainpPageModualDate reports as
		// success:false.
		if (rtn == null) {
			throw new CommandException("");
		} else if (rtn.getFailFlag() == true) {
			throw new CommandException(rtn.getRetMsg());
		} else if (rtn.getIsException() == true) {
			throw new CommandException(rtn.getRetMsg());
		}

		return rtn;
	}

}
