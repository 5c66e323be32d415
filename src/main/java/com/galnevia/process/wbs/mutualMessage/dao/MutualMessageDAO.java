/*
 * Stores and reads message-board entries and the per-recipient subscription rows linked to them,
 * building SQL by string concatenation and running it through the DBManager each public method
 * receives. saveMsg takes a new ID, queues the board insert and an optional subscription insert,
 * runs them as one batch, then mails the recipient a notice that carries the project name and
 * code. Query results come back as Hashtables keyed by upper-case column names and are copied
 * field by field into MsgBoardVO objects. The six-argument searchMsgInfo finds the neighbour of a
 * given message in the user's list, loads it through the one-message searchMsgInfo and marks it
 * read. setNewDisplayFlag combines the user's access level with the project's lock level for one
 * function.
 */
package com.galnevia.process.wbs.mutualMessage.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.business.utils.mail.MailInfo;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.wbs.mutualMessage.vo.MsgBoardVO;
import com.galnevia.process.wbs.mutualMessage.vo.MsgSubscribeVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds no connection of its own; the only instance state is the statement batch below, so one
 * instance should build one batch at a time.
 */
public class MutualMessageDAO {
	/**
	 * Static so that the static getPjFlag can log through it as well as the instance methods.
	 */
	private static ILogger log = LoggerManager.getInstance().create(MutualMessageDAO.class.getName()); // 定义日志对象
	/**
	 * Statement batch filled by inserMsgBoard, inserMsgSubscirbe, deleteMsg and deleteSubscibe and
	 * handed to dbManager.executeBatch. Each of saveMsg, deleteMsg and deleteSubscibe clears it on
	 * entry so statements from an earlier call are not run a second time.
	 */
	private List sqlList = new ArrayList();
	/*
	 * 保存触点
	 */
	public void saveMsg(DBManager dbManager,MsgBoardVO msgBoardVO,MsgSubscribeVO msgSubscribeVO)throws Exception{
		sqlList.clear();
		try{
			
			UIDGenerator uidg = new UIDGenerator(); // 获取id生成器
			// The new ID is narrowed to int below for both VOs, so only its low 32 bits are
			// stored.
			long id = uidg.getNewID(dbManager, "msgID"); // 获取id值
			msgBoardVO.setMsgID((int)id);
			
			// Only queues the INSERT text in sqlList; nothing reaches the database until
			// executeBatch below.
			this.inserMsgBoard(msgBoardVO);
			
			// Gives the subscription row the same ID, which links it to the board row queued just
			// before.
			msgSubscribeVO.setMsgID((int)id);//保存触点消息拟传人表
			
			// Queues nothing when subscribePerson is 0, and the batch then holds only the board
			// insert.
			inserMsgSubscirbe(msgSubscribeVO);
            // Runs the queued inserts together; if this throws, no mail is built and the outer
            // catch takes over.
            dbManager.executeBatch(sqlList);
            String hrefUrl = "";
            try{
            	// A missing or unreadable system.url is only logged, so the mail is still sent
            	// with an empty link.
            	hrefUrl = Environment.getInstance().getParameter("system.url").getValue();
            	// The URL becomes both target and text of one anchor, e.g. a value X gives <a
            	// href="X">X</a>.
            	hrefUrl = "<a href=\""+hrefUrl+"\">"+hrefUrl+"</a>";
                
            }catch(Exception e){
            	log.error("获取system.url错误:"+e.getMessage());
            }
            
            MailHandler mm=MailHandler.createMailHandler();
            MailInfo mailInfo=new MailInfo(); //邮件主题
            mailInfo.setTitle("[VISUALPROJECT]"+msgBoardVO.getTitle());
            StringBuffer buffer = new StringBuffer();
            buffer.append("VISUALPROJECT系统通知,请不要回复此消息!<br>\t\n\t\n");
            buffer.append("点击查看详情:   "+hrefUrl+"   <br>\t\n\t\n  ");
            buffer.append("-----------------------------------------------------------<br>\t\n");
            String projectName = "";
            String projectCode = "";
            // Only the first row is used; if the project has no row, name and code stay empty
            // strings in the mail body.
            List projectInfo = dbManager.executeQueryVector3("select projectName,projectCode from pj_baseInfo where projectID = "+msgBoardVO.getProjectID());
            Iterator it2 = projectInfo.iterator();
            if(it2.hasNext()){
            	Hashtable ht = (Hashtable)it2.next();
            	// Rows are keyed by upper-case column names, as in every query read in this class.
            	projectName = ht.get("PROJECTNAME".toUpperCase()).toString();
            	projectCode = ht.get("PROJECTCODE".toUpperCase()).toString();
            }

            buffer.append("项目名称:"+projectName+"<br>\t\n\t\n");
            buffer.append("项目编号:"+projectCode+"<br>\t\n\t\n");
            buffer.append("内容:"+msgBoardVO.getPublicContent()+"<br>\t\n\t\n");
            buffer.append("触发人:"+msgBoardVO.getPublishPersonName());

            mailInfo.setContent(buffer.toString()); //邮件内容
            // The recipient is the subscriber's user ID as text, and the mail is still sent when
            // that ID is 0 and no subscription row was stored.
            mailInfo.setTo(String.valueOf(msgSubscribeVO.getSubscribePerson())); //接收人
            List list=new ArrayList(0);
            list.add(mailInfo);
            // Sends a one-element list; the DBManager is passed along with it.
            mm.sendMail(dbManager, list);
		}catch(Exception e){
			e.printStackTrace();
			log.error("saveMsg()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString());
			// Rethrows with the message only; the original exception type and stack trace survive
			// only in the printed trace and the log line above.
			throw new Exception(e.getMessage());
		}
		
	}
	
	//转义SQL字符串常量中的单引号
	private static String escapeSql(Object value){
		// Doubles each single quote so the value stays inside one quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}
	
	//将ID值转换为SQL数值常量
	private static String sqlNumber(Object value){
		// Trims, parses as long and prints the number again, so " 42 " gives "42" and "007" gives
		// "7"; null or non-numeric input throws NumberFormatException, which stops the caller
		// before its SQL is built.
		return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
	}
	
	//保存触点消息
	private void inserMsgBoard(MsgBoardVO msgBoardVO)throws Exception{
		// The column list and the appended values must stay in the same order. Title and content
		// are quoted through escapeSql; the numeric fields go in as printed; the date goes in as
		// whatever SQL text du.convertDate returns.
		StringBuffer sb = new StringBuffer();
		DateUtil du = new DateUtil();
		try {
			sb.append("INSERT INTO comm_msgboard ")
				.append("(msgid, title, publishpersonid, msgtype, publishdate,")
				.append("publiccontent, relatemsgid, sumreply, projectid,")
				.append("trigertype, relatedid,msgfrom) ")
				.append("VALUES (")
				.append(msgBoardVO.getMsgID()+",")
				.append("'"+escapeSql(msgBoardVO.getTitle())+"',")
				.append(msgBoardVO.getPublishPersonID()+",")
				.append(msgBoardVO.getMsgType()+",")
				.append(du.convertDate(msgBoardVO.getPublishDate())+",")
				.append("'"+escapeSql(msgBoardVO.getPublicContent())+"',")
				.append(msgBoardVO.getRelateMsgID()+",")
				.append(msgBoardVO.getSumReply()+",")
				.append(msgBoardVO.getProjectID()+",")
				.append(msgBoardVO.getTrigerType()+",")
				.append(msgBoardVO.getRelateProblemID())
				.append(",0)"); 
			// Only queues the statement; if building it fails, the catch logs the partial SQL text
			// built so far.
			sqlList.add(sb.toString());			
		} catch (Exception e) {
			e.printStackTrace();
			log.error("inserMsgBoard()"
	                + " [message]:" + e.getMessage()
	                + " [String]:" + e.toString()
	                + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
	}
	
	//保存触点消息拟传人表
	private void inserMsgSubscirbe(MsgSubscribeVO msgSubscribeVO)throws Exception{
		StringBuffer sb = new StringBuffer();
		// A subscriber ID of 0 means no recipient row, so the method returns before queueing
		// anything.
		if(msgSubscribeVO.getSubscribePerson()==0){
			return;
		}
		try {
			sb.append("INSERT INTO comm_msgSubScribe ")
				.append("(msgid, subscribeperson, readflag) ")
				.append("VALUES (")
				.append(msgSubscribeVO.getMsgID()+",")
				.append(msgSubscribeVO.getSubscribePerson()+",")
				.append(msgSubscribeVO.getReadFlag())
				.append(")"); 
			// Runs in the same batch as the board insert queued by saveMsg.
			sqlList.add(sb.toString());			
		} catch (Exception e) {	
			e.printStackTrace();
			log.error("inserMsgSubscirbe()"
	                + " [message]:" + e.getMessage()
	                + " [String]:" + e.toString()
	                + " [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
	}
	
	//批量删除触点
	public void deleteMsg(DBManager dbManager, List msgIDs)throws Exception{
		sqlList.clear();
		try {
			// Queues four statements per ID, e.g. IDs [5, 8] give eight statements in one batch.
			// The first two remove the message and its subscriptions; the last two remove its
			// direct replies (relateMsgID equal to the ID and trigerType 0) together with their
			// subscriptions. Only one level of replies is removed.
			for(int i=0;i<msgIDs.size();i++){
				sqlList.add("delete from comm_msgSubscribe where msgID="+sqlNumber(msgIDs.get(i)));
				sqlList.add("delete from comm_msgboard where msgID="+sqlNumber(msgIDs.get(i)));
				// Must stay before the next statement, which deletes the very board rows this
				// sub-select reads to find the reply IDs.
				sqlList.add("delete from comm_msgSubscribe where msgID in (select msgID from comm_msgboard where relateMsgID = "+sqlNumber(msgIDs.get(i))+" and trigerType=0)");
				sqlList.add("delete from comm_msgboard where msgID in (select msgID from comm_msgboard where relateMsgID = "+sqlNumber(msgIDs.get(i))+" and trigerType=0)");
				
			}
			// All IDs go in one batch, so a bad ID fails in sqlNumber before any statement runs.
			dbManager.executeBatch(sqlList);
		}catch (SQLException e) {
            e.printStackTrace();
            log.error("deleteMsg()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteMsg()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
	}
	
	//获得项目触点消息列表
	public List searchMsgList(DBManager dbManager,String projectID,String publishPersonID)throws Exception{

		// Lists the project's top-level messages (trigerType 0, relateMsgID 0), newest first.
		// Publisher name and reply count come from correlated sub-selects, and the reply count
		// covers direct replies only.
		DateUtil du = new DateUtil();
		StringBuffer sb = new StringBuffer();
		List msgs = new ArrayList();
		sb.append("select msgID,title,publishPersonID,msgType,publishDate,publicContent,relateMsgID,")
		.append("(select userName from org_userInfo u where u.userID=comm_msgboard.publishPersonID ) as publishPersonName,")
		.append("(select count(*) from comm_msgboard mb where mb.relateMsgID=comm_msgboard.msgID and mb.trigerType=0 ) as sumReply,")
		.append("projectID,relatedID ")
		.append("from comm_msgboard ")
		.append("where projectID="+sqlNumber(projectID)+" and trigerType=0 and relateMsgID=0 order by publishDate desc");
		try{
	    	List msgList = dbManager.executeQueryVector3(sb.toString());
	    	Iterator it = msgList.iterator();
	    	while(it.hasNext()){
	    		MsgBoardVO mbVO = new MsgBoardVO();
	    		Hashtable ht = (Hashtable)it.next();
	    		mbVO.setMsgID(Integer.parseInt(ht.get("msgID".toUpperCase()).toString()));
	    		mbVO.setTitle(ht.get("title".toUpperCase()).toString());
	    		mbVO.setPublishPersonID(Integer.parseInt(ht.get("publishPersonID".toUpperCase()).toString()));
    			mbVO.setMsgType(Integer.parseInt(ht.get("msgType".toUpperCase()).toString()));
    			mbVO.setPublishDate(du.convertStringToString(ht.get("publishDate".toUpperCase()).toString()));
    			mbVO.setPublicContent(ht.get("publicContent".toUpperCase()).toString());
    			mbVO.setRelateMsgID(Integer.parseInt(ht.get("relateMsgID".toUpperCase()).toString()));
    			mbVO.setPublishPersonName(ht.get("publishPersonName".toUpperCase()).toString());
    			mbVO.setSumReply(Integer.parseInt(ht.get("sumReply".toUpperCase()).toString()));
    			mbVO.setProjectID(Integer.parseInt(ht.get("projectID".toUpperCase()).toString()));
    			mbVO.setRelateProblemID(Integer.parseInt(ht.get("relatedID".toUpperCase()).toString()));
    			// Parsed again for each row; a publisher equal to the caller gets isDelete true,
    			// e.g. caller "12" and publisher 12 give true.
    			if(Integer.parseInt(publishPersonID)==mbVO.getPublishPersonID()){
    				mbVO.isDelete = true;
    			}else{
    				mbVO.isDelete = false;
    			}
	    		msgs.add(mbVO);
	    	}

		}catch (SQLException e) {
            e.printStackTrace();
            log.error("searchMsgList()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("searchMsgList()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
        return msgs;
	}
	//获得触点信息
	public MsgBoardVO searchMsgInfo(DBManager dbManager,String msgID)throws Exception{

		// Loads one message with trigerType 0, adds the subscriber's and project's names, then
		// attaches its direct replies oldest first.
		DateUtil du = new DateUtil();
		StringBuffer sb = new StringBuffer();
		MsgBoardVO mbVO = new MsgBoardVO();
		sb.append("select msgID,title,publishPersonID,msgType,publishDate,publicContent,relateMsgID,")
		.append("(select userName from org_userInfo u where u.userID=comm_msgboard.publishPersonID ) as publishPersonName,")
		.append("(select (select userName from org_userInfo where org_userInfo.userID=subscribePerson) from comm_msgSubscribe ms where ms.msgID=comm_msgboard.msgID) as subscribePersonName,")
		.append("(select count(*) from comm_msgboard mb where mb.relateMsgID=comm_msgboard.msgID and mb.trigerType=0 ) as sumReply,")
		.append("(select projectname from pj_baseinfo pj where pj.projectID=comm_msgboard.projectID ) as projectname,")
		.append("projectID,relatedID ")
		.append("from comm_msgboard ")
		.append("where msgID="+sqlNumber(msgID)+" and trigerType=0");
		try{
	    	List msgList = dbManager.executeQueryVector3(sb.toString());
	    	Iterator it = msgList.iterator();
	    	if(it.hasNext()){
	    		Hashtable ht = (Hashtable)it.next();
	    		mbVO.setMsgID(Integer.parseInt(ht.get("msgID".toUpperCase()).toString()));
	    		mbVO.setTitle(ht.get("title".toUpperCase()).toString());
	    		mbVO.setPublishPersonID(Integer.parseInt(ht.get("publishPersonID".toUpperCase()).toString()));
    			mbVO.setMsgType(Integer.parseInt(ht.get("msgType".toUpperCase()).toString()));
    			mbVO.setPublishDate(du.convertStringToString(ht.get("publishDate".toUpperCase()).toString()));
    			mbVO.setPublicContent(ht.get("publicContent".toUpperCase()).toString());
    			mbVO.setRelateMsgID(Integer.parseInt(ht.get("relateMsgID".toUpperCase()).toString()));
    			mbVO.setPublishPersonName(ht.get("publishPersonName".toUpperCase()).toString());
    			mbVO.setSubscribePersonName(ht.get("subscribePersonName".toUpperCase()).toString());
    			mbVO.setSumReply(Integer.parseInt(ht.get("sumReply".toUpperCase()).toString()));
    			mbVO.setProjectID(Integer.parseInt(ht.get("projectID".toUpperCase()).toString()));
    			mbVO.setRelateProblemID(Integer.parseInt(ht.get("relatedID".toUpperCase()).toString()));
    			mbVO.setProjectName(ht.get("projectname".toUpperCase()).toString());
	    	}
	    	// With no matching row, the freshly made MsgBoardVO is returned as constructed and the
	    	// reply query is skipped.
	    	if(msgList.isEmpty()){
	    		return mbVO;
	    	}
	    	// Reassigning sb makes the catch log the reply query if that query fails.
	    	sb = new StringBuffer();
	    	sb.append("select msgID,title,publishPersonID,msgType,publishDate,publicContent,relateMsgID,")
			.append("(select userName from org_userInfo u where u.userID=comm_msgboard.publishPersonID ) as publishPersonName,")
			.append("(select count(*) from comm_msgboard mb where mb.relateMsgID=comm_msgboard.msgID and mb.trigerType=0 ) as sumReply,")
			.append("projectID,relatedID ")
			.append("from comm_msgboard ")
			.append("where relateMsgID="+mbVO.getMsgID()+" and trigerType=0 order by publishDate");
			List msgReturnList = dbManager.executeQueryVector3(sb.toString());
			
			Iterator it2 = msgReturnList.iterator();
	    	while(it2.hasNext()){
	    		MsgBoardVO mbReturnVO = new MsgBoardVO();
	    		Hashtable ht2 = (Hashtable)it2.next();
	    		mbReturnVO.setMsgID(Integer.parseInt(ht2.get("msgID".toUpperCase()).toString()));
	    		mbReturnVO.setTitle(ht2.get("title".toUpperCase()).toString());
	    		mbReturnVO.setPublishPersonID(Integer.parseInt(ht2.get("publishPersonID".toUpperCase()).toString()));
    			mbReturnVO.setMsgType(Integer.parseInt(ht2.get("msgType".toUpperCase()).toString()));
    			mbReturnVO.setPublishDate(du.convertStringToString(ht2.get("publishDate".toUpperCase()).toString()));
    			mbReturnVO.setPublicContent(ht2.get("publicContent".toUpperCase()).toString());
    			mbReturnVO.setRelateMsgID(Integer.parseInt(ht2.get("relateMsgID".toUpperCase()).toString()));
    			mbReturnVO.setPublishPersonName(ht2.get("publishPersonName".toUpperCase()).toString());
    			mbReturnVO.setSumReply(Integer.parseInt(ht2.get("sumReply".toUpperCase()).toString()));
    			mbReturnVO.setProjectID(Integer.parseInt(ht2.get("projectID".toUpperCase()).toString()));
    			mbReturnVO.setRelateProblemID(Integer.parseInt(ht2.get("relatedID".toUpperCase()).toString()));
    			// Replies are added to the parent's own list; they get no subscriber or project
    			// name.
    			mbVO.getMsgReturnList().add(mbReturnVO);
	    	}
		}catch (SQLException e) {
            e.printStackTrace();
            log.error("searchMsgInfo()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("searchMsgInfo()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
        return mbVO;
	}
	
	//修改消息阅读状态
	public void updateReadState(DBManager dbManager,int msgID, String userID) throws Exception{
		String sql = "";
		try{
			// Sets the read flag of one recipient row; if the user has no row for the message,
			// nothing changes and no error is raised.
			sql = "update comm_msgSubscribe set readFlag=1 where msgID = "+msgID+" and subscribePerson = "+sqlNumber(userID);
			dbManager.update(sql);
		}catch (SQLException e) {
            e.printStackTrace();
            log.error("updateReadState()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateReadState()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
	}
	
	//删除消息
	public void deleteSubscibe(DBManager dbManager, List msgIDs, String userID)throws Exception{
		// Removes only this user's subscription rows; the board messages and other users' rows
		// stay.
		sqlList.clear();
		String sql = "";
		try{
			for(int i=0;i<msgIDs.size();i++){
				sqlList.add("delete from comm_msgSubscribe where msgID = "+sqlNumber(msgIDs.get(i))+" and subscribePerson = "+sqlNumber(userID));
			}
			dbManager.executeBatch(sqlList);
		}catch (SQLException e) {
            e.printStackTrace();
            log.error("deleteSubscibe()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("deleteSubscibe()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
	}
	
	//获得项目所有角色
	public List getProjectRoleList(DBManager dbManager,int projectID)throws Exception{
		// One ParaInfo per role and user pair, with the role name as name and the user ID as
		// value, so a user holding two matching roles appears twice.
		StringBuffer sb = new StringBuffer();
        List resultList = new ArrayList();
        List list = null;
    	sb.append("select o.roleID,o.roleName,p.userID from org_role o,pj_projectAccess p")
        .append(" where o.roleID = p.roleID")
        .append(" and o.ROLETYPEID = 4 and o.namedRole = 0 and o.delflag = 0 and p.projectID="+projectID);
    	try{

	    	list = dbManager.executeQueryVector3(sb.toString());
    		Iterator it = list.iterator();
    		while(it.hasNext()){
            	Hashtable ht = (Hashtable)it.next();
            	ParaInfo info = new ParaInfo();
            	info.name = ht.get("roleName".toUpperCase()).toString();
            	info.value = ht.get("userID".toUpperCase()).toString();
            	resultList.add(info);
            }

        }
        catch (SQLException e) {
            e.printStackTrace();
            log.error("getProjectRoleList()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProjectRoleList()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
        return resultList;
	}

	//修改历史消息阅读状态
	public void updateReadState(DBManager dbManager,List deleteIDs, String userID)throws Exception{
		// Uses a local list instead of sqlList, so it can run between the other methods' batch
		// building without touching their statements.
		List sqlList2 = new ArrayList();
		try{
			for(int i=0;i<deleteIDs.size();i++){
				// e.g. IDs [3, 4] and user 7 give two updates setting readFlag 1 for msgID 3 and 4
				// of subscriber 7, run as one batch.
				sqlList2.add(("update comm_msgSubscribe set readFlag=1 where msgID = "+sqlNumber(deleteIDs.get(i))+" and subscribePerson = "+sqlNumber(userID)).toString());
			}
			dbManager.executeBatch(sqlList2);
		}catch (SQLException e) {
            e.printStackTrace();
            log.error("updateReadState()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" );
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateReadState()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" );
            throw new Exception(e.getMessage());
        }
		
	}

	//获得与msgID相邻的触点信息，并将其标记为已读
	public MsgBoardVO searchMsgInfo(DBManager dbManager,String userID,
			String read,String pageflag,String offset,String msgID) throws Exception{
		StringBuffer sb = new StringBuffer();
		List msgIDs = new ArrayList();
		List msgRelateIDs = new ArrayList();
		MsgBoardVO msgBoardVO = new MsgBoardVO();
        DateUtil du = new DateUtil();
		// Today's date as yyyy-MM-dd, used only by the date condition in the last branch below.
		String today = du.getDateTime("yyyy-MM-dd" , new Date());
		String condition = "";
		// read "0" lists the user's unread rows plus any row for the current msgID, so the current
		// message is still found after it has been marked read. read "1" lists the user's read
		// rows. Any other value lists the user's rows under the date condition DateUtil builds
		// from mb.publishDate and today.
		if(read.equals("0")||read.equals("1")){
			if(read.equals("0")){
				// sqlNumber runs here, before the try, so a bad userID or msgID throws without the
				// log below.
				condition = condition +  " and ((ms.readFlag="+read+" and ms.subscribePerson="+sqlNumber(userID)+") or ms.msgID="+sqlNumber(msgID)+")";
			}else{
				condition = condition +  " and ms.readFlag="+read+" and ms.subscribePerson="+sqlNumber(userID);
			}
		}else{
			condition = condition +  " and ms.subscribePerson="+sqlNumber(userID)+" and "+du.convertDateSQL("mb.publishDate", today);
		}
		try{
			 
			sb.append("select mb.msgID,mb.relatemsgID");
		    sb.append(" from comm_msgSubscribe ms,comm_msgBoard mb ");
		    // Excludes recipient rows with readFlag 3 and keeps only board rows with msgfrom 0.
		    sb.append("where ms.readFlag != 3 and ms.msgID=mb.msgID and msgfrom=0");
			sb.append(condition);
			
		    // Newest first, so index i-1 is the newer neighbour and i+1 the older one.
		    sb.append(" order by publishDate desc");
		    
		    List msgList = dbManager.executeQueryVector3(sb.toString());
		    Iterator it = msgList.iterator();
		    while(it.hasNext()){
		    	Hashtable ht = (Hashtable)it.next();
		    	String ID = ht.get("msgID".toUpperCase()).toString();
		    	String relateID = ht.get("relatemsgID".toUpperCase()).toString();
		    	msgIDs.add(ID);
		    	msgRelateIDs.add(relateID);
		    }
		    // IDs are compared as strings, so "07" does not match "7". pageflag "1" takes the
		    // newer neighbour, any other value the older. Example with list [9, 7, 5]: msgID "7"
		    // gives 9 for pageflag "1" and 5 otherwise; msgID "9" with pageflag "1" gives null. If
		    // msgID is not in the list, the blank VO made above is returned. The loop does not
		    // stop at a match, so a later duplicate of msgID decides the result.
		    for(int i=0;i<msgIDs.size();i++){
		    	if(msgIDs.get(i).toString().equals(msgID)){
		    		if(i==0){
		    			if(pageflag.equals("1")){
		    				return null;
		    			}else{
		    				if(i==msgIDs.size()-1){
		    					return null;
		    				}else{
		    					// A neighbour with relateMsgID 0 is shown itself; a reply is shown
		    					// through its parent thread. Either way the neighbour's own ID is
		    					// marked read and stored as readMsgID.
		    					if(msgRelateIDs.get(i+1).toString().equals("0")){
			    					msgBoardVO = searchMsgInfo(dbManager,msgIDs.get(i+1).toString());
			    					this.updateReadState(dbManager, Integer.parseInt(msgIDs.get(i+1).toString()), userID);
			    					msgBoardVO.setReadMsgID(msgIDs.get(i+1).toString());
		    					}else{
		    						// Loads the parent, e.g. neighbour 12 replying to 4 loads
		    						// message 4 with its replies, while 12 is the one marked read.
		    						msgBoardVO = searchMsgInfo(dbManager,msgRelateIDs.get(i+1).toString());
			    					this.updateReadState(dbManager, Integer.parseInt(msgIDs.get(i+1).toString()), userID);
			    					msgBoardVO.setReadMsgID(msgIDs.get(i+1).toString());
		    					}
			    			}
		    			}
		    		}else{
		    			if(pageflag.equals("1")){
		    				// Same choice between the message itself and its parent as in the
		    				// older-neighbour branch, applied to index i-1.
		    				if(msgRelateIDs.get(i-1).toString().equals("0")){
		    					msgBoardVO = searchMsgInfo(dbManager,msgIDs.get(i-1).toString());
		    					this.updateReadState(dbManager, Integer.parseInt(msgIDs.get(i-1).toString()), userID);
		    					msgBoardVO.setReadMsgID(msgIDs.get(i-1).toString());
		    				}else{
		    					msgBoardVO = searchMsgInfo(dbManager,msgRelateIDs.get(i-1).toString());
				    			this.updateReadState(dbManager,Integer.parseInt(msgIDs.get(i-1).toString()), userID);
				    			msgBoardVO.setReadMsgID(msgIDs.get(i-1).toString());
		    				}
		    				
		    			}else{
		    				// At the oldest entry there is no older neighbour, so null is
		    				// returned.
		    				if(i==msgIDs.size()-1){
		    					return null;
		    				}else{
		    					if(msgRelateIDs.get(i+1).toString().equals("0")){
			    					msgBoardVO = searchMsgInfo(dbManager,msgIDs.get(i+1).toString());
			    					this.updateReadState(dbManager, Integer.parseInt(msgIDs.get(i+1).toString()), userID);
			    					msgBoardVO.setReadMsgID(msgIDs.get(i+1).toString());
		    					}else{
		    						msgBoardVO = searchMsgInfo(dbManager,msgRelateIDs.get(i+1).toString());
			    					this.updateReadState(dbManager, Integer.parseInt(msgIDs.get(i+1).toString()), userID);
			    					msgBoardVO.setReadMsgID(msgIDs.get(i+1).toString());
		    					}
			    			}
		    			}
		    			
		    		}
			    }
		    }
		    
			
		}catch (SQLException e) {
            log.error("getMutualMsgList()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getMutualMsgList()"
                + " [message]:" + e.getMessage()
                + " [String]:" + e.toString()
                + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
        return msgBoardVO;
	}
	
	/**
	 * 设置新＋按钮的显示标志
	 * @param type 项目类型
	 * @param userID 当前登录人
	 * @param projectID 当前的projectID
	 */
	public int setNewDisplayFlag(DBManager dbManager, int type, int userID, int projectID, int flag, AccessChecker accessChecker, HashMap hmNamedRoles) throws SQLException, Exception{
		// For type 3 or 0, the user's access level for the function is returned unchanged.
		// Otherwise that level is capped at the project lock level; if the capped value is 2, the
		// result is 2, and in every other case the incoming flag is returned. Example: access 3
		// and lock 2 give 2; access 1 and lock 2 give flag.
		int newFlag = 0;
		int fucID = 40410;//触点id
    	// Looked up by user, function ID and the caller's named-role map.
    	int perFlag = accessChecker.getAccessLevel(userID, fucID, hmNamedRoles);//获得权限
    	if(type ==3 || type ==0){
    		newFlag = perFlag;
    	}else{
    		int pjFlag = getPjFlag(dbManager,String.valueOf(projectID),fucID);//获得项目在此模块的锁定情况
    		if(perFlag > pjFlag){
    			perFlag = pjFlag;
    		}
    		if(perFlag == 2){
        		flag = 2;
        	}
    		newFlag = flag;
    	}
    	return newFlag;
	}
	
	//获得项目在指定功能上的锁定状态
	public static int getPjFlag(DBManager dbManager,String projectID,int fucID){
		// Takes the highest islock among the status-function rows that match the project's current
		// status and this function. The projectID is written as a quoted literal through
		// escapeSql. Any exception is logged at info level and leaves the result at 0.
		int flag = 0;
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select max(sf.islock) as  islock from pj_baseinfo bi,cfg_statusfunction sf ")
		.append(" where bi.currentstatus=sf.projectstatusid ")
		.append(" and bi.projectid='"+escapeSql(projectID))
		.append("' and sf.functionid="+fucID);
		try{
			flag = dbManager.executeQueryInt(strBuf.toString());
		}catch(SQLException e){
			log.info("getPjFlag Error ,sql is:"+strBuf.toString()+" and Exception msg is:"+e);
		}catch(Exception e){
			log.info("getPjFlag Error ,sql is:"+strBuf.toString()+" and Exception msg is:"+e);
		}
		return flag;
	}
}
