/*
 * Serves the delegation (grant) screens of a workflow module through Struts, with one public
 * method per dispatched request. Each method reads request parameters and the session's
 * "userInfo", packs them into a HashMap and calls TranUtil.doProcess with a command name equal to
 * its own name on "wfGrantService". Page methods put values into request attributes and return a
 * named forward, or the "error" forward with "errorMessage" set. Data methods write JSON-like text
 * straight to the response writer and close it. changeUser instead goes through ServiceUtils to
 * "wfInterventionService", and every call builds its own TranUtil, so requests share no state.
 */
package com.galnevia.web.action.bpm.monitor;

import com.galnevia.bpm.monitor.vo.GrantInfoVO;
import com.galnevia.bpm.monitor.vo.SearchGrantVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction picks which public method runs from a request parameter named in the Struts
 * mapping, so each public method name is part of the request contract and cannot be renamed on its
 * own.
 */
public class WFGrantAction extends DispatchAction {

	/**
	 * 日志记录对象
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			WFGrantAction.class.getName());

	/**
	 * 保存委托信息
	 */
	public ActionForward saveWFGrant(ActionMapping mapping, ActionForm frm,
			HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();

		// Read from the session with no null check and handed to the service as is.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		String err_msg = "";
		String json = "";

		try {
			// Must run before the first getParameter call, because the servlet container fixes
			// parameter decoding once parameters are read; called later it would not change how
			// the fields below are decoded.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {

			String grantuserid = req.getParameter("grantuserid");
			String granteduserid = req.getParameter("granteduserid");
			String granttype = req.getParameter("granttype");

			String flowid = req.getParameter("flowid");

			// Only an empty string becomes "0"; a missing parameter stays null and reaches the
			// value object as null.
			if (("").equals(flowid)) {
				flowid = "0";
			}
			String stepid = req.getParameter("stepid");
			if (("").equals(stepid)) {
				stepid = "0";
			}
			String startDate = req.getParameter("startDate");
			String endDate = req.getParameter("endDate");

			String id = req.getParameter("id");

			String objid = req.getParameter("objid");

			HashMap<String, Object> param = new HashMap<String, Object>();

			GrantInfoVO grantInfoVO = new GrantInfoVO();

			grantInfoVO.setGrantuserid(grantuserid);
			grantInfoVO.setGranteduserid(granteduserid);
			grantInfoVO.setGranttype(granttype);

			grantInfoVO.setFlowid(flowid);
			grantInfoVO.setStepid(stepid);
			grantInfoVO.setGrantid(id);
			grantInfoVO.setGrantflowid(objid);
			// sdf parses a date with an appended time of day; sdf1 formats today's date so it can
			// be compared with the submitted start date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			// Current time minus one minute, used as the start whenever the start is today or
			// absent, so the saved start lies just before the save.
			cal.add(cal.MINUTE, -1);

			Date ds = null;
			Date ed = null;
			if (startDate != null && !"".equals(startDate)) {

				// With a start date equal to today's yyyy-MM-dd text, the start becomes now minus
				// one minute rather than today at 00:00:00; any other date starts at its midnight.
				// An unparsable date throws ParseException, which the catch below turns into a
				// failure reply.
				if (startDate.equals(sdf1.format(new Date()))) {
					ds = cal.getTime();
				} else {
					ds = sdf.parse(startDate + " 00:00:00");
				}
			} else {
				ds = cal.getTime();
			}

			// Appending 23:59:59 makes the whole end day count; with no end date the end stays
			// null.
			if (endDate != null && !"".equals(endDate)) {
				ed = sdf.parse(endDate + " 23:59:59");
			}

			grantInfoVO.setStartdate(ds);

			grantInfoVO.setEnddate(ed);

			param.put("grantInfoVO", grantInfoVO);

			String operateId = null;// 当前未使用

			// The whole grant travels to the service as one value object under the key
			// "grantInfoVO".
			CommandResponse response = util.doProcess(param, "saveWFGrant",
					"wfGrantService", userInfo);

			// The fail flag is checked before the exception flag, and both become thrown
			// exceptions so that every failure reply is built in the single catch below; a null
			// response gets a fixed message.
			if (response != null) {
				if (response.getFailFlag()) {
					throw new Exception(response.getRetMsg());
				}

				if (response.getIsException()) {
					throw new Exception(response.getRetMsg());
				}

				HashMap rtnParam = response.getData();
				json = "{'success':true}";
			} else {
				throw new Exception("没有完成调用!");
			}

		} catch (Exception e) {
			// The reply is a single-quoted literal built by concatenation; CR and LF are removed
			// from the message, and String.valueOf turns a null message into the text "null".
			json = "{'success':false,'errMessage':'"
					+ String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", "")
					+ "'}";
		}

		try {
			// The writer is closed after writing, so the body is complete here and nothing else
			// can be written to this response.
			resp.getWriter().write(json);
			resp.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body is already sent; the forward is only looked up under an empty name to satisfy
		// the return type.
		return mapping.findForward("");
	}

	/**
	 * 查询流程信息
	 */
	public ActionForward searchFlowData(ActionMapping mapping, ActionForm frm,
			HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		// Passed through unchanged, so an absent parameter reaches the service as null.
		String granttype = req.getParameter("granttype");

		HashMap<String, Object> param = new HashMap<String, Object>();

		param.put("granttype", granttype);

		StringBuffer jsonBuf = new StringBuffer();
		try {

			String operateId = null;// 当前未使用

			CommandResponse response = util.doProcess(param, "searchFlowData",
					"wfGrantService", userInfo);

			// On failure isError has already set "errorMessage", and the error page is returned
			// instead of JSON text.
			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			HashMap rtnParam = response.getData();

			// 返回到此处说明操作是成功的.
			StringBuffer strflow = new StringBuffer();
			// The service must return a JSONArray under "jArr"; if it is absent, size() throws and
			// the generic catch sends an error row.
			JSONArray g_jsonarray = (JSONArray) rtnParam.get("jArr");
			JSONObject json = new JSONObject();
			json.element("totalProperty", g_jsonarray.size());
			json.element("successProperty", true);
			json.element("root", g_jsonarray);
			// The text sent is concatenated by hand: totalProperty is written as the literal 0,
			// followed by successProperty true and the array's own string form as root.
			jsonBuf.append("{totalProperty:0");
			jsonBuf.append(",successProperty:true,root:"
					+ g_jsonarray.toString() + "}");

		} catch (CommandException e) {
			// Failures are still reported with successProperty true; the caller gets a root
			// holding one row whose _errMessage carries the exception message.
			jsonBuf.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			jsonBuf.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		}

		try {
			// CR and LF are stripped from the whole body, including any error message, before
			// writing.
			resp.getWriter().write(
					jsonBuf.toString().replaceAll("\n", "").replaceAll("\r",
							""));
			resp.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	/**
	 * 取得系统向我发起的委托按钮信息
	 */
	public ActionForward getSysCreateWFGrantToolbar(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		// id and objid default to an empty string when absent, while fromType, flowexpid and
		// stepexpid stay null; all of them are set as request attributes before the service call,
		// so the view sees them on every path.
		String id = req.getParameter("id") == null ? "" : req
				.getParameter("id");
		String objid = req.getParameter("objid") == null ? "" : req
				.getParameter("objid");
		String fromType = req.getParameter("fromType");
		req.setAttribute("id", id);
		req.setAttribute("objid", objid);
		req.setAttribute("fromType", fromType);
		String flowexpid = req.getParameter("flowexpid");
		String stepexpid = req.getParameter("stepexpid");

		req.setAttribute("flowexpid", flowexpid);
		req.setAttribute("stepexpid", stepexpid);

		HashMap<String, Object> param = new HashMap<String, Object>();

		try {

			// The parameter map is empty, so the service works only from the user context.
			CommandResponse response = util.doProcess(param,
					"getSysCreateWFGrantToolbar", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			// 取得返回参数
			HashMap rtnParam = response.getData();
			// The display flag is turned into a String by concatenation, and this method shares
			// the "getCreateWFGrantToolbar" view with the next method.
			req.setAttribute("displayFlag", response.getDisplayFlag() + "");

			return mapping.findForward("getCreateWFGrantToolbar");
		} catch (Exception e) {
			// Any exception, including one thrown by isError on a null response, ends on the error
			// page with a fixed prefix before the message.
			req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 取得 向我发起的委托按钮信息
	 */
	public ActionForward getCreateWFGrantToolbar(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		String id = req.getParameter("id") == null ? "" : req
				.getParameter("id");
		String objid = req.getParameter("objid") == null ? "" : req
				.getParameter("objid");
		String fromType = req.getParameter("fromType");
		req.setAttribute("id", id);
		req.setAttribute("objid", objid);
		req.setAttribute("fromType", fromType);
		String flowexpid = req.getParameter("flowexpid");
		String stepexpid = req.getParameter("stepexpid");

		req.setAttribute("flowexpid", flowexpid);
		req.setAttribute("stepexpid", stepexpid);

		HashMap<String, Object> param = new HashMap<String, Object>();

		try {

			// Same flow as getSysCreateWFGrantToolbar, except for the command name sent to the
			// service.
			CommandResponse response = util.doProcess(param,
					"getCreateWFGrantToolbar", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			// 取得返回参数
			HashMap rtnParam = response.getData();
			req.setAttribute("displayFlag", response.getDisplayFlag() + "");

			return mapping.findForward("getCreateWFGrantToolbar");
		} catch (Exception e) {
			req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

	/**
	 * 取得流程或任务委托新建界面数据
	 */
	public ActionForward getCreateWFGrant(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		HashMap<String, Object> param = new HashMap<String, Object>();

		// Here id and objid go into the service parameters instead of request attributes; only
		// fromType is exposed to the view.
		String id = req.getParameter("id") == null ? "" : req
				.getParameter("id");
		String objid = req.getParameter("objid") == null ? "" : req
				.getParameter("objid");
		String fromType = req.getParameter("fromType");
		req.setAttribute("fromType", fromType);

		String flowexpid = req.getParameter("flowexpid");
		String stepexpid = req.getParameter("stepexpid");

		try {
			param.put("id", id);
			param.put("objid", objid);
			param.put("fromType", fromType);
			param.put("flowexpid", flowexpid);
			param.put("stepexpid", stepexpid);

			CommandResponse response = util.doProcess(param,
					"getCreateWFGrant", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			// 取得返回参数
			HashMap rtnParam = response.getData();
			// The cast expects a GrantInfoVO under "grantInfoVO"; any other type throws
			// ClassCastException, and the catch below sends the error page.
			req.setAttribute("grantInfoVO", (GrantInfoVO) rtnParam
					.get("grantInfoVO"));

			return mapping.findForward("getCreateWFGrant");
		} catch (Exception e) {
			// Unlike the toolbar methods, the message is stored without a prefix.
			req.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 取得系统给我创建的委托按钮
	 */
	public ActionForward getSystemCfgGrantListToolbar(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {

		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		String fromType = req.getParameter("fromType");

		req.setAttribute("fromType", fromType);

		HashMap<String, Object> param = new HashMap<String, Object>();

		try {

			CommandResponse response = util.doProcess(param,
					"getSystemCfgGrantListToolbar", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			// 取得返回参数
			HashMap rtnParam = response.getData();
			req.setAttribute("displayFlag", response.getDisplayFlag() + "");

			// This method shares the "getMe2OtherGrantListToolbar" view with the next method and
			// differs only in the command name.
			return mapping.findForward("getMe2OtherGrantListToolbar");
		} catch (Exception e) {
			req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 取得 我给别人创建的委托按钮
	 */
	public ActionForward getMe2OtherGrantListToolbar(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		String fromType = req.getParameter("fromType");
		req.setAttribute("fromType", fromType);

		HashMap<String, Object> param = new HashMap<String, Object>();

		try {

			CommandResponse response = util.doProcess(param,
					"getMe2OtherGrantListToolbar", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			// 取得返回参数
			HashMap rtnParam = response.getData();
			req.setAttribute("displayFlag", response.getDisplayFlag() + "");

			return mapping.findForward("getMe2OtherGrantListToolbar");
		} catch (Exception e) {
			req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 停用流程或任务委托信息
	 */
	public ActionForward stopWFGrant(ActionMapping mapping, ActionForm frm,
			HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The parameter name includes the brackets literally, so clients must send the ids under
		// "workItemID[]".
		String[] workItemIDs = req.getParameterValues("workItemID[]");

		String err_msg = "";
		String json = "";

		try {
			// The submitted ids are copied in order into a list, and the service receives them
			// under "workItemIDList".
			List<String> workItemIDList = new ArrayList<String>(0);
			for (int i = 0; i < workItemIDs.length; i++) {
				workItemIDList.add(workItemIDs[i]);
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("workItemIDList", workItemIDList);

			String operateId = null;// 当前未使用

			CommandResponse response = util.doProcess(param, "stopWFGrant",
					"wfGrantService", userInfo);

			// Same response checks as saveWFGrant, but each message gets a fixed prefix.
			if (response != null) {
				if (response.getFailFlag()) {
					throw new Exception("调用错误!" + response.getRetMsg());
				}

				if (response.getIsException()) {
					throw new Exception("调用错误!" + response.getRetMsg());
				}

				HashMap rtnParam = response.getData();
				json = "{'success':true}";
			} else {
				throw new Exception("没有完成调用!");
			}

		} catch (Exception e) {
			// Unlike saveWFGrant, line breaks in the message are not removed before it is placed
			// in the reply.
			json = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
		}

		try {
			resp.getWriter().write(json);
			resp.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	/**
	 * 删除流程或任务委托信息
	 */
	public ActionForward deleteWFGrant(ActionMapping mapping, ActionForm frm,
			HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Same id handling as stopWFGrant; only the command name sent to the service differs.
		String[] workItemIDs = req.getParameterValues("workItemID[]");

		String err_msg = "";
		String json = "";

		try {
			List<String> workItemIDList = new ArrayList<String>(0);
			for (int i = 0; i < workItemIDs.length; i++) {
				workItemIDList.add(workItemIDs[i]);
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("workItemIDList", workItemIDList);

			String operateId = null;// 当前未使用

			// A failed deletion is reported the same way as a failed stop, through the success
			// flag in the written reply.
			CommandResponse response = util.doProcess(param, "deleteWFGrant",
					"wfGrantService", userInfo);

			if (response != null) {
				if (response.getFailFlag()) {
					throw new Exception("调用错误!" + response.getRetMsg());
				}

				if (response.getIsException()) {
					throw new Exception("调用错误!" + response.getRetMsg());
				}

				HashMap rtnParam = response.getData();
				json = "{'success':true}";
			} else {
				throw new Exception("没有完成调用!");
			}

		} catch (Exception e) {
			json = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
		}

		try {
			resp.getWriter().write(json);
			resp.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	/**
	 * 我委托他人列表
	 */
	public ActionForward getMe2OtherGrantList(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		String fromType = req.getParameter("fromType");
		req.setAttribute("fromType", fromType);
		HashMap<String, Object> param = new HashMap<String, Object>();

		try {

			// No parameters are sent; the returned data is not copied into the request, so the
			// forwarded view gets only fromType.
			CommandResponse response = util.doProcess(param,
					"getMe2OtherGrantList", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			// 取得返回参数
			HashMap rtnParam = response.getData();

			return mapping.findForward("getMe2OtherGrantList");
		} catch (Exception e) {
			req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 查询实例信息
	 */
	public ActionForward searchFlowInsData(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		HashMap<String, Object> param = new HashMap<String, Object>();

		// Same flow as searchFlowData, but with the "searchFlowInsData" command.
		param.put("granttype", req.getParameter("granttype"));

		StringBuffer jsonBuf = new StringBuffer();
		try {

			String operationID = null;// 当前未使用

			CommandResponse response = util.doProcess(param,
					"searchFlowInsData", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			HashMap rtnParam = response.getData();

			// 返回到此处说明操作是成功的.
			StringBuffer strflow = new StringBuffer();
			JSONArray g_jsonarray = (JSONArray) rtnParam.get("jArr");
			JSONObject json = new JSONObject();
			json.element("totalProperty", g_jsonarray.size());
			json.element("successProperty", true);
			json.element("root", g_jsonarray);
			jsonBuf.append("{totalProperty:0");
			jsonBuf.append(",successProperty:true,root:"
					+ g_jsonarray.toString() + "}");

		} catch (CommandException e) {
			jsonBuf.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			jsonBuf.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		}

		try {
			resp.getWriter().write(
					jsonBuf.toString().replaceAll("\n", "").replaceAll("\r",
							""));
			resp.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	/**
	 * 在 jsonArray 中附加一行
	 */
	private void getJsonRow(JSONArray jArr, String name, String id,
			String parent, boolean isLeaf, String flowid, String stepid,
			String objectname) {
		// Each row carries _id, _parent and _is_leaf along with the display fields, so callers can
		// express parent links between rows they append to jArr.
		JSONObject json = new JSONObject();
		json.element("_id", id);
		json.element("_parent", parent);
		json.element("_is_leaf", isLeaf);
		json.element("name", name);
		json.element("flowid", flowid);
		json.element("stepid", stepid);
		json.element("objectname", objectname);
		jArr.add(json);
	}

	/**
	 * 
	 * 取得委托信息列表
	 */
	public ActionForward getGrantListData(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		// Sort field and direction default to an empty string when absent.
		String fieldName = req.getParameter("sort") == null ? "" : req
				.getParameter("sort");
		String sortedBY = req.getParameter("dir") == null ? "" : req
				.getParameter("dir");

		String pagsz = req.getParameter("start");
		String limit = req.getParameter("limit");

		// Missing paging values default to a start offset of 0 and a page size of 30.
		if (pagsz == null)
			pagsz = "0";
		if (limit == null)
			limit = "30";

		String fromType = req.getParameter("fromtype");

		// Turns the row offset into a page number that starts at 1 by integer division. For
		// example, start=60 with limit=30 gives 60/30+1 = 3, and start=45 gives 45/30+1 = 2. This
		// runs outside the try, so non-numeric input or a limit of 0 throws out of the method.
		pagsz = String.valueOf(Integer.parseInt(pagsz)
				/ Integer.parseInt(limit) + 1);

		// 查询条件字段
		String filterSelect = req.getParameter("filterSelect");

		String search = req.getParameter("search");

		String flowName = req.getParameter("flowName");

		String stepName = req.getParameter("stepName");

		String granttype = req.getParameter("granttype");

		String sstartDate = req.getParameter("sstartDate");

		String sendDate = req.getParameter("sendDate");

		// Only the upper bound of each date range gets 23:59:59, so that day is included; the
		// start bounds are passed as sent.
		if (sendDate != null && !sendDate.equals(""))
			sendDate += " 23:59:59";

		String estartDate = req.getParameter("estartDate");

		String eendDate = req.getParameter("eendDate");

		if (eendDate != null && !eendDate.equals(""))
			eendDate += " 23:59:59";

		String cstartDate = req.getParameter("cstartDate");

		String cendDate = req.getParameter("cendDate");

		if (cendDate != null && !cendDate.equals(""))
			cendDate += " 23:59:59";

		String createuserid = req.getParameter("createuserid");

		SearchGrantVO svo = new SearchGrantVO();
		
		// The filter id is set unless filterSelect is null, empty or "4".
		if (filterSelect != null && !filterSelect.equals("") && !"4".equals(filterSelect)) {
			svo.filterid = filterSelect;
		}

		// The detailed criteria are copied only when search equals "search"; otherwise only the
		// filter id and fromtype reach the service.
		if ("search".equals(search)) {
			svo.flowName = flowName;
			svo.stepName = stepName;
			svo.granttype = granttype;
			svo.sstartDate = sstartDate;
			svo.sendDate = sendDate;
			svo.estartDate = estartDate;
			svo.eendDate = eendDate;
			svo.cstartDate = cstartDate;
			svo.cendDate = cendDate;
			svo.createuserid = createuserid;
		
		}

		// Read from the lowercase "fromtype" parameter, while the other methods read "fromType".
		svo.fromtype = fromType;

		HashMap<String, Object> param = new HashMap<String, Object>();
		// Paging is sent as a page number and page size, both as Strings.
		param.put("sortName", fieldName);
		param.put("sortDir", sortedBY);
		param.put("pageNo", pagsz);
		param.put("pageSize", limit);
		param.put("svo", svo);

		StringBuffer jsonBuf = new StringBuffer();
		try {

			String operationID = null;// 当前未使用

			CommandResponse response = util.doProcess(param, "getGrantListData",
					"wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			HashMap rtnParam = response.getData();

			// 返回到此处说明操作是成功的.
			String json = (String) rtnParam.get("json");
			String totalCount = "0";

			// If "rowTotal" is missing, toString throws and the generic catch sends an error row.
			totalCount = response.getData().get("rowTotal").toString();
			jsonBuf.append("{totalProperty:" + totalCount);
			jsonBuf.append(",successProperty:true,root:[" + json + "]}");

		} catch (CommandException e) {
			jsonBuf.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			jsonBuf.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		}

		try {
			resp.getWriter().write(
					jsonBuf.toString().replaceAll("\n", "").replaceAll("\r",
							""));
			resp.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapping.findForward("");
	}

	/**
	 * 取得 其他人给我创建的委托按钮
	 */
	public ActionForward getOther2MeGrantListToolbar(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		HashMap<String, Object> param = new HashMap<String, Object>();

		try {

			// Sends no parameters and ignores the returned data, keeping only the error check
			// before forwarding.
			CommandResponse response = util.doProcess(param,
					"getOther2MeGrantListToolbar", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			// 取得返回参数
			HashMap rtnParam = response.getData();

			return mapping.findForward("getOther2MeGrantListToolbar");
		} catch (Exception e) {
			req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 其他人给我创建的委托列表
	 */
	public ActionForward getOther2MeGrantList(ActionMapping mapping,
			ActionForm frm, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		HttpSession session = req.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");// 登录人信息

		HashMap<String, Object> param = new HashMap<String, Object>();

		try {

			// Same pattern as the toolbar method above, with its own command and forward name.
			CommandResponse response = util.doProcess(param,
					"getOther2MeGrantList", "wfGrantService", userInfo);

			if (this.isError(response, req)) {
				return mapping.findForward("error");
			}

			// 取得返回参数
			HashMap rtnParam = response.getData();

			return mapping.findForward("getOther2MeGrantList");
		} catch (Exception e) {
			req.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	/**
	 * 调整执行人
	 */
	public ActionForward changeUser(ActionMapping mapping, ActionForm frm,
			HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		

		UserInfo userInfo = (UserInfo) req.getSession().getAttribute("userInfo");// 登录人信息

		HashMap<String, Object> param = new HashMap<String, Object>();
		// Declared outside the try so that the catch can write the failure reply.
		PrintWriter out = null;
		try {
			out = resp.getWriter();
			String flowId = req.getParameter("flowid");
			String flowInsID = req.getParameter("flowInsID");
			String stepId = req.getParameter("stepid");
			String stepInsID = req.getParameter("stepInsID");
			String users = req.getParameter("users");
			
			// Only the instance ids and the users string are sent to the service.
			param.put("flowInsID", flowInsID);
			param.put("stepInsID", stepInsID);
			param.put("users", users);

			// Goes through ServiceUtils to "wfInterventionService"; a failure arrives here as an
			// exception, which the catch turns into a failed AjaxRespVO.
			ServiceUtils.processService(param, "changeUser", "wfInterventionService", userInfo);
			
			// Success is written as an AjaxRespVO with an empty message.
			out.print(new AjaxRespVO(true, null, "").toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.print(new AjaxRespVO(false, null, e.getMessage()).toString());
		}

		// Returning null tells Struts that the response is already handled and no forward follows.
		return null;
	}

	/**
	 * 判断是否出现错误信息.
	 * 
	 * @param response
	 * @param req
	 * @return true 发生错误,false 没有错误
	 */
	private boolean isError(CommandResponse response, HttpServletRequest req) {
		// The bln guard lets only the first matching condition set "errorMessage": a null
		// response, then the fail flag, then the exception flag, so a fail flag wins over an
		// exception flag.
		boolean bln = false;

		if (bln == false && response == null) {
			req.setAttribute("errorMessage", "没有完成调用");
			bln = true;
		}

		// 是否有Fail标志,是Fail则返回,将错误信息返回
		if (bln == false && response.getFailFlag()) {
			req.setAttribute("errorMessage", "调用错误信息!"
					+ response.getRetMsg());
			bln = true;
		}

		if (bln == false && response.getIsException()) {
			req.setAttribute("errorMessage", "调用异常信息!"
					+ response.getRetMsg());
			bln = true;
		}

		return bln;
	}
}
