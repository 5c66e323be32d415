/*
 * Serves the document-creation screens as one Struts action that dispatches on the themethod
 * request parameter. Each branch packs request values into a HashMap and hands it to
 * tranUtil.doProcess under the documentcreateservice name. Lookup branches write the service
 * result straight to the response as JSON and return null. The custom-field branches either
 * forward to a page with request attributes or write a success or failure JSON string. For
 * saveDocument, setData decodes one URL-encoded JSON payload with sections step1 to step4 and
 * fills the map through the set helpers before the service call, while isError and the outer catch
 * turn failures into an errorMessage attribute and an error forward.
 */
package com.galnevia.web.action.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.document.docstore.model.ContainerAccesser;
import com.galnevia.process.document.docstore.model.DocStore;
import com.galnevia.process.document.vo.Document;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no per-request state apart from the static logger, so all data lives in locals and in the
 * map built for each call.
 */
public class DocumentCreateAction extends Action {

	// 初始化日志
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	/**
	 * Reads the session user and the themethod name, then runs the matching branch. Names are
	 * matched ignoring case, and a name that matches no branch falls through to the final return
	 * null without writing anything.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Runs before the first getParameter call, because the servlet container applies the
		// request encoding only to parameters not yet parsed.
		this.setCharSet(request);

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap map = new HashMap();

		// The session must hold a userInfo. Most branches copy its ID into the map as userId.
		String userID = userInfo.getUserID();

		String methodName = request.getParameter("themethod");

		// Stays empty in every branch, so the catch below always takes the error-JSON path.
		String retPageFlag = "";

		try {

			// Builds the container list for a picker. A missing cname becomes an empty string, and
			// the containers array from the service is wrapped as {"root": [...]}.
			if (methodName.equalsIgnoreCase("loadUserContainers")) {
				map.put("userId", userID);
				String ctype = request.getParameter("ctype");
				String cname = request.getParameter("cname");
				if (cname == null)
					cname = "";
				map.put("ctype", ctype);
				map.put("cname", cname);
				JSONArray containers = (JSONArray) tranUtil.doProcess(map,
						"loadUserContainers", "documentcreateservice",
						userInfo).getData().get("containers");
				JSONObject json = new JSONObject();
				json.put("root", containers);
				this.Write2Page(json.toString(), response);
				return null;
			} else if (methodName.equalsIgnoreCase("loadContainerFolders")) {
				map.put("userId", userID);
				String cid = request.getParameter("cid");
				String ctype = request.getParameter("ctype");
				map.put("ctype", ctype);
				map.put("cid", cid);
				JSONArray folders = (JSONArray) tranUtil.doProcess(map,
						"loadContainerFolders", "documentcreateservice",
						userInfo).getData().get("folders");
				JSONObject json = new JSONObject();
				json.put("root", folders);
				this.Write2Page(json.toString(), response);
				return null;
			} else if (methodName
					.equalsIgnoreCase("customerFieldPageUpdateToolbar")) {
				// Only pageName gets a default here; docId is passed through as given.
				String docId = request.getParameter("docId");
				String pageName = request.getParameter("pageName");
				pageName = pageName == null ? "" : pageName;
				map.put("docid", docId);
				map.put("pageName", pageName);
				CommandResponse res = tranUtil.doProcess(map,
						"customerFieldPageUpdateToolbar",
						"documentcreateservice", userInfo);
				// On a missing or failed response, isError has already set errorMessage on the
				// request for the error page.
				if (this.isError(res, request))
					return mapping.findForward("error");

				request.setAttribute("docid", docId);
				// displayFlag must be present in the result data, because toString is called on it
				// directly.
				request.setAttribute("displayFlag", res.getData()
						.get("displayFlag").toString());
				return mapping.findForward("customerFieldPageUpdateToolbar");
			} else if (methodName.equalsIgnoreCase("getCstFields")) {
				map.put("userId", userID);
				String fromType = request.getParameter("fromType");
				// The fixed entity ID 41 matches the value that setCstFields and
				// updateDocumentCusField set on their WorkItemFormVO.
				String entityId = "41";
				String instanceId = request.getParameter("docId");
				// A null or blank docId becomes "0", and that value later selects the page. For
				// example, docId " " gives "0" and forwards to fieldPage, while docId "57"
				// forwards to fieldPageUpdate.
				instanceId = (instanceId == null || instanceId.trim().length() == 0) ? "0"
						: instanceId;
				map.put("entityId", entityId);
				map.put("instanceId", instanceId);
				map.put("fromType", fromType);

				String mainEntityID = request.getParameter("mainEntityID");
				String relationID = request.getParameter("relationID");
				String mainEntityInstanseID = request
						.getParameter("mainEntityInstanseID");
				String isMainEntity = request.getParameter("isMainEntity");

				map.put("mainEntityID", mainEntityID);
				map.put("relationID", relationID);
				map.put("mainEntityInstanseID", mainEntityInstanseID);
				map.put("isMainEntity", isMainEntity);

				CommandResponse res = tranUtil.doProcess(map, "getCstFields",
						"documentcreateservice", userInfo);

				Object workItemData = res.getData().get("workItemData");
				Object fieldConfig = res.getData().get("fieldConfig");
				Object weStatusList = res.getData().get("weStatusList");
				Object weSortidList = res.getData().get("weSortidList");

				request.setAttribute("workItemData", workItemData);
				request.setAttribute("fieldConfig", fieldConfig);
				request.setAttribute("weStatusList", weStatusList);
				request.setAttribute("weSortidList", weSortidList);

				// Only a relation request reads simpobj. A missing simpobj still yields empty
				// strings, so all three attributes are set on every path.
				if ("relation".equals(fromType)) {
					HashMap simpobj = (HashMap) res.getData().get("simpobj");

					request.setAttribute("simpobjID",
							simpobj != null ? simpobj.get("simpobjID") : "");
					request.setAttribute("simpobjName",
							simpobj != null ? simpobj.get("simpobjName") : "");
					request.setAttribute("propertyName",
							simpobj != null ? simpobj.get("propertyName") : "");
				} else {
					request.setAttribute("simpobjID", "");
					request.setAttribute("simpobjName", "");
					request.setAttribute("propertyName", "");
				}

				// The relation parameters are echoed back unchanged as request attributes.
				request.setAttribute("mainEntityID", mainEntityID);
				request.setAttribute("relationID", relationID);
				request.setAttribute("mainEntityInstanseID",
						mainEntityInstanseID);
				request.setAttribute("isMainEntity", isMainEntity);

				request.setAttribute("fromType", fromType);

				request.setAttribute("iid", instanceId);
				return "0".equals(instanceId) ? mapping.findForward("fieldPage")
						: mapping.findForward("fieldPageUpdate");
			} else if (methodName.equalsIgnoreCase("updateDocumentCusField")) {

				try {
					request.setCharacterEncoding("utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String retFalg = "";
				// docid must parse as an int. A missing or non-numeric value throws inside the
				// inner try and is reported in the failure JSON.
				String workItemId = request.getParameter("docid");

				String workItemName = "";

				String methodName1 = "updateDocumentCusField";

				try {

					WorkItemFormVO workItemFormVO = new WorkItemFormVO();

					workItemFormVO.setEntityID(41);

					workItemFormVO.setWorkItemID(Integer.parseInt(workItemId));

					int indexLen = Integer.parseInt(request
							.getParameter("fieldLen"));
					// A zero count is rejected with an exception, so the failure JSON is returned
					// instead of an empty update.
					if (indexLen == 0) {
						throw new Exception("缺少有效字段");
					}

					String customFieldValue = "";

					ArrayList memoFieldList = new ArrayList(0);
					ArrayList addedIds = new ArrayList(0);
					// Fields arrive as indexed form parameters such as fieldList[0][fieldID], and
					// fieldLen says how many indices to read.
					for (int i = 0; i < indexLen; i++) {
						String fieldID_ = request.getParameter("fieldList["
								+ i + "][fieldID]");
						String fieldText = request.getParameter("fieldList["
								+ i + "][fieldText]");
						String fieldType = request.getParameter("fieldList["
								+ i + "][fieldType]");
						String fieldValue = request.getParameter("fieldList["
								+ i + "][fieldValue]");
						String systype = request.getParameter("fieldList[" + i
								+ "][systype]");

						// 同一字段只提交一次
						if (!addedIds.contains(fieldID_)) {
							// The first occurrence of an ID wins. For IDs a, b, a with fieldLen 3,
							// two fields are added, and a keeps the value from index 0.
							addedIds.add(fieldID_);
							WorkItemFieldVO workItemFieldVO = new WorkItemFieldVO();
							workItemFieldVO.setName(fieldID_);
							workItemFieldVO.setValue(fieldValue);
							// systype and fieldType must be numeric; a parse failure aborts the
							// whole update with the failure JSON.
							workItemFieldVO.setSystype(Integer
									.parseInt(systype));
							workItemFieldVO.setDataType(Integer
									.parseInt(fieldType));
							workItemFormVO.addField(workItemFieldVO);
						}
					}

					map.put("workItemForm", workItemFormVO);

					Object reqUserInfo = null;

					CommandResponse res = tranUtil.doProcess(map, methodName1,
							"documentcreateservice", userInfo);

					// The three checks run in this order so a null response is caught before its
					// flags are read.
					if (res == null)
						throw new Exception("没有完成调用!");
					if (res.getFailFlag())
						throw new Exception("调用错误!" + res.getRetMsg());
					if (res.getIsException())
						throw new Exception("调用错误!" + res.getRetMsg());

					// The ID returned by the service replaces the posted docid in the success
					// reply.
					workItemId = res.getData().get("workItemID").toString();

					retFalg = "{'success':true,'workItemID':'" + workItemId
							+ "','workItemName':'" + workItemName + "'}";
				} catch (Exception e) {
					// Line breaks are stripped from the message so the reply stays on a single
					// line.
					retFalg = "{'success':false,'errMessage':'错误信息:"
							+ e.getMessage().replaceAll("\n", "").replaceAll(
									"\r", "") + "'}";

				}

				try {
					// The writer is closed after writing, so the response is committed before the
					// forward with an empty path is looked up.
					response.getWriter().write(retFalg);
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return mapping.findForward("");
			} else if (methodName.equalsIgnoreCase("loadDefaultFolder")) {
				// The three identifiers are passed through unparsed. The service's single folder
				// object is written as-is, without the root wrapper.
				map.put("userId", userID);
				String containerId = request.getParameter("containerId");
				String folderId = request.getParameter("folderId");
				String containerType = request.getParameter("containerType");

				map.put("containerId", containerId);
				map.put("folderId", folderId);
				map.put("containerType", containerType);

				JSONObject folders = (JSONObject) tranUtil.doProcess(map,
						"loadDefaultFolder", "documentcreateservice", userInfo)
						.getData().get("folder");
				this.Write2Page(folders.toString(), response);
				return null;
			} else if (methodName.equalsIgnoreCase("loadDocTypes")) {
				// Needs no parameters. The types array is written bare, not wrapped in root.
				JSONArray types = (JSONArray) tranUtil.doProcess(map,
						"loadDocTypes", "documentcreateservice", userInfo)
						.getData().get("types");
				this.Write2Page(types.toString(), response);
				return null;
			} else if (methodName.equalsIgnoreCase("saveDocument")) {
				// data is a URL-encoded JSON string that setData unpacks into the map. The reply
				// is {"successful":true} once doProcess returns without throwing.
				String data = request.getParameter("data");
				this.setData(map, data, userInfo);
				tranUtil.doProcess(map, "saveDocument", "documentcreateservice",
						userInfo);
				JSONObject json = new JSONObject();
				json.put("successful", true);
				this.Write2Page(json.toString(), response);
				return null;
			} else if (methodName.equalsIgnoreCase("getProjectId")) {
				String eid = request.getParameter("eid");
				String iid = request.getParameter("iid");
				map.put("eid", eid);
				map.put("iid", iid);
				// projectId must be present in the result data, and it is returned as a string.
				String projectId = tranUtil.doProcess(map, "getProjectId",
						"documentcreateservice", userInfo).getData().get(
						"projectId").toString();
				JSONObject json = new JSONObject();
				json.put("projectId", projectId);
				this.Write2Page(json.toString(), response);
				return null;
			}

		} catch (Exception e) {

			if (!retPageFlag.equals("")) {
				return new ActionForward(retPageFlag);
			} else {
				// The message is both stored as errorMessage and written as a failure JSON body
				// before the error forward is returned.
				request.setAttribute("errorMessage", "未知的错误信息!"
						+ e.getMessage());

				try {
					this.Write2Page("{\"success\":false,\"failMsg\":\""
							+ request.getAttribute("errorMessage").toString()
							+ "\"}", response);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				return mapping.findForward("error");
			}
		}

		return null;
	}

	/**
	 * Decodes the payload once and lets each helper read its own section. step1 feeds both the
	 * document and the relation values, step2 the custom fields, step3 the files, and step4 the
	 * access object.
	 */
	private void setData(HashMap map, String data, UserInfo userInfo)
			throws UnsupportedEncodingException {
		JSONObject json = JSONObject.fromObject(URLDecoder.decode(data,
				"utf-8"));
		this.setDocumentBaseInfo(map, json, userInfo);
		this.setRelationData(map, json);
		this.setCstFields(map, json);
		this.setFilesInfo(map, json);
		this.setAccessers(map, json);
	}

