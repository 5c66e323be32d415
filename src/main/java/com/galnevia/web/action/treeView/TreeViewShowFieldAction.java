/*
 * Serves Struts dispatch requests that view and edit the fields shown between levels of a tree
 * view. Each handler reads request parameters and the session's userInfo and packs them into a
 * map. It runs one named operation of "treeViewShowFieldService" through TranUtil.doProcess and
 * checks the reply with isError. It then either forwards to a JSP with request attributes set or
 * writes object-literal text straight to the response through Write2Page. The handlers share no
 * state, since each one builds its own TranUtil and argument map, so they can be called in any
 * order.
 */
package com.galnevia.web.action.treeView;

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
 * 树形结构树间的显示字段设置维护
 */
public class TreeViewShowFieldAction  extends DispatchAction {
	
	// 获取树层间显示字段的实体或属性列表

	/**
	 * 获取显示间字段
	 * @param mapping 对应mapping
	 * @param form 对应form
	 * @param request 请求的request
	 * @param response 相应的response
	 * @return 返回的视图
	 * @throws IOException IO异常
	 */
	public ActionForward getShowFiledList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The session's userInfo goes to the service call unchanged; if the session holds none,
		// the cast yields null and that null is passed on.
		HttpSession session = request.getSession();
		TranUtil doflow = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String treeViewID = request.getParameter("treeViewID");
		HashMap commandArgs = new HashMap();
		commandArgs.put("treeViewID", treeViewID);
		try {
			// The second argument names the service operation and the third names the service;
			// each handler uses its own method name as the operation.
			CommandResponse commandResponse = doflow.doProcess(commandArgs, "getShowFiledList",
					"treeViewShowFieldService", userInfo);
			// isError has already stored an errorMessage attribute in the request, so the error
			// page can show it.
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			// The reply map carries the field names under "names" and the field records under
			// "list"; both are set on the request as they are.
			HashMap returnVal = commandResponse.getData();
			LinkedList namelist = (LinkedList)returnVal.get("names");
			LinkedList<TreeViewEntityField> folist = (LinkedList<TreeViewEntityField>)returnVal.get("list");
			request.setAttribute("treeViewID", treeViewID);
			request.setAttribute("names", namelist);
			request.setAttribute("list", folist);
			// The treeViewID is set again on the request so the showEntity page can send it back
			// in later calls.
			return mapping.findForward("showEntity");

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	/**
	 * 展示添加完字段的页面
	 * @param mapping 对应mapping
	 * @param form 对应form
	 * @param request 请求的request
	 * @param response 相应的response
	 * @return 返回的视图
	 * @throws IOException IO异常
	 */
	public ActionForward addTreeShowFiledList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil doflow = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String treeViewID = request.getParameter("treeViewID");
		String entityIDs = request.getParameter("entityIDs");
		HashMap commandArgs = new HashMap();
        commandArgs.put("treeViewID", treeViewID);
        commandArgs.put("entityIDs", entityIDs);
        /**
         * 在此拼一个json用于返回前台页面
         */
        StringBuffer json = new StringBuffer();
        // The items are gathered in a separate buffer, each followed by a comma, so the last comma
        // can be cut off before they are joined into the outer text.
        StringBuffer tempjson = new StringBuffer();
		try {
			CommandResponse commandResponse = doflow.doProcess(commandArgs, "addTreeShowFiledList",
					"treeViewShowFieldService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			HashMap returnVal = commandResponse.getData();
			LinkedList<TreeViewEntityField> folist = (LinkedList<TreeViewEntityField>)returnVal.get("list");
			 // The output is JavaScript object-literal text with unquoted keys, not strict JSON;
			 // each element comes from JSONObject.fromObject on a TreeViewEntityField.
			 json.append("{success:true,root:[");
	            for (TreeViewEntityField t : folist)
	            {
	                tempjson.append(JSONObject.fromObject(t).toString()).append(",");
	            }
	            // With two fields the buffer holds "{a},{b}," and the substring leaves "{a},{b}".
	            // An empty list skips this step, so root is sent as [].
	            if (tempjson.length() > 0)
	            {
	                json.append(tempjson.substring(0, tempjson.length() - 1));
	            }
	            json.append("]}");
	        Write2Page(json.toString(), response);
			// Returning null tells Struts not to forward, because the reply has already been
			// written and the writer closed.
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	/**
	 * 实体的相关字段信息
	 * @param mapping 对应mapping
	 * @param form 对应form
	 * @param request 请求的request
	 * @param response 相应的response
	 * @return 返回的视图
	 * @throws IOException IO异常
	 */
	public ActionForward saveTreeShowFileds(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil doflow = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String treeViewID = request.getParameter("treeViewID");
		String entityIDs = request.getParameter("entityIDs");
		// displayName is the only parameter here that is URL-decoded, as UTF-8, so the page can
		// send non-ASCII names in encoded form.
		String displayName = URLDecoder.decode(request.getParameter("displayName"),"UTF-8");
		String fieldName = request.getParameter("fieldName");
		String fieldType = request.getParameter("fieldType");
		String width =request.getParameter("width");
		String bj=request.getParameter("bj");
		// An empty fieldType is sent to the service as "-1"; a missing parameter (null) is passed
		// on unchanged.
		if("".equals(fieldType)){
			fieldType="-1";
		}
		HashMap<String, String> commandArgs = new HashMap<String, String>();
		commandArgs.put("treeViewID", treeViewID);
		// The request parameter entityIDs is stored under the key "entityid", which is the key the
		// service reads for this operation.
		commandArgs.put("entityid", entityIDs);
		commandArgs.put("displayName", displayName);
		commandArgs.put("fieldName", fieldName);
		commandArgs.put("fieldType", fieldType);
		commandArgs.put("width", width);
		commandArgs.put("bj",bj);
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse commandResponse = doflow.doProcess(commandArgs, "saveTreeShowFileds", "treeViewShowFieldService",
					userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			HashMap map=commandResponse.getData();
			String returnVal = (String)map.get("returnVal");
			// returnVal is put in unquoted, so the service must return a literal such as true or
			// false; a null value gives "{success:null}".
			json.append("{success:"+returnVal+"}");
		} catch (CommandException e) {
			e.printStackTrace();
			 // On failure the message is escaped before it goes inside the single-quoted
			 // _errMessage string, so a quote or line break in it cannot end the string early.
			 json.append("{successProperty:false,_errMessage:'"+escapeJsString(e.getMessage())+"'}");
		}catch (Exception e) {
			e.printStackTrace();
			 json.append("{successProperty:false,_errMessage:'"+escapeJsString(e.getMessage())+"'}");
		}
		try {
			// Write failures here are only printed and do not change the result, so the caller
			// still gets the forward below.
			Write2Page(json.toString(), response);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The reply body is already written, so this forward with an empty name only ends the
		// action.
		return mapping.findForward("");
	}
	
	/**
	 * 修改字段列表
	 * @param mapping 对应mapping
	 * @param form 对应form
	 * @param request 请求的request
	 * @param response 相应的response
	 * @return 返回的视图
	 * @throws IOException IO异常
	 */
	public ActionForward updateShowFiledList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil doflow = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String id = request.getParameter("id");
		String bj = request.getParameter("bj");
		HashMap<String, String> commandArgs = new HashMap<String, String>();
		commandArgs.put("id", id);
		commandArgs.put("bj",bj);
		// Only when bj is "2" are the new name (URL-decoded as UTF-8) and width read and sent; for
		// other values the service gets only id and bj.
		if("2".equals(bj)){
			String name=URLDecoder.decode(request.getParameter("names"),"UTF-8");
			String width=request.getParameter("width");
			commandArgs.put("name", name);
			commandArgs.put("width",width);
		}
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse commandResponse = doflow.doProcess(commandArgs, "updateShowFiledList", "treeViewShowFieldService",
					userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			HashMap map=commandResponse.getData();
			String str = (String)map.get("str");
			// bj "1" is the only case that forwards to a page, the showFiledmx view, with the
			// service's str set as a request attribute; every other bj value writes
			// "{success:str}" to the response.
			if("1".equals(bj)){
				request.setAttribute("str", str);
				return mapping.findForward("showFiledmx");
			}else{
				json.append("{success:"+str+"}");
				try {
					Write2Page(json.toString(), response);
				} catch (IOException e1) {
					e1.printStackTrace();
				}	
			}
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("error");
		}
		// Reached only after the text reply is written; the bj "1" case has already returned its
		// own forward.
		return mapping.findForward("");
	}
	
	/**
	 * 添加字段绑定实体
	 * @param mapping 对应mapping
	 * @param form 对应form
	 * @param request 请求的request
	 * @param response 相应的response
	 * @return 返回的视图
	 * @throws IOException IO异常
	 */
	public ActionForward appointFileds(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil doflow = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String treeViewID = request.getParameter("treeViewID");
		String entityid = request.getParameter("entityid");
		String showfiledid = request.getParameter("showfiledid");
		String entityfiledid = request.getParameter("entityfiledid");
		String name = request.getParameter("name");
		String fieldType = request.getParameter("fieldType");
		HashMap<String, String> commandArgs = new HashMap<String, String>();
		// All six parameters are passed to the service as raw strings, with no decoding or
		// defaults, unlike saveTreeShowFileds.
		commandArgs.put("treeViewID", treeViewID);
		commandArgs.put("entityid", entityid);
		commandArgs.put("showfiledid", showfiledid);
		commandArgs.put("entityfiledid", entityfiledid);
		commandArgs.put("name", name);
		commandArgs.put("fieldType", fieldType);
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse commandResponse = doflow.doProcess(commandArgs, "appointFileds", "treeViewShowFieldService",
					userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			HashMap map=commandResponse.getData();
			String returnVal = (String)map.get("returnVal");
			// Same reply shape as the save handler: the service's returnVal is put in unquoted as
			// the success value.
			json.append("{success:"+returnVal+"}");	
			try {
				Write2Page(json.toString(), response);
			} catch (IOException e1) {
				e1.printStackTrace();
			}	
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	/**
	 * 删除字段绑定字段
	 * @param mapping 对应mapping
	 * @param form 对应form
	 * @param request 请求的request
	 * @param response 相应的response
	 * @return 返回的视图
	 * @throws IOException IO异常
	 */
	public ActionForward delShowFiledorAppoint(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil doflow = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String treeViewID = request.getParameter("treeViewID");
		String entityid = request.getParameter("entityid");
		String showFiledid = request.getParameter("showFiledid");
		String entityfiledid = request.getParameter("entityfiledid");
		String id = request.getParameter("id");
		String bj = request.getParameter("bj");
		HashMap<String, String> commandArgs = new HashMap<String, String>();
		// The delete sends both the binding keys and id with bj, leaving it to the service to
		// choose which record to remove.
		commandArgs.put("treeViewID", treeViewID);
		commandArgs.put("showFiledid", showFiledid);
		commandArgs.put("entityfiledid", entityfiledid);
		commandArgs.put("entityid", entityid);
		commandArgs.put("id", id);
		commandArgs.put("bj", bj);
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse commandResponse = doflow.doProcess(commandArgs, "delShowFiledorAppoint", "treeViewShowFieldService",
					userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			HashMap map=commandResponse.getData();
			String returnVal = (String)map.get("returnVal");
			json.append("{success:"+returnVal+"}");	
			try {
				Write2Page(json.toString(), response);
			} catch (IOException e1) {
				e1.printStackTrace();
			}	
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	/**
	 * 拖拽改变顺序
	 * @param mapping 对应mapping
	 * @param form 对应form
	 * @param request 请求的request
	 * @param response 相应的response
	 * @return 返回的视图
	 * @throws IOException IO异常
	 */
	public ActionForward sortDashShowFiled(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil doflow = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// The new order arrives as a single string and is passed on unparsed; its format is set by
		// the page and the service.
		String sequenceStr = request.getParameter("sequenceStr");
		HashMap<String, String> commandArgs = new HashMap<String, String>();
		commandArgs.put("sequenceStr", sequenceStr);
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse commandResponse = doflow.doProcess(commandArgs, "sortDashShowFiled", "treeViewShowFieldService",
					userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			HashMap map=commandResponse.getData();
			String returnVal = (String)map.get("returnVal");
			json.append("{success:"+returnVal+"}");	
			try {
				Write2Page(json.toString(), response);
			} catch (IOException e1) {
				e1.printStackTrace();
			}	
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	/**
	 * 查询是否存在相应的绑定字段
	 * @param mapping 对应mapping
	 * @param form 对应form
	 * @param request 请求的request
	 * @param response 相应的response
	 * @return 返回的视图
	 * @throws IOException IO异常
	 */
	public ActionForward appontcCount(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		TranUtil doflow = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String entityfiledid = request.getParameter("entityfiledid");
		String showfiledid = request.getParameter("showfiledid");
		HashMap<String, String> commandArgs = new HashMap<String, String>();
		// Only the two field ids are sent, and the reply's returnVal tells the page whether a
		// matching binding exists.
		commandArgs.put("showfiledid", showfiledid);
		commandArgs.put("entityfiledid", entityfiledid);
		StringBuffer json = new StringBuffer();
		try {
			CommandResponse commandResponse = doflow.doProcess(commandArgs, "appontcCount", "treeViewShowFieldService",
					userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			HashMap map=commandResponse.getData();
			String returnVal = (String)map.get("returnVal");
			// The service's answer is written back unquoted under success, in the same shape as
			// the other handlers.
			json.append("{success:"+returnVal+"}");	
			try {
				Write2Page(json.toString(), response);
			} catch (IOException e1) {
				e1.printStackTrace();
			}	
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("");
	}
	
	/**
	 * 查询返回信息判断，是否为错误信息
	 * @param response
	 * @param request
	 * @return
	 */
	private boolean isError(CommandResponse response, HttpServletRequest request) {
		// The checks run in order: null reply, then fail flag, then exception flag, and the first
		// match sets the message.
		boolean isError = false;
		if (!isError && response == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}
		// Once the null check has set isError, the short-circuit stops getFailFlag from being
		// called on a null reply.
		if (!isError && response.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
			isError = true;
		}
		if (!isError && response.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
			isError = true;
		}
		return isError;
	}
	
	/**
     * @param data 返回的报文内容
     * @param response 原先的response
     * @throws IOException 异常信息
     */
    private static String escapeJsString(String value) {
        // String.valueOf turns a null message into the text "null", so the loop always has a
        // string to work on.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Control characters, quotes, backslash, angle brackets, ampersand and the two Unicode
            // line and paragraph separators are escaped; all other characters are copied as they
            // are.
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the reply text and closes the writer, so nothing more can be written to this response
     * afterwards.
     */
    private void Write2Page(String data, HttpServletResponse response)
        throws IOException{
    	//返回json至前台页面
        PrintWriter out = response.getWriter();
        out.write(data);
        out.close();        
    }
    
}
