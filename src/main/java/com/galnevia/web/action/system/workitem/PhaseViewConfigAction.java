/*
 * Struts dispatch handlers for the phase view configuration screens, covering table 1 (shown
 * fields) and table 2 (appointed fields). Each handler reads request parameters and the session's
 * "userInfo" into a HashMap, then passes it to TranUtil.doProcess under the operation name of the
 * same handler and the service "phaseViewConfigService". isError turns a null, failed or
 * exceptional CommandResponse into an "errorMessage" request attribute. After that,
 * getShowFiledList and some updateShowFiledList calls forward to a JSP. The other handlers write a
 * small JSON-like reply through Write2Page, with bare keys as in a JavaScript object literal.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.vo.TreeViewEntityField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 阶段
 * 视图配置业务类(表1和表2)
 */
public class PhaseViewConfigAction extends DispatchAction {

	/**
	 * 获取显示的字段表1
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws IOException IOException
	 */
	public ActionForward getShowFiledList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 读取session信息
		HttpSession session = request.getSession();
		// A new TranUtil is made per request, so the handlers share no state and each call stands
		// alone.
		TranUtil Trantool = new TranUtil();
		// The session attribute is cast without a check; whatever object is stored under
		// "userInfo" is passed to the service as the caller.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		LinkedList names = null; // 字段名称
		LinkedList list = null;// 字段集合
		HashMap inputs = new HashMap();

		try {
			// viewName is the only input here, so the service picks which view's field names and
			// field list to return.
			inputs.put("viewName", request.getParameter("viewName"));
			CommandResponse res = Trantool.doProcess(inputs, "getShowFiledList", "phaseViewConfigService",
					userInfo);
			// On error, isError has already set "errorMessage", so the error page can show why the
			// call failed.
			if (isError(res, request)) {
				return mapping.findForward("error");
			}
			HashMap resVals = res.getData();
			// Both values are raw LinkedLists as returned in the response data map; they are not
			// copied or checked, only handed to the page.
			names = (LinkedList) resVals.get("names");
			list = (LinkedList) resVals.get("list");
			// The JSP behind "showEntity" reads these two request attributes, so their names must
			// match what that page expects.
			request.setAttribute("names", names);
			request.setAttribute("list", list);
		} catch (Exception ex) {

			// Any exception, including a ClassCastException from the casts above, ends on the
			// error page with the exception message appended.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("showEntity");
	}
	
	/**
	 * 加载树形表格显示的字段
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws IOException IOException
	 */
	public ActionForward addTreeShowFiledList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 读取session信息
		HttpSession session = request.getSession();
		TranUtil Trantool = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// The parameter is "entityIDs" and is passed on under the same key, together with
		// viewName, for the service to load tree-grid fields.
		String entityID = request.getParameter("entityIDs");
		
		HashMap inputs = new HashMap();
		inputs.put("entityIDs", entityID);
		inputs.put("viewName", request.getParameter("viewName"));
		try {
			CommandResponse res = Trantool.doProcess(inputs, "addTreeShowFiledList", "phaseViewConfigService",
					userInfo);
			if (isError(res, request)) {
				return mapping.findForward("error");
			}
			HashMap resVals = res.getData();
			// This cast assumes the service puts a LinkedList of TreeViewEntityField under "list";
			// a null list would fail in the loop below and go to the error page.
			LinkedList<TreeViewEntityField> list = (LinkedList<TreeViewEntityField>) (resVals.get("list"));
			
			// sb collects each field as a JSON object followed by a comma, and the final comma is
			// cut off afterwards. For example, two fields give "{a},{b}," and then root:[{a},{b}],
			// while an empty list leaves sb empty and gives root:[].
			StringBuffer json = new StringBuffer();
			StringBuffer sb = new StringBuffer();
			json.append("{success:true,root:[");
			for(TreeViewEntityField field : list) {
				sb.append(JSONObject.fromObject(field).toString());
				sb.append(",");
			}
			if(sb.length() > 0) {
				json.append(sb.substring(0, sb.length() - 1));
			}
			json.append("]}");
			
			// Returning null after writing tells Struts that the response is already complete, so
			// no forward is rendered.
			Write2Page(json.toString(), response);
			return null;
		} catch (Exception ex) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
	
