/*
 * Holds one task node's plan (type 0), actual (type 1) and forecast (type 2) schedule records plus
 * its completion percent, as the INodeData a scheduler drives. Forward and backward passes touch
 * only the forecast record: a Begin call, then compute calls fed each neighbour's forecast record,
 * then an End call. Roll-up runs rollupBegin, then rollup once per child, then rollupEnd, merging
 * each child's three records into this node's. uptflag is raised whenever a record touched by
 * these steps or the setters reports hasChanged.
 */
package com.galnevia.process.wbs;

import org.jschd.util.Dependency;
import org.jschd.util.INodeData;

/**
 * 任务信息数据类
 */
public class WBSData implements INodeData {

    /**
     * Only ever set to true in this class; nothing here clears it.
     */
    private boolean uptflag = false; //标志位,标志是否有更新的数据

    //任务基础数据
    private int level = 1;		//任务层次
    private boolean leaf = false;	//任务是否是叶子节点
    private WBSMetaData plan = new WBSMetaData(0);	//plan
    private WBSMetaData forecast = new WBSMetaData(2);//forecast
    private WBSMetaData actual = new WBSMetaData(1);//actual
    private double cp;		//完成百分比

    /**
     * Child-completion marker for roll-up: -1 after rollupBegin, -2 once any child is unfinished,
     * -3 while every child seen so far is finished.
     */
    private double hzcp = -1d;
    private String name = "";
    private String id = "";
    /**
     * True until the first rollupEnd, so the first roll-up merges actual data with the flag on, as
     * for automatic completion.
     */
    private boolean firstroll = true;

    private boolean autocp = false;//完成百分比是否是自动计算的

    public WBSData() {
    };

    public String getID() {
        return this.id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getLevel() {
        return level;
    }

    /**
     * 任务是否有更新
     *
     * @return 是
     */
    public boolean hasUpdated() {
        return uptflag;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * 设置任务为叶子节点
     */
    public void setLeaf() {
        this.leaf = true;
    }

    /**
     * 添加进度数据
     *
     * @param typename
     *            进度类型(0 plan, 1 actual, 2 forecast)
     * @param metadata
     *            进度数据
     */
    public void addMetaData(int typename, WBSMetaData metadata) {
        // Codes other than 0, 1 and 2 are ignored and leave all three records as they were.
        if (typename == 0) this.plan = metadata;
        if (typename == 2) this.forecast = metadata;
        if (typename == 1) this.actual = metadata;
    }

    /**
     * 获取任务数据
     * @param typeid
     *            进度类型
     * @return 任务数据
     */
    public WBSMetaData getMetaData(int typeid) {
        if (typeid == 0) return this.plan;
        if (typeid == 2) return this.forecast;
        if (typeid == 1) return this.actual;
        return null;
    }

    /**
     * 是否是影响因素
     *
     * @return 是
     */
    public boolean isImpactData() {
        if (this.forecast.getSchdType() == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始前向排程
     */
    public void schedForwardBegin() {
        this.forecast.initSched();
    }

    /**
     * 结束前向排程
     */
    public void schedForwardEnd() {
        this.forecast.endSchedForward();
        if (this.forecast.hasChanged()) this.uptflag = true;
    }

    /**
     * 开始反向排程
     */
    public void schedBackwardBegin() {
        this.forecast.initSched();
    }

    /**
     * 结束反向排程
     */
    public void schedBackwardEnd() {
        this.forecast.endSchedBackward();
        if (this.forecast.hasChanged()) this.uptflag = true;
    }

    /**
     * 以某种依赖关系计算前向排程,预计算其时间
     *
     * @param pdep
     *            依赖关系
     * @param pre
     *            需要的前置数据
     */
    public void computeForward(Dependency pdep, INodeData pre) {
        // Takes the neighbour's forecast record (type 2), since scheduling only moves forecast
        // data.
        this.forecast.computeForward(pdep, pre.getMetaData(2));

    }

    /**
     * 根据后续任务数据计算反向时间
     *
     * @param pdep
     *            依赖关系
     * @param pre
     *            后续任务数据
     */
    public void computeBackward(Dependency pdep, INodeData pre) {
        this.forecast.computeBackward(pdep, pre.getMetaData(2));
    }

    public void rollupBegin() {
        // A node with no children rolled keeps -1 here, so getSumCompletePercent falls back to cp.
        hzcp = -1d;
        plan.initRollup();
        forecast.initRollup();
        actual.initRollup(autocp);
    }

    public void rollupEnd() {
        if (this.plan.hasChanged() || this.forecast.hasChanged() || this.actual.hasChanged()) this.uptflag = true;
        firstroll = false;
    }

    public void rollup(INodeData pchild) {
        if (pchild instanceof WBSData) rollup((WBSData) pchild);
    }


    /**
     * cp is a percentage from 0 to 100; with auto, actual workload is derived from it, e.g.
     * forecast workload 40 and cp 25 give actual workload 10.
     */
    public void setCompletePercent(double cp, boolean auto) {
        this.cp = cp;
        if (auto) {
            actual.setWorkload(forecast.getWorkload() * cp / 100d);
            if (actual.hasChanged()) this.uptflag = true;
            this.autocp = true;
        }
    }

    public void setTimesheet(double completeWorkload) {
        actual.setWorkload(completeWorkload);//这里应该是已完成的工作量
        if (actual.hasChanged()) this.uptflag = true;
    }

    private void rollup(WBSData pdata) {

        // Once -2 is set, neither branch nor the next line can change it, so one unfinished child
        // marks the whole node unfinished; finished children leave the marker alone here.
        if (pdata.isLeaf() && pdata.getLeafCompletePercent() < 1) hzcp = -2d; //判断是否下级叶子任务完成
        else if (!pdata.isLeaf() && pdata.hzcp == -2d) hzcp = pdata.hzcp; //判断是否下级节点完成
        // For example, a finished leaf, then another, then an unfinished leaf give -3, -3, then -2
        // for the rest of the roll-up.
        if (this.hzcp != -2d) hzcp = -3d;

        this.plan.rollup(pdata.plan);
        this.forecast.rollup(pdata.forecast);
        // The merge flag is true on the first roll-up or once completion was set automatically.
        this.actual.rollup(pdata.actual, this.autocp || this.firstroll);

    }

    public WBSMetaData getActual() {
        return actual;
    }

    public void setActual(WBSMetaData actual) {
        this.actual = actual;
        if (this.actual.hasChanged()) this.uptflag = true;
    }

    public WBSMetaData getForecast() {
        return forecast;
    }

    public void setForecast(WBSMetaData forecast) {
        this.forecast = forecast;
        if (this.forecast.hasChanged()) this.uptflag = true;
    }

    public WBSMetaData getPlan() {
        return plan;
    }

    public void setPlan(WBSMetaData plan) {
        this.plan = plan;
        if (this.plan.hasChanged()) this.uptflag = true;
    }

    public double getCompletePercent() {
        // Both branches return a fraction, not a percentage, e.g. actual workload 10 over forecast
        // workload 40 gives 0.25.
        if (this.isLeaf()) return getLeafCompletePercent();
        else
            return getSumCompletePercent();
    }

    private double getLeafCompletePercent() {
        if (this.forecast.getWorkload() > 0d) return actual.getWorkload() / forecast.getWorkload();
        else
            return cp / 100d;
    }

    private double getSumCompletePercent() {
        if (this.forecast.getWorkload() > 0d) return actual.getWorkload() / forecast.getWorkload();
        else
            return hzcp == -3d ? 1d : cp / 100d;
    }
}
