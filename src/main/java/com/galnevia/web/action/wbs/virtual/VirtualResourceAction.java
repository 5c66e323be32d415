/*
 * Serves virtual resource screens by mapping the event request parameter to calls on
 * virtualResourceService through TranUtil. Three events make their own call first: getResource
 * (operation getResType), getResType (getResType2) and change (change, using a second map that
 * holds name1 and name2). Every other event, and getResType or change when they do not return,
 * adds the resource fields and dates to the map and calls the get operation. The event then
 * decides whether to write a JSON or plain-text body or to forward to an error or success view.
 */
package com.galnevia.web.action.wbs.virtual;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p> Title: MD-Project-System </p>
 * <p> Description:  虚拟资源 User Action </p>
 */

public class VirtualResourceAction extends Action
{	
	/**
	 * This is the main action called from the Struts framework.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The optional ActionForm bean for this request.
	 * @param request
	 *            The HTTP Request we are processing.
	 * @param response
	 *            The HTTP Response we are processing.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap hm = new HashMap();
		
		CommandResponse res = null;
		// Parameters are kept as raw strings, null when absent, and passed to the service
		// unconverted.
		String projectID = request.getParameter("projectID");
		String event = request.getParameter("event");
		String wbs = request.getParameter("wbs");
		hm.put("wbs", wbs);
		hm.put("projectID", projectID);
		hm.put("event", event);
		
		// Only the change call uses this map, which adds the two names to the shared keys; every
		// other call uses hm.
		HashMap hmChanger = new HashMap();
		String name1 = request.getParameter("name1");
		String name2 = request.getParameter("name2");
		hmChanger.put("projectID", projectID);
		hmChanger.put("name1", name1);
		hmChanger.put("name2", name2);
		hmChanger.put("event", event);
		hmChanger.put("wbs", wbs);
		
		try {
			if("getResource".equals(event)) {
				try {
					res = util.doProcess(hm, "getResType", "virtualResourceService", userInfo);
					HashMap data = res.getData();
					request.setAttribute("resourceList", data.get("resList"));
					// add=res takes priority over wbs=wbs when choosing the forward; with neither,
					// the plain success view is used.
					String add=request.getParameter("add");
				    if("res".equals(add)){
				    	return mapping.findForward("res");
					}
					if("wbs".equals(wbs)){
						return mapping.findForward("wbssuccess");
					}else{
						return mapping.findForward("success");
					}
				} catch (CommandException e) {
					e.printStackTrace();
					request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
					return mapping.findForward("error");
				}
			}
			if("getResType".equals(event)) {
				try {
					res = util.doProcess(hm, "getResType2", "virtualResourceService", userInfo);
					HashMap data = res.getData();
					request.setAttribute("restypelist", data.get("restypelist"));
					// Only wbs=wbs forwards here; otherwise the method goes on to the get call
					// below, with restypelist already on the request if the call succeeded.
					if("wbs".equals(wbs)){
						return mapping.findForward("wbsok");
					}
				} catch (CommandException e) {
					e.printStackTrace();
				}
			}
			if("change".equals(event)) {
				try {
					res = util.doProcess(hmChanger, "change", "virtualResourceService", userInfo);
					HashMap data = res.getData();
					return mapping.findForward("wbsok");
				} catch (CommandException e) {
					// A failed change is only printed, and the method then goes on to the get call
					// below.
					e.printStackTrace();
				}
			}
			// From here on, the operation name stays get; the event reaches the service only as
			// the event entry in hm, alongside these resource fields.
			String name = request.getParameter("name");
			String restypeid = request.getParameter("restypeid");
			String userid = request.getParameter("userid");
			hm.put("name", name);
			hm.put("restypeid", restypeid);
			hm.put("userid", userid);
			
			// Dates are passed as the strings the client sent, unparsed.
			String planstartdate = request.getParameter("planstartdate");
			String planenddate = request.getParameter("planenddate");
			String forecaststartdate = request.getParameter("forecaststartdate");
			String forecastenddate = request.getParameter("forecastenddate");
			hm.put("planstartdate", planstartdate);
			hm.put("planenddate", planenddate);
			hm.put("forecaststartdate", forecaststartdate);
			hm.put("forecastenddate", forecastenddate);
			
		
			res =util.doProcess(hm, "get", "virtualResourceService", userInfo);
			HashMap data = res.getData();
			
			String result  = "";
			if("del".equals(event)) {
				return mapping.findForward("");
			} else if("getJson".equals(event)) {
				// getJson expects a Vector under vector; each element is converted with
				// JSONObject.fromObject and the results are joined by commas, so two rows give
				// {'success':true,root:[{...},{...}]}.
				Vector vector = (Vector) data.get("vector");
				StringBuffer sb = new StringBuffer();
				JSONObject jsObj = new JSONObject();
				for(int i = 0, len = vector.size(); i < len; i++) {
					jsObj = JSONObject.fromObject(vector.get(i));
					sb.append(jsObj.toString());
					if(i != len - 1) {
						sb.append(",");
					}
				}
				// success is wrapped in single quotes and root is left unquoted, so the body is a
				// JavaScript object literal rather than strict JSON.
				result = "{'success':true,root:[" + sb.toString() + "]}";
				// 返回页面
				try {
					// The body is written and the writer closed here, so this text is the whole
					// response.
					response.getWriter().write(result);
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return mapping.findForward("");
			} else if ("add".equals(event) || "update".equals(event)) {
				result = "";
				// add and update report a failure as a prefixed message in the body; on success
				// the body is the toString of the result entry, which must be present in the data.
				if (res.getFailFlag()) {
					result = "调用错误信息!" + res.getRetMsg();
				} else {
					result = data.get("result").toString(); // 将返回的标记号写出
				}
				// 返回页面
				try {
					response.getWriter().write(result);
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return mapping.findForward("");
			} else if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			} else{
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			// Only the get call reaches this handler, since the three calls above catch their own
			// CommandException.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