	/**
	 * 保存树形表格显示字段
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws IOException IOException
	 */
	public ActionForward saveTreeShowFileds(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 读取session信息
		HttpSession session = request.getSession();
		TranUtil Trantool = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String entityIDs = request.getParameter("entityIDs");
		// displayName arrives URL-encoded and is decoded as UTF-8. This runs before the try block,
		// so a missing parameter or bad encoding leaves the method by exception instead of writing
		// the error JSON.
		String displayName = URLDecoder.decode(request.getParameter("displayName"), "UTF-8");
		String fieldName = request.getParameter("fieldName");
		String fieldType = request.getParameter("fieldType");
		String width = request.getParameter("width");
		String bj = request.getParameter("bj");
		
		// An empty fieldType is sent as "-1"; a missing one (null) is passed through as null.
		if ("".equals(fieldType)) {
			fieldType = "-1";
		}
		
		HashMap inputs = new HashMap();
		// The request's "entityIDs" value goes to the service under the key "entityid", which
		// differs from the key used by addTreeShowFiledList.
		inputs.put("entityid", entityIDs);
		inputs.put("displayName", displayName);
		inputs.put("fieldName", fieldName);
		inputs.put("fieldType", fieldType);
		inputs.put("width", width);
		inputs.put("bj", bj);
		inputs.put("viewName", request.getParameter("viewName"));
		
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse response0 = Trantool.doProcess(inputs, "saveTreeShowFileds", "phaseViewConfigService",
					userInfo);
			if (isError(response0, request)) {
				return mapping.findForward("error");
			}
			HashMap outputs = response0.getData();
			// returnVal is inserted as-is after "success:", so the service must return a literal
			// the client can read as a boolean, such as "true" or "false".
			String str1 = (String)outputs.get("returnVal");
			json.append("{success:" + str1 + "}");
		}catch (CommandException ce) {
			ce.printStackTrace();
			json.append("{successProperty:false,_errMessage:'" + WebUITools.escapeJs(ce.getMessage()) + "'}");
		} catch (Exception ex) {
			ex.printStackTrace();
			json.append("{successProperty:false,_errMessage:'" + WebUITools.escapeJs(ex.getMessage()) + "'}");

		}

