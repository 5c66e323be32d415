/*
 * Loads a project's tasks and task links from the database into a WBS tree and a dependency graph,
 * runs a forward and backward schedule over them, and writes the recalculated dates, durations,
 * workloads, completion and status back as SQL updates. Each public scheduling method resets the
 * shared statement list and graph, then calls prepare to fill the tree, the graph and the node
 * map. It then rolls up either the whole tree or chosen nodes and calls the private scheduleTask,
 * then queues one update per changed non-root node. Statements queued while loading, scheduling
 * and writing back all share sqllist, which one executeBatch3 call sends at the end.
 */
package com.galnevia.process.wbs;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jschd.date.TimeUnit;
import org.jschd.date.WorkTime;
import org.jschd.util.CircleChecker;
import org.jschd.util.DependencyType;
import org.jschd.util.DirectedGraph;
import org.jschd.util.Edge;
import org.jschd.util.INodeData;
import org.jschd.util.Point;
import org.jschd.util.Scheduler;
import org.jschd.util.Tree;
import org.jschd.util.TreeNode;

public class TaskScheduler
{
    private DBManager    dbm;
    /**
     * Shared by loading, scheduling and write-back; every public scheduling method replaces it
     * first, so statements never carry over between runs.
     */
    private List<String> sqllist = null;
    private Tree         scht    = null;

    /**
     * Graph whose points hold each task's WBSData under its mspwbsid; rebuilt at the start of
     * every public scheduling call.
     */
    private DirectedGraph     schg    = null;
    private final String      SUCCESS = "";
    /**
     * Lets scheduler results, which are node data, be turned back into tree nodes so they can be
     * rolled up.
     */
    private Map<INodeData, TreeNode> nodetree   = new HashMap<INodeData, TreeNode>();
    /**
     * Holds the WBSData of the task whose taskid was passed to scheduleTask(pid, id); prepareNode
     * resets it to null on every load.
     */
    private WBSData           taskdata = null;
    private String            tktable = "tk_baseinfo";
    private String            reltable = "tk_taskrelation";
    /**
     * True only with the one-argument constructor, where it turns on the project lock around
     * loading.
     */
    private boolean tkflag = true;
    /**
     * Keeps its default of true when the configuration query throws, because init ignores the
     * exception.
     */
    private boolean jhsjld = true;
    /**
     * When set, getUptSQL records each written node's new plan and actual end dates here, keyed by
     * tree node id.
     */
    private Map<Integer, TaskInfoVO> msglist = null;
    
    double hoursofday = GlobalVariable.hoursOfDay();

    public TaskScheduler(DBManager dbm)
    {
        this.dbm = dbm;
        init();
    }
    
    /**
     * Uses caller-chosen task and relation tables and turns off locking; with any task table other
     * than tk_baseinfo, prepareNode also skips calendar and timesheet loading.
     */
    public TaskScheduler(DBManager dbm, String tktable, String reltable)
    {
        this.dbm = dbm;
        this.tktable = tktable;
        this.reltable = reltable;
        tkflag = false;
        init();
    }
    
    private void init()
    {
        try
        {
            // Only the value 1 sets the flag; any other value, 0 included, clears it.
            jhsjld = dbm.executeQueryInt("select distinct jhsjld from cfg_system") == 1;
        } catch (SQLException ex)
        {
        } catch (Exception ex)
        {
        }
    }
    
    public void setMsgList(Map<Integer, TaskInfoVO> msglist)
    {
        this.msglist = msglist;
    }
    
    /**
     * Without a map set, a new empty map is returned and not kept, so entries added to it are
     * lost.
     */
    public Map<Integer, TaskInfoVO> getMsgList()
    {
        if (msglist == null)
        {
            return new HashMap<Integer, TaskInfoVO>();
        }
        return msglist;
    }

