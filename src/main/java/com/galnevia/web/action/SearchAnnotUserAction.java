/*
 * Handles a Struts search for active users on an annotation page. It reads paging numbers and
 * filter text from the request, then builds a list query and a matching count query as SQL text.
 * It sends both, with the paging VO and the selected-user ID, to the searchAnnotUser action of
 * searchUserService through TranUtil. On success it sets the user list, the page total and two XML
 * strings rendered from that list as request attributes, then forwards to success. A null
 * response, either error flag or any Exception inside the try sets errorMessage and forwards to
 * error.
 */
package com.galnevia.web.action;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.bean.ResourceTeamMainXML;
import com.galnevia.process.share.vo.SearchUserVO;
import com.galnevia.web.controller.TranUtil;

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
 * 查询人员的批注页面 action
 *
 */
public class SearchAnnotUserAction extends Action { 

	/**
	 * Named after the runtime class; used only by the catch block in execute.
	 */
	private ILogger log = LoggerManager.getInstance().create(this
			.getClass().getName());
	
	public SearchAnnotUserAction() {
        super();
    }
	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	
	public ActionForward execute( 
			  ActionMapping actionMapping, 
			  ActionForm actionForm, 
			  HttpServletRequest httpServletRequest, 
			  HttpServletResponse httpServletResponse) { 

	    HttpSession session = httpServletRequest.getSession();
	    TranUtil tranUtil   = new TranUtil(); 
	    //得到用户信息用于用户管理
	    UserInfo loginUserInfo = (UserInfo) session.getAttribute("userInfo");
	    HashMap data = new HashMap();
	    
	    //得到查询条件传递-
	    SearchUserVO searchUserVO = new SearchUserVO();
	    // pageSize and pageNo must be present and numeric, because they are parsed before the try
	    // and a bad value throws NumberFormatException out of execute. The VO is stored under the
	    // key userInfo.
	    searchUserVO.setPageSize(Integer.parseInt(httpServletRequest.getParameter("pageSize")));
	    searchUserVO.setPageNo(Integer.parseInt(httpServletRequest.getParameter("pageNo")));
	    data.put("userInfo",searchUserVO);
	    
	    //已选的用户ID
	    String suserid = httpServletRequest.getParameter("suserid");
	    //已选的用户名称
	    String susername = httpServletRequest.getParameter("susername");
	    // Only a missing suserid triggers the reset, and it clears susername too: susername=abc
	    // with no suserid yields two empty strings.
	    if(suserid==null){
	    	suserid = "";
	    	susername = "";
	    }
	    // All three must be present, because equals is called on each outside the try. For
	    // usercode, the value no, not an empty string, skips its filter.
	    String username =  httpServletRequest.getParameter("username");	    
	    String usercode = httpServletRequest.getParameter("usercode");
	    String departmentname = httpServletRequest.getParameter("departmentname");
	    String csql =  "select userID,UserName,Description,EmployeeCode,PHONENUMBER,EMAIL,(select departmentname from dpt_department where departmentid=org_userinfo.attachDepartmentID) departmentname from org_userinfo where org_userinfo.delflag=0 ";	   
	    String sql =  "select count(userid) from org_userinfo where org_userinfo.delflag=0 ";
	    String where = "";
	    //单引号转义,防止拼接的SQL被篡改
	    if(!username.equals("")){
	      where = where + " and userName like '%"+ username.replace("'", "''") +"%'";
	    }
	    if(!usercode.equals("no")){
	      where = where + " and EmployeeCode like '%"+ usercode.replace("'", "''") +"%'";
	    }
	    if(!departmentname.equals("")){
	      where = where + " and attachDepartmentID in (select departmentID from dpt_department where departmentName like '%"+ departmentname.replace("'", "''") +"%' and delFlag=0)";
	    }
	    where = where + " and userID in (select userID from org_userRoleInfo where roleID in (select roleid from org_roleaccess where accesslevel=2 and componentid=20501))"; 
	    where += " and org_userinfo.delflag<>1 ";
	    // Both queries share one where text, so the count matches the rows the list pages through.
	    // For username O'Hara, usercode no and an empty departmentname, where begins with and
	    // userName like '%O''Hara%', followed by the role and delflag conditions.
	    String sqlCount = sql + where;
	    sql = csql + where+" order by username";
	    data.put("sql",sql);
	    data.put("sqlCount",sqlCount);
	    data.put("suserid",suserid);
	
	    String flag = "success";
	    try {
	      // rsp is null-checked before the flag tests dereference it; when both flags are set, the
	      // fail-flag branch wins.
	      CommandResponse rsp = tranUtil.doProcess(data, "searchAnnotUser", "searchUserService", loginUserInfo);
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
	      httpServletRequest.setAttribute("userList",(List)rspData.get("userList"));
	      httpServletRequest.setAttribute("pageTotal",(Integer)rspData.get("pageTotal"));
	      //设置树和gante图
	      ResourceTeamMainXML d = new ResourceTeamMainXML();
	      //把数据变为XML
	      String gante = d.getGanteView((List)rspData.get("userList"));
	      // Every newline, tab and carriage return is removed, leaving each XML string on one
	      // line.
	      gante = gante.replaceAll("\n","").replaceAll("\t","").replaceAll("\r","");
	      String tree = d.getSearchUserList((List)rspData.get("userList"));
	      tree = tree.replaceAll("\n","").replaceAll("\t","").replaceAll("\r","");//控制特殊字符
	      //设置属性
	      httpServletRequest.setAttribute("gante",gante);
	      httpServletRequest.setAttribute("tree",tree);
	      // suserlist is cast to ArrayList, so any other list type throws and falls into the catch
	      // below.
	      httpServletRequest.setAttribute("suserlist",(ArrayList)rspData.get("suserlist"));
	      httpServletRequest.setAttribute("suserid",suserid);
	      httpServletRequest.setAttribute("susername",susername);
	      
	      return actionMapping.findForward(flag);  
	    }catch(Exception e){
	        // Catching Exception also covers failed casts and XML rendering errors; only the
	        // message is logged.
	        log.error(e.getMessage());
	        //收到未知的错
	        String msg = "未知的错误信息!"+ e.getMessage();
	        httpServletRequest.setAttribute("errorMessage",msg);
	        flag = "error";
	        return actionMapping.findForward(flag);
	    }

	} 
	
	
}
