/*
 * Deletes a cost subject through delDetail of costSubjectService and writes the answer straight to
 * the response as JavaScript object-literal text. The answer is {success:true} on success, or
 * success:false with the exception's message on any exception. Because the body is written here,
 * execute returns null and Struts performs no forward.
 */
package com.galnevia.web.action.system.costsubject;

import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  删除费用科目
 */

public class DelAction
    extends Action
    {
    public DelAction()
        {
        }

	/**
	 *  @param mapping
	 *  @param request
	 *  @param actionForm
	 *  @return actionForword
	 */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		//输入参数赋值
		HashMap inValues = new HashMap();
		PrintWriter pw = null;
		// The financeTypeId parameter goes to the service unconverted, under the key typeId.
		inValues.put("typeId",request.getParameter("financeTypeId"));
		
		try {
			 // The writer is obtained inside the try, so the same exception handler covers both it
			 // and the service call.
			 pw = response.getWriter();
		    //调用Process
		    ServiceUtils.processService(inValues, "delDetail", "costSubjectService", userInfo);
			pw.print("{success:true}");
		} catch (Exception e) {
			StringBuffer errorMsg=new StringBuffer();
			errorMsg.append("success:false, ");
			// The message passes through CommonUtils.DefSpecialReplacer before being wrapped in
			// single quotes.
			errorMsg.append("msg:'" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "'");
			pw.print("{" + errorMsg + "}");
		}
	      
		// A null forward tells Struts that the response is already complete.
		return null;
		}

	}