    /**
     * ids are tree node ids (mspwbsid values), and ids not in the tree are ignored. A link cycle
     * aborts the run with TaskCircleException carrying the checkCircle message, before anything is
     * written. On success it returns ps followed by the task id of every changed non-root node.
     */
    public List<String> scheduleTasks(int pid, List<Integer> ids, List<String> ps) throws Exception
    {
        sqllist = new ArrayList<String>();
        schg = new DirectedGraph();
        prepare(pid);
        if (scht == null)
        {
            return null;
        }
        List<TreeNode> nl = new ArrayList<TreeNode>();
        for (int id : ids)
        {
            TreeNode n = scht.getNodeByID(id);
            if (n != null)
            {
                nl.add(n);
            }
        }
        scht.rollup(nl);
        String res = checkCircle();
        if (res.length() > 0)
        {
            throw new TaskCircleException(res);
        }
        scheduleTask(pid);
        List<String> rs = new ArrayList<String>();
        rs.addAll(ps);
        // Only nodes the tree marks as updated are written; the synthetic root has no task row, so
        // it is skipped.
        for (TreeNode tn : (List<TreeNode>) (List) scht.getNodesForUpdated())
        {
            if (tn.isRoot())
            {
                continue;
            }
            sqllist.add(getUptSQL(tn.getID(), (WBSData) tn.getData()));
            rs.add(((WBSData)tn.getData()).getID());
        }
        // By now the list also holds updates queued during loading and the keytask statements from
        // scheduleTask.
        dbm.executeBatch3(sqllist);
        return rs;
    }

    /**
     * id is a taskid, translated by query into the mspwbsid the tree uses. No cycle check runs on
     * this path. The chosen task's row is queued ahead of the other changed nodes, and its id
     * heads the returned list.
     */
    public List<String> scheduleTask(int pid, int id) throws Exception
    {
        sqllist = new ArrayList<String>();
        schg = new DirectedGraph();
        prepare(pid, id);
        if (scht == null)
        {
            return null;
        }
        List<TreeNode> nl = new ArrayList<TreeNode>();
        TreeNode n = scht.getNodeByID(dbm.executeQueryInt("select mspwbsid from " + tktable + " where projectid=" + pid + " and taskid=" + id));
        if (n != null)
        {
            nl.add(n);
        }
        scht.rollup(nl);
        scheduleTask(pid);
        List<String> idl = new ArrayList<String>();
        idl.add(String.valueOf(id));
        // Set by prepareNode when it read the row with this taskid.
        if(taskdata != null) {
            sqllist.add(getUptSQL(n.getID(), taskdata));
        }
        for (TreeNode tn : (List<TreeNode>) (List) scht.getNodesForUpdated())
        {
            if (tn.isRoot())
            {
                continue;
            }
            sqllist.add(getUptSQL(tn.getID(), (WBSData) tn.getData()));
            idl.add(((WBSData)tn.getData()).getID());
        }
        dbm.executeBatch3(sqllist);
        return idl;
    }
    
    /**
     * Rolls up the whole tree and schedules only when no cycle exists, yet rolled-up values are
     * written either way. Returns the cycle message, or an empty string when the run was
     * cycle-free.
     */
    public String schedule(int pid) throws Exception
    {
        sqllist = new ArrayList<String>();
        schg = new DirectedGraph();
        prepare(pid);
        if (scht == null)
        {
            return SUCCESS;
        }
        scht.rollup();
        String ss = checkCircle();
        if (ss.length() == 0)
        { // 正常情况，进行排程
            scheduleTask(pid);
        }
        for (TreeNode tn : (List<TreeNode>) (List) scht.getNodesForUpdated())
        {
            if (tn.isRoot())
            {
                continue;
            }
            sqllist.add(getUptSQL(tn.getID(), (WBSData) tn.getData()));
        }
        dbm.executeBatch3(sqllist);
        return ss;
    }
    
    /**
     * taskid is used directly as a tree node id; no cycle check runs, and the result is always the
     * empty string.
     */
    public String schedule4MPP(int pid, int taskid) throws Exception
    {
        sqllist = new ArrayList<String>();
        schg = new DirectedGraph();
        prepare(pid);
        if (scht == null)
        {
            return SUCCESS;
        }
        List<TreeNode> nl = new ArrayList<TreeNode>();
        TreeNode n = scht.getNodeByID(taskid);
        if (n != null)
        {
            nl.add(n);
        }
        scht.rollup(nl);
        scheduleTask(pid);
        
        for (TreeNode tn : (List<TreeNode>) (List) scht.getNodesForUpdated())
        {
            if (tn.isRoot())
            {
                continue;
            }
            sqllist.add(getUptSQL(tn.getID(), (WBSData) tn.getData()));
        }
        dbm.executeBatch3(sqllist);
        return SUCCESS;
    }

