/*
 * Saves the system's operation options from one form post. execute first reads every option from
 * the request and replaces blank (null or empty) values with per-field defaults. It then parses
 * them into an OperationOptionVO together with the session user's id and the current time. That VO
 * goes to the "updataOperationOption" method of "operationOptionService" through TranUtil. A null,
 * failed or exception-flagged result or a CommandException forwards to "error" with a message,
 * anything else to "sucess"; only the service call sits inside the try, so parse errors while
 * building the VO propagate out of execute.
 */
package com.galnevia.web.action.system.operationoption;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.operationoption.vo.OperationOptionVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class SaveOperationOptionAction extends Action

{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)

	{



		//初始化过程变量并得到相关请求中的数据

		UserInfo  tUserInfo=(UserInfo)request.getSession().getAttribute("userInfo");

		// A fresh TranUtil is used for the single service call at the end.
		TranUtil tranUtil=new TranUtil();

		OperationOptionVO  myVO = null;

		// Carries the finished VO to the service; it holds only that one entry.
		HashMap  initValues=new HashMap();

		DateUtil dateUtil = new DateUtil();

		// Stamped into modifydate below; the string's format is whatever DateUtil.getTimeNow
		// returns.
		String tCurrentTime = dateUtil.getTimeNow(new Date());

		// The session user id is stored as a string; a non-numeric id throws here, before the try
		// block.
		int userId = Integer.parseInt(tUserInfo.getUserID());

		// 得到系统版本

		int global_projectversion = GlobalVariable.global_projectversion;

		// 获取请求参数

		String portfoliotModeValue = request.getParameter("portfoliotMode");

		String projectModeValue = request.getParameter("projectMode");

		String taskModeValue = request.getParameter("taskMode");

		String mspModeValue = request.getParameter("mspMode");

		String trackModeValue = request.getParameter("trackMode");

		String effortModeValue = request.getParameter("effortMode");

		String pptypeValue = request.getParameter("pptype");

		String tracktypeValue = request.getParameter("tracktype");

		String timeSheetModeValue = request.getParameter("timeSheetMode");

		String timeSheetApprovalModeValue = request.getParameter("timeSheetApprovalMode");

		String resourceModeValue = request.getParameter("resourceMode");

		String feetrackmodeValue = request.getParameter("feetrackmode");

		String costtrackmodeValue = request.getParameter("costtrackmode");

		String admintrackmodeValue = request.getParameter("admintrackmode");

		String convertflagValue = request.getParameter("convertflag");

		String timesheetcycleValue = request.getParameter("timesheetcycle");

		String finmilstoneValue = request.getParameter("finmilstone");

		String modeValue = request.getParameter("mode");

		String idnumberValue = request.getParameter("idnumber");

		

		// 人力工时分析模块中的参数

		String laborCostModeValue      = request.getParameter("laborCostMode");

		// laborCountMode can arrive several times, so all its values are read and joined further
		// down.
		String[] laborCountModeValues  = request.getParameterValues("laborCountMode");

		String laborFeetModeValue      = request.getParameter("laborFeetMode");

		String materialCostModeValue   = request.getParameter("materialCostMode");

		String commonCostModeValue     = request.getParameter("commonCostMode");

		String equipmentCostModeValue  = request.getParameter("equipmentCostMode");

		//实际值和计划值分开

		String actuallaborCostModeValue     = request.getParameter("actuallaborCostMode");

		String actuallaborCountModeValue    = request.getParameter("actuallaborCountMode");

		String actuallaborFeetModeValue     = request.getParameter("actuallaborFeetMode");

		String actualmaterialCostModeValue     = request.getParameter("actualmaterialCostMode");

		String actualcommonCostModeValue     = request.getParameter("actualcommonCostMode");

		String actualequipmentCostModeValue     = request.getParameter("actualequipmentCostMode");

		//项目文件上传模块中参数

		String fileconfigValue     = request.getParameter("fileconfig");

		//项目经理自运行模块中参数Par

		String phasemodeValue      = request.getParameter("phasemode");	//阶段

		String milestonemodeValue  = request.getParameter("milestonemode");//里程碑

		String phasemutualValue    = request.getParameter("phasemutual");	//决策点

		// The return value is discarded; the option is read again as an int when the VO is filled.
		request.getParameter("projectfolderaccess");//项目管理员展开项目下面所有用户的文件夹权限

		// 未填写的参数取默认值

/***************************************portfoliotMode			项目群管理模式**/

		if(portfoliotModeValue==null||portfoliotModeValue.equals(""))

			portfoliotModeValue="1";

/***************************************projectMode		   	项目管理模式**/

		if(projectModeValue==null||projectModeValue.equals(""))

			projectModeValue="0";

/***************************************taskMode			          项目中的任务管理模式**/

		if(taskModeValue==null||taskModeValue.equals(""))

			taskModeValue="0";

/***************************************mspMode			          项目日程管理模式**/

		if(global_projectversion==2)
           {

           	// Both branches of the version check apply the same defaults: mspMode 2 and
           	// laborCostMode 0.
           	if(mspModeValue==null||mspModeValue.equals(""))              
        	 
           		mspModeValue="2";

			if(laborCostModeValue==null||laborCostModeValue.equals(""))

				laborCostModeValue="0";
    		
           }

		else

		{

	              if(mspModeValue==null||mspModeValue.equals(""))   

			mspModeValue="2";

			if(laborCostModeValue==null||laborCostModeValue.equals(""))

				laborCostModeValue="0";
		     
           		}

		

		// As above, both branches default the four tracking modes to 0 whatever the version.
		if(global_projectversion==4)

			           {
		if(admintrackmodeValue==null||admintrackmodeValue.equals(""))

				admintrackmodeValue="0";

			if(feetrackmodeValue==null||feetrackmodeValue.equals(""))

				feetrackmodeValue="0";

			if(costtrackmodeValue==null||costtrackmodeValue.equals(""))

				costtrackmodeValue="0";

			if(trackModeValue==null||trackModeValue.equals(""))

				trackModeValue="0";
 		}

		        else
                
                         {

			if(admintrackmodeValue==null||admintrackmodeValue.equals(""))

				admintrackmodeValue="0";

			if(feetrackmodeValue==null||feetrackmodeValue.equals(""))

				feetrackmodeValue="0";

			if(costtrackmodeValue==null||costtrackmodeValue.equals(""))

				costtrackmodeValue="0";

			if(trackModeValue==null||trackModeValue.equals(""))

				trackModeValue="0";
			}

	

	 //效率模式

			if(effortModeValue==null||effortModeValue.equals(""))

				effortModeValue="1";

	  //工时录入模式

			if(timeSheetModeValue==null||timeSheetModeValue.equals(""))

				timeSheetModeValue="1";

			//核定模式

			if(timeSheetApprovalModeValue==null||timeSheetApprovalModeValue.equals(""))

				timeSheetApprovalModeValue="1";

			//资源理模式

			if(resourceModeValue==null||resourceModeValue.equals(""))

				resourceModeValue="0";

			//项目相关参数

			if(convertflagValue==null||convertflagValue.equals(""))

				convertflagValue="0";

			//项目经理自运行模块中参数

			if(phasemodeValue==null||phasemodeValue.equals(""))

				phasemodeValue="0";	

			if(milestonemodeValue==null||milestonemodeValue.equals(""))

				milestonemodeValue="0";	

			if(phasemutualValue==null||phasemutualValue.equals(""))

				phasemutualValue="0";	

		// pptype defaults to 1 and tracktype to 0 when not sent.
		if(pptypeValue==null||pptypeValue.equals(""))

			pptypeValue="1";

		if(tracktypeValue==null||tracktypeValue.equals(""))

			tracktypeValue="0";



			

		// Every default is a digit string, so the parseInt calls below fail only on non-numeric
		// client input or on the fields that have no default.
		myVO = new OperationOptionVO();

		

		myVO.setEffortMode(Integer.parseInt(effortModeValue)) ;//效率模式VO

		myVO.setLaborCostMode(Integer.parseInt(laborCostModeValue)) ;//人力成本分摊模式

		myVO.setMspMode(Integer.parseInt(mspModeValue)) ;//项目日程管理模式VO

		myVO.setPortfoliotMode(Integer.parseInt(portfoliotModeValue)) ;//项目群管理模式VO

		myVO.setProjectMode(Integer.parseInt(projectModeValue)) ;//项目管理模式VO

		myVO.setResourceMode(Integer.parseInt(resourceModeValue)) ;//资源管理模式VO

		myVO.setPptype(Integer.parseInt(pptypeValue)) ;//立项跟踪模式

		myVO.setTracktype(Integer.parseInt(tracktypeValue));//项目投资管理模块

		myVO.setTaskMode(Integer.parseInt(taskModeValue)) ;//任务管理模式VO

		myVO.setTimeSheetApprovalMode(Integer.parseInt(timeSheetApprovalModeValue)) ;//审核模式

		myVO.setTimeSheetMode(Integer.parseInt(timeSheetModeValue)) ;//工时管理模式

		myVO.setTrackMode(Integer.parseInt(trackModeValue)) ;//项目跟踪方式

		

		myVO.setModifydate(tCurrentTime);//修改时间

		myVO.setModifyperson(userId);//修改人

		myVO.setFeetrackmode(Integer.parseInt(feetrackmodeValue));//跟踪方式(跟踪费用)

		myVO.setCosttrackmode(Integer.parseInt(costtrackmodeValue));//跟踪方式(跟踪成本)

		myVO.setAdmintrackmode(Integer.parseInt(admintrackmodeValue));//跟踪方式(管理)

		myVO.setConvertflag(Integer.parseInt(convertflagValue));//是否将项目转为多层级(否/是)

		
		      // timesheetcycle, finmilstone and mode have no default, so a missing value makes
		      // Integer.parseInt(null) throw NumberFormatException, which is not a
		      // CommandException and is not caught in this method.
		      myVO.setTimesheetcycle(Integer.parseInt(timesheetcycleValue));//工时提交周期
		

		

		myVO.setFinmilstone(Integer.parseInt(finmilstoneValue));

		myVO.setMode(Integer.parseInt(modeValue));

		// idnumber is stored as text, unparsed, and can be null.
		myVO.setIdnumber(idnumberValue);



//		mode为1时设置单级审核方式

		if (myVO.getMode() == 1)

			myVO.setSingleTimeSheetApprovalMode( RequestUtils.getIntParameter(request,"singleTimeSheetApprovalMode",0));



		

		if(laborCostModeValue==null||laborCostModeValue.equals(""))

			laborCostModeValue="0";

		// laborFeetMode and actuallaborFeetMode default to 1; the other cost modes here default to
		// 0.
		if(laborFeetModeValue==null||laborFeetModeValue.equals(""))

			laborFeetModeValue="1";

			

		if(materialCostModeValue==null||materialCostModeValue.equals(""))

			materialCostModeValue="0";

			

		if(commonCostModeValue==null||commonCostModeValue.equals(""))

			commonCostModeValue="0";

			

		if(equipmentCostModeValue==null||equipmentCostModeValue.equals(""))

			equipmentCostModeValue="0";

		

	//  实际值和计划值分开

		if(actuallaborCostModeValue==null||actuallaborCostModeValue.equals(""))

			actuallaborCostModeValue="0";

			if(actuallaborCountModeValue==null||actuallaborCountModeValue.equals(""))
				actuallaborCountModeValue="0";

		if(actuallaborFeetModeValue==null||actuallaborFeetModeValue.equals(""))

			actuallaborFeetModeValue="1";

			

		if(actualmaterialCostModeValue==null||actualmaterialCostModeValue.equals(""))

			actualmaterialCostModeValue="0";

			

		if(actualcommonCostModeValue==null||actualcommonCostModeValue.equals(""))

			actualcommonCostModeValue="0";

			

		if(actualequipmentCostModeValue==null||actualequipmentCostModeValue.equals(""))

			actualequipmentCostModeValue="0";

			

		// 多选的人力计数方式用"_"连接
		String  laborCountMode="";
		// Joins the selected values with "_": selections 1 and 3 give "1_3", a single selection
		// gives just that value, and none leaves the empty string.
		if(laborCountModeValues!=null)
			{
				for(int i=0;i<laborCountModeValues.length;i++)
					{
						if(laborCountMode.equals(""))
					    	{ laborCountMode=laborCountModeValues[i].toString();}

			    	     else {laborCountMode=laborCountMode+"_"+laborCountModeValues[i].toString();	}
			    	 }	 
		    }	

		

				//文件配置选项

		if(fileconfigValue==null||fileconfigValue.equals(""))

			fileconfigValue="0";

		

		myVO.setLaborCostMode(Integer.parseInt(laborCostModeValue));  

		// laborCountMode goes into the VO as the joined string, not as an int like the other cost
		// modes.
		myVO.setLaborCountMode(laborCountMode);

		myVO.setLaborFeetMode(Integer.parseInt(laborFeetModeValue));  

		myVO.setMaterialCostMode(Integer.parseInt(materialCostModeValue));

		

		myVO.setCommonCostMode(Integer.parseInt(commonCostModeValue));

		myVO.setCommonCostMode(Integer.parseInt(commonCostModeValue));

		

		myVO.setEquipmentCostMode(Integer.parseInt(equipmentCostModeValue));

		//实际值和计划值分开

		myVO.setActuallaborCostMode(Integer.parseInt(actuallaborCostModeValue));  

			// The actual labor count mode is a single value parsed as an int, unlike the planned
			// one.
			myVO.setActuallaborCountMode(Integer.parseInt(actuallaborCountModeValue));
		

		myVO.setActuallaborFeetMode(Integer.parseInt(actuallaborFeetModeValue));  

		myVO.setActualmaterialCostMode(Integer.parseInt(actualmaterialCostModeValue));

		myVO.setActualcommonCostMode(Integer.parseInt(actualcommonCostModeValue));

		myVO.setActualequipmentCostMode(Integer.parseInt(actualequipmentCostModeValue));

		

		//文件配置的设置

		myVO.setFileconfig(Integer.parseInt(fileconfigValue));

		//项目经理自运行设置

		myVO.setPhasemode(Integer.parseInt(phasemodeValue));//阶段

		myVO.setMilestonemode(Integer.parseInt(milestonemodeValue));//里程碑

		myVO.setPhasemutual(Integer.parseInt(phasemutualValue));//决策点

		

		/**项目管理员权限配置参数**/

		int xtjh = RequestUtils.getIntParameter(request, "xtjh", 1);// 系统计划

		// These flags use RequestUtils fallbacks, so a missing or non-numeric value does not
		// throw: xtjh, jhsg and phasesg fall back to 1 and the rest to 0.
		int jhsjld = RequestUtils.getIntParameter(request, "jhsjld", 0);// 计划数据录入

		int jhxx = RequestUtils.getIntParameter(request, "jhxx", 0);// 计划细化

		int jhsjly = RequestUtils.getIntParameter(request, "jhsjly", 0);// 计划数据录入

		int jhsg = RequestUtils.getIntParameter(request, "jhsg", 1);// 计划审核

		int phaseYS = RequestUtils.getIntParameter(request, "phaseys", 0);// 计划预算

		int xmzysq = RequestUtils.getIntParameter(request, "xmzysq", 0);// 项目资源申请

		int phasesg = RequestUtils.getIntParameter(request, "phasesg", 1);// 计划审核

		

		myVO.setXtjh(xtjh);

		myVO.setJhxx(jhxx);

		myVO.setJhsjly(jhsjly);

		myVO.setPhaseSG(phasesg);

		myVO.setJhsg(jhsg);

		myVO.setPhaseYS(phaseYS);

		myVO.setXmzysq(xmzysq);

		// Read directly as an int with default 0, taking the place of the earlier discarded string
		// read.
		myVO.setProjectfolderaccess(RequestUtils.getIntParameter(request, "projectfolderaccess", 0));

								//项目管理员”展开项目下面所有用户的文件夹权限

		myVO.setJhsjld(jhsjld);

		

		// The VO travels to the service under the key newOperationOptionValues.
		initValues.put("newOperationOptionValues",myVO);

	

		// Only the service call is guarded; a CommandException thrown by doProcess becomes an
		// error forward.
		try



		{



			// 更新配置数据

			CommandResponse retData = tranUtil.doProcess(initValues, "updataOperationOption", "operationOptionService", tUserInfo);



			// A null response is checked first so the flag getters below are never called on null.
			if(retData==null)



			{



				request.setAttribute("errorMessage", "没有完成调用");



				return mapping.findForward("error");



			}



			// A failed call forwards to "error" with the service's retMsg appended to a fixed
			// prefix.
			if(retData.getFailFlag())



			{



				request.setAttribute("errorMessage", "调用错误信息!"+retData.getRetMsg());



				return mapping.findForward("error");



			}



			// An exception-flagged response is reported the same way, behind its own prefix.
			if(retData.getIsException())



			{



				request.setAttribute("errorMessage", "调用异常信息!"+retData.getRetMsg());



				return mapping.findForward("error");



			}



			// A successMessage already set on the request is kept; only when none exists is the
			// service's retMsg used.
			request.setAttribute("successMessage",request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):retData.getRetMsg());



			// The forward name is spelled "sucess" and must match that spelling in the Struts
			// mapping.
			return mapping.findForward("sucess");



		}



		catch(CommandException e)



		{



			// The CommandException's message is shown behind a fixed prefix on the error view.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());



			return mapping.findForward("error");



		}



	}



}
