/*
 * Saves the selected objects under one mainPageID. Each objectID parameter becomes a
 * WKMonitorscopeVO carrying the shared type and mainPageID, and the list goes with the user's id
 * to the addProjectList operation of mainPageService. On success, mainPageID, type and selectvalue
 * are echoed back as request attributes, together with close set to "close", before forwarding to
 * "success". Operation failures set errorMessage and forward to "error".
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WKMonitorscopeVO;
import com.galnevia.web.action.UserInfo;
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

public class  AddProjectListAction extends Action {

	  public AddProjectListAction() {
	  }

	  public ActionForward execute(ActionMapping mapping, ActionForm form,
	                               HttpServletRequest request,
	                               HttpServletResponse response)  {
	    HttpSession session = request.getSession();
	    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
	    TranUtil tranUtil =new TranUtil();

	    String mainPageID=request.getParameter("mainPageID");
	    String selectvalue=request.getParameter("selectvalue");
	    String type=request.getParameter("type");
	    String[] objectID=request.getParameterValues("objectID");
	    WKMonitorscopeVO wg=null;
	    List list = new ArrayList();
	    // With no objectID values, the list stays empty and type and mainPageID are never parsed,
	    // yet the operation is still called.
	    if(objectID!=null){
		    for(int i=0;i<objectID.length;i++){
		      wg = new WKMonitorscopeVO();
		      // Integer.parseInt runs before the try block, so a missing or non-numeric type,
		      // objectID or mainPageID throws NumberFormatException out of execute instead of
		      // reaching the error page.
		      wg.setTypeid(Integer.parseInt(type));
		      wg.setObjectid(Integer.parseInt(objectID[i]));
		      wg.setTagid(Integer.parseInt(mainPageID));
		      list.add(wg);
		      }
	    }

	    HashMap params=new HashMap();
	    // A missing userInfo session attribute makes this line throw, also outside the try.
	    params.put("userID", userInfo.getUserID());
	    params.put("list",list);

	    try {
	        CommandResponse response1 = tranUtil.doProcess(params, "addProjectList", "mainPageService", userInfo);
	        if (response1 == null) {
	          request.setAttribute("errorMessage", "没有完成调用");
	          return mapping.findForward("error");
	        }
	        if (response1.getFailFlag()) { // 失败情况
	          request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
	          return mapping.findForward("error");
	        }
	        if (response1.getIsException()) {
	          request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
	          return mapping.findForward("error");
	        }
	        // These echoed values let the success view rebuild its state; selectvalue is never
	        // parsed, only passed back.
	        request.setAttribute("mainPageID",mainPageID);
	        request.setAttribute("type",type);
	        request.setAttribute("selectvalue",selectvalue);
	        request.setAttribute("close","close");
	        return mapping.findForward("success");
	    } catch (CommandException e) {
	    	  request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
	    	  return mapping.findForward("error");
		 }catch (Exception e) {
    	  request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
    	  return mapping.findForward("error");
	    }

	  }
	}
