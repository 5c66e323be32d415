/*
 * Saves a project's productivity rows from a form posted with repeated fields. Each index across
 * the moduleunit, avgvalue, codevalue, assessworkid, assesstype, assessworkname, productivityunit
 * and description arrays becomes one ProductivityVO. The resulting list is sent with projectID and
 * fromtype to the updateproductivity command of assessWorkService via TranUtil. The response then
 * selects the error or success forward and sets the matching messages as request attributes.
 */
package com.galnevia.web.action.cmmi.assesswork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assesswork.vo.ProductivityVO;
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

public class UpdateproductivityAction extends Action {
	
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

		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil ts = new TranUtil();
		HashMap hsMap=new HashMap();
		String projectId = request.getParameter("projectID");
		String fromtype = request.getParameter("fromtype");
		// The arrays are parallel: row i takes element i from each one. Every other array must
		// hold at least as many values as moduleunit, or indexing throws
		// ArrayIndexOutOfBoundsException.
		String[] moduleunits = request.getParameterValues("moduleunit");
		String[] avgvalues = request.getParameterValues("avgvalue");
		String[] codevalues = request.getParameterValues("codevalue");
		String[] assessworkids = request.getParameterValues("assessworkid");
		String[] assessworknames = request.getParameterValues("assessworkname");
		String[] assesstypes = request.getParameterValues("assesstype");
		String[] productivityunits = request.getParameterValues("productivityunit");
		String[] descriptions = request.getParameterValues("description");
		ArrayList list = new ArrayList();
		// With no moduleunit values the list stays empty and is still sent, so the command
		// receives an empty list rather than null.
		if(moduleunits != null && moduleunits.length > 0){
			for(int i=0;i < moduleunits.length;i++){
				ProductivityVO vo= new ProductivityVO();
				vo.setModuleunit(moduleunits[i]);
				// avgvalue and codevalue are parsed as doubles and assessworkid as an int; the
				// other fields are stored as the submitted strings.
				vo.setAvgvalue(CommonUtilFunction.parseDouble(avgvalues[i]));
				vo.setCodevalue(CommonUtilFunction.parseDouble(codevalues[i]));
				vo.setAssessworkid(CommonUtilFunction.parseInt(assessworkids[i]));
				vo.setAssesstype(assesstypes[i]);
				vo.setAssessworkname(assessworknames[i]);
				vo.setProductivityunit(productivityunits[i]);
				vo.setDescription(descriptions[i]);
				list.add(vo);
			}
		}
		
		hsMap.put("projectID",projectId);	
		hsMap.put("fromtype",fromtype);	
		hsMap.put("list", list);
		
        try{
			// A CommandException from doProcess skips the checks below and goes to the catch block
			// with the unknown-error prefix.
			CommandResponse cResp=ts.doProcess(hsMap,"updateproductivity","assessWorkService",userInfo);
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
		    request.setAttribute("projectID", new String(projectId));  
		    // fromtype is echoed back with projectID; wrapping both in new String requires that
		    // both parameters were sent.
		    request.setAttribute("fromtype", new String(fromtype));  
		    
		    request.setAttribute("displayFlag",new Integer(cResp.getDisplayFlag()));
			// An existing successMessage attribute takes priority over the service's return
			// message.
			request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cResp.getRetMsg() );
			return mapping.findForward("success");
		}catch(CommandException re)
		{
			request.setAttribute("errorMessage", "未知的错误信息!"+ re.getMessage());
			return mapping.findForward("error");
		}
	}
}
