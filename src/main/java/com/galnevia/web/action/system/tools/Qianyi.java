/*
 * Moves workflow dictionary values into the workprocess_stat and workprocess tables and points
 * business rows at newly generated ids. Each method first reads a flag row in CFG_DICTIONARYPARA
 * and returns a negative code if the flag is already 1. Otherwise it builds one ordered list of
 * SQL strings: delete old workflow rows, insert status and type rows, remap business columns, set
 * the flag to 1. The whole list goes to dbm.executeBatch at the end. The public dbm field must be
 * set before either method is called, because ids are also drawn through it while the list is
 * built.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 进行工作流的数据迁移
 */
public class Qianyi {
	public DBManager dbm = null;

	/**
	 * 变更及维护的状态、类型数据迁移
	 * @throws Exception
	 */
	public int updatelist() throws Exception {

		List sql = new ArrayList();
		StringBuffer wpSql;
		StringBuffer pjChangeSql;

		wpSql = new StringBuffer();
		pjChangeSql = new StringBuffer();

		try {
			//生成新statid
			UIDGenerator idg = new UIDGenerator();
			DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
			//状态
			List paraInfoa = dictionaryPara.getValue("PJ_CHANGE_STATUS");
			//查询是否迁移过
			String sat = "select PARAVALUE from CFG_DICTIONARYPARA where PARANAME='变更迁移标志' and PARAID=910101";
			// A value of 1 means the change and maintenance migration already ran, and -100 tells
			// the caller nothing was done. Any other value lets the migration proceed.
			int satint = dbm.executeQueryInt(sat);
			//判断是否是第一次迁移数据,如果等于1,说明已迁移过数据,则不能进行迁移
			if (satint == 1) {
				return -100;
			}
			// l holds the statid of the default status, which every type row below writes as
			// defaultstatid. The status loop must run first to set it, and it stays 0 if the entry
			// at index 0 is the closed one.
			long l = 0;
			// Old rows are cleared at the head of the batch. Object id 11 is used below with
			// pj_change and object id 12 with pj_maintain, so the inserts start from empty sets.
			sql.add("delete workprocess_stat where objectid=11 or objectid=12");
			sql.add("delete workprocess  where objectid=11 or objectid=12");
			// 变更状态
			for (int j = 0; j < paraInfoa.size(); j++) {
				ParaInfo info = (ParaInfo) paraInfoa.get(j);
				long pjChangeStatid	= idg.getNewID(dbm, "statid");
				//状态插入SQL
				wpSql = new StringBuffer();
				// flag is 2 for an entry described as 已关闭状态, 1 for the first entry when it is not
				// closed, and 0 otherwise. The closed test comes first, so a closed first entry
				// gets 2 and does not set l. Example: entries A, B, C with C closed give flags 1,
				// 0, 2, and l becomes A's new statid.
				if (info.description.equals("已关闭状态")) {
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+pjChangeStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "2"
													+ ","
													+ "11"
													+ ",0"
													+ ")");
				} else if (j == 0) {
					l = pjChangeStatid;
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+ pjChangeStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "1"
													+ ","
													+ "11"
													+ ",0"
													+ ")");
				} else {
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+ pjChangeStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "0"
													+ ","
													+ "11"
													+ ",0"
													+ ")");
				}
				//更改数据的状态SQL
				pjChangeSql = new StringBuffer();
				// The old dictionary value is replaced by the new statid. For example, value 3
				// with new statid 1005 yields update pj_change set changestatus=1005 where
				// changestatus=3.
				pjChangeSql.append("update  pj_change set ").append("changestatus=").append(pjChangeStatid).append(" where changestatus="+info.value);
				sql.add(wpSql.toString());
				sql.add(pjChangeSql.toString());
			}
			//变更原因
			List pjChangeb = dictionaryPara.getValue("PJ_CHANGE_TYPE");
			for (int j = 0; j < pjChangeb.size(); j++) {
				ParaInfo info = (ParaInfo) pjChangeb.get(j);
				// Type rows take their classid from the same statid id sequence as the status
				// rows.
				long classid=idg.getNewID(dbm, "statid");
				
				StringBuffer wp2Sql = new StringBuffer();
				// Every change type row uses l as its default status, so all types of object 11
				// start in the same status.
				wp2Sql.append("insert into workprocess (classid,classname,description,defaultstatid,objectid,delflag) values("
												+ classid
												+ ",'"
												+ info.name
												+ "','"
												+ ""
												+ "',"
												+ l
												+ ","							
												+ "11"
												+ ",0"
												+ ")");
				
				StringBuffer pjChange2Sql  = new StringBuffer();
				// changereason is remapped from the old dictionary value to the new classid, in
				// the same way as the status update.
				pjChange2Sql.append("update  pj_change set ").append("changereason=").append(classid).append(" where changereason="+info.value);
				sql.add(wp2Sql.toString());
				sql.add(pjChange2Sql.toString());
			}
			// 维护状态
			List paraInfoaa = dictionaryPara.getValue("MAINTAIN_STATUS");
			for (int j = 0; j < paraInfoaa.size(); j++) {
				ParaInfo info = (ParaInfo) paraInfoaa.get(j);
				long pjChangeStatid	= idg.getNewID(dbm, "statid");
			
				wpSql = new StringBuffer();
				// The same flag rules as for the change statuses apply here to MAINTAIN_STATUS,
				// with object id 12 and pj_maintain.status.
				if (info.description.equals("已关闭状态")) {
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+ pjChangeStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "2"
													+ ","
													+ "12"
													+ ",0"
													+ ")");
				} else if (j == 0) {
					// l is overwritten only when the first maintenance status is not closed.
					// Otherwise the maintenance type rows below keep the change default statid.
					l = pjChangeStatid;
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+ pjChangeStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "1"
													+ ","
													+ "12,0"
													+ ")");
				} else {
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+ pjChangeStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "0"
													+ ","
													+ "12"
													+ ",0"
													+ ")");
				}
				pjChangeSql = new StringBuffer();
				pjChangeSql.append("update  pj_maintain set ").append("status=").append(pjChangeStatid).append(" where status="+info.value);
				sql.add(wpSql.toString());
				sql.add(pjChangeSql.toString());
			}
			//维护原因
			
			List pjChangec = dictionaryPara.getValue("MAINTAIN_TYPE");
			for (int j = 0; j < pjChangec.size(); j++) {
				ParaInfo info = (ParaInfo) pjChangec.get(j);
				long classid=idg.getNewID(dbm, "statid");
				
				StringBuffer wp2Sql = new StringBuffer();
				wp2Sql.append("insert into workprocess (classid,classname,description,defaultstatid,objectid,delflag) values("
												+ classid
												+ ",'"
												+ info.name
												+ "','"
												+ ""
												+ "',"
												+ l
												+ ","							
												+ "12,0"												
												+ ")");
				
				StringBuffer pjChange2Sql  = new StringBuffer();				
				pjChange2Sql.append("update  pj_maintain set ").append("maintaintype=").append(classid).append(" where maintaintype="+info.value);
					
				sql.add(wp2Sql.toString());
				sql.add(pjChange2Sql.toString());				
			}
			// Setting the flag is the last statement in the list, added only after every insert
			// and update has been built.
			String ssat = "update CFG_DICTIONARYPARA set PARAVALUE ='1' where PARANAME='变更迁移标志' and PARAID=910101";
			sql.add(ssat);
			// No statement in the list runs before this call, so an exception while building the
			// list leaves the migrated tables and the flag unchanged.
			dbm.executeBatch(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return 1;
	}

	/**
	 * @功能描述:问题状态数据迁移
	 * @throws Exception
	 */
	public int updateProblemlist() throws Exception {

		List sql = new ArrayList();
		StringBuffer wpSql;
		StringBuffer pjProblemSql;

		wpSql = new StringBuffer();
		pjProblemSql = new StringBuffer();

		try {
			//生成新statid
			UIDGenerator idg = new UIDGenerator();
			DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");

			List paraInfob = dictionaryPara.getValue("PJ_PROBLEM_STATUS");
			//查询是否迁移过
			String sat = "select PARAVALUE from CFG_DICTIONARYPARA where PARANAME='问题迁移标志' and PARAID=910102";
			// Same guard as the change migration, using flag row 910102 and returning -200 when it
			// is already 1.
			int satint = dbm.executeQueryInt(sat);
			//判断是否是第一次迁移数据,如果等于1,说明已迁移过数据,则不能进行迁移
			if (satint == 1) {
				return -200;
			}
			// m is the default statid for problem types. It is set only when the first
			// PJ_PROBLEM_STATUS entry is not closed, and stays 0 otherwise.
			long m = 0;
			// Only object id 91 is cleared, because it is the id used for every problem status,
			// type and record row written below.
			sql.add("delete workprocess_stat  where objectid=91");
			sql.add("delete workprocess  where objectid=91");
			//问题状态
			for (int k = 0; k < paraInfob.size(); k++) {
				ParaInfo info = (ParaInfo) paraInfob.get(k);
				long pjProblemStatid=idg.getNewID(dbm, "statid");
				
				wpSql = new StringBuffer();
				// Flags follow the same rule as in updatelist: 2 for closed, 1 for a non-closed
				// first entry, 0 for the rest.
				if (info.description.equals("已关闭状态")) {
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+ pjProblemStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "2"
													+ ","
													+ "91"
													+ ",0"
													+ ")");
				} else if (k == 0) {
					m = pjProblemStatid;
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+ pjProblemStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "1"
													+ ","
													+ "91"
													+ ",0"
													+ ")");
				} else {
					wpSql.append("insert into workprocess_stat (statid,statname,description,flag,objectid,delflag) values("
													+ pjProblemStatid
													+ ",'"
													+ info.name
													+ "','"
													+ ""
													+ "',"
													+ "0"
													+ ","
													+ "91"
													+ ",0"
													+ ")");
				}
				pjProblemSql = new StringBuffer();
				pjProblemSql.append("update  pj_problem set ").append("status=").append(pjProblemStatid).append(" where status="+info.value);
				sql.add(wpSql.toString());
				sql.add(pjProblemSql.toString());
			}
			//问题类型
			List pjProblemString = dictionaryPara.getValue("PJ_PROBLEM_TYPE");
			for (int k = 0; k < pjProblemString.size(); k++) {
				ParaInfo info = (ParaInfo) pjProblemString.get(k);
				long classid=idg.getNewID(dbm, "statid");

				StringBuffer wpProblemSql = new StringBuffer();
				wpProblemSql.append("insert into workprocess (classid,classname,description,defaultstatid,objectid,delflag) values("
												+ classid
												+ ",'"
												+ info.name
												+ "','"
												+ ""
												+ "',"
												+ m
												+ ","							
												+ "91"
												+ ",0"
												+ ")");
				
				StringBuffer pjProblemSqld = new StringBuffer();
				pjProblemSqld.append("update  pj_problem set ").append("probleType=").append(classid).append(" where probleType="+info.value);
				sql.add(wpProblemSql.toString());
				sql.add(pjProblemSqld.toString());
			}
			//根据问题流程记录表生成相应的流程记录
			StringBuffer stringBufferz=new StringBuffer();
				 // Each pj_problemProcess row becomes a workprocess_rec row under object 91. The
				 // statid comes from the problem's current STATUS and opname from the processing
				 // user's username. This statement is listed after the status updates, so when the
				 // batch runs in list order it reads the remapped ids.
				 stringBufferz
							.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag)")
							.append("select 91,PROBLEMID,(select STATUS from pj_problem where PROBLEMID=pp.PROBLEMID) STATUS,")
							.append("PROCESSPERSONID,REMARK,PROCESSDATE,(select username from org_userinfo where userid=pp.PROCESSPERSONID)")
							.append(" username,'','',0,0 from pj_problemProcess pp");
				sql.add(stringBufferz.toString());
			//问题迁移数据
			String sql1="update pj_problem set problemname=description,description=remark,owner=identifyperson,reqstartdate=identifydate,reqenddate=principaldate";
			sql.add(sql1);
			
			//删除userfilter
			String sql2="delete from userfilter where userid > 0 and objecttype=12";			
			// Deletes userfilter rows of objecttype 12 for userids above 0.
			sql.add(sql2);
			//删除 CFG_DICTIONARYPARA参数
			String sql3="delete from CFG_DICTIONARYPARA where PARANAME like '%问题待处理通知' and PARAID>=272 and PARAID<=275";
			// Deletes the dictionary parameters with PARAID 272 to 275 whose name ends in 问题待处理通知.
			sql.add(sql3);
		
			
			//更改问题数据迁移的状态
			String ssat = "update CFG_DICTIONARYPARA set PARAVALUE ='1' where PARANAME='问题迁移标志' and PARAID=910102";
			sql.add(ssat);
			dbm.executeBatch(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return 1;
	}

}
