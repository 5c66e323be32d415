/*
 * Reads and writes the indicator setting tables through the DBManager given to the constructor. It
 * covers three things: a risk configuration row, the ordered list of indicator sorts, and the
 * index configuration for each object type and category. Each method builds its SQL as a
 * concatenated string and runs it through db. On an exception it logs the message with the SQL
 * built so far and rethrows a plain Exception. getSysIndexs and updateSysIndexs share one fallback
 * rule: a category with no rows in obj_index_cfg uses the rows stored under category -1.
 * updateSysIndexs copies those default rows into the category before it sets flags.
 */
package com.galnevia.process.system.indicator.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.indicator.vo.PJIndicatorVO;
import com.galnevia.process.system.indicator.vo.SysIndexTypeVO;
import com.galnevia.process.system.indicator.vo.SysIndexVO;
import com.galnevia.process.system.indicator.vo.SysIndicatorVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SysIndicatorDataDAO {

    /**
     * Static, so it is shared by every instance; each catch block writes the exception text and
     * the SQL text to it.
     */
    private static ILogger log = LoggerManager.getInstance().create(IndicatorDataDAO.class.getName());

    /**
     * Supplied by the caller; this class never opens or closes it, so the connection lifetime and
     * any transaction belong to the caller.
     */
    private DBManager db = null;

    public SysIndicatorDataDAO(DBManager db) {
        this.db = db;
    }


    /**
     * 查询指标风险配置
     * @return
     * @throws Exception
     */
    public SysIndicatorVO getSysIndicatorVO() throws Exception {
        // With no rows this VO is returned exactly as constructed; with several rows each row
        // overwrites all eight fields, so the last row read wins.
        SysIndicatorVO returnVO = new SysIndicatorVO();
        StringBuffer sql = new StringBuffer();




        try{
            sql.append("select * from sys_indicator_cfg");

            Vector values = db.executeQueryVector3(sql.toString());
            for(Object obj : values){
                Hashtable row = (Hashtable) obj;
                // Keys are looked up in upper case to match the row maps. A missing or null column
                // makes toString throw, and a non-integer value makes parseInt throw; both end in
                // the generic catch.
                returnVO.setIndicator1(Integer.parseInt(row.get("indicator1".toUpperCase()).toString()));
                returnVO.setIndicator2(Integer.parseInt(row.get("indicator2".toUpperCase()).toString()));
                returnVO.setIndicator3(Integer.parseInt(row.get("indicator3".toUpperCase()).toString()));
                returnVO.setIndicator4(Integer.parseInt(row.get("indicator4".toUpperCase()).toString()));
                returnVO.setIndicator5(Integer.parseInt(row.get("indicator5".toUpperCase()).toString()));
                returnVO.setIndicator6(Integer.parseInt(row.get("indicator6".toUpperCase()).toString()));
                returnVO.setIndicator7(Integer.parseInt(row.get("indicator7".toUpperCase()).toString()));
                returnVO.setIndicator8(Integer.parseInt(row.get("indicator8".toUpperCase()).toString()));
            }



            return returnVO;
        }catch(SQLException e){
            // Callers receive a plain Exception that carries only the message; the original
            // exception type is not passed on.
            log.error("projectRisk() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                      + sql);
            throw new Exception(e.getMessage());
        }catch(Exception e){
            log.error("projectRisk() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                      + sql);
            throw new Exception(e.getMessage());
        }
    }


    /**
     * 查询指标排序
     * @return
     * @throws Exception
     */
    public ArrayList getSysIndicatorSORT() throws Exception {
        ArrayList returnAL = new ArrayList();
        StringBuffer sql = new StringBuffer();




        try{
            // Only sorts for object type 1 are read, and ORDER BY SORTTYPE fixes the order of the
            // returned list.
            sql.append("select * from obj_indicator_sort where OBJECTTYPE=1 order by SORTTYPE");

            Vector values = db.executeQueryVector3(sql.toString());
            for(Object obj : values){
                Hashtable row = (Hashtable) obj;

                PJIndicatorVO irvo = new PJIndicatorVO();
                irvo.setSortname(row.get("sortname".toUpperCase()).toString());

                irvo.setSorttype(Integer.parseInt(row.get("sorttype".toUpperCase()).toString()));
                // Sorts tied to a module that is not enabled are dropped by exact name match: 成本
                // when the cost module is absent, 回款 when the contract module is absent.
                if (!GlobalVariable.hasCostModule()&&irvo.getSortname().equals("成本")){
                    continue;
                }
                if (!GlobalVariable.hasContractModule()&&irvo.getSortname().equals("回款")){
                    continue;
                }
                returnAL.add(irvo);
            }


            return returnAL;
        }catch(SQLException e){
            log.error("getSysIndicatorSORT() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                      + sql);
            throw new Exception(e.getMessage());
        }catch(Exception e){
            log.error("getSysIndicatorSORT() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                      + sql);
            throw new Exception(e.getMessage());
        }
    }


    /**
     * 修改 - 指标风险价值
     * @throws Exception
     */
    public void updateSysIndicator(SysIndicatorVO svo) throws Exception {

        StringBuffer sql = new StringBuffer();




        try{
            // Indicators 1 to 4 are always written. Indicators 5 to 8 are written only when
            // nonzero, so a zero leaves that stored column unchanged. Example: indicator5=0 and
            // indicator6=3 give "...,indicator4=n,indicator6=3".
            sql.append("update sys_indicator_cfg set indicator1="+svo.getIndicator1());
            sql.append(",indicator2="+svo.getIndicator2());
            sql.append(",indicator3="+svo.getIndicator3());
            sql.append(",indicator4="+svo.getIndicator4());
            if(svo.getIndicator5() !=0){
            	sql.append(",indicator5="+svo.getIndicator5());
            }
            if(svo.getIndicator6() !=0){
            	sql.append(",indicator6="+svo.getIndicator6());
            }
            if(svo.getIndicator7() !=0){
            	sql.append(",indicator7="+svo.getIndicator7());
            }
            if(svo.getIndicator8() !=0){
            	sql.append(",indicator8="+svo.getIndicator8());
            }

            // The statement has no WHERE clause, so every row of sys_indicator_cfg receives these
            // values.
            db.update(sql.toString());

       }catch(SQLException e){
            log.error("updateSysIndicator() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                  + sql);
            throw new Exception(e.getMessage());
        }catch(Exception e){
            log.error("updateSysIndicator() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
                  + sql);
            throw new Exception(e.getMessage());
        }



    }
    
    /**
     * 获取指标
     * @return
     * @throws Exception
     */
    public SysIndexTypeVO getSysIndexs(String objecttype,String category) throws Exception {
    	StringBuffer sql = new StringBuffer();
    	SysIndexTypeVO returnVO = new SysIndexTypeVO();

    	try{
    		// Both arguments are normalized to plain integers before they are placed in the SQL
    		// text. For example, " 007 " becomes "7".
    		objecttype = toNumber(objecttype);
    		category = toNumber(category);
    		ArrayList sortlistAL = new ArrayList();
    		ArrayList indexlistAL = new ArrayList();
    		HashMap indexMap = new HashMap();
    		String key = "";
    		//如果该分类没有配置信息，查询系统默认分类(-1)下的信息
    		int count = db.executeQueryInt("select count(*) from obj_index_cfg  where OBJECTTYPE="+objecttype+" and CATEGORY="+category);
    		if(count==0){
    			category="-1";
    		}
    		// The names come from correlated subqueries. The sort name lookup is fixed to
    		// objecttype 1, while the index and source names use the row's own OBJECTTYPE.
    		sql.append("select oc.*,(select sortname from obj_index_sort where objecttype=1 and sorttype=oc.sorttype) sortname")
    		.append(",(select indexname from obj_index_info where objecttype=oc.OBJECTTYPE and indextype=oc.indextype) indexname")
    		.append(",(select indexname from obj_index_info where objecttype=oc.OBJECTTYPE and indextype=oc.SOURCE) sourcename")
    		.append(" from obj_index_cfg oc WHERE OBJECTTYPE ="+objecttype+" and CATEGORY="+category);
    		Vector values = db.executeQueryVector3(sql.toString());

    		for(Object obj : values){
    			Hashtable row = (Hashtable) obj;
    			String sorttypestr = row.get("sorttype".toUpperCase()).toString();
    			String indextypestr = row.get("indextype".toUpperCase()).toString();
    			// Rows are grouped by "sorttype_indextype". For example, sorttype 2 with indextype
    			// 5 gives the key "2_5", and every source row for that pair goes into one list.
    			key = sorttypestr + "_" + indextypestr;
    			SysIndexVO iivo = new SysIndexVO();
    			iivo.setFlag(Integer.parseInt(row.get("flag".toUpperCase()).toString()));
    			iivo.setSorttype(Integer.parseInt(row.get("sorttype".toUpperCase()).toString()));
    			iivo.setIndexname(row.get("indexname".toUpperCase()).toString());
    			iivo.setSortname(row.get("sortname".toUpperCase()).toString());

    			iivo.setIndextype(Integer.parseInt(indextypestr));
    			iivo.setSource(Integer.parseInt(row.get("source".toUpperCase()).toString()));
    			iivo.setSourcename(row.get("sourcename".toUpperCase()).toString());
    			// Rows whose source name contains 成本 are skipped when the cost module is absent.
    			// The skip comes before the sort and group bookkeeping, so a sort or group made
    			// only of such rows never appears in the result.
    			if(!GlobalVariable.hasCostModule()&&iivo.getSourcename().indexOf("成本")>=0){
    				continue;
    			}
    			// Sort names are kept without duplicates, in the order they are first seen.
    			if(!sortlistAL.contains(row.get("sortname".toUpperCase()).toString())){
    				sortlistAL.add(row.get("sortname".toUpperCase()).toString());
    			}
    			// The first row of a group creates a header VO, appended to indexlistAL in
    			// first-seen order, and a new list in the map that holds the group's row VOs.
    			if(!indexMap.containsKey(key)){

    				ArrayList indexlist = new ArrayList();
    				SysIndexTypeVO itvo = new SysIndexTypeVO();
    				itvo.setIndexname(iivo.getIndexname());
    				itvo.setIndextype(iivo.getIndextype());
    				itvo.setSortname(iivo.getSortname());
    				itvo.setSorttype(iivo.getSorttype());
    				indexlist.add(iivo);

    				indexMap.put(key, indexlist);
    				indexlistAL.add(itvo);

    			}else{
    				ArrayList indexlist = (ArrayList) indexMap.get(key);
    				indexlist.add(iivo);
    				indexMap.put(key, indexlist);
    			}
    		}
    		// Headers receive their row lists only after all rows are read. The same key is
    		// rebuilt from the header's sorttype and indextype.
    		for(int i =0; i<indexlistAL.size(); i++){
    			SysIndexTypeVO itvo = (SysIndexTypeVO)indexlistAL.get(i);
    			itvo.setIndexlist((ArrayList)indexMap.get(itvo.getSorttype()+"_"+itvo.getIndextype()));
    		}

    		// The returned VO uses indexlist for the group headers and sortlist for the distinct
    		// sort names; its own sort and index fields stay unset.
    		returnVO.setIndexlist(indexlistAL);

    		returnVO.setSortlist(sortlistAL);

    		return returnVO;
    	}catch(SQLException e){
    		log.error("getSysIndexs() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
    				+ sql);
    		throw new Exception(e.getMessage());
    	}catch(Exception e){
    		log.error("getSysIndexs() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
    				+ sql);
    		throw new Exception(e.getMessage());
    	}
    }



    /**
     * 配置 - 指标
     * @throws Exception
     */

    public void updateSysIndexs(String objecttype,String category, List list,String userid) throws Exception {

    	StringBuffer sql = new StringBuffer();

    	try{
    		// userid is normalized as well, because it is written into MODIFYPERSON.
    		objecttype = toNumber(objecttype);
    		category = toNumber(category);
    		userid = toNumber(userid);
    		// Used only by the copy insert, where DateUtil.convertDate turns it into SQL text for
    		// MODIFYDATE.
    		String time = DateUtil.getTimeNow(new Date());

    		ArrayList sqlList = new ArrayList();
    		new HashMap();
    		// The same existence check as in getSysIndexs decides between copying the default rows
    		// and updating rows in place.
    		int count = db.executeQueryInt("select count(*) from obj_index_cfg  where OBJECTTYPE="+objecttype+" and CATEGORY="+category);
    		if(count==0&&!objecttype.equals("-1")){
    			//该分类尚无配置时，先复制默认分类(-1)的配置
    			sql.append("insert into obj_index_cfg(")
    			.append("select objecttype,"+category+" CATEGORY,SORTTYPE,INDEXTYPE,SOURCE,0 flag,"+DateUtil.convertDate(time)+" MODIFYDATE,"+userid+" MODIFYPERSON")
    			.append(" from obj_index_cfg oc WHERE OBJECTTYPE ="+objecttype+" and CATEGORY=-1)");
    			sqlList.add(sql.toString());
    			// Each selected VO sets flag=1 on the row that matches its sorttype, indextype and
    			// source. A VO with no matching row changes nothing.
    			for(int i=0;i<list.size();i++){
    				SysIndexVO vo =(SysIndexVO)list.get(i);
    				sql = new StringBuffer();
    				sql.append("update obj_index_cfg set flag=1 where OBJECTTYPE ="+objecttype+" and CATEGORY="+category)
    				.append(" and SORTTYPE="+vo.getSorttype())
    				.append(" and INDEXTYPE="+vo.getIndextype())
    				.append(" and SOURCE="+vo.getSource());
    				sqlList.add(sql.toString());
    			}
    		}else {
    			// For an existing configuration, every flag in the category is cleared first, then
    			// the selected entries are set. Entries left out of the list end at 0, and an
    			// empty list clears them all.
    			sql = new StringBuffer();
    			sql.append("update obj_index_cfg set flag=0 where OBJECTTYPE ="+objecttype+" and CATEGORY="+category);
    			sqlList.add(sql.toString());
    			for(int i=0;i<list.size();i++){
    				SysIndexVO vo =(SysIndexVO)list.get(i);
    				sql = new StringBuffer();
    				sql.append("update obj_index_cfg set flag=1 where OBJECTTYPE ="+objecttype+" and CATEGORY="+category)
    				.append(" and SORTTYPE="+vo.getSorttype())
    				.append(" and INDEXTYPE="+vo.getIndextype())
    				.append(" and SOURCE="+vo.getSource());
    				sqlList.add(sql.toString());
    			}
    		}
    		// All statements run through one executeBatch call in list order. The clear or the
    		// copy must come first, otherwise it would undo the flag=1 updates or leave them with
    		// no rows to match.
    		db.executeBatch(sqlList);

    	}catch(SQLException e){
    		log.error("updateSysIndexs() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
    				+ sql);
    		throw new Exception(e.getMessage());
    	}catch(Exception e){
    		log.error("updateSysIndexs() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
    				+ sql);
    		throw new Exception(e.getMessage());
    	}



    }

    /**
     * Parses the value as a long and prints it back, so the result holds only an optional minus
     * sign and digits; for example, " -1 " gives "-1". Null throws NullPointerException, and empty
     * or non-numeric text throws NumberFormatException; callers turn both into the generic
     * Exception.
     */
    private static String toNumber(String value) {
    	return String.valueOf(Long.parseLong(value.trim()));
    }
    

}
