/*
 * Saves a budget manager work item posted from a page and answers with a single-quoted, JSON-like
 * object. A workItemID of "0" means a new item, sent as addWorkItem; any other value is an update,
 * sent as uptWorkItem. Indexed fieldList[j][...] parameters are filtered against two exclusion
 * lists and gathered into a WorkItemFormVO. For a new item, a creation remark, a project field and
 * status users are added as well. That form, the relation IDs and the attachment list are passed
 * in a map to the service, and the outcome or any exception is written as text with success true
 * or false.
 */
package com.galnevia.web.action.finance.budgetManager;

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
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能概述 预算管理 
 * 操作类型 保存相关信息 
 * 子类执行 无 
 * 内部数据结构 无
 * 
 */
public class SaveBudgetManagerInfoAction  extends Action {
	
	
	public  ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,  HttpServletResponse response){
		/*得到相应的对象*/
		HttpSession session=request.getSession();
		TranUtil tran=new TranUtil();
		// May be null with no session user; userInfo.getUserID() then throws for a new item, and
		// the reply reports success false.
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String errMessage="";
		try {
			// This has to run before the first getParameter call, or parameters are decoded with
			// the container default; if it fails, only a stack trace is printed.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		/**得到此主键*/
		String mainEntityID=request.getParameter("mainEntityID");
		/**得到主实例ID*/
		String mainEntityInstanseID=request.getParameter("mainEntityInstanseID");
		/**得到此关系ID*/		
		String relationid=request.getParameter("relationid");
		
		/**得到关系的展示的来源*/
		String fromType=request.getParameter("fromType");		
		if( fromType==null)fromType="";
		
		/** 得到菜单数据 */
		String loadmenudata=request.getParameter("loadmenudata");
		if( loadmenudata==null)loadmenudata="";
		/** 得到从表ID */
		String mentityid=request.getParameter("mentityid");
		/** 得到从表实例ID */
		String mentityinstid=request.getParameter("mentityinstid");
		
		/** 得到objectID、 workItemID、 projectID */
		String objectID=request.getParameter("objectID");
		// Not defaulted: a missing objectID or workItemID makes Integer.parseInt throw, so the
		// reply reports success false.
		String workItemID=request.getParameter("workItemID");
		String projectID=request.getParameter("projectID");
		// An empty projectID means no project, so later equals calls never see null.
		if( projectID==null)projectID="";
		String  workItemName="";
		String methodName="";
		
		int curLimit = 0;
		int probability = 0; // 发生概率
		int aftereffect = 0; // 影响范围
		int influence = 0;// 我方影响程度
		try {
			/* 工作项 */
			WorkItemFormVO workItemData = new WorkItemFormVO();
			/* 读取表单内容到VO中 */
			workItemData.setEntityID(Integer.parseInt(objectID));
			workItemData.setWorkItemID(Integer.parseInt(workItemID));
			
			int fieldLen=0;
			// On the relBtn path no fields are read and fieldLen stays 0; on any other path a
			// missing fieldLen fails to parse, and a fieldLen of 0 raises an explicit error.
			if(!"relBtn".equals(fromType)){	//通过fromType判断是否是与预算管理相关的关联关系相关信息
			   fieldLen=Integer.parseInt(request.getParameter("fieldLen"));				//操作长度
			   if (fieldLen == 0) {
				  throw new Exception("缺少有效字段");
			   }
			}
			
			// Filled only when adding; it becomes the text of the creation remark.
			String remark = "";
			/* 不需要保存的字段名 可新增的时候不需要存的字段名 */
			ArrayList disFieldsAdd = new ArrayList(0);
			disFieldsAdd.add("creator");
			disFieldsAdd.add("createdate");
			disFieldsAdd.add("modifyperson");
			disFieldsAdd.add("modifydate");
			disFieldsAdd.add("assigndate");
			disFieldsAdd.add("id");
			disFieldsAdd.add("accessories");
			disFieldsAdd.add("assignto");
			disFieldsAdd.add("owner");
			disFieldsAdd.add("code");	
			/* 修改的时候不需要存的字段名 */
			ArrayList disFieldsUpt = new ArrayList(0);
			disFieldsUpt.add("id");
			disFieldsUpt.add("accessories");
			disFieldsUpt.add("creator");
			disFieldsUpt.add("createdate");
			disFieldsUpt.add("modifyperson");
			disFieldsUpt.add("modifydate");
			disFieldsUpt.add("owner");
			disFieldsUpt.add("assignto");
			disFieldsUpt.add("assigndate");
			disFieldsUpt.add("remark");
			// methodName is chosen before the loop, so on the relBtn path (fieldLen 0) it is still
			// set when passed to the service.
			methodName = workItemID.equals("0") ? "addWorkItem" : "uptWorkItem";
			// Each index j reads five parameters; for example, fieldLen 2 reads fieldList[0][...]
			// and fieldList[1][...]. A missing fieldID throws on equals.
			for (int j=0;j<fieldLen ;j++){
				String fieldid=request.getParameter("fieldList["+j+"][fieldID]");
				String fieldname=request.getParameter("fieldList["+j+"][fieldText]");
				String fieldtype=request.getParameter("fieldList["+j+"][fieldType]");
				String fieldvalue=request.getParameter("fieldList["+j+"][fieldValue]");
				String systype=request.getParameter("fieldList["+j+"][systype]");
				if(fieldid.equals("name"))workItemName=fieldvalue;
				// When adding with a projectID parameter, the form's projectid is skipped because
				// a projectid field built from the parameter is added after the loop.
				if (fieldid.equals("projectid")&&"0".equals(workItemID)&&!projectID.equals("")) continue;
				// These setters run before the exclusion checks, so they take effect even for
				// fields that are then skipped.
				if (fieldid.equals("owner")) {
					workItemData.setOwner(fieldvalue);
				}
				if (fieldid.equals("assignto")) {
					workItemData.setAssignto(fieldvalue);
				}				
				if (fieldid.equals("objstat")) {
					workItemData.setObjstat(fieldvalue);
				}
				if (fieldid.equals("objtype")) {
					workItemData.setObjtype(fieldvalue);
				}
				if (fieldid.equals("probability")) {
					probability = Integer.parseInt(fieldvalue);
				}
				if (fieldid.equals("aftereffect")) {
					aftereffect = Integer.parseInt(fieldvalue);
				}
				if (fieldid.equals("influence")) {
					influence = Integer.parseInt(fieldvalue);
				}
				if (fieldid.equals("code")) {
					workItemData.setCode(fieldvalue);
				}
				// Adding keeps remark aside and drops disFieldsAdd entries; updating drops only
				// disFieldsUpt entries.
				if (workItemID.equals("0")) {
					if (fieldid.equals("remark")) {
						remark = fieldvalue;
						continue;
					} else if (disFieldsAdd.contains(fieldid)) {
						continue;
					}
				} else {
					if (disFieldsUpt.contains(fieldid)) {
						continue;
					}
				}
				// Each remaining field becomes a WorkItemFieldVO; systype and fieldType must be
				// integer text, or parsing throws.
				WorkItemFieldVO fieldData = new WorkItemFieldVO();
				fieldData.setName(fieldid);
				fieldData.setValue(fieldvalue);
				fieldData.setSystype(Integer.parseInt(systype));
				fieldData.setDataType(Integer.parseInt(fieldtype));
				workItemData.addField(fieldData);
			}

			/** 如果是新增工作项的正常处理 */
			if (workItemID.equals("0")) {
				WorkItemRemarkVO remarkData = new WorkItemRemarkVO();
				Date curDate = new Date();
				// workItemID is "0" on this branch, so the remark's item ID is always 0.
				remarkData.setItemID(Integer.parseInt(workItemID));
				remarkData.setOpUser(userInfo.getUserID());
				remarkData.setOpName("新建");
				remarkData.setOpResult("");
				if (remark.equals("")) {
					remarkData.setRemark("");
				} else {
					remarkData.setRemark(remark);
				}
				workItemData.setRemark(remarkData);
				
				/** 工作项的域 * */
				if (!projectID.equals("")) {
					// Added only for a new item that has a project, with fixed systype and data
					// type values.
					WorkItemFieldVO fieldDataProject = new WorkItemFieldVO();
					fieldDataProject.setName("projectid");
					fieldDataProject.setValue(projectID);
					fieldDataProject.setSystype(1);
					fieldDataProject.setDataType(0);
					workItemData.addField(fieldDataProject);
				}
				int[][] probTable = {{0, 0, 0, 0, 0},
						             {1, 1, 3, 6, 10},
						             {2, 2, 5, 9, 14},
						             {4, 4, 8, 13, 17},
						             {7, 7, 12, 16, 19},
						             {11, 11, 15, 18, 20}};
				if (influence == 0) {
					curLimit = probTable[probability / 1 + 1][aftereffect / 1
							+ 1];
				}

				// Each entry has the form "statID_userID"; for example "3_15" gives statID 3 and
				// userID 15. A missing statUserList[] throws on length.
				if ("true".equals(request.getParameter("statUserFlag"))) {
					// 若有状态用户相关，处理
					String[] statuserlist = request
							.getParameterValues("statUserList[]");
					ArrayList statusArray = new ArrayList(0);
					for (int l = 0; l < statuserlist.length; l++) {
						String[] statUserR = statuserlist[l].split("_");
						WorkItemStatUserVO statUser = new WorkItemStatUserVO();
						statUser.setStatID(Integer.parseInt(statUserR[0]));
						statUser.setUserID(Integer.parseInt(statUserR[1]));
						statusArray.add(statUser);
					}
					workItemData.setStatUser(statusArray);
				}
			}
			HashMap map = new HashMap();
			map.put("loadmenudata", loadmenudata);
			map.put("mentityid", mentityid);
			map.put("mentityinstid", mentityinstid);
			map.put("relationid", relationid);
			
			/** 请求对象 */
			map.put("workItemForm", workItemData);

			/** 不可更改的 主实例EntityID及其 ObjectID */
			map.put("mainEntityID", mainEntityID);
			map.put("mainEntityInstanseID", mainEntityInstanseID);
			map.put("fromType", fromType);

			/** 增加新建时的相关附件 Start */
			int fileListLen=Integer.parseInt(request.getParameter("fileListLen"));
			FileInfoTools ft = new FileInfoTools();
			List fileList = ft.getFileListFromPage(fileListLen, request);
			map.put("fileList", fileList);
			/** 增加新建时的相关附件 End */
			CommandResponse cr = null;

			cr = tran.doProcess(map, methodName, "budgetManagerService", userInfo);

			// Each failed check throws, so the catch block turns it into a success false reply
			// carrying retMsg.
			if (cr == null){
				throw new Exception("没有完成调用!");
			}

			if (cr.getFailFlag()){
				throw new Exception("调用错误!"+cr.getRetMsg());
			}

			if (cr.getIsException()){
				throw new Exception("调用错误!"+cr.getRetMsg());
			}

			String workitemID = cr.getData().get("workItemID").toString();
			errMessage = "{'success':true,'workItemID':'"+jsString(workitemID)+"','workItemName':'"+jsString(workItemName)+"'}";
		} catch (Exception e) {
			// getMessage can be null, so toString is the fallback; CR and LF are removed before
			// escaping.
			String rawMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			StringBuffer message = new StringBuffer(rawMessage.replaceAll("\n", "").replaceAll("\r", ""));
			errMessage="{'success':false,'errMessage':'错误信息:"+jsString(message.toString())+"'}";
			
		}
		try {
			// The body is written whether the save succeeded or failed.
			response.getWriter().write(errMessage);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
					|| c == (char) 0x2028 || c == (char) 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
