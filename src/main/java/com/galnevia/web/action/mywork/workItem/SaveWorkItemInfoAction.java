/*
 * Saves a work item's form, creating it when workItemID is "0" and updating it otherwise, and
 * answers with a JSON-like text. It reads a count "fieldLen" and then the indexed fieldList[i]
 * parameters. Some values go to WorkItemFormVO setters, and the rest become WorkItemFieldVO
 * entries unless their name is on the add or update exclusion list. New items also get a creation
 * remark, the parent projectid field and statistic users. Attachments from FileInfoTools and the
 * form go as one map to the "addWorkItem" or "uptWorkItem" command of "myWorkItemService", and the
 * returned workItemID and the item name are echoed on success.
 */
package com.galnevia.web.action.mywork.workItem;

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

public class SaveWorkItemInfoAction extends Action{

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String retMsg = "";
		try {
			// This must run before the first getParameter call to take effect.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String jsonStr = "";
		
		//取菜单信息
		String loadmenudata = request.getParameter("loadmenudata");
		// loadmenudata and projectID are defaulted to empty so the later equals calls never see
		// null. mentityid, mentityinstid and relationid are passed on as they come, null included.
		if(loadmenudata == null){
			loadmenudata = "";
		}
		String mentityid = request.getParameter("mentityid");
		String mentityinstid = request.getParameter("mentityinstid");
		String relationid = request.getParameter("relationid");

		String entityID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String projectID = request.getParameter("projectID");
		
		if(projectID == null){
			projectID = "";
		}
		
		String workItemName = "";
		String remark = "";
		String cmdName = "";
		int probability = 0;
		int afterEffect = 0;
		int influence = 0;

		try{
			WorkItemFormVO workItemForm = new WorkItemFormVO();
			
			workItemForm.setEntityID(Integer.parseInt(entityID));
			workItemForm.setWorkItemID(Integer.parseInt(workItemID));

			// A missing or non-numeric count throws NumberFormatException and ends in the failure
			// text; a count of zero is refused explicitly.
			int fieldListLen = Integer.parseInt(request.getParameter("fieldLen"));
			
			if(fieldListLen == 0){
				throw new Exception("缺少有效字段");
			}
			
			String fieldName = "";
			String fieldText = "";
			String fieldType = "";
			String fieldValue = "";	
			String systype = "";
			
			// Names listed here are not sent as generic fields when adding. Owner, assignto,
			// objstat, objtype and code still reach the form through the setters in the loop.
			ArrayList addExcludeList = new ArrayList(0);
			addExcludeList.add("creator");
			addExcludeList.add("createdate");
			addExcludeList.add("modifyperson");
			addExcludeList.add("modifydate");
			addExcludeList.add("assigndate");
			addExcludeList.add("id");
			addExcludeList.add("accessories");
			addExcludeList.add("assignto");
			addExcludeList.add("owner");
			addExcludeList.add("objtype");
			addExcludeList.add("objstat");
			addExcludeList.add("code");
			// The update list also drops remark, but it lets code through as a generic field.
			ArrayList uptExcludeList = new ArrayList(0);
			uptExcludeList.add("id");
			uptExcludeList.add("accessories");
			uptExcludeList.add("creator");
			uptExcludeList.add("createdate");
			uptExcludeList.add("modifyperson");
			uptExcludeList.add("modifydate");
			uptExcludeList.add("objtype");
			uptExcludeList.add("objstat");
			uptExcludeList.add("owner");
			uptExcludeList.add("assignto");
			uptExcludeList.add("assigndate");
			uptExcludeList.add("remark");
			for (int i=0;i<fieldListLen;i++){

				fieldName=request.getParameter("fieldList["+i+"][fieldID]");
				
				fieldText=request.getParameter("fieldList["+i+"][fieldText]");
				fieldType=request.getParameter("fieldList["+i+"][fieldType]");
				fieldValue=request.getParameter("fieldList["+i+"][fieldValue]");
				systype = request.getParameter("fieldList["+i+"][systype]");
				
				// The name value is captured before any skipping so the success text can echo it.
				if (fieldName.equals("name")){
					workItemName = fieldValue;
				}

				// When projectID is given, a projectid field from the page is ignored. For a new
				// item, one is built from the parameter after the loop; for an update, none is
				// sent.
				if(fieldName.equals("projectid") && !projectID.equals("")){
					//父项的放下面
				}else{
					if(fieldName.equals("owner")){
						workItemForm.setOwner(fieldValue);
					}
					if(fieldName.equals("assignto")){
						workItemForm.setAssignto(fieldValue);
					}
					if(fieldName.equals("objstat")){
						workItemForm.setObjstat(fieldValue);
					}
					if(fieldName.equals("objtype")){
						workItemForm.setObjtype(fieldValue);
					}
					if(fieldName.equals("probability")){
						// A non-numeric probability, aftereffect or influence value throws and
						// fails the whole save.
						probability = Integer.parseInt(fieldValue);
					}
					if(fieldName.equals("aftereffect")){
						afterEffect = Integer.parseInt(fieldValue);
					}
					if(fieldName.equals("influence")){
						influence = Integer.parseInt(fieldValue);
					}
					if(fieldName.equals("code")){
						workItemForm.setCode(fieldValue);
					}
					if (workItemID.equals("0")){
						cmdName = "addWorkItem";
						// On add, remark leaves the field list and is stored on the remark VO
						// instead.
						if (fieldName.equals("remark")){
							remark = fieldValue;
							continue;
						}
						if (addExcludeList.contains(fieldName)){
							continue;
						}
					}else{
						cmdName = "uptWorkItem";
						if (uptExcludeList.contains(fieldName)){
							continue;
						}
					}
					WorkItemFieldVO wif = new WorkItemFieldVO();
					wif.setName(fieldName);
					wif.setValue(fieldValue);
					// systype and fieldType must be numeric text, or the save fails.
					wif.setSystype(Integer.parseInt(systype));
					wif.setDataType(Integer.parseInt(fieldType));
					workItemForm.addField(wif);
				}
			}
			
			//新建还是修改(remark和项目父ID)
			if (workItemID.equals("0")){
				WorkItemRemarkVO remarkVO = new WorkItemRemarkVO();
				Date endDate = new Date();
				// The item ID is always 0 here, since this branch only runs for new items.
				remarkVO.setItemID(Integer.parseInt(workItemID));
				remarkVO.setOpUser(userInfo.getUserID());
				remarkVO.setOpName("新建");
				remarkVO.setOpResult("");
				if (remark.equals("")){
					remarkVO.setRemark("");
				}else{
					remarkVO.setRemark(remark);
				}
				workItemForm.setRemark(remarkVO);
				
				if(!projectID.equals("")){//父项的放进去
					WorkItemFieldVO wif = new WorkItemFieldVO();
					wif.setName("projectid");
					wif.setValue(projectID);
					wif.setSystype(1);
					wif.setDataType(0);
					workItemForm.addField(wif);
				}
				// The row is probability+1 and the column is afterEffect+1, used only when
				// influence is 0. For example, probability 1 and afterEffect 2 give
				// severityArr[2][3] = 9. Rows cover probability -1 to 4 and columns cover
				// afterEffect -1 to 3; values outside these ranges throw and end as a failure
				// response.
				int[][] severityArr = {{0,0,0,0,0},{1,1,3,6,10},{2,2,5,9,14},{4,4,8,13,17},{7,7,12,16,19},{11,11,15,18,20}};
				int severity = 0;
				if(influence == 0){
					severity= severityArr[(probability/1)+1][(afterEffect/1)+1];
				}
				
				//设置统计人
				String statUserFlag = request.getParameter("statUserFlag");
				// If the statUserFlag parameter is absent, equals throws, so a new item cannot be
				// saved without it.
				if(statUserFlag.equals("true")){
					String[] statUserList = request.getParameterValues("statUserList[]");
					ArrayList statUser = new ArrayList(0);
					for(int x=0;x<statUserList.length;x++){
						// Each entry has the form "statID_userID": "3_12" gives statID 3 and
						// userID 12. An entry without an underscore throws.
						String[] objIDs = statUserList[x].split("_");//统计ID_人员ID
						WorkItemStatUserVO wisuVO = new WorkItemStatUserVO();
						wisuVO.setStatID(Integer.parseInt(objIDs[0]));
						wisuVO.setUserID(Integer.parseInt(objIDs[1]));
						statUser.add(wisuVO);
					}
					workItemForm.setStatUser(statUser);
				}
			}
			
			// fileListLen is read for both add and update, so a missing value fails either one.
			int fileListLen = Integer.parseInt(request.getParameter("fileListLen"));

			FileInfoTools fit = new FileInfoTools();
			List fileList = fit.getFileListFromPage(fileListLen, request);
			
			HashMap tasksHm = new HashMap();
			tasksHm.put("loadmenudata",loadmenudata);
			tasksHm.put("mentityid",mentityid);
			tasksHm.put("mentityinstid",mentityinstid);
			tasksHm.put("relationid",relationid);
			tasksHm.put("workItemForm",workItemForm);
			tasksHm.put("fileList", fileList);
			
			CommandResponse cr = null;
			cr = tu.doProcess(tasksHm, cmdName, "myWorkItemService", userInfo);
			if (cr == null){
				throw new Exception("没有完成调用!");
			}
			if (cr.getFailFlag()){
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			if (cr.getIsException()){
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			//调用成功后的处理信息
			HashMap hash = cr.getData();
			// The service's data map must contain workItemID. For a new item this is the ID the
			// service assigned, not the 0 that was sent.
			String strWorkItemID = hash.get("workItemID").toString();
			jsonStr = "{'success':true,'workItemID':'"+escapeJs(strWorkItemID)+"','workItemName':'"+escapeJs(workItemName)+"'}";
		}catch (Exception e) {
			jsonStr = "{'success':false,'errMessage':"+"'错误信息:"+escapeJs(String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", ""))+"'}";
		}
		
		try {
			response.getWriter().write(jsonStr);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	private static String escapeJs(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
