/*
 * Serves dashboard requests as a Struts DispatchAction, choosing one of eight handlers from the
 * "method" request parameter. Each handler takes the session's "userInfo" and copies its request
 * parameters into a HashMap. It passes that map, an operation name and "dashboardConService" to
 * TranUtil.doProcess. isError turns a null, failed or exception-flagged CommandResponse into an
 * "errorMessage" attribute and the "error" forward. Six handlers write a short text body straight
 * to the response through Write2Page and return null; getUserSetting and getExistsDashboard
 * instead set a request attribute and forward to a view named after the method.
 */
package com.galnevia.web.action.system.report;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.vo.DashboardListVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class DashboardConAction extends DispatchAction {

    /**
     * Since execute is overridden here, these string comparisons are the only dispatch. Each
     * string equals the operation name its handler passes to doProcess, so renaming one means
     * changing both.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {

        try {
            String method = request.getParameter("method");
            if ("getExistsDashboard".equals(method)) {
                return getExistsDashboard(mapping, form, request, response);
            }

            if ("getAddDashboard".equals(method)) {
                return getAddDashboard(mapping, form, request, response);
            }

            if ("addDashboard".equals(method)) {
                return addDashboard(mapping, form, request, response);
            }

            if ("removeDashboard".equals(method)) {
                return removeDashboard(mapping, form, request, response);
            }

            if ("moveDashboard".equals(method)) {
                return moveDashboard(mapping, form, request, response);
            }

            if ("sortDashboard".equals(method)) {
                return sortDashboard(mapping, form, request, response);
            }

            if ("getUserSetting".equals(method)) {
                return getUserSetting(mapping, form, request, response);
            }

            if ("userSetting".equals(method)) {
                return userSetting(mapping, form, request, response);
            }

            // A missing or unknown method gets null, so Struts follows no forward and nothing is
            // written to the response.
            return null;
        } catch (Exception e) {
            // Reached by exceptions thrown outside a handler's own try block, such as while
            // reading the session or parameters; unlike the handlers' catches, this one also
            // prints the stack trace.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            e.printStackTrace();
            return mapping.findForward("error");
        }

    }

    /**
     * Saves one user setting by passing the raw "setValue" parameter to the service's
     * "userSetting" operation, then writes the reply as text instead of forwarding.
     */
    private ActionForward userSetting(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
        // 获得当前用户的信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // 工具类
        TranUtil tranUtil = new TranUtil();
        // jsp传过来的参数
        String setValue = request.getParameter("setValue");
        // 设置jsp传来的值
        HashMap requestMap = new HashMap();
        requestMap.put("setValue", setValue);

        try {
        	CommandResponse response2 = tranUtil.doProcess(requestMap,
					"userSetting", "dashboardConService", userInfo);
        	// On a failed call isError has already stored errorMessage on the request, so the
        	// handler only has to pick the forward.
        	if (isError(response2, request)) {
				return mapping.findForward("error");
			}
			// returnVal is inserted unquoted, so a value of true yields the body {success:true}; a
			// null value would appear as {success:null}.
			String stat = (String) response2.getData().get("returnVal");
			StringBuffer buffer = new StringBuffer();
			buffer.append("{success:").append(stat).append("}");
			Write2Page(buffer.toString(), response);
			// Null tells Struts the response is already complete, so no forward is followed.
			return null;

        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Reads the user's setting for the given "scope" and exposes the service's returnVal string as
     * the "userSetting" request attribute for the "getUserSetting" view.
     */
    private ActionForward getUserSetting(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {

        // 获得当前用户的信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // 工具类
        TranUtil tranUtil = new TranUtil();
        // jsp传过来的参数
        String scope = request.getParameter("scope");
        // 设置jsp传来的值
        HashMap requestMap = new HashMap();
        requestMap.put("scope", scope);

        try {
			CommandResponse response2 = tranUtil.doProcess(requestMap,
					"getUserSetting", "dashboardConService", userInfo);
			if (isError(response2, request)) {
				return mapping.findForward("error");
			}
			request.setAttribute("userSetting", (String) response2.getData().get(
					"returnVal"));
			return mapping.findForward("getUserSetting");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Passes "sequenceStr" to the service unparsed; its format is settled between the caller and
     * the service and is not checked here.
     */
    private ActionForward sortDashboard(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {

        // 获得当前用户的信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // 工具类
        TranUtil tranUtil = new TranUtil();
        // jsp传过来的参数
        String sequenceStr = request.getParameter("sequenceStr");
        // 设置jsp传来的值
        HashMap requestMap = new HashMap();
        requestMap.put("sequenceStr", sequenceStr);

        try {
			CommandResponse response2 = tranUtil.doProcess(requestMap,
					"sortDashboard", "dashboardConService", userInfo);
			if (isError(response2, request)) {
				return mapping.findForward("error");
			}
			String stat = (String) response2.getData().get("returnVal");
			StringBuffer buffer = new StringBuffer();
			buffer.append("{success:").append(stat).append("}");
			Write2Page(buffer.toString(), response);
			return null;
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Moves one dashboard; dashboardID, position and scope are passed on as strings, and any
     * absent parameter goes into the map as null.
     */
    private ActionForward moveDashboard(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {

        // 获得当前用户的信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // 工具类
        TranUtil tranUtil = new TranUtil();
        // jsp传过来的参数
        String dashboardID = request.getParameter("dashboardID");
        String position = request.getParameter("position");
        String scope = request.getParameter("scope");
        // 设置jsp传来的值
        HashMap requestMap = new HashMap();
        requestMap.put("dashboardID", dashboardID);
        requestMap.put("position", position);
        requestMap.put("scope", scope);

        try {
			CommandResponse response2 = tranUtil.doProcess(requestMap,
					"moveDashboard", "dashboardConService", userInfo);
			if (isError(response2, request)) {
				return mapping.findForward("error");
			}
			String stat = (String) response2.getData().get("returnVal");
			StringBuffer buffer = new StringBuffer();
			buffer.append("{success:").append(stat).append("}");
			Write2Page(buffer.toString(), response);
			return null;
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Removes the dashboard named by "dashboardID" and reports the service's returnVal in the
     * {success:...} form.
     */
    private ActionForward removeDashboard(ActionMapping mapping,
        ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {

        // 获得当前用户的信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // 工具类
        TranUtil tranUtil = new TranUtil();
        // jsp传过来的参数
        String dashboardID = request.getParameter("dashboardID");
        // 设置jsp传来的值
        HashMap requestMap = new HashMap();
        requestMap.put("dashboardID", dashboardID);

        try {
			CommandResponse response2 = tranUtil.doProcess(requestMap,
					"removeDashboard", "dashboardConService", userInfo);
			if (isError(response2, request)) {
				return mapping.findForward("error");
			}
			String stat = (String) response2.getData().get("returnVal");
			StringBuffer buffer = new StringBuffer();
			buffer.append("{success:").append(stat).append("}");
			Write2Page(buffer.toString(), response);
			return null;
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Besides scope and position, sends two int arrays read from the parameters rptIdArr_1[] and
     * rptIdArr_2[].
     */
    private ActionForward addDashboard(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {

        // 获得当前用户的信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // 工具类
        TranUtil tranUtil = new TranUtil();
        // jsp传过来的参数
        String scope = request.getParameter("scope");
        String position = request.getParameter("position");
        // The "[]" suffix is part of the parameter name as the client sends it, while the map keys
        // below drop it; these calls sit outside the try, so a failure here lands in execute's
        // catch.
        int[] rptIdArr_1 = RequestUtils.getIntParameters(request,"rptIdArr_1[]");
        int[] rptIdArr_2 = RequestUtils.getIntParameters(request,"rptIdArr_2[]");
        // 设置jsp传来的值
        HashMap requestMap = new HashMap();
        requestMap.put("scope", scope);
        requestMap.put("position", position);
        requestMap.put("rptIdArr_1",rptIdArr_1);
        requestMap.put("rptIdArr_2",rptIdArr_2);

        try {
			CommandResponse response2 = tranUtil.doProcess(requestMap,
					"addDashboard", "dashboardConService", userInfo);
			if (isError(response2, request)) {
				return mapping.findForward("error");
			}
			String stat = (String) response2.getData().get("returnVal");
			StringBuffer buffer = new StringBuffer();
			buffer.append("{success:").append(stat).append("}");
			Write2Page(buffer.toString(), response);
			return null;
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Wraps the service's returnVal fragment for the given scope in an object with totalProperty,
     * successProperty and root fields, and writes it to the response.
     */
    private ActionForward getAddDashboard(ActionMapping mapping,
        ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {

        // 获得当前用户的信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        // 工具类
        TranUtil tranUtil = new TranUtil();
        // jsp传过来的参数
        String scope = request.getParameter("scope");
        // 设置jsp传来的值
        HashMap requestMap = new HashMap();
        requestMap.put("scope", scope);

        try {
			CommandResponse response2 = tranUtil.doProcess(requestMap,
					"getAddDashboard", "dashboardConService", userInfo);
			if (isError(response2, request)) {
				return mapping.findForward("error");
			}
			String addDashboardInfo = (String) response2.getData().get(
					"returnVal");
			// Example: returnVal "{_id:'a'},{_id:'b'}" gives {totalProperty:2,
			// successProperty:true, root:[{_id:'a'},{_id:'b'}]}; an empty returnVal gives
			// totalProperty:0 and root:[].
			StringBuffer buffer = new StringBuffer();
			buffer.append("{totalProperty:");
			// The total is the number of elements in returnVal (each begins with "{_id:'"); an
			// empty string gives 0. A null returnVal throws here and ends in the error
			// forward.
			int total = 0;
			for (int k = addDashboardInfo.indexOf("{_id:'"); k >= 0; k = addDashboardInfo.indexOf("{_id:'", k + 1)) {
				total++;
			}
			buffer.append(total);
			buffer.append(", successProperty:true");
			buffer.append(", root:[");
			buffer.append(addDashboardInfo);
			buffer.append("]");
			buffer.append("}");
			Write2Page(buffer.toString(), response);
			return null;
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Loads the dashboards that already exist for the given scope and forwards them to the
     * "getExistsDashboard" view.
     */
    private ActionForward getExistsDashboard(ActionMapping mapping,
        ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {

        // 获得当前用户的信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
            "userInfo");
        // 工具类
        TranUtil tranUtil = new TranUtil();
        // jsp传过来的参数
        String scope = request.getParameter("scope");
        // 设置jsp传来的值
        HashMap requestMap = new HashMap();
        requestMap.put("scope", scope);

        try {
			CommandResponse response2 = tranUtil.doProcess(requestMap,
					"getExistsDashboard", "dashboardConService", userInfo);
			if (isError(response2, request)) {
				return mapping.findForward("error");
			}
			// Unlike the other handlers this one reads the reply's "dashboardListVO" key, not
			// "returnVal"; a value of another type throws a ClassCastException, which the catch
			// below turns into the error forward.
			DashboardListVO existsDashboardVO = (DashboardListVO) response2.getData().get(
					"dashboardListVO");
			request.setAttribute("dashboardListVO", existsDashboardVO);
			return mapping.findForward("getExistsDashboard");
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

    }

    /**
     * Checks the reply in a fixed order and stops at the first problem, so only one errorMessage
     * is set. A null reply comes first, which keeps the later calls from running on null; the fail
     * flag comes next, then the exception flag. A reply with both flags set reports only the fail
     * message.
     */
    private boolean isError(CommandResponse commandResponse,
        HttpServletRequest request) {
        boolean error = false;
        if (!error) {
            if (commandResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                error = true;
            }
        }

        if (!error) {
            if (commandResponse.getFailFlag()) {
                request.setAttribute("errorMessage",
                    "调用错误信息!" + commandResponse.getRetMsg());
                error = true;
            }
        }

        if (!error) {
            if (commandResponse.getIsException()) {
                request.setAttribute("errorMessage",
                    "调用异常信息!" + commandResponse.getRetMsg());
                error = true;
            }
        }

        // True means the caller must forward to "error"; false means getData can be read.
        return error;
    }
    
	/**
	 * Writes the whole body through the response's writer and then closes it, so each request gets
	 * exactly one write; no content type or encoding is set here, so the container's current
	 * settings apply.
	 */
	private void Write2Page(String body, HttpServletResponse response)
			throws IOException {
		PrintWriter out = response.getWriter();
		out.write(body);
		out.close();
	}

}
