/*
 * Reads and writes rows of the res_rate table, each holding an hourly rate for one value of a
 * column named by vo.getType() over a span from a start fiscal year and number to an end fiscal
 * year and number. Every statement is built as a string and run through the DBManager passed in. A
 * resourcetypeId of -100 drops resourcetypeid from the filters and the insert, and the update sets
 * it to null. The list readers turn each result row, a Hashtable keyed by upper-case column names,
 * into a ResourceRateVO and issue further queries for the resource type name and both fiscal
 * period names. getVoDetail goes the other way, resolving fiscal names to year and number pairs.
 */
package com.galnevia.process.system.resourcerate.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.share.dao.CheckResRateDAO;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 类<code>ResourceRateDAO</code>是对资源费率的增删改查.
 * 
 */
public class ResourceRateDAO {
	/**
	 * Shared by all instances; the delete, insert and update paths log the failure message at
	 * fatal level here before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			ResourceRateDAO.class.getName());

	/**
	 * 取得部门、角色、人员的费率记录
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @return 费率记录数目
	 */
	public int getPartNullNum(DBManager dbm, ResourceRateVO vo)
			throws Exception {
		// Counts open-ended rows, marked by endnumber=0 and endyear=0, for the same type value,
		// leaving out the row whose rateid equals vo's own. For type T, typeValue 12,
		// resourcetypeId 3 and rateId 7 the SQL is "SELECT count(*) FROM res_rate where T is not
		// null and T=12 and resourcetypeid=3 and endnumber=0 and endyear=0 and rateid!=7".
		StringBuffer sbf = new StringBuffer();
		// -100 means no resource type is given, so the else branch matches rows of any resource
		// type, including those with a null resourcetypeid.
		if (vo.getResourcetypeId() != -100) {
			sbf.append(
					"SELECT count(*) FROM res_rate where ")
					.append(vo.getType()).append(" is not null and ").append(
							vo.getType()).append("=").append(
							vo.getTypeValue()).append(" and resourcetypeid=")
					.append(vo.getResourcetypeId()).append(
							" and endnumber=0 and endyear=0").append(
							" and rateid!=").append(vo.getRateId());
		} else {
			sbf.append(
					"SELECT count(*) FROM res_rate where ")
					.append(vo.getType()).append(" is not null and ").append(
							vo.getType()).append("=").append(
							vo.getTypeValue()).append(
							" and endnumber=0 and endyear=0").append(
							" and rateid!=").append(vo.getRateId());
		}

		// The single count(*) value comes back as an int.
		return dbm.executeQueryInt(sbf.toString());
	}

	/**
	 * 取得部门、角色、人员的费率记录
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @return 费率记录数目
	 */
	public int getNullNum(DBManager dbm, ResourceRateVO vo) throws Exception {
		// Same open-ended count as getPartNullNum, but without the rateid exclusion, so every
		// matching row is counted, vo's own record included.
		StringBuffer sbf = new StringBuffer();
		if (vo.getResourcetypeId() != -100) {
			sbf.append(
					"SELECT count(*) FROM res_rate where ")
					.append(vo.getType()).append(" is not null and ").append(
							vo.getType()).append("=").append(
							vo.getTypeValue()).append(" and resourcetypeid=")
					.append(vo.getResourcetypeId()).append(
							" and endnumber=0 and endyear=0");
		} else {
			sbf.append(
					"SELECT count(*) FROM res_rate where ")
					.append(vo.getType()).append(" is not null and ").append(
							vo.getType()).append("=").append(
							vo.getTypeValue()).append(
							" and endnumber=0 and endyear=0");
		}

		return dbm.executeQueryInt(sbf.toString());
	}

