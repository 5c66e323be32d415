/*
 * Builds the list of distinct users assigned to a project's resources and writes it straight to
 * the response as a script object literal with totalProperty, successProperty and root. It asks
 * projectResourceService4Phase for every resource request of the project in one large page, walks
 * each request's assignment list, and keeps the first entry for each user id. Service failures set
 * errorMessage and return the "error" forward. Any exception writes an empty unsuccessful result
 * instead.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SavephaselistdataAction extends Action {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	/**
	 * This method<br>
	 * 
	 * @param mapping
	 *            映射
	 * @param form
	 *            表单
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @return ActionForward 跳转
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		TranUtil tranUtil = new TranUtil();
		HashMap hmin = new HashMap();
		PrintWriter out = null;
		try{
			out = response.getWriter();

		String projectid = request.getParameter("projectID");
		// The project id may also come from a request attribute; if neither is set,
		// Long.valueOf(null) throws and the empty failure result is written.
		if(projectid==null){
			projectid=(String)request.getAttribute("projectID");
		}

		hmin.put("projectID",Long.valueOf(projectid));
		hmin.put("sortName","");
		hmin.put("sortDir","");
		// Page 1 with size 99999 asks for the whole list in a single page, with no sort.
		hmin.put("pageNo",1);
		hmin.put("pageSize",99999);
		tranUtil.setProjectId(Integer.parseInt(projectid));
		CommandResponse commandResponse = tranUtil.doProcess(hmin, "getProjectOfResourceListData", "projectResourceService4Phase", userInfo); //$NON-NLS-1$
         if(commandResponse == null){
          request.setAttribute("errorMessage", SystemConfig.getMsg("meiyouwanchengdiaoyong"));
          // out is cleared before forwarding, so the finally block does not close the writer on
          // these paths.
          out = null;
          return mapping.findForward("error");
         }
         if(commandResponse.getFailFlag()){
          request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongcuowuxinxi")
            + commandResponse.getRetMsg());
          out = null;
          return mapping.findForward("error");
         }
         if(commandResponse.getIsException()){
          request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongyichangxinxi")
            + commandResponse.getRetMsg());
          out = null;
          return mapping.findForward("error");
         }
		
		ArrayList projectReqList = (ArrayList)commandResponse.getData().get("reslist");
		// totalProperty is the number of entries written after duplicates are skipped.
		int totalNum = 0;
		StringBuffer sb = new StringBuffer();
		// root opens here; the totals header is inserted in front once the count is known.
		StringBuffer sbe = new StringBuffer(" ,root:[");

		if(projectReqList!=null&&projectReqList.size()>0){
			for (int i = 0; i < projectReqList.size(); i++) {
				ProjectResRequestVO projectRes = (ProjectResRequestVO)projectReqList.get(i);

				ArrayList resList = projectRes.reslist;
				for (int j=0; j<resList.size(); j++){
					ProjectResAssignmentVO projectResAssignMent = (ProjectResAssignmentVO)resList.get(j);
						// Seen ids are kept as quoted tokens such as '7' in sb, so quoting stops
						// '7' from matching inside '17'; only the first assignment of each user is
						// written.
						if(!sb.toString().contains("'"+projectResAssignMent.userid+"'")){
							sb.append("'"+projectResAssignMent.userid+"'");
							totalNum++;
					sbe.append("{userid:'");
					sbe.append(escapeJs(String.valueOf(projectResAssignMent.userid)));
					sbe.append("',username:'");
					sbe.append(escapeJs(String.valueOf(projectResAssignMent.name)));
					sbe.append("'}");
					// A comma follows every entry except one written for the last assignment of
					// the last request. When that last assignment is a skipped duplicate, the
					// previous entry keeps its comma.
					if(i!=projectReqList.size()-1||j!=resList.size()-1){
						sbe.append(",");
					}
						}
				}
			}
		}
		// Removes that trailing comma, or none when root is still empty.
		if (sbe.substring(sbe.length() - 1, sbe.length()).equals(",")) {
			sbe.delete(sbe.length() - 1, sbe
					.length());
		}
		
		// Produces, for example, {totalProperty:2, successProperty:true
		// ,root:[{userid:'7',username:'x'},{userid:'9',username:'y'}]}.
		sbe.insert(0, "{totalProperty:"+totalNum+", successProperty:true");
		sbe.append("]}");
		
		out.write(sbe.toString());
		
		 return null;
		}catch(Exception e){
			 e.printStackTrace();
			 // An exception thrown before out is set would surface here with out still null.
			 out.write("{totalProperty:0,successProperty:false, root:[]}");
		}finally{
			if(out!=null) out.close();
		}
		return null;
	  }

	/**
	 * Same escaping as the reply helper in SavePhaseInfoAction; callers here pass String.valueOf
	 * results, so the argument is not null.
	 */
	private static String escapeJs(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", Integer.valueOf(c)));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
  }
