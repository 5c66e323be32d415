/*
 * Handles comment messages attached to an object: posting a top-level comment, replying to one,
 * listing them, and deleting one along with its direct replies. service dispatches on the action
 * name to one private handler per action and returns that handler's response. Unknown actions
 * return an empty response, and any exception becomes an exception response carrying the exception
 * and its message. Posting and replying both save the message first and then link the uploaded
 * files to the new message id.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.process.mywork.bean.InteractAddMsg;
import com.galnevia.process.mywork.dao.InteractMsgDao;
import com.galnevia.process.mywork.vo.MsgInteractVO;
import com.galnevia.process.mywork.vo.MsgRelateObjVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class InteractMsgService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			InteractMsgService.class.getName());

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galnevia.business.service.AbstractService#service(com.galnevia.command.Command)
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = ((CommandRequest) command);
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();

		String userID = request.getUserInfo().getUserID();
		HashMap errorData = new HashMap();

		// 得到所有请求数据
		HashMap<Object, Object> data = request.getData();

		try {
			if ("addSummaryMsg".equals(actionName)) { // 发表评论
				// Each handler fills and returns the same response object that was passed to it.
				return addSummaryMsg(data, response, userID);
			} else if ("getMsgList".equals(actionName)) { // 获取评论信息
				return getMsgList(data, response);
			} else if ("delMsg".equals(actionName)) { // 删除评论
				return delMsg(data, response, userID);
			} else if ("addReplyMsg".equals(actionName)) { // 回复评论
				return addReplyMsg(data, response,userID);
			}

			return response;
		} catch (Exception e) {
			e.printStackTrace();
			errorData.put("errorMsg", e);
			response.setData(errorData);
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());
			return response;
		}
	}

	private CommandResponse addSummaryMsg(HashMap data,
			CommandResponse response, String userID) throws Exception {
		int objectID = Integer.parseInt(data.get("objectID").toString());
		long objectType = Long.parseLong(data.get("objectType").toString());
		String msgcontent = (String) data.get("msgcontent");
		List fileList = (List)data.get("fileList");

		InteractAddMsg msg = new InteractAddMsg(9);
		// The message is tied to the object id and type and the sender, and the "#{p}" placeholder
		// text is filled with msgcontent; sendMsg then stores it and returns the new msgid.
		msg.setObjectID(objectID, objectType);
		msg.setSender(Integer.parseInt(userID));
		msg.addAutotext("#{p}",msgcontent);
		// 发送消息后保存附件关联
		
		
		long msgid = msg.sendMsg(dbm);
		// File links are saved after sending because they need the msgid that sendMsg returns.
		new FileUploadDAO(dbm,"2").saveFileRelMsg(fileList,msgid+"");
		
		
		
		HashMap retData = new HashMap();
		retData.put("msgid", msgid);
		response.setData(retData);
		return response;
	}

	/**
	 * Replies go straight through InteractMsgDao with a parent msgid and a msgtype taken from the
	 * request, unlike addSummaryMsg.
	 */
	private CommandResponse addReplyMsg(HashMap data, CommandResponse response,String userID) throws Exception {
		String objectID = (String) data.get("objectID");
		String objectType = (String) data.get("objectType");
		int parentMsgId = Integer.parseInt(data.get("msgid").toString());
		int msgtype = Integer.parseInt(data.get("msgtype").toString());
		String msgcontent = (String) data.get("msgcontent");		
		List fileList = (List)data.get("fileList");
		
		
		MsgInteractVO vo = new MsgInteractVO();
		vo.setMsgtype(msgtype);
		vo.setMsgcontent(msgcontent);
		vo.setSender(Integer.parseInt(userID));
		vo.setParentmsgid(parentMsgId);


		MsgRelateObjVO objVo = new MsgRelateObjVO();
		// objectID and objectType must be numeric strings, or parsing throws and the request is
		// reported as an exception.
		objVo.setObjectID(Integer.parseInt(objectID));
		objVo.setObjecttype(Long.parseLong(objectType));

		InteractMsgDao dao = new InteractMsgDao(dbm);
		long msgid =  dao.insertMsg(vo, objVo);

		//增加文件数据
		new FileUploadDAO(dbm,"2").saveFileRelMsg(fileList,msgid+"");
		
		HashMap retData = new HashMap();
		retData.put("msgid", msgid);
		response.setData(retData);
		return response;
	}

	private CommandResponse delMsg(HashMap data, CommandResponse response,String userID )
			throws Exception {
		String msgid = (String) data.get("msgid");
		String objectID = (String) data.get("objectID");
		String objectType = (String) data.get("objectType");
		// msgid直接拼入SQL，只接受数字
		if (msgid == null || !msgid.matches("\\d+")) {
			return response;
		}
		// 只允许发送者删除自己的评论
		String sender = dbm.executeQueryString("select sender from msg_interact where msgid=?", msgid);
		// The stored sender is trimmed before comparing with the session userID; for example, "
		// 15" matches "15". A missing message or a different sender returns the response with no
		// data and no error flag.
		if (sender == null || !sender.trim().equals(userID)) {
			return response;
		}
		InteractMsgDao dao = new InteractMsgDao(dbm);
		
		// Contents are collected before the delete because the rows are read from the table. The
		// first entry is the message itself, followed by each direct reply, and a null content
		// becomes "".
		List contentsList = new ArrayList();
		//查询要删除的信息的内容
		String sql = "select msgcontent from msg_interact where msgid="+msgid;
		String content = dbm.executeQueryString(sql);
		contentsList.add((content == null ? "" : content));
		
		//查询要删除信息的子信息的ID
		sql = "select msgid from msg_interact where parentmsgid="+msgid;
		// Only direct replies, whose parentmsgid equals msgid, are collected; replies to those
		// replies are not.
		Vector vPid = dbm.executeQueryVector1(sql);
		//根据信息的ID，让后根据其ID查询对应信息的文本
		for (int i = 0; i < vPid.size(); i++) {
			sql = "select msgcontent from msg_interact where msgid=" + vPid.get(i);
			String remarkContent = dbm.executeQueryString(sql);
			contentsList.add((remarkContent == null ? "" : remarkContent));
		}
		
		dao.delMsg(msgid);
		if("41".equals(objectID)){//文档餐单中有关评论的操作
			for (int i = 0; i < contentsList.size(); i++) {
				String comment = contentsList.get(i).toString();
				// One delete-comment record is written per collected content, using the session
				// user and objectType, which must be numeric here.
				new DocumentOperationRecord(DocumentOperationRecord.TYPE_DELETE_COMMENT, dbm, Integer.parseInt(userID), Integer.parseInt(objectType)).deleteComment(comment);
			}
		}
		return response;
	}

	private CommandResponse getMsgList(HashMap data, CommandResponse response)
			throws Exception {
		String objectID = (String) data.get("objectID");
		String objectType = (String) data.get("objectType"); 
		List list = null;
		
	   InteractMsgDao dao = new InteractMsgDao(dbm);
	   // The list from the DAO is returned under msgList.
	   list = dao.getMsgList(objectID, objectType);
	   
	   HashMap retData = new HashMap();
	   retData.put("msgList", list);
	   response.setData(retData);
		
		return response;
	}
	
}
