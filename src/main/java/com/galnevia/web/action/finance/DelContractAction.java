/*
 * Deletes a contract through contractService, using delContractForRel instead of delContract when
 * fromType is "relation". It replies with a small JSON-like success or error string written
 * straight to the response rather than forwarding to a view. The session's userInfo attribute is
 * passed through to TranUtil.doProcess along with the work item IDs and relation parameters.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelContractAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		try {
			// The encoding must be set before the first getParameter call to affect parameter
			// decoding. If it were moved lower, non-ASCII values would be decoded with the
			// container default.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String contractID = request.getParameter("objectID");
		// workItemID[] must be present, because its length is read inside the try. If it is
		// missing, the resulting exception is caught and reported as a failure reply.
		String[] ids = request.getParameterValues("workItemID[]");
		String isAdd = request.getParameter("fromType");
		// Defaulting to an empty string keeps a non-null fromType in the map and makes the
		// "relation" test below simple.
		if (null==isAdd) {
			isAdd = "";
		}
		
		String mainEntityID = request.getParameter("mainEntityID");
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		
		String retMsg = "";
		try {
			List workItemIDList = new ArrayList(0);
			for(int i=0;i<ids.length;i++){
				workItemIDList.add(ids[i]);
			}
			
			Map parameter = new HashMap();
			parameter.put("fromType", isAdd);
			parameter.put("mainEntityID", mainEntityID);
			parameter.put("mainEntityInstanseID", mainEntityInstanseID);
			parameter.put("relationID", relationID);			
			parameter.put("objectID", contractID);
			parameter.put("workItemIDList", workItemIDList);
			CommandResponse response1 = null;
			String funcName = "delContract";
			if("relation".equals(isAdd)){
				funcName = "delContractForRel";
			}
			response1 = tran.doProcess(parameter, funcName, "contractService",userInfo);
			
			// A null response, a fail flag and an exception flag are all turned into thrown
			// exceptions, so the single catch block builds every error reply. For example, a fail
			// flag with message X yields {'success':false,'errMessage':'错误信息:调用错误!X'}.
			if( response1 == null )
			{
				throw new Exception("没有完成调用!");
			}else if( response1.getFailFlag() ){
				throw new Exception("调用错误!" + response1.getRetMsg() );
			}else if( response1.getIsException() ){
				throw new Exception("调用错误!"  + response1.getRetMsg() );
			}else{
				response1.getData();
				retMsg = "{'success':true}";
			}
		} catch (Exception e) {
			retMsg = "{'success':false,'errMessage':'错误信息:"+e.getMessage()+"'}";
		}
		
		try {
			response.getWriter().write(retMsg);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

}
