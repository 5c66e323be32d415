/*
 * Computes and changes the control state of WBS task rows in tk_baseinfo, and the checkout flag of
 * a project in pj_baseinfo. The read-side methods run SELECTs through
 * DBManager.executeQueryVector3 and read each row as a Hashtable keyed by upper-case column names.
 * They return booleans, states or lists of forbidden task names. The write-side methods (initStat,
 * chgStat, refreshStat, refreshWBSType and the checkout helpers) do not run their UPDATEs; they
 * return them as an ordered list of SQL strings for the caller to execute, so any reads they make
 * see the table as it was before those updates. Ancestry is tested by sequencekey prefixes: a row
 * whose key is a leading prefix of another row's key is treated as its ancestor, and LIKE 'key%'
 * selects a node together with its descendants.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

public class WBSCtlMgr {
	
	/**
	 * 记录日志句柄
	 */
	private static ILogger log = LoggerManager.getInstance().create(WBSCtlMgr.class.getName());
	
	/**
	 * 控制状态：开启
	 */
	public static int STAT_OPEN 	= 0;
	/**
	 * 控制状态：未开启
	 */
	public static int STAT_NOTOPEN 	= 1;
	/**
	 * 控制状态：关闭
	 */
	public static int STAT_CLOSE 	= 2;

	/**
	 * 控制自定义属性：空
	 */
	public static int OPT_NONE 		= 0;
	/**
	 * 控制自定义属性：控制节点
	 */
	public static int OPT_CTL 		= 1;
	/**
	 * 控制自定义属性2：不可以删除
	 */
	public static int OPT_UNDEL 	= 1;

	/**
	 * WBS节点类型：普通任务
	 */
	public static int TYPE_TASK 	= 0;
	/**
	 * WBS节点类型：里程碑
	 */
	public static int TYPE_MILESTONE= 1;
	/**
	 * WBS节点类型：阶段
	 */
	public static int TYPE_PHASE 	= 2;
	/**
	 * WBS节点类型：交付物
	 */
	public static int TYPE_DELIVER 	= 3;
	/**
	 * WBS节点类型：汇总任务
	 */
	public static int TYPE_SUMMARY 	= 4;

	/**
	 * 该状态是否是开启状态且可以编辑
	 * @param stat 状态
	 * @return 是否开启
	 */
	public static boolean isOpen(int stat) {
		return STAT_OPEN == stat;
	}

	/**
	 * 该状态是否是做计划时可编辑的
	 * @param stat 状态 
	 * @return 是否开启
	 */
	public static boolean isPlanWrite(int stat) {
		// True for STAT_OPEN and STAT_NOTOPEN, so planning is blocked only for a closed node; for
		// example, isPlanWrite(1) is true while isActualWrite(1) is false.
		return STAT_CLOSE != stat;
	}

	/**
	 * 该状态是否是填报实际值可编辑的
	 * @param stat 状态
	 * @return 是否开启
	 */
	public static boolean isActualWrite(int stat) {
		return STAT_OPEN == stat;
	}

	/**
	 * Decides whether a task may be edited by applying three checks in turn, each run only while
	 * the answer is still true. The parent's ctlstat must be open, the project must not be checked
	 * out, and no ancestor or descendant task of the same project may have an object_process row
	 * passing the filter shown. Any query failure is logged with its SQL and rethrown.
	 */
	public static boolean isFlowWrite(DBManager db, long projectid, int taskid) throws Exception {
		boolean writable = true;
		
		StringBuffer stb = new StringBuffer();
		stb.append("select m.option1, m.ctlstat");
		stb.append(", m.sequencekey");
		// NVL falls back to STAT_OPEN when the subquery finds no row, so a task whose parenttaskid
		// matches no task row is treated as having an open parent.
		stb.append(", NVL((select s.ctlstat from tk_baseinfo s where s.taskid = m.parenttaskid), ").append(STAT_OPEN).append(") pstat");
		stb.append(" from tk_baseinfo m");
		stb.append(" where m.taskid=").append(taskid);

		log.debug(stb.toString());
		
		WBSStat myStat = new WBSStat();

		try {
			Vector v = db.executeQueryVector3(stb.toString());
	
			for (java.util.Iterator it = v.iterator(); it.hasNext();) {
				
				Hashtable h = (Hashtable)it.next();
				
				// The values are kept for the third check; if the task id matches no row, the loop
				// never runs and myStat keeps whatever a new WBSStat holds.
				myStat.stat			= Integer.parseInt(h.get("CTLSTAT").toString());
				myStat.option1		= Integer.parseInt(h.get("OPTION1").toString());
				myStat.sequencekey	= h.get("SEQUENCEKEY").toString();
				
				// 判断父节点的计划是否开启
				int pstat = Integer.parseInt(h.get("PSTAT").toString());
				// Only the parent's state is tested here, not the task's own ctlstat.
				if (!isOpen(pstat))
					writable = false;

			}
		}
		catch (Exception e) {
			log.error(stb.toString());
			log.error(e.getMessage());
			throw e;
		}

		// 若计划是开启，判断该项目是否正在入库
		if (writable) {
			StringBuffer stb2 = new StringBuffer();
			stb2.append("select checkoutflag");
			stb2.append(" from pj_baseinfo");
			stb2.append(" where projectid = ").append(projectid);
			
			log.debug(stb2.toString());
		
			try {
				Vector v2 = db.executeQueryVector3(stb2.toString());

				for(java.util.Iterator it = v2.iterator(); it.hasNext();) {
					
					Hashtable h = (Hashtable)it.next();
					
					// Blocks on the values checkOut writes: 1 when the local .mpp file exists and
					// 2 otherwise. The 0 that checkIn writes does not block.
					String checkoutflag = h.get("CHECKOUTFLAG").toString();
					if (checkoutflag == null)
						break;
					
					// MPP 已经check out(out/in-progress)
					if (checkoutflag.equals("1") || checkoutflag.equals("2"))
						writable = false;
				}
			}
			catch (Exception e) {
				log.error(stb2.toString());
				log.error(e.getMessage());
				throw e;
			}
		}

		// 若计划是开启，判断该项目下是否有打开的流程
		if (writable && myStat.valid()) {
			StringBuffer stb2 = new StringBuffer();
			stb2.append("select option1, ctlstat");
			stb2.append(", sequencekey");
			stb2.append(" from tk_baseinfo");
			stb2.append(" where (sequencekey=");
			// The first condition matches rows whose key is a leading prefix of this task's key;
			// for key 010203, SUBSTR('010203', 1, 4) gives 0102, which matches a row keyed 0102.
			// The LIKE condition matches rows keyed below the task, and taskid<> removes the task
			// itself from both sets.
			stb2.append("SUBSTR('").append(myStat.sequencekey).append("', 1, LENGTH(sequencekey))"); // 所有祖先节点
			stb2.append(" or sequencekey like '").append(myStat.sequencekey).append("%')"); // 所有子孙节点
			stb2.append(" and taskid<>").append(taskid);
			stb2.append(" and delflag = 0 and timesheetflag = 0 ");
			stb2.append(" and projectid = ").append(projectid);
			// Uses the same object_process filter as isInFlow, so here a task is blocked only by a
			// process on its own branch, whereas isInFlow reports one anywhere in the project.
			stb2.append(" and exists (select objectid from object_process where typeid = 21 and processstatus <> 0 and processstatus <> 6 and objectid = tk_baseinfo.taskid )"); 

			log.debug(stb2.toString());
		
			try {
				Vector v2 = db.executeQueryVector3(stb2.toString());

				// A single matching row is enough; the columns of the result are never read.
				if (v2.size() > 0) {
	
					writable = false;
				}
	
			}
			catch (Exception e) {
				log.error(stb2.toString());
				log.error(e.getMessage());
				throw e;
			}
		}

		return writable;
	}
	
	/**
	 * Reports whether any live task of the project (delflag and timesheetflag both 0) has an
	 * object_process row passing the same filter as the third check of isFlowWrite. Only the row
	 * count of the result is used, and query failures are logged and rethrown.
	 */
	public static boolean isInFlow(DBManager db, long projectid) throws Exception {
		boolean inFlow = false;

		StringBuffer stb2 = new StringBuffer();
		stb2.append("select option1, ctlstat");
		stb2.append(", sequencekey");
		stb2.append(" from tk_baseinfo");
		// 过滤条件
		stb2.append(" where delflag = 0 and timesheetflag = 0 ");
		stb2.append(" and projectid = ").append(projectid);
		stb2.append(" and exists (select objectid from object_process where typeid = 21 and processstatus <> 0 and processstatus <> 6 and objectid = tk_baseinfo.taskid )"); 

		log.debug(stb2.toString());
		
		try {
			Vector v2 = db.executeQueryVector3(stb2.toString());

			if(v2.size() > 0) {
				
				inFlow = true;
			}

		}
		catch (Exception e) {
			log.error(stb2.toString());
			log.error(e.getMessage());
			throw e;
		}

		return inFlow;	
	}
	
	/**
	 * 获取该WBS的目前最终状态，并将其返回
	 * 
	 * @param db			数据库连接句柄
	 * @param projectid		项目ID
	 * @param taskid		WBS节点ID
	 * @return				该节点的最终状态
	 * @throws Exception	
	 */
	public static int getStat(DBManager db, long projectid, int taskid) throws Exception {

		StringBuffer stb = new StringBuffer();
		stb.append("select option1, ctlstat");
		stb.append(", sequencekey");
		stb.append(" from tk_baseinfo");
		stb.append(" where taskid=").append(taskid);

		log.debug(stb.toString());
		
		// 获取节点本身的状态和自定义属性
		WBSStat myStat = new WBSStat();

		try {
			Vector v = db.executeQueryVector3(stb.toString());
	
			for (java.util.Iterator it = v.iterator(); it.hasNext();) {
				
				Hashtable h = (Hashtable)it.next();
				
				myStat.stat			= Integer.parseInt(h.get("CTLSTAT").toString());
				myStat.option1		= Integer.parseInt(h.get("OPTION1").toString());
				myStat.sequencekey	= h.get("SEQUENCEKEY").toString();
			}

		}
		catch (Exception e) {
			log.error(stb.toString());
			log.error(e.getMessage());
			throw e;
		}
		
		// 若不是WBS根节点，则从根往下在所有祖先节点中找第一个非开启状态，作为自己的状态
		boolean statFromParent = false;
		
		// Ancestors are looked up only when valid() returns true. When it returns false, or when
		// every ancestor is open, the result is left to setStatFromOpt working on the node's own
		// values.
		if (myStat.valid()) {
			StringBuffer stb2 = new StringBuffer();
			stb2.append("select option1, ctlstat");
			stb2.append(", sequencekey");
			stb2.append(" from tk_baseinfo");
			stb2.append(" where sequencekey=");
			stb2.append("SUBSTR('").append(myStat.sequencekey).append("', 1, LENGTH(sequencekey))");
			stb2.append(" and taskid<>").append(taskid);
			// 过滤条件
			stb2.append(" and delflag = 0 and timesheetflag = 0");
			stb2.append(" and projectid = ").append(projectid);
			// 从根往下，升序
			stb2.append(" order by sequencekey");

			log.debug(stb2.toString());
		
			WBSStat parStat = null;
			
			try {
				Vector v2 = db.executeQueryVector3(stb2.toString());

				for (java.util.Iterator it = v2.iterator(); it.hasNext();) {
					
					Hashtable h = (Hashtable)it.next();
					
					parStat = new WBSStat();
					
					parStat.stat			= Integer.parseInt(h.get("CTLSTAT").toString());
					parStat.option1			= Integer.parseInt(h.get("OPTION1").toString());
					parStat.sequencekey		= h.get("SEQUENCEKEY").toString();
				
					// Rows arrive root first because a shorter prefix sorts before its extensions,
					// so the first non-open row is the highest closed or unopened ancestor. For
					// example, ancestors 01 (open), 0102 (closed) and 010203 (not open) yield
					// STAT_CLOSE from 0102, not the state of 010203.
					if (isOpen(parStat.stat))
						continue;

					statFromParent = true;

					break;
				}
			}
			catch (Exception e) {
				log.error(stb2.toString());
				log.error(e.getMessage());
				throw e;
			}

			// parStat is non-null here, because statFromParent is set only inside the loop after
			// parStat has been assigned.
			if (statFromParent)
				myStat.setStatFromP(parStat.stat);

		}

		if (!statFromParent) {
			myStat.setStatFromOpt();
		}
		
		return myStat.stat;
	}
	
	/**
	 * 初始化指定项目的WBS状态
	 * 1、把控制点的状态初始化为“未开启”
	 * 2、把非控制点的状态进行继承性初始化（根据该节点父节点的继承性状态），默认是开启
	 * 3、把WBS的节点类型更新一下
	 * 
	 * @param db		数据库连接句柄
	 * @param projectid 项目ID
	 * @return 			List 待执行的SQL语句
	 */
	public static List initStat(DBManager db, long projectid) {

		// The two state updates are followed by the refreshWBSType statements; nothing is executed
		// here, and the caller runs the returned list.
		List execSQL = new ArrayList();

		// 控制点初始化为“未开启”
		StringBuffer stb = new StringBuffer();
		stb.append("update tk_baseinfo set ctlstat = ").append(STAT_NOTOPEN);
		stb.append(" where option1 = ").append(OPT_CTL);
		// 过滤条件
		stb.append(" and delflag = 0 and timesheetflag = 0");
		stb.append(" and projectid = ").append(projectid);

		log.debug(stb.toString());
		execSQL.add(stb.toString());
		
		// 非控制点初始化为开启时，如果父节点是非开启状态，则该节点初始化为该状态
		StringBuffer stb5 = new StringBuffer();
		// A non-control row becomes STAT_NOTOPEN when some other control row has a key that is a
		// leading prefix of its own key, and becomes STAT_OPEN through NVL otherwise. DISTINCT
		// collapses several matching control ancestors into the single value the scalar subquery
		// must return. The subquery tests option1 only, not the control rows' ctlstat, so it does
		// not depend on the first update having run.
		stb5.append("update tk_baseinfo tks set ctlstat = NVL((select distinct ").append(STAT_NOTOPEN);
		stb5.append(" from tk_baseinfo tkm where tkm.delflag = 0 and tkm.timesheetflag = 0 ");
		stb5.append(" and tkm.option1 = ").append(OPT_CTL);
		stb5.append(" and tkm.projectid = ").append(projectid);
		stb5.append(" and tkm.taskid <> tks.taskid");
		stb5.append(" AND tkm.sequencekey =SUBSTR (tks.sequencekey,0, LENGTH (tkm.sequencekey) ))");
		
		stb5.append(", ").append(STAT_OPEN).append(")");
		stb5.append(" where tks.option1 = ").append(OPT_NONE);
		// 过滤条件
		stb5.append(" and tks.delflag = 0 and tks.timesheetflag = 0");
		stb5.append(" and tks.projectid = ").append(projectid);
		
		log.debug(stb5.toString());
		execSQL.add(stb5.toString());

		// 初始化节点类型
		execSQL.addAll(refreshWBSType(db,projectid));

		return execSQL;
	}

	/**
	 * 把指定WBS的状态改为newStat
	 * 
	 * 如果是开启，则保证不破坏原表中节点状态之间的耦合关系
	 * 如果是关闭/未开启，则把所有的子孙也都关闭/未开启
	 * 
	 * @param db			数据库连接句柄
	 * @param projectid		项目ID
	 * @param taskid		WBS任务节点ID
	 * @param newStat		修改后的状态
	 * @return				List 待执行的sql语句
	 * @throws Exception	
	 */
	public static List chgStat(DBManager db, long projectid, int taskid, int newStat) throws Exception {
		
		// The node's own update is emitted first. The read that follows still sees the old row,
		// and only its sequencekey is used to scope the updates of the subtree.
		List execSQL = new ArrayList();

		// 直接修改该节点的状态，注意！可能是开启、关闭、未开启三者
		execSQL.add("update tk_baseinfo set ctlstat = " + newStat + " where taskid=" + taskid);
		
		// 获取该节点本身状态和自定义属性
		StringBuffer stb = new StringBuffer();
		stb.append("select option1, ctlstat");
		stb.append(", sequencekey");
		stb.append(" from tk_baseinfo");
		stb.append(" where taskid=").append(taskid);
		
		log.debug(stb.toString());
		
		WBSStat myStat = new WBSStat();
		
		try {
			Vector v = db.executeQueryVector3(stb.toString());
	
			for (java.util.Iterator it = v.iterator(); it.hasNext();) {
				
				Hashtable h = (Hashtable)it.next();
				
				myStat.stat			= Integer.parseInt(h.get("CTLSTAT").toString());
				myStat.option1		= Integer.parseInt(h.get("OPTION1").toString());
				myStat.sequencekey	= h.get("SEQUENCEKEY").toString();
			
			}

		}
		catch (Exception e) {
			log.error(stb.toString());
			log.error(e.getMessage());
			throw e;
		}

		if (isOpen(newStat)) {
		   // 子孙中的非控制点，若与本节点之间没有其他控制点，则改为开启状态

			StringBuffer stb4 = new StringBuffer();
			// Opening touches only non-control rows under this node (LIKE includes the node itself
			// when it is non-control) that have no other control row between them and the node.
			// For example, opening 01 opens 0105 but not 010203 when 0102 is a control point,
			// since 0102 lies under 01 and is a prefix of 010203. Control points keep their own
			// state.
			stb4.append("update tk_baseinfo a set a.ctlstat = ").append(newStat);  
			stb4.append(" where a.sequencekey like '").append(myStat.sequencekey).append("%'");
			stb4.append(" and a.delflag = 0 and a.timesheetflag = 0");
			stb4.append(" and a.projectid = ").append(projectid);
			stb4.append(" and a.option1 =").append(OPT_NONE);
			stb4.append(" and not exists(select b.taskid from tk_baseinfo b where b.delflag = 0 and b.timesheetflag = 0");
			stb4.append(" and b.projectid = ").append(projectid);
			stb4.append(" and b.option1 = ").append(OPT_CTL);
			stb4.append(" and b.taskid <>").append(taskid);
			stb4.append(" and b.sequencekey=SUBSTR(a.sequencekey, 1, LENGTH(b.sequencekey))");
			stb4.append(" and b.sequencekey like '").append(myStat.sequencekey).append("%'");
			stb4.append(")");
			log.debug(stb4.toString());
			
			execSQL.add(stb4.toString());
		}
		else {
			StringBuffer stb2 = new StringBuffer();
			// Closing or un-opening overwrites every live row under the key, control points
			// included, and the node itself again.
			stb2.append("update tk_baseinfo set ctlstat = ").append(newStat);  
			stb2.append(" where sequencekey like '").append(myStat.sequencekey).append("%'");
			// 过滤条件
			stb2.append(" and delflag = 0 and timesheetflag = 0");
			stb2.append(" and projectid = ").append(projectid);
			
			log.debug(stb2.toString());
		
			execSQL.add(stb2.toString());
		}

		return execSQL;
	}

	 /**
	 * 把两个字段属性：1）自定义属性；2）状态；逐条解析，放入一个递归的数据结构里面，
	 * 以方便更快获取一个节点的子节点
	 * 
	 * @param db			数据库连接句柄
	 * @param projectid		项目ID
	 * @return				父节点ID（字符串） -> 子节点WBSStat列表
	 * @throws Exception
	 */
	private HashMap getStat(DBManager db, long projectid) throws Exception {
		
		// Relies on rows sorted by parenttaskid, so each parent's children arrive as one run, and
		// a new list starts whenever the parent id changes. For example, parents 0, 0, 5 give "0"
		// -> [a, b] and "5" -> [c]. The first change also stores an empty list under "-1", the
		// starting value of oldPid.
		HashMap child2Parent = new HashMap();
		
		StringBuffer stb3 = new StringBuffer();
		stb3.append("select option1, ctlstat");
		stb3.append(", sequencekey, taskid, parenttaskid");
		stb3.append(" from tk_baseinfo");
		stb3.append(" where projectid=").append(projectid);
		// 过滤条件
		stb3.append(" and timesheetflag = 0 and delflag = 0");
		// 根据parenttaskid排序
		stb3.append(" order by parenttaskid");

		log.debug(stb3.toString());
		
		try {
			int oldPid = -1;
			int newPid = -1;
			List lstChildStat = new ArrayList();
			Vector v3 = db.executeQueryVector3(stb3.toString());
	
			for (java.util.Iterator it = v3.iterator(); it.hasNext();) {
				
				Hashtable h = (Hashtable)it.next();
				
				WBSStat aWBS = new WBSStat();

				aWBS.stat 			= Integer.parseInt(h.get("CTLSTAT").toString());
				aWBS.option1		= Integer.parseInt(h.get("OPTION1").toString());
				aWBS.sequencekey	= h.get("SEQUENCEKEY").toString();
				aWBS.wbsid			= Integer.parseInt(h.get("TASKID").toString());

				newPid = Integer.parseInt(h.get("PARENTTASKID").toString());
				
				if (oldPid != newPid) {
					
					child2Parent.put(String.valueOf(oldPid), lstChildStat);
					
					lstChildStat = new ArrayList();

					oldPid = newPid;

					lstChildStat.add(aWBS);
				}
				else {
					lstChildStat.add(aWBS);
				}
			}
	
			// 所有循环完毕以后，最后一个待插入的数据（因为它后面已经没有属于另外一个节点的数据了，所以不会有前面的if条件触发）
			child2Parent.put(String.valueOf(oldPid), lstChildStat);

		}
		catch (Exception e) {
			log.error(stb3.toString());
			log.error(e.getMessage());
			throw e;
		}
		

		return child2Parent;
	}
	
	/**
	 * 递归实现：刷新一个节点的下属节点，按照继承规则，确保耦合关系
	 * 
	 * @param db			数据库连接句柄
	 * @param projectid		项目ID
	 * @param myid			当前节点ID
	 * @param mySeqKey		当前节点的sequencekey
	 * @param myOpt			当前节点的自定义属性
	 * @param myStat		当前节点的状态
	 * @param child2Parent	父节点ID -> 子节点列表
	 * @return				List 待执行的sql语句
	 * @throws Exception
	 */
	private List refreshStat(DBManager db, long projectid, 
					int myid, String mySeqKey, int myOpt, int myStat, HashMap child2Parent) throws Exception {
		
		// A node that is not open pushes its state onto its whole subtree in one UPDATE and ends
		// the recursion there; ctlstat<> skips rows that already hold that state.
		List execSQL = new ArrayList();

		StringBuffer stb = new StringBuffer();
		
		if (!isOpen(myStat)) {
			stb.append("update tk_baseinfo set ctlstat = ").append(myStat);
			stb.append(" where projectid=").append(projectid);
			// 过滤条件
			stb.append(" and timesheetflag = 0 and delflag = 0");
			// 更新所有子孙
			stb.append(" and sequencekey like '").append(mySeqKey).append("%'");
			stb.append(" and ctlstat<>").append(myStat);
			
			execSQL.add(stb.toString());

			return execSQL;
		}
		
		// 刷新本节点状态为开启的话，那么
		// 再分别对子节点进行刷新（深度优先）

		List lstChild 		= new ArrayList();
		List lstUNotCtl 	= new ArrayList();
		List lstControlled 	= new ArrayList();

		try {
			// Uses the map built by the private getStat. A node without children finds no entry,
			// which leaves both lists empty so no statements or recursive calls follow.
			lstChild = (List)child2Parent.get(String.valueOf(myid));

			if (lstChild != null) {
				for (java.util.Iterator it = lstChild.iterator(); it.hasNext();) {

					WBSStat childStat = (WBSStat)it.next();

					if (childStat.option1 == OPT_CTL) {

						lstControlled.add(childStat);
					}
					else {

						lstUNotCtl.add(childStat);
					}
				}

			}
		}
		catch (Exception e) {
			log.error(stb.toString());
			log.error(e.getMessage());
			throw e;
		}

		if (lstUNotCtl.size() > 0) {

			// One UPDATE covers all non-control children of this node; it is emitted only if at
			// least one of them, as read into the map, differs from this node's state.
			boolean needUpt = false;

			for (int i = 0; i < lstUNotCtl.size(); i++) {

				WBSStat aWS = (WBSStat) lstUNotCtl.get(i);

				if (aWS.stat != myStat) {
					needUpt = true;
					break;
				}

			}

			if (needUpt) {
				StringBuffer stb1 = new StringBuffer();
				stb1.append("update tk_baseinfo set ctlstat = ").append(myStat);
				stb1.append(" where projectid=").append(projectid);
				// 过滤条件
				stb1.append(" and timesheetflag = 0 and delflag = 0");
				stb1.append(" and parenttaskid = ").append(myid);
				stb1.append(" and option1=").append(OPT_NONE);
				stb1.append(" and ctlstat<>").append(myStat);

				execSQL.add(stb1.toString());
			}
		}

		for (int i = 0; i < lstUNotCtl.size(); i++) {

			WBSStat aWS = (WBSStat) lstUNotCtl.get(i);
			// Non-control children recurse with this node's state, which is open at this point, so
			// openness flows down until a control point or a non-open node is reached.
			execSQL.addAll(refreshStat(db, projectid, aWS.wbsid, aWS.sequencekey,
							OPT_NONE, myStat, child2Parent));

		}

		// 。。。。。。刷新该WBS下所有控制点子节点状态，深度优先。。。。。
		for (int i = 0; i < lstControlled.size(); i++) {

			WBSStat aWS = (WBSStat) lstControlled.get(i);
		
			// Control children recurse with their own stored state: an open control point keeps
			// propagating openness, while a non-open one closes or un-opens its whole subtree.
			execSQL.addAll(refreshStat(db, projectid, aWS.wbsid, aWS.sequencekey, aWS.option1,
							aWS.stat, child2Parent));

		}

		return execSQL;
	}
	
	/**
	 * 根据浅层次的继承性，完全初始化一个WBS所有节点的状态
	 * 
	 * @param db			数据库连接句柄
	 * @param projectid		项目ID
	 * @return				List 待执行的sql语句
	 * @throws Exception
	 */
	public List refreshStat(DBManager db, long projectid) throws Exception {

		List execSQL = new ArrayList();

		// Starts from a virtual root with id 0, which matches the parenttaskid of top-level rows
		// as refreshWBSType also assumes, an empty key, and STAT_OPEN, so top-level non-control
		// rows are opened. The type-refresh statements follow the state statements.
		execSQL.addAll(refreshStat(db, projectid, 0, "", OPT_NONE, STAT_OPEN, getStat(db,projectid)));

		execSQL.addAll(refreshWBSType(db,projectid));
		
		return execSQL;
	}

	
	//////////////////////////////////////////////////////////////////////////////////////
	//												
	//										针对已有的结构
	//
	//////////////////////////////////////////////////////////////////////////////////////



	/**
	 * 统计删除哪些不可以删除的任务，返回不可以删除的任务名
	 * @param db            数据库连接句柄
	 * @param projectid     项目ID
	 * @param delTaskIDList 试图删除的任务列表(taskid)
	 * @return 				试图删除的任务中所有不可以删除的任务名
	 * @throws Exception
	 */
	public static List getForbidDelete(DBManager db, long projectid, ArrayList delTaskIDList) throws Exception {
		
		// Ids are matched as strings: each entry of delTaskIDList is cast to String and looked up
		// against the TASKID text, so an id listed twice yields its name twice. An empty list
		// returns at once without a query.
		List forbidList = new ArrayList();
		
		if (delTaskIDList.size() <= 0)
			return forbidList;
		
		StringBuffer stb = new StringBuffer();
		stb.append("select taskid, ctlstat");
	    stb.append(", sequencekey, mspwbsid, taskname");
	    stb.append(" from tk_baseinfo");
	    // 过滤条件
	    stb.append(" where delflag = 0 and timesheetflag=0");
	    stb.append(" and projectid=").append(projectid);
	    
	    // 不可删除的节点
	    stb.append(" and option2 = ").append(OPT_UNDEL);
	    
	    log.debug(stb.toString());
	    
	    // 放入Hashmap,之后遍历待删除的列表进行查找比较
	    HashMap tmpMap = new HashMap();
	    
	    try {
		    Vector v = db.executeQueryVector3(stb.toString());

		    for (java.util.Iterator it = v.iterator(); it.hasNext();) {
		
		    	Hashtable h = (Hashtable)it.next();
			
		    	String id = h.get("TASKID").toString();
		    	String taskName = h.get("TASKNAME").toString();
		    	tmpMap.put(id, taskName);
		    }
	    }
	    catch (Exception e) {
	    	log.error(stb.toString());
	    	log.error(e.getMessage());
	    	throw e;
	    }
	    for (int i = 0; i < delTaskIDList.size(); i++) {
	    	String tmpTaskID = (String)delTaskIDList.get(i);
	    	if (tmpMap.containsKey(tmpTaskID))
	    		forbidList.add(tmpMap.get(tmpTaskID));
	    }

	    return forbidList;		
	}

	/**
	 * 统计更新哪些不可以更新的任务，返回不可以更新的任务名
	 * @param db            数据库连接句柄
	 * @param projectid     项目ID
	 * @param uptTaskList	试图更新的任务列表，Element，取出TEXT20
	 * @return				试图更新的任务中所有不可以更新的任务名
	 * @throws Exception
	 */
	public static List getForbidUptTask(DBManager db, long projectid, ArrayList uptTaskList) throws Exception {
		
		List forbidList = new ArrayList();
		
		if (uptTaskList.size() <= 0)
			return forbidList;
		
	    StringBuffer stb = new StringBuffer();
		stb.append("select taskid, ctlstat");
	    stb.append(", sequencekey, mspwbsid");
	    stb.append(", actualstartdate, actualenddate");
	    stb.append(" from tk_baseinfo");
	    // 过滤条件
	    stb.append(" where delflag = 0 and timesheetflag=0");
	    stb.append(" and projectid=").append(projectid);
	    
	    // 不可更新的
	    stb.append(" and option1 = ").append(OPT_CTL);
	    // Only control points that are not open are loaded, so tasks missing from this result are
	    // never reported.
	    stb.append(" and ctlstat <> ").append(STAT_OPEN);
	    
	    log.debug(stb.toString());
	    
	    // 放入Hashmap,之后遍历待更新的列表进行查找比较
	    HashMap actualstarts = new HashMap();
	    HashMap actualfinishes = new HashMap();
	    
	    try {
		    Vector v = db.executeQueryVector3(stb.toString());

		    for (java.util.Iterator it = v.iterator(); it.hasNext();) {
		
		    	Hashtable h = (Hashtable)it.next();
			
		    	String actualstartdate = h.get("ACTUALSTARTDATE").toString();
		    	String actualenddate = h.get("ACTUALENDDATE").toString();
				
		    	actualstarts.put(h.get("TASKID").toString(), actualstartdate);
		    	actualfinishes.put(h.get("TASKID").toString(), actualenddate);
		    }
	    }
	    catch (Exception e) {
	    	log.error(stb.toString());
	    	log.error(e.getMessage());
	    	throw e;
	    }
	    
		for (int i = 0; i < uptTaskList.size(); i++) {

			Element uptTask = (Element) uptTaskList.get(i);
			
			// TEXT20 carries the task id; an element without it gets "" and matches no stored id.
			String uptID = uptTask.selectSingleNode("TEXT20") == null ? "" : uptTask.selectSingleNode("TEXT20").getText();

			// 判断对应id是否是不可更新的实体
			if (actualstarts.containsKey(uptID)) {
				
				String adptActualStartDate = uptTask.selectSingleNode("ActualStart") == null ? "" : uptTask.selectSingleNode("ActualStart").getText();
				String adptActualFinishDate = uptTask.selectSingleNode("ActualFinish") == null ? "" : uptTask.selectSingleNode("ActualFinish").getText();
				if (adptActualStartDate != null) {
					// The 'T' between date and time in the incoming values is replaced by a space
					// before DateUtil parses them.
					adptActualStartDate = adptActualStartDate.replaceAll("T", " ");
				}
				if (adptActualFinishDate != null) {
					adptActualFinishDate = adptActualFinishDate.replaceAll("T", " ");
				}
				
				// A value of eight or more characters counts as set. A task is reported when its
				// start or finish changes between set and unset, or when both sides are set but
				// parse to different instants; for example, a stored start with an empty incoming
				// start is caught by the second branch. The else-if chain adds each task's name at
				// most once.
				if (adptActualStartDate.length() >= 8 && actualstarts.get(uptID).toString().length() < 8) {
					forbidList.add(uptTask.selectSingleNode("Name").getText());
				} else if (adptActualStartDate.length() < 8 && actualstarts.get(uptID).toString().length() >= 8) {
					forbidList.add(uptTask.selectSingleNode("Name").getText());
				} else if (adptActualFinishDate.length() >= 8 && actualfinishes.get(uptID).toString().length() < 8) {
					forbidList.add(uptTask.selectSingleNode("Name").getText());
				} else if (adptActualFinishDate.length() < 8 && actualfinishes.get(uptID).toString().length() >= 8) {
					forbidList.add(uptTask.selectSingleNode("Name").getText());
				} else if (adptActualStartDate.length() >= 8 && actualstarts.get(uptID).toString().length() >= 8
						&& DateUtil.convertStringToDate(actualstarts.get(uptID).toString()).getTime() != DateUtil.convertStringToDate(adptActualStartDate).getTime()) {
					forbidList.add(uptTask.selectSingleNode("Name").getText());
				} else if (adptActualFinishDate.length() >= 8 && actualfinishes.get(uptID).toString().length() >= 8
						&& DateUtil.convertStringToDate(actualfinishes.get(uptID).toString()).getTime() != DateUtil.convertStringToDate(adptActualFinishDate).getTime()) {
					forbidList.add(uptTask.selectSingleNode("Name").getText());
				}
			}
		}

		return forbidList;		
	}

	/**
	 * 统计更新哪些不可以更新名字的任务，返回不可以更新名字的任务名
	 * @param db            数据库连接句柄
	 * @param projectid     项目ID
	 * @param uptTaskList	试图更新的任务列表，Element，取出TEXT20
	 * @return				试图更新的任务中所有不可以更新名字的任务名
	 * @throws Exception
	 */
	public static List getForbidUptTaskName(DBManager db, long projectid, ArrayList uptTaskList) throws Exception {
		
		List forbidList = new ArrayList();
		
		if (uptTaskList.size() <= 0)
			return forbidList;
		
	    // Rows with option3 = OPT_UNDEL have locked names. An incoming task with such an id is
	    // reported under its new name when that name differs from the stored TASKNAME.
	    StringBuffer stb = new StringBuffer();
		stb.append("select taskid, ctlstat");
	    stb.append(", sequencekey, mspwbsid, taskname");
	    stb.append(", actualstartdate, actualenddate");
	    stb.append(" from tk_baseinfo");
	    // 过滤条件
	    stb.append(" where delflag = 0 and timesheetflag=0");
	    stb.append(" and projectid=").append(projectid);
	    
	    // 不可更新的
	    stb.append(" and option3 = ").append(OPT_UNDEL);
	    
	    log.debug(stb.toString());
	    
	    // 放入Hashmap,之后遍历待更新的列表进行查找比较
	    HashMap nameList = new HashMap();
	    
	    try {
		    Vector v = db.executeQueryVector3(stb.toString());

		    for (java.util.Iterator it = v.iterator(); it.hasNext();) {
		
		    	Hashtable h = (Hashtable)it.next();
			
		    	String name = h.get("TASKNAME").toString();
				
		    	nameList.put(h.get("TASKID").toString(), name);
		    }
	    }
	    catch (Exception e) {
	    	log.error(stb.toString());
	    	log.error(e.getMessage());
	    	throw e;
	    }
	    
		for (int i = 0; i < uptTaskList.size(); i++) {

			Element uptTask = (Element) uptTaskList.get(i);
			
			String uptID = uptTask.selectSingleNode("TEXT20") == null ? "" : uptTask.selectSingleNode("TEXT20").getText();

			// 判断对应id是否是不可更新的实体
			if (nameList.containsKey(uptID)) {
				
				String taskName = uptTask.selectSingleNode("Name").getText();
				
				if (!nameList.get(uptID).equals(taskName))
					forbidList.add(taskName);
			}
		}

		return forbidList;		
	}

	
	/**
	 * 在初始化、增删改查一个WBS之后，更新WBS节点类型
	 * 
	 * @param db			数据库连接句柄
	 * @param projectid		项目ID
	 * @return				List 待执行的sql语句
	 */
	private static List refreshWBSType(DBManager db, long projectid) {

		// Builds three UPDATEs. Rows without live children, milestones excepted, become TYPE_TASK;
		// rows with children become TYPE_PHASE at top level (parenttaskid 0) or TYPE_SUMMARY below
		// it. Each statement skips rows already of its target type, and none sets TYPE_MILESTONE
		// or TYPE_DELIVER.
		List execSQL = new ArrayList();
		
		StringBuffer stb = new StringBuffer();
		stb.append("update tk_baseinfo a set a.metatype = ").append(TYPE_TASK);
		stb.append(" where a.projectid = ").append(projectid);
		// 过滤条件
		stb.append(" and a.timesheetflag = 0 and a.delflag = 0");
		// 里程碑节点的里程碑类型不会动
		stb.append(" and a.milestoneortask <> 1");
		// 快速判断当前不是普通节点的
		stb.append(" and a.metatype <> ").append(TYPE_TASK);
		// 没有子节点的，是普通节点
		stb.append(" and not exists(select taskid from tk_baseinfo t where t.projectid = a.projectid and t.timesheetflag = 0 and t.delflag = 0 and t.parenttaskid = a.taskid)");

		log.debug(stb.toString());
		execSQL.add(stb.toString());
			
		StringBuffer stb2 = new StringBuffer();
		stb2.append("update tk_baseinfo a set a.metatype = ").append(TYPE_PHASE);
		stb2.append(" where a.projectid = ").append(projectid);
		// 过滤条件
		stb2.append(" and a.timesheetflag = 0 and a.delflag = 0");
		// 快速判断当前不是阶段节点的
		stb2.append(" and a.metatype <> ").append(TYPE_PHASE);
		// 父节点ID是0且存在子节点，是阶段节点
		stb2.append(" and a.parenttaskid = 0");
		stb2.append(" and exists(select taskid from tk_baseinfo t where t.projectid = a.projectid and t.timesheetflag = 0 and t.delflag = 0 and t.parenttaskid = a.taskid)");

		log.debug(stb2.toString());
		execSQL.add(stb2.toString());

		StringBuffer stb3 = new StringBuffer();
		stb3.append("update tk_baseinfo a set a.metatype = ").append(TYPE_SUMMARY);
		stb3.append(" where a.projectid = ").append(projectid);
		// 过滤条件
		stb3.append(" and a.timesheetflag = 0 and a.delflag = 0");
		// 快速判断当前不是汇总节点的
		stb3.append(" and a.metatype <> ").append(TYPE_SUMMARY);
		// 父节点ID存在且存在子节点，是汇总节点
		stb3.append(" and a.parenttaskid <> 0");
		stb3.append(" and exists(select taskid from tk_baseinfo t where t.projectid = a.projectid and t.timesheetflag = 0 and t.delflag = 0 and t.parenttaskid = a.taskid)");

		log.debug(stb3.toString());
		execSQL.add(stb3.toString());
	

		return execSQL;
	}

	/**
	 * 清空checkout/checkin标志位，并删除对应项目的本地mpp文件
	 * 
	 * @param projectid		项目ID
	 * @return				List 待执行的sql语句
	 */
	public static List clrMPP(long projectid) {

		// Unlike the returned SQL, the local file is removed immediately, before the caller runs
		// the UPDATE.
		List execSQL = new ArrayList();

		try {
			// 更新数据库
			StringBuffer stb = new StringBuffer();
			stb.append("update pj_baseinfo set checkoutflag = '', checkoutuserid=''");
			stb.append(" where projectid = ").append(projectid);
		
			log.debug(stb.toString());
		
			execSQL.add(stb.toString());

			// The path is the property value joined directly with the project id and ".mpp", so
			// the property must end with a path separator. checkIn and checkOut build the same
			// path.
			String installDir = System.getProperty("mspLocalFile");

			File temp = new File(installDir + projectid + ".mpp");
			if (temp.exists())
				temp.delete();

		}
		catch (Exception ex) {
			// Errors are logged and not rethrown, so the caller gets whatever statements were
			// added before the failure.
			log.fatal(ex.getMessage());
		}

		return execSQL;
	}

	/**
	 * 设置checkout/checkin标志位
	 * checkin
	 * 
	 * @param projectid		项目ID
	 * @return				List 待执行的sql语句
	 */
	 public static List checkIn(long projectid) {

		List execSQL = new ArrayList();

		try {

			// 更新数据库
			String checkoutflag = "";

			String installDir = System.getProperty("mspLocalFile");

			File temp = new File(installDir + projectid + ".mpp");
			// The flag becomes 0 when the local file exists and an empty string otherwise; in both
			// cases checkoutuserid is cleared.
			if (temp.exists())
				checkoutflag = "0";
			
			StringBuffer stb = new StringBuffer();
			stb.append("update pj_baseinfo set checkoutflag = '").append(checkoutflag).append("', checkoutuserid=''");
			stb.append(" where projectid = ").append(projectid);
		
			log.debug(stb.toString());
		
			execSQL.add(stb.toString());

		}
		catch (Exception ex) {
			log.fatal(ex.getMessage());
		}

		return execSQL;
	}

	/**
	 * 设置checkout/checkin标志位
	 * checkout
	 * 
	 * @param projectid		项目ID
	 * @param userid		checkout的用户ID
	 * @return				List 待执行的sql语句
	 */
	 public static List checkOut(long projectid, int userid) {

		List execSQL = new ArrayList();

		try {

			// 更新数据库
			int checkoutflag = 2;
			
			String installDir = System.getProperty("mspLocalFile");

			File temp = new File(installDir + projectid + ".mpp");
			// The flag becomes 1 when the local file already exists and 2 otherwise; isFlowWrite
			// treats both values as checked out. The user id is stored alongside it.
			if (temp.exists())
				checkoutflag = 1;
			
			StringBuffer stb = new StringBuffer();
			stb.append("update pj_baseinfo set checkoutflag = ").append(checkoutflag).append(", checkoutuserid=").append(userid);
			stb.append(" where projectid = ").append(projectid);
		
			log.debug(stb.toString());
		
			execSQL.add(stb.toString());

		}
		catch (Exception ex) {
			log.fatal(ex.getMessage());
		}

		return execSQL;
	}
}
