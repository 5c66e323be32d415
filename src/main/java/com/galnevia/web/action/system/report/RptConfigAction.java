/*
 * Handles the report configuration requests: execute reads the "method" parameter and hands the
 * request to one private handler per command. Every handler follows the same path. It takes
 * "userInfo" from the session, copies request parameters into a HashMap and calls
 * TranUtil.doProcess with "rptConfigService" and a command name equal to the method. It then
 * screens the reply with isError. Read commands put the returned objects on request attributes and
 * forward to a mapping of the same name. Save and list commands write a brace-delimited string
 * straight to the response through Write2Page and return null. Failures set "errorMessage" and
 * forward to "error". Nothing is shared between requests, since each handler builds its own
 * TranUtil and map.
 */
package com.galnevia.web.action.system.report;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.vo.RptCalendarChartVO;
import com.galnevia.process.system.report.vo.RptColorRuleVO;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptGanttChartVO;
import com.galnevia.process.system.report.vo.RptGraphVO;
import com.galnevia.process.system.report.vo.RptTableVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Although it extends DispatchAction, it overrides execute, so the dispatch is done by the
 * explicit name comparisons below rather than by the parent's method lookup.
 */
public class RptConfigAction extends DispatchAction {

	/**
	 * Returns the forward chosen by the matched handler, the "error" forward when something
	 * escapes a handler, or null when "method" is missing or matches no command name.
	 */
	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// The encoding must be set before the first getParameter call, because the servlet
			// container decodes the body once when parameters are first read; doing it later would
			// leave non-ASCII values such as contents or colorRule decoded with the default
			// charset.
			request.setCharacterEncoding("UTF-8");
			String method = request.getParameter("method");
			// Comparing literal.equals(method) means a missing "method" parameter (null) simply
			// matches nothing and falls through to the final return null.
			if ("getOutputType".equals(method)) {
				// 获得输出类型
				return getOutputType(mapping, form, request, response);
			} else if ("getRptTableCon".equals(method)) {
				// 获得表格配置信息
				return getRptTableCon(mapping, form, request, response);
			} else if ("getAddTableField".equals(method)) {
				// 获得表格要插入的字段
				return getAddTableField(mapping, form, request, response);
			} else if ("saveTableCon".equals(method)) {
				// 保存表格配置
				return saveTableCon(mapping, form, request, response);
			} else if ("getRptGraphCon".equals(method)) {
				// 获得图形配置
				return getRptGraphCon(mapping, form, request, response);
			} else if ("saveGraphCon".equals(method)) {
				// 保存图形配置
				return saveGraphCon(mapping, form, request, response);
			} else if ("getTypeList".equals(method)) {
				// 获得类型列表
				return getTypeList(mapping, form, request, response);
			} else if ("saveColorRule".equals(method)) {
				// 保存着色规则
				return saveColorRule(mapping, form, request, response);
			} else if ("getRptGanttChartCon".equals(method)) {
				// 获得甘特图配置
				return getRptGanttChartCon(mapping, form, request, response);
			} else if ("saveGanttCon".equals(method)) {
				// 保存甘特图配置
				return saveGanttCon(mapping, form, request, response);
			} else if ("getRptCalendarChartCon".equals(method)) {
				// 获得日历图配置
				return getRptCalendarChartCon(mapping, form, request, response);
			} else if ("saveCalendarCon".equals(method)) {
				// 保存日历图配置
				return saveCalendarCon(mapping, form, request, response);
			} else if ("delColorRule".equals(method)) {
				// 删除着色规则
				return delColorRule(mapping, form, request, response);
			}
		} catch (Exception e) {
			// Handlers catch exceptions inside their own try blocks, so this catch sees what is
			// thrown outside them, such as setCharacterEncoding's UnsupportedEncodingException or
			// a ClassCastException from the session "userInfo" cast, which happens before each
			// handler's try.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error");
		}
		// A null ActionForward tells Struts that no page is rendered, so an unknown command gets
		// an empty response.
		return null;
	}
	/**
	 * 删除着色规则
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward delColorRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Whatever the session holds under "userInfo", including null when the attribute is
		// absent, is passed unchanged to doProcess; a non-UserInfo object fails the cast here.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		// A fresh TranUtil per call keeps handlers from sharing any state across requests.
		TranUtil tranUtil = new TranUtil();
		String rptid = request.getParameter("rptid");
		HashMap requestMap = new HashMap();
		requestMap.put("rptid", rptid);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "delColorRule",
					"rptConfigService", userInfo);
			// On failure isError has already stored the message in "errorMessage", so only the
			// forward is needed here.
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			//将返回结果写到页面
			String returnVal = (String)commandResponse.getData().get("returnVal");
			// The reply is built by plain concatenation with neither the key nor the value quoted,
			// so a returnVal of "true" produces {success:true}. Any other string returned by the
			// service is inserted verbatim.
			Write2Page("{success:"+returnVal+"}",response);
			// Null tells Struts the response body is already written and closed; forwarding now
			// would act on a committed response.
			return null;
		} catch (Exception e) {
			// Unlike execute, this catch keeps only the exception message and prints no stack
			// trace.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 保存日历图的配置信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward saveCalendarCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		// contents is passed to the service as the raw parameter string; any parsing of it happens
		// in the service.
		String contents = request.getParameter("contents");
		String rptid = request.getParameter("rptid");
		HashMap requestMap = new HashMap();
		requestMap.put("contents", contents);
		requestMap.put("rptid",rptid);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "saveCalendarCon",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			//将返回结果写到页面
			String returnVal = (String)commandResponse.getData().get("returnVal");
			Write2Page("{success:"+returnVal+"}", response);
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
/**
 * 获得日历图配置信息
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 */
	private ActionForward getRptCalendarChartCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		String rptid = request.getParameter("rptid");
		HashMap requestMap = new HashMap();
		requestMap.put("rptid", rptid);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap,
					"getRptCalendarChartCon",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			// 从返回值中拿出日历图信息,并付给request
			RptCalendarChartVO vo = (RptCalendarChartVO) commandResponse
					.getData().get("rptCalendarChartVO");
			request.setAttribute("rptCalendarChartVO", vo);
			return mapping.findForward("getRptCalendarChartCon");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	/**
	 * 保存甘特图的配置信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward saveGanttCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		String contents = request.getParameter("contents");
		String entityid = request.getParameter("entityid");
		String rptid = request.getParameter("rptid");
		// sortStr is forwarded as the raw string; its format is interpreted only by the service.
		String sortStr = request.getParameter("sortStr");
		HashMap requestMap = new HashMap();
		requestMap.put("contents", contents);
		requestMap.put("entityid", entityid);
		requestMap.put("rptid", rptid);
		requestMap.put("sortStr", sortStr);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "saveGanttCon",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			//将返回结果写到页面
			String returnVal = (String)commandResponse.getData().get("returnVal");
			Write2Page("{success:"+returnVal+"}", response);
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
/**
 * 获得甘特图的配置信息
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 */
	private ActionForward getRptGanttChartCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		String rptid = request.getParameter("rptid");
		HashMap requestMap = new HashMap();
		requestMap.put("rptid", rptid);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "getRptGanttChartCon",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			// 从返回值中拿出甘特图信息,并付给request
			RptGanttChartVO vo = (RptGanttChartVO) commandResponse
					.getData().get("rptGanttChartVO");
			//从返回值中将输出类型拿出,并付给request
			int outputType = (Integer) commandResponse.getData().get(
					"outputType");
			request.setAttribute("rptGanttChartVO", vo);
			// The int is boxed again as an Integer attribute, so the view sees the same value the
			// service returned.
			request.setAttribute("outputType", outputType);
			return mapping.findForward("getRptGanttChartCon");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	/**
	 * 保存着色规则
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward saveColorRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		String rptid = request.getParameter("rptid");
		String colorRule = request.getParameter("colorRule");
		HashMap requestMap = new HashMap();
		requestMap.put("rptid", rptid);
		// colorRule is passed unparsed; rptid identifies which report the rule belongs to.
		requestMap.put("colorRule", colorRule);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "saveColorRule",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			//将返回结果写到页面
			String returnVal = (String)commandResponse.getData().get("returnVal");
			Write2Page("{success:"+returnVal+"}", response);
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 获得类型列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward getTypeList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		// This command reads "rptID" and "entityID" with upper-case ID, unlike the lower-case
		// "rptid" and "entityid" used by the other handlers, so callers must send these exact
		// names.
		String rptID = request.getParameter("rptID");
		String entityID = request.getParameter("entityID");
		String bubbleColorField = request.getParameter("bubbleColorField");
		HashMap requestMap = new HashMap();
		requestMap.put("rptID", rptID);
		requestMap.put("entityID", entityID);
		requestMap.put("bubbleColorField", bubbleColorField);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "getTypeList",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
//			从返回值中拿出类型列表,拼成JSON写到页面
			JSONObject json = new JSONObject();
			// An absent "typeList" gives null, and the for-each below would then throw a
			// NullPointerException that ends in the "error" forward.
			List<RptColorRuleVO> typeList = (List<RptColorRuleVO>)commandResponse.getData().get("typeList");
			StringBuffer jsonBuffer = new StringBuffer();
			StringBuffer itemBuffer = new StringBuffer();
			jsonBuffer.append("{");
			jsonBuffer.append("success:true,");
			jsonBuffer.append("root:[");
			// Each VO is turned into a JSON object by json-lib's bean serialization, which reads
			// its getters, and a comma is appended after every item.
			for(RptColorRuleVO vo : typeList){
				JSONObject jsonObject = JSONObject.fromObject(vo);
				itemBuffer.append(jsonObject.toString());
				itemBuffer.append(",");
			}
			// Drops the trailing comma. For two items A and B the buffer holds "A,B," and the
			// substring keeps "A,B", giving {success:true,root:[A,B]}. For an empty list the
			// buffer stays empty, the check skips it, and the output is {success:true,root:[]}.
			if(itemBuffer.length()>0){
				jsonBuffer.append(itemBuffer.substring(0, itemBuffer.length()-1));
			}
			jsonBuffer.append("]");
			jsonBuffer.append("}");
			// Write2Page closes the writer, which is why this handler returns null immediately
			// after.
			Write2Page(jsonBuffer.toString(),response);
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 保存图形配置信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward saveGraphCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		String rptid = request.getParameter("rptid");
		// selectOutputType stays a string here; whatever conversion it needs is left to the
		// service.
		String selectOutputType = request.getParameter("selectOutputType");
		String contents = request.getParameter("contents");
		HashMap requestMap = new HashMap();
		requestMap.put("rptid", rptid);
		requestMap.put("selectOutputType", selectOutputType);
		requestMap.put("contents", contents);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "saveGraphCon",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			//将返回结果写到页面
			String returnVal = (String)commandResponse.getData().get("returnVal");
			Write2Page("{success:"+returnVal+"}",response);
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 获得图形配置信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward getRptGraphCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		String rptid = request.getParameter("rptid");
		HashMap requestMap = new HashMap();
		requestMap.put("rptid", rptid);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "getRptGraphCon",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			//从返回值中拿出图形信息,并付给request
			RptGraphVO vo = (RptGraphVO)commandResponse.getData().get("rptGraphVO");
			request.setAttribute("rptGraphVO", vo);
			return mapping.findForward("getRptGraphCon");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
	/**
	 * 保存表格配置信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward saveTableCon(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		// Parameters that the page does not send become null values in the map, and the service
		// receives them as such.
		String contents = request.getParameter("contents");
		String entityid = request.getParameter("entityid");
		String rptid = request.getParameter("rptid");
		String nameStr = request.getParameter("nameStr");
		String widthStr = request.getParameter("widthStr");
		String sortStr = request.getParameter("sortStr");
		String groupStr = request.getParameter("groupStr");
		String selectOutputType = request.getParameter("selectOutputType");
		HashMap requestMap = new HashMap();
		requestMap.put("contents", contents);
		requestMap.put("entityid", entityid);
		requestMap.put("rptid", rptid);
		requestMap.put("nameStr", nameStr);
		requestMap.put("widthStr", widthStr);
		requestMap.put("sortStr", sortStr);
		requestMap.put("groupStr", groupStr);
		requestMap.put("selectOutputType", selectOutputType);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "saveTableCon",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
			//将返回结果写到页面
			String returnVal = (String)commandResponse.getData().get("returnVal");
			Write2Page("{success:"+returnVal+"}",response);
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 获得表格要插入的字段
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	private ActionForward getAddTableField(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		String entityid = request.getParameter("entityid");
		// existFields and type are forwarded unparsed; how they narrow the returned field list is
		// decided by the service.
		String existFields = request.getParameter("existFields");
		String type = request.getParameter("type");
		HashMap requestMap = new HashMap();
		requestMap.put("entityid", entityid);
		requestMap.put("existFields", existFields);
		requestMap.put("type", type);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "getAddTableField",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
//			从返回值中拿出字段列表,拼成JSON写到页面
			JSONObject json = new JSONObject();
			List<RptEntityFieldVO> fieldList = (List<RptEntityFieldVO>)commandResponse.getData().get("fieldList");
			StringBuffer jsonBuffer = new StringBuffer();
			StringBuffer itemBuffer = new StringBuffer();
			jsonBuffer.append("{");
			jsonBuffer.append("success:true,");
			jsonBuffer.append("root:[");
			// Same join as in getTypeList: every serialized field is followed by a comma, and the
			// last comma is removed below. One field F gives root:[F].
			for(RptEntityFieldVO vo : fieldList){
				JSONObject jsonObject = JSONObject.fromObject(vo);
				itemBuffer.append(jsonObject.toString());
				itemBuffer.append(",");
			}
			if(itemBuffer.length()>0){
				jsonBuffer.append(itemBuffer.substring(0, itemBuffer.length()-1));
			}
			jsonBuffer.append("]");
			jsonBuffer.append("}");
			Write2Page(jsonBuffer.toString(),response);
			return null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
/**
 * 从服务器上取得表格配置信息,并付给request,在jsp显示
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 */
	private ActionForward getRptTableCon(ActionMapping mapping,
										 ActionForm form, 
										 HttpServletRequest request,
										 HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		String rptid = request.getParameter("rptid");
		
		HashMap requestMap = new HashMap();
		requestMap.put("rptid", rptid);
		CommandResponse commandResponse;
		try {
			// The reply must carry both "rptTableVO" and "outputType"; the table page needs both
			// attributes.
			commandResponse = tranUtil.doProcess(requestMap, "getRptTableCon", "rptConfigService",	userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
//			从返回值中拿出表格信息,并付给request
			RptTableVO vo = (RptTableVO)commandResponse.getData().get("rptTableVO");
//			从返回值中将输出类型拿出,并付给request
			int outputType = (Integer)commandResponse.getData().get("outputType");
			request.setAttribute("rptTableVO", vo);
			request.setAttribute("outputType", outputType);
			return mapping.findForward("getRptTableCon");			
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
/**
 * 从服务器上取得输出类型,为图形,表格,或是为能生成此报表的类型
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 */
	private ActionForward getOutputType(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		// Only rptid is sent, and the service decides from it both the output type and the rptData
		// value.
		String rptid = request.getParameter("rptid");
		
		HashMap requestMap = new HashMap();
		requestMap.put("rptid", rptid);
		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(requestMap, "getOutputType",
					"rptConfigService", userInfo);
			if (isError(commandResponse, request)) {
				return mapping.findForward("error");
			}
//			从返回值中拿出输出类型,并付给request
			int outputType = (Integer)commandResponse.getData().get("outputType");
			// rptData is unboxed like outputType, so both keys must be present in the reply or the
			// request ends at the "error" forward.
			int rptData = (Integer)commandResponse.getData().get("rptData");
			request.setAttribute("outputType", outputType);
			request.setAttribute("rptData", rptData);
			// Both ints are stored as request attributes before the forward so the "getOutputType"
			// view can choose what to offer.
			return mapping.findForward("getOutputType");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * Returns true and fills "errorMessage" on the first problem found, checking in order: a null
	 * reply, then the fail flag, then the exception flag. Later checks are skipped once one
	 * matches.
	 */
	private boolean isError(CommandResponse response,HttpServletRequest request)
	{
		boolean bError=false;
	    if(!bError && response==null )
	    {
	      request.setAttribute("errorMessage", "没有完成调用");
	      bError=true;
	    }
	    // The !bError guard is what keeps getFailFlag from being called on a null reply. Without
	    // it a null response would throw a NullPointerException instead of reporting "没有完成调用".
	    if(!bError && response.getFailFlag())
	    {
	      request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
	      bError=true;
	    }
	    // A reply with both flags set reports only the fail message, because the earlier check has
	    // already set bError.
	    if(!bError && response.getIsException())
	    {
	      request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
	      bError=true;
	    }
	    return bError;
	}
	/**
	 * Writes with whatever content type and encoding the response already has, since none is set
	 * here. Closing the writer commits the response, so callers must return null and not forward
	 * afterwards.
	 */
	private void Write2Page(String message,HttpServletResponse response) throws IOException{
		PrintWriter out = response.getWriter();
		out.write(message);
		out.close();
	}
}
