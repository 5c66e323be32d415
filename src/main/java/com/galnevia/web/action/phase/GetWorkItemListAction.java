/*
 * Produces the paged work-item list of a phase as JSON text written to the response. execute
 * builds the query from phase, name, entity, sort and paging parameters and runs getWorkItemList
 * on phaseManageService through TranUtil. Each row of workItemList is a Hashtable keyed by
 * upper-case column names. Its entity id is resolved to a display name through
 * WorkitemConfiguration, and every value passes through escapeJs. Any failure is written as a
 * single row carrying _errMessage.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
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

/**
 * 项目管理,获取阶段下的工作项列表，以JSON分页输出
 */

public class GetWorkItemListAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil utl = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String phaseID = request.getParameter("phaseID");// 阶段的ID
		String name = request.getParameter("name");//工作项目名称
		String entityid = request.getParameter("entityid");
		//分页
		String queryIndex = request.getParameter("sort")==null?"":request.getParameter("sort");    		
		String queryType = request.getParameter("dir")==null?"":request.getParameter("dir");
		String startRow = request.getParameter("start");
		String rowCount = request.getParameter("limit");
		
		// start and limit are required integers and limit must be nonzero, or parsing throws
		// before the try block: start 0 with limit 20 gives page 1.
		String pageNo = String.valueOf(Integer.parseInt(startRow)/Integer.parseInt(rowCount)+1);
 
		HashMap commandReqData = new HashMap(); 
		commandReqData.put("entityid", entityid);
		commandReqData.put("phaseID", phaseID);
		commandReqData.put("name", name);
		commandReqData.put("pageNo",pageNo);
		commandReqData.put("pageSize", rowCount);
		commandReqData.put("sortName", queryIndex);
		commandReqData.put("sortDir", queryType);

		//收集返回信息的容器
		StringBuffer json = new StringBuffer();
		try {
			
			CommandResponse ret = utl.doProcess(commandReqData, "getWorkItemList",
					"phaseManageService",userInfo);

			// Null responses and both failure flags become exceptions, so a single catch writes
			// every error the same way.
			if (ret == null) {
				throw new Exception("没有完成调用");
			} else if (ret.getFailFlag()) {
				throw new Exception("调用错误信息!" + ret.getRetMsg());
			} else if (ret.getIsException()) {
				throw new Exception("调用错误信息!" + ret.getRetMsg());
			}
			
			HashMap returnData = ret.getData(); 
			List returnList = (List)returnData.get("workItemList");
			StringBuffer sCount = new StringBuffer();
			
			sCount.append("{totalProperty:");
			sCount.append(returnData.get("rowTotal").toString() + ",successProperty:true,root:[");
			json.append(sCount);
			
			StringBuffer sItemBuffer = new StringBuffer();

			WorkitemConfiguration workitemConfiguration=new WorkitemConfiguration();
			for(int i=0 ; i<returnList.size(); i++) {
				// Row keys are upper case, hence toUpperCase on each lookup. A missing key yields
				// null, which escapeJs writes as the text null.
				Hashtable h = (Hashtable)returnList.get(i);
				// ENTITYID must be present and numeric. A missing key throws on toString, and that
				// exception replaces the whole list with the error row, not just this item.
				String myentity = workitemConfiguration.getWorkitem(Integer.parseInt(h.get("entityid".toUpperCase()).toString())).getDisplayname();

			    sItemBuffer.append("{'name':'"+escapeJs(h.get("name".toUpperCase()))+"',");
			    sItemBuffer.append("'code':'"+escapeJs(h.get("code".toUpperCase()))+"',");					    
			    // The entityid key carries the display name, while objectID below carries the raw
			    // entity id.
			    sItemBuffer.append("'entityid':'"+escapeJs(myentity)+"',");					    
			    sItemBuffer.append("'objtype':'"+escapeJs(h.get("objtype".toUpperCase()))+"',");
			    sItemBuffer.append("'objstat':'"+escapeJs(h.get("objstat".toUpperCase()))+"',");
			    sItemBuffer.append("'owner':'"+escapeJs(h.get("owner".toUpperCase()))+"',");
			    sItemBuffer.append("'assignto':'"+escapeJs(h.get("assignto".toUpperCase()))+"',");
			    sItemBuffer.append("'id':'"+escapeJs(h.get("id".toUpperCase()))+"',");
			    sItemBuffer.append("'objectID':'"+escapeJs(h.get("entityid".toUpperCase()))+"',");
			    sItemBuffer.append("'description':'"+escapeJs(h.get("description".toUpperCase()))+"'}");
				
			    // Commas go only between rows, so an empty list yields root:[].
			    if(i != returnList.size()-1) {
			    	sItemBuffer.append(",");
			    }
			}
			sItemBuffer.append("]}");		
					
			json.append(sItemBuffer);		
		} catch (CommandException e) {
			// successProperty stays true for errors, and the message sits in the lone root row.
			json.append("{successProperty:true,root:[{_errMessage:'"+escapeJs(e.getMessage())+"'}]}");			
		}
		  catch (Exception e) {
			  e.printStackTrace();
			  json.append("{successProperty:true,root:[{_errMessage:'"+escapeJs(e.getMessage())+"'}]}");
		}		

		try {
			// Only raw line breaks are removed. escapeJs output already holds them as
			// two-character escapes.
			response.getWriter()
					.write(json.toString().replaceAll("\n", "").replaceAll(
							"\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	private static String escapeJs(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
					String hex = Integer.toHexString(c);
					sb.append("\\u");
					for (int j = hex.length(); j < 4; j++) {
						sb.append('0');
					}
					sb.append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
