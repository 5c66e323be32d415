package com.galnevia.bpm.process.vo;

/**
 * 流程步骤意见.
 */
public class StepOpinion
{
    /** wfId. */
    private Integer wfId = null;

    /** wfStepId. */
    private Integer wfStepId = null;

    /** opinion. */
    private Opinion opinion = null;
    
    /** note. */
    private String note = "";

    /**
     * @return the wfId
     */
    public Integer getWfId()
    {
        // Null until set, so callers must handle an unset id as distinct from any number.
        return wfId;
    }

    /**
     * @param wfId the wfId to set
     */
    public void setWfId(Integer wfId)
    {
        this.wfId = wfId;
    }

    /**
     * @return the wfStepId
     */
    public Integer getWfStepId()
    {
        return wfStepId;
    }

    /**
     * @param wfStepId the wfStepId to set
     */
    public void setWfStepId(Integer wfStepId)
    {
        this.wfStepId = wfStepId;
    }

    /**
     * @return the opinion
     */
    public Opinion getOpinion()
    {
        // Null until set, which is different from Opinion.NULL.
        return opinion;
    }

    /**
     * @param opinion the opinion to set
     */
    public void setOpinion(Opinion opinion)
    {
        this.opinion = opinion;
    }

    /**
     * @return the note
     */
    public String getNote()
    {
        return note;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note)
    {
        // Null may be stored here and replaces the "" default.
        this.note = note;
    }
}
