/*
 * Runs a file search: request parameters become a SearchFileVO, which is sent with the
 * FileManagerPath root and the user ID to the fileManageService "searchfile" command, and the
 * found list goes to the success view. Criteria come either from the search form, where option
 * codes for size, date range and modifier are expanded and multi-value fields are joined with
 * commas, or, when relateObjValue is present, as prepared values copied unchanged. Both paths
 * build the same semicolon-separated summary for the view. A null response, fail flag, exception
 * flag or CommandException leads to the error view with a message.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.SearchFileVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** 
 *@功能描述 查找文档的Action
 */
public class SearchFileAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		request.getSession();
		String resultStr = "";
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		SearchFileVO searchFileVO = new SearchFileVO();

//		从查询页过来的
		if (request.getParameter("relateObjValue") == null) {
			String fileName = request.getParameter("fileName");
			String contents = request.getParameter("contents");
			String[] scopeObj = request.getParameterValues("scopeObj");
			String[] relateObj = request.getParameterValues("relateObj");
			String[] fileTypeID = request.getParameterValues("fileTypeID");
			String[] fileStatus = request.getParameterValues("fileStatus");
			String fileSize = request.getParameter("fileSize");
			String fileSizeValue = request.getParameter("fileSizeValue");
			String modifyDateType = request.getParameter("modifyDateType");
			String startModifyDate = request.getParameter("startModifyDate");
			String endModifyDate = request.getParameter("endModifyDate");
			String modifyPerson = request.getParameter("modifyPerson");
			String modifyPersonValue = request.getParameter("modifyPersonValue");
			String viewType = request.getParameter("viewType");

			// Joins the selected values with commas; the check against "" means leading empty
			// values are dropped, e.g. ["", "a", "b"] gives "a,b", but ["a", "", "b"] gives
			// "a,,b".
			String scopeObjValue = "";
			if (scopeObj != null) {
				for (int i = 0; i < scopeObj.length; i++) {
					if (scopeObjValue.equals("")) {
						scopeObjValue = scopeObj[i];
					} else {
						scopeObjValue = scopeObjValue + "," + scopeObj[i];
					}
				}
			}
			String relateObjValue = "";
			if (relateObj != null) {
				for (int i = 0; i < relateObj.length; i++) {
					if (relateObjValue.equals("")) {
						relateObjValue = relateObj[i];
					} else {
						relateObjValue = relateObjValue + "," + relateObj[i];
					}
				}
			}
			String fileTypeIDValue = "";
			if (fileTypeID != null) {
				for (int i = 0; i < fileTypeID.length; i++) {
					if (fileTypeIDValue.equals("")) {
						fileTypeIDValue = fileTypeID[i];
					} else {
						fileTypeIDValue = fileTypeIDValue + ","
								+ fileTypeID[i];
					}
				}
			}
			String fileStatusValue = "";
			if (fileStatus != null) {
				for (int i = 0; i < fileStatus.length; i++) {
					if (fileStatusValue.equals("")) {
						fileStatusValue = fileStatus[i];
					} else {
						fileStatusValue = fileStatusValue + "," + fileStatus[i];
					}
				}
			}
			// Turns the size option into a comparison string; option 4 multiplies the entered
			// fileSizeValue by 1024, so 5 becomes ">5120". A code outside 0 to 4 keeps
			// fileSizeValue as sent.
			if (fileSize == null || fileSize.equals("0")) {
				fileSizeValue = "";
			} else if (fileSize.equals("1")) {
				fileSizeValue = "<102400";
			} else if (fileSize.equals("2")) {
				fileSizeValue = "<1048576";
			} else if (fileSize.equals("3")) {
				fileSizeValue = ">1048576";
			} else if (fileSize.equals("4")) {
				fileSizeValue = ">" + Integer.parseInt(fileSizeValue) * 1024;
			}
			DateUtil du = new DateUtil();
			Date d = new Date();
			// Options 1 and 2 both set the range from one month ago to now, option 3 from twelve
			// months ago to now; dates are formatted by DateUtil.convertDateToString. Any other
			// code keeps the dates from the request.
			if (modifyDateType == null || modifyDateType.equals("0")) {
				startModifyDate = "";
				endModifyDate = "";
			} else if (modifyDateType.equals("1")) {
				startModifyDate = DateUtil.convertDateToString(DateUtil.addMonths(d,-1));
				endModifyDate = DateUtil.convertDateToString(d);

			} else if (modifyDateType.equals("2")) {
				startModifyDate = DateUtil.convertDateToString(DateUtil.addMonths(d,-1));
				endModifyDate = DateUtil.convertDateToString(d);
			} else if (modifyDateType.equals("3")) {
				startModifyDate = DateUtil.convertDateToString(DateUtil.addMonths(d,-12));
				endModifyDate = DateUtil.convertDateToString(d);
			}
			// Option 1 limits results to the current user's name, option 0 or none clears the
			// filter, and other codes keep the value sent.
			if(modifyPerson == null || modifyPerson.equals("0")){
				modifyPersonValue = "";
			}else if(modifyPerson.equals("1")){
				modifyPersonValue = userInfo.getUserName();
			}
			searchFileVO.setFileName(fileName);
			searchFileVO.setContents(contents);
			searchFileVO.setFileSize(fileSizeValue);
			searchFileVO.setFileStatus(fileStatusValue);
			searchFileVO.setFileTypeID(fileTypeIDValue);
			searchFileVO.setModifyPerson(modifyPersonValue);
			searchFileVO.setRelateObj(relateObjValue);
			searchFileVO.setScopeObj(scopeObjValue);
			searchFileVO.setStartModifyDate(startModifyDate);
			searchFileVO.setEndModifyDate(endModifyDate);
			
			// Records the resolved values under the parameter names read by the other branch; Java
			// string concatenation writes any null value as "null".
			resultStr = resultStr + ";fileName="+fileName+";contents="+contents+";fileSizeValue="+fileSizeValue
			+";fileStatusValue="+fileStatusValue+";fileTypeIDValue="+fileTypeIDValue
			+";modifyPersonValue="+modifyPersonValue+";relateObjValue="+relateObjValue
			+";scopeObjValue="+scopeObjValue+";startModifyDate="+startModifyDate
			+";endModifyDate="+endModifyDate; 
		
		} else {// 从FileList过来的
			
			String fileName = request.getParameter("fileName");
			String contents = request.getParameter("contents");
			String fileSizeValue = request.getParameter("fileSizeValue");
			String fileStatusValue = request.getParameter("fileStatusValue");
			String fileTypeIDValue = request.getParameter("fileTypeIDValue");
			String modifyPersonValue = request.getParameter("modifyPersonValue");
			String relateObjValue = request.getParameter("relateObjValue");
			String scopeObjValue = request.getParameter("scopeObjValue");
			String startModifyDate = request.getParameter("startModifyDate");
			String endModifyDate = request.getParameter("endModifyDate");

			searchFileVO.setFileName(fileName);
			searchFileVO.setContents(contents);
			searchFileVO.setFileSize(fileSizeValue);
			searchFileVO.setFileStatus(fileStatusValue);
			searchFileVO.setFileTypeID(fileTypeIDValue);
			searchFileVO.setModifyPerson(modifyPersonValue);
			searchFileVO.setRelateObj(relateObjValue);
			searchFileVO.setScopeObj(scopeObjValue);
			searchFileVO.setStartModifyDate(startModifyDate);
			searchFileVO.setEndModifyDate(endModifyDate);
			
			resultStr = resultStr + ";fileName="+fileName+";contents="+contents+";fileSizeValue="+fileSizeValue
			+";fileStatusValue="+fileStatusValue+";fileTypeIDValue="+fileTypeIDValue
			+";modifyPersonValue="+modifyPersonValue+";relateObjValue="+relateObjValue
			+";scopeObjValue="+scopeObjValue+";startModifyDate="+startModifyDate
			+";endModifyDate="+endModifyDate; 
		}
		// ---------------获得系统的文档根目录-----------------
		
		String systemPath = "";
		// On a configuration error the stack trace is printed and the search continues with an
		// empty root path.
		try {
			systemPath = Environment.getInstance().getParameter(
					"FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
						e1.printStackTrace();
		}
		// The service reads the criteria under "searchFileVO", the root path under "systempath"
		// and the user under "userID".
		HashMap parameterMap = new HashMap();
		
		parameterMap.put("searchFileVO", searchFileVO);
		parameterMap.put("systempath", systemPath);
		parameterMap.put("userID", userInfo.getUserID());

		try {
			Object data = null;
			CommandResponse cmdResp = tran.doProcess(
					parameterMap, "searchfile", "fileManageService",
					userInfo);

			// cmdResp为空 出错
			if (cmdResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			// 如果fail标志为真
			if (cmdResp.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			}

			if (cmdResp.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			// The list goes to the view unchecked, so a response without "filesList" sets a null
			// attribute.
			List list = (List)cmdResp.getData().get("filesList"); 
			
			request.setAttribute("filesList", list);
			// The summary string is stored under the attribute name "seaechString", as spelled
			// here.
			request.setAttribute("seaechString", resultStr);
			// These fixed attributes set the view mode for search results.
			request.setAttribute("viewType","searchFile");
			request.setAttribute("displayFlag", "2");
			request.setAttribute("type", "9");
			request.setAttribute("closeType", "3");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}
}
