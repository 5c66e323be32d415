/*
 * Handles the operation-record screens of a document: a toolbar and query page, a paged data feed,
 * an export and a clear action. Each one sends a HashMap of request parameters plus the session's
 * userInfo to documentOperationRecordService through TranUtil.doProcess. The page actions check
 * the CommandResponse with isError and forward to a named view with the results in request
 * attributes. The Ajax actions clearOprRecord, documentOperationRecordData and
 * expDocumentOperationRecordData instead write a JavaScript object literal straight to the
 * response writer and then close it. getJSON turns the returned record list into rows, and
 * escapeJs quotes every value placed inside single-quoted strings.
 */
package com.galnevia.web.action.document;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.vo.DocumentOperationRecordVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 文档操作记录.
 */
public class DocumentOperationRecordAction extends DispatchAction {
	/**
	 * 清除文档操作记录
	 */
	public ActionForward clearOprRecord(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");

		String retSt = "";

		try {
			// The encoding has to be set before the first getParameter call, because the servlet
			// container decodes parameters only once; set later, it would not change how docid is
			// read.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String docid = request.getParameter("docid");

		try {
			HashMap data = new HashMap();
			data.put("docid", docid);

			CommandResponse cs = null;

			cs = tu.doProcess(data, "clearOprRecord",
					"documentOperationRecordService", uInfo);

			// A null response, the fail flag and the exception flag are each turned into an
			// exception, so the catch below builds the one failure reply with the message.
			if (cs == null) {
				throw new Exception("没有完成调用!");
			} else if (cs.getFailFlag()) {
				throw new Exception("调用错误!" + cs.getRetMsg());
			} else if (cs.getIsException()) {
				throw new Exception("调用错误!" + cs.getRetMsg());
			} else {
				cs.getData();
			}

			retSt += "{'success':true}";
		} catch (Exception e) {
			// The reply is a single-quoted object literal such as
			// {'success':false,'errMessage':'...'}; escapeJs keeps quotes and line breaks in the
			// message from ending the string early.
			retSt += "{'success':false," + "'errMessage':'"
					+ escapeJs("错误信息:" + e.getMessage()) + "'" + "}";
		}

		try {
			response.getWriter().write(retSt);
			// Closing the writer commits and finishes the response, with retSt as its whole body.
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapping.findForward("");
	}

	/**
	 * 文档操作记录查询工具条
	 */
	public ActionForward documentOperationRecordToolbar(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");

		// The toolbar reads docId with a capital I, while the other methods read docid; the value
		// reaches the service under the key documentID.
		String docId = request.getParameter("docId");

		HashMap data = new HashMap();
		data.put("documentID", docId);

		try {
			CommandResponse cs = null;

			tu.setObjectId(41);

			cs = tu.doProcess(data, "documentOperationRecordToolbar",
					"documentOperationRecordService", uInfo);

			if (this.isError(cs, request))
				return mapping.findForward("error");

			// displayFlag comes from the service result map and is passed to the toolbar view
			// unchanged, along with docid.
			request.setAttribute("displayFlag", (String) cs.getData().get(
					"displayFlag"));
			request.setAttribute("docid", docId);

			return mapping.findForward("documentOperationRecordToolbar");

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}
	}

	/**
	 * 文档操作记录查询
	 */
	public ActionForward documentOperationRecordQuery(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
		String docid = request.getParameter("docid");

		HashMap data = new HashMap();
		data.put("documentID", docid);

		try {
			CommandResponse cs = null;

			tu.setObjectId(41);

			cs = tu.doProcess(data, "documentOperationRecordQuery",
					"documentOperationRecordService", uInfo);

			if (this.isError(cs, request))
				return mapping.findForward("error");

			// The service's Vector is exposed as v, and docid is echoed back for the
			// documentOperationRecordQuery view.
			request.setAttribute("v", (Vector) cs.getData().get("v"));
			request.setAttribute("docid", docid);

			return mapping.findForward("documentOperationRecordQuery");

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

	}

	/**
	 * 查询条件信息
	 */
	public ActionForward documentOperationRecord(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String docid = request.getParameter("docid");

		HashMap data = new HashMap();
		data.put("docid", docid);

		try {
			// Only docid is passed on to the view; no service is called on this path.
			request.setAttribute("docid", docid);

			return mapping.findForward("documentOperationRecord");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());

			return mapping.findForward("error");
		}

	}

	/**
	 * 查询数据
	 */
	public ActionForward documentOperationRecordData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();

		HashMap data = new HashMap();

		TranUtil tu = new TranUtil();

		UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");

		String docid = request.getParameter("docid");
		// filter selects which search fields are sent: "search" adds the four field parameters,
		// "quicksearch" adds quickSearchText, and any other value, including null, adds neither.
		String filter = request.getParameter("filter");

		// 排序栏位名称
		String sortName = request.getParameter("sort") == null ? ""
				: request.getParameter("sort");
		// 排序顺序
		String sortDir = request.getParameter("dir") == null ? "" : request
				.getParameter("dir");

		// 起始记录
		String start = request.getParameter("start");
		// 页大小
		String limit = request.getParameter("limit");

		// Converts the grid's record offset into a 1-based page number: start 40 and limit 20 give
		// 40/20+1 = 3, and start 45 also gives 3 because integer division truncates. This runs
		// before the try, so a missing or non-numeric start or limit, or a limit of 0, throws out
		// of the method.
		String pageNo = String.valueOf((Integer.parseInt(start) / Integer
				.parseInt(limit)) + 1);
		String pageSize = limit;

		if ("search".equals(filter)) {
			// 查询名称
			String fieldName = request.getParameter("fieldName") == null ? ""
					: request.getParameter("fieldName");
			// 查询字段类型
			String fieldType = request.getParameter("fieldType") == null ? ""
					: request.getParameter("fieldType");
			// 查询值
			String fieldValue = request.getParameter("fieldValue") == null ? ""
					: request.getParameter("fieldValue");
			// 查询操作类型值
			String oprtypes = request.getParameter("oprtypes") == null ? ""
					: request.getParameter("oprtypes");

			data.put("fieldName", fieldName);
			data.put("fieldType", fieldType);
			data.put("fieldValue", fieldValue);
			data.put("oprtypes", oprtypes);
		} else if ("quicksearch".equals(filter)) {
			String quickSearchText = request.getParameter("quickSearchText");

			if (quickSearchText == null)
				quickSearchText = "";

			data.put("quickSearchText", quickSearchText);
		}

		// docid and filter are always added, with filter possibly null, after the filter-specific
		// fields.
		data.put("docid", docid);
		data.put("filter", filter);
		// 页数
		data.put("pageNo", pageNo);
		// 页大小
		data.put("pageSize", pageSize);
		// 排序名称
		data.put("sortName", sortName);
		// 排序顺序
		data.put("sortDir", sortDir);

		StringBuffer retSt = new StringBuffer();

		try {
			CommandResponse cs = null;

			cs = tu.doProcess(data, "documentOperationRecordData",
					"documentOperationRecordService", uInfo);
			
			if (cs == null) {
				throw new Exception("没有完成调用");
			} else if (cs.getFailFlag()) {
				throw new Exception("调用错误信息!" + cs.getRetMsg());
			} else if (cs.getIsException()) {
				throw new Exception("调用错误信息!" + cs.getRetMsg());
			}
			// rowTotal is written as totalProperty, and getJSON casts each list element to
			// DocumentOperationRecordVO.
			String v = getJSON((List) cs.getData().get("list"));

			retSt.append("{totalProperty:"
					+ cs.getData().get("rowTotal").toString());
			retSt.append(",successProperty:true,root:[" + v + "]}");
		} catch (CommandException e) {
			// Errors are still reported with successProperty:true, as a single root row whose
			// _errMessage field carries the escaped message.
			retSt.append("{successProperty:true,root:[{_errMessage:'"
					+ escapeJs(e.getMessage()) + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			retSt.append("{successProperty:true,root:[{_errMessage:'"
					+ escapeJs(e.getMessage()) + "'}]}");
		}

		try {
			// Raw carriage returns and line feeds are removed so the reply is a single line;
			// values that went through escapeJs already had them turned into \n and \r escapes.
			response.getWriter().write(
					retSt.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapping.findForward("");

	}
	
	/**
	 * 导出数据
	 */
	public ActionForward expDocumentOperationRecordData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();

		HashMap data = new HashMap();

		TranUtil tu = new TranUtil();

		UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");

		String docid = request.getParameter("docid");
		String filter = request.getParameter("filter");

		// 排序栏位名称
		String sortName = request.getParameter("sort") == null ? ""
				: request.getParameter("sort");
		// 排序顺序
		String sortDir = request.getParameter("dir") == null ? "" : request
				.getParameter("dir");

		

		// The filter handling is the same as in the data feed, but no start or limit is read, so
		// the export request carries no paging.
		if ("search".equals(filter)) {
			// 查询名称
			String fieldName = request.getParameter("fieldName") == null ? ""
					: request.getParameter("fieldName");
			// 查询字段类型
			String fieldType = request.getParameter("fieldType") == null ? ""
					: request.getParameter("fieldType");
			// 查询值
			String fieldValue = request.getParameter("fieldValue") == null ? ""
					: request.getParameter("fieldValue");
			// 查询操作类型值
			String oprtypes = request.getParameter("oprtypes") == null ? ""
					: request.getParameter("oprtypes");

			data.put("fieldName", fieldName);
			data.put("fieldType", fieldType);
			data.put("fieldValue", fieldValue);
			data.put("oprtypes", oprtypes);
		} else if ("quicksearch".equals(filter)) {
			String quickSearchText = request.getParameter("quickSearchText");

			if (quickSearchText == null)
				quickSearchText = "";

			data.put("quickSearchText", quickSearchText);
		}

		data.put("docid", docid);
		data.put("filter", filter);
		
		// 排序名称
		data.put("sortName", sortName);
		// 排序顺序
		data.put("sortDir", sortDir);

		String retSt = "";

		try {
			CommandResponse cs = null;

			cs = tu.doProcess(data, "expDocumentOperationRecordData",
					"documentOperationRecordService", uInfo);
			
			if (cs == null) {
				throw new Exception("没有完成调用");
			} else if (cs.getFailFlag()) {
				throw new Exception("调用错误信息!" + cs.getRetMsg());
			} else if (cs.getIsException()) {
				throw new Exception("调用错误信息!" + cs.getRetMsg());
			}
			
			String fileName=cs.getData().get("fileName").toString();
			
			// The export answers only with the file name from the service, as
			// {'success':true,'fileName':'...'}.
			retSt = "{'success':true,'fileName':'"+escapeJs(fileName)+"'}";
		} catch (CommandException e) {
			retSt ="{'success':false,'errMessage':'"+escapeJs("错误信息:" + e.getMessage())+"'}";
		} catch (Exception e) {
			e.printStackTrace();
			retSt ="{'success':false,'errMessage':'"+escapeJs("错误信息:" + e.getMessage())+"'}";
		}

		try {
			response.getWriter().write(
					retSt.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapping.findForward("");

	}

	/**
	 * 以JSON格式返回操作记录列表
	 * 
	 * @param list 操作记录列表
	 */
	private String getJSON(List list) {
		StringBuffer sb = new StringBuffer();

		// Rows are comma-joined with no comma before the first one; an empty list yields "", which
		// the caller wraps as root:[].
		for (int i = 0; i < list.size(); i++) {
			DocumentOperationRecordVO vo = (DocumentOperationRecordVO) list
					.get(i);

			if (i == 0)
				sb.append("{");
			else
				sb.append(",{");

			// Each value goes through String.valueOf and then escapeJs, so every field is written
			// as a single-quoted string, whatever its type.
			sb.append("docid:'" + escapeJs(String.valueOf(vo.getDocid())) + "',");
			sb.append("userid:'" + escapeJs(String.valueOf(vo.getUserid())) + "',");
			sb.append("oprdate:'" + escapeJs(String.valueOf(vo.getOprdate())) + "',");
			sb.append("oprtype:'" + escapeJs(String.valueOf(vo.getOprtype())) + "',");
			sb.append("content:'" + escapeJs(String.valueOf(vo.getContent())) + "',");
			sb.append("username:'" + escapeJs(String.valueOf(vo.getUsername())) + "',");
			sb.append("oprtypename:'" + escapeJs(String.valueOf(vo.getOprtypename())) + "'");
			sb.append("}");
		}

		return sb.toString();
	}

	/**
	 * 转义字符串以便放入JavaScript字符串字面量中
	 */
	private static String escapeJs(String s) {
		// Null becomes the text null, which the callers then place inside quotes.
		if (s == null)
			return "null";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '&': sb.append("\\u0026"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 是否操作处理错误
	 */
	private boolean isError(CommandResponse rst, HttpServletRequest request) {
		boolean isErr = false;

		// This is the same ordered null, fail-flag and exception check that the page actions use;
		// the first hit sets errorMessage and the later checks are skipped.
		if (!isErr && rst == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isErr = true;
		}

		if (!isErr && rst.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + rst.getRetMsg());
			isErr = true;
		}

		if (!isErr && rst.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + rst.getRetMsg());
			isErr = true;
		}

		return isErr;
	}

}