	@SuppressWarnings("unchecked")
	private void setFilesInfo(HashMap map, JSONObject json) {
		JSONArray files = json.getJSONArray("step3");

		List fileList = new ArrayList();
		if (files.size() > 0) {
			int count = files.size();
			for (int i = 0; i < count; i++) {
				JSONObject obj = files.getJSONObject(i);
				String frmid = obj.getString("frmid");
				String fileid = obj.getString("id");
				String numtemp = obj.getString("numtemp");
				String fileId = obj.getString("fileid");
				String isOver = obj.getString("isOver");
				String isSuccess = obj.getString("isSuccess");

				// An entry is kept only when id is non-blank and not "-1", and both isOver and
				// isSuccess are exactly "true". For example, id "15" with isSuccess "false" is
				// skipped.
				if (fileid == null || fileid.trim().length() == 0
						|| !"true".equals(isOver) || !"true".equals(isSuccess)
						|| "-1".equals(fileid))
					continue;
				PageFileInfoVO info = new PageFileInfoVO();
				// The id key becomes the stored file ID, and frmid becomes the field name.
				info.setFileid(fileid);
				info.setIsOver(isOver);
				info.setIsSuccess(isSuccess);
				info.setFieldName(frmid);
				fileList.add(info);
			}
		}
		// The list is put even when it is empty, so the service always finds fileList.
		map.put("fileList", fileList);
	}

