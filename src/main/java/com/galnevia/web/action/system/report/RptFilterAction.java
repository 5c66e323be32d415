/*
 * Handles report filter configuration requests. execute reads the "method" parameter and passes
 * the request to one of three handlers. Each handler builds a parameter map, calls
 * TranUtil.doProcess with a command name and "rptFilterService", and checks the result through
 * isError. getListVal and saveRptFilter write text directly to the response and return null.
 * getRptFilter puts a JSON array string and an integer on the request and forwards to the
 * "getRptFilter" view. Failures store "errorMessage" on the request and forward to "error".
 */
package com.galnevia.web.action.system.report;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.vo.RptFieldListVO;
import com.galnevia.process.system.report.vo.RptFilterFieldVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 报表筛选配置
 */
public class RptFilterAction extends DispatchAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		ActionForward forward = null;
		try {
			// The encoding must be set before any getParameter call, or parameters may already
			// have been decoded with the container default.
			request.setCharacterEncoding("UTF-8");
			String method = request.getParameter("method");
			
			// Each list holds a single name, so each branch is an exact match on the method
			// parameter. A missing or unknown method matches nothing and falls through to return a
			// null forward.
			if (Arrays.asList("getRptFilter").contains(method)) {
				return getRptFilter(mapping, form, request, response);
			}else if (Arrays.asList("getListVal").contains(method)) {
				return getListVal(mapping, form, request, response);
			}else if (Arrays.asList("saveRptFilter").contains(method)) {
				return saveRptFilter(mapping, form, request, response);
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return forward = mapping.findForward("error");
		}
		return forward;
	}

	
	private ActionForward saveRptFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String rptid = request.getParameter("rptid");
		String entityid = request.getParameter("entityid");
		// The "[]" suffix is part of the parameter name. Each array is null when its parameter is
		// absent and is passed to the service as it is.
		String[] fldNameArr = request.getParameterValues("fldNameArr[]");

		String[] valueArr = request.getParameterValues("valueArr[]");
		String[] showJsonArr = request.getParameterValues("showJsonArr[]");
		String[] isParamArr = request.getParameterValues("isParamArr[]");
		String[] sequenceArr = request.getParameterValues("sequenceArr[]");
		
		HashMap paramMap = new HashMap();
		paramMap.put("rptid", rptid);
		paramMap.put("entityid", entityid);
		paramMap.put("fldNameArr", fldNameArr);
		paramMap.put("valueArr", valueArr);
		paramMap.put("showJsonArr", showJsonArr);
		paramMap.put("isParamArr", isParamArr);
		paramMap.put("sequenceArr", sequenceArr);
		
		try {
			CommandResponse commandResponse=tran.doProcess(paramMap, "saveRptFilter", "rptFilterService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			// returnVal is inserted unquoted next to an unquoted key, so a value of "true"
			// produces {success:true}.
			String success=(String) commandResponse.getData().get("returnVal");
			String retMsg = "{success:"+success+"}";
			Write2Page(retMsg, response);
			// A null forward tells Struts the response has already been written by Write2Page.
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	private ActionForward getListVal(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String entityid = request.getParameter("entityid");
		String fldname = request.getParameter("fldname");

		HashMap paramMap = new HashMap();
		paramMap.put("entityid", entityid);
		paramMap.put("fldname", fldname);

		try {
			CommandResponse commandResponse=tran.doProcess(paramMap, "getListVal", "rptFilterService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			JSONObject jsonObjVal = new JSONObject();
			// If "list" is absent, the for-each throws a NullPointerException, which the catch
			// below turns into the error forward.
			List<RptFieldListVO> list = (List<RptFieldListVO>) commandResponse.getData().get("list");
			// Each VO is serialized with JSONObject.fromObject and followed by a comma; the
			// trailing comma is trimmed afterwards. For items A and B, jso becomes "A,B," and the
			// output is "[A,B]". An empty list gives "[]".
			StringBuffer jso=new StringBuffer();
			StringBuffer str = new StringBuffer();

			str.append("[");
			for(RptFieldListVO li : list){
				jso.append(JSONObject.fromObject(li).toString());
				jso.append(",");
			}
			if(jso.length()>0){
				str.append(jso.substring(0, jso.length()-1));
			}
			str.append("]");
			Write2Page(str.toString(), response);
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	private ActionForward getRptFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String rptid = request.getParameter("rptid");
		
		HashMap paramMap = new HashMap();
		paramMap.put("rptid", rptid);

		try {
			CommandResponse commandResponse=tran.doProcess(paramMap, "getRptFilter", "rptFilterService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			// The cast requires a LinkedList specifically, so any other List type throws
			// ClassCastException and ends in the error forward.
			LinkedList<RptFilterFieldVO> list = (LinkedList<RptFilterFieldVO>) commandResponse.getData().get("list");
			
			JSONObject jsonObjVal = new JSONObject();
			StringBuffer jso=new StringBuffer();
			StringBuffer str = new StringBuffer();

			// Builds the array the same way as getListVal: comma-joined fromObject strings with
			// the last comma dropped.
			str.append("[");
			for(RptFilterFieldVO li : list){
				jso.append(JSONObject.fromObject(li).toString());
				jso.append(",");
			}
			if(jso.length()>0){
				str.append(jso.substring(0, jso.length()-1));
			}
			str.append("]");
			// Unboxing throws NullPointerException when "rptData" is missing, which also leads to
			// the error forward.
			int rptData = (Integer) commandResponse.getData().get("rptData");
			request.setAttribute("jsonVal", str.toString());
			request.setAttribute("rptData", rptData);
			return mapping.findForward("getRptFilter");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	/**
	 * 检测处理结果是否有错。
	 * 
	 * 说明：检测处理结果是否有错，如果出现逻辑错误和异常，则把详细原因和设置错误标记，以备后继处理
	 * 
	 * @param commandResponse
	 * @param request
	 * @return
	 */
	private boolean isError(CommandResponse commandResponse, HttpServletRequest request) {
		// Checks run in order: null, failFlag, isException. Each check runs only while no error
		// has been found, so only the first message is stored and a null response is never
		// dereferenced.
		boolean isError = false;
		if (!isError && commandResponse == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}
		if (!isError && commandResponse.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
			isError = true;
		}
		if (!isError && commandResponse.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
			isError = true;
		}
		return isError;
	}
	
	/**
	 * 输入到页面
	 * 
	 * @param value
	 * @param response
	 * @throws IOException
	 */
	private void Write2Page(String value, HttpServletResponse response) throws IOException {
		// The writer is closed after writing, which completes the response; this is why callers
		// return null afterwards.
		PrintWriter printWriter = response.getWriter();
		printWriter.write(value);
		printWriter.close();
	}

}
