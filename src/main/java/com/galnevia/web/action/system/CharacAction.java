/*
 * Saves a characteristic definition posted from a form, either creating it or editing an existing
 * one. Request parameters are copied into a CharacVO, with the calculation expression and module
 * list normalized and an input control chosen from the data type. The posted value-list rows are
 * split into rows to insert and rows to update. Everything goes to the "charac" command of
 * "characManageService", and the response picks the error page, the edit forward that relabels a
 * tree node, or the add forward that loads the new characteristic.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.CharacVO;
import com.galnevia.process.system.vo.CharacValueVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CharacAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			                     ActionForm form,
			                     HttpServletRequest request,
			                     HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		//取用户信息
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String charaID = request.getParameter("charaID");
		String name = request.getParameter("name");
		String description = request.getParameter("description");		
		String[] modulenName = request.getParameterValues("modulenName");
		String isMandatory = request.getParameter("isMandatory");
		String calculated = request.getParameter("calculated");
		String resVal = request.getParameter("resVal");
		String dataType = request.getParameter("dataType");
		String isMulti = request.getParameter("isMulti");
		String multiSize = request.getParameter("multiSize");
		String characGroupId = request.getParameter("characGroupID");
		String remark = request.getParameter("remark");
		String calculateExpression = request.getParameter("calculateExpression");
		String defaultValue = request.getParameter("defaultValue");
		String mppfield = request.getParameter("mppfield");//MPP列名
		
		//赋值给VO
		CharacVO characInfo = new CharacVO();
		// charaID and characGroupID must be numeric, as Integer.parseInt throws on a missing or
		// non-numeric value and nothing here catches it; a charaID of "0" means a new
		// characteristic.
		characInfo.setCharaID(Integer.parseInt(charaID));
		characInfo.setName(name);
		characInfo.setDescription(description);
		// Optional numeric fields are set only when present and non-empty; otherwise the VO keeps
		// its defaults.
		if(mppfield!=null&&!mppfield.equals(""))characInfo.setMppField(mppfield);
		if(isMandatory!=null&&!isMandatory.equals(""))characInfo.setIsMandatory(Integer.parseInt(isMandatory));
		if(calculated!=null&&!calculated.equals(""))characInfo.setCalculated(Integer.parseInt(calculated));
		characInfo.setDataType(dataType);
		if(isMulti!=null&&!isMulti.equals(""))characInfo.setIsMulti(Integer.parseInt(isMulti));
		if(multiSize!=null&&!multiSize.equals(""))characInfo.setMultiSize(Integer.parseInt(multiSize));
		characInfo.setCharacGroupID(Integer.parseInt(characGroupId));
		characInfo.setRemark(remark);

		if(calculateExpression!=null){
			// Rejoins comparison operators split by a space, so "a < = 5" becomes "a <= 5"; the
			// reversed forms "= <" and "= >" are also rewritten to "<=" and ">=".
			calculateExpression = calculateExpression.replaceAll("< =", "<=");
			calculateExpression = calculateExpression.replaceAll("= <", "<=");
			calculateExpression = calculateExpression.replaceAll("> =", ">=");
			calculateExpression = calculateExpression.replaceAll("= >", ">=");
			calculateExpression = calculateExpression.replaceAll("= =", "==");
		}

		characInfo.setCalculateExpression(calculateExpression);
		characInfo.setDefaultValue(defaultValue);
		String modulenNameVals = "";
		//获得所有模块名
		if(modulenName!=null){
			
			// Joins the selected module names with commas, so ["A","B"] gives "A,B"; with no
			// selection the module name stays the empty string.
			for(int i=0;i<modulenName.length;i++){
				if(modulenNameVals=="")
					modulenNameVals = modulenName[i];
				else
					modulenNameVals = modulenNameVals+","+modulenName[i];
			}
			
		}
		// A non-empty resVal is then appended after a comma, and the first "SKILL" anywhere in the
		// combined string becomes "USER", so modules "A" and resVal "SKILL" give "A,USER".
		characInfo.setModuleName(modulenNameVals);
		
		//获得响应对象资源	
		if(resVal!=null && !resVal.equals(""))
			characInfo.setModuleName((characInfo.getModuleName().equals("") ? resVal : characInfo.getModuleName()+","+resVal).replaceFirst("SKILL","USER"));

		
		//按数据类型确定输入控件类型
		if(dataType.equals("S")||dataType.equals("I")||dataType.equals("D")){
			characInfo.setInputType("text");
		}else if(dataType.equals("L")){
			characInfo.setInputType("select");
		}else if(dataType.equals("C") && "1".equals(isMulti)){
			characInfo.setInputType("checkbox");
		}else if(dataType.equals("C") && "0".equals(isMulti)){
			characInfo.setInputType("radio");
		}else if(dataType.equals("T")){
			characInfo.setInputType("textarea");
		}else if(dataType.equals("F")){
			characInfo.setInputType("file");
		}
		
		//获得特性值VO
		String[] characValueID = request.getParameterValues("characValueID");
		String[] characValue = request.getParameterValues("characValue");
		String[] stringValue = request.getParameterValues("stringValue");
		ArrayList<CharacValueVO> updatecharacValueList = new ArrayList<CharacValueVO>();
		ArrayList<CharacValueVO> insertcharacValueList = new ArrayList<CharacValueVO>();
		// The three arrays are matched by index and the loop runs over characValueID. A row whose
		// id is "0" is new and goes to the insert list, and any other id goes to the update list.
		// Any exception in the loop, such as a blank number, a shorter array or a missing id
		// array, ends on the error page with the empty-value message before the service is called.
		if(characValue != null){
			try{
				for(int i=0;i<characValueID.length;i++){
					String tempID = characValueID[i];
					String tempValue = characValue[i];
					String tempStrValue = stringValue[i];
					if(tempID.equals("0")){
						CharacValueVO tempVO = new CharacValueVO();
						tempVO.setCharacValueID(Integer.parseInt(tempID));
						tempVO.setCharacValue(Integer.parseInt(tempValue));
						tempVO.setStringValue(tempStrValue);
						insertcharacValueList.add(tempVO);
					}else{
						CharacValueVO tempVO = new CharacValueVO();
						tempVO.setCharacValueID(Integer.parseInt(tempID));
						tempVO.setCharacValue(Integer.parseInt(tempValue));
						tempVO.setStringValue(tempStrValue);
						updatecharacValueList.add(tempVO);
					}
				}
			}catch(Exception e){
				request.setAttribute("errorMessage","调用错误信息! \"值列表表格\"中不允许出现空值");
			    return mapping.findForward("error");				
			}			
		}	
		HashMap parameters = new HashMap();
		parameters.put("charaID",charaID);
		parameters.put("charaInfo",characInfo);
		parameters.put("insertCharacValueList",insertcharacValueList);
		parameters.put("updatecharacValueList",updatecharacValueList);
		try {
			// doProcess receives the VO, both value lists and the raw charaID; a null response, a
			// fail flag or an exception flag each forwards to the error page with the returned
			// message.
			CommandResponse commResp = tranUtil.doProcess(parameters,"charac","characManageService", userInfo);
			if(commResp==null)
			{
			    request.setAttribute("errorMessage","没有完成调用");
			    return mapping.findForward("error");
			}
			if(commResp.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+commResp.getRetMsg());
			    return mapping.findForward("error");
			}
			if(commResp.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+commResp.getRetMsg());
			    return mapping.findForward("error");
			}
			HashMap retData = commResp.getData();
			request.setAttribute("successMessage",commResp.getRetMsg());
			// For an edit, the tree node "C_"+charaID gets the label "name|description", so
			// charaID "15", name "Cost" and description "Total" give "C_15" and "Cost|Total".
			if(!charaID.equals("0")){//编辑
				String treeID = "C_"+charaID;
				String updateTreeStr = name+"|"+description;
				request.setAttribute("update","update");
				request.setAttribute("treeID",treeID);
				request.setAttribute("updateTreeStr",updateTreeStr);
				return mapping.findForward("updateCharac");			
			}else{//新增
				// For a new characteristic, the returned data must hold the generated id as a
				// String under "charaID", which is then put into the URL of the right-hand page.
				charaID = (String)retData.get("charaID");
				request.setAttribute("middle","/project/system/charac/characTreeAction.do");
				request.setAttribute("right","/project/system/charac/characMenuCard.jsp?url=/project/system/charac/initCharacAction.do?charaID="+charaID);
				return mapping.findForward("addCharac");			
			}
		} catch (CommandException ce) {
		    request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
		    return mapping.findForward("error");
		}
	}
}
