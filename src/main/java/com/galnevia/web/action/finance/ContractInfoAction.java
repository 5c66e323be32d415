/*
 * Loads one contract for display. It gathers the contract, work item and parent-entity ids from
 * the request, replaces absent optional ids with "", and echoes several of them back as request
 * attributes. It then calls the "getContract" command of "contractService" and copies the returned
 * work item data, field configuration and lists into attributes for the "success" view. It also
 * takes the fiscal period pattern from the "SystemPara" system parameters. When fromType is
 * "relation", the related object's id, name and property come from the returned "simpobj" map;
 * otherwise they are set to "-1" and empty strings.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * new contract Info-Action
 * 
 * @data-objectID 合同ID
 * @data-workItemID 环节ID
 * @data-parentid 父合同ID
 * @data-fromType (fromType:relation,如果是从相互关系进入,这里传入relation,否则为默认值"")
 * @data-isMainEntity(是否有父entity,如果有传入"Y",否则传入"N")
 * @data-mainEntityID(父entityID,如果有传入实际值,否则传入"")
 * @data-mainEntityInstanseID(父实例ID,如果有传入实际值,否则传入"")
 * @data-relationID(关系ID,如果有传入实际值,否则传入"")
 */

public class ContractInfoAction extends Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String objectID = request.getParameter("objectID");// 合同id
		
		String flag = request.getParameter("workItemID");// 工作项id
		// A missing or empty workItemID is sent on as "0".
		if (flag == null || flag.equals("")) {
			flag = "0";
		}
		String mainEntityID = request.getParameter("mainEntityID");// 父实体ID
		if(mainEntityID == null)
			mainEntityID = "";
		String isMainEntity = request.getParameter("isMainEntity");// 是否包含父实体
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");// 父实例ID
		if(mainEntityInstanseID == null)
			mainEntityInstanseID = "";
		String relationID = request.getParameter("relationID");// 关系ID
		if(relationID == null)
			relationID = "";
		
		String fromType = request.getParameter("fromType");
		if(fromType == null)
			fromType = "";
		request.setAttribute("fromType",fromType);
		
	    request.setAttribute("mainEntityID",mainEntityID);//父实体ID
	    request.setAttribute("mainEntityInstanseID",mainEntityInstanseID);//父实例ID
	    request.setAttribute("relationID",relationID);//关系ID

		HashMap data = new HashMap();
		// isMainEntity, objectID and parentid are passed on exactly as received, including null
		// when absent.
		data.put("isMainEntity", isMainEntity);// 是否包含父实体
		data.put("objectID", objectID);
		data.put("workItemID", flag);
		data.put("parentid", request.getParameter("parentid"));
		data.put("fromType",fromType);
	    data.put("mainEntityID",mainEntityID);//父实体ID
	    data.put("mainEntityInstanseID",mainEntityInstanseID);//父实例ID
	    data.put("relationID",relationID);//关系ID
		

		try
		{
			Object workitemform = null;
			CommandResponse response_command = util.doProcess(data,"getContract","contractService",userInfo);

			// The response is checked in order for null, then the fail flag, then the exception
			// flag, and each case forwards to "error".
			if (response_command == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (response_command.getFailFlag() == true)
			{
				request.setAttribute("errorMessage", "调用错误信息!" + response_command.getRetMsg());
				return mapping.findForward("error");
			}
			else if (response_command.getIsException() == true)
			{
				request.setAttribute("errorMessage", "调用异常信息!" + response_command.getRetMsg());
				return mapping.findForward("error");
			}
		  
		    HashMap hash = response_command.getData();
		    List parameterList = ((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
		    SystemInfo systeminfo = null;
		    // The loop keeps only the last SystemInfo in the list, so fiscalPattern comes from
		    // that entry; an empty list leaves systeminfo null before its field is read.
		    for(int i=0;i<parameterList.size();i++){
		      systeminfo = (SystemInfo)parameterList.get(i);
		    }
		    //设置会计期间模式
		    String pattern = systeminfo.fiscalPattern;

			request.setAttribute("workItemData", (WorkitemForm) hash.get("workItemData"));
			request.setAttribute("fieldConfig", (Hashtable) hash.get("fieldConfig"));
			// The display flag comes from the response object itself, not from its data map.
			request.setAttribute("displayFlag", response_command.getDisplayFlag());

			request.setAttribute("finstatusList", hash.get("finstatusList"));
			request.setAttribute("contractsortidList", hash.get("contractsortidList"));
			request.setAttribute("contractRoleList",hash.get("contractRoleList"));
			request.setAttribute("contractAccessList", hash.get("contractAccessList"));
			
			request.setAttribute("pattern", pattern);
			
			if("relation".equals(fromType)){
				// This branch reads "simpobjID", "simpobjName" and "propertyName" from the map and
				// calls toString on each, so all three must be present for relation requests.
				HashMap simobj = (HashMap)hash.get("simpobj");
				request.setAttribute("simpobjID", simobj.get("simpobjID").toString());
				request.setAttribute("simpobjName", simobj.get("simpobjName").toString());
				request.setAttribute("propertyName", simobj.get("propertyName").toString());
			}
			else{
				request.setAttribute("simpobjID", "-1");
				request.setAttribute("simpobjName", "");
				request.setAttribute("propertyName", "");
			}
		}
		catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		// This point is reached only after every view attribute has been set.
		return mapping.findForward("success");
	}

}
