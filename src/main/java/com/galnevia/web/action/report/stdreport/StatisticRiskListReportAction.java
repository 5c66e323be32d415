/*
 * Shows a page of the risk statistics list. execute gathers the paging and filter parameters into
 * a map and calls getStatisticList on statisticRiskReportService through TranUtil.doProcess. It
 * checks the reply for a missing result, a failure flag or an exception, forwarding to "error" on
 * the first one found. Otherwise it puts the list, the paging values and some of the filters into
 * request attributes for the "success" view.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

/**
 * <p>Description: 处理风险统计列表客户端响应</p>
 */
public class StatisticRiskListReportAction  extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//获取session中的用户信息
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		//声明工具类
		TranUtil util=new TranUtil();				
		//声明一个map用于接收参数
		HashMap para = new HashMap();		
		String currentPageParam = request.getParameter("currentPage");
		String projectId=  request.getParameter("projectid"); // 项目id
		String fromtype=request.getParameter("fromtype"); // 来源类型
		// A missing currentPage defaults to "1".
		if (currentPageParam == null){
			currentPageParam = "1";
		}
		// The page size is fixed at 10 and passed to the service as a string.
		String pageSize = "10";
		
		String statisticType = request.getParameter("statisticType");//分析类型
		String statisticTypeValue = request.getParameter("statisticTypeValue");//分析类型 值
		String riskProbabilityID = request.getParameter("riskProbabilityID");//风险概率值
		String afterEffectID = request.getParameter("afterEffectID");//风险影响值
		
		String departmentId = request.getParameter("departmentid");//部门ID
		String containSub   = request.getParameter("containsub");//所属部门是否包含下级
		
		String riskCreateDateFrom   = request.getParameter("riskCreateDateFrom");//风险创建日期起
		String riskCreateDateTo   = request.getParameter("riskCreateDateTo");//风险创建日期止
	
		
		String risktype =  request.getParameter("risktype");//风险类型
		String riskstat =  request.getParameter("riskstat");//风险状态
		
		String colorFlag = request.getParameter("colorFlag");
		
		// Every filter is passed as a raw string, and absent parameters are stored as null values.
		para.put("riskCreateDateFrom",riskCreateDateFrom);
		para.put("riskCreateDateTo",riskCreateDateTo);		
		para.put("risktype",risktype);
		para.put("riskstat",riskstat);		
		para.put("departmentid",departmentId);		
		para.put("containsub",containSub);		
		para.put("colorFlag", colorFlag);
		para.put("fromtype", fromtype);
		
		para.put("projectid", projectId);
		para.put("currentPage",currentPageParam);
		para.put("pageSize",pageSize);	
		para.put("statisticTypeValue",statisticTypeValue);
		para.put("statisticType",statisticType);
		para.put("riskProbabilityID",riskProbabilityID);
		para.put("afterEffectID",afterEffectID);
		
		try {
			
			
			// Only CommandException is caught, so any other runtime exception propagates out of
			// execute.
			CommandResponse response1 = util.doProcess(para,"getStatisticList", "statisticRiskReportService", userInfo);
			
			//服务调用异常
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			//内部逻辑错误
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			//系统调用异常
			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap data = response1.getData();
			ArrayList list = (ArrayList)data.get("list");
			//风险列表
			request.setAttribute("list",list);			

			String pageTotal = (String)data.get("pageTotal");
			request.setAttribute("pageTotal", pageTotal);
			// When the service reports "0" pages, currentPage is set to "0" so the view shows page
			// 0 of 0.
			if ("0".equals(pageTotal)){
				currentPageParam = "0";
			}
			request.setAttribute("currentPage", currentPageParam);
			request.setAttribute("pageSize", pageSize);	
			// The display flag from the reply is boxed as an Integer attribute.
			request.setAttribute("displayFlag", new Integer(response1.getDisplayFlag()));
			// Only these filters are echoed back as attributes; projectid, colorFlag and the
			// statistic fields are not.
			request.setAttribute("riskCreateDateFrom",riskCreateDateFrom);
			request.setAttribute("riskCreateDateTo",riskCreateDateTo);		
			request.setAttribute("risktype",risktype);
			request.setAttribute("riskstat",riskstat);		
			request.setAttribute("departmentid",departmentId);		
			request.setAttribute("containsub",containSub);		
			
			request.setAttribute("fromtype",fromtype);	
			
		}catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
		}

		// "success" is reached only when all three checks pass.
		return mapping.findForward("success");
	}
}
