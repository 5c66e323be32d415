/*
 * Holds the details of one current phase as a mutable bean. Every field is a String with a plain
 * getter and setter, and each setter assigns its value directly. Dates, state and overdue values
 * therefore hold whatever text the caller supplies, and nothing parses or validates them. Unset
 * fields stay null.
 */
package com.galnevia.second.report.pjweek.bean;

/**
 * <p>当前阶段的相关信息</p>
 */
public class CurrPhase {

    /**
     * remark2 has no comment of its own; it is stored and returned unchanged, and nothing in the
     * class gives it a format.
     */
    private String remark2;
    private String phaseName;//阶段名称
    private String phaseType;//阶段类型
    /**
     * The four dates are kept as text, so comparing or ordering them depends entirely on the
     * format the caller uses.
     */
    private String dplanBegin;//计划开始日期
    private String dplanEnd;//计划完成日期
    private String daclBegin;//实际开始日期
    private String daclEnd;//实际完成日期
    private String state;//阶段状态
    private String slamp;//超期情况
    /**
     * slampValue is a separate field beside slamp; the class does not keep the two in step, so
     * setting one leaves the other unchanged.
     */
    private String slampValue;

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public String getPhaseType() {
        return phaseType;
    }

    public void setPhaseType(String phaseType) {
        this.phaseType = phaseType;
    }

    public String getDplanBegin() {
        return dplanBegin;
    }

    public void setDplanBegin(String dplanBegin) {
        this.dplanBegin = dplanBegin;
    }

    public String getDplanEnd() {
        return dplanEnd;
    }

    public void setDplanEnd(String dplanEnd) {
        this.dplanEnd = dplanEnd;
    }

    public String getDaclBegin() {
        return daclBegin;
    }

    public void setDaclBegin(String daclBegin) {
        this.daclBegin = daclBegin;
    }

    public String getDaclEnd() {
        return daclEnd;
    }

    public void setDaclEnd(String daclEnd) {
        this.daclEnd = daclEnd;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSlamp(String slamp) {
        this.slamp = slamp;
    }

    public String getSlamp() {
        return slamp;
    }

    public void setSlampValue(String slampValue) {
        this.slampValue = slampValue;
    }

    public String getSlampValue() {
        return slampValue;
    }
}