    private void prepare(int pid) throws Exception
    {
        prepare(pid, -1);
    }
    
    /**
     * The lock covers only reading tasks and links; scheduling and the batch write happen after it
     * is released. The finally block releases it even when loading fails.
     */
    private void prepare(int pid, int id) throws Exception {
        if(tkflag) TaskLocker.lock(pid);
        try
        {
            prepareNode(pid, id);
            prepareLink(pid);
        } catch(Exception ex) {
            throw ex;
        } finally {
            if(tkflag) TaskLocker.unlock(pid);
        }
    }
    
    /**
     * Collects every cycle the checker reports into one message; an empty result means no cycle,
     * which callers test by length. Each cycle becomes an item list with one entry per edge,
     * giving the successor's id and name and the predecessor's id, read from the edge that
     * getOriginal returns.
     */
    private String checkCircle() {
        StringBuffer sb = new StringBuffer();
        CircleChecker cc = new CircleChecker(schg);
        while (cc.hasCircle())
        {
            // The header and opening bracket go in only before the first cycle; later cycles get a
            // separating comma, and the closing brackets are added once after the loop.
            if (sb.length() == 0)
            {
                sb.append("{success:false,failMsgID:'-99',failMsg:'你保存的任务计划存在循环任务关联，系统无法进行排程。你的任务计划目前的前置关系不生效。请检查以下任务的前置设置并加以改正：',");
                sb.append("items:[");
            }
            else
            {
                sb.append(",");
            }
            sb.append("{item:[");
            List<Edge> el = cc.getCircle();
            for (int i = 0; i < el.size(); i++)
            {
                Edge e = el.get(i).getOriginal();
                if (i > 0)
                {
                    sb.append(",");
                }
                sb.append("{");
                sb.append("id:'").append(e.getToPoint().getID()).append(
                        "',name:'").append(e.getToPoint().getPoint().getName())
                        .append("',");
                sb.append("preid:'").append(e.getFromPoint().getID()).append(
                        "'");
                sb.append("}");
            }
            sb.append("]}");
        }
        if (sb.length() > 0)
        {
            sb.append("]}");
        }
        return sb.toString();
    }
    
    /**
     * The forward pass starts from the root's data with an SS dependency. Nodes it moves are
     * rolled up so summary tasks carry the new dates before the backward pass runs with an FF
     * dependency, and a full rollup then settles the whole tree.
     */
    private void scheduleTask(int pid) {
        Scheduler sch = new Scheduler(schg);
        WBSDependency owd = new WBSDependency();
        owd.setType(DependencyType.SS);
        List<?> rl = sch.scheduleForward(owd, scht.getRoot().getData());
        if (rl.size() > 0)
        {
            List<TreeNode> ns = new ArrayList<TreeNode>();
            for (Iterator<?> it = rl.iterator(); it.hasNext();)
            {
                ns.add(nodetree.get(it.next()));
            }
            scht.rollup(ns);
        }
        WBSDependency ewd = new WBSDependency();
        ewd.setType(DependencyType.FF);
        sch.scheduleBackward(ewd, scht.getRoot().getData());
        scht.rollup();
        List<?> pl = schg.getPointList();
        // The project-wide reset is queued before the per-task sets, so a task that is no longer
        // key loses its flag while each point whose forecast data reports a key WBS gets
        // keytask=1.
        StringBuffer sql = new StringBuffer();
        sql.append("update ").append(tktable);
        sql.append(" set keytask=0 where projectid=").append(pid);
        sqllist.add(sql.toString());
        int count = pl.size();
        for (int i = 0; i < count; i++)    
        {
            Point pt = ((Point) pl.get(i));
            WBSData nd = (WBSData) pt.getPoint();
            if (nd.getForecast().isKeyWBS())
            {
                StringBuffer sb = new StringBuffer();
                sb.append("update ").append(tktable);
                sb.append(" set keytask=1 where projectid=").append(pid);
                sb.append(" and taskid=").append(nd.getID());
                sqllist.add(sb.toString());
            }
        }
    }

