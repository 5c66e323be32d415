package com.galnevia.process.finance.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.finance.vo.BudgetVO;
import com.galnevia.process.finance.vo.RateVO;
import com.galnevia.process.system.indicator.vo.ResAndCostVO;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Finance budget data access methods that look up costs, fees, rates and
 * access levels.
 */
public class BudgetManagerDAO {
	private ILogger log = LoggerManager.getInstance().create(
			BudgetManagerDAO.class.getName());
	private DBManager dbm = null;

	/**
	 * Trims and reparses the value as a long so only digits and an optional sign reach the SQL
	 * text, for example " 007" becomes "7". Non-numeric text throws NumberFormatException and null
	 * throws NullPointerException.
	 */
	private static String toNumber(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Strict yyyy-MM-dd check that rejects impossible days and trailing text. The result is
	 * written back zero-padded, so month 3 day 5 comes out as 03 and 05.
	 */
	private static String toDate(String value) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date parsed = sdf.parse(value, pos);
		// A partial parse leaves the index short of the length, so input with extra characters
		// after a valid date is also rejected.
		if (parsed == null || pos.getIndex() != value.length()) {
			throw new IllegalArgumentException("Invalid date: " + value);
		}
		return sdf.format(parsed);
	}

	/**
	 * 取出userid对应的username
	 */
	public String getUserName(DBManager dbm, String userid) throws Exception {
		String returnName = "";
		StringBuffer SQL = new StringBuffer();
		try {
			SQL.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
			SQL.append(toNumber(userid));
			returnName = dbm.executeQueryString(SQL.toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			// Logs the message and rethrows the same exception to the caller.
			throw e;
		}
		return returnName;
	}

	/**
	 * 查询出所有的原始的费用项目，富途，材料等
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getCostType(DBManager dbm) throws Exception {
		// Skips deleted types and types with blank names, ordered by id.
		String resourcestypeSQL = "SELECT RESOURCETYPEID,NAME " +
				"FROM CFG_RESOURCETYPE " +
				"WHERE delflag!=1 and LENGTH(TRIM(NAME)) > 0 " +
				"ORDER BY RESOURCETYPEID";
		
		ArrayList list = new ArrayList();
		ResAndCostVO vo = null;
		Hashtable another = null;
		for (Enumeration en = (dbm.executeQueryVector3(resourcestypeSQL))
				.elements(); en.hasMoreElements();) {
			another = (Hashtable) en.nextElement();
			vo = new ResAndCostVO();
			vo.setId(Integer.parseInt(another.get("RESOURCETYPEID").toString()));
			vo.setName(another.get("NAME").toString());
			list.add(vo);
			vo = null;
		}
		return list;
	}

	/**
	 * 根据id(一般是costtype)，取出子系统表的数据
	 */
	@SuppressWarnings("unchecked")
	public BudgetVO getCostType(DBManager dbm, String id) throws Exception {
		String SQL = "SELECT costtype,costsubject,RESOURCESTYPE FROM BudgetDetails where id="
				+ toNumber(id);
		Hashtable another = null;
		BudgetVO vo = new BudgetVO();
		// The "0" check runs after toNumber, so a non-numeric id still throws. An id of "0"
		// returns an empty BudgetVO without querying.
		if(id.equals("0"))
		{
			return vo;
		}
		log.info("[getCostType:]"+SQL);
		// With several rows, the last row's values win.
		for (Enumeration en = (dbm.executeQueryVector3(SQL)).elements(); en.hasMoreElements();) {
			another = (Hashtable) en.nextElement();
			vo.setCosttype(another.get("COSTTYPE").toString());
			vo.setRid(another.get("RESOURCESTYPE").toString());
			vo.setFid(another.get("COSTSUBJECT").toString());
		}
		return vo;
	}

	/**
	 * 查询出所有的原始的富途，材料等
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getResourcestype(DBManager dbm, String id) throws Exception {
		ArrayList list = new ArrayList();
		String SQL = "SELECT RESOURCETYPEID,name FROM CFG_RESOURCETYPE where delflag!=1";
		BudgetVO vo = null;
		for (Enumeration en = (dbm.executeQueryVector3(SQL)).elements(); en.hasMoreElements();) {
			Hashtable another = (Hashtable) en.nextElement();
			vo = new BudgetVO();
			vo.setResourceName(another.get("NAME").toString());
			vo.setRid(another.get("RESOURCETYPEID").toString());
			list.add(vo);
			vo = null;
		}
		return list;
	}

	/**
	 * 查询出费用科目，传递去数据库用来查询费用项目
	 */
	@SuppressWarnings("unchecked")
	public List<BudgetVO> getCostsubject(DBManager dbm) {

		List<BudgetVO> list = new ArrayList<BudgetVO>();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT financetypeid,name FROM  cfg_financeaccountpara where ");
		// Leaf accounts only: any account that is the parent of another is excluded. On failure
		// the SQL is logged and the list gathered so far is returned.
		sql.append("financetypeid not in(SELECT distinct PARENTFINANCETYPEID FROM  cfg_financeaccountpara  where  PARENTFINANCETYPEID!=0) ");
		sql.append("and delflag!=1 order by financetypeid asc");
		try {
			for (Enumeration en = (dbm.executeQueryVector3(sql.toString()))
							.elements(); en.hasMoreElements();) {
						Hashtable another = (Hashtable) en.nextElement();
						BudgetVO vo = new BudgetVO();
						vo.setFid(another.get("FINANCETYPEID").toString());
						vo.setCostName(another.get("NAME").toString());
						list.add(vo);
						vo = null;
					}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("[查询是获取的成本科目 sql]" + sql.toString());
		}

		return list;
	}

	@SuppressWarnings("unchecked")
	public ArrayList getCostSubject(DBManager dbm, String costSubjectId)
			throws SQLException, Exception {
		ArrayList costsubjectlist = new ArrayList();
		// A blank id is turned into -1 so toNumber does not throw, and the query still runs.
		if (costSubjectId == null || costSubjectId.trim().length() == 0) {
			costSubjectId = "-1";
		}
		String sql = "select financetypeid,name from cfg_financeaccountpara where delflag!=1 and financetypeid="
				+ toNumber(costSubjectId);
		log.info("[getCostSubject:]"+sql);
		BudgetVO vo = null;
		for (Enumeration en = (dbm.executeQueryVector3(sql)).elements(); en
				.hasMoreElements();) {
			Hashtable another = (Hashtable) en.nextElement();
			vo = new BudgetVO();
			vo.setFid(another.get("FINANCETYPEID").toString());
			vo.setCostName(another.get("NAME").toString());
			costsubjectlist.add(vo);
			vo = null;
		}
		return costsubjectlist;
	}

	/**
	 * 取出传递过来的id(资源或者成本)对应的费用费率(对应计算成本中的labor)
	 */
	public double getFee(DBManager dbm, String id) throws Exception {
		double dfee = 0;
		StringBuffer SQL = new StringBuffer();
		if (id.length() <= 0) {
			id = "0";
		}
		// The id length picks the table. Five characters means a cost type id, and anything else a
		// resource type id. For example, "10023" reads CFG_COSTTYPE and "12" reads
		// CFG_RESOURCETYPE. An empty id is queried as resource type 0.
		if (id.length() == 5) {
			SQL.append("SELECT FEERATE FROM CFG_COSTTYPE WHERE COSTID = ");
			SQL.append(toNumber(id));
		} else {
			SQL
					.append("SELECT FEERATE FROM CFG_RESOURCETYPE WHERE RESOURCETYPEID = ");
			SQL.append(toNumber(id));
		}
		dfee = dbm.executeQueryDouble(SQL.toString());
		return dfee;
	}

	/**
	 * 取出传递过来的labor(资源或者费用项目)对应的所有数据
	 * labor为1是资源，其他值按labor查询费用项目
	 * 
	 * @param labor 为空时按0处理
	 * @param dateDimension 时间维度，为空时取当前日期
	 */
	@SuppressWarnings("unchecked")
	public List<BudgetVO> getFeeV2(DBManager dbm, String labor, String dateDimension) throws SQLException, Exception {
		List<BudgetVO> list = new ArrayList<BudgetVO>();
		if (labor.length() <= 0) {
			labor = "0";
		}
		
		// Labor "1" selects resource types with a date-dependent rate. Any other value lists the
		// leaf finance accounts for that labor code, each with its own fee rate.
		if (labor.equals("1")) {// 如果是资源，就要有时间维度，从而找到对应的费用费率
			// 取企业维度的费率
			double resfeerate = this.getResfeerate(dbm);
			if("".equals(dateDimension)){
				Calendar date=Calendar.getInstance();
				// Month and day are not zero-padded here. getRate parses with a lenient
				// SimpleDateFormat, which accepts that form. A null dateDimension is not replaced.
				dateDimension = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DATE); 
			}
			// 根据dateDimension取出在哪些年哪个月 企业维度的费用费率
			 Map<String, String> omap = this.getRate(dbm, dateDimension);
			// 资源维度表关联原始费用科目(财务的科目)
			StringBuffer  sql = new StringBuffer();
			sql.append("SELECT A.resourcetypeid rid,B.Financetypeid fid,A.name ResourceName,B.NAME costName,B.FEERATE costFeeRate ");
			sql.append("FROM CFG_RESOURCETYPE A left join cfg_financeaccountpara B ON A.Financetypeid=B.FINANCETYPEID  ");
			sql.append("where A.DELFLAG!=1 AND B.DELFLAG!=1");
			for (Enumeration en = (dbm.executeQueryVector3(sql.toString())).elements(); en.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				BudgetVO vo = new BudgetVO();
				String resourcetyeid=another.get("RID").toString();
				vo.setRid(resourcetyeid);
				vo.setFid(another.get("FID").toString());
				vo.setResourceName(another.get("RESOURCENAME").toString());
				vo.setCostName(another.get("COSTNAME").toString());
				// A rate for the date dimension overrides the enterprise-wide rate, which applies
				// only to resources with no matching period.
				if(omap.containsKey(resourcetyeid)){
					//包含在时间维度费率的，就取时间费率
				    double schedulefeerate=new Double(omap.get(resourcetyeid));
					vo.setCostFeeRate(schedulefeerate);
				}else{
					//如果不包含，就取企业费率
					vo.setCostFeeRate(resfeerate);
				}
				list.add(vo);
			}
		} else {
			StringBuffer SQL = new StringBuffer();
			String laborValue = toNumber(labor);
			SQL.append("SELECT financetypeid fid,name costName,feerate costFeeRate,PARENTFINANCETYPEID pid FROM  cfg_financeaccountpara  where labor="+laborValue);
			// Keeps only leaf accounts, meaning those that are not the parent of another account
			// with the same labor code. A parent id of 0 marks a top-level account.
			SQL.append(" and financetypeid not in(SELECT distinct PARENTFINANCETYPEID FROM  cfg_financeaccountpara  where labor="+laborValue+" and PARENTFINANCETYPEID!=0) ");
			SQL.append(" and delflag!=1 ");
			SQL.append("order by financetypeid asc ");
			
			for (Enumeration en = (dbm.executeQueryVector3(SQL.toString())).elements(); en
					.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				BudgetVO vo = new BudgetVO();
				vo.setFid(another.get("FID").toString());
				vo.setCostName(another.get("COSTNAME").toString());
				vo.setCostFeeRate(new Double(another.get("COSTFEERATE").toString()));
				vo.setPid(another.get("PID").toString());
				list.add(vo);
			}
		}
		return list;
	}
	
