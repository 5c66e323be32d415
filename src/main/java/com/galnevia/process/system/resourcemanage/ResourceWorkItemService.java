/*
 * Answers two request actions on resource work items: a paged list query and a spreadsheet export
 * of the same data. Each request is routed by action name in service, which reads filter values
 * from the request data map and passes them to a new ResourceWorkItemDAO. The list branch returns
 * one page of rows plus a row total; the export branch hands the full result to ExportExcelUtil
 * along with the column layout from getExportExcelUtilVO and returns the generated file name.
 * Failures come back as a response with the fail flag and a message rather than as a thrown
 * exception.
 */
package com.galnevia.process.system.resourcemanage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.resourcemanage.dao.ResourceWorkItemDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ResourceWorkItemService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(ResourceWorkItemService.class.getName());

	public ResourceWorkItemService() {
	}

	/**
	 * Picks a branch by exact action name and fills one response. Every outcome, success or
	 * failure, is reported through that response.
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse reponse = new CommandResponse();
		String actionName = request.getActionName();
		// This parse sits outside the try block, so a non-numeric user ID propagates as a
		// NumberFormatException instead of becoming a failed response.
		int userId = Integer.parseInt(request.getUserInfo().getUserID());

		HashMap data = request.getData();
		// A fresh DAO is built per request, so no query state carries over from one call to the
		// next.
		ResourceWorkItemDAO resourceWorkItemDAO = new ResourceWorkItemDAO();

		try {
			if (actionName.equals("getResourceWorkItemListData")) {
				// Every key read here must be present, because a missing key makes toString throw;
				// the catch below then turns that into a failed response.
				String username = data.get("username").toString();
				String resourcetypeids = data.get("resourcetypeids").toString();
				String attachDept = data.get("attachDept").toString();
				String isAttach = data.get("isAttach").toString();
				boolean isAttachFlag = false;
				// Only the exact string "1" enables the flag; "true", "0" or any other value
				// leaves it false.
				if("1".equals(isAttach)) isAttachFlag = true;
				int pageNo = Integer.parseInt(data.get("pageNo").toString());
				int pageSize = Integer.parseInt(data.get("pageSize").toString());
				// dbm is not declared in this class, so it comes from AbstractService. attachDept
				// must parse as an int.
				Vector resList = resourceWorkItemDAO.getResourceWorkItemData(dbm, userId, Integer.parseInt(attachDept), isAttachFlag, username, resourcetypeids, pageNo, pageSize);
				HashMap map = new HashMap();
				map.put("resourceWorkItemListData", resList);
				// The total is read from the same DAO object that just ran the paged query.
				map.put("rowTotal", resourceWorkItemDAO.getRowTotal());
				reponse.setData(map);
			} else if("exportResourceWorkItemList".equals(actionName)) {
				String username = data.get("username").toString();
				String resourcetypeids = data.get("resourcetypeids").toString();
				String attachDept = data.get("attachDept").toString();
				String isAttach = data.get("isAttach").toString();
				boolean isAttachFlag = false;
				if("1".equals(isAttach)) isAttachFlag = true;
				Vector resList = resourceWorkItemDAO.getResourceWorkItemDataForExport(dbm, userId, Integer.parseInt(attachDept), isAttachFlag, username, resourcetypeids);
				ExportExcelUtil exportExcelUtil = new ExportExcelUtil();
				String fileName = exportExcelUtil.exportExcel(this.getExportExcelUtilVO(), resList);
				HashMap map = new HashMap();
				map.put("fileName", fileName);
				reponse.setData(map);
			} else {
				log.error("无效的动作名称[" + actionName + "]");
				reponse.setRetMsg("无效的动作名称[" + actionName + "]");
				reponse.setFailFlag(true);
			}
		} catch (Exception ex) {
			log.error("DeptService [message]" + ex.getMessage() + " [String]" + ex.toString());
			reponse.setRetMsg(ex.getMessage());
			reponse.setFailFlag(true);
		}
		return reponse;
	}

	/**
	 * Compares the caller's display flag with the level required. For example, a flag of 2 against
	 * a required 3 throws, while 3 against 3 returns 3.
	 */
	private int accessCheck(int nWantDisplay) throws CommandException {
		int nDisplay = this.getDisplayFlag();
		if (nDisplay < nWantDisplay)
			throw new CommandException("没有足够的权限！");
		return nDisplay;
	}
	
	/**
	 * Builds the export layout with eight columns, added in the order they should appear. Each
	 * setName value is the key looked up in every exported row, and each column uses data type 0
	 * and width 0.
	 */
	private ExportExcelUtilVO getExportExcelUtilVO() {
		ExportExcelUtilVO exportExcelUtilVO = new ExportExcelUtilVO();
		exportExcelUtilVO.setFilename("资源工作项承载明细");
		List titleList = new ArrayList();
		ExportExcelTitleVO exportExcelTitleVO = new ExportExcelTitleVO();
		exportExcelTitleVO.setDataType(0);
		exportExcelTitleVO.setDisplayName("资源");
		exportExcelTitleVO.setName("name");
		exportExcelTitleVO.setWidth(0);
		titleList.add(exportExcelTitleVO);
		
		exportExcelTitleVO = new ExportExcelTitleVO();
		exportExcelTitleVO.setDataType(0);
		exportExcelTitleVO.setDisplayName("工作项");
		exportExcelTitleVO.setName("name2");
		exportExcelTitleVO.setWidth(0);
		titleList.add(exportExcelTitleVO);
		
		exportExcelTitleVO = new ExportExcelTitleVO();
		exportExcelTitleVO.setDataType(0);
		exportExcelTitleVO.setDisplayName("编号");
		exportExcelTitleVO.setName("code");
		exportExcelTitleVO.setWidth(0);
		titleList.add(exportExcelTitleVO);
		
		exportExcelTitleVO = new ExportExcelTitleVO();
		exportExcelTitleVO.setDataType(0);
		exportExcelTitleVO.setDisplayName("类型");
		exportExcelTitleVO.setName("typename");
		exportExcelTitleVO.setWidth(0);
		titleList.add(exportExcelTitleVO);
		
		exportExcelTitleVO = new ExportExcelTitleVO();
		exportExcelTitleVO.setDataType(0);
		exportExcelTitleVO.setDisplayName("类别");
		exportExcelTitleVO.setName("objtypename");
		exportExcelTitleVO.setWidth(0);
		titleList.add(exportExcelTitleVO);
		
		exportExcelTitleVO = new ExportExcelTitleVO();
		exportExcelTitleVO.setDataType(0);
		exportExcelTitleVO.setDisplayName("状态");
		exportExcelTitleVO.setName("objstatname");
		exportExcelTitleVO.setWidth(0);
		titleList.add(exportExcelTitleVO);
		
		exportExcelTitleVO = new ExportExcelTitleVO();
		exportExcelTitleVO.setDataType(0);
		exportExcelTitleVO.setDisplayName("所有者");
		exportExcelTitleVO.setName("ownername");
		exportExcelTitleVO.setWidth(0);
		titleList.add(exportExcelTitleVO);
		
		exportExcelTitleVO = new ExportExcelTitleVO();
		exportExcelTitleVO.setDataType(0);
		exportExcelTitleVO.setDisplayName("描述");
		exportExcelTitleVO.setName("description");
		exportExcelTitleVO.setWidth(0);
		titleList.add(exportExcelTitleVO);
		
		exportExcelUtilVO.setTitleVOList(titleList);
		return exportExcelUtilVO;
		
	}
}
