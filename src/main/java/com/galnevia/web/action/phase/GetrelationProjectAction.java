/*
 * Serves one page of projects related to a project phase as a JSON-style response for a paged,
 * sortable grid. Paging, sorting and ID parameters go into a map, which TranUtil sends as the
 * "relationProject" command to "phaseManageService" with the session user. The returned list is
 * stored in request attributes and turned, item by item through convert2Json, into an object
 * holding totalProperty, successProperty and root. Nothing is forwarded; the text is written
 * straight to the response.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetrelationProjectAction extends  Action
{

	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session=request.getSession();
		TranUtil myUtil=new TranUtil();
		// userInfo comes from the session and is dereferenced below, so the request needs a
		// logged-in session.
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		
		String projectID=request.getParameter("projectID");
		String phaseID=request.getParameter("phaseID");
		String myproject=request.getParameter("myproject");
		String object=request.getParameter("object");
		String sort = RequestUtils.getStringParameter(request, "sort", "");
		String dir = RequestUtils.getStringParameter(request, "dir", "");
		int start = RequestUtils.getIntParameter(request, "start", 0);
		int limit = RequestUtils.getIntParameter(request, "limit", 30);
		// The grid sends a row offset, but the service expects a 1-based page, e.g. start 60 and
		// limit 30 give page 60/30+1 = 3.
		int pageNo = start / limit + 1;
		
		HashMap paraMap=new HashMap();
		paraMap.put("projectID",projectID);
		paraMap.put("phaseID",phaseID);
		paraMap.put("myproject",myproject);
		paraMap.put("userID",userInfo.getUserID());
		
		paraMap.put("sortName", sort);
		paraMap.put("sortDir", dir);
		paraMap.put("pageNo", pageNo);
		paraMap.put("pageSize", limit);
		
		// This runs before the try block, so a missing or non-numeric projectID throws out of
		// execute instead of producing the failure JSON.
		myUtil.setProjectId(Integer.parseInt(projectID));
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			CommandResponse result=myUtil.doProcess(paraMap,"relationProject","phaseManageService",userInfo);
			

            HashMap resultMap=result.getData();
			
			request.setAttribute("relationProject",(ArrayList)resultMap.get("list"));
			request.setAttribute("searchObject",object);
			
			// This is the same list stored above under "relationProject", reused to build the
			// response text.
			List<ProjectVO> list=(ArrayList)resultMap.get("list");
                        request.setAttribute("displayFlag",String.valueOf(result.getDisplayFlag()));
			StringBuffer json=new StringBuffer("{totalProperty:"+resultMap.get("count").toString()+", successProperty:true").append(" ,root:[");
			
			if(list!=null && list.size()>0)
			{
				ProjectVO vo=null;
				for (int i = 0; i < list.size(); i++) {
					vo=list.get(i);
					json.append(this.convert2Json(vo,"yyyy-MM-dd")+",");
				}
				// Drops the comma left after the last item; an empty list skips this, leaving root
				// empty.
				json.deleteCharAt(json.length()-1);
			}
			json.append("]}");
			out.write(json.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure in the service call or while building the text yields a fixed empty,
			// unsuccessful result.
			out.write("{totalProperty:0,successProperty:false, root:[]}"); 
		}
		
		// Null tells Struts not to forward, since the body is already written.
		return null;
	}
	
	private String convert2Json(ProjectVO o , String formatStyle){
		String str="";
		SimpleDateFormat sdf = new SimpleDateFormat(formatStyle);
		
		StringBuffer json=new StringBuffer("{");
		json.append("projectid:'"+o.projectid+"'");
		// Backslashes become U+FE68 first so the backslashes added by the later escapes are not
		// replaced; newlines, returns and single quotes are escaped because each value sits inside
		// single quotes.
		json.append(",projectname:'"+o.projectname.replaceAll("\\\\","\ufe68").replace("\n","\\n").replace("\r", "\\r").replace("'", "\\'")+"'");
		json.append(",projectcode:'"+o.projectcode.replaceAll("\\\\","\ufe68").replace("\n","\\n").replace("\r", "\\r").replace("'", "\\'")+"'");
		// A null date is written as an empty string rather than skipped, so every item has the
		// same keys.
		if(o.planstartdate!=null)
		{
			String planstartdate=sdf.format(o.planstartdate);
			json.append(",planstartdate:'"+planstartdate.replaceAll("\n","\\n").replace("\r", "\\r").replaceAll("\\\\","\ufe68")+"'");
		}else{
			json.append(",planstartdate:''");
		}
		if(o.planenddate!=null)
		{
			String planenddate=sdf.format(o.planenddate);
			json.append(",planenddate:'"+planenddate.replaceAll("\n","\\n").replace("\r", "\\r").replaceAll("\\\\","\ufe68")+"'");
		}else{
			json.append(",planenddate:''");
		}
		json.append("}");
		str=json.toString();
    	return str;
	}		
}
