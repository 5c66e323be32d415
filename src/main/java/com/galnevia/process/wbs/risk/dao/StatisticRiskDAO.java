/*
 * Reads risk items from the workitem_92 table in two ways: as a 6 by 5 grid of counts indexed by
 * probability and aftereffect, and as one page of RiskVO objects for a single grid cell. Both
 * paths use matching SQL builders and statisticArgs, so the placeholders and the bound values stay
 * in the same order. A query is limited to one project, or to a person as owner or assignee when
 * projectID is empty or "0". getStatisticList stores the page count in pageTotal, so getPageTotal
 * reports the most recent list call on this instance.
 */
package com.galnevia.process.wbs.risk.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.risk.vo.RiskVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class StatisticRiskDAO {
    
    private ILogger log = LoggerManager.getInstance().create(StatisticRiskDAO.class.getName());
    private DBManager dbm = null;
    /**
     * Set only through setPageTotal at the end of getStatisticList, and zero before the first
     * call.
     */
    private int pageTotal;

    public StatisticRiskDAO(DBManager dbm) {
        this.dbm = dbm;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    /**
     * Ceiling division. For rowTotal 23 and pageSize 10 the remainder is 3, giving 2+1=3 pages.
     * For rowTotal 20 it gives 2, and for rowTotal 0 it gives 0. pageSize must be nonzero, because
     * % by zero throws ArithmeticException.
     */
    private void setPageTotal(int rowTotal, int pageSize){
        if (rowTotal % pageSize == 0) {
            pageTotal=rowTotal/pageSize;
        } else {
            pageTotal=rowTotal/pageSize+1;
        }
    }

    
    /*
     * 
     * 功能: 风险统计表 
     * 逻辑：页面传入projectID、特定列名构成、特定列名的值
     * 		1.首先声明一个二维int数组，第一维为probability，第二维为aftereffect
     * 		2.循环查询每个组合的数量，将该值放入数组对应位置
     *		3.返回该数组
     */
    public int[][] getStatisticCount(String projectID, String columnExpress,
            String columnValue, String PersonID) throws Exception {
        // Grid indexes map to stored values minus one. For example, reCount[3][2] counts rows with
        // probability=2 and aftereffect=1.
        int[][] reCount = new int[6][5];
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 5; j++) {
                // Each of the 30 cells runs its own query. The first failure is logged and
                // rethrown, so a partial grid is never returned.
                try {
                    int statisticCount = dbm
                            .executeQueryInt(getStatisticCountSQL(i, j,
                                    columnExpress, columnValue, projectID,
                                    PersonID), statisticArgs(projectID, PersonID));
                    reCount[i][j] = statisticCount;
                } catch (Exception ex) {
                    log.info("getStatisticCount Erroe on statisticRiskDao" +",error message  is:" + ex);
                    throw ex;
                }
            }
        }
        return reCount;
    }

    /**
     * probability and aftereffect are grid indexes, and each is lowered by one before it goes into
     * the SQL.
     */
    private String getStatisticCountSQL(int probability, int aftereffect,
            String columnExpress, String columnValue, String projectID,
            String personID) {
        StringBuffer executeSQL;
        executeSQL = new StringBuffer();

        // "all" skips the extra column filter. Otherwise columnValue is appended right after the
        // column name with nothing between them, so it must supply the comparison itself.
        if (columnExpress.equals("all"))	
            executeSQL.append("select count(id) from workitem_92 where ")
                      .append(" probability=").append(probability - 1)
                      .append(" and aftereffect=").append(aftereffect - 1);
        else
            executeSQL.append("select count(id) from workitem_92 where ")
            		  .append(" probability=").append(probability - 1)
            		  .append(" and aftereffect=").append(aftereffect - 1)
            		  .append(" and ").append(checkColumn(columnExpress))
            		  .append(columnValue);
        // Two placeholders are used in person scope and one in project scope. statisticArgs
        // applies the same test, so the bound values line up with these placeholders.
        if ((projectID.equals(""))||(projectID.equals("0")))
            executeSQL.append(" and (owner=?")
            		  .append(" or assignto=?)");
        else
            executeSQL.append(" and projectID=?");
        // Only rows whose delflag is 0 are counted.
        executeSQL.append(" and delflag=0");
        return executeSQL.toString();
    }

    //统计列只能是页面所传的objstat、timeframework
    private String checkColumn(String columnExpress) {
        // Only objstat or timeframework are accepted, in any letter case. The name is returned
        // unchanged so it can be chained into the SQL.
        if (!columnExpress.equalsIgnoreCase("objstat") && !columnExpress.equalsIgnoreCase("timeframework"))
            throw new IllegalArgumentException("statisticType:" + columnExpress);
        return columnExpress;
    }

    private Object[] statisticArgs(String projectID, String personID) {
        // The person ID is bound twice, once for owner and once for assignto.
        if ((projectID.equals(""))||(projectID.equals("0")))
            return new Object[] { personID, personID };
        return new Object[] { projectID };
    }

    /**
     * Builds the same WHERE clause as getStatisticCountSQL but selects whole rows, so a page and
     * its total count cover the same set.
     */
    private String getStatisticListSQL(int probability, int aftereffect,
            String columnExpress, String columnValue, String projectID,
            String personID) {
        StringBuffer executeSQL;
        executeSQL = new StringBuffer();

        if (columnExpress.equals("all"))
            executeSQL.append("select * from workitem_92 where ")
                      .append(" probability=").append(probability - 1)
                      .append(" and aftereffect=").append(aftereffect - 1);
        else
            executeSQL.append("select * from workitem_92 where")
                      .append(" probability=").append(probability - 1)
                      .append(" and aftereffect=").append(aftereffect - 1)
                      .append(" and ").append(checkColumn(columnExpress))
                      .append(columnValue);
        if ((projectID.equals(""))||(projectID.equals("0")))
            executeSQL.append(" and (owner=?")
            		  .append(" or assignto=?)");
        else
            executeSQL.append(" and projectID=?");
        executeSQL.append(" and delflag=0");
        return executeSQL.toString();
    }

    /**
     * Returns an empty string when the lookup throws. The error is logged and not propagated, so
     * one missing name does not abort the list.
     */
    private String getPersonName(String userID) {
        StringBuffer executeSQL;
        String personName = "";
        executeSQL = new StringBuffer();
        try {
            executeSQL.append("select UserName from org_userinfo where userid=?");
            personName = dbm.executeQueryString(executeSQL.toString(), userID);
        } catch (Exception ex) {
           log.info("getPersonName Erroe on statisticRiskDao" +",error message  is:" + ex);
        }
        return personName;
    }
    
    
    /**
     * probability and aftereffect are the same 0-based grid indexes as getStatisticCount. pageNo
     * and pageSize go straight to executeQueryVector4.
     */
    public List getStatisticList(String projectID, String columnExpress,
            String columnValue, int probability, int aftereffect, int pageNo,int pageSize,
            String personID) throws Exception {
        List statisticList = new ArrayList();
        String executeSQL = new String();
        executeSQL = getStatisticListSQL(probability, aftereffect,
                columnExpress, columnValue, projectID, personID);
        try {
            Vector v = new Vector();
            v = dbm.executeQueryVector4(executeSQL, pageNo, pageSize, statisticArgs(projectID, personID));
            Iterator itvec = v.iterator();
            while (itvec.hasNext()) {
                RiskVO riskVO = new RiskVO();
                // Each row is a Hashtable keyed by the upper-cased column name, which is why every
                // lookup calls toUpperCase.
                Hashtable hashTable=(Hashtable)itvec.next();
                riskVO.setCloseDate((hashTable.get("CloseDate".toUpperCase())).toString());

                String closerID = (hashTable.get("closer".toUpperCase())).toString();
                // Each non-empty closer, opener and assignto ID costs one extra name query per
                // row.
                if ((closerID != null)&&(closerID.length()>0)) {
                    riskVO.setClosepersonId(Integer.parseInt(closerID));
                    riskVO.setClosepersonidName(getPersonName(closerID));
                }

                riskVO.setDescription((hashTable.get("Description".toUpperCase())).toString());
                riskVO.setIdentifyDate((hashTable.get("opendate".toUpperCase())).toString());
                
                String openerID = (hashTable.get("opener".toUpperCase())).toString();
                if (openerID != null&&(openerID.length()>0)) {
                    riskVO.setIdentifyperson(Integer.parseInt(openerID));
                    riskVO.setIdentifypersonName(getPersonName(openerID));
                }
                String assignID = (hashTable.get("assignto".toUpperCase())).toString();
                if ((assignID != null)&&(assignID.length()>0)) {
                    riskVO.setPrincipaId(Integer.parseInt(assignID));
                    riskVO.setPrincipalidName(getPersonName(assignID));
                }

        		// Unlike the SQL builders, this tests only for "". A projectID of "0" is therefore
        		// parsed to 0 and its type is looked up as well.
        		if(!projectID.equals(""))
        		{
        			riskVO.setProjectId(Integer.parseInt(projectID));
        			riskVO.setTypeID(dbm.executeQueryString("select type from pj_baseinfo where projectid=?", projectID));
        		}
                // A non-numeric value makes Integer.parseInt throw NumberFormatException. That
                // exception reaches the catch below and is rethrown.
                riskVO.setRiskstateId(Integer.parseInt((hashTable.get("objstat".toUpperCase())).toString()));
                String probbilityID = (hashTable.get("probability".toUpperCase())).toString();
                if (probbilityID != null&&(probbilityID.length()>0)) {
                    riskVO.setRiskprobabilityId(Integer.parseInt(probbilityID));
                }
                riskVO.setTitle((hashTable.get("name".toUpperCase())).toString());
                // Taken from the argument rather than the row. This matches the aftereffect filter
                // used in the query.
                riskVO.setAfterEffectID(aftereffect - 1);

                riskVO.setRiskType(Integer.parseInt((hashTable.get("objtype".toUpperCase())).toString()));
                riskVO.setTimeFrameWork((hashTable.get("TimeFrameWork".toUpperCase())).toString() );
                riskVO.setRiskId(Integer.parseInt((hashTable.get("id".toUpperCase())).toString()));

                statisticList.add(riskVO);

            }

        } catch (Exception e) {
        	// A failure while reading rows is rethrown before the count runs, so pageTotal keeps
        	// its previous value.
        	log.info("Erroe occur while getPjSupposeByID:sql String is:"+executeSQL.toString()+" and Exception info is:"+e.toString());
        	throw e;
        }
        // The count query repeats the list filter but drops paging, giving the total number of
        // matching rows.
        int rowTotal = 0;
        try {
            executeSQL = getStatisticCountSQL(probability, aftereffect,
                    columnExpress, columnValue, projectID, personID);
            rowTotal = dbm.executeQueryInt(executeSQL.toString(), statisticArgs(projectID, personID));

        } catch (Exception e) {
        	// A count failure is only logged. rowTotal stays 0, so pageTotal becomes 0 while the
        	// list is still returned.
        	log.info("Erroe occur while getPjSupposeByID:sql String is:"+executeSQL.toString()+" and Exception info is:"+e.toString());
        }
        // Runs after the list is built, so getPageTotal is valid only once this method returns.
        setPageTotal( rowTotal, pageSize);

        return statisticList;
    }


}
