/*
 * Saves a project status from request parameters and points the status management frames at the
 * saved record. execute parses the status fields into a ProjectStatusVO and builds one
 * StatusFunctionVO for each function ID in "read", with lock 1 or 2. Both go in a map to the
 * "projectStatus" command of "projectStatusService" through TranUtil. A null response, a fail
 * flag, an exception flag or a CommandException forwards to "error"; otherwise the returned status
 * ID is put into the tree and card frame URLs.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.ProjectStatusVO;
import com.galnevia.process.system.vo.StatusFunctionVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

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

/**
 * 修改项目的状态信息的管理
 */
public class ProjectStatusAction extends Action {

	/**
	 * The session must hold a UserInfo under "userInfo", and projectStatusID, projectSetID and
	 * type must be present and numeric, because Integer.parseInt throws NumberFormatException on
	 * null or non-numeric text.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		String type = request.getParameter("type");
		String projectSetID = request.getParameter("projectSetID");
		String projectStatusID = request.getParameter("projectStatusID");
		String statusName = request.getParameter("statusName");
		String description = request.getParameter("description");
		String ifDefault = request.getParameter("ifDefault");
		String isVisible = request.getParameter("isVisible");
		String scoreable = request.getParameter("scoreable");
		String ifWorkflow = request.getParameter("ifWorkflow");
		
		ProjectStatusVO projectStatus = new ProjectStatusVO();
		projectStatus.setProjectStatusID(Integer.parseInt(projectStatusID));
		projectStatus.setProjectSetID(Integer.parseInt(projectSetID));
		projectStatus.setType(Integer.parseInt(type));
		projectStatus.setStatusName(statusName);
		projectStatus.setDescription(description);
		// Each of the four flags falls back to 1 when its parameter is missing or empty; e.g.
		// ifDefault="" gives 1, while ifDefault="0" gives 0.
		if(ifDefault!=null&&!ifDefault.equals("")){
			projectStatus.setIfDefault(Integer.parseInt(ifDefault));
		}else{
			projectStatus.setIfDefault(1);
		}
		if(isVisible!=null&&!isVisible.equals("")){
			projectStatus.setIsVisible(Integer.parseInt(isVisible));
		}else{
			projectStatus.setIsVisible(1);
		}
		if(scoreable!=null&&!scoreable.equals("")){
			projectStatus.setScoreable(Integer.parseInt(scoreable));
		}else{
			projectStatus.setScoreable(1);
		}
		if(ifWorkflow!=null&&!ifWorkflow.equals("")){
			projectStatus.setIfWorkflow(Integer.parseInt(ifWorkflow));
		}else{
			projectStatus.setIfWorkflow(1);
		}
		projectStatus.setModifyPersonID(Integer.parseInt(user.getUserID()));
		//只读
		String[] read = request.getParameterValues("read");
		//读写
		String[] write = request.getParameterValues("write");
		
		// Only IDs in "read" produce entries, so an ID sent only in "write" is not added at all.
		List listStatusFunction = new ArrayList();
		if(read!=null){
			for(int i=0;i<read.length;i++){
				StatusFunctionVO statusFunction = new StatusFunctionVO();
				statusFunction.setModifyPersonID(Integer.parseInt(user.getUserID()));
				statusFunction.setProjectSetID(Integer.parseInt(projectSetID));
				statusFunction.setFunctionID(Integer.parseInt(read[i]));
				statusFunction.setProjectStatusID(Integer.parseInt(projectStatusID));
				
				String tempValue = read[i];
				//设置为只读
				statusFunction.setLock(1);
				if(write!=null)
				for(int j=0;j<write.length;j++){
					if(tempValue.equals(write[j])){
						//设置为读写
						statusFunction.setLock(2);
						break;
					}
				}
				listStatusFunction.add(statusFunction);
			}
		}
		
		
		HashMap params = new HashMap();
		params.put("projectStatus",projectStatus);
		params.put("statusFunction",listStatusFunction);
		

		try {
			CommandResponse cmdRsp = tranUtil.doProcess(params, "projectStatus", "projectStatusService", user);
			if (cmdRsp == null) {
				// 调用未完成
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断本次调用状态
				if (cmdRsp.getFailFlag()) {
					// 失败
					request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (cmdRsp.getIsException()) {
						// 异常
						request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
						return mapping.findForward("error");
					} else {
					    // The service must return the saved status ID as a String under
					    // "projectStatusID", or the cast throws ClassCastException.
					    String newProjectStatusID= (String) cmdRsp.getData().get("projectStatusID");
					    
						request.setAttribute("c1", "253");
					    request.setAttribute("c2", "*");
					    request.setAttribute("replace", "true");
						// The inner URL separates its parameters with ';' so only "&title="
						// belongs to the outer query; e.g. type=1, projectSetID=3 and new ID 12
						// give
						// url=.../initProjectStatusAction.do?type=1;paraID=3;projectStatusID=12.
						request.setAttribute("middle", "/project/system/projectStatus/projectStatusTreeAction.do?type="+type);
						request.setAttribute("right", "/project/system/projectStatus/psMenuCardAction.do?url=/project/system/projectStatus/initProjectStatusAction.do?type="+type+";paraID="+projectSetID+";projectStatusID="+newProjectStatusID+"&title=状态");
					    return mapping.findForward("projectStatus");
					}
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
