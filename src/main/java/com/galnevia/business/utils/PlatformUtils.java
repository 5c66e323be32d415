/*
 * Builds SQL fragments that limit configuration rows to those belonging to the enabled products.
 * getPlatformType joins "0" with the ID of each product that ProductManager reports as enabled.
 * That comma list is inlined into IN and NOT IN clauses against cfg_platform, whose tabletype
 * column separates the kinds of configured item. getPlatformSQL selects one fragment by a numeric
 * type code.
 */
package com.galnevia.business.utils;

import com.galnevia.product.Product;
import com.galnevia.product.ProductManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 版本区分相关方法
 */
public class PlatformUtils {

    /**
     * Fetched once when the class loads and shared by every call.
     */
    private static ProductManager pm = ProductManager.getInstance();
    
	/**
	 * The list always starts with "0", so with products 1 and 2 enabled it is "0,1,2", and
	 * isPlatformAccess returns true whenever this call succeeds.
	 */
	public static String getPlatformType(){
		StringBuffer types = new StringBuffer("0");
		for (Product product : pm.getEnable()) {
			types.append(",").append(product.getID());
		}
		return types.toString();
	}
	
	/**
	 * 判断当前环境是否拥有一个产品
	 * */
	private static boolean isContainsPlatform(int id){
		// Wrapping both sides in commas keeps id 1 from matching 10 or 21, e.g. ",0,12," does not
		// contain ",1,".
		return ("," +getPlatformType() + "," ).contains("," + id + ",");
	}
	
	/**
	 * 是否包含VN
	 * */
	public static boolean isVNAccess() {
		return isContainsPlatform(2);
	}
	
	/**
	 * 是否包含VP
	 * */
	public static boolean isVPAccess() {
		return isContainsPlatform(1);				
	}
	
	public static boolean isPlatformAccess() {
		return isContainsPlatform(0);
	}
	
	/**
	 * 系统属性配置格式化SQL
	 * */
	public static String getPlatformSQL(int type){
		String sql = "";
		String types = getPlatformType();
		switch(type){
			case 1:
				sql = getEntitySQL(types);
				break;
			case 2:
				sql = getNavSQL_cfg(types);
				break;
			case 3:
				sql = getNavLinkSQL(types);
				break;
			case 4:
				sql = getRptSQL(types);
				break;
			case 5:
				sql = getDashboardConSQL(types);
				break;
			case 6:
				sql = getDashboardShowSQL(types);
				break;
			case 7 : 
				sql = getDataConSQL(types);
				break;
		}
		return sql;
	}
	
	private static String getDataConSQL(String types){
		return " id in (select id from cfg_platform where platformtype in (" + types + ") and tabletype = 5)";
	}

	/**
	 * 获取仪表盘管理中版本差异化条件
	 * */
	private static String getDashboardShowSQL(String types){
		// A dashboard item passes when its rptid is registered under tabletype 4 with rpttype -1,
		// or when its report's data object is registered under tabletype 2 with rpttype -2.
		String sql = "(rptid in (select id from cfg_platform where platformtype in (" + types + ") and tabletype = 4) and rpttype = -1) "
					+ "or (rptid in (select rptid from rpt_reginfo "
					+ "where dataobject in (select id from cfg_platform where platformtype in (" + types + ") "
					+ "and tabletype = 2) and rpttype = -2))";
		return sql;
	}
	
	/**
	 * 获取仪表盘管理中版本差异化条件
	 * */
	private static String getDashboardConSQL(String types){
		return "select id from cfg_platform where platformtype in (" + types + ") and tabletype = 4";
	}
	
	/**
	 * 获取报表模板中板本差异化条件
	 * */
	private static String getRptSQL(String types){
		// Assumes the caller's query aliases the report table as base and ends before any WHERE;
		// ids above 500 with no data object, and groups with ids above 500, pass whatever the
		// enabled products are.
		String sql = " left join cfg_platform platform on base.rptid = platform.id "
					+ " where ((platform.platformtype in (" + types + ") and platform.tabletype = 3) "
					+ "or base.dataobject in (select id from cfg_platform where platformtype in (" + types + ") and tabletype = 2) "
					+ "or (base.rptid > 500 and base.dataobject is null) "
					+ "or (base.isgroup = 1 and base.rptid > 500))";
		return sql;
	}
	
	/**
	 * 获取实体信息设置中板本差异化条件
	 * */
	private static String getEntitySQL(String types){
		// Assumes the entity table is aliased e; entity ids 1500 to 1999 and 2500 to 2999 pass
		// whatever the enabled products are.
		String sql = " left join cfg_platform platform on e.entityid = platform.id where "
					+ "((platform.platformtype in (" + types + ") and platform.tabletype = 2) "
					+ "or e.entityid between 1500 and 1999 "
					+ "or e.entityid between 2500 and 2999)";
		return sql;
	}
	
	/**
	 * 获取实体信息设置中板本差异化条件
	 * */
	public static String getEnableEntitySQL(String colname){
		// colname is inlined as given, so it must be a column reference valid in the caller's
		// query.
		String sql =" ("+colname+" in (select id from cfg_platform where platformtype in (" + getPlatformType() + ") and tabletype = 2)"
					+ "or "+colname+" between 1500 and 1999 "
					+ "or "+colname+" between 2500 and 2999)";
		return sql;
	}
	
	/**
	 * 导航设置 树层次组装
	 * */
	private static String getNavSQL_cfg(String types){
		// Drops nodes, and children of nodes, registered under tabletype 1 for a product that is
		// not enabled; links 0, -1 and above 500 are kept alongside links registered for enabled
		// products.
		String sql = " p.id not in (select id from cfg_platform where platformtype not in (" + types + ") and tabletype = 1) "
					+ "and p.parentid not in (select id from cfg_platform where platformtype not in (" + types + ") and tabletype = 1) "
					+ "and (p.linkid in (select id from cfg_platform where platformtype in (" + types + ") and tabletype = 0)"
					+ " or p.linkid in (0,-1) or p.linkid > 500)";
		return sql;
	}
	
	/**
	 * 导航设置 Link下拉
	 * */
	private static String getNavLinkSQL(String types){
		return "select id from cfg_platform where platformtype in (" + types + ") and tabletype = 0";
	}
	
	/**
	 * 判断linkid在不在List里
	 * */
	public static boolean isHasLink(ArrayList<String> linkList, String linkid){
		// Returns false for ids of 500 or more and for ids already in the list, and true for ids
		// not in the list or for a linkid that does not parse as an integer.
		try {
			if(Integer.parseInt(linkid) >= 500){
				return false;
			}
			return !linkList.contains(linkid);
		} catch (Exception e) {
			return true;
		}
		
	}
	
	/**
	 * Seeds "-1" and "0" so those link ids count as present; each Vector element must be a
	 * Hashtable holding an "ID" entry.
	 */
	public static ArrayList<String> convert2LinkList(Vector linkvector){
		ArrayList<String> linkList = new ArrayList<String>();
		linkList.add("-1"); 
		linkList.add("0");
		for(int i=0;i<linkvector.size();i++){
			Hashtable tmp = (Hashtable)linkvector.get(i);
			linkList.add(tmp.get("ID").toString());
		}
		return linkList;
	}
	
}
