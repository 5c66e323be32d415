/*
 * Inserts a Component into org_functioncomponent with the next sequence key among its siblings.
 * The public addComponent passes on the DBManager's connection. The private overload checks
 * required fields, takes the highest sequencekey among rows with the same parent and type (or the
 * parent's own key when there is none), and builds the column and value lists from an ordered map.
 * It binds the current date as the only parameter. Result sets and statements are closed in
 * finally; the connection stays open for the caller.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.utils.DBManager;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SystemUtils {
	
	/**
	 * Uses the DBManager's connection directly, so the insert runs under whatever autocommit or
	 * transaction state that connection has.
	 */
	public static void addComponent(DBManager dbm, Component comp,int modifyPerson) throws Exception{
		addComponent(dbm.conn,comp,modifyPerson);
	}
	
	/**
	 * comp对象以下参数必须设：componentID,componentName,componentType,parentComponentID.
	 * 
	 * modifyDate总是设置为当前日期。
	 * @param dbm
	 * @param comp
	 * @param modifyPerson
	 * @throws Exception 
	 */
	private static void addComponent(Connection dbm,Component comp,int modifyPerson) throws Exception{
		// Set before validation, so the caller's Component is changed even when a check below
		// throws.
		comp.setModifyPerson(new Integer(modifyPerson));
		//校验参数
		String errMess = "DictionaryItem对象以下参数必须设置：componentID,componentName,componentType,parentComponentID.";
		if(comp.getComponentID() == null ){
			throw new RuntimeException("参数错误！缺少必须参数componentID，输入值：“"+comp.getComponentID()+"”\r\n"+errMess);
		}
		if(comp.getComponentName() == null ){
			throw new RuntimeException("参数错误！缺少必须参数componentName，输入值：“"+comp.getComponentName()+"”\r\n"+errMess);
		}
		if(comp.getComponentType() == null ){
			throw new RuntimeException("参数错误！缺少必须参数componentType，输入值：“"+comp.getComponentType()+"”\r\n"+errMess);
		}
		if(comp.getParentComponentID() == null ){
			throw new RuntimeException("参数错误！缺少必须参数parentComponentID，输入值：“"+comp.getParentComponentID()+"”\r\n"+errMess);
		}
		// IDs below 1000000 are rejected; 1000000 itself is accepted.
		if(comp.getComponentID().intValue()<1000000){
			throw new RuntimeException("componentID必须大于1000000！");
		}
		
		ResultSet rs = null,prs=null;
		Statement stmt = null;
		PreparedStatement	prep =null;
		String sql = "";
		try{
			StringBuffer seq=null;
			//找出最大的SequenceKey
			sql = "select max(sequencekey) from org_functioncomponent where parentcomponentID='"+
					comp.getParentComponentID()+"' and componenttype="+comp.getComponentType();
			stmt = dbm.createStatement();
			rs = stmt.executeQuery(sql);
			if(rs.next()){
				// The max aggregate returns a row; a null max means the parent has no child of
				// this type yet.
				if(rs.getString(1)==null||"".equals(rs.getString(1))||"".equals(rs.getString(1))){
					prs = stmt.executeQuery("select sequencekey from org_functioncomponent where componentid="+comp.getParentComponentID());
					if(prs.next()){
						// 第一个子组件：父组件的SequenceKey后加"01"
						seq = new StringBuffer(prs.getString(1));
						seq.append("01");
					}
					else{
						throw new RuntimeException("没有找到父组件 parentComponentID："+comp.getParentComponentID());
					}
				}
				else{
					// Parsing to long drops leading zeros, so the key is padded back to its old
					// width: "100209" becomes "100210" and "0099" becomes "0100". If the increment
					// adds a digit, as with "99" to "100", the key grows longer.
					StringBuffer snStr = new StringBuffer(rs.getString(1));
					int strLen = snStr.length();
					long sn = Long.parseLong(snStr.toString())+1;
					seq = new StringBuffer(sn+"");
					while(seq.length()<strLen){
						seq.insert(0, "0");
					}
				}
			}
			comp.setSequenceKey(seq.toString());
			// LinkedHashMap keeps insertion order so the columns and values line up. Text values
			// carry their own quotes, numbers do not, and modifyDate holds the "?" placeholder.
			Map _insert = new LinkedHashMap();
			_insert.put("componentID", 			comp.getComponentID());
			_insert.put("componentName", 		"'"+escapeLiteral(comp.getComponentName())+"'");
			_insert.put("description", 			"'"+escapeLiteral(comp.getDescription())+"'");
			_insert.put("componentType", 		comp.getComponentType());
			_insert.put("modifyPerson", 		comp.getModifyPerson());
			_insert.put("modifyDate", 			"?");//modifyDate作为语句参数设置
			_insert.put("parentComponentID", 	comp.getParentComponentID());
			_insert.put("isLock", 				new Integer(comp.getIsLock()));
			_insert.put("delFlag", 				new Integer(comp.getDelFlag()));
			_insert.put("sequenceKey", 			"'"+comp.getSequenceKey()+"'");
			_insert.put("ifAttach", 			new Integer(comp.getIfAttach()));
			StringBuffer _insertField = new StringBuffer();
			StringBuffer _insertValue = new StringBuffer();
			Iterator it = _insert.keySet().iterator();
			String inserSql = null;
			while(it.hasNext()){
				String fieldName = (String)it.next();
				_insertField.append(fieldName + ",");
				_insertValue.append(_insert.get(fieldName) + ",");
			}
			// Removes the trailing comma from each list.
			if(_insertField.length() > 0){
				_insertField.deleteCharAt(_insertField.length() - 1);
				_insertValue.deleteCharAt(_insertValue.length() - 1);
			}
			inserSql = "insert into org_functioncomponent ("+_insertField+") values("+_insertValue+")";
			prep 	= dbm.prepareStatement(inserSql);
			comp.setModifyDate(new java.sql.Date(new java.util.Date().getTime()));
			// "?" is the only placeholder, so the date binds at index 1.
			prep.setDate(1, comp.getModifyDate());
			prep.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
			// Rethrown after printing so the caller still sees the failure.
			throw e;
		}finally{
			// Each result set is closed with its statement. The connection argument is null, so
			// the caller's connection is not closed.
			closeObjs(rs,prep,null);
			closeObjs(prs,stmt,null);
		}
	}
	
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Nested finally blocks make a failure closing one object still attempt the rest; close errors
	 * are ignored.
	 */
	private static void closeObjs(ResultSet rs,Statement ps,Connection dbm){
		try{
			if(rs != null){
				rs.close();
			}
		}catch(Exception ex){
			// ignore
		}finally{
			try{
				if(ps != null){
					ps.close();
				}
			}catch(Exception ex){
				// ignore
			}finally{
				try{
					if(dbm != null){
						dbm.close();
					}
				}catch(Exception ex1){
					// ignore
				}
			}
		}
	}
	
}
