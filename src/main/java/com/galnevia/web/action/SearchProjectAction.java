/*
 * Handles a Struts project search. It fills a SearchProjectVO with five filter fields from the
 * request and adds the raw paging strings plus the typeID, isopItem and where parameters. It then
 * calls the searchProject action of searchProjectService through TranUtil. On success the project
 * list and page total become request attributes and the request forwards to success. A null
 * response, either error flag or a CommandException sets errorMessage and forwards to error.
 */
package com.galnevia.web.action;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.SearchProjectVO;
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

public class SearchProjectAction extends Action { 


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
    	SearchProjectVO searchProjectVO = new SearchProjectVO();
        searchProjectVO.setProjectCode(httpServletRequest.getParameter("projectCode"));
        searchProjectVO.setProjectName(httpServletRequest.getParameter("projectName"));
        searchProjectVO.setParentProjectCode(httpServletRequest.getParameter("parentProjectCode"));
        searchProjectVO.setParentProjectName(httpServletRequest.getParameter("parentProjectName"));
        searchProjectVO.setDescription(httpServletRequest.getParameter("description"));
        data.put("projectInfo",searchProjectVO);
        // Every value from here on is the raw request string or null; nothing is parsed or
        // defaulted, so pageNo=abc reaches the service as abc.
        data.put("pageNo", httpServletRequest.getParameter("pageNo"));
        data.put("pageSize",httpServletRequest.getParameter("pageSize"));
        data.put("typeID",httpServletRequest.getParameter("typeID"));
        data.put("isopItem",httpServletRequest.getParameter("isopItem"));//申请退出
        // The where parameter is passed under the key where exactly as received; this action does
        // not alter it.
        data.put("where",httpServletRequest.getParameter("where"));
       
        String flag = "success";
        try { 
        	HashMap response = null;
            // rsp is checked for null before its flags. getFailFlag is tested ahead of
            // getIsException, so a response with both set forwards with the 调用错误信息 prefix.
            CommandResponse rsp = tranUtil.doProcess(data, "searchProject", "searchProjectService", loginUserInfo);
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
            httpServletRequest.setAttribute("projectList",(List)rspData.get("projectList"));
            // Only CommandException is caught here; a pageTotal that is not an Integer throws
            // ClassCastException out of execute.
            httpServletRequest.setAttribute("pageTotal",(Integer)rspData.get("pageTotal"));          	
          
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
