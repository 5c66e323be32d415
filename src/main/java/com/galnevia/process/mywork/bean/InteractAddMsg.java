/*
 * Composes an interaction message and stores it. The constructor fixes the message type, and the
 * setters record the sender, the placeholder substitutions and a related object. sendMsg then
 * loads the text template for that type, replaces each placeholder key with its value, records the
 * key=value pairs, and inserts the message through InteractMsgDao. Any setter that is not called
 * before sendMsg leaves its field at 0.
 */
package com.galnevia.process.mywork.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.dao.InteractMsgDao;
import com.galnevia.process.mywork.vo.MsgInteractVO;
import com.galnevia.process.mywork.vo.MsgRelateObjVO;

import java.util.HashMap;
import java.util.Iterator;

public class InteractAddMsg {

	private int msgtype;
	private int sender;

	/**
	 * Keys are literal substrings of the template. A repeated key overwrites the earlier value,
	 * and the HashMap gives no fixed order for the substitutions.
	 */
	private HashMap<String, String> autotext = new HashMap<String, String>();

	private int objectID;
	private long objecttype;

	public InteractAddMsg(int msgtype) {
		this.msgtype = msgtype;
	}

	public void setSender(int sender) {
		this.sender = sender;
	}

	public void addAutotext(String key, String value) {
		autotext.put(key, value);
	}

	public void setObjectID(int objid, long objtype) {
		this.objectID = objid;
		this.objecttype = objtype;
	}

	public long sendMsg(DBManager df) throws Exception {
		MsgInteractVO vo = new MsgInteractVO();
		vo.setSender(sender);
		vo.setMsgtype(msgtype);
		// The template is looked up by the int message type held since construction.
		String msgcontent = df.executeQueryString("select texttemplate from msg_typelist where msgtype=" + msgtype);
		Iterator it = autotext.keySet().iterator();
		int i = 0;
		StringBuffer autocontent = new StringBuffer("");
		// 拼接 key=value;... 并替换模板中的占位内容
		while (it.hasNext()) {
			String key = (String) it.next();

			autocontent.append(key).append("=").append(autotext.get(key));
			// String.replace swaps every literal occurrence, not a regex. If a value contains
			// another key, the result depends on the iteration order.
			msgcontent = msgcontent.replace(key, autotext.get(key));
			// The separator goes only between entries, so two entries give "a=1;b=2" with no
			// trailing ";".
			if (i != autotext.size() - 1) {
				autocontent.append(";");
			}
			i++;
		}

		vo.setAutotext(autocontent.toString());
		vo.setMsgcontent(msgcontent);

		MsgRelateObjVO msgobj = new MsgRelateObjVO();
		msgobj.setObjectID(objectID);
		msgobj.setObjecttype(objecttype);
		InteractMsgDao dao = new InteractMsgDao(df);
		// The caller gets the long that insertMsg returns for the message and its related object.
		return dao.insertMsg(vo, msgobj);
	}
}
