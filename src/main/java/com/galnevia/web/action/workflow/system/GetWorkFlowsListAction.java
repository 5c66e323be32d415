/*
 * Builds the parameter map for a workflow-list service call from request parameters, falling back
 * to request attributes where another action forwarded the values. It picks the service name and
 * sets the project, contract or work-item ID on TranUtil from objecttype and fromType, then calls
 * doProcess once. On success it copies the flow list, display flag and message into request
 * attributes and forwards to "success". A null response, a fail flag or an exception flag writes
 * the message to the response and forwards to the empty forward name.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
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

public class GetWorkFlowsListAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		//get the session and user of it
		HttpSession session = request.getSession();
		// The session must already hold userInfo, because its user ID is read here before the try
		// block.
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		//初始化commandRespose
		CommandResponse commandResponse =null;

		// This is set before any output because the failure branches below write text straight to
		// the response writer.
		response.setContentType("text/html;charset=gbk");

		TranUtil tu = new TranUtil();

		// Every key put into this map is passed to doProcess, so the key names must match what the
		// called service reads.
		HashMap map = new HashMap();
		map.put("userID",userInfo.getUserID());
		String objectID =request.getParameter("objectID");
		String objecttype=request.getParameter("objecttype");
		String tid=request.getParameter("typeID");
		String pid=request.getParameter("projectID");
		// With typeID 0, 1, 3 or 4 and no objecttype parameter, the project becomes the object.
		// For example, typeID=1 and projectID=42 give objectID "42" and objecttype "1", replacing
		// any objectID parameter.
		if(tid!=null&&(tid.equals("0")||tid.equals("1")||tid.equals("3")||tid.equals("4"))&&objecttype==null)	{
			objectID=pid;
			objecttype=tid;
		}
		
		// When objectID is still null, both values come from attributes set by a forwarding
		// action, so objecttype is replaced even if it arrived as a parameter.
		if(objectID==null){
			objectID =(String)request.getAttribute("objectID");
			objecttype=(String)request.getAttribute("objecttype");	
        	}
		String zx=request.getParameter("zx");
		String[] personid=request.getParameterValues("productpm");
		map.put("objectID",objectID);
        map.put("objecttype",objecttype);
        map.put("save",request.getParameter("save"));
        map.put("zx",zx);
        map.put("reback",request.getParameter("reback"));
        map.put("remark",request.getParameter("remark"));
        map.put("ustepid",request.getParameterValues("ustepid"));
        // With zx set and not "0", person IDs come from one comma-separated parameter named
        // productpm plus the first ustepid, when both are present. For example, ustepid 12 and
        // productpm12="5,7" give {"5","7"}, and the multi-valued productpm is ignored.
        if(zx!=null&&!zx.equals("")&&!zx.equals("0")&&request.getParameterValues("ustepid")!=null
        		&&request.getParameter("productpm"+request.getParameterValues("ustepid")[0])!=null){
         	personid=request.getParameter("productpm"+request.getParameterValues("ustepid")[0]).split(",");
        }
        map.put("personid",personid);
        map.put("next",request.getParameter("next"));
        
        
        String flowid=request.getParameter("flowid");
        String stepid=request.getParameter("stepid");
        // stepid is taken from the same source as flowid, never mixed; if neither source has
        // flowid, both become "0".
        if(flowid==null){
        	flowid =(String)request.getAttribute("flowid");
        	stepid =(String)request.getAttribute("stepid");
        }
        if(flowid==null){
        	flowid = "0";
        	stepid = "0";
        }
        map.put("flowid",flowid);
        map.put("stepid",stepid);
        map.put("tostop",request.getParameter("tostop"));
        String c_id=request.getParameter("c_id");
        if(c_id==null)
        	c_id=(String)request.getAttribute("c_id");
        map.put("c_id",c_id);
        //这里默认读取某一个具体的流程模板
        String getWorkFlowsListService="getWorkFlowsListService_no";
        String rwFlag=request.getParameter("rwFlag");
        // The phase branch and the objecttype "31" branch both test pid against "0", so this
        // default makes those branches skip requests that have no projectID.
        if(pid==null) pid="0";
        try {
        	// The branch order matters: types 0, 1, 3 and 4 are matched before the phase test. In
        	// the first four branches, the service name and ID change only when fromType is
        	// present and not "mywork"; otherwise the "_no" default stays. Any other type always
        	// sets the work item ID.
        	if(objecttype.equals("0")||objecttype.equals("1")||objecttype.equals("4")||objecttype.equals("3")){
        		//“项目”、“子工程”、“大块”、“功能块”：非“我的任务”转入时，取全局


                    if(request.getParameter("fromType")!=null){
                        if(!request.getParameter("fromType").equals("mywork")){
                            // A non-numeric projectID throws NumberFormatException here, which the
                            // generic catch turns into an errorMessage attribute.
                            tu.setProjectId(Integer.parseInt(pid));
                            getWorkFlowsListService="getWorkFlowsListService";
                        }
                    }	
                //合同：非“我的任务”转入时，将默认的全局改为针对合同item的操作
                    }else if(objecttype.equals("9")){

                        if(request.getParameter("fromType")!=null){
                            if(!request.getParameter("fromType").equals("mywork")){
                            // Contracts are keyed by objectID, not by projectID.
                            tu.setContractId(Integer.parseInt(objectID));
                            getWorkFlowsListService="getWorkFlowsListService_contract";
                            }
                        }
                    //如果是从项目阶段中查询
                    }else if(EntityUtils.isPhaseObject(Integer.parseInt(objecttype))
                             && !pid.equals("0")){

                        if(request.getParameter("fromType")!=null){
                            if(!request.getParameter("fromType").equals("mywork")){
                            tu.setProjectId(Integer.parseInt(pid));
                            getWorkFlowsListService="getWorkFlowsListService_phase";
                            //拼装当前阶段的phaseid
                            map.put("phaseID",objectID);

                            //先取值，看这个人是否是项目经理，如果是，则显示项目的全局变量
                            CommandResponse _cr_=tu.doProcess(map,"isOwner","phaseTreeViewService",userInfo);
                            HashMap _map_=_cr_.getData();
                            // The phaseTreeViewService result must contain "isOwner". When it is
                            // true, "hpp" is added with an empty value, so only the key's presence
                            // is passed on.
                            boolean _isOwner_=Boolean.valueOf(_map_.get("isOwner").toString()).booleanValue();
                            if(_isOwner_)
                            	map.put("hpp","");
                            }
                        }
                    }else if(objecttype.equals("31")
                    		&&(!pid.equals("0"))){
            			if(request.getParameter("fromType")!=null){
            				if(!request.getParameter("fromType").equals("mywork")){
            					tu.setProjectId(Integer.parseInt(pid));
            					// For objecttype "31", the service name keeps its default, and
            					// only the project ID is set.
            					getWorkFlowsListService="getWorkFlowsListService_no";
            				}
            			}
                    }else{
                    	tu.setWorkItemID(Integer.parseInt(objectID));
                    }
        	commandResponse = tu.doProcess(map,
					"/flow/getWorkFlowsListAction",
					getWorkFlowsListService, userInfo);

            // The three checks run in order, so a null response is reported before the flags are
            // read, and a fail flag is reported before the exception flag.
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
            List flowlist = (List) retData.get("flowlist");

            //获得界面元素的无权信息
            String name="displayFlag";
            // The flag from the response is the default. Simple, financial, document and
            // workitem4vp types replace it with the service's "displayFlag" data, and objecttype
            // "31" replaces it with the rwFlag parameter.
            request.setAttribute(name,commandResponse.getDisplayFlag()+"");
            if(EntityUtils.isSimpleObject(Integer.parseInt(objecttype))
               || EntityUtils.isFinObject(Integer.parseInt(objecttype))
               || EntityUtils.isDocObject(Integer.parseInt(objecttype))){
                request.removeAttribute(name);
                request.setAttribute(name,retData.get("displayFlag"));
            }else if(EntityUtils.isWorkitemObject4vp(Integer.parseInt(objecttype))){
               	request.removeAttribute(name);
               	request.setAttribute(name,retData.get("displayFlag"));
            }else if((objecttype.equals("31"))){
            	request.removeAttribute(name);
               	request.setAttribute(name,rwFlag);
               	
            }

            request.setAttribute("flowlist",flowlist);
            request.setAttribute("objectID",objectID);
            request.setAttribute("objecttype",objecttype);
            String msg=(String)retData.get("msg");
            String start=(String)request.getAttribute("start");
            //start为1时，改用请求中已有的msg
            if(start!=null&&start.equals("1")){
            	msg=(String)request.getAttribute("msg");
            }
            request.setAttribute("msg",msg);
            request.setAttribute("status",request.getParameter("status"));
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
