/*
 * Stand-in for the DBManager-based WorkflowStore of the patched OSWorkflow the code was written
 * against (Workflow.setStorePara(DBManager)). Entries and steps are held in memory while the
 * program runs. An entry not held yet is read back from the application's own record of the
 * engine state, obj_workflow and obj_wfstep (wfid = entry id, wfstepid = step id, status 1 =
 * current step), which VPWFExcutor writes after every engine call. New ids go on from the
 * largest wfid and wfstepid found there. Steps, entries and property sets are the published
 * osworkflow/propertyset classes. A step selected for a global action (BasicWorkflow, input
 * "selStep") is the only current step the engine's next lookup of current steps answers.
 */
package com.opensymphony.workflow.spi.dbm;

import com.galnevia.business.utils.DBManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.PropertySetManager;
import com.opensymphony.workflow.StoreException;
import com.opensymphony.workflow.query.WorkflowExpressionQuery;
import com.opensymphony.workflow.query.WorkflowQuery;
import com.opensymphony.workflow.spi.SimpleStep;
import com.opensymphony.workflow.spi.SimpleWorkflowEntry;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBManagerWorkflowStore implements WorkflowStore {
    private static final ThreadLocal dbms = new ThreadLocal();
    private static final ThreadLocal selected = new ThreadLocal();
    private static final Map entries = new HashMap();
    private static final Map currentSteps = new HashMap();
    private static final Map historySteps = new HashMap();
    private static final Map propertySets = new HashMap();
    private static long lastEntryId = -1;
    private static long lastStepId = -1;

    public static void setDBManager(DBManager dbm) {
        dbms.set(dbm);
    }

    public static void selectStep(long stepId) {
        selected.set(stepId < 0 ? null : new Long(stepId));
    }

    public void init(Map props) {
    }

    public synchronized WorkflowEntry createEntry(String workflowName) throws StoreException {
        if (lastEntryId < 0) lastEntryId = queryMax("select max(wfid) from obj_workflow");
        Long id = new Long(++lastEntryId);
        SimpleWorkflowEntry entry = new SimpleWorkflowEntry(id.longValue(), workflowName, WorkflowEntry.CREATED);
        entries.put(id, entry);
        currentSteps.put(id, new ArrayList());
        historySteps.put(id, new ArrayList());
        return entry;
    }

    public synchronized WorkflowEntry findEntry(long entryId) throws StoreException {
        return (WorkflowEntry) entries.get(load(entryId));
    }

    public synchronized void setEntryState(long entryId, int state) throws StoreException {
        SimpleWorkflowEntry entry = (SimpleWorkflowEntry) entries.get(load(entryId));
        if (entry == null) throw new StoreException("No workflow entry " + entryId);
        entry.setState(state);
    }

    public synchronized Step createCurrentStep(long entryId, int stepId, String owner, Date startDate, Date dueDate, String status, long[] previousIds) throws StoreException {
        Long id = load(entryId);
        if (!entries.containsKey(id)) throw new StoreException("No workflow entry " + entryId);
        if (lastStepId < 0) lastStepId = queryMax("select max(wfstepid) from obj_wfstep");
        SimpleStep step = new SimpleStep(++lastStepId, entryId, stepId, 0, owner, startDate, dueDate, null, status, previousIds, null);
        ((List) currentSteps.get(id)).add(step);
        return step;
    }

    public synchronized List findCurrentSteps(long entryId) throws StoreException {
        List list = (List) currentSteps.get(load(entryId));
        Long sel = (Long) selected.get();
        selected.set(null);
        SimpleStep step = sel == null ? null : find(list, sel.longValue());
        if (step != null) list = java.util.Collections.singletonList(step);
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    public synchronized List findHistorySteps(long entryId) throws StoreException {
        List list = (List) historySteps.get(load(entryId));
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    public synchronized Step markFinished(Step step, int actionId, Date finishDate, String status, String caller) throws StoreException {
        SimpleStep s = find((List) currentSteps.get(load(step.getEntryId())), step.getId());
        if (s == null) throw new StoreException("No current step " + step.getId());
        s.setActionId(actionId);
        s.setFinishDate(finishDate);
        s.setStatus(status);
        s.setCaller(caller);
        return s;
    }

    public synchronized void moveToHistory(Step step) throws StoreException {
        Long id = load(step.getEntryId());
        List current = (List) currentSteps.get(id);
        SimpleStep s = find(current, step.getId());
        if (s == null) throw new StoreException("No current step " + step.getId());
        current.remove(s);
        ((List) historySteps.get(id)).add(s);
    }

    public synchronized PropertySet getPropertySet(long entryId) throws StoreException {
        Long id = new Long(entryId);
        PropertySet ps = (PropertySet) propertySets.get(id);
        if (ps == null) {
            ps = PropertySetManager.getInstance("memory", null);
            propertySets.put(id, ps);
        }
        return ps;
    }

    public List query(WorkflowQuery query) throws StoreException {
        throw new StoreException("Queries are not supported by this store");
    }

    public List query(WorkflowExpressionQuery query) throws StoreException {
        throw new StoreException("Queries are not supported by this store");
    }

    private SimpleStep find(List steps, long stepId) {
        if (steps == null) return null;
        for (Iterator it = steps.iterator(); it.hasNext();) {
            SimpleStep s = (SimpleStep) it.next();
            if (s.getId() == stepId) return s;
        }
        return null;
    }

    /**
     * Reads an entry that is not held yet from obj_workflow (its flow gives the descriptor name
     * objecttype_flowcode, status 1 = running) and its steps from obj_wfstep.
     */
    private Long load(long entryId) throws StoreException {
        Long id = new Long(entryId);
        DBManager dbm = (DBManager) dbms.get();
        if (entries.containsKey(id) || dbm == null || dbm.conn == null) return id;
        PreparedStatement ps = null;
        try {
            ps = dbm.conn.prepareStatement("select b.objecttype, b.flowcode, a.status from obj_workflow a, cfg_workflow b where a.flowid = b.flowid and a.wfid = ?");
            ps.setLong(1, entryId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) return id;
            int state = rs.getInt(3) == 1 ? WorkflowEntry.ACTIVATED : WorkflowEntry.COMPLETED;
            SimpleWorkflowEntry entry = new SimpleWorkflowEntry(entryId, rs.getString(1) + "_" + rs.getString(2), state);
            entry.setInitialized(true);
            ps.close();
            List current = new ArrayList();
            List history = new ArrayList();
            ps = dbm.conn.prepareStatement("select wfstepid, stepid, status, userid, startdate, finishdate from obj_wfstep where wfid = ? and wfstepid > 0 order by wfstepid");
            ps.setLong(1, entryId);
            rs = ps.executeQuery();
            while (rs.next()) {
                long stepId = rs.getLong(1);
                if (find(current, stepId) != null || find(history, stepId) != null) continue;
                boolean isCurrent = rs.getInt(3) == 1;
                Date finish = rs.getTimestamp(6);
                SimpleStep step = new SimpleStep(stepId, entryId, rs.getInt(2), 0, rs.getString(4), rs.getTimestamp(5), null, finish,
                        isCurrent ? "Underway" : "Finished", new long[0], isCurrent ? null : rs.getString(4));
                (isCurrent ? current : history).add(step);
            }
            entries.put(id, entry);
            currentSteps.put(id, current);
            historySteps.put(id, history);
            return id;
        } catch (Exception e) {
            throw new StoreException("Error reading workflow entry " + entryId, e);
        } finally {
            try {
                if (ps != null) ps.close();
            } catch (Exception e) {
            }
        }
    }

    private long queryMax(String sql) throws StoreException {
        DBManager dbm = (DBManager) dbms.get();
        if (dbm == null || dbm.conn == null) return 0;
        PreparedStatement ps = null;
        try {
            ps = dbm.conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? Math.max(rs.getLong(1), 0) : 0;
        } catch (Exception e) {
            throw new StoreException("Error reading " + sql, e);
        } finally {
            try {
                if (ps != null) ps.close();
            } catch (Exception e) {
            }
        }
    }
}
