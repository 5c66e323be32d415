/*
 * Serves one page of the files attached to a work item as a JavaScript object literal for a paged
 * grid. Paging and sorting request parameters become a 1-based page number plus page size, which
 * go with the object and work-item IDs and the session's userInfo to the getWorkItemFile command
 * of taskFileService through TranUtil. The returned fileList and rowTotal are written straight to
 * the response body.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemFileAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();
		TranUtil tranUtil = new TranUtil();
		
		UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");
		
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String sortName = (request.getParameter("sort")== null ? "":request.getParameter("sort"));
		String sortDir = (request.getParameter("dir")== null ? "":request.getParameter("dir"));
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		// start and limit must be numeric and limit non-zero, since this runs before the try
		// block; e.g. start=40, limit=20 gives 40/20+1 = page 3.
		String pageNo = String.valueOf((Integer.parseInt(start)/Integer.parseInt(limit))+1);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("objectID", objectID);
		param.put("workItemID", workItemID);
		param.put("pageNo",pageNo);
		param.put("pageSize", limit);
		param.put("sortName", sortName);
		param.put("sortDir", sortDir);
		
		try {
			CommandResponse resp = tranUtil.doProcess(param, "getWorkItemFile", "taskFileService", userInfo);
			// failures are reported to the client as an error status
			if (resp.getFailFlag()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return mapping.findForward("");
			}
			// An exception flag is answered the same way as a failure flag: status 500 and no
			// body.
			if (resp.getIsException()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return mapping.findForward("");
			}
			HashMap retMap = resp.getData();
			
			List fileList = (List) retMap.get("fileList");
			StringBuffer dataStr = new StringBuffer();
			// Objects are joined by commas, so the first one gets no leading comma; an empty list
			// yields an empty root array.
			for(int i=0;i<fileList.size();i++){
				FIleInfoVO vo = (FIleInfoVO)fileList.get(i);
				if(i==0){
					dataStr.append("{");
				}else{
					dataStr.append(",{");
				}
				// Text fields are escaped for single-quoted JavaScript strings; fileSize is
				// appended without escaping.
				dataStr.append("fileInfoID:'"+WebUITools.escapeJs(vo.getFileinfoid())+"',");
				dataStr.append("originalFileName:'"+WebUITools.escapeJs(vo.getOriginalFileName())+"',");
				dataStr.append("remark:'"+WebUITools.escapeJs(vo.getRemark())+"',");
				dataStr.append("uploadTime:'"+WebUITools.escapeJs(vo.getUploadTime())+"',");
				dataStr.append("uploadUser:'"+WebUITools.escapeJs(vo.getUploadUserName())+"',");
				dataStr.append("fileSize:'"+vo.getFilesize()+"',");
				// The single-argument URLEncoder.encode uses the platform default charset, and
				// this value is URL-encoded rather than JavaScript-escaped.
				String parentPath=URLEncoder.encode(vo.getParentpath());
				dataStr.append("parentPath:'"+parentPath+"'");
				dataStr.append("}");
			}
			
			StringBuffer jsonStr = new StringBuffer();
			// rowTotal is the count across all pages, not the size of this page; keys are
			// unquoted, so this is a JavaScript literal rather than strict JSON.
			jsonStr.append("{totalProperty:"+retMap.get("rowTotal").toString());
			jsonStr.append(",successProperty:true,root:["+dataStr+"]}");
			
			try {
				// Carriage returns and line feeds are removed so the literal fits on one line.
				response.getWriter().write(jsonStr.toString().replaceAll("\n","").replaceAll("\r",""));
				response.getWriter().close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			
			return mapping.findForward("");
		} catch (CommandException e) {
			return mapping.findForward("");
		}catch(Exception e)
		{
			e.printStackTrace();
			return mapping.findForward("");
		}
	}

}
