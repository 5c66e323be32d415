/*
 * Prepares the next-step page for a workflow action. It first merges a fixed set of values into
 * request attributes, preferring each parameter over an existing attribute. It then opens one
 * database connection, shared by VPWFExcutor and CustomFlowStepFunction, and runs the executor
 * method that dotype selects. It also stores the user-defined step list when the flow is
 * customised. The connection is closed in finally, and the request forwards to "tohid" or
 * "success".
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.DBManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPWFExcutor;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NextStepInfoAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
    	//get the session and user of it
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
        // Each value becomes the parameter if present, else the attribute already set by a
        // forwarding action. The code below reads these attributes, not the parameters.
        request.setAttribute("objecttype",request.getParameter("objecttype")==null?request.getAttribute("objecttype"):request.getParameter("objecttype"));
        request.setAttribute("objectID", request.getParameter("objectID")==null?request.getAttribute("objectID"):request.getParameter("objectID"));
        request.setAttribute("stepid", request.getParameter("stepid")==null?request.getAttribute("stepid"):request.getParameter("stepid"));
        request.setAttribute("dotype", request.getParameter("dotype")==null?request.getAttribute("dotype"):request.getParameter("dotype"));
        //当前项的下拉列表的值
        request.setAttribute("componentid",request.getParameter("componentid")==null?
        		request.getAttribute("componentid"):request.getParameter("componentid"));
        request.setAttribute("flowid", request.getParameter("flowid")==null?request.getAttribute("flowid"):request.getParameter("flowid"));
        request.setAttribute("fstepid", request.getParameter("fstepid")==null?request.getAttribute("fstepid"):request.getParameter("fstepid"));
        request.setAttribute("over", request.getParameter("over")==null?request.getAttribute("over"):request.getParameter("over"));
        request.setAttribute("fromType", request.getParameter("fromType")==null?request.getAttribute("fromType"):request.getParameter("fromType"));
        request.setAttribute("error", request.getParameter("error")==null?request.getAttribute("error"):request.getParameter("error"));
        request.setAttribute("c_id", request.getParameter("c_id")==null?request.getAttribute("c_id"):request.getParameter("c_id"));
        request.setAttribute("frame_name", request.getParameter("frame_name")==null?request.getAttribute("frame_name"):request.getParameter("frame_name"));
        String uls=request.getParameter("uls");
        DBManager dbmanager=new DBManager();
        try {
			// The connection is opened inside the try, so the finally block closes it whether or
			// not any step below fails.
			dbmanager.newConnection();
			VPWFExcutor vpwf=new VPWFExcutor(userInfo.getUserID(),dbmanager);
	        // toString on a missing dotype, flowid or stepid attribute throws into the catch, and
	        // the request still forwards without steplist.
	        String dotype=request.getAttribute("dotype").toString();
			String flowid=request.getAttribute("flowid").toString();
			String stepid=request.getAttribute("stepid").toString();
			 // If dotype is not one of "1" to "6", steplist stays this empty list.
			 List list=new ArrayList();

				// At most one of these tests matches, since the dotype values are distinct: 1
				// agree, 2 refuse, 3 complete, 4 pass, 5 passwithcond, 6 nopass.
				if(dotype!=null&&dotype.equals("3")){
					list=vpwf.complete(Integer.parseInt(flowid),Integer.parseInt(stepid));
				}
				
				if(dotype!=null&&dotype.equals("2")){
					list=vpwf.refuse(Integer.parseInt(flowid),Integer.parseInt(stepid));
				}
				
				if(dotype!=null&&dotype.equals("1")){
					list=vpwf.agree(Integer.parseInt(flowid),Integer.parseInt(stepid));
				}
				
				if(dotype!=null&&dotype.equals("4")){
					list=vpwf.pass(Integer.parseInt(flowid),Integer.parseInt(stepid));
				}
				
				if(dotype!=null&&dotype.equals("5")){
					list=vpwf.passwithcond(Integer.parseInt(flowid),Integer.parseInt(stepid));
				}

				if(dotype!=null&&dotype.equals("6")){
					list=vpwf.nopass(Integer.parseInt(flowid),Integer.parseInt(stepid));
				}
				
                request.setAttribute("steplist",list);
				
	            //用户定制工作流程
				CustomFlowStepFunction cfsf = new CustomFlowStepFunction();
				//用户是否定制了该流程: true-定制，false-没有定制
				boolean defFlag = cfsf.startUserDefFlag(dbmanager, flowid);
				// The page receives "true" or "false" as a string.
				request.setAttribute("defflag", String.valueOf(defFlag));
				if(defFlag){
					// The user-defined list is looked up under the start flow ID returned for this
					// flow, not under flowid itself. objecttype and objectID are parsed from
					// the merged attributes set above.
					String startFlowID=String.valueOf(cfsf.startFlowID(dbmanager, flowid));
					request.setAttribute("defsteplist",
							           cfsf.getTasksStepUserList(dbmanager, startFlowID,
							        		   userInfo.getUserID(),
							        		   Integer.parseInt(request.getAttribute("objecttype").toString()),
							        		   Integer.parseInt(request.getAttribute("objectID").toString())));
				}		   
			
        }catch(Exception e){
        	// Any failure is only printed, and control still reaches the forward below.
        	e.printStackTrace();
        }
        finally{
        	dbmanager.closeConnection();
        }
        request.setAttribute("uls", uls);
        // The mere presence of an hid parameter selects "tohid", whatever its value.
        if(request.getParameter("hid")!=null)
        	return mapping.findForward("tohid");
    	else
    		return mapping.findForward("success");
    }
}