	@SuppressWarnings("unchecked")
	private void setAccessers(HashMap map, JSONObject json) {
		// step4 is passed through as the raw JSON object.
		map.put("accessObj", json.getJSONObject("step4"));
	}

	@SuppressWarnings("unchecked")
	private void setCstFields(HashMap map, JSONObject json) {

		JSONObject cstField = json.getJSONObject("step2");

		WorkItemFormVO workItemFormVO = new WorkItemFormVO();

		workItemFormVO.setEntityID(Integer.parseInt("41"));

		// Unlike updateDocumentCusField, duplicate fieldIDs are not merged here. Each entry
		// becomes its own field, with systype and fieldType read as ints.
		JSONArray fields = json.getJSONObject("step2").getJSONArray("fieldList");

		for (int i = 0; i < fields.size(); i++) {

			WorkItemFieldVO workItemFieldVO = new WorkItemFieldVO();
			workItemFieldVO.setName(fields.getJSONObject(i).getString("fieldID"));
			workItemFieldVO.setValue(fields.getJSONObject(i).getString(
					"fieldValue"));
			workItemFieldVO.setSystype(fields.getJSONObject(i).getInt("systype"));
			workItemFieldVO.setDataType(fields.getJSONObject(i).getInt("fieldType"));
			workItemFormVO.addField(workItemFieldVO);
		}

		map.put("cstField", workItemFormVO);
	}

