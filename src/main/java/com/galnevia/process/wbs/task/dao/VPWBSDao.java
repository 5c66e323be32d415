/*
 * Builds and runs SQL for a project's task breakdown through DBManager. It covers version lists,
 * predecessor relations, a task tree rendered as JSON, resource assignments and their load rates,
 * and the project's pptype. All queries are assembled by string concatenation. Predecessor
 * replacement and load-rate updates are each sent as one batch.
 */
package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VPWBSDao {
	private ILogger log = LoggerManager.getInstance().create(getClass().getName());

	/**
	 * 得到各种版本的vers
	 * 
	 * @param modelid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public List getVers(DBManager dbm, int modelid, String ver, String like, boolean desc) throws SQLException, Exception {

		// ver and like are used as the column and table names; the method returns the distinct
		// values for the project, sorted descending when desc is true.
		String sql = "select distinct " + ver + " from " + like + " where projectid=" + modelid
				+ (desc == true ? " order by " + ver + " desc " : "");

		return dbm.executeQueryVector3(sql);
	}

	/**
	 * 得到前置任务
	 * 
	 * @param dbm
	 * @param taskid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public List getPreTasks(DBManager dbm, int taskid) throws SQLException, Exception {
		 StringBuffer sql = new StringBuffer();
		// Relations reference tasks by mspwbsid within a project. Filtering on tb2.taskid
		// therefore returns the relations whose post task is the given task, with both task names
		// attached.
		sql.append("select taskrelation,bufferdays,relatetype,taskrelation,pretaskid ");
		sql.append(" ,tb1.taskname pretask,tb2.taskname posttask ");
		sql.append(" ,posttaskid from  tk_taskrelation tt,tk_baseinfo tb1,tk_baseinfo tb2 ");
		sql.append(" where 1=1 ");
		sql.append(" and tt.pretaskid=tb1.mspwbsid(+) and tt.projectid=tb1.projectid ");
		sql.append(" and tt.posttaskid=tb2.mspwbsid(+) and tt.projectid=tb2.projectid ");
		sql.append(" and tb2.taskid=").append(taskid);
		return dbm.executeQueryVector3(sql.toString());
	}

	/**
	 * 更新task的前置任务
	 * 
	 * @param preTasks
	 * @param dbm
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public int[] updatePreTasks(DBManager dbm, int taskid, int projectid, List preTasks) throws SQLException, Exception {
		// Relations store mspwbsid rather than taskid, so the task's mspwbsid is used as
		// posttaskid in the delete and in each insert.
		int wbsid=dbm.executeQueryInt("select tb.mspwbsid from tk_baseinfo tb where tb.taskid= "+taskid);
	
	Iterator preTaskIt = preTasks.iterator();
		List vector = new ArrayList();
		//批量生成 relationid ,并先删除该task的所有前置任务
		int taskpositition=preTasks.size();
		UIDGenerator uid = new UIDGenerator();
		// A block of ids sized to the predecessor count is requested in one call. With three
		// predecessors and tr=103, the inserts get ids 100, 101 and 102 in list order.
		long tr=uid.getNewID(dbm, "taskrelationid", taskpositition);
		// The delete is the first statement in the batch, so the inserts replace earlier entries.
		// Only same-project relations of type 0 for this post task are removed.
		String a="delete from tk_taskrelation tt where tt.projectid ="+projectid+" and tt.projectid=tt.preprojectid and tt.relatetype=0 and posttaskid="+wbsid;
		vector.add(a);
		//循环插入所有的前置任务
		while (preTaskIt.hasNext()) {
			// Each entry is a String array holding the predecessor mspwbsid, the relation literal
			// and the buffer days. BASESTARTDATE is always set to 1900-01-01 and relatetype to 0.
			String preTask[] = (String[]) preTaskIt.next();
			vector.add("insert into tk_taskrelation(" + "taskrelationid,projectid,pretaskid," + "preprojectid,posttaskid," + "postprojectid,"
					+ "taskrelation,bufferdays," + "relatetype," + "BASESTARTDATE) " 
					+ "values(" +(tr-taskpositition)+"," + projectid + "," + toNumber(preTask[0]) + ","  + projectid + ","  + wbsid + "," + projectid + "," + toLiteral(preTask[1]) + "," + toNumber(preTask[2]) + ","
					+ "0," +  "to_date('1900-01-01','yyyy-MM-dd'))")  ;
					taskpositition--;
					}

		return dbm.executeBatch(vector);
	}

	/**
	 * Text passes through BigDecimal, so null becomes SQL null, " 5 " becomes 5, "1e2" becomes
	 * 100, and non-numeric text throws NumberFormatException.
	 */
	private static String toNumber(String s) {
		if (s == null) {
			return "null";
		}
		return new BigDecimal(s.trim()).toPlainString();
	}

	// The relation comes as the SQL literal of the page, e.g. 'SS'; its text is quoted again.
	private static String toLiteral(String s) {
		if (s == null) {
			return "null";
		}
		String t = s.trim();
		// One pair of surrounding quotes is stripped and any inner quote is doubled, e.g. O'B
		// becomes 'O''B'. A lone ' is too short to strip and becomes ''''.
		if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
			t = t.substring(1, t.length() - 1);
		}
		return "'" + t.replace("'", "''") + "'";
	}

	/**
	 * 得到任务树
	 * 
	 * @param dbm
	 * @param id
	 * @param parentmspwbsid
	 * @param projectid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public String getTasksJson(DBManager dbm, int id, int parentmspwbsid, int projectid) throws SQLException, Exception {

		StringBuffer strSql = new StringBuffer();
		strSql.append("select t.taskid,t.taskname,t.mspwbsid ,t.parenttaskid,t.sequencekey ");
		strSql.append(" ,(select count(*) from tk_baseinfo b where b.delflag=0 and b.parenttaskid=t.taskid) c ");
		strSql.append("from tk_baseinfo t where t.delflag=0 and t.projectid=" + projectid + "  and t.tasktypeid=0 ");
		strSql.append("and t.parenttaskid ");
		// A parentmspwbsid of 0 selects top-level tasks. Any other value selects children of the
		// task with that mspwbsid in the project, and only tasktypeid 0 rows are included.
		if (parentmspwbsid == 0) {
			strSql.append("=0");
		} else {
			strSql.append("=(select taskid from tk_baseinfo where delflag=0 and mspwbsid=" + parentmspwbsid + " and projectid=" + projectid + ")");
		}
		List treeNodes = dbm.executeQueryVector3(strSql.toString());
		StringBuffer jsonTreeSb = new StringBuffer("[");
		int i = 0;
		for (i = 0; i < treeNodes.size(); i++) {
			Map node = (Map) treeNodes.get(i);
			// Row maps are keyed by upper-case column names with String values. The
			// single-argument URLEncoder.encode uses the platform default charset.
			String nodetext = URLEncoder.encode((String) node.get("TASKNAME"));
			String mspwbsid = (String) node.get("MSPWBSID");
			int c=Integer.parseInt((String)node.get("C"));
			//根据孩子的多少判断它是否叶子
			if (i == 0) {
				if (c>0) {
					jsonTreeSb.append("{\"text\":\"" + nodetext + "\",\"id\":\"" + mspwbsid + "\"," + "\"cls\":\"folder\"}");
				} else {
					jsonTreeSb.append("{\"text\":\"" + nodetext + "\",\"id\":\"" + mspwbsid + "\"," + "\"leaf\":true," + "\"cls\":\"file\"}");
				}
			} else {
				if (c>0) {
					jsonTreeSb.append(",{\"text\":\"" + nodetext + "\",\"id\":\"" + mspwbsid + "\"," + "\"cls\":\"folder\"}");
				} else {
					jsonTreeSb.append(",{\"text\":\"" + nodetext + "\",\"id\":\"" + mspwbsid + "\"," + "\"leaf\":true," + "\"cls\":\"file\"}");
				}
			}
		}
		jsonTreeSb.append("]");
		return jsonTreeSb.toString();
	}

	/**
	 * 查询任务的资源指派
	 * @param dbm
	 * @param taskid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public List getTkAssignments(DBManager dbm, int taskid) throws SQLException, Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select ta.* from tk_assignment ta where ta.taskid=" + taskid);
		return dbm.executeQueryVector3(sql.toString());
	}
	
	/**
	 * 得到资源负荷，可以是普通负荷和pp负荷
	 * @param dbm
	 * @param projectid
	 * @return
	 */
	public Map getResLoads(DBManager dbm,int projectid){
		
		return null;
	}
	
	/**
	 * 更新tk_assignment 的负荷分配因子
	 * @param dbm
	 * @param tkTimepahsedataList
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public int[] updateTkTimephaseddata(DBManager dbm,List tkTimepahsedataList) throws SQLException, Exception {
		// One update is issued per TkAssignmentVO, keyed by userid and taskid. The returned array
		// holds the batch's per-statement results.
		Iterator it = tkTimepahsedataList.iterator();
		List sqllist = new ArrayList();
		while(it.hasNext()){
			TkAssignmentVO tA=(TkAssignmentVO)it.next();
			StringBuffer sql1= new StringBuffer();
			sql1.append("update tk_assignment set loadrate=").append(tA.loadrate);
			sql1.append(" where userid=").append(tA.userid);
			sql1.append(" and taskid=").append(tA.taskid);
			sqllist.add(sql1.toString());	
		}
		int[] o=dbm.executeBatch(sqllist);
		return o;
	}
	
	/**
	 * 判断生产PP还是只做项目管理计划
	 * @param dbm
	 * @param projectid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public int getToolType(DBManager dbm,int projectid) throws SQLException, Exception{
		int n1=1;
		int num=1;
		// The initial values are overwritten by the project's pptype, which is returned as read
		// from pj_baseinfo.
		num=dbm.executeQueryInt("select pptype from pj_baseinfo where projectid="+projectid);
		return num;
		
	}
}