		// Write failures are only printed, so the method still returns normally after a broken
		// connection.
		try {
			Write2Page(json.toString(),response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The reply has already been written, so this forward with an empty name does not supply
		// the page content.
		return mapping.findForward("");
	}
	
	
	/**
	 * 显示字段的修改(表1)
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws IOException IOException
	 */
	public ActionForward updateShowFiledList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 读取session信息
		HttpSession session = request.getSession();
		TranUtil Trantool = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String id = request.getParameter("id");
		String bj = request.getParameter("bj");
		HashMap inputs = new HashMap();
		inputs.put("id", id);
		inputs.put("bj", bj);

		// 更新字段名称和显示宽度
		if ("2".equals(bj)) {
			// Only when bj is "2" are the URL-decoded display name and width added; for that case
			// "names" must be present, or decode throws before the try block.
			String names = URLDecoder.decode(request.getParameter("names"), "UTF-8");
			String width = request.getParameter("width");
			inputs.put("name", names);
			inputs.put("width", width);
		}
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse res = Trantool.doProcess(inputs, "updateShowFiledList", "phaseViewConfigService",
					userInfo);
			if (isError(res, request)) {
				return mapping.findForward("error");
			}
			HashMap resVals = res.getData();
			String str = (String) resVals.get("str");
			// bj "1" means the caller wants a page, so str goes to the "showFiledmx" JSP as a
			// request attribute and no JSON is written. Any other bj value writes {success:str}.
			if ("1".equals(bj)) {
				request.setAttribute("str", str);
				return mapping.findForward("showFiledmx");
			}
			json.append("{success:" + str + "}");
			try {
				Write2Page(json.toString(),response);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}

	/**
	 * 指定字段(表2)
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws IOException IOException
	 */
	public ActionForward appointFileds(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 读取session信息
		HttpSession session = request.getSession();
		TranUtil Trantool = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// These inputs describe which entity field is attached to which shown field in table 2;
		// each is passed through unchecked, and a missing parameter becomes a null map value.
		String entityid = request.getParameter("entityid");
		String showfiledid = request.getParameter("showfiledid");
		String entityfiledid = request.getParameter("entityfiledid");// 字段id
		String name = request.getParameter("name");
		String fieldType = request.getParameter("fieldType");

		HashMap inputs = new HashMap();
		inputs.put("entityid", entityid);
		inputs.put("showfiledid", showfiledid);
		inputs.put("entityfiledid", entityfiledid);
		inputs.put("name", name);
		inputs.put("fieldType", fieldType);
		inputs.put("viewName", request.getParameter("viewName"));
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse res = Trantool.doProcess(inputs, "appointFileds", "phaseViewConfigService", userInfo);
			if (isError(res, request)) {
				return mapping.findForward("error");
			}
			HashMap resVals = res.getData();
			// Like the other JSON handlers, the raw "returnVal" string becomes the value of
			// success, with no quoting.
			String str = (String) resVals.get("returnVal");
			json.append("{success:" + str + "}");
			try {
				Write2Page(json.toString(),response);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}

	/**
	 * 删除字段(表1和表2)
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws IOException IOException
	 */
	public ActionForward delShowFiledorAppoint(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 读取session信息
		HttpSession session = request.getSession();
		TranUtil Trantool = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// bj is sent with the ids so that the service can tell whether a table 1 shown field or a
		// table 2 appointment is deleted. This handler does not read bj itself.
		String entityid = request.getParameter("entityid");
		String showFiledid = request.getParameter("showFiledid");
		String entityfiledid = request.getParameter("entityfiledid");
		String id = request.getParameter("id");// 字段id
		String bj = request.getParameter("bj");
		HashMap inputs = new HashMap();
		inputs.put("showFiledid", showFiledid);
		inputs.put("entityfiledid", entityfiledid);
		inputs.put("entityid", entityid);
		inputs.put("id", id);
		inputs.put("bj", bj);
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse res = Trantool.doProcess(inputs, "delShowFiledorAppoint", "phaseViewConfigService",
					userInfo);
			if (isError(res, request)) {
				return mapping.findForward("error");
			}
			HashMap resVals = res.getData();
			String returnVal = (String) resVals.get("returnVal");
			json.append("{success:" + returnVal + "}");
			try {
				Write2Page(json.toString(),response);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	/**
	 * 表1的字段排序
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws IOException IOException
	 */
	public ActionForward sortDashShowFiled(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 读取session信息
		HttpSession session = request.getSession();
		TranUtil Trantool = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// sequenceStr is passed through unparsed; its format is defined by the client and the
		// service, not here.
		String sequenceStr = request.getParameter("sequenceStr");
		HashMap inputs = new HashMap();
		inputs.put("sequenceStr", sequenceStr);
		StringBuffer json = new StringBuffer();
		try {
			// Unlike most handlers, this one sends no viewName, so the sort uses only the sequence
			// string.
			CommandResponse res = Trantool.doProcess(inputs, "sortDashShowFiled", "phaseViewConfigService", userInfo);
			if (isError(res, request)) {
				return mapping.findForward("error");
			}
			HashMap resVals = res.getData();
			String returnVal = (String) resVals.get("returnVal");
			json.append("{success:" + returnVal + "}");
			try {
				Write2Page(json.toString(),response);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	/**
	 * 表2的指定字段是否可以编辑
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws IOException IOException
	 */
	public ActionForward appontcCount(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 读取session信息
		HttpSession session = request.getSession();
		TranUtil Trantool = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// The shown-field id, entity-field id and viewName are sent so the service can decide
		// whether the table 2 appointment may be edited; its answer comes back as returnVal.
		String entityfiledid = request.getParameter("entityfiledid");
		String showfiledid = request.getParameter("showfiledid");
		HashMap inputs = new HashMap();
		inputs.put("showfiledid", showfiledid);
		inputs.put("entityfiledid", entityfiledid);
		inputs.put("viewName", request.getParameter("viewName"));
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse res = Trantool.doProcess(inputs, "appontcCount", "phaseViewConfigService", userInfo);
			if (isError(res, request)) {
				return mapping.findForward("error");
			}
			HashMap resVals = res.getData();
			String returnVal = (String) resVals.get("returnVal");
			json.append("{success:" + returnVal + "}");
			try {
				Write2Page(json.toString(),response);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	/** 检查response是否有错误信息。 有则返回 true，没有返回 false。 */
	private boolean isError(CommandResponse response, HttpServletRequest request) {
		// The checks run in order, and each one is skipped once hasError is set. A null response
		// therefore stops before getFailFlag is called, and only the first problem found is
		// reported.
		boolean hasError = false;
		if (!hasError && response == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			hasError = true;
		}
		// A fail flag is checked before the exception flag, so a response with both set shows the
		// "调用错误信息" message.
		if (!hasError && response.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
			hasError = true;
		}
		if (!hasError && response.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
			hasError = true;
		}

		return hasError;
	}
	
	 /**
     * 输出信息到页面
     * 
     * @param filestr
     *            输出信息字符串
     * @param response
     *            HttpServletResponse response
     * @throws IOException
     *             IOException
     */
    private void Write2Page(String filestr, HttpServletResponse response) throws IOException {
        PrintWriter out;
        // getWriter uses whatever content type and character encoding the response already has,
        // because Write2Page sets neither.
        out = response.getWriter();
        out.write(filestr);
        // Closing the writer ends the response body, so Write2Page can run only once per request.
        out.close();
    }
}
