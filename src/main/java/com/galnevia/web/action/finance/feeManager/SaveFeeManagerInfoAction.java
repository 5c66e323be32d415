/*
 * Saves a fee-manager work item from indexed form parameters "fieldList[i][...]". It sends
 * "addWorkItem" when workItemID is "0" and "uptWorkItem" otherwise. The fields are copied into a
 * WorkItemFormVO, leaving out system-managed names. On add, it also attaches a creation remark, an
 * optional projectid field, a table-derived priority and optional stat users. The form, the
 * uploaded file list and the context parameters go to feeManagerService through TranUtil. Every
 * outcome, including any exception, is written back as a single-quoted JSON-like object carrying
 * the new workItemID or an error message.
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveFeeManagerInfoAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();

		TranUtil tran = new TranUtil();

		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

		String json = "";

		try {
			request.setCharacterEncoding( "utf-8" );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String mainEntityID = request.getParameter("mainEntityID");
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");

		String fromType = request.getParameter("fromType");
		if (fromType == null) fromType = "";

		String loadmenudata = request.getParameter("loadmenudata");
		if (loadmenudata == null) loadmenudata = "";

		String mentityid = request.getParameter("mentityid");
		String mentityinstid = request.getParameter("mentityinstid");
		String objectID = request.getParameter("objectID");
		String workItemID=request.getParameter("workItemID");	
		String projectID = request.getParameter("projectID");
		if(projectID == null) projectID = "";

		// A missing workItemID selects "uptWorkItem"; parseInt then throws at the next step, and
		// the error object is returned.
		String commandname="0".equals(workItemID) ? "addWorkItem" : "uptWorkItem";
		String WorkItemName="";
		// Probability, aftereffect and influence default to 0 unless matching fields supply
		// integers.
		int _pr=0,_ae=0,_in=0;
		try {

			WorkItemFormVO _workItemForm = new WorkItemFormVO();

			//获取实体的类型Id
			_workItemForm.setEntityID(Integer.parseInt(objectID));//类型ID
			_workItemForm.setWorkItemID(Integer.parseInt(workItemID));
			//有效字段的长度
			int _fieldLen = 0;
			// With fromType "relBtn" no fields are read: _fieldLen stays 0 and the loop is
			// skipped. Otherwise fieldLen is required, and 0 is rejected.
			if(!"relBtn".equals(fromType)){
				_fieldLen = Integer.parseInt(request.getParameter("fieldLen"));
				if(_fieldLen == 0)
					throw new Exception("缺少有效字段");
			}			


			String _WorkItemRemark = "";

			// Names dropped from the field list when adding; remark is captured separately on that
			// path.
			ArrayList _unusedField = new ArrayList (0);
			_unusedField.add("creator");
			_unusedField.add("createdate");
			_unusedField.add("modifyperson");
			_unusedField.add("modifydate");		
			_unusedField.add("assigndate");		
			_unusedField.add("id");
			_unusedField.add("accessories");
			_unusedField.add("assignto");
			_unusedField.add("owner");
			_unusedField.add("code");
			// Names dropped when updating; here remark is dropped while code is kept.
			ArrayList _unusedField1 = new ArrayList (0);

			_unusedField1.add("id");
			_unusedField1.add("accessories");
			_unusedField1.add("creator");
			_unusedField1.add("createdate");
			_unusedField1.add("modifyperson");
			_unusedField1.add("modifydate");
			_unusedField1.add("owner");
			_unusedField1.add("assignto");
			_unusedField1.add("assigndate");
			_unusedField1.add("remark");
			for(int _if=0;_if<_fieldLen;_if++)
			{	
				String _fid = request.getParameter("fieldList["+_if+"][fieldID]");
				request.getParameter("fieldList["+_if+"][fieldText]");
				String _ftype = request.getParameter("fieldList["+_if+"][fieldType]");
				String _fvalue = request.getParameter("fieldList["+_if+"][fieldValue]");
				String _fst = request.getParameter("fieldList["+_if+"][systype]");
				// The name value is remembered for the reply and still goes on to be stored as a
				// field.
				if (_fid.equals("name"))  //获取工作的名称
					WorkItemName = _fvalue;
				//新建时若已传入projectID，则跳过页面上的projectid字段
				if(_fid.equals("projectid") && "0".equals(workItemID) && !projectID.equals("")){
				}
				else{
					// Owner, assignto, objstat, objtype and code are set as form properties before
					// the exclusion checks, so they are kept even when excluded from the field
					// list.
					if (_fid.equals("owner")) {
						_workItemForm.setOwner(_fvalue);
					}
					if (_fid.equals("assignto")) {
						_workItemForm.setAssignto(_fvalue);
					}
					if (_fid.equals("objstat")) {
						_workItemForm.setObjstat(_fvalue);
					}
					if (_fid.equals("objtype")) {
						_workItemForm.setObjtype(_fvalue);
					}
					if (_fid.equals("probability")) {
						// A non-numeric value throws, and the whole save reports an error.
						_pr = Integer.parseInt(_fvalue);
					}
					if (_fid.equals("aftereffect")) {
						_ae = Integer.parseInt(_fvalue);		
					}
					if (_fid.equals("influence")) {
						_in = Integer.parseInt(_fvalue);		
					}
					
					if (_fid.equals("code")) {
						_workItemForm.setCode(_fvalue);	
					}
					//workItemID为0时为添加，否则为保存
					if(workItemID.equals("0"))
					{
						if (_fid.equals("remark")) {
							_WorkItemRemark = _fvalue;
							continue;
						} else {
							if (_unusedField.contains(_fid))
								continue;
						}
					}
					else
					{
						if (_unusedField1.contains(_fid))
							continue;
					}

					// Each surviving field carries its systype and data type parsed from the
					// request; a missing value makes parseInt throw.
					WorkItemFieldVO _workItemfield = new WorkItemFieldVO();
					_workItemfield.setName(_fid);
					_workItemfield.setValue(_fvalue);
					_workItemfield.setSystype(Integer.parseInt(_fst));
					_workItemfield.setDataType(Integer.parseInt(_ftype));
					_workItemForm.addField(_workItemfield);
				}
			}
			//添加工作的时候要放入工作项备注
			if(workItemID.equals("0")){
				WorkItemRemarkVO remark = new WorkItemRemarkVO();
				//获取当前时间			
				Date today = new Date();
				// Always 0 here, since this block runs only when adding.
				remark.setItemID(Integer.parseInt(workItemID));
				remark.setOpUser(userInfo.getUserID());
				remark.setOpName("新建");
				remark.setOpResult("");
				if (_WorkItemRemark.equals(""))
					remark.setRemark("");
				else
					remark.setRemark(_WorkItemRemark);
				_workItemForm.setRemark(remark);

				//将添加项目的id传过去
				if (!projectID.equals("")){
					WorkItemFieldVO _workItemfield = new WorkItemFieldVO();
					_workItemfield.setName("projectid");
					_workItemfield.setValue(projectID);
					// The project id added in place of the page's projectid field uses fixed
					// systype 1 and data type 0.
					_workItemfield.setSystype(1);
					_workItemfield.setDataType(0);
					_workItemForm.addField(_workItemfield);
				}

				//按概率和后果查表得出优先级
				int[][] _priority ={
								{0,0,0,0,0},
								{1,1,3,6,10},
								{2,2,5,9,14},
								{4,4,8,13,17},
								{7,7,12,16,19},
								{11,11,15,18,20}
							};
				// Only when no influence was given, the table is indexed by probability+1 for the
				// row and aftereffect+1 for the column. For example, probability 2 and aftereffect
				// 3 give row 3, column 4, which is 17. Probabilities outside -1..4 or aftereffects
				// outside -1..3 throw an index error that surfaces as the error object.
				if(_in==0)
					_in = _priority[_pr/1+1][_ae/1+1];
				

				String statUserFlag = request.getParameter("statUserFlag");
				if(statUserFlag!=null && "true".equals(statUserFlag)){
					// Each entry is "statID_userID", so "5_12" gives stat 5 and user 12. A missing
					// list throws, which ends in the error object.
					String[] temp = request.getParameterValues("statUserList[]");
					ArrayList statUsers=new ArrayList(0);;
					for(int i=0;i<temp.length;i++){
						String[] _statUserInfo= temp[i].split("_");
						WorkItemStatUserVO _workItemstu = new WorkItemStatUserVO();
						_workItemstu.setStatID(Integer.parseInt(_statUserInfo[0]));
						_workItemstu.setUserID(Integer.parseInt(_statUserInfo[1]));
						statUsers.add(_workItemstu);
					}					
					_workItemForm.setStatUser(statUsers);
				} 				 
			}	
			HashMap params = new HashMap();
			params.put("mainEntityID",mainEntityID);
			params.put("mainEntityInstanseID",mainEntityInstanseID);
			params.put("fromType", fromType);
			params.put("loadmenudata", loadmenudata);
			params.put("mentityid",mentityid);
			params.put("mentityinstid",mentityinstid);
			params.put("relationID",relationID);
			params.put("workItemForm", _workItemForm);


			// fileListLen is required; FileInfoTools reads that many file entries from the
			// request.
			int _fileListLen = Integer.parseInt(request.getParameter("fileListLen"));
			FileInfoTools _fileTools = new FileInfoTools();
			params.put("fileList", _fileTools.getFileListFromPage(_fileListLen,request));

			CommandResponse cr = null;
			cr = tran.doProcess(params, commandname, "feeManagerService", userInfo);

			// The command result is checked for null, then the fail flag, then the exception flag;
			// each check raises an exception that ends up in the error object.
			if (cr==null)
				throw new Exception("没有完成调用!");

			if(cr.getFailFlag() == true)
				throw new Exception("调用错误!"+cr.getRetMsg());

			if(cr.getIsException() == true) {
				throw new Exception("调用错误!"+cr.getRetMsg());
			}

			//获取WorkItemID放入到页面
			String _workItemID = cr.getData().get("workItemID").toString();	
			json = "{'success':true,'workItemID':'"+_workItemID+"','workItemName':'"+escapeScriptString(WorkItemName)+"'}";

		} catch (Exception e) {
			//返回错误信息
			json = "{'success':false,'errMessage':'错误信息:"+escapeScriptString(String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", ""))+"'}";
		}
		try {
			response.getWriter().write(json);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The response has already been written, so the forward is only a formality.
		return mapping.findForward("");
	}

	private static String escapeScriptString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case 0x2028: sb.append("\\u2028"); break;
			case 0x2029: sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
