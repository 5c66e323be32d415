/*
 * Works out which list view a user sees for an entity and remembers that choice in
 * entity_userlastview. getViewFilter takes the requested view first, then the stored last view,
 * then the caller's default, and saves the result. isHaveLastViewFilter looks for a stored row
 * that still names a view in entity_view, and deletes the user's rows when none does, so that the
 * later insert starts clean; otherwise the existing row is updated. getViewFilterList reads the
 * views defined for an entity. All SQL is built by concatenation, and text values go through
 * escapeSql first.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;

public class ViewFilterUtil {
	/**
	 * Logger created per instance in the constructor and used by getViewFilter and the private
	 * helpers.
	 */
	private ILogger log;
	
	/**
	 * 无参数构造函数
	 */
	public ViewFilterUtil(){
		log = LoggerManager.getInstance().create(ViewFilterUtil.class.getName());
	}	
	  
	/**
	 * 获取视图信息
	 * @param view        视图名
	 * @param defaultView 默认视图名
	 * @return
	 */
	public String getViewFilter(String view,String defaultView,DBManager manager,int entity,int userid) throws Exception{
		String myview = "";
		try {
			// A blank or whitespace-only view means no explicit choice. getLastViewFilter already
			// turns "no matching row" into "listview", so the default view is used only when that
			// query returns an empty string.
			if(view == null || view.trim().length() == 0){
				myview = this.getLastViewFilter(entity,userid,manager);
				if(myview == null || myview.trim().length() == 0){
					if(defaultView != null && defaultView.trim().length() != 0){
						myview = defaultView;
					}else{
						// Thrown inside the try, so callers receive it wrapped by the catch below.
						throw new Exception("获取列表视图配置出错，请确认列表系统默认视图！");
					}
				}
			}else{
				myview = view;
			}
			
			// The check has to come first: it deletes stale rows whose view no longer exists, so
			// the insert branch does not add a second row for the same entity and user.
			if(this.isHaveLastViewFilter(entity,userid,manager)){
				this.updateLastViewFilter(entity,myview,userid,manager);
			}else{
				this.insertLastViewFilter(entity,myview,userid,manager);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error("获取列表视图配置失败！",e);
			// Wraps the exception rather than rethrowing it, so the caller sees e's toString as
			// the message and e as the cause.
			throw new Exception(e);
		}
		return myview;
	}
	/**
	 * 获取视图列表
	 * @param entityid 实体ID号
	 */
	public static List getViewFilterList(int entityid,DBManager manager) throws Exception{
		List list = new ArrayList();
		// Views come back ordered by systype, descending.
		String sql = "select name,displayname from entity_view where entityid="+entityid+" order by systype desc";
		try{
			list = manager.executeQueryVector3(sql);
			// A null result from executeQueryVector3 becomes an empty list, so callers never get
			// null.
			if(list == null){
				list = new ArrayList();	
			}
		}catch(Exception e){
			// Only the message is kept; the original exception and its stack are dropped.
			throw new Exception(e.getMessage());
		}
		return list;
	}
	
	/**
	 * 获取某个用户的视图配置，如果视图配置不存在，删除无效记录并返回 "listview"
	 * @param entityid
	 * @param userid
	 * @return
	 * @throws Exception
	 */	
	private String getLastViewFilter(int entityid,int userid,DBManager manager)throws Exception{
		String lastViewfilter = "";
		String sql = "select a.lastview from entity_userlastview a,entity_view b where a.entityid="+entityid;
		sql += " and a.userid="+userid;
		// The subquery keeps a lastview only if it still names a view defined for this entity, so
		// a deleted or renamed view counts as no row.
		sql += " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityid+")";
		try{
			lastViewfilter = manager.executeQueryString(sql);
			// With no valid row, falls back to "listview" and removes the user's rows for this
			// entity that name any other view, keeping a row that already says "listview".
			if(lastViewfilter == null ){
				lastViewfilter = "listview";
				String deleteSql = "delete from entity_userlastview where entityid="+entityid+" and lastview!='listview' and userid = "+userid;
				manager.delete(deleteSql);
			}
		}catch(Exception e){
			log.info("Erroe occur while getViewFilter:sql String is:"+sql+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return lastViewfilter;
	}
	
	/**
	 * 更新视图记录
	 * @param entityid
	 * @param lastviewfilter
	 * @param userid
	 * @throws Exception
	 */
	private String updateLastViewFilter(int entityid,String lastviewfilter,int userid,DBManager manager)throws Exception{
		 String autoupdate = "";
		 String sql1 ="";
		 sql1 ="update entity_userlastview set lastview = '";
		 // The view name sits inside a quoted literal, so escapeSql doubles its quotes first.
		 sql1 += escapeSql(lastviewfilter);
		 sql1 += "' where entityid=";
		 sql1 += entityid;
		 sql1 += " and userid = ";
		 sql1 += userid;
		 try{
			manager.update(sql1);
		 }catch(Exception e){
			log.info("Erroe occur while updateLastViewFilter SQL1 is:"+sql1+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		 }
		 return autoupdate;
	}  

	/**
	 * 判断用户是否存在视图配置（因为用户第一次访问列表的时候，系统会自动插入一条记录）
	 * @param entityid
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	private boolean isHaveLastViewFilter(int entityid,int userid,DBManager manager)throws Exception{
		 boolean ishave = false;
		 String sql1 ="";
		 String ss = "";
		 
		 sql1 = "select a.lastview from ";
		 sql1 += " entity_userlastview a,entity_view b where a.entityid=";
		 sql1 += entityid;
		 sql1 += " and a.userid = ";
		 sql1 += userid;
		 sql1 += " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityid+")";
		 ss = "delete from entity_userlastview where entityid = "+entityid + " and userid=" +userid;
		 try{
			String lastview = manager.executeQueryString(sql1);
			// If there is no stored view, or it is blank or no longer exists, all of this user's
			// rows for the entity are deleted and false is returned, leaving the caller to insert
			// a fresh row.
			if(lastview == null || lastview.trim().length() == 0){
				manager.delete(ss);
			}else{
				ishave = true;
			}
		 }catch(Exception e){
			log.info("Erroe occur while isHaveLastViewFilter SQL1 is:"+sql1+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		 }
		 return ishave;
	} 
	
	/**
	 * 第一次访问实体列表时，对实体列表视图进行初始化配置
	 * @param entityid 需要初始化视图配置的实体ID
	 * @param lastviewfilter  视图FILENAME
	 * @param userid   用户ID 
	 * @throws Exception
	 */
	private void insertLastViewFilter(int entityid,String lastviewfilter,int userid,DBManager manager)throws Exception{
		 String sql1 ="";
		 //对实体与查看视图关系的insert保存
		 sql1 = "insert into entity_userLastView (entityid,userid,lastview) values " +
		 		"("+entityid+","+userid+",'"+escapeSql(lastviewfilter)+"')";
	     try{
		 	manager.insert(sql1);
	     }catch(Exception e){
			log.info("Erroe occur while insertLastViewFilter SQL1 is:"+sql1+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
	     }
	}  	

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote, e.g. O'Neil becomes O''Neil, so the value stays one string
		// literal; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
