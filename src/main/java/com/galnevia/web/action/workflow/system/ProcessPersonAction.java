/*
 * Collects the person-assignment inputs for one workflow step and sends them to
 * processPersonService through TranUtil.doProcess. A noperson attribute of "1" means another
 * action forwarded here, so flow, object, step and dotype values come from attributes. It also
 * forces a save, which skips fetching persons. After a successful call the request forwards to
 * "mywork" for calls from My Tasks, or to "success" with the step identifiers set as attributes.
 * Any failure sets errorMessage and forwards to the empty name.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProcessPersonAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
    	//get the session and user of it
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

		response.setContentType("text/html;charset=gbk");

		TranUtil tu = new TranUtil();

		HashMap map = new HashMap();
		map.put("userID",userInfo.getUserID());
		// The attribute is checked first. Only the attribute, not a noperson parameter, switches
		// the five values below to their attribute sources.
		String noperson = (String)request.getAttribute("noperson");
		String flowid=request.getParameter("flowid");
		String objecttype=request.getParameter("objecttype");
		String objectID=request.getParameter("objectID");
		String stepid=request.getParameter("stepid");
		String dotype=request.getParameter("dotype");
		String save=request.getParameter("save");
		// error is read only from attributes and is sent to the service unchanged.
		String error = (String)request.getAttribute("error");
		if(noperson!=null&&noperson.equals("1")){
			flowid =(String)request.getAttribute("flowid");
        	objecttype=(String)request.getAttribute("objecttype");
        	objectID=(String)request.getAttribute("objectID");
        	stepid=(String)request.getAttribute("stepid");
        	dotype=(String)request.getAttribute("dotype");
		}
		// The parameter is consulted only when no attribute exists, but a parameter of "1" still
		// forces save below.
		if(noperson==null){
			noperson = request.getParameter("noperson");
        	
        }
		//如果仅仅是保存，则不需要取得人员的操作
        if(noperson!=null&&noperson.equals("1")){
        	save="1";
        }
        String zx=request.getParameter("zx");

        map.put("noperson",noperson);
        map.put("error",error);
        map.put("zx",zx);
        map.put("dotype",dotype);
        map.put("save",save);
        map.put("reback",request.getParameter("reback"));
        String[] productpm=request.getParameterValues("productpm");
        //如果是指向阶段，则取其自己的值传入
        if(zx!=null&&!zx.equals("")&&!zx.equals("0")){
        	String[] ustepids=request.getParameterValues("ustepid");
        	// Person IDs come from the comma-separated productpm parameter named after the first
        	// ustepid. For example, ustepid 12 with productpm12="5,7" gives {"5","7"}. If either
        	// is missing, the action stops here with an errorMessage, before any service call.
        	String pm=ustepids==null?null:request.getParameter("productpm"+ustepids[0]);
        	if(pm==null){
        		request.setAttribute("errorMessage", "未知的错误信息!");
        		return mapping.findForward("");
        	}
        	productpm=pm.split(",");
        }
        map.put("personid",productpm);
        map.put("ustepid",request.getParameterValues("ustepid"));
        map.put("next",request.getParameter("next"));
        map.put("flowid",flowid);
        map.put("objecttype",objecttype);
        map.put("objectID",objectID);
        map.put("fstepid",request.getParameter("fstepid"));
        map.put("stepid",stepid);
        String c_id=request.getParameter("c_id");
        if(c_id==null)
        	c_id=(String)request.getAttribute("c_id");
        map.put("c_id",c_id);
        // Each step ID maps to its raw productpm<ID> string, or "0" when absent. For example,
        // stepsID 3 and 8 with only productpm3="5,7" give {3="5,7", 8="0"}.
        String[]stepsID=request.getParameterValues("stepsID");
        HashMap stepUserMap=new HashMap();
        if(stepsID!=null){
	        for(int i=0;i<stepsID.length;i++){
	        	String pid=request.getParameter("productpm"+stepsID[i]);
	        	if(pid==null)pid="0";
	        	stepUserMap.put(stepsID[i],pid);
	        }
	    }
        map.put("stepuser",stepUserMap);
        try {
            CommandResponse commandResponse = tu.doProcess(map,
					"/flow/processPersonAction",
					"processPersonService", userInfo);

            // The failures are checked in this order; each writes the message to the response and
            // forwards to the empty name.
            if(commandResponse == null){
            	request.setAttribute("errorMessage", "没有完成调用");
    			response.getWriter().println("没有完成调用");

                return mapping.findForward("");
            }else if(commandResponse.getFailFlag()){
            	request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				response.getWriter().println(commandResponse.getRetMsg());

                return mapping.findForward("");
            }else if(commandResponse.getIsException()){
            	request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				response.getWriter().println(commandResponse.getRetMsg());

                return mapping.findForward("");
            }

            HashMap retData = commandResponse.getData();

            //toJsp 判断是否从我的任务分来的fromType属性
            String fromType=request.getParameter("fromType");
            // The service's error value is set before routing, so both the "mywork" and "success"
            // forwards can read it.
            request.setAttribute("error", retData.get("error"));
            if(fromType==null){
                fromType=(String)request.getAttribute("fromType");
            }
            // The "mywork" forward needs fromType "mywork" from a parameter or attribute, a
            // non-empty objecttype and no reback parameter. Otherwise the identifiers are
            // republished for the "success" page.
            if(fromType!=null&&fromType.equals("mywork")
                    &&objecttype!=null&&!objecttype.equals("")
                    &&request.getParameter("reback")==null){
            	return mapping.findForward("mywork");
            }

        	request.setAttribute("objecttype",objecttype);
            request.setAttribute("objectID",objectID);
            request.setAttribute("stepid",stepid);
            request.setAttribute("flowid",flowid);
            return mapping.findForward("success");
        }catch(CommandException e){
           request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
           return mapping.findForward("");
        }catch(Exception e){
           request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
           return mapping.findForward("");
        }
	}
}
