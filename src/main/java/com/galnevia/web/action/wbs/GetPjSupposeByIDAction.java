/*
 * Loads one record by its suposeID and exposes it as a ProjectSupposeVO under vo, together with
 * the response's display flag, for the success view. The id goes into the map, and projectID is
 * parsed and set on TranUtil. Then doProcess runs getPjSupposeByID on projectSupposeService for
 * the session user.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectSupposeVO;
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

public class GetPjSupposeByIDAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//session中取得userinfo
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		//初始化类
		TranUtil transtil = new TranUtil();
		HashMap varMap = new HashMap();
		
		//设置varMap公共数据
		String suposeID = request.getParameter("suposeID");
		String projectID = request.getParameter("projectID");
		varMap.put("suposeID", suposeID);
		// This parse runs before the try block, so a missing or non-numeric projectID throws
		// NumberFormatException out of execute instead of reaching the error forward.
		transtil.setProjectId(Integer.parseInt(projectID));
		
		

		try {
			CommandResponse cmdResponse = transtil.doProcess(varMap,"getPjSupposeByID","projectSupposeService",userInfo);
			 if(cmdResponse==null){
			 	request.setAttribute("errorMessage","没有完成调用");
			 	return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getFailFlag()){
			 	request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
			 	return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getIsException()){
				 request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
				 return (mapping.findForward("error"));
			 }else{
			 	HashMap resultMap = cmdResponse.getData();
			 	// The vo entry is cast to ProjectSupposeVO, and a null entry passes the cast and
			 	// is stored as a null attribute.
			 	ProjectSupposeVO psvo = (ProjectSupposeVO)resultMap.get("vo");
			 	request.setAttribute("vo",psvo);
			 	request.setAttribute("displayFlag",new Integer(cmdResponse.getDisplayFlag()));
			 }
		}
		catch(CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		// Only the success branch gets here, because every failure branch and the catch return
		// first.
		return mapping.findForward("success");
	
	}

}
