/*
 * Dispatches document-creation commands by action name to private handlers. Each handler reads the
 * request map, calls DocumentCreateDAO or related helpers with the inherited dbm, and sets a
 * result map on the response. Handlers cover containers and folders, document types, custom-field
 * forms, the custom-field toolbar flag, linked project ids and saving. An operation record is
 * filled only for saveDocument from a relation page of entity 9. The record processor runs after a
 * successful save and after any failure.
 */
package com.galnevia.process.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DoEntityFieldMapping;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.dao.DocumentCreateDAO;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPStatUserUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DocumentCreateService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest cmdReq = (CommandRequest) command;
		CommandResponse cmdRes = new CommandResponse();
		UserInfo user = cmdReq.getUserInfo();
		String method = cmdReq.getActionName();
		HashMap hm = cmdReq.getData();
		HashMap rhm = new HashMap();
		 // 操作记录
        ObjectOperationRecordVO vo = new ObjectOperationRecordVO();
        ObjectOperationRecordProcess process = new ObjectOperationRecordProcess();
		try {
			if (method.equals("loadUserContainers"))
				this.loadUserContainers(hm, cmdRes);
			else if (method.equals("loadContainerFolders"))
				this.loadContainerFolders(hm, cmdRes);
			else if (method.equals("customerFieldPageUpdateToolbar"))
				this.getCustomerFieldPageUpdateToolbar(hm, cmdRes, user
						.getUserID());
			else if (method.equals("getCstFields"))
				this.getCstFields(hm, cmdRes);
			else if (method.equals("loadDefaultFolder"))
				this.loadDefaultFolder(hm, cmdRes);
			else if (method.equals("loadDocTypes"))
				this.loadDocTypes(hm, cmdRes);
			else if (method.equals("saveDocument")){
			//记录事件实体的文档操作
			if("relation".equals(hm.get("fromType").toString())){
				String mainEntityId = hm.get("mainEntityID").toString();
				String mainEntityInstanceId = hm.get("mainEntityInstanseID").toString();
				// Only entity 9 fills the record: entity id, a one-element instance list, the
				// caller IP, operation type 22 and the caller id.
				if("9".equals(mainEntityId)){//实体为事件时才执行记录
					vo.setEntityID(Integer.parseInt(mainEntityId));
		            List list = new ArrayList();
		            list.add(mainEntityInstanceId);
		            vo.setEntityInstanceID(list);
		            vo.setOprIP(cmdReq.getUserInfo().getIPAddr());
		            vo.setOprType(22);
		            vo.setOprUser(Integer.parseInt(cmdReq.getUserInfo().getUserID()));
				}
			}
				// Saving runs first, so the record is processed here only after saveDocument
				// returns without throwing.
				this.saveDocument(hm, cmdRes);
	            process.doProcess(dbm, vo, cmdRes);
			}else if (method.equals("getProjectId"))
				this.getProjectId(hm, cmdRes);
			else if (method.equals("updateDocumentCusField"))
				this.updateDocumentCusField(hm, cmdRes, user.getUserID());
		} catch (Exception e) {
			rhm.put("errorMsg", e);
			cmdRes.setData(rhm);
			cmdRes.setIsException(true);
			cmdRes.setErrorCode(e.getMessage());
			cmdRes.setRetMsg(e.getMessage());
			 process.doProcess(dbm, vo, cmdRes);
		}

		return cmdRes;
	}
	/**
	 * eid must be an integer string; the DAO result is returned under projectId.
	 */
	private void getProjectId(HashMap hm,CommandResponse cmd) {
		int eid = Integer.valueOf(hm.get("eid").toString());
		String iid = hm.get("iid").toString();
		int pid = new DocumentCreateDAO().getRelationProjectid(dbm, eid, iid);
		HashMap hash = new HashMap();
		hash.put("projectId", pid);
		cmd.setData(hash);
	}

	private void loadDocTypes(HashMap hm, CommandResponse cmdRes) {
		HashMap rhm = new HashMap();
		JSONArray types = new DocumentCreateDAO().loadDocTypes(dbm);
		rhm.put("types", types);
		cmdRes.setData(rhm);
	}

	private void saveDocument(HashMap hm, CommandResponse cmdRes)
			throws Exception {
		new DocumentCreateDAO().saveDocuments(dbm, hm);
	}

	/**
	 * Passes cname and ctype unchanged to getContainerList and returns the list under containers.
	 */
	private void loadUserContainers(HashMap hm, CommandResponse cmdRes)
			throws NumberFormatException, SQLException, Exception {
		String key = (String) hm.get("cname");
		String key1 = (String) hm.get("ctype");
		String userid = (String) hm.get("userId");
		JSONArray containers = new DocumentCreateDAO().getContainerList(dbm,
				userid, key, key1);
		HashMap rhm = new HashMap();
		rhm.put("containers", containers);
		cmdRes.setData(rhm);
	}

	/**
	 * Reads containerId, folderId and containerType as strings; a non-String value in the map
	 * throws ClassCastException.
	 */
	private void loadDefaultFolder(HashMap hm, CommandResponse cmdRes) {
		String uid = (String) hm.get("userId");
		String cid = (String) hm.get("containerId");
		String fid = (String) hm.get("folderId");
		String ctype = (String) hm.get("containerType");
		JSONObject folder = new DocumentCreateDAO().loadFolder(dbm, cid, fid,
				ctype, uid, true);
		HashMap rhm = new HashMap();
		rhm.put("folder", folder);
		cmdRes.setData(rhm);
	}

	private void loadContainerFolders(HashMap hm, CommandResponse cmdRes) {
		String ctype = (String) hm.get("ctype");
		String cid = (String) hm.get("cid");
		String uid = (String) hm.get("userId");
		JSONArray folder = new DocumentCreateDAO().loadContainerFolders(dbm,
				cid, ctype, uid);
		HashMap rhm = new HashMap();
		rhm.put("folders", folder);
		cmdRes.setData(rhm);
	}

	private void loadStorePostion(HashMap hm, CommandResponse cmdRes) {
		String name = (String) hm.get("name");
		String uid = (String) hm.get("userId");
		String type = (String) hm.get("type");
		DocumentCreateDAO sdao = new DocumentCreateDAO();

	}

	/**
	 * Looks up the caller's access to docid on pageName and returns only its userdefine value, as
	 * a string under displayFlag; a non-numeric user id throws.
	 */
	private void getCustomerFieldPageUpdateToolbar(HashMap hm,
			CommandResponse cmdRes, String curUser) throws Exception {
		String docid = hm.get("docid").toString();
		String curPage = hm.get("pageName").toString();
		int userdefine = FileInfoTools.getDocAccess(docid, dbm,
				Integer.parseInt(curUser), curPage).getUserdefine();
		HashMap rhm = new HashMap();
		rhm.put("displayFlag", userdefine + "");
		cmdRes.setData(rhm);
	}

	/**
	 * Builds the custom-field form for a work item. An instanceId of 0 means a new item using the
	 * newform layout; any other id loads the form for the item's current status and fills it with
	 * stored data.
	 */
	private void getCstFields(HashMap hm, CommandResponse cmdRes)
			throws Exception {
		WorkitemForm form = null;
		WorkitemForm formNew = null;
		WbsElementDAO dao = new WbsElementDAO(dbm);
		DocumentCreateDAO docdao = new DocumentCreateDAO();
		int entityID = Integer.valueOf((String) hm.get("entityId"));
		int instanseID = Integer.parseInt((String) hm.get("instanceId"));
		String creatorID = (String) hm.get("userId");

		WorkitemConfiguration config = new WorkitemConfiguration();
		WorkItem item = config.getWorkitem(entityID);
		// An entity with no configured work item stops here with an error asking the user to make
		// sure the entity's new features are published.
		if (item == null)
			throw new Exception("请确保您所关联的实体新特性已经发布！");
		Hashtable fieldNameEnum = item.getField();
		Hashtable cstFormMap = new Hashtable();
		VPStatUserUtil userUtil = new VPStatUserUtil(dbm, Integer.parseInt(creatorID));
		// 如果新增
		if (instanseID == 0) {
			form = item.getForm("newform");
			// A new form with no sections is rejected before any data is read.
			if ((form.getSections()).size() == 0) {
				throw new Exception("请配置新建表单！");
			}
		} else {
			// The item's status picks the form: getStatForm maps the status to a form, whose name
			// is then looked up.
			String status = docdao.getWorkItemStat(entityID, instanseID, dbm);
			item.getStatForm(status);
			form = item.getForm(item.getStatForm(status).getName());
		}
		formNew = new WorkitemForm();
		String fromType = (String) hm.get("fromType");
		// Editing returns stored values. Creating from a relation page prefills fields through
		// DoEntityFieldMapping, using the main entity, relation and instance ids. Any other
		// creation returns the bare form.
		if (instanseID != 0) {
			// 如果编辑(修改)
			formNew = docdao.getWorkItemData(entityID, instanseID, form,
					fieldNameEnum, dbm);
		} else {
			if ("relation".equals(fromType)) {// 如果是关联实体页创建页面，则处理属性字段映射
				DoEntityFieldMapping mapping = new DoEntityFieldMapping();
				String mainEntityID = hm.get("mainEntityID").toString();
				String relationID = hm.get("relationID").toString();
				String mainEntityInstanceID = hm.get("mainEntityInstanseID")
						.toString();
				String isMainEntity = hm.get("isMainEntity").toString();

				formNew = mapping.getEntityFieldMappingForm(form, dbm,
						fieldNameEnum, entityID + "", mainEntityID, relationID,
						mainEntityInstanceID, isMainEntity);
			} else if (instanseID == 0) {
				formNew = form;
			}
		}

		// Status and sort-id lists for the entity are added on every call, alongside the form and
		// field configuration.
		List weStatusList = dao.getWbsElementstatusList(dbm, entityID);
		List weSortidList = dao.getWbsElementsortidList(dbm, entityID);

		HashMap rhm = new HashMap();
		rhm.put("workItemData", formNew);
		rhm.put("fieldConfig", fieldNameEnum);
		rhm.put("weStatusList", weStatusList);
		rhm.put("weSortidList", weSortidList);

		// 返回所属的事件对象的simpobj
		if ("relation".equals(fromType)) {
			String mainEntityID = hm.get("mainEntityID").toString();
			String mainEntityInstanceID = hm.get("mainEntityInstanseID")
					.toString();
			String relationID = hm.get("relationID").toString();
			rhm.put("simpobj", EntityUtils.getSimpobjInfo(mainEntityID,
					mainEntityInstanceID, relationID, dbm));
		}

		cmdRes.setData(rhm);

	}

	// 更新文档自定义字段
	private void updateDocumentCusField(HashMap hm, CommandResponse cmd,
			String uid) throws Exception {
		// workItemForm must already be a WorkItemFormVO in the map; any other type throws
		// ClassCastException.
		WorkItemFormVO iforminst = (WorkItemFormVO) hm.get("workItemForm");
		new DocumentCreateDAO().updateDocumentCusField(iforminst, Integer
				.parseInt(uid), dbm);

		HashMap rhm = new HashMap();
		rhm.put("workItemID", String.valueOf(iforminst.getWorkItemID()));
		cmd.setData(rhm);

	}
}
