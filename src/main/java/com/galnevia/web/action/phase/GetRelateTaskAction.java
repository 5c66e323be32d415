/*
 * Returns, as JSON text written to the response, one page of the tasks that can be linked when a
 * reference plan is added. execute builds the query from project, phase, task name,
 * milestone-or-task filter, sort and paging parameters, then runs getRelateTaskAddList on
 * phaseManageService through TranUtil. Each PhaseRelationMapVO in taskList becomes one object
 * literal with escapeJs-escaped values. Any failure becomes a single row carrying _errMessage.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 项目管理,添加参考计划时获取可关联的任务列表，以JSON分页输出
 */
public class GetRelateTaskAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {


		HttpSession session = request.getSession();
		TranUtil utl = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		String taskName = request.getParameter("taskName");
		String milestoneortask = request.getParameter("milestoneortask");
		
		// Sort name and direction default to empty strings, but start and limit have no default.
		String queryIndex = request.getParameter("sort")==null?"":request.getParameter("sort");    		
		String queryType = request.getParameter("dir")==null?"":request.getParameter("dir");
		String startRow = request.getParameter("start");
		String rowCount = request.getParameter("limit");
		
		// start and limit must both be present integers, with a nonzero limit, or parsing throws
		// before the try block: start 30 with limit 15 gives page 3. The page number and the raw
		// limit are passed on as strings.
		String pageNo = String.valueOf(Integer.parseInt(startRow)/Integer.parseInt(rowCount)+1);
		
		HashMap commandReqData = new HashMap();
		commandReqData.put("projectID", projectID);
		commandReqData.put("phaseID", phaseID);
		commandReqData.put("taskName", taskName);
		commandReqData.put("milestoneortask", milestoneortask);
		commandReqData.put("pageNo",pageNo);
		commandReqData.put("pageSize", rowCount);
		commandReqData.put("sortName", queryIndex);
		commandReqData.put("sortDir", queryType);    		
		
		//收集返回信息的容器
		StringBuffer json = new StringBuffer();
		try {
			
			CommandResponse ret = utl.doProcess(commandReqData, "getRelateTaskAddList",
					"phaseManageService",userInfo);

			// A null response and both failure flags are turned into exceptions, so the generic
			// catch below writes them as an error row.
			if (ret == null) {
				throw new Exception("没有完成调用");
			} else if (ret.getFailFlag()) {
				throw new Exception("调用错误信息!" + ret.getRetMsg());
			} else if (ret.getIsException()) {
				throw new Exception("调用错误信息!" + ret.getRetMsg());
			}
			
			HashMap returnData = ret.getData();
			
			List returnList = (List)returnData.get("taskList");
			StringBuffer sCount = new StringBuffer();
			
			sCount.append("{totalProperty:");
			// A missing rowTotal or taskList entry throws here or at the loop, and is reported
			// through the same error row.
			sCount.append(returnData.get("rowTotal").toString() + ",successProperty:true,root:[");
			json.append(sCount);
			
			
			StringBuffer sItemBuffer = new StringBuffer();
			for(int i=0 ; i<returnList.size(); i++) {
				PhaseRelationMapVO vo = (PhaseRelationMapVO)returnList.get(i);
			    sItemBuffer.append("{'taskID':'"+escapeJs(vo.taskID)+"',");
			    sItemBuffer.append("'taskName':'"+escapeJs(vo.taskName)+"',");			 
			    sItemBuffer.append("'wbsCode':'"+escapeJs(vo.wbsCode)+"',");
			    sItemBuffer.append("'milestoneortask':'"+escapeJs(vo.milestoneortask)+"',");
			    // The plan date keys are always empty. The VO's plan dates are emitted under the
			    // forecast keys instead.
			    sItemBuffer.append("'planStartDate':'',");
			    sItemBuffer.append("'planEndDate':'',");
			    sItemBuffer.append("'forecastStartDate':'"+escapeJs(vo.planStartDate)+"',");			    
			    sItemBuffer.append("'forecastEndDate':'"+escapeJs(vo.planEndDate)+"'}");	
			    
			    // A comma follows every row except the last, so no trimming is needed, and an
			    // empty list gives root:[].
			    if(i != returnList.size()-1) {
			    	sItemBuffer.append(",");
			    }
			}
			sItemBuffer.append("]}");		
			
			json.append(sItemBuffer);					
					
		} catch (CommandException e) {
			// Errors keep successProperty true and put the message in a one-row root. A null
			// message is written as the text null.
			json.append("{successProperty:true,root:[{_errMessage:'"+escapeJs(e.getMessage())+"'}]}");
		}
		  catch (Exception e) {
			  e.printStackTrace();
			  json.append("{successProperty:true,root:[{_errMessage:'"+escapeJs(e.getMessage())+"'}]}");
		}
		
		try {
			// Raw line breaks are stripped from the whole text. Escaped values hold only
			// two-character sequences such as backslash-n, which this pass leaves in place.
			response.getWriter()
					.write(json.toString().replaceAll("\n", "").replaceAll(
							"\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
				
	}

	static String escapeJs(Object value) {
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
