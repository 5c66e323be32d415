/*
 * Reads every userid and password row from org_userinfo, replaces each password with its
 * Base64Encode.encode form, and writes all the changes back as one batch of update statements. Any
 * failure is printed and rethrown unchecked, and the connection is closed in the finally block.
 */
package com.galnevia.test;

import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class EncryptUser {
	public void convertUserPwd()
	{
		DBManager dbm=null;
		try{
			dbm=new DBManager();
			dbm.newConnection();
			String sql="select userid,password from org_userinfo";
			List datas=dbm.executeQueryVector3(sql);
			Iterator ite=datas.iterator();
			List execSql=new ArrayList();
			Base64Encode base=new Base64Encode();
			// Running this twice encodes the already encoded values again, since nothing marks a
			// row as converted.
			while(ite.hasNext())
			{
				Hashtable record=(Hashtable)ite.next();
				String userId=(String)record.get("USERID");
				String password=(String)record.get("PASSWORD");
				String generatePwd=Base64Encode.encode(password);
				// escape quotes so the id cannot break out of the SQL literal
				String safeUserId=userId==null?null:userId.replace("'","''");
				execSql.add("update org_userinfo set password='"+generatePwd+"' where userid='"+safeUserId+"'");
			}
			dbm.executeBatch(execSql);
		}catch(Exception ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			dbm.closeConnection();
		}
	}
}
