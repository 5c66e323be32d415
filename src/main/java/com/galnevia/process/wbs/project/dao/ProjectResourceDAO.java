/*
 * Reads and writes project and department resource budgets, and the reference rows that record
 * which resource types a project or department uses. Read methods build SQL text, run it through
 * the shared DBManager and turn each result row (a Hashtable keyed by upper-case column name) into
 * ProjectResourceVO or CategoryInfo objects. The add and delete methods execute no changes: they
 * append statements to sqlBatch, which the caller fetches with getSqlBatch and runs in order.
 * getProjectResource ties the reads together: getProjectResourceAccount builds empty rows per
 * reference entry, the budget table fills per-period values, and getProjectResourceDetail fills
 * totals for the following years.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.process.wbs.project.vo.CategoryInfo;
import com.galnevia.process.wbs.project.vo.ProjectResFinVO;
import com.galnevia.process.wbs.project.vo.ProjectResourceVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Nothing in this class clears sqlBatch, and getSqlBatch hands out the same list, so statements
 * from every add and delete call on one instance pile up in call order until the caller empties
 * the list.
 */
public class ProjectResourceDAO {
  /**
   * Every query, the direct insert in getProjectResource and the id reservations in addResource
   * and addRefResource go through this one manager.
   */
  private com.galnevia.business.utils.DBManager dbm = null;

  /**
   * Shared by all instances; only the catch blocks of the account and reference-account readers
   * write to it, each time with the failing SQL text.
   */
  private static ILogger log =  LoggerManager.getInstance().create(ProjectResourceDAO.class.getName());

  // statements collected here are executed later by the caller
  List sqlBatch=new ArrayList();

  /**
   * Only stores the manager; no query runs until a method is called.
   */
  public ProjectResourceDAO(DBManager dbm) {
    this.dbm = dbm;
  }

  /**
   * Doubles each single quote so the value can sit inside a '...' SQL literal: it's becomes it''s.
   * Callers pass String.valueOf(...), so a null person arrives as the text null rather than as
   * null.
   */
  private static String sqlText(String value) {
    return value == null ? null : value.replaceAll("'", "''");
  }

  public List getProjectResource(int startYear, int fiscal, long values, int span, int base, String tableName, String keyName) throws Exception {
     return new ArrayList();
  }