    /**
     * Builds the tree under a synthetic root with id 0 and adds one graph point per task row. The
     * map ns, keyed by taskid, resolves each row's parent.
     */
    private void prepareNode(int pid, int id) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        taskdata = null;
        TreeNode root = new TreeNode(0, "0");
        root.setData(new WBSData());
        scht = new Tree(root);
        Map<Integer, TreeNode> ns = new HashMap<Integer, TreeNode>();
        ns.put(0, root);

        int jhsjly = 0;
        List<WorkTime> wtl = new ArrayList<WorkTime>();
        Map<Integer, Double> map = new HashMap<Integer, Double>();
        // Outside tk_baseinfo the calendar list stays empty and jhsjly stays 0, so no timesheet
        // work is applied.
        if(tktable.equalsIgnoreCase("tk_baseinfo")) {
            StringBuffer csb = new StringBuffer();
            csb.append("select * from wbs_calendar where delflag=0 and projectid=" + pid);
            Vector<?> wcv = dbm.executeQueryVector3(csb.toString());
            // A project without its own calendar rows falls back to the rows stored under
            // projectid -1.
            if (wcv.size() <= 0)
            {
                wcv = dbm.executeQueryVector3("select * from wbs_calendar where delflag=0 and projectid=-1");
            }
            for (Iterator<?> it = wcv.iterator(); it.hasNext();)
            {
                Hashtable<?, ?> ht = (Hashtable<?, ?>) it.next();
                Date d = DateUtil.convertStringToDate("yyyy-MM-dd", ht.get("CALDATE").toString());
                WorkTime wt = new WorkTime(d);
                // WORKFLAG 1 marks a working day; any other value marks a non-working day.
                if (Integer.parseInt(ht.get("WORKFLAG").toString()) == 1)
                {
                    wt.setWorkDay();
                }
                else
                {
                    wt.setNonWorkDay();
                }
                wtl.add(wt);
            }
            jhsjly = dbm.executeQueryInt("select jhsjly from cfg_system");
            // With timesheet source 1, approved hours are summed per task, plus overtime when the
            // dictionary parameter reads "true", then turned into minutes: 7.5 hours becomes 450.
            if (jhsjly == 1)
            {
                String lb = "b.MANHOUR";
                if("true".equalsIgnoreCase(dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111"))) {
                    lb = lb + "+b.MANOVERTIME";
                }
                Vector<?> vector = dbm.executeQueryVector3("select a.taskid, sum(" + lb + ") work1 from wk_timesheet a, wk_timesheetdetail b where a.projectid=" + pid
                        + " and b.timesheetid = a.timesheetid and b.approvalstate=1 group by a.taskid");
                for (Iterator<?> it = vector.iterator(); it.hasNext();)
                {
                    Hashtable<?, ?> ht = (Hashtable<?, ?>) it.next();
                    map.put(Integer.parseInt(ht.get("TASKID").toString()), Double.parseDouble(ht.get("WORK1").toString()) * 60);
                }
            }
        }

        // Parents are found only among rows already read, so this sequencekey order decides which
        // rows can be attached to their parent.
        sb.append("select a.* from " + tktable + " a where a.delflag=0 and a.timesheetflag=0 and a.projectid=").append(pid);
        sb.append(" order by a.sequencekey");
        Vector<?> vct = dbm.executeQueryVector3(sb.toString());
        for (Iterator<?> it = vct.iterator(); it.hasNext();)
        {
            Hashtable<?, ?> ht = (Hashtable<?, ?>) it.next();
            TaskInfoVO tkvo = new TaskInfoVO();
            int taskid = Integer.parseInt(ht.get("TASKID").toString());
            tkvo.taskID = taskid;
            tkvo.sequenceKey = ht.get("SEQUENCEKEY").toString();
            tkvo.mspWbsID = Integer.parseInt(ht.get("MSPWBSID").toString());
            tkvo.taskName = ht.get("TASKNAME").toString();
            tkvo.completePercent = Double.parseDouble(ht.get("COMPLETEPERCENT").toString());
            // Date-only strings gain a start-of-day or end-of-day time before parsing; see
            // convertStartDate and convertFinishDate.
            tkvo.planStartDate = convertStartDate(ht.get("PLANSTARTDATE").toString());
            tkvo.planEndDate = convertFinishDate(ht.get("PLANENDDATE").toString());
            // Stored durations and workloads are converted to scheduler units by fromVPTimeUnit.
            tkvo.planDuration = fromVPTimeUnit(Double.parseDouble(ht.get("PLANDURATION").toString()));
            tkvo.planWorkload = fromVPTimeUnit(Double.parseDouble(ht.get("PLANWORKLOAD").toString()));
            tkvo.actualStartDate = convertStartDate(ht.get("ACTUALSTARTDATE").toString());
            tkvo.actualEndDate = convertFinishDate(ht.get("ACTUALENDDATE").toString());
            tkvo.actualDuration = fromVPTimeUnit(Double.parseDouble(ht.get("ACTUALDURATION").toString()));
            tkvo.actualWorkload = fromVPTimeUnit(Double.parseDouble(ht.get("ACTUALWORKLOAD").toString()));
            tkvo.forecastStartDate = convertStartDate(ht.get("FORECASTSTARTDATE").toString());
            tkvo.forecastEndDate = convertFinishDate(ht.get("FORECASTENDDATE").toString());
            tkvo.forecastDuration = fromVPTimeUnit(Double.parseDouble(ht.get("FORECASTDURATION").toString()));
            tkvo.forecastWorkload = fromVPTimeUnit(Double.parseDouble(ht.get("FORECASTWORKLOAD").toString()));
            tkvo.wbsCode = ht.get("WBSCODE").toString();

            // Tree nodes and graph points are keyed by mspwbsid, while ns and taskdata use taskid.
            TreeNode tn = new TreeNode(tkvo.mspWbsID, tkvo.taskName);
            WBSData wd = new WBSData();
            wd.setID(String.valueOf(tkvo.taskID));
            wd.setName(tkvo.taskName);
            // Values from the forecast columns fill the plan slot and values from the plan columns
            // fill the forecast slot; getUptSQL writes them back crosswise, so each column returns
            // to itself.
            wd.setPlan(new WBSMetaData(0, DateUtil.convertStringToDate(tkvo.forecastStartDate), DateUtil.convertStringToDate(tkvo.forecastEndDate), tkvo.forecastDuration, tkvo.forecastWorkload, wtl));
            // The rate argument is workload over duration, and 0 when duration is 0: workload 16
            // over duration 2 gives 8.
            WBSMetaData md = new WBSMetaData(2, DateUtil.convertStringToDate(tkvo.planStartDate), DateUtil.convertStringToDate(tkvo.planEndDate), tkvo.planDuration == 0 ? 0 : tkvo.planWorkload/tkvo.planDuration, tkvo.planDuration, tkvo.planWorkload, wtl);
            // Schedule type 4 applies only when jhsjld is on and the task has a non-empty actual
            // start.
            if(jhsjld && tkvo.actualStartDate != null && tkvo.actualStartDate.length() > 0) {
                md.setSchdType(4);
            }
            wd.setForecast(md);
            wd.setActual(new WBSMetaData(1, DateUtil.convertStringToDate(tkvo.actualStartDate), DateUtil.convertStringToDate(tkvo.actualEndDate), tkvo.actualDuration, tkvo.actualWorkload, wtl));
            // The stored fraction is multiplied by 100 before it is passed; the flag is true
            // whenever timesheet source 1 is not in use.
            wd.setCompletePercent(tkvo.completePercent*100, jhsjly == 0);
            if (jhsjly == 1)
            {
                double d = 0;
                // A task with no approved timesheet rows gets 0.
                if(map.get(taskid) != null) {
                    d = map.get(taskid);
                }
                wd.setTimesheet(fromVPTimeUnit(d));
            }

            // A task whose data changed while being built is queued for update now, ahead of any
            // scheduling.
            if(wd.hasUpdated()) {
                sqllist.add(getUptSQL(tkvo.mspWbsID, wd));
            }
            wd.setLeaf();
            tn.setData(wd);
            nodetree.put(wd, tn);

            Point pt = new Point(wd, tkvo.mspWbsID);
            schg.addPoint(pt);

            // PARENTTASKID 0 resolves to the synthetic root; a parent not yet read leaves the node
            // outside the tree, though it stays in the graph.
            TreeNode pn = ns.get(Integer.parseInt(ht.get("PARENTTASKID").toString()));
            if (pn != null)
            {
                pn.addChildNode(tn);
            }
            ns.put(taskid, tn);

            // Full-project calls pass -1, so taskdata stays null for them.
            if(id > 0 && id == taskid) {
                taskdata = wd;
            }
        }
    }