	/**
	 * 根据起止财年名称查询资源费率明细
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @return 资源费率VO
	 */
	public ResourceRateVO getVoDetail(DBManager dbm, ResourceRateVO vo)
			throws Exception {
		// Builds and returns a fresh VO and leaves vo untouched. The start and end fiscal names
		// are each looked up in cfg_fiscalyearpara among rows with delflag=0.
		StringBuffer startSbf = new StringBuffer();
		ResourceRateVO resVo = new ResourceRateVO();

		// 单引号加倍转义，防止财年名称破坏SQL语句
		startSbf
				.append(
						"select fiscalyear,fiscalnumber from cfg_fiscalyearpara where delflag=0 and fiscalname=")
				.append("'").append(String.valueOf(vo.getStartFiscalName()).replace("'", "''")).append("'");
		// Each element of the returned Vector is a Hashtable for one row, as the casts below rely
		// on.
		Vector startVector = dbm.executeQueryVector3(startSbf.toString());
		Iterator startItr = startVector.iterator();
		// Only the first matching row is used. If the name matches nothing, the start year and
		// number are left as the new VO holds them.
		if (startItr.hasNext()) {
			Hashtable startHS = (Hashtable) startItr.next();
			// Keys are upper-cased to match how the row Hashtable stores column names. A missing
			// key makes get return null, and toString then throws.
			resVo.setStartNumber(Integer.parseInt(startHS.get("fiscalnumber"
					.toUpperCase()).toString()));
			resVo.setStartYear(Integer.parseInt(startHS.get("fiscalyear"
					.toUpperCase()).toString()));
		}

		StringBuffer endSbf = new StringBuffer();
		endSbf
				.append(
						"select fiscalyear,fiscalnumber from cfg_fiscalyearpara where delflag=0 and fiscalname=")
				.append("'").append(String.valueOf(vo.getEndFiscalName()).replace("'", "''")).append("'");
		// Resolved the same way as the start name, and independently of it, so one name can
		// resolve while the other does not.
		Vector endVector = dbm.executeQueryVector3(endSbf.toString());
		Iterator endItr = endVector.iterator();
		if (endItr.hasNext()) {
			Hashtable endHS = (Hashtable) endItr.next();
			resVo.setEndYear(Integer.parseInt(endHS.get("fiscalyear"
					.toUpperCase()).toString()));
			resVo.setEndNumber(Integer.parseInt(endHS.get("fiscalnumber"
					.toUpperCase()).toString()));
		}
		// Every other field is copied from vo unchanged, so the result carries both the fiscal
		// names and their resolved year and number pairs.
		resVo.setResourcetypeId(vo.getResourcetypeId());
		resVo.setRateId(vo.getRateId());
		resVo.setHourRate(vo.getHourRate());
		resVo.setType(vo.getType());
		resVo.setTypeValue(vo.getTypeValue());
		resVo.setModifydate(vo.getModifydate());
		resVo.setModifyperson(vo.getModifyperson());
		resVo.setEndFiscalName(vo.getEndFiscalName());
		resVo.setStartFiscalName(vo.getStartFiscalName());
		return resVo;
	}

