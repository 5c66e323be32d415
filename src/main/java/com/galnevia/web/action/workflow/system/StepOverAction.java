/*
 * Completes a workflow step, with optional uploaded files. The form must be an
 * UploadFileArrayForm. Values come from request parameters, or from request attributes when the
 * "custom" attribute is "1". The action calls "/flow/stepOverAction" with "stepOverService". An
 * "error" in the returned data is shown as an alert in the parent frame, which then reloads.
 * Otherwise the action forwards to "stepinfo" when there are next steps. With none, it makes a
 * second "insertFiles" call and forwards to "noperson". Failure paths forward to "error".
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class StepOverAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
       	// Any other form type throws ClassCastException here, before the try block.
       	FormFile[] file = ((UploadFileArrayForm) form).getFileTemp();
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();
		HashMap inputMap = new HashMap();
		inputMap.put("userID", userInfo.getUserID());
		String custom=(String)request.getAttribute("custom");
		String flowid = request.getParameter("flowid");
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String FStepID = request.getParameter("fstepid");
		String stepid = request.getParameter("stepid");
		String dotype = request.getParameter("dotype");
		String fromType = request.getParameter("fromType");
		String remark=request.getParameter("remark");
		String frame_name=request.getParameter("frame_name");
		// A missing parameter becomes "", so split never sees null. "".split(",") yields one empty
		// string, and "a,b" yields ["a","b"].
		String flowfiles = request.getParameter("flowfiles")==null?"":request.getParameter("flowfiles");
		// tempflowfiles is sent as one unsplit string.
		String tempflowfiles = request.getParameter("tempflowfiles")==null?"":request.getParameter("tempflowfiles");
		String[] temp = flowfiles.split(",");
		// A custom form passes its values and uploads as request attributes
		if(custom!=null&&custom.equals("1")){            
			remark=(String)request.getAttribute("remark");
			flowid=(String)request.getAttribute("flowid");
			objecttype=(String)request.getAttribute("objecttype");
			objectID = (String)request.getAttribute("objectID");
			FStepID=(String)request.getAttribute("fstepid");
			stepid=(String)request.getAttribute("stepid");
			dotype=(String)request.getAttribute("dotype");
			fromType=(String)request.getAttribute("fromType");
			file = (FormFile[])request.getAttribute("upload");
			temp= (String [])request.getAttribute("flowfiles");
			inputMap.put("c_id", request.getAttribute("c_id"));
		}

        inputMap.put("fstepid", FStepID);
		inputMap.put("dotype", dotype);
		// upload and flowfiles may be null here when custom mode finds no such attributes.
		inputMap.put("upload",file);
		inputMap.put("remark", remark);				
		inputMap.put("flowid", flowid);
		inputMap.put("flowfiles",temp);
		inputMap.put("objecttype", objecttype);
		inputMap.put("objectID", objectID);
		inputMap.put("stepid", stepid);
		inputMap.put("tempflowfiles", tempflowfiles);

		try {
			CommandResponse response1 = tranUtil.doProcess(inputMap,
                    "/flow/stepOverAction", "stepOverService", userInfo);
			// Unlike the other workflow actions, failures forward to the named "error" mapping.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("error");
            } else if (response1.getFailFlag()) {           
                request.setAttribute("errorMessage", "调用错误信息!"
                        + response1.getRetMsg());
                response.getWriter().println(response1.getRetMsg());
                return mapping.findForward("error");
            } else if (response1.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + response1.getRetMsg());
                response.getWriter().println(response1.getRetMsg());
                return mapping.findForward("error");
            }
            HashMap returnMap = response1.getData();
			List steplist = (List) returnMap.get("steplist");
			String error = (String) returnMap.get("error");
			
			// The error counts only when it is non-null, non-empty and not the text "null". It is
			// escaped before being placed inside the script string, and returning null stops any
			// forward.
			if (error!=null&&!"null".equals(error)&&!"".equals(error)) {
				response.getWriter().println("<script>parent.alert(\"" +escapeJsString(error)+"\");parent.location.reload();</script>");
				return null;
			}else{			    
			    request.setAttribute("objecttype", objecttype);
				request.setAttribute("objectID", objectID);
				request.setAttribute("stepid", stepid);
				request.setAttribute("dotype", dotype);
				request.setAttribute("componentid", returnMap.get("componentid"));
				request.setAttribute("flowid", flowid);
				request.setAttribute("fstepid", FStepID);
				request.setAttribute("steplist",steplist);
				request.setAttribute("over", "over");
				request.setAttribute("fromType", fromType);
				request.setAttribute("error", error);
				request.setAttribute("remark", remark);
				// Re-sets c_id to its own value, normally null outside custom mode.
				request.setAttribute("c_id", request.getAttribute("c_id"));
				request.setAttribute("frame_name", frame_name);
				String nextforward = "";
				if(steplist!=null && steplist.size()>0){
				    nextforward = "stepinfo";					
				} else{					
					// With no next handlers, a second call under the "insertFiles" path reuses the
					// same inputMap. A fail or exception response, or a throw there, ends in the
					// "error" forward.
					CommandResponse response2 = tranUtil.doProcess(inputMap,
							"insertFiles", "stepOverService", userInfo);			
					// The null test comes first, so getRetMsg is never called on a null response,
					// whose message part is then empty.
					if (response2 == null || response2.getFailFlag() || response2.getIsException()) {
						request.setAttribute("errorMessage", "调用错误信息!"
								+ (response2 == null ? "" : response2.getRetMsg()));
						return mapping.findForward("error");
					}
				    nextforward =  "noperson";
					request.setAttribute("noperson","1");
				}		
				return mapping.findForward(nextforward);
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		} catch (Exception e1) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e1.getMessage());
			return mapping.findForward("error");
		}  
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<'
                    || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