	@SuppressWarnings("unchecked")
	private void setRelationData(HashMap map, JSONObject json) {
		JSONObject obj = json.getJSONObject("step1");
		map.put("fromType", obj.getString("fromType"));
		map.put("mainEntityID", obj.getString("mainEntityID"));
		map.put("mainEntityInstanseID", obj.getString("mainEntityInstanseID"));
		map.put("relationID", obj.getString("relationID"));
	}

	@SuppressWarnings("unchecked")
	private void setDocumentBaseInfo(HashMap map, JSONObject json,
			UserInfo userInfo) {

		// containerid, containertype, doctype, docstat and folderid are read as ints; docversion,
		// docdesc and docpath are read as strings.
		JSONObject obj = json.getJSONObject("step1");
		Document doc = new Document();
		doc.setContainid(obj.getInt("containerid"));
		doc.setContaintype(obj.getInt("containertype"));
		doc.setObjtype(obj.getInt("doctype"));
		doc.setObjstat(obj.getInt("docstat"));
		doc.setDocVersion(obj.getString("docversion"));
		doc.setFolderid(obj.getInt("folderid"));
		doc.setDescription(obj.getString("docdesc"));
		doc.setDocPath(obj.getString("docpath"));

		// The session user becomes creator, last modifier and owner, so its ID must be numeric.
		int userId = Integer.valueOf(userInfo.getUserID());
		doc.setCreator(userId);
		doc.setModifyperson(userId);
		doc.setOwner(userId);

		map.put("doc", doc);
		map.put("userId", userInfo.getUserID());
		map.put("userName", userInfo.getUserName());
	}

