/*
 * Read-only lookups for the virtual-resource screens. Each query method builds one SQL string and
 * runs it through the caller's DBManager with executeQueryVector3, returning the Vector that call
 * gives back. Project and user ids pass through numberLiteral before they are spliced into the
 * text. getFee reads a fee-tracking mode from the shared ParameterManager singleton rather than
 * from the database.
 */
package com.galnevia.process.wbs.virtualresource.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class VirtualResourceDAO {
	public VirtualResourceDAO() {
	}

	// 找出资源类型
	public Vector getResType(DBManager dbm) throws SQLException, Exception {
		// 1.初始化对象
		Vector v = new Vector();

		StringBuffer sql = new StringBuffer();
		sql.append("select resourcetypeid teamid,name teamname ")
				.append("from cfg_resourcetype where delflag='0' order by resourcetypeid");

		// 连接数据库进行查询，并返回v
		v = dbm.executeQueryVector3(sql.toString());

		return v;
	}

	// 找出部门列表
	public Vector getDptList(DBManager dbm) throws SQLException, Exception {

		StringBuffer sql = new StringBuffer();

		// dptlevel is the length of sequencekey divided by four in the database, so an
		// eight-character key gives level 2.
		sql.append("select departmentid,departmentname,length(sequencekey)/4 dptlevel ")
				.append("from etl_dpt_depart where delflag='正式' order by sequencekey ASC");

		// 初始化对象
		Vector v = new Vector();

		// 连接数据库进行查询，并返回v
		v = dbm.executeQueryVector3(sql.toString());

		return v;
	}

	// 得到已委托给本项目的虚拟资源列表
	public Vector getVirtualResList(DBManager dbm, String pID) throws SQLException, Exception {

		StringBuffer sql = new StringBuffer();

		// Only rows whose delflag is 0 in all three joined tables are returned, and the project id
		// is written as a numeric literal.
		sql.append("select pj.userid,pj.name,rt.name teamname,dpt.departmentname ")
				.append("from pj_virtual_res pj,dpt_department dpt,cfg_resourcetype rt ")
				.append("where pj.departmentid=dpt.departmentid and pj.delflag=0 ")
				.append("and dpt.delflag=0 and pj.restype=rt.resourcetypeid and rt.delflag=0 ")
				.append("and pj.projectid=").append(numberLiteral(pID)).append(" order by name ASC");

		// 初始化对象
		Vector v = new Vector();

		// 连接数据库进行查询，并返回v
		v = dbm.executeQueryVector3(sql.toString());

		return v;
	}

	// 得到单个的已委托给本项目的虚拟资源
	public Vector getVirtualResInfo(DBManager dbm, String uID, String pID) throws SQLException, Exception {
		StringBuffer sql = new StringBuffer();

		sql.append("select distinct * ").append("from pj_virtual_res where projectID = ").append(numberLiteral(pID))
				.append(" and userid=").append(numberLiteral(uID));
		// 初始化对象
		Vector v = new Vector();

		// 连接数据库进行查询，并返回v
		v = dbm.executeQueryVector3(sql.toString());

		return v;
	}

	/**
	 * Turns an id string into an SQL number. Null becomes the keyword null, surrounding spaces are
	 * trimmed, and toPlainString avoids exponent form, so " 1E+3 " yields 1000. Text that is not a
	 * decimal number makes BigDecimal throw NumberFormatException before any query is built.
	 */
	private static String numberLiteral(String value) {
		if (value == null) {
			return "null";
		}
		return new BigDecimal(value.trim()).toPlainString();
	}

	public String getFee() {
		ParameterManager pm = ParameterManager.getInstance();
		SystemPara para = (SystemPara) pm.getPara("SystemPara");
		List infoList = para.getAllValue();
		SystemInfo sysInfo = null;
		// Each pass overwrites sysInfo, so the returned value comes from the last entry of the
		// list.
		for (int i = 0; i < infoList.size(); i++) {
			sysInfo = (SystemInfo) infoList.get(i);
		}
		return sysInfo.feetrackmode;
	}
}
