/*
 * Struts action that creates a new assessment report together with its team members. It reads each
 * scalar report field from the request into an AssessreportVO and builds one ReportmemberVO per
 * submitted member row from parallel multi-valued parameters. The VO, the member list and
 * projectID are sent as the insertassportVO command of assessReportService via TranUtil.doProcess.
 * On success the new report's assessreportid from the service reply, the service message and the
 * display flag go on the request for the "success" view; failures forward to "error".
 */
package com.galnevia.web.action.cmmi.assessreport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assessreport.vo.AssessreportVO;
import com.galnevia.process.cmmi.assessreport.vo.ReportmemberVO;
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

public class InsertassreportAction extends Action {


	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The session must hold a UserInfo under userInfo, because its user id is later parsed
		// into the report's modifying person. Without it the getUserID call throws
		// NullPointerException.
		UserInfo userInfo= (UserInfo)request.getSession().getAttribute("userInfo");
       	AssessreportVO vo = new AssessreportVO();
        ArrayList reportmembertList = new ArrayList();
		TranUtil util = new TranUtil();
    	HashMap hashmap = new HashMap();
    	// projectID stays 0 if the parameter is missing or empty. A non-numeric value throws
    	// NumberFormatException, which the CommandException handler does not catch.
    	int projectID=0;
	    if(request.getParameter("projectID")!=null&&!request.getParameter("projectID").equals(""))
	    	projectID=Integer.parseInt(request.getParameter("projectID"));

	    //方法1：
	    String productname= request.getParameter("productname"); //软件产品名称
	    String producttype= request.getParameter("producttype"); //软件产品类型
	    String productauthor= request.getParameter("productauthor"); //软件产品开发者
	    String productscale= request.getParameter("productscale"); //软件产品规模 单位
	    String scaleunit= request.getParameter("scaleunit"); //单位
	    String assesstype= request.getParameter("assesstype"); //类型
	    String assessresult= request.getParameter("assessresult"); //评估结果
	    String assesspropose= request.getParameter("assesspropose"); //评估结果描述
	    String duration= request.getParameter("duration"); //评估用时
	    String assessaddress= request.getParameter("assessaddress"); //评估地点
	    String teamleader= request.getParameter("teamleader"); //评估组长
	    String checkperson= request.getParameter("checkperson"); //审查人
	    String meetingrecorder= request.getParameter("meetingrecorder"); //会议记录人
	    String otherperson= request.getParameter("otherperson"); //评估其他人员
	    String teamworkload= request.getParameter("teamworkload"); //评估工时 组
	    String planworkload= request.getParameter("planworkload"); //评估工时 计划
	    String totalworkload= request.getParameter("totalworkload"); //评估工时 总计
	    String prepareworkload= request.getParameter("prepareworkload"); //评估工时 准备
	    String planbug= request.getParameter("planbug"); //计划评审BUG数
	    String actualproblem= request.getParameter("actualproblem"); //评审中实际发现问题数
	    String actualbug= request.getParameter("actualbug"); //评审中实际发现BUG数
	    String actualfinish= request.getParameter("actualfinish"); //实际完成时间
	    String remark= request.getParameter("remark"); //备注
	    String startdate= request.getParameter("startdate"); //开始时间
	    String teamfindbug= request.getParameter("teamfindbug"); //评估组发现BUG数
        //方法2：
	    String[] username= request.getParameterValues("username"); //成员姓名
	    String[] rolename= request.getParameterValues("rolename"); //成员角色
	    String[] taskassignment= request.getParameterValues("taskassignment"); //任务安排
	    String[] workload= request.getParameterValues("workload"); //评估工时(小时)
	    String[] findproblem= request.getParameterValues("findproblem"); //发现BUG数
		
