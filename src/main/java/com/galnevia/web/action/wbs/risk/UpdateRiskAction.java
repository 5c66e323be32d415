/*
 * Saves an edited risk. It copies form parameters into a RiskVO and stamps it with the current
 * time and the session user's id as both modifier and closer. It also scans every request
 * parameter named charac_<type>_<id> into a list of TeamCharacVO values. Both go to riskService
 * updateRisk through TranUtil under "vo" and "characList". On success it sets the close, riskid
 * and fromType attributes and forwards to "successS" when from is "summary", otherwise to
 * "success"; failures go to "error".
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.wbs.risk.vo.RiskVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateRiskAction extends Action {
	public UpdateRiskAction() {
		super();
	}
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// 取Session中的客户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		//	调用服务 ///////////////////////////////////////////////////////////////		
		//当前时间
		DateUtil dataUtil =new DateUtil();
		String timeNow= dataUtil.getTimeNow(new Date());	
		//userid
		int pesonid = Integer.parseInt(userInfo.getUserID());	
		TranUtil tranUtil = new TranUtil();
		HashMap in = new HashMap();//输入参数	
		String title = request.getParameter("title");		
		String description = request.getParameter("description");
		String strFrom = request.getParameter("from");
		String strRISKORPROBLEM = request.getParameter("riskorproblem");
		String riskprobabilityid = request.getParameter("riskprobabilityid");
		String effect = request.getParameter("effect");
		String dealstrategy = request.getParameter("dealstrategy");
		String dealstep = request.getParameter("dealstep");
		String recorddate = request.getParameter("recorddate");
		String principalid = request.getParameter("principalid");
		String riskstateid = request.getParameter("riskstateid");
		String riskid = request.getParameter("riskid");
		String projectid = request.getParameter("projectid");
		
		String fromType = request.getParameter("fromType");// 跳转用
		String ititiationRISKTYPE = request.getParameter("riskType");//风险类型
		
		// Only riskType and riskorproblem get defaults when absent ("-1" and "0"). The other
		// numeric parameters parsed below have no default and must be present integer strings, or
		// parseInt throws.
		ititiationRISKTYPE = ititiationRISKTYPE==null?"-1":ititiationRISKTYPE;
		String afterEffectID = request.getParameter("afterEffectID");//后续影响id 
		String timeFrameWork = request.getParameter("timeFrameWork");//风险时间框架id 
		String isSubscribe = request.getParameter("subscribeFlag");//订阅状态id 		
		strRISKORPROBLEM = strRISKORPROBLEM==null?"0":strRISKORPROBLEM;
				
		//定义对象
		RiskVO vo = new RiskVO();
		//赋值
		vo.setRiskId(Integer.parseInt(riskid));
		vo.setTitle(title);
		vo.setDescription(description);
		vo.setRiskprobabilityId(Integer.parseInt(riskprobabilityid));
		vo.setEffect(Integer.parseInt(effect));
		vo.setDealStrategy(dealstrategy);
		vo.setDealStep(dealstep);
		// The principal is set only when principalid is non-empty. The parameter itself must be
		// present, because length() is called on it.
		if(principalid.length()>0)vo.setPrincipaId(Integer.parseInt(principalid));
		vo.setRiskstateId(Integer.parseInt(riskstateid));
		vo.setProjectId(Integer.parseInt(projectid));		
		// The close person and close date are filled on every update, whatever riskstateid holds.
		vo.setClosepersonId(pesonid);
		vo.setCloseDate(timeNow);

		vo.setRiskType(Integer.parseInt(ititiationRISKTYPE));
		vo.setAfterEffectID(Integer.parseInt(afterEffectID));
		vo.setTimeFrameWork(timeFrameWork);
		vo.setSubscribeFlag(Integer.parseInt(isSubscribe));
		
		vo.setModifydate(timeNow);
		vo.setModifyPerson(pesonid);
		
		// Characteristic fields are found by their name pattern rather than a fixed list. A name
		// splits on "_" into the prefix charac, a one-letter type and the numeric characteristic
		// id; for example, charac_I_12 with value "5" gives characID 12 and intValue 5.
		Enumeration ems = request.getParameterNames();
		
		List characList = new ArrayList();
		while (ems.hasMoreElements()) {
			String str=(String) ems.nextElement();
			String[] strings=str.split("_");			
			// Any name whose first part is charac must have at least three underscore-separated
			// parts with an integer third part, or the strings[2] access or its parse throws.
			if(strings[0].equals("charac")){ //特征
				TeamCharacVO characVO=new TeamCharacVO();
				characVO.setCharacID(Integer.parseInt(strings[2]));
				characVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));//修改人
				// Types S and T store the raw string, and type D stores the date text without
				// parsing it.
				if(strings[1].equals("S")||strings[1].equals("T")){//固定字符串,任意字符串 
					characVO.setStringValue(request.getParameter(str));
				}else if(strings[1].equals("I")){//整数
					// An absent or empty integer value is stored as 0 instead of being parsed.
					if(request.getParameter(str)==null||request.getParameter(str).equals("")){
						characVO.setIntValue(0);
					}else{
						characVO.setIntValue(Integer.parseInt(request.getParameter(str)));
			
					}
				}else if(strings[1].equals("D")){//日期类
					characVO.setDateTimeValue(request.getParameter(str));
					
				}else if(strings[1].equals("L")){//列表
					// Every selected value of a multi-select list is joined with "_", so values 3,
					// 7 and 9 give "3_7_9". The checkbox branch below repeats the same join.
					String value="";
					String[] strings2=request.getParameterValues(str);	
					for(int i=0;i<strings2.length;i++){
						if(value.equals("")){
							value=strings2[i];						
						}else{
							value=value+"_"+strings2[i];
						}						
					}
					characVO.setCharacValueID(value);//多选列表的id
				}else if(strings[1].equals("C")){//复选框
					String value="";
					String[] strings2=request.getParameterValues(str);	
					for(int i=0;i<strings2.length;i++){
						if(value.equals("")){
							value=strings2[i];						
						}else{
							value=value+"_"+strings2[i];
						}						
					}
					characVO.setCharacValueID(value);//复选框的id
				}
				// The VO is added even for an unrecognised type letter, with only the id and
				// modifier set.
				characList.add(characVO);	
			}		
		}
				
		//加入到hashmap
		in.put("characList", characList);
		in.put("vo", vo);	
		try {
			CommandResponse commandResponse = tranUtil.doProcess(in, "updateRisk",
					"riskService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断调用是否异常 ///////////////////////
				if (commandResponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				if (commandResponse.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				// 正确返回数据／／／／／／／／／／
				commandResponse.getData();
				// close, riskid and fromType are set only on success; fromType is passed through
				// from the request unchanged.
				request.setAttribute("close", "yes");
				request.setAttribute("riskid", riskid);
				request.setAttribute("fromType", fromType);
				// Only the exact value "summary" selects successS; null or any other value falls
				// through to success.
				if(strFrom!=null&&strFrom.equals("summary")){
					return mapping.findForward("successS");
				}
				return mapping.findForward("success");
			}
			
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
