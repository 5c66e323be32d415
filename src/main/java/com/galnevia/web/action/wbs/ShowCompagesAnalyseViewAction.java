/*
 * Reads a project-or-department analysis request from the query string, turns it into a parameter
 * map, and runs it through TranUtil.doProcess with the command named by actionName and the service
 * compagesAnalyse. On success it builds a tree string from the returned pjlist with
 * FinanceXML.getTree2. It strips line breaks and tabs from that tree and from the returned xmlstr,
 * then stores them as the tree and view attributes for the success forward. Any failure puts a
 * message in errorMessage and returns the error forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowCompagesAnalyseViewAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		TranUtil commandTran = new TranUtil();
		String type = request.getParameter("type");     // 项目或部门
		String actionName = request.getParameter("actionName");  //跳转的action name
		String projectORDeptID= request.getParameter("projectORDeptID");
		String dataTypeValue = request.getParameter("datatypevalue");
		String valTypeID = request.getParameter("valtypeid");
		String valTypeID2="";   //进行转换的id
		// dataTypeValue and valTypeID must both be present, and valTypeID must be a, b, c or an
		// integer; these lines run before the try, so a missing value or non-numeric text throws
		// out of execute instead of reaching the error forward.
		if(dataTypeValue.equals("0"))   //是成本
		{
			// In the cost branch a, b and c map to 0, 1 and 2, and any number is shifted by 9, so
			// valtypeid 3 becomes 12.
			if(valTypeID.equals("a"))
				 valTypeID2="0";
			else if(valTypeID.equals("b"))
				 valTypeID2="1";
			else if(valTypeID.equals("c"))
				 valTypeID2="2";
			else 
				valTypeID2=Integer.parseInt(valTypeID) + 9 + "";
		}
		else   //是收入
		{
			// The other branch uses 5, 6 and 7 for the letters and a shift of 19, so valtypeid 3
			// becomes 22.
			if(valTypeID.equals("a"))
				valTypeID2="5";
			else if(valTypeID.equals("b"))
				valTypeID2="6";
			else if(valTypeID.equals("c"))
				valTypeID2="7";
			else 
				valTypeID2=Integer.parseInt(valTypeID) + 19 + "";
		}
		String statTypeID = request.getParameter("stattypeid");
		String xaxis = request.getParameter("xaxis");
		String yaxis = request.getParameter("yaxis");
		
		String fiscalYear = "";
		// Only the presence of isallfiscalyear matters, not its value; when it is present the
		// fiscal year sent is -1 and the fiscalyear parameter is ignored.
		if (request.getParameter("isallfiscalyear") != null)
			fiscalYear = "-1";
		else
			fiscalYear = request.getParameter("fiscalyear");
		
		HashMap params = new HashMap();
		// type must not be null; a type other than project or dept adds neither id key, and dept
		// also sends incsub 1.
		if(type.equals("project"))
		{
			params.put("projectid", projectORDeptID);
		}
		else if(type.equals("dept"))
		{
			params.put("deptid", projectORDeptID);
			params.put("incsub", "1");
		}
		int flag_showtype = 0;
		// flag_showtype mirrors the showtype value sent to the service and is later passed to
		// getTree2, so the tree is built with the same setting as the data.
		if (request.getParameter("showtype") == null) {     //全部展示
			params.put("showtype", "0");
		} else {
			params.put("showtype", "1");     //不展示底层
			flag_showtype = 1;
		}  
		params.put("valtypeid", valTypeID2);
		params.put("stattypeid", statTypeID);
		params.put("xaxis", xaxis);//x轴
		params.put("yaxis", yaxis);
		params.put("fiscalyear", fiscalYear);
		params.put("costtype", "成本");
		
		try {
			CommandResponse cresponse = commandTran.doProcess(params,
					actionName, "compagesAnalyse", userInfo);

			// Checks run in order: null response, then failFlag, then isException; only a response
			// that passes all three reaches the data map.
			if (cresponse != null) {
				if (cresponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ cresponse.getRetMsg());
					return mapping.findForward("error");
				} else{
					if (cresponse.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"
								+ cresponse.getRetMsg());
						return mapping.findForward("error");
					}
					else {
						request.setAttribute("type",type);
						
						List pjlist=(List)cresponse.getData().get("pjlist");  //拿到树的信息
						
						String viewstr=cresponse.getData().get("xmlstr").toString();
						
						String str = new FinanceXML().getTree2(pjlist,flag_showtype);//类型
						// Removing newline, tab and carriage-return characters leaves each string
						// on one line before it is stored as an attribute.
						viewstr=viewstr.replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "");
						str=str.replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "");
						request.setAttribute("view", viewstr);
						request.setAttribute("tree", str);
						return mapping.findForward("success");
					 
					}
				}
			} else {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

		} catch (Exception ex) {
			// Any exception thrown inside the try, including a missing xmlstr entry, ends here
			// with its message appended.
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ex.getMessage());
			return mapping.findForward("error");
		}
	}

}