    private void prepareLink(int pid) throws Exception
    {
        LinkKeyGenerator gen = new LinkKeyGenerator();
        StringBuffer sb = new StringBuffer();
        // Only links inside one project whose predecessor is a live, non-timesheet task are read;
        // pretaskid is matched against mspwbsid, and both ends are looked up in the graph by that
        // key.
        sb.append("select a.PRETASKID, a.posttaskid, a.taskrelation,a.bufferdays, b.sequencekey from " + reltable + " a, " + tktable + " b where a.relatetype=0 and a.preprojectid=").append(pid);
        sb.append(" and a.postprojectid=a.preprojectid and b.delflag=0 and b.timesheetflag=0 and b.projectid=a.preprojectid and b.mspwbsid=a.pretaskid order by b.sequencekey, a.posttaskid, a.PRETASKID");
        Vector<?> vct = dbm.executeQueryVector3(sb.toString());
        for (Iterator<?> it = vct.iterator(); it.hasNext();)
        {
            Hashtable<?, ?> ht = (Hashtable<?, ?>) it.next();
            String preid = ht.get("PRETASKID").toString();
            String postid = ht.get("POSTTASKID").toString();
            Point prept = schg.getPoint(Integer.parseInt(preid));
            Point postpt = schg.getPoint(Integer.parseInt(postid));
            // A link whose successor was not loaded, for example a deleted or timesheet task, is
            // dropped.
            if (prept != null && postpt != null)
            {
                WBSDependency owd = new WBSDependency();
                String md = ht.get("TASKRELATION").toString();
                // Relation codes map in pairs: ES/FS to FS, EE/FF to FF, SS to SS, SE/SF to SF;
                // any other code leaves the type WBSDependency starts with.
                if (md.equalsIgnoreCase("ES") || md.equalsIgnoreCase("FS"))
                {
                    owd.setType(DependencyType.FS);
                }
                else if (md.equalsIgnoreCase("EE") || md.equalsIgnoreCase("FF"))
                {
                    owd.setType(DependencyType.FF);
                }
                else if (md.equalsIgnoreCase("SS"))
                {
                    owd.setType(DependencyType.SS);
                }
                else if (md.equalsIgnoreCase("SE") || md.equalsIgnoreCase("SF"))
                {
                    owd.setType(DependencyType.SF);
                }
                // Each successor of a kept link gets schedule type 1 in metadata slot 2, the
                // forecast slot built in prepareNode.
                postpt.getPoint().getMetaData(2).setSchdType(1);
                // BUFFERDAYS is read as a lag in days and may be fractional.
                owd.setLag(org.jschd.date.TimeUnit.DAY, Double.parseDouble(ht.get("BUFFERDAYS").toString()));
                Edge ed = new Edge(gen.genKey(preid, postid), prept, postpt, owd);
                schg.addEdge(ed);
            }
        }
        schg.setTree(scht);
        // Simplification gets the same key generator that named the edges, plus the tree and the
        // node map, so it runs only after every edge is added.
        schg.simplify(nodetree, gen, 2, 1, 1);
    }
    