	/**
	 * 删除资源费率
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            费率vo
	 * @return int：操作是否成功
	 */
	public int delResourceRate(DBManager dbm, ResourceRateVO vo)
			throws Exception {
		StringBuffer sbf = new StringBuffer();
		// Removes the row outright by rateid alone, without setting delflag.
		sbf.append("delete from res_rate where rateid=").append(vo.getRateId());
		int resultNum = 0;
		try {
			// Returns whatever count dbm.delete reports.
			resultNum = dbm.delete(sbf.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			// Only the message is carried into the new Exception; the original exception is not
			// attached as its cause.
			throw new Exception(e.getMessage());
		}
		return resultNum;
	}

	/**
	 * 新建部门、角色、人员的费率
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @return int：操作是否成功
	 */
	public int insertResourceRate(DBManager dbm, ResourceRateVO vo)
			throws Exception {
		StringBuffer sbf = new StringBuffer();
		// Column order is rateid, startyear, endyear, hourrate, startnumber, EndNumber, delflag,
		// modifydate, resourcetypeid, modifyperson, then the type column. delflag is always
		// written as 0. The appended empty strings add nothing, and DateUtil.convertDate's output
		// goes in as is, followed by a space.
		if (vo.getResourcetypeId() != -100) {
			sbf
					.append(
							"insert into res_rate(rateid,startyear,endyear,hourrate,startnumber,EndNumber,delflag,modifydate,resourcetypeid,modifyperson,")
					.append(vo.getType()).append(") values(").append(
							vo.getRateId()).append(",").append(
							vo.getStartYear()).append(",").append(
							vo.getEndYear()).append(",").append(
							vo.getHourRate()).append(",").append(
							vo.getStartNumber()).append(",").append(
							vo.getEndNumber()).append(",").append(0).append(
							",").append("").append(
							DateUtil.convertDate(vo.getModifydate())).append(
							" ").append(",").append(vo.getResourcetypeId())
					.append(",").append(vo.getModifyperson()).append(",")
					.append(vo.getTypeValue()).append(")");
		} else {
			// -100 leaves resourcetypeid out of both the column list and the values. Every other
			// value keeps the same order as above, with the type value last.
			sbf
					.append(
							"insert into res_rate(rateid,startyear,endyear,hourrate,startnumber,EndNumber,delflag,modifydate,modifyperson,")
					.append(vo.getType()).append(") values(").append(
							vo.getRateId()).append(",").append(
							vo.getStartYear()).append(",").append(
							vo.getEndYear()).append(",").append(
							vo.getHourRate()).append(",").append(
							vo.getStartNumber()).append(",").append(
							vo.getEndNumber()).append(",").append(0).append(
							",").append("").append(
							DateUtil.convertDate(vo.getModifydate())).append(
							" ").append(",").append(vo.getModifyperson())
					.append(",").append(vo.getTypeValue()).append(")");
		}

		int resultNum = 0;
		try {
			// The result of dbm.insert is returned; on failure the message is logged and rethrown
			// without its cause.
			resultNum = dbm.insert(sbf.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return resultNum;
	}

	/**
	 * 取得部门、角色、人员的费率列表
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @return 费率列表
	 */
	public ArrayList getResourceRate(DBManager dbm, ResourceRateVO vo)
			throws Exception {
		// Returns every rate for the type value, narrowed by resource type unless it is -100. No
		// fiscal span or delflag filter applies, so open and closed spans are both listed.
		ArrayList voList = new ArrayList();
		StringBuffer sbf = new StringBuffer();
		if (vo.getResourcetypeId() != -100) {
			sbf
					.append(
							"SELECT rateid,startyear,endyear,hourrate,startnumber,EndNumber,resourcetypeId FROM res_rate where ")
					.append(vo.getType()).append("=").append(vo.getTypeValue())
					.append(" and resourcetypeid=").append(
							vo.getResourcetypeId());
		} else {
			sbf
					.append(
							"SELECT rateid,startyear,endyear,hourrate,startnumber,EndNumber,resourcetypeId FROM res_rate where ")
					.append(vo.getType()).append("=").append(vo.getTypeValue());
		}

		try {
			// Each row then triggers up to three more queries: the type name and the start and end
			// fiscal names. For N rows that is up to 3N+1 round trips.
			Vector queryVector = dbm.executeQueryVector3(sbf.toString());
			Iterator it = queryVector.iterator();
			while (it.hasNext()) {
				ResourceRateVO rateVo = new ResourceRateVO();
				Hashtable hs = (Hashtable) it.next();
				int startYear = Integer.parseInt(hs
						.get("startyear".toUpperCase()).toString());
				int endYear = Integer.parseInt(hs.get("endyear".toUpperCase())
						.toString());
				int startNumber = Integer.parseInt(hs.get(
						"StartNumber".toUpperCase()).toString());
				int endNumber = Integer.parseInt(hs.get("EndNumber"
						.toUpperCase()).toString());
				rateVo.setStartYear(startYear);
				rateVo.setEndYear(endYear);
				String resourceTypeId = hs.get("resourcetypeId".toUpperCase())
						.toString();
				// An empty resourcetypeid string leaves the VO's type id and name unset rather
				// than failing in Integer.parseInt.
				if (resourceTypeId != null && resourceTypeId.length() > 0) {
					rateVo.setResourcetypeId(Integer.parseInt(resourceTypeId));
					rateVo.setResourcetypeName(dbm
							.executeQueryString("select name from cfg_resourcetype where resourcetypeid="
									+ resourceTypeId));
				}
				StringBuffer startSbf = new StringBuffer();
				StringBuffer endSbf = new StringBuffer();
				startSbf
						.append(
								"select fiscalname from cfg_fiscalyearpara where delflag=0 and fiscalyear=")
						.append(startYear).append(" and fiscalnumber=").append(
								startNumber);
				endSbf
						.append(
								"select fiscalname from cfg_fiscalyearpara where delflag=0 and fiscalyear=")
						.append(endYear).append(" and fiscalnumber=").append(
								endNumber);
				// If no fiscal period matches the stored year and number, the name is whatever
				// executeQueryString yields for an empty result.
				String startFiscalName = dbm.executeQueryString(startSbf
						.toString());
				String endFiscalName = dbm.executeQueryString(endSbf.toString());
				rateVo.setStartNumber(startNumber);
				rateVo.setEndNumber(endNumber);
				rateVo.setHourRate(Double.parseDouble(hs.get(
						"hourrate".toUpperCase()).toString()));
				rateVo.setEndFiscalName(endFiscalName);
				rateVo.setStartFiscalName(startFiscalName);
				// Type and typeValue are copied from the query VO, since the selected columns do
				// not include the type column.
				rateVo.setType(vo.getType());
				rateVo.setTypeValue(vo.getTypeValue());
				// Parsed through Float and truncated to int, so a numeric string such as "7.0"
				// still gives 7.
				rateVo.setRateId((int) Float.parseFloat(hs.get(
						"rateid".toUpperCase()).toString()));

				voList.add(rateVo);
			}
		} catch (Exception e) {
			// Any failure, including a parse error on one row, abandons the whole list. The
			// message is rethrown without being logged.
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		return voList;
	}

	/**
	 * 取得部门、角色、人员的费率数
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @return 费率数
	 */
	public int getTotalCount(DBManager dbm, ResourceRateVO vo) throws Exception {
		StringBuffer sbf = new StringBuffer();
		// The type goes through CheckResRateDAO.columnName before being used as the column. No
		// resource type filter applies, so this count covers the same rows as the paged
		// getResourceRate.
		sbf.append("SELECT count(*) FROM res_rate where ").append(CheckResRateDAO.columnName(vo.getType()))
				.append("=").append(vo.getTypeValue());

		return dbm.executeQueryInt(sbf.toString());
	}

	/**
	 * 取得部门、角色、人员的费率列表
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @param begRow
	 *            开始行
	 * @param numRows
	 *            取值行数
	 * @return 费率列表
	 */
	public ArrayList getResourceRate(DBManager dbm, ResourceRateVO vo,
			int begRow, int numRows) throws Exception {

		ArrayList voList = new ArrayList();

		StringBuffer sbf = new StringBuffer();
		// Unlike the unpaged overload, the column comes from CheckResRateDAO.columnName and
		// resourcetypeid is not filtered.
		sbf
				.append(
						"SELECT rateid,startyear,endyear,hourrate,startnumber,EndNumber,resourcetypeId FROM res_rate where ")
				.append(CheckResRateDAO.columnName(vo.getType())).append("=").append(vo.getTypeValue());
		try {
			// The begRow and numRows window is passed straight to DBManager.executeQueryVector4,
			// which decides how the rows are limited.
			Vector queryVector = dbm.executeQueryVector4(sbf.toString(),
					begRow, numRows);
			Iterator it = queryVector.iterator();

			// An empty page still yields a one-element list: a placeholder VO holding only type
			// and typeValue, with no rateId or span set. Callers therefore never get an empty list
			// and must tell this entry apart from real rows.
			if (!it.hasNext()) {
				ResourceRateVO rateVo = new ResourceRateVO();
				rateVo.setType(vo.getType());
				rateVo.setTypeValue(vo.getTypeValue());
				voList.add(rateVo);
			}

			// Each row is mapped exactly as in the unpaged overload, with the same extra lookups
			// for the type name and fiscal names.
			while (it.hasNext()) {
				ResourceRateVO rateVo = new ResourceRateVO();
				Hashtable hs = (Hashtable) it.next();
				int startYear = Integer.parseInt(hs
						.get("startyear".toUpperCase()).toString());
				int endYear = Integer.parseInt(hs.get("endyear".toUpperCase())
						.toString());
				int startNumber = Integer.parseInt(hs.get(
						"StartNumber".toUpperCase()).toString());
				int endNumber = Integer.parseInt(hs.get("EndNumber"
						.toUpperCase()).toString());
				String resourceTypeId = hs.get("resourcetypeId"
						.toUpperCase()).toString();
				// A row whose resourcetypeid string is empty keeps the VO's type id and name
				// unset.
				if (resourceTypeId != null && resourceTypeId.length() > 0) {
					rateVo.setResourcetypeId(Integer.parseInt(resourceTypeId));
					rateVo.setResourcetypeName(dbm
							.executeQueryString("select name from cfg_resourcetype where resourcetypeid="
									+ resourceTypeId));
				}

				rateVo.setStartYear(startYear);
				rateVo.setEndYear(endYear);
				StringBuffer startSbf = new StringBuffer();
				StringBuffer endSbf = new StringBuffer();
				startSbf
						.append(
								"select fiscalname from cfg_fiscalyearpara where delflag=0 and fiscalyear=")
						.append(startYear).append(" and fiscalnumber=").append(
								startNumber);
				endSbf
						.append(
								"select fiscalname from cfg_fiscalyearpara where delflag=0 and  fiscalyear=")
						.append(endYear).append(" and fiscalnumber=").append(
								endNumber);
				String startFiscalName = dbm.executeQueryString(startSbf
						.toString());
				String endFiscalName = dbm.executeQueryString(endSbf.toString());
				rateVo.setStartNumber(startNumber);
				rateVo.setEndNumber(endNumber);
				rateVo.setHourRate(Double.parseDouble(hs.get(
						"hourrate".toUpperCase()).toString()));
				rateVo.setEndFiscalName(endFiscalName);
				rateVo.setStartFiscalName(startFiscalName);
				rateVo.setType(vo.getType());
				rateVo.setTypeValue(vo.getTypeValue());
				rateVo.setRateId((int) Float.parseFloat(hs.get(
						"rateid".toUpperCase()).toString()));

				voList.add(rateVo);

			}
		} catch (Exception e) {
			e.printStackTrace();
			// As in the unpaged overload, the failure is rethrown with only its message and
			// without logging.
			throw new Exception(e.getMessage());
		}
		return voList;
	}

	/**
	 * 修改部门、角色、人员的费率
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @return int:修改是否成功
	 */
	public int updateResourceRate(DBManager dbm, ResourceRateVO vo) {
		// Rewrites the span, rate, modifier, resource type and date of the row with vo's rateId.
		// The type column, its value and delflag are not touched.
		StringBuffer sbf = new StringBuffer();
		if (vo.getResourcetypeId() != -100) {
			sbf.append("update res_rate set ").append("startyear=").append(
					vo.getStartYear()).append(",EndYear=").append(
					vo.getEndYear()).append(",hourrate=").append(
					vo.getHourRate()).append(",startnumber=").append(
					vo.getStartNumber()).append(",EndNumber=").append(
					vo.getEndNumber()).append(",modifyperson=").append(
					vo.getModifyperson()).append(",resourcetypeid=").append(
					vo.getResourcetypeId()).append(",modifydate=").append(
					"").append(
					DateUtil.convertDate(vo.getModifydate())).append(" ")
					.append(" where rateid=").append(vo.getRateId());
		} else {
			// For -100 the statement sets resourcetypeid to null explicitly, so switching a rate
			// to no resource type clears the old value. The non -100 branch writes vo's
			// resourcetypeId instead.
			sbf.append("update res_rate set ").append("startyear=").append(
					vo.getStartYear()).append(",EndYear=").append(
					vo.getEndYear()).append(",hourrate=").append(
					vo.getHourRate()).append(",startnumber=").append(
					vo.getStartNumber()).append(",EndNumber=").append(
					vo.getEndNumber()).append(",modifyperson=").append(
					vo.getModifyperson()).append(",resourcetypeid=null,modifydate=").append(
					"").append(
					DateUtil.convertDate(vo.getModifydate())).append("")
					.append(" where rateid=").append(vo.getRateId());
		}

		int i = 0;
		try {
			// Returns what dbm.update reports as the affected count.
			i = dbm.update(sbf.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			// The method declares no checked exceptions, so the failure is wrapped in a
			// RuntimeException that keeps the original as its cause.
			throw new RuntimeException(e.getMessage(), e);
		}

		return i;
	}

	/**
	 * 取得部门、角色、人员的费率列表
	 * 
	 * @param dbm
	 *            数据库连接
	 * @param vo
	 *            传入的费率值对象
	 * @return 费率列表记录
	 */
	public ArrayList getPartResourceRate(DBManager dbm, ResourceRateVO vo)
			throws Exception {
		// Lists the other rates of the same type value, leaving out the row with vo's rateId. The
		// resource type narrows the list unless it is -100, and the SQL uses "resourcetypeid ="
		// with the same meaning as "resourcetypeid=".
		ArrayList voList = new ArrayList();
		StringBuffer sbf = new StringBuffer();
		if (vo.getResourcetypeId() != -100) {
			sbf
					.append(
							"SELECT rateid,startyear,endyear,hourrate,startnumber,EndNumber,resourcetypeId FROM res_rate where rateID!=")
					.append(vo.getRateId()).append(" and ").append(
							vo.getType()).append("=").append(
							vo.getTypeValue()).append(" and resourcetypeid =")
					.append(vo.getResourcetypeId());
		} else {
			sbf
					.append(
							"SELECT rateid,startyear,endyear,hourrate,startnumber,EndNumber,resourcetypeId FROM res_rate where rateID!=")
					.append(vo.getRateId()).append(" and ").append(
							vo.getType()).append("=").append(
							vo.getTypeValue());
		}

		try {
			// Rows are fetched unpaged and mapped one by one into new VOs, each costing up to
			// three extra queries for the type name and fiscal names.
			Vector queryVector = dbm.executeQueryVector3(sbf.toString());
			Iterator it = queryVector.iterator();
			while (it.hasNext()) {
				ResourceRateVO rateVo = new ResourceRateVO();
				Hashtable hs = (Hashtable) it.next();
				int startYear = Integer.parseInt(hs
						.get("startyear".toUpperCase()).toString());
				int endYear = Integer.parseInt(hs.get("endyear".toUpperCase())
						.toString());
				int startNumber = Integer.parseInt(hs.get(
						"StartNumber".toUpperCase()).toString());
				int endNumber = Integer.parseInt(hs.get("EndNumber"
						.toUpperCase()).toString());
				String resourceTypeId = hs.get("resourcetypeId".toUpperCase())
						.toString();
				// An empty resourcetypeid string skips both the id and the name lookup for that
				// row.
				if (resourceTypeId != null && resourceTypeId.length() > 0) {
					rateVo.setResourcetypeId(Integer.parseInt(resourceTypeId));
					rateVo.setResourcetypeName(dbm
							.executeQueryString("select name from cfg_resourcetype where resourcetypeid="
									+ resourceTypeId));
				}

				rateVo.setStartYear(startYear);
				rateVo.setEndYear(endYear);
				StringBuffer startSbf = new StringBuffer();
				StringBuffer endSbf = new StringBuffer();
				startSbf
						.append(
								"select fiscalname from cfg_fiscalyearpara where delflag=0 and fiscalyear=")
						.append(startYear).append(" and fiscalnumber=").append(
								startNumber);
				endSbf
						.append(
								"select fiscalname from cfg_fiscalyearpara where delflag=0 and fiscalyear=")
						.append(endYear).append(" and fiscalnumber=").append(
								endNumber);
				String startFiscalName = dbm.executeQueryString(startSbf
						.toString());
				String endFiscalName = dbm.executeQueryString(endSbf.toString());
				rateVo.setStartNumber(startNumber);
				rateVo.setEndNumber(endNumber);
				rateVo.setHourRate(Double.parseDouble(hs.get(
						"hourrate".toUpperCase()).toString()));
				rateVo.setEndFiscalName(endFiscalName);
				rateVo.setStartFiscalName(startFiscalName);
				rateVo.setType(vo.getType());
				rateVo.setTypeValue(vo.getTypeValue());
				// rateid is read from each row through Float and cast to int, so the VO identifies
				// that row, not the excluded one.
				rateVo.setRateId((int) Float.parseFloat(hs.get(
						"rateid".toUpperCase()).toString()));
				voList.add(rateVo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// One bad row fails the whole call, and only the exception message is passed on.
			throw new Exception(e.getMessage());
		}
		return voList;
	}
}
