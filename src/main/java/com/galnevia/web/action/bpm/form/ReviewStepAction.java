/*
 * Builds the preview page of a workflow step from one getReviewStep call to defaultFormService.
 * The reply's tool configs become a JavaScript array literal of buttons. The reply's field list
 * and ht data, together with the incoming request parameters, are copied into request attributes.
 * The forward is chosen first by the histroyflag attribute that HistoryFormAction sets, then by
 * printflag. Service failures write a message both to errorMessage and to the response body.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.vo.FormToolConfigVO;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReviewStepAction extends Action {

	/*
	 * 预览查询
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = ((UserInfo) request.getSession().getAttribute("userInfo"));
		// The charset must be set before getWriter is first called, so that it applies to the
		// error text written below.
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();
		HashMap hm = new HashMap();
		String tostop = request.getParameter("tostop");			//是否终止
		String fromType = request.getParameter("fromType");		//表格类型
        String basepage=request.getParameter("basepage");
        String frame_name=request.getParameter("frame_name");
        String uls=request.getParameter("uls");
        String userID=request.getParameter("userID");
        String flowid=request.getParameter("flowid");
        String flowexpid=request.getParameter("flowInsId");
        String stepid=request.getParameter("stepid");
        String stepexpid=request.getParameter("stepInsId");
        String objectid=request.getParameter("objectid");
        String objecttype=request.getParameter("objecttype");
        String printflag=request.getParameter("printflag");  

        // This is read as a request attribute, not a parameter, so it is present only when an
        // earlier action on the same request set it.
        String histroyflag = (String) request.getAttribute("histroyflag");

        // The service expects the object id under objectID. The user id comes from the session
        // user, not from the userID parameter.
        hm.put("objectID", objectid);  //对象ID
        hm.put("objecttype", objecttype);//对象类型
        hm.put("userID", userInfo.getUserID());
        
        hm.put("flowexpid", flowexpid);
        hm.put("stepexpid", stepexpid);
        hm.put("flowid", flowid);
        hm.put("stepid", stepid);
        try {
			CommandResponse cp=null;
			cp = tranUtil.doProcess(hm, "getReviewStep", "defaultFormService",
					userInfo);
			// Each check returns at once, so at most one message is written. The null check must
			// come first because the others call methods on cp.
			if (cp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
                response.getWriter().println("没有完成调用");
				return actionMapping.findForward("");
			} else if (cp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cp.getRetMsg());
                response.getWriter().println(cp.getRetMsg());
				return actionMapping.findForward("");
			} else if (cp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cp.getRetMsg());
                response.getWriter().println(cp.getRetMsg());
				return actionMapping.findForward("");
			}
			HashMap hmap = cp.getData();
			List<FormToolConfigVO> ftlist = (List<FormToolConfigVO>) hmap.get("ftlist");
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			int size = ftlist.size();
			for (int i = 0; i < size; i++) {
				FormToolConfigVO vo = ftlist.get(i);
				// Two tools give
				// [{id:'form_btn_A',text:'...',icon:'/project/bpm/form/images/...'},{...}]. A
				// comma follows every entry but the last, and an empty list gives [].
				buffer.append("{id:'form_btn_");
				buffer.append(vo.getToolid()).append("',");
				
				buffer.append("text:'").append(vo.getConfigdisname()).append("',");
				buffer.append("icon:'/project/bpm/form/images/").append(vo.getConfigicon()).append("'}");
				if (i != size-1)
					buffer.append(",");
			}
			buffer.append("]");
			request.setAttribute("tools", buffer.toString());
			request.setAttribute("jarr",
					((JSONArray) hmap.get("jarr")).toString());  //表单中字段name 基本 vo
			request.setAttribute("ht", hmap.get("ht"));
			// Attribute names differ from the locals: stepid holds the step instance id, fstepid
			// the step template id, and flowInsID the flow instance id.
			request.setAttribute("stepid", stepexpid);
			request.setAttribute("objectID", objectid);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("flowInsID", flowexpid);
			request.setAttribute("fstepid", stepid);
			request.setAttribute("flowid", flowid);
			request.setAttribute("tostop", tostop);
			request.setAttribute("fromType", fromType);
	        request.setAttribute("basepage", basepage);
	        request.setAttribute("frame_name", frame_name);
	        request.setAttribute("userID", userID);
	        request.setAttribute("uls", uls);

	        // The history marker takes precedence over printflag.
	        if("ls".equals(histroyflag))
	        {
				return actionMapping.findForward("successls");
	        }
	        
	        // Only a printflag of "1" selects the print page.
	        if ("1".equals(printflag))
	        	return actionMapping.findForward("successprint");
	        else
				return actionMapping.findForward("success");
		} catch (CommandException e) {
			// A CommandException also writes its message to the response, and an IOException from
			// that write is ignored.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			try {
				response.getWriter().println("未知的错误信息!" + e.getMessage());
			} catch (IOException ioe) {
			}
			return actionMapping.findForward("");
		}catch (Exception ex) {
			// Other exceptions only set the attribute and write nothing to the body.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return actionMapping.findForward("");
		}
	}

}
