/*
 * Updates a project's assessment type settings and its task type values in one command call.
 * Header fields (phase name, count type, assessment type, workload type, and the estimated and
 * corrected total workloads) go into an AssesstypeVO. Repeated tasktypeid, assessvalue and
 * description fields become a list of TaskTypeVO rows. Both are sent, with projectID and the
 * session user's ID, to the updatetasktype command of assessWorkService through TranUtil, and the
 * response decides between the error and success forwards.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assesswork.vo.AssesstypeVO;
import com.galnevia.process.cmmi.assesswork.vo.TaskTypeVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatetasktypeAction extends Action {
	
	/**
	 * 确定 项目工作量评估信息 更新处理
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response) {

		// userInfo must be present in the session, because its user ID is read directly when the
		// map is built.
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil ts = new TranUtil();
		HashMap hsMap=new HashMap();
		String projectId = request.getParameter("projectID");
		String phasename = request.getParameter("phasename");
		String counttype = request.getParameter("counttype");//统计方式
		String assesstype = request.getParameter("assesstype");//评估方式
		String assessworktype = request.getParameter("assessworktype");//工作量类型
		String totalworkload = request.getParameter("totalworkload");//评估估计总工作量
		String actualtotalworkload = request.getParameter("actualtotalworkload");//评估修正总工作量
		AssesstypeVO vo = new AssesstypeVO();
		vo.setPhasename(phasename);
		// The three type codes are parsed as ints and the two workload totals as floats; phasename
		// is kept as text.
		vo.setCounttype(CommonUtilFunction.parseInt(counttype));
		vo.setAssesstype(CommonUtilFunction.parseInt(assesstype));
		vo.setAssessworktype(CommonUtilFunction.parseInt(assessworktype));
		vo.setTotalworkload(CommonUtilFunction.parseFloat(totalworkload));
		vo.setActualtotalworkload(CommonUtilFunction.parseFloat(actualtotalworkload));
					
		// These arrays are matched by position, so assessvalue and description need at least as
		// many entries as tasktypeid.
		String tasktypeIds[] = request.getParameterValues("tasktypeid");//任务类型ID
		String assessvalues[] = request.getParameterValues("assessvalue");//评估值
		String descriptions[] = request.getParameterValues("description");//描述
		ArrayList list = new ArrayList();
		//任务类型值对象列表
		if(tasktypeIds != null && tasktypeIds.length > 0){
			for(int i=0;i < tasktypeIds.length;i++){
				TaskTypeVO taskTypeVo = new TaskTypeVO();
				taskTypeVo.setTasktypeid(CommonUtilFunction.parseInt(tasktypeIds[i]));
				taskTypeVo.setAssessvalue(CommonUtilFunction.parseFloat(assessvalues[i]));
				taskTypeVo.setDescription(descriptions[i]);
				list.add(taskTypeVo);
			}
		}
		hsMap.put("projectID",projectId);	
		// The user ID is placed in the map in addition to userInfo being passed to doProcess.
		hsMap.put("userID",userInfo.getUserID());	
		// The header VO is stored under the key vr rather than vo, so the command must read it by
		// that key.
		hsMap.put("vr", vo);
		hsMap.put("list", list);
		
        try{
			// A CommandException from doProcess skips the response checks and goes to the
			// unknown-error branch below.
			CommandResponse cResp=ts.doProcess(hsMap,"updatetasktype","assessWorkService",userInfo);
			if(cResp==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cResp.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"+ cResp.getRetMsg());
				return mapping.findForward("error");
			}
			if(cResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+ cResp.getRetMsg());
				return mapping.findForward("error");
			}     
			cResp.getData();   
		    // Only projectID is echoed back; unlike the other two actions, no type or fromtype
		    // value is returned.
		    request.setAttribute("projectID", new String(projectId));  
		    
		    request.setAttribute("displayFlag",new Integer(cResp.getDisplayFlag()));
			// A successMessage set earlier in the request wins over the service's return message.
			request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cResp.getRetMsg() );
			return mapping.findForward("success");
		}catch(CommandException re)
		{
			request.setAttribute("errorMessage", "未知的错误信息!"+ re.getMessage());
			return mapping.findForward("error");
		}
	}
}
