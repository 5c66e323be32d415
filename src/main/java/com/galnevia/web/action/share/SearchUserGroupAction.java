/*
 * Returns the list of selectable user groups as JSON. It calls operation getSearchUserGroupData on
 * "searchUserGroupService" through TranUtil with an empty query and uses ProcessUtils.isError4JSON
 * to turn a failed reply into error text. Otherwise it wraps the service's canSelectData string as
 * root. Every reply goes through toForward, which parses the text with json-lib's
 * JSONObject.fromObject and writes the re-serialized result.
 */
package com.galnevia.web.action.share;

import com.galnevia.business.utils.ProcessUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 
 * 文件名：SearchUserGroupAction.java<p>
 * 内容简述：获取群组列表
 */
public class SearchUserGroupAction extends DispatchAction {

	/**
	 * 
	 * <p>方法名:getSearchUserGroupData</p>
	 * <p>功能:获取群组列表</p>
	 * <p>参数: @param mapping
	 * <p>参数: @param form
	 * <p>参数: @param request
	 * <p>参数: @param response
	 * <p>参数: @return
	 * <p>参数: @throws IOException</p>
	 * <p>返回类型: ActionForward</p>
	 */
	public ActionForward getSearchUserGroupData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();
		TranUtil trum = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		StringBuffer sBuf = new StringBuffer("");
		HashMap<String,Object> queryData = new HashMap<String,Object>();
		
		try {
			
			CommandResponse response1 = trum.doProcess(queryData, "getSearchUserGroupData", "searchUserGroupService", userInfo); 
			
			// An empty string means the call succeeded; any other value is error JSON that is
			// written out unchanged.
			String errFlag = ProcessUtils.isError4JSON(response1, request);
			if(!"".equals(errFlag)) {
				sBuf.append(errFlag);
				toForward(response,sBuf.toString());
			}else {
				HashMap<String, Object> retData = response1.getData();
				//资料列表
				String canSelectData = retData.get("canSelectData").toString();	//可选择的群组
				
				// canSelectData is spliced in unquoted, so it must already be JSON text, e.g.
				// "[{...}]" gives "{success:true,root:[{...}]}".
				sBuf.append("{success:true,root:"+canSelectData+"}");
				toForward(response,sBuf.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null message into "null", and JSONUtils.quote wraps the
			// message in double quotes with escaping so it parses as a string.
			toForward(response, "{success:false,errMessage:" + JSONUtils.quote(String.valueOf(e.getMessage())) + "}");
		}
		
		return mapping.findForward("");
		
	}
	
	
	private void toForward(HttpServletResponse response, String jsonStr) {
		try {  
			// Parsing and re-serializing turns the loose input, such as unquoted keys, into
			// standard JSON. Text that fails to parse throws a runtime exception, which is not
			// caught here; when it comes from the caller's try, that caller's catch handles it.
			response.getWriter().write(
					JSONObject
							.fromObject(jsonStr.toString().replaceAll("\n",
									"").replaceAll("\r", "")).toString());
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();

		}
	}
}
