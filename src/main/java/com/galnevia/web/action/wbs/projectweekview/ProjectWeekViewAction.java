/*
 * Loads a paged week-report view for the current user by sending page, indic and filter values
 * with the user id to projectWeekViewService through TranUtil. Missing inputs get defaults before
 * the call, and the filter id has its prefix stripped. On success, the service data and the
 * normalised inputs are copied into request attributes for the success view. A null, failed or
 * exceptional response, or a CommandException, stores errorMessage and forwards to error. The
 * session is marked with pjDisplayType weekreport before the call, so the mark stays even when the
 * call fails.
 */
package com.galnevia.web.action.wbs.projectweekview;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectWeekViewAction extends Action {

	public ProjectWeekViewAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		CommandResponse cr = null;
		HttpSession ss = request.getSession();
		UserInfo ui = (UserInfo)ss.getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap hm = new HashMap();
		
		//获取项目ID
		String projectID = request.getParameter("projectID");
		
		//分页参数
		String pageno = request.getParameter("pageno");
		// Page numbers stay strings; an absent pageno means the first page, "1".
		if(pageno==null){
			pageno = "1";
		}
        
		//获取indic参数
		String indic = request.getParameter("indic");
		
		//searchByFilterid参数，应该去除searchByFilterid_
		String searchByFilterid = request.getParameter("searchByFilterid");
		
		//如果searchByFilterid为空，则默认为-1 
		if(searchByFilterid==null){
			searchByFilterid="-1";
		}
		
		// 去掉searchByFilterid_前缀
		if (searchByFilterid != null) {
			// Removes every occurrence of the prefix; for example, searchByFilterid_12 becomes 12.
			// An absent value has already become -1 and passes through unchanged.
			searchByFilterid = searchByFilterid.replaceAll("searchByFilterid_",
					"");
		} else {
			searchByFilterid = "-1";
		}
		
		if(indic==null){
			// indic defaults to -1, the same default as the filter id.
			indic="-1";
		}
		
		hm.put("indic", indic);
		hm.put("searchByFilterid", searchByFilterid);
		hm.put("pageno", pageno);                        //分页参数
		// Requires userInfo in the session. projectID is not put in the map; it is only echoed
		// back to the view.
		hm.put("userID", ui.getUserID());                //userID
		
		//设置session
		ss.setAttribute("pjDisplayType", "weekreport");
			
		try{
			//调用相应方法
			cr = tu.doProcess(hm, "projectWeekViewAction", "projectWeekViewService", ui);
			
			// The checks run in order (null, fail flag, exception flag), and only the first match
			// sets errorMessage.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if(cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			} else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap hashMap = cr.getData();
				
				//保存项目ID
				request.setAttribute("projectID", projectID);
				
				//保存周报数据
				request.setAttribute("pjweekview", hashMap.get("pjweekview"));
				
				//保存总页数
				request.setAttribute("allpage", hashMap.get("allpage"));
				
				//保存用户的所有过滤器
				request.setAttribute("userFilters", hashMap.get("userFilters"));
				
				//保存indic
				request.setAttribute("indic", indic);
				
				//当前过滤器ID searchByFilterid
				request.setAttribute("searchByFilterid", searchByFilterid);
				
				//当前页
				request.setAttribute("pageno", pageno);
				
				//保存返回成功信息		
				request.setAttribute("successMessage", cr.getRetMsg());
				
				//当前成功
				return mapping.findForward("success");
			}
		}catch(CommandException ce){
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
