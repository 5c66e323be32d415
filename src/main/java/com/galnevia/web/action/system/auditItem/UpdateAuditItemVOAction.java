/*
 * Updates an existing audit item. validateAuditItemVOForm turns request parameters into an
 * AuditItemVO, which execute sends to the "updateAuditItemVO" command. On success the tree view is
 * pointed at the supitemID that the service returns. Parsing runs inside execute's try, so a
 * malformed number ends as the generic Exception, while service-side failures forward to "error"
 * with a message.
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

public class UpdateAuditItemVOAction extends Action{
	
	public ActionForward execute(ActionMapping mapping,//修改审计项
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu=new TranUtil();
		
		try{
			// Because parsing happens inside the try, an exception already wrapped by the
			// validation method is caught by the outer catch and wrapped again with the same
			// message.
			AuditItemVO auditItemVO = validateAuditItemVOForm(request);
			HashMap inputData = new HashMap();
			inputData.put("auditItemVO", auditItemVO);
			
			CommandResponse cr = tu.doProcess(inputData, "updateAuditItemVO", "auditItemService", userinfo);
			
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap jsData = cr.getData();
			
            // The returned supitemID is concatenated as-is, so a missing key yields "null" in the
            // URL.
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
	
	/**
	 * Builds the VO with defaults for absent fields: supitemid 0, parentsupitemid -1, empty
	 * sequencekey, itemname and description, and impitem "0". Numeric fields are parsed only when
	 * present and non-empty. Any failure, such as "abc" for supitemID, becomes an Exception with a
	 * fixed message.
	 */
	public AuditItemVO validateAuditItemVOForm(HttpServletRequest request) throws Exception{

		AuditItemVO auditItemVO = new AuditItemVO();

		try {
			int supitemid  = 0;					//当前审计项编号
			int parentsupitemid = -1;			//父审计项编号
			String sequencekey = "";			//审计项代码
			String itemname = "";				//审计项名称
			String description = "";			//审计项描述
			String impitem = "0";				//是否是天条项

			if(request.getParameter("supitemID") != null && !request.getParameter("supitemID").equals("")){
				supitemid = Integer.parseInt(request.getParameter("supitemID"));
			}
			if(request.getParameter("parentsupitemid") != null && !request.getParameter("parentsupitemid").equals("")){
				parentsupitemid = Integer.parseInt(request.getParameter("parentsupitemid"));
			}
			if(request.getParameter("itemname") != null){
				itemname = request.getParameter("itemname");
			}
			// An empty but present sequencekey is kept as "", which has length 0 and so leaves
			// impitem at "0".
			if(request.getParameter("sequencekey") != null ){
				sequencekey = request.getParameter("sequencekey");
				
			}
			if(request.getParameter("description") != null){
				description = request.getParameter("description");
			}
			// Unlike the insert action, which keys on typeFlag, this path reads tiantiao only when
			// sequencekey is exactly 12 characters long. For example, a 12-character key with no
			// tiantiao gives "2", while an 8-character key keeps "0" even if tiantiao is sent.
			if(sequencekey.length() == 12){
				impitem = request.getParameter("tiantiao");
				if(impitem == null){
					impitem = "2";
				}
			}

			// All fields are set together after parsing succeeds, so a failure partway never
			// returns a half-filled VO. The exception replaces the return value instead.
			auditItemVO.setSupitemid(supitemid);
			auditItemVO.setParentsupitemid(parentsupitemid);
			auditItemVO.setItemname(itemname);
			auditItemVO.setSequencekey(sequencekey);
			auditItemVO.setDescription(description);
			auditItemVO.setImpitem(impitem);
		} catch (Exception ex) {
			throw new Exception("获取项目监理审计项对象表单信息错误！");
		}

		return auditItemVO;
	}
}
