/*
 * Fetches a project's task types and assessment workload with command "gettasktype" on
 * "assessWorkService" and copies the results into request attributes for the view. Only projectID
 * goes into the parameter map; it is also parsed and set on the TranUtil before the call. The
 * remaining request parameters are used only after success, to decide where the "vo" attribute
 * comes from. If the page sent both phasename and counttype, an AssesstypeVO is rebuilt from those
 * parameters plus the service's workload. Otherwise the service's own "vo" is passed through.
 * Failures forward to "error" with errorMessage set.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assesswork.vo.AssesstypeVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *查询项目的任务类型及评估工作量
 */
public class GettasktypeAction extends Action {
	public GettasktypeAction() {
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//从session中取得当前用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		// 得到调用Service的帮助类
		TranUtil tran = new TranUtil();
		//设置参数
		HashMap pamt = new HashMap();
		// 接收其他参数
		   String projectID= request.getParameter("projectID");
		   String counttype= request.getParameter("counttype");
		   String assesstype= request.getParameter("assesstype");
		   String phasename= request.getParameter("phasename");
		   String assessworktype= request.getParameter("assessworktype");
		   String totalworkload= request.getParameter("totalworkload");
		   pamt.put("projectID",projectID);
	
		// 调用tran
		HashMap tranData = null;
		try {
			// 得到tran返回的命令对象
		 tran.setProjectId(Integer.parseInt(projectID));
		CommandResponse cmdRes = tran.doProcess(pamt, "gettasktype", "assessWorkService", userInfo);

			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断是否Tran调用失败
				if (cmdRes.getFailFlag()) {
					// 失败信息
					request.setAttribute("errorMessage", "调用错误信息!"
							+ cmdRes.getRetMsg());
					return mapping.findForward("error");
				}
				if (cmdRes.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ cmdRes.getRetMsg());
					return mapping.findForward("error");
				}
				// 如果成功，得到返回的数据
				tranData = cmdRes.getData();
				// Every attribute below copies the same-named entry of the service data map,
				// except projectID, which is echoed from the request.
				request.setAttribute("projectID",new String (projectID));
				request.setAttribute("tasktypeList",tranData.get("tasktypeList"));
				request.setAttribute("assessworktype",tranData.get("assessworktype"));
				request.setAttribute("assessphase",tranData.get("assessphase"));
				request.setAttribute("assessworkload",tranData.get("assessworkload"));
				request.setAttribute("nonumber",tranData.get("nonumber"));
				request.setAttribute("count",tranData.get("count"));
				// 页面传入了阶段和统计类型时，用请求参数重新组装vo
				if(phasename!=null && counttype!=null){
				// When this branch runs, assesstype, counttype and totalworkload must also be
				// numeric strings, and the "assessworkload" data entry must be a String holding a
				// float.
				AssesstypeVO vo = new AssesstypeVO();
				vo.setAssesstype(Integer.parseInt(assesstype));
				// Unlike its neighbours, assessworktype is converted with
				// CommonUtilFunction.parseInt rather than Integer.parseInt.
				vo.setAssessworktype(CommonUtilFunction.parseInt(assessworktype));
				vo.setCounttype(Integer.parseInt(counttype));
				vo.setPhasename(phasename);
				// The actual workload comes from the service result, while the planned total comes
				// from the request. For example, data "40.5" and parameter "36" give
				// actualtotalworkload 40.5 and totalworkload 36.0.
				vo.setActualtotalworkload(Float.parseFloat((String)tranData.get("assessworkload")));
				vo.setTotalworkload(Float.parseFloat(totalworkload));
				request.setAttribute("vo", vo);
				}else{
				request.setAttribute("vo", tranData.get("vo"));
				}
				// displayFlag is stored as an Integer here.
				request.setAttribute("displayFlag", new Integer(cmdRes.getDisplayFlag()));
				request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cmdRes.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			// 未知错误
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