	/**
	 * 根据时间维度，查询时间维度的费率
	 * @return map中key值是资源id，value值是时间维度的费率
	 */
	
	public Map<String,String>  getRate(DBManager dbm,String dateDimension){
		Map<String,String>  omap=new  HashMap<String,String>();
		String resrateSQL = "SELECT resourcetypeid,startyear,startnumber,endyear,endnumber,hourrate FROM res_rate where delflag!=1";
		String fiscalyearSQL="SELECT fiscalyear,fiscalnumber,startdate,enddate FROM cfg_fiscalyearpara where delflag!=1";
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date dateDimension_temp=sdf.parse(dateDimension);
			//获取所有整合以后的参数，key=fiscalyear+fiscalnumber,value=startdate+"#"+enddate
			Map<String, String> rate_map=new HashMap<String,String>();
			// Maps each fiscal period to its "startdate#enddate" text. The key is the year text
			// followed directly by the number text, and res_rate rows look up their start and end
			// periods with the same concatenation.
			for (Enumeration en = (dbm.executeQueryVector3(fiscalyearSQL.toString()))
					.elements(); en.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				String key=another.get("FISCALYEAR").toString()+""+another.get("FISCALNUMBER").toString();
				String value=another.get("STARTDATE").toString()+"#"+another.get("ENDDATE").toString();
				rate_map.put(key, value);
			}
			//整合参数的rate_map已经得到
			for (Enumeration en2 = (dbm.executeQueryVector3(resrateSQL.toString()))
					.elements(); en2.hasMoreElements();) {
				Hashtable another = (Hashtable) en2.nextElement();
				RateVO vo=new RateVO();
				String resourcetypeid=another.get("RESOURCETYPEID").toString();
				String hourrate=(String) another.get("HOURRATE");
				vo.setResourcetypeid(resourcetypeid);
				vo.setHourrate(hourrate);
				String startyear=(String) another.get("STARTYEAR");
				String startnumber=(String) another.get("STARTNUMBER");
				String endyear=(String) another.get("ENDYEAR");
				String endnumber=(String) another.get("ENDNUMBER");
				String kay1=startyear+""+startnumber;
				String kay2=endyear+""+endnumber;
				vo.setStartDate(rate_map.get(kay1));
				vo.setEndDate(rate_map.get(kay2));
				
				//如果endyear为0，那么高于起始日期就用这个费率
				if(endyear.equals("0")){
					String[] rateDateStr=rate_map.get(kay1).split("#");
					Date temp_start_date=sdf.parse(rateDateStr[0]);
					sdf.parse(rateDateStr[0]);
					if(temp_start_date.before(dateDimension_temp)||temp_start_date.equals(dateDimension_temp)){
						omap.put(resourcetypeid, hourrate);
					}
				}else{
					String[] rateDateStr=rate_map.get(kay1).split("#");
					String[] rateDateStr2=rate_map.get(kay2).split("#");
					Date date1=sdf.parse(rateDateStr[0]);
					Date date2=sdf.parse(rateDateStr2[1]);
					// With a closed range, both ends are inclusive. The span runs from the start
					// of the start period to the end of the end period.
					if(date1.before(dateDimension_temp)&&dateDimension_temp.before(date2)){
						omap.put(resourcetypeid, hourrate);
					}else if(date1.equals(dateDimension_temp)){
						omap.put(resourcetypeid, hourrate);
					}else if(date2.equals(dateDimension_temp)){
						omap.put(resourcetypeid, hourrate);
					}
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return omap;
		
	}
	
	
	/**
	 * 取出企业维度所有的费率
	 */
	public double getResfeerate(DBManager dbm) throws SQLException, Exception {
		String sql="SELECT resfeerate FROM cfg_system";
		double cfgsystemfee =  dbm.executeQueryDouble(sql); 
		return cfgsystemfee;
	}
	
	/**
	 * 根据时间维度，查到资源id对应的费率，查不到时取企业维度的费率
	 */
	public double getResfeerate(DBManager dbm, String labor,
			String dateDimension, String resourcetypeid) throws SQLException,
			Exception {
		double resrate = 0.00;
	    this.getRate(dbm, "2012-12-20");
		if("".equals(dateDimension)){
			Calendar date=Calendar.getInstance();
			dateDimension = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DATE); 
		}
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT w.hourrate FROM (SELECT A.resourcetypeid rid,B.Financetypeid ");
		sql.append(" fid,A.name ResourceName, B.NAME costName ");
		sql.append("FROM CFG_RESOURCETYPE A left join cfg_financeaccountpara B ON A.Financetypeid =B.FINANCETYPEID ");
		sql.append("where A.DELFLAG != 1 AND B.DELFLAG != 1) q left join (");
		sql.append(" SELECT b.startdate,b.resourcetypeid,b.hourrate,");
		sql.append("case when a.enddate is null then to_date('2222-12-12', 'yyyy-MM-dd')");
		sql.append(" else a.enddate end enddate FROM ");
		sql.append("(SELECT cfg.startdate,case when endyear = '0' then to_date('2222-12-12', 'yyyy-MM-dd') ");
		sql.append(" else cfg.enddate end enddate,res.resourcetypeid,res.hourrate ");
		sql.append(" FROM cfg_fiscalyearpara cfg right join res_rate res on res.endyear =cfg.fiscalyear ");
		sql.append(" and res.endnumber =cfg.fiscalnumber ");
		sql.append("  where cfg.delflag != 1 and res.delflag != 1) a right join (    ");
		sql.append(" SELECT cfg.startdate,case when endyear = '0' then to_date('2222-12-12', 'yyyy-MM-dd') ");
		sql.append(" else cfg.enddate end enddate,res.resourcetypeid,res.hourrate ");
		sql.append("  FROM cfg_fiscalyearpara cfg right join res_rate res on res.startyear =cfg.fiscalyear ");
		sql.append(" and res.startnumber =cfg.fiscalnumber ");
		sql.append("  where cfg.delflag != 1 and res.delflag != 1) b on a.resourcetypeid=b.resourcetypeid ");
		sql.append(") w on q.rid = w.resourcetypeid ");
		// toDate pads the unpadded date built above, because to_date is given the fixed yyyy-MM-dd
		// mask.
		String dateValue = toDate(dateDimension);
		sql.append("where to_date('"+dateValue+"', 'yyyy-MM-dd') >= startdate and to_date('"+dateValue+"', 'yyyy-MM-dd') <= enddate ");
		sql.append("and rid="+toNumber(resourcetypeid));
		// The same query runs twice: first to see whether any period covers the date, then to read
		// the rate. With no row, the enterprise rate is used.
		Vector  v=dbm.executeQueryVector3(sql.toString());
		if(v.size()>0){
			resrate = dbm.executeQueryDouble(sql.toString());
		}else{
			resrate = this.getResfeerate(dbm);
		}
		return resrate;
	}

	public int getObjAccess(DBManager dbm, int entityID, String entityPk,
			String entityRecordID, int userid) throws Exception {
		int roleaccess = 0;
		try {
			// Record id "0" means no particular record, so access comes from the user's roles for
			// the component.
			if (entityRecordID.equals("0")) {
				roleaccess = this.getViewAccess(dbm, entityID, userid);
			} else {
				entityRecordID = toNumber(entityRecordID);
				roleaccess = dbm
						.executeQueryInt("select max(ACCESSLEVEL) from org_roleaccess where ROLEID in (select ROLEID from BudgetDetails_access b1 where b1.userid="
								+ userid
								+ " and b1.ID="
								+ entityRecordID
								+ ")");
				// Level 2 is final and skips the department check. Below that, the result is
				// either the role-type-8 level for the component or 1.
				if (roleaccess != 2) {
					int departmentid = -1;
					departmentid = dbm
							.executeQueryInt("select departmentid from "
									+ this.getSysTableName(dbm, entityID)
									+ " where id=" + entityRecordID);
					Vector userdept = new Vector();
					String sql = "select sequencekey from dpt_department where departmentid in"
							+ "(select departmentid from org_userworkdepartment o1 where o1.userid='"
							+ userid + "')";
					int accesslevel = dbm
							.executeQueryInt("select accesslevel from org_roleaccess where roleid in "
									+ "(select roleid from org_userroleinfo o2 where o2.userid='"
									+ userid
									+ "' and o2.roleid in "
									+ "(select o3.roleid from org_role o3 where roletypeid=8)) and "
									+ "componentid = "
									+ ((entityID == 45) ? "80451"
											: "80460"));
					if (accesslevel > 0) {
						userdept = dbm.executeQueryVector3(sql);
						if (userdept != null && userdept.size() != 0) {
							boolean isYJL = false;
							for (int i = 0; i < userdept.size(); i++) {
								String yuSQL = ((Hashtable) userdept.get(i))
										.get("sequencekey".toUpperCase())
										.toString();
								// Sequence keys are prefix-based, so this finds the department
								// itself plus all departments below it.
								sql = "select departmentid from dpt_department where sequencekey like '"
										+ yuSQL + "%'";
								// 该部门及其下级部门
								Vector subdept = dbm.executeQueryVector3(sql);
								if (subdept == null || subdept.size() == 0) {
									continue;
								}
								for (int j = 0; j < subdept.size(); j++) {
									int departmentid_user = Integer
											.parseInt(((Hashtable) subdept
													.get(j)).get(
													"departmentid".toUpperCase())
													.toString());
									if (departmentid_user == departmentid) {
										isYJL = true;
										break;
									}
								}
								// The user gets the role-type-8 level only when the record's
								// department lies under one of the user's own departments.
								// Otherwise the result is 1.
								if (isYJL) {
									roleaccess = accesslevel;
									break;
								}
							}
							if (!isYJL) {
								roleaccess = 1;
							}
						} else {
							roleaccess = 1;
						}
					} else {
						roleaccess = 1;
					}
				}

			}
		} catch (Exception e) {
			throw e;
		}
		return roleaccess;
	}

	public int getViewAccess(DBManager dbm, int componentId, int userid) throws Exception {
		int roleaccess = 0;
		try {
			// Here componentId is matched against ROLETYPEID, and only non-deleted roles count.
			roleaccess = dbm
					.executeQueryInt("select max(ACCESSLEVEL) from org_roleaccess where ROLEID in (select ROLEID from ORG_USERROLEINFO o1 where o1.userid="
							+ userid
							+ " and roleid in (select roleid from org_role where ROLETYPEID="
							+ componentId
							+ " and delflag=0))");
			if (roleaccess != 2) {
				roleaccess = dbm
						.executeQueryInt("select accesslevel from org_roleaccess where roleid in "
								+ "(select roleid from org_userroleinfo o2 where o2.userid='"
								+ userid
								+ "' and roleid in "
								+ "(select roleid from org_role where roletypeid=8)) and "
								+ "componentid = "
								+ ((componentId == 45) ? "80451"
										: "80460"));
				// The result is only ever 2 or 1. Any other level from the second query becomes 1.
				if (roleaccess != 2) {
					roleaccess = 1;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return roleaccess;
	}

	/**
	 * 计算球按钮组按钮的可操作权限
	 * 
	 * @return key为记录ID，value为权限级别
	 */
	public HashMap<String, String> getIsOption(DBManager dbm,
			int componentId, String entityPk, int userid, List recordsList)
			throws Exception {
		HashMap<String, String> hmOption = new HashMap<String, String>();
		int levelNum = 0;
			FinanceAccessChecker mychcek = new FinanceAccessChecker();
			for (int m = 0; m < recordsList.size(); m++) {// 循环遍历列表对象
				List oneBeanList = (List) recordsList.get(m);
				for (int n = 0; n < oneBeanList.size(); n++) {// 循环遍历字段
					WorkitemFormField parameterVO = (WorkitemFormField) oneBeanList
							.get(n);
					// A field counts as the record id when its name is "ID" in any case. Records
					// without one add nothing, and a repeated id overwrites the earlier entry. A
					// non-numeric value throws.
					if ("ID".equals(parameterVO.getName().toUpperCase())) {
						levelNum = mychcek.getAccessLevel(dbm, componentId,
								userid, new Integer(parameterVO.getValue()),
								70302, false);
						hmOption.put(parameterVO.getValue(), String
								.valueOf(levelNum));// 按钮权限
					}
				}
			}
		return hmOption;
	}
	
	/**
	 * 从科目获得对应的项目id
	 */
	public Integer getProjectId(DBManager manager,int entityid,int id){
		Integer projectid=null;
		String tableName="BudgetDetails";
		// Entity 46 is read from feedetails, and everything else from BudgetDetails. Any failure
		// is printed and null is returned.
		if(entityid==46){//费用
			tableName="feedetails";
		}
		
		String sql="SELECT projectid FROM  "+tableName+" where entityid="+entityid+" and id="+id;
		try {
			projectid=dbm.executeQueryInt(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectid;
	}
	
	/**
	 * 查询projectid对应的阶段
	 * */
	public ArrayList projectidList(DBManager manager,Integer projectid){
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(" SELECT PHASEID stageid,PHASENAME stagename FROM PJ_PHASE  ");
		stringBuffer.append(" WHERE PROJECTID =" + projectid );
		// Only phases (PHASEORSTEP 0) that are not deleted, in sequence-key order. An SQLException
		// ends the loop silently, keeping the rows read so far.
		stringBuffer.append(" AND PHASEORSTEP = 0 AND DELFLAG = 0 ORDER BY SEQUENCEKEY");
		ArrayList list =new ArrayList();
		try {
			for (Enumeration en = (dbm.executeQueryVector3(stringBuffer
					.toString())).elements(); en.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				BudgetVO vo = new BudgetVO();
				vo.setStageid(new Integer(another.get("STAGEID").toString()));	
				vo.setStagename(another.get("STAGENAME").toString());
				list.add(vo);
				vo = null;
			}
		} catch (SQLException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据projectid查询projectname
	 */
	public String getProjectName(DBManager dbm,String projectid){
		String sql="";
		String projectName="";
		try {
			sql="SELECT projectname FROM pj_baseinfo where delflag=0 and projectid="+toNumber(projectid);
			// If no project matches, or on any error, the name stays empty. With several rows, the
			// last one wins.
			for (Enumeration en = (dbm.executeQueryVector3(sql
					.toString())).elements(); en.hasMoreElements();) {
				Hashtable another = (Hashtable) en.nextElement();
				projectName=(String) another.get("PROJECTNAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectName;
	}
	/**
	 * 获取立项与预算小组名单（projectApprovalTeam projectBudgetTeam）
	 * */
	@SuppressWarnings("unchecked")
	public Vector getbudgetteamlist(DBManager dbm,String roletypeid) throws Exception{
		Vector budgetteamlist =new Vector();
		StringBuffer SQL= new StringBuffer();
		// Named, non-deleted roles of the given type that have some access above 0 to a component
		// whose sequence key starts with 703.
		SQL.append("select \ta.roleid ,a.rolename,a.sequencekey from org_role a where a.namedrole=1 and a.delflag=0").append(" and a.roletypeid=").append(toNumber(roletypeid))
		.append(" and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=a.roleid ")
		.append("and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '703%') order by a.sequencekey");
		budgetteamlist =	dbm.executeQueryVector3(SQL.toString());
		return budgetteamlist;	
	}
}