	    // The loop length comes from username alone, so every other member array must be non-null
	    // and at least as long, otherwise indexing throws. With no username values the member list
	    // is sent empty. For example, two posted rows give username of length 2 and two
	    // ReportmemberVO objects in the list, in posted order.
	    if (username!=null&&username.length>0){
	    	for(int index=0;index<username.length;index++){
	        	ReportmemberVO tempvo = new ReportmemberVO();
	            tempvo.setUsername(username[index]);
	            tempvo.setRolename(CommonUtilFunction.parseInt(rolename[index]));
	            tempvo.setTaskassignment(taskassignment[index]);
	            tempvo.setWorkload(CommonUtilFunction.parseFloat(workload[index]));
	            tempvo.setFindproblem(CommonUtilFunction.parseInt(findproblem[index]));
	            reportmembertList.add(tempvo);
            }
	    }
        
       	
       	// Type codes, counts and workloads are converted with CommonUtilFunction. Product name,
       	// address, people, remark and dates are stored as the strings the form sent.
       	vo.setAssesstype(CommonUtilFunction.parseInt(assesstype));
        vo.setProductname(productname);
        vo.setActualbug(CommonUtilFunction.parseInt(actualbug));
        vo.setActualfinish(actualfinish);
        vo.setActualproblem(CommonUtilFunction.parseInt(actualproblem));
        vo.setAssessaddress(assessaddress);
        vo.setAssesspropose(assesspropose);
       	vo.setAssessresult(CommonUtilFunction.parseInt(assessresult));
         vo.setCheckperson(checkperson);
       	vo.setDuration(CommonUtilFunction.parseFloat(duration));
       	vo.setMeetingrecorder(meetingrecorder);
       	// The modifying person is taken from the session user rather than from a form field.
       	vo.setModifyperson(CommonUtilFunction.parseInt(userInfo.getUserID()));
       	vo.setOtherperson(otherperson);
       	vo.setPlanbug(CommonUtilFunction.parseInt(planbug));
       	vo.setPlanworkload(CommonUtilFunction.parseFloat(planworkload));
		vo.setPrepareworkload(CommonUtilFunction.parseFloat(prepareworkload));
		vo.setProductauthor(productauthor);
		vo.setProductscale(CommonUtilFunction.parseFloat(productscale));
		vo.setProducttype(CommonUtilFunction.parseInt(producttype));
		vo.setRemark(remark);
		vo.setScaleunit(CommonUtilFunction.parseInt(scaleunit));
		vo.setStartdate(startdate);
		// This value is replaced by the later setTeamfindbug call with the parsed teamfindbug
		// parameter, so the stored count is the form's.
		vo.setTeamfindbug(CommonUtilFunction.parseInt("0"));
		vo.setTeamleader(teamleader);
		vo.setTeamworkload(CommonUtilFunction.parseFloat(teamworkload));
		vo.setTotalworkload(CommonUtilFunction.parseFloat(totalworkload));
       	vo.setTeamfindbug(CommonUtilFunction.parseInt(teamfindbug));

        // The key is spelled reportmembertList as written. The VO, member list and projectID
        // travel together in one map to the service.
        hashmap.put("reportmembertList",reportmembertList);
        hashmap.put("vo",vo);
    	hashmap.put("projectID",new Integer(projectID));
       
		try {
        		//insertassportVO
            	CommandResponse cr = util.doProcess(hashmap,"insertassportVO", "assessReportService",userInfo);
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
        		// Unlike the update action, the report id placed on the request comes from the
        		// service reply, because a new report has no id read from the request.
        		HashMap hmRet = cr.getData();
        		request.setAttribute("assessreportid",hmRet.get("assessreportid"));
        		
        		 request.setAttribute("projectID", new Integer(projectID));
        		 // The service's return message is shown as the success message.
        		 request.setAttribute("successMessage", cr.getRetMsg());
        		 request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
         } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!"+ce.getMessage());
            return mapping.findForward("error");
        }
        // 成功信息
        return mapping.findForward("success");
	}
}
