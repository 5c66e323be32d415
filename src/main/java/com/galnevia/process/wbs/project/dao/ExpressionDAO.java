/*
 * Supplies numeric factor values for expressions about one project, chosen by an integer
 * identifier. getExpressionFactorValue maps identifier ranges onto project indicators, onto cost,
 * head and income lists from ProjectCostDAO, or onto requirement and plan day counts read from
 * pj_baseinfo. Each source is loaded on first use and cached in a field of this instance, and no
 * cache is ever cleared. As a result, one instance serves one project: later calls with another
 * project ID return the values loaded for the first. The FACTOR constants name identifiers inside
 * those ranges.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectIndicatorVO;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * DAO支持表达式功能<br>
 */
public class ExpressionDAO {
    private ILogger log = LoggerManager.getInstance().
    create(ExpressionDAO.class.getName());

    /**
     * 参数0系列：项目指标
     */
    public static final int FACTOR_SCHEDULE = 0;
    public static final int FACTOR_COST = 1;
    public static final int FACTOR_INCOME = 2;
    public static final int FACTOR_RISK = 3;
    /**
     *   参数10系列：预估成本10，实际成本12，用户自定义20-29
     */
    public static final int FACTOR_SUMBASECOST = 10;
    /**
     * Read as costlist index 2 because the cost range subtracts 10; the user entries 20 to 29 map
     * to indices 10 to 19.
     */
    public static final int FACTOR_SUMACTUALCOST = 12;
    public static final int FACTOR_SUMUSERCOST_1 = 20;
    public static final int FACTOR_SUMUSERCOST_2 = 21;
    public static final int FACTOR_SUMUSERCOST_3 = 22;
    public static final int FACTOR_SUMUSERCOST_4 = 23;
    public static final int FACTOR_SUMUSERCOST_5 = 24;
    public static final int FACTOR_SUMUSERCOST_6 = 25;
    public static final int FACTOR_SUMUSERCOST_7 = 26;
    public static final int FACTOR_SUMUSERCOST_8 = 27;
    public static final int FACTOR_SUMUSERCOST_9 = 28;
    public static final int FACTOR_SUMUSERCOST_10 = 29;
    /**
     *   参数30系列：预估30，实际32，用户自定义40-49
     */
    public static final int FACTOR_SUMBASEHEAD = 30;
    /**
     * Read as headlist index 2 because the head range subtracts 30; 40 to 49 map to indices 10 to
     * 19.
     */
    public static final int FACTOR_SUMACTUALHEAD = 32;
    public static final int FACTOR_SUMUSERHEAD_1 = 40;
    public static final int FACTOR_SUMUSERHEAD_2 = 41;
    public static final int FACTOR_SUMUSERHEAD_3 = 42;
    public static final int FACTOR_SUMUSERHEAD_4 = 43;
    public static final int FACTOR_SUMUSERHEAD_5 = 44;
    public static final int FACTOR_SUMUSERHEAD_6 = 45;
    public static final int FACTOR_SUMUSERHEAD_7 = 46;
    public static final int FACTOR_SUMUSERHEAD_8 = 47;
    public static final int FACTOR_SUMUSERHEAD_9 = 48;
    public static final int FACTOR_SUMUSERHEAD_10 = 49;
    /**
     *   参数50系列：预估收入50，实际收入52，用户自定义60-69
     */
    public static final int FACTOR_SUMBASEINCOME = 50;
    /**
     * Read as incomelist index 2 because the income range subtracts 50; 60 to 69 map to indices 10
     * to 19.
     */
    public static final int FACTOR_SUMACTUALINCOME = 52;
    public static final int FACTOR_SUMUSERINCOME_1 = 60;
    public static final int FACTOR_SUMUSERINCOME_2 = 61;
    public static final int FACTOR_SUMUSERINCOME_3 = 62;
    public static final int FACTOR_SUMUSERINCOME_4 = 63;
    public static final int FACTOR_SUMUSERINCOME_5 = 64;
    public static final int FACTOR_SUMUSERINCOME_6 = 65;
    public static final int FACTOR_SUMUSERINCOME_7 = 66;
    public static final int FACTOR_SUMUSERINCOME_8 = 67;
    public static final int FACTOR_SUMUSERINCOME_9 = 68;
    public static final int FACTOR_SUMUSERINCOME_10 = 69;
    
    /**
     * Reads pjtimes index 0, the requirement span; FACTOR_PLANTIME, one higher, reads index 1.
     */
    public static final int FACTOR_REQTIME = 80;
    public static final int FACTOR_PLANTIME = 81;
    
    private DBManager dbm;
    /**
     * Two-entry cache: index 0 holds requirement days and index 1 holds plan days. Null means not
     * yet loaded, or that the last load failed.
     */
    private float pjtimes[]=null;
    
    /**
     * Cache for identifiers below 10, filled by getIndicator.
     */
    private ProjectIndicatorVO indicator=null;
    /**
     * These three fields cache identifiers 30 to 49, 10 to 29 and 50 to 69 in that order; each is
     * null until its first request.
     */
    private List headlist = null;
    private List costlist = null;
    private List incomelist = null;    

