/*
 * Collects grant records for one user into a list of distinct user ids and four GrantVOList
 * buckets: flow grants, step grants, flow-instance grants and step-instance grants. A caller
 * builds it with a DBManager and calls getGrantListToUser or getGrantListFromUser, then reads the
 * results through getAll, getAllSize/getAllVal and the four iterator getters. Both fill methods
 * load rows through WFGrantDAO.getGrantListByUserId and dispatch each grant object on its
 * granttype of 0 to 4; other types are ignored. Nothing is ever cleared, so repeated calls on one
 * instance merge into the same collections.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.bpm.monitor.dao.WFGrantDAO;
import com.galnevia.bpm.monitor.vo.WFGrantObjVO;
import com.galnevia.bpm.monitor.vo.WFGrantVO;
import com.galnevia.business.utils.DBManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MyGrantList
{
    /**
     * Passed to each WFGrantDAO that the fill methods create.
     */
    private DBManager dbm;
    /**
     * Distinct user ids in first-seen order; every insert checks contains first, so no id appears
     * twice.
     */
    private Vector<Integer> all;
    /**
     * Filled by granttype 1; step, flowins and stepins take types 2, 3 and 4 in that order.
     */
    private GrantVOList flow;
    private GrantVOList step;
    private GrantVOList flowins;
    private GrantVOList stepins;
    
    public MyGrantList(DBManager dbm) {
        this.all = new Vector<Integer>();
        this.flow = new GrantVOList();
        this.step = new GrantVOList();
        this.flowins = new GrantVOList();
        this.stepins = new GrantVOList();
        this.dbm = dbm;
    }
    
    public int getAllSize() {
        return this.all.size();
    }
    
    /**
     * Vector.get throws ArrayIndexOutOfBoundsException when index is outside 0 to getAllSize()-1.
     */
    public int getAllVal(final int index) {
        return this.all.get(index);
    }
    
    /**
     * Joins the ids with commas in insertion order, e.g. [3, 8] gives "3,8"; an empty list gives
     * an empty string.
     */
    public String getAll() {
        final StringBuffer sb = new StringBuffer();
        for (final int himid : this.all) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(himid);
        }
        return sb.toString();
    }
    
    public Iterator<GrantVO> getFlowInterator() {
        return this.flow.iterator();
    }
    
    public Iterator<GrantVO> getStepInterator() {
        return this.step.iterator();
    }
    
    public Iterator<GrantVO> getFlowInsInterator() {
        return this.flowins.iterator();
    }
    
    public Iterator<GrantVO> getStepInsInterator() {
        return this.stepins.iterator();
    }
    
    /**
     * Loads grants with the false flag for userid and keys each entry by the granting user,
     * vo.grantuserid. A type 0 object records that user in all, and types 1 to 4 skip users
     * already in all; the check sees only rows read earlier, so a later type 0 row does not remove
     * bucket entries already made. A wfid or wfinsid of 0 or less turns that flow filter off.
     */
    public void getGrantListToUser(final int userid, final int wfid, final int wfinsid) {
        final WFGrantDAO gdao = new WFGrantDAO(this.dbm);
        final List<WFGrantVO> grantlist = gdao.getGrantListByUserId(String.valueOf(userid), false);
        for (final WFGrantVO vo : grantlist) {
            final List sobjlist = vo.wfGrantObjVO;
            for (int ii = 0; ii < sobjlist.size(); ++ii) {
                final WFGrantObjVO objvo = (WFGrantObjVO) sobjlist.get(ii);
                if (objvo.granttype == 0) {
                    if (!this.all.contains(vo.grantuserid)) {
                        this.all.add(vo.grantuserid);
                    }
                }
                else if (objvo.granttype == 1) {
                    if (!this.all.contains(vo.grantuserid)) {
                        // Keeps the grant only when wfid is 0 or less or equals the object's
                        // flowid.
                        if (wfid > 0 && objvo.flowid != wfid) {
                            continue;
                        }
                        final GrantVO opinionVO = new GrantVO();
                        opinionVO.setUser(vo.grantuserid);
                        opinionVO.setFlow(objvo.flowid);
                        this.flow.add(opinionVO);
                    }
                }
                else if (objvo.granttype == 2) {
                    if (!this.all.contains(vo.grantuserid)) {
                        if (wfid > 0 && objvo.flowid != wfid) {
                            continue;
                        }
                        final GrantVO opinionVO = new GrantVO();
                        opinionVO.setUser(vo.grantuserid);
                        opinionVO.setFlow(objvo.flowid);
                        opinionVO.setStep(objvo.stepid);
                        // A step grant is dropped when flow already holds an entry with the same
                        // flow key, so the result depends on type 1 objects read earlier.
                        if (this.flow.containsFlow(opinionVO.getFlowKey())) {
                            continue;
                        }
                        this.step.add(opinionVO);
                    }
                }
                else if (objvo.granttype == 3) {
                    if (!this.all.contains(vo.grantuserid)) {
                        // Instance grants compare the object's flowid against wfinsid, not wfid.
                        if (wfinsid > 0 && objvo.flowid != wfinsid) {
                            continue;
                        }
                        final GrantVO opinionVO = new GrantVO();
                        opinionVO.setUser(vo.grantuserid);
                        opinionVO.setFlow(objvo.flowid);
                        this.flowins.add(opinionVO);
                    }
                }
                else {
                    // Types other than 0 to 4 land here and are skipped, as are users already in
                    // all.
                    if (objvo.granttype != 4 || this.all.contains(vo.grantuserid)) {
                        continue;
                    }
                    if (wfinsid > 0 && objvo.flowid != wfinsid) {
                        continue;
                    }
                    final GrantVO opinionVO = new GrantVO();
                    opinionVO.setUser(vo.grantuserid);
                    opinionVO.setFlow(objvo.flowid);
                    opinionVO.setStep(objvo.stepid);
                    if (this.flowins.containsFlow(opinionVO.getFlowKey())) {
                        continue;
                    }
                    this.stepins.add(opinionVO);
                }
            }
        }
    }
    
    /**
     * Loads grants with the true flag for userid and expands vo.granteduserid, a comma-separated
     * list, into one GrantVO per id. Unlike getGrantListToUser, each kept entry also puts its ids
     * into all, and types 2 and 4 add a step filter (stepid, stepinsid) to the flow filter. Each
     * piece must parse as an int, or Integer.parseInt throws NumberFormatException and the method
     * stops with earlier additions kept.
     */
    public void getGrantListFromUser(final String userid, final int wfid, final int wfinsid, final int stepid, final int stepinsid) {
        // Puts the requesting user into all first; userid may itself be a comma-separated list.
        this.add(userid);
        final WFGrantDAO gdao = new WFGrantDAO(this.dbm);
        final List<WFGrantVO> grantlist = gdao.getGrantListByUserId(userid, true);
        for (final WFGrantVO vo : grantlist) {
            final List sobjlist = vo.wfGrantObjVO;
            for (int ii = 0; ii < sobjlist.size(); ++ii) {
                final WFGrantObjVO objvo = (WFGrantObjVO) sobjlist.get(ii);
                if (objvo.granttype == 0) {
                    // Type 0 adds every listed id to all without touching the buckets.
                    this.add(vo.granteduserid);
                }
                else if (objvo.granttype == 1) {
                    if (wfid <= 0 || objvo.flowid == wfid) {
                        final String[] guserid = vo.granteduserid.split(",");
                        for (int jj = 0; jj < guserid.length; ++jj) {
                            final GrantVO opinionVO = new GrantVO();
                            opinionVO.setUser(Integer.parseInt(guserid[jj]));
                            opinionVO.setFlow(objvo.flowid);
                            this.flow.add(opinionVO);
                            this.add(opinionVO.getKey());
                        }
                    }
                }
                else if (objvo.granttype == 2) {
                    if (wfid > 0 && objvo.flowid != wfid) {
                        continue;
                    }
                    // With stepid 0 or less every step of the matching flow is kept; with stepid
                    // 12 only objects whose stepid is 12 pass.
                    if (stepid > 0 && objvo.stepid != stepid) {
                        continue;
                    }
                    final String[] guserid = vo.granteduserid.split(",");
                    for (int jj = 0; jj < guserid.length; ++jj) {
                        final GrantVO opinionVO = new GrantVO();
                        opinionVO.setUser(Integer.parseInt(guserid[jj]));
                        opinionVO.setFlow(objvo.flowid);
                        opinionVO.setStep(objvo.stepid);
                        // Checked per user: a user already holding a flow grant for this flow gets
                        // no step entry and is not added to all here.
                        if (this.flow.containsFlow(opinionVO.getFlowKey())) {
                            continue;
                        }
                        this.step.add(opinionVO);
                        // getKey() must yield comma-separated ints, since add parses it.
                        this.add(opinionVO.getKey());
                    }
                }
                else if (objvo.granttype == 3) {
                    if (wfinsid > 0 && objvo.flowid != wfinsid) {
                        continue;
                    }
                    final String[] guserid = vo.granteduserid.split(",");
                    for (int jj = 0; jj < guserid.length; ++jj) {
                        final GrantVO opinionVO = new GrantVO();
                        opinionVO.setUser(Integer.parseInt(guserid[jj]));
                        opinionVO.setFlow(objvo.flowid);
                        this.flowins.add(opinionVO);
                        this.add(opinionVO.getKey());
                    }
                }
                else {
                    if (objvo.granttype != 4) {
                        continue;
                    }
                    if (wfinsid > 0 && objvo.flowid != wfinsid) {
                        continue;
                    }
                    if (stepinsid > 0 && objvo.stepid != stepinsid) {
                        continue;
                    }
                    final String[] guserid = vo.granteduserid.split(",");
                    for (int jj = 0; jj < guserid.length; ++jj) {
                        final GrantVO opinionVO = new GrantVO();
                        opinionVO.setUser(Integer.parseInt(guserid[jj]));
                        opinionVO.setFlow(objvo.flowid);
                        opinionVO.setStep(objvo.stepid);
                        if (this.flowins.containsFlow(opinionVO.getFlowKey())) {
                            continue;
                        }
                        this.stepins.add(opinionVO);
                        this.add(opinionVO.getKey());
                    }
                }
            }
        }
    }
    
    /**
     * Splits on commas and appends each id not yet present, e.g. "5,7,5" with all=[7] yields [7,
     * 5]. Null or empty input is ignored; pieces are not trimmed, so " 7" makes parseInt throw
     * NumberFormatException.
     */
    private void add(final String allval) {
        if (allval == null || allval.length() == 0) {
            return;
        }
        final String[] hm = allval.split(",");
        for (int i = 0; i < hm.length; ++i) {
            if (!this.all.contains(Integer.parseInt(hm[i]))) {
                this.all.add(Integer.parseInt(hm[i]));
            }
        }
    }
}
