/*
 * Reads the non-deleted resource types (delflag '0') from cfg_resourcetype through the given
 * DBManager, ordered by id, with columns renamed teamid and teamname.
 */
package com.galnevia.process.wbs.virtual;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.Vector;

public class VirtualResourceDao {
	
	public Vector getResType(DBManager dbm) throws SQLException, Exception{
		Vector v = new Vector();
		String sql = 
			"select resourcetypeid teamid,name teamname from cfg_resourcetype " +
			"where delflag='0' order by resourcetypeid";
		v = dbm.executeQueryVector3(sql);
		
		return v;
	}
}
