/*
 * Finishes an annotation step by sending the step, flow, object, remark, file flags and uploaded
 * files to the stepOverService through TranUtil under "/flow/sendAnnotateOverAction". When the
 * reply succeeds, the request parameters and the reply's steplist, componentid and error are
 * copied into request attributes. Instead of forwarding, the action writes a small script straight
 * to the output stream. That script hands a next-step URL to the parent frame's callback function,
 * and the action returns null. Failures forward to "error" instead.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

 /*
  *批注完成
  */
 
public class SendAnnotateOverAction extends Action{
	 @Override
	 public ActionForward execute(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response){
		 
		 UploadFileArrayForm uploadfileform = (UploadFileArrayForm) actionform;
		 FormFile[] fileTemp = uploadfileform.getFileTemp();
		 
		 
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();// 转接层
		HashMap reqMap = new HashMap();
		reqMap.put("userID", userInfo.getUserID());

		String flowid = request.getParameter("flowid");// 流程id
		String objecttype = request.getParameter("objecttype");// 对象类型
		String objectID = request.getParameter("objectID");// 对象id
		String fstepid = request.getParameter("fstepid");
		String step_id = request.getParameter("stepid");// 步骤id
		String fromType = request.getParameter("fromType");
		String dotype = request.getParameter("dotype");
		String frame_name = request.getParameter("frame_name");
		String annotname = request.getParameter("annotname");	//批注名称
		String remark  = request.getParameter("remark");//批注内容
		String fileflag1[] = request.getParameterValues("fileflag1");//文件标记
		String flowfiles[] = request.getParameterValues("flowfiles");//流程文件
		
		// A missing fileflag1 becomes an empty array, so the service always gets a non-null array
		// under fileflag; flowfiles is passed as it is and may be null.
		if(fileflag1 == null){
			fileflag1 = new String[0];
		}
		String owner = request.getParameter("owner");
		reqMap.put("fstepid", fstepid);
		reqMap.put("upload", fileTemp);
		reqMap.put("remark",remark);
		reqMap.put("annotname",annotname);
		reqMap.put("fileflag",fileflag1);
		
		reqMap.put("flowid", flowid);
		reqMap.put("flowfiles", flowfiles);
		reqMap.put("objecttype", objecttype);
		reqMap.put("objectID", objectID);
		reqMap.put("stepid", step_id);
		reqMap.put("owner", owner);
		
		CommandResponse cmdRes = null;
		
		try {
			// The reply is checked in this order: null reply, fail flag, exception flag. Each
			// failing branch writes to the response writer and returns before getOutputStream is
			// called below, so one response never uses both the writer and the output stream.
			cmdRes = tranUtil.doProcess(reqMap, "/flow/sendAnnotateOverAction", "stepOverService",
					userInfo);
			// 组织返回数据
			if (cmdRes == null) {
			    request.setAttribute("errorMessage", "没有完成调用");
			    response.getWriter().println("没有完成调用");
			    return mapping.findForward("error");
			}
			if (cmdRes.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!"
				+ cmdRes.getRetMsg());
				response.getWriter().println(cmdRes.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
					+ cmdRes.getRetMsg());
				response.getWriter().println(cmdRes.getRetMsg());
				return mapping.findForward("error");
			}
			// The reply data supplies steplist, componentid and error; the other attributes repeat
			// the request parameters.
			HashMap reMap = cmdRes.getData();
			List stepList = (List)reMap.get("steplist");

			// 返回参数
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("stepid", step_id);
			request.setAttribute("componentid", reMap.get("componentid"));
			request.setAttribute("flowid", flowid);
			request.setAttribute("fstepid", fstepid);
			request.setAttribute("steplist", stepList);
			request.setAttribute("over", "over");
			request.setAttribute("fromType", fromType);
			String error = (String) reMap.get("error");
			request.setAttribute("error",error);
			request.setAttribute("remark",remark);
			request.setAttribute("frame_name",frame_name);
			// c_id is copied from an existing request attribute, not from a parameter, so it stays
			// null unless something earlier in this request set it.
			request.setAttribute("c_id", request.getAttribute("c_id"));
			ServletOutputStream out = null;
            try {
                out = response.getOutputStream();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                String temp = "";               
                String callback="2";
                // The URL is built by plain concatenation. Only error is URL-encoded in GBK, the
                // same charset as the response, and a null error becomes an empty value. Any other
                // null parameter shows up as the text "null".
                temp+="/project/system/flow/annotateNextStepAction.do?objecttype=" + objecttype;
    			temp+="&objectID="+objectID;
    			temp+="&nextstepid=" + step_id;
    			temp+="&dotype="+dotype;
    			// The URL always carries the fixed componentid 20501, not the componentid returned
    			// in the reply.
    			temp+="&componentid=20501";
    			temp+="&flowInsID="+flowid;
    			temp+="&fstepid="+fstepid;
    			temp+="&frame_name="+frame_name;
    			temp+="&over=over";
    			temp+="&fromType="+fromType;
    			temp+="&error="+(error == null ? "" : URLEncoder.encode(error, "GBK"));
    			temp+="&c_id="+request.getAttribute("c_id");
    			// 转义为脚本中单引号字符串的安全形式
    			String jsTemp = temp.replace("\\", "\\\\").replace("'", "\\'")
    					.replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c");
    			
                // The page calls parent.callback with the URL and "2", and the empty catch
                // swallows any script error, such as a missing parent function.
                out.println(
                    "<script>try{parent.callback('" + jsTemp + "','" + callback +
                    "');}catch(e){}</script>");
            }
            catch (IOException ex1) {
                ex1.printStackTrace();
                // Returning null tells Struts the response is already complete and no forward
                // follows; the normal path also ends with the return null below.
                return null;
            }
            finally {
                out.close();
            }
		}catch (CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return null;
	 }
}
