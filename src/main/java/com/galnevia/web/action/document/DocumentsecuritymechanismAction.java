/*
 * Manages document rules stored as EventListener records through the eventCfgService: list, edit,
 * enable or disable, delete and reorder. Each method calls ServiceUtils.processService with a
 * parameter map and the session's userInfo, writes JSON straight to the response writer and
 * returns null, so Struts forwards nowhere. Failures are caught and written as JSON with the
 * exception message, which the mutating methods escape for JavaScript.
 */
package com.galnevia.web.action.document;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.process.event.vo.EventListener;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class DocumentsecuritymechanismAction extends DispatchAction{

	public ActionForward getRules(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		PrintWriter out = null; 			
		try {  
			out = response.getWriter();
			String type=request.getParameter("type"); //监听处理
			HashMap param = new HashMap();
			param.put("type", type);
			// The service result's "rules" entry is expected to be a List of EventListener; a null
			// list throws at size() below and is reported by the catch.
			List list=(List)ServiceUtils.processService(param, "getDocRules", "eventCfgService", userInfo).getData().get("rules");
			JSONObject jo = new JSONObject();
			// totalProperty is the raw list size, so null entries skipped in the loop are still
			// counted.
			jo.element("totalProperty",list.size());
			jo.element("successProperty", true);
			JSONArray result = new JSONArray();
			if(list!=null&&list.size()!=0){
			  for(int i = 0;i<list.size();i++){
				 EventListener listener = (EventListener)list.get(i);
				 if(listener!=null){
					 JSONObject json1 = new JSONObject();
					 json1.element("id",listener.getId());
					 json1.element("name",listener.getName());
					 json1.element("description", listener.getDescription());
					 json1.element("inUse", listener.getInuse());
					 // className1 and className2 are always empty, and only className3 carries the
					 // listener's class name.
					 json1.element("className1", "");
					 json1.element("className2", "");
					 json1.element("className3", listener.getClassName());
					 result.add(json1);
				} 
			  }
			}
			jo.element("root",result);
			out.write(jo.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// The list error uses the grid format, one row holding _errMessage, with
			// successProperty still true.
			out.write("{totalProperty:1,successProperty:true,root:[{_errMessage:'"+e.getMessage()+"'}]}");
		}
		return null;
	}
	
	public ActionForward edit(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			EventListener listener = new EventListener();
			listener.setId(RequestUtils.getIntParameter(request, "id"));
			// name, desc and className are URL-decoded as UTF-8; desc defaults to "" and inUse to
			// LISTENER_INUSE_YES.
			listener.setName(URLDecoder.decode(RequestUtils.getStringParameter(request, "name"), "UTF-8"));
			listener.setDescription(URLDecoder.decode(RequestUtils.getStringParameter(request, "desc", ""), "UTF-8"));
			listener.setInuse(RequestUtils.getIntParameter(request, "inUse", EventListener.LISTENER_INUSE_YES));
			listener.setClassName(URLDecoder.decode(RequestUtils.getStringParameter(request, "className"), "UTF-8"));			
			HashMap param = new HashMap();
			param.put("rules", listener);
			ServiceUtils.processService(param, "updateDocRules", "eventCfgService", userInfo);
			out.write("{success: true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.write("{success: false, msg: '" + WebUITools.escapeJs(e.getMessage()) + "'}");
		}
		return null;
	}
	
	public ActionForward disable(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			HashMap param = new HashMap();
			param.put("id", RequestUtils.getIntParameter(request, "id"));
			// Both id and inUse come from the request, so the same call can enable or disable a
			// rule.
			param.put("inUse", RequestUtils.getIntParameter(request, "inUse"));
			ServiceUtils.processService(param,"setDocRulesInuse",	"eventCfgService", userInfo);
			out.write("{success: true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.write("{success: false, msg: '" + WebUITools.escapeJs(e.getMessage()) + "'}");
		}
		return null;
	}
	
	public ActionForward delete(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			HashMap param = new HashMap();
			param.put("id", RequestUtils.getIntParameter(request, "id"));
			ServiceUtils.processService(param,"delDocRules",	"eventCfgService", userInfo);
			out.write("{success: true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.write("{success: false, msg: '" + WebUITools.escapeJs(e.getMessage()) + "'}");
		}
		return null;
	}
	public ActionForward sort(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
			HashMap param = new HashMap();
			// The ids are parsed in the order sent and passed as an int array; an absent parameter
			// or any non-numeric id fails the request before the service is called.
			String[] idString = request.getParameterValues("idArr[]");
			int idArr[] = new int[idString.length];
			for(int a=0;a<idString.length;a++){
				idArr[a]=Integer.parseInt(idString[a]);
			}
			param.put("idArr", idArr);
			ServiceUtils.processService(param,"changeDocRulesPosition",	"eventCfgService", userInfo);
			out.write("{success: true}");
		} catch (Exception e) {
			e.printStackTrace();
			out.write("{success: false, msg: '" + WebUITools.escapeJs(e.getMessage()) + "'}");
		}
		return null;
	}
}
