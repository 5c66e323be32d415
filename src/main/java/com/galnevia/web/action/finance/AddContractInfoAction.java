/*
 * Reads a contract form from request parameters into a ContractBaseInfoVO, along with role
 * assignments and "charac_" feature fields, and packs them into one map. It sends that map through
 * TranUtil.doProcess to "contractBaseInfoService". A contractID of "0" selects the add operation,
 * and success then forwards to "menu" with the id the service returned. Any other id selects
 * update, and success forwards to "success". Failures reported by the command layer set
 * "errorMessage" and forward to "error". The session's "userInfo" supplies the modifying user id
 * for role and feature records.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * new contract Save-Action
 *
 * @data-contractID 合同ID
 * @data-savetype 保存类型
 * @data-parentContractID 父合同ID（新增时才有）
 * @data-contractName 合同名称（新增时才有）
 *
 */
public class AddContractInfoAction extends Action {

	/**
	 * Builds three payload keys, contractInfo, contractRoleList and characList, before making any
	 * service call. The amount and rate fields are parsed outside any try block, so a missing or
	 * non-numeric origialCapital, currencyRate or sumFee leaves this method as an exception
	 * instead of forwarding to "error".
	 */
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){

		HttpSession session = request.getSession();

	    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

	    TranUtil util = new TranUtil();

	    String contractID = request.getParameter("contractID");

	    String savetype = request.getParameter("savetype");
	    // A missing savetype becomes "0"; it is only handed back to the view after an add.
	    if(savetype == null)
	    	savetype = "0";
	    
	    ContractBaseInfoVO vo = new ContractBaseInfoVO();
	    vo.setContractID(contractID);
	    vo.setContractName(request.getParameter("contractName"));//合同名称
	    vo.setContractCode(request.getParameter("contractCode"));//合同编号
	    vo.setContractTypeID(request.getParameter("contractTypeID"));//合同类型ID
	    vo.setContractSortID(request.getParameter("contractSortID"));//合同分类ID
	    vo.setFinstatus(request.getParameter("finstatus"));//合同阶段ID
	    vo.setPartA(request.getParameter("partA"));//甲方(供货方)
	    vo.setPartB(request.getParameter("partB"));//乙方(用货方)
	    vo.setEnduser(request.getParameter("enduser"));//客户单位
	    vo.setSubscribeDate(request.getParameter("subscribeDate"));//签约日
	    vo.setTotalCurrent(request.getParameter("moneyTypeID"));//币种
	    // Commas are stripped before parsing, so "1,234.50" becomes 1234.5; sumFee below is
	    // handled the same way.
	    vo.setOrigialCapital(Double.parseDouble(request.getParameter("origialCapital").replaceAll(",", "")));//原币
	    vo.setCurrencyRate(Float.parseFloat(request.getParameter("currencyRate")));//汇率
	    vo.setSumFee(Double.parseDouble(request.getParameter("sumFee").replaceAll(",", "")));//合同金额
	    vo.setDescription(request.getParameter("description"));//合同内容描述
	    vo.setRemark(request.getParameter("remark"));//备注
	    vo.setDepartmentID(request.getParameter("departmentID"));//主办部门
	    vo.setParentContractID(request.getParameter("parentContractID"));
	    try{
	      // An absent area or calling becomes 0; a present but non-numeric value forwards to
	      // "error" with the parse message.
	      vo.setArea(Integer.parseInt((request.getParameter("area")==null?"0":request.getParameter("area"))));
	      vo.setCalling(Integer.parseInt((request.getParameter("calling")==null?"0":request.getParameter("calling"))));
	    }catch(NumberFormatException e){
	    	request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
	    }
	    
	    HashMap data = new HashMap();
	    data.put("contractInfo",vo);
	    //设置操作类型
	    String operateType = "";
	    // The literal "0" marks a new contract, and the same test after the service call chooses
	    // the forward.
	    if(contractID.equals("0")){
	      operateType = "addContractInfo";
	    }else{
	      operateType = "updateContractInfo";
	    }
	    List list = new ArrayList();
	    //处理角色，判断角色是否为空
	    String roleIDs[] = request.getParameterValues("roleID");
	    // For each submitted roleID the user comes from the companion parameter "userID" plus that
	    // id, and an empty value skips the role. For example, roleID=3 with userID3=42 yields a
	    // RoleAccessVO for role 3 and user 42.
	    if(roleIDs != null){
		    for(int i=0;i<roleIDs.length;i++){
		    	if( ! (request.getParameter("userID"+roleIDs[i]).equals("")) ){
				    RoleAccessVO roleAccessVO = new RoleAccessVO();
				    
				    // On an add this parses "0", so the role rows carry contract id 0 into the
				    // service.
				    roleAccessVO.setContractID(Long.parseLong(contractID));
				    roleAccessVO.setRoleID(Long.parseLong(roleIDs[i]));
				    roleAccessVO.setUserID(Long.parseLong(request.getParameter("userID"+roleIDs[i])));
				    roleAccessVO.setModifyPerson(Long.parseLong(userInfo.getUserID()));
				    
				    list.add(roleAccessVO);
		    	}
		    }
	    }
	    data.put("contractRoleList",list);
	    
	    //带特征的保存
	    Enumeration parameterNames = request.getParameterNames();
	    List characList = new ArrayList();
	    while(parameterNames.hasMoreElements()){
	    	String parameterName = (String)parameterNames.nextElement();
	    	String parameterNameArrays[] = parameterName.split("_");
	    	if(parameterNameArrays[0].equals("charac")){
	    		//charac_字段类型_特征ID
	    		TeamCharacVO vo_charac = new TeamCharacVO();
	    		vo_charac.setCharacID(Integer.parseInt(parameterNameArrays[2]));
	    		vo_charac.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
	    		if(parameterNameArrays[1].equals("S")||parameterNameArrays[1].equals("T")){
	    			vo_charac.setStringValue(request.getParameter(parameterName));
	    		}
	    		else if(parameterNameArrays[1].equals("I")){
	    			if(request.getParameter(parameterName) != null && !request.getParameter(parameterName).equals(""))
	    				vo_charac.setIntValue(Integer.parseInt(request.getParameter(parameterName)));
	    			else
	    				vo_charac.setIntValue(0);
		    	}
	    		else if(parameterNameArrays[1].equals("D")){
	    			vo_charac.setDateTimeValue(request.getParameter(parameterName));
	    		}
	    		else if(parameterNameArrays[1].equals("L")){
	    			String temp = "";
	    			String characValues[] = request.getParameterValues(parameterName);
	    			for(int i=0;i<characValues.length;i++){
	    				// The join tests for an empty accumulator rather than the loop index, so
	    				// values "4","9" give "4_9", while "", "7" give "7" with no leading
	    				// separator.
	    				if(temp.equals("")){
	    					temp = characValues[i];
	    				}
	    				else{
	    					temp += "_"+characValues[i];
	    				}
	    			}
	    			vo_charac.setCharacValueID(temp);
	    		}
	    		else if(parameterNameArrays[1].equals("C")){
	    			String temp = "";
	    			String characValues[] = request.getParameterValues(parameterName);
	    			for(int i=0;i<characValues.length;i++){
	    				if(temp.equals("")){
	    					temp = characValues[i];
	    				}
	    				else{
	    					temp += "_"+characValues[i];
	    				}
	    			}
	    			vo_charac.setCharacValueID(temp);
	    		}
	    		// The VO is added for any type letter; an unrecognised letter leaves only the
	    		// feature id and modifier set.
	    		characList.add(vo_charac);
	    	}
	    }
	    data.put("characList",characList);

	    try{
	      // The response is checked in order for null, then the fail flag, then the exception
	      // flag, and each case forwards to "error" with its own message.
	      CommandResponse response_command = util.doProcess(data,operateType,"contractBaseInfoService",userInfo);
	      if(response_command == null){
	        request.setAttribute("errorMessage","没有完成调用");
	        return mapping.findForward("error");
	      }else if(response_command.getFailFlag() == true){
	        request.setAttribute("errorMessage","调用错误信息!"+response_command.getRetMsg());
	        return mapping.findForward("error");
	      }
	      else if(response_command.getIsException() == true){
	        request.setAttribute("errorMessage","调用异常信息!"+response_command.getRetMsg());
	        return mapping.findForward("error");
	      }
	      
	      if(contractID.equals("0")){
	    	  // The new id is read from the response data under "contractID". It is echoed with
	    	  // savetype, parentContractID and contractName so the "menu" view can continue
	    	  // editing the new contract.
	    	  request.setAttribute("contractID", response_command.getData().get("contractID").toString());
	    	  request.setAttribute("savetype",savetype);
	    	  request.setAttribute("parentContractID",request.getParameter("parentContractID"));
	    	  request.setAttribute("contractName", request.getParameter("contractName"));
	    	  request.setAttribute("isAdd", "");
	    	  return mapping.findForward("menu");
	      }
	      // A service message is shown only when no successMessage attribute is already set and no
	      // "message" parameter came in.
	      if(request.getAttribute("successMessage")==null&&request.getParameter("message")==null)request.setAttribute("successMessage", response_command.getRetMsg());
	      request.setAttribute("isAdd", "");
		  return mapping.findForward("success");
	    }catch(CommandException e){
	    	request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}catch(Exception e){
	    	request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());   
			return mapping.findForward("error");    
		}
	}
}