    public ExpressionDAO(DBManager aDb) {
        dbm = aDb;
    }

    /**
     * Routes by range, with each upper bound excluded. Below 10 reads indicator.value[identifier],
     * 10 to 29 reads costlist entry identifier-10, 30 to 49 reads headlist entry identifier-30, 50
     * to 69 reads incomelist entry identifier-50, and 80 or 81 reads a pjtimes entry. For example,
     * 21 reads costlist entry 11 and 41 reads headlist entry 11. Identifiers 70 to 79 and above 81
     * return 0, while a negative identifier or an index past a loaded list throws.
     */
    public double getExpressionFactorValue(long aProjectID, int identifier) 
    			throws Exception {
    	double result = 0;
    	
    	if (identifier < 10){
    		if (indicator == null)
    			this.getIndicator(aProjectID);
    		return indicator.value[identifier];
    	} else if (identifier < 30){
    		if (costlist == null)
    			this.getProjectCost(aProjectID);
    		// Cost and income entries yield financeNumberValue[0], while head entries below yield
    		// totalCurrentFinValue.
    		return ((ProjectCostVO)costlist.get((identifier - 10))).financeNumberValue[0];
    	} else if (identifier < 50){
    		if (headlist == null)
    			this.getProjectHead(aProjectID);
    		return ((ProjectCostVO)headlist.get((identifier - 30))).totalCurrentFinValue;   		
    	} else if (identifier < 70){
    		if (incomelist == null)
    			this.getProjectIncome(aProjectID);
    		return ((ProjectCostVO)incomelist.get((identifier - 50))).financeNumberValue[0];
    	} else if ((identifier == FACTOR_REQTIME) || (identifier == FACTOR_PLANTIME)){
    		if (pjtimes == null)
    			this.getProjectTime(aProjectID);
    		return pjtimes[identifier-FACTOR_REQTIME];
    	}
    	return result;
    }

    /**
     * 获取当前项目指标因素
     * @param projectId
     * @throws Exception
     */
    private void getIndicator(long projectId) throws Exception{
        // Each cache fill creates a new ProjectCostDAO that shares this instance's DBManager.
        ProjectCostDAO dao = new ProjectCostDAO(dbm);
        indicator = dao.getProjectStat(projectId);
    }
    
    /**
     * 获取当前项目成本和收入
     * @param projectId
     * @throws Exception
     */
    private void getProjectCost(long projectId) throws Exception{
        ProjectCostDAO dao = new ProjectCostDAO(dbm);
        // Called with 0 here and with 1 for income; the two results go to separate caches.
        costlist = dao.getProjectCost(projectId, 0);
    }
    private void getProjectIncome(long projectId) throws Exception{
        ProjectCostDAO dao = new ProjectCostDAO(dbm);
        incomelist = dao.getProjectCost(projectId, 1);
    }

    /**
     * 获取当前项目侧线合计
     * @param projectId
     * @throws Exception
     */
    private void getProjectHead(long projectId) throws Exception{
        ProjectCostDAO dao = new ProjectCostDAO(dbm);
        headlist = dao.getProjectHead(projectId);
    }
    
    /**
     * 计算需求天数和计划天数，结果存入pjtimes
     */
    private void getProjectTime(long projectId) throws Exception {
       Hashtable hashTable;
       Date rstartDate = null;
       Date rendDate = null;
       Date  pstartDate = null;
       Date ependDate = null;
       Vector vec;
       // Allocated before the query. After a failure pjtimes is reset to null, so later
       // calls query again.
       pjtimes = new float[2];
       StringBuffer strbuf = new StringBuffer();
       strbuf.append("select ")
          .append(" requirestartdate, requireenddate, planstartdate, planenddate ")
          .append(" from pj_baseinfo").append(" where projectid = " + projectId);
       try {
           vec = dbm.executeQueryVector3(strbuf.toString());
           // Every returned row overwrites both entries, so with several rows the last one wins,
           // and with none both stay 0.
           for (int i = 0; i < vec.size(); i++) {
               hashTable = (Hashtable) vec.get(i);
               //需求开始日期
               rstartDate = DateUtil2.parseDateFormat( (String) hashTable.get(
                   "REQUIRESTARTDATE"));
               //需求结束日期
               rendDate = DateUtil2.parseDateFormat( (String) hashTable.get(
                   "REQUIREENDDATE"));
               pstartDate = DateUtil2.parseDateFormat( (String) hashTable.get(
                   "PLANSTARTDATE"));
               ependDate = DateUtil2.parseDateFormat( (String) hashTable.get("PLANENDDATE"));
               
               //计算需求天数和计划天数
               pjtimes[0] = DateUtil1.getDays(rstartDate, rendDate) + 1;
               pjtimes[1] = DateUtil1.getDays(pstartDate, ependDate) + 1;
           }
       } catch (Exception err) {
           pjtimes = null;
           throw err;
       }
    }
}
