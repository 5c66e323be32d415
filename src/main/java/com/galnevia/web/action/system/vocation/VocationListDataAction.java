/*
 * Serves one page of the vocation list to a paging grid. It turns the grid's start offset and
 * limit into a 1-based page number, passes it with the sort settings to getVocationListData, and
 * writes the result as a JavaScript object literal. The literal holds totalProperty,
 * successProperty and a root array built record by record by convert2Json. On failure it writes an
 * empty root with successProperty false.
 */
package com.galnevia.web.action.system.vocation;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vocation.vo.VocationInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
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
 * 行业组件列表
 * 
 */
public class VocationListDataAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	    HttpSession session=request.getSession();
        TranUtil util=new TranUtil();
        UserInfo user = (UserInfo)session.getAttribute("userInfo");                		    
  		// A missing sort field or direction is sent as an empty string.
  		String sort_name = request.getParameter("sort") == null ? "" : request.getParameter("sort");   //排序字段       
	    String sort_type = request.getParameter("dir") == null ? "" : request.getParameter("dir");   //排序方式
	    String SPageNo = request.getParameter("start");
        String SPageSize = request.getParameter("limit");	    
        
		HashMap messageMap = new HashMap();
		// Integer division maps the offset to a page: start=40, limit=20 gives 40/20+1=3, and
		// start=30 gives 2. This runs outside the try block, so a missing or non-numeric start or
		// limit, or a limit of 0, throws here.
		messageMap.put("pageNo", String.valueOf(Integer.parseInt(SPageNo) / Integer.parseInt(SPageSize) + 1));
		messageMap.put("pageSize", SPageSize);
		messageMap.put("sortName", sort_name);
		messageMap.put("sortDir", sort_type);	
		
		PrintWriter out = null;
		
		try{
			out = response.getWriter();
		   	CommandResponse response1 = util.doProcess(messageMap, "getVocationListData","vocationService", user);
		    if (VocationUtils.isError(response1, request))
		    {	   	    	
		   		return (mapping.findForward("error"));
		    }	
   			HashMap responseMap = response1.getData();
   			String totalNum = responseMap.get("totalNum").toString();
   			List list = (List)responseMap.get("list");
			// Keys are unquoted and strings are single-quoted, so the output is a JavaScript
			// literal, not strict JSON.
			StringBuffer buf = new StringBuffer("{totalProperty:"+ totalNum + ", successProperty:true")
							   .append(" ,root:[");
			VocationInfoVO auditInfoVO;
			// Each record is followed by a comma, and the last comma is removed; a null or empty
			// list leaves "root:[]".
			if (list != null && list.size() > 0) {
				for(int i=0;i<list.size() ;i++){
					auditInfoVO = (VocationInfoVO) list.get(i);

					buf.append(convert2Json(auditInfoVO,"yyyy-MM-dd") + ",");
				}
				buf.deleteCharAt(buf.length()-1);								
			}
			buf.append("]}");
			
			out.write(buf.toString());
		}catch (Exception ex){		   	  
		    ex.printStackTrace();
		    out.write("{totalProperty:0,successProperty:false, root:[]}");
		} 

		return null;
	}
	
    /**
     * Builds one record literal with id unquoted and every other field single-quoted. In each
     * string, a backslash is replaced by the character ﹨ instead of being escaped, newline and
     * carriage return become \n and \r, and a single quote becomes \'. For example, O'Neil becomes
     * O\'Neil.
     */
    private String convert2Json(VocationInfoVO Vocation,String dateType) {
		StringBuffer buf = new StringBuffer("{");
		buf.append("id:" +Vocation.getId())  				
			.append(",name:'" +Vocation.getName().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'") + "'")
			.append(",code:'" +Vocation.getCode().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'")			
			.append(",configpage:'" +Vocation.getConfigpage().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'")
			.append(",displayname:'" +Vocation.getDisplayname().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'") + "'")
			.append(",description:'" +Vocation.getDescription().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'")			
			.append(",version:'" +Vocation.getVersion().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'") + "'")
			.append(",installStat:'" +Vocation.getInstallStat().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'")
			.append(",installStatName:'" +Vocation.getInstallStatName().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'")
			.append(",versionType:'" +Vocation.getVersionType().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'") + "'")
			.append(",versionTypeName:'" +Vocation.getVersionTypeName().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'")
			.append(",versionEndDate:'" +Vocation.getVersionEndDate().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'") + "'")
			.append(",versionUserMaxNum:'" +Vocation.getVersionUserMaxNum().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'")
			.append(",versionUserActualNum:'" +Vocation.getVersionUserActualNum().replaceAll("\\\\","﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'");			
		
		// Closes the record object; the caller adds the separating commas.
		buf.append("}");
		
		return buf.toString();
	}
}
