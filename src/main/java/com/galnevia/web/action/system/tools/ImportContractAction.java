/*
 * Reads contract rows from the upload through ReadExcelFileBean.getContract, which receives an
 * open DBManager, an error list to fill and the session user's ID. If any row errors are
 * collected, they are shown through "errorList" on the "success" forward and the import command is
 * not called. Otherwise the contract list and user ID go to the "importContract" command of
 * "contractBaseInfoService". The connection is opened before reading and closed in a finally
 * block, so it is released on every path of that step, including the early return, before the
 * command runs.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportContractAction extends Action{
	public ActionForward execute(ActionMapping mapping
			,ActionForm form
			,HttpServletRequest request
            ,HttpServletResponse response){
		
		//get user's information
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");	
		TranUtil tu = new TranUtil();
		
		UploadFileForm uff = (UploadFileForm)form;
		FormFile file = null;
		file = uff.getFile();
		ReadExcelFileBean rf = null;
		try{
			rf = new ReadExcelFileBean(file.getInputStream());
		}
		catch(Exception e){
			request.setAttribute("errorMessage","文件错误!"+ e.getMessage());
			return mapping.findForward("error");
		}
		ArrayList al = new ArrayList();
		ArrayList contractlist = null;
		ArrayList errorlist = new ArrayList();
		DBManager db = new DBManager();
		try{
			// Must come before getContract, which is given db to use during parsing.
			db.newConnection();
			contractlist  = rf.getContract(db,errorlist,userInfo.getUserID());
			// Even a single collected error stops the import. The finally below still closes the
			// connection before the forward is returned.
			if(errorlist.size()>0){
				request.setAttribute("errorList", errorlist);
				return mapping.findForward("success");
			}
		}
		catch(Exception e){
			request.setAttribute("errorMessage","文件错误!"+ e.getMessage());
			return mapping.findForward("error");
		}
		finally{
			db.closeConnection();
		}
		HashMap hm = new HashMap();
		hm.put("contractInfoList", contractlist);
		hm.put("userID", userInfo.getUserID());
		
		try{
			CommandResponse cr = tu.doProcess(hm, "importContract", "contractBaseInfoService", userInfo);
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cr.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			if(cr.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			// This attribute is set only here, which separates a completed import from the
			// errorList outcome that uses the same forward.
			request.setAttribute("success", "success");
			return mapping.findForward("success");
		} catch(CommandException ce){
			request.setAttribute("errorMessage","未知的错误信息!"+ ce.getMessage());
			return mapping.findForward("error");
		}
	}

}
