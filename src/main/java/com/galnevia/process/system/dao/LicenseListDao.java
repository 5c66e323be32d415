/*
 * Reads every row of sys_pro_license into SysProLicense objects and resets platformtype values in
 * cfg_platform, both through a DBManager the caller supplies. Column values reach the license
 * objects as strings, with nulls turned into empty strings.
 */
package com.galnevia.process.system.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vo.SysProLicense;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 
 *@description 类描述：查询平台列表
 */
public class LicenseListDao {

	public List<SysProLicense> getLicenseList(DBManager dbManager) throws SQLException, Exception{
		String sql = "select * from sys_pro_license order by id asc";
		List<SysProLicense> resList = new ArrayList<SysProLicense>();
		// Each row is read as a Hashtable looked up by lowercase column names; a key that is
		// absent yields null, which emptyString turns into "".
		Vector v = dbManager.executeQueryVector3LowerCase(sql);
		for (int i = 0; i < v.size(); i++) {
			SysProLicense license = new SysProLicense();
			Hashtable summeryTab = (Hashtable) v.get(i);
			
			license.setId(emptyString(summeryTab.get("id")));
			license.setName(emptyString(summeryTab.get("name")));
			license.setType(emptyString(summeryTab.get("type")));
			license.setLicense_type(emptyString(summeryTab.get("license_type")));
			license.setVision(emptyString(summeryTab.get("vision")));
			license.setUsing_begin(emptyString(summeryTab.get("using_begin")));
			license.setUsing_end(emptyString(summeryTab.get("using_end")));
			license.setDiscription(emptyString(summeryTab.get("discription")));
			
			resList.add(license);
		}
		return resList;
	}
	

	/**
	 * Resets platformtype to 0 for table-type 1 platforms having the given platform type.
	 */
	public void updateSoftForm(DBManager dbManager, String mac) throws SQLException, Exception{
		
		// Parsing through BigDecimal means non-numeric input throws NumberFormatException before
		// any update runs, and " 1E+2 " becomes "100". A null mac puts "= null" in the SQL, which
		// matches no row.
		String platformType = (mac == null) ? "null" : new BigDecimal(mac.trim()).toPlainString();
		String sql = "update cfg_platform set platformtype = 0 where tabletype =1 and platformtype = "+platformType;
		dbManager.update(sql);
	}
	

	private String emptyString(Object obj){
		if(obj == null){
			return "";
		} else {
			return obj.toString();
		}
	}
	
	public static void main(String[] args) {
		Map<String,Integer> m = new HashMap<String,Integer>();
		m.put("111", 111);
		// Prints null, since HashMap.get returns null for a key that was never put.
		System.out.println(m.get("222"));
	}

}
