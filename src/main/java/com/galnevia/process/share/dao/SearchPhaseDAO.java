/*
 * Lists the non-deleted phases of one project, one page at a time, as SearchPhaseVO objects that
 * carry the project name. A count query with the same conditions then stores the number of pages
 * in pageTotal, which getPageTotal returns after the search. Failures are logged and rethrown as
 * plain Exceptions that carry only the message.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.share.vo.SearchPhaseVO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SearchPhaseDAO {
        private static ILogger log = LoggerManager.getInstance().create(SearchPhaseDAO.class.getName());
        public int getPageTotal() {
			return pageTotal;
		}

		/**
		 * Ceiling division: 21 phases at pageSize 10 give 2 + 1 = 3 pages. A pageSize of 0 throws
		 * ArithmeticException.
		 */
		private void setPageTotal(int rowTotal, int pageSize) {
			if (rowTotal % pageSize == 0)
				pageTotal = rowTotal / pageSize;
			else
				pageTotal = rowTotal / pageSize + 1;
		}

		private int pageTotal;
  	    Connection conn = null;

  	    /**
  	     * Normalises the project id to a plain long, so " 07 " becomes "7". Non-numeric input
  	     * throws NumberFormatException.
  	     */
  	    private static String numericId(Object value) {
  	    	return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
  	    }
        
        /**
         * 取得阶段列表
         * 查询语句：在pj_phase中取得Phase信息List；
         *
         * @param conn
         * @param phaseVO
         * @param startNum
         * @param pageSize
         * @return
         * @throws Exception
         */
        public List searchPhase(DBManager conn, SearchPhaseVO phaseVO, int startNum, int pageSize)throws Exception {
	        List listRet = new ArrayList();
	        StringBuffer sql = new StringBuffer();

	        // phaseorstep = 0 keeps phase rows only. The join to pj_baseinfo supplies projectname.
	        sql.append("select a.*,b.projectname from pj_phase a,pj_baseinfo b ");
	        sql.append("where a.phaseorstep = 0 and a.delflag = 0");
	        sql.append(" and a.projectid = "+numericId(phaseVO.getProjectID()));
	        sql.append(" and a.projectid = b.projectid");
	        try{
	            List list = conn.executeQueryVector4(sql.toString(),startNum,pageSize);
	            Iterator it = list.iterator();
	            while(it.hasNext()){
	            		SearchPhaseVO sphaseVO = new SearchPhaseVO();
	                    Hashtable ht = (Hashtable) it.next();
	                    sphaseVO.setPhaseID(ht.get("phaseid".toUpperCase()).toString());
	                    sphaseVO.setPhaseName(ht.get("phasename".toUpperCase()).toString());
	                    // Both plan dates are reformatted by DateUtil. A row without either date
	                    // makes toString throw, and the catch reports that.
	                    sphaseVO.setPlanStartDate(DateUtil.convertStringToString2(ht.get("planstartdate".toUpperCase()).toString()));
		                sphaseVO.setPlanEndDate(DateUtil.convertStringToString2(ht.get("planenddate".toUpperCase()).toString()));
		                sphaseVO.setProjectID(ht.get("projectid".toUpperCase()).toString());
		                sphaseVO.setProjectName(ht.get("projectname".toUpperCase()).toString());
	                    listRet.add(sphaseVO);
	           }
	            // The count repeats the row query's conditions, so the page count matches the
	            // phases that are listed.
	            sql = new StringBuffer();
	            sql.append("select count(a.phaseid) as cnt from pj_phase a,pj_baseinfo b ");
	            sql.append("where a.phaseorstep = 0 and a.delflag = 0");
	            sql.append(" and a.projectid = "+numericId(phaseVO.getProjectID()));
	            sql.append(" and a.projectid = b.projectid");
				this.setPageTotal(conn.executeQueryInt(sql.toString()),pageSize);
		        }catch(SQLException SE){
		            log.error("searchPhase() [message]:" + SE.getMessage() + " [String]:" + SE.toString() + " [sql]:" + sql);
		            throw new Exception(SE.getMessage());
		        }catch(Exception E){
		            log.error("searchPhase() [message]:" + E.getMessage() + " [String]:" + E.toString() + " [sql]:" + sql);
		            throw new Exception(E.getMessage());
		        }
	        
	        return listRet;
		}

}
