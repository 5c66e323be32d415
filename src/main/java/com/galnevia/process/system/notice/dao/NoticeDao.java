/*
 * Reads and writes notice rows in msg_notice through a DBManager passed by the caller, together
 * with rows in msg_notice_user that pair each notice with a user and a read flag. add and update
 * write a row and then re-read it through getById, which, like getList, turns a result row with
 * upper-case column keys into a NoticeVO via convert2VO. Publishing sets the state of the notices
 * and then, in a separate batch, creates a notice-user row for every user in org_userinfo;
 * unpublishing or deleting removes those rows. add and update create their statement on the shared
 * dbm.prepstmt field and close it in finally, so only one such statement can be in use on a
 * DBManager at a time. State 1 means published and 0 unpublished.
 */
package com.galnevia.process.system.notice.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.notice.vo.NoticeVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class NoticeDao{
	private static ILogger log = LoggerManager.getInstance().create(NoticeDao.class.getName());
	public NoticeDao(){
		
	}

    /**
     * A new notice always starts unpublished: state is set to 0 on the VO and written as a literal
     * 0. The id comes from UIDGenerator for MSG_NOTICE, narrowed to int, and modifydate is the
     * database's sysdate.
     */
    public NoticeVO add(DBManager dbm, NoticeVO vo) throws Exception
    {
    	// 新增
    	String sql = "";
        try
        {
            UIDGenerator uid = new UIDGenerator();
            vo.setState(new Integer(0));
            vo.setId(new Integer(new Long(uid.getNewID(dbm, "MSG_NOTICE")).intValue()));
            sql = "insert into msg_notice(" +
            		"id, topic, content, pubUserName, pubDate, state, modifyUserId, modifydate" +
            		") values(" +
            		vo.getId() + ", " +
            		"?, " +
            		"?, " +
            		"?, " + "?, " +
            		"0, " +
            		vo.getModifyUserId() + ", " +
            		"sysdate)";
            dbm.creatPrepareStatement(sql);
            dbm.prepstmt.setString(1, vo.getTopic());
            dbm.prepstmt.setString(2, vo.getContent());
            dbm.prepstmt.setString(3, vo.getPubUserName());
            // A null pubDate is bound as SQL NULL; publishing later fills it with sysdate.
            if(vo.getPubDate()==null){
            	dbm.prepstmt.setNull(4, java.sql.Types.DATE);
            }else{
            	dbm.prepstmt.setDate(4, new java.sql.Date(vo.getPubDate().getTime()));
            }
            dbm.prepstmt.executeUpdate();
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
            log.error("SQLException occur on NoticeDao.add()! Error message is:" + ex.getMessage() + "! Sql:" + sql);
            throw ex;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            log.error("Exception occur on NoticeDao.add()! Error message is:" + ex.getMessage() + "!");
            throw ex;
        }
        finally
        {
            try
            {
                dbm.prepstmt.close();
            }
            catch(SQLException ex1)
            {
                ex1.printStackTrace();
            }
        }
        // Re-reading returns the row as stored, with the server-side modifydate, the state name
        // and the modifying user's name.
        return this.getById(dbm, vo.getId());
    }
	
    public NoticeVO update(DBManager dbm, NoticeVO vo) throws Exception
    {
    	// 更新消息
    	String sql = "";
        try
        {
            vo.setState(new Integer(0));
            
            // A notice already in state 1 is refused before any write, so it must be unpublished
            // before it can be edited.
            int count = dbm.executeQueryInt("select count(1) from msg_notice where id=" + vo.getId() + " and state=1");
            if(count>0){
            	throw new RuntimeException("公告已经发布，不能修改！");
            }
            
            sql = "update msg_notice set " +
            		"topic=?, " +
            		"content=?, " +
            		"pubUserName=?" +
            		", pubDate=?" +
            		", modifyUserId="+vo.getModifyUserId() + ", "+ 
            		"modifydate=sysdate where id="+vo.getId();
            dbm.creatPrepareStatement(sql);
            dbm.prepstmt.setString(1, vo.getTopic());
            dbm.prepstmt.setString(2, vo.getContent());
            dbm.prepstmt.setString(3, vo.getPubUserName());
            if(vo.getPubDate()==null){
            	dbm.prepstmt.setNull(4, java.sql.Types.DATE);
            }else{
            	dbm.prepstmt.setDate(4, new java.sql.Date(vo.getPubDate().getTime()));
            }
            dbm.prepstmt.executeUpdate();
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
            log.error("SQLException occur on NoticeDao.saveNew()! Error message is:" + ex.getMessage() + "! Sql:" + sql);
            throw ex;
        }
        catch(RuntimeException ex)
        {
            ex.printStackTrace();
            throw ex;       	            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            log.error("Exception occur on NoticeDao.saveNew()! Error message is:" + ex.getMessage() + "!");
            throw ex;
        }
        finally
        {
            try
            {
                dbm.prepstmt.close();
            }
            catch(Exception ex1)
            {
                ex1.printStackTrace();
            }
        }
        return this.getById(dbm, vo.getId());
    }
    
    /**
     * stateName is computed in SQL as a label for state 1 or 0 and is empty for any other state;
     * modifyUserName comes from a subquery on org_userinfo.
     */
    public NoticeVO getById(DBManager dbm, int id) throws Exception{
    	Hashtable ht = null;
    	String sql = "";
		try{
			sql = "select " +
					"id, topic, content, pubUserName, pubDate, state " +
					",(case state when 1 then '已发布'  when 0 then '未发布' else '' end) stateName " +
					", modifyUserId, " +
					"(select userName from org_userinfo where msg_notice.modifyUserId=userid) modifyUserName, " +
					"modifydate " +
					"from msg_notice where id="+id;
			
			ht = dbm.executeQueryHashtable(sql);
			return this.convert2VO(ht);
		}catch(SQLException ex){
            ex.printStackTrace();
            log.error("SQLException occur on NoticeDao.getById()! Error message is:" + ex.getMessage() + "! Sql:" + sql);
            throw ex;
		}catch(Exception ex){
            ex.printStackTrace();
            log.error("Exception occur on NoticeDao.getById()! Error message is:" + ex.getMessage() + "!");
            throw ex;
		}
    }
    
    /**
     * Example: ids [3, 7] build "3,7", and the two statements run as one batch that deletes
     * notices 3 and 7 and their notice-user rows. A null or empty list throws a RuntimeException
     * saying the record does not exist, and each element must be an Integer or a
     * ClassCastException is raised.
     */
    public void deleteByIds(DBManager dbm, List noticeIds) throws Exception{
    	String sql = "";
    	List sqlList = new ArrayList();
		try{
	   		StringBuffer sb = new StringBuffer();
	    	if(noticeIds==null || noticeIds.size()<1) throw new RuntimeException("记录不存在！");
	   		for(int i=0; i<noticeIds.size(); i++){
	   			sb.append(((Integer)noticeIds.get(i)).toString() + ",");
	   		}	   		
	    	// Drops the trailing comma left by the loop.
	    	sb.deleteCharAt(sb.length()-1);

    		sql = "delete from msg_notice where id in ("+sb+")";
    		sqlList.add(sql);
    		sqlList.add("delete from msg_notice_user where noticeid in ("+sb+")");
    		dbm.executeBatch(sqlList);
		} catch(SQLException ex) {
            ex.printStackTrace();
            log.error("SQLException occur on NoticeDao.deleteById()! Error message is:" + ex.getMessage() + "! Sql:" + sql);
            throw ex;
		} catch (RuntimeException e) {			
			e.printStackTrace();
			throw e;
    	} 
    	catch(Exception ex){
            ex.printStackTrace();
            log.error("Exception occur on NoticeDao.deleteById()! Error message is:" + ex.getMessage() + "!");
            throw ex;
		}
    }
    
    /**
     * For state 1, queues one insert for each pair of notice and user, so n notices and m users
     * give n×m statements. Each insert selects from dual only when the pair is absent, so
     * republishing adds rows only for users who lack one and keeps the existing read flags. Any
     * other state queues one delete of all user rows per notice.
     */
    public void updateNoticeUser(DBManager dbm,int state,List noticeIds) throws SQLException, Exception{
    	Vector vtUserIds = dbm.executeQueryVector3("select userid from org_userinfo");
    	List sqlList = new ArrayList();
    	String noticeId = "";
    	String userId = "";
    	if(state==1){
        	for(int i=0;i<noticeIds.size();i++){
        		noticeId = noticeIds.get(i).toString();
        		for(int j=0;j<vtUserIds.size();j++){
        			userId = ((Hashtable)vtUserIds.get(j)).get("USERID").toString();
        			sqlList.add("insert into msg_notice_user (noticeid,userid,readflag) select "+noticeId+","+userId+",0 from dual where not exists (select 1 from msg_notice_user where noticeid="+noticeId+" and userid="+userId+")");
        		}
        	}    		
    	}else{
        	for(int i=0;i<noticeIds.size();i++){
        		noticeId = noticeIds.get(i).toString();
        		sqlList.add("delete from msg_notice_user where noticeid = "+noticeId);
        	}    		
    	}    	
    	dbm.executeBatch(sqlList);
    }
    
    public void updatePublishStates(DBManager dbm, List noticeIds,int state) throws Exception{
    	String sql = "";    	
		try{
	   		StringBuffer sb = new StringBuffer();
	    	// Unlike deleteByIds, an empty or null list returns quietly without changing anything.
	    	if(noticeIds==null || noticeIds.size()<1) return;
	   		for(int i=0; i<noticeIds.size(); i++){
	   			sb.append(((Integer)noticeIds.get(i)).toString() + ",");
	   		}	   		
	    	sb.deleteCharAt(sb.length()-1);
    		// Publishing keeps an existing pubDate and fills an empty one with sysdate; other
    		// states change only the state column.
    		if(state==1){
        		sql = "update msg_notice set state=" + state + ", pubDate=nvl(pubDate,sysdate) where id in ("+sb+")";   			    			
    		}else{
    			sql = "update msg_notice set state=" + state + " where id in ("+sb+")";
    		}
    		dbm.update(sql);
    		// The notice-user rows are changed in a separate batch after the state update has run.
    		this.updateNoticeUser(dbm, state, noticeIds);
		} catch(SQLException ex) {
            ex.printStackTrace();
            log.error("SQLException occur on NoticeDao.stateUpdate()! Error message is:" + ex.getMessage() + "! Sql:" + sql);
            throw ex;
    	} 
    	catch(Exception ex){
            ex.printStackTrace();
            log.error("Exception occur on NoticeDao.stateUpdate()! Error message is:" + ex.getMessage() + "!");
            throw ex;
		}
    }
	    
    /**
     * sortColumn is the whole body of the ORDER BY as the service builds it, and whereSubSql is
     * appended after "where 1=1", so a non-empty filter must begin with a connective such as and.
     */
    public Map getList(DBManager dbm, String whereSubSql, String sortColumn, int pageNo, int pageSize) throws Exception{
    	Map ret = new HashMap();
    	Vector v = null;
		String sql = "";
    	try{
			String orderStr = "";
			if(sortColumn!=null && !"".equals(sortColumn)){
				orderStr = " order by " + sortColumn;
			}
			
			sql = "select * from (select id, topic, content, pubUserName, pubDate, " +
					"nvl(pubDate, to_date('1997-01-01','yyyy-MM-dd')) pubDateOfOrder, " +
					"state " +
					",(case state when 1 then '已发布'  when 0 then '未发布' else '' end) stateName " +
					", modifyUserId, " +
					"(select userName from org_userinfo where msg_notice.modifyUserId=userid) modifyUserName, " +
					"modifydate " +
					"from msg_notice where 1=1 " + whereSubSql + ") " + orderStr;

			// The page number and size go to executeQueryVector4; the count query below uses the
			// same filter without paging, so recordCount is the total number of matching rows.
			v = dbm.executeQueryVector4(sql, pageNo, pageSize);
			
			sql = "select count(1) recordCount from msg_notice where 1=1 " + whereSubSql;
            int recordCount = dbm.executeQueryInt(sql);

            // When the vector is null, ret stays empty and neither key is set.
            if(v!=null){
    			List list = new ArrayList();
    			for(int i=0;i<v.size();i++){
    				NoticeVO vo = this.convert2VO((Hashtable) v.get(i));
       				list.add(vo);
    			}
	    		ret.put("recordCount", new Integer(recordCount));
    			ret.put("NoticeList", list); 
            }
            
    	} catch(SQLException ex) {
            ex.printStackTrace();
            log.error("SQLException occur on NoticeDao.getList()! Error message is:" + ex.getMessage() + "! Sql:" + sql);
            throw ex;
    	}
    	catch(Exception ex){
            ex.printStackTrace();
            log.error("Exception occur on NoticeDao.getList()! Error message is:" + ex.getMessage() + "!");
            throw ex;
		} 	
	   	return ret; 
    }
    
    /**
     * Keys are upper case; missing values fall back to 0 for the ids, -1 for state and empty
     * strings for text. Dates arrive as strings, are kept as text and parsed with DateUtil. Any
     * ParseException sets pubDate to null: if the publication date fails, pubDateStr and both
     * modify fields stay unset; if the modify date fails, pubDateStr stays filled while pubDate
     * becomes null.
     */
    private NoticeVO convert2VO(Map map){
    	NoticeVO vo = new NoticeVO();
    	vo.setId(MapUtils.getInteger(map, "ID", new Integer(0)));
    	vo.setTopic(MapUtils.getString(map, "TOPIC", ""));
    	vo.setContent(MapUtils.getString(map, "CONTENT", ""));
    	vo.setPubUserName(MapUtils.getString(map, "PUBUSERNAME", ""));
    	vo.setState(MapUtils.getInteger(map, "STATE", new Integer(-1)));    	
    	vo.setStateName(MapUtils.getString(map, "STATENAME", ""));    	
    	vo.setModifyUserId(MapUtils.getInteger(map, "MODIFYUSERID", new Integer(0)));
    	vo.setModifyUserName(MapUtils.getString(map, "MODIFYUSERNAME", ""));
    	String tmpPubDate = MapUtils.getString(map, "PUBDATE", "");
		try {
			vo.setPubDate(DateUtil.convertStringToDate(tmpPubDate));
			vo.setPubDateStr(tmpPubDate);
	    	tmpPubDate = MapUtils.getString(map, "MODIFYDATE", "");
			vo.setModifyDate(DateUtil.convertStringToDate(tmpPubDate));
			vo.setModifyDateStr(tmpPubDate);
		} catch (ParseException e) {
			vo.setPubDate(null);
			System.out.println("[info]ParseException on parseing to Date for input data:" + tmpPubDate);
		}

    	return vo;
    }
}
