/*
 * Creates an audit item from request parameters. parentsupitemid, itemname and, for typeFlag 3,
 * the tiantiao flag are copied into an AuditItemVO and sent to the "insertAuditItemVO" command. On
 * success the tree view is pointed at the supitemID the service returns. Service failures forward
 * to "error", and any other exception raised inside the try is replaced by a generic Exception
 * with a fixed message.
 */
package com.galnevia.web.action.system.auditItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.auditItem.vo.AuditItemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertAuditItemVOAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response
			)throws Exception{
		
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu =new TranUtil();
		
		//获取审计项信息
		int parentsupitemid = -1;//父审计项编号
		String itemname = "";
		String impitem = "0";//是否是天条项
		
		// -1 is kept when the parameter is missing or empty. A non-numeric value throws
		// NumberFormatException here, before the try, so it leaves execute unwrapped.
		if(request.getParameter("parentsupitemid") != null && !request.getParameter("parentsupitemid").equals("")){
			parentsupitemid = Integer.parseInt(request.getParameter("parentsupitemid"));
		}
		if(request.getParameter("itemname") != null){
			itemname = request.getParameter("itemname");
		}
		// typeFlag is compared without a null check, so the request must carry it. Only when it
		// equals "3" does impitem come from tiantiao, falling back to "2" if tiantiao is absent.
		// For example, typeFlag=3 with no tiantiao gives "2", while typeFlag=1 keeps "0" whatever
		// tiantiao says.
		if(request.getParameter("typeFlag").equals("3")){
			impitem = request.getParameter("tiantiao");
			if(impitem == null){
				impitem = "2";
			}
		}
		
		AuditItemVO auditItemVO = new AuditItemVO();
		auditItemVO.setParentsupitemid(parentsupitemid);
		auditItemVO.setItemname(itemname);
		auditItemVO.setImpitem(impitem);
		
		HashMap inputData = new HashMap();
		inputData.put("auditItemVO", auditItemVO);
		
		try{
			CommandResponse cr = tu.doProcess(inputData,"insertAuditItemVO","auditItemService",userinfo);
			
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cr.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}else if(cr.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap jsData = cr.getData();
			
			// The returned supitemID is concatenated as-is, so a missing key puts the text "null"
			// into the URL.
			request.setAttribute("middle", "/project/system/auditItem/getItemTreeAction.do?supitemID=" + jsData.get("supitemID"));
			request.setAttribute("right", "");
			request.setAttribute("c1", "*");
			request.setAttribute("c2", "0");
			return mapping.findForward("success");
			
		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}catch(Exception e){
			throw new Exception("获取项目监理审计项对象表单信息错误！");
		}
	}
	
}
