/*
 * Saves a contract work-item form posted from a page and writes back a single-quoted, JSON-like
 * reply. Indexed fieldList parameters become fields of a WorkItemFormVO. A workItemID of "0"
 * selects addContract and any other value selects uptContract, and each mode skips its own set of
 * field names. Attachments come from FileInfoTools, and everything goes to contractService through
 * TranUtil.doProcess. Any exception along the way, including a bad number, ends in a success:false
 * reply.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class SaveContractInfoAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String serviceName = "";
		String contractName = "";
		try{
			// The servlet API only honours this before the first parameter is read, so it must
			// come before the getParameter calls below.
			request.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e1){
			e1.printStackTrace();
		}

		String mainEntityID = request.getParameter("mainEntityID");
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		String fromType = request.getParameter("fromType");
		// Only fromType gets a default; the other parameters may reach the request map as null.
		if(fromType==null) fromType="";
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String parentID = request.getParameter("parentid");
		String retInfo;
		try {
			WorkItemFormVO nfun_workItemForm = new WorkItemFormVO();
			// A missing or non-numeric objectID or workItemID throws here, and the catch at the
			// end turns that into an error reply.
			nfun_workItemForm.setEntityID(Integer.parseInt(objectID));
			nfun_workItemForm.setWorkItemID(Integer.parseInt(workItemID));
			// 字段个数
			int fieldLen = Integer.parseInt(request.getParameter("fieldLen"));
			// A negative fieldLen passes this check and simply skips the loop.
			if (fieldLen == 0) {
				throw new Exception("缺少有效字段");
			}
			
			// 新增时排除的字段
			List canContractUpdateList = new ArrayList(0);
            canContractUpdateList.add("modifyperson");
            canContractUpdateList.add("modifydate");
            canContractUpdateList.add("userid");
            canContractUpdateList.add("contractcode");
            // 更新时排除的字段
            List unCanContractAddList = new ArrayList(0);
            unCanContractAddList.add("userid");
            unCanContractAddList.add("modifyperson");
            unCanContractAddList.add("modifydate");
			for (int i = 0; i < fieldLen; i++) {

				// A missing fieldID makes the equals call below throw, which fails the whole save.
				String fieldID = request.getParameter("fieldList[" + i
						+ "][fieldID]");
				// 字段名
				request.getParameter("fieldList[" + i
						+ "][fieldText]");
				// 取出字段类型
				String fieldType = request.getParameter("fieldList[" + i
						+ "][fieldType]");
				// 字段值
				String fieldData = request.getParameter("fieldList[" + i + "][fieldValue]");
				// 系统类型
				String systype = request.getParameter("fieldList[" + i
						+ "][systype]");
				// 取出合同名称的值
				if (fieldID.equals("contractname")) {
					contractName = fieldData;
				}
				// This runs before the mode check, so in add mode contractcode still sets the form
				// code even though the loop then skips it as a field.
				if (fieldID.equals("contractcode")) {
					nfun_workItemForm.setCode(fieldData);
				}
                // Every iteration sets the same serviceName, because workItemID does not change
                // inside the loop.
                if (workItemID.equals("0")) {
                    serviceName = "addContract";
                    if(canContractUpdateList.contains(fieldID)){
                        continue;
                    }
                } else {
                    serviceName = "uptContract";
                    if(unCanContractAddList.contains(fieldID)){
                        continue;
                    }
                }
				// 组装保存合同工作项表单VO
				WorkItemFieldVO fun_field = new WorkItemFieldVO();
				fun_field.setName(fieldID);
				fun_field.setValue(fieldData);
				// systype and fieldType must be integers; a missing or malformed value aborts the
				// save.
				fun_field.setSystype(Integer.parseInt(systype));
				fun_field.setDataType(Integer.parseInt(fieldType));
				nfun_workItemForm.addField(fun_field);
				
			}
			// 附件信息
			int fileListLen = Integer.parseInt(request
					.getParameter("fileListLen"));
			List fileList = new FileInfoTools().getFileListFromPage(
					fileListLen, request);
			// 构造请求信息
			HashMap reqParas = new HashMap();
			reqParas.put("fromType", fromType);
			reqParas.put("mainEntityID", mainEntityID);
			reqParas.put("mainEntityInstanseID", mainEntityInstanseID);
			reqParas.put("relationID", relationID);
			reqParas.put("workItemForm", nfun_workItemForm);
			reqParas.put("parentid", parentID);
			reqParas.put("fileList", fileList);
			// The keys put into reqParas are what contractService receives for either service
			// name.
			CommandResponse resp = tranUtil.doProcess(reqParas, serviceName,
					"contractService", userInfo);
			// A null response, a business failure and a backend exception are all thrown, so the
			// single catch builds every error reply.
			if (resp == null) {// 响应为空
				throw new Exception("没有完成调用!");
			} else if (resp.getFailFlag()) { // 业务错误
				throw new Exception("调用错误!" + resp.getRetMsg());
			} else if (resp.getIsException()) { // 后台程序出错
				throw new Exception("调用错误!" + resp.getRetMsg());
			} else { // 成功处理
				// 工作项ID获取
				String objIDValue = resp.getData().get("workItemID").toString();
				// Values are escaped so that, for example, a contract name O'Neil is written as
				// O\'Neil and cannot end the quoted value early.
				retInfo = "{'success':true,'workItemID':'"
						+ escapeJsString(objIDValue) + "','workItemName':'"
						+ escapeJsString(contractName)
						+ "'}";
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into "null"; CR and LF are removed before
			// escaping.
			retInfo = "{'success':false,'errMessage':'错误信息:"
					+ escapeJsString(String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", ""))
					+ "'}";
		}
		try {
			response.getWriter().write(retInfo);
			response.getWriter().close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return mapping.findForward("");
	}

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			default:
				// Escaping <, > and & stops text such as </script> from closing an enclosing
				// script block. U+2028 and U+2029 count as line terminators inside older
				// JavaScript string literals.
				if (c < 0x20 || c == '<' || c == '>' || c == '&'
						|| c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
