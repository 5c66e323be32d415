/*
 * Reads and writes the system settings held in table cfg_system, moving values between that table
 * and a CommonsetVO through a shared DBManager. The update method picks one of two column groups
 * by a caller-supplied key and builds the SQL by string concatenation. The read method takes the
 * first row of the query result, fills the VO in two guarded groups, then runs one extra lookup
 * per finance type id to fetch its account name.
 */
package com.galnevia.process.system.commonset.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.commonset.vo.CommonsetVO;

import java.util.Hashtable;

public class CommonsetDAO {
	
	 /**
	  * One static logger per class, named after the class, shared by both public methods for
	  * fatal-level error messages.
	  */
	 private static ILogger log = LoggerManager.getInstance().create(CommonsetDAO.class.getName()); 

	 	/**
	 	 * Returns 1 when dbm.update completes; any exception is printed, logged and rethrown, so
	 	 * callers never see another return value.
	 	 */
	 	public int updataCommonset(DBManager dbm,CommonsetVO vo,String toWhere) throws Exception {
	 		
	 		 
				StringBuffer buffer = new StringBuffer();
				// Only the exact key "commonset" selects the currency/date/level columns; any
				// other key updates the work-time and finance-type columns, and a null key throws
				// before any SQL is built.
				if(toWhere.equals("commonset")){
					buffer.append("UPDATE cfg_system SET currentHeading = ");
					// Text columns are wrapped in single quotes after escape doubles embedded
					// quotes, while numeric getters are appended bare.
					buffer.append(("'"+escape(vo.getCurrentHeading())+"'")).append(" , currentUnits ="+vo.getCurrentUnits()+"");
					buffer.append(" , ratecurrentHeading="+("'"+escape(vo.getRatecurrentHeading())+"'")+"").append(" , dateFormat="+("'"+escape(vo.getDateFormat())+"'")+"").append(", decimals="+vo.getDecimals()+"").append(" , periodYear="+vo.getPeriodYear()+"").append(" , budgetLookaheadyears="+vo.getBudgetLookaheadyears()+"");
					buffer.append(" , costLevel="+vo.getCostLevel()+"").append(" , benefitLevel="+vo.getBenefitLevel()+"");
					buffer.append(" ,fiscalDateFormat="+("'"+escape(vo.getFiscalDateFormat())+"'")+"").append(" , etmsource="+vo.getEtmsource()+"").append(",modifyperson="+vo.getModifyperson()+"").append(",modifydate="+("")+""+DateUtil.convertDate(vo.getModifydate())+"");
				}else{
					// The statement has no WHERE clause, so it sets these columns on every row of
					// cfg_system; a labor finance type id of 0 is written as SQL null, e.g. id 0
					// gives "laborfinancetypeid=null" and id 7 gives "laborfinancetypeid=7".
					buffer.append("update cfg_system set hoursofday=").append(vo.getHoursofDay()).append(",hourofweek=").append(vo.getHourofweek()).append(",startdayofweek=").append(vo.getStartdayofWeek()).append(",dayofmonth=").append(vo.getDayofMonth()).append(",resfeerate=").append(vo.getResfeerate()).append(",laborfinancetypeid=").append(vo.getLaborFinancetypeId() == 0 ? "null" : String.valueOf(vo.getLaborFinancetypeId())).append(",errandfinancetypeid=").append(vo.getErrandFinancetypeId()).append(",vehiclefinancetypeid=").append(vo.getVehicleFinancetypeId()).append(",materialFinancetypeId=").append(vo.getMaterialFinancetypeId()).append(",modifyperson=").append(vo.getModifyperson()).append(",modifydate=").append("")
                            .append(DateUtil.convertDate(vo.getModifydate()))
                            .append("");
				}
				 
				try {
						dbm.update(buffer.toString());
					return 1;
				} catch (Exception e) {
					e.printStackTrace();
					log.fatal(e.getMessage());
					throw e;
				}
		 
			
		}