  /**
   * Returns one row per department and resource type listed in the reference table, with
   * financeNumberValue filled per period of startYear and postFinanceValue filled for each of the
   * span following years. values is the value matched in the keyName column, resList holds the
   * DeptInfoVO departments to read, base is the number of periods per year and accuracy 2 keeps
   * stored numbers as they are, while any other accuracy divides them by the system's days per
   * month.
   */
  public List getProjectResource(int startYear, int fiscal, long values, int span, int base, String tableName, String keyName, List resList,int accuracy) throws Exception {

	  // keyName is compared case-insensitively, so DepartmentID or DEPARTMENTID also switch the
	  // reference table to the department one.
	  String refTableName = "pj_resourcerefence";
	  if(keyName.toUpperCase().equals("departmentid".toUpperCase())){
		  refTableName = "dpt_resourcerefence";
	  }
	  // For actual costs the lookup below asks for flag=1 reference rows. When the project has
	  // none, every row with a nonzero RESOURCEREFID is copied as a flag=1 row, and this runs at
	  // once through dbm.insert rather than sqlBatch, so the copies already exist when
	  // getProjectResourceAccount runs.
	  if(tableName.equals("pj_Resourcebudget")&&fiscal==15){ //获取实际成本
		  //获取是否同步
		  if(dbm.executeQueryInt("select count(*) from pj_resourcerefence where flag=1 and projectid="+values)==0){
			  //同步
			  dbm.insert("insert into pj_resourcerefence(RESOURCEREFID"+
						 ",PROJECTID,RESOURCETYPEID,MODIFYDATE,TASKID,MODIFYPERSON,ISUSED,DEPARTMENTID,flag) " +
						 " select RESOURCEREFID"+
						 ",PROJECTID,RESOURCETYPEID,MODIFYDATE,TASKID,MODIFYPERSON,ISUSED,DEPARTMENTID,1 flag from pj_resourcerefence where RESOURCEREFID!=0 and projectid="+values);
		  }
	  }
	  // The loop keeps the dayofmonth of the last SystemInfo. If the parameter list is empty
	  // DAYSTR stays "0", and the divisions for accuracy other than 2 then give Infinity or NaN as
	  // doubles rather than throwing.
	  String DAYSTR = "0";
	  List lst = ((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
	  for(int i = 0; i < lst.size(); i++){
		  SystemInfo info = (SystemInfo)lst.get(i);
		  DAYSTR = info.dayofmonth;
	  }

	  // Collects the rows of all departments in resList order; this list is what the method
	  // returns.
	  List whdResultList = new ArrayList(0);

     String sql = "" ;
     String mapstring="";
     // Picks the value column: 1 to 10 map to userdefine1 to userdefine10, 15 to actualcost, and
     // 14 and every other code, including 11 to 13, to plancost.
     switch (fiscal) {
                case 1:
                  mapstring="userdefine1";
                  break;
                case 2:
                  mapstring="userdefine2";
                  break;
                case 3:
                  mapstring="userdefine3";
                  break;
                case 4:
                  mapstring="userdefine4";
                  break;
                case 5:
                  mapstring="userdefine5";
                  break;
                case 6:
                  mapstring="userdefine6";
                  break;
                case 7:
                  mapstring="userdefine7";
                  break;
                case 8:
                  mapstring="userdefine8";
                  break;
                case 9:
                  mapstring="userdefine9";
                  break;
                case 10:
                  mapstring = "userdefine10";
                	break;
                case 14:
            	  mapstring="plancost";
                	break;
                case 15:
            	  mapstring = "actualcost";
                	break;
                default:
            	  mapstring="plancost";
            	  break;
              }

      try {
         // Each department gets its own budget query and its own set of rows.
         for (int resIdx = 0; resIdx < resList.size(); resIdx++) {
           sql = "";
           DeptInfoVO dept = (DeptInfoVO)resList.get(resIdx);
           // For codes 11 to 13 on pj_Resourcebudget the values come from the history table with
           // one projectVer; other codes, and other tables, read the live table.
           if ((fiscal == 11 || fiscal == 12 || fiscal == 13) && tableName.equals("pj_Resourcebudget")) {
  				sql = "select resourcebudgetid,fb.resourcetypeid,(select name from cfg_resourcetype "
  					+ "where delflag=0 and resourcetypeid=fb.resourcetypeid) name,fiscalyear," +
  					"fiscalnumber,departmentID," + mapstring + " from " + tableName + "_his fb"
  					+ " where fiscalyear='"+startYear+"' and "+keyName+"='"
  					+ values + "'" + " and departmentID = " + dept.getDepartmentID();

  				// 11 takes the lowest version, 13 the highest and 12 the highest below the
  				// highest: versions 1, 2 and 3 give 1, 3 and 2. With a single version the case-12
  				// subquery has nothing below the maximum, its max is NULL and no row matches. The
  				// version subqueries are filtered by the key only, not by fiscal year or
  				// department.
  				switch (fiscal) {
  					case 11:
  						sql += " and projectVer=(select min(projectVer) from " + tableName + "_his where " + keyName + "=" + values + ")";
  						break;
  					case 12:
  						sql += " and projectVer=(select max(projectVer) from " + tableName + "_his his where " + keyName + "=" + values;
  						sql += " and his.projectVer<(select max(projectVer) from " + tableName + "_his where " + keyName + "=" + values + "))";
  						break;
  					case 13:
  						sql += " and projectVer=(select max(projectVer) from " + tableName + "_his where " + keyName + "=" + values + ")";
  						break;
  				}
         } else {
        	 sql = "select resourcebudgetid,fb.resourcetypeid,(select name from cfg_resourcetype "
                 + "where delflag=0 and resourcetypeid=fb.resourcetypeid) name,fiscalyear," +
                 "fiscalnumber,departmentID," + mapstring + " from " + tableName + " fb"
                 + " where fiscalyear='"+startYear+"' and "+keyName+"='"
                 + values + "'" + " and departmentID = " + dept.getDepartmentID();

        	 // Keeps type 0 and types not marked deleted in cfg_resourcetype; the history branch
        	 // above has no such filter.
        	 sql = sql + (" and (fb.resourcetypeid= 0 or fb.resourcetypeid in (select resourcetypeid from cfg_resourcetype where delflag=0 ))");
         }

         // Actual costs ask for the flag=1 reference rows created by the sync above, everything
         // else for flag 0; getProjectResourceAccount applies the flag only when the department id
         // is not -1.
         int isStart = 0;
         if(fiscal == 15){//实际成本
        	 isStart = 1;
         }
               // Each row from this call starts with zeroed arrays of length base+1 and span, so
               // fiscal numbers 0 to base and year offsets 0 to span-1 are valid indexes.
               ArrayList  lst1=getProjectResourceAccount(values,span,base,refTableName,keyName,dept.getDepartmentID(), isStart);
               // A department with no reference rows is skipped whole: its budget rows are never
               // read and it adds nothing to the result.
               if (!lst1.isEmpty()) {
                  int j = 0;

                  Vector vct3=dbm.executeQueryVector3(sql);
                  Iterator ite = vct3.iterator();
                  while (ite.hasNext()) {
                     ProjectResourceVO info = new ProjectResourceVO();
                     Hashtable ht = (Hashtable) ite.next();
                     // Empty FISCALYEAR or FISCALNUMBER read as 0 below, which puts the value in
                     // slot 0 of financeNumberValue.
                     info.departmentID = Integer.parseInt(ht.get("DEPARTMENTID").toString());
                     info.resourceBudgetId = Long.parseLong((String)ht.get("RESOURCEBUDGETID"));
                     info.resourceTypeId = Long.parseLong((String) ht.get("RESOURCETYPEID"));
                     info.resourceTypeName = (String) ht.get("NAME");
                     if (((String) ht.get("FISCALYEAR")).equals(""))
                        info.fiscalyear = 0;
                     else
                        info.fiscalyear = Integer.parseInt((String) ht.get("FISCALYEAR"));
                     // fiscalnumber is used as the index into financeNumberValue, so a stored
                     // number above base throws ArrayIndexOutOfBoundsException, which the catch
                     // below rethrows.
                     if (((String) ht.get("FISCALNUMBER")).equals(""))
                        info.fiscalnumber = 0;
                     else
                        info.fiscalnumber = Integer.parseInt((String) ht.get("FISCALNUMBER"));

                     info.projectId = values;

                     // Only the resource type is compared because the query already fixed the
                     // department. The break means that when two reference rows share a type, only
                     // the first receives values.
                     for (int i1 = 0; i1 < lst1.size(); i1++) {
                        ProjectResourceVO oneinfo = (ProjectResourceVO) lst1.get(i1);
                        if (oneinfo.resourceTypeId == info.resourceTypeId) {
                        	// Column lookups use the upper-case column name; an empty value is
                        	// stored as 0.0.
                        	if (((String)ht.get(mapstring.toUpperCase())).equals("")) {
                               oneinfo.financeNumberValue[info.fiscalnumber] =0.0;
                            } else {

                            	// addResource multiplies by days per month when accuracy is not 2
                            	// and this divides again: a saved 20 is stored as 440 with
                            	// dayofmonth 22 and read back as 440/22 = 20.0.
                            	if(accuracy == 2){
                                   oneinfo.financeNumberValue[info.fiscalnumber] = Double.parseDouble((String)ht.get(mapstring.toUpperCase()));
                            	} else{
                            	   oneinfo.financeNumberValue[info.fiscalnumber] = Double.parseDouble((String)ht.get(mapstring.toUpperCase()))/Double.parseDouble(DAYSTR);
                            	}
                            }
                            break;
                        }
                     }
                  }
                  // Rows are added even when no budget row matched, so listed types with no budget
                  // come back with zeros.
                  whdResultList.addAll(lst1);
         }
       }
      } catch (Exception ex) {
        // The trace is printed and the same exception rethrown; the caller still sees the original
        // type.
        ex.printStackTrace();
        throw ex;
      }

      List resultlst =null;
      // Only pj_Resourcebudget has history tables, so for other tables the code is reset to 0,
      // which makes getProjectResourceDetail read the live table without a version filter.
      if(!tableName.equals("pj_Resourcebudget")){
   	   fiscal  = 0;
      }
      // Offset childrenIdx reads fiscal year startYear+childrenIdx+1: with span 3 the years
      // startYear+1, +2 and +3 land in postFinanceValue[0], [1] and [2].
      for(int childrenIdx =0; childrenIdx <span; childrenIdx++){
		   // The condition has no department filter because getProjectResourceDetail groups by
		   // department itself; for codes 11 to 13 mapstring is plancost, summed from the chosen
		   // version.
		   resultlst = getProjectResourceDetail(" fiscalyear='"+(startYear+childrenIdx+1)+"' and "+keyName+"="+values,tableName,keyName,mapstring,values,fiscal);

		   if((resultlst != null) && (!resultlst.isEmpty())){
			   for(int i = 0; i < whdResultList.size(); i++){
		              ProjectResourceVO info = (ProjectResourceVO) whdResultList.get(i);
		              for(int m=0;m<resultlst.size();m++){
		  				ProjectResourceVO possible = (ProjectResourceVO) resultlst.get(m);
		  				// A total is used only for a row with the same type and department; the
		  				// first match wins and rows without one keep 0.0 for that year.
		  				if((possible.resourceTypeId == info.resourceTypeId) && (possible.departmentID == info.departmentID)){
		  					// With accuracy 2 the yearly total is spread over base periods: 1200
		  					// with base 12 gives 100.0. Otherwise it is also divided by days per
		  					// month, like the per-period values above: 1200 with dayofmonth 22 and
		  					// base 12 gives 1200/22/12.
		  					if(accuracy == 2){
		                       info.postFinanceValue[childrenIdx] = (possible.totalFinanceValue)/base;
		  					}else {
		  					   info.postFinanceValue[childrenIdx] = ((possible.totalFinanceValue)/Double.parseDouble(DAYSTR))/base;
		  					}
		    	            break;
		  			    }
		            }
	           }
		   }
   }
    // Departments with no reference rows are absent, so the list size is the number of reference
    // rows found, not resList.size() times the number of types.
    return whdResultList;
  }



  /**
   * Sums the mapstring column per department and resource type over the rows matching condition
   * and returns rows carrying only departmentID, resourceTypeId and totalFinanceValue. fiscal 11
   * to 13 switch to the history table with the same version choice as getProjectResource; any
   * other code reads tableName directly.
   */
  private List getProjectResourceDetail(String condition,String tableName,String keyName,String mapstring,long key,int fiscal) throws Exception {
        StringBuffer sql = new StringBuffer();
        List projectBudgetlst = new ArrayList();

  		String tableName_c = tableName;
  		String condition_c = condition;
  		switch (fiscal) {
  			case 11:
  				tableName_c += "_his";
  				condition_c += " and projectVer=(select min(projectVer) from " + tableName + "_his where " + keyName + "=" + key + ")";
  				break;
  			case 12:
  				tableName_c += "_his";
  				condition_c += " and projectVer=(select max(projectVer) from " + tableName + "_his his where " + keyName + "=" + key;
  				condition_c += " and his.projectVer<(select max(projectVer) from " + tableName + "_his where " + keyName + "=" + key + "))";
  				break;
  			case 13:
  				tableName_c += "_his";
  				condition_c += " and projectVer=(select max(projectVer) from " + tableName + "_his where " + keyName + "=" + key + ")";
  				break;
  		}

        // The sum is always aliased plancost, whatever column mapstring names, which is why the
        // loop reads PLANCOST.
        sql.append("select resourcetypeid,departmentID,sum(" + mapstring + ") plancost from " + tableName_c)
           .append(" where ")
           .append(condition_c).append(" group by departmentID,resourcetypeid");

        try {
           Vector vct3=dbm.executeQueryVector3(sql.toString());
           Iterator ite = vct3.iterator();
           while (ite.hasNext()) {
              ProjectResourceVO info = new ProjectResourceVO();
              Hashtable ht = (Hashtable) ite.next();
              info.departmentID = Integer.parseInt(ht.get("departmentID".toUpperCase()).toString());
              info.resourceTypeId = Long.parseLong((String) ht.get("RESOURCETYPEID"));

              // An empty sum text is stored as 0.0 instead of failing Double.parseDouble.
              if (((String)ht.get("plancost".toUpperCase())).equals(""))
                 info.totalFinanceValue = 0.0;
              else
                 info.totalFinanceValue = Double.parseDouble((String)ht.get("plancost".toUpperCase()));
              projectBudgetlst.add(info);
           }
           return projectBudgetlst;
        } catch (Exception ex) {
             ex.printStackTrace();
             throw ex;
        }
  }

  /**
   * Builds one empty row per reference entry with isused=2 whose column equals projectId, limited
   * to deptId unless deptId is -1, which means all departments. Only type 0 and non-deleted types
   * pass, and each row gets zeroed arrays sized base1+1 and yearinterval.
   */
  public ArrayList getProjectResourceAccount(long projectId,int yearinterval,int base1,String subjectTable,String column,long deptId) throws Exception{
        ArrayList proPegLevel = new ArrayList();

        StringBuffer sql = new StringBuffer();

        sql.append("select ff.resourcetypeid,(select name from cfg_resourcetype where delflag=0 and resourcetypeid=ff.resourcetypeid) name," +
        		"departmentID ")
           .append(" from " + subjectTable + " ff  where ")
           .append(" ff." + column + "='");

           if(deptId == -1)
        	      sql.append(projectId).append("' and ff.isused=2");
           else
   				   sql.append(projectId).append("' and ff.isused=2 and ff.departmentID = " + deptId);

        sql.append(" and (resourcetypeid= 0 or resourcetypeid in (select resourcetypeid from cfg_resourcetype where delflag=0 ))");

        try {
             Vector vct3=dbm.executeQueryVector3(sql.toString());
             Iterator ite = vct3.iterator();
             while (ite.hasNext()) {
                ProjectResourceVO info = new ProjectResourceVO();
                Hashtable ht = (Hashtable) ite.next();

                String tempStr = (String)ht.get("DEPARTMENTID");

                // A missing or empty DEPARTMENTID takes deptId, so with deptId -1 such a row
                // carries department -1.
                if(tempStr != null && !tempStr.equals(""))
					info.departmentID = Integer.parseInt(tempStr);
                else
                	info.departmentID = (int) deptId;

                info.financeNumberValue = new double[base1+1];
                info.postFinanceValue = new double[yearinterval];

                info.resourceTypeId = Long.parseLong((String) ht.get("RESOURCETYPEID"));
                info.resourceTypeName = (String) ht.get("NAME");
                proPegLevel.add(info);
             }
             return proPegLevel;
        } catch (SQLException se) {
            log.error("getProjectLevel() [message]:" + se.getMessage() + " [String]:" + se.toString() + " [sql]:" + sql);
                   throw new Exception(se.getMessage());
        } catch (Exception ex) {
            log.error("getProjectLevel() [message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:" + sql);
                   throw new Exception(ex.getMessage());
        }
  }

  /**
   * Same rows as the six-argument form, but when deptId is not -1 the reference rows are also
   * limited to the given flag; with deptId -1 the flag is not applied.
   */
  public ArrayList getProjectResourceAccount(long projectId,int yearinterval,int base1,String subjectTable,String column,long deptId, int flag) throws Exception{
      ArrayList proPegLevel = new ArrayList();

      StringBuffer sql = new StringBuffer();

      sql.append("select ff.resourcetypeid,(select name from cfg_resourcetype where delflag=0 and resourcetypeid=ff.resourcetypeid) name," +
      		"departmentID ")
         .append(" from " + subjectTable + " ff  where ")
         .append(" ff." + column + "='");

         if(deptId == -1)
      	      sql.append(projectId).append("' and ff.isused=2");
         else
 				   sql.append(projectId).append("' and ff.isused=2 and ff.departmentID = " + deptId + " and flag=" + flag);

      sql.append(" and (resourcetypeid= 0 or resourcetypeid in (select resourcetypeid from cfg_resourcetype where delflag=0 ))");

      try {
           Vector vct3=dbm.executeQueryVector3(sql.toString());
           Iterator ite = vct3.iterator();
           while (ite.hasNext()) {
              ProjectResourceVO info = new ProjectResourceVO();
              Hashtable ht = (Hashtable) ite.next();

              String tempStr = (String)ht.get("DEPARTMENTID");

              if(tempStr != null && !tempStr.equals(""))
					info.departmentID = Integer.parseInt(tempStr);
              else
              	info.departmentID = (int) deptId;

                info.financeNumberValue = new double[base1+1];
                info.postFinanceValue = new double[yearinterval];

              info.resourceTypeId = Long.parseLong((String) ht.get("RESOURCETYPEID"));
              info.resourceTypeName = (String) ht.get("NAME");
              proPegLevel.add(info);
           }
           return proPegLevel;
      } catch (SQLException se) {
          log.error("getProjectLevel() [message]:" + se.getMessage() + " [String]:" + se.toString() + " [sql]:" + sql);
                 throw new Exception(se.getMessage());
      } catch (Exception ex) {
          log.error("getProjectLevel() [message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:" + sql);
                 throw new Exception(ex.getMessage());
      }
}

  /**
   * Returns id and name of every non-deleted finance category of categorytype 3, in database
   * order; failures are rethrown unchanged.
   */
  public List getAccountCategory() throws Exception {
    StringBuffer sql = new StringBuffer();
    List accountLevel = new ArrayList();

    sql.append("select categoryid,name from cfg_financecategorypara where delflag=0 and categorytype=3");

      try {
           Vector vct3=dbm.executeQueryVector3(sql.toString());
           Iterator ite = vct3.iterator();
           while (ite.hasNext()) {
              CategoryInfo info = new CategoryInfo();
              Hashtable ht = (Hashtable) ite.next();
              info.categoryid = Integer.parseInt((String) ht.get("CATEGORYID"));
              info.name = (String) ht.get("NAME");
              accountLevel.add(info);
           }
           return accountLevel;
      } catch (Exception ex) {
            throw ex;
      }
  }

  /**
   * Returns the fiscalyear of the first FiscalYearPara entry whose start and end lie strictly
   * around date, or 0 when none does. A date equal to a start or end date matches neither that
   * entry nor, through it, any year.
   */
  public int getCurrentFiscalYear(Date date) {
    int year=0;
    FiscalYearPara para = (FiscalYearPara)
         ParameterManager.getInstance().getPara("FiscalYearPara");
    List lst1 = para.getAllValue();
    for (int j = 0; j < lst1.size(); j++) {
      FiscalYearParaInfo fpinfo = (FiscalYearParaInfo) lst1.get(j);
      if (fpinfo.startdate.getTime() < date.getTime() && fpinfo.enddate. getTime()> date.getTime()) {
        year = fpinfo.fiscalyear;
        break;
      }
    }
    return year;
  }

  /**
   * Queues statements that save one budget value per item: first a reset of the target column to
   * '0' for the first item's fiscal year and key, then for each item an update when a row for that
   * year, period, type and key already exists, otherwise an insert. The select and the reset use
   * item 0 only, so all items are expected to share projectid and fiscalyear. Always returns 0.
   */
  public int addResource(List resourcelst,int fiscal,String subjectTable,String column,int accuracy) throws Exception {

	  // Defaults to "1" here, so with no system parameters accuracy other than 2 stores values
	  // unscaled. The loop keeps the last entry's values.
	  String DAYSTR = "1";
      String HOURSTR = "1";
      List lst = ((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
      for(int i = 0; i < lst.size(); i++){
          SystemInfo info = (SystemInfo)lst.get(i);
          DAYSTR = info.dayofmonth;
          HOURSTR = info.hoursofday;
      }

      Date todaydate = Calendar.getInstance().getTime();
      UIDGenerator uid = new UIDGenerator();
  	  // Ids are reserved before the empty-list check, so an empty list asks for a block of zero.
  	  // Rows use refstart-rsize+i+1: with refstart 1000 and three items they get 998, 999 and 1000.
  	  // An item that ends up as an update leaves its id unused.
  	  long refstart=uid.getNewID(dbm,"resourcebudgetid",resourcelst.size());
  	  int rsize = resourcelst.size();
      String mapstring="";
      // Unlike getProjectResource, codes 11, 12 and 13 here write their own columns (firstcost,
      // previouscost, basecost) in the live table.
      switch (fiscal) {
                case 1:
                  mapstring="userdefine1";
                  break;
                case 2:
                  mapstring="userdefine2";
                  break;
                case 3:
                  mapstring="userdefine3";
                  break;
                case 4:
                  mapstring="userdefine4";
                  break;
                case 5:
                  mapstring="userdefine5";
                  break;
                case 6:
                  mapstring="userdefine6";
                  break;
                case 7:
                  mapstring="userdefine7";
                  break;
                case 8:
                  mapstring="userdefine8";
                  break;
                case 9:
                  mapstring="userdefine9";
                  break;
                case 10:
                  mapstring = "userdefine10";
                	break;
                case 11:
                	mapstring = "firstcost";
                	break;
                case 12:
                	mapstring = "previouscost";
                	break;
                case 13:
                	mapstring = "basecost";
                	break;
                case 14:
            	  mapstring="plancost";
                	break;
                case 15:
            	  mapstring = "actualcost";
                	break;
                default:
            	  mapstring="plancost";
            	  break;
              }
      if(resourcelst.isEmpty()){
      	return 0;
      }
      StringBuffer sql = new StringBuffer();
      // Only the non-department table has a departmentID column to select. For dpt_resourcebudget
      // the key column holds the department: the select filters it by item 0's projectid while
      // matching below compares it with each item's departmentid.
      if(!subjectTable.equals("dpt_resourcebudget")){
      sql.append("select resourcebudgetid,resourcetypeid,fiscalyear,fiscalnumber,departmentID," + column + " from " + subjectTable)
      	 .append(" where " + column + "='")
      	 .append(((ProjectResFinVO)resourcelst.get(0)).projectid)
      	 .append("'");
      }else{
          sql.append("select resourcebudgetid,resourcetypeid,fiscalyear,fiscalnumber," + column + " from " + subjectTable)
      	 .append(" where " + column + "='")
      	 .append(((ProjectResFinVO)resourcelst.get(0)).projectid)
      	 .append("'");
      }
      // Existing rows are read once before anything is queued and the batch runs later, so two
      // items with the same year, period, type and key both end up as inserts.
      Vector vct = dbm.executeQueryVector3(sql.toString());
      StringBuffer sb = new StringBuffer();
      // The reset is queued ahead of all item statements, so after the batch runs any period of
      // that year and key not in the list holds 0. On dpt_resourcebudget a plancost save also
      // zeroes firstcost, previouscost and basecost.
      if(subjectTable.equals("dpt_resourcebudget") && mapstring.equals("plancost")){
    		  sb.append("update " + subjectTable + " set " + mapstring + "='0',firstcost='0',previouscost='0',basecost='0' where fiscalyear='").append(((ProjectResFinVO)resourcelst.get(0)).fiscalyear).append("'").append(" and "+column+"='").append(((ProjectResFinVO)resourcelst.get(0)).projectid).append("'");
      }else{
    	  sb.append("update " + subjectTable + " set " + mapstring + "='0' where fiscalyear='").append(((ProjectResFinVO)resourcelst.get(0)).fiscalyear).append("'").append(" and "+column+"='").append(((ProjectResFinVO)resourcelst.get(0)).projectid).append("'");
      }
      sqlBatch.add(sb.toString());
      for (int i = 0; i < resourcelst.size(); i++) {
        ProjectResFinVO oneinfo = (ProjectResFinVO) resourcelst.get(i);
        sql = new StringBuffer();
        boolean isuse = false;
        // Linear search over every existing row for each item; the first match decides update.
        for (int j = 0; j < vct.size(); j++) {
            Hashtable ht = (Hashtable) vct.get(j);
            int c_year = Integer.parseInt((String) ht.get("FISCALYEAR"));
            int c_fiscalnumber = Integer.parseInt((String) ht.get("FISCALNUMBER"));
            long c_resourceTypeId = Long.parseLong((String) ht.get("RESOURCETYPEID"));
            if(!subjectTable.equals("dpt_resourcebudget")) {
				long c_resourceproid =Long.parseLong((String) ht.get(column.toUpperCase()));
				long c_departmentID =Long.parseLong((String) ht.get("departmentID".toUpperCase()));
                if (c_year == oneinfo.fiscalyear&&
                    c_fiscalnumber == oneinfo.fiscalnumber&&
                    c_resourceTypeId == oneinfo.resourcetypeid&&c_resourceproid==oneinfo.projectid && c_departmentID==oneinfo.departmentid) {
                    isuse = true;
                    break;
                }
            }
            else{
			  		long c_resourceproid =Long.parseLong((String) ht.get(column.toUpperCase()));
			  		if (c_year == oneinfo.fiscalyear&&
			  				c_fiscalnumber == oneinfo.fiscalnumber&&
			  				c_resourceTypeId == oneinfo.resourcetypeid&&(c_resourceproid==oneinfo.departmentid)) {
			  			isuse = true;
			  			break;
			  		}
            }
        }

        // The update rewrites the key column with the value it already matched, along with the
        // value, modify date and person.
        if (isuse) {
           if(!subjectTable.equals("dpt_resourcebudget")){
          	 sql.append("update " + subjectTable + " set ").append(column + "='").append(oneinfo.projectid).append("',");
          	 // Accuracy 2 stores planbudget as given; otherwise it is multiplied by days per
          	 // month, so 20 with dayofmonth 22 is written as '440.0', the form StringBuffer.append
          	 // gives a double.
          	 if(accuracy == 2){
                sql.append("" + mapstring + "='").append(oneinfo.planbudget).append("',");
          	}
          	else {
                sql.append("" + mapstring + "='").append(oneinfo.planbudget * (Double.parseDouble(DAYSTR))).append("',");
          	}
             // The converted date is appended without quotes, so DateUtil.convertDate must return
             // a complete SQL expression.
             sql.append("modifydate=").append(DateUtil.convertDate(todaydate)).append(",")
                .append("modifyperson='").append(sqlText(String.valueOf(oneinfo.modifyperson))).append("'")
                .append(" where fiscalyear='").append(oneinfo.fiscalyear).append("'")
                .append(" and fiscalnumber='").append(oneinfo.fiscalnumber).append("' ")
                .append(" and resourcetypeid='").append(oneinfo.resourcetypeid).append("'")
				.append(" and departmentID = '").append(oneinfo.departmentid).append("'")
				.append(" and "+ column +"='").append(oneinfo.projectid).append("'");
            }else{
                sql.append("update " + subjectTable + " set ").append(column + "='").append(oneinfo.projectid).append("',");
            	 if(accuracy == 2){
                    sql.append("" + mapstring + "='").append(oneinfo.planbudget).append("',");
            	}
            	else {
                    sql.append("" + mapstring + "='").append(oneinfo.planbudget * (Double.parseDouble(DAYSTR))).append("',");
            	}
               sql.append("modifydate=").append(DateUtil.convertDate(todaydate)).append(",")
                  .append("modifyperson='").append(sqlText(String.valueOf(oneinfo.modifyperson))).append("'")
                  .append(" where fiscalyear='").append(oneinfo.fiscalyear).append("'")
                  .append(" and fiscalnumber='").append(oneinfo.fiscalnumber).append("' ")
                  .append(" and resourcetypeid='").append(oneinfo.resourcetypeid).append("'")
  				  .append(" and "+ column +"='").append(oneinfo.departmentid).append("'");
            }
         }
        else {
           // The id comes from the item's position in the whole list, so inserted ids never
           // collide even when earlier items became updates.
           if(!subjectTable.equals("dpt_resourcebudget")){
          	  sql.append("insert into " + subjectTable + "(resourcebudgetid,resourcetypeid,")
          		.append("" + column + ",fiscalyear,fiscalnumber,")
          		.append("" + mapstring + ",modifydate,modifyperson,")
          		.append("delflag,draftflag,departmentID").append(") values(")
                  .append("'").append(refstart-rsize+i+1).append("',")
                  .append("'").append(oneinfo.resourcetypeid).append("',")
                  .append("'").append(oneinfo.projectid).append("',")
                  .append("'").append(oneinfo.fiscalyear).append("',")
                  .append("'").append(oneinfo.fiscalnumber).append("',");
               if(accuracy == 2){
              	 sql.append("'").append(oneinfo.planbudget).append("',");
               }
               else {
            	     sql.append("'").append(oneinfo.planbudget * (Double.parseDouble(DAYSTR))).append("',");
               }
               sql.append("").append(DateUtil.convertDate(todaydate)).append(",")
               .append("'").append(sqlText(String.valueOf(oneinfo.modifyperson))).append("',")
               .append("'").append(0).append("',")
               .append("'").append(0).append("',"+oneinfo.departmentid)
               .append(")");
           }else{
        	      sql.append("insert into " + subjectTable + "(resourcebudgetid,resourcetypeid,")
          		.append("" + column + ",fiscalyear,fiscalnumber,")
          		.append("" + mapstring + ",modifydate,modifyperson,")
          		.append("delflag,draftflag").append(") values(")
                  .append("'").append(refstart-rsize+i+1).append("',")
                  .append("'").append(oneinfo.resourcetypeid).append("',")
                  .append("'").append(oneinfo.departmentid).append("',")
                  .append("'").append(oneinfo.fiscalyear).append("',")
                  .append("'").append(oneinfo.fiscalnumber).append("',");
               if(accuracy == 2){
              	 sql.append("'").append(oneinfo.planbudget).append("',");
               }
               else {
            	     sql.append("'").append(oneinfo.planbudget * (Double.parseDouble(DAYSTR))).append("',");
               }
               sql.append("").append(DateUtil.convertDate(todaydate)).append(",")
               .append("'").append(sqlText(String.valueOf(oneinfo.modifyperson))).append("',")
               .append("'").append(0).append("',")
               .append("'").append(0).append("')");
           }
         }
         // Each item adds exactly one statement, so n items queue n+1 statements counting the
         // reset.
         sqlBatch.add(sql.toString());
      }

      return 0;
  }

  /**
   * Queues a delete of every row whose column equals id and returns 0; nothing is executed until
   * the caller runs the batch.
   */
  public int deleteResource(long id,String subjectTable,String column) throws Exception {

     StringBuffer sql = new StringBuffer();
     sql.append("delete from " + subjectTable + " where " + column + "='").append(id).append("'");

     int count = 0;
     try {
    	 sqlBatch.add(sql.toString());
         return 0;
     } catch (Exception ex) {
         throw ex;
     }
  }

  /**
   * Like deleteResource, but rows of resource type 0 stay and only rows of the given flag are
   * removed.
   */
  public int deleteRefenceResource(long id,String subjectTable,String column, int flag) throws Exception {

      StringBuffer sql = new StringBuffer();
      sql.append("delete from " + subjectTable + " where " + column + "='").append(id).append("'").append(" and RESOURCETYPEID!=0" + " and flag=" + flag);

      try {
     	 sqlBatch.add(sql.toString());
          return 0;
      } catch (Exception ex) {
          throw ex;
      }
   }

  /**
   * Returns one row per non-deleted department in sequenceKey order, or only department id when
   * tableName is the department reference table. Each row's resource field lists a state per
   * non-deleted resource type, ordered by type name and joined with |: 0 not used, 1 reference row
   * with isused 2, 2 positive budget. Three types in states 1, 0, 2 give "1|0|2" with checked 2.
   */
  public List getProjectResourceRefAccount(long id, String tableName, String column,String subjectTable, int flag) throws Exception {
    List rptCashInlst = new  ArrayList();

    StringBuffer sql = new StringBuffer();

    sql.append("select departmentID,departmentName,sequenceKey from dpt_department");

    if(tableName.equals("dpt_resourcerefence")){
   	   sql.append(" where delFlag = 0 and departmentID = "+id+" order by sequenceKey");
    }else{
       sql.append(" where delFlag = 0 order by sequenceKey");
    }

    try {

       // Fetched once before the department loop; its entries have the form
       // departmentID_resourcetypeid, such as "5_7".
       List lst = getResourceTypeNotDelete(id,subjectTable,column, flag);
       Vector vct3=dbm.executeQueryVector3(sql.toString());
       for (int i = 0; i < vct3.size(); i++) {
          Hashtable ht = (Hashtable) vct3.get(i);
          ProjectResourceVO info = new ProjectResourceVO();
          info.departmentID = Integer.parseInt(ht.get("departmentID".toUpperCase()).toString());
          info.departmentName = ht.get("departmentName".toUpperCase()).toString();
          info.deptSequenceKey = ht.get("sequenceKey".toUpperCase()).toString();

          // The left join keeps every non-deleted type even without a reference row for this id,
          // flag and department, so each department lists every type.
          sql = new StringBuffer();
          sql.append("select a.resourcetypeid,a.name,b.isused from (select resourcetypeid,name from cfg_resourcetype where delflag=0)  a left outer join (")
             .append("select fp.resourcetypeid,isused")
              .append(" from cfg_resourcetype fp," + tableName + " ff  where fp.resourcetypeid=ff.resourcetypeid and ff.flag="+flag)
              .append(" and ff."+column+"='")
              .append(id)
              .append("' and ff.departmentID= " + info.departmentID)
              .append(" and fp.delflag=0)  b on a.resourcetypeid=b.resourcetypeid order by a.name");

          Vector v=dbm.executeQueryVector3(sql.toString());
          for (int j = 0; j < v.size(); j++) {
             Hashtable ht1 = (Hashtable) v.get(j);
             // resourceTypeId is overwritten per type and ends as the id of the last type in name
             // order.
             info.resourceTypeId=Integer.parseInt(ht1.get("resourceTypeID".toUpperCase()).toString());
    	     // Anything other than "2", including a type with no reference row, gives state 0.
    	     if (((String)ht1.get("ISUSED")).equals("2")) {
                info.isUsed = 1;
    	     }
    		else {
                info.isUsed = 0;
    	        }

    	     // A positive budget for this department and type overrides the reference state,
    	     // whatever isused says.
    	     if(lst.contains(info.departmentID +"_" +String.valueOf(info.resourceTypeId)))
                info.isUsed = 2;

             // Starting from an empty resource string, the first state is written bare and later
             // ones after a |.
             if (info.resource.equals("")) {
                info.resource += info.isUsed;
             } else
                info.resource += "|"+info.isUsed;
             // checked keeps the highest state seen, so one budgeted type makes the whole
             // department 2.
             if (info.isUsed > info.checked) {
                info.checked = info.isUsed;
             }

          }
          rptCashInlst.add(info);
       }
       return rptCashInlst;
    } catch (SQLException se) {
        log.error("getProjectLevel() [message]:" + se.getMessage() + " [String]:" + se.toString() + " [sql]:" + sql);
               throw new Exception(se.getMessage());
    } catch (Exception ex) {
        log.error("getProjectLevel() [message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:" + sql);
               throw new Exception(ex.getMessage());
    }
  }

  /**
   * Unlike the first form, returns a flat list with one row per department and non-deleted type.
   * Departments are those with a four-character sequenceKey, in database order, unless tableName
   * is the department reference table. isUsed becomes 1 when any reference row for id, flag and
   * type exists and 2 when the type has a positive budget for id.
   */
  public List getProjectResourceRefAccountSecond(long id, String tableName, String column,String subjectTable, int flag) throws Exception {
    List rptCashInlst = new  ArrayList();

    StringBuffer sql = new StringBuffer();

    sql.append("select departmentID,departmentName,sequenceKey from dpt_department");

    if(tableName.equals("dpt_resourcerefence")){
   	   sql.append(" where delFlag = 0 and departmentID = "+id+" order by sequenceKey");
    }else{
       sql.append(" where delFlag = 0 and length(SEQUENCEKEY)=4");
    }

    try {

       // Holds bare type ids with no department part, so a budget in one department marks the type
       // 2 for every department.
       List lst = getResourceTypeNotDeleteSecond(id,subjectTable,column);
       Vector vct3=dbm.executeQueryVector3(sql.toString());
       for (int i = 0; i < vct3.size(); i++) {
          Hashtable ht = (Hashtable) vct3.get(i);
          
          sql = new StringBuffer();
          // The count subquery has no department filter, so every department receives the same
          // counts; the query is repeated once per department.
          sql.append("select resourcetypeid,name,(select count(*) from " + tableName + " where " + column + "=" + id + " and flag=" + flag + " and RESOURCETYPEID=cfg_resourcetype.RESOURCETYPEID) counts " +
                  "from cfg_resourcetype where delflag=0 order by name");

          Vector v=dbm.executeQueryVector3(sql.toString());
          for (int j = 0; j < v.size(); j++) {
        	  ProjectResourceVO info = new ProjectResourceVO();
        	  Hashtable ht1 = (Hashtable) v.get(j);
              info.departmentID = Integer.parseInt(ht.get("departmentID".toUpperCase()).toString());
              info.departmentName = ht.get("departmentName".toUpperCase()).toString();
              info.deptSequenceKey = ht.get("sequenceKey".toUpperCase()).toString();
              
             info.resourceTypeId=Integer.parseInt(ht1.get("resourceTypeID".toUpperCase()).toString());
             info.resourceTypeName=ht1.get("name".toUpperCase()).toString();
              if(Integer.parseInt(ht1.get("counts".toUpperCase()).toString())>0){
            	  info.isUsed=1;
              }
             if(lst.contains(String.valueOf(info.resourceTypeId)))
                info.isUsed = 2;

             rptCashInlst.add(info);
          }
       }
       return rptCashInlst;
    } catch (SQLException se) {
        log.error("getProjectResourceRefAccountSecond() [message]:" + se.getMessage() + " [String]:" + se.toString() + " [sql]:" + sql);
               throw new Exception(se.getMessage());
    } catch (Exception ex) {
        log.error("getProjectResourceRefAccountSecond() [message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:" + sql);
               throw new Exception(ex.getMessage());
    }
  }

  /**
   * Queues one reference insert per item, with ids time-rsize+i+1 in list order: time 500 and two
   * items give 499 and 500. For the department table the key column takes projectId and no
   * departmentID is written.
   */
  public int addRefResource(List resourcelst,String subjectTable,String column, String depColumn, int flag) throws Exception {

	  // All rows of one call get the same modify date.
	  Date todaydate = Calendar.getInstance().getTime();

      int rsize = resourcelst.size();

      try{
    	  UIDGenerator uid = new UIDGenerator();
    	  // Reserves one id per item before the loop; the ids are consumed in list order.
    	  long time=uid.getNewID(dbm,"resourcerefid", rsize);

	     ArrayList list=new ArrayList();
	     long id=0;
	     for (int i = 0; i < resourcelst.size(); i++) {
	        ProjectResourceVO oneinfo = (ProjectResourceVO) resourcelst.get(i);
	        StringBuffer sql = new StringBuffer();

	        // Ends as the last item's projectId, which the sync check below uses, so the items are
	        // expected to share one project; with an empty list it stays 0.
	        id=oneinfo.projectId;
	        if(!subjectTable.equals("dpt_resourcerefence")){
	            sql.append("insert into "+subjectTable+"(resourcerefid,resourcetypeid,"+column+",")
	           .append("isused,modifydate,modifyperson,departmentID,flag) values('")
	           .append(time-rsize+i+1).append("','")
	           .append(oneinfo.resourceTypeId).append("','")
	           .append(oneinfo.projectId).append("','")
	           .append(oneinfo.isUsed).append("',")
	           .append(DateUtil.convertDate(todaydate)).append(",'")
	           .append(sqlText(String.valueOf(oneinfo.modifyPerson))).append("',")
	           .append("'" + oneinfo.departmentID + "',").append(flag)
	           .append(")");

	        sqlBatch.add(sql.toString());
	        } else{
	            sql.append("insert into "+subjectTable+"(resourcerefid,resourcetypeid,"+column+",")
	            .append("isused,modifydate,modifyperson,flag) values('")
	           .append(time-rsize+i+1).append("','")
	           .append(oneinfo.resourceTypeId).append("','")
	           .append(oneinfo.projectId).append("','")
	           .append(oneinfo.isUsed).append("',")
	           .append(DateUtil.convertDate(todaydate)).append(",'")
	           .append(sqlText(String.valueOf(oneinfo.modifyPerson))).append("',")
	           .append(flag)
	           .append(")");

	        sqlBatch.add(sql.toString());
	         }
	     }

	     // When saving flag 0 rows to a table other than the department one, and the project has
	     // no flag=1 reference rows yet, queues a copy of all its rows with nonzero RESOURCEREFID
	     // as flag=1 rows, always into pj_resourcerefence. The count runs now but the copy is
	     // queued after the inserts, so when the batch runs in order the copy includes the rows
	     // just added.
	     if(!subjectTable.equals("dpt_resourcerefence") && flag == 0&& dbm.executeQueryInt("select count(*) from pj_resourcerefence where flag=1 and projectid="+id)==0){
	  			//同步
	    	 sqlBatch.add("insert into pj_resourcerefence(RESOURCEREFID"+
	 						",PROJECTID,RESOURCETYPEID,MODIFYDATE,TASKID,MODIFYPERSON,ISUSED,DEPARTMENTID,flag) " +
	 						" select RESOURCEREFID"+
	 						",PROJECTID,RESOURCETYPEID,MODIFYDATE,TASKID,MODIFYPERSON,ISUSED,DEPARTMENTID,1 flag from pj_resourcerefence where RESOURCEREFID!=0 and projectid="+id);
	     }

	     return 0;
      } catch (Exception ex) {
         throw ex;
      }
  }

  /**
   * Returns the live list rather than a copy, so clearing it after execution also clears this
   * DAO's pending statements.
   */
  public List getSqlBatch(){
	  return sqlBatch;
  }

  /**
   * Returns the ids of resource types whose summed plan, actual and ten user-defined columns for
   * this id is greater than zero, one entry per type as the raw text from the query.
   */
  public List getAccountNotDelete(String isActual,long id,String subjectTable,String column) throws Exception {
      StringBuffer sql = new StringBuffer();
      List resourcelst = new ArrayList();

      sql.append("select a.resourcetypeid,")
      .append("(sum(plancost)+sum(actualcost)+sum(userdefine1)+sum(userdefine2)+sum(userdefine3) ")
         .append(" +sum(userdefine4)+sum(userdefine5)+sum(userdefine6)+sum(userdefine7)+sum(userdefine8)+sum(userdefine9)+sum(userdefine10)) as budget from ")
         .append( subjectTable)
         .append(" a,cfg_resourcetype b where a.resourcetypeid=b.resourcetypeid and "+column+"='")
         .append(id)
         .append("' "+" group by a.resourcetypeid");

      ProjectResourceVO info=null;

      try {
         Vector vct=null;
         vct=dbm.executeQueryVector3(sql.toString());

          for(int i=0;i<vct.size();i++) {
            Hashtable ht = (Hashtable)vct.get(i);
             // An empty total or one of zero or below leaves the type out; under standard SQL a
             // NULL sum in any column makes the whole total NULL.
             if (!((String)ht.get("BUDGET")).equals("")&&(Float.parseFloat(((String)ht.get("BUDGET"))))>0)
            		 resourcelst.add(ht.get("RESOURCETYPEID"));
          }

      } catch (Exception ex) {
          throw ex;
      }
      return resourcelst;
  }

  /**
   * Returns departmentID_resourcetypeid strings for each department and type with a positive total
   * for this id. With flag 1 only actualcost is summed; otherwise plancost and the ten
   * user-defined columns, without actualcost. Department 5, type 7 gives "5_7".
   */
  public List getResourceTypeNotDelete(long id,String subjectTable,String column, int flag) throws Exception {
      StringBuffer sql = new StringBuffer();
      List resourcelst = new ArrayList();
      String avg = "sum(plancost)+sum(userdefine1)+sum(userdefine2)+sum(userdefine3)+sum(userdefine4)+sum(userdefine5)+sum(userdefine6)+sum(userdefine7)+sum(userdefine8)+sum(userdefine9)+sum(userdefine10)";
      if(flag == 1){
    	  avg = "sum(actualcost)";
      }
      sql.append("select a.departmentID,a.resourcetypeid,"+
       	      "( " +avg).append(" ) as budget from ")
         .append( subjectTable)
         .append(" a,cfg_resourcetype b where a.resourcetypeid=b.resourcetypeid and "+column+"='")
         .append(id)
         .append("' "+" group by a.departmentID,a.resourcetypeid");

      ProjectResourceVO info=null;

      try {
         Vector vct=null;
         vct=dbm.executeQueryVector3(sql.toString());

          for(int i=0;i<vct.size();i++) {
            Hashtable ht = (Hashtable)vct.get(i);
             // Empty and non-positive totals are skipped, so a pair with no budget never reaches
             // the state-2 override in getProjectResourceRefAccount.
             if (!((String)ht.get("BUDGET")).equals("")&&(Float.parseFloat(((String)ht.get("BUDGET"))))>0)
            		 resourcelst.add(ht.get("DEPARTMENTID").toString()+"_"+
      	                    ht.get("RESOURCETYPEID"));
          }

      } catch (Exception ex) {
          throw ex;
                  }
      return resourcelst;
  }

  /**
   * Groups like getResourceTypeNotDelete but always includes actualcost and returns type ids only,
   * so a type with positive totals in two departments appears twice.
   */
  public List getResourceTypeNotDeleteSecond(long id,String subjectTable,String column) throws Exception {
      StringBuffer sql = new StringBuffer();
      List resourcelst = new ArrayList();

      sql.append("select a.departmentID,a.resourcetypeid,"+
    		  "(sum(plancost)+sum(actualcost)+sum(userdefine1)+sum(userdefine2)+sum(userdefine3) "+
       	      " +sum(userdefine4)+sum(userdefine5)+sum(userdefine6)+sum(userdefine7)+sum(userdefine8)+sum(userdefine9)+sum(userdefine10)) as budget from ")
         .append( subjectTable)
         .append(" a,cfg_resourcetype b where a.resourcetypeid=b.resourcetypeid and "+column+"='")
         .append(id)
         .append("' "+" group by a.departmentID,a.resourcetypeid");

      ProjectResourceVO info=null;

      try {
         Vector vct=null;
         vct=dbm.executeQueryVector3(sql.toString());

          for(int i=0;i<vct.size();i++) {
            Hashtable ht = (Hashtable)vct.get(i);
            // Same rule as the other budget checks: only a non-empty total above zero adds the
            // type id.
            if (!((String)ht.get("BUDGET")).equals("")&&(Float.parseFloat(((String)ht.get("BUDGET"))))>0)
            		resourcelst.add(ht.get("RESOURCETYPEID"));
          }

      } catch (Exception ex) {
          throw ex;
                  }
      return resourcelst;

  }
}
