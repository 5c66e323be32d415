/*
 * Updates one risk detail and then answers with freshly rendered XML instead of a page. The
 * description, initDetailID and a combined value-and-list-ID field go to updatePjRiskDetail of
 * pjRiskEvaluateService. If that succeeds, show is called again for the project with typeQuery
 * "4", and its xmlStr result is written to the response. Every exit returns the forward registered
 * under the empty name; on error, the errorMessage attribute is set as well.
 */
package com.galnevia.web.action.wbs.pjRiskEvaluate;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.pjRiskEvaluate.vo.InitRiskDetailVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePjRiskDetailAction extends Action {
	
	 public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		 UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		 TranUtil tu=new TranUtil();		 
		 new DateUtil();		
		 DateUtil.getTimeNow(new Date());
		 
		 HashMap map=new HashMap();
		 InitRiskDetailVO vo = new InitRiskDetailVO();
		 
		 String description = request.getParameter("description");
		 String projectID = request.getParameter("projectID");
		 String listScorListID = request.getParameter("listScorListID");
		 String initDetailID = request.getParameter("initDetailID");
		 // 格式: 值-列表ID
		 String[] valueID = listScorListID.split("-");

		 vo.setDescription(description);
		 vo.setInitDetailID(Integer.parseInt(initDetailID));
		 vo.setListID(Integer.parseInt(valueID[1]));
		 vo.setListValue(valueID[0]);

		 map.put("vo", vo);
		 try {
		 	CommandResponse cr = tu.doProcess(map,"updatePjRiskDetail","pjRiskEvaluateService", userInfo);
	    	if(cr == null) {
	    		request.setAttribute("errorMessage","没有完成调用");
    			return mapping.findForward("");
	    	}
	    	if(cr.getFailFlag()) {
    			request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
		    	return mapping.findForward("");
    		}
	    	if(cr.getIsException()) {
    			request.setAttribute("errorMessage","调用异常信息!"+cr.getRetMsg());
		    	return mapping.findForward("");
    		}
	    	
 		 	// The second call is made only after the update passed all three checks; its map holds
 		 	// just projectID and the fixed typeQuery.
 		 	HashMap map2=new HashMap();
			 map2.put("projectID", projectID);
			 map2.put("typeQuery", "4");
			 
		 	//重新获取数据并输出xml
		 	CommandResponse cr2 = tu.doProcess(map2,"show","pjRiskEvaluateService", userInfo);
	    	if(cr2 == null) {
	    		request.setAttribute("errorMessage","没有完成调用");
    			return mapping.findForward("");
	    	}
	    	if(cr2.getFailFlag()) {
    			request.setAttribute("errorMessage","调用错误信息!"+cr2.getRetMsg());
		    	return mapping.findForward("");
    		}
	    	if(cr2.getIsException()) {
    			request.setAttribute("errorMessage","调用异常信息!"+cr2.getRetMsg());
		    	return mapping.findForward("");
    		}
	    	
	    	HashMap rv2 = cr2.getData();
	    	// A null data map is handled like a missing xmlStr, both ending with errorMessage set.
	    	String xmlStr = rv2 == null ? null : (String) rv2.get("xmlStr");
	    	if(xmlStr == null) {
	    		request.setAttribute("errorMessage","没有完成调用");
	    		return mapping.findForward("");
	    	}
	    	// Newlines, tabs and carriage returns are stripped so the XML goes out as one line of
	    	// text.
	    	xmlStr = xmlStr.replaceAll("\n", "");
	    	xmlStr = xmlStr.replaceAll("\t", "");
	    	xmlStr = xmlStr.replaceAll("\r", "");
	    	// The content type is set before getWriter is called, so the writer encodes with
	    	// GB2312.
	    	response.setContentType("text/html;charset=gb2312");
	    		
	    	response.getWriter().print(xmlStr);
	    	return mapping.findForward("");
		 } catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward(""); }
	 }
}
