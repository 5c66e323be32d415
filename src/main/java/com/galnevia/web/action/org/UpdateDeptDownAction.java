/*
 * Moves departments down a level. It reads objectID and the deptids[] array from the request,
 * calls the updateDeptDown command of deptService, and writes a single-quoted JSON-like reply
 * directly to the response. Null, failed or exceptional responses are thrown as exceptions inside
 * the try block, so every failure path ends in the same success:false reply.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
 * 
 * <p>Title: 更新为下属部</p>
 */
public class UpdateDeptDownAction extends Action {

    public UpdateDeptDownAction() {
        
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response){
    	HttpSession httpsession = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo)httpsession.getAttribute("userInfo");
		try {
			// The UTF-8 request encoding is set before the first getParameter call, which it must
			// precede to take effect.
			request.setCharacterEncoding("utf-8");
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

        String str = request.getParameter("objectID");
        String[] deptids = request.getParameterValues("deptids[]");
        String result = "";
        try{
	        List idList = new ArrayList(0);
	        for (int i = 0; i < deptids.length; i++) {
	        	idList.add(deptids[i]);
			}
	        HashMap data = new HashMap();
	        data.put("objectID",str);
	        // Only the first selected ID is sent under workItemIDList. A missing or empty
	        // deptids[] array fails in the loop or here, and yields the failure reply.
	        data.put("workItemIDList",idList.get(0));

	        Object obj = null;
	        CommandResponse res = tran.doProcess(data, "updateDeptDown", "deptService", userInfo);
	        if(res == null) {
	            throw new Exception("没有完成调用!");
	        }
	        if(res.getFailFlag()) {
	            throw new Exception("调用错误!" + res.getRetMsg());
	        }
	        if(res.getIsException()) {
	
	            throw new Exception("调用错误!" + res.getRetMsg());
	        }
	        obj  = res.getData();
	        result = "{'success':true}";
        }
        catch(Exception e){
        	// Unlike the user actions, this message keeps any line breaks.
        	result = "{'success':false,'errMessage':'错误信息:"+ e.getMessage()+"'}";
        }
        
        try {
			response.getWriter().write(result);
			response.getWriter().close();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
        return mapping.findForward("");
    }

}