	 	/**
	 	 * Never throws: on any failure it logs and returns the VO with whatever fields were set
	 	 * before the error.
	 	 */
	 	public CommonsetVO getCommonset(DBManager dbm) {

			StringBuffer buffer = new StringBuffer();
			CommonsetVO vo = new CommonsetVO();
			buffer.append("SELECT resfeerate,benefitLevel,ratecurrentHeading,currentHeading,currentUnits,dateFormat,");
			buffer.append("decimals,periodYear,budgetLookaheadyears,costLevel,materialFinancetypeId,");
			// nvl turns null errand and vehicle ids into -1, so those two never arrive empty,
			// while the labor id is read as stored.
			buffer.append("hoursofDay,hourofweek,fiscalDateFormat,startdayofweek,dayofmonth,laborfinancetypeid,nvl(errandfinancetypeid,-1) errandfinancetypeid,nvl(vehiclefinancetypeid,-1) vehiclefinancetypeid, etmsource from cfg_system");
		    
			try {
					// Only the first row is used, and its keys are upper-cased column names, hence
					// the toUpperCase on every lookup below.
					Hashtable h = (Hashtable) dbm.executeQueryVector3(buffer.toString()).iterator().next();
					//如果值为空不赋值
					String benefitLevel = h.get("BenefitLevel".toUpperCase()).toString();
					// An empty benefit level skips the whole first group, leaving those VO fields
					// at their defaults; a missing key makes toString throw, which the catch below
					// absorbs.
					if(benefitLevel!=null && !benefitLevel.trim().equals("")){
						vo.setBenefitLevel(Integer.parseInt(h.get("BenefitLevel".toUpperCase()).toString()));//效益级别
					    vo.setBudgetLookaheadyears(Integer.parseInt(h.get("BudgetLookaheadyears".toUpperCase()).toString()));//有效期
					    vo.setCostLevel(Integer.parseInt(h.get("CostLevel".toUpperCase()).toString()));//成本级别
					    vo.setCurrentUnits(Integer.parseInt(h.get("CurrentUnits".toUpperCase()).toString()));//当前货币种类
					    vo.setDecimals(Integer.parseInt(h.get("Decimals".toUpperCase()).toString()));//十进制
					    vo.setPeriodYear(Integer.parseInt(h.get("PeriodYear".toUpperCase()).toString()));//期间
					    
					    vo.setCurrentHeading(h.get("CurrentHeading".toUpperCase()).toString());//当前币种
					    vo.setDateFormat(h.get("DateFormat".toUpperCase()).toString());//日期格式
					    vo.setRatecurrentHeading(h.get("RatecurrentHeading".toUpperCase()).toString());//汇率币种
					    vo.setFiscalDateFormat(h.get("fiscalDateFormat".toUpperCase()).toString());//财务日期格式
					    vo.setEtmsource(Integer.parseInt(h.get("etmsource".toUpperCase()).toString())); 
					}
            
					String hourofweek = h.get("Hourofweek".toUpperCase()).toString();
					String startdayofweek = h.get("startdayofweek".toUpperCase()).toString();
					// Work-time fields and finance names are filled only when both hourofweek and
					// startdayofweek are non-blank.
					if(hourofweek!=null && !hourofweek.trim().equals("") && startdayofweek!=null && !startdayofweek.trim().equals("")){
						//度量
						vo.setHourofweek(Float.parseFloat(h.get("Hourofweek".toUpperCase()).toString()));
				        vo.setResfeerate(Double.parseDouble(h.get("resfeerate".toUpperCase()).toString()));//劳动市场价格
					    vo.setHoursofDay(Float.parseFloat(h.get("HoursofDay".toUpperCase()).toString()));//每天小时数
					     
					    vo.setStartdayofWeek(Integer.parseInt(h.get("startdayofweek".toUpperCase()).toString()));//一周起始日星期几
					    vo.setDayofMonth(Float.parseFloat(h.get("dayofmonth".toUpperCase()).toString()));//每月平均工作日
					    
					    
					    //科目id及名称
					    int laborFinancetypeId = getInt(h.get("laborfinancetypeid".toUpperCase()).toString());
					    int errandFinancetypeId = getInt(h.get("Errandfinancetypeid".toUpperCase()).toString());
					    int vehicleFinancetypeId = getInt(h.get("Vehiclefinancetypeid".toUpperCase()).toString());
					    int materialFinancetypeId = getInt(h.get("materialFinancetypeId".toUpperCase()).toString());
					    
					    
						vo.setLaborFinancetypeId(laborFinancetypeId);
						// Each id triggers its own name query, so four ids cost four round trips;
						// an id of 0 or -1 is queried like any other.
						String laborfinancetypeidName = dbm.executeQueryString("select name from cfg_financeaccountpara where financetypeid=" + laborFinancetypeId);
						vo.setLaborfinancetypeidName(laborfinancetypeidName);
						
					    vo.setErrandFinancetypeId(errandFinancetypeId);
						String errandfinancetypeidName = dbm.executeQueryString("select name from cfg_financeaccountpara where financetypeid=" + errandFinancetypeId);
					    vo.setErrandfinancetypeidName(errandfinancetypeidName);
					    
					    vo.setVehicleFinancetypeId(vehicleFinancetypeId);
						String vehiclefinancetypeidName = dbm.executeQueryString("select name from cfg_financeaccountpara where financetypeid=" + vehicleFinancetypeId);
					    vo.setVehiclefinancetypeidName(vehiclefinancetypeidName);
					    
					    vo.setMaterialFinancetypeId(materialFinancetypeId);
						String materialfinancetypeidName = dbm.executeQueryString("select name from cfg_financeaccountpara where financetypeid=" + materialFinancetypeId);
					    vo.setMaterialfinancetypeidName(materialfinancetypeidName);//材料对应科目名称
					}			    
					
			} catch (Exception e) {
				e.printStackTrace();
				log.fatal(e.getMessage());
			}

			return vo;
		}
	 	/**
	 	 * Treats null and empty text as 0, e.g. "" gives 0 and "12" gives 12; non-numeric text
	 	 * throws NumberFormatException.
	 	 */
	 	private int getInt(String str){
	 		if(str == null){
	 			return 0;
	 		}else{
	 			if(str.length() == 0){
	 				return 0;
	 			}else{
	 				return Integer.parseInt(str);
	 			}
	 		}
	 	}

	 	// 转义SQL字符串中的单引号
	 	private String escape(String str){
	 		// Doubles each single quote so the value stays inside its SQL literal, e.g. it's
	 		// becomes it''s; null passes through unchanged.
	 		return str == null ? null : str.replace("'", "''");
	 	}
}
