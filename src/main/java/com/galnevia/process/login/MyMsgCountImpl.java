/*
 * Counts a user's unread messages from two sources: board messages reached through subscriptions,
 * and notices linked to users. Failures are logged and give 0.
 */
package com.galnevia.process.login;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;

/**
 * 我的消息总数
 *
 *
 */
public class MyMsgCountImpl implements IWorkItem {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public int initWorkItemCount(DBManager dbm, int userID) {
		try {
			//过滤OA未发布的记录
			return dbm.executeQueryInt("select count(msgID) from (" +
									"select 2 as msgtype, mb.msgID, publishDate, title, mb.publiccontent, NVL((select userName from org_userInfo where userID = publishPersonID), '') as userName, " +
									"ms.readFlag, objtype, objid, ms.subscribePerson from comm_msgSubscribe ms, comm_msgBoard mb where ms.readFlag != 3 " +
									"and ms.msgID = mb.msgID and msgfrom = 1 " +
									"union select 1 as msgtype, id as msgid, pubDate as publishDate, topic as title, content as publiccontent, pubUserName as userName, " +
									"readFlag, -1 as objtype,  "+ 
									"-1 as objid, userid as subscribePerson from msg_notice, "+
									"msg_notice_user where state = 1 and id = noticeid) " +
							"where subscribePerson ="+userID+" and readFlag=0");
			
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return 0;
	}
	
	 
}
