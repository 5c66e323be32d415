/*
 * Lists projects whose checkout state may need resetting, and resets one project's checkout
 * columns. getprojectlist collects every project with checkout flag 1 or 2. It then adds flag-0
 * projects that have neither an .xml nor an .mpp file under the mspLocalFile directory and do have
 * a checkout user name. updateresetmpp rewrites one project's flag by projectid. Each method opens
 * a new DBManager connection into the shared dbm field and closes it in finally, so overlapping
 * calls on one instance would overwrite each other's connection.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ResetmppVO;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 修改工程检出标志
 */
public class Resetmpp {
	/**
	 * Holds the connection for the current call only; each public method replaces it before use.
	 */
	private DBManager dbm = null;
/**
 * 查询需要重置检出标志的工程列表
 * @return 工程列表
 */
	public List getprojectlist() throws Exception {

		List list = new ArrayList();
		StringBuffer sql;
		sql = new StringBuffer();
		StringBuffer sql1;
		sql1 = new StringBuffer();
		try {			
			dbm = new DBManager();
			dbm.newConnection();
			sql.append(
				"select a.projectid,a.projectcode,a.projectname,a.checkoutflag,(select username from org_userinfo b where userid=a.checkoutuserid and delflag=0) username")
				.append(" from pj_baseinfo a where  a.checkoutflag=1 or a.checkoutflag=2 ");
			// Rows come back as Hashtables read by upper-case column names, which is why every
			// lookup calls toUpperCase.
			Vector res = dbm.executeQueryVector3(sql.toString());
			Iterator iter = res.iterator();
			while (iter.hasNext()) {
				Hashtable ht = (Hashtable) iter.next();
				ResetmppVO vo = new ResetmppVO();
				vo.setProjectid(Integer.parseInt(ht.get("projectid".toUpperCase()).toString()));
				vo.setProjectcode(ht.get("projectcode".toUpperCase()).toString());
				vo.setCheckoutflag(Integer.parseInt(ht.get("checkoutflag".toUpperCase()).toString()));
				vo.setProjectname(ht.get("projectname".toUpperCase()).toString());
				vo.setCheckoutusername(ht.get("username".toUpperCase()).toString());
				list.add(vo);
			}
			
			sql1.append(
					"select a.projectid,a.projectcode,a.projectname,a.checkoutflag,(select username from org_userinfo b where userid=a.checkoutuserid and delflag=0) username")
					.append(" from pj_baseinfo a where  a.checkoutflag=0 ");
				Vector res1 = dbm.executeQueryVector3(sql1.toString());
				Iterator iter1 = res1.iterator();
				while (iter1.hasNext()) {
					Hashtable ht = (Hashtable) iter1.next();
					String projectid=ht.get("projectid".toUpperCase()).toString();
					// The property is joined directly to the id, so it must end with a path
					// separator; "/data/msp/" and id 42 give /data/msp/42.xml.
					String url = System.getProperty("mspLocalFile");
					File file = new File(url + projectid + ".xml");
					File file1 = new File(url + projectid + ".mpp");
					// A flag-0 project is listed only when both files are absent.
					if (!file.exists() && !file1.exists() ) {
						if(!ht.get("USERNAME").equals("")){
					
						ResetmppVO vo = new ResetmppVO();
						vo.setProjectid(Integer.parseInt(ht.get("projectid".toUpperCase()).toString()));
						vo.setProjectcode(ht.get("projectcode".toUpperCase()).toString());
						vo.setCheckoutflag(Integer.parseInt(ht.get("checkoutflag".toUpperCase()).toString()));
						vo.setProjectname(ht.get("projectname".toUpperCase()).toString());
						vo.setCheckoutusername(ht.get("username".toUpperCase()).toString());
						list.add(vo);
						}
					}
					
				}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Runs after success or failure, so the connection is released even when a query
			// throws.
			dbm.closeConnection();
		}

	}
/**
 * 修改工程检出标志
 */
	public void updateresetmpp(int flag,int projectid) throws Exception {
		StringBuffer sql = new StringBuffer();
		try{
			dbm = new DBManager();
			dbm.newConnection();
			// Flag 1 goes back to 0; any other value sets both the flag and the checkout user to
			// null.
			if(flag==1){
				sql.append("update pj_baseinfo set checkoutflag=0").append(" where projectid=").append(projectid);
			}else{
				sql.append("update pj_baseinfo set checkoutflag=null,checkoutuserid=null").append(" where projectid=").append(projectid);
			}
			
			dbm.update(sql.toString());
		}catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			dbm.closeConnection();
		}
		
		
	}


	

}
