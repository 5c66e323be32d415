/*
 * Loads one work-breakdown node's details for its detail page. It passes the project, phase, node
 * kind, template and parent ids to the phaseManageService "getPhaseInfo" process. It checks the
 * response for absence, a fail flag and an exception flag, each of which forwards to "error". On
 * success it copies the node VO, the parent VO, the workload totals, the type list, the field
 * configuration and the polling key into request attributes. It also adds a status label derived
 * from the node kind and status, then forwards to "success".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PhaseInfoAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();

		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");

		String projectid = request.getParameter("projectID");
		String phaseid = request.getParameter("phaseID");
		String phaseOrStep = request.getParameter("phaseOrStep");				
		String templateid = request.getParameter("templateID");
		String parentphaseid = request.getParameter("parentPhaseID");
		HashMap params = new HashMap();
		
		
		params.put("projectID", projectid);
		params.put("phaseID", phaseid);
		params.put("phaseOrStep", phaseOrStep);
		params.put("templateID", templateid);
		params.put("parentPhaseID", parentphaseid);
		
		
		// projectID must be numeric. This parse runs before the try block, so a bad value is not
		// turned into an error page.
		tu.setProjectId(Integer.parseInt(projectid));
	

		try {
			
			CommandResponse cr = tu.doProcess(params, "getPhaseInfo",
					"phaseManageService", userinfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
	            return mapping.findForward("error");
			}	
			if (cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
	            return mapping.findForward("error");
			}
			if (cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
		    	return mapping.findForward("error");		    
			}
			
			
			HashMap data = cr.getData();
			PhaseVO vo = (PhaseVO) data.get("phaseInfo");
			PhaseVO parentPhaseVO = (PhaseVO)data.get("parentPhaseVO");
			// The service must return a non-null "phaseInfo", because getStateName reads its
			// fields directly.
			String statename = this.getStateName(vo);
			request.setAttribute("allplanworkload", data.get("allplanworkload"));
			request.setAttribute("allactualworkload", data.get("allactualworkload"));
			request.setAttribute("allactualworkload", data.get("allactualworkload"));
			request.setAttribute("phaseInfo", vo);
			request.setAttribute("parentPhaseVO", parentPhaseVO);
			request.setAttribute("flagVO", data.get("flagVO"));
			request.setAttribute("stateName", statename);
			// displayFlag is passed to the view as an Integer object, not a string.
			request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));			
			request.setAttribute("typelist", data.get("typelist"));
			request.setAttribute("flag", data.get("flag"));
			//新列表的数据对象结构

			WorkitemForm phasedata =(WorkitemForm)data.get("phaseData"); 
			Hashtable fieldconfig =(Hashtable)data.get("fieldConfig"); 
			request.setAttribute("phaseData",phasedata);
			request.setAttribute("fieldConfig",fieldconfig);
			//获取节点新的wbs消息轮询用的key
			request.setAttribute("phaseObjectID", data.get("phaseObjectID").toString());
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
	/*
	 * 根据节点类型和状态取得状态名称
	 */
	private String getStateName(PhaseVO vo) {
		// The label depends on phaseorstep first and phasestatus second. Kinds 0 and 1 have three
		// labels (status 1, status 2, otherwise the not-started label). Kinds 2 and 3 have two
		// labels (status 1, otherwise the default). For example, kind 3 with status 2 gets the
		// not-completed label. Any other kind returns the empty string.
		String statename = "";

		if (vo.phaseorstep == 0) {
			statename = "未启用";
			if (vo.phasestatus == 1) {
				statename = "启用";
			} else if (vo.phasestatus == 2) {
				statename = "关闭";
			}
		} else if (vo.phaseorstep == 1) {
			statename = "未启动";
			if (vo.phasestatus == 1) {
				statename = "启动";
			} else if (vo.phasestatus == 2) {
				statename = "结束";
			}
		} else if (vo.phaseorstep == 3) {
			statename = "未完成";
			if (vo.phasestatus == 1) {
				statename = "已完成";
			}
		} else if (vo.phaseorstep == 2) {
			statename = "未提交";
			if (vo.phasestatus == 1) {
				statename = "已提交";
			}
		}

		return statename;
	}
	
}
