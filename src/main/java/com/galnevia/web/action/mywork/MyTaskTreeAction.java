/*
 * Serves the task-tree screen of the user's work area: it copies request parameters and the
 * session user into one map and hands it to myTaskTreeService through TranUtil.doProcess. The
 * service method is picked by the request. export=1 is checked before themethod, so it wins over
 * any method value. The tree, statistics and export branches write the service's text straight to
 * the response and return null, which tells Struts the response is finished. Only getWorkViewField
 * fills request attributes and forwards to a page. A failed call goes through isError, which puts
 * an errorMessage on the request for the "error" forward.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MyTaskTreeAction extends Action {

	/**
	 * objectID is put into the map before branching, so every service call gets it. A themethod
	 * value that matches no branch writes nothing and returns null.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil trans= new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String method = request.getParameter("themethod");
		String targetprjid = request.getParameter("objectID");
		CommandResponse rsp = null;	
		HashMap map = new HashMap();
		map.put("objectID", targetprjid);
		try {
			if("1".equals(request.getParameter("export"))){
				map.put("quickSearchText", request.getParameter("quickSearchText"));
				map.put("searchByFilterid", request.getParameter("searchByFilterid"));
			    rsp = trans.doProcess(map,"exportMyTaskTreeList", "myTaskTreeService", userInfo);
			    if(isError(rsp,request)) return mapping.findForward("error");
			    HashMap retmap = rsp.getData();
			    // If the data has no fileName entry, toString throws NullPointerException, and the
			    // catch below turns that into the error forward.
			    String filename = rsp.getData().get("fileName").toString();
				Write2Page("{'success':true,'fileName':'" + filename + "'}", response);
			}
			else if("getWorkViewField".equals(method)){
				map.put("viewFilter", request.getParameter("viewFilter"));
				rsp = trans.doProcess(map,"getWorkViewField", "myTaskTreeService", userInfo);
				if(isError(rsp,request)) return mapping.findForward("error");
				HashMap retmap = rsp.getData();
				request.setAttribute("fieldList", (List)retmap.get("fieldList"));
				request.setAttribute("userFilters", (List)retmap.get("userFilters"));
				request.setAttribute("viewFilterList", (List)retmap.get("viewFilterList"));
				request.setAttribute("viewFilter", (String)retmap.get("viewFilter"));
				request.setAttribute("fieldConfig", (Hashtable)retmap.get("fieldConfig"));
				request.setAttribute("entityList", EntityUtils.getEntityList());
				return mapping.findForward("myTaskTreeAction"); 
			}
			else if("getMyTaskTreeList".equals(method)){
				map.put("quickSearchText", request.getParameter("quickSearchText"));
				map.put("searchByFilterid", request.getParameter("searchByFilterid"));
				map.put("taskname", request.getParameter("taskname"));
				map.put("resource", request.getParameter("resource"));
				map.put("tasktype", request.getParameter("tasktype"));
				map.put("taskstat", request.getParameter("taskstat"));
				map.put("starttime", request.getParameter("starttime"));
				map.put("endtime", request.getParameter("endtime"));
				// The relationid and iid parameters are stored under the different keys relationID
				// and mainEntityInstanseID, which are the names the service reads.
				map.put("relationID", request.getParameter("relationid"));//是否是从关联模块中访问过来
				//实体字段查询 begin
				map.put("isMainEntity", request.getParameter("isMainEntity"));
				map.put("mainEntityInstanseID", request.getParameter("iid"));
				String fieldName = request.getParameter("fieldName");
				String fieldType = request.getParameter("fieldType");
				String fieldValue = request.getParameter("fieldValue");
				// Hashtable.put throws on null values, so each missing field parameter is replaced
				// with "" before it is stored.
				Hashtable searchFieldMap = new Hashtable();
				searchFieldMap.put("fieldName", fieldName==null?"":fieldName);
				searchFieldMap.put("fieldType", fieldType==null?"":fieldType);
				searchFieldMap.put("fieldValue", fieldValue==null?"":fieldValue);
				searchFieldMap.put("quickSearchText","");//实体字段查询 end
				map.put("searchFieldMap", searchFieldMap);
				String fromType = request.getParameter("fromType");
				map.put("fromType",  fromType == null ? "" : fromType);
				
				// treeMap is a HashMap, so showLevel may stay null. userInfo.getUserID throws if
				// the session holds no userInfo, and that exception ends in the error forward.
				String treeViewID = request.getParameter("treeViewID");
				String showLevel = request.getParameter("showLevel");
				HashMap treeMap = new HashMap();
				treeMap.put("treeViewID", treeViewID == null ? "" : treeViewID);
				treeMap.put("showLevel", showLevel);
				treeMap.put("userID", userInfo.getUserID());
				map.put("treeMap", treeMap);
		    
			    rsp = trans.doProcess(map,"getMyTaskTreeList", "myTaskTreeService", userInfo);
			    if(isError(rsp,request)) return mapping.findForward("error");
			    HashMap retmap = rsp.getData();
			    String jsonstr = (String)retmap.get("jsonstr");
				Write2Page(jsonstr, response);
			}
			else if("getTaskStat".equals(method)){
				// This puts back the same objectID parameter that was stored before branching, so
				// the value does not change.
				map.put("objectID", request.getParameter("objectID"));
			    rsp = trans.doProcess(map,"getTaskStat", "myTaskTreeService", userInfo);
			    if(isError(rsp,request)) return mapping.findForward("error");
			    HashMap retmap = rsp.getData();
			    String jsonstr = rsp.getData().get("statjson").toString();
				Write2Page(jsonstr, response);
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			e.printStackTrace();
			return mapping.findForward("error");
		}
		return null;
	}

	
	/**
	 * 检查服务调用结果，出错时把错误信息放入request
	 */
	private boolean isError(CommandResponse rsp, HttpServletRequest request) {
		boolean flag = false;
		if (!flag && rsp == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			flag = true;
		}
		if (!flag && rsp.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + rsp.getRetMsg());
			flag = true;
		}
		if (!flag && rsp.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + rsp.getRetMsg());
			flag = true;
		}
		return flag;
	}
	
	/**
	 * The writer is closed after the one write, so each request can send only one piece of output.
	 * No content type is set here.
	 */
	private void Write2Page(String json,HttpServletResponse response) throws IOException {
		PrintWriter pw = response.getWriter();
		pw.write(json);
		pw.close();
	}
}
