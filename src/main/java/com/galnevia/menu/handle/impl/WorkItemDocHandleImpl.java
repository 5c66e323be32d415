/*
 * Decides whether the document menu item is shown for a work item and labels it with the item's
 * file count. For the four workItem file names, it checks that the relevant form from the work
 * item configuration has a field named accessories, and process returns null if it does not.
 * Otherwise it counts files through WorkItemDAO and puts that count in brackets as the postfix.
 */
package com.galnevia.menu.handle.impl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.menu.handle.MenuItemHandle;
import com.galnevia.menu.handle.MenuItemVO;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;

import java.util.List;
import java.util.Map;

/**
 * 文档管理
 * 
 */
public class WorkItemDocHandleImpl implements MenuItemHandle {
	public MenuItemVO process(DBManager dbMgr,int userId,Map parameterMap) throws Exception{
		MenuItemVO vo = new MenuItemVO();
		String fileName = (String)parameterMap.get("fileName");
		int fileCount = 0;
		// Any other fileName, or a missing one, skips both the check and the count and yields
		// "[0]".
		if("workItem".equals(fileName) || "workItem2".equals(fileName) || "workItem3".equals(fileName)
				|| "workItem4".equals(fileName)){
			// objectID, projectID and workItemID must all be present, or toString throws
			// NullPointerException; objectID must also parse as an int.
			int objectID = Integer.parseInt(parameterMap.get("objectID").toString());
			String projectID = parameterMap.get("projectID").toString();
			String workItemID = parameterMap.get("workItemID").toString();
			boolean access = this.getWorkItemFileAccess(dbMgr,objectID, projectID, workItemID, userId);
			if(!access)
				return null;
			// An empty workItemID leaves fileCount at 0, but "0" still queries the DAO with id 0.
			if(workItemID != null && !"".equals(workItemID)){
				WorkItemDAO dao = new WorkItemDAO(dbMgr);
				fileCount = dao.getWorkItemFileCount(objectID, Integer.parseInt(workItemID));
			}
		}	
		// For example, 3 files give "[3]"; urlparam is never set and stays null.
		vo.setNamepostfix("["+fileCount+"]");
		return vo;	
	}
	/**
	 * 逻辑：根据项目编号，流程编号，取得流程的状态
	 * 如果流程的状态存在,根据状态来去存在的表单名称
	 * 否则取新建表单
	 * 根据表单取得字段列表查找是否存在字段名为accessories
	 * 存在则有权限显示文档管理菜单项，否则没有权限
	 * @param projectID 项目编号
	 * @param workItemID 流程编号
	 * @param userId 当前人的ID
	 * @return 是否有权限显示文档管理模块
	 * @throws Exception
	 */
	private boolean getWorkItemFileAccess(DBManager dbMgr,int projectID, String projectId,String workItemID,
			int userId) throws Exception {
		try {
		    WorkitemConfiguration cfg = new WorkitemConfiguration();
		    
			WorkItem workitem = cfg.getWorkitem(projectID);
			workitem.getField();
			WorkitemForm form = null;
			// "" and "0" both mean no stored item, so the form named newform is checked instead of
			// the form mapped from the item's current state.
			if (!workItemID.equals("") && !workItemID.equals("0")){
				WorkItemDAO workItemDAO = new WorkItemDAO(dbMgr);
				form = workitem.getForm(workitem.getStatForm(workItemDAO.getWorkItemStat(projectID,Integer.parseInt(workItemID))).getName(), false);
			}else
				form = workitem.getForm("newform", false);
			List sectionList = form.getSections();
			for(int sectionPos = 0;sectionPos < sectionList.size();sectionPos++){
				WorkitemFormSection section = (WorkitemFormSection)sectionList.get(sectionPos);
				List fieldList = section.getFieldList();
				for(int fieldPos = 0;fieldPos < fieldList.size();fieldPos++){
					WorkitemFormField field = (WorkitemFormField)fieldList.get(fieldPos);
					if(field.getName().equals("accessories"))
							return true;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return false;
	}

}
