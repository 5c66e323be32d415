/*
 * Reads home-page modules from wk_pagemodule, together with each user's own order and active flag
 * from wk_userModules and a per-module access check against the user's roles.
 * getModuleListByUserID merges a user's settings with the defaults and keeps only modules the user
 * may see, while getModuleList returns just the defaults. The two save methods write user settings
 * or defaults and then return the matching list, reloaded. Errors are printed, logged and rethrown
 * unchanged.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.MainPageModuleVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class MainPageModuleDao {
	private static ILogger log = LoggerManager.getInstance().create(MainPageModuleDao.class.getName());
	
	public List getModuleListByUserID(DBManager dbManager, Integer userID) throws Exception {
		// Sorts by the user's serial first, then by the default serial for ties.
		return getModuleListByUserID(dbManager, userID, "serial, defSerial");
	}

	/**
	 * orderStr goes into the ORDER BY as written, so it must name columns of the zz subquery, such
	 * as serial, defSerial or name.
	 */
	public List getModuleListByUserID(DBManager dbManager, Integer userID, String orderStr) throws Exception {
		List hv = null;
		Vector v;
		String sql = null;
		
		// The left outer join keeps every module; for modules the user has no row for, userid,
		// serial and isactive come back empty and map to null below.
		sql = "select zz.* from (" +
					"select a.id, a.name, a.url, a.serial defSerial, a.isactive defIsActive, c.userid, c.serial, c.isactive" +
				  " from wk_pagemodule a " + 
				  " left outer join (" +
				                   "select b.userid, b.moduleid, b.serial, b.isactive" +
				                   "                   from wk_userModules b" +
				                   " where b.userid= " + userID +
				                   "                 ) c on c.moduleid=a.id" +
				  ") zz" + 
				  " order by " + orderStr;

		try {
			v = dbManager.executeQueryVector3(sql);
			Hashtable hb;
			// A null result from executeQueryVector3 makes this method return null rather than an
			// empty list.
			if (v != null) {
				hv = new ArrayList();
				for (int i = 0; i < v.size(); i++) {
					hb = (Hashtable)v.get(i);
					
					MainPageModuleVO vo = new MainPageModuleVO();
					// ID is cast to String and parsed, unlike the other columns, which are read
					// through MapUtils with defaults.
					vo.setId(Integer.parseInt((String) hb.get("ID")));
					vo.setName(MapUtils.getString(hb, "NAME", ""));
					vo.setUrl(MapUtils.getString(hb, "URL", ""));
					vo.setDefSerial(MapUtils.getInteger(hb, "DEFSERIAL", new Integer(0)));
					vo.setDefIsActive(MapUtils.getInteger(hb, "DEFISACTIVE", new Integer(0)));
					
					vo.setUserID(MapUtils.getInteger(hb, "USERID"));
					vo.setSerial(MapUtils.getInteger(hb, "SERIAL", null));
					vo.setIsActive(MapUtils.getInteger(hb, "ISACTIVE", null));
						
					// roleCompare counts the user's roles of the required role type whose
					// principal is at least roleleval minus one. componentCompare counts roles
					// whose access level on the component is strictly above accessleval. AND binds
					// tighter than OR, so an access row counts when its logictype is 1 or null and
					// either compare is positive, or when it is 2 and both are positive.
					sql =
						" select sum(case when" +
							"             (c.logictype=1 or c.logictype is null)" + 
							"             and" +
							"             (roleCompare>0 or componentCompare>0)" +
							"          or" +
							"             c.logictype=2 and (roleCompare>0 and componentCompare>0)" +
							"       then 1" +
							"       else 0" +
							"       end) rightCount" +
							" from(" +
							"  select pma.logictype," +
						    "        (select count(1)" +
						    "             from org_userroleinfo ur" +
						    "            join org_role r on r.roleid=ur.roleid" +
						    "           where ur.userid=" + userID +
						    " and r.roletypeid=pma.roletype" +
		                    "             and r.principal>=pma.roleleval-1) roleCompare," +
						    "         (select count(1)" +
							"            from org_userroleinfo ur" +
							"            join org_roleaccess ra on ra.roleid=ur.roleid" +
							"           where ur.userid=" + userID + 
							" and ra.componentid=pma.componentid " +
		                    "             and ra.accesslevel>pma.accessleval) componentCompare" +
		                    "  from wk_pagemoduleAccess pma" + 
		                    "  where  pma.pageModuleid = " + vo.getId() +
		                    " ) c";
						
					// A positive rightCount keeps the module; otherwise it is dropped, so the
					// returned list only holds modules with showAble true.
					int i1 = dbManager.executeQueryInt(sql);
					if (i1 > 0) {
						vo.setShowAble(true);
						hv.add(vo);
					} else {
						vo.setShowAble(false);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();

			log.error("SQLException occur on MainPageModuleDao.getModuleListByUserID()! Error message is:" + e.getMessage() + "! Sql:" + sql);
			// SQL errors are logged with the failing statement and rethrown as they are; other
			// exceptions below are logged without the SQL.
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();

			log.error("Exception occur on MainPageModuleDao.getModuleListByUserID()! Error message is:" + ex.getMessage() + "!");
			throw ex;
		}

		return hv;
	}
	
	/**
	 * 
	 * @param dbManager
	 * @param userID
	 * @param moduleList: list for MainPageModuleVO
	 * @return : Result list
	 * 
	 */
	public List saveUserModuleSettings(DBManager dbManager, Integer userID, List moduleList) throws Exception {
		String sql = "";
		
		try {
			// delete first
			sql = "delete from wk_userModules where userid=" + userID;
			// All of the user's rows are deleted before the inserts, so modules missing from
			// moduleList lose their user settings.
			dbManager.delete(sql);
			
			MainPageModuleVO vo;
			
			for (int i=0; i<moduleList.size(); i++) {
				vo = (MainPageModuleVO)moduleList.get(i);
				
				// A null serial or active flag is written as SQL null.
				sql = "insert into wk_userModules(userid,moduleid,serial,isactive) values(" + 
							userID + ", " + vo.getId() + ", " + vo.getSerial() + ", " + vo.getIsActive() +
						")";
					
				dbManager.insert(sql);
			}

		} catch (SQLException e) {
			e.printStackTrace();

			log.error("SQLException occur on MainPageModuleDao.saveUserModuleSettings()! Error message is:" + e.getMessage() + "! Sql:" + sql);
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();

			log.error("Exception occur on MainPageModuleDao.saveUserModuleSettings()! Error message is:" + ex.getMessage() + "!");
			throw ex;
		}
		
		// The reload is ordered by defSerial only, not by the user's serial.
		return getModuleListByUserID(dbManager, userID, "defSerial");
	}
	
	public List getModuleList(DBManager dbManager) throws Exception {
		List hv = null;
		Vector v;
		String sql = null;
		
		sql = "select zz.* from (" +
					"select a.id, a.name, a.url, a.serial defSerial, a.isactive defIsActive from wk_pagemodule a " +
				  " ) zz order by zz.defSerial";

		try {
			v = dbManager.executeQueryVector3(sql);
			Hashtable hb;
			if (v != null) {
				hv = new ArrayList();
				for (int i = 0; i < v.size(); i++) {
					hb = (Hashtable)v.get(i);
					
					MainPageModuleVO vo = new MainPageModuleVO();
					vo.setId(Integer.parseInt((String) hb.get("ID")));
					vo.setName(MapUtils.getString(hb, "NAME", ""));
					vo.setUrl(MapUtils.getString(hb, "URL", ""));
					vo.setDefSerial(MapUtils.getInteger(hb, "DEFSERIAL", new Integer(0)));
					vo.setDefIsActive(MapUtils.getInteger(hb, "DEFISACTIVE", new Integer(0)));
					
					// Copying the defaults into serial and isActive lets callers read the same
					// fields as in the per-user list.
					vo.setSerial(vo.getDefSerial());
					vo.setIsActive(vo.getDefIsActive());

					hv.add(vo);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();

			log.error("SQLException occur on MainPageModuleDao.getModuleList()! Error message is:" + e.getMessage() + "! Sql:" + sql);
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();

			log.error("Exception occur on MainPageModuleDao.getModuleList()! Error message is:" + ex.getMessage() + "!");
			throw ex;
		}

		return hv;
	}
	
	/**
	 * 
	 * @param dbManager
	 * @param moduleList: list for MainPageModuleVO
	 * @return : Result list
	 * 
	 */
	public List saveModuleSettings(DBManager dbManager, List moduleList) throws Exception {
		String sql = "";
		
		try {
			MainPageModuleVO vo;
			
			List alSql = new ArrayList(); 
			
			for (int i=0; i<moduleList.size(); i++) {
				vo = (MainPageModuleVO)moduleList.get(i);
				
				// The VO's default values go to the module's own serial and isactive columns,
				// which are what every user falls back to.
				sql = "update wk_pagemodule" +
						" set serial=" + vo.getDefSerial() + ", isactive=" + vo.getDefIsActive() +
						" where id=" + vo.getId();
					
				alSql.add(sql);
			}
			
			// All updates run as one executeBatch call.
			dbManager.executeBatch(alSql);

		} catch (SQLException e) {
			e.printStackTrace();

			log.error("SQLException occur on MainPageModuleDao.saveModuleSettings()! Error message is:" + e.getMessage());
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();

			log.error("Exception occur on MainPageModuleDao.saveModuleSettings()! Error message is:" + ex.getMessage() + "!");
			throw ex;
		}
		
		// Returns the defaults reloaded in defSerial order.
		return getModuleList(dbManager);
	}

}
