/*
 * Struts action that adds one bug entry to an existing assessment report. It reads projectID and
 * assessreportid and copies the bug fields from the request into an AssessreportbugVO. The VO and
 * projectID are sent as the insertassportbugVO command of assessReportService through
 * TranUtil.doProcess. The report id travels inside the VO, not as its own map entry. After the
 * null, fail-flag and exception-flag checks, the action echoes the two ids and the display flag to
 * the request and forwards to "success".
 */
package com.galnevia.web.action.cmmi.assessreport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assessreport.vo.AssessreportbugVO;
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

public class InsertassreportbugAction extends Action {

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo= (UserInfo)request.getSession().getAttribute("userInfo");

        AssessreportbugVO vo = new AssessreportbugVO();
		TranUtil util = new TranUtil();
    	HashMap hashmap = new HashMap();
    	// Both ids default to 0 when absent or empty. A non-numeric value throws
    	// NumberFormatException, which the CommandException handler does not catch.
    	int projectID=0;
		int assessreportid=0;
		if(request.getParameter("projectID")!=null&&!request.getParameter("projectID").equals(""))
			projectID=Integer.parseInt(request.getParameter("projectID"));
		if(request.getParameter("assessreportid")!=null&&!request.getParameter("assessreportid").equals(""))
			assessreportid=Integer.parseInt(request.getParameter("assessreportid"));
	    String bugtype= request.getParameter("bugtype"); //程序BUG种类
	    String buglocation= request.getParameter("buglocation"); //BUG位置
	    String remark= request.getParameter("remark"); //BUG描述
	    String bugpropose= request.getParameter("bugpropose"); //BUG修改建议
	    String checklist= request.getParameter("checklist"); //检查单/表
	    String bugserious= request.getParameter("bugserious"); //BUG严重程度
	    String bugcategory= request.getParameter("bugcategory"); //BUG类型
	    String findperson= request.getParameter("findperson"); //发现人员
	    String modifyperson= request.getParameter("modifyperson"); //修改人员
	    String checkperson= request.getParameter("checkperson"); //审核人员
	    String planworkload= request.getParameter("planworkload"); //计划修改工时
	    String expire= request.getParameter("expire"); //期限
	    String actualworkload= request.getParameter("actualworkload"); //实际工时
	    String state= request.getParameter("state"); //BUG状态
		
		
       	// The parent report id is the request value, so with no assessreportid parameter the bug
       	// is sent with id 0.
       	vo.setAssessreportid(assessreportid);
        // Codes and workloads (bugtype, bugserious, bugcategory, state, planworkload,
        // actualworkload) go through CommonUtilFunction. People, location, checklist, remark and
        // expire stay as the posted strings.
        vo.setBugtype(CommonUtilFunction.parseInt(bugtype));
        vo.setBuglocation(buglocation);
        vo.setRemark(remark);
		vo.setBugpropose(bugpropose);
		vo.setChecklist(checklist);
		vo.setBugserious(CommonUtilFunction.parseInt(bugserious));
		vo.setBugcategory(CommonUtilFunction.parseInt(bugcategory));
		vo.setFindperson(findperson);
		vo.setModifyperson(modifyperson);
		vo.setCheckperson(checkperson);
		vo.setPlanworkload(CommonUtilFunction.parseFloat(planworkload));
		vo.setExpire(expire);
		vo.setActualworkload(CommonUtilFunction.parseFloat(actualworkload));
		vo.setState(CommonUtilFunction.parseInt(state));


        // Only vo and projectID go into the map, so the service receives the report id solely
        // through the VO.
        hashmap.put("vo",vo);
    	hashmap.put("projectID",new Integer(projectID));
       
		try {
        		//insertassportbugVO
            	CommandResponse cr = util.doProcess(hashmap,"insertassportbugVO", "assessReportService",userInfo);
               // 错误处理
            	if (cr == null) {
            	    request.setAttribute("errorMessage", "没有完成调用");
                	return mapping.findForward("error");
            	} else {
            	    if(cr.getFailFlag()) {
            	        request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
                    	return mapping.findForward("error");
            	    }
            	    if(cr.getIsException()) {
            	        request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
                    	return mapping.findForward("error");
            	    }
            	}
        		HashMap hmRet = cr.getData();
        		
        		// The ids echoed here are the ones read from the request, so the view gets the
        		// same report and project it was called with.
        		request.setAttribute("assessreportid", new Integer(assessreportid));
        		request.setAttribute("projectID", new Integer(projectID));
        		request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
         } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!"+ce.getMessage());
            return mapping.findForward("error");
        }
        // 成功信息
        return mapping.findForward("success");
	}
}