	/**
	 * Builds a DocStore from the storeid, ownerid, storename and description parameters. A storeid
	 * of 0 is the only case where the creator is set, while the last updater is always the current
	 * user.
	 */
	private DocStore getDocStore(HttpServletRequest request, String userId) {
		// Both IDs must be numeric; a missing parameter makes Integer.valueOf throw.
		int storeId = Integer.valueOf(request.getParameter("storeid"))
				.intValue();
		int userID = Integer.valueOf(userId).intValue();
		int ownerId = Integer.valueOf(request.getParameter("ownerid"))
				.intValue();

		String name = request.getParameter("storename");
		String description = request.getParameter("description");
		description = description == null ? "" : description;

		DocStore store = new DocStore();
		if (storeId == 0) {
			store.setCreator(userID);
		}
		store.setName(name);
		store.setId(storeId);
		store.setOwner(ownerId);
		store.setLastUpdater(userID);
		store.setDescription(description);
		return store;
	}

	@SuppressWarnings("unchecked")
	private JSONObject convertStores2JSON(List storeList) {
		JSONArray arr = new JSONArray();
		// One formatter serves every store in the list. The result has the same {"root": [...]}
		// shape as the container replies.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		for (int i = 0; i < storeList.size(); i++) {
			arr.add(this.convertDS2Json((DocStore) storeList.get(i), df));
		}

