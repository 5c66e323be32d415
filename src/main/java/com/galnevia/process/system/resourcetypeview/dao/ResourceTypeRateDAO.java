/*
 * Manages hourly rates in res_rate that belong to a resource type as a whole: rows with a
 * resourcetypeid and no userid, departmentid or projectid. Each rate is bounded by a start and an
 * end (fiscal year, fiscal number) pair. The read methods resolve each pair to a fiscal name with
 * its own cfg_fiscalyearpara query, and getVoDetail goes the other way, from names back to pairs.
 * The count methods report how many type-level rates a type has, and how many have an end year and
 * end number of 0, optionally leaving one rateid out. The write methods insert, update or delete
 * rows by rateid, and every statement is built as SQL text.
 */
package com.galnevia.process.system.resourcetypeview.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class ResourceTypeRateDAO  {

	private static ILogger log = LoggerManager.getInstance().create(ResourceTypeRateDAO.class.getName());

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes, so fiscal names such as it's can be compared as quoted text. A
		// null value ends up as the quoted word null.
		return value == null ? null : value.replace("'", "''");
	}

	public int getTotalCount(DBManager db,int resourcetypeid)throws Exception{
		int i = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(*) ") 
			.append("FROM res_rate ")
			.append("where ");
		// The three IS NULL conditions separate type-level rates from user, department or project
		// rates for the same type. Exceptions from executeQueryInt reach the caller.
		sql.append("resourcetypeid") 
			.append(" is not null ") 
			.append("and ")
			.append("userid")
			.append(" is null ")
			.append("and ")
			.append("departmentid")
			.append(" is null ")
			.append("and ")
			.append("projectid")
			.append(" is null ")
			.append("and ") 
			.append("resourcetypeid")
			.append("=").append(resourcetypeid);
		 i = db.executeQueryInt(sql.toString());
		return i;
	}

	public int getNullNum(DBManager db,int resourcetypeid)throws Exception{
		int i = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(*) FROM res_rate ")
			.append("where ");
		// Counts the type-level rates of the type whose end is stored as year 0 and number 0. For
		// three rates where one ends at (0, 0), the result is 1.
		sql.append("resourcetypeid") 
			.append(" is not null ") 
			.append("and ")
			.append("userid")
			.append(" is null ")
			.append("and ")
			.append("departmentid")
			.append(" is null ")
			.append("and ")
			.append("projectid")
			.append(" is null ")
			.append("and ")
			.append("endnumber")
			.append("=")
			.append(0)
			.append(" and ")
			.append("endyear")
			.append("=")
			.append(0)
			.append(" and ") 
			.append("resourcetypeid")
			.append("=").append(resourcetypeid);
		i = db.executeQueryInt(sql.toString());
		return i;
	}


	public int delResourceRate(DBManager db,ResourceRateVO irrVO)throws Exception{
		StringBuffer sql = new StringBuffer();
		// Deletes the rows with this rateid without checking their owner columns, and returns what
		// db.delete reports. On failure it prints the trace, logs it and rethrows with only the
		// message.
		sql.append("delete from res_rate where ")
			.append("rateid")
			.append("=")
			.append(irrVO.getRateId());
		int i = 0;
		try{
			i = db.delete(sql.toString());
		}catch(Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return i;
	}

	public int getPartNullNum(DBManager db,ResourceRateVO irrVO)throws Exception{
		int i = 0;
		StringBuffer sql = new StringBuffer();
		// Same count as getNullNum, but the rate with the VO's rateid is left out so the rate
		// being checked is not counted. The type comes from the VO.
		sql.append("SELECT count(*) ") 
			.append("FROM res_rate ")
			.append("where ")
			.append("resourcetypeid") 
			.append(" is not null ") 
			.append("and ")
			.append("userid")
			.append(" is null ")
			.append("and ")
			.append("departmentid")
			.append(" is null ")
			.append("and ")
			.append("projectid")
			.append(" is null ")
			.append("and ")
			.append("endnumber")
			.append("=")
			.append(0)
			.append(" and ")
			.append("endyear")
			.append("=")
			.append(0)
			.append("and ")
			.append("rateid")
			.append("!=")
			.append(irrVO.getRateId())
			.append("and ") 
			.append("resourcetypeid")
			.append("=").append(irrVO.getResourceTypeId());
		i = db.executeQueryInt(sql.toString());
		return i;
	}

	public int insertResourceRate(DBManager db,ResourceRateVO irrVO)throws Exception{
		StringBuffer sql = new StringBuffer();
		// The caller supplies rateid. Start and end year and number are stored exactly as given,
		// and delflag is set to 0.
		sql.append("insert into res_rate(")
			.append("rateid")
			.append(",")
			.append("startyear")
			.append(",")
			.append("endyear")
			.append(",")
			.append("hourrate")
			.append(",")
			.append("startnumber")
			.append(",")
			.append("EndNumber")
			.append(",")
			.append("resourcetypeid")
			.append(",")
			.append("delflag")
			.append(") ")
			.append("values(")
			.append(irrVO.getRateId())
			.append(",")
			.append(irrVO.getStartYear())
			.append(",")
			.append(irrVO.getEndYear())
			.append(",")
			.append(irrVO.getHourRate())
			.append(",")
			.append(irrVO.getStartNumber())
			.append(",")
			.append(irrVO.getEndNumber())
			.append(",")
			.append(irrVO.getResourceTypeId())
			.append(",")
			.append(0)
			.append(")");
		int i = 0;
		try{
			i = db.insert(sql.toString());
		}catch(Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return i;
	}

	public ArrayList getResourceRate(DBManager db,int typeID)throws Exception{
		ArrayList arrayList = new ArrayList();
		ResourceRateVO irrVO = null;
		Iterator ite ;
		Hashtable ht;
		StringBuffer sql = new StringBuffer();
		// Loads every type-level rate of typeID, with no paging and no ORDER BY.
		sql.append("SELECT ") 
			.append("rateid")
			.append(",")
			.append("startyear")
			.append(",")
			.append("endyear")
			.append(",")
			.append("hourrate")
			.append(",")
			.append("startnumber")
			.append(",")
			.append("EndNumber")
			.append(" FROM res_rate ")
			.append("where ")
			.append("resourcetypeid") 
			.append("=")
			.append(typeID)
			.append("and ")
			.append("resourcetypeid") 
			.append(" is not null ")
			.append("and ")
			.append("userid") 
			.append(" is null ")
			.append("and ")
			.append("departmentid")
			.append(" is null ")
			.append("and ")
			.append("projectid")
			.append(" is null");
		try{
			// Every row costs two more queries, one for each fiscal bound, so 10 rates issue 21
			// queries in all. Names come only from periods with delflag=0.
			ite=db.executeQueryVector3(sql.toString()).iterator();
			while(ite.hasNext()){
				irrVO = new ResourceRateVO();
				ht = (Hashtable) ite.next();
				// Integer.parseInt needs the year and number columns to arrive as plain integer
				// text.
				int endyear = Integer.parseInt(ht.get("endyear".toUpperCase()).toString());
				int startyear = Integer.parseInt(ht.get("startyear".toUpperCase()).toString());
				int startnumber = Integer.parseInt(ht.get("StartNumber".toUpperCase()).toString());
				int endnumber = Integer.parseInt(ht.get("EndNumber".toUpperCase()).toString());
				StringBuffer sqls = new StringBuffer();
				StringBuffer sqle = new StringBuffer();
				sqls.append("select ")
					.append("fiscalname")
					.append(" from ")
					.append("cfg_fiscalyearpara")
					.append(" where delflag=0 and ")
					.append("fiscalyear")
					.append("=")
					.append(startyear)
					.append(" and ") 
					.append("fiscalnumber")
					.append("=")
					.append(startnumber);
				sqle.append("select ")
					.append("fiscalname")
					.append(" from ")
					.append("cfg_fiscalyearpara")
					.append(" where delflag=0 and ") 
					.append("fiscalyear")
					.append("=")
					.append(endyear)
					.append(" and ") 
					.append("fiscalnumber")
					.append("=")
					.append(endnumber);
				String  startfiscalname = db.executeQueryString(sqls.toString());
				String  endfiscalname = db.executeQueryString(sqle.toString());
				irrVO.setResourceTypeId(typeID);
				irrVO.setEndFiscalName(endfiscalname);
				irrVO.setStartFiscalName(startfiscalname);
				irrVO.setEndYear(endyear);
				irrVO.setStartYear(startyear);
				irrVO.setStartNumber(startnumber);
				irrVO.setEndNumber(endnumber);
				irrVO.setHourRate(Double.parseDouble(ht.get("hourrate".toUpperCase()).toString()));
				// rateid goes through Double.parseDouble and an int cast, so 7.0 becomes 7 where
				// Integer.parseInt would throw. The cast drops any fraction.
				irrVO.setRateId((int)Double.parseDouble(ht.get("rateid".toUpperCase()).toString()));
				arrayList.add(irrVO);
			}
		}catch (Exception e){
			e.printStackTrace();
			// A failure on any row abandons the whole list, and the error is rethrown with only
			// its message.
			throw new Exception(e.getMessage());	
		}
		return arrayList;
	}

	public ArrayList getResourceRate(DBManager db,int typeID,int startRow,int pageSize)throws Exception{
		ArrayList arrayList = new ArrayList();
		ResourceRateVO irrVO = null;
		Iterator ite ;
		Hashtable ht;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ") 
			.append("rateid")
			.append(",")
			.append("startyear")
			.append(",")
			.append("endyear")
			.append(",")
			.append("hourrate")
			.append(",")
			.append("startnumber")
			.append(",")
			.append("EndNumber")
			.append(" FROM res_rate ")
			.append("where ") 
			.append("resourcetypeid") 
			.append("=")
			.append(typeID)
			.append("and ")
			.append("resourcetypeid") 
			.append(" is not null ")
			.append("and ")
			.append("userid") 
			.append(" is null ")
			.append("and ")
			.append("departmentid")
			.append(" is null ")
			.append("and ") 
			.append("projectid")
			.append(" is null");
		try{
			// The mapping is the same as in getResourceRate(db, typeID), but startRow and pageSize
			// are passed with the query to executeQueryVector4. Only the rows that call returns
			// are mapped.
			ite=db.executeQueryVector4(sql.toString(),startRow,pageSize).iterator();
			while(ite.hasNext()){
				irrVO = new ResourceRateVO();
				ht = (Hashtable) ite.next();
				int endyear = Integer.parseInt(ht.get("endyear".toUpperCase()).toString());
				int startyear = Integer.parseInt(ht.get("startyear".toUpperCase()).toString());
				int startnumber = Integer.parseInt(ht.get("StartNumber".toUpperCase()).toString());
				int endnumber = Integer.parseInt(ht.get("EndNumber".toUpperCase()).toString());
				StringBuffer sqls = new StringBuffer();
				StringBuffer sqle = new StringBuffer();
				sqls.append("select ")
					.append("fiscalname")
					.append(" from ").append("cfg_fiscalyearpara")
					.append(" where delflag=0 and ")
					.append("fiscalyear")
					.append("=")
					.append(startyear)
					.append(" and ")
					.append("fiscalnumber")
					.append("=")
					.append(startnumber);
				sqle.append("select ") 
					.append("fiscalname")
					.append(" from ") 
					.append("cfg_fiscalyearpara")
					.append(" where delflag=0 and ")
					.append("fiscalyear")
					.append("=")
					.append(endyear)
					.append(" and ") 
					.append("fiscalnumber")
					.append("=")
					.append(endnumber);
				String startfiscalname = db.executeQueryString(sqls.toString());
				String endfiscalname = db.executeQueryString(sqle.toString());
				irrVO.setResourceTypeId(typeID);
				irrVO.setEndFiscalName(endfiscalname);
				irrVO.setStartFiscalName(startfiscalname);
				irrVO.setEndYear(endyear);
				irrVO.setStartYear(startyear);
				irrVO.setStartNumber(startnumber);
				irrVO.setEndNumber(endnumber);
				irrVO.setHourRate(Double.parseDouble(ht.get("hourrate".toUpperCase()).toString()));
				irrVO.setRateId((int)Double.parseDouble(ht.get("rateid".toUpperCase()).toString()));
				arrayList.add(irrVO);
			}
		}catch (Exception e){
			e.printStackTrace();
			throw new Exception(e.getMessage());	
		}
		return arrayList;
	}

	public ResourceRateVO getVoDetail(DBManager db,ResourceRateVO irrVO)throws Exception{
		StringBuffer sqls = new StringBuffer();
		Iterator ite;
		Hashtable ht;
		ResourceRateVO voTemp = new ResourceRateVO();
		// Maps the start fiscal name back to its (year, number) pair by matching non-deleted
		// periods in cfg_fiscalyearpara.
		sqls.append("select ")
			.append("fiscalyear")
			.append(",")
			.append("fiscalnumber")
			.append(" from ")
			.append("cfg_fiscalyearpara")
			.append(" where delflag=0 and ")
			.append("fiscalname")
			.append("=")
			.append("'")
			.append(escapeSql(irrVO.getStartFiscalName()))
			.append("'");
		ite = db.executeQueryVector3(sqls.toString()).iterator();
		// Only the first matching period is used. With no match, the start year and number are
		// never set on voTemp and no error is raised; the end name below behaves the same way.
		if(ite.hasNext()){
			ht = (Hashtable)ite.next();
			voTemp.setStartNumber(Integer.parseInt(ht.get("fiscalnumber".toUpperCase()).toString()));
			voTemp.setStartYear(Integer.parseInt(ht.get("fiscalyear".toUpperCase()).toString()));
		}
		StringBuffer sqle = new StringBuffer();
		sqle.append("select ")
			.append("fiscalyear")
			.append(",") 
			.append("fiscalnumber")
			.append(" from ") 
			.append("cfg_fiscalyearpara")
			.append(" where delflag=0 and ") 
			.append("fiscalname")
			.append("=")
			.append("'") 
			.append(escapeSql(irrVO.getEndFiscalName())) 
			.append("'");
		ite = db.executeQueryVector3(sqle.toString()).iterator();
		if(ite.hasNext()){
			ht = (Hashtable)ite.next();
			voTemp.setEndYear(Integer.parseInt(ht.get("fiscalyear".toUpperCase()).toString()));
			voTemp.setEndNumber(Integer.parseInt(ht.get("fiscalnumber".toUpperCase()).toString()));
		}
		// The copied fields, together with the resolved pairs, give voTemp every field that
		// updateResourceRate and insertResourceRate read.
		voTemp.setRateId(irrVO.getRateId());
		voTemp.setHourRate(irrVO.getHourRate());
		voTemp.setResourceTypeId(irrVO.getResourceTypeId());
		voTemp.setEndFiscalName(irrVO.getEndFiscalName());
		voTemp.setStartFiscalName(irrVO.getStartFiscalName());
		return voTemp;
	}


	public int updateResourceRate(DBManager db,ResourceRateVO irl){
		int iFlag = 0;
		StringBuffer sql = new StringBuffer();
		// Rewrites both bounds and the hourly rate of the row with this rateid. resourcetypeid and
		// the owner columns are left as they are.
		sql.append("update res_rate set ")
			.append("startyear")
			.append("=")
			.append(irl.getStartYear())
			.append(",")
			.append("EndYear")
			.append("=")
			.append(irl.getEndYear())
			.append(",")
			.append("hourrate")
			.append("=")
			.append(irl.getHourRate())
			.append(",")
			.append("startnumber")
			.append("=")
			.append(irl.getStartNumber())
			.append(",")
			.append("EndNumber")
			.append("=")
			.append(irl.getEndNumber())
			.append(" ")
			.append("where ")
			.append("rateid")
			.append("=")
			.append(irl.getRateId());
		
		try{
			// Returns db.update's result, or 0 when an exception is caught, printed and logged
			// rather than thrown.
			iFlag=db.update(sql.toString());
			
		}catch (Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
		}
		return iFlag;
	}

	public ArrayList getPartResourceRate(DBManager db,ResourceRateVO irrVO)throws Exception{
		ArrayList arrayList = new ArrayList();
		ResourceRateVO irvTemp = null;
		Iterator ite ;
		Hashtable ht;
		StringBuffer sql = new StringBuffer();
		// Selects every type-level rate of the VO's type except the VO's own rateid. For rates 4,
		// 5 and 6 with rateid 5, rows 4 and 6 come back.
		sql.append("SELECT ")
			.append("rateid")
			.append(",")
			.append("startyear")
			.append(",")
			.append("endyear")
			.append(",")
			.append("hourrate")
			.append(",")
			.append("startnumber")
			.append(",")
			.append("EndNumber")
			.append(" FROM res_rate ")
			.append("where ") 
			.append("rateID")
			.append("!=")
			.append(irrVO.getRateId())
			.append("and ")
			.append("resourcetypeid")
			.append("=")
			.append(irrVO.getResourceTypeId()) 
			.append("and ") 
			.append("resourcetypeid")
			.append(" is not null ")
			.append("and ")
			.append("userid")
			.append(" is null ")
			.append("and ")
			.append("departmentid")
			.append(" is null ")
			.append("and ")
			.append("projectid")
			.append(" is null");
		try{
			ite=db.executeQueryVector3(sql.toString()).iterator();
			while(ite.hasNext()){
				irvTemp = new ResourceRateVO();
				ht = (Hashtable) ite.next();
				int endyear = Integer.parseInt(ht.get("endyear".toUpperCase()).toString());
				int startyear = Integer.parseInt(ht.get("startyear".toUpperCase()).toString());
				int startnumber = Integer.parseInt(ht.get("StartNumber".toUpperCase()).toString());
				int endnumber = Integer.parseInt(ht.get("EndNumber".toUpperCase()).toString());
				StringBuffer sqls = new StringBuffer();
				StringBuffer sqle = new StringBuffer();
				sqls.append("select ") 
					.append("fiscalname")
					.append(" from ")
					.append("cfg_fiscalyearpara")
					.append(" where delflag=0 and ")
					.append("fiscalyear")
					.append("=")
					.append(startyear)
					.append(" and ") 
					.append("fiscalnumber")
					.append("=")
					.append(startnumber);
				sqle.append("select ") 
					.append("fiscalname")
					.append(" from ") 
					.append("cfg_fiscalyearpara")
					.append(" where delflag=0 and ") 
					.append("fiscalyear")
					.append("=")
					.append(endyear)
					.append(" and ") 
					.append("fiscalnumber")
					.append("=")
					.append(endnumber);
				String  startfiscalname = db.executeQueryString(sqls.toString());
				String  endfiscalname = db.executeQueryString(sqle.toString());
				// The type id is taken from the input VO, not from the row.
				irvTemp.setResourceTypeId(irrVO.getResourceTypeId());
				irvTemp.setEndFiscalName(endfiscalname);
				irvTemp.setStartFiscalName(startfiscalname);
				irvTemp.setEndYear(endyear);
				irvTemp.setStartYear(startyear);
				irvTemp.setStartNumber(startnumber);
				irvTemp.setEndNumber(endnumber);
				irvTemp.setHourRate(Double.parseDouble(ht.get("hourrate".toUpperCase()).toString()));
				irvTemp.setRateId((int)Double.parseDouble(ht.get("rateid".toUpperCase()).toString()));
				arrayList.add(irvTemp);
			}
		}catch (Exception e){
			e.printStackTrace();
			// Any failure while mapping discards the partial list, and the error is rethrown with
			// only its message.
			throw new Exception(e.getMessage());	
		}
		return arrayList;
	}
}