    /**
     * The UPDATE is keyed by taskid from the data; nid serves only as the msglist key.
     */
    private String getUptSQL(int nid, WBSData wd) {
        WBSMetaData md1 = wd.getActual();
        WBSMetaData md2 = wd.getForecast();
        WBSMetaData md3 = wd.getPlan();
        StringBuffer sb = new StringBuffer();
        sb.append("update "+tktable+" set ");
        sb.append("ACTUALSTARTDATE=").append(DateUtil.convertDate(md1.getStart()));
        sb.append(",ACTUALENDDATE=").append(DateUtil.convertDate(md1.getFinish()));
        sb.append(",ACTUALDURATION=").append(toVPTimeUnit(md1.getDuration()));
        sb.append(",ACTUALWORKLOAD=").append(toVPTimeUnit(md1.getWorkload()));

        sb.append(",PLANSTARTDATE=").append(DateUtil.convertDate(md2.getStart()));
        sb.append(",PLANENDDATE=").append(DateUtil.convertDate(md2.getFinish()));
        sb.append(",PLANDURATION=").append(toVPTimeUnit(md2.getDuration()));
        sb.append(",PLANWORKLOAD=").append(toVPTimeUnit(md2.getWorkload()));

        sb.append(",FORECASTSTARTDATE=").append(DateUtil.convertDate(md3.getStart()));
        sb.append(",FORECASTENDDATE=").append(DateUtil.convertDate(md3.getFinish()));
        sb.append(",FORECASTDURATION=").append(toVPTimeUnit(md3.getDuration()));
        sb.append(",FORECASTWORKLOAD=").append(toVPTimeUnit(md3.getWorkload()));
        double cpt = wd.getCompletePercent();
        sb.append(",COMPLETEPERCENT=").append(cpt);
        // Status rule: 0 complete with no actual start gives 0; 0 with an actual start gives 1;
        // above 0 and below 1 gives 1; 1 or more without an actual finish gives 1; otherwise 2. So
        // 0.5 gives 1, and 1 with an actual finish gives 2.
        if(cpt == 0) {
            if(md1.getStart() == null) {
                sb.append(",TASKSTATUS=0");
            } else {
                sb.append(",TASKSTATUS=1");
            }
        } else if(cpt < 1) {
            sb.append(",TASKSTATUS=1");
        } else if(md1.getFinish() == null) {
            sb.append(",TASKSTATUS=1");
        } else {
            sb.append(",TASKSTATUS=2");
        }
        sb.append(" where taskid=").append(wd.getID());

        if(msglist != null) {
            TaskInfoVO vo = new TaskInfoVO();
            vo.planEndDate = DateUtil.convertDateToString(md2.getFinish());
            vo.actualEndDate = DateUtil.convertDateToString(md1.getFinish());
            msglist.put(nid, vo);
        }

        return sb.toString();
    }
    
