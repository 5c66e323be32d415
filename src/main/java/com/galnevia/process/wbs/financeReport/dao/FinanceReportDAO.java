/*
 * Builds three per-project reports from SQL aggregates: per-period actual versus plan cost,
 * per-category cost detail with spend rates, and per-period planned workload versus reported
 * man-hours. Each report method calls query helpers that run SQL through
 * DBManager.executeQueryVector3, read every row as a Hashtable keyed by upper-case column names,
 * and map rows onto value objects. The two per-period reports merge a second list into a TreeMap
 * keyed by a zero-padded year-period string, so iteration follows time order. The class holds no
 * state apart from the shared logger, and the caller supplies the DBManager for every call.
 */
package com.galnevia.process.wbs.financeReport.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.financeReport.vo.DetailReportVO;
import com.galnevia.process.wbs.financeReport.vo.MonthReportVO;
import com.galnevia.process.wbs.financeReport.vo.PerformanceReportVO;
import com.galnevia.process.wbs.project.bean.FinanceBudget;
import com.galnevia.web.utils.StringConvert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class FinanceReportDAO {
	
	/**
	 * Every catch block in the class logs through this logger and then throws a new plain
	 * Exception that carries only the message text, so callers never receive the SQLException type
	 * itself.
	 */
	private static ILogger log = LoggerManager.getInstance().create(FinanceReportDAO.class.getName());
	/**
	 * getMonthReportList 功能:执行查询-月度预决算报告
	 * @param manager
	 * @param projectID
	 * @return TreeMap<String,MonthReportVO> 键值为年份加期间的字符串
	 * @throws Exception
	 */
	public TreeMap getMonthReportList(DBManager manager,int projectID)
	throws Exception{
		// TreeMap sorts its String keys, and the helpers zero-pad periods below 10, so "2023-02"
		// sorts before "2023-11"; an unpadded "2023-2" would sort after it.
		TreeMap monthReportVOs=new TreeMap();//记录值对象
		try {
			//拿出按期间统计的实际预算
			List acturalList=getCountActualBudgetList(manager,projectID);
			//拿出按期间统计的计划预算
			List planList=getCountPlanBudgetList(manager,projectID);
			
			// If there are no actual rows, this loop is skipped and the plan rows below become the
			// only entries in the map.
			if(!acturalList.isEmpty()&&acturalList.size()>0)
			{
				for(int i=0;i<acturalList.size();i++)
				{
					MonthReportVO vo=(MonthReportVO)acturalList.get(i);
					// Actual rows are stored first. Each key occurs at most once here because the
					// query groups by fiscal year and period.
					monthReportVOs.put(vo.getYearAddnumber(), vo);
				}
				
			}
			
			if(!planList.isEmpty()&&planList.size()>0)
			{
				for(int i=0;i<planList.size();i++)
				{
					MonthReportVO vo=(MonthReportVO)planList.get(i);
					//如果这一种键的值不存在
					if(monthReportVOs.get(vo.getYearAddnumber())==null)
					{
					    // A period with a plan row but no actual row stores the plan object
					    // itself, so its actual budget is never set here.
					    monthReportVOs.put(vo.getYearAddnumber(), vo);
					}
					//否则,填补本对象的计划值
					else
					{
						MonthReportVO temp=(MonthReportVO)monthReportVOs.get(vo.getYearAddnumber());
						// temp is the object already held in the map, so this setter updates the
						// entry in place and the put stores the same object again. Example: actual
						// 500 and plan 800 for "2023-03" end as one entry with both values.
						temp.setPlanbudget(vo.getPlanbudget());
						monthReportVOs.put(vo.getYearAddnumber(), temp);
					}
						
				}				
			}
		} catch (SQLException e) {
			log.error("getMonthReportList() [message]:"+e.getMessage());
			throw new Exception(e.getMessage());
		}
		catch (Exception e) {
			log.error("getMonthReportList() [message]:"+e.getMessage());
			throw new Exception(e.getMessage());
		}
		return monthReportVOs;

	}

	/**
	 * getCountActualBudgetList 功能:按期间统计项目的实际预算
	 * @param manager
	 * @param projectID
	 * @return List<MonthReportVO> 记录值对象的集合
	 * @throws Exception
	 */
	private List getCountActualBudgetList(DBManager manager,int projectID)
	throws Exception{
		List actualBudgGet=new ArrayList();
		StringBuffer sql=new StringBuffer();
		//项目在相应期间的实际费用(不含工程外包)
		try {
			// Actual totals per fiscal period take cost accounts (paraid 0) only, and exclude the
			// outsourced category, payback accounts and deleted accounts. The detail report does
			// include the outsourced category.
			sql.append("select fiscalyear,fiscalnumber,sum(actualbudget) as actualbudget ")
			.append(" from pj_financebudget where projectid="+projectID+" and financetypeid in ")
			.append("(select financetypeid from cfg_financeaccountpara where paraid=0 and name!='工程外包' and payback=0 and delflag=0) ")
			.append(" group by FISCALYEAR,FISCALNUMBER order by FISCALYEAR,FISCALNUMBER");
			//取出SQL查询结果的向量集合
			Vector projectFinanceBudgetsumVector=manager.executeQueryVector3(sql.toString());
			// Column values are read with upper-case keys such as "ACTUALBUDGET", so the row maps
			// returned by executeQueryVector3 must use upper-case column names.
			Iterator iter=projectFinanceBudgetsumVector.iterator();			
			//遍历参数表数据集合
			while(iter.hasNext())
			{
				MonthReportVO vo=new  MonthReportVO();
				Hashtable ht=(Hashtable)iter.next();
						
				//设置实际费用
				if(ht.get("actualbudget".toUpperCase())==null||ht.get("actualbudget".toUpperCase()).equals("")){}
				else{
					// A null or empty sum leaves the actual budget unset. Otherwise the text is
					// parsed as a double and passed through StringConvert.convertLongDouble_B
					// before it is stored.
					vo.setActualbudget(StringConvert.convertLongDouble_B(Double.parseDouble(ht.get("actualbudget".toUpperCase()).toString())));
				}
				// Year and period are read without a null check. A missing value throws inside the
				// try block, so the error is logged together with the SQL and then rethrown.
				String fiscalyear=ht.get("fiscalyear".toUpperCase()).toString();
				String fiscalnumber=ht.get("fiscalnumber".toUpperCase()).toString();
				
				//设置年
				vo.setFiscalyear(Integer.parseInt(fiscalyear));
				//设置期间
				vo.setFiscalnumber(Integer.parseInt(fiscalnumber));
				String temp="";//年份加期间的字符串
				// Builds the merge key. For example, year 2023 with period 3 gives "2023-03", and
				// period 12 gives "2023-12". getCountPlanBudgetList must build the same format, or
				// actual and plan figures for the same period land under two separate keys.
				if((Integer.parseInt(fiscalnumber))<10)	
				{										
					temp=fiscalyear+"-"+"0"+fiscalnumber;
				}		
				else
				{
					temp=fiscalyear+"-"+fiscalnumber;
				}
					
				vo.setYearAddnumber(temp);
				
				actualBudgGet.add(vo);
			}
		} catch (SQLException e) {
			log.error("getCountActualBudgetList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		catch (Exception e) {
			
			log.error("getCountActualBudgetList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		
		return actualBudgGet;		
	}
	
	/**
	 * getCountPlanBudgetList 功能:按期间统计项目的计划预算
	 * @param manager
	 * @param projectID
	 * @return List<MonthReportVO> 记录值对象的集合
	 * @throws Exception
	 */
	private List getCountPlanBudgetList(DBManager manager,int projectID)
	throws Exception{
		List actualBudgGet=new ArrayList();
		StringBuffer sql=new StringBuffer();
		
		//项目最新版本在相应期间的计划费用(不含工程外包)
		try {
			sql=new StringBuffer();
			// Plan figures come only from the project's latest cost baseline (paraid 0) in the
			// history table. Like the actual totals, they exclude the outsourced category, payback
			// accounts and deleted accounts.
			sql.append("select fiscalyear,fiscalnumber,sum(planbudget) as planbudget ")
			.append(" from pj_financebudget_his where projectid="+projectID)
			.append(" and projectver=(select max(projectver) from pj_financebudget_his where paraid=0 and projectid='"+projectID+"')")
			.append(" and financetypeid in ")
			.append("(select financetypeid from cfg_financeaccountpara where paraid=0 and name!='工程外包' and payback=0 and delflag=0) ")
			.append(" group by FISCALYEAR,FISCALNUMBER order by FISCALYEAR,FISCALNUMBER");
			//取出SQL查询结果的向量集合
			Vector projectFinanceBudgetsumVector=manager.executeQueryVector3(sql.toString());
			// Rows arrive ordered by year and period, but order does not matter because the caller
			// merges them into a sorted map.
			Iterator iter=projectFinanceBudgetsumVector.iterator();			
			//遍历参数表数据集合
			while(iter.hasNext())
			{
				MonthReportVO vo=new  MonthReportVO();
				Hashtable ht=(Hashtable)iter.next();
						
				//设置计划费用
				if(ht.get("planbudget".toUpperCase())!=null&&!ht.get("planbudget".toUpperCase()).equals("")){
					// A null or empty plan sum leaves planbudget unset on this object.
					vo.setPlanbudget(StringConvert.convertLongDouble_B(Double.parseDouble(ht.get("planbudget".toUpperCase()).toString())));
				}
				String fiscalyear=ht.get("fiscalyear".toUpperCase()).toString();
				String fiscalnumber=ht.get("fiscalnumber".toUpperCase()).toString();
				
				//设置年
				vo.setFiscalyear(Integer.parseInt(fiscalyear));
				//设置期间
				vo.setFiscalnumber(Integer.parseInt(fiscalnumber));
				String temp="";//年份加期间的字符串
				// The format must match getCountActualBudgetList exactly, because
				// getMonthReportList pairs the two lists by this string.
				if((Integer.parseInt(fiscalnumber))<10)	
				{										
					temp=fiscalyear+"-"+"0"+fiscalnumber;	
				}
				else
				{
					temp=fiscalyear+"-"+fiscalnumber;
				}
					
				vo.setYearAddnumber(temp);
				
				actualBudgGet.add(vo);
			}
		} catch (SQLException e) {
			log.error("getCountPlanBudgetList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		catch (Exception e) {
			
			log.error("getCountPlanBudgetList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		
		return actualBudgGet;		
	}
	/**
	 * searchDetailReportList 功能：执行查询-项目财务统计-财务决算明细报告
	 * @param manager
	 * @param projectID
	 * @return List<DetailReportVO>
	 * @throws Exception
	 */
	public List searchDetailReportList(DBManager manager,int projectID)
	throws Exception{
		List detailReportVOs=new ArrayList();//记录值对象
        StringBuffer sql=new StringBuffer();
        try {
        	//取出按科目排序的计划费用预算
        	List temp=getFinanceBudgetList(manager,projectID,"plan");
        	//取出按科目排序的实际费用预算
        	List temp1=getFinanceBudgetList(manager,projectID,"actual");

        	//将预算值全部设进对象
        	double totalPlanBudgetSum=0;//项目计划费用
        	double totalActualBudgetSum=0;//项目实际费用
        	// Plan and actual lists are paired by index. Both come from getFinanceBudgetList,
        	// which returns the same five categories in the same key order whether or not rows
        	// were found, so index i names the same category in each list.
        	for(int i=0;i<temp.size();i++)
        	{
        		DetailReportVO detailReportVO =new DetailReportVO();
        		FinanceBudget vo=(FinanceBudget)temp.get(i);        		
        		FinanceBudget vo1=null;
        		if(temp1.size()>i)
        		{
        			vo1=(FinanceBudget)temp1.get(i);
        		}
        		detailReportVO.setName(vo.getName());
        		detailReportVO.setPlanbudget(vo.getCost());
        		if(vo1!=null)
        	    {
        	    	detailReportVO.setActualbudget(vo1.getCost());       	    	
        	    }
        	    //计算项目总计划和总实际
        	    totalPlanBudgetSum+=detailReportVO.getPlanbudget();
        	    // Running totals cover all five categories, including the outsourced one that the
        	    // monthly report leaves out.
        	    totalActualBudgetSum+=detailReportVO.getActualbudget();
        	    if(detailReportVO.getPlanbudget()!=0)
        	    {		    
        		    // The rate is actual as a percentage of plan: plan 200 and actual 150 give 75.
        		    // A zero plan would make the double division yield Infinity or NaN, so the
        		    // rate is set to 0 in that case.
        		    detailReportVO.setRate(StringConvert.convertLongDouble_B(detailReportVO.getActualbudget()*100/detailReportVO.getPlanbudget()));
        		}
        	    else
        		{
        	    	detailReportVO.setRate(0);
        		}	

        		
        	    detailReportVOs.add(detailReportVO);
        	}
        	//统计项目的总预算
        	DetailReportVO total=new DetailReportVO();
        	// The summary row is appended after the category rows, so it is always the last
        	// element of the returned list.
        	total.setName("工程成本");
        	total.setPlanbudget(totalPlanBudgetSum);
        	total.setActualbudget(totalActualBudgetSum);
        	if(total.getPlanbudget()!=0)
    	    {	
    		    // Example: category plans summing to 1000 and actuals summing to 1100 give a rate
    		    // of 110.
    		    total.setRate(StringConvert.convertLongDouble_B(total.getActualbudget()*100/total.getPlanbudget()));
    		}
    	    else
    		{
    	    	total.setRate(0);
    		}	
        	
        	detailReportVOs.add(total);
		} catch (Exception e) {

			log.error("searchDetailReportList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
        return detailReportVOs;

	}
	/**
	 * getPerformanceList 功能:执行查询-预算联动绩效报告
	 * @param manager
	 * @param projectID
	 * @return TreeMap<String,PerformanceReportVO>
	 * @throws Exception
	 */
	public TreeMap getPerformanceList(DBManager manager,int projectID)
	throws Exception{
		// Both helpers used here build keys of the form "FY23-04", so workload and man-hour rows
		// for the same period merge into one entry. getCountManhour builds "2023-04" keys, which
		// would not match.
		TreeMap performanceReportVOs=new TreeMap();//记录值对象
		try {
			//拿出按期间统计的工作量
			List workloadList=getCountWorkload(manager,projectID);
			//拿出按期间统计的实际工时
			List manhourList=getCountManhourByXinAn(manager,projectID);
			
			if(!workloadList.isEmpty()&&workloadList.size()>0)
			{
				for(int i=0;i<workloadList.size();i++)
				{
					PerformanceReportVO vo=(PerformanceReportVO)workloadList.get(i);
					// Workload rows are stored first, with one per period because the query groups
					// by year and period.
					performanceReportVOs.put(vo.getYearAddnumber(), vo);
				}
				
			}
			
			if(!manhourList.isEmpty()&&manhourList.size()>0)
			{
				for(int i=0;i<manhourList.size();i++)
				{
					PerformanceReportVO vo=(PerformanceReportVO)manhourList.get(i);
					//如果这一种键的值不存在
					if(performanceReportVOs.get(vo.getYearAddnumber())==null)
					{
					    // A period that has man-hours but no planned workload stores the man-hour
					    // object, so its workload is never set here.
					    performanceReportVOs.put(vo.getYearAddnumber(), vo);
					}
					//否则,填补本对象的实际工时
					else
					{
						PerformanceReportVO temp=(PerformanceReportVO)performanceReportVOs.get(vo.getYearAddnumber());
						// This updates the stored object in place, and the put only re-stores the
						// same reference.
						temp.setManhour(vo.getManhour());
						performanceReportVOs.put(vo.getYearAddnumber(), temp);
					}
						
				}				
			}
		} catch (SQLException e) {
			log.error("getMonthReportList() [message]:"+e.getMessage());
			throw new Exception(e.getMessage());
		}
		catch (Exception e) {
			log.error("getMonthReportList() [message]:"+e.getMessage());
			throw new Exception(e.getMessage());
		}
		return performanceReportVOs;
	}
	/**
	 * getCountWorkload 功能:按期间统计项目的计划工作量
	 * @param manager
	 * @param projectID
	 * @return List<PerformanceReportVO> 记录值对象的集合
	 * @throws Exception
	 */	
	public List getCountWorkload(DBManager manager,int projectID)
	throws Exception{
		List countWorkload=new ArrayList();
		StringBuffer sql=new StringBuffer();
		//项目所有模块下的预算资源在相应期间的工作量计划
		try {
			// Sums planned workload over every fiscal-period row of every resource budget that
			// belongs to the project.
			sql.append("select fiscalyear,fiscalnumber,sum(workload) as sumWorkLoad from pj_resourcebudgetfiscal_dc")
			.append(" where budgetid in (select budgetid from pj_resourcebudget_dc where projectid="+projectID+")")
			.append(" group by fiscalyear,fiscalnumber order by fiscalyear,fiscalnumber");
			//取出SQL查询结果的向量集合
			Vector projectResoursumWorkLoadVector=manager.executeQueryVector3(sql.toString());
			Iterator iter=projectResoursumWorkLoadVector.iterator();			
			//遍历参数表数据集合
			while(iter.hasNext())
			{
				PerformanceReportVO vo=new  PerformanceReportVO();
				Hashtable ht=(Hashtable)iter.next();
				
				//设置工作量计划
				if(!ht.get("sumWorkLoad".toUpperCase()).equals("")){
					// An empty-string sum leaves workload unset; any other value is parsed as a
					// double and converted before it is stored.
					vo.setWorkload(StringConvert.convertLongDouble_B(Double.parseDouble(ht.get("sumWorkLoad".toUpperCase()).toString())));
				}
				String fiscalyear=ht.get("fiscalyear".toUpperCase()).toString();
				String fiscalnumber=ht.get("fiscalnumber".toUpperCase()).toString();
				
				//设置年
				vo.setFiscalyear(Integer.parseInt(fiscalyear));
				//设置期间
				vo.setFiscalnumber(Integer.parseInt(fiscalnumber));
				String temp="";//FY加两位年份加期间的字符串
				if((Integer.parseInt(fiscalnumber))<10)	
				{										
					// substring(2) drops the first two characters of the year, so for a four-digit
					// year 2023 and period 4 the key becomes "FY23-04", and period 11 gives
					// "FY23-11".
					temp=fiscalyear.substring(2, fiscalyear.length())+"-"+"0"+fiscalnumber;
					temp="FY" + temp;
				}		
				else
				{
					temp=fiscalyear.substring(2, fiscalyear.length())+"-"+fiscalnumber;
					temp="FY" + temp;
				}
					
				vo.setYearAddnumber(temp);
				
				countWorkload.add(vo);
			}
		} catch (SQLException e) {
			log.error("getCountWorkload() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		catch (Exception e) {
			log.error("getCountWorkload() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		
		return countWorkload;		
	}
	/**
	 * getCountManhour 功能:按期间统计项目的实际工时
	 * @param manager
	 * @param projectID
	 * @return List<PerformanceReportVO> 记录值对象的集合
	 * @throws Exception
	 */	
	public List getCountManhour(DBManager manager,int projectID)
	throws Exception{
		List countManhour=new ArrayList();
		StringBuffer sql=new StringBuffer();
		try {

		    //按系统参数决定实际工时是否计入加班时间
		    String condition = manager.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
		    String manTime = "";
		    if("true".equalsIgnoreCase(condition)){
		        manTime = "b.MANHOUR+b.MANOVERTIME";
		    }else{
		        manTime = "b.MANHOUR";
		    }
		    
		    
		    //拿出项目所有已审批的实际工时，并将工时统计到相应的期间
			sql.append("select a.fiscalyear,a.fiscalnumber,sum(" + manTime + ") sumManhour from cfg_fiscalyearpara a,wk_timesheetdetail b ")
			.append(" where a.delflag=0 and b.timesheetdate >=a.startdate and b.timesheetdate <= a.enddate ")
			.append(" and b.timesheetid in (select e.timesheetid from wk_timesheet e where e.projectid="+projectID+") ")
			.append(" and b.approvalstate = 1")
			.append(" group by a.fiscalyear,a.fiscalnumber order by a.fiscalyear,a.fiscalnumber");
			//取出SQL查询结果的向量集合
			Vector projectManhourVector=manager.executeQueryVector3(sql.toString());

			// The query counts only detail rows with approvalstate 1 from timesheets of this
			// project. Each row goes to every non-deleted fiscal period whose start and end dates
			// enclose its date, with both bounds inclusive.
			Iterator iter=projectManhourVector.iterator();			
			//遍历集合
			while(iter.hasNext())
			{
				PerformanceReportVO vo=new  PerformanceReportVO();
				Hashtable ht=(Hashtable)iter.next();
				
				//设置实际工时
				if(!ht.get("sumManhour".toUpperCase()).equals("")){
					vo.setManhour(StringConvert.convertLongDouble_B(Double.parseDouble(ht.get("sumManhour".toUpperCase()).toString())));
				}
				String fiscalyear=ht.get("fiscalyear".toUpperCase()).toString();
				String fiscalnumber=ht.get("fiscalnumber".toUpperCase()).toString();
				
				//设置年
				vo.setFiscalyear(Integer.parseInt(fiscalyear));
				//设置期间
				vo.setFiscalnumber(Integer.parseInt(fiscalnumber));
				// These keys carry no "FY" prefix and keep the full year, unlike the keys built by
				// getCountWorkload and getCountManhourByXinAn.
				String temp="";//年份加期间的字符串
				if((Integer.parseInt(fiscalnumber))<10)	
				{										
					temp=fiscalyear+"-"+"0"+fiscalnumber;
				}		
				else
				{
					temp=fiscalyear+"-"+fiscalnumber;
				}
					
				vo.setYearAddnumber(temp);
				
				countManhour.add(vo);
			}
		} catch (SQLException e) {
			log.error("getCountManhour() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		catch (Exception e) {
			
			log.error("getCountManhour() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		
		return countManhour;		
	}
	
	/***
	 *按期间统计项目的实际工时,实际工时从PJ_ReportManhour中获取
	 */
	public List getCountManhourByXinAn(DBManager manager,int projectID)
	throws Exception{
		List countManhour=new ArrayList();
		StringBuffer sql=new StringBuffer();
		try {

		    //拿出项目所有的实际工时，并将工时统计到相应的期间
			sql.append("select a.fiscalyear,a.fiscalnumber,sum(b.manhour) as sumManhour from cfg_fiscalyearpara a,PJ_ReportManhour b ")
			.append(" where a.delflag=0 and b.reporttime >=a.startdate and b.reporttime <= a.enddate and b.projectCode=(select projectCode from pj_baseinfo where projectID="+projectID+")")
			.append(" group by a.fiscalyear,a.fiscalnumber order by a.fiscalyear,a.fiscalnumber");
			//取出SQL查询结果的向量集合
			Vector projectManhourVector=manager.executeQueryVector3(sql.toString());

			Iterator iter=projectManhourVector.iterator();			
			//遍历集合
			while(iter.hasNext())
			{
				PerformanceReportVO vo=new  PerformanceReportVO();
				Hashtable ht=(Hashtable)iter.next();
				
				//设置实际工时
				if(!ht.get("sumManhour".toUpperCase()).equals("")){
					vo.setManhour(StringConvert.convertLongDouble_B(Double.parseDouble(ht.get("sumManhour".toUpperCase()).toString())));
				}
				String fiscalyear=ht.get("fiscalyear".toUpperCase()).toString();
				String fiscalnumber=ht.get("fiscalnumber".toUpperCase()).toString();
				
				//设置年
				vo.setFiscalyear(Integer.parseInt(fiscalyear));
				//设置期间
				vo.setFiscalnumber(Integer.parseInt(fiscalnumber));
				String temp="";//FY加两位年份加期间的字符串
				if((Integer.parseInt(fiscalnumber))<10)	
				{										
					// Same key format as getCountWorkload, for example "FY23-04", so
					// getPerformanceList can merge the two lists by key.
					temp=fiscalyear.substring(2, fiscalyear.length())+"-"+"0"+fiscalnumber;
					temp="FY" + temp;
				}		
				else
				{
					temp=fiscalyear.substring(2, fiscalyear.length())+"-"+fiscalnumber;
					temp="FY" + temp;
				}
					
				vo.setYearAddnumber(temp);
				
				countManhour.add(vo);
			}
		} catch (SQLException e) {
			log.error("getCountManhour() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		catch (Exception e) {
			
			log.error("getCountManhour() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		
		return countManhour;		
	}
	
	/**
	 * getFinanceBudgetList 功能:获取项目的计划或者实际费用预算情况,按照预定义的中类排序
	 * @param manager
	 * @param projectID
	 * @param type
	 * @return ArrayList<FinanceBudget>
	 * @throws Exception
	 */
	public ArrayList getFinanceBudgetList(DBManager manager,long projectID,String type)
	throws Exception{
		//定义预算集合
		ArrayList budgetsList=new ArrayList(0);

        //五个费用科目的预算,键值前缀决定排序
    	TreeMap expenses=new TreeMap();
    	// Digit prefixes in the keys fix the iteration order of the TreeMap at 221 through 225.
    	// Because the five objects are created before any query runs, all five categories are
    	// always returned, even when no rows match.
    	expenses.put("221客户现场人工", new FinanceBudget("-2-2-1","客户现场人工"));
    	expenses.put("222项目非人工成本", new FinanceBudget("-2-2-2","项目非人工成本"));
    	expenses.put("223工程外包", new FinanceBudget("-2-2-3","工程外包"));
    	expenses.put("224基地分包人工", new FinanceBudget("-2-2-4","基地分包人工"));
    	expenses.put("225项目组奖金", new FinanceBudget("-2-2-5","项目组奖金"));
		StringBuffer sql=new StringBuffer();
		// Only "plan" and "actual" start a complete query. Plan figures come from the highest
		// projectVer in the history table, while actual figures come from the current budget
		// table.
		if (type.equals("plan")) {
		    sql.append("select cc.name,sum(cc.planbudget) cost from ")
		    .append(" (select * from (SELECT pj.planbudget, cfg.financetypeid, cfg.sequencekey,cfg.PARENTFINANCETYPEID ")
		    .append(" FROM pj_financebudget_his pj, cfg_financeaccountpara cfg ") 
		    .append(" WHERE pj.financetypeid = cfg.financetypeid and pj.projectid=" + projectID)
		    .append(" and pj.projectVer=(select max(projectVer) from pj_financebudget_his where projectID="+projectID+")) aa ");
		}
		if (type.equals("actual")) {
	        sql.append("select cc.name,sum(cc.actualbudget) cost from ")
	        .append(" (select * from (SELECT pj.actualbudget, cfg.financetypeid, cfg.sequencekey,cfg.PARENTFINANCETYPEID")
	        .append(" FROM pj_financebudget pj, cfg_financeaccountpara cfg WHERE pj.financetypeid = cfg.financetypeid and pj.projectid= ")
	        .append(projectID)
	        .append(") aa ");
		}
		// Each budget row joins to a category whose sequencekey occurs inside the row's own
		// sequencekey (INSTR greater than 0), so sub-accounts roll up into their category. The
		// outer query then sums cost per category name.
		sql.append(",(SELECT sequencekey AS KEY,name")
		    .append(" FROM cfg_financeaccountpara")
		    .append(" WHERE NAME IN ('客户现场人工','项目非人工成本','工程外包','基地分包人工','项目组奖金' )")
		    .append(" AND payback = 0 AND delflag = 0)")
		    .append(" bb ")
		    .append(" where INSTR (aa.sequencekey, bb.key) > 0 order by bb.name)cc ")
		    .append (" group by cc.name ");
		try {
			Vector projectFinanceBudget=new Vector();
			//取出SQL查询结果的向量集合
			Iterator iter=manager.executeQueryVector3(sql.toString()).iterator();
			//遍历参数表数据集合
			while(iter.hasNext())
			{
				Hashtable ht=(Hashtable)iter.next();
				String budgetname=ht.get("name".toUpperCase()).toString();
				FinanceBudget tmp=null;

				// Maps the returned category name to its prefixed map key. Any name outside the
				// five categories skips the row through continue.
				if (budgetname.equals("客户现场人工"))
					tmp=(FinanceBudget)expenses.get("221" + budgetname);
				else
					if (budgetname.equals("项目非人工成本"))
						tmp=(FinanceBudget)expenses.get("222" + budgetname);
					else
						if (budgetname.equals("工程外包"))
							tmp=(FinanceBudget)expenses.get("223" + budgetname);
						else
							if (budgetname.equals("基地分包人工"))
								tmp=(FinanceBudget)expenses.get("224" + budgetname);
							else
								if (budgetname.equals("项目组奖金"))
									tmp=(FinanceBudget)expenses.get("225" + budgetname);
								else
									continue;
				// The query groups by name, so each category receives at most one cost value,
				// which replaces the one set in its constructor state.
				tmp.setCost(Double.parseDouble(ht.get("cost".toUpperCase()).toString()));
			}
		} catch (SQLException e) {
			log.error("getFinanceBudgetList() [message]:"
							+ e.getMessage() + " [String]:"
							+ e.toString() + " [sql]:"
							+ sql.toString());
			throw new Exception(e.getMessage());

		} catch (Exception e) {

			// Non-SQL failures are only logged at info level and are not rethrown, so the method
			// still returns all five categories with whatever costs were set before the failure.
			log.info("Erroe occur while getResourceBudgetList:sql String is:" 
					+ sql.toString()+" and Exception info is:" + e.toString());
		}
		
    	// values() follows the sorted key order, so the returned list is always ordered 221
    	// through 225. searchDetailReportList depends on this order to pair its plan and actual
    	// lists by index.
    	for (Iterator iter=expenses.values().iterator();iter.hasNext();)
    	{
    	    FinanceBudget tmp=(FinanceBudget)iter.next();
    	    budgetsList.add(tmp);
    	}
	    
        return budgetsList;
    }	
}