		JSONObject obj = new JSONObject();
		obj.put("root", arr);
		return obj;

	}

	@SuppressWarnings("unchecked")
	private JSONObject convertDS2Json(DocStore store, DateFormat df) {
		JSONObject obj = new JSONObject();

		obj.put("id", store.getId());
		obj.put("name", store.getName());
		obj.put("creator", store.getCreator());
		obj.put("creatorname", store.getCreatorName());
		obj.put("owner", store.getOwner());
		obj.put("ownername", store.getOwnerName());
		obj.put("lastupdater", store.getLastUpdater());
		obj.put("lastupdatername", store.getLastUpdaterName());
		obj.put("accesslevel", store.getAccessLevel());
		// Dates are formatted as year-month-day hours:minutes:seconds. They are left out of the
		// object when null rather than written as empty.
		if (store.getCreateDate() != null) {
			obj.put("createdate", df.format(store.getCreateDate()));
		}
		if (store.getLastUpdate() != null) {
			obj.put("lastupdate", df.format(store.getLastUpdate()));
		}
		obj.put("description", store.getDescription());
		obj.put("delflag", store.getDelflag());
		return obj;
	}

	private List getCAs(HttpServletRequest request)
			throws UnsupportedEncodingException {
		// pcas is a URL-encoded JSON array whose cid, userid, usertype and roleid arrive as
		// strings. For example, {"cid":"7","userid":"12","usertype":"1","roleid":"3"} yields a
		// ContainerAccesser with those four ints.
		JSONArray arr = JSONArray.fromObject(URLDecoder.decode(request
				.getParameter("pcas"), "utf-8"));

		List list = new ArrayList();

		for (int i = 0; i < arr.size(); i++) {
			ContainerAccesser doc = new ContainerAccesser();
			JSONObject obj = arr.getJSONObject(i);
			doc.setContainerId(Integer.parseInt(obj.getString("cid")));

			doc.setUserId(Integer.parseInt(obj.getString("userid")));
			doc.setUserType(Integer.parseInt(obj.getString("usertype")));
			doc.setRoleId(Integer.parseInt(obj.getString("roleid")));

			list.add(doc);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private JSONObject convertCA2JSON(List as) {
		// Wraps each converted accessor in the same root array shape used for stores and
		// containers.
		JSONArray arr = new JSONArray();

		for (int i = 0; i < as.size(); i++) {
			arr.add(this.convertCA2Json((ContainerAccesser) as.get(i)));
		}
		JSONObject obj = new JSONObject();
		obj.put("root", arr);
		return obj;
	}

	@SuppressWarnings("unchecked")
	private JSONObject convertCA2Json(ContainerAccesser acc) {
		// Writes the display names and code alongside the numeric IDs that getCAs reads.
		JSONObject obj = new JSONObject();
		obj.put("cid", acc.getContainerId());
		obj.put("username", acc.getUserName());
		obj.put("roleid", acc.getRoleId());
		obj.put("usertype", acc.getUserType());
		obj.put("userid", acc.getUserId());
		obj.put("code", acc.getCode());
		obj.put("dptname", acc.getDptName());
		obj.put("rolename", acc.getRoleName());

		return obj;
	}

	private boolean isError(CommandResponse res, HttpServletRequest request) {
		boolean flag = false;
		// Each check is guarded by !flag, so the first failure sets the message and a null res
		// never reaches the getter calls below.
		if (!flag && res == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			flag = true;
		}
		if (!flag && res.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
			flag = true;
		}
		if (!flag && res.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
			flag = true;
		}
		return flag;
	}

	/**
	 * Closes the writer after one write, and every caller returns null right after instead of
	 * forwarding.
	 */
	private void Write2Page(String msg, HttpServletResponse response)
			throws IOException {
		PrintWriter out = response.getWriter();
		out.write(msg);
		out.close();
	}

	private void setCharSet(HttpServletRequest request) {

		// An encoding failure is only printed, and the request continues with whatever encoding
		// the container already uses.
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
}
