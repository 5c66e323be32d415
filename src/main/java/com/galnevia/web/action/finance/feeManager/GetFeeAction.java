/*
 * Answers fee lookups with JSON-like text, choosing the branch from request parameters.
 * method=getResfeerate returns the reefee value from the getResfeerate command of
 * feeManagerService. Otherwise a projectid parameter returns the projectStr list from
 * getProjectStage, and failing both, getFee supplies fee, str and str2. Each branch writes and
 * closes the response itself.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFeeAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        String jsonstr="";
        try {
			// Setting the encoding before any getParameter call is what makes parameter values
			// decode as UTF-8.
			request.setCharacterEncoding("utf-8");//设置请求编码
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String feeid=request.getParameter("feeID");
        String projectid=request.getParameter("projectid");
        String occurdate=request.getParameter("occurdate");
        String restype =request.getParameter("resourcestype");
        String method =request.getParameter("method");
        try {
            HashMap conditionMap = new HashMap();
            CommandResponse response2 = null;
            conditionMap.put("feeID",feeid);
            conditionMap.put("occurdate", occurdate);
            conditionMap.put("resourcestype", restype);
            HashMap reHm = null;
            double price = 0.00;
            String str = "";
            String str2 = "";
            // This branch is checked first, so it wins even when projectid is also sent. reefee is
            // inserted unquoted, and an absent value prints as null, e.g.
            // {'success':true,root:null}.
            if("getResfeerate".equals(method)){
            	 response2 = util.doProcess(conditionMap,
            			 "getResfeerate", "feeManagerService",userInfo);
                 if (response2 == null)
                     throw new Exception("没有完成调用!");
                 if (response2.getFailFlag() || response2.getIsException()) {
                     throw new Exception("调用错误!" + response2.getRetMsg());
                 }
                 reHm = response2.getData();
                 str =String.valueOf(reHm.get("reefee"));
                 try {
                     // 返回
                     response.getWriter().write("{'success':true"+",root:"+str+"}");
                     response.getWriter().close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
                 
                 return mapping.findForward("");
            }
           
            if(projectid!=null){
            	 conditionMap.put("projectid", projectid);
            	  // The fail flags are not checked here. A null response or a missing projectStr
            	  // throws, and the catch below turns that into the success:false reply.
            	  String getjson = util.doProcess(conditionMap, "getProjectStage", "feeManagerService",userInfo).getData().
	         			 get("projectStr").toString();
	         	 jsonstr="{'success':true,root:["+getjson+"]}";
	         	 try {
		         		response.getWriter().write(jsonstr);
		         		response.getWriter().close();
		         	} catch (IOException e) {
		         		e.printStackTrace();
		         	}
	         	return mapping.findForward("");
            }
           response2 = util.doProcess(conditionMap,
                    "getFee", "feeManagerService",userInfo);
           if (response2 == null)
               throw new Exception("没有完成调用!");
           if (response2.getFailFlag()) {
               throw new Exception("调用错误!" + response2.getRetMsg());

           }
           if (response2.getIsException()) {
               throw new Exception("调用错误!" + response2.getRetMsg());
           }
           reHm = response2.getData();
          // The fee string is parsed as a double and printed back, so "30" appears as 30.0. A
          // missing fee, str or str2 key throws and ends in the error reply.
          price = Double.valueOf(reHm.get("fee").toString());
          str =reHm.get("str").toString();
          str2 = reHm.get("str2").toString(); 
      
         jsonstr="{'success':true,'fee':"+price+",root:["+str+"],root2:["+str2+"]}";
       
    } catch (Exception e) {
        // Line breaks are stripped from the message so the reply stays on one line, and a null
        // message appears as the text null.
        jsonstr="{'success':false,"+"'errMessage':'错误信息:"+(String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r","")) + "'}";
    }
    // 写入前台
    try {
        // 返回
        response.getWriter().write(jsonstr);
        response.getWriter().close();
    } catch (IOException e) {
        e.printStackTrace();
    }
    
    return mapping.findForward("");
}

}
