package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.cmmi.report.CMMIReportMgr;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProjectDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			ProjectDAO.class.getName());

	private List getResourceCount(long projectId, DBManager manager,
			String schedulers, String externalRate) throws Exception {

		StringBuffer sbSQL = new StringBuffer();
		// 获取指定项目的项目序列号
		String sequenceKey = manager
				.executeQueryString("select sequencekey from pj_baseinfo where projectid='"
						+ projectId + "'"); // 项目序列号
		// 判断项目类型(type)，类型为 3 时不统计
		int projectType = (int) manager
				.executeQueryInt("select type from pj_baseinfo where projectid='"
						+ projectId + "'");
		if (projectType == 3) {
			return new ArrayList();
		}

		// 获取系统参数“是否考虑加班”
		String strTempValue = manager
				.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801112");
		String strManHour = "wk.MANHOUR+wk.MANOVERTIME";
		if (!"true".equalsIgnoreCase(strTempValue)) { // 不考虑加班，工时不包含加班工时
			strManHour = "wk.MANHOUR";
		}
		// 1、获取指定项目的所有成员的工时数据，按用户ID、财年、期间和工时相加。
		sbSQL.append("select userid,fiscalyear,fiscalnumber,sum(manhour) manhour,timesheetdate from ( ");
		sbSQL.append(" select distinct wk.timesheetid,wk.timesheetdetailid,"+ strManHour + " manhour,wk.timesheetdate,cfg.fiscalyear,cfg.fiscalnumber,wk_t.userid ");
		sbSQL.append(" from wk_timesheet wk_t, wk_timesheetdetail wk,cfg_fiscalyearpara cfg where wk_t.timesheetid=wk.timesheetid and wk.timesheetid in (select a.timesheetid from wk_timesheet a,pj_baseinfo b where a.projectid=b.projectid and b.delflag=0 and b.sequencekey like '"
						+ sequenceKey
						+ "%') and wk.approvalstate=1 ");
		sbSQL.append(" and  wk.timesheetdate>=cfg.startdate and wk.timesheetdate<=cfg.enddate and cfg.delflag=0 and (wk.manhour!=0 or wk.manovertime!=0)) c ");
		sbSQL.append(" group by userid,fiscalyear,fiscalnumber,timesheetdate ");
		Vector vecResourceObject = manager.executeQueryVector3(sbSQL
				.toString());//指定项目的工时数据信息表

		// 获取所有的用户的基本信息
		StringBuffer sbSQLCustomer = new StringBuffer();
		sbSQLCustomer
				.append("select userid,attachdepartmentid,resourcetypeid from org_userinfo ");
		Vector userList = manager.executeQueryVector3(sbSQLCustomer.toString());
		Iterator rtList = vecResourceObject.iterator();
		List tempResourceObject = new ArrayList();
		String myUserID;
		String otherUserID;
		while (rtList.hasNext()) {
			String[] tempRes = new String[6];
			Hashtable tempObject = (Hashtable) rtList.next();
			// 基础部分：用户ID、财年、期间
			myUserID = (String) tempObject.get("USERID");
			tempRes[0] = myUserID;//用户ID
			tempRes[1] = (String) tempObject.get("FISCALYEAR");
			tempRes[2] = (String) tempObject.get("FISCALNUMBER");
			// 统计数据， 工时 / 折算系数
			tempRes[3] = String.valueOf(Double.parseDouble((String) tempObject.get("MANHOUR"))/ Double.parseDouble(externalRate));
			// 用户的基本信息，部门和类型
			for (Iterator itUser = userList.iterator(); itUser.hasNext();) {
				Hashtable myUser = (Hashtable) itUser.next();
				otherUserID = (String) myUser.get("USERID"); 
				if (tempRes[0].equals(otherUserID)) {
					tempRes[4] = (String) myUser.get("ATTACHDEPARTMENTID");
					tempRes[5] = (String) myUser.get("RESOURCETYPEID");
				}
			}
			// 取得用户在工时日期时的资源类型
			tempRes[5] = String.valueOf(getUserResourceType(manager,
					Long.parseLong(tempRes[0]), DateUtil
							.convertStringToDate((String) tempObject
									.get("TIMESHEETDATE")), Integer
							.parseInt(tempRes[5])));
			tempResourceObject.add(tempRes);
		}
		// 相同部门，相同类型，相同财年，相同期间，工时相加
		for (int i = 0; i < tempResourceObject.size(); i++) {
			String[] tempArray1 = (String[]) tempResourceObject.get(i);
			for (int j = i + 1; j < tempResourceObject.size(); j++) {
				String[] tempArray2 = (String[]) tempResourceObject.get(j);
				if (tempArray1[4].equals(tempArray2[4])
						&& tempArray1[5].equals(tempArray2[5])
						&& tempArray1[1].equals(tempArray2[1])
						&& tempArray1[2].equals(tempArray2[2])) {
					tempArray1[3] = String.valueOf(Double
							.parseDouble(tempArray1[3])
							+ Double.parseDouble(tempArray2[3]));
					tempResourceObject.remove(j);
					j--;
				}
			}
		}
		// 根据部门ID，项目ID，资源类型ID，财年，期间，如果存在则更新，如果不存在则增加
		long curResourceBudgetID = (new UIDGenerator()).getNewID(manager,
				"resourcebudgetid", tempResourceObject.size()); // 获取新的项目资源消耗id；
		int countResource = tempResourceObject.size(); // 新增项目资源数目；
		List resouceCountList = new ArrayList();
		// 清空资源budget的实际费用
		resouceCountList
				.add("update pj_resourcebudget set actualcost='0' where projectid='"
						+ projectId + "'");

		// 取得项目已有的资源预算记录
		Vector vResource = manager
				.executeQueryVector3("select *  from pj_resourcebudget where delflag=0 and projectid='"
						+ projectId + "' ");
		for (int j = 0; j < tempResourceObject.size(); j++) {
			StringBuffer sql = new StringBuffer();
			String[] tempArray = (String[]) tempResourceObject.get(j);

			int s = 0; // 依据部门、类型、财年、期间判断记录是否存在
			for (Iterator it = vResource.iterator(); it.hasNext();) {
				Hashtable h_Resource = (Hashtable) it.next();
				String tmpProjectID = (String) h_Resource.get("PROJECTID");
				String tmpDepartmentID = (String) h_Resource.get("DEPARTMENTID");
				String tmpFiscalYear = (String) h_Resource.get("FISCALYEAR");
				String tmpFiscalNumber = (String) h_Resource.get("FISCALNUMBER");
				String tmpResourcetypeID = (String) h_Resource.get("RESOURCETYPEID");
				if (projectId == Long.parseLong(tmpProjectID)
						&& tempArray[1].equals(tmpFiscalYear)
						&& tempArray[2].equals(tmpFiscalNumber)
						&& tempArray[4].equals(tmpDepartmentID)
						&& tempArray[5].equals(tmpResourcetypeID)) {
					s++;
				}
			}
			if (s == 0) {
				sql.append("insert into pj_resourcebudget(resourcebudgetid,projectid,departmentid,resourcetypeid,fiscalyear,fiscalnumber,actualcost,modifydate) values(");
				sql.append(curResourceBudgetID - countResource + j + ",");
				sql.append("'" + projectId + "',");
				sql.append("'" + tempArray[4] + "',");
				sql.append("'" + tempArray[5] + "',");
				sql.append("'" + tempArray[1] + "',");
				sql.append("'" + tempArray[2] + "',");
				sql.append("'" + tempArray[3] + "',");
				sql.append(DateUtil.convertDate(new Date()));
				sql.append(")");
			} else {
				sql.append("update pj_resourceBudget set ");
				sql.append(" actualcost='" + tempArray[3] + "'");						
				sql.append(" where projectid='" + projectId + "' and ");
				sql.append(" resourcetypeid='" + tempArray[5] + "' and ");
				sql.append(" fiscalyear='" + tempArray[1] + "' and ");
				sql.append(" fiscalnumber='" + tempArray[2] + "' and ");
				sql.append(" departmentid='" +  tempArray[4] + "'");
			}

			resouceCountList.add(sql.toString());
		}
		return resouceCountList;
	}

	public static void main(String[] args) {
		DBManager m = new DBManager();
		try {
			m.newConnection();
			ProjectDAO test = new ProjectDAO();
			test.getProjectLevel(m);
			test.getProjectList(m, 1, "allproject", "1");
			test.trackProject(m, 1032L);
			m.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean cmmiPortfolio(DBManager manager, long projectId)
			throws Exception {
		try {
			CMMIReportMgr cmmiReportMgr = new CMMIReportMgr();
			HashMap map = new HashMap();
			map.put(new Long(projectId), new Long(projectId));
			cmmiReportMgr.start("w", map, manager);
			return true;
		} catch (Exception f) {
			throw f;
		}
	}

	/**
	 * 根据用户历史记录，得到用户在指定时间点的资源类型
	 * 
	 * @param manager
	 *            DBManager
	 * @param userID
	 *            long 指定用户ID
	 * @param currentTime
	 *            Date 指定时间点
	 * @param curResourceTypeID
	 *            int 未找到时使用的默认资源类型
	 * @return int
	 */

	private int getUserResourceType(DBManager manager, long userID,
			Date currentTime, int curResourceTypeID) {
		int result = 0;
		try {
			result = (int) manager
					.executeQueryInt("select newValue from (select newValue,modifydate from org_user_his where userid='"
							+ userID
							+ "' and to_date(to_char(modifydate,'yyyy-MM-dd'),'yyyy-MM-dd')<= to_date(to_char("
							+ DateUtil.convertDate(currentTime)
							+ ",'yyyy-MM-dd'),'yyyy-MM-dd') order by modifydate desc ) a where  rownum=1");// 找到该指定时间点最后值

			if (result == 0) {
				result = (int) manager
						.executeQueryInt("select newValue from (select newValue,modifydate from org_user_his where userid='"
								+ userID
								+ "' and to_date(to_char(modifydate,'yyyy-MM-dd'),'yyyy-MM-dd')> to_date(to_char("
								+ DateUtil.convertDate(currentTime)
								+ ",'yyyy-MM-dd'),'yyyy-MM-dd') order by modifydate asc ) a where rownum=1");// 找到该指定时间点最前值
			}
			if (result == 0)
				result = curResourceTypeID;
		} catch (Exception e) {
			// 没有获取到指定用户的隶属资源类型，只记录日志
			log.error("没有获取到指定用户:" + userID + "的隶属资源类型");
		}
		return result;
	}

	private List getConfigurableObjectTypeList(DBManager manager, int obj) {
		List catList = new ArrayList();

		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("select distinct a.classid, a.classname");
		sbSQL.append(" from workprocess a");
		sbSQL.append(" where a.delFlag = 0");
		sbSQL.append(" and a.objectid=").append(obj);
		sbSQL.append(" order by a.classname");

		try {
			List alResult = manager.executeQueryVector3(sbSQL.toString()); 
			for (int i = 0; i < alResult.size(); i++) {
				Hashtable hstTemp = (Hashtable) alResult.get(i);
				ParaInfo paraInfo = new ParaInfo();
				paraInfo.value = hstTemp.get("CLASSID").toString(); 
				paraInfo.name = hstTemp.get("CLASSNAME").toString();
				catList.add(paraInfo); 
			}

		} catch (Exception e) {
		}

		return catList;
	}

	public String addRefAccountSql(DBManager manager, long financeTypeId,
			String confID, String tableName, String objectName,
			String curUserID) throws Exception {
		// 数据库时间对象， 修改时间
		Date systemDate = Calendar.getInstance().getTime();

		StringBuffer sbSql = new StringBuffer();

		// 获取新的 financerefid
		long refProcessMapID = (new UIDGenerator()).getNewID(manager,
				"financerefid");

		sbSql.append("insert into " + tableName + "(financerefid," + "financetypeid,"
				+ objectName + "," + "paraid," + "modifydate," + "modifyperson,"
				+ "isused" + ") values(" + "'" + refProcessMapID + "'," + "'"
				+ financeTypeId + "'," + "'" + confID + "'," + "'"
				+ 0 + "'," + DateUtil.convertDate(systemDate)
				+ "," + "'" + curUserID + "'," + "'"
				+ 2 + "'" + ")");
		return sbSql.toString();

	}

	public boolean addRefAccountFlag(DBManager manager, long financeTypeId,
			String confID, String tableName, String objectName)
			throws Exception {
		int fresult = (int) manager.executeQueryInt("select count(*) from "
				+ tableName + " " + " where " + objectName + "=" + confID
				+ " and FINANCETYPEID=" + financeTypeId + " and PARAID=0");
		if (fresult == 0)
			return true;
		else
			return false;

	}

	public double getResourceTypeRate(long projectID, Vector departmentID,
			long curResourceTypeID, int year, int number, Vector rate,
			String isDefaultRate) {
		double result = 0;
		double curResult = 0;
		double resultDefault = 0;
		if (curResourceTypeID == 0)
			return 0; // 没有获取到类型，返回0
		List ucList = new ArrayList();
		String[][] tempDepartment = new String[departmentID.size()][3];
		for (int j = 0; j < departmentID.size(); j++) {
			Hashtable h = (Hashtable) departmentID.get(j);
			tempDepartment[j][0] = (String) h.get("DEPARTMENTID");
			tempDepartment[j][1] = (String) h.get("SEQUENCEKEY");
			tempDepartment[j][2] = "";
		}

		for (int i = 0; i < rate.size(); i++) {
			Hashtable h = (Hashtable) rate.get(i);
			// 类型
			int tmpResourceTypeID = 0;
			if (((String) h.get("RESOURCETYPEID")).equals("")) {
				tmpResourceTypeID = 0;
			} else {
				tmpResourceTypeID = Integer.parseInt((String) h.get("RESOURCETYPEID"));
			}
			// 判断用户排除不相关的
			if (tmpResourceTypeID == curResourceTypeID) { // 找到了
				double rateTemp = 0.0;
				String departTemp = "";
				long projectTemp = 0;
				long userIdTemp = 0;
				{
					// 部门
					departTemp = (String) h.get("DEPARTMENTID");
					// 项目
					if (((String) h.get("PROJECTID")).equals("")) {
						projectTemp = 0;
					} else {
						projectTemp = Long.parseLong((String) h.get("PROJECTID"));
					}
					// 用户
					if (h.get("USERID") != null) {
						if (((String) h.get("USERID")).equals("")) {
							userIdTemp = 0;
						} else {
							userIdTemp = Long.parseLong((String) h.get("USERID"));
						}
					}
					int fisYearTemp = 0;
					int fisNumTemp = 0;
					int tmpFisYear = 0;
					int tmpFisNum = 0;
					// 开始财年
					if (((String) h.get("STARTYEAR")).equals("")) {
						fisYearTemp = 0;
					} else {
						fisYearTemp = Integer.parseInt((String) h.get("STARTYEAR"));
					}
					// 开始期间
					if (((String) h.get("STARTNUMBER")).equals("")) {
						fisNumTemp = 0;
					} else {
						fisNumTemp = Integer.parseInt((String) h.get("STARTNUMBER"));
					}
					// 结束财年
					if (((String) h.get("ENDYEAR")).equals("")) {
						tmpFisYear = 0;
					} else {
						tmpFisYear = Integer.parseInt((String) h.get("ENDYEAR"));
					}
					// 结束期间
					if (((String) h.get("ENDNUMBER")).equals("")) {
						tmpFisNum = 0;
					} else {
						tmpFisNum = Integer.parseInt((String) h.get("ENDNUMBER"));
					}
					// 费率
					if (((String) h.get("HOURRATE")).equals("")) {
						rateTemp = 0;
					} else {
						rateTemp = Double.parseDouble((String) h.get("HOURRATE"));
					}
					// 如果结束年或期间为 0 ，则按比当前年度大1即可，即默认包含
					if (tmpFisYear == 0) {
						tmpFisYear = year + 1;
					}
					// 财年，期间包含
					if ((year > fisYearTemp && year < tmpFisYear)
							|| (year == fisYearTemp && year < tmpFisYear && number >= fisNumTemp)
							|| (year == tmpFisYear && year > fisYearTemp && number <= tmpFisNum)
							|| (year == tmpFisYear && year == fisYearTemp
									&& number >= fisNumTemp && number <= tmpFisNum)) {
						if (projectTemp == projectID) {
							result = rateTemp;
						} else {
							int isDepartment = 1;
							for (int m = 0; m < tempDepartment.length; m++) {
								if (tempDepartment[m][0].equals(departTemp)) {
									tempDepartment[m][2] = String.valueOf(rateTemp);
									isDepartment = 0;
								}
							}
							if (isDepartment != 0) {
								if (projectTemp == 0) {
									if (departTemp.equals("")) {
										resultDefault = rateTemp;
									}
								}
							}
						}
					}
				}
			}
		}
		// 如果按照系统规则计算项目费率，则直接返回系统默认费率
		if (isDefaultRate.equals("0")) {
			return resultDefault;
		} else {
			if (result != 0)
				return result;
			String tempSequence = "";
			for (int m = 0; m < tempDepartment.length; m++) {
				if (!tempDepartment[m][1].equals("")
						&& tempDepartment[m][1].startsWith(tempSequence)
						&& !tempDepartment[m][2].equals("")) {
					curResult = Float.parseFloat(tempDepartment[m][2]); 
					tempSequence = tempDepartment[m][1];
				}
			}
			if (curResult != 0)
				return curResult;
			// 没有项目费率存在则取默认费率
			if (resultDefault != 0)
				return resultDefault;
			return 0.0;
		}
	}

	public Vector getAllUserFee(DBManager manager, long userID)
			throws Exception
	{
		StringBuffer sbSQL = new StringBuffer();
		Vector finResult = new Vector();
		try {
			sbSQL
					.append("select rate.rateid,rate.resourcetypeid,rate.departmentid,rate.projectid,");
			sbSQL.append("rate.startyear,rate.startnumber,rate.endyear,rate.endnumber,rate.hourrate");
			sbSQL
					.append("  from res_rate rate where rate.delflag=0 and rate.departmentid is null and rate.projectid is null and RESOURCETYPEID is null and userID="
							+ userID);
			finResult = manager.executeQueryVector3(sbSQL.toString());
		} catch (Exception e) {
			throw e;
		}
		return finResult;
	}

	public double getUserRate(long userID, int year, int number, Vector rate) {
		double result = 0;

		for (int i = 0; i < rate.size(); i++) {
			Hashtable h = (Hashtable) rate.get(i);

			{
				double rateTemp = 0.0;

				int fisYearTemp = 0;
				int fisNumTemp = 0;
				int tmpFisYear = 0;
				int tmpFisNum = 0;
				// 开始财年
				if (((String) h.get("STARTYEAR")).equals("")) {
					fisYearTemp = 0;
				} else {
					fisYearTemp = Integer.parseInt((String) h.get("STARTYEAR"));
				}
				// 开始期间
				if (((String) h.get("STARTNUMBER")).equals("")) {
					fisNumTemp = 0;
				} else {
					fisNumTemp = Integer.parseInt((String) h.get("STARTNUMBER"));
				}
				// 结束财年
				if (((String) h.get("ENDYEAR")).equals("")) {
					tmpFisYear = 0;
				} else {
					tmpFisYear = Integer.parseInt((String) h.get("ENDYEAR"));
				}
				// 结束期间
				if (((String) h.get("ENDNUMBER")).equals("")) {
					tmpFisNum = 0;
				} else {
					tmpFisNum = Integer.parseInt((String) h.get("ENDNUMBER"));
				}
				// 费率
				if (((String) h.get("HOURRATE")).equals("")) {
					rateTemp = 0;
				} else {
					rateTemp = Double.parseDouble((String) h.get("HOURRATE"));
				}
				// 如果结束年或期间为 0 ，则按比当前年度大1即可，即默认包含
				if (tmpFisYear == 0) {
					tmpFisYear = year + 1;
				}
				// 财年，期间包含
				if ((year > fisYearTemp && year < tmpFisYear)
						|| (year == fisYearTemp && year < tmpFisYear && number >= fisNumTemp)
						|| (year == tmpFisYear && year > fisYearTemp && number <= tmpFisNum)
						|| (year == tmpFisYear && year == fisYearTemp
								&& number >= fisNumTemp && number <= tmpFisNum)) {
					result = rateTemp;
				}
			}
		}
		return result;
	}

	private List getOrderByProject(DBManager manager, List vList,
			String orderByColumn) throws Exception {
		List result = new ArrayList();
		StringBuffer sbSQL = new StringBuffer();
		SQLUtils sqlUtils = new SQLUtils();
		sbSQL.append("select pj_baseinfo.*");
		sbSQL
				.append(",UPPER((select u.userName from pj_projectAccess pa,org_userInfo u");
		sbSQL
				.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		sbSQL
				.append(" and pa.projectID=pj_baseinfo.projectID and u.userID = pa.userID)) as managerName");
		sbSQL
				.append(",UPPER((select dd.departmentname from dpt_department dd where dd.departmentid=pj_baseinfo.departmentid)) departmentname");
        sbSQL.append(",(select projectname from pj_baseinfo where delflag=0 and projectid=pj_baseinfo.parentprojectid) parentname");  
		sbSQL
				.append(" ,UPPER((select cp.statname from workprocess_stat cp where pj_baseinfo.currentstatus=cp.statid and cp.objectid = pj_baseinfo.type and cp.delflag = 0)) as statusname ");
		sbSQL
				.append(" ,UPPER((select cd.paraname from cfg_dictionarypara  cd where  cd.delflag=0 and cd.paratypename='PJ_PROPERTY_PRIORITY' and cd.paravalue=pj_baseinfo.prioritytypeid)) PRIORITYTYPENAME");
		sbSQL
				.append(",UPPER((select wp.classname from workprocess wp where wp.objectid = pj_baseinfo.type and wp.delflag = 0 and wp.classid = pj_baseinfo.projectstatusid)) projectTypeName");
		sbSQL.append(" from pj_baseinfo where delflag=0");

		String sparam = "";
		for (int i = 0; i < vList.size(); i++) {
			if (sparam.equals(""))
				sparam = (vList.get(i)).toString();
			else
				sparam += "," + (vList.get(i)).toString();
		}
		if (!sparam.equals("")) {
			String sSQL = sqlUtils.convertInStatement("pj_baseinfo.projectid",sparam);
			sbSQL.append(" and " + sSQL);
		}
		try {
			if (orderByColumn == null || orderByColumn.trim().equals("")) {
			} else {
				sbSQL.append(" order by ").append(orderByColumn);
			}

			Vector vResult = null;
			vResult = manager.executeQueryVector3(sbSQL.toString());
			for (int i = 0; i < vResult.size(); i++) {
				Hashtable h = (Hashtable) vResult.get(i);
				result.add(new Long((String) h.get("PROJECTID")));
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
}
