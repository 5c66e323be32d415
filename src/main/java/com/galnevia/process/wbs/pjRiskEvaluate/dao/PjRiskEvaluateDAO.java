/*
 * Reads and writes a project's risk evaluation, which is stored as one master row in pj_initrisk
 * per project and one detail row in pj_initriskdetail per configured risk item. The
 * pj_initrisk_his and pj_initriskdetail_his tables hold older versions by projectVer, and the
 * downOrUp argument picks the source: 4 is the current tables, and 1, 2 and 3 are the earliest,
 * second-newest and newest history version. initPjRiskEvaluate creates the master and detail rows.
 * getRiskItemList and getPjRiskItem turn them into view objects, and updatePjRiskEvaluate writes
 * edits back and recomputes the stored total. Risk configuration comes from a RiskConfigDAO that
 * shares this object's DBManager. Most failures are logged and turned into empty, zero or false
 * results rather than thrown.
 */
package com.galnevia.process.wbs.pjRiskEvaluate.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.riskConfig.dao.RiskConfigDAO;
import com.galnevia.process.system.riskConfig.vo.InitRiskVO;
import com.galnevia.process.system.riskConfig.vo.RiskItemVO;
import com.galnevia.process.wbs.pjRiskEvaluate.vo.PjRiskEvaluateVO;
import com.galnevia.process.wbs.pjRiskEvaluate.vo.RiskTreeVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PjRiskEvaluateDAO {
	private static ILogger log = LoggerManager.getInstance().create(PjRiskEvaluateDAO.class.getName());
	/**
	 * Every query and update in this class goes through this manager, and the RiskConfigDAO built
	 * in the constructor uses the same instance.
	 */
	private DBManager dbm = null;
	private RiskConfigDAO dao=null;

	public PjRiskEvaluateDAO(DBManager dbm) {
		this.dbm = dbm;
		dao = new RiskConfigDAO(dbm);
	}
	/**
	 * 根据项目ID获得当前项目风险评估的主键ID
	 */    
	private String getInitRiskIDByProjectID(String projectID){
		String initRiskIDValue="";
		try{
			initRiskIDValue=dbm.executeQueryString("select initRiskID from pj_initrisk where projectID="+toNumberLiteral(projectID));
		}catch(Exception ex){
			log.info("Erroe occur while PjRiskEvaluateDAO:getInitRiskIDByProjectID:"+"and Exception info is:"+ex.toString());
		}
		return initRiskIDValue;
	}

	/**
	 * 将数值字符串转换为SQL数值常量，非数值时抛出NumberFormatException
	 */
	private static String toNumberLiteral(String value){
		// The input is trimmed and parsed, and its plain decimal form is returned, so " 42 " gives
		// "42" and "1E2" gives "100". A scale is kept, so "42.0" stays "42.0". A null value throws
		// NullPointerException from trim.
		return new BigDecimal(value.trim()).toPlainString();
	}
	
    /* 返回风险总体评估分值
     * downOrUp: 4取当前表，1取最早的历史版本，2取次新的历史版本，3取最新的历史版本 */
	private float getRiskValue(String projectID,int downOrUp){
	  float result=0;	
	  	                       
	  StringBuffer selectSQL = new StringBuffer();
	  String tableName="";
	  if(downOrUp==4)
		tableName="pj_initriskdetail";
	  else 
		tableName="pj_initriskdetail_his";
	  
	  // The evaluation key is looked up again for each place it is needed, so case 2 runs three
	  // lookup queries before the sum itself.
	  selectSQL.append(" select Sum(listvalue) as listvalue from ").append(tableName).
	  append(" where initriskid=").append(this.getInitRiskIDByProjectID(projectID)).
	  append(" and risktiemid in (select riskitemid from cfg_riskitem)");
	  if (downOrUp==1){
		 selectSQL.append(" and projectVer=(select min(projectVer) from ").append("pj_initriskdetail_his")
		 	.append(" where initriskid=").append(this.getInitRiskIDByProjectID(projectID)).append(")");
	  }
	  else if (downOrUp==2){
		  // For case 2 the version is the largest one below the maximum. With versions 1, 2 and 3
		  // it picks 2. With only one version, the inner max has no value below it and no rows
		  // match.
		  selectSQL.append(" and projectVer=(select max(projectVer) from ").append("pj_initriskdetail_his")
		  .append(" where initriskid=").append(this.getInitRiskIDByProjectID(projectID)).append(" and projectVer<(select max(projectVer) from ").append("pj_initriskdetail_his")
		  .append(" where initriskid=").append(this.getInitRiskIDByProjectID(projectID)).append(")").append(")");
	  }  
	  else if (downOrUp==3){
		  selectSQL.append(" and projectVer=(select max(projectVer) from ").append("pj_initriskdetail_his")
		  .append(" where initriskid=").append(this.getInitRiskIDByProjectID(projectID)).append(")");
	  }	   	  
	// Both catch blocks only log, so a failed query leaves result at 0 and the caller cannot tell
	// it apart from a real zero score.
	try{
	 result= dbm.executeQueryFloat(selectSQL.toString());
	}catch(SQLException ex){	
	  log.info("Erroe occur while PjRiskEvaluateDAO(getRiskValue):sql String is:"+selectSQL.toString()+
				  " and Exception info is:"+ex.toString());
	}catch(Exception ex){	
		  log.info("Erroe occur while PjRiskEvaluateDAO(getRiskValue):sql String is:"+selectSQL.toString()+
					  " and Exception info is:"+ex.toString());
	}				

		return result;
	}
	/**
	 * Sums only the current detail table, addressed directly by evaluation key.
	 * updatePjRiskEvaluate uses it to recompute riskvalue after the new list values are written.
	 */
	private float getRiskValue(int initRiskID){
		  float result=0;	
		  	                       
		  StringBuffer selectSQL = new StringBuffer();
		  selectSQL.append(" select Sum(listvalue) as listvalue from pj_initriskdetail where initriskid=").append(initRiskID)
				  .append(" and risktiemid in (select riskitemid from cfg_riskitem)");

		  
		try{
		 result= dbm.executeQueryFloat(selectSQL.toString());
		}catch(SQLException ex){	
		  log.info("Erroe occur while PjRiskEvaluateDAO(getRiskValue):sql String is:"+selectSQL.toString()+
					  " and Exception info is:"+ex.toString());
		}catch(Exception ex){	
			  log.info("Erroe occur while PjRiskEvaluateDAO(getRiskValue):sql String is:"+selectSQL.toString()+
						  " and Exception info is:"+ex.toString());
		}				

			return result;
		}	
	/**
	 * Builds a map from each parent risk item ID to the summed listvalue of its child items, both
	 * as strings, using the same downOrUp table and version scheme as getRiskValue. The join to
	 * cfg_riskitem supplies the parent of each detail row. On any exception the entries put so far
	 * are returned.
	 */
	private HashMap getSumScore(String initRiskID, String projectID,int downOrUp) {
        //按父评分项汇总得分
		HashMap sumMap=new HashMap();
		try {
			float result = 0;
			StringBuffer selectSQL = new StringBuffer();
			StringBuffer otherSql = new StringBuffer();
			String tableName = "";
			if (downOrUp == 4)
				tableName = "pj_initriskdetail";
			else
				tableName = "pj_initriskdetail_his";

			if (downOrUp == 1) {
				otherSql.append(" and projectVer=(select min(projectVer) from ").append("pj_initriskdetail_his")
						.append(" where initriskid=").append(initRiskID).append(")");
			} else if (downOrUp == 2) {
				otherSql.append(" and projectVer=(select max(projectVer) from ").append("pj_initriskdetail_his")
						.append(" where initriskid=").append(initRiskID).append(" and projectVer<(select max(projectVer) from ").append("pj_initriskdetail_his")
						.append(" where initriskid=").append(initRiskID).append(")").append(")");
			} else if (downOrUp == 3) {
				otherSql.append(" and projectVer=(select max(projectVer) from ").append("pj_initriskdetail_his")
						.append(" where initriskid=").append(initRiskID).append(")");
			}

			selectSQL.append("select parentRiskItemID,SUM(listvalue) as listValue from ").append(tableName).
					append(",cfg_riskitem where " + tableName + ".risktiemID = cfg_riskItem.riskItemID").
					append(" and initriskid=").append(initRiskID).append(otherSql).
					append(" group by parentRiskItemID");
			Vector v=dbm.executeQueryVector3(selectSQL.toString());
			for (Iterator it = v.iterator(); it.hasNext(); ) {
				Hashtable ht=(Hashtable)it.next();
				// Columns are read by upper-case name, as for every result row in this class. A
				// null column value throws here, which ends the loop with a partial map.
				String listValue=ht.get("listValue".toUpperCase()).toString();
				String parentRiskItemID=ht.get("parentRiskItemID".toUpperCase()).toString();
				sumMap.put(parentRiskItemID,listValue);
			}
		}catch(Exception ex){
			log.info("Erroe occur while PjRiskEvaluateDAO:getSumScore:" + "Exception info is:" + ex.toString());
		}
		return sumMap;
	}
	public boolean initPjRiskEvaluate(String projectID,int modifyPerson)throws Exception {
        //*********(1)首先判断pj_initrisk表中是否有该记录，根据projectid来判断
        //*********(2)如果没有，则插入到pj_initrisk

		List sqlBatch=new ArrayList();

			UIDGenerator uidg = new UIDGenerator();
			String projectKey = toNumberLiteral(projectID);
			String sqlStr = " where projectID=" + projectKey;
			StringBuffer sql=new StringBuffer();
			// The master row is created only when no pj_initrisk row exists for the project, so
			// repeated calls never insert a second master.
			int count = CommonUtilFunction.getRowCountOfTable(dbm, "pj_initrisk", sqlStr);
			if (0 == count) { //为0则说明不存在该记录，需要往评估记录主表中做插入
				
				Integer id=0;
				InitRiskVO initRiskVO=null;
				int riskValue=0;
				//生成主键
				long infoSeqID= uidg.getNewID(dbm, "initriskid");
				id=(int)infoSeqID;
			    String modifyDate=DateUtil.getTimeNow(new Date());//修改时间
				// A new master starts with startorder 0 and riskvalue 0, and its low and high
				// bounds are copied from the risk configuration at creation time.
				initRiskVO = dao.getInitRiskVO();
				sql.append("insert into pj_initrisk(initriskid,projectid,startorder,"+
						"modifydate,modifyperson,riskvalue,lowrisk,highrisk) values(");
				sql.append(id).append(",").append(projectKey).
						append(",").append("0,").
						append(DateUtil.convertDate(modifyDate)).append(",").
						append(modifyPerson).append(","+riskValue).
						append(",").append(initRiskVO.getMinRisk()).append(",").
						append(initRiskVO.getMaxRisk()).append(")");

                try {
				// The master row is inserted at once rather than batched, because
				// getInitRiskIDByProjectID below has to find it before the detail inserts can
				// reference its key. A failed insert is logged, and the method returns false.
				this.dbm.insert(sql.toString());
                } catch (Exception e) {
					log.info("Erroe occur while PjRiskEvaluateDAO:initPjRiskEvaluate"+",and Exception info is:"+e.toString());
					return false;
                }
			}

			//保存details
			//*****(3)项目评估中尚未存在的评分项进行详细表的插入
			StringBuffer detailSql=new StringBuffer();
			List list= dao.getRiskItemList();//评分项列表
			RiskItemVO vo=null;
			// The key is read back from the table, so the same path works whether the master
			// already existed or was inserted just above.
			String inRiskID=getInitRiskIDByProjectID(projectID);//根据projectID获得项目风险评估表的主键
			// The risk item IDs that already have a detail row are collected as strings. The check
			// below compares against them so that only missing items are inserted.
			Vector riskList=dbm.executeQueryVector3("select risktiemid from pj_initriskdetail where initriskid="+inRiskID);
			List riskIDList=new ArrayList(0);
			for(Iterator it=riskList.iterator();it.hasNext();){
				Hashtable ht=(Hashtable)it.next();
				String riskid=ht.get("risktiemid".toUpperCase()).toString();
				riskIDList.add(riskid);
			}

			for(int i=0;i<list.size();i++) {
				long id;
				vo = (RiskItemVO) list.get(i);
				// The membership test compares string forms. For example, configured items 1, 2
				// and 3 with existing details for 1 and 3 queue one insert, for item 2.
				if(!riskIDList.contains(vo.getRiskItemID()+""))
				{
				// Detail keys are drawn from the "initdetailid" sequence while the batch is built,
				// before any insert runs.
				id = uidg.getNewID(dbm, "initdetailid"); //生成record的id
				detailSql = new StringBuffer();
				detailSql.append("insert into pj_initriskdetail(initdetailID,initriskid,risktiemid) values(").
				append(id).append(",").
				append(inRiskID).append(",").//获得projectID对应的主键
				append(vo.getRiskItemID()).append(")");
				sqlBatch.add(detailSql.toString());
				}
			}


		// The master insert has already been committed on its own. If this batch fails the method
		// returns false with the master in place, and a later call finds it and queues only the
		// still-missing details.
		try{
			this.dbm.executeBatch(sqlBatch);
			return true;}
		catch(Exception ex){
			log.info("Erroe occur while PjRiskEvaluateDAO:initPjRiskEvaluate:sql sqlBatch is:" + sqlBatch +
					" and Exception info is:" + ex.toString());
		}
		return false;

	}
	/**
	 * 根据项目ID和版本类型，返回riskTreeVO集合
	 */
	public List getRiskItemList(String projectID,int downOrUp){
		new RiskConfigDAO(dbm);//构造 RiskConfigDAO 对象
		List retList=new ArrayList();//构造返回结果 List
		StringBuffer selectSQL=new StringBuffer();
		String tableName="";
		String initRiskID=getInitRiskIDByProjectID(projectID);//根据项目的projectID得到该项目的风险评估ID
	    if(downOrUp==4)//当前状态直接用pj_initriskdetail取值
			tableName="pj_initriskdetail";
		else 
			tableName="pj_initriskdetail_his";//历史状态从pj_initriskdetail_his取值

	    // The join returns only configured items that have a detail row in the chosen table for
	    // this evaluation.
	    selectSQL.append("select cfg.riskitemid as riskitemid,cfg.itemname as itemname,cfg.parentriskitemid as parentriskitemid,").
		append("cfg.sequencekey as sequencekey,pj.description as description,pj.listvalue as listvalue").
		append(",pj.initdetailID as initdetailID,pj.listid as listid  from ").
		append(" cfg_riskitem cfg,").append(tableName).append(" pj").
		append(" where cfg.riskitemid=pj.risktiemid and ").
		append("pj.initriskid=").append(initRiskID);
		if (downOrUp==1){
			 selectSQL.append(" and projectVer=(select min(projectVer) from ").append("pj_initriskdetail_his")
				 	.append(" where initriskid=").append(initRiskID).append(")");
		  }
		  else if (downOrUp==2){
			  selectSQL.append(" and projectVer=(select max(projectVer) from ").append("pj_initriskdetail_his")
			  .append(" where initriskid=").append(initRiskID).append(" and projectVer<(select max(projectVer) from ").append("pj_initriskdetail_his")
			  .append(" where initriskid=").append(initRiskID).append(")").append(")");
		  }  
		  else if (downOrUp==3){
			  selectSQL.append(" and projectVer=(select max(projectVer) from ").append("pj_initriskdetail_his")
			  .append(" where initriskid=").append(initRiskID).append(")");
		  }	
		selectSQL.append(" order by  cfg.sequencekey ");//排序
		try {

			
			//取得各父评分项的分值区间
			HashMap spanMap = new HashMap();
			StringBuffer sql = new StringBuffer();
			// The inner query takes each item's lowest and highest listScore, and the outer query
			// sums them per parent group. For example, items ranging 0 to 5 and 1 to 3 give the
			// span "1-8".
			sql.append("select parentRiskItemID,sum(minScore) as minScore,sum(maxScore) as maxScore from (");
			sql.append("select parentRiskItemID,itemList.riskItemID,min(listScore) as minScore,max(listScore) as maxScore");
			sql.append(" from cfg_riskitem item ,cfg_riskitemlist itemList");
			sql.append(" where item.riskItemID = itemList.riskItemID");
			sql.append(" group by parentRiskItemID,itemList.riskItemID) riskScore");
			sql.append(" group by parentRiskItemID");
			Vector v = this.dbm.executeQueryVector3(sql.toString());
			for (Iterator it = v.iterator(); it.hasNext(); ) {
				Hashtable ht = (Hashtable) it.next();
				String minScore = ht.get("minScore".toUpperCase()).toString();
				String maxScore = ht.get("maxScore".toUpperCase()).toString();
				String parentRiskItemID = ht.get("parentRiskItemID".toUpperCase()).toString();
				spanMap.put(parentRiskItemID, minScore+"-"+maxScore);
			}

			//取得各评分项的可选值
			HashMap selectMap=new HashMap();
			sql = new StringBuffer();
			// Each item's options are keyed "riskItemID-listID-listScore" with the option's
			// listvalue text as the value. updatePjRiskEvaluate splits a chosen key on "-" and
			// stores its second and third parts as listid and listvalue, so the key format must
			// stay in step with it.
			sql.append("select riskitemid,listvalue,listscore,listID from  cfg_riskitemlist ");
			v = this.dbm.executeQueryVector3(sql.toString());
			for(Iterator it=v.iterator();it.hasNext();){
				Hashtable ht=(Hashtable)it.next();
				String riskItemID = ht.get("riskitemid".toUpperCase()).toString();
				HashMap tmpSelectMap=(HashMap)selectMap.get(riskItemID);
				if(tmpSelectMap==null){
					tmpSelectMap=new HashMap();
					selectMap.put(riskItemID, tmpSelectMap);
				}

				String listID=ht.get("listID".toUpperCase()).toString();
				String listscore=ht.get("listScore".toUpperCase()).toString();
				tmpSelectMap.put(riskItemID + "-" + listID +"-"+listscore, ht.get("listvalue".toUpperCase()).toString());
			}
			HashMap sumMap = this.getSumScore(initRiskID, projectID,downOrUp);

		//取得当前项目的所有评分条目
		v= dbm.executeQueryVector3(selectSQL.toString());
			RiskTreeVO riskTreeVO=null;
			Iterator it=v.iterator();
			Hashtable ht;
			String sequenceKey;
			String riskItemID;
			// firstNum is already one ahead after a group is numbered, so its items use
			// firstNum-1. The keys "0001", "00010001", "00010002", "0002" and "00020001" give 1,
			// 1.1, 1.2, 2 and 2.1. An item before any group gets "0.1", and a key shorter than
			// four characters gets no number.
			int firstNum=1;
			int secondNum=1;
			while(it.hasNext()) {
				  ht=(Hashtable)it.next();
				  riskTreeVO=new RiskTreeVO();
				  sequenceKey=ht.get("sequencekey".toUpperCase()).toString();
				  riskItemID=ht.get("riskitemid".toUpperCase()).toString();
				  riskTreeVO.setItemName(ht.get("itemname".toUpperCase()).toString());
				  riskTreeVO.setSequencekey(sequenceKey);
				  riskTreeVO.setDescription(ht.get("Description".toUpperCase()).toString());
				  riskTreeVO.setRiskItemID(CommonUtilFunction.parseInt(riskItemID));
                  // The detail row key is carried on the view object so that updatePjRiskEvaluate
                  // can address the row it came from.
                  riskTreeVO.setInitdetailID(Integer.parseInt(ht.get("initdetailID".toUpperCase()).toString()));//传进评估表单层唯一id

                  // Only item rows carry a selected option and an option map, and only group rows
                  // carry the score span and the summed score.
                  if(sequenceKey.length()>4){
					  riskTreeVO.setOrderNum((firstNum-1)+"."+(secondNum));
					  secondNum++;
					  
					  riskTreeVO.setListID(CommonUtilFunction.parseInt(ht.get("LISTID").toString()));
					  riskTreeVO.setListValue(ht.get("ListValue".toUpperCase()).toString());
					  riskTreeVO.setSelectMap((HashMap)selectMap.get(riskItemID));
					}
					else if(sequenceKey.length()==4){

						riskTreeVO.setOrderNum(firstNum +"");
					    firstNum++;
					    secondNum=1;
						// A group with no scored items is in neither map and keeps the empty span and sum.
						if (spanMap.containsKey(riskItemID)) riskTreeVO.setScoreSpan(spanMap.get(riskItemID).toString());
						if (sumMap.containsKey(riskItemID)) riskTreeVO.setSecondSum(sumMap.get(riskItemID).toString());
				  }
				  retList.add(riskTreeVO);
				
			  }
		}
		catch (Exception ex) {
            // A failure in any of the four queries, or a null column value, ends processing here.
            // The returned list keeps the rows added before the failure.
            log.info("Erroe occur while PjRiskEvaluateDAO:getRiskItemList:" +
                     "sql String is:" +selectSQL.toString() +
                     " and Exception info is:" + ex.toString());
        }
		return retList;
	}
	/**
	 * 根据pj_initrisk主键来修改记录，并更新各评分明细
	 */
	public boolean updatePjRiskEvaluate(PjRiskEvaluateVO vo , List riskTreeList){
		List sqlBatch=new ArrayList();
		//先更新pj_initrisk
		StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("update pj_initrisk set ").
        append("actualfee=").append(vo.getActualFee()).
        append(",planprofit=").append(vo.getPlanProfit()).
        append(",startorder=").append(vo.getStartOrder()).
        append(",modifydate=").append(DateUtil.convertDate(vo.getModifyDate())).
		append(",modifyperson=").append(vo.getModifyPerson()).
		append(" where initriskid=").append(vo.getInitRiskID());
       sqlBatch.add(sqlStr.toString());

		for(int i=0; i<riskTreeList.size();i++) {
			RiskTreeVO riskTreeVO=(RiskTreeVO) riskTreeList.get(i);
			//更新pj_initriskdetail的记录
			String[] selectedInfoArray=riskTreeVO.getSelectedInfo().split("-");
			String viewString="";
			// Only a three-part key in the selectMap format sets a choice. Any other shape resets
			// the row to listid -1 and an empty listvalue.
			if(selectedInfoArray.length==3){
				String listID=selectedInfoArray[1];
				String listValue=selectedInfoArray[2];
				try {
					// Both parts are checked as numbers before they are placed in the SQL. A bad
					// part returns false while the batch is still unsent, so no row is changed.
					viewString=",listid="+toNumberLiteral(listID)+",listvalue="+toNumberLiteral(listValue);
				} catch (NumberFormatException ex) {
					log.info("Erroe occur while PjRiskEvaluateDAO(updatePjRiskEvaluate):" +
							" and Exception info is:" + ex.toString());
					return false;
				}
			}
			else {
			 viewString=",listid=-1,listvalue=''";	
			}
			String description=riskTreeVO.getDescription();
			if(description!=null){
				// Single quotes are doubled so the text stays inside its SQL literal. A null
				// description is appended by StringBuffer as the four letters null.
				description=description.replace("'", "''");//转义单引号
			}
		    sqlStr = new StringBuffer();
			sqlStr.append("update pj_initriskdetail  set ").
		          append("description=").append("'").append(description).append("'").
				  append(viewString).
				  append(" where initdetailID=").append(riskTreeVO.getInitdetailID());
				sqlBatch.add(sqlStr.toString());
		}
		try
		{
			this.dbm.executeBatch(sqlBatch);
			// This runs after the batch so that the sum reads the list values just written.
			// getRiskValue returns 0 when its own query fails, so that case stores 0 rather than
			// reaching the catch.
			this.dbm.update("update pj_initrisk set riskvalue=? where initriskid=?", new Float(this.getRiskValue(vo.getInitRiskID())), new Integer(vo.getInitRiskID()));
		}catch(Exception ex){
          log.info("Erroe occur while PjRiskEvaluateDAO(updatePjRiskEvaluate):" +
               "sqlBatch String is:" + sqlBatch +
               " and Exception info is:" + ex.toString());
		  // When the batch fails, the riskvalue update is skipped and the stored total keeps its
		  // old value.
		  return false;
		}
		return true;
	}

	/**
	 * 根据项目ID和版本类型获取项目风险评估信息
	 */
   public PjRiskEvaluateVO getPjRiskItem(String projectID,int downOrUp)throws Exception
   {
   	   PjRiskEvaluateVO vo=new PjRiskEvaluateVO();
   	   StringBuffer sql =new StringBuffer();
   	   String tableName="";
   	   if(downOrUp==4)
  		tableName="pj_initrisk";
  	   else 
  		tableName="pj_initrisk_his";

	  // A non-numeric projectID throws NumberFormatException from here out of the method, since
	  // this line is outside the try.
	  String projectKey=toNumberLiteral(projectID);
	  sql.append("select initriskid,projectid,startorder,").
		 append("actualfee ,planprofit, riskvalue,modifydate from  ").
		 append(tableName).
	     append("   where projectID= ").
	     append(projectKey);
	  if (downOrUp==1){
		  sql.append(" and projectVer=(select min(projectVer) from ").append("pj_initrisk_his")
		 	.append(" where projectID=").append(projectKey).append(")");
	   }
	   else if (downOrUp==2){
		   sql.append(" and projectVer=(select max(projectVer) from ").append("pj_initrisk_his")
		   .append(" where projectID=").append(projectKey).append(" and projectVer<" +
				   "(select max(projectVer) from ").append("pj_initrisk_his")
		   .append(" where projectID=").append(projectKey).append(")").append(")");
	   }  
	   else if (downOrUp==3){
		   sql.append(" and projectVer=(select max(projectVer) from ").append("pj_initrisk_his")
		   .append(" where projectID=").append(projectKey).append(")");
	   }	 
   	  // The configuration is fetched before the query runs and outside the try, so its failure
   	  // propagates to the caller.
   	  InitRiskVO initRiskVO=dao.getInitRiskVO();//从配置模块中获取风险评估的上下限
	   try {
			   Vector v=new Vector();
			   v=dbm.executeQueryVector3(sql.toString());
				Iterator it=v.iterator();
				// Only the first matching row is read.
				if(it.hasNext())
				{
					Hashtable ht=(Hashtable)it.next();
					vo.setInitRiskID(Integer.parseInt(ht.get("InitRiskID".toUpperCase()).toString()));
					// The key as used in the query is read, so " 42 " and "42.0" both give 42.
					vo.setProjectID(new BigDecimal(projectKey).intValueExact());
					vo.setStartOrder(Integer.parseInt(ht.get("StartOrder".toUpperCase()).toString()));
					vo.setActualFee(Float.parseFloat(ht.get("actualFee".toUpperCase()).toString()));
					vo.setPlanProfit(Float.parseFloat(ht.get("planProfit".toUpperCase()).toString()));
					vo.setLowRisk((int)initRiskVO.getMinRisk());
					vo.setHighRisk((int)initRiskVO.getMaxRisk());
					vo.setMinMoney(initRiskVO.getMinMoney());
					vo.setMinProfit(initRiskVO.getMinProfit());
					vo.setModifyDate(ht.get("ModifyDate".toUpperCase()).toString());//最后更新时间
					// The sum resolves the evaluation key again from pj_initrisk by project, so
					// history versions are also read under the current master's key.
					vo.setRiskValue(this.getRiskValue(projectID,downOrUp));//通过相加获得的当前评估分值
				}
			  }catch (Exception ex) {

					 // Only query and parse failures inside the try end up here.
					 log.info("Erroe occur while getRiskItemListByID:" +
							  "sql String is:" + sql.toString() +
							  " and Exception info is:" +ex.toString());
				  }
		   return vo;
   }

}