    /**
     * Values of 2 to 10 characters, a bare date, get midnight appended; empty, one-character and
     * longer values pass through unchanged.
     */
    private String convertStartDate(String date) {
        StringBuffer sb = new StringBuffer(date);
        if(date.length() > 1 && date.length() <= 10) {
            sb.append(" 00:00:00");
        }
        return sb.toString();
    }
    
    /**
     * Same length rule as convertStartDate, but appends the last second of the day so a bare
     * finish date covers the whole day.
     */
    private String convertFinishDate(String date) {
        StringBuffer sb = new StringBuffer(date);
        if(date.length() > 1 && date.length() <= 10) {
            sb.append(" 23:59:59");
        }
        return sb.toString();
    }
    
    /**
     * Inverse of fromVPTimeUnit, so converting a value in and back out returns it up to rounding.
     */
    private double toVPTimeUnit(double d) {
        return d * hoursofday * 60 / (double) TimeUnit.DAY.getValue();
    }
    
    /**
     * With hoursofday 8, 480 stored minutes give 480 * DAY.getValue() / 8 / 60, which is exactly
     * DAY.getValue(): one working day becomes one scheduler day.
     */
    private double fromVPTimeUnit(double d) {
        return d * (double) TimeUnit.DAY.getValue() / hoursofday / 60;
    }
}
