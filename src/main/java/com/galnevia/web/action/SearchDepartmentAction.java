/*
 * Handles a Struts department search. It copies five filter fields into a SearchDeptVO and adds
 * the raw paging strings, the purview parameter and the logged-in user's ID. It then sends the map
 * to the searchDepartment action of searchDepartmentService through TranUtil. On success it
 * exposes the department list, the page total and the echoed purview as request attributes and
 * forwards to success. A null response, either error flag or a CommandException forwards to error
 * with errorMessage set.
 */
package com.galnevia.web.action;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.SearchDeptVO;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchDepartmentAction extends Action { 


	public ActionForward execute( 
			  ActionMapping actionMapping, 
			  ActionForm actionForm, 
			  HttpServletRequest httpServletRequest, 
			  HttpServletResponse httpServletResponse) { 

  	    HttpSession session = httpServletRequest.getSession();
        TranUtil tranUtil   = new TranUtil(); 

        //得到用户信息用于隔离各个用户的查询
        UserInfo loginUserInfo = (UserInfo) session.getAttribute("userInfo");

        HashMap data = new HashMap();
        
       //得到传递的参数信息到查询服务， 然后放到VO中，再放到HashMap中
    	SearchDeptVO searchDeptVO = new SearchDeptVO();
        searchDeptVO.setDepartmentCode(httpServletRequest.getParameter("departmentCode"));
        searchDeptVO.setDepartmentName(httpServletRequest.getParameter("departmentName"));
        searchDeptVO.setParentDepartmentCode(httpServletRequest.getParameter("parentDepartmentCode"));
        searchDeptVO.setParentDepartmentName(httpServletRequest.getParameter("parentDepartmentName"));
        searchDeptVO.setDescription(httpServletRequest.getParameter("description"));
        String purview = httpServletRequest.getParameter("purview");
        // The session must hold userInfo: its user ID is read before the try, so a missing login
        // throws NullPointerException out of execute.
        String userID = loginUserInfo.getUserID();
        
        data.put("deptInfo",searchDeptVO);
        // pageNo and pageSize go in as unparsed strings and may be null, since HashMap accepts
        // null values; no conversion happens in this action.
        data.put("pageNo", httpServletRequest.getParameter("pageNo"));
        data.put("pageSize",httpServletRequest.getParameter("pageSize"));
        data.put("purview",purview);
        data.put("userID",userID);
       
        String flag = "success";
        try { 
        	HashMap response = null;
            // rsp is tested for null before the flag checks dereference it. The fail flag is
            // tested before the exception flag, so a response carrying both reports the 调用错误信息
            // prefix.
            CommandResponse rsp = tranUtil.doProcess(data, "searchDepartment", "searchDepartmentService", loginUserInfo);
            if(rsp == null){
              //收到空返回信息
              httpServletRequest.setAttribute("errorMessage", "没有完成调用");
              flag = "error";
              return actionMapping.findForward(flag);
            }
            if(rsp.getFailFlag()){
                //收到调用错误后的信息
                String msg = "调用错误信息!"+ rsp.getRetMsg();
                httpServletRequest.setAttribute("errorMessage", msg);
                flag = "error";
                return actionMapping.findForward(flag);
            }
            if(rsp.getIsException()){
                //收到调用的异常信息
                String msg = "调用异常信息!"+rsp.getRetMsg();
                httpServletRequest.setAttribute("errorMessage", msg);
                flag = "error";
                return actionMapping.findForward(flag);
            }
            //收到调用正确信息
            HashMap rspData = rsp.getData();
            httpServletRequest.setAttribute("deptList",(List)rspData.get("deptList"));
            // pageTotal must be an Integer or null; only CommandException is caught, so a failed
            // cast here propagates out of execute.
            httpServletRequest.setAttribute("pageTotal",(Integer)rspData.get("pageTotal"));
            // purview is set back unchanged, so the forwarded page gets the same value that was
            // sent with the search.
            httpServletRequest.setAttribute("purview",purview);
          
            return actionMapping.findForward(flag);  
          }catch(CommandException e){
              //收到未知的错
              String msg = "未知的错误信息!"+ e.getMessage();
              httpServletRequest.setAttribute("errorMessage",msg);
              flag = "error";
              return actionMapping.findForward(flag);
          }

	} 
	
	
}
