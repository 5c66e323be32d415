/*
 * Serves document summary commands: service reads the action name from the request, routes the
 * request data map to the matching handler, and each handler pulls its fields, calls a document or
 * message DAO with the inherited dbm connection, and stores a small result map on the response.
 * Any exception a handler throws is caught in service and turned into an error response instead of
 * propagating. An action name that matches no branch returns an empty response without an error.
 */
package com.galnevia.process.document.summary;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.dao.DocAccessDAO;
import com.galnevia.process.document.dao.DocumentSummaryDAO;
import com.galnevia.process.mywork.dao.InteractMsgDao;
import com.galnevia.process.mywork.dao.TaskTrackDao;
import com.galnevia.process.mywork.vo.MsgInteractVO;
import com.galnevia.process.mywork.vo.MsgRelateObjVO;
import com.galnevia.process.wbs.projectSummary.ProjectSummaryServiceNew;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DocumentSummaryService extends AbstractService {

	/**
	 * The logger is created under ProjectSummaryServiceNew's class name, so messages from here are
	 * filed under that name.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ProjectSummaryServiceNew.class.getName());
	
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse res = new CommandResponse();
		String actionName = req.getActionName();
		// This call sits outside the try block, so anything it throws reaches the caller directly
		// rather than becoming an error response.
		req.getUserInfo().getUserID();
		HashMap resMap = new HashMap();
		HashMap reqMap = req.getData();
		
		try {
			Object obj = null;
			// Action names are compared exactly and case-sensitively; a missing field in any
			// handler raises a NullPointerException from toString, which the catch below reports.
			if (actionName.equals("addInterActMsg")) { // 增加互动信息
				addInterActMsg(reqMap, res);
			} else if (actionName.equals("getDocBaseInfo")) { // 获取文档基础信息(文档id)
				getDocBaseInfo(reqMap,res);
			}
			else if (actionName.equals("getDocInfo")) { // 获取文档相关信息（文档id）
				getDocInfo(reqMap,res);
			}
			else if (actionName.equals("getDocBaseInfos")) { //获取多个文档基础信息(文档集合)，id：'',name:'',create_data:'',access:Obj
				getDocBaseInfos(reqMap,res);
			}else if (actionName.equals("addInterActMsgByType")) { // 增加互动信息(分类型)
				addInterActMsgByType(reqMap, res);
			}else if (actionName.equals("updateDoc")) { // 编辑文档
				updateDoc(reqMap, res);
			}else if (actionName.equals("authDoc")) { // 给人添加文档权限
				authDoc(reqMap, res);
			}else if (actionName.equals("moveDoc")) { // 移动文档
				moveDoc(reqMap, res);
			}else if (actionName.equals("loadDocNextStas")) { // 获取文档下一步状态
				loadDocNextStas(reqMap, res);
			}else if (actionName.equals("changeDocNextStas")) { // 移动锁定文档到指定状态
				changeDocNextStas(reqMap, res);
			}else if (actionName.equals("getConcernAndCollect")) { // 获取发现的关注列表和收藏列表
				getConcernAndCollect(reqMap, res);
			}else if (actionName.equals("collectDocs")) { // 收藏/取消收藏文档
				collectDocs(reqMap, res);
			}else if (actionName.equals("loadDocConcern")) { // 获取文档通知设置
				loadDocConcern(reqMap, res);
			}else if (actionName.equals("concernDocs")) { // 通知/取消通知文档
				concernDocs(reqMap, res);
			}
				
		} catch (Exception ex) {
			log.info(ex.getMessage());
			// The exception object itself, not its text, goes into the data map under errorMsg;
			// the message is used as both error code and return message.
			resMap.put("errorMsg", ex);

			res.setData(resMap);
			res.setIsException(true);
			res.setErrorCode(ex.getMessage());
			res.setRetMsg(ex.getMessage());
		}
		return res;
	}
	
	

	/**
	 * The whole request map is passed to the DAO, which picks out the fields itself; done is set
	 * only when it returns without throwing.
	 */
	private void updateDoc(HashMap req, CommandResponse res) throws Exception{
		DocumentSummaryDAO dao = new DocumentSummaryDAO();
		dao.updateDoc(dbm, req);
		HashMap rtnMap = new HashMap();
		rtnMap.put("done", true);
		res.setData(rtnMap);
	}
	
	private void moveDoc(HashMap req, CommandResponse res) throws Exception{
		String files = req.get("docIds").toString();
		String containertype = req.get("containerType").toString();
		String containerid = req.get("containerId").toString();
		String folder = req.get("folderId").toString();
		String path = req.get("userId").toString();
		String filesnew = files.trim();
		// A blank docIds value skips the move and leaves the response without data.
		if (filesnew.length() > 0) {
			DocumentSummaryDAO dao = new DocumentSummaryDAO();
			dao.moveDocs(this.dbm, filesnew, containertype, containerid, folder,path);
			HashMap resMap = new HashMap();
			resMap.put("done", true);
			res.setData(resMap);
		}
	}
	private void loadDocNextStas(HashMap req, CommandResponse res) throws Exception{
		String files = req.get("docIds").toString();
		String path = req.get("userId").toString();
		//获取文档锁定和分发状态下一步流程
		String filesnew = files.trim();
		// Nothing is returned for a blank id list; otherwise the DAO's JSON goes under docs.
		if (filesnew.length() > 0) {
			DocumentSummaryDAO dao = new DocumentSummaryDAO();
			JSONObject docsInfo = dao.getDocsNextStats(this.dbm, filesnew);
			HashMap resMap = new HashMap();
			resMap.put("docs", docsInfo);
			res.setData(resMap);
		}
	}
	private void changeDocNextStas(HashMap req, CommandResponse res) throws Exception{
		String files = req.get("docIds").toString();
		String stats = req.get("stats").toString();
		String path = req.get("userId").toString();
		String userName = req.get("userName").toString();
		// Both name lists must arrive as JSONArray objects; any other type fails the cast and
		// becomes an error response.
		JSONArray statNames = (JSONArray) req.get("statNames");
		JSONArray preStatNames = (JSONArray) req.get("preStatNames");
		//移动锁定文档到指定锁定或发布节点（stats）
		String filesnew = files.trim();
		if (filesnew.length() > 0) {
			DocumentSummaryDAO dao = new DocumentSummaryDAO();
			stats = stats.trim();
			dao.changeDocNextStas(this.dbm, filesnew, stats, path, userName,statNames,preStatNames);
			// After the state change the response carries an empty docs object, so callers learn
			// only that no exception occurred.
			JSONObject docs = new JSONObject();
			HashMap resMap = new HashMap();
			resMap.put("docs", docs);
			res.setData(resMap);
		}
	}
	private void getConcernAndCollect(HashMap req, CommandResponse res) throws Exception{
		//发现-获取关注和被关注的会员列表
		String docId = req.get("docId").toString();
		String userId = req.get("userId").toString();
		DocumentSummaryDAO dao = new DocumentSummaryDAO();
		JSONObject result = dao.getConcernAndCollect(this.dbm, docId, userId);
		HashMap resMap = new HashMap();
		resMap.put("res", result);
		res.setData(resMap);
	}
	private void collectDocs(HashMap req, CommandResponse res) throws Exception{
		//收藏/取消收藏操作
		String files = req.get("docIds").toString();
		String oper = req.get("oper").toString();
		String userId = req.get("userId").toString();
		String filesnew = files.trim();
		if (filesnew.length() > 0) {
			DocumentSummaryDAO dao = new DocumentSummaryDAO();
			// oper is handed to the DAO as given; this method does not check its value.
			dao.collectDocs(this.dbm, files, userId, oper);
			JSONObject result = new JSONObject();
			result.put("done", true);
			HashMap resMap = new HashMap();
			resMap.put("res", result);
			res.setData(resMap);
		}
	}
	private void loadDocConcern(HashMap req, CommandResponse res) throws Exception{
		//判断指定人-指定文档是否通知 - 开启关闭
		String docId = req.get("docId").toString();
		String userId = req.get("userId").toString();
		DocumentSummaryDAO dao = new DocumentSummaryDAO();
		JSONObject result = dao.loadDocConcern(this.dbm, docId, userId);
		HashMap resMap = new HashMap();
		resMap.put("res", result);
		res.setData(resMap);
	}
	private void concernDocs(HashMap req, CommandResponse res) throws Exception{
		//通知-取消通知操作操作
		String files = req.get("docIds").toString();
		String userId = req.get("userId").toString();
		String oper = req.get("oper").toString();
		String sys = req.get("sys").toString();
		String mail = req.get("mail").toString();
		// Unlike collectDocs there is no empty-list check, so the DAO is called even when docIds
		// is blank; sys and mail are passed as strings.
		DocumentSummaryDAO dao = new DocumentSummaryDAO();
		dao.concernDocs(this.dbm, files, userId, oper,sys,mail);
		JSONObject result = new JSONObject();
		result.put("done", true);
		HashMap resMap = new HashMap();
		resMap.put("res", result);
		res.setData(resMap);
	}
	
	private void authDoc(HashMap req, CommandResponse res) throws Exception{
		/**
		 * 给文档添加权限（人）
		 * */
		String files = req.get("docIds").toString();
		String path = req.get("userId").toString();
		String filesnew = files.trim();
		JSONArray access = (JSONArray) req.get("users");
		// Both a non-blank id list and at least one user are required, otherwise nothing is saved
		// and no data is set; a missing users entry fails on access.size().
		if (filesnew.length() > 0 && access.size()>0) {
			DocAccessDAO dao = new DocAccessDAO();
			dao.addAccessers(this.dbm, access, filesnew, path);
			HashMap resMap = new HashMap();
			resMap.put("done", true);
			res.setData(resMap);
		}
		
	}
	
	/**
	 * 1.获取文档的基本信息（文档id）
	 * @param req
	 * @param res
	 * @throws Exception 
	 */
	private void getDocBaseInfo(HashMap req, CommandResponse res) throws Exception{
		String docId = req.get("docId").toString();
		String userId = req.get("userId").toString();
		DocumentSummaryDAO dao = new DocumentSummaryDAO();
		// The result goes under doc; getDocInfo below uses the same key, adding the page name to
		// the lookup.
		JSONObject docObj = dao.getDocBaseInfo(this.dbm, docId, userId);
		HashMap resMap = new HashMap();
		resMap.put("doc", docObj);
		res.setData(resMap);
	}
	
	/**
	 * 2.获取文档的详细信息（文档id）
	 * @param req
	 * @param res
	 * @throws Exception 
	 */
	private void getDocInfo(HashMap req, CommandResponse res) throws Exception{
		String docId = req.get("docId").toString();
		String userId = req.get("userId").toString();
		String pageName = req.get("pageName").toString();
		DocumentSummaryDAO dao = new DocumentSummaryDAO();
		JSONObject docInfo = dao.getDocInfo(this.dbm, docId, userId, pageName);
		HashMap resMap = new HashMap();
		resMap.put("doc", docInfo);
		res.setData(resMap);
	}
	
	
	/**
	 * 3.批量获取文档的基础信息
	 * @param req
	 * @param res
	 * @throws Exception 
	 */
	private void getDocBaseInfos(HashMap req, CommandResponse res) throws Exception{
		String idsStr = req.get("docIds").toString();
		String userId = req.get("userId").toString();
		DocumentSummaryDAO dao = new DocumentSummaryDAO();
		// Splitting on commas keeps empty pieces in the middle: "5,,7" gives three ids, and an
		// empty string gives one empty id, each looked up in turn.
		String[] ids = idsStr.split(",");
		JSONArray array = new JSONArray();
		for(int i=0;i<ids.length;i++)
		{
			JSONObject docBaseInfo = dao.getDocBaseInfo(this.dbm, ids[i], userId);
			// Each document costs two DAO calls, base info then access, so the query count grows
			// with the number of ids; the access object is merged into the base info under access.
			JSONObject docAccess = dao.getDocAccess(userId, ids[i],this.dbm,"");
			docBaseInfo.put("access", docAccess);
			array.add(docBaseInfo);
		}
		HashMap resMap = new HashMap();
		resMap.put("docs", array);
		res.setData(resMap);
		
	}
	private void addInterActMsg(HashMap req, CommandResponse res)
	throws Exception {
		String docId = req.get("docId").toString();
		String entityId = req.get("entityId").toString();
		String msgstr = req.get("msg").toString();
		String userId = req.get("userId").toString();
		// 获取所有类型
		TaskTrackDao trackdao = new TaskTrackDao(dbm);
		Hashtable msgTypeTable = trackdao.getMsgType();
		StringBuffer buffer = new StringBuffer("");
		// The empty check is what matters: an empty message leaves the content empty and skips the
		// period check, which would otherwise fail on substring.
		if (msgstr != null && !"".equals(msgstr)) {
			// Template type 1 from the message-type table has #{p} replaced by the text and is
			// prefixed with 说; a missing type 1 entry throws.
			buffer.append("说" + msgTypeTable.get("1").toString().replace(
			"#{p}", msgstr));
			// The check looks at the raw message, not the built text: "ok" gets 。 appended, while
			// "ok." or "好。" does not.
			String lastChar = msgstr.substring(msgstr.length() - 1);
			if (!lastChar.equals(".") && !lastChar.equals("。")) {
				buffer.append("。");
			}
		}
		long id = 0;
		// 互动信息对象
		MsgInteractVO interactVO = new MsgInteractVO();
		// Type 1 matches the template used above.
		interactVO.setMsgtype(1);
		interactVO.setMsgcontent(buffer.toString());
		interactVO.setSender(Integer.parseInt(userId));
		// 对象关系对象
		MsgRelateObjVO relateobj = new MsgRelateObjVO();
		// Both ids are parsed as integers, so non-numeric values throw NumberFormatException; the
		// entity id becomes the object id and the docId value the object type.
		relateobj.setObjectID(Integer.parseInt(entityId));
		relateobj.setObjecttype(Integer.parseInt(docId));
		// 调用DAO的方法
		id = new InteractMsgDao(dbm).insertMsg(interactVO, relateobj);
		//附件信息
		List fileList = (List) req.get("fileList");
		if (fileList.size() > 0) {
			FileUploadDAO fileuploaddao = new FileUploadDAO(dbm,"2");
			fileuploaddao.saveFileRelMsg(fileList, id + "");
		}
		HashMap resMap = new HashMap();
		resMap.put("msgid", id);
		res.setData(resMap);
	}
	
	/**
	 * 增加分类型的互动信息
	 * @param reqMap
	 * @param response
	 * @throws Exception 
	 */
	public void addInterActMsgByType(HashMap reqMap, CommandResponse response) throws Exception
    {
		DocumentSummaryDAO dao = new DocumentSummaryDAO();
		JSONObject obj = (JSONObject) reqMap.get("msgObj");
		HashMap resMap = new HashMap();
		// The JSON message object goes to the DAO unchanged and its returned id is sent back as
		// msgid.
		resMap.put("msgid", dao.addAllMsg(this.dbm, obj));
		response.setData(resMap);
    }
}
